package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void bootsToMainMenu() throws Exception {
		FrameCanvas canvas = Game.boot();
		assertEquals(240, canvas.displayWidth);
		GameScreen menu = Game.menu();
		assertEquals(0, Game.getInt(menu, "screen"));
	}
}
