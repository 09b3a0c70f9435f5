/*
 * Puts one sprite animation on screen. The constructor copies the animation registered under the
 * actor's kind, so each actor keeps its own frame state. draw renders it at posX/posY, clipped to
 * the display size. Frame 0 counts as idle and any other frame counts as playing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {

	public int index;
	public int kind;
	public int posX;
	public int posY;
	public int layer;
	private Animation sprite;

	private Image[] images;
	private FrameCanvas canvas;

	public Actor(AntLoader loader, Image[] images, int index, int kind,
			int posX, int posY, int layer) {
		this.canvas = FrameCanvas.getInstance();
		this.images = images;
		this.index = index;
		this.kind = kind;
		this.posX = posX;
		this.posY = posY;
		this.layer = layer;
		sprite = Animation.copy(loader.getAnimation(String.valueOf(kind)));
	}

	public final void draw(Graphics g) {
		sprite.draw(g, images, posX, posY, 0, 0, canvas.displayWidth,
				canvas.displayHeight, null);
	}

	public final void moveX(int dx) {
		posX += dx;
	}

	public final void moveY(int dy) {
		posY += dy;
	}

	/**
	 * A hit counts only while idle. Frame 0's first box is tested in actor-local coordinates, and
	 * a hit advances the animation, so later calls return false until the frame is back at 0, as
	 * stop sets it.
	 */
	public final boolean collides(int x, int y, int width, int height) {
		if (sprite.getFrameIndex() == 0
				&& sprite.getFrame().getBox(0).collides(x - posX, y - posY,
						width, height)) {
			sprite.nextFrame();
			return true;
		}
		return false;
	}

	public final void play() {
		sprite.setFrame(1);
	}

	public final void stop() {
		sprite.setFrame(0);
	}

	public final boolean isAnimating() {
		if (sprite.getFrameIndex() == 0) {
			return false;
		}
		return true;
	}
}
