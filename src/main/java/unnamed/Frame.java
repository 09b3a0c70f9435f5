/*
 * Holds one animation frame: a sprite, its offset, a duration in milliseconds and its hit boxes.
 * sameFrame compares only the drawn picture, while equals also compares the duration and each box.
 */
package unnamed;

/**
 * 动画帧：精灵、位置偏移、时长与判定框
 */
public final class Frame {

	public final int offsetX;
	public final int offsetY;
	public final int duration;
	public final Object userData;
	private final TileSprite sprite;
	private final TileSprite[] boxes;

	public Frame(TileSprite sprite, TileSprite[] boxes, int offsetX,
			int offsetY, int duration, Object userData) {
		this.sprite = sprite;
		this.boxes = boxes;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.duration = duration;
		this.userData = userData;
	}

	public final TileSprite getSprite() {
		return sprite;
	}

	public final TileSprite getBox(int index) {
		return boxes[index];
	}

	public static Frame copy(Frame frame) {
		// The copy shares the same sprite, box array and userData object with the original.
		return new Frame(frame.sprite, frame.boxes, frame.offsetX,
				frame.offsetY, frame.duration, frame.userData);
	}

	/**
	 * 两帧的画面（精灵与偏移）是否相同
	 */
	public static boolean sameFrame(Frame first, Frame second) {
		return first.sprite.equals(second.sprite)
				&& first.offsetX == second.offsetX
				&& first.offsetY == second.offsetY;
	}

	public final boolean equals(Object o) {
		if (!(o instanceof Frame)) {
			return false;
		}
		final Frame other = (Frame) o;
		// userData is never compared, and boxes are matched by position, so the same boxes in
		// another order count as different.
		if (!sameFrame(this, other) || duration != other.duration
				|| boxes.length != other.boxes.length) {
			return false;
		}
		for (int i = 0; i < boxes.length; ++i) {
			if (!boxes[i].equals(other.boxes[i])) {
				return false;
			}
		}
		return true;
	}
}
