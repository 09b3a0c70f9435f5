/*
 * Base for screens: subclasses supply the loading steps, per-frame update and drawing, key
 * handling and pause, while progress painting and resume default to doing nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕基类
 * <p>
 * FrameCanvas先调用init()，再逐帧loadFrame(0..getFrameCount()-1)，
 * 期间以paint(g, 进度, 总数)绘制，加载完调用resume()；
 * 之后每帧update()、paint(g)，按键交给handleKey()。
 * </p>
 */
public abstract class BaseScreen {

	public abstract void init();

	public abstract int getFrameCount();

	public abstract boolean loadFrame(int index);

	public void paint(Graphics g, int index, int count) {
	}

	public void resume() {
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void handleKey(int key);

	public abstract void pause();
}
