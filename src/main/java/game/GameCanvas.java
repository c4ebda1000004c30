/*
 * Runs the game's front end as a state machine over one state byte: setState stores the new state
 * and runs that state's one-time setup, and each paint call lets ActionRunner run pending work,
 * calls updateState for input and logic unless the runner is busy, then calls drawByState, either
 * straight to the screen or through an offscreen image. Startup passes through a logo slideshow,
 * an intro, a sound prompt or dialog, then state 4, where advanceLoading does one loading step per
 * frame before the title menu opens. Menu choices lead to options, help, about, exit, stage
 * select, the level map or play (state 8), whose logic lives in GameController. Most key handlers
 * do not act directly: they start a numeric code on one of the soft-key SpriteAnimators whose
 * listener is the shared ActionRunner. A paused flag overrides every state, so only the back key
 * is read and a pause screen is drawn until resumeFromPause clears it.
 */
package game;

import app.core.AlphaImage;
import app.core.ArrayUtil;
import app.core.ColorBar;
import app.core.ColorUtil;
import app.core.Config;
import app.core.Draw;
import app.core.GameEngine;
import app.core.ImageGrid;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.input.Flags;
import app.menu.MenuItem;
import app.tilemap.Viewport;
import game.actor2.BattleUnit;
import game.actor2.StartScreen;
import game.anim.Carousel;
import game.anim.GameFrame;
import game.anim.LogoSlideshow;
import game.anim.SlidingWindow;
import game.anim.SpriteAnimator;
import game.anim.Walker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * keys and frameBuffer are not declared here and come from GameEngine. The single live canvas is
 * published through the static instance field, which other classes read through getInstance.
 */
public final class GameCanvas extends GameEngine {

    /**
     * Null until the constructor runs; each new GameCanvas replaces it.
     */
    private static GameCanvas instance;

    private ColorBar colorRamp;
    /**
     * Current screen state. setState, updateState and drawByState switch on the same values, and a
     * value none of them lists, such as the default 0, does nothing in all three.
     */
    private byte state;
    /**
     * Set by pauseGame when the stopped track may be resumed; checkMusicResume restarts it once
     * music is idle, or drops the flag if something is already playing.
     */
    private boolean resumeMusic;
    /**
     * While true, updateState reads only the back key and drawByState draws the pause screen,
     * whatever the state.
     */
    private boolean paused;
    private LogoSlideshow loadingScreen;

    /**
     * Copy of Config.topY taken in initConfig; it is the intro's draw y and the line where the
     * thanks-screen scroll stops.
     */
    private static short screenTop;

    private GameFrame introScreen;

    private Image soundIcon;

    private Image openSoundIcon;

    private Image openSoundGoodIcon;

    /**
     * Row picked in the two-row options layout: 0 is sound, 1 is volume; UP and DOWN wrap between
     * them.
     */
    private byte menuSelection;
    private boolean soundOn;
    /**
     * Volume step 0..5; stepToLevel turns it into the saved level 0..80.
     */
    private byte volume;
    /**
     * Zero-based help page; selectPage sets it and handlePageInput keeps it within
     * 0..pageCount()-1.
     */
    private byte pageIndex;

    /**
     * Shared message, list and text-box helper used by the help, about, story and confirmation
     * screens.
     */
    ShopScreen hud;
    public Viewport viewport;

    /**
     * Set when the in-game bottom menu is showing; activateBottomAction clears it for the actions
     * that leave the menu.
     */
    public boolean menuOpen;

    /**
     * While true, the bottom menu ignores UP and DOWN, and OK and back start codes 35 and 34
     * instead of 18 and 29.
     */
    public boolean confirmingExit;
    /**
     * Action id for each bottom-menu row, filled by initMenuLayouts; row i shows menuFont cell
     * bottomMenuActions[i].
     */
    private static byte[] bottomMenuActions;
    private SlidingWindow bottomMenu;
    private Carousel bottomLayout;

    public SpriteAnimator button1;
    public SpriteAnimator button2;
    public SpriteAnimator button3;
    public SpriteAnimator button4;
    public SpriteAnimator button5;

    public SpriteAnimator smallLeftArrow;
    public SpriteAnimator smallRightArrow;

    public SpriteAnimator leftArrow;
    public SpriteAnimator rightArrow;
    public SpriteAnimator upArrow;
    public SpriteAnimator downArrow;
    public SpriteAnimator bigUpArrow;
    public SpriteAnimator bigDownArrow;
    private HudPanel headerPanel;
    private HudPanel footerPanel;

    /**
     * Loading bar position, 0 to 100 in steps of 5; advanceLoading runs the step matching the
     * current value.
     */
    private byte loadProgress;
    /**
     * These three flags make the one-time loading steps run once even when state 4 is entered
     * again through returnToMainMenu, since resetProgress only rewinds loadProgress.
     */
    private boolean dataFilesLoaded;
    private boolean textPanelsReady;
    private boolean layoutsReady;
    /**
     * Action id for each main-menu row; the id also picks the label cell in menuFont and the
     * branch in handleMenuAction.
     */
    private static byte[] mainMenuActions;
    private SlidingWindow mainMenu;
    private Carousel mainMenuLayout;
    private Image coverImage;
    private AlphaImage logoFade;
    private Image gameLogo;
    public static ImageGrid menuFont;
    private PieceSprite menuBorder;
    public static Image arrowIcon;

    public ImageGrid numberFont;
    private static Image helpIcon;
    private static Image aboutIcon;
    private static Image optionIcon;
    private static ImageGrid optionFont;
    private static PieceSprite volumeSymbol;
    private static PieceSprite soundSymbol;
    public boolean keyLocked;
    public boolean returnToGame;

    /**
     * Static, so it keeps its value across title visits; only updateSlides clears it.
     */
    public static boolean slideInPending = true;
    private Walker slideIn;
    private Walker slideOut;

    /**
     * Thanks-screen phase: 1 scrolls the story text box, 2 moves the closing text or image up to
     * screenTop.
     */
    private byte screenMode;
    private short timer;

    /**
     * y of the closing text or image in thanks phase 2; starts at the screen height and counts
     * down to screenTop.
     */
    private short textY;

    private Image gfImage;

    /**
     * y of the logo's top edge, and the base for the main menu's first row.
     */
    private static short topMargin = 10;

    private SlidingWindow stageList;

    private PieceSprite buttonSprite;
    /**
     * Offscreen image and its Graphics, created only when GameConfig.tutorialShown is set; paint
     * then draws through them.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;

    private StartScreen dialog;

    public StartScreen tutorial;

    public GameCanvas() {
        this.hud = ShopScreen.getInstance();
        this.viewport = new Viewport(0, 0, Config.screenWidth, Config.screenHeight);
        this.menuOpen = false;
        this.confirmingExit = false;
        this.dataFilesLoaded = false;
        this.textPanelsReady = false;
        this.layoutsReady = false;
        this.slideIn = new Walker();
        this.slideOut = new Walker();
        this.timer = 60;
        // Assigned before the loading calls below, so getInstance already returns this canvas
        // while they run.
        instance = this;
        // initConfig may create the offscreen buffer, and loadButtons must come before setState
        // because several states draw soft keys from the first frame.
        ResourceLoader2.configure(true);
        Draw.setFontSize(Draw.defaultFontSize);
        GameConfig.initState();
        initConfig();
        loadButtons();
        SaveData.loadOptions();
        SaveData.loadRecord();
        // The first state depends on the build's stage: 0 goes to the loading bar (4), 1 or 7 to
        // the sound prompt (2), 2 to the start dialog (32), 5 or 6 to the intro (16); any other
        // stage leaves state 0, which no switch handles.
        switch (GameConfig.stage) {
            case 0: {
                setState((byte) 4);
                break;
            }
            case 1:
            case 7: {
                setState((byte) 2);
                break;
            }
            case 2: {
                setState((byte) 32);
                break;
            }
            case 5:
            case 6: {
                setState((byte) 16);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Platform 31 forces tutorialShown; once that flag is set, paint always draws through the
     * offscreen buffer created here.
     */
    private void initConfig() {
        if (Config.platformId == 31) {
            GameConfig.tutorialShown = true;
        }
        if (GameConfig.tutorialShown) {
            createBuffer();
        }
        screenTop = (short) Config.topY;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * pauseOnHide chooses the hook pair: either hideNotify/showNotify or onPause/onResume pause
     * and resume the game, never both.
     */
    @Override
    protected void hideNotify() {
        if (Config.pauseOnHide) {
            pauseGame();
        }
    }

    /**
     * Shared by both pause hooks. Sound is stopped only when enabled, and resumeMusic is set only
     * if canResumeMusic allows the current track to come back later.
     */
    private void pauseGame() {
        keys.poll();
        if (GameConfig.soundEnabled) {
            GameController.stopMusic();
            if (this.canResumeMusic()) {
                this.resumeMusic = true;
            }
        }
        // ActionRunner is cleared after the paused flag is set, so a soft-key action started just
        // before the pause does not carry on into it.
        markPaused();
        ActionRunner.getInstance().clear();
        // During play (state 8) while the stage is interactive, the pause also opens the bottom menu, so the
        // player returns to it.
        if (!this.menuOpen && this.getState() == 8) {
            GameController c = GameController.getInstance();
            if (c.isInteractive()) {
                openBottomMenu();
                return;
            }
        }
    }

    private void markPaused() {
        this.paused = true;
    }

    /**
     * The only input read while paused: back, from a key or the touch zone, starts code 32 on
     * button4.
     */
    private void handleBackKey() {
        if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(32);
        }
    }

    /**
     * Backdrop, one line of text at Config.topY, and button4 on soft-key side 2.
     */
    private void drawPaused(Graphics g) {
        Draw.drawBackdrop(g);
        Draw.drawText(g, "\u6682\u505c", Config.centerX, Config.topY, 15790136, 8402984, Graphics.BASELINE | Graphics.HCENTER);
        drawSoftKeys(g, (byte) 2, (byte) 4);
    }

    /**
     * Public entry for leaving pause; it tries the music resume at once instead of waiting for the
     * next updateState.
     */
    public void resumeFromPause() {
        this.paused = false;
        if (GameConfig.soundEnabled) {
            checkMusicResume();
        }
    }

    /**
     * Used by whichever show hook pauseOnHide selects, so input gathered while hidden is dropped
     * on return.
     */
    private void clearPendingInput() {
        keys.poll();
        ActionRunner.getInstance().clear();
    }

