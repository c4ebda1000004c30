/*
 * Runs one game stage as a byte state machine. setState does the setup for a new state, and
 * updateScene and paintScene then dispatch each frame by the same codes. Loading is spread over
 * frames in steps of five: the level file, tiles, sprites and UI are read in a fixed order, and
 * runStageStart then resets effects, places the camera and opens a wipe into play. During play,
 * updateWorld advances the script or the player, then the movers, effects, HUD and camera. Script
 * commands arrive as ActionNode objects through runCommand and checkCommand. Exits go through a
 * wipe (state 13) whose wipeMode picks the continue screen, the tally or the next stage. Sound
 * runs on two static loader threads.
 */
package game;

import app.tilemap.ScrollBuffer;
import app.tilemap.Shaker;
import app.tilemap.TileLayer;
import app.tilemap.Viewport;
import app.core.ArrayUtil;
import app.core.ColorBar;
import app.core.Config;
import app.core.CoordMapper;
import app.core.Draw;
import app.core.ImageGrid;
import app.core.Input;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.ResourceLoaderThread;
import app.core.SpriteData;
import app.input.Flags;
import app.menu.MenuListener;

import game.actor.GaugeActor;
import game.actor.ItemActor;
import game.actor.PatrolTask;
import game.actor2.ActorSprite;
import game.actor2.BattleUnit;
import game.actor2.GameScreen;
import game.actor2.GameState;
import game.actor2.MobileActor;
import game.actor2.Mover;
import game.actor2.Pickup;
import game.actor2.SpriteCache;
import game.fx.wipe.Selector;
import game.anim.ActionNode;
import game.anim.Carousel;
import game.anim.SlidingWindow;
import game.anim.SpriteAnimator;
import game.anim.TextRenderer;
import game.anim.TextReveal;
import game.anim.Walker;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton reached through getInstance. The private constructor builds the map view and camera
 * once, and the controller then keeps worldId and stageId, which most stage lookups below read.
 */
public class GameController {
	/**
	 * Created lazily by getInstance on its first call.
	 */
	private static GameController instance;

	/**
	 * State codes as dispatched below: 1 loading, 2 play, 3 count screen, 5 record panel, 6
	 * continue, 7 shop, 9 tutorial confirm, 11 power panels, 13 wipe, 14 blast, 15 skip menu.
	 */
	private byte state;
	/**
	 * Stays null when sound is disabled, and so does effectPlayer; every static sound helper
	 * checks for null and then does nothing.
	 */
	private static ResourceLoaderThread musicPlayer;
	private static ResourceLoaderThread effectPlayer;

	private SlidingWindow skipMenuWindow;
	private Carousel skipMenuLayout;
	/**
	 * Font cell ids for the skip menu rows, indexed by row; initSkipMenu fills it and
	 * paintSkipMenu draws from it.
	 */
	private static byte[] skipMenuLabels;

	private String[] storyOptions = { "继续剧情", "跳过剧情" };

	/**
	 * 1 means the player and boss run; 2 means the stage script runs (see updateStoryFlow).
	 * isInteractive needs 1.
	 */
	private byte currentScene;
	private byte previousScene;

	/**
	 * Counts from 0 to 100 in steps of 5; each value picks one step in updateLoading, and
	 * paintLoading draws it as a fraction of 100.
	 */
	private byte loadProgress;

	private Image continueImage;

	private Image loadImage;
	private Image continueButtonImage;

	private SpriteAnimator softKeyLeft;
	private SpriteAnimator softKeyRight;

	private PieceSprite gaugeSprite;

	/**
	 * Set by readPlayerSpawn. When true, runStageStart finds the mover named by the three spawn
	 * ids and points the camera at it.
	 */
	private boolean hasPlayerSpawn;
	private short spawnOwnerType;
	private short spawnActorType;
	private short spawnActorId;
	private short spawnX;
	private String scriptName;
	private String sceneName;
	private String dialogName;

	public ChoiceDialog dialogHandler;
	public String tileSheetName;
	public String tileMapName;
	/**
	 * Row range for the buffered map. After readLevelInfo, -1/-1 means no buffer and 0/0 means
	 * every row; buildMapBuffer reads them.
	 */
	private short startRow;
	private short endRow;
	private ImageGrid tileSheet;
	private short[][] tileMap;

	public ClippedBox mapView;
	private ScrollBuffer mapBuffer;
	public Viewport mapCamera;

	/**
	 * Shared with each CameraController built in runStageStart and with shakeScreen, so shakes
	 * move the same camera the controller drives.
	 */
	private Shaker screenShaker = new Shaker();
	/**
	 * Both flags are forced by readHudPanelFlags, so restoreHudPanel and updateHudPanel see
	 * hasSavedState true and hasHudPanel false.
	 */
	private boolean hasSavedState;
	private boolean hasHudPanel;
	private HudPanel hudPanel;
	private HudPanel hudPanelAlt;
	private CameraController cameraController;
	public byte worldId;
	public byte stageId;
	/**
	 * Nonzero while a stage-exit event is in progress; hasPendingEvent then makes updateWorld
	 * return before the movers run.
	 */
	private short pendingEventId;
	public GameState gameState;

	/**
	 * Set with maxScore by computeLevelTotals after each level read, and copied into the saved
	 * result by saveLevelResult.
	 */
	public int enemyCount;
	public int maxScore;

	/**
	 * Height in pixels of each black bar drawn by drawLetterbox; the letterbox commands step it
	 * toward their target.
	 */
	private byte letterboxHeight;
	private int screenFadeColor;
	/**
	 * Runs from 0 to 100 while screenFadeActive is set; paintScreenFade turns it into the overlay
	 * alpha.
	 */
	private byte screenFadeProgress;
	private boolean screenFadeActive;
	private boolean screenFadeReverse;
	/**
	 * Countdown set by runWait and decremented once per checkWait call.
	 */
	public int waitFrames;
	/**
	 * Five script variables shared by all instances, addressed through findVarIndex by the hash of
	 * their names.
	 */
	public static int[] intVars;
	private ColorBar flashBar;
	/**
	 * 0 means no flash. A positive value is the current outward offset of the flash bars, raised
	 * on every paint.
	 */
	private short flashTimer;

	private PieceSprite bossSprite;
	private Walker recordWalker;

	/**
	 * Pool of 15 GameScreen movers built by initActorList; findIdleActor hands them out and
	 * resetActors hides them all.
	 */
	private Vector screenActors = new Vector();

	/**
	 * Eleven slots indexed by shot id minus one, filled by loadShotSprites through loadSpriteSet;
	 * shotRects is parallel.
	 */
	public Image[] shotImages;

	public SpriteData[] shotRects;

	private PieceSprite leftSheepSprite;

	private PieceSprite rightSheepSprite;

	/**
	 * Sheep animation step from 1 to 4; setMenuCursor keeps the two sheep sprite slots in step
	 * with it.
	 */
	private byte menuCursor;

	/**
	 * 1 while the power panels slide in, 2 once both have arrived, 3 while they slide out;
	 * updatePanels dispatches on it.
	 */
	public byte panelMode;

	private Image panelImage;

	private Walker leftPanel;
	private Walker rightPanel;

	/**
	 * Set when both panels have finished closing, just before play resumes.
	 */
	private boolean finished;

	/**
	 * Id of the PatrolTask (actor type 14's neighbour, type 16) used as the checkpoint;
	 * getAwardEvent looks it up.
	 */
	private short awardTarget;

	/**
	 * Checkpoint state filled by queueAwardState; restartFromAward starts from a copy of it.
	 */
	private GameState awardState = new GameState();

	private AreaGrid unitGrid;

	private Viewport miniViewport;

	private int miniMapGridColor = 16052433;

	private int miniMapPlayerColor = 16773191;

	private int miniMapActorColor = 16725116;

	/**
	 * What follows the wipe: 2 opens into play, 3 enters the event target, 4 goes to the continue
	 * screen, 5 to the count screen.
	 */
	private byte wipeMode;

	private Selector screenWipe;

	private TextReveal stageTitle;

	private TextRenderer stageTitleRenderer;

	static {
		// The sound threads start when the class loads, before any instance exists; intVars gets
		// five slots to match the names intVar1 to intVar5 that findVarIndex checks.
		initMusicThreads();
		intVars = new int[5];
	}

	public static GameController getInstance() {
		if (instance == null) {
			instance = new GameController();
		}
		return instance;
	}

	/**
	 * Builds mapCamera and mapView here, so later code can use both without a null check.
	 */
	private GameController() {
		initMapView();
	}

	public byte getState() {
		return state;
	}

	/**
	 * The setup for the new state runs before state is stored, so any setup that calls getState
	 * still sees the old state. Callers that need extra data (such as wipeMode for 13) must set it
	 * before calling.
	 */
	public void setState(byte newState) {
		switch (newState) {
		case 1:
			resetLoadProgress();
			break;
		case 3: {
			byte savedWorld = worldId;
			byte savedStage = stageId;
			// resetScene zeroes worldId and stageId, so both are saved first and written back
			// afterwards. The count screen needs the world for startCountScreen.
			resetScene();
			worldId = savedWorld;
			stageId = savedStage;

			BattleHud.getInstance().startCountScreen(savedWorld);
			break;
		}
		case 5:
			initRecordPanel();
			break;
		case 6:
			initContinueScreen();
			break;
		case 7:
			ShopScene.getInstance().enter();
			break;
		case 11:
			initPanels();
			break;
		case 13:
			startTransition();
			break;
		case 15:
			initSkipMenu();
			break;
		default:
			break;
		}

		// Stored last: if a setup step calls setState itself, this assignment overwrites that
		// inner value with newState.
		state = newState;
	}

	/**
	 * While the canvas bottom menu is open it takes every update, so no stage state advances until
	 * it closes.
	 */
	public void updateScene() {
		if (GameCanvas.getInstance().menuOpen) {
			GameCanvas.getInstance().handleBottomMenu();
			return;
		}

		switch (state) {
		case 1:
			updateLoading();
			break;
		case 2:
			updatePlaying();
			break;
		case 3:
			BattleHud.getInstance().update();
			break;
		case 5:
			updateRecordPanel();
			break;
		case 6:
			handleContinueInput();
			break;
		case 7:
			ShopScene.getInstance().update();
			break;
		case 9:
			handleConfirm();
			break;
		case 11:
			updatePanels();
			updateSheepSprites();
			break;
		case 13:
			updateTransition();
			break;
		case 14:
			GameData.getInstance().player.updateBlast();
			break;
		case 15:
			handleSkipInput();
			break;
		default:
			break;
		}
	}

	private void handleConfirm() {
		if (Input.current.isDown(Flags.OK)) {
			resumePlay();
		}
	}

	/**
	 * With the menu open, the scene is drawn only when Config.drawBehindMenu allows it; the bottom
	 * menu is drawn on top only when the canvas is in state 8.
	 */
	public void paintScene(Graphics graphics) {
		boolean drawScene = true;
		if (GameCanvas.getInstance().menuOpen && !Config.drawBehindMenu) {
			drawScene = false;
		}

		if (drawScene) {
			switch (state) {
			case 1:
				paintLoading(graphics);
				break;
			case 2:
				paintStage(graphics);
				break;
			case 3:
				BattleHud.getInstance().drawCountScreen(graphics);
				break;
			case 5:
				paintRecordPanel(graphics);
				break;
			case 6:
				paintContinue(graphics);
				break;
			case 7:
				ShopScene.getInstance().paint(graphics);
				break;
			case 9:
				BattleHud.getInstance().drawTutorial(graphics);
				break;
			case 11:
				paintPanels(graphics);
				break;
			case 13:
				paintTransition(graphics);
				break;
			// The blast is drawn over the normal stage frame.
			case 14:
				paintStage(graphics);
				GameData.getInstance().player.paintBlast(graphics);
				break;
			case 15:
				paintSkipMenu(graphics);
				break;
			default:
				break;
			}
		}

		if (GameCanvas.getInstance().menuOpen && GameCanvas.getInstance().getState() == 8) {
			GameCanvas.getInstance().drawBottomMenu(graphics);
		}
	}

	/**
	 * One thread per player: true is passed for music and false for effects. Without sound both
	 * fields stay null.
	 */
	private static void initMusicThreads() {
		if (!GameConfig.soundEnabled) {
			return;
		}

		musicPlayer = new ResourceLoaderThread(true);
		new Thread(musicPlayer).start();

		effectPlayer = new ResourceLoaderThread(false);
		new Thread(effectPlayer).start();
	}

	/**
	 * Loads the stage's music pair and its effect list from the "/r4" resource set, with flag 1
	 * for every name, then applies the saved volume.
	 */
	private void playSceneSounds() {
		if (musicPlayer != null) {
			String[] names = musicForStage(worldId, stageId);
			int[] flags = new int[names.length];

			ArrayUtil.fill(flags, 1);
			musicPlayer.load("/r4", names, flags);
		}

		if (effectPlayer != null) {
			String[] names = soundsForLevel(worldId, stageId);
			int[] flags = new int[names.length];

			ArrayUtil.fill(flags, 1);
			effectPlayer.load("/r4", names, flags);
		}

		setSoundVolume(SaveData.optionLevel);
	}

	/**
	 * Effects run 20 above music when the level is positive: level 50 gives music 50 and effects
	 * 70; level 0 gives 0 to both.
	 */
	public static void setSoundVolume(int level) {
		int musicLevel = level;
		int effectLevel = (level > 0) ? (level + 20) : level;

		if (musicPlayer != null) {
			musicPlayer.setVolume(musicLevel);
		}

		if (effectPlayer != null) {
			effectPlayer.setVolume(effectLevel);
		}
	}

	public static void stopAllSounds() {
		stopMusic();
		stopEffects();
	}

