/*
 * Drives the mission, equipment and store pages of a running game with key presses, and checks
 * dialogs, coins, slots and started stages by reading private fields. Each test saves coins,
 * equipment slots and seven stage scores to SaveStore, then opens a fresh page screen with
 * Game.show(1). clearFlags resets the three purchase settings and the test payment flag before
 * every test, so one test's purchases cannot carry into the next.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The mission, equipment and store pages and their purchases, on the running game.
 */
public class PagesTest {

	/**
	 * Captured once from the first menu, before any test saves its own state.
	 */
	static int firstCoins;
	static int[] firstSlots;
	GameScreen page;

	@BeforeClass
	public static void phone() throws Exception {
		GameScreen menu = Game.menu();
		firstCoins = Game.getInt(menu, "coins");
		firstSlots = (int[]) Game.get(menu, "slotStates");
	}

	@Before
	public void clearFlags() {
		GameSettings.setSetting("etgame_cf_unlock_all_stage", 0);
		GameSettings.setSetting("etgame_cf_unlock_weapon", 0);
		GameSettings.setSetting("etgame_cf_unlimited_ammunition", 0);
		GameSettings.paidForTest = false;
	}

	/** Saves a state on the phone and opens the pages (mission page) as a new GameScreen. */
	GameScreen pages(int coins, int[] slots, int[] scores) throws Exception {
		SaveStore.saveMoney(coins);
		SaveStore.saveEquips(slots);
		for (int i = 0; i < 7; i++)
			SaveStore.saveScore(i, scores[i]);
		return page = Game.show(1);
	}

	/**
	 * Builds 19 slots with 1 in slots 0, 6, 16 and 17, then applies index-value pairs: slots(6, 3,
	 * 7, 4) sets slot 6 to 3 and slot 7 to 4.
	 */
	static int[] slots(int... equipped) {
		int[] slots = new int[19];
		slots[0] = 1;
		slots[6] = 1;
		slots[16] = 1;
		slots[17] = 1;
		for (int i = 0; i < equipped.length; i += 2)
			slots[equipped[i]] = equipped[i + 1];
		return slots;
	}

	/**
	 * Stages 0 to 2 at -1 and stages 3 to 6 at -2; the mission test finds a stage at -2 locked.
	 */
	static final int[] OPEN = { -1, -1, -1, -2, -2, -2, -2 };

	int dialog() throws Exception {
		return Game.getInt(page, "dialogState");
	}

	int coins() throws Exception {
		return Game.getInt(page, "coins");
	}

	int slot(int i) throws Exception {
		return ((int[]) Game.get(page, "slotStates"))[i];
	}

	/** Moves the cursor to entry `index` of the page, from the top. */
	void select(int index) {
		Game.press(Game.DOWN, index);
	}

	StageParams started() throws Exception {
		// Waits until a StageScreen has finished loading and returns the params it was built with.
		return (StageParams) Game.get(Game.loaded(StageScreen.class), "params");
	}

