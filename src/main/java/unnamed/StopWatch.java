/*
 * Measures time since the last reset, leaving out paused spans. It starts paused, so getElapsed
 * stays 0 until resume, and it never returns a negative value.
 */
package unnamed;

public final class StopWatch {

	private long accumulated;
	private boolean paused;
	private long markTime;

	public StopWatch() {
		reset();
	}

	public final void reset() {
		paused = true;
		markTime = FrameCanvas.currentTime();
		accumulated = markTime;
	}

	public final long getElapsed() {
		long time = FrameCanvas.currentTime();
		long elapsed = time - accumulated
				- (paused ? time - markTime : 0L);
		if (elapsed > 0L) {
			return elapsed;
		}
		return 0L;
	}

	public final void resume() {
		if (paused) {
			paused = false;
			// Moving the start forward by the paused span keeps that span out of the elapsed time.
			accumulated += FrameCanvas.currentTime() - markTime;
		}
	}

	public final void pause() {
		if (!paused) {
			paused = true;
			markTime = FrameCanvas.currentTime();
		}
	}
}
