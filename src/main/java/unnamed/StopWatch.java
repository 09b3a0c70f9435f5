package unnamed;

public final class StopWatch {

	private long accumulated;
	private boolean running;
	private long markTime;

	public StopWatch() {
		reset();
	}

	public final void reset() {
		running = true;
		markTime = FrameCanvas.currentTime();
		accumulated = markTime;
	}

	public final long getElapsed() {
		long time = FrameCanvas.currentTime();
		long elapsed = time - accumulated
				- (running ? time - markTime : 0L);
		if (elapsed > 0L) {
			return elapsed;
		}
		return 0L;
	}

	public final void pause() {
		if (running) {
			running = false;
			accumulated += FrameCanvas.currentTime() - markTime;
		}
	}

	public final void resume() {
		if (!running) {
			running = true;
			markTime = FrameCanvas.currentTime();
		}
	}
}
