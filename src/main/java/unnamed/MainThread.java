/*
 * Runs the game loop for a FrameCanvas. Each pass restarts the canvas timer, then processes and
 * finishes a frame. It repaints when continuous repaint or unthrottled mode is on, and otherwise
 * sleeps for the time left in the frame. The loop adds itself to the canvas thread count, and
 * requestStop ends it after the current pass.
 */
package unnamed;

public final class MainThread implements Runnable {

	private boolean running;
	public final FrameCanvas canvas;

	public MainThread(FrameCanvas canvas) {
		this.canvas = canvas;
		running = true;
	}

	private void stop() {
		running = false;
	}

	public final void run() {

		FrameCanvas.setThreadCount(canvas,
				FrameCanvas.getThreadCount(canvas) + 1);

		while (running) {
			FrameCanvas.getTimer(canvas).reset();
			FrameCanvas.getTimer(canvas).resume();
			FrameCanvas.processFrame(canvas);
			FrameCanvas.finishFrame(canvas);

			if (canvas.continuousRepaint || FrameCanvas.isUnthrottled(canvas)) {
				canvas.repaint();
			}

			// Unthrottled mode skips the sleep, so frames run back to back.
			if (!FrameCanvas.isUnthrottled(canvas)) {
				try {
					Thread.sleep(FrameCanvas.getTimer(canvas).getRemaining());
				} catch (InterruptedException e) {
					canvas.reportError(
							e,
							"FrameCanvas.MainThread.sleep("
									+ FrameCanvas.getTimer(canvas).getRemaining() + ")", 0);
				}
			}
		}

		FrameCanvas.setThreadCount(canvas,
				FrameCanvas.getThreadCount(canvas) - 1);

		// The last loop to end finishes a pending exit
		if (FrameCanvas.isExitRequested(canvas)
				&& FrameCanvas.getThreadCount(canvas) == 0) {
			FrameCanvas.setExitRequested(canvas, false);
			canvas.midlet.notifyDestroyed();
		}
	}

	public static void requestStop(MainThread loop) {
		loop.stop();
	}
}
