/*
 * Hosts the game's single canvas: the state the frame loop needs, the current and queued screens,
 * key translation, and shared drawing and resource helpers. create stores the one instance, and
 * screens fetch it with getInstance. processFrame and finishFrame run once per frame, in that
 * order. The first runs a new screen's init, then one loadFrame per frame, then update. The second
 * swaps in a screen queued by setScreen once showNextScreen has flagged it. paint and keyPressed
 * read the same loadIndex and loadCount, so a loading screen is painted with its progress and gets
 * keys only after loading ends.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import com.game.fps.system.GameMidlet;

/**
 * 游戏画布
 * <p>
 * 帧循环（MainThread）、屏幕的加载与切换、按键，以及公用的绘制和资源方法
 * </p>
 */
public class FrameCanvas extends Canvas {

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Set only by create, and replaced by each later create; getInstance returns null before the
	 * first one.
	 */
	private static FrameCanvas instance;

	public final MIDlet midlet;
	public int displayWidth;
	public int displayHeight;
	/**
	 * Integer halves of the size: 240 x 320 gives 120 and 160. StageScreen starts its crosshair
	 * here.
	 */
	public int displayCenterX;
	public int displayCenterY;
	public boolean continuousRepaint;

	/**
	 * Raw key codes set by create. keyPressed compares against them before asking for a game
	 * action, so a soft key always reports as a soft key.
	 */
	private int leftSoftKey;
	private int rightSoftKey;

	// 帧循环，计时器的offset即帧间隔
	private final PausableTimer timer = new PausableTimer(0);
	/**
	 * Running loop, or null after pause or destroy; resume starts a thread only when this is null.
	 */
	private MainThread loop;
	private int threadCount;
	/**
	 * Set by exitGame before the loop is stopped; the loop reads and writes it through the static
	 * accessors below.
	 */
	private boolean exitRequested;

	// 屏幕：加载进度-1为未初始化
	private BaseScreen screen;
	/**
	 * Screen queued by setScreen while another is shown; it becomes current only in finishFrame,
	 * after showNextScreen.
	 */
	private BaseScreen nextScreen;
	/**
	 * Raised by showNextScreen and cleared by finishFrame, so a switch happens only at the end of
	 * a frame.
	 */
	private boolean screenChanging;
	/**
	 * -1 means the current screen has not run init; 0 to loadCount-1 is the next loading step;
	 * loadCount means fully loaded.
	 */
	private int loadIndex = -1;
	private int loadCount;

