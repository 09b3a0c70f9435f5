/*
 * Describes a sprite built from image parts. Each parts row holds an image index and a source x,
 * y, width and height; each frames row places one part at an x/y offset with a transform code. The
 * constructor computes the bounding box of all placed parts, and collides tests a rectangle
 * against it. paint draws each part that meets a clip rectangle, trimming its source region to the
 * visible pixels. equals compares the bounds and every table entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSprite {

	private final int[][] parts;
	private final int[][] frames;
	public final int originX;
	public final int originY;
	public final int width;
	public final int height;

	public TileSprite(int[][] parts, int[][] frames) {
		this.parts = parts;
		this.frames = frames;

		if (frames.length > 0) {
			// Starting min at MAX_VALUE and max at MIN_VALUE lets the first frame set all four
			// bounds; an empty frame list takes the zero branch instead.
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

			for (int[] frame : frames) {
				int[] part = parts[frame[0]];

				if (frame[1] < minX) {
					minX = frame[1];
				}

				if (frame[2] < minY) {
					minY = frame[2];
				}

				int right;
				int bottom;

				// Example: a part 10 wide and 20 high placed at (5, 0) with transform 5 reaches
				// right 25 and bottom 10.
				if ((frame[3] & 4) != 0 || (frame[3] & 0x10) != 0) {
					right = frame[1] + part[4]; // 变换含 4 或 0x10 位时宽高互换
					bottom = frame[2] + part[3];
				} else {
					right = frame[1] + part[3];
					bottom = frame[2] + part[4];
				}

				if (right > maxX) {
					maxX = right;
				}

				if (bottom > maxY) {
					maxY = bottom;
				}
			}

			originX = minX;
			originY = minY;
			// Example: parts spanning x from -4 to 12 give originX -4 and width 16, both relative
			// to the draw position.
			width = maxX - minX;
			height = maxY - minY;
		} else {
			originX = 0;
			originY = 0;
			width = 0;
			height = 0;
		}
	}

	/**
	 * Places the bounding box at (x, y) and tests it against (rx, ry, rw, rh) on each axis as
	 * position/length pairs; a sprite with no frames never overlaps.
	 */
	private boolean overlaps(int x, int y, int rx, int ry, int rw, int rh) {
		if (frames.length > 0) {
			if (Overlap.intersects(x + originX, width, rx, rw)
					&& Overlap.intersects(y + originY, height, ry, rh)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 矩形(x, y, 宽, 高)是否碰到精灵的范围（判定框）
	 */
	public final boolean collides(int x, int y, int width, int height) {
		// The box sits at draw position (0, 0), so the caller's rectangle must be relative to the
		// sprite's anchor, as Actor does by subtracting its position.
		return overlaps(0, 0, x, y, width, height);
	}

	public final void paint(Graphics g, Image[] images, int x, int y, int rx,
			int ry, int rw, int rh, Object extra, Painter painter) {
		paintParts(this, g, images, x, y, rx, ry, rw, rh, extra, painter);
	}

	public final boolean equals(Object o) {
		return sameData(this, o);
	}

	private static void paintParts(TileSprite sprite, Graphics g,
			Image[] images, int x, int y, int rx, int ry, int rw, int rh,
			Object extra, Painter painter) {
		// The sprite is rejected as a whole first, so an off-clip sprite costs one test, not one
		// per part.
		if (!sprite.overlaps(x, y, rx, ry, rw, rh)) {
			return;
		}

		int rightBound = rx + rw;
		int bottomBound = ry + rh;

		for (int i = 0; i < sprite.frames.length; i++) {
			int[] frame = sprite.frames[i];
			int[] part = sprite.parts[frame[0]];

			int partWidth = part[3];
			int partHeight = part[4];
			int transform = frame[3];
			int drawX = x + frame[1];
			int drawY = y + frame[2];

			int actualWidth, actualHeight;
			if ((transform & 4) != 0 || (transform & 0x10) != 0) {
				actualWidth = partHeight; // 变换含 4 或 0x10 位时宽高对调
				actualHeight = partWidth;
			} else {
				actualWidth = partWidth;
				actualHeight = partHeight;
			}

			if (!Overlap.intersects(drawX, actualWidth, rx, rw)
					|| !Overlap.intersects(drawY, actualHeight, ry, rh)) {
				continue;
			}

			// 计算部件的实际绘制区域
			int partX = part[1];
			int partY = part[2];
			int partRight = drawX + actualWidth;
			int partBottom = drawY + actualHeight;

			// Each clip value is the number of destination pixels cut from that edge. For example,
			// drawX 5 with rx 10 gives clipLeft 5, and a part ending at 30 with rightBound 25
			// gives clipRight 5.
			int clipLeft = drawX < rx ? rx - drawX : 0;
			int clipTop = drawY < ry ? ry - drawY : 0;
			int clipRight = partRight > rightBound ? partRight - rightBound : 0;
			int clipBottom = partBottom > bottomBound ? partBottom - bottomBound
					: 0;

			int finalDrawX = drawX + clipLeft;
			int finalDrawY = drawY + clipTop;

			int srcX, srcY, srcW, srcH;
			// Each case decides which destination clips trim which source edges. Codes 1 and 0xA
			// take srcX from clipRight, codes 4 to 6 and 0x10 to 0x12 swap the horizontal and
			// vertical clips, and unlisted codes act like 0. With transform 0, clipLeft 5 on a
			// part at source x 40, width 20, reads from x 45, 15 wide.
			switch (transform) {
			case 0:
				srcX = partX + clipLeft;
				srcY = partY + clipTop;
				srcW = partWidth - clipLeft - clipRight;
				srcH = partHeight - clipTop - clipBottom;
				break;
			case 1:
			case 0xA:
				srcX = partX + clipRight;
				srcY = partY + clipTop;
				srcW = partWidth - clipLeft - clipRight;
				srcH = partHeight - clipTop - clipBottom;
				break;
			case 2:
			case 9:
				srcX = partX + clipLeft;
				srcY = partY + clipBottom;
				srcW = partWidth - clipLeft - clipRight;
				srcH = partHeight - clipTop - clipBottom;
				break;
			case 3:
			case 8:
				srcX = partX + clipRight;
				srcY = partY + clipBottom;
				srcW = partWidth - clipLeft - clipRight;
				srcH = partHeight - clipTop - clipBottom;
				break;
			case 4:
				srcX = partX + clipTop;
				srcY = partY + clipRight;
				srcW = partWidth - clipTop - clipBottom;
				srcH = partHeight - clipLeft - clipRight;
				break;
			case 5:
			case 0x12:
				srcX = partX + clipTop;
				srcY = partY + clipLeft;
				srcW = partWidth - clipTop - clipBottom;
				srcH = partHeight - clipLeft - clipRight;
				break;
			case 6:
			case 0x11:
				srcX = partX + clipBottom;
				srcY = partY + clipRight;
				srcW = partWidth - clipTop - clipBottom;
				srcH = partHeight - clipLeft - clipRight;
				break;
			case 0x10:
				srcX = partX + clipBottom;
				srcY = partY + clipLeft;
				srcW = partWidth - clipTop - clipBottom;
				srcH = partHeight - clipLeft - clipRight;
				break;
			default:
				srcX = partX + clipLeft;
				srcY = partY + clipTop;
				srcW = partWidth - clipLeft - clipRight;
				srcH = partHeight - clipTop - clipBottom;
				break;
			}

			if (painter == null) {
				FrameCanvas.drawRegion(g, images[part[0]], srcX, srcY, srcW,
						srcH, transform, finalDrawX, finalDrawY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Value equality field by field; the length checks come first so the element loops stay inside
	 * the other sprite's arrays.
	 */
	private static boolean sameData(TileSprite sprite, Object o) {
		if (o instanceof TileSprite) {
			TileSprite other = (TileSprite) o;

			if (sprite.originX != other.originX
					|| sprite.originY != other.originY
					|| sprite.width != other.width
					|| sprite.height != other.height
					|| sprite.parts.length != other.parts.length
					|| sprite.frames.length != other.frames.length) {
				return false;
			}

			for (int i = 0; i < sprite.parts.length; i++) {
				if (sprite.parts[i].length != other.parts[i].length) {
					return false;
				}

				for (int j = 0; j < sprite.parts[i].length; j++) {
					if (sprite.parts[i][j] != other.parts[i][j]) {
						return false;
					}
				}
			}

			for (int i = 0; i < sprite.frames.length; i++) {
				if (sprite.frames[i].length != other.frames[i].length) {
					return false;
				}

				for (int j = 0; j < sprite.frames[i].length; j++) {
					if (sprite.frames[i][j] != other.frames[i][j]) {
						return false;
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
