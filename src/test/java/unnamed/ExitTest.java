/*
 * Checks that destroying the MIDlet from the menu stops every loop thread and leaves the exit flag
 * unset.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void destroyAppStopsTheFrameLoop() throws Exception {
		Game.menu();
		FrameCanvas canvas = FrameCanvas.getInstance();
		MIDletBridge.getMIDletAccess(canvas.midlet).destroyApp(true);
		StartTest.waitThreads(canvas, 0);
		assertFalse(FrameCanvas.isExitRequested(canvas));
	}
}
