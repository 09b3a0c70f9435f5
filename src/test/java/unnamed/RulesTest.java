/*
 * Checks the rules the game's start-up rests on: animation looping, the canvas's step-by-step
 * loading and key translation, text wrapping, the ant and str readers, and drawRegion's transform
 * mapping. Game.boot runs once first, because the emulated device supplies fonts and images. Two
 * tests build their own FrameCanvas with create, which replaces the shared instance. They then
 * call processFrame, finishFrame, paint and keyPressed by hand, so the exact order of calls can be
 * recorded.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the start-up rests on: animation loops, loading steps, keys, text and the readers.
 */
public class RulesTest {

	@BeforeClass
	public static void phone() throws Exception {
		Game.boot(); // the emulated device supplies fonts and images
	}

	/**
	 * Three frames on one sprite, played loops times; -1 repeats forever. The listener logs each
	 * pass end and the final end.
	 */
	static Animation animation(int loops, Vector events) {
		TileSprite sprite = new TileSprite(new int[][] { { 0, 0, 0, 4, 4 } }, new int[][] { { 0, 0, 0, 0 } });
		Frame[] frames = new Frame[3];
		for (int i = 0; i < frames.length; i++)
			frames[i] = new Frame(sprite, new TileSprite[0], i, 0, 20, null);
		Animation animation = new Animation(frames, "test", null, loops, (short) 0, new TileSprite[0], null);
		animation.listener = new Listener(events);
		return animation;
	}

	static final class Listener implements AnimationListener {
		final Vector events;

		Listener(Vector events) {
			this.events = events;
		}

		public void onAnimationPassEnd(Animation animation) {
			events.addElement("pass");
		}

		public void onAnimationEnd(Animation animation) {
			events.addElement("end");
		}
	}

	@Test
	public void animationPlaysItsLoopsThenEndsOnItsLastFrame() throws Exception {
		final Vector events = new Vector();
		final Animation once = animation(1, events);
		// Before start, update leaves the animation on frame 0.
		once.update();
		assertEquals("not started: stays", 0, once.getFrameIndex());
		once.start();
		Game.waitFor("the end", new Game.Condition() {
			public boolean holds() {
				once.update();
				return events.contains("end");
			}
		});
		// A single pass ends on the last frame, nextFrame cannot move past it, and exactly one
		// pass and one end are logged.
		assertEquals(2, once.getFrameIndex());
		once.nextFrame();
		assertEquals(2, once.getFrameIndex());
		assertEquals(2, events.size());

		final Vector loopEvents = new Vector();
		final Animation forever = animation(-1, loopEvents);
		forever.start();
		Game.waitFor("two passes", new Game.Condition() {
			public boolean holds() {
				forever.update();
				return loopEvents.size() == 2;
			}
		});
		assertFalse(loopEvents.contains("end"));
		// An endless animation logs passes and wraps back below its last frame, never logging an
		// end.
		assertTrue(forever.getFrameIndex() < 2);
	}

	/**
	 * Logs every call a screen receives, and reports 2 loading steps.
	 */
	static final class Recorder extends BaseScreen {
		final Vector calls = new Vector();

		public void init() {
			calls.addElement("init");
		}

		public int getFrameCount() {
			return 2;
		}

		public boolean loadFrame(int index) {
			calls.addElement("load" + index);
			return true;
		}

		public void paint(Graphics g, int index, int count) {
			calls.addElement("paint" + index + "/" + count);
		}

		public void resume() {
			calls.addElement("resume");
		}

		public void update() {
			calls.addElement("update");
		}

		public void paint(Graphics g) {
			calls.addElement("paint");
		}

		public void handleKey(int key) {
			calls.addElement("key" + key);
		}

		public void pause() {
			calls.addElement("pause");
		}
	}