	public FrameCanvas(MIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Must run before any screen is constructed, since StageScreen reads getInstance in its
	 * constructor.
	 */
	public static FrameCanvas create(MIDlet midlet, int width, int height,
			int leftSoftKey, int rightSoftKey) {
		instance = new FrameCanvas(midlet);
		instance.displayWidth = width;
		instance.displayHeight = height;
		instance.displayCenterX = width / 2;
		instance.displayCenterY = height / 2;
		instance.leftSoftKey = leftSoftKey;
		instance.rightSoftKey = rightSoftKey;
		return instance;
	}

	public static FrameCanvas getInstance() {
		return instance;
	}

	public final void launch() {
		((GameMidlet) midlet).setupGame();
	}

	/**
	 * The frame interval kept as the timer's offset; zero or less makes isUnthrottled true.
	 */
	public final void setFrameDelay(long delay) {
		timer.offset = delay;
	}

	/**
	 * 没有屏幕时立即显示，否则作为下一屏幕，由showNextScreen切换
	 */
	public final void setScreen(BaseScreen next) {
		// The first screen becomes current at once, so the first processFrame can init it without
		// showNextScreen.
		if (screen == null) {
			screen = next;
		} else {
			// Later screens only queue here; two calls before a switch keep just the last one.
			nextScreen = next;
		}
	}

	public final void showNextScreen() {
		// With nothing queued no switch is flagged, so finishFrame cannot install a null screen.
		if (nextScreen != null) {
			screenChanging = true;
		}
	}

	public final void startStage(StageParams params) {
		setScreen(new StageScreen(params));
		showNextScreen();
	}

	/**
	 * Starts a new loop thread on every call; resume and the null loop field keep this to one
	 * running thread.
	 */
	public final void start() {
		Display.getDisplay(midlet).setCurrent(this);
		loop = new MainThread(this);
		new Thread(loop).start();
	}

	public final void pause() {
		if (loop != null) {
			MainThread.requestStop(loop);
			loop = null;
		}
		// A non-negative loadIndex means init has run, so the screen exists. pause reaches it even
		// while it is still loading.
		if (loadIndex >= 0) {
			screen.pause();
		}
	}

	public final void resume() {
		if (loop == null) {
			start();
		}
	}

	/**
	 * Stops the loop like pause, but does not notify the screen.
	 */
	public final void destroy() {
		if (loop != null) {
			MainThread.requestStop(loop);
			loop = null;
		}
	}

	public final void exitGame() {
		exitRequested = true;
		destroy();
	}

	public final void returnToGame() {
		Display.getDisplay(midlet).setCurrent(this);
	}

	// 激活：全部关卡已购买
	public static boolean checkActivation() {
		// Activated only when this setting equals exactly 9; any other value counts as trial.
		return GameSettings.getSetting("etgame_cf_unlock_all_stage") == 9;
	}

	public static boolean checkTrial() {
		return !checkActivation();
	}

	public final void reportError(Throwable e, String where, int code) {
		System.out.println(where + " (" + code + "): " + e);
		e.printStackTrace();
	}

	protected void paint(Graphics g) {
		// Reads both fields once, so one paint works from a single pair even if the loop changes
		// them meanwhile.
		final BaseScreen current = screen;
		final int index = loadIndex;
		if (current == null || index < 0) {
			return;
		}
		// A screen with two steps is painted at 0/2, then 1/2, then with the plain paint.
		if (index < loadCount) {
			current.paint(g, index, loadCount);
		} else {
			current.paint(g);
		}
	}

	/**
	 * 手机键码转为按键位：确定1，上2，下4，左8，右16，*键32768，左软键131072，右软键262144
	 */
	protected void keyPressed(int keyCode) {
		int bits = 0;
		if (keyCode == leftSoftKey) {
			bits = 131072;
		} else if (keyCode == rightSoftKey) {
			bits = 262144;
		} else if (keyCode == KEY_STAR) {
			bits = 32768;
		} else {
			switch (super.getGameAction(keyCode)) {
			case FIRE:
				bits = 1;
				break;
			case UP:
				bits = 2;
				break;
			case DOWN:
				bits = 4;
				break;
			case LEFT:
				bits = 8;
				break;
			case RIGHT:
				bits = 16;
				break;
			default:
				break;
			}
		}
		final BaseScreen current = screen;
		// Keys are dropped until loading ends, and unmapped keys such as # give 0 and are dropped
		// too.
		if (bits != 0 && loadIndex >= 0 && loadIndex >= loadCount) {
			current.handleKey(bits);
		}
	}

	/**
	 * 按键位中的方向或确定位，其余为0
	 */
	public int getGameAction(int bits) {
		// Masks the low five bits: 8 stays 8, while 131072 and 32768 give 0. Because this
		// overrides Canvas.getGameAction, keyPressed calls super's version to read raw codes.
		return bits & 31;
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	public static InputStream openResource(Class owner, String path) {
		return owner.getResourceAsStream(path);
	}

	/**
	 * 按TileSprite的变换码绘制图块，并把剪裁区设为所绘区域（调用者之后需自行恢复剪裁区）
	 */
	public static void drawRegion(Graphics g, Image image, int sx, int sy,
			int sw, int sh, int transform, int dx, int dy, int anchor) {
		int spriteTransform;
		// Maps TileSprite transform codes to MIDP Sprite constants. Some pairs share a result,
		// such as 1 and 0xA for the mirror, and unknown codes draw unturned.
		switch (transform) {
		case 1:
		case 0xA:
			spriteTransform = Sprite.TRANS_MIRROR;
			break;
		case 2:
		case 9:
			spriteTransform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 3:
		case 8:
			spriteTransform = Sprite.TRANS_ROT180;
			break;
		case 4:
			spriteTransform = Sprite.TRANS_ROT90;
			break;
		case 0x10:
			spriteTransform = Sprite.TRANS_ROT270;
			break;
		case 5:
		case 0x12:
			spriteTransform = Sprite.TRANS_MIRROR_ROT270;
			break;
		case 6:
		case 0x11:
			spriteTransform = Sprite.TRANS_MIRROR_ROT90;
			break;
		default:
			spriteTransform = Sprite.TRANS_NONE;
			break;
		}
		// An empty or negative region draws nothing and leaves the clip as it was.
		if (sw > 0 && sh > 0) {
			// 旋转90°或270°时宽高互换
			final boolean turned = (spriteTransform & 4) != 0;
			g.setClip(dx, dy, turned ? sh : sw, turned ? sw : sh);
			g.drawRegion(image, sx, sy, sw, sh, spriteTransform, dx, dy, anchor);
		}
	}

	// 帧循环（MainThread）使用的方法

	static int getThreadCount(FrameCanvas canvas) {
		return canvas.threadCount;
	}

	static void setThreadCount(FrameCanvas canvas, int count) {
		canvas.threadCount = count;
	}

	static PausableTimer getTimer(FrameCanvas canvas) {
		return canvas.timer;
	}

	static boolean isUnthrottled(FrameCanvas canvas) {
		return canvas.timer.offset <= 0;
	}

	static boolean isExitRequested(FrameCanvas canvas) {
		return canvas.exitRequested;
	}

	static void setExitRequested(FrameCanvas canvas, boolean requested) {
		canvas.exitRequested = requested;
	}

	/**
	 * 新屏幕先init()，再每帧loadFrame一项，加载完resume()；之后每帧update()
	 */
	static void processFrame(FrameCanvas canvas) {
		final BaseScreen current = canvas.screen;
		if (current == null) {
			return;
		}
		// init runs before getFrameCount, so the step count may depend on what init read;
		// StageScreen sizes its image table there.
		if (canvas.loadIndex < 0) {
			current.init();
			canvas.loadCount = current.getFrameCount();
			canvas.loadIndex = 0;
		} else if (canvas.loadIndex < canvas.loadCount) {
			current.loadFrame(canvas.loadIndex);
			// resume runs in the same frame as the last load step. A screen that reports 0 steps
			// never gets resume and goes straight to update.
			if (++canvas.loadIndex == canvas.loadCount) {
				current.resume();
			}
		} else {
			current.update();
		}
	}

	/**
	 * 帧末切换到showNextScreen请求的下一屏幕
	 */
	static void finishFrame(FrameCanvas canvas) {
		if (canvas.screenChanging) {
			canvas.screenChanging = false;
			// Back to -1, so the next processFrame inits the new screen; the old one is dropped
			// without a pause call.
			canvas.loadIndex = -1;
			canvas.screen = canvas.nextScreen;
			canvas.nextScreen = null;
		}
	}
}
