/*
 * Walks the start-up in the order a player meets it, on one game that is booted once and kept
 * running. Tests run in name order, and from test4 on each one takes the menu screen, menuIndex
 * and music state left by the one before. Pause and resume go through the MIDlet access;
 * waitThreads, which StageTest also uses, polls the number of frame loops until it matches. The
 * last test leaves the game exited.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The start-up, in the order a player meets it, on one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test
	public void test1StartShowsLogoWithFrameLoop() throws Exception {
		FrameCanvas canvas = Game.boot();
		assertSame(canvas, Display.getDisplay(canvas.midlet).getCurrent());
		assertNotNull(GameSettings.getInstance());
		// The asserts expect a timer offset of 50 and a single frame loop right after boot.
		assertEquals(50, FrameCanvas.getTimer(canvas).offset);
		assertEquals(1, FrameCanvas.getThreadCount(canvas));
		assertTrue(Game.screen() instanceof LogoScreen);
	}

	@Test
	public void test2PauseAndResumeOnLogo() throws Exception {
		final FrameCanvas canvas = Game.boot();
		LogoScreen logo = (LogoScreen) Game.screen();
		// Pausing sets the logo's paused flag and stops the loop; starting again brings back one
		// loop but leaves the flag set.
		MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
		assertTrue(((Boolean) Game.get(logo, "paused")).booleanValue());
		waitThreads(canvas, 0);
		MIDletBridge.getMIDletAccess(canvas.midlet).startApp();
		waitThreads(canvas, 1);
		Game.press(Game.LEFT_SOFT); // ignored while paused
		assertEquals(1, Game.getInt(logo, "phase"));
		// Only '*' clears the paused flag, so LEFT_SOFT above left phase at 1.
		Game.press(Game.STAR);
		assertFalse(((Boolean) Game.get(logo, "paused")).booleanValue());
	}

	@Test
	public void test3SoundOnThenIntroThenMenu() throws Exception {
		Game.boot();
		LogoScreen logo = (LogoScreen) Game.screen();
		// LEFT_SOFT on the logo turns sound on: phase 2 and the music plays.
		Game.press(Game.LEFT_SOFT);
		assertEquals(2, Game.getInt(logo, "phase"));
		assertTrue(MusicPlayer.getInstance().playing);
		GameScreen menu = (GameScreen) Game.loaded(GameScreen.class);
		assertTrue(((Boolean) Game.get(logo, "introDone")).booleanValue());
		assertEquals(0, Game.getInt(menu, "screen"));
	}

	@Test
	public void test4LoadingStepsLoadEveryPartAndATip() throws Exception {
		GameScreen menu = (GameScreen) Game.screen();
		Object[] ui = (Object[]) Game.get(menu, "uiImages");
		Object[] menuImages = (Object[]) Game.get(menu, "menuImages");
		// One loading step for each UI image, one for each menu image and one more; with 10 and 6
		// images that would be 17.
		assertEquals(ui.length + menuImages.length + 1, Game.getInt(FrameCanvas.getInstance(), "loadCount"));
		for (int i = 0; i < ui.length; i++)
			assertNotNull(ui[i]);
		for (int i = 0; i < menuImages.length; i++)
			assertNotNull(menuImages[i]);
		assertNotNull(Game.get(menu, "modeToggle"));
		StringBuffer tip = new StringBuffer();
		String[] lines = (String[]) Game.get(menu, "tipLines");
		for (int i = 0; i < lines.length; i++)
			tip.append(lines[i]);
		// The tip's lines, joined, must equal one whole entry of the tip table.
		assertTrue(StringTable.readEntries("/str/tip.str").contains(tip.toString()));
	}

	@Test
	public void test5MainMenuWrapsAndOpensItems() throws Exception {
		GameScreen menu = (GameScreen) Game.screen();
		Animation frames = (Animation) Game.get(menu, "mainMenu");
		// Items run from 1 to 5 and wrap: UP from 1 gives 5, DOWN from 5 gives 1, and the
		// animation frame is always the item less one.
		Game.press(Game.UP);
		assertEquals(5, Game.getInt(menu, "menuIndex"));
		assertEquals(4, frames.getFrameIndex());
		Game.press(Game.DOWN);
		assertEquals(1, Game.getInt(menu, "menuIndex"));
		assertEquals(0, frames.getFrameIndex());
		Game.press(Game.FIRE);
		assertEquals(1, Game.getInt(menu, "screen"));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, Game.getInt(menu, "screen"));
	}

	@Test
	public void test6SoundSettings() throws Exception {
		GameScreen menu = (GameScreen) Game.screen();
		MusicPlayer music = MusicPlayer.getInstance();
		// DOWN moves to item 2, whose LEFT_SOFT opens the sound screen 2.
		Game.press(Game.DOWN);
		Game.press(Game.LEFT_SOFT);
		assertEquals(2, Game.getInt(menu, "screen"));
		Game.press(Game.UP, 3);
		Game.press(Game.RIGHT);
		assertEquals(5, music.volumeLevel);
		Game.press(Game.DOWN, 4);
		Game.press(Game.LEFT, 2);
		assertEquals(0, music.volumeLevel);
		boolean playing = music.playing;
		// LEFT_SOFT on this screen toggles the music, so two presses restore it.
		Game.press(Game.LEFT_SOFT);
		assertEquals(!playing, music.playing);
		Game.press(Game.LEFT_SOFT);
		assertEquals(playing, music.playing);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, Game.getInt(menu, "screen"));
		// Returning from a sub-screen keeps the item that opened it.
		assertEquals(2, Game.getInt(menu, "menuIndex"));
	}

	@Test
	public void test7HelpAndAbout() throws Exception {
		GameScreen menu = (GameScreen) Game.screen();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(3, Game.getInt(menu, "screen"));
		String[] help = (String[]) Game.get(menu, "helpLines");
		assertTrue(help.length > 1);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < help.length; i++) {
			// Each help line must fit in 200 pixels of the default font, and the lines joined must
			// give entry 0 of the help table.
			assertTrue(FrameCanvas.defaultFont.stringWidth(help[i]) <= 200);
			text.append(help[i]);
		}
		assertEquals(StringTable.getEntry("/str/help.str", 0), text.toString());
		Game.press(Game.RIGHT_SOFT);
		assertEquals(3, Game.getInt(menu, "menuIndex"));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(4, Game.getInt(menu, "screen"));
		assertEquals(StringTable.getEntry("/str/help.str", 1), ((String[]) Game.get(menu, "aboutLines"))[0]);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, Game.getInt(menu, "screen"));
		assertEquals(4, Game.getInt(menu, "menuIndex"));
	}

	@Test
	public void test8PauseAndResumeOnMenu() throws Exception {
		FrameCanvas canvas = FrameCanvas.getInstance();
		GameScreen menu = (GameScreen) Game.screen();
		MusicPlayer music = MusicPlayer.getInstance();
		// Makes sure music plays, since the settings test may have left it off and the pause must
		// record it as playing.
		if (!music.playing)
			music.play();
		MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
		waitThreads(canvas, 0);
		assertTrue(((Boolean) Game.get(menu, "paused")).booleanValue());
		assertTrue(((Boolean) Game.get(menu, "musicWasPlaying")).booleanValue());
		MIDletBridge.getMIDletAccess(canvas.midlet).startApp();
		waitThreads(canvas, 1);
		// Still paused, so the index stays at 4 from the about item.
		Game.press(Game.DOWN); // ignored while paused
		assertEquals(4, Game.getInt(menu, "menuIndex"));
		Game.press(Game.STAR);
		assertFalse(((Boolean) Game.get(menu, "paused")).booleanValue());
		// Clearing the pause restarts the music that was playing when paused.
		assertTrue(music.playing);
	}

	@Test
	public void test9ExitItemSavesAndEndsTheGame() throws Exception {
		final FrameCanvas canvas = FrameCanvas.getInstance();
		GameScreen menu = (GameScreen) Game.screen();
		Game.set(menu, "coins", new Integer(12345));
		// DOWN reaches item 5; its LEFT_SOFT saves the coins as money, saves the equipment and
		// ends the MIDlet.
		Game.press(Game.DOWN);
		Game.press(Game.LEFT_SOFT);
		assertEquals(12345, SaveStore.loadMoney());
		assertNotNull(SaveStore.loadEquips());
		// The MIDlet is gone once the bridge no longer reports it as current.
		Game.waitFor("notifyDestroyed", new Game.Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != canvas.midlet;
			}
		});
		assertEquals(0, FrameCanvas.getThreadCount(canvas));
		assertFalse(FrameCanvas.isExitRequested(canvas));
	}

	static void waitThreads(final FrameCanvas canvas, final int count) throws Exception {
		// Polls until the canvas reports exactly count frame loops.
		Game.waitFor(count + " frame loops", new Game.Condition() {
			public boolean holds() {
				return FrameCanvas.getThreadCount(canvas) == count;
			}
		});
	}
}