	@Test
	public void aScreenIsLoadedStepByStepAndTheNextWaitsForFinishIntro() throws Exception {
		FrameCanvas canvas = FrameCanvas.create(null, 240, 320, -6, -7);
		Graphics g = Image.createImage(240, 320).getGraphics();
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		canvas.setScreen(first);
		// first is already current, so second only queues.
		canvas.setScreen(second);
		// Round 1 inits and paints 0/2, round 2 loads 0 and paints 1/2, and round 3 loads 1,
		// resumes and paints plainly. Its key is the first one delivered, since loading was
		// unfinished in rounds 1 and 2.
		for (int i = 0; i < 3; i++) {
			FrameCanvas.processFrame(canvas);
			FrameCanvas.finishFrame(canvas);
			canvas.paint(g);
			canvas.keyPressed(-6);
		}
		FrameCanvas.processFrame(canvas);
		canvas.keyPressed(-6);
		canvas.paint(g);
		assertEquals("[init, paint0/2, load0, paint1/2, load1, resume, paint, key131072, update, key131072, paint]",
				first.calls.toString());
		// finishFrame without showNextScreen never switches, so second has received nothing.
		assertTrue(second.calls.isEmpty());
		canvas.showNextScreen();
		FrameCanvas.finishFrame(canvas);
		FrameCanvas.processFrame(canvas);
		// After the switch, one processFrame is enough to init the new screen.
		assertEquals("[init]", second.calls.toString());
	}

	@Test
	public void keysBecomeBitsAndGameActionKeepsOnlyDirectionsAndFire() throws Exception {
		FrameCanvas canvas = FrameCanvas.create(null, 240, 320, -6, -7);
		Recorder screen = new Recorder();
		canvas.setScreen(screen);
		// Three frames finish loading: init, load0, then load1 with resume.
		FrameCanvas.processFrame(canvas);
		FrameCanvas.processFrame(canvas);
		FrameCanvas.processFrame(canvas);
		int[] actions = { Canvas.FIRE, Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT };
		for (int i = 0; i < actions.length; i++)
			canvas.keyPressed(canvas.getKeyCode(actions[i]));
		canvas.keyPressed(Canvas.KEY_STAR);
		canvas.keyPressed(-6);
		canvas.keyPressed(-7);
		// # maps to no bit and is dropped, so it does not appear in the log.
		canvas.keyPressed(Canvas.KEY_POUND);
		assertEquals("[init, load0, load1, resume, key1, key2, key4, key8, key16, key32768, key131072, key262144]",
				screen.calls.toString());
		assertEquals(8, canvas.getGameAction(8));
		assertEquals(0, canvas.getGameAction(131072));
		assertEquals(0, canvas.getGameAction(32768));
	}

	@Test
	public void wrapTextBreaksAtNewlinesAndAtTheWidth() {
		String text = "一二三四五六七八九十\nabc";
		int width = FrameCanvas.defaultFont.stringWidth("一二三四");
		String[] lines = Overlap.wrapText(text, width, FrameCanvas.defaultFont);
		// Ten characters at four per line give 4, 4 and 2, plus abc after the newline: 4 lines.
		assertEquals(4, lines.length);
		assertEquals("一二三四", lines[0]);
		assertEquals("九十", lines[2]);
		assertEquals("abc", lines[3]);
		// Empty text gives no lines at all.
		assertEquals(0, Overlap.wrapText("", 100, FrameCanvas.defaultFont).length);
		assertEquals("a\nb\n", Overlap.replace("a|b|", "|", "\n"));
		assertTrue(Overlap.intersects(0, 10, 9, 5));
		assertFalse(Overlap.intersects(0, 10, 10, 5));
	}

