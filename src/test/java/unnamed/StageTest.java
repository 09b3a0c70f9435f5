/*
 * Drives single stages of the game from JUnit. A stage is started either through the mission page
 * or directly with FrameCanvas.startStage and a StageParams. hold() then pauses the MIDlet to stop
 * the frame loop and presses '*' to clear the stage's paused flag, so frames advance only when the
 * test calls frame(). The static stage field carries the held stage from test to test, and @After
 * release() restarts the loop so the next test finds the game moving. Private fields are read and
 * written by name through the Game helper.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Playing a stage. Once the stage is up the test holds the frame loop (the phone's pause, then '*')
 * and steps frames itself, so that no result hangs on the enemies' dice or on timing.
 */
public class StageTest {

	/**
	 * Static because JUnit makes a new instance for every test; hold() needs the previous stage to
	 * recognise the new one.
	 */
	static StageScreen stage;

	@BeforeClass
	public static void phone() throws Exception {
		Game.menu();
	}

	@After
	public void release() throws Exception {
		// start() also calls this before startStage, so a stage is always started while one frame
		// loop is running.
		MIDletBridge.getMIDletAccess(FrameCanvas.getInstance().midlet).startApp();
		StartTest.waitThreads(FrameCanvas.getInstance(), 1);
	}

	/** Waits for the stage that the game started (not the one before), then holds the frame loop. */
	StageScreen hold() throws Exception {
		// Captured before waiting, so the condition compares against the stage that was current
		// before the call and not one assigned later.
		final BaseScreen before = stage;
		Game.waitFor("a new stage", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.screen() != before;
			}
		});
		stage = (StageScreen) Game.loaded(StageScreen.class);
		// Pausing stops the frame loop; waiting for zero threads makes sure no loop frame runs
		// alongside the frame() calls below.
		MIDletBridge.getMIDletAccess(FrameCanvas.getInstance().midlet).pauseApp();
		StartTest.waitThreads(FrameCanvas.getInstance(), 0);
		assertTrue(((Boolean) Game.get(stage, "paused")).booleanValue());
		// '*' clears the stage's paused flag but does not restart the loop, so the stage counts as
		// running while only the test steps it.
		Game.press(Game.STAR);
		assertFalse(((Boolean) Game.get(stage, "paused")).booleanValue());
		return stage;
	}

	StageScreen start(boolean story, int index, int[] weapons, int[] counts, int armour, int kits) throws Exception {
		release();
		FrameCanvas.getInstance().startStage(new StageParams(story, index, weapons, counts, armour, kits));
		return hold();
	}

	static void frame() {
		FrameCanvas.processFrame(FrameCanvas.getInstance());
		FrameCanvas.finishFrame(FrameCanvas.getInstance());
	}

	Vector enemies() throws Exception {
		return (Vector) Game.get(stage, "enemies");
	}

	Enemy enemy(int i) throws Exception {
		return (Enemy) enemies().elementAt(i);
	}

	int value(String name) throws Exception {
		return Game.getInt(stage, name);
	}

	int[] values(String name) throws Exception {
		return (int[]) Game.get(stage, name);
	}

	/** Makes the enemy walk (it can be hit) and puts the crosshair on a part: 1 head, 2 body, 3 legs. */
	void aim(Enemy enemy, int part) throws Exception {
		Game.set(enemy, "state", new Integer(1));
		Game.set(enemy, "animIndex", new Integer(1));
		Game.set(stage, "crossX", new Integer(Game.getInt(enemy, "x")));
		// The table gives the height above the enemy's feet for each part (index 0 unused); for
		// example, an enemy at y 200 aimed at the body (2) puts crossY at 164.
		Game.set(stage, "crossY", new Integer(Game.getInt(enemy, "y") - new int[] { 0, 55, 36, 12 }[part]));
	}

	void killAll() throws Exception {
		// A copy, because enemies that finish dying leave the stage's list while frames run, and
		// the wait below must still know the whole wave.
		final Vector wave = (Vector) enemies().clone();
		for (int i = 0; i < wave.size(); i++) {
			Enemy enemy = (Enemy) wave.elementAt(i);
			// At most ten head shots per enemy; the assert after the loop fails if that is not
			// enough to kill it.
			for (int shot = 0; shot < 10 && !enemy.dead; shot++) {
				aim(enemy, 1);
				Game.press(Game.FIRE);
			}
			assertTrue(enemy.dead);
		}
		// Each check steps one frame itself, because the loop is held; the wait ends once no enemy
		// of the wave is left in the list.
		Game.waitFor("the death animations", new Game.Condition() {
			public boolean holds() throws Exception {
				frame();
				for (int i = 0; i < wave.size(); i++)
					if (enemies().contains(wave.elementAt(i)))
						return false;
				return true;
			}
		});
	}

	@Test
	public void missionPageStartsTheStageWithTheKit() throws Exception {
		SaveStore.saveScore(1, -1);
		// The other tests read magazines back from index 1 and kits from index 18, so this save
		// means 3 magazines and 2 kits.
		SaveStore.saveEquips(new int[] { 3, 3, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 2 });
		Game.show(1);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		hold();
		assertArrayEquals(new int[] { 3 }, values("magazines"));
		assertEquals(2, value("kitCount"));
		assertEquals(1, ((StageParams) Game.get(stage, "params")).armourTier);
		assertEquals(3, enemies().size());
		assertEquals("头目", enemy(2).label);
		assertEquals(300, enemy(2).bonus);
		assertEquals(2, ((Vector) Game.get(stage, "actors")).size());
		assertEquals(100, value("health"));
	}

	@Test
	public void storyWinSavesScoreOpensNextStageAndWritesBackTheKit() throws Exception {
		SaveStore.saveMoney(1000);
		SaveStore.saveScore(1, -1);
		SaveStore.saveScore(2, -2);
		SaveStore.saveEquips(new int[] { 3, 5, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 3 });
		// A story stage 1 with weapon 0, 5 magazines, no armour and 3 kits; the saved equipment
		// has 3 kits at index 18, so using one should write back 2.
		start(true, 1, new int[] { 0 }, new int[] { 5 }, 0, 3);
		Game.press(Game.LEFT_SOFT); // one first-aid kit used
		killAll();
		int score = value("score");
		assertEquals(700, score);
		int magazinesLeft = values("magazines")[0];
		assertTrue(magazinesLeft < 5);
		assertFalse(Game.screen() instanceof StageScreen);
		assertEquals(score, SaveStore.loadScore(1));
		// Stage 2 goes from -2 to -1, which the test name calls opening the next stage.
		assertEquals(-1, SaveStore.loadScore(2));
		// The saved 1000 plus the score of 700.
		assertEquals(1700, SaveStore.loadMoney());
		assertEquals(magazinesLeft, SaveStore.loadEquips()[1]);
		assertEquals(2, SaveStore.loadEquips()[18]);
		// The loop must run again before the game can show the mission screen that Game.loaded
		// waits for.
		release();
		GameScreen missions = (GameScreen) Game.loaded(GameScreen.class);
		assertEquals(1, Game.getInt(missions, "screen"));
		assertEquals(700, ((int[]) Game.get(missions, "stageStates"))[1]);
		assertEquals(1700, Game.getInt(missions, "coins"));
	}

	@Test
	public void storyLossOpensNothing() throws Exception {
		SaveStore.saveScore(3, -1);
		SaveStore.saveScore(4, -2);
		start(true, 3, new int[] { 0 }, new int[] { 2 }, 0, 0);
		// One frame with no health is enough to end the stage.
		Game.set(stage, "health", new Integer(0));
		frame();
		assertFalse(Game.screen() instanceof StageScreen);
		assertEquals(-1, SaveStore.loadScore(3));
		assertEquals(-2, SaveStore.loadScore(4));
	}

	@Test
	public void deathModeBringsWavesBackUntilDeathAndKeepsTheBestScore() throws Exception {
		SaveStore.saveScore(1, 500);
		// Passing false for story selects the mode named in the test: killing the wave does not
		// end the stage.
		start(false, 1, new int[] { 7 }, new int[] { 9 }, 0, 0);
		killAll();
		assertTrue(Game.screen() instanceof StageScreen);
		assertEquals("the next wave", 3, enemies().size());
		assertEquals(700, value("score"));
		Game.set(stage, "health", new Integer(0));
		frame();
		// The 700 beats the saved 500; the second run dies at once and must leave the 700.
		assertEquals(700, SaveStore.loadScore(1));

		start(false, 1, new int[] { 7 }, new int[] { 9 }, 0, 0);
		Game.set(stage, "health", new Integer(0));
		frame();
		assertEquals("not the best", 700, SaveStore.loadScore(1));
	}

	@Test
	public void trainingWinOpensStageOneButLeavesTheEquipment() throws Exception {
		SaveStore.saveScore(0, -1);
		SaveStore.saveScore(1, -2);
		int[] equips = SaveStore.loadEquips();
		// A training stage (index 0) with four weapons; the equipment saved before it must come
		// back unchanged.
		start(true, 0, new int[] { 0, 2, 4, 6 }, new int[] { 2, 4, 4, 4 }, 0, 1);
		killAll();
		assertEquals(-1, SaveStore.loadScore(1));
		assertEquals(200, SaveStore.loadScore(0));
		assertArrayEquals(equips, SaveStore.loadEquips());
	}

	@Test
	public void hitPartsDealTheirDamageAndMissesNone() throws Exception {
		start(true, 1, new int[] { 0 }, new int[] { 9 }, 0, 0);
		// Worked from a starting health of 100 and power 30: head 100 - 60 = 40, body 100 - 30 =
		// 70, legs 100 - 21 = 79, each plus or minus 5.
		int[][] bounds = { null, { 35, 45 }, { 65, 75 }, { 74, 84 } }; // power 30: x2, x1, x0.7, +-5
		for (int part = 1; part <= 3; part++) {
			Enemy enemy = enemy(part - 1);
			aim(enemy, part);
			Game.press(Game.FIRE);
			int health = Game.getInt(enemy, "health");
			assertTrue("part " + part + ": " + health, health >= bounds[part][0] && health <= bounds[part][1]);
		}
		Enemy idle = enemy(0);
		aim(idle, 1);
		// aim() made the enemy walk; setting state 0 makes it idle again so that the shot must
		// miss.
		Game.set(idle, "state", new Integer(0));
		int before = Game.getInt(idle, "health");
		Game.press(Game.FIRE);
		assertEquals("an idle enemy is not hit", before, Game.getInt(idle, "health"));
	}

	/** Makes an enemy strike in the next frame with a fixed roll: damage - 1. */
	void strike(Enemy enemy) throws Exception {
		// Every nextInt call returns 0, so each roll the enemy makes takes its lowest result.
		Game.set(enemy, "random", new Random() {
			public int nextInt(int bound) {
				return 0;
			}
		});
		// Marks the enemy as in range, so it strikes in the next frame.
		Game.set(enemy, "inRange", Boolean.TRUE);
	}

	@Test
	public void armourLessensTheDamageAndAKitRestoresHealth() throws Exception {
		start(true, 1, new int[] { 0 }, new int[] { 1 }, 0, 1);
		strike(enemy(0)); // damage 6
		frame();
		// The fixed roll takes 5 off 100.
		assertEquals(95, value("health"));
		Game.press(Game.LEFT_SOFT);
		assertEquals(100, value("health"));
		assertEquals(0, value("kitCount"));
		strike(enemy(0));
		frame();
		Game.press(Game.LEFT_SOFT);
		assertEquals("no kit left", 95, value("health"));

		start(true, 1, new int[] { 0 }, new int[] { 1 }, 2, 0);
		strike(enemy(0));
		frame();
		// Armour tier 2 brings the same strike from 5 down to 3.
		assertEquals(97, value("health"));
	}

	@Test
	public void anEnemyThatFailsItsLevelsHitRollDealsNothing() throws Exception {
		start(true, 1, new int[] { 0 }, new int[] { 1 }, 0, 0);
		for (int level = 1; level <= 3; level++) {
			Enemy enemy = enemy(0);
			enemy.level = level;
			// The same enemy is reused with a fresh roller at each level, so each level gets its
			// own failing first roll.
			Game.set(enemy, "random", new Random() { // the hit roll fails, any later roll would hit
				boolean rolled;

				public int nextInt(int bound) {
					// Only the first nextInt(100) returns 99; every other call returns 0.
					if (bound != 100 || rolled)
						return 0;
					rolled = true;
					return 99;
				}
			});
			Game.set(enemy, "inRange", Boolean.TRUE);
			frame();
			assertEquals("level " + level, 100, value("health"));
		}
	}

	@Test
	public void magazinesReloadUntilTheWeaponIsDryAndWeaponsChange() throws Exception {
		// Weapon 6 with one magazine and weapon 1 with two.
		start(true, 1, new int[] { 6, 1 }, new int[] { 1, 2 }, 0, 0);
		// The first shot loads a magazine: magazines go 1 to 0 and rounds 5 to 4.
		Game.press(Game.FIRE);
		assertEquals(4, values("rounds")[0]); // AWP: 5 a magazine
		assertEquals(0, values("magazines")[0]);
		Game.press(Game.FIRE, 4);
		// Four more shots empty the magazine; this one finds no magazine left, so the rounds stay
		// at 0.
		Game.press(Game.FIRE);
		assertEquals("dry", 0, values("rounds")[0]);
		// With two weapons, RIGHT_SOFT moves from 0 to 1 here and back to 0 below.
		Game.press(Game.RIGHT_SOFT);
		assertEquals(1, value("weapon"));
		Game.press(Game.FIRE);
		// A fresh magazine of 7 less the shot fired, taking magazines from 2 to 1.
		assertEquals(6, values("rounds")[1]); // desert eagle: 7 a magazine
		assertEquals(1, values("magazines")[1]);
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, value("weapon"));
	}

	@Test
	public void theCrosshairPansTheSceneAtTheEdges() throws Exception {
		start(true, 1, new int[] { 0 }, new int[] { 1 }, 0, 0);
		Actor prop = (Actor) ((Vector) Game.get(stage, "actors")).elementAt(0);
		int enemyX = Game.getInt(enemy(0), "x");
		int propX = prop.posX;
		// Fifteen presses bring crossX to 0 without moving the scene.
		Game.press(Game.LEFT, 15);
		assertEquals(0, value("crossX"));
		assertEquals(enemyX, Game.getInt(enemy(0), "x"));
		Game.press(Game.LEFT, 2);
		// Two presses at the edge pan enemies and props by 16, that is 8 for each press.
		assertEquals(enemyX + 16, Game.getInt(enemy(0), "x"));
		assertEquals(propX + 16, prop.posX);
		Game.press(Game.RIGHT, 30);
		assertEquals(239, value("crossX"));
		// Past crossX 239 a press pans the scene back by 8, from propX + 16 to propX + 8.
		Game.press(Game.RIGHT);
		assertEquals(propX + 8, prop.posX);
		assertTrue(prop.collides(propX + 8, 270, 1, 1));
		assertTrue(prop.isAnimating());
	}
}
