/*
 * Ties the MIDlet lifecycle to a FrameCanvas. While startCount is zero, startApp launches a new
 * canvas; after that it resumes the stored one. Pause and destroy are passed on to the canvas.
 * setupGame initialises GameSettings, then sets the canvas to full screen, a 50 frame delay and
 * continuous repaint, shows a LogoScreen and starts it.
 */
package com.game.fps.system;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.FrameCanvas;
import unnamed.GameSettings;
import unnamed.LogoScreen;

public class GameMidlet extends MIDlet {

	private FrameCanvas canvas;
	public static int startCount = 0;

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
		canvas.destroy();
	}

	public void pauseApp() {
		canvas.pause();
	}

	public void startApp() throws MIDletStateChangeException {
		if (startCount == 0) {
			new FrameCanvas(this).launch();
			startCount++;
		} else {
			continueGame();
		}
	}

	public void setupGame() {
		// GameSettings is initialised before the canvas is created, with the same size values.
		GameSettings.init(240, 320, -6, -7, false, Display.getDisplay(this));
		canvas = FrameCanvas.create(this, 240, 320, -6, -7);
		canvas.setFullScreenMode(true);
		canvas.setFrameDelay(50L);
		canvas.continuousRepaint = true;
		canvas.setScreen(new LogoScreen());
		canvas.start();
	}

	public void continueGame() throws MIDletStateChangeException {
		canvas.resume();
	}

	public void restartGame() {
		this.setupGame();
	}

	public void resumeGame() throws MIDletStateChangeException {
		this.continueGame();
	}
}