    protected void showNotify() {
        if (Config.pauseOnHide) {
            clearPendingInput();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Config.pauseOnHide) {
            clearPendingInput();
        }
    }

    /**
     * The pause runs only when pauseOnHide is off, but frameBuffer is released on every onPause.
     */
    @Override
    public void onPause() {
        if (!Config.pauseOnHide) {
            pauseGame();
        }
        this.frameBuffer = null;
    }

    /**
     * Drops the engine's frame buffer reference, the same step onPause takes.
     */
    public void releaseBuffer() {
        this.frameBuffer = null;
    }

    /**
     * Called every frame while sound is on. If music is idle and canResumeMusic allows it, the
     * track loops again with -1 and the flag stays set; if music is already playing, the flag is
     * dropped. While canResumeMusic refuses, for example during state 4, the flag stays and the
     * check repeats on later frames.
     */
    public void checkMusicResume() {
        if (this.resumeMusic) {
            if (GameController.isMusicIdle()) {
                if (canResumeMusic()) {
                    GameController.playMusicLoop(-1);
                }
            } else {
                this.resumeMusic = false;
            }
        }
    }

    /**
     * The "die.mid" track is never resumed, and neither is any track while a loading or intro
     * state (1, 2, 4, 16) is active or while a stage loads. A null track name also blocks the resume.
     */
    private boolean canResumeMusic() {
        String name = GameController.currentMusicName();
        if (name != null && !name.equals("die.mid")) {
            if (!isBusyState() && !GameController.getInstance().isLoading()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for the logo slideshow (1), sound prompt (2), loading bar (4) and intro (16);
     * canResumeMusic refuses to resume music in these states.
     */
    private boolean isBusyState() {
        boolean busy = false;
        switch (getState()) {
            case 1:
            case 2:
            case 4:
            case 16: {
                busy = true;
                break;
            }
            default:
                break;
        }
        return busy;
    }

    /**
     * The state is stored before its setup runs, so setup code that calls getState already sees
     * the new value. States without a case here, such as 8, 23 and 27, need no setup.
     */
    public void setState(byte newState) {
        this.state = newState;
        switch (this.state) {
            case 1: {
                startLoading();
                break;
            }
            case 2: {
                loadSoundIcons();
                break;
            }
            case 4: {
                resetProgress();
                break;
            }
            case 5: {
                startTitle();
                break;
            }
            case 6: {
                BattleHud.getInstance().startLevelMap();
                break;
            }
            case 9: {
                handlePanelAction(1);
                break;
            }
            case 10: {
                handlePanelAction(2);
                break;
            }
            case 11: {
                handlePanelAction(3);
                break;
            }
            case 13: {
                showExitPrompt();
                break;
            }
            case 16: {
                createIntro();
                break;
            }
            // The scene is reset before the thanks screen builds its text box.
            case 20: {
                GameController.getInstance().resetScene();
                startThanksScreen();
                break;
            }
            case 22: {
                initStageList();
                break;
            }
            case 24: {
                resetLogoFade();
                break;
            }
            case 25: {
                skipAction();
                break;
            }
            case 26: {
                startSlideOut();
                break;
            }
            case 32: {
                initDialog();
                break;
            }
            case 33: {
                skipDraw();
                break;
            }
            default:
                break;
        }
    }

    public byte getState() {
        return this.state;
    }

    /**
     * Called from paint once per frame unless ActionRunner is busy, so a running soft-key action
     * holds back all state logic for that frame.
     */
    @Override
    protected void updateState() {
        if (this.paused) {
            handleBackKey();
            return;
        }
        if (GameConfig.soundEnabled) {
            checkMusicResume();
        }
        switch (this.state) {
            case 1: {
                updateLoading();
                break;
            }
            case 2: {
                handleSoundToggle();
                break;
            }
            case 4: {
                advanceLoading();
                break;
            }
            case 5: {
                updateTitle();
                break;
            }
            case 6: {
                BattleHud.getInstance().updateCol();
                break;
            }
            case 8: {
                GameController.getInstance().updateScene();
                break;
            }
            case 9: {
                handlePanelInput(1);
                break;
            }
            case 10: {
                handlePanelInput(2);
                break;
            }
            case 11: {
                handlePanelInput(3);
                break;
            }
            case 13: {
                handleExitKey();
                break;
            }
            case 16: {
                updateIntro();
                break;
            }
            case 20: {
                updateThanksScreen();
                break;
            }
            case 22: {
                handleStageListKey();
                break;
            }
            case 23: {
                confirmExitKey();
                break;
            }
            case 24: {
                updateLogoFade();
                break;
            }
            case 25: {
                handleNewGameConfirmKey();
                break;
            }
            case 26: {
                updateSlides();
                break;
            }
            case 27: {
                handleNoRecordKey();
                break;
            }
            case 32: {
                updateDialog();
                break;
            }
            case 33: {
                updateTutorial();
                break;
            }
            default:
                break;
        }
    }

    /**
     * State 27: OK, from the key or its touch zone, goes back to the title.
     */
    private void handleNoRecordKey() {
        if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            showTitle();
        }
    }

    /**
     * The font from Draw is applied first so every text call below uses it.
     */
    @Override
    protected void paint(Graphics g) {
        boolean landscape;
        Font f = Draw.getFont();
        if (f != null) {
            g.setFont(f);
        }
        landscape = false;
        // Only platform 9 checks orientation; when its canvas is wider than tall, no update runs
        // and only the notice is drawn.
        if (Config.platformId == 9 && this.getWidth() > this.getHeight()) {
            landscape = true;
        }
        if (!landscape) {
            // Pending ActionRunner work runs before updateState, and drawing follows in the same
            // call, so each frame shows the state that this frame's update left.
            ActionRunner.getInstance().runPending();
            if (!ActionRunner.getInstance().busy) {
                updateState();
            }
        }
        if (landscape) {
            drawLandscapeNotice(g);
        } else if (GameConfig.tutorialShown) {
            drawBuffered(g);
        } else {
            drawByState(g);
        }
        // The stage-5 text is drawn last, over every screen, the landscape notice included.
        if (GameConfig.stage == 5) {
            drawBetaText(g);
        }
    }

    /**
     * The two messages sit around the vertical midpoint with a 4 px gap: for h = 320, cy = 160, so
     * the first ends at 158 and the second starts at 162.
     */
    private void drawLandscapeNotice(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        Draw.beginDraw(g);
        g.clipRect(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        String msg1 = "\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f";
        String msg2 = "\u8bf7\u5173\u95ed\u952e\u76d8\u7ad6\u5c4f\u6e38\u620f";
        int cx = w >> 1;
        int cy = h >> 1;
        int mainColor = 15790136;
        int subColor = 8402984;
        Draw.drawText(g, msg1, cx, cy - 2, mainColor, subColor, Graphics.BOTTOM | Graphics.HCENTER);
        Draw.drawText(g, msg2, cx, cy + 2, mainColor, subColor, Graphics.TOP | Graphics.HCENTER);
        Draw.endDraw(g);
    }

    /**
     * Drawing mirrors updateState's states, except that title (5) and slide-out (26) share
     * drawTitleScreen and a paused game shows only the pause screen.
     */
    private void drawByState(Graphics g) {
        if (this.paused) {
            drawPaused(g);
            return;
        }
        switch (this.state) {
            case 1: {
                drawLoading(g);
                break;
            }
            case 2: {
                drawSoundPrompt(g);
                break;
            }
            case 4: {
                drawLoadingBar(g);
                break;
            }
            case 5:
            case 26: {
                drawTitleScreen(g);
                break;
            }
            case 6: {
                BattleHud.getInstance().drawColScreen(g);
                break;
            }
            case 8: {
                GameController.getInstance().paintScene(g);
                break;
            }
            case 9: {
                drawPanelScreen(g, 1, this.returnToGame);
                break;
            }
            case 10: {
                drawPanelScreen(g, 2, this.returnToGame);
                break;
            }
            case 11: {
                drawPanelScreen(g, 3, this.returnToGame);
                break;
            }
            case 13: {
                drawExitPrompt(g);
                break;
            }
            case 16: {
                drawIntro(g);
                break;
            }
            case 20: {
                drawThanksScreen(g);
                break;
            }
            case 22: {
                drawStageList(g);
                break;
            }
            case 23: {
                drawBetaNotice(g);
                break;
            }
            case 24: {
                drawInfoScreen(g);
                break;
            }
            case 25: {
                drawNewGameConfirm(g);
                break;
            }
            case 27: {
                drawNoRecordMessage(g);
                break;
            }
            case 32: {
                drawDialog(g);
                break;
            }
            case 33: {
                drawTutorial(g);
                break;
            }
            default:
                break;
        }
    }

    /**
     * State 27 shows the title background under the message set by handleMenuAction, with only
     * button1 offered.
     */
    private void drawNoRecordMessage(Graphics g) {
        drawBackground(g);
        hud.paint(g);
        drawSoftKeys(g, (byte) 1, (byte) 1);
    }

    private void skipAction() {
    }

    /**
     * State 25: OK starts code 31 on button1, back starts code 9 on button2; drawNewGameConfirm
     * shows the same two buttons.
     */
    private void handleNewGameConfirmKey() {
        if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            this.button1.startCode(31);
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button2.startCode(9);
        }
    }

    /**
     * Records are deleted and the has-record flag saved as false before the game enters stage 1,
     * level 1.
     */
    public void eraseAndStartNewGame() {
        SaveData.deleteAllRecords();
        SaveData.setHasRecord(false);
        SaveData.saveRecord();
        GameController.getInstance().enterStageFromMenu(1, 1);
    }

    /**
     * The message set by confirmNewGame is painted over the title background with button1 on side
     * 1 and button2 on side 2.
     */
    private void drawNewGameConfirm(Graphics g) {
        drawBackground(g);
        ShopScreen.getInstance().paint(g);
        drawSoftKeys(g, (byte) 1, (byte) 1);
        drawSoftKeys(g, (byte) 2, (byte) 2);
    }

    /**
     * Each data file is read in this order, and its type code tells readDataByType which reader
     * receives the stream.
     */
    private void loadDataFiles() {
        loadDataFile("system.std", (byte) 1);
        loadDataFile("playerType.std", (byte) 2);
        loadDataFile("bossType.std", (byte) 3);
        loadDataFile("enemyType.std", (byte) 4);
        loadDataFile("enemyData.std", (byte) 9);
        loadDataFile("enemyGroup.std", (byte) 10);
        loadDataFile("enemyFactory.std", (byte) 11);
        loadDataFile("propType.std", (byte) 5);
        loadDataFile("package.std", (byte) 6);
        loadDataFile("shotType.std", (byte) 7);
        loadDataFile("weaponType.std", (byte) 8);
        loadDataFile("dataDeploy.std", (byte) 12);
    }

    /**
     * A new loader opens archive "/r5" for each file. An IOException is logged and that file is
     * skipped, so the remaining files still load.
     */
    public void loadDataFile(String name, byte type) {
        DataInputStream ds;
        try {
            ResourceEntry entry = new ResourceLoader2("/r5", false).loadEntry(name);
            ds = new DataInputStream(new ByteArrayInputStream(entry.getData()));
            readDataByType(type, ds);
            ds.close();
            ds = null;
        } catch (IOException e) {
            ArrayUtil.logError(e);
        }
    }

    /**
     * Routes a stream to its reader: codes 5 and 6 go to EntityManager, the rest to GameData; a
     * code with no case leaves the stream unread.
     */
    private void readDataByType(byte type, DataInputStream ds) throws IOException {
        switch (type) {
            case 1: {
                GameData.getInstance().readSystemSettings(ds);
                break;
            }
            case 2: {
                GameData.getInstance().readPlayerTypes(ds);
                break;
            }
            case 3: {
                GameData.getInstance().readBossTypes(ds);
                break;
            }
            case 4: {
                GameData.getInstance().readEnemyTypes(ds);
                break;
            }
            case 5: {
                EntityManager.getInstance().readPropTypes(ds);
                break;
            }
            case 6: {
                EntityManager.getInstance().readPackages(ds);
                break;
            }
            case 7: {
                GameData.getInstance().readShotTypes(ds);
                break;
            }
            case 8: {
                GameData.getInstance().readWeaponTypes(ds);
                break;
            }
            case 9: {
                GameData.getInstance().readEnemyData(ds);
                break;
            }
            case 10: {
                GameData.getInstance().readEnemyGroups(ds);
                break;
            }
            case 11: {
                GameData.getInstance().readEnemyFactories(ds);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs at loading step 50 through initLayouts.
     */
    private void initGameData() {
        initColorRamp();
        GameController.getInstance().initFlashBar();
    }

    /**
     * Builds a 24-row ramp: a stop at row 0, rows 0..15 blend from 100% to 60%, rows 16..23 from
     * 60% to 0%.
     */
    private void initColorRamp() {
        int height = 24;
        int c1 = ColorUtil.percentToByte(100);
        int c2 = ColorUtil.percentToByte(60);
        int c3 = ColorUtil.percentToByte(0);
        this.colorRamp = new ColorBar(height, false);
        this.colorRamp.addStop(0, 0);
        this.colorRamp.addRange(0, 15, c1, c2);
        this.colorRamp.addRange(16, height - 1, c2, c3);
    }

    /**
     * Entry 3 is listed only when altLayout is set or sound is enabled, and stage 2 adds entry 11
     * after entry 1. For example, the default layout with sound off outside stage 2 gives five
     * rows {0,1,4,5,6}.
     */
    private void initMenuLayouts() {
        if (!Config.altLayout && !GameConfig.soundEnabled) {
            if (GameConfig.stage != 2) {
                mainMenuActions = new byte[]{0, 1, 4, 5, 6};
            } else {
                mainMenuActions = new byte[]{0, 1, 11, 4, 5, 6};
            }
            bottomMenuActions = new byte[]{1, 8, 2, 4, 7};
        } else {
            if (GameConfig.stage != 2) {
                mainMenuActions = new byte[]{0, 1, 3, 4, 5, 6};
            } else {
                mainMenuActions = new byte[]{0, 1, 11, 3, 4, 5, 6};
            }
            bottomMenuActions = new byte[]{1, 8, 2, 3, 4, 7};
        }
        Rect row;
        // Stage 1 has no game logo, so its menu starts 20 px from the top; otherwise it starts 10
        // px below the logo, at 10 + logo height + 10. gameLogo and menuBorder must already be
        // loaded, which loading step 30 does before this runs at step 50.
        if (GameConfig.stage == 1) {
            row = ShopScreen.screenInsetFrom(0, topMargin + 10, 2);
        } else {
            row = ShopScreen.screenInsetFrom(0, topMargin + this.gameLogo.getHeight() + 10, 2);
        }
        // Each carousel gets its row rectangle, row count and the menu border height as the cell
        // size; the selector it returns holds the cursor and visible window.
        this.mainMenuLayout = new Carousel(row, mainMenuActions.length, this.menuBorder.image.getHeight(), 7);
        this.mainMenu = this.mainMenuLayout.getSelector();
        row = ShopScreen.screenInset(10, 20);
        this.bottomLayout = new Carousel(row, bottomMenuActions.length, this.menuBorder.image.getHeight(), 7);
        this.bottomMenu = this.bottomLayout.getSelector();
    }

    /**
     * State 1 shows a LogoSlideshow built with 2; updateLoading moves to the intro once it reports
     * finished.
     */
    private void startLoading() {
        this.loadingScreen = new LogoSlideshow(2);
        this.loadingScreen.start();
    }

    private void updateLoading() {
        this.loadingScreen.update();
        if (this.loadingScreen.isFinished()) {
            this.loadingScreen = null;
            setState((byte) 16);
        }
    }

    private void drawLoading(Graphics g) {
        this.loadingScreen.paint(g);
    }

    /**
     * State 16 builds a fresh GameFrame; updateIntro drops it when it finishes.
     */
    private void createIntro() {
        this.introScreen = new GameFrame();
    }

    /**
     * After the intro, builds with sound go to the sound prompt (2); others go straight to the
     * loading bar through returnToMainMenu.
     */
    private void updateIntro() {
        this.introScreen.tick();
        if (this.introScreen.isFinished()) {
            this.introScreen = null;
            if (GameConfig.soundEnabled) {
                setState((byte) 2);
            } else {
                returnToMainMenu();
            }
        }
    }

    private void drawIntro(Graphics g) {
        this.introScreen.paint(g, Config.centerX, screenTop);
    }

    /**
     * The three prompt images come from archive "/r1" in the order named; clearSoundIcons drops
     * them when the prompt is left.
     */
    private void loadSoundIcons() {
        ResourceLoader2 loader = new ResourceLoader2("/r1", false);
        String[] names = new String[]{
            "sound.png", "openSound.png", "openSoundGood.png"
        };
        ResourceEntry[] entries = loader.loadEntries(names);
        this.soundIcon = entries[0].getImage();

        this.openSoundIcon = entries[1].getImage();

        this.openSoundGoodIcon = entries[2].getImage();
    }

    /**
     * State 2: OK starts code 1 on button1, back starts code 2 on button2, matching the two soft
     * keys drawSoundPrompt shows.
     */
    private void handleSoundToggle() {
        if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            this.button1.startCode(1);
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button2.startCode(2);
        }
    }

    /**
     * A saved level of 0 is treated as unset and replaced by 60 before it is applied.
     */
    public void enableMusic() {
        if (SaveData.optionLevel == 0) {
            SaveData.optionLevel = 60;
        }
        GameController.setSoundVolume(SaveData.optionLevel);
    }

    public void disableMusic() {
        // Level 0 is what keeps music muted; enableMusic treats it as unset.
        SaveData.optionLevel = 0;
        GameController.setSoundVolume(SaveData.optionLevel);
    }

    /**
     * Frees the prompt images and restarts state 4 at progress 0; the guarded loading steps skip
     * work already done.
     */
    public void returnToMainMenu() {
        clearSoundIcons();
        setState((byte) 4);
    }

    private void clearSoundIcons() {
        this.soundIcon = null;

        this.openSoundIcon = null;

        this.openSoundGoodIcon = null;
    }

    /**
     * The first icon hangs above Config.topY (bottom anchor), and the other two start 7 px and 27
     * px below it.
     */
    private void drawSoundPrompt(Graphics g) {
        Draw.drawBackdrop(g);
        int top = Config.topY;
        int y = top + 7;
        int y2 = y + 20;
        g.drawImage(this.soundIcon, Config.centerX, top, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(this.openSoundIcon, Config.centerX, y, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(this.openSoundGoodIcon, Config.centerX, y2, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(g, (byte) 1, (byte) 1);
        drawSoftKeys(g, (byte) 2, (byte) 2);
    }

    /**
     * Loads the saved options into the controls; setVolume also applies the level, so a saved 60
     * becomes step 60·5/80 = 3 and is previewed as level 48.
     */
    private void restoreSettings() {
        setSoundOn(SaveData.optionSound);
        setVolume(levelToStep(SaveData.optionLevel));
    }

    /**
     * Only copies into SaveData; closeOptions applies the level afterwards, and saveAndExit writes
     * the options out.
     */
    private void saveVolume() {
        SaveData.optionSound = this.soundOn;
        SaveData.optionLevel = (byte) stepToLevel(this.volume);
    }

    /**
     * Uses the same three-way test as drawPanelItem, so input always matches the layout on screen:
     * sound disabled shows only the sound toggle, sound enabled without altLayout only the volume
     * row, altLayout both rows.
     */
    private void handleMenuInput() {
        if (!GameConfig.soundEnabled) {
            handleSoundNavigation();
        } else if (!Config.altLayout) {
            handleVolumeNavigation();
        } else {
            handleMenuNavigation();
        }
    }

    /**
     * LEFT and RIGHT both flip the sound toggle, while the volume wraps both ways: stepping left
     * from 0 gives 5 and right from 5 gives 0. Back starts code 5 on button4.
     */
    private void handleMenuNavigation() {
        if (keys.wasPressed(Flags.UP)) {
            this.menuSelection--;
            if (this.menuSelection < 0) {
                this.menuSelection = 1;
            }
        } else if (keys.wasPressed(Flags.DOWN)) {
            this.menuSelection++;
            if (this.menuSelection > 1) {
                this.menuSelection = 0;
            }
        } else if (keys.wasPressed(Flags.LEFT)) {
            switch (this.menuSelection) {
                case 0: {
                    if (this.soundOn) {
                        setSoundOn(false);
                    } else {
                        setSoundOn(true);
                    }
                    break;
                }
                case 1: {
                    if (this.volume > 0) {
                        setVolume(this.volume - 1);
                    } else {
                        setVolume(5);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (keys.wasPressed(Flags.RIGHT)) {
            switch (this.menuSelection) {
                case 0: {
                    if (!this.soundOn) {
                        setSoundOn(true);
                    } else {
                        setSoundOn(false);
                    }
                    break;
                }
                case 1: {
                    if (this.volume < 5) {
                        setVolume(this.volume + 1);
                    } else {
                        setVolume(0);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(5);
        }
    }

    /**
     * LEFT only turns sound off and RIGHT only turns it on, so pressing the side already chosen
     * does nothing.
     */
    private void handleSoundNavigation() {
        if (keys.wasPressed(Flags.LEFT)) {
            if (this.soundOn) {
                setSoundOn(false);
            }
        } else if (keys.wasPressed(Flags.RIGHT)) {
            if (!this.soundOn) {
                setSoundOn(true);
            }
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(5);
        }
    }

    /**
     * Volume is clamped to 0..5 here, with no wrap.
     */
    private void handleVolumeNavigation() {
        if (keys.wasPressed(Flags.LEFT)) {
            if (this.volume > 0) {
                setVolume(this.volume - 1);
            }
        } else if (keys.wasPressed(Flags.RIGHT)) {
            if (this.volume < 5) {
                setVolume(this.volume + 1);
            }
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(5);
        }
    }

    /**
     * Saves the controls, applies the saved level, then slides the panel out; handlePanelInput
     * leaves the screen once the panel reports state 0.
     */
    public void closeOptions() {
        saveVolume();
        GameController.setSoundVolume(SaveData.optionLevel);
        hideOverlay();
    }

    /**
     * Turning sound on shows slot 2 and calls vibrate with 500; turning it off shows slot 3.
     */
    private void setSoundOn(boolean on) {
        if (on) {
            soundSymbol.setSlot(2);
            GameMidlet.getInstance().vibrate(500);
        } else {
            soundSymbol.setSlot(3);
        }
        this.soundOn = on;
    }

    /**
     * The sprite slot runs opposite to the step, so step 0 uses slot 5 and step 5 uses slot 0.
     * The converted level goes to GameController.setSoundVolume at once, so every change is heard as
     * a preview.
     */
    private void setVolume(int step) {
        if (GameConfig.soundEnabled) {
            volumeSymbol.setSlot(5 - step);
        }
        this.volume = (byte) step;
        GameController.setSoundVolume(stepToLevel(step));
    }

    /**
     * Maps a level 0..80 to step 0..5 by truncating: 60 → 300/80 = 3, 79 → 4, 80 → 5.
     */
    private int levelToStep(int level) {
        return (5 * level) / 80;
    }

    /**
     * Inverse of levelToStep: step 3 → 48 and step 5 → 80. A round trip from 60 therefore comes
     * back as 48, and the largest result, 80, still fits the byte in SaveData.optionLevel.
     */
    private int stepToLevel(int step) {
        return (step * 80) / 5;
    }

    /**
     * Picks one of three option layouts with the same test as handleMenuInput.
     */
    private void drawPanelItem(Graphics g, PlayerView cursor) {
        if (!GameConfig.soundEnabled) {
            drawSimpleLayout(g, cursor);
        } else if (!Config.altLayout) {
            drawVolumeLayout(g, cursor);
        } else {
            drawLargeLayout(g, cursor);
        }
    }

    /**
     * With offset 5, the sound label's top is cursorY - 5 - symbol height - label height, and the
     * sound symbol sits half a symbol height below that; the volume label starts at cursorY + 10
     * and its symbol at cursorY + 15 + height/4. The arrows mark the selected row at its symbol's
     * centre, 35 px either side of cursorX.
     */
    private void drawLargeLayout(Graphics g, PlayerView cursor) {
        cursor.updatePosition(this.viewport, 0, 0);
        int cursorX = cursor.getX();
        int cursorY = cursor.getY();
        int offset = 5;
        int soundY = (cursorY - offset - soundSymbol.getBounds(0).height - optionFont.getCellHeight())
                + soundSymbol.getBounds(0).height / 2;
        int volumeY = cursorY + (offset << 1) + offset + volumeSymbol.getBounds(0).height / 4;
        optionFont.drawCell(g, 0, 0, cursorX, cursorY - offset - soundSymbol.getBounds(0).height - optionFont.getCellHeight(), Graphics.TOP | Graphics.HCENTER);
        soundSymbol.paint(g, cursorX, soundY);
        // Each symbol advances one frame per paint, so its animation runs at the drawing rate.
        soundSymbol.nextFrame();
        optionFont.drawCell(g, 1, 0, cursorX, cursorY + (offset << 1), Graphics.TOP | Graphics.HCENTER);
        volumeSymbol.paint(g, cursorX, volumeY);
        volumeSymbol.nextFrame();
        int arrowX = 0;
        int arrowY = 0;
        switch (this.menuSelection) {
            case 0: {
                arrowX = cursorX;
                arrowY = soundY + soundSymbol.getBounds(0).height / 2;
                break;
            }
            case 1: {
                arrowX = cursorX;
                arrowY = volumeY + volumeSymbol.getBounds(0).height / 2;
                break;
            }
            default:
                break;
        }
        drawBigArrowPair(g, arrowX + 35, arrowX - 35, arrowY);
    }

    /**
     * Sound-only layout: label above the symbol at the cursor, arrows 35 px either side of the
     * symbol's centre.
     */
    private void drawSimpleLayout(Graphics g, PlayerView cursor) {
        cursor.updatePosition(this.viewport, 0, 0);
        int cursorX = cursor.getX();
        int cursorY = cursor.getY();
        int offset = 5;
        optionFont.drawCell(g, 0, 0, cursorX, cursorY - offset - soundSymbol.getBounds(0).height / 2, Graphics.TOP | Graphics.HCENTER);
        soundSymbol.paint(g, cursorX, cursorY);
        soundSymbol.nextFrame();
        int arrowX = cursorX;
        int arrowY = cursorY + soundSymbol.getBounds(0).height / 2;
        drawBigArrowPair(g, arrowX + 35, arrowX - 35, arrowY);
    }

    /**
     * Volume-only layout: the symbol is raised 10 px, and the arrows sit 40 px either side of its
     * centre.
     */
    private void drawVolumeLayout(Graphics g, PlayerView cursor) {
        cursor.updatePosition(this.viewport, 0, 0);
        int cursorX = cursor.getX();
        int cursorY = cursor.getY();
        int offset = 5;
        optionFont.drawCell(g, 1, 0, cursorX, cursorY - offset - volumeSymbol.getBounds(0).height / 2, Graphics.TOP | Graphics.HCENTER);
        volumeSymbol.paint(g, cursorX, cursorY - (offset << 1));
        volumeSymbol.nextFrame();
        int arrowX = cursorX;
        int arrowY = cursorY - (offset << 1) + volumeSymbol.getBounds(0).height / 2;
        drawBigArrowPair(g, arrowX + 40, arrowX - 40, arrowY);
    }

    /**
     * Text wraps 5 px narrower than the panel; the new page becomes hud.helpText, and callers then
     * show it.
     */
    private void selectPage(int index) {
        int width = PlayerView.getInstance().getBounds(this.viewport).width - 5;
        this.pageIndex = (byte) index;
        String text = ShopScreen.joinLines(GameConfig.helpTexts[this.pageIndex]);
        this.hud.helpText = this.hud.helpView.createItem(text, width);
    }

    /**
     * The list scrolls first; LEFT and RIGHT turn pages without wrapping. Back is tested in its
     * own if, so it can start code 4 in the same frame as a page turn.
     */
    private void handlePageInput() {
        this.hud.scrollListByKeys();
        if (keys.wasPressed(Flags.LEFT)) {
            if (this.pageIndex > 0) {
                prevPage();
            }
        } else if (keys.wasPressed(Flags.RIGHT)) {
            int count = pageCount();
            if (this.pageIndex < count - 1) {
                nextPage();
            }
        }
        if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(4);
        }
    }

    /**
     * Rebuilds the text for the previous page and shows it in the panel's current bounds; the
     * caller checks pageIndex > 0.
     */
    public void prevPage() {
        PlayerView cursor = PlayerView.getInstance();
        selectPage(this.pageIndex - 1);
        this.hud.showPanel(this.hud.helpText, cursor.getBounds(this.viewport));
    }

    /**
     * Like prevPage, one page forward; the caller checks that a next page exists.
     */
    public void nextPage() {
        PlayerView cursor = PlayerView.getInstance();
        selectPage(this.pageIndex + 1);
        this.hud.showPanel(this.hud.helpText, cursor.getBounds(this.viewport));
    }

    /**
     * Starts the panel's slide-out; handlePanelInput finishes leaving once the panel reaches state
     * 0.
     */
    public void hideOverlay() {
        PlayerView.getInstance().slideOut();
    }

    private int pageCount() {
        return GameConfig.helpTexts.length;
    }

    /**
     * Draws three numberFont cells: total, cell 10, then page. Each index must lie within the
     * font's 13 cells.
     */
    public void drawPageNumber(Graphics g, int page, int total, int x, int y) {
        this.numberFont.drawRow(g, new int[]{total, 10, page}, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Only the back key is read; list scrolling comes from scrollListByKeys.
     */
    private void handleTextInput() {
        this.hud.scrollListByKeys();
        if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            this.button4.startCode(3);
        }
    }

    private void initInfoPanel(PlayerView cursor, int mode) {
        MenuItem panel = null;
        int width = cursor.getBounds(this.viewport).width - 5;
        switch (mode) {
            case 2: {
                selectPage(0);
                panel = this.hud.helpText;
                break;
            }
            case 3: {
                String text = ShopScreen.joinLines(GameConfig.copyrightInfo);
                this.hud.aboutText = this.hud.aboutView.createItem(text, width);
                panel = this.hud.aboutText;
                break;
            }
            default:
                break;
        }
        this.hud.setListStyle(0x5B3923, 0x393939, (byte) 0);
        this.hud.showPanel(panel, cursor.getBounds(this.viewport));
    }

    /**
     * Setup for states 9, 10 and 11: the panel starts sliding in, and its content is prepared
     * while it moves.
     */
    private void handlePanelAction(int mode) {
        PlayerView cursor = PlayerView.getInstance();
        cursor.slideIn();
        switch (mode) {
            case 1: {
                restoreSettings();
                break;
            }
            case 2: {
                initInfoPanel(cursor, 2);
                break;
            }
            case 3: {
                initInfoPanel(cursor, 3);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Keys are read only while the panel reports state 1. In states 6 and 7 it clears a flag and
     * refreshes help or about content; once state 7 ends at 0, control returns to play or to the
     * title, depending on returnToGame.
     */
    private void handlePanelInput(int mode) {
        PlayerView cursor = PlayerView.getInstance();
        switch (cursor.getState()) {
            case 1: {
                switch (mode) {
                    case 1: {
                        handleMenuInput();
                        break;
                    }
                    case 2: {
                        handlePageInput();
                        break;
                    }
                    case 3: {
                        handleTextInput();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 6: {
                cursor.setMoving(false);
                switch (mode) {
                    case 2: {
                        this.hud.setPanelContent(this.hud.helpText, cursor.getBounds(this.viewport));
                        break;
                    }
                    case 3: {
                        this.hud.setPanelContent(this.hud.aboutText, cursor.getBounds(this.viewport));
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 7: {
                cursor.setIdle(false);
                switch (mode) {
                    case 2: {
                        this.hud.setPanelContent(this.hud.helpText, cursor.getBounds(this.viewport));
                        break;
                    }
                    case 3: {
                        this.hud.setPanelContent(this.hud.aboutText, cursor.getBounds(this.viewport));
                        break;
                    }
                    default:
                        break;
                }
                if (cursor.getState() == 0) {
                    if (this.returnToGame) {
                        returnToPlay();
                    } else {
                        showTitle();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opened from play, the dimmed stage and the bottom buttons sit behind the panel and menuOpen
     * is set again each frame; opened from the title, the title background is drawn. The soft key
     * is hidden while the panel is busy moving.
     */
    private void drawPanelScreen(Graphics g, int mode, boolean fromGame) {
        PlayerView cursor = PlayerView.getInstance();
        if (this.returnToGame) {
            GameController.getInstance().paintStage(g);
            ShopScreen.fillBackground(g, 0, 60);
            this.menuOpen = true;
            drawBottomButtons(g);
        } else {
            drawBackground(g);
        }
        cursor.updatePosition(this.viewport, 0, 0);
        cursor.paint(g);
        switch (mode) {
            case 1: {
                cursor.drawShadow(g, optionIcon);
                drawPanelItem(g, cursor);
                break;
            }
            case 2: {
                cursor.drawShadow(g, helpIcon);
                this.hud.paintList(g);
                int count = pageCount();
                // Page numbers are shown one-based, so pageIndex 0 reads as page 1.
                cursor.drawPageNumber(g, this.pageIndex + 1, count);
                break;
            }
            case 3: {
                cursor.drawShadow(g, aboutIcon);
                this.hud.paintList(g);
                break;
            }
            default:
                break;
        }
        cursor.drawOverlay(g, arrowIcon);
        if (!cursor.isBusy()) {
            drawSoftKeys(g, (byte) 2, (byte) 4);
        }
    }

    /**
     * Releases the menu and level map images before play resumes, since the title screen is not drawn
     * during state 8.
     */
    public void startPlay() {
        clearMenuImages();
        BattleHud.getInstance().releaseColImages();
        if (this.tutorial != null) {
            this.tutorial.freeLastImage();
        }
        setState((byte) 8);
    }

    /**
     * Directions come in pairs that share one advance call; any direction outside 2..9 leaves the
     * walker as it is.
     */
    public void updateWalker(Walker entry) {
        switch (entry.getDirection()) {
            case 2:
            case 4: {
                entry.advance(true, (byte) 1);
                break;
            }
            case 3:
            case 5: {
                entry.advance(true, (byte) 0);
                break;
            }
            case 6:
            case 8: {
                entry.advance(false, (byte) 1);
                break;
            }
            case 7:
            case 9: {
                entry.advance(false, (byte) 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Also called from pauseGame during play; the selector is reset each time the menu opens.
     */
    public void openBottomMenu() {
        this.menuOpen = true;
        this.bottomMenu.reset();
        this.keyLocked = false;
    }

    public void returnToPlay() {
        setState((byte) 8);
    }

    /**
     * Ends the exit confirmation so the bottom menu takes UP and DOWN again.
     */
    public void clearConfirm(boolean move) {
        this.confirmingExit = false;
    }

    /**
     * Nothing acts directly: OK starts 35 or 18 on button1 and back starts 34 or 29 on button4,
     * depending on whether the exit confirmation is showing.
     */
    public void handleBottomMenu() {
        if (keys.wasPressed(Flags.DOWN)) {
            if (!this.confirmingExit) {
                this.bottomMenu.seekNext();
            }
        } else if (keys.wasPressed(Flags.UP)) {
            if (!this.confirmingExit) {
                this.bottomMenu.seekPrev();
            }
        } else if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            if (this.confirmingExit) {
                this.button1.startCode(35);
            } else {
                this.button1.startCode(18);
            }
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            if (this.confirmingExit) {
                this.button4.startCode(34);
            } else {
                this.button4.startCode(29);
            }
        }
    }

    /**
     * Runs the selected bottom-menu row. Resume, shop and replay close the menu; options and help
     * open a panel with returnToGame set, so the menu stays open behind it; exit only raises the
     * confirmation message that drawBottomMenu paints.
     */
    public void activateBottomAction() {
        int selected = this.bottomMenu.getCursor();
        switch (bottomMenuActions[selected]) {
            case 1: {
                GameController.getInstance().resumePlay();
                this.menuOpen = false;
                break;
            }
            case 2: {
                ShopScene.getInstance().init(false);
                this.menuOpen = false;
                break;
            }
            case 3: {
                openOptionsScreen(true);
                break;
            }
            case 4: {
                openHelpScreen(true);
                break;
            }
            case 7: {
                confirmingExit = true;
                ShopScreen.getInstance().setMessage("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f");
                break;
            }
            case 8: {
                GameController.getInstance().replayStage();
                this.menuOpen = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The stage is not drawn here; this paints a fill, the buttons and, while confirming, the
     * message, plus button1 and button4.
     */
    public void drawBottomMenu(Graphics g) {
        ShopScreen.fillBackground(g, 0, 60);
        drawBottomButtons(g);
        if (this.confirmingExit) {
            ShopScreen.getInstance().paint(g);
        }
        drawSoftKeys(g, (byte) 1, (byte) 1);
        drawSoftKeys(g, (byte) 2, (byte) 4);
    }

    /**
     * Draws the small arrow pair at the two x values on one baseline y.
     */
    public void drawArrowPair(Graphics g, int leftX, int rightX, int y) {
        this.smallLeftArrow.draw(g, leftX, y, 0);
        this.smallRightArrow.draw(g, rightX, y, 0);
    }

    public void drawBigArrowPair(Graphics g, int leftX, int rightX, int y) {
        this.leftArrow.draw(g, leftX, y, 0);
        this.rightArrow.draw(g, rightX, y, 0);
    }

    private void resetProgress() {
        this.loadProgress = 0;
    }

    private void loadDataFilesOnce() {
        if (!this.dataFilesLoaded) {
            loadDataFiles();
            this.dataFilesLoaded = true;
        }
    }

    private void initTextPanels() {
        if (!this.textPanelsReady) {
            BattleUnit.initMasks();
            this.hud.initViews();
            this.textPanelsReady = true;
        }
    }

    private void initLayouts() {
        if (!this.layoutsReady) {
            initGameData();
            initMenuLayouts();
            loadArrows();
            this.layoutsReady = true;
        }
    }

    /**
     * Each call runs the step for the current value, then adds 5. Values 0 to 95 take 20 calls and
     * the 21st, at 100, calls finishLoading. Values with no case only move the bar.
     */
    private void advanceLoading() {
        if (this.loadProgress != 100) {
            switch (this.loadProgress) {
                case 5: {
                    // At step 5 the menu music starts, and the saved level is applied only when
                    // sound is enabled.
                    GameController.resumeSounds();
                    if (GameConfig.soundEnabled) {
                        GameController.playMusicPair("/r4", "menu.mid", 1);
                        GameController.setSoundVolume(SaveData.optionLevel);
                    }
                    break;
                }
                case 10: {
                    loadDataFilesOnce();
                    break;
                }
                case 20: {
                    initTextPanels();
                    break;
                }
                case 30: {
                    loadMenuImages();
                    break;
                }
                case 40: {
                    BattleHud.getInstance().loadColImages();
                    break;
                }
                case 50: {
                    initLayouts();
                    break;
                }
                case 65: {
                    loadOptionImages();
                    break;
                }
                case 70: {
                    // The two panels are drawn by drawInfoScreen in state 24.
                    this.headerPanel = HudPanel.create(190);
                    this.footerPanel = HudPanel.create(190);
                    break;
                }
                case 90: {
                    // In stage 2 the tutorial is built here and its image loaded;
                    // handleMenuAction's entries 6 and 11 use it, so they rely on this step.
                    if (GameConfig.stage == 2) {
                        initTutorial();
                        this.tutorial.loadLastImage();
                    }
                    break;
                }
                default:
                    break;
            }
            this.loadProgress += 5;
        } else {
            finishLoading();
        }
    }

    /**
     * The bar shows the progress left by the last step.
     */
    public void drawLoadingBar(Graphics g) {
        Draw.drawBackdrop(g);
        drawProgressFill(g, this.loadProgress);
    }

    /**
     * The menu cursor is reset before the title state starts.
     */
    private void finishLoading() {
        this.mainMenu.reset();
        setState((byte) 5);
    }

    /**
     * A 120 × 2 bar centred 52 px above the bottom; the fill is 120 · value / 100 wide, so 45
     * gives 54 px.
     */
    private void drawProgressFill(Graphics g, int value) {
        int w = 120;
        int h = 2;
        int fillW = w * value / 100;
        int fillH = 2;
        int bgColor = 11305563;
        int fillColor = 14996656;
        int x = (Config.screenWidth - w) / 2;
        int y = Config.screenHeight - 52;
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);
        g.setColor(fillColor);
        g.fillRect(x, y, fillW, fillH);
    }

    /**
     * State 24 starts the logo fade from 0; logoFade is built only when Config.useAlpha is set and
     * the stage is not 1.
     */
    private void resetLogoFade() {
        this.logoFade.setAlpha(0);
    }

    /**
     * Alpha rises 20 per frame, so after 13 updates it reaches 260 ≥ 255 and the title opens with
     * its menu cursor reset.
     */
    private void updateLogoFade() {
        int a = this.logoFade.getAlpha();
        a += 20;
        this.logoFade.setAlpha(a);
        if (this.logoFade.getAlpha() >= 255) {
            setState((byte) 5);
            this.mainMenu.reset();
        }
    }

    /**
     * Panels, cover and fading logo are drawn in that order, so the logo ends up on top.
     */
    private void drawInfoScreen(Graphics g) {
        this.headerPanel.paint(g);
        drawCover(g);
        this.footerPanel.paint(g);
        this.logoFade.drawWithAnchor(g, Config.centerX, topMargin, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Menu music starts only if nothing is already playing.
     */
    private void startTitle() {
        if (GameController.isMusicIdle()) {
            GameController.playMusic("menu.mid", -1);
        }
        initSlideIn();
        initSlideOut();
        // slideInPending is static and starts true, and this class only clears it, so here the slide-in
        // plays only until the first slide completes.
        if (slideInPending) {
            startSlideIn();
        }
    }

    private void initSlideIn() {
        if (this.slideIn == null) {
            this.slideIn = new Walker();
            this.slideIn.setX(Config.centerX);
        }
    }

    /**
     * Slides the walker by -80 from its current x with 40 and 30, and sets direction 2, the case
     * updateSlides advances.
     */
    private void startSlideIn() {
        int amount = -80;
        int left = this.slideIn.getX();
        this.slideIn.slide(amount, left, 40, 30, (byte) 2);
    }

    private void initSlideOut() {
        if (this.slideOut == null) {
            this.slideOut = new Walker();
            this.slideOut.setX(-150);
        }
    }

    /**
     * Entered through state 26: slides by Config.centerX from the walker's x with -40 and -30 and
     * direction 5, which updateSlides advances until it reports 1.
     */
    private void startSlideOut() {
        int amount = Config.centerX;
        int right = this.slideOut.getX();
        this.slideOut.slide(amount, right, -40, -30, (byte) 5);
    }

    /**
     * Menu input is ignored until the slide-in has finished.
     */
    private void updateTitle() {
        if (slideInPending) {
            updateSlides();
        } else {
            handleTitleInput();
        }
    }

    /**
     * Drives the title slides. When the slide-in reports direction 1 it has ended: slideInPending is
     * cleared, so updateTitle hands control to menu input. When the slide-out ends, the
     * level map state opens.
     */
    private void updateSlides() {
        switch (this.slideIn.getDirection()) {
            case 1: {
                slideInPending = false;
                this.slideIn.setDirection((byte) 0);
                break;
            }
            case 2: {
                this.slideIn.advance(true, (byte) 1);
                break;
            }
            default:
                break;
        }
        switch (this.slideOut.getDirection()) {
            case 1: {
                this.slideOut.setDirection((byte) 0);
                openLevelMap();
                break;
            }
            case 5: {
                this.slideOut.advance(true, (byte) 1);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Entry 11 acts at once through handleMenuAction; every other entry starts code 17 on button1.
     */
    private void handleTitleInput() {
        if (keys.wasPressed(Flags.DOWN)) {
            this.mainMenu.advance(1);
        } else if (keys.wasPressed(Flags.UP)) {
            this.mainMenu.retreat(1);
        } else if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            int cursor = this.mainMenu.getCursor();
            if (mainMenuActions[cursor] == 11) {
                handleMenuAction();
            } else {
                this.button1.startCode(17);
            }
        }
    }

    /**
     * Shared by the title (5) and the slide-out (26); only button1 is offered.
     */
    private void drawTitleScreen(Graphics g) {
        drawBackground(g);
        drawSoftKeys(g, (byte) 1, (byte) 1);
    }

    private void drawBackground(Graphics g) {
        boolean blocked;
        Draw.drawBackdrop(g);
        drawCover(g);
        drawMiniLogo(g);
        // Once the slide-out has finished, menu rows are not drawn. This covers the tick before
        // the level map state takes over.
        if (this.slideOut.getDirection() == 1) {
            return;
        }
        drawMenuItems(g, this.mainMenuLayout, mainMenuActions);
        // During the slide-in, the arrows appear only once it reports finished; after it, they are
        // hidden while the slide-out runs.
        if (slideInPending) {
            blocked = this.slideIn.getDirection() == 1;
            if (blocked) {
                drawMenuHighlight(g, this.mainMenuLayout, 16);
            }
        } else {
            blocked = this.slideOut.getDirection() == 5;
            if (!blocked) {
                drawMenuHighlight(g, this.mainMenuLayout, 16);
            }
        }
    }

    /**
     * Only rows in the selector's visible window are drawn, each one cell lower than the last.
     * While a slide runs, even rows take the walker's x and odd rows its mirror around the centre:
     * with centerX 120 and offset 40, even rows are at 40 and odd rows at 200.
     */
    public void drawMenuItems(Graphics g, Carousel menu, byte[] entries) {
        SlidingWindow selector = menu.getSelector();
        int start = selector.getWindowStart();
        int end = selector.getWindowEnd();
        int x = menu.getCenterX();
        int y = menu.getOriginY();
        int anchor = Graphics.TOP | Graphics.HCENTER;
        int step = menu.getCellSize();
        for (int i = start; i <= end; i++) {
            byte id = entries[i];
            if (slideInPending && this.slideIn.getDirection() == 2) {
                if (i % 2 == 0) {
                    x = this.slideIn.getOffsetX();
                } else {
                    x = (Config.centerX * 2) - this.slideIn.getOffsetX();
                }
            }
            if (this.slideOut.getDirection() == 5) {
                if (i % 2 == 0) {
                    x = this.slideOut.getOffsetX();
                } else {
                    x = (Config.centerX * 2) - this.slideOut.getOffsetX();
                }
            }
            drawMenuBorder(g, x, y);
            // The label is the entry's menuFont cell, 7 px below the border's top; menuFont has 12
            // cells, so ids 0..11 are usable.
            menuFont.drawCell(g, id, 0, x, y + 7, anchor);
            y += step;
        }
    }

    public void drawMenuBorder(Graphics g, int x, int y) {
        this.menuBorder.paint(g, x, y);
    }

    /**
     * Arrows sit half the border width plus offset from the centre: a 100 px border with offset 16
     * puts them 66 px either side.
     */
    public void drawMenuHighlight(Graphics g, Carousel menu, int offset) {
        int centerX = menu.getCenterX();
        int w = this.menuBorder.getBounds(0).width / 2;
        drawArrowPair(g, centerX - (w + offset), centerX + (w + offset), menu.getSelectedCenter());
    }

    public void drawCover(Graphics g) {
        g.drawImage(coverImage, Config.centerX, Config.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public void drawBottomButtons(Graphics g) {
        drawMenuItems(g, this.bottomLayout, bottomMenuActions);
        drawMenuHighlight(g, this.bottomLayout, 16);
    }

    /**
     * Main-menu dispatch by action id. Continue needs a save record: without one it shows a
     * message in state 27, with one it loads the open levels and starts the slide-out (26), which
     * leads to the level map.
     */
    public void handleMenuAction() {
        int selected = this.mainMenu.getCursor();
        switch (mainMenuActions[selected]) {
            case 0: {
                confirmNewGame();
                break;
            }
            case 1: {
                if (!SaveData.getHasRecord()) {
                    this.hud.setMessage("\u9700\u5b8c\u6210\u7b2c\u4e00\u4e2aBOSS\u4efb\u52a1");
                    setState((byte) 27);
                } else {
                    SaveData.getInstance().loadLevelOpen();
                    setState((byte) 26);
                }
                break;
            }
            case 3: {
                openOptionsScreen(false);
                break;
            }
            case 4: {
                openHelpScreen(false);
                break;
            }
            case 5: {
                openAboutScreen();
                break;
            }
            case 6: {
                // In stage 2 the exit entry opens the tutorial screen instead; tutorial exists
                // there because loading step 90 created it.
                if (GameConfig.stage == 2) {
                    setState((byte) 33);
                    tutorial.setState((byte) 6);
                } else {
                    openExitPrompt();
                }
                break;
            }
            case 11: {
                tutorial.openChannel();
                break;
            }
            default:
                break;
        }
    }

    private void openLevelMap() {
        setState((byte) 6);
    }

    /**
     * A new game over an existing record asks first (state 25); otherwise stage 1, level 1 starts
     * at once.
     */
    private void confirmNewGame() {
        if (SaveData.getHasRecord()) {
            ShopScreen.getInstance().setMessage("\u65b0\u6e38\u620f\u4f1a\u6e05\u7a7a\u6240\u6709\u8bb0\u5f55\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
            setState((byte) 25);
        } else {
            GameController.getInstance().enterStageFromMenu(1, 1);
        }
    }

    /**
     * returnToGame decides what the panel draws behind it and where it returns when closed.
     */
    public void openOptionsScreen(boolean fromGame) {
        this.returnToGame = fromGame;
        setState((byte) 9);
    }

    public void openHelpScreen(boolean fromGame) {
        this.returnToGame = fromGame;
        setState((byte) 10);
    }

    public void openAboutScreen() {
        setState((byte) 11);
    }

    private void openExitPrompt() {
        setState((byte) 13);
    }

    /**
     * Options are saved before the exit call.
     */
    public void saveAndExit() {
        SaveData.saveOptions();
        GameController.resumeSounds();
        GameMidlet.getInstance().exit();
    }

    public void showTitle() {
        setState((byte) 5);
    }

    /**
     * Mode 1 wraps the last storyText entry into a full-screen text box; mode 2 starts the closing
     * line at the bottom edge.
     */
    private void setScreenMode(byte mode) {
        switch (mode) {
            case 1: {
                String info = GameConfig.storyText[GameConfig.storyText.length - 1];
                int width = ShopScreen.textWrapWidth();
                this.hud.storyText = this.hud.storyView.createItem(info, width);
                this.hud.setListStyle(0xD2D59D, 0x393939, (byte) 0);
                Rect rect = new Rect(0, 0, Config.screenWidth, Config.screenHeight);
                this.hud.textBox.setBounds(rect);
                this.hud.textBox.setContent(this.hud.storyText);
                this.hud.textBox.refresh();
                break;
            }
            case 2: {
                this.textY = (short) Config.screenHeight;
                break;
            }
            default:
                break;
        }
        this.screenMode = mode;
    }

    /**
     * The closing image is loaded for every stage but 1; without it drawThanksScreen shows text
     * instead.
     */
    private void startThanksScreen() {
        if (GameConfig.stage != 1) {
            loadGfImage();
        }
        setScreenMode((byte) 1);
    }

    private void loadGfImage() {
        String[] files = new String[]{"gf.png"};
        ResourceEntry[] entries = new ResourceLoader2("/r0", false).loadEntries(files);
        this.gfImage = entries[0].getImage();
    }

    private void updateThanksScreen() {
        switch (this.screenMode) {
            case 1: {
                updateEndingText();
                break;
            }
            case 2: {
                updateTextScroll();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The text box scrolls by -1 each frame, -3 with DOWN held and +3 with UP held; once it
     * reports finished, phase 2 begins.
     */
    private void updateEndingText() {
        int dir = -1;
        if (keys.isDown(Flags.DOWN)) {
            dir -= 2;
        } else if (keys.isDown(Flags.UP)) {
            dir += 4;
        }
        this.hud.textBox.scrollBy(dir);
        if (this.hud.textBox.isFinished()) {
            setScreenMode((byte) 2);
        }
    }

    /**
     * The closing line moves 2 px up per frame, 4 with DOWN held, and 2 px back down with UP held,
     * and is clamped at screenTop. From 320 down to 40 that takes 140 frames unassisted; once
     * there, any key resets the game.
     */
    private void updateTextScroll() {
        if (this.textY > screenTop) {
            int dir = -2;
            if (keys.isDown(Flags.DOWN)) {
                dir -= 2;
            } else if (keys.isDown(Flags.UP)) {
                dir += 4;
            }
            this.textY += dir;
            if (this.textY <= screenTop) {
                this.textY = screenTop;
            }
        } else if (keys.anyPressed()) {
            clearThanksImage();
            GameController.getInstance().resetGame();
        }
    }

    private void clearThanksImage() {
        this.gfImage = null;
    }

    /**
     * Without the image the text is drawn on black at textY; with it the image is centred on textY
     * over white.
     */
    private void drawThanksScreen(Graphics g) {
        switch (this.screenMode) {
            case 1: {
                Draw.drawBackdrop(g);
                this.hud.paintList(g);
                break;
            }
            case 2: {
                if (this.gfImage == null) {
                    Draw.fillScreen(g, 0);
                    Draw.drawText(g, "\u795d\u60a8\u6e38\u620f\u6109\u5feb!", Config.centerX, this.textY, 0xFFD700, 0, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    Draw.fillScreen(g, 0xFFFFFF);
                    g.drawImage(this.gfImage, Config.centerX, this.textY, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Setup for state 13: only the confirmation message, which drawExitPrompt paints over the
     * title background.
     */
    private void showExitPrompt() {
        this.hud.setMessage("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f");
    }

    /**
     * OK saves and exits; back returns to the title.
     */
    private void handleExitKey() {
        if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            saveAndExit();
        } else if (keys.wasPressed(Flags.BACK) || isKeyPressed(Flags.BACK)) {
            showTitle();
        }
    }

    private void drawExitPrompt(Graphics g) {
        drawBackground(g);
        this.hud.paint(g);
        drawSoftKeys(g, (byte) 1, (byte) 1);
        drawSoftKeys(g, (byte) 2, (byte) 2);
    }

    /**
     * Side 1 is the left soft key unless Config.swapSoftKeys, and side 2 mirrors it, each inset
     * 6 px from its edge. An unknown side or action draws nothing.
     */
    public void drawSoftKeys(Graphics g, byte side, byte action) {
        int startX;
        int footerY = Config.screenHeight - 0;
        int anchor;
        switch (side) {
            case 1: {
                if (Config.swapSoftKeys) {
                    startX = Config.screenWidth - 6;
                    anchor = Graphics.BOTTOM | Graphics.RIGHT;
                } else {
                    startX = 6;
                    anchor = Graphics.BOTTOM | Graphics.LEFT;
                }
                break;
            }
            case 2: {
                if (Config.swapSoftKeys) {
                    startX = 6;
                    anchor = Graphics.BOTTOM | Graphics.LEFT;
                } else {
                    startX = Config.screenWidth - 6;
                    anchor = Graphics.BOTTOM | Graphics.RIGHT;
                }
                break;
            }
            default:
                return;
        }
        SpriteAnimator button = null;
        switch (action) {
            case 1: {
                button = this.button1;
                break;
            }
            case 2: {
                button = this.button2;
                break;
            }
            case 3: {
                button = this.button3;
                break;
            }
            case 4: {
                button = this.button4;
                break;
            }
            case 5: {
                button = this.button5;
                break;
            }
            default:
                return;
        }
        button.draw(g, startX, footerY, anchor);
    }

    /**
     * Maps codes 1..4 to their buttons; any other code, 5 included, returns null.
     */
    public SpriteAnimator getButton(byte action) {
        SpriteAnimator button = null;
        switch (action) {
            case 1: {
                button = this.button1;
                break;
            }
            case 2: {
                button = this.button2;
                break;
            }
            case 3: {
                button = this.button3;
                break;
            }
            case 4: {
                button = this.button4;
                break;
            }
            default:
                break;
        }
        return button;
    }

    /**
     * Stage 1 has no logo, and a logo freed by clearMenuImages is skipped.
     */
    public void drawMiniLogo(Graphics g) {
        if (GameConfig.stage == 1) {
            return;
        }
        if (this.gameLogo != null) {
            g.drawImage(this.gameLogo, Config.centerX, topMargin, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Touch input only. OK is a 52 × 40 zone at the bottom-left corner and BACK one at the
     * bottom-right. With cheats on, only these two are checked; otherwise codes 100..106 are also
     * tested. 100 counts as pressed whenever touch is active, and 102, 104, 105 and 106 use
     * BattleHud.layoutRects rows 0, 2, 3 and 4 as x, y, width, height.
     */
    public boolean isKeyPressed(long key) {
        if (!Config.hasPointerInput) {
            return false;
        }
        boolean pressed = false;
        if (keys.isActive()) {
            if (key == Flags.OK) {
                if (keys.contains(0, Config.screenHeight - 40, 52, 40)) {
                    pressed = true;
                }
            } else if (key == Flags.BACK && keys.contains(Config.screenWidth - 52, Config.screenHeight - 40, 52, 40)) {
                pressed = true;
            }
            if (GameConfig.cheatEnabled) {
                return pressed;
            }
            // Codes 100-106 are the on-screen touch buttons
            if (key == 101L) {
                // A 42 × 20 zone centred at the bottom edge.
                if (keys.contains(Config.centerX - 21, Config.screenHeight - 20, 42, 20)) {
                    pressed = true;
                }
            } else if (key == 100L) {
                pressed = true;
            } else if (key == 102L) {
                // Codes 102 and 105 also need canOpenKey; a hit starts code 99 on the matching
                // digit key animator.
                if (canOpenKey(key) && keys.contains(BattleHud.layoutRects[0][0], BattleHud.layoutRects[0][1], BattleHud.layoutRects[0][2],
                        BattleHud.layoutRects[0][3])) {
                    BattleHud.digitKey0.startCode(99);
                    pressed = true;
                }
            } else if (key == 104L) {
                if (keys.contains(BattleHud.layoutRects[2][0], BattleHud.layoutRects[2][1], BattleHud.layoutRects[2][2], BattleHud.layoutRects[2][3])) {
                    BattleHud.digitKey3.startCode(99);
                    pressed = true;
                }
            } else if (key == 105L) {
                if (canOpenKey(key) && keys.contains(BattleHud.layoutRects[3][0], BattleHud.layoutRects[3][1], BattleHud.layoutRects[3][2],
                        BattleHud.layoutRects[3][3])) {
                    BattleHud.digitKey7.startCode(99);
                    pressed = true;
                }
            } else if (key == 106L && keys.contains(BattleHud.layoutRects[4][0], BattleHud.layoutRects[4][1], BattleHud.layoutRects[4][2], BattleHud.layoutRects[4][3])) {
                BattleHud.digitKey9.startCode(99);
                pressed = true;
            }
        }
        return pressed;
    }

    /**
     * Code 105 needs power of at least 6 and no power-up in effect, and code 102 needs at least 2;
     * any other code is allowed. With power 4, 102 passes and 105 fails.
     */
    public static boolean canOpenKey(long key) {
        BattleUnit stage = GameData.getInstance().player;
        if (key == 105L) {
            if (stage.power.getValue() < 6) {
                return false;
            }
            if (stage.isPoweredUp()) {
                return false;
            }
        }
        if (key == 102L && stage.power.getValue() < 2) {
            return false;
        }
        return true;
    }

    /**
     * Built once with a 12-row window over every stageIds entry, so the cursor is kept between
     * visits.
     */
    private void initStageList() {
        if (this.stageList == null) {
            this.stageList = new SlidingWindow(GameConfig.stageIds.length, 12);
        }
    }

    /**
     * UP and DOWN move the cursor; OK starts code 6 on button1.
     */
    private void handleStageListKey() {
        if (keys.wasPressed(Flags.UP)) {
            this.stageList.seekPrev();
        } else if (keys.wasPressed(Flags.DOWN)) {
            this.stageList.seekNext();
        } else if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            this.button1.startCode(6);
        }
    }

    /**
     * Each stageIds row holds a stage and a level, and the row under the cursor is entered.
     */
    public void enterSelectedStage() {
        int selected = this.stageList.getCursor();
        byte stage = GameConfig.stageIds[selected][0];
        byte level = GameConfig.stageIds[selected][1];
        GameController.getInstance().enterStageFromMenu(stage, level);
    }

    /**
     * Shows 12 rows at most, 20 px apart, centred on shiftedCenterY(0), so the top row is 12 · 20 / 2 =
     * 120 px above it. Each row reads "stage_level", and the selected row is green.
     */
    private void drawStageList(Graphics g) {
        String line;
        Draw.drawBackdrop(g);
        SlidingWindow list = this.stageList;
        int lineH = 20;
        int y = this.hud.shiftedCenterY(0) - (list.getWindowSize() * lineH) / 2;
        int start = list.getWindowStart();
        int end = list.getWindowEnd();
        int selected = list.getCursor();
        int x = Config.centerX;
        for (int i = start; i <= end; i++) {
            int lineY = y + (i - start) * lineH;
            int color = i == selected ? 0x00FF00 : 0xFFFFFF;
            byte stage = GameConfig.stageIds[i][0];
            byte level = GameConfig.stageIds[i][1];
            line = new StringBuffer().append("").append(stage).append("_").append(level).toString();
            g.setColor(color);
            g.drawString(line, x, lineY, Graphics.BASELINE | Graphics.HCENTER);
        }
        drawSoftKeys(g, (byte) 1, (byte) 1);
    }

    /**
     * The five soft-key animators use frames 0..4 of one sprite and share ActionRunner as their
     * listener, so startCode on any of them reports to the runner.
     */
    public void loadButtons() {
        String[] files = new String[]{
            "button.png", "button.sprite"
        };
        ResourceLoader2 loader = new ResourceLoader2("/r1", false);
        ResourceEntry[] entries = loader.loadEntries(files);
        Image image = entries[0].getImage();
        SpriteData sd = new SpriteData(entries[1]);
        this.buttonSprite = new PieceSprite(image, sd);
        ActionRunner runner = ActionRunner.getInstance();
        this.button1 = new SpriteAnimator(this.buttonSprite, 0, false);
        this.button2 = new SpriteAnimator(this.buttonSprite, 1, false);
        this.button3 = new SpriteAnimator(this.buttonSprite, 2, false);
        this.button4 = new SpriteAnimator(this.buttonSprite, 3, false);
        this.button5 = new SpriteAnimator(this.buttonSprite, 4, false);
        this.button1.setListener(runner);
        this.button2.setListener(runner);
        this.button3.setListener(runner);
        this.button4.setListener(runner);
        this.button5.setListener(runner);
    }

    /**
     * The big up/down pair uses the big-arrow sprite; the other six animators all use the
     * small-arrow sprite. All eight share the ActionRunner listener.
     */
    public void loadArrows() {
        String[] files = new String[]{
            "smallArrow.png", "smallArrow.sprite", "bigArrow.png", "bigArrow.sprite"
        };
        ResourceLoader2 loader = new ResourceLoader2("/r1", false);
        ResourceEntry[] entries = loader.loadEntries(files);
        Image image = entries[0].getImage();
        SpriteData sd = new SpriteData(entries[1]);
        PieceSprite smallArrowSprite = new PieceSprite(image, sd);
        image = entries[2].getImage();
        sd = new SpriteData(entries[3]);
        PieceSprite bigArrowSprite = new PieceSprite(image, sd);
        ActionRunner runner = ActionRunner.getInstance();
        this.smallLeftArrow = new SpriteAnimator(smallArrowSprite, 0, 0, true);
        this.smallRightArrow = new SpriteAnimator(smallArrowSprite, 0, 0, false);
        this.smallLeftArrow.setListener(runner);
        this.smallRightArrow.setListener(runner);
        this.leftArrow = new SpriteAnimator(smallArrowSprite, 0, 0, true);
        this.rightArrow = new SpriteAnimator(smallArrowSprite, 0, 0, false);
        this.leftArrow.setListener(runner);
        this.rightArrow.setListener(runner);
        this.upArrow = new SpriteAnimator(smallArrowSprite, 0, 0, false);
        this.downArrow = new SpriteAnimator(smallArrowSprite, 0, 0, true);
        this.upArrow.setListener(runner);
        this.downArrow.setListener(runner);
        this.bigUpArrow = new SpriteAnimator(bigArrowSprite, 0, 1, false);
        this.bigDownArrow = new SpriteAnimator(bigArrowSprite, 0, 1, true);
        this.bigUpArrow.setListener(runner);
        this.bigDownArrow.setListener(runner);
    }

    /**
     * Static and run at loading step 65. The icons, optionFont and arrowIcon are kept once loaded,
     * but both option symbols are rebuilt on every call. optionFont cell 0 is the sound label and
     * cell 1 the volume label.
     */
    public static void loadOptionImages() {
        String[] files = new String[]{
            "help.png", "about.png", "option.png", "optionText.png", "optionSymbol1.png", "optionSymbol1.sprite", "optionSymbol2.png", "optionSymbol2.sprite", "arrow.png"
        };
        ResourceLoader2 loader = new ResourceLoader2("/r1", false);
        ResourceEntry[] entries = loader.loadEntries(files);
        if (helpIcon == null) {
            helpIcon = entries[0].getImage();
        }
        if (aboutIcon == null) {
            aboutIcon = entries[1].getImage();
        }
        if (optionIcon == null) {
            optionIcon = entries[2].getImage();
        }
        if (optionFont == null) {
            optionFont = ImageGrid.fromCellCount(entries[3].getImage(), 2, 1);
        }
        Image image = entries[4].getImage();
        SpriteData sd = new SpriteData(entries[5]);
        volumeSymbol = new PieceSprite(image, sd);
        Image image2 = entries[6].getImage();
        SpriteData sd2 = new SpriteData(entries[7]);
        soundSymbol = new PieceSprite(image2, sd2);
        if (arrowIcon == null) {
            arrowIcon = entries[8].getImage();
        }
    }

    /**
     * gameLogo is skipped in stage 1, and logoFade is built from it only on devices with alpha
     * support. Every other image is cached after its first load.
     */
    public void loadMenuImages() {
        String[] files = new String[]{
            "cover.png"
        };
        ResourceLoader2 loader = new ResourceLoader2("/r1", false);
        ResourceEntry[] entries = loader.loadEntries(files);
        if (this.coverImage == null) {
            this.coverImage = entries[0].getImage();
        }
        files = new String[]{
            "gameLogo.png",
            "mainMenu.png",
            "menuItemBorder.png", "menuItemBorder.sprite",
            "board.png", "board.sprite",
            "nums.png"
        };

        entries = loader.loadEntries(files);
        if (GameConfig.stage != 1 && this.gameLogo == null) {
            this.gameLogo = entries[0].getImage();
            if (this.logoFade == null && Config.useAlpha) {
                this.logoFade = AlphaImage.fromImage(this.gameLogo);
            }
        }

        if (menuFont == null) {
            menuFont = ImageGrid.fromCellCount(entries[1].getImage(), 12, 1);
        }
        if (this.menuBorder == null) {
            Image image = entries[2].getImage();
            SpriteData sd = new SpriteData(entries[3]);
            this.menuBorder = new PieceSprite(image, sd);
        }

        if (PlayerView.board == null) {
            Image image = entries[4].getImage();
            SpriteData sd = new SpriteData(entries[5]);
            PlayerView.board = new PieceSprite(image, sd);
        }
        if (this.numberFont == null) {
            this.numberFont = ImageGrid.fromCellCount(entries[6].getImage(), 1, 13);
        }
    }

    /**
     * Only the cover and logo are dropped; loadMenuImages loads them again when they are null.
     */
    public void clearMenuImages() {
        this.coverImage = null;
        this.gameLogo = null;
    }

    /**
     * Full-screen image allocated once and reused.
     */
    private void createBuffer() {
        if (this.offscreenImage == null) {
            this.offscreenImage = Image.createImage(Config.screenWidth, Config.screenHeight);
            this.offscreenGraphics = this.offscreenImage.getGraphics();
        }
    }

    /**
     * The whole frame, pause screen included, is drawn offscreen and then copied at the top-left
     * corner.
     */
    private void drawBuffered(Graphics g) {
        drawByState(this.offscreenGraphics);
        g.drawImage(this.offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * State 32 shows a StartScreen built with the sound setting; drawDialog reads its result.
     */
    private void initDialog() {
        this.dialog = new StartScreen(GameConfig.soundEnabled);
    }

    private void updateDialog() {
        this.dialog.update();
    }

    /**
     * The result is checked after painting: when the dialog finishes, its downloading flag turns
     * music on or off, and then the loading bar starts.
     */
    private void drawDialog(Graphics g) {
        this.dialog.paint(g);
        if (this.dialog.isFinished()) {
            if (this.dialog.downloading) {
                enableMusic();
            } else {
                disableMusic();
            }
            this.dialog = null;
            returnToMainMenu();
        }
    }

    /**
     * The tutorial gets the full screen width and all but the bottom 24 px.
     */
    private void initTutorial() {
        Rect rect = new Rect();
        rect.x = 0;
        rect.width = Config.screenWidth;
        rect.y = 0;
        rect.height = Config.screenHeight - 24;
        this.tutorial = new StartScreen(rect);
    }

    private void skipDraw() {
    }

    private void updateTutorial() {
        this.tutorial.update();
    }

    private void drawTutorial(Graphics g) {
        this.tutorial.paint(g);
    }

    /**
     * Shown in stage 5 over every screen, 2 px above the bottom edge.
     */
    public void drawBetaText(Graphics g) {
        Draw.drawText(g, new StringBuffer().append(GameConfig.versionTag).append("\u4e13\u7528").toString(), Config.centerX, Config.screenHeight - 2, 0xFFD700,
                0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * State 23: only OK is read, and it resets the game.
     */
    private void confirmExitKey() {
        if (keys.wasPressed(Flags.OK) || isKeyPressed(Flags.OK)) {
            GameController.getInstance().resetGame();
        }
    }

    /**
     * Four lines around Config.topY, spaced lineHeight + 2 apart: two above it in one colour, two
     * below in another, with button1 as the only soft key.
     */
    private void drawBetaNotice(Graphics g) {
        Draw.drawBackdrop(g);
        int x = Config.centerX;
        int y = Config.topY;
        int dy = Draw.lineHeight + 2;
        int anchor = Graphics.BOTTOM | Graphics.HCENTER;
        g.setColor(0xFFD700);
        g.drawString("\u6b64\u4e3a\u5c1a\u6e38\u6d4b\u8bd5\u7248\u672c", x, y - (dy << 1), anchor);
        g.drawString(new StringBuffer().append("\u53ea\u9650\u4e8e").append(GameConfig.versionTag).append("\u516c\u53f8\u4f7f\u7528").toString(), x, y - dy, anchor);
        g.setColor(0xFF0000);
        g.drawString("\u5982\u60a8\u4ece\u5176\u5b83\u6e20\u9053\u83b7\u5f97", x, y + dy, anchor);
        g.drawString("\u8bf7\u52ff\u8f6c\u53d1\uff0c\u8c22\u8c22\u5408\u4f5c\uff01", x, y + (dy << 1), anchor);
        drawSoftKeys(g, (byte) 1, (byte) 1);
    }
}
