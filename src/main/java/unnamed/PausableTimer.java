/*
 * Counts down offset time units from the last reset, or a chosen amount after resetTo. Paused
 * spans are added back, so getRemaining shrinks only while running and never goes below zero.
 */
package unnamed;

public final class PausableTimer {

	private long accumulated;
	public boolean paused;
	private long markTime;
	public long offset;

	public PausableTimer(long offset) {
		this.offset = offset;
		reset();
	}

	public final void reset() {
		paused = true;
		markTime = FrameCanvas.currentTime();
		accumulated = markTime;
	}

	public final void resetTo(long time) {
		markTime = FrameCanvas.currentTime();
		// This leaves exactly time remaining, paused or not: with offset 50, resetTo(20) makes
		// getRemaining return 20 at once.
		accumulated = markTime + time - offset;
	}

	public final long getRemaining() {
		long time = FrameCanvas.currentTime();
		long remaining = accumulated + offset - time
				+ (paused ? time - markTime : 0L);
		if (remaining > 0L) {
			return remaining;
		}
		return 0L;
	}

	public final void resume() {
		if (paused) {
			paused = false;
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
