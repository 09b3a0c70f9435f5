package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import com.game.fps.system.GameMidlet;

/**
 * Test helper: runs GameMidlet in MicroEmulator's headless phone inside the test's JVM
 * (one game per JVM; surefire forks a JVM per test class), presses keys through the
 * canvas and reads what the game holds.
 */
final class Game {

	/**
	 * The same bits that FrameCanvas.keyPressed produces.
	 */
	static final int FIRE = 1, UP = 2, DOWN = 4, LEFT = 8, RIGHT = 16, STAR = 32768,
			LEFT_SOFT = 131072, RIGHT_SOFT = 262144;

	private Game() {
	}

	/** Starts the MIDlet as the phone does and waits for the sound question. */
	static FrameCanvas boot() throws Exception {
		// Headless starts only once per JVM. Later calls reuse the running game.
		if (FrameCanvas.getInstance() == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"com.game.fps.system.GameMidlet" });
		}
		waitFor("the sound question", new Condition() {
			public boolean holds() throws Exception {
				return screen() instanceof LogoScreen && ((Integer) get(screen(), "phase")).intValue() == 1;
			}
		});
		return FrameCanvas.getInstance();
	}

	/** Boots, answers the sound question with "no" and waits for the main menu. */
	static GameScreen menu() throws Exception {
		boot();
		// The right soft key answers "no".
		press(RIGHT_SOFT);
		return (GameScreen) loaded(GameScreen.class);
	}

	/** Brings up a new GameScreen on the running canvas, as the stage's end does. */
	static GameScreen show(int screenId) throws Exception {
		final GameScreen next = new GameScreen(screenId);
		FrameCanvas.getInstance().setScreen(next);
		FrameCanvas.getInstance().showNextScreen();
		waitFor("the new screen", new Condition() {
			public boolean holds() throws Exception {
				return screen() == next;
			}
		});
		return (GameScreen) loaded(GameScreen.class);
	}

	static BaseScreen loaded(final Class type) throws Exception {
		waitFor(type.getName() + " loaded", new Condition() {
			public boolean holds() throws Exception {
				// index >= 0 rules out the -1 before init(), while loadCount may still hold the
				// previous screen's count.
				int index = getInt(FrameCanvas.getInstance(), "loadIndex");
				return type.isInstance(screen()) && index >= 0
						&& index == getInt(FrameCanvas.getInstance(), "loadCount");
			}
		});
		return screen();
	}

	static GameMidlet midlet() {
		return (GameMidlet) FrameCanvas.getInstance().midlet;
	}

	static BaseScreen screen() throws Exception {
		return (BaseScreen) get(FrameCanvas.getInstance(), "screen");
	}

	/** Presses a key as the phone reports it: the key code of the soft key, '*' or game action. */
	static void press(int bits) {
		FrameCanvas canvas = FrameCanvas.getInstance();
		int keyCode;
		switch (bits) {
		// These must match the soft key codes the canvas was created with.
		case LEFT_SOFT: keyCode = -6; break;
		case RIGHT_SOFT: keyCode = -7; break;
		case STAR: keyCode = Canvas.KEY_STAR; break;
		case UP: keyCode = canvas.getKeyCode(Canvas.UP); break;
		case DOWN: keyCode = canvas.getKeyCode(Canvas.DOWN); break;
		case LEFT: keyCode = canvas.getKeyCode(Canvas.LEFT); break;
		case RIGHT: keyCode = canvas.getKeyCode(Canvas.RIGHT); break;
		// Any other bits press FIRE.
		default: keyCode = canvas.getKeyCode(Canvas.FIRE); break;
		}
		// Runs on the test thread, alongside the frame loop.
		canvas.keyPressed(keyCode);
	}

	static void press(int bits, int times) {
		for (int i = 0; i < times; i++) {
			press(bits);
		}
	}

	static Object get(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so inherited fields are not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int getInt(Object owner, String name) throws Exception {
		return ((Integer) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) throws Exception {
		// Gives up after 20 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
