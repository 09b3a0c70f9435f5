/*
 * Plays a sequence of frames, each shown for its own duration, by polling a PausableTimer that
 * exists only when there is at least one frame. Callers start or stop the timer and call update
 * regularly. Update moves to the next frame once the timer runs out. nextFrame handles wrap-around
 * and loop counting, and notifies an optional AnimationListener at the end of each pass and when
 * the loops run out. draw paints the current frame's sprite, while copy, framesEqual and equals
 * duplicate or compare animations frame by frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animation类
 * 
 */

public final class Animation {
	// 基本帧列表
	public final Frame[] frames;

	// Animation名字
	public final String name;

	// User data (provides a place for applications to store data)
	public Object data;

	/**
	 * Receives the pass-end and end callbacks from nextFrame; may be null, in which case no
	 * callbacks are made.
	 */
	public AnimationListener listener;

	/**
	 * Index of the frame being shown; it stays in range because nextFrame only increments below
	 * the last index and setFrame rejects out-of-range values.
	 */
	private short frameIndex;

	/**
	 * Remaining passes: -1 repeats forever, 0 means finished so nextFrame does nothing, and a
	 * positive count drops by one at the end of each pass.
	 */
	private int loopCount;

	/**
	 * Counts down the current frame's duration; it stays null for an empty frame array, which is
	 * why every method touching it first checks frames.length or null.
	 */
	private PausableTimer timer;
	
	/**
	 * Hit boxes shared by reference with every copy and compared element by element in equals.
	 */
	private TileSprite[] boxes;

	public Animation(final Frame[] frames,
			final String name, final Object data, final int loopCount,
			final short frameIndex, TileSprite[] boxes, AnimationListener listener) {
		this.frames = frames;
		this.name = name;
		this.data = data;
		this.loopCount = loopCount;
		this.frameIndex = frameIndex;
		this.boxes = boxes;
		this.listener = listener;

		if (frames.length > 0) {
			// The timer takes the starting frame's duration, so frameIndex must be a valid index
			// whenever frames is non-empty.
			timer = new PausableTimer(frames[frameIndex].duration);
		}
	}

	public final void setLoops(final int loops) throws IllegalArgumentException {
		// Only -1 (endless) or a non-negative count is accepted.
		if (loops < -1) {
			throw new IllegalArgumentException();
		}
		loopCount = loops;
	}

	public final void update() {
		// Advances at most one frame per call, so a frame shorter than the update interval is
		// still shown for one whole call.
		if (frames.length > 0 && !timer.paused && timer.getRemaining() == 0) {
			nextFrame();
		}
	}

	public final Frame getFrame() {
		if (frames.length > 0) {
			return frames[frameIndex];
		}
		return null;
	}

	public final void setFrame(final int frame)
			throws IllegalArgumentException {
		if (frame < 0 || frame >= frames.length) {
			throw new IllegalArgumentException();
		}
		if (frames.length > 0) {
			// The paused state is saved so the jump restarts the new frame's full duration without
			// starting an animation that was stopped.
			final boolean paused = timer.paused;
			frameIndex = (short) frame;
			timer.offset = frames[frameIndex].duration;
			timer.reset();
			if (!paused) {
				timer.resume();
			}
		}
	}

	public final void nextFrame() {
		if (frames.length > 0 && loopCount != 0) {
			final boolean paused = timer.paused;
			// Example with three frames and loopCount 2: at index 2 the count drops to 1 and the
			// index wraps to 0, firing only onAnimationPassEnd. At the next end the count reaches
			// 0 and the index stays on the last frame. The timer is reset but not resumed, and
			// both callbacks fire, so the animation rests on its final frame.
			if (frameIndex < frames.length - 1) {
				++frameIndex;
				timer.offset = frames[frameIndex].duration;
				timer.reset();
				if (!paused) {
					timer.resume();
				}
			} else {
				// For endless animations the count is never touched, so onAnimationEnd is never
				// reached.
				if (loopCount == -1) {
					frameIndex = 0;
				} else {
					--loopCount;
					if (loopCount > 0) {
						frameIndex = 0;
					}
				}
				timer.offset = frames[frameIndex].duration;
				timer.reset();
				// Pass-end is reported before end, so listeners see the final pass like any other.
				if (loopCount == 0) {
					if (listener != null) {
						listener.onAnimationPassEnd(this);
						listener.onAnimationEnd(this);
					}
				} else {
					if (!paused)
						timer.resume();
					if (listener != null) {
						listener.onAnimationPassEnd(this);
					}
						
				}
			}
		}
	}