	@Test
	public void antFilesGiveFreshAnimationsWithPlacedSpritesAndBoxes() throws Exception {
		AntLoader ui = AntLoader.load("/ant/ui.ant");
		Animation dialog = ui.getAnimation("dialog box");
		assertEquals(20, dialog.getFrame().getSprite().originX);
		assertEquals(120, dialog.getFrame().getSprite().height);
		Animation arrow = ui.getAnimation("arrow");
		assertEquals(3, arrow.frames.length);
		arrow.setFrame(2);
		// Each getAnimation returns a new object, so setting one to frame 2 leaves the next at 0.
		assertEquals(0, ui.getAnimation("arrow").getFrameIndex());
		// Extra spaces are skipped and negative numbers are read.
		assertEquals(-1, AntLoader.parseNumbers(" 3  -1")[1]);

		Animation walk = AntLoader.load("/ant/stage.ant").getAnimation("0_2_r");
		Frame frame = walk.getFrame();
		// Boxes 0 to 2 are tested at points above the sprite's origin, with the head box ending
		// before y -40.
		assertTrue(frame.getBox(0).collides(0, -55, 1, 1)); // head
		assertFalse(frame.getBox(0).collides(0, -40, 1, 1));
		assertTrue(frame.getBox(1).collides(0, -40, 1, 1)); // body
		assertTrue(frame.getBox(2).collides(0, -5, 1, 1)); // legs
		// An unknown animation name throws IllegalArgumentException.
		try {
			ui.getAnimation("missing");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void strFilesHaveOneEntryALine() throws Exception {
		assertEquals(19, StringTable.countEntries("/str/description.str"));
		assertEquals(19, StringTable.countEntries("/str/equipment.str"));
		assertEquals(7, StringTable.countEntries("/str/mission.str"));
		assertEquals("2000|1", StringTable.getEntry("/str/equipment.str", 0));
		assertEquals(6, StringTable.countEntries("/str/sms.str"));
		assertEquals(6, StringTable.countEntries("/str/gotofee.str"));
	}

	@Test
	public void drawRegionTurnsTileSpriteTransformsAndClipsToTheRegion() {
		// source A B / C D
		int a = 0xFF0000, b = 0x00FF00, c = 0x0000FF, d = 0xFFFF00;
		Image source = Image.createRGBImage(new int[] { a, b, c, d }, 2, 2, false);
		// Each case is a code followed by the expected top-left, top-right, bottom-left and
		// bottom-right pixels: code 1 mirrors A B / C D into B A / D C.
		int[][] cases = {
			{ 0, a, b, c, d }, { 1, b, a, d, c }, { 0xA, b, a, d, c }, { 2, c, d, a, b }, { 9, c, d, a, b },
			{ 3, d, c, b, a }, { 8, d, c, b, a }, { 4, c, a, d, b }, { 0x10, b, d, a, c },
			{ 5, a, c, b, d }, { 0x12, a, c, b, d }, { 6, d, b, c, a }, { 0x11, d, b, c, a } };
		for (int i = 0; i < cases.length; i++) {
			Image target = Image.createImage(4, 4);
			Graphics g = target.getGraphics();
			FrameCanvas.drawRegion(g, source, 0, 0, 2, 2, cases[i][0], 1, 1, Graphics.TOP | Graphics.LEFT);
			// The clip starts at the target point and is 2 wide for every transform.
			assertEquals(1, g.getClipX());
			assertEquals(2, g.getClipWidth());
			int[] pixels = new int[4];
			target.getRGB(pixels, 0, 2, 1, 1, 2, 2);
			for (int p = 0; p < 4; p++)
				assertEquals("transform " + cases[i][0] + " pixel " + p, cases[i][1 + p], pixels[p] & 0xFFFFFF);
		}
		Graphics g = Image.createImage(8, 8).getGraphics();
		// A 3x1 region turned by code 4 gets a 1x3 clip.
		FrameCanvas.drawRegion(g, Image.createImage(3, 1), 0, 0, 3, 1, 4, 0, 0, Graphics.TOP | Graphics.LEFT);
		assertEquals(1, g.getClipWidth());
		assertEquals(3, g.getClipHeight());
	}
}
