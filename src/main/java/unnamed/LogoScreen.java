/*
 * Runs the start-up sequence in three phases: a logo animation (0), a yes/no prompt for sound (1),
 * and an intro animation followed by a drawn title reveal (2), after which it asks the display for
 * the next screen. init sizes the image array from a resource pack. loadFrame is then called per
 * index to decode images and, past the last image, to load the animations, and resume starts
 * playback. Animation-end callbacks move between phases, keys answer the prompt or unpause, and
 * while paused a resume message is drawn instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends BaseScreen implements AnimationListener {
	private FrameCanvas display;

	private MusicPlayer music;

	private Image[] frames;
	private Image[] logoFrames;

	private Animation beginningAnim;
	private Animation titleAnim;
	private Animation logoAnim;

	private PausableTimer timer;

	private int phase;
	/**
	 * Ticks since the intro ended, starting at -1; it drives the line drawing (1 to 20), the
	 * sliding panels (21 on) and the screen change after 30.
	 */
	private int frameCounter;

	private boolean introDone;
	private boolean paused;
	private boolean musicWasPlaying;

	public LogoScreen() {
		display = FrameCanvas.getInstance();
		
		phase = 0; // set phase

		// create replaces the shared MusicPlayer instance; the logo tune plays once.
		music = MusicPlayer.create("/sound/logo.mid");
		music.setLoops(1);

		paused = false;
	}

	public final void init() {
		introDone = false;
		frameCounter = -1;

		try {
			// One image slot per pack entry; the images themselves are decoded later by loadFrame.
			final int frameCount = ResourcePack.readEntryCount("/bin/beginning.bin");
			frames = new Image[frameCount];
			timer = new PausableTimer(400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getFrameCount() {
		// One step more than the pack entries, for the index that loads the logo and the
		// animations.
		return frames.length + 1;
	}

	public final boolean loadFrame(final int index) {
		try {
			if (index < frames.length) {
				final byte[] data = ResourcePack.readEntry("/bin/beginning.bin",
						index).data;
				frames[index] = Image.createImage(data, 0, data.length);
			} else {
				// Resume, update and paint use these objects, so this step must have succeeded
				// before them.
				logoFrames = new Image[1];
				logoFrames[0] = Image.createImage("/img/logo.png");

				beginningAnim = AntLoader.load("/ant/beginning.ant")
						.getAnimation("beginning");
				// Beginning and logo play once so onAnimationEnd fires for them; title keeps the
				// loader's loop setting.
				beginningAnim.setLoops(1);
				beginningAnim.listener = this;

				titleAnim = AntLoader.load("/ant/beginning.ant")
						.getAnimation("title");

				logoAnim = AntLoader.load("/ant/logo.ant").getAnimation(
						"LOGO");
				logoAnim.setLoops(1);
				logoAnim.listener = this;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final void resume() {
		logoAnim.start();
		music.play();
		timer.resume();
	}

	public final void update() {
		if (!paused) {
			switch (phase) {
			case 0:
				logoAnim.update();
				break;
			case 1:
				break;
			case 2:
				if (introDone) {
					// The screen changes on the first update that pushes the counter past 30, the
					// 32nd update after the intro ends.
					if (++frameCounter > 30) {
						display.showNextScreen();
					}
				} else {
					beginningAnim.update();
				}
				break;
			default:
				break;
			}
		}
	}

	public final void paint(final Graphics g) {
		if (paused) {
			g.fillRect(0, 0, display.displayWidth, display.displayHeight);
			g.setColor(0xffffff);
			g.drawString("*键恢复游戏", display.displayCenterX, display.displayCenterY, Graphics.TOP | Graphics.HCENTER);
		} else {
			switch (phase) {
			case 0:
				g.fillRect(0, 0, display.displayWidth, display.displayHeight);

				logoAnim.draw(g, logoFrames, display.displayCenterX, display.displayCenterY, 0, 0, display.displayWidth, display.displayHeight, null);
				break;
			case 1:
				g.fillRect(0, 0, display.displayWidth, display.displayHeight);

				g.setColor(0xffffff);
				g.drawString("开启声音？", display.displayCenterX, display.displayCenterY,
						Graphics.BOTTOM | Graphics.HCENTER);
				drawChoice(g, "是", true);
				drawChoice(g, "否", false);
				break;
			case 2:
				if (introDone) {
					titleAnim.draw(g, frames, 0, 0, 0, 0, display.displayWidth, display.displayHeight, null);
					if (frameCounter > 20) {
						// Example at frameCounter 25: speed is 5, so the left panels shift 70 px
						// further left and the right panels 70 px further right, opening a gap
						// over the title.
						final int speed = frameCounter - 20;
						g.fillRect(-14 * speed, 0, 100, 320);
						g.fillRect(-14 * speed + 100, 120, 40, 120);
						g.fillRect(140 + 14 * speed, 0, 100, 320);
						g.fillRect(100 + 14 * speed, 0, 40, 120);
						g.fillRect(100 + 14 * speed, 200, 40, 120);
					} else {
						g.fillRect(0, 0, display.displayWidth, display.displayHeight);
						g.setColor(0xf5b800);
						if (frameCounter > 0) {
							// Five segments each grow over 4 ticks and start 4 ticks apart; at
							// frameCounter 6 the first line is its full 120 px and the second 20
							// px, with the rest not yet drawn.
							int height = frameCounter;
							if (height > 4) {
								height = 4;
							}
							g.drawLine(100, 0, 100, height * 30);
						}
						if (frameCounter > 4) {
							int width = frameCounter - 4;
							if (width > 4) {
								width = 4;
							}
							g.drawLine(100, 120, 100 + width * 10, 120);
						}
						if (frameCounter > 8) {
							int height = frameCounter - 8;
							if (height > 4) {
								height = 4;
							}
							g.drawLine(140, 120, 140, 120 + height * 20);
						}
						if (frameCounter > 12) {
							int width = frameCounter - 12;
							if (width > 4) {
								width = 4;
							}
							g.drawLine(140, 200, 140 - width * 10, 200);
						}
						if (frameCounter > 16) {
							int height = frameCounter - 16;
							if (height > 4) {
								height = 4;
							}
							g.drawLine(100, 200, 100, 200 + height * 30);
						}
					}
				} else {
					// While more than 200 ms of the 400 ms timer remain, the background is filled
					// white; afterwards it uses the colour already set.
					if (timer != null && timer.getRemaining() > 200 && !introDone) {
						g.setColor(0xffffff);
					}
					g.fillRect(0, 0, display.displayWidth, display.displayHeight);

					beginningAnim.draw(g, frames, 0, 0, 0, 0, display.displayWidth, display.displayHeight, null);
				}
				break;
			default:
				break;
			}
		}
	}

	private void drawChoice(final Graphics g, final String message,
			final boolean left) {
		g.setColor(0xffffff);
		if (left) {
			g.drawString(message, 1, display.displayHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawString(message, display.displayWidth - 1, display.displayHeight - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public final void handleKey(final int key) {
		if (paused) {
			if (key == 32768) { // *键
				paused = false;
				timer.resume();
				if (musicWasPlaying)
					music.play();
				timer.resume();
			}
		} else {
			switch (phase) {
			case 1:
				switch (key) {
				// Yes plays the music that was loaded when the logo ended; both choices restart
				// the 400 ms timer used for the white fill and start the intro.
				case 131072:// 开启音乐
					music.play();
					phase = 2;
					timer.offset = 400;
					timer.reset();
					timer.resume();
					beginningAnim.start();
					break;
				case 262144:// 不开启音乐
					phase = 2;
					timer.reset();
					timer.resume();
					beginningAnim.start();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	public final void onAnimationPassEnd(final Animation source) {

	}

	public final void onAnimationEnd(final Animation source) {
		// Pausing the timer after the intro keeps paint's white fill from reappearing.
		if (source == beginningAnim) {
			introDone = true;
			timer.reset();
			timer.pause();
		}
		if (source == logoAnim) {
			// Moving to the prompt also gives the display a new GameScreen and swaps in the track
			// that the prompt's yes choice will play.
			phase = 1;
			display.setScreen(new GameScreen(0));
			music.load("/sound/music.mid");
		}
	}

	public final void pause() {
		paused = true;
		// Remembered so that handleKey restarts the music only if it was playing.
		musicWasPlaying = music.playing;
		if (musicWasPlaying)
			music.pause();
		timer.pause();
	}
}