	public final short getFrameIndex() {
		if (frames.length > 0) {
			return frameIndex;
		}
		// Returns -1 rather than 0 for an empty animation, so callers can tell "no frame" apart
		// from the first frame.
		return -1;
	}

	/**
	 * 绘制
	 */
	public final void draw(final Graphics g, final Image[] atlas, final int x,
			final int y, int clip_x, int clip_y, int clip_w, int clip_h, Painter painter) {
		// The frame's offsets are added to the caller's position; the clip rectangle, the frame's
		// user data and the painter pass straight through to the sprite.
		if (frames.length > 0) {
			frames[frameIndex].getSprite().paint(g, atlas,
					frames[frameIndex].offsetX + x,
					frames[frameIndex].offsetY + y,
					clip_x, clip_y, clip_w, clip_h, 
					frames[frameIndex].userData, painter);
		}
	}

	/**
	 * Only toggles the timer; the frame position and loop count are left as they are.
	 */
	public final void start() {
		if (timer != null) {
			timer.resume();
		}
	}

	public final void stop() {
		if (timer != null) {
			timer.pause();
		}
	}

	public final boolean equals(final Object object) {
		return equalsAnimation(this, object);
	}

	/**
	 * Return a copy of animation.
	 * 
	 * @param animation
	 *            Animation
	 * @return copy of animation
	 */
	public static Animation copy(final Animation animation) {
		// Frames are copied one by one with Frame.copy, while name, data, the boxes array and the
		// listener are passed as the same references. The copy also inherits the current loop
		// count and frame index rather than starting afresh.
		final Frame[] frames = new Frame[animation.frames.length];
		for (int i = 0; i < frames.length; ++i) {
			frames[i] = Frame.copy(animation.frames[i]);
		}
		return new Animation(frames, animation.name, animation.data,
				animation.loopCount, animation.frameIndex,
				animation.boxes, animation.listener);
	}

	/**
	 * Return if the two animations have the same frames.
	 * 
	 * @param first
	 *            the first animation
	 * @param second
	 *            the second animation
	 * @return <code>true</code> if the two animations have the same frames
	 */
	public static boolean framesEqual(final Animation first,
			final Animation second) {
		// Compares only the frames, with Frame.sameFrame, ignoring boxes, name and playback state.
		if (first.frames.length != second.frames.length) {
			return false;
		}
		for (int i = 0; i < first.frames.length; ++i) {
			if (!Frame.sameFrame(first.frames[i], second.frames[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Return if the two animations are equal.
	 * 
	 * @param first
	 *            the first animation
	 * @param object
	 *            the second animation
	 * @return <code>true</code> if the two animations are equal
	 */
	private static boolean equalsAnimation(final Animation first,
			final Object object) {
		// Needs the same number of boxes and frames, with each pair equal in order; name, loop
		// count, frame index and listener are not compared.
		if (!(object instanceof Animation)) {
			return false;
		}
		final Animation second = (Animation) object;
		if (!(first.boxes.length == second.boxes.length
				&& first.frames.length == second.frames.length)) {
			return false;
		}
		for (int i = 0; i < first.boxes.length; ++i) {
			if (!first.boxes[i].equals(second.boxes[i])) {
				return false;
			}
		}
		for (int i = 0; i < first.frames.length; ++i) {
			if (!first.frames[i].equals(second.frames[i])) {
				return false;
			}
		}
		return true;
	}
}
