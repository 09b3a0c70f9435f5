package unnamed;

/**
 * Animation监听接口
 * 
 */

public interface AnimationListener {
	/**
	 * Invoked each time the animation finishes a pass through its frames.
	 * 
	 * @param animation
	 *            the animation
	 */
	void onAnimationPassEnd(Animation animation);

	/**
	 * Invoked when an animation ends.
	 * <p>
	 * If the animation will be repeated indefinitely, this event is never
	 * fired.
	 * </p>
	 * 
	 * @param animation
	 *            the animation
	 */
	void onAnimationEnd(Animation animation);

}