	public static void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.pause();
		}
	}

	public static void stopEffects() {
		if (effectPlayer != null) {
			effectPlayer.pause();
		}
	}

	public static void resumeSounds() {
		if (musicPlayer != null) {
			musicPlayer.resume();
		}

		if (effectPlayer != null) {
			effectPlayer.resume();
		}
	}

	/**
	 * Returns the stage track followed by "die.mid". Each world has one boss stage (1-3, 2-4, 3-5,
	 * 4-5) that uses "boss.mid"; a world outside 1 to 4 leaves the first element null.
	 */
	private static String[] musicForStage(int world, int stage) {
		String musicName = null;

		if (world == 1) {
			if (stage == 3) {
				musicName = "boss.mid";
			} else {
				musicName = "s3.mid";
			}
		} else if (world == 2) {
			if (stage == 4) {
				musicName = "boss.mid";
			} else {
				musicName = "s1.mid";
			}
		} else if (world == 3) {
			if (stage == 5) {
				musicName = "boss.mid";
			} else {
				musicName = "s2.mid";
			}
		} else if (world == 4) {
			if (stage == 5) {
				musicName = "boss.mid";
			} else {
				musicName = "s3.mid";
			}
		}

		String[] names = new String[2];
		names[0] = musicName;
		names[1] = "die.mid";

		return names;
	}

	/**
	 * Ignores its arguments and returns the same nine names for every stage.
	 */
	private static String[] soundsForLevel(int world, int stage) {
		String[] names = new String[9];
		names[0] = "xiaohou.wav";
		names[1] = "dahou.wav";
		names[2] = "quanda.wav";
		names[3] = "huandaoju.wav";
		names[4] = "jinbi.wav";
		names[5] = "shuaguai.wav";
		names[6] = "kaimen.wav";
		names[7] = "guanmen.wav";
		names[8] = "dizi.mid";

		return names;
	}

	/**
	 * Queues a sound on the effect thread; like the other static sound helpers it does nothing
	 * when sound is off.
	 */
	public static void playEffect(String name, int loops) {
		if (effectPlayer != null) {
			effectPlayer.enqueue(name, loops);
		}
	}

	public static void playMusic(String name, int loops) {
		if (musicPlayer != null) {
			musicPlayer.enqueue(name, loops);
		}
	}

	/**
	 * Returns true when no effect thread exists, so sound-off play never waits on it; isMusicIdle
	 * does the same for music.
	 */
	public static boolean isEffectIdle() {
		if (effectPlayer != null) {
			return effectPlayer.isDone();
		}

		return true;
	}

	public static boolean isMusicIdle() {
		if (musicPlayer != null) {
			return musicPlayer.isDone();
		}

		return true;
	}

	public static void playMusicLoop(int count) {
		if (musicPlayer != null) {
			musicPlayer.setLoopCount(count);
		}
	}

	public static String currentMusicName() {
		if (musicPlayer != null) {
			return musicPlayer.getLabel();
		}

		return null;
	}

	public static String currentEffectName() {
		if (effectPlayer != null) {
			return effectPlayer.getLabel();
		}

		return null;
	}

	/**
	 * Hands the music thread two names and a loop count in one call.
	 */
	public static void playMusicPair(String name, String nextName, int loops) {
		if (musicPlayer != null) {
			musicPlayer.enqueuePair(name, nextName, loops);
		}
	}

	/**
	 * A world of 4 or more with GameConfig.stage 5 sends the canvas to state 23 and loads nothing.
	 * Re-entering the same stage rebuilds it in one call through reloadStage; any other stage is
	 * freed, its ids stored, and loaded over frames in state 1.
	 */
	private void enterStage(int world, int stage) {
		if (world >= 4) {
			switch (GameConfig.stage) {
			case 5:
				GameCanvas.getInstance().setState((byte) 23);
				return;
			default:
				break;
			}
		}

		if (worldId == world && stageId == stage) {
			reloadStage();
		} else {
			resetScene();

			worldId = (byte) world;
			stageId = (byte) stage;

			loadLoadingImages();
			setState((byte) 1);
		}
	}

	/**
	 * Reads both images every time but keeps an image already held; releaseLoadingImages clears
	 * them after the loading screen.
	 */
	private void loadLoadingImages() {
		ResourceLoader2 loader = new ResourceLoader2("/r12", false);

		String[] names = new String[2];
		names[0] = "anyKeyContinue.png";
		names[1] = "loadImage.png";
		ResourceEntry[] entries = loader.loadEntries(names);

		if (continueImage == null) {
			continueImage = entries[0].getImage();
		}

		if (loadImage == null) {
			loadImage = entries[1].getImage();
		}
	}

	private void releaseLoadingImages() {
		loadImage = null;
		continueImage = null;
	}

	/**
	 * Releases with the false flags, which keep shared images, tiles and the sound threads' data.
	 * It then replays the loading steps that depend on the level file, in the same order as
	 * updateLoading, all within this call. The tile sheet and map stay from the previous load, so
	 * the map is only rebuilt on them.
	 */
	private void reloadStage() {
		releaseTiles(false);
		releaseHudPanel(false);

		GameData.getInstance().release(false, true);
		GameData.getInstance().unloadBosses(false);
		GameData.getInstance().reset(false);
		Game.getInstance().clearAll(false);
		EntityManager.getInstance().clearAll(false);
		EffectManager.getInstance().release(false);

		// releaseDialog leaves dialogHandler null until loadLevel re-reads the level file, so
		// nothing between here and loadLevel may touch the dialog.
		releaseDialog(false);
		stopAllSounds();
		resetActors();

		cameraController = null;

		// Collects the freed stage objects before the level data is read again.
		System.gc();

		loadLevel();
		Game.getInstance().loadHudSprites();
		buildMapBuffer();
		restoreHudPanel();
		GameData.getInstance().updateBosses();
		GameData.getInstance().updateUnits();
		FloatText.initPool();
		initActorList();
		Game.getInstance().resetLists();
		Game.getInstance().initHudSprites();
		EntityManager.getInstance().bindActors();
		EntityManager.getInstance().updateActiveActors();
		loadDialog();
		runStageStart();
	}

	/**
	 * Input and the defeat check run only when isInteractive allows it; the world updates in any
	 * case.
	 */
	private void updatePlaying() {
		updateWorld();

		if (isInteractive()) {
			handlePlayInput();
			checkDefeat();
		}
	}

	/**
	 * Reads at most one key per frame: the else-if chain tests the soft keys first, then 7, pound
	 * and 9. Each key may come from Input or from GameCanvas.isKeyPressed with a numeric code.
	 */
	private void handlePlayInput() {
		BattleUnit player = GameData.getInstance().player;

		if (!player.isControllable()) {
			return;
		}

		if (Input.current.wasPressed(Flags.LEFT_SOFT) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			// With swapped or mirrored keys the two animators change roles, so the left key runs
			// code 28 and the right key code 27.
			if (!Config.swapSoftKeys && !Config.mirroredKeys) {
				softKeyLeft.startCode(27);
			} else {
				softKeyRight.startCode(28);
			}
		} else if (Input.current.wasPressed(Flags.RIGHT_SOFT) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
			if (!Config.swapSoftKeys && !Config.mirroredKeys) {
				softKeyRight.startCode(28);
			} else {
				softKeyLeft.startCode(27);
			}
		} else if (Input.current.wasPressed(Flags.NUM7) || GameCanvas.getInstance().isKeyPressed(105L)) {
			// Opening the panels (state 11) needs 6 power and no power-up; otherwise the key does nothing.
			if (player.hasEnoughPower()) {
				setState((byte) 11);
			}
		} else if (Input.current.wasPressed(Flags.POUND) || GameCanvas.getInstance().isKeyPressed(104L)) {
			player.cycleLinkPrev();
		} else if (Input.current.wasPressed(Flags.NUM9) || GameCanvas.getInstance().isKeyPressed(106L)) {
			player.cycleLinkNext();
		}
	}

	/**
	 * The soft keys sit 19 pixels in from each side and 2 above the bottom; with swapped keys the
	 * right animator is drawn on the left.
	 */
	private void paintSoftKeys(Graphics graphics) {
		int leftX = 19;
		int rightX = Config.screenWidth - leftX;
		int y = Config.screenHeight - 2;

		if (Config.swapSoftKeys) {
			softKeyRight.draw(graphics, leftX, y, Graphics.BOTTOM | Graphics.LEFT);

			softKeyLeft.draw(graphics, rightX, y, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			softKeyLeft.draw(graphics, leftX, y, Graphics.BOTTOM | Graphics.LEFT);

			softKeyRight.draw(graphics, rightX, y, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Defeat starts the closing wipe with mode 4; when it finishes, updateTransition moves to the
	 * continue screen.
	 */
	private void checkDefeat() {
		if (GameData.getInstance().player.isDefeated()) {
			wipeToContinue();
		}
	}

	/**
	 * The story flow runs first, because the ending flag may leave the stage from inside it. A
	 * pending event returns before ItemLayer, the dialog and the movers run, which freezes the
	 * world during the exit.
	 */
	private void updateWorld() {
		updateStoryFlow();
		// Flag 1 (the ending) has freed the stage in this update.
		if (GameCanvas.getInstance().getState() == 20) {
			return;
		}
		Game.getInstance().updateLists();
		FloatText.updateAll();
		NumberPopup.updateAll();

		if (hasPendingEvent()) {
			return;
		}

		ItemLayer.getInstance().enableForState();

		boolean runActors = true;
		// A blocking dialog stops only movers and effects; updateHudLayer and the camera still run.
		if (dialogHandler.isOpen()) {
			dialogHandler.step();

			if (dialogHandler.isBlocking()) {
				runActors = false;
			}
		}

		if (runActors) {
			Mover.updateAllIfCached(GameData.getInstance().units);
			Mover.updateAllIfCached(EntityManager.getInstance().actors);
			Mover.updateAllForced(screenActors);
			EffectManager.getInstance().update();
		}

		updateHudLayer();
		cameraController.update();
		// Refreshed after the camera update, so Mover works from this frame's camera bounds.
		Mover.setViewBounds(mapCamera.getBounds());
	}

	/**
	 * Paints back to front inside the Draw bracket: background fill, item layers, back layer, HUD,
	 * guard or turret bosses behind the map, the map, hero or cannon bosses in front of it, then
	 * actors, player, units, effects, popups and screen actors.
	 */
	public void paintStage(Graphics graphics) {
		Draw.beginDraw(graphics);

		paintBackground(graphics);

		ItemLayer.getInstance().drawFireflyLane(graphics, 0);
		ItemLayer.getInstance().drawBlisterGroups(graphics);

		// GameConfig.musicEnabled chooses which back layer is drawn: Game's when true, BattleHud's
		// otherwise.
		if (GameConfig.musicEnabled) {
			Game.getInstance().paintBackLayer(graphics);
		} else {
			BattleHud.getInstance().paintHudBack(graphics);
		}

		Game.getInstance().paintHud(graphics);

		if (GameData.getInstance().hasGuard || GameData.getInstance().hasTurret) {
			GameData.getInstance().paintActiveBoss(graphics);
		}

		paintBarsUnderMap(graphics);
		mapView.paint(graphics);
		Game.getInstance().paintLayers(graphics);

		if (GameData.getInstance().hasHero || GameData.getInstance().hasCannon) {
			GameData.getInstance().paintActiveBoss(graphics);
		}

		Mover.paintVisible(graphics, EntityManager.getInstance().actors);
		EffectManager.getInstance().paintOverlays(graphics);
		ItemLayer.getInstance().drawFireflyLane(graphics, 1);
		ItemLayer.getInstance().drawFeatherLayer(graphics);
		GameData.getInstance().player.paint(graphics);
		ItemLayer.getInstance().drawFireflyLane(graphics, 2);
		Mover.paintVisible(graphics, GameData.getInstance().units);
		EffectManager.getInstance().paintSprites(graphics);
		Game.getInstance().paintOverlay(graphics);
		FloatText.paintAll(graphics, BattleHud.getInstance().scrollOffset);
		NumberPopup.drawAll(graphics);
		Mover.paintVisible(graphics, screenActors);
		// Everything from paintHudLayer on is drawn outside the beginDraw/endDraw bracket.
		Draw.endDraw(graphics);
		paintHudLayer(graphics);
		ItemLayer.getInstance().drawBirdLayer(graphics);
		paintScreenFade(graphics);

		// Soft keys show only during interactive play. On story stages the skip key shows instead,
		// drawn on platforms 12 and 13 at stage 3-6 as button2, 26 pixels in from the right edge.
		if (isInteractive()) {
			paintSoftKeys(graphics);
		} else if (isStoryStage()) {
			boolean drawDefault = true;

			if ((Config.platformId == 13 || Config.platformId == 12) && this.worldId == 3 && this.stageId == 6) {
				GameCanvas.getInstance().button2.draw(graphics, Config.screenWidth - 6 - 20,
						Config.screenHeight - 0, Graphics.BOTTOM | Graphics.RIGHT);
				drawDefault = false;
			}

			if (drawDefault) {
				GameCanvas.getInstance().drawSoftKeys(graphics, (byte) 2, (byte) 5);
			}
		}

		paintMapFrameBars(graphics);
	}

	/**
	 * Platform 13 only. Darkened stages get a black strip 30 pixels high along the bottom. Stage
	 * 3-6 gets side bars before the map is drawn: the left one covers x 0 to 10, the right one the
	 * last 20 pixels.
	 */
	private void paintBarsUnderMap(Graphics graphics) {
		if (Config.platformId == 13) {
			if (isDarkenedStage()) {
				graphics.setColor(0);
				graphics.fillRect(0, Config.screenHeight - 30, Config.screenWidth, 30);
			}

			if (this.worldId == 3 && this.stageId == 6) {
				graphics.setColor(0);
				graphics.fillRect(-10, 0, 20, Config.screenHeight);

				graphics.fillRect(Config.screenWidth - 20, 0, 30, Config.screenHeight);
			}
		}
	}

	/**
	 * Drawn after everything else on stage 3-6, platform 13: the left bar now covers x 0 to 20 and
	 * the right one the last 20 pixels.
	 */
	private void paintMapFrameBars(Graphics graphics) {
		if (Config.platformId == 13 && this.worldId == 3 && this.stageId == 6) {
			graphics.setColor(0);
			graphics.fillRect(-10, 0, 30, Config.screenHeight);

			graphics.fillRect(Config.screenWidth - 20, 0, 30, Config.screenHeight);
		}
	}

	/**
	 * The nine stages listed here get the bottom strip in paintBarsUnderMap; every other pair
	 * returns false.
	 */
	private boolean isDarkenedStage() {
		if (worldId == 1 && stageId == 2)
			return true;
		if (worldId == 1 && stageId == 3)
			return true;
		if (worldId == 2 && stageId == 4)
			return true;
		if (worldId == 2 && stageId == 5)
			return true;
		if (worldId == 3 && stageId == 6)
			return true;
		if (worldId == 3 && stageId == 5)
			return true;
		if (worldId == 4 && stageId == 5)
			return true;
		if (worldId == 4 && stageId == 6)
			return true;
		if (worldId == 4 && stageId == 7) {
			return true;
		}
		return false;
	}

	/**
	 * Five stages count as story stages always; four boss stages count only once
	 * ScriptRunner.count() is above 10. The result hides the minimap, shows the skip key and
	 * allows skipping in updateStoryFlow.
	 */
	public boolean isStoryStage() {
		int progress = ScriptRunner.getInstance().count();

		if ((worldId == 1 && stageId == 1)
				|| (worldId == 1 && stageId == 3 && progress > 10)
				|| (worldId == 2 && stageId == 4 && progress > 10)
				|| (worldId == 2 && stageId == 5)
				|| (worldId == 3 && stageId == 5 && progress > 10)
				|| (worldId == 3 && stageId == 6)
				|| (worldId == 4 && stageId == 5 && progress > 10)
				|| (worldId == 4 && stageId == 6)
				|| (worldId == 4 && stageId == 7)) {

			return true;
		}

		return false;
	}

	/**
	 * Nothing runs while a blocking dialog is open. Scene 1 updates the player and the active
	 * boss; scene 2 runs the script until run returns true, then hands control back with
	 * setScene(1).
	 */
	private void updateStoryFlow() {
		if (dialogHandler.isOpen() && dialogHandler.isBlocking()) {
			return;
		}

		byte scene = getScene();

		if (scene == 1) {
			GameData.getInstance().player.update();
			GameData.getInstance().updateActiveBoss();
		} else if (scene == 2) {
			if (isStoryStage()) {
				if (checkSkipKey()) {
					return;
				}
			}

			if (ScriptRunner.getInstance().run()) {
				setScene((byte) 1);
			}
		}
	}

	/**
	 * A BACK press starts code 42 on button2 and reports true, so the script does not run on that
	 * frame.
	 */
	private boolean checkSkipKey() {
		if (!Input.current.wasPressed(Flags.BACK) && !GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
			return false;
		}

		GameCanvas.getInstance().button2.startCode(42);

		return true;
	}

	public void showSkipMenu() {
		setState((byte) 15);
	}

	/**
	 * Two rows using label cells 9 and 10. The carousel sits in the screen inset by 40, with rows
	 * line height plus 8 apart.
	 */
	private void initSkipMenu() {
		skipMenuLabels = new byte[] { 9, 10 };

		Rect area = ShopScreen.screenInset(0, 40);
		skipMenuLayout = new Carousel(area, 2, Draw.lineHeight + 8, 10);
		skipMenuWindow = skipMenuLayout.getSelector();
	}

	/**
	 * Moves the cursor with LEFT and RIGHT; OK passes the current row to handleSkipChoice. The
	 * print is a trace of the current state.
	 */
	private void handleSkipInput() {
		if (Input.current.wasPressed(Flags.LEFT)) {
			skipMenuWindow.retreat(1);
		} else if (Input.current.wasPressed(Flags.RIGHT)) {
			skipMenuWindow.advance(1);
		} else if (Input.current.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			handleSkipChoice();

			System.out.println(new StringBuffer().append("logicTiaoGuoJuQing").append(state).toString());
		}
	}

	/**
	 * Row 0 starts code 29 and row 1 code 43 on button1; other cursor values do nothing.
	 */
	public void handleSkipChoice() {
		switch (skipMenuWindow.getCursor()) {
		case 0:
			GameCanvas.getInstance().button1.startCode(29);
			break;
		case 1:
			GameCanvas.getInstance().button1.startCode(43);
			break;
		default:
			break;
		}
	}

	public void skipStory() {
		// Jumps the script to the story's last step, then returns to play.
		jumpToStoryEnd();

		resumePlay();
	}

	/**
	 * Sets the script position per story stage. The stages are the same nine that isStoryStage
	 * names; any other stage leaves the script as it is.
	 */
	private void jumpToStoryEnd() {
		if (worldId == 1 && stageId == 1) {
			ScriptRunner.getInstance().jumpTo(44);
		} else if (worldId == 1 && stageId == 3) {
			ScriptRunner.getInstance().jumpTo(22);
		} else if (worldId == 2 && stageId == 4) {
			ScriptRunner.getInstance().jumpTo(28);
		} else if (worldId == 2 && stageId == 5) {
			ScriptRunner.getInstance().jumpTo(10);
		} else if (worldId == 3 && stageId == 5) {
			ScriptRunner.getInstance().jumpTo(16);
		} else if (worldId == 3 && stageId == 6) {
			ScriptRunner.getInstance().jumpTo(6);
		} else if (worldId == 4 && stageId == 5) {
			ScriptRunner.getInstance().jumpTo(23);
		} else if (worldId == 4 && stageId == 6) {
			ScriptRunner.getInstance().jumpTo(9);
		} else if (worldId == 4 && stageId == 7)
			ScriptRunner.getInstance().jumpTo(29);
	}

	/**
	 * Draws the stage under a black overlay at 60, then the visible rows. The arrows sit 80 pixels
	 * either side of the center, 11 below the cursor row's top: cursor 1 puts them at originY + 11
	 * + cellSize.
	 */
	private void paintSkipMenu(Graphics graphics) {
		paintStage(graphics);

		ShopScreen.fillBackground(graphics, 0, 60);

		SlidingWindow window = skipMenuLayout.getSelector();

		int start = window.getWindowStart();
		int end = window.getWindowEnd();
		int centerX = skipMenuLayout.getCenterX();
		int originY = skipMenuLayout.getOriginY();
		int anchor = Graphics.TOP | Graphics.HCENTER;
		int cellSize = skipMenuLayout.getCellSize();
		int cursor = window.getCursor();

		for (int i = start; i <= end; ++i) {
			byte labelId = skipMenuLabels[i];

			GameCanvas.getInstance().drawMenuBorder(graphics, centerX, originY + cellSize * i);

			GameCanvas.menuFont.drawCell(graphics, labelId, 0, centerX, originY + 6 + cellSize * i, anchor);
		}

		GameCanvas.getInstance().drawArrowPair(graphics, centerX - 80, centerX + 80, originY + 11 + cursor * cellSize);

		GameCanvas.getInstance().drawSoftKeys(graphics, (byte) 1, (byte) 1);
	}

	/**
	 * True only in state 2 and scene 1, with no canvas menu and no blocking dialog open.
	 */
	public boolean isInteractive() {
		if (GameCanvas.getInstance().menuOpen) {
			return false;
		}

		if (dialogHandler.isOpen() && dialogHandler.isBlocking()) {
			return false;
		}

		if (state == 2 && currentScene == 1) {
			return true;
		}

		return false;
	}

	private void initContinueScreen() {
	}

	/**
	 * OK starts code 40 on button1 and BACK starts code 35 on button2, checked in that order.
	 */
	private void handleContinueInput() {
		if (Input.current.wasPressed(Flags.OK) || GameCanvas.getInstance().isKeyPressed(Flags.OK)) {
			GameCanvas.getInstance().button1.startCode(40);
		} else if (Input.current.wasPressed(Flags.BACK) || GameCanvas.getInstance().isKeyPressed(Flags.BACK)) {
			GameCanvas.getInstance().button2.startCode(35);
		}
	}

	private void paintContinue(Graphics graphics) {
		Draw.drawBackdrop(graphics);

		// The image is centered on the screen center.
		graphics.drawImage(continueButtonImage, Config.centerX, Config.centerY, Graphics.HCENTER | Graphics.VCENTER);

		GameCanvas.getInstance().drawSoftKeys(graphics, (byte) 1, (byte) 1);
		GameCanvas.getInstance().drawSoftKeys(graphics, (byte) 2, (byte) 2);
	}

	/**
	 * Runs every frame from updateWorld, even while a blocking dialog holds the movers. The boss
	 * UI advances only in scene 1.
	 */
	private void updateHudLayer() {
		updateStageTitle();

		BattleHud.getInstance().tick();

		if (GameData.getInstance().hasBoss() && currentScene == 1) {
			updateBossPhase();
		}

		updateMiniMap();
	}

	/**
	 * The flash is drawn last so it covers the dialog, letterbox and minimap. The main HUD is
	 * skipped in shop state 7 and count state 3.
	 */
	private void paintHudLayer(Graphics graphics) {
		paintStageTitle(graphics);

		if (GameData.getInstance().hasBoss() && currentScene == 1
				&& GameData.getInstance().activeBoss.isAlive()) {
			paintBossBar(graphics);
		}

		if (state != 7 && state != 3) {
			BattleHud.getInstance().drawScene(graphics);

			if (!GameData.getInstance().player.isPlayingFlute()) {
				BattleHud.getInstance().drawUseWeapon(graphics);
			}
		}

		paintMiniMap(graphics);
		drawLetterbox(graphics);
		dialogHandler.paint(graphics);
		paintFlash(graphics);
	}

	/**
	 * Keeps the scene being left in previousScene.
	 */
	public void setScene(byte scene) {
		previousScene = currentScene;

		currentScene = scene;
	}

	public byte getScene() {
		return currentScene;
	}

	private void resetLoadProgress() {
		loadProgress = 0;
	}

	/**
	 * Each call runs at most one step and then adds 5, so 0, 25, 45 and 85 pass with no work, and
	 * 20 calls take the bar from 0 to 100.
	 */
	private void updateLoading() {
		if (loadProgress != 100) {
			// Step order matters. Step 5 reads the level file through loadLevel, and that file
			// supplies the tile names used at 10 and the row range used at 15. The bosses loaded
			// at 35 decide which boss UI is loaded at 80.
			switch (loadProgress) {
			case 5:
				resumeSounds();
				loadLevel();
				if (GameConfig.soundEnabled) {
					playSceneSounds();
					setSoundVolume(SaveData.optionLevel);
				}
				break;
			case 10:
				loadTiles();
				break;
			case 15:
				buildMapBuffer();
				break;
			case 20:
				SpriteCache.clearCache();
				// The effect art (dust, hits, weapon icons) of this stage; its bosses are known from step 5.
				SpriteCache.loadGroups();
				restoreHudPanel();
				break;
			case 30:
				loadShotSprites();
				initActorList();
				break;
			case 35:
				GameData.getInstance().loadBossSprites();
				GameData.getInstance().updateBosses();
				break;
			case 40:
				GameData.getInstance().linkUnits();
				GameData.getInstance().loadEnemies();
				break;
			case 50:
				GameData.getInstance().updateUnits();
				break;
			case 55:
				Game.getInstance().loadAll();
				Game.getInstance().loadHudSprites();
				break;
			case 60:
				Game.getInstance().resetLists();
				Game.getInstance().initHudSprites();
				break;
			case 65:
				FloatText.initPool();
				EntityManager.getInstance().loadAssets();
				EntityManager.getInstance().bindActors();
				break;
			case 70:
				NumberPopup.loadResources();
				ItemLayer.getInstance().loadForState();
				break;
			case 75:
				loadStageTitle();
				BattleHud.getInstance().loadBackground(worldId);
				break;
			case 80:
				loadMenuImages();
				BattleHud.getInstance().loadHudImages();
				loadBossUi();
				break;
			case 90:
				ShopScene.getInstance().loadImages();
				break;
			case 95:
				loadDialog();
				break;
			default:
				break;
			}

			loadProgress += 5;
		} else if (Input.current.isAnyDown() || GameCanvas.getInstance().isKeyPressed(100L)) {
			runStageStart();
			releaseLoadingImages();
			ItemLayer.getInstance().enableForState();
		}
	}

	/**
	 * The large bar is the size of loadImage, with its bottom half the image's height below the
	 * screen center, and fills upward. With an image 61 high and progress 40, the fill is 60 * 40
	 * / 100 = 24 pixels.
	 */
	private void paintLoading(Graphics graphics) {
		Draw.drawBackdrop(graphics);

		int colorBg = 5452081;
		int colorFill = 16175978;

		int barY = Config.centerY + loadImage.getHeight() / 2;
		int barX = Config.centerX;
		int barBottom = barY;
		int barWidth = loadImage.getWidth();
		int barHeight = loadImage.getHeight() - 1;

		int bgW = barWidth;
		int bgH = barHeight;
		int bgX = barX - (bgW >> 1);
		int bgY = barBottom - bgH;
		int fillW = barWidth;
		int fillH = barHeight * loadProgress / 100;
		int fillX = barX - (fillW >> 1);
		int fillY = barBottom - fillH;

		int textY = Config.screenHeight - 50;

		graphics.setColor(colorBg);
		graphics.fillRect(bgX, bgY, bgW, bgH);

		graphics.setColor(colorFill);
		graphics.fillRect(fillX, fillY, fillW, fillH);

		// The image's bottom edge sits on barBottom, over the fill.
		graphics.drawImage(loadImage, barX, barBottom, Graphics.BOTTOM | Graphics.HCENTER);

		// At 100 the continue image blinks 50 pixels above the bottom under ShopScreen's blink
		// timer; before that, the thin bar is drawn too.
		if (loadProgress >= 100) {
			ShopScreen screen = ShopScreen.getInstance();
			screen.tick();

			if (screen.isBlinkOn()) {
				graphics.drawImage(continueImage, Config.centerX, textY, Graphics.BOTTOM | Graphics.HCENTER);
			}
		} else {
			paintProgressBar(graphics, loadProgress);
		}
	}

	/**
	 * A 120 by 2 bar, centered and 60 pixels above the bottom. Progress 45 fills 120 * 45 / 100 =
	 * 54 pixels.
	 */
	private void paintProgressBar(Graphics graphics, int progress) {
		int barWidth = 120;
		int barHeight = 2;
		int fillW = barWidth * progress / 100;
		int fillH = 2;

		int colorBg = 11305563;
		int colorFill = 14996656;

		int barX = (Config.screenWidth - barWidth) / 2;
		int barY = Config.screenHeight - 60;

		graphics.setColor(colorBg);
		graphics.fillRect(barX, barY, barWidth, barHeight);

		graphics.setColor(colorFill);
		graphics.fillRect(barX, barY, fillW, fillH);
	}

	/**
	 * Every group is read from "/r12" on each call, but each object is built only while its field
	 * is null; releaseMenuImages clears the fields so the next load rebuilds them.
	 */
	private void loadMenuImages() {
		ResourceLoader2 loader = new ResourceLoader2("/r12", false);

		String[] names = new String[4];
		names[0] = "menuArrow.png";
		names[1] = "menuArrow.sprite";
		names[2] = "mapArrow.png";
		names[3] = "mapArrow.sprite";

		ResourceEntry[] entries = loader.loadEntries(names);

		if (softKeyLeft == null) {
			Image menuArrowImage = entries[0].getImage();
			SpriteData menuArrowData = new SpriteData(entries[1]);

			Image mapArrowImage = entries[2].getImage();
			SpriteData mapArrowData = new SpriteData(entries[3]);

			PieceSprite leftPiece = new PieceSprite(menuArrowImage, menuArrowData);

			PieceSprite rightPiece = new PieceSprite(mapArrowImage, mapArrowData);

			// Both soft-key animators report to ActionRunner, so the codes started in
			// handlePlayInput go there.
			ActionRunner runner = ActionRunner.getInstance();
			softKeyLeft = new SpriteAnimator(leftPiece, 0, 1, false);
			softKeyRight = new SpriteAnimator(rightPiece, 0, 1, false);

			softKeyLeft.setListener(runner);
			softKeyRight.setListener(runner);
		}

		String[] continueNames = new String[1];
		continueNames[0] = "continue.png";
		ResourceEntry[] continueEntries = loader.loadEntries(continueNames);

		if (continueButtonImage == null) {
			continueButtonImage = continueEntries[0].getImage();
		}

		String[] panelNames = new String[3];
		panelNames[0] = "ping.png";
		panelNames[1] = "sheepHead.png";
		panelNames[2] = "sheepHead.sprite";

		ResourceEntry[] panelEntries = loader.loadEntries(panelNames);

		if (panelImage == null) {
			panelImage = panelEntries[0].getImage();
		}

		// Only the left sheep is loaded; initSheepSprites copies it for the right one when the
		// panels open.
		if (leftSheepSprite == null) {
			Image sheepImage = panelEntries[1].getImage();

			SpriteData sheepData = new SpriteData(panelEntries[2]);

			leftSheepSprite = new PieceSprite(sheepImage, sheepData);
		}

		String[] gaugeNames = new String[2];
		gaugeNames[0] = "xulicao.png";
		gaugeNames[1] = "xulicao.sprite";

		ResourceEntry[] gaugeEntries = loader.loadEntries(gaugeNames);

		if (gaugeSprite == null) {
			Image gaugeImage = gaugeEntries[0].getImage();
			SpriteData gaugeData = new SpriteData(gaugeEntries[1]);
			gaugeSprite = new PieceSprite(gaugeImage, gaugeData);
		}
	}

	/**
	 * Also clears continueImage, which loadLoadingImages sets.
	 */
	public void releaseMenuImages() {
		softKeyLeft = null;
		softKeyRight = null;
		panelImage = null;
		leftSheepSprite = null;
		continueImage = null;
		continueButtonImage = null;
		gaugeSprite = null;
	}

	/**
	 * The lines shrink as value grows: barWidth = 16 - value * 16 / max, so value 4 of 8 gives 8.
	 * max must be nonzero.
	 */
	public void drawGauge(Graphics graphics, int x, int y, int value, int max) {
		gaugeSprite.paint(graphics, x, y);

		int barWidth = 16 - value * 16 / max;

		int[] colors = new int[3];
		colors[0] = 15303938;
		colors[1] = 16445382;
		colors[2] = 16765201;

		paintBarLines(graphics, x - 8, y - 6, barWidth, colors);
	}

	/**
	 * One line per color on rows y, y + 1 and so on, each drawn from x to x + 2 + width.
	 */
	public void paintBarLines(Graphics graphics, int x, int y, int width, int[] colors) {
		for (int i = 0; i < colors.length; ++i) {
			graphics.setColor(colors[i]);

			graphics.drawLine(x, y + i, x + 2 + width, y + i);
		}
	}

	/**
	 * The level file is read first because it sets sceneName and scriptName, which the two
	 * following steps use.
	 */
	private void loadLevelData() {
		String levelFile = levelFileName(worldId, stageId);
		if (levelFile != null) {
			loadLevelFile(levelFile);
		}

		if (sceneName != null) {
			Game.getInstance().load(sceneName);
		}

		loadScriptFile();
	}

	/**
	 * The readers run in the order the file stores its fields, each taking its bytes from the same
	 * stream. An IOException is logged, and any field not yet read keeps its earlier value.
	 */
	private void loadLevelFile(String fileName) {
		try {
			ResourceEntry entry = new ResourceLoader2("/r5", false).loadEntry(fileName);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getData()));

			readLevelInfo(stream);
			CameraController.readSettings(stream);
			readHudPanelFlags(stream);
			readDialog(stream);
			readSceneName(stream);
			readScriptName(stream);
			readPlayerSpawn(stream);
			GameData.getInstance().readUnits(stream);
			GameData.getInstance().readBosses(stream);
			GameData.getInstance().readBossIds(stream);
			GameData.getInstance().readPlayer(stream);
			EntityManager.getInstance().readActors(stream);

			stream.close();
		} catch (IOException e) {
			ArrayUtil.logError(e);
		}
	}

	/**
	 * Without a script name the stage has no script sequences or commands to read.
	 */
	private void loadScriptFile() {
		if (scriptName == null) {
			return;
		}

		try {
			ResourceEntry entry = new ResourceLoader2("/r5", false).loadEntry(scriptName);
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(entry.getData()));

			Game.getInstance().readScriptSequences(stream);
			Game.getInstance().readCommands(stream);

			stream.close();
		} catch (IOException e) {
			ArrayUtil.logError(e);
		}
	}

	/**
	 * The four shorts are present only when the flag is true; otherwise the old spawn values stay
	 * but hasPlayerSpawn keeps them unused.
	 */
	private void readPlayerSpawn(DataInputStream stream) throws IOException {
		hasPlayerSpawn = stream.readBoolean();

		if (hasPlayerSpawn) {
			spawnOwnerType = stream.readShort();
			spawnActorType = stream.readShort();
			spawnActorId = stream.readShort();
			spawnX = stream.readShort();
		}
	}

	private void readScriptName(DataInputStream stream) throws IOException {
		// Each optional string is preceded by a short. A positive short means a UTF string
		// follows; otherwise the field is null. This one sets scriptName, which loadScriptFile
		// opens.
		scriptName = stream.readShort() > 0 ? stream.readUTF() : null;
	}

	private void readSceneName(DataInputStream stream) throws IOException {
		// Sets sceneName, which loadLevelData hands to Game.load.
		sceneName = stream.readShort() > 0 ? stream.readUTF() : null;
	}

	private void readDialog(DataInputStream stream) throws IOException {
		// Sets dialogName, the dialog file loadDialog reads. A new ChoiceDialog is made on every
		// level read, replacing the one dropped by releaseDialog.
		dialogName = stream.readShort() > 0 ? stream.readUTF() : null;

		dialogHandler = new ChoiceDialog();
	}

	/**
	 * Needs the ChoiceDialog made by readDialog, so it must run after loadLevel (step 95 after
	 * step 5 in updateLoading).
	 */
	private void loadDialog() {
		if (dialogName == null) {
			return;
		}

		dialogHandler.loadData("/r13", dialogName);
		dialogHandler.loadSprites();
		dialogHandler.setListener(ShopScreen.getInstance().menuListener);
		dialogHandler.setRenderer(ShopScreen.getInstance().renderer);
	}

	/**
	 * clearSprites also frees the static dialog sprites; reloadStage passes false to keep them.
	 */
	private void releaseDialog(boolean clearSprites) {
		if (clearSprites) {
			ChoiceDialog.releaseSprites();
		}

		dialogHandler = null;
		dialogName = null;
	}

	/**
	 * Gives the dialog the shop screen's menu listener and opens choice choiceId with the given
	 * action; the result is the dialog's open result.
	 */
	public boolean openChoice(int choiceId, byte action) {
		MenuListener listener;

		if (action == 1) {
			listener = ShopScreen.getInstance().menuListener;
		} else {
			listener = ShopScreen.getInstance().menuListener;
		}

		dialogHandler.setListener(listener);

		return dialogHandler.open(choiceId, action);
	}

	/**
	 * Asks the dialog to close; checkChoiceDone reports done once isOpen turns false.
	 */
	public void updateDialog() {
		dialogHandler.requestClose();
	}

	/**
	 * Full teardown, using the true flags that also free shared images. worldId and stageId end at
	 * 0, so the next enterStage never sees its target as the current stage.
	 */
	public void resetScene() {
		releaseTiles(true);
		releaseHudPanel(true);

		GameData.getInstance().release(true, true);
		GameData.getInstance().unloadBosses(true);
		GameData.getInstance().reset(true);

		resetActors();

		Game.getInstance().clearAll(true);
		EntityManager.getInstance().clearAll(true);
		BattleHud.getInstance().releaseBackground();
		EffectManager.getInstance().release(true);
		SpriteCache.clearCache();
		BattleHud.getInstance().releaseCountImages();

		releaseMenuImages();
		releaseBossUi();
		ShopScene.getInstance().releaseImages();
		releaseDialog(true);
		stopAllSounds();
		releaseShotSprites();
		NumberPopup.releaseResources();
		ItemLayer.getInstance().release();

		cameraController = null;
		worldId = 0;
		stageId = 0;

		System.gc();
	}

	/**
	 * World 2, stage 5 gives "2_5"; levelFileName turns that into "m2_5.gdf".
	 */
	public static String levelKey(int world, int stage) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(world);
		buffer.append('_');
		buffer.append(stage);

		return buffer.toString();
	}

	public static String levelFileName(int world, int stage) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("m");
		buffer.append(levelKey(world, stage));
		buffer.append(".gdf");

		return buffer.toString();
	}

	/**
	 * 16 by 16 tiles. Mover.terrain is a static field, so every mover works against this map view.
	 */
	private void initMapView() {
		mapCamera = new Viewport(0, 0, Config.screenWidth, Config.screenHeight);

		mapView = new ClippedBox(16, 16);

		mapView.setViewport(mapCamera);

		Mover.terrain = mapView;
	}

	/**
	 * The two shorts are read to keep the stream in step, then replaced: -1/-1 (no buffer) for
	 * every stage except 3-2, which gets 0/0 (every row).
	 */
	private void readLevelInfo(DataInputStream stream) throws IOException {
		this.tileSheetName = stream.readUTF();
		this.tileMapName = stream.readUTF();

		this.startRow = stream.readShort();
		this.endRow = stream.readShort();

		this.startRow = -1;
		this.endRow = -1;

		if (this.worldId == 3 && this.stageId == 2) {
			this.startRow = 0;
			this.endRow = 0;
		}
	}

	/**
	 * Slices the sheet into 16 by 16 cells and keeps only the first layer of the tile map.
	 */
	private void loadTiles() {
		ResourceLoader2 loader = new ResourceLoader2("/r5", false);

		String[] names = new String[2];

		names[0] = this.tileSheetName;
		names[1] = this.tileMapName;
		ResourceEntry[] entries = loader.loadEntries(names);

		this.tileSheet = ImageGrid.fromCellSize(entries[0].getImage(), 16, 16);

		this.tileMap = TileLayer.loadTiles(entries[1])[0];
	}

	/**
	 * 0/0 becomes the full row range here. The buffer is screen wide and as tall as the rows,
	 * capped at the screen: 30 rows of 16 on a 320-high screen gives min(480, 320) = 320.
	 */
	private void buildMapBuffer() {
		this.mapView.setTiles(this.tileSheet, this.tileMap);

		if (this.startRow < 0 && this.endRow < 0) {
			this.mapView.setBuffer(null);
		} else {
			int mapWidth = Config.screenWidth;

			if (this.startRow == 0 && this.endRow == 0) {
				this.startRow = 0;
				this.endRow = (short) (this.mapView.getRows() - 1);
			}

			int bufferHeight = Math.min((this.endRow - this.startRow + 1) * this.mapView.getTileHeight(),
					Config.screenHeight);

			this.mapBuffer = new ScrollBuffer(mapWidth, bufferHeight);

			this.mapView.setBuffer(this.mapBuffer);
			this.mapView.setClip(this.startRow, this.endRow);
			System.out.println(new StringBuffer().append("地图Buf高 = ").append(bufferHeight).toString());
		}
	}

	/**
	 * Camera listeners are cleared on every release; tiles and the buffer only when stageEnd is
	 * true.
	 */
	private void releaseTiles(boolean stageEnd) {
		if (stageEnd) {
			this.tileSheet = null;

			this.tileMap = null;

			this.mapView.clear();
			this.mapBuffer = null;
		}

		this.mapCamera.clearListeners();
	}

	/**
	 * Platforms 12 and 13 only: a map narrower or shorter than the screen is centered. A 200-wide
	 * map on a 240-wide screen gives an offset of 20 and a view 200 wide.
	 */
	public void centerCamera() {
		if (Config.platformId == 13 || Config.platformId == 12) {
			int offsetX = 0;
			int offsetY = 0;
			int viewW = Config.screenWidth;
			int viewH = Config.screenHeight;

			if (this.mapView.getMapWidth() < viewW) {
				viewW = this.mapView.getMaxX() - this.mapView.getMinX();

				offsetX = (Config.screenWidth - viewW) / 2;
			}

			if (this.mapView.getMapHeight() < viewH) {
				viewH = this.mapView.getMaxY() - this.mapView.getMinY();

				offsetY = (Config.screenHeight - viewH) / 2;
			}

			this.mapCamera.setOffset(offsetX, offsetY);

			this.mapCamera.setViewSize(viewW, viewH);
		}
	}

	/**
	 * hasHudPanel is read only when hasSavedState is true, so the flags take one or two bytes.
	 */
	private void readHudPanelFlags(DataInputStream stream) throws IOException {
		hasSavedState = stream.readBoolean();
		if (hasSavedState) {
			hasHudPanel = stream.readBoolean();
		}

		// The flags read above are overridden; the reads keep the stream positioned for readDialog
		// and the later fields. With hasHudPanel forced false, restoreHudPanel skips the panel.
		hasSavedState = true;
		hasHudPanel = false;
	}

	/**
	 * Builds the panel to the camera view height and applies its open range.
	 */
	private void restoreHudPanel() {
		if (!hasSavedState) {
			return;
		}

		if (hasHudPanel) {
			hudPanel = HudPanel.create(mapCamera.getViewHeight());

			updateHudPanel(true);
		}
	}

	private void releaseHudPanel(boolean clear) {
		if (clear) {
			HudPanel.releaseImages();
		}

		hudPanel = null;
		hudPanelAlt = null;
	}

	/**
	 * Worlds 1 and 4 share a color, world 2 has its own, and every other world gets the third.
	 */
	private void paintBackground(Graphics graphics) {
		int color;
		if (this.worldId != 1 && this.worldId != 4) {
			if (this.worldId == 2) {
				color = 3435337;
			} else {
				color = 2341063;
			}
		} else {
			color = 9064657;
		}

		Draw.fillScreen(graphics, color);
	}

	/**
	 * The range arrays are indexed by worldId itself, not worldId - 1, so they need an entry for
	 * each world number used.
	 */
	private void updateHudPanel(boolean open) {
		if (hasHudPanel) {
			if (open) {
				hudPanel.update(GameConfig.panelOpenFrom[worldId], GameConfig.panelOpenTo[worldId]);
			} else {
				hudPanel.update(GameConfig.panelCloseFrom[worldId], GameConfig.panelCloseTo[worldId]);
			}
		}
	}

	private void runStageStart() {
		Input.current.poll();

		resetLetterbox();
		resetScreenFade();
		stopFlash();
		stopShake();
		ScriptRunner.getInstance().clear();

		// gameState must be set through setGameState before the stage starts; its checkpoint picks
		// the award event.
		awardTarget = gameState.checkpoint;

		PatrolTask task = getAwardEvent();
		if (task != null) {
			task.prepare();
		}

		// Cleared so updateWorld runs again after an event exit that led here.
		pendingEventId = 0;

		// showBossUi needs bossSprite from loadBossUi; resetScene frees it, and reloadStage keeps
		// it.
		if (GameData.getInstance().hasBoss()) {
			GameData.getInstance().selectActiveBoss();
			showBossUi();
		}

		currentScene = 1;
		previousScene = 1;

		// cameraController must exist before follow is called below. It is rebuilt on every start
		// because reloadStage and resetScene set it to null.
		cameraController = new CameraController(mapCamera, mapView, screenShaker);

		BattleUnit player = GameData.getInstance().player;
		boolean resumed = GameData.getInstance().hasPlayer;
		player.restoreState(gameState, resumed);

		// A resumed run keeps the player where restoreState put it and snaps the camera to it.
		// Otherwise the player is parked off screen at -100,-100. The camera then snaps to the
		// spawn mover found by the spawn ids, whose X is set from spawnX. Without
		// a spawn record the camera follows nothing.
		if (resumed) {
			cameraController.follow(player, true);
		} else {
			player.setPosXY(-100, -100);

			if (hasPlayerSpawn) {
				Mover spawn = GameData.getInstance().findTarget(spawnOwnerType, spawnActorType, spawnActorId);
				spawn.setPosX(spawnX);
				cameraController.follow(spawn, true);
			}
		}

		BattleHud.getInstance().reset();
		player.onStageStart();
		// The camera view is sized before initMiniMap and the first cameraController.update, so both
		// work from the final view.
		centerCamera();
		initMiniMap();
		// Places the camera once before the first world update, so the view bounds given to Mover
		// are current.
		cameraController.update();
		Mover.setViewBounds(mapCamera.getBounds());
		Mover.viewMoved = true;
		// On the loading path the state is still 1 here, so isInteractive is false and the update
		// takes no input.
		updatePlaying();
		mapView.refresh();
		// Starts the stage track with loops -1, taking the first name from musicForStage.
		playMusic(musicForStage(worldId, stageId)[0], -1);
		BattleHud.layoutScene();
		BattleHud.getInstance().layoutHud();
		// Ends in state 13 with wipeMode 2. When the opening wipe is done it switches to state 2.
		wipeIntoPlay();
	}

	public boolean isCurrentStage(int world, int stage) {
		if (this.worldId == world && this.stageId == stage) {
			return true;
		}

		return false;
	}

	public boolean isLoading() {
		if (getState() == 1) {
			return true;
		}

		return false;
	}

	/**
	 * True only in play state 2 and on a stage that isSpecialStage does not name.
	 */
	public boolean isGaugeEnabled() {
		if (getState() == 2 && !isSpecialStage(this.worldId, this.stageId)) {
			return true;
		}
		return false;
	}

	/**
	 * Loads a png and a sprite file per id and stores them at id - 1. Prefix "shot" with ids {1,
	 * 3} reads shot1.png, shot1.sprite, shot3.png, shot3.sprite into slots 0 and 2. The arrays
	 * must hold the largest id; an empty id list loads nothing.
	 */
	public static void loadSpriteSet(String path, String prefix, short[] ids, Image[] images, SpriteData[] sprites) {
		int length = ids.length;

		if (length > 0) {
			ResourceLoader2 loader = new ResourceLoader2(path, false);
			String[] names = new String[length * 2];

			for (int i = 0; i < length; ++i) {
				names[i * 2] = new StringBuffer().append(prefix).append(ids[i]).append(".png").toString();

				names[(i * 2) + 1] = new StringBuffer().append(prefix).append(ids[i]).append(".sprite").toString();
			}

			ResourceEntry[] entries = loader.loadEntries(names);

			for (int i = 0; i < length; ++i) {
				int index = ids[i] - 1;

				images[index] = entries[i * 2].getImage();

				sprites[index] = new SpriteData(entries[(i * 2) + 1]);
			}
		}
	}

	public void shakeScreen(int strength, boolean withVibration) {
		startScreenShake(screenShaker, mapCamera, strength, withVibration);
	}

	/**
	 * Points the shaker at the view and starts it. The vibration lasts the shake's frame count
	 * times the engine frame delay.
	 */
	public static void startScreenShake(Shaker shaker, Viewport view, int strength, boolean withVibration) {
		shaker.setTarget(view);

		shaker.startShake(strength);
		shaker.resume();

		if (withVibration) {
			vibrate(Shaker.getDuration() * app.core.GameEngine.frameDelay);
		}
	}

	public void stopShake() {
		screenShaker.stop();
	}

	/**
	 * Vibrates only while the saved sound option is on.
	 */
	public static void vibrate(int duration) {
		if (SaveData.optionSound) {
			GameMidlet.getInstance().vibrate(duration);
		}
	}

	public boolean hasPendingEvent() {
		if (pendingEventId > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Looks up the exit event as actor type 14 with the pending id.
	 */
	public ItemActor getPendingEvent() {
		return (ItemActor) Game.getInstance().findActorByType(14, pendingEventId);
	}

	/**
	 * An event that targets the current stage just moves the player to its entry and ends there.
	 * Otherwise the stage is completed. In world 1, a stage with a boss shows the record panel and
	 * one without wipes straight on. Elsewhere, a stage without a boss that is not special shows
	 * the panel, and the rest wipe. The panel wipes on when it ends.
	 */
	public void onPendingEvent(short eventId) {
		// pendingEventId stays set while the stage is left. That keeps updateWorld frozen and lets
		// enterEventTarget find the same event after the closing wipe.
		pendingEventId = eventId;

		ItemActor itemActor = getPendingEvent();
		int targetWorld = itemActor.getTargetWorld();
		int targetStage = itemActor.getTargetStage();
		GameData gameData = GameData.getInstance();

		if (isCurrentStage(targetWorld, targetStage)) {
			int entry = itemActor.getEntryPoint();

			gameData.player.setPosX(entry);
			pendingEventId = 0;
		} else {
			completeStage();

			if (worldId == 1) {
				if (gameData.hasBoss()) {
					showRecordPanel();
				} else {
					wipeToEventTarget();
				}

				return;
			}

			if (!gameData.hasBoss() && !isSpecialStage(worldId, stageId)) {
				showRecordPanel();
			} else {
				wipeToEventTarget();
			}
		}
	}

	/**
	 * Puts the canvas in state 8 first, then this controller in play state 2.
	 */
	public void resumePlay() {
		GameCanvas.getInstance().setState((byte) 8);

		setState((byte) 2);
	}

	/**
	 * Frees the stage, clears the canvas menu and lock flags, and sends the canvas to state 4.
	 */
	public void resetGame() {
		resetScene();

		GameCanvas.getInstance().returnToGame = false;
		GameCanvas.getInstance().keyLocked = false;
		GameCanvas.getInstance().menuOpen = false;
		GameCanvas.getInstance().confirmingExit = false;

		GameCanvas.getInstance().setState((byte) 4);
	}

	public void setGameState(GameState gameState) {
		this.gameState = gameState;
	}

	/**
	 * Starts from the saved player state with kills, charge, time and checkpoint cleared and entry
	 * point -1.
	 */
	public void enterStageFromMenu(int world, int stage) {
		GameCanvas.getInstance().startPlay();

		GameState state = SaveData.getInstance().loadPlayerState();
		state.kills = 0;
		state.charge = 0;
		state.elapsed = 0;
		state.entryPoint = -1;
		state.checkpoint = 0;

		setGameState(state);

		// The tally and the menus enter from a freed scene (setState(3) keeps only the ids), so
		// this entry always loads the stage whole, even when it is the one just played.
		stageId = 0;
		enterStage(world, stage);
	}

	/**
	 * Reads target, stage and entry from the pending event, which must still be set (see
	 * onPendingEvent), and starts there with a fresh stage state.
	 */
	public void enterEventTarget() {
		ItemActor itemActor = getPendingEvent();

		int targetWorld = itemActor.getTargetWorld();
		int targetStage = itemActor.getTargetStage();
		int entry = itemActor.getEntryPoint();

		GameState state = SaveData.getInstance().loadPlayerState();
		state.kills = 0;
		state.charge = 0;
		state.elapsed = 0;
		state.entryPoint = (short) entry;
		state.checkpoint = 0;

		setGameState(state);

		enterStage(targetWorld, targetStage);
	}

	/**
	 * Restarts the current stage from the saved player state while keeping the current entry
	 * point.
	 */
	public void replayStage() {
		GameCanvas.getInstance().setState((byte) 8);

		GameState state = SaveData.getInstance().loadPlayerState();
		state.kills = 0;
		state.charge = 0;
		state.elapsed = 0;
		state.entryPoint = this.gameState.entryPoint;
		state.checkpoint = 0;

		setGameState(state);

		enterStage(this.worldId, this.stageId);
	}

	public void continueStage() {
		// battleClock counts the continues (relives) of this stage; each retry adds one.
		BattleUnit.battleClock.add(1);

		// Without an award event the stage restarts from its entry, keeping the relive count. With
		// one, it restarts from the state queued by saveAwardState.
		if (getAwardEvent() == null) {
			restartFromEntry();
		} else {
			restartFromAward();
		}
	}

	/**
	 * elapsed carries the relive count from battleClock, so continues survive the restart.
	 */
	public void restartFromEntry() {
		GameState state = SaveData.getInstance().loadPlayerState();
		state.previousLevel = state.x;
		state.kills = 0;
		state.charge = 0;
		state.elapsed = BattleUnit.battleClock.getValue();
		state.entryPoint = this.gameState.entryPoint;
		state.checkpoint = 0;

		setGameState(state);

		enterStage(this.worldId, this.stageId);
	}

	private void restartFromAward() {
		// A copy is used, so a later queueAwardState into awardState cannot change the state handed
		// on.
		GameState state = new GameState(awardState);

		state.elapsed = BattleUnit.battleClock.getValue();

		setGameState(state);

		enterStage(this.worldId, this.stageId);
	}

	/**
	 * Stage 1-1 switches the player to form 2 and stage 1-3 back to form 1 and records a save;
	 * every stage then saves the player, stores the result and unlocks what follows.
	 */
	public void completeStage() {
		if (isStageOne()) {
			switchToModeTwo();
		} else if (isStageThree()) {
			switchToModeOne();
			SaveData.setHasRecord(true);
			SaveData.saveRecord();
		}

		savePlayerState();
		saveLevelResult();
		unlockNextStage();
	}

	private void savePlayerState() {
		GameState state = GameData.getInstance().player.snapshotState();

		SaveData.getInstance().savePlayerState(state);
	}

	/**
	 * Loads the saved level table, updates this stage's entry in place and writes the table back.
	 */
	private void saveLevelResult() {
		SaveData.getInstance().loadLevelData();

		BattleUnit player = GameData.getInstance().player;
		GameState state = SaveData.getInstance().getLevelData(this.worldId, this.stageId);

		// The stage result: relives in elapsed, kills in energy, earned gold in charge.
		state.elapsed = BattleUnit.battleClock.getValue();
		state.kills = player.kills.getValue();
		state.charge = player.totalScore;
		// The result fields take the values computeLevelTotals worked out when the level was read.
		state.enemyCount = enemyCount;
		state.maxScore = maxScore;

		SaveData.getInstance().saveLevelData();
	}

	/**
	 * When the next stage is special, the one after it opens too: 1-3 unlocks 2-5 and then 2-1.
	 */
	private void unlockNextStage() {
		int[] next = stageAfterCurrent();
		SaveData.getInstance().unlockLevel(next[0], next[1]);

		if (isSpecialStage(next[0], next[1])) {
			int[] after = stageAfter(next[0], next[1]);
			SaveData.getInstance().unlockLevel(after[0], after[1]);
		}
	}

	/**
	 * The bonus is 40 percent of 10 per enemy, i.e. 4 each: 25 enemies give 100 on top of the
	 * entity total.
	 */
	private void computeLevelTotals() {
		enemyCount = GameData.getInstance().countUnits();

		int bonus = enemyCount * 40 * 10 / 100;
		maxScore = EntityManager.getInstance().getTotal() + bonus;
	}

	public void loadLevel() {
		loadLevelData();
		computeLevelTotals();
	}

	/**
	 * Packs column * 16 + row, so rows must stay within 0..15 to keep cells apart: (2, 3) gives
	 * 35.
	 */
	public static int packCell(int col, int row) {
		return (col << 4) + row;
	}

	/**
	 * The start half of a script command. The runner then calls checkCommand until it returns
	 * true. Types 1 and 2 have no start step; their work is done in checkCommand.
	 */
	public void runCommand(ActionNode node) {
		switch (node.type) {
		case 3:
			startScreenFade(node);
			break;
		case 5:
			runChoice(node);
			break;
		case 6:
			runWait(node);
			break;
		case 7:
			runFlag(node);
			break;
		case 10:
			runTrigger(node);
			break;
		case 11:
			runCounterNoop(node);
			break;
		case 12:
			runSpriteCommand(node);
			break;
		case 13:
			runSpriteOnActor(node);
			break;
		case 14:
			runCameraFollow(node);
			break;
		case 15:
			runCameraMove(node);
			break;
		case 16:
			runCameraToActor(node);
			break;
		case 18:
			runSpawnPickup(node);
			break;
		case 19:
			runSwapToActor(node);
			break;
		case 20:
			runSetVisible(node);
			break;
		case 21:
			runStoreActorPos(node);
			break;
		case 22:
			runAddVar(node);
			break;
		case 23:
			runSetViewActive(node);
			break;
		case 24:
			runStopSprite(node);
			break;
		case 25:
			runModeChange(node);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns whether the command has finished; unknown types report false.
	 */
	public boolean checkCommand(ActionNode node) {
		boolean done = false;

		switch (node.type) {
		case 1:
			done = checkLetterboxIn(node);
			break;
		case 2:
			done = checkLetterboxOut(node);
			break;
		case 3:
			done = checkScreenFade(node);
			break;
		case 5:
			done = checkChoiceDone(node);
			break;
		case 6:
			done = checkWait(node);
			break;
		case 7:
			done = checkFlagDone(node);
			break;
		case 10:
			done = checkTrigger(node);
			break;
		case 11:
			done = checkCounterCommand(node);
			break;
		case 12:
			done = checkSpriteCommand(node);
			break;
		case 13:
			done = checkSpriteOnActor(node);
			break;
		case 14:
			done = checkCameraFollow(node);
			break;
		case 15:
			done = checkCameraMove(node);
			break;
		case 16:
			done = checkCameraToActor(node);
			break;
		case 18:
			done = checkSpawnPickup(node);
			break;
		case 19:
			done = checkSwapToActor(node);
			break;
		case 20:
			done = checkSetVisible(node);
			break;
		case 21:
			done = checkStoreActorPos(node);
			break;
		case 22:
			done = checkAddVar(node);
			break;
		case 23:
			done = checkSetViewActive(node);
			break;
		case 24:
			done = checkStopSprite(node);
			break;
		case 25:
			done = checkModeChange(node);
			break;
		default:
			break;
		}

		return done;
	}

	/**
	 * The node carries the bar target and the per-check step for checkLetterboxIn.
	 */
	public ActionNode makeLetterboxInCommand(int target, int step) {
		ActionNode node = new ActionNode();
		node.type = 1;
		node.args = new int[2];
		node.args[0] = target;
		node.args[1] = step;

		return node;
	}

	private boolean checkLetterboxIn(ActionNode node) {
		int target = node.args[0];
		int step = node.args[1];
		// letterboxHeight is a byte, so the target and every sum before clamping must stay within
		// -128..127 or the value wraps. Target 40 with step 8 finishes on the fifth check.
		letterboxHeight += step;

		if (letterboxHeight >= target) {
			letterboxHeight = (byte) target;
			return true;
		}

		return false;
	}

	public ActionNode makeLetterboxOutCommand(int target, int step) {
		ActionNode node = new ActionNode();
		node.type = 2;
		node.args = new int[2];
		node.args[0] = target;
		node.args[1] = step;

		return node;
	}

	/**
	 * Counts down by step until it reaches the target, then clamps to it: 40 with step 8 and
	 * target 0 finishes on the fifth check. The byte range limits apply as when opening.
	 */
	private boolean checkLetterboxOut(ActionNode node) {
		int target = node.args[0];
		int step = node.args[1];
		letterboxHeight -= step;

		if (letterboxHeight <= target) {
			letterboxHeight = (byte) target;
			return true;
		}

		return false;
	}

	private void resetLetterbox() {
		letterboxHeight = 0;
	}

	private void drawLetterbox(Graphics graphics) {
		if (letterboxHeight > 0) {
			int top = mapCamera.getOffsetY();
			int bottom = top + mapCamera.getViewHeight();

			graphics.setColor(0);
			// Black bars grow from the top and bottom of the camera area. With top 0, a 320-high
			// camera, a 320-high screen and letterboxHeight 40, they cover 0..40 and 280..320.
			graphics.fillRect(0, 0, Config.screenWidth, letterboxHeight + top);

			graphics.fillRect(0, bottom - letterboxHeight, Config.screenWidth,
					letterboxHeight + Config.screenHeight - bottom);
		}
	}

	private void startScreenFade(ActionNode node) {
		// args[0] is the color and args[2] the direction; checkScreenFade reads the step from
		// args[1].
		screenFadeColor = node.args[0];
		screenFadeReverse = ActionNode.toBool(node.args[2]);

		screenFadeProgress = 0;
		screenFadeActive = true;
	}

	private boolean checkScreenFade(ActionNode node) {
		int step = node.args[1];
		// The progress is a byte, so the last sum before clamping must stay at or below 127. Step 45
		// goes 90, then 135, which wraps negative.
		screenFadeProgress += step;

		if (screenFadeProgress >= 100) {
			screenFadeProgress = 100;
			screenFadeActive = false;
			return true;
		}

		return false;
	}

	private void resetScreenFade() {
		screenFadeActive = false;
	}

	private void paintScreenFade(Graphics graphics) {
		if (screenFadeActive) {
			// Reverse uses the progress as the alpha as it rises; forward uses 100 minus it.
			ShopScreen.fillBackground(graphics, screenFadeColor,
					screenFadeReverse ? screenFadeProgress : 100 - screenFadeProgress);
		}
	}

	public ActionNode makeChoiceCommand(int choiceId) {
		ActionNode node = new ActionNode();
		node.type = 5;
		node.args = new int[1];
		node.args[0] = choiceId;

		return node;
	}

	/**
	 * Action 2 is passed to openChoice, which opens the choice under the shop menu listener.
	 */
	private void runChoice(ActionNode node) {
		openChoice(node.args[0], (byte) 2);
	}

	/**
	 * Steps the dialog once per check and finishes when the dialog has closed.
	 */
	private boolean checkChoiceDone(ActionNode node) {
		dialogHandler.step();

		return !dialogHandler.isOpen();
	}

	public ActionNode makeCounterCommand(int index, int value) {
		ActionNode node = new ActionNode();
		node.type = 11;
		node.args = new int[2];
		node.args[0] = index;
		node.args[1] = value;

		return node;
	}

	private void runCounterNoop(ActionNode node) {
	}

	/**
	 * index must name one of BattleHud's counters.
	 */
	private boolean checkCounterCommand(ActionNode node) {
		int index = node.args[0];
		int value = node.args[1];

		// Settles one digit of a count-screen row: value is the digit slot.
		BattleHud.getInstance().counters[index].fillAt(value);

		return true;
	}

	public ActionNode makeWaitCommand(int frames) {
		ActionNode node = new ActionNode();
		node.type = 6;
		node.args = new int[1];
		node.args[0] = frames;

		return node;
	}

	private void runWait(ActionNode node) {
		this.waitFrames = node.args[0];
	}

	private boolean checkWait(ActionNode node) {
		boolean done = false;
		this.waitFrames--;

		// Set by runWait. A start value of 30 completes on the 30th check; 0 or less
		// completes on the first.
		if (this.waitFrames <= 0) {
			done = true;
		}

		return done;
	}

	public ActionNode makeFlagCommand(short value) {
		ActionNode node = new ActionNode();
		node.type = 7;
		node.args = new int[1];
		node.args[0] = value;

		return node;
	}

	/**
	 * Flag 2 completes the stage, then goes to the record panel on stage 1-3 and to the count
	 * screen wipe elsewhere; flag 3 opens the tutorial confirm state. Other values do nothing.
	 */
	private void runFlag(ActionNode node) {
		short flag = (short) node.args[0];

		if (flag == 1) {
			GameCanvas.getInstance().setState((byte) 20);
		} else if (flag == 2) {
			completeStage();
			if (worldId == 1 && stageId == 3) {
				showRecordPanel();
			} else {
				wipeToCount();
			}
		} else if (flag == 3) {
			setState((byte) 9);
		}
	}

	private boolean checkFlagDone(ActionNode node) {
		return true;
	}

	/**
	 * 1 switches the player to form 2 and 2 to form 1, as completeStage does for stages 1-1 and
	 * 1-3.
	 */
	public void runModeChange(ActionNode node) {
		int value = node.args[0];
		if (value == 1) {
			switchToModeTwo();
		} else if (value == 2) {
			switchToModeOne();
		}
	}

	private boolean checkModeChange(ActionNode node) {
		return true;
	}

	public ActionNode makeTriggerCommand(int id) {
		ActionNode node = new ActionNode();
		node.type = 10;
		node.args = new int[1];
		node.args[0] = id;

		return node;
	}

	/**
	 * Hands the id to Game.fireTrigger; the check step finishes at once.
	 */
	private void runTrigger(ActionNode node) {
		int id = node.args[0];
		Game.getInstance().fireTrigger(id);
	}

	private boolean checkTrigger(ActionNode node) {
		return true;
	}

	public ActionNode makeSpriteCommand(int kind, int variant, int x, int y, int direction, int timer) {
		ActionNode node = new ActionNode();
		node.type = 12;
		node.args = new int[6];
		node.args[0] = kind;
		node.args[1] = variant;
		node.args[2] = x;
		node.args[3] = y;
		node.args[4] = direction;
		node.args[5] = timer;

		return node;
	}

	/**
	 * A timer of 0 becomes 1 before setLife; args[1] goes to setSpeed. The print writes the kind
	 * to standard output.
	 */
	private void runSpriteCommand(ActionNode node) {
		int kind = node.args[0];
		int variant = node.args[1];
		int x = node.args[2];
		int y = node.args[3];
		int direction = node.args[4];
		int timer = node.args[5];

		if (timer == 0) {
			timer = 1;
		}

		System.out.println(kind);

		ActorSprite sprite = EffectManager.getInstance().addSprite((byte) kind, (byte) direction, x, y);

		sprite.setSpeed(variant);
		sprite.setLife(timer);
	}

	private boolean checkSpriteCommand(ActionNode node) {
		return checkSpawnCleared(node);
	}

	/**
	 * With args[5] at -1 or 0 the command ends at once; otherwise it waits until EffectManager
	 * finds no sprite with args[0] and args[1].
	 */
	private boolean checkSpawnCleared(ActionNode node) {
		int flagCheck = node.args[5];

		if (flagCheck != -1 && flagCheck != 0) {
			int kind = node.args[0];
			int variant = node.args[1];

			if (EffectManager.getInstance().findSprite(kind, variant) == null) {
				return true;
			}

			return false;
		}

		return true;
	}

	public ActionNode makeSpriteOnActorCommand(int kind, int variant, int ownerType, int actorType, int actorId, int direction, int timer) {
		ActionNode node = new ActionNode();
		node.type = 13;
		node.args = new int[7];
		node.args[0] = kind;
		node.args[1] = variant;
		node.args[2] = ownerType;
		node.args[3] = actorType;
		node.args[4] = actorId;
		node.args[5] = direction;
		node.args[6] = timer;

		return node;
	}

	/**
	 * Spawns the effect on the mover found by the three ids; a timer of 0 becomes 1 as in
	 * runSpriteCommand.
	 */
	private void runSpriteOnActor(ActionNode node) {
		int kind = node.args[0];
		int variant = node.args[1];
		int ownerType = node.args[2];
		int actorType = node.args[3];
		int actorId = node.args[4];
		int direction = node.args[5];
		int timer = node.args[6];

		if (timer == 0) {
			timer = 1;
		}

		Mover mover = GameData.getInstance().findTarget(ownerType, actorType, actorId);

		ActorSprite sprite = EffectManager.getInstance().spawnOn((byte) kind, (byte) direction, mover);

		sprite.setSpeed(variant);
		sprite.setLife(timer);
	}

	private boolean checkSpriteOnActor(ActionNode node) {
		return checkSpawnCleared(node);
	}

	private void runStopSprite(ActionNode node) {
		int kind = node.args[0];
		int variant = node.args[1];

		EffectManager.getInstance().stopSprite(kind, variant);
	}

	private boolean checkStopSprite(ActionNode node) {
		return true;
	}

	public ActionNode makeCameraFollowCommand(int ownerType, int actorType, int actorId) {
		ActionNode node = new ActionNode();
		node.type = 14;
		node.args = new int[3];
		node.args[0] = ownerType;
		node.args[1] = actorType;
		node.args[2] = actorId;

		return node;
	}

	/**
	 * Snaps the camera to follow the mover named by args 0 to 2.
	 */
	private void runCameraFollow(ActionNode node) {
		Mover mover = findMover(node.args, 0);

		cameraController.follow(mover, true);
	}

	private boolean checkCameraFollow(ActionNode node) {
		return true;
	}

	public ActionNode makeCameraMoveCommand(int x, int y, int stepX, int stepY) {
		ActionNode node = new ActionNode();
		node.type = 15;
		node.args = new int[4];
		node.args[0] = x;
		node.args[1] = y;
		node.args[2] = stepX;
		node.args[3] = stepY;

		return node;
	}

	/**
	 * Pans toward x, y by the given steps; checkCameraMove waits until the controller reports the
	 * pan done.
	 */
	private void runCameraMove(ActionNode node) {
		int x = node.args[0];
		int y = node.args[1];
		int stepX = node.args[2];
		int stepY = node.args[3];

		cameraController.moveTo(x, y, stepX, stepY, false);
	}

	private boolean checkCameraMove(ActionNode node) {
		return cameraController.isFinished();
	}

	public ActionNode makeCameraToActorCommand(int ownerType, int actorType, int actorId, int stepX, int stepY) {
		ActionNode node = new ActionNode();
		node.type = 16;
		node.args = new int[5];
		node.args[0] = ownerType;
		node.args[1] = actorType;
		node.args[2] = actorId;
		node.args[3] = stepX;
		node.args[4] = stepY;

		return node;
	}

	/**
	 * The target is the actor's position when the command starts. When the pan ends,
	 * checkCameraToActor looks the actor up again and follows it.
	 */
	private void runCameraToActor(ActionNode node) {
		int stepX = node.args[3];
		int stepY = node.args[4];

		Mover mover = findMover(node.args, 0);
		int x = mover.getPosX();
		int y = mover.getPosY();

		cameraController.moveTo(x, y, stepX, stepY, false);
	}

	private boolean checkCameraToActor(ActionNode node) {
		boolean ready = cameraController.isFinished();

		if (ready) {
			Mover mover = findMover(node.args, 0);

			cameraController.follow(mover, true);
		}

		return ready;
	}

	/**
	 * Reads three consecutive ints from start as owner type, actor type and actor id.
	 */
	public Mover findMover(int[] ids, int start) {
		int index = start;
		int ownerType = ids[index];
		index++;
		int actorType = ids[index];
		index++;
		int actorId = ids[index];

		return GameData.getInstance().findTarget(ownerType, actorType, actorId);
	}

	/**
	 * Ten arguments. x and y may be variable hashes, which resolveVar replaces by the variable's
	 * value; without the absolute flag they are converted through Mover.toScreenX and toScreenY.
	 */
	private void runSpawnPickup(ActionNode node) {
		int subType = node.args[0];
		int kind = node.args[1];
		int x = resolveVar(node.args[2]);
		int y = resolveVar(node.args[3]);
		byte layer = (byte) node.args[4];
		boolean absolute = ActionNode.toBool(node.args[5]);
		boolean defaultShow = ActionNode.toBool(node.args[6]);
		boolean overlay = ActionNode.toBool(node.args[7]);
		int choiceId = node.args[8];
		int timer = node.args[9];

		if (!absolute) {
			x = Mover.toScreenX(x);

			y = Mover.toScreenY(y);
		}

		Pickup pickup = EntityManager.getInstance().spawnActor(kind, x, y, layer, defaultShow, overlay);

		pickup.setSpeed(subType);
		pickup.setChoiceId(choiceId);
		pickup.setFlagId(timer);
	}

	private boolean checkSpawnPickup(ActionNode node) {
		return true;
	}

	/**
	 * The player loses control, and the named actor takes the player's position and direction and
	 * becomes visible; the camera then follows it without snapping.
	 */
	private void runSwapToActor(ActionNode node) {
		int ownerType = node.args[0];
		int actorType = node.args[1];
		int actorId = node.args[2];
		int action = node.args[3];

		BattleUnit player = GameData.getInstance().player;
		Mover mover = GameData.getInstance().findTarget(ownerType, actorType, actorId);

		player.setControllable(false);
		byte direction = player.getDirection();
		int posX = player.getPosX();
		int posY = player.getPosY();

		mover.setActionDirection((byte) action, direction);
		mover.setPosXY(posX, posY);
		mover.setVisible(true);

		cameraController.follow(mover, false);

		resetCharge(player);
	}

	/**
	 * Only stages 3-5 and 4-5 empty the transform gauge on a swap.
	 */
	private void resetCharge(BattleUnit player) {
		if (worldId == 3 && stageId == 5 || worldId == 4 && stageId == 5) {
			player.transformGauge.setValue(0);
		}
	}

	private boolean checkSwapToActor(ActionNode node) {
		return true;
	}

	private void runSetVisible(ActionNode node) {
		int ownerType = node.args[0];
		int actorType = node.args[1];
		int actorId = node.args[2];
		boolean visible = ActionNode.toBool(node.args[3]);
		Mover mover = GameData.getInstance().findTarget(ownerType, actorType, actorId);

		if (mover != null) {
			mover.setVisible(visible);
		}
	}

	private boolean checkSetVisible(ActionNode node) {
		return true;
	}

	/**
	 * Both hashes must name script variables, since an unknown hash gives slot -1. The flag
	 * chooses pixel position or cell position.
	 */
	private void runStoreActorPos(ActionNode node) {
		int ownerType = node.args[0];
		int actorType = node.args[1];
		int actorId = node.args[2];
		boolean inPixels = ActionNode.toBool(node.args[3]);
		int xHash = node.args[4];
		int yHash = node.args[5];

		Mover mover = GameData.getInstance().findTarget(ownerType, actorType, actorId);
		int xSlot = findVarIndex(xHash);
		int ySlot = findVarIndex(yHash);

		if (inPixels) {
			intVars[xSlot] = mover.getPosX();

			intVars[ySlot] = mover.getPosY();
		} else {
			intVars[xSlot] = mover.getCellX();

			intVars[ySlot] = mover.getCellY();
		}
	}

	private boolean checkStoreActorPos(ActionNode node) {
		return true;
	}

	/**
	 * Adds args[1] to the variable whose name hash is args[0].
	 */
	private void runAddVar(ActionNode node) {
		int slot = findVarIndex(node.args[0]);
		int value = node.args[1];

		intVars[slot] += value;
	}

	private boolean checkAddVar(ActionNode node) {
		return true;
	}

	/**
	 * Sets the visibility of the mover's view, unlike runSetVisible, which sets the mover's own
	 * visibility.
	 */
	private void runSetViewActive(ActionNode node) {
		int ownerType = node.args[0];
		int actorType = node.args[1];
		int actorId = node.args[2];
		boolean visible = ActionNode.toBool(node.args[3]);

		Mover mover = GameData.getInstance().findTarget(ownerType, actorType, actorId);

		if (mover != null) {
			mover.view.setVisible(visible);
		}
	}

	private boolean checkSetViewActive(ActionNode node) {
		return true;
	}

	// Script variables are referenced by the hash code of their name "intVar1".."intVar5".
	public static int findVarIndex(int hash) {
		for (int i = 0; i < intVars.length; ++i) {
			// Builds each name in turn and compares its hash: the hash of "intVar3" returns 2; any
			// other value returns -1.
			if (new StringBuffer().append("intVar").append(i + 1).toString().hashCode() == hash) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Values that are not a variable's name hash pass through unchanged, so script arguments can
	 * hold either a literal or a variable reference.
	 */
	public static int resolveVar(int value) {
		int index = findVarIndex(value);

		int result;
		if (index == -1) {
			result = value;
		} else {
			result = intVars[index];
		}

		return result;
	}

	/**
	 * Starts the flash at offset 1; paintFlash advances it from there.
	 */
	public void onPlayerHurt() {
		flashTimer = 1;
	}

	public void stopFlash() {
		flashTimer = 0;
	}

	/** State 14 runs the player's blast; it ends back in play (state 2). */
	public void startBlast() {
		setState((byte) 14);
	}

	public void endBlast() {
		setState((byte) 2);
	}

	/**
	 * A 6-pixel bar between two colors; paintFlash takes its size as both the bar width and the
	 * flash length.
	 */
	public void initFlashBar() {
		int colorA = 14845474;
		int colorB = 16760140;

		flashBar = new ColorBar(6, true);

		flashBar.setColors(colorA, colorB);
	}

	/**
	 * Each paint moves the four bars outward by flashTimer pixels: the top bar starts at
	 * -flashTimer and the bottom one at screen height minus the bar size plus flashTimer.
	 */
	private void paintFlash(Graphics graphics) {
		if (flashTimer > 0) {
			int barWidth = flashBar.getSize();
			int y1 = -flashTimer;
			int y2 = Config.screenHeight - barWidth + flashTimer;
			int x1 = -flashTimer;
			int x2 = Config.screenWidth - barWidth + flashTimer;

			flashBar.drawBar(graphics, 0, y1, Config.screenWidth, false);

			flashBar.drawBar(graphics, 0, y2, Config.screenWidth, true);

			flashBar.drawVerticalBar(graphics, x1, 0, Config.screenHeight, false);

			flashBar.drawVerticalBar(graphics, x2, 0, Config.screenHeight, true);

			// Advances per paint, not per update. With a bar width of 6 the flash shows 5 frames
			// (1..5), then stops. flashBar must be set up by initFlashBar before onPlayerHurt.
			++flashTimer;

			if (flashTimer >= barWidth) {
				flashTimer = 0;
			}
		}
	}

	/**
	 * Picks the UI by the first boss flag set: hero uses boss1UI, cannon boss2UI, and turret or
	 * guard both use boss3UI.
	 */
	private void loadBossUi() {
		GameData gameData = GameData.getInstance();

		if (gameData.hasBoss()) {
			ResourceLoader2 loader = new ResourceLoader2("/r12", false);
			String[] names = null;

			if (gameData.hasHero) {
				names = new String[2];
				names[0] = "boss1UI.png";
				names[1] = "boss1UI.sprite";
			} else if (gameData.hasCannon) {
				names = new String[2];
				names[0] = "boss2UI.png";
				names[1] = "boss2UI.sprite";
			} else if (gameData.hasTurret) {
				names = new String[2];
				names[0] = "boss3UI.png";
				names[1] = "boss3UI.sprite";
			} else if (gameData.hasGuard) {
				names = new String[2];
				names[0] = "boss3UI.png";
				names[1] = "boss3UI.sprite";
			}

			ResourceEntry[] entries = loader.loadEntries(names);

			Image image = entries[0].getImage();

			SpriteData sprite = new SpriteData(entries[1]);

			bossSprite = new PieceSprite(image, sprite);
		}
	}

	public void releaseBossUi() {
		bossSprite = null;
	}

	/**
	 * Slot 3 and slot 0 (from showBossUi) both play to their last frame and then settle in slot 2
	 * through updateBossPhase.
	 */
	public void updateBossUi() {
		bossSprite.setSlot(3);
	}

	private void showBossUi() {
		bossSprite.setSlot(0);
	}

	private void updateBossPhase() {
		switch (bossSprite.getSlot()) {
		case 0:
			if (bossSprite.isLastFrame()) {
				bossSprite.setSlot(2);
			}
			break;
		case 3:
			if (bossSprite.isLastFrame()) {
				bossSprite.setSlot(2);
			}
			break;
		default:
			break;
		}

		bossSprite.nextFrame();
	}

	/**
	 * Centers the sprite by the width of frame 13, 32 pixels above the bottom. The health bar sits
	 * 31 right and 13 down from that point, 111 wide, and only in slots 2 and 3.
	 */
	private void paintBossBar(Graphics graphics) {
		int frameIndex = 13;
		int offsetX = 31;
		int offsetY = 13;
		int barWidth = 111;

		int frameWidth = bossSprite.layout.getWidth(frameIndex);

		int x = (Config.screenWidth - frameWidth) / 2;
		int y = Config.screenHeight - 32;

		bossSprite.paint(graphics, x, y);

		int slot = bossSprite.getSlot();

		if (slot == 2 || slot == 3) {
			paintBossHealth(graphics, x + offsetX, y + offsetY, barWidth,
					GameData.getInstance().activeBoss.attackStarted);
		}
	}

	/**
	 * Fill is value * width / max: health 50 of 200 with width 111 gives 27 pixels. The color
	 * depends on whether the boss has started attacking.
	 */
	private void paintBossHealth(Graphics graphics, int x, int y, int width, boolean attackStarted) {
		MobileActor boss = GameData.getInstance().activeBoss;

		int filled = boss.health.getValue() * width / boss.health.getMax();

		graphics.setColor(attackStarted ? 15129476 : 10518847);
		graphics.fillRect(x, y, filled, 6);
	}

	public void showRecordPanel() {
		setState((byte) 5);
	}

	/**
	 * The walker is created once at the screen center and shown again on every entry.
	 */
	private void initRecordPanel() {
		if (recordWalker == null) {
			recordWalker = new Walker();

			recordWalker.setX(Config.centerX);
		}

		recordWalker.show();
	}

	/**
	 * The walker's direction is the panel phase: from 4 it advances to 1 and holds for 10, from 1
	 * to 5 and slides out, and from 5 to 0. At 0, stage 1-3 wipes to the count screen and other
	 * stages to the event target.
	 */
	private void updateRecordPanel() {
		switch (recordWalker.getDirection()) {
		case 1:
			recordWalker.advance(true, (byte) 5);

			if (recordWalker.getDirection() == 5) {
				recordWalker.slideOut();
			}
			break;
		case 4:
			recordWalker.advance(true, (byte) 1);

			if (recordWalker.getDirection() == 1) {
				recordWalker.hold(10);
			}
			break;
		case 5:
			recordWalker.advance(true, (byte) 0);

			if (recordWalker.getDirection() == 0) {
				if (worldId == 1 && stageId == 3) {
					wipeToCount();
					return;
				}

				wipeToEventTarget();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The box is the label width plus 32 and the font height plus 20, with the text centered in
	 * it: font height 16 gives a box 36 high with the text 10 below its top.
	 */
	private void paintRecordPanel(Graphics graphics) {
		paintStage(graphics);

		String label = "关卡已记录";
		Font font = graphics.getFont();

		int centerX = recordWalker.getX();
		int boxW = font.stringWidth(label) + 32;
		int boxX = centerX - boxW / 2;

		int fontHeight = font.getHeight();
		int boxH = fontHeight + 20;
		int boxY = ShopScreen.getInstance().bottomBoxTop(boxH);
		int textY = boxY + (boxH - fontHeight) / 2;

		ShopScreen.getInstance().paintFrame(graphics, boxX, boxY, boxW, boxH);

		Draw.drawText(graphics, label, centerX, textY, 16766038, 5913891, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Replaces the pool with 15 fresh GameScreen objects; any screen held from the old pool is no
	 * longer updated or drawn.
	 */
	private void initActorList() {
		screenActors = new Vector(15);

		for (int i = 0; i < 15; ++i) {
			GameScreen screen = new GameScreen();
			screenActors.addElement(screen);
		}
	}

	/**
	 * Scans from the end and returns the first idle screen. If none is idle it returns element 0,
	 * the last one looked at; it returns null only for an empty pool.
	 */
	public GameScreen findIdleActor() {
		GameScreen found = null;
		int size = screenActors.size();

		while (--size >= 0) {
			found = (GameScreen) screenActors.elementAt(size);

			if (found.isIdle()) {
				return found;
			}
		}

		return found;
	}

	/**
	 * Hides every active screen whose owner category differs from the given one; idle screens are
	 * left as they are.
	 */
	public void registerHit(byte state) {
		int size = screenActors.size();

		for (int i = 0; i < size; ++i) {
			GameScreen screen = (GameScreen) screenActors.elementAt(i);

			if (!screen.isIdle() && screen.getOwnerCategory() != state) {
				screen.setHidden(true);
			}
		}
	}

	public void resetActors() {
		int size = screenActors.size();

		for (int i = 0; i < size; ++i) {
			((GameScreen) screenActors.elementAt(i)).setHidden(true);
		}
	}

	/**
	 * Ids 1 and 3 to 10 fill slots 0 and 2 to 9; slots 1 and 10 stay null.
	 */
	private void loadShotSprites() {
		shotImages = new Image[11];
		shotRects = new SpriteData[11];

		loadSpriteSet("/r14", "shot", new short[] { 1, 3, 4, 5, 6, 7, 8, 9, 10 }, shotImages, shotRects);
	}

	private void releaseShotSprites() {
		shotImages = null;
		shotRects = null;
	}

	private void initSheepSprites() {
		// The right sheep copies the left one, so leftSheepSprite must already be loaded (loading
		// step 80).
		rightSheepSprite = new PieceSprite(leftSheepSprite);

		if (!GameData.getInstance().player.isPoweredUp()) {
			setMenuCursor((byte) 1);
		} else {
			setMenuCursor((byte) 3);
		}
	}

	/**
	 * The left sheep takes slot cursor - 1 and the right one cursor + 3, so cursor 2 gives slots 1
	 * and 5; values outside 1 to 4 change only menuCursor.
	 */
	private void setMenuCursor(byte cursor) {
		switch (cursor) {
		case 1:
			leftSheepSprite.setSlot(0);
			rightSheepSprite.setSlot(4);
			break;
		case 2:
			leftSheepSprite.setSlot(1);
			rightSheepSprite.setSlot(5);
			break;
		case 3:
			leftSheepSprite.setSlot(2);
			rightSheepSprite.setSlot(6);
			break;
		case 4:
			leftSheepSprite.setSlot(3);
			rightSheepSprite.setSlot(7);
			break;
		default:
			break;
		}

		menuCursor = cursor;
	}

	private void updateSheepSprites() {
		// The cursor cycles 1, 2, 3, 4, 1. Cursors 1 and 3 wait until the panels are open
		// (panelMode 2) in the matching mode; 2 and 4 play to their last frame. Reaching the other
		// resting cursor lets checkPanelsSwitch close the panels.
		switch (getMenuCursor()) {
		case 1:
			if (!GameData.getInstance().player.isPoweredUp() && panelMode == 2) {
				setMenuCursor((byte) 2);
			}
			break;
		case 2:
			if (leftSheepSprite.isLastFrame()) {
				setMenuCursor((byte) 3);
			}
			break;
		case 3:
			if (GameData.getInstance().player.isPoweredUp() && panelMode == 2) {
				setMenuCursor((byte) 4);
			}
			break;
		case 4:
			if (leftSheepSprite.isLastFrame()) {
				setMenuCursor((byte) 1);
			}
			break;
		default:
			break;
		}

		leftSheepSprite.nextFrame();
		rightSheepSprite.nextFrame();
	}

	private byte getMenuCursor() {
		return menuCursor;
	}

	/**
	 * Creates the walkers once, then starts the slide-in from their current positions.
	 */
	private void initPanels() {
		createPanels();
		startPanels();
	}

	private void createPanels() {
		if (leftPanel == null) {
			leftPanel = new Walker();
			leftPanel.setX(Config.centerX);
		}

		if (rightPanel == null) {
			rightPanel = new Walker();
			rightPanel.setX(Config.centerX);
		}
	}

	private void startPanels() {
		int startX = 0;
		int leftPos = leftPanel.getX();
		// The left panel slides in from x 0 and the right one from the screen width. panelMode
		// stays 1 until both reach phase 1.
		leftPanel.slide(startX, leftPos, 40, -4, (byte) 2);

		int screenWidth = Config.screenWidth;
		int rightPos = rightPanel.getX();
		rightPanel.slide(screenWidth, rightPos, -40, 4, (byte) 4);

		panelMode = 1;
		initSheepSprites();
	}

	private void setPanelDone() {
		panelMode = 2;
	}

	private void closePanels() {
		BattleUnit player = GameData.getInstance().player;

		// Closing toggles the power-up (form 2) and applies the matching open or close panel range.
		if (player.isPoweredUp()) {
			player.powerDown();
			updateHudPanel(true);
		} else {
			player.powerUp();
			updateHudPanel(false);
		}

		int leftPos = leftPanel.getX();
		leftPanel.slide(leftPos, 0, -32, -16, (byte) 5);

		int rightPos = rightPanel.getX();
		int screenWidth = Config.screenWidth;
		rightPanel.slide(rightPos, screenWidth, 32, 16, (byte) 5);

		panelMode = 3;
	}

	private void updatePanels() {
		switch (panelMode) {
		case 1:
			updatePanelsOpening();
			break;
		case 2:
			checkPanelsSwitch();
			break;
		case 3:
			updatePanelsClosing();
			break;
		default:
			break;
		}
	}

	/**
	 * The canvas moves both walkers; the panels count as open only when both have reached phase 1.
	 */
	private void updatePanelsOpening() {
		Walker left = leftPanel;
		Walker right = rightPanel;

		GameCanvas.getInstance().updateWalker(left);
		GameCanvas.getInstance().updateWalker(right);

		byte leftPhase = left.getDirection();
		byte rightPhase = right.getDirection();

		if (leftPhase == 1 && rightPhase == 1) {
			setPanelDone();
		}
	}

	/**
	 * Closes when the cursor has reached the resting step for the other form: 3 when not powered
	 * up, 1 when powered up.
	 */
	private void checkPanelsSwitch() {
		if (!GameData.getInstance().player.isPoweredUp()) {
			if (getMenuCursor() == 3) {
				closePanels();
			}
		} else if (getMenuCursor() == 1) {
			closePanels();
		}
	}

	/**
	 * Play resumes only when both walkers are back at phase 0.
	 */
	private void updatePanelsClosing() {
		Walker left = leftPanel;
		Walker right = rightPanel;

		GameCanvas.getInstance().updateWalker(left);
		GameCanvas.getInstance().updateWalker(right);

		byte leftPhase = left.getDirection();
		byte rightPhase = right.getDirection();

		if (leftPhase == 0 && rightPhase == 0) {
			finished = true;
			resumePlay();
		}
	}

	/**
	 * rowY is a quarter of the screen height, so with centerY 160 the panel frames sit at 80 and
	 * 240, and the sheep at 160.
	 */
	private void paintPanels(Graphics graphics) {
		paintStage(graphics);

		int leftX = leftPanel.getX();
		int rightX = rightPanel.getX();
		int rowY = Config.centerY / 2;

		Draw.drawFrame(graphics, panelImage, leftX, rowY, 10, 0);
		Draw.drawFrame(graphics, panelImage, leftX, rowY * 3, 10, 1);
		Draw.drawFrame(graphics, panelImage, rightX, rowY, 6, 2);
		Draw.drawFrame(graphics, panelImage, rightX, rowY * 3, 6, 3);

		leftSheepSprite.paint(graphics, leftX, Config.centerY);
		rightSheepSprite.paint(graphics, rightX, Config.centerY);
	}

	/**
	 * A PatrolTask with this id must exist, since its phase starts before the state is saved.
	 */
	public void setAwardTarget(short target) {
		awardTarget = target;

		getAwardEvent().beginPhase();

		saveAwardState();
	}

	public PatrolTask getAwardEvent() {
		return (PatrolTask) Game.getInstance().findActorByType(16, awardTarget);
	}

	public void queueAwardState(GameState state) {
		awardState.copyFrom(state);
	}

	/**
	 * The checkpoint is awardTarget, so after restartFromAward runStageStart picks the same award
	 * event again from gameState.checkpoint.
	 */
	private void saveAwardState() {
		BattleUnit player = GameData.getInstance().player;
		GameState state = player.snapshotState();

		state.kills = player.kills.getValue();
		state.charge = player.totalScore;
		state.elapsed = BattleUnit.battleClock.getValue();
		state.checkpoint = awardTarget;
		state.entryPoint = this.gameState.entryPoint;

		queueAwardState(state);
	}

	public int[] stageAfterCurrent() {
		return stageAfter(worldId, stageId);
	}

	/**
	 * The special pairs map as listed; any other stage moves to stage + 1 in the same world, so
	 * 2-2 gives 2-3. 4-7 leads back to 1-1.
	 */
	public static int[] stageAfter(int world, int stage) {
		int nextWorld = world;
		int nextStage;

		if (world == 1 && stage == 3) {
			nextWorld = 2;
			nextStage = 5;
		} else if (world == 2 && stage == 4) {
			nextWorld = 3;
			nextStage = 6;
		} else if (world == 3 && stage == 5) {
			nextWorld = 4;
			nextStage = 6;
		} else if (world == 4 && stage == 5) {
			nextWorld = 4;
			nextStage = 7;
		} else if (world == 1 && stage == 1) {
			nextWorld = 1;
			nextStage = 2;
		} else if (world == 2 && stage == 5) {
			nextWorld = 2;
			nextStage = 1;
		} else if (world == 3 && stage == 6) {
			nextWorld = 3;
			nextStage = 1;
		} else if (world == 4 && stage == 6) {
			nextWorld = 4;
			nextStage = 1;
		} else if (world == 4 && stage == 7) {
			nextWorld = 1;
			nextStage = 1;
		} else {
			nextStage = stage + 1;
		}

		int[] result = new int[2];
		result[0] = nextWorld;
		result[1] = nextStage;

		return result;
	}

	public int[] storyStageOfCurrentWorld() {
		return storyStageOf(worldId);
	}

	/**
	 * Returns the world's first stage as listed: 1 for world 1, 5 for world 2, 6 for worlds 3 and
	 * 4, and 1 for any other world.
	 */
	public static int[] storyStageOf(int world) {
		int nextStage = 1;

		if (world == 1) {
			nextStage = 1;
		} else if (world == 2) {
			nextStage = 5;
		} else if (world == 3) {
			nextStage = 6;
		} else if (world == 4) {
			nextStage = 6;
		}

		int[] result = new int[2];
		result[0] = world;
		result[1] = nextStage;

		return result;
	}

	public boolean isStageOne() {
		if (worldId == 1 && stageId == 1) {
			return true;
		}

		return false;
	}

	public boolean isStageTwo() {
		if (worldId == 1 && stageId == 2) {
			return true;
		}

		return false;
	}

	public boolean isStageThree() {
		if (worldId == 1 && stageId == 3) {
			return true;
		}

		return false;
	}

	/**
	 * The same five pairs that isPairValid names.
	 */
	public boolean isSpecialStage(int world, int stage) {
		if ((world == 1 && stage == 1) || (world == 2 && stage == 5) || (world == 3 && stage == 6) || (world == 4
				&& stage == 6) || (world == 4 && stage == 7)) {

			return true;
		}

		return false;
	}

	/**
	 * Form 2 with full health and full power.
	 */
	private void switchToModeTwo() {
		BattleUnit player = GameData.getInstance().player;

		player.setForm((byte) 2, false);
		player.refillHealth();
		player.fillPower();
		player.startModeTwo();
	}

	/**
	 * Form 1 with full health and power 0.
	 */
	private void switchToModeOne() {
		BattleUnit player = GameData.getInstance().player;

		player.setForm((byte) 1, false);
		player.refillHealth();
		player.setPower(0);
		player.startModeOne();
	}

	/**
	 * Creates, attaches and centers in that order; centering needs the grid's mappers, which
	 * depend on the attached map.
	 */
	protected void initMiniMap() {
		createMiniMap();
		attachMiniMap();
		updateMiniMap();
	}

	protected void updateMiniMap() {
		centerMiniMap();
	}

	/**
	 * Story stages show no minimap; otherwise everything is clipped to the minimap area.
	 */
	protected void paintMiniMap(Graphics graphics) {
		if (isStoryStage()) {
			return;
		}

		Draw.beginDraw(graphics);
		Draw.setClip(graphics, miniViewport.getArea());
		paintMiniMapBack(graphics);
		paintMiniMapPlayer(graphics);
		paintMiniMapActors(graphics);
		Draw.endDraw(graphics);
	}

	/**
	 * 48 by 48 pixels, 9 in from the right edge, 15 from the top (25 on platform 13).
	 */
	private void createMiniMap() {
		unitGrid = new AreaGrid(4, 4);
		int width = 48;
		int height = 48;
		int x = Config.screenWidth - width - 9;
		int y = 15;

		if (Config.platformId == 13) {
			y = 25;
		}

		miniViewport = new Viewport(x, y, width, height);

		unitGrid.setViewport(miniViewport);
	}

	private void attachMiniMap() {
		unitGrid.setMap(mapView);
	}

	/**
	 * Maps the player's pixel position into grid coordinates, centers the minimap view there, then
	 * clamps the grid to its bounds.
	 */
	private void centerMiniMap() {
		Mover player = GameData.getInstance().player;
		CoordMapper xMap = unitGrid.getXMapper();
		CoordMapper yMap = unitGrid.getYMapper();
		int cellX = xMap.map(player.getPosX());
		int cellY = yMap.map(player.getPosY());

		miniViewport.setCenter(cellX, cellY);
		unitGrid.clamp();
	}

	private void paintMiniMapBack(Graphics graphics) {
		ShopScreen.fillPanel(graphics, miniViewport.getOffsetX(), miniViewport.getOffsetY(), miniViewport.getViewWidth(),
				miniViewport.getViewHeight(), 0, 60, true);
		graphics.setColor(miniMapGridColor);
		unitGrid.paint(graphics);
	}

	private void paintMiniMapPlayer(Graphics graphics) {
		graphics.setColor(miniMapPlayerColor);
		unitGrid.paintMover(graphics, GameData.getInstance().player, 1, 2);
	}

	/**
	 * Draws every entry of Game.factoryList as a 2 by 2 mark.
	 */
	private void paintMiniMapActors(Graphics graphics) {
		graphics.setColor(miniMapActorColor);
		int size = Game.getInstance().factoryList.size();

		for (int i = 0; i < size; ++i) {
			// Every element of Game.factoryList must be a GaugeActor.
			GaugeActor actor = (GaugeActor) Game.getInstance().factoryList.elementAt(i);

			unitGrid.paintUnit(graphics, actor, 2, 2);
		}
	}

	/**
	 * Each wipe helper stores its mode before setState(13), because startTransition reads wipeMode
	 * during that call.
	 */
	public void wipeIntoPlay() {
		wipeMode = 2;
		setState((byte) 13);
	}

	public void wipeToEventTarget() {
		wipeMode = 3;
		setState((byte) 13);
	}

	public void wipeToContinue() {
		wipeMode = 4;
		setState((byte) 13);
	}

	public void wipeToCount() {
		wipeMode = 5;
		setState((byte) 13);
	}

	/**
	 * A fresh wipe over the whole screen in 16 by 16 cells for each transition.
	 */
	private void initTransition() {
		screenWipe = new Selector(0, 0, Config.screenWidth, Config.screenHeight);

		screenWipe.setStagger((byte) 1);

		screenWipe.setCellSize(16, 16);
	}

	/**
	 * Mode 2 opens over 10 frames; modes 3 to 5 close over 10.
	 */
	private void startTransition() {
		initTransition();

		int frames = 10;

		switch (wipeMode) {
		case 2:
			screenWipe.openIn(frames);
			break;
		case 3:
		case 4:
		case 5:
			screenWipe.closeIn(frames);
			break;
		default:
			break;
		}
	}

	/**
	 * The wipe advances in paintTransitionOverlay, so this only checks whether it is done and then
	 * moves on. Mode 3 re-enters through enterEventTarget, which ends in loading state 1 or a
	 * direct reload.
	 */
	private void updateTransition() {
		if (screenWipe.isDone()) {
			switch (wipeMode) {
			case 2:
				startStageTitle();
				setState((byte) 2);
				break;
			case 3:
				enterEventTarget();
				break;
			case 4:
				setState((byte) 6);
				break;
			case 5:
				setState((byte) 3);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only the opening wipe draws the stage under it; closing wipes draw over whatever was last on
	 * screen.
	 */
	private void paintTransition(Graphics g) {
		switch (wipeMode) {
		case 2:
			paintStage(g);
			break;
		default:
			break;
		}

		paintTransitionOverlay(g);
	}

	/**
	 * Advances the wipe on each paint, so its speed follows the paint rate.
	 */
	private void paintTransitionOverlay(Graphics g) {
		g.setColor(0);

		Draw.setClipLimit(Integer.MIN_VALUE);

		screenWipe.update();
		screenWipe.paint(g);
	}

	/**
	 * stageNames is indexed by worldId - 1 and stageId - 1; the title object is built only for
	 * non-empty text.
	 */
	private void loadStageTitle() {
		String text = GameConfig.stageNames[worldId - 1][stageId - 1];

		if (text == "") {
			return;
		}

		stageTitle = new TextReveal();
		stageTitleRenderer = new TextRenderer(stageTitle);
		stageTitleRenderer.setText(text, Draw.getFont());
	}

	private void startStageTitle() {
		// Special stages show no stage title; the others start it.
		if (!isCurrentPairValid()) {
			stageTitle.start();
		}
	}

	public boolean isPairValid(int world, int stage) {
		if (world == 1 && stage == 1) {
			return true;
		}

		if (world == 2 && stage == 5) {
			return true;
		}

		if (world == 3 && stage == 6) {
			return true;
		}

		if (world == 4 && stage == 6) {
			return true;
		}

		if (world == 4 && stage == 7) {
			return true;
		}

		return false;
	}

	private boolean isCurrentPairValid() {
		return isPairValid(worldId, stageId);
	}

	/**
	 * Runs every frame from updateHudLayer.
	 */
	private void updateStageTitle() {
		stageTitle.update();
	}

	/**
	 * Draws with an outline, just above the screen center, then sets the text effect back to 0 for
	 * later text.
	 */
	private void paintStageTitle(Graphics graphics) {
		if (!stageTitle.isRunning()) {
			return;
		}

		Draw.setTextEffect(Draw.EFFECT_OUTLINE);
		Draw.setTextColor(16766038);
		Draw.setOutlineColor(5913891);

		int x = Config.centerX;
		int y = Config.centerY - 4;

		stageTitleRenderer.draw(graphics, x, y, Graphics.BOTTOM | Graphics.HCENTER);

		Draw.setTextEffect(0);
	}

	/**
	 * Enters state 14, as startBlast does.
	 */
	public void startBattle() {
		setState((byte) 14);
	}
}