	@Test
	public void firstStartAndSavedStateComingBack() throws Exception {
		assertEquals(22000, firstCoins);
		assertEquals(1, firstSlots[0]);
		assertEquals(1, firstSlots[6]);
		assertEquals(0, firstSlots[2]);
		pages(22000, slots(), OPEN);
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE); // USP: buy
		assertEquals(7, dialog());
		Game.press(Game.FIRE);
		// Buying the USP costs 2000: 22000 becomes 20000.
		assertEquals(20000, coins());
		assertEquals(8, dialog());
		Game.press(Game.LEFT_SOFT); // equip
		assertEquals(3, slot(0));
		Game.press(Game.LEFT);
		// Starting training saves coins and slots, which the reopened page below reads back
		// unchanged.
		Game.press(Game.FIRE); // training: saves and starts
		StageParams training = started();
		assertEquals(0, training.stageIndex);
		assertEquals(4, training.weaponIndices.length);
		page = Game.show(1);
		assertEquals(20000, coins());
		assertEquals(3, slot(0));
		assertEquals(-1, ((int[]) Game.get(page, "stageStates"))[1]);
	}

	@Test
	public void missionPageDialogsLeadToTheStart() throws Exception {
		// Stage 3 at -2 is locked, stage 1 at -1 is open but not done, and stages 0 and 4 have
		// scores.
		pages(5000, slots(), new int[] { 100, -1, -1, -2, 300, -2, -2 });
		select(3);
		Game.press(Game.FIRE);
		assertEquals("locked", 6, dialog());
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.UP, 2);
		Game.press(Game.FIRE);
		assertEquals("no weapon", 11, dialog());
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		// A refused activation leaves dialog 10 up and keeps the canvas on the display.
		assertEquals("not bought: activation refused", 10, dialog());
		assertSame(FrameCanvas.getInstance(), Display.getDisplay(FrameCanvas.getInstance().midlet).getCurrent());

		// Slot 6 at 3 with slot 7 at 4 starts as weapon 3 with 4 magazines: the same 2w and 2w+1
		// layout that finish writes back.
		pages(5000, slots(6, 3, 7, 4), new int[] { 100, 500, -1, -2, 300, -2, -2 });
		select(1);
		Game.press(Game.FIRE);
		assertEquals("done: mode", 2, dialog());
		Game.press(Game.DOWN);
		// DOWN in the mode dialog turns the toggle to frame 1, which starts death mode.
		assertEquals(1, ((Animation) Game.get(page, "modeToggle")).getFrameIndex());
		Game.press(Game.FIRE);
		assertEquals(3, dialog());
		Game.press(Game.FIRE);
		StageParams death = started();
		assertFalse(death.story);
		assertEquals(1, death.stageIndex);
		assertArrayEquals(new int[] { 3 }, death.weaponIndices);
		assertArrayEquals(new int[] { 4 }, death.magazineCounts);

		GameSettings.setSetting("etgame_cf_unlock_all_stage", 9);
		// With activation on, stage 2 starts directly. Slots 17 and 18 give armour tier 2 and 2
		// kits, and starting spends no coins.
		pages(5000, slots(0, 3, 1, 2, 17, 3, 18, 2), new int[] { 100, 500, -1, -2, 300, -2, -2 });
		select(2);
		Game.press(Game.FIRE);
		assertEquals("open", 3, dialog());
		Game.press(Game.LEFT_SOFT);
		StageParams story = started();
		assertTrue(story.story);
		assertEquals(2, story.stageIndex);
		assertEquals(2, story.armourTier);
		assertEquals(2, story.kitCount);
		assertEquals(5000, SaveStore.loadMoney());
	}

	@Test
	public void equipmentPageBuysEquipsAndReplaces() throws Exception {
		pages(3000, slots(0, 3, 2, 2, 16, 3, 17, 2), OPEN);
		Game.press(Game.RIGHT);
		select(6);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals("coins short", 4, dialog());
		Game.press(Game.RIGHT_SOFT);
		Game.press(Game.UP, 6);
		select(5);
		Game.press(Game.FIRE);
		assertEquals("magazines of a weapon not owned", 5, dialog());
		Game.press(Game.FIRE);
		Game.press(Game.UP, 4);
		// Twelve presses buy only 9 magazines at 100 each: 3000 - 900 = 2100, and the extra
		// presses open no dialog.
		for (int i = 0; i < 12; i++)
			Game.press(Game.FIRE); // USP magazines, 100 each, at most 9
		assertEquals(9, slot(1));
		assertEquals(2100, coins());
		assertEquals(0, dialog());
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // the other pistol: equip, replacing the USP
		assertEquals(8, dialog());
		Game.press(Game.FIRE);
		assertEquals(1, dialog());
		Game.press(Game.FIRE);
		// The replacing pistol takes state 3 in slot 2, and the USP in slot 0 drops from 3 to 2.
		assertEquals(2, slot(0));
		assertEquals(3, slot(2));
		select(15);
		Game.press(Game.FIRE); // heavy armour replaces the light one
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT_SOFT);
		// Declining keeps the light armour equipped at 3.
		assertEquals("declined", 3, slot(16));
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(2, slot(16));
		assertEquals(3, slot(17));
		select(1);
		// Six presses buy 4 kits at 500 each, leaving 2100 - 2000 = 100; the next press opens the
		// short-of-coins dialog.
		for (int i = 0; i < 6; i++)
			Game.press(Game.FIRE); // first-aid kits, 500 each, at most 5
		assertEquals(4, slot(18));
		assertEquals(100, coins());
		Game.press(Game.FIRE);
		assertEquals(4, dialog());
	}

	@Test
	public void lockedWeaponAndStoreAskForPaymentAndShowTheUnpaidAnswer() throws Exception {
		pages(80000, slots(), OPEN);
		GameSettings settings = GameSettings.getInstance();
		Game.press(Game.RIGHT);
		select(2);
		Game.press(Game.FIRE); // locked weapon: unlock one (request 4)
		assertEquals(9, dialog());
		// Opening the fee dialog fills the settings' code, name, price and text.
		assertEquals("60001", settings.payCode);
		assertEquals("FPS", settings.payName);
		assertEquals(2, settings.payPrice);
		assertEquals(StringTable.getEntry("/str/gotofee.str", 4) + StringTable.getEntry("/yichaTip.txt", 0), settings.payUrl);
		String[] lines = (String[]) Game.get(page, "feeLines");
		// The fee text may be wrapped, so the first two lines are joined before comparing.
		assertEquals(StringTable.getEntry("/str/fee.str", 0), lines[0] + (lines.length > 1 ? lines[1] : ""));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, dialog());
		// The unpaid answer closes the dialog and leaves the weapon locked at 0.
		assertEquals(0, slot(2));

		Game.press(Game.RIGHT);
		Game.press(Game.FIRE); // unlock all weapons (request 0)
		assertEquals(9, dialog());
		assertEquals(4, settings.payPrice);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE); // 20000 coins, above 79999
		assertEquals(12, dialog());
		Game.press(Game.FIRE);
		Game.press(Game.RIGHT); // last page: stays
		// Paging right from the last page stays on page 3; the right soft key then goes back to
		// screen 0.
		assertEquals(3, Game.getInt(page, "page"));
		Game.press(Game.RIGHT_SOFT);
		assertEquals(0, Game.getInt(page, "screen"));
	}

	@Test
	public void paidAnswersSetTheFlagsTheTestItselfAskedFor() throws Exception {
		pages(90000, slots(0, 3), OPEN);
		GameSettings.paidForTest = true;
		Game.press(Game.RIGHT);
		select(2);
		Game.press(Game.FIRE); // unlock this weapon
		assertEquals(1, slot(2));
		// The paid answer unlocks the weapon both on the page and in saved equipment.
		assertEquals(1, SaveStore.loadEquips()[2]);
		assertEquals(1, GameSettings.getSetting("etgame_cf_unlock_weapon"));
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE); // the rest of the weapons (request 5 once one is unlocked)
		assertEquals(2, GameSettings.getSetting("etgame_cf_unlock_weapon"));
		for (int i = 0; i < 16; i += 2)
			assertTrue(SaveStore.loadEquips()[i] > 0);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // unlimited ammunition: full magazines
		assertEquals(9, SaveStore.loadEquips()[1]);
		assertEquals(9, SaveStore.loadEquips()[15]);
		// Coins are set directly to test the cap: 79000 + 20000 saves 99000, and 79999 + 20000
		// saves 99999.
		Game.set(page, "coins", new Integer(79000));
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(99000, SaveStore.loadMoney());
		Game.set(page, "coins", new Integer(79999));
		Game.press(Game.FIRE);
		assertEquals(99999, SaveStore.loadMoney());
		assertFalse(FrameCanvas.checkActivation());
		Game.press(Game.LEFT, 2);
		select(2);
		Game.press(Game.FIRE); // all stages (request 3): activates the copy
		// Buying all stages switches checkActivation on, and the following FIRE opens dialog 3.
		assertTrue(FrameCanvas.checkActivation());
		Game.press(Game.FIRE);
		assertEquals(3, dialog());
	}

	@Test
	public void licenceChecksFollowThePurchaseFlag() throws Exception {
		pages(1000, slots(), OPEN);
		assertTrue(FrameCanvas.checkTrial());
		int textY = Game.getInt(page, "textY");
		final Animation cursor = (Animation) Game.get(page, "menuCursor");
		// Waits for two cursor frame changes, so the text has had frames in which it could have
		// scrolled.
		for (int i = 0; i < 2; i++) {
			final int frame = cursor.getFrameIndex();
			Game.waitFor("frames to pass", new Game.Condition() {
				public boolean holds() {
					return cursor.getFrameIndex() != frame;
				}
			});
		}
		assertEquals("trial: page texts do not scroll", textY, Game.getInt(page, "textY"));

		GameSettings.setSetting("etgame_cf_unlock_all_stage", 9);
		assertTrue(FrameCanvas.checkActivation());
		assertFalse(FrameCanvas.checkTrial());
		// Cleared first, so a payCode still null afterwards shows that no payment was requested.
		GameSettings.getInstance().payCode = null;
		Game.press(Game.RIGHT, 2);
		Game.press(Game.FIRE); // an activated copy buys nothing more
		assertEquals(0, dialog());
		assertNull(GameSettings.getInstance().payCode);
		page.reset(); // an activation failure is ignored
		assertEquals(0, dialog());
		Game.press(Game.LEFT, 2);
		final int before = Game.getInt(page, "textY");
		Game.waitFor("text scrolling", new Game.Condition() {
			public boolean holds() throws Exception {
				return Game.getInt(page, "textY") != before;
			}
		});
	}

	@Test
	public void pagingStopsAtBothEndsWithTheArrows() throws Exception {
		pages(1000, slots(), OPEN);
		Animation arrow = (Animation) Game.get(page, "arrow");
		Game.press(Game.LEFT);
		assertEquals(1, Game.getInt(page, "page"));
		Game.press(Game.UP);
		assertEquals(0, arrow.getFrameIndex());
		// Three DOWNs give offset 2 with the arrow on frame 1. Further DOWNs stop at offset 5, row
		// 1, with arrow frame 2 and the sixth stage on the first line.
		Game.press(Game.DOWN, 3);
		assertEquals(2, Game.getInt(page, "pageOffset"));
		assertEquals(1, arrow.getFrameIndex());
		Game.press(Game.DOWN, 10);
		assertEquals(5, Game.getInt(page, "pageOffset"));
		assertEquals(1, Game.getInt(page, "cursorRow"));
		assertEquals(2, arrow.getFrameIndex());
		String[] lines = (String[]) Game.get(page, "lines");
		assertEquals("第六关 总部", lines[0]);
		Game.press(Game.UP, 10);
		assertEquals(0, Game.getInt(page, "pageOffset"));
		assertEquals(0, Game.getInt(page, "cursorRow"));
	}
}
