/*
 * Runs the menu and hub screens that come before a stage: the main menu, a paged hub (missions,
 * equipment, store, scores), a volume screen and two text screens. Setup is split: init() sizes
 * the resource arrays and reads saved progress, then getFrameCount() and loadFrame() fill those
 * arrays one step at a time while the progress paint draws a bar. After that, update() and
 * paint(Graphics) run each frame and handleKey() changes the state fields both read. The fields
 * screen, page, cursorRow, pageOffset and dialogState pick what is drawn and how keys act. Paid
 * items go through purchaseItem() to GameSettings, and the results come back through
 * handleStart(), handleEnd() and reset(), which change the saved slots, coins and settings.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps every piece of menu state in instance fields, so paint and handleKey must agree on what
 * each integer code means. Slots are indexed by item number in the equipment strings, and stages
 * by item number in the mission strings.
 */
public final class GameScreen extends
        BaseScreen implements
        Handler
{
    
    /**
     * Shared canvas; gives display size and centre, game actions, resource access, and the calls
     * that start a stage, go back, or exit.
     */
    private FrameCanvas canvas;
    /**
     * Payment settings holder; the constructor makes this screen its owner, and purchaseItem fills
     * in its pay fields before it starts a payment.
     */
    private GameSettings settings;
    /**
     * Music player; its volumeLevel sets how many bars the sound screen draws, and its playing
     * flag is saved by pause().
     */
    private MusicPlayer soundControl;
    private Animation equipButton;
    private Animation missionButton;
    private Animation storeButton;
    private Animation scoreButton;
    private Animation selectionCursor;
    private Animation storeSelector;
    private Animation mainMenu;
    private Animation menuCursor;
    private Animation arrow;
    private Animation completedIcon;
    private Animation openedIcon;
    private Animation lockedIcon;
    private Animation dialogBox;
    private Animation modeToggle;
    /**
     * Ten digit animations, indexed by digit value, filled in the last load frame and used by
     * drawNumber.
     */
    private Animation[] digits;
    /**
     * One name animation per equipment string entry, fetched as "e0", "e1", and so on, so the
     * array length must match the entry count init read.
     */
    private Animation[] equipNames;
    /**
     * One name animation per mission entry, fetched as "m0", "m1", and so on, drawn at the left of
     * each mission row.
     */
    private Animation[] missionNames;
    /**
     * Images unpacked from the ui pack; init sets the length from the pack's entry count and
     * loadFrame fills one per step.
     */
    private Image[] uiImages;
    /**
     * Images unpacked from the menu pack, loaded after all the ui images.
     */
    private Image[] menuImages;
    private Font font;
    /**
     * Wrapped text for the highlighted hub item, rebuilt by loadPageText each time the selection
     * or page changes.
     */
    private String[] lines;
    /**
     * Text before the first "|" of each equipment entry; shown beside equipment rows and in the
     * replace dialog.
     */
    private String[] descriptions;
    private String[] helpLines;
    private String[] aboutLines;
    private String[] tipLines;
    /**
     * Store row titles, cut from the store entries at the first "|".
     */
    private String[] storeNames;
    /**
     * Score row titles, cut from the score entries at the first "|".
     */
    private String[] scoreNames;
    /**
     * Wrapped lines of the fee message picked in handleEnd and shown by dialog state 9.
     */
    private String[] feeLines;
    /**
     * Top-level screen: 0 main menu, 1 hub, 2 volume, 3 help, 4 about; choosing main menu entry k
     * for k 1 to 4 sets this to k.
     */
    private int screen;
    /**
     * Hub page: 1 missions, 2 equipment, 3 store, 4 scores; setPage picks the string file that
     * matches.
     */
    private int page;
    /**
     * Main menu entry from 1 to 5, wrapping at both ends; 5 saves and exits, and the others open
     * the screen with the same number.
     */
    private int menuIndex;
    /**
     * Row 0 or 1 in the two-row hub list; the item index is always pageOffset + cursorRow.
     */
    private int cursorRow;
    /**
     * Index of the item in the top row; it runs from 0 to pageCount - 2, so two rows are always
     * filled.
     */
    private int pageOffset;
    /**
     * Number of entries in the current page's string file, or 0 if counting failed.
     */
    private int pageCount;
    /**
     * Y of the first line of scrolling text; the text box is clipped to y 226 to 306, and 240 puts
     * the first line inside it.
     */
    private int textY;
    private int armourTier;
    private int kitCount;
    /**
     * Coins; init and the coin purchase both cap them at 99999, and they are saved before a stage
     * starts and on exit.
     */
    private int coins;
    /**
     * Open hub dialog, 0 for none; states 1 to 12 each draw their own message in drawDialog and
     * take keys in their own branch of handleKey.
     */
    private int dialogState;
    /**
     * Equipped slot that would give way to newSlot, or -1 if none; set in dialog 8 and used by
     * dialog 1 to swap the two.
     */
    private int oldSlot;
    private int newSlot;
    /**
     * Weapon numbers handed to the stage, each the even slot index halved; built in startGame.
     */
    private int[] weaponIndices;
    /**
     * Magazine count for each entry in weaponIndices, taken from the odd slot after that weapon's
     * slot.
     */
    private int[] magazineCounts;
    /**
     * Saved slot array. Slots 0 to 15 pair up as weapon (even) and magazine count (odd), 16 and 17
     * are two armour tiers, and 18 is a kit count. Single items go 0 locked, 1 can buy, 2 owned, 3
     * equipped; count items hold a count up to equipCosts[i][1].
     */
    private int[] slotStates;
    /**
     * Saved state per mission: -2 locked, -1 open but not completed, 0 or more completed with that
     * value drawn as the score.
     */
    private int[] stageStates;
    /**
     * Per equipment entry, {price, max count}, parsed from "price|max"; a max above 1 marks a
     * count item such as a magazine.
     */
    private int[][] equipCosts;
    private Random random;
    private Image loadingImage;
    /**
     * While set, update does nothing, paint shows only a resume message, and handleKey accepts
     * only key code 32768.
     */
    private boolean paused;
    /**
     * Set in pause() to whether music was playing, so resuming restarts it only in that case.
     */
    private boolean musicWasPlaying;
    /**
     * True when the ammunition setting is 9, as handleStart case 1 writes; store row 1 then shows
     * its activated text and the purchase is skipped.
     */
    private boolean unlimitedAmmo;
    /**
     * Weapon unlock level from the settings: 2 means all weapons unlocked, 1 means one weapon was
     * unlocked (request 4), and anything else is treated as not unlocked.
     */
    private int weaponUnlock;
    /**
     * Mode text for toggle frame 0, wrapped to 220 pixels with the small system font when the
     * class loads, and scrolled in dialog 2.
     */
    private static final String[] firstModeText = Overlap.wrapText(
            "\u4efb\u52a1\u6a21\u5f0f\u662f\u6700\u57fa\u672c\u7684\u6e38\u620f\u6a21\u5f0f\uff0c\u5b8c\u6210\u4efb\u52a1\u540e\u53ef\u4ee5\u5f00\u542f\u4e0b\u4e00\u5173\u5361\u4ee5\u53ca\u83b7\u5f97\u4e30\u539a\u7684\u5956\u91d1\u3002",
            220, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    /**
     * Mode text for toggle frame 1, wrapped the same way as firstModeText.
     */
    private static final String[] secondModeText = Overlap.wrapText(
            "\u6b7b\u4ea1\u6a21\u5f0f\u4e3a\u6311\u6218\u81ea\u8eab\u6781\u9650\u7684\u6a21\u5f0f\uff0c\u6b7b\u4ea1\u6a21\u5f0f\u65e0\u6761\u4ef6\u9650\u5236\uff0c\u575a\u6301\u5230\u6b7b\u4ea1\u4e3a\u6b62\uff0c\u6b7b\u4ea1\u6a21\u5f0f\u4f1a\u83b7\u5f97\u8bc4\u5206\uff0c\u5f97\u5206\u53ef\u4ee5\u4e0e\u5176\u4ed6\u73a9\u5bb6\u8fdb\u884cPK\u3002",
            220, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    
    /**
     * Only stores references and the starting screen; resources and saved data wait for init so
     * the loader can step through them.
     */
    public GameScreen(int screenId)
    {
        this.canvas = FrameCanvas.getInstance();
        this.settings = GameSettings.getInstance();
        // Registers this screen with the settings singleton before any payment can be started.
        this.settings.owner = this;
        this.soundControl = MusicPlayer.getInstance();
        this.font = FrameCanvas.defaultFont;
        this.screen = screenId;
        this.paused = false;
    }
    
    /**
     * Must run before getFrameCount and loadFrame, since it sets the array lengths those use.
     * Failures in the sizing block are printed and skipped, which leaves later fields null.
     */
    public final void init()
    {
        this.weaponUnlock = GameSettings.getSetting("etgame_cf_unlock_weapon");
        this.unlimitedAmmo = (GameSettings.getSetting("etgame_cf_unlimited_ammunition") == 9);
        this.random = new Random();
        this.dialogState = 0;
        this.oldSlot = -1;
        this.newSlot = -1;
        // Resets the menu cursor and opens the mission page, which also loads the first mission's
        // text into lines.
        this.menuIndex = 1;
        this.setPage(1);
        String stringFile = "/str/";
        this.digits = new Animation[10];
        try
        {
            this.equipNames = new Animation[
                    StringTable.countEntries(stringFile + "description.str")];
            this.missionNames = new Animation[
                    StringTable.countEntries(stringFile + "mission.str")];
            this.loadingImage = Image.createImage("/img/loading.png");
            this.uiImages = new Image[ResourcePack.readEntryCount("/bin/ui.bin")];
            this.menuImages = new Image[ResourcePack.readEntryCount("/bin/menu.bin")];
            this.equipCosts = new int[StringTable.countEntries(stringFile + "equipment.str")][];
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Reads saved equipment, stage states and coins; the fixes below apply only to this
        // in-memory copy until the next save.
        this.slotStates = SaveStore.loadEquips();
        this.stageStates = SaveStore.loadScores();
        this.coins = SaveStore.loadMoney();
        // Stops the first mission from loading as locked; a -2 there becomes the open state -1.
        if (this.stageStates[0] == -2)
            this.stageStates[0] = -1;
        if (this.coins > 99999)
            this.coins = 99999;
        // Slots 0 and 6 are raised from 0 to 1, so those two never load as locked, 0-state items.
        if (this.slotStates[0] == 0)
            this.slotStates[0] = 1;
        if (this.slotStates[6] == 0)
            this.slotStates[6] = 1;
        try
        {
            // Picks one random tip entry to show on the loading screen; nextInt takes the entry
            // count as its bound.
            this.tipLines = Overlap.wrapText(StringTable.getEntry(stringFile +
                    "tip.str", this.random.nextInt(StringTable.countEntries(stringFile
                    + "tip.str"))), 200, this.font);
            this.descriptions = new String[StringTable.countEntries(stringFile +
                    "description.str")];
            for (int i = 0; i < this.descriptions.length; i++)
            {
                String text = StringTable.getEntry(stringFile + "description.str", i);
                // Keeps only the text before the first "|"; loadPageText later shows the whole
                // entry with "|" turned into line breaks.
                this.descriptions[i] = text.substring(0, text.indexOf("|"));
            }
            this.storeNames = new String[StringTable.countEntries(stringFile +
                    "store.str")];
            for (int i = 0; i < this.storeNames.length; i++)
            {
                String text = StringTable.getEntry(stringFile + "store.str", i);
                this.storeNames[i] = text.substring(0, text.indexOf("|"));
            }
            this.scoreNames = new String[StringTable.countEntries(stringFile +
                    "score.str")];
            for (int i = 0; i < this.scoreNames.length; i++)
            {
                String text = StringTable.getEntry(stringFile + "score.str", i);
                this.scoreNames[i] = text.substring(0, text.indexOf("|"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * One load step for each ui image, one for each menu image, plus a last step for animations
     * and tables; with 20 and 5 images that makes 26 calls, with progress 0 to 25.
     */
    public final int getFrameCount()
    {
        return this.uiImages.length + this.menuImages.length + 1;
    }
    
    /**
     * Loads the work for one step. Progress values below the ui count decode ui images, the next
     * range decodes menu images, and any later value does the final step. Any exception returns
     * false, with no step loaded.
     */
    public final boolean loadFrame(int progress)
    {
        try
        {
            byte[] data;
            if (progress < this.uiImages.length)
            {
                data = ResourcePack.readEntry("/bin/ui.bin", progress).data;
                this.uiImages[progress] = Image.createImage(data, 0, data.length);
            }
            else if (progress < this.uiImages.length + this.menuImages.length)
            {
                // Subtracts the ui count so menu entries are read from 0; with 20 ui images,
                // progress 22 reads menu entry 2.
                data = ResourcePack.readEntry("/bin/menu.bin", progress - this.uiImages.length).data;
                this.menuImages[progress - this.uiImages.length] =
                        Image.createImage(data, 0, data.length);
            }
            else
            {
                // Last step: gets every animation from the two animation files by name, then
                // builds equipCosts and the help and about text.
                this.equipButton = AntLoader.load("/ant/ui.ant").getAnimation("equip");
                this.missionButton = AntLoader.load("/ant/ui.ant").getAnimation("mission");
                this.storeButton = AntLoader.load("/ant/ui.ant").getAnimation("store");
                this.scoreButton = AntLoader.load("/ant/ui.ant").getAnimation("score");
                for (int i = 0; i < this.digits.length; i++)
                    this.digits[i] = AntLoader.load("/ant/ui.ant").getAnimation(String.valueOf(i));
                for (int i = 0; i < this.equipNames.length; i++)
                    this.equipNames[i] = AntLoader.load("/ant/ui.ant").getAnimation("e"
                            + i);
                for (int i = 0; i < this.missionNames.length; i++)
                    this.missionNames[i] = AntLoader.load("/ant/ui.ant").getAnimation("m"
                            + i);
                this.selectionCursor = AntLoader.load("/ant/ui.ant").getAnimation("selection");
                // Fills equipCosts here rather than in init, so the equipment page and purchase
                // checks need loading to have finished first.
                short count = StringTable.countEntries("/str/equipment.str");
                for (int i = 0; i < count; i++)
                {
                    this.equipCosts[i] = new int[2];
                    String text = StringTable.getEntry("/str/equipment.str", i);
                    // Splits at the first "|"; an entry "500|3" gives price 500 and max count 3.
                    this.equipCosts[i][0] = Integer.parseInt(text.substring(0,
                            text.indexOf("|")));
                    this.equipCosts[i][1] = Integer.parseInt(text.substring(
                            text.indexOf("|") + 1));
                }
                this.storeSelector = AntLoader.load("/ant/ui.ant").getAnimation("selection2");
                this.mainMenu = AntLoader.load("/ant/menu.ant").getAnimation("menu");
                this.menuCursor = AntLoader.load("/ant/menu.ant").getAnimation("selection");
                // Starts the menu cursor animation, which update() then advances every frame.
                this.menuCursor.start();
                this.arrow = AntLoader.load("/ant/ui.ant").getAnimation("arrow");
                this.completedIcon = AntLoader.load("/ant/ui.ant").getAnimation("completed");
                this.openedIcon = AntLoader.load("/ant/ui.ant").getAnimation("opened");
                this.lockedIcon = AntLoader.load("/ant/ui.ant").getAnimation("unopened");
                this.dialogBox = AntLoader.load("/ant/ui.ant").getAnimation("dialog box");
                this.modeToggle = AntLoader.load("/ant/ui.ant").getAnimation("mode");
                this.helpLines = Overlap.wrapText(StringTable.getEntry("/str/help.str", 0), 200, this.font);
                this.aboutLines = Overlap.wrapText(StringTable.getEntry("/str/help.str", 1), 200, this.font);
            }
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }
    
    /**
     * Runs once per frame while not paused. It always advances the menu cursor; on the hub it
     * scrolls the mode text in dialog 2, or else the item text.
     */
    public final void update()
    {
        if (this.paused)
            return;
        this.menuCursor.update();
        switch (this.screen)
        {
            case 0:
            {
                break;
            }
            case 1:
            {
                if (this.dialogState == 2)
                {
                    // once the text has scrolled out of the top of the box, restart it below the box
                    switch (this.modeToggle.getFrameIndex())
                    {
                        case 0:
                        {
                            // Resets once the last line is past the box top at 226. With font
                            // height 15 and 4 lines the limit is 226 - 64 = 162, so text moves up
                            // one pixel per frame and jumps back to 306.
                            if (this.textY < 226 - (this.font.getHeight() + 1) * firstModeText.length)
                                this.textY = 306;
                            else
                                this.textY--;
                            break;
                        }
                        case 1:
                        {
                            if (this.textY < 226 - (this.font.getHeight() + 1) * secondModeText.length)
                                this.textY = 306;
                            else
                                this.textY--;
                            break;
                        }
                    }
                }
                else
                    this.scrollText();
                break;
            }
        }
    }
    
    /**
     * Scrolls the item text only while FrameCanvas.checkTrial() is false, and only when the text
     * is taller than 66 pixels. With height 16, 4 lines (64) stay still at 240, while 5 lines (80)
     * scroll and wrap as the mode text does.
     */
    private void scrollText()
    {
        if (FrameCanvas.checkTrial())
            return;
        if (this.textY < 226 - (this.font.getHeight() + 1) * this.lines.length)
            this.textY = 306;
        else if (this.font.getHeight() * this.lines.length > 66)
            this.textY--;
    }
    
    /**
     * Draws the loading screen. The bar image shows through two clips: its top 66 rows at the
     * base, then image rows 66 to 137 over a width of 220 * progress / (maxProgress - 1). Progress
     * 5 of 11 gives 110 pixels, and the last step gives the full 220.
     */
    public final void paint(Graphics g, int progress, int maxProgress)
    {
        g.setFont(this.font);
        g.fillRect(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
        g.setClip(0, this.canvas.displayHeight - 80, this.canvas.displayWidth, 66);
        g.drawImage(this.loadingImage, this.canvas.displayCenterX,
                this.canvas.displayHeight - 80, Graphics.TOP | Graphics.HCENTER);
        g.setClip(this.canvas.displayCenterX - 110, this.canvas.displayHeight
                - 83, 220 * progress / (maxProgress - 1), 72);
        // Drawing the image 69 pixels higher inside the clip at displayHeight - 83 shows its lower
        // rows in place of the top ones.
        g.drawImage(this.loadingImage, this.canvas.displayCenterX,
                this.canvas.displayHeight - 149, Graphics.TOP | Graphics.HCENTER);
        // Restores the full clip before the tip text, which would otherwise be cut to the bar
        // area.
        g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < this.tipLines.length; i++)
            g.drawString(this.tipLines[i], 20, 100 + 20 * i, 0);
    }
    
    /**
     * Draws the current screen. Every branch starts from a fill in the current colour and then
     * draws in white; the hub also draws the coin count, the page arrow and any open dialog on
     * top.
     */
    public final void paint(Graphics g)
    {
        if (this.paused)
        {
            g.fillRect(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
            g.setColor(0xFFFFFF);
            g.drawString("*\u952e\u6062\u590d\u6e38\u620f", this.canvas.displayCenterX, this.canvas.displayCenterY,
                    Graphics.TOP | Graphics.HCENTER);
            return;
        }
        g.setFont(this.font);
        g.fillRect(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
        g.setColor(0xFFFFFF);
        switch (this.screen)
        {
            case 0:
            {
                this.mainMenu.draw(g, this.menuImages, 0, 0, 0, 0, this.canvas.displayWidth,
                        this.canvas.displayHeight, null);
                // Moves the cursor down 16 pixels per entry; menuIndex 3 puts it at y 263.
                this.menuCursor.draw(g, this.menuImages, 0, 231 + 16 * (this.menuIndex
                        - 1), 0, 0, this.canvas.displayWidth, this.canvas.displayHeight,
                        null);
                break;
            }
            case 1:
            {
                switch (this.page)
                {
                    case 1:
                    {
                        this.missionButton.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                                this.canvas.displayHeight, null);
                        // Always draws two rows, from pageOffset and pageOffset + 1; each row is
                        // 90 pixels below the last, and the icon picked follows the stage state.
                        for (int i = 0; i < 2; i++)
                        {
                            if (this.stageStates[this.pageOffset + i] < 0)
                            {
                                if (this.stageStates[this.pageOffset + i] == -1)
                                    this.openedIcon.draw(g, this.uiImages, 16, 44 + 90 * i, 0, 0,
                                            this.canvas.displayWidth, this.canvas.displayHeight,
                                            null);
                                else if (this.stageStates[this.pageOffset + i] == -2)
                                    this.lockedIcon.draw(g, this.uiImages, 16, 44 + 90 * i, 0, 0,
                                            this.canvas.displayWidth, this.canvas.displayHeight,
                                            null);
                            }
                            else
                            {
                                this.completedIcon.draw(g, this.uiImages, 16, 44 + 90 * i, 0, 0,
                                        this.canvas.displayWidth, this.canvas.displayHeight,
                                        null);
                                // Mission 0 never shows a score, even when completed.
                                if (this.pageOffset + i > 0)
                                    this.drawNumber(g, this.stageStates[this.pageOffset + i],
                                            230, 98 + 90 * i, 10);
                            }
                            this.missionNames[this.pageOffset + i].draw(g, this.uiImages,
                                    12, 44 + 90 * i, 0, 0, this.canvas.displayWidth,
                                    this.canvas.displayHeight, null);
                        }
                        // Resets the clip left by the animation draws before the yellow selection
                        // frame, which steps 88 pixels per row.
                        g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                        g.setColor(0xFFFF53);
                        g.drawRect(8, 42 + 88 * this.cursorRow, 224, 76);
                        // Limits item text to the 220 by 80 box at y 226, the same box the scroll
                        // limits in update use.
                        g.setClip(10, 226, 220, 80);
                        g.setColor(0xFFFFFF);
                        // Hides the item text while any dialog is open, and draws the mode text in
                        // its place for dialog 2.
                        if (this.lines != null && this.dialogState == 0)
                            for (int i = 0; i < this.lines.length; i++)
                                g.drawString(this.lines[i], 10, this.textY + (this.font.getHeight()
                                        + 1) * i, 0);
                        if (this.dialogState == 2)
                            switch (this.modeToggle.getFrameIndex())
                            {
                                case 0:
                                {
                                    for (int i = 0; i < firstModeText.length; i++)
                                        g.drawString(firstModeText[i], 10, this.textY + (this.font.getHeight()
                                                + 1) * i, 0);
                                    break;
                                }
                                case 1:
                                {
                                    for (int i = 0; i < secondModeText.length; i++)
                                        g.drawString(secondModeText[i], 10, this.textY + (this.font.getHeight()
                                                + 1) * i, 0);
                                    break;
                                }
                            }
                        break;
                    }
                    case 2:
                    {
                        this.equipButton.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                                this.canvas.displayHeight, null);
                        this.selectionCursor.draw(g, this.uiImages, 10, 47 + 82 * this.cursorRow, 0, 0,
                                this.canvas.displayWidth, this.canvas.displayHeight, null);
                        g.setColor(0x000000);
                        for (int i = 0; i < 2; i++)
                        {
                            this.equipNames[this.pageOffset + i].draw(g, this.uiImages,
                                    16, 57 + 82 * i, 0, 0, this.canvas.displayWidth, this.canvas.displayHeight,
                                    null);
                            g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                            // Count items show "count/max"; single items show one of four messages
                            // by slot state 0 to 3, and a state outside that range shows none.
                            if (this.equipCosts[this.pageOffset + i][1] > 1)
                            {
                                GameScreen.drawOutlinedText(g, "\u6570\u91cf:" + String.valueOf(
                                        this.slotStates[this.pageOffset + i]) + "/" + String.valueOf(
                                        this.equipCosts[this.pageOffset + i][1]), 135, 80
                                        + 82 * i, 'L');
                            }
                            else
                            {
                                switch (this.slotStates[this.pageOffset + i])
                                {
                                    case 0:
                                    {
                                        GameScreen.drawOutlinedText(g, "\u786e\u5b9a\u952e\u6fc0\u6d3b", 135,
                                                80 + 82 * i, 'L');
                                        break;
                                    }
                                    case 1:
                                    {
                                        GameScreen.drawOutlinedText(g, "\u786e\u5b9a\u952e\u8d2d\u4e70", 135,
                                                80 + 82 * i, 'L');
                                        break;
                                    }
                                    case 2:
                                    {
                                        GameScreen.drawOutlinedText(g, "\u786e\u5b9a\u952e\u88c5\u5907", 135,
                                                80 + 82 * i, 'L');
                                        break;
                                    }
                                    case 3:
                                    {
                                        GameScreen.drawOutlinedText(g, "\u5df2\u88c5\u5907", 135, 80 + 82 * i, 'L');
                                        break;
                                    }
                                }
                            }
                            // drawOutlinedText leaves the colour black, so the white is set again
                            // before the item text below.
                            GameScreen.drawOutlinedText(g, this.descriptions[this.pageOffset + i],
                                    135, 60 + 82 * i, 'L');
                        }
                        g.setClip(10, 226, 220, 80);
                        g.setColor(0xFFFFFF);
                        if (this.lines != null)
                            for (int i = 0; i < this.lines.length; i++)
                                g.drawString(this.lines[i], 10, this.textY + (this.font.getHeight()
                                        + 1) * i, 0);
                        break;
                    }
                    case 3:
                    {
                        this.storeButton.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                                this.canvas.displayHeight, null);
                        this.storeSelector.draw(g, this.uiImages, 22, 47 + 82 * this.cursorRow,
                                0, 0, this.canvas.displayWidth, this.canvas.displayHeight,
                                null);
                        g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                        for (int i = 0; i < 2; i++)
                        {
                            // Store titles use the medium system font; the class font is set back
                            // once the loop is done.
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                            GameScreen.drawOutlinedText(g, this.storeNames[this.pageOffset + i], 120, 60 + 82 * i, 'C');
                            // Only store rows 0 and 1 show a status, from weaponUnlock == 2 and
                            // unlimitedAmmo; other rows show only their title.
                            switch (this.pageOffset + i)
                            {
                                case 0:
                                {
                                    if (this.weaponUnlock == 2)
                                        GameScreen.drawOutlinedText(g, "\uff08\u5df2\u6fc0\u6d3b\uff09", 120, 90 + 82 * i,
                                                'C');
                                    else
                                        GameScreen.drawOutlinedText(g, "\uff08\u672a\u6fc0\u6d3b\uff09", 120, 90 + 82 * i,
                                                'C');
                                    break;
                                }
                                case 1:
                                {
                                    if (this.unlimitedAmmo)
                                        GameScreen.drawOutlinedText(g, "\uff08\u5df2\u6fc0\u6d3b\uff09", 120, 90 + 82 * i,
                                                'C');
                                    else
                                        GameScreen.drawOutlinedText(g, "\uff08\u672a\u6fc0\u6d3b\uff09", 120, 90 + 82 * i,
                                                'C');
                                    break;
                                }
                            }
                        }
                        g.setFont(this.font);
                        this.drawLines(g);
                        break;
                    }
                    case 4:
                    {
                        this.scoreButton.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                                this.canvas.displayHeight, null);
                        this.storeSelector.draw(g, this.uiImages, 22, 47 + 82 * this.cursorRow,
                                0, 0, this.canvas.displayWidth, this.canvas.displayHeight,
                                null);
                        g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                        for (int i = 0; i < 2; i++)
                        {
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                            GameScreen.drawOutlinedText(g, this.scoreNames[this.pageOffset + i], 120, 70 + 82 * i, 'C');
                        }
                        g.setFont(this.font);
                        this.drawLines(g);
                        break;
                    }
                }
                // Right-aligns the coin count at x 230 with 10 pixels per digit, on every hub
                // page.
                this.drawNumber(g, this.coins, 230, 12, 10);
                this.arrow.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                        this.canvas.displayHeight, null);
                // Drawn last, so the dialog covers the page.
                this.drawDialog(g);
                break;
            }
            case 2:
            {
                g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                g.setColor(0xFFFFFF);
                g.drawString("\u8bbe\u7f6e\u58f0\u97f3", this.canvas.displayCenterX, 10, Graphics.TOP | Graphics.HCENTER);
                g.drawString("-", 50, 160, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("+", 190, 160, Graphics.BOTTOM | Graphics.RIGHT);
                // One 20 by 30 bar for each volume level, 26 pixels apart from x 55; level 3 fills
                // x 55 to 127.
                for (int i = 0; i < this.soundControl.volumeLevel; i++)
                    g.fillRect(55 + 26 * i, 130, 20, 30);
                this.drawSoftKey(g, "\u5f00/\u5173", true);
                this.drawSoftKey(g, "\u8fd4\u56de", false);
                break;
            }
            case 3:
            {
                g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                g.setColor(0xFFFFFF);
                g.drawString("\u5e2e\u52a9", this.canvas.displayCenterX, 10,
                        Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < this.helpLines.length; i++)
                    g.drawString(this.helpLines[i], 20, 40 + 20 * i, 0);
                drawSoftKey(g, "\u8fd4\u56de", false);
                break;
            }
            case 4:
            {
                g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
                g.setColor(0xFFFFFF);
                g.drawString("\u5173\u4e8e", this.canvas.displayCenterX, 10,
                        Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < this.aboutLines.length; i++)
                    g.drawString(this.aboutLines[i], this.canvas.displayCenterX,
                            40 + 20 * i, Graphics.TOP | Graphics.HCENTER);
                drawSoftKey(g, "\u8fd4\u56de", false);
                break;
            }
        }
    }
    
    /**
     * Draws the item text in the same clipped box as the mission and equipment pages; used by the
     * store and score pages.
     */
    private void drawLines(Graphics g)
    {
        g.setClip(10, 226, 220, 80);
        g.setColor(0xFFFFFF);
        if (this.lines != null)
        {
            for (int i = 0; i < this.lines.length; i++)
                g.drawString(this.lines[i], 10, this.textY + (this.font.getHeight()
                        + 1) * i, 0);
        }
    }
    
    /**
     * Draws the box for any state above 0, then that state's message lines centred at y 90, 110
     * and 130. State 1 names the two slots being swapped, state 2 draws the mode toggle, and state
     * 9 draws the fee lines from handleEnd 20 pixels apart.
     */
    private void drawDialog(Graphics g)
    {
        if (this.dialogState > 0)
        {
            this.dialogBox.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                    this.canvas.displayHeight, null);
            g.setClip(0, 0, this.canvas.displayWidth, this.canvas.displayHeight);
        }
        switch (this.dialogState)
        {
            case 1:
            {
                // Needs oldSlot and newSlot to be valid slot numbers, as dialog 8 sets them before
                // moving to state 1.
                g.drawString(this.descriptions[this.oldSlot], this.canvas.displayCenterX,
                        90, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u5c06\u88ab\u66ff\u6362\u4e3a", this.canvas.displayCenterX,
                        110, Graphics.TOP | Graphics.HCENTER);
                g.drawString(this.descriptions[this.newSlot], this.canvas.displayCenterX,
                        130, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 2:
            {
                this.modeToggle.draw(g, this.uiImages, 0, 0, 0, 0, this.canvas.displayWidth,
                        this.canvas.displayHeight, null);
                break;
            }
            case 3:
            {
                g.drawString("\u5f00\u59cb\u6218\u6597\u524d\u8bf7\u5230",
                        this.canvas.displayCenterX, 90, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u7269\u54c1\u754c\u9762\u8c03\u6574\u88c5\u5907", this.canvas.displayCenterX,
                        110, Graphics.TOP | Graphics.HCENTER);
                g.drawString("\u662f\u5426\u51fa\u53d1\uff1f", this.canvas.displayCenterX,
                        130, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 4:
            {
                g.drawString("\u91d1\u94b1\u4e0d\u8db3\uff01", this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 5:
            {
				g.drawString("\u8bf7\u5148\u8d2d\u4e70", this.canvas.displayCenterX,
                        90, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u4f7f\u7528\u6b64\u5f39\u5939", this.canvas.displayCenterX,
                        110, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u7684\u67aa\u68b0", this.canvas.displayCenterX,
                        130, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 6:
            {
				g.drawString("\u5173\u5361\u672a\u5f00\u542f", this.canvas.displayCenterX,
                        90, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u8bf7\u9009\u62e9\u5df2\u5f00\u542f",
                        this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u5173\u5361\u8fdb\u884c\u6e38\u620f",
                        this.canvas.displayCenterX, 130, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 7:
            {
				g.drawString("\u786e\u5b9a\u8d2d\u4e70\uff1f",
                        this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 8:
            {
                g.drawString(
					"\u662f\u5426\u88c5\u5907\uff1f", this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 9:
            {
                for (int i = 0; i < this.feeLines.length; i++)
                    g.drawString(this.feeLines[i], this.canvas.displayCenterX,
                            90 + 20 * i, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 10:
            {
				g.drawString("\u6fc0\u6d3b\u5931\u8d25\uff01",
                        this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 11:
            {
				g.drawString("\u6ca1\u6709\u88c5\u5907\u4efb\u4f55\u6b66\u5668",
                        this.canvas.displayCenterX, 90, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u8bf7\u5230\u7269\u54c1\u754c\u9762",
                        this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u9009\u62e9\u6b66\u5668\u88c5\u5907",
                        this.canvas.displayCenterX, 130, Graphics.TOP | Graphics.HCENTER);
				break;
            }
            case 12:
            {
				g.drawString("\u5f88\u62b1\u6b49\uff0c\u91d1\u94b1\u4e0a\u9650",
                        this.canvas.displayCenterX, 90, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u4e3a99999\uff0c\u6682\u65f6",
                        this.canvas.displayCenterX, 110, Graphics.TOP | Graphics.HCENTER);
				g.drawString("\u4e0d\u80fd\u8d2d\u4e70\u6b64\u8ba1\u8d39\u70b9\u3002",
                        this.canvas.displayCenterX, 130, Graphics.TOP | Graphics.HCENTER);
				break;
            }
        }
    }
    
    /**
     * Draws text with a one-pixel outline: four white copies offset left, up, right and down, then
     * the black text on top. Alignment 'C', 'L' or 'R' picks the anchor; any other char draws
     * nothing. The colour stays black on return.
     */
    public static void drawOutlinedText(Graphics g, String text, int x,
            int y, char align)
    {
        g.setColor(0xFFFFFF);
        switch (align)
        {
            case 'C':
            {
                g.drawString(text, x - 1, y, Graphics.TOP | Graphics.HCENTER);
                g.drawString(text, x, y - 1, Graphics.TOP | Graphics.HCENTER);
                g.drawString(text, x + 1, y, Graphics.TOP | Graphics.HCENTER);
                g.drawString(text, x, y + 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0);
                g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
                break;
            }
            case 'L':
            {
                g.drawString(text, x - 1, y, 0);
                g.drawString(text, x, y - 1, 0);
                g.drawString(text, x + 1, y, 0);
                g.drawString(text, x, y + 1, 0);
                g.setColor(0);
                g.drawString(text, x, y, 0);
                break;
            }
            case 'R':
            {
                g.drawString(text, x - 1, y, Graphics.TOP | Graphics.RIGHT);
                g.drawString(text, x, y - 1, Graphics.TOP | Graphics.RIGHT);
                g.drawString(text, x + 1, y, Graphics.TOP | Graphics.RIGHT);
                g.drawString(text, x, y + 1, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0);
                g.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
                break;
            }
        }
    }
    
    /**
     * Draws a non-negative number from right to left with digit animations, ending left of x. The
     * do-while counts at least one digit, so 0 draws one digit. With 345, x 230 and kerning 10,
     * the digits 5, 4 and 3 land at x 220, 210 and 200.
     */
    private void drawNumber(Graphics g, int number, int x, int y, int kerning)
    {
        int digitNumber = number;
        int nDigits = 0;
        do
        {
            digitNumber /= 10;
            nDigits++;
        }
        while (digitNumber != 0);
        digitNumber = number;
        for (int i = 1; i <= nDigits; i++)
        {
            this.digits[digitNumber % 10].draw(g, this.uiImages, x - kerning
                    * i, y, 0, 0, this.canvas.displayWidth, this.canvas.displayHeight,
                    null);
            digitNumber /= 10;
        }
    }
    
    /**
     * Draws a label in the bottom-left or bottom-right corner, one pixel in from the edges.
     */
    private void drawSoftKey(Graphics g, String text, boolean left)
    {
        g.setColor(0xFFFFFF);
        if (left)
        {
            g.drawString(text, 1, this.canvas.displayHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
        }
        else
        {
            g.drawString(text, this.canvas.displayWidth - 1, this.canvas.displayHeight
                    - 1, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    
    /**
     * Rebuilds lines from entry index of the current page's file and puts the text back at y 240.
     * Each "|" becomes a newline before wrapping to 220 pixels. On failure the error is printed
     * and the old lines stay.
     */
    private void loadPageText(int index)
    {
        this.textY = 240;
        String filename = "/str/";
        // The page-to-file mapping must match setPage; a page outside 1 to 4 leaves only the
        // folder path, and the read fails.
        switch (this.page)
        {
            case 1:
            {
                filename += "mission.str";
                break;
            }
            case 2:
            {
                filename += "description.str";
                break;
            }
            case 3:
            {
                filename += "store.str";
                break;
            }
            case 4:
            {
                filename += "score.str";
                break;
            }
        }
        try
        {
            this.lines = Overlap.wrapText(Overlap.replace(StringTable.getEntry(filename,
                    index), "|", "\n"), 220, this.font);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Switches the hub page: resets the cursor and offset to the first item, counts the page's
     * entries for the scroll limits, and loads the first item's text.
     */
    private void setPage(int page)
    {
        this.page = page;
        this.cursorRow = 0;
        this.pageOffset = 0;
        this.pageCount = 0;
        String filename = "/str/";
        switch (this.page)
        {
            case 1:
            {
                filename += "mission.str";
                break;
            }
            case 2:
            {
                filename += "description.str";
                break;
            }
            case 3:
            {
                filename += "store.str";
                break;
            }
            case 4:
            {
                filename += "score.str";
                break;
            }
        }
        try
        {
            this.pageCount = StringTable.countEntries(filename);
        }
        catch (Exception ex)
        {
            this.pageCount = 0;
        }
        this.loadPageText(this.pageOffset + this.cursorRow);
    }
    
    /**
     * Packs the loadout and starts a stage. For any stage but 0 it reads the equipped items from
     * slotStates; stage 0 gets a fixed four-weapon loadout, one kit and no armour. Coins and slots
     * are saved before control passes to the canvas.
     */
    private void startGame(boolean story, int stageIndex)
    {
        if (stageIndex != 0)
        {
            Vector weaponList = new Vector();
            // Walks the even weapon slots; if slots 2 and 8 are equipped, weaponIndices becomes
            // {1, 4} and magazineCounts takes slots 3 and 9.
            for (int i = 0; i < 16; i += 2)
            {
                if (this.slotStates[i] == 3)
                    weaponList.addElement(new Integer(i / 2));
            }
            this.weaponIndices = new int[weaponList.size()];
            this.magazineCounts = new int[weaponList.size()];
            for (int i = 0; i < weaponList.size(); i++)
            {
                this.weaponIndices[i] = Integer.parseInt(weaponList.elementAt(i).toString());
                this.magazineCounts[i] = this.slotStates[this.weaponIndices[i] * 2 + 1];
            }
            // Slot 16 wins over 17 when both show as equipped; the tier sent is 1, 2 or 0.
            if (this.slotStates[16] == 3)
                this.armourTier = 1;
            else if (this.slotStates[17] == 3)
                this.armourTier = 2;
            else
                this.armourTier = 0;
            this.kitCount = this.slotStates[18];
        }
        else
        {
            this.weaponIndices = new int[]{
                0, 2, 4, 6
            };
            this.magazineCounts = new int[]{
                2, 4, 4, 4
            };
            this.kitCount = 1;
            this.armourTier = 0;
        }
        SaveStore.saveMoney(this.coins);
        SaveStore.saveEquips(this.slotStates);
        this.canvas.startStage(new StageParams(story, stageIndex, this.weaponIndices,
                this.magazineCounts, this.armourTier, this.kitCount));
    }
    
    /**
     * Handles one key press. While paused, only key code 32768 resumes. Otherwise game actions and
     * raw key codes are checked for the current screen; on the hub, the open dialogState picks
     * which branch reads the key.
     */
    public final void handleKey(int keyCode)
    {
        if (this.paused)
        {
            if (keyCode == 32768)
            {
                this.paused = false;
                if (this.musicWasPlaying)
                    this.soundControl.play();
            }
            return;
        }
        int gameAction = this.canvas.getGameAction(keyCode);
        switch (this.screen)
        {
            case 0:
            {
                // On the main menu, game action 1 confirms and actions 2 and 4 move the entry up
                // and down with wraparound. The menu animation frame is kept at menuIndex - 1.
                switch (gameAction)
                {
                    case 1:
                    {
                        if (this.menuIndex == 5)
                        {
                            SaveStore.saveMoney(this.coins);
                            SaveStore.saveEquips(this.slotStates);
                            this.canvas.exitGame();
                        }
                        else
                        {
                            this.screen = this.menuIndex;
                            this.menuIndex = 1;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (this.menuIndex > 1)
                            this.menuIndex--;
                        else
                            this.menuIndex = 5;
                        this.mainMenu.setFrame(this.menuIndex - 1);
                        break;
                    }
                    case 4:
                    {
                        if (this.menuIndex < 5)
                            this.menuIndex++;
                        else
                            this.menuIndex = 1;
                        this.mainMenu.setFrame(this.menuIndex - 1);
                        break;
                    }
                }
                // Key code 131072 does the same as confirm: save and exit on entry 5, or else open
                // that screen.
                switch (keyCode)
                {
                    case 131072:
                    {
                        if (this.menuIndex == 5)
                        {
                            SaveStore.saveMoney(this.coins);
                            SaveStore.saveEquips(this.slotStates);
                            this.canvas.exitGame();
                        }
                        else
                        {
                            this.screen = this.menuIndex;
                            this.menuIndex = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 1:
            {
                switch (this.dialogState)
                {
                    // The branch used when no dialog is open. Game action 1 acts on the selected
                    // item, 2 and 4 move the selection, and 8 and 16 change page; key code 131072
                    // repeats the action-1 logic, and 262144 goes back to the main menu.
                    default:
                    {
                        switch (gameAction)
                        {
                            case 1:
                            {
                                switch (this.page)
                                {
                                    case 1:
                                    {
                                        // Mission 0 starts at once with the fixed loadout. A
                                        // mission in state -2 opens the locked dialog (6). Later
                                        // missions are reachable only for mission 1, or when the
                                        // stage-unlock setting is 9; otherwise this starts payment
                                        // request 3.
                                        if (this.pageOffset + this.cursorRow == 0)
                                        {
                                            this.startGame(true, 0);
                                            break;
                                        }
                                        if (this.stageStates[this.pageOffset + this.cursorRow] == -2)
                                        {
                                            this.dialogState = 6;
                                            break;
                                        }
                                        if (GameSettings.getSetting("etgame_cf_unlock_all_stage")
                                                == 9 || this.pageOffset + this.cursorRow == 1)
                                        {
                                            // Needs at least one even weapon slot in state 3; if
                                            // there is none, dialog 11 opens in place of the
                                            // start.
                                            boolean noWeapon = true;
                                            for (int i = 0; i < 16; i += 2)
                                            {
                                                if (this.slotStates[i] == 3)
                                                {
                                                    noWeapon = false;
                                                    break;
                                                }
                                            }
                                            if (noWeapon)
                                            {
                                                this.dialogState = 11;
                                                break;
                                            }
                                            // An open mission (-1) goes straight to the start
                                            // confirmation (3); a completed one first opens the
                                            // mode choice (2), with the mode text at 240.
                                            if (this.stageStates[this.pageOffset + this.cursorRow] == -1)
                                                this.dialogState = 3;
                                            else if (this.stageStates[this.pageOffset + this.cursorRow] >= 0)
                                            {
                                                this.dialogState = 2;
                                                this.textY = 240;
                                            }
                                        }
                                        else
                                        {
                                            this.purchaseItem(3);
                                            break;
                                        }
                                        break;
                                    }
                                    case 2:
                                    {
                                        // Count items add one unit per press while below the max.
                                        // Each unit costs the price, and dialog 4 opens when coins
                                        // fall short. At max the press does nothing.
                                        if (this.equipCosts[this.pageOffset + this.cursorRow][1] > 1)
                                        {
                                            if (this.slotStates[this.pageOffset + this.cursorRow] < this.equipCosts[this.pageOffset
                                                    + this.cursorRow][1])
                                            {
                                                if (this.coins >= this.equipCosts[this.pageOffset
                                                        + this.cursorRow][0])
                                                {
                                                    // Below index 17 the slot just before (the weapon of
                                                    // a magazine slot) must be owned or equipped (state
                                                    // above 1), or else dialog 5 opens; index 18, the
                                                    // kit count, skips that check.
                                                    if (this.pageOffset + this.cursorRow < 17)
                                                    {
                                                        if (this.slotStates[this.pageOffset
                                                                + this.cursorRow - 1] > 1)
                                                        {
                                                            this.slotStates[this.pageOffset + this.cursorRow]++;
                                                            this.coins -= this.equipCosts[this.pageOffset
                                                                    + this.cursorRow][0];
                                                            break;
                                                        }
                                                        this.dialogState = 5;
                                                        break;
                                                    }
                                                    this.slotStates[this.pageOffset + this.cursorRow]++;
                                                    this.coins -= this.equipCosts[this.pageOffset
                                                            + this.cursorRow][0];
                                                    break;
                                                }
                                                this.dialogState = 4;
                                                break;
                                            }
                                        }
                                        else
                                        {
                                            // Single items follow their state: state 0 starts a
                                            // weapon-unlock payment (5 after a single unlock, 4
                                            // otherwise, nothing once all are unlocked); state 1
                                            // asks to buy (7); state 2 asks to equip (8); state 3
                                            // does nothing.
                                            switch (this.slotStates[this.pageOffset + this.cursorRow])
                                            {
                                                case 0:
                                                {
                                                    if (this.weaponUnlock != 2)
                                                    {
                                                        if (this.weaponUnlock == 1)
                                                            this.purchaseItem(5);
                                                        else
                                                            this.purchaseItem(4);
                                                    }
                                                    break;
                                                }
                                                case 1:
                                                {
                                                    this.dialogState = 7;
                                                    break;
                                                }
                                                case 2:
                                                {
                                                    this.dialogState = 8;
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 3:
                                    {
                                        // Store rows map to payment requests: row 0 is the full
                                        // weapon unlock, row 1 unlimited ammo, row 2 coins. The
                                        // coin row is refused above 79999, since handleStart adds
                                        // 20000 and caps at 99999.
                                        switch (this.pageOffset + this.cursorRow)
                                        {
                                            case 0:
                                            {
                                                if (this.weaponUnlock != 2)
                                                {
                                                    if (this.weaponUnlock == 1)
                                                        this.purchaseItem(5);
                                                    else
                                                        this.purchaseItem(0);
                                                }
                                                break;
                                            }
                                            case 1:
                                            {
                                                if (!this.unlimitedAmmo)
                                                    this.purchaseItem(1);
                                                break;
                                            }
                                            case 2:
                                            {
                                                if (this.coins > 79999)
                                                    this.dialogState = 12;
                                                else
                                                    this.purchaseItem(2);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            // Moves the cursor up within the two rows, then scrolls the list up
                            // once at the top row. The arrow shows frame 0 at the top of the list
                            // and frame 1 elsewhere.
                            case 2:
                            {
                                if (this.cursorRow > 0)
                                {
                                    this.cursorRow--;
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                else if (this.pageOffset > 0)
                                {
                                    this.pageOffset--;
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                if (this.pageOffset == 0)
                                    this.arrow.setFrame(0);
                                else
                                    this.arrow.setFrame(1);
                                break;
                            }
                            // Moves down within the rows, then scrolls while pageOffset is under
                            // pageCount - 2. With 5 items the last view starts at 3 and shows
                            // items 3 and 4, and the arrow then shows frame 2.
                            case 4:
                            {
                                if (this.cursorRow < 1)
                                {
                                    this.cursorRow++;
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                else if (this.pageOffset < this.pageCount - 2)
                                {
                                    this.pageOffset++;
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                if (this.pageOffset == this.pageCount - 2)
                                    this.arrow.setFrame(2);
                                else
                                    this.arrow.setFrame(1);
                                break;
                            }
                            // Goes back one page, down to page 1. setPage already loads the first
                            // item's text, so loading it again gives the same lines.
                            case 8:
                            {
                                if (this.page > 1)
                                {
                                    this.page--;
                                    this.setPage(this.page);
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                if (this.pageOffset == 0)
                                    this.arrow.setFrame(0);
                                else if (this.pageOffset == this.pageCount - 2)
                                    this.arrow.setFrame(2);
                                else
                                    this.arrow.setFrame(1);
                                break;
                            }
                            // Goes forward one page; the check stops at page 3, so this key never
                            // reaches the score page.
                            case 16:
                            {
                                if (this.page < 3)
                                {
                                    this.page++;
                                    this.setPage(this.page);
                                    this.loadPageText(this.pageOffset + this.cursorRow);
                                }
                                if (this.pageOffset == 0)
                                    this.arrow.setFrame(0);
                                else if (this.pageOffset == this.pageCount - 2)
                                    this.arrow.setFrame(2);
                                else
                                    this.arrow.setFrame(1);
                                break;
                            }
                        }
                        switch (keyCode)
                        {
                            case 131072:
                            {
                                switch (this.page)
                                {
                                    case 1:
                                    {
                                        if (this.pageOffset + this.cursorRow == 0)
                                        {
                                            this.startGame(true, 0);
                                            return;
                                        }
                                        if (this.stageStates[this.pageOffset + this.cursorRow] == -2)
                                        {
                                            this.dialogState = 6;
                                            return;
                                        }
                                        if (GameSettings.getSetting("etgame_cf_unlock_all_stage")
                                                == 9 || this.pageOffset + this.cursorRow == 1)
                                        {
                                            boolean noWeapon = true;
                                            for (int i = 0; i < 16; i += 2)
                                            {
                                                if (this.slotStates[i] == 3)
                                                {
                                                    noWeapon = false;
                                                    break;
                                                }
                                            }
                                            if (noWeapon)
                                            {
                                                this.dialogState = 11;
                                                return;
                                            }
                                            if (this.stageStates[this.pageOffset + this.cursorRow] == -1)
                                                this.dialogState = 3;
                                            else if (this.stageStates[this.pageOffset + this.cursorRow] >= 0)
                                            {
                                                this.dialogState = 2;
                                                this.textY = 240;
                                            }
                                        }
                                        else
                                        {
                                            this.purchaseItem(3);
                                            return;
                                        }
                                        break;
                                    }
                                    case 2:
                                    {
                                        if (this.equipCosts[this.pageOffset + this.cursorRow][1] > 1)
                                        {
                                            if (this.slotStates[this.pageOffset + this.cursorRow] < this.equipCosts[this.pageOffset
                                                    + this.cursorRow][1])
                                            {
                                                if (this.coins >= this.equipCosts[this.pageOffset
                                                        + this.cursorRow][0])
                                                {
                                                    if (this.pageOffset + this.cursorRow < 17)
                                                    {
                                                        if (this.slotStates[this.pageOffset
                                                                + this.cursorRow - 1] > 1)
                                                        {
                                                            this.slotStates[this.pageOffset + this.cursorRow]++;
                                                            this.coins -= this.equipCosts[this.pageOffset
                                                                    + this.cursorRow][0];
                                                            return;
                                                        }
                                                        this.dialogState = 5;
                                                        return;
                                                    }
                                                    this.slotStates[this.pageOffset + this.cursorRow]++;
                                                    this.coins -= this.equipCosts[this.pageOffset
                                                            + this.cursorRow][0];
                                                    return;
                                                }
                                                this.dialogState = 4;
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            switch (this.slotStates[this.pageOffset + this.cursorRow])
                                            {
                                                case 0:
                                                {
                                                    if (this.weaponUnlock != 2)
                                                    {
                                                        if (this.weaponUnlock == 1)
                                                            this.purchaseItem(5);
                                                        else
                                                            this.purchaseItem(4);
                                                        return;
                                                    }
                                                    break;
                                                }
                                                case 1:
                                                {
                                                    this.dialogState = 7;
                                                    return;
                                                }
                                                case 2:
                                                {
                                                    this.dialogState = 8;
                                                    return;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 3:
                                    {
                                        switch (this.pageOffset + this.cursorRow)
                                        {
                                            case 0:
                                            {
                                                if (this.weaponUnlock != 2)
                                                {
                                                    if (this.weaponUnlock == 1)
                                                        this.purchaseItem(5);
                                                    else
                                                        this.purchaseItem(0);
                                                    return;
                                                }
                                                break;
                                            }
                                            case 1:
                                            {
                                                if (!this.unlimitedAmmo)
                                                    this.purchaseItem(1);
                                                return;
                                            }
                                            case 2:
                                            {
                                                if (this.coins > 79999)
                                                    this.dialogState = 12;
                                                else
                                                    this.purchaseItem(2);
                                                return;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            // Leaves the hub for the main menu, with entry 1 selected.
                            case 262144:
                            {
                                this.screen = 0;
                                this.menuIndex = 1;
                                break;
                            }
                        }
                        break;
                    }
                    // Replace dialog: key code 1 or 131072 unequips oldSlot back to owned (2) and
                    // equips newSlot (3); 262144 cancels and leaves both as they were.
                    case 1:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            {
                                this.slotStates[this.oldSlot] = 2;
                                this.slotStates[this.newSlot] = 3;
                                this.dialogState = 0;
                                break;
                            }
                            case 262144:
                            {
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                    // Mode dialog: key codes 2 and 4 set the toggle to frame 0 or 1 and restart
                    // the text scroll, confirm moves on to the start confirmation, and cancel
                    // resets the toggle to frame 0.
                    case 2:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            {
                                this.dialogState = 3;
                                break;
                            }
                            case 2:
                            {
                                if (this.modeToggle.getFrameIndex() == 1)
                                    this.modeToggle.setFrame(0);
                                this.textY = 240;
                                break;
                            }
                            case 4:
                            {
                                if (this.modeToggle.getFrameIndex() == 0)
                                    this.modeToggle.setFrame(1);
                                this.textY = 240;
                                break;
                            }
                            case 262144:
                            {
                                this.modeToggle.setFrame(0);
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 3:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            {
                                // Toggle frame 0 starts the stage with story true, frame 1 with
                                // story false; the stage number is the selected mission.
                                switch (this.modeToggle.getFrameIndex())
                                {
                                    case 0:
                                    {
                                        this.startGame(true, this.pageOffset + this.cursorRow);
                                        break;
                                    }
                                    case 1:
                                    {
                                        this.startGame(false, this.pageOffset + this.cursorRow);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 262144:
                            {
                                // Resets the toggle so the next start confirmation opened straight
                                // from an open mission uses frame 0.
                                this.modeToggle.setFrame(0);
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                    // Message-only states close on key code 1, 131072 or 262144.
                    case 4:
                    case 5:
                    case 6:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            case 262144:
                            {
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 7:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            {
                                // Checks the price again on confirm; a successful buy sets the
                                // slot to owned and goes straight to the equip question (8), while
                                // a shortfall shows dialog 4.
                                if (this.coins >= this.equipCosts[this.pageOffset + this.cursorRow][0])
                                {
                                    this.slotStates[this.pageOffset + this.cursorRow] = 2;
                                    this.coins -= this.equipCosts[this.pageOffset + this.cursorRow][0];
                                    this.dialogState = 8;
                                }
                                else
                                {
                                    this.dialogState = 4;
                                }
                                break;
                            }
                            case 262144:
                            {
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                    case 8:
                    {
                        switch (keyCode)
                        {
                            case 1:
                            case 131072:
                            {
                                // Finds the slot the new item would displace. Weapon slots pair by
                                // index mod 4, so 0 with 2 and 4 with 6. Armour 16 and 17 displace
                                // each other. A partner not equipped (3) means nothing is
                                // displaced, and the item is equipped at once.
                                this.newSlot = this.pageOffset + this.cursorRow;
                                if (this.newSlot < 16)
                                {
                                    switch (this.newSlot % 4)
                                    {
                                        case 0:
                                        {
                                            this.oldSlot = this.newSlot + 2;
                                            break;
                                        }
                                        case 2:
                                        {
                                            this.oldSlot = this.newSlot - 2;
                                            break;
                                        }
                                    }
                                    if (this.slotStates[this.oldSlot] != 3)
                                        this.oldSlot = -1;
                                }
                                else if (this.newSlot < 18)
                                {
                                    if (this.slotStates[16] == 3)
                                        this.oldSlot = 16;
                                    else if (this.slotStates[17] == 3)
                                        this.oldSlot = 17;
                                    else
                                        this.oldSlot = -1;
                                }
                                // Equips directly when nothing is displaced; otherwise dialog 1
                                // shows both names and waits for confirmation.
                                if (this.oldSlot == -1)
                                {
                                    this.slotStates[this.newSlot] = 3;
                                    this.dialogState = 0;
                                }
                                else
                                {
                                    this.dialogState = 1;
                                }
                                break;
                            }
                            case 262144:
                            {
                                this.dialogState = 0;
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2:
            {
                // Game actions 2 and 16 raise the volume and 4 and 8 lower it; key code 131072
                // toggles play and stop.
                switch (gameAction)
                {
                    case 2:
                    case 16:
                    {
                        this.soundControl.volumeUp();
                        break;
                    }
                    case 4:
                    case 8:
                    {
                        this.soundControl.volumeDown();
                        break;
                    }
                }
                switch (keyCode)
                {
                    case 131072:
                    {
                        if (this.soundControl.playing)
                            this.soundControl.stop();
                        else
                            this.soundControl.play();
                        break;
                    }
                    case 262144:
                    {
                        this.screen = 0;
                        // Going back puts the main menu cursor on the entry this screen was opened
                        // from.
                        this.menuIndex = 2;
                        break;
                    }
                }
                break;
            }
            case 3:
            {
                switch (keyCode)
                {
                    case 131072:
                    {
                        break;
                    }
                    case 262144:
                    {
                        this.screen = 0;
                        this.menuIndex = 3;
                        break;
                    }
                }
                break;
            }
            case 4:
            {
                switch (keyCode)
                {
                    case 131072:
                    {
                        break;
                    }
                    case 262144:
                    {
                        this.screen = 0;
                        this.menuIndex = 4;
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Starts a paid request unless FrameCanvas.checkActivation() is true. The first config
     * resource is split at its last "|" into pay code and pay name. The price is the text after
     * the second "|" of the request's SMS entry, so "a|b|200" gives 200. The URL is the fee entry
     * followed by the second resource. Any exception is printed and no payment starts.
     */
    private void purchaseItem(int requestCode)
    {
        if (FrameCanvas.checkActivation())
            return;
        try
        {
            byte[] buffer = new byte[1024];
            InputStream is;
            is = FrameCanvas.openResource(this.getClass(), "/yicha.txt");
            is.read(buffer);
            // Reads at most 1024 bytes into one buffer and trims the padding; the second resource
            // is read into the same buffer and decoded as UTF-8.
            String config = (new String(buffer)).trim();
            this.settings.payCode = config.substring(0, config.lastIndexOf('|'));
            this.settings.payName = config.substring(config.lastIndexOf('|') + 1);
            is = FrameCanvas.openResource(this.getClass(), "/yichaTip.txt");
            is.read(buffer);
            String validate = (new String(buffer, "UTF-8")).trim();
            String selfService = StringTable.getEntry("/str/sms.str", requestCode);
            String billPart = selfService.substring(selfService.indexOf("|") + 1);
            this.settings.payPrice = Integer.parseInt(
                    billPart.substring(billPart.indexOf("|") + 1));
            String content = StringTable.getEntry("/str/gotofee.str", requestCode);
            this.settings.payUrl = content + validate;
            is.close();
            // The request code goes along as an Integer; handleStart's cases use the same numbers,
            // 0 to 5.
            this.settings.startPayment(new Integer(requestCode));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Does nothing while FrameCanvas.checkActivation() is true; otherwise it opens dialog 10,
     * resumes as handleEnd does, and returns control to the game.
     */
    public final void reset()
    {
        if (FrameCanvas.checkActivation())
            return;
        this.dialogState = 10;
        this.paused = false;
        if (this.musicWasPlaying)
            this.soundControl.play();
        this.canvas.returnToGame();
    }
    
    /**
     * Applies the reward for a request code given as an object whose string form is the number.
     * Codes 0 and 5 unlock all weapons, 1 fills every magazine, 2 adds coins, 3 unlocks all
     * stages, and 4 unlocks the selected weapon.
     */
    public final void handleStart(Object requestCode)
    {
        switch (Integer.parseInt(requestCode.toString()))
        {
            case 0:
            {
                GameSettings.setSetting("etgame_cf_unlock_weapon", 2);
                // Raises every locked (0) weapon slot to buyable (1) and leaves owned or equipped
                // ones as they are, then saves the slots.
                for (int i = 0; i < 16; i += 2)
                {
                    if (this.slotStates[i] == 0)
                        this.slotStates[i] = 1;
                }
                SaveStore.saveEquips(this.slotStates);
                this.weaponUnlock = 2;
                break;
            }
            case 1:
            {
                GameSettings.setSetting("etgame_cf_unlimited_ammunition", 9);
                // Sets each odd magazine slot from 1 to 15 to its max count from equipCosts.
                for (int i = 1; i < 16; i += 2)
                    this.slotStates[i] = this.equipCosts[i][1];
                SaveStore.saveEquips(this.slotStates);
                this.unlimitedAmmo = true;
                break;
            }
            case 2:
            {
                // Adds 20000 and caps at 99999; the store blocks this above 79999, so 79999 lands
                // exactly on the cap.
                this.coins += 20000;
                if (this.coins > 99999)
                    this.coins = 99999;
                SaveStore.saveMoney(this.coins);
                break;
            }
            case 3:
            {
                GameSettings.setSetting("etgame_cf_unlock_all_stage", 9);
                break;
            }
            case 4:
            {
                GameSettings.setSetting("etgame_cf_unlock_weapon", 1);
                // Unlocks only the weapon selected on the equipment page, in both saved storage
                // and memory, and records the single-unlock level 1.
                SaveStore.setEquipSlot(this.pageOffset + this.cursorRow, 1);
                this.slotStates[this.pageOffset + this.cursorRow] = 1;
                this.weaponUnlock = 1;
                break;
            }
            case 5:
            {
                GameSettings.setSetting("etgame_cf_unlock_weapon", 2);
                for (int i = 0; i < 16; i += 2)
                {
                    if (this.slotStates[i] == 0)
                        this.slotStates[i] = 1;
                }
                SaveStore.saveEquips(this.slotStates);
                this.weaponUnlock = 2;
                break;
            }
        }
    }
    
    /**
     * Shows the fee entry chosen by errorCode, wrapped to 135 pixels, in dialog 9. It then clears
     * the pause, restarts music if it had been playing, and hands control back to the game. A bad
     * code leaves the earlier feeLines in place.
     */
    public final void handleEnd(Object errorCode)
    {
        try
        {
            this.feeLines = Overlap.wrapText(StringTable.getEntry("/str/fee.str",
                    Integer.parseInt(errorCode.toString())), 135, this.font);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        this.dialogState = 9;
        this.paused = false;
        if (this.musicWasPlaying)
            this.soundControl.play();
        this.canvas.returnToGame();
    }
    
    /**
     * Freezes the screen and remembers whether music was playing, so handleKey, reset and
     * handleEnd restart it only in that case.
     */
    public final void pause()
    {
        this.paused = true;
        this.musicWasPlaying = this.soundControl.playing;
        if (this.musicWasPlaying)
            this.soundControl.pause();
    }
}
