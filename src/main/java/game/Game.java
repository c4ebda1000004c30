/*
 * Holds one stage's world as a single shared object. load parses a packed resource into definition
 * tables (triggers, camera settings, door data, paths, an optional minimap schedule, a sprite id
 * table) and then into over forty actor lists, building each actor from a type code via
 * createObject. loadAll decodes the sprite files named by the id table and any shared assets the
 * filled lists need, and resetLists then binds those images to each actor by sprite id and resets
 * it. Each frame, updateLists advances the lists and the paint methods draw them in a fixed order,
 * while the find methods look up triggers, commands, settings and actors by id. clearAll empties
 * everything before the next stage, optionally keeping the decoded sprites.
 */
package game;

import app.core.AlphaImage;
import app.core.ArrayUtil;
import app.core.Config;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;

import game.actor.Actor;
import game.actor.ActionPanel;
import game.actor.ChaseTask;
import game.actor.CommandReader;
import game.actor.ConditionalActor;
import game.actor.CameraSettings;
import game.actor.Cutscene;
import game.actor.DoorData;
import game.actor.DualLaneActor;
import game.actor.SimpleActor;
import game.actor.Dialog;
import game.actor.Door;
import game.actor.Enemy;
import game.actor.FlagTask;
import game.actor.Flood;
import game.actor.GaugeActor;
import game.actor.GridActor;
import game.actor.Guard;
import game.actor.HintOverlay;
import game.actor.IdleActor;
import game.actor.InventoryActor;
import game.actor.ItemActor;
import game.actor.LinkedTriggerActor;
import game.actor.Lever;
import game.actor.Marker;
import game.actor.MenuPanel;
import game.actor.Message;
import game.actor.MessageActor;
import game.actor.PairedFrameActor;
import game.actor.PatrolTask;
import game.actor.PathData;
import game.actor.QuadShape;
import game.actor.Schedule;
import game.actor.ScriptSequence;
import game.actor.ScrollMap;
import game.actor.Selector;
import game.actor.ShopPanel;
import game.actor.ShowTask;
import game.actor.Spawner;
import game.actor.StepTask;
import game.actor.Switch;
import game.actor.Teleport;
import game.actor.Timer;
import game.actor.Toggler;
import game.actor.TimerTask;
import game.actor.TriggerActor;
import game.actor.Trigger;
import game.actor.WaitTask;
import game.actor.Bridge;
import game.actor.CannonArrow;
import game.actor.DoorTrigger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Game world state and actor management. */
public class Game {
    /**
     * Created lazily by getInstance; the private constructor makes it the only instance.
     */
    private static Game instance;
    /**
     * Opaque images for mirrored actors, indexed by sprite id minus one, so usable ids run 1 to
     * 100; filled by loadSprites and read by bindList.
     */
    public Image[] sprites = new Image[100];
    /**
     * Alpha-capable images for actors that are not mirrored, using the same slot scheme as
     * sprites.
     */
    public AlphaImage[] frames = new AlphaImage[100];
    /**
     * One sprite sheet per slot, shared by whichever image kind fills that slot.
     */
    public SpriteData[] sheets = new SpriteData[100];
    /**
     * Sprite ids the stage asks for, read by readSpriteTables and turned into file names by
     * loadSprites.
     */
    private short[] spriteIds;
    /**
     * Parallel to spriteIds: true loads that id as an Image into sprites, false as an AlphaImage
     * into frames, the latter only when Config.enabled.
     */
    private boolean[] spriteFlags;
    /**
     * Definition tables, filled in stream order by the read methods and searched by the find
     * methods.
     */
    public Vector triggerList = new Vector();
    public Vector cameraSettingsList = new Vector();
    public Vector doorDataList = new Vector();
    public Vector pathList = new Vector();
    /**
     * Assigned only when the stage's flag is set; reset sets it back to null and hasMinimap to
     * false.
     */
    public Schedule minimap;
    public boolean hasMinimap;
    /**
     * Actor lists, each filled by readAllLists from its own counted block of the stage stream;
     * which list an actor lands in depends on the block it came from, not on its type code.
     */
    public Vector doorList = new Vector();
    public Vector teleportList = new Vector();
    public Vector cutsceneList = new Vector();
    public Vector timerList = new Vector();
    public Vector spareList = new Vector();
    public Vector triggerActorList = new Vector();
    public Vector togglerList = new Vector();
    public Vector itemActorList = new Vector();
    public Vector patrolList = new Vector();
    public Vector idleList = new Vector();
    public Vector idleTopList = new Vector();
    public Vector idleFrontList = new Vector();
    public Vector backgroundList = new Vector();
    public Vector backgroundFrontList = new Vector();
    public Vector propList = new Vector();
    /**
     * Filled by readCommands, which load does not call, yet emptied by reset.
     */
    public Vector commands = new Vector();
    public Vector actionPanelList = new Vector();
    public Vector dialogList = new Vector();
    public Vector gridList = new Vector();
    public Vector shopList = new Vector();
    public Vector shopFrontList = new Vector();
    public Vector quadList = new Vector();
    public Vector selectorList = new Vector();
    public Vector guardList = new Vector();
    public Vector timerTaskList = new Vector();
    public Vector switchList = new Vector();
    public Vector menuPanelList = new Vector();
    public Vector moverList = new Vector();
    public Vector pairedFrameList = new Vector();
    public Vector messageActorList = new Vector();
    public Vector enemyList = new Vector();
    public Vector inventoryList = new Vector();
    public Vector floodList = new Vector();
    public Vector layeredList = new Vector();
    public Vector layeredFrontList = new Vector();
    public Vector showTaskList = new Vector();
    public Vector chaseList = new Vector();
    public Vector stepList = new Vector();
    public Vector scrollList = new Vector();
    public Vector scrollFrontList = new Vector();
    public Vector waitList = new Vector();
    public Vector leverList = new Vector();
    public Vector doorTriggerList = new Vector();
    public Vector messageList = new Vector();
    /**
     * initHudSprites casts every element to GaugeActor, so this block of the stream has to hold
     * only type-50 records.
     */
    public Vector factoryList = new Vector();
    /**
     * Repeated readScriptSequences calls append to it.
     */
    public Vector scriptSequences = new Vector();
    /** Set once a stage resource has been read; the ambient ItemLayer groups wait for it. */
    public static boolean loaded;
    /** Shop prices in gold, indexed like ShopScene's item slots. */
    public static int[] prices = { 50, 100, 150, 200, 300, 500 };
    /**
     * A short, so it wraps past 32767; zeroed by load and raised by addScore.
     */
    private short score;
    /**
     * HUD images and sheets, filled by loadHudSprites and nulled again by releaseHud.
     */
    private Image[] hudImages;
    private SpriteData[] hudSheets;

    private Game() {}

    /**
     * Creates the instance on the first call without any locking, then returns that same object on
     * every later call.
     */
    public static Game getInstance() {
        if (instance == null) {
            instance = new Game();
        }
        return instance;
    }

    /**
     * Reads the named entry from resource bundle r5 and parses it section by section.
     */
    public void load(String resourceName) {
        try {
            ResourceLoader2 loader = new ResourceLoader2("/r5", false);
            ResourceEntry entry = loader.loadEntry(resourceName);
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(entry.getData()));

            // Sections follow one another with no markers, so each reader must consume exactly its
            // own bytes; skipping or reordering a call misreads every later section.
            readTriggers(is);
            readCameraSettings(is);
            readDoorData(is);
            readPaths(is);
            readMinimap(is);
            readSpriteTables(is);
            readAllLists(is);

            // Score and loaded change only after every section parsed; an IOException jumps past
            // them, leaving whatever lists were already filled.
            score = 0;
            loaded = true;
            is.close();
        } catch (IOException e) {
            // The error is logged and swallowed, so the caller gets no exception; loaded is not
            // set by this call.
            ArrayUtil.logError(e);
        }
    }

    /** Reads the script sequences into scriptSequences. */
    public void readScriptSequences(DataInputStream is) throws IOException {
        // The count is a signed short; zero or a negative value reads no records.
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            ScriptSequence item = new ScriptSequence();
            item.readFields(is);
            scriptSequences.addElement(item);
        }
    }

    /** Reads the command list. */
    public void readCommands(DataInputStream is) throws IOException {
        // Each record is parsed by CommandReader.read; findCommandById later returns the first
        // record with a matching id.
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            CommandReader event = new CommandReader();
            event.read(is);
            commands.addElement(event);
        }
    }

    /** Reads the Trigger records into triggerList. */
    private void readTriggers(DataInputStream is) throws IOException {
        // Triggers keep stream order, so findTriggerById and fireTrigger use the first one with a
        // given id.
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            Trigger actor = new Trigger();
            actor.read(is);
            this.triggerList.addElement(actor);
        }
    }

    /** Reads the camera settings into cameraSettingsList. */
    private void readCameraSettings(DataInputStream is) throws IOException {
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            CameraSettings node = new CameraSettings();
            node.readSettings(is);
            this.cameraSettingsList.addElement(node);
        }
    }

    /** Reads the door data into doorDataList. */
    private void readDoorData(DataInputStream is) throws IOException {
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            DoorData actor = new DoorData();
            actor.readData(is);
            this.doorDataList.addElement(actor);
        }
    }

    /** Reads the path data into pathList. */
    private void readPaths(DataInputStream is) throws IOException {
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            PathData map = new PathData();
            map.load(is);
            this.pathList.addElement(map);
        }
    }

    /** Minimap schedule, present only when flagged. */
    private void readMinimap(DataInputStream is) throws IOException {
        // A single boolean comes before the schedule; when it is false no schedule bytes follow
        // and minimap is not assigned.
        this.hasMinimap = is.readBoolean();
        if (this.hasMinimap) {
            this.minimap = new Schedule();
            this.minimap.read(is);
            this.minimap.close();
        }
    }

    /** Sprite id list + flags */
    private void readSpriteTables(DataInputStream is) throws IOException {
        // Example: count 2 with ids 3 and 7 makes loadSprites request the t3 and t7 files into
        // slots 2 and 6.
        short count = is.readShort();
        this.spriteIds = new short[count];
        for (int i = 0; i < count; i++) {
            this.spriteIds[i] = is.readShort();
        }
        // A second count is read and discarded; the flag array is sized by the first count, so the
        // data must hold as many flags as ids.
        is.readShort();
        this.spriteFlags = new boolean[count];
        for (int i = 0; i < count; i++) {
            this.spriteFlags[i] = is.readBoolean();
        }
    }

    /**
     * Each record starts with a short type code that picks the class, after which the object reads
     * its own fields.
     */
    private void readObjectList(DataInputStream is, Vector layer) throws IOException {
        short count = is.readShort();
        for (int i = 0; i < count; i++) {
            Actor obj = createObject(is.readShort());
            // load runs before the keep test, so a dropped record's bytes are still consumed and
            // the next record starts at the right place.
            obj.load(is);
            // Without Config.enabled only mirrored actors are kept, which matches loadSprites
            // filling frames, the images non-mirrored actors use, only under Config.enabled.
            if (obj.mirrored || Config.enabled) {
                layer.addElement(obj);
            }
        }
    }

    /** Clears the stage data; with clearSprites the loaded sprite tables are dropped too. */
    private void reset(boolean clearSprites) {
        // With clearSprites false, the decoded sprite caches and the id tables stay in place, so
        // loadSprites can be skipped for the next stage. scriptSequences and spareList are not touched here.
        if (clearSprites) {
            ArrayUtil.fill(this.sprites, null);
            ArrayUtil.fill(this.frames, null);
            ArrayUtil.fill(this.sheets, null);
            this.spriteIds = null;
            this.spriteFlags = null;
        }
        this.triggerList.removeAllElements();
        this.cameraSettingsList.removeAllElements();
        this.doorDataList.removeAllElements();
        this.pathList.removeAllElements();
        this.minimap = null;
        this.hasMinimap = false;
        this.doorList.removeAllElements();
        this.teleportList.removeAllElements();
        this.cutsceneList.removeAllElements();
        this.timerList.removeAllElements();
        this.triggerActorList.removeAllElements();
        this.togglerList.removeAllElements();
        this.itemActorList.removeAllElements();
        this.patrolList.removeAllElements();
        this.idleList.removeAllElements();
        this.idleTopList.removeAllElements();
        this.idleFrontList.removeAllElements();
        this.backgroundList.removeAllElements();
        this.backgroundFrontList.removeAllElements();
        this.propList.removeAllElements();
        this.commands.removeAllElements();
        this.actionPanelList.removeAllElements();
        this.dialogList.removeAllElements();
        this.gridList.removeAllElements();
        this.shopList.removeAllElements();
        this.shopFrontList.removeAllElements();
        this.quadList.removeAllElements();
        this.selectorList.removeAllElements();
        this.guardList.removeAllElements();
        this.timerTaskList.removeAllElements();
        this.switchList.removeAllElements();
        this.menuPanelList.removeAllElements();
        this.moverList.removeAllElements();
        this.pairedFrameList.removeAllElements();
        this.messageActorList.removeAllElements();
        this.enemyList.removeAllElements();
        this.inventoryList.removeAllElements();
        this.floodList.removeAllElements();
        this.layeredList.removeAllElements();
        this.layeredFrontList.removeAllElements();
        this.showTaskList.removeAllElements();
        this.chaseList.removeAllElements();
        this.stepList.removeAllElements();
        this.scrollList.removeAllElements();
        this.scrollFrontList.removeAllElements();
        this.waitList.removeAllElements();
        this.leverList.removeAllElements();
        this.doorTriggerList.removeAllElements();
        this.messageList.removeAllElements();
        this.factoryList.removeAllElements();
    }

    /**
     * Undoes loadSharedAssets, but with clearSprites it unloads both assets whether or not they
     * were loaded.
     */
    private void releaseResources(boolean clearSprites) {
        if (clearSprites) {
            HintOverlay.releaseAssets();
            CannonArrow.unloadSprites();
        }
    }

    /**
     * Maps stored type codes to actor classes; codes without a case, such as 7, 10, 11, 15, 21,
     * 25, 26 and 30 or any code above 50, become a plain Actor that still reads its fields.
     */
    private static Actor createObject(short type) {
        Actor obj = null;
        switch (type) {
            case 1:
                obj = new SimpleActor();
                break;
            case 2:
                obj = new Spawner();
                break;
            case 3:
                obj = new Door();
                break;
            case 4:
                obj = new Teleport();
                break;
            case 5:
                obj = new LinkedTriggerActor();
                break;
            case 6:
                obj = new DualLaneActor();
                break;
            case 8:
                obj = new Cutscene();
                break;
            case 9:
                obj = new Timer();
                break;
            case 12:
                obj = new TriggerActor();
                break;
            case 13:
                obj = new Toggler();
                break;
            case 14:
                obj = new ItemActor();
                break;
            case 16:
                obj = new PatrolTask();
                break;
            case 17:
                obj = new IdleActor();
                break;
            case 18:
                obj = new Marker();
                break;
            case 19:
                obj = new Bridge();
                break;
            case 20:
                obj = new ConditionalActor();
                break;
            case 22:
                obj = new ActionPanel();
                break;
            case 23:
                obj = new Dialog();
                break;
            case 24:
                obj = new GridActor();
                break;
            case 27:
                obj = new ShopPanel();
                break;
            case 28:
                obj = new Selector();
                break;
            case 29:
                obj = new Guard();
                break;
            case 31:
                obj = new TimerTask();
                break;
            case 32:
                obj = new MenuPanel();
                break;
            case 33:
                obj = new Switch();
                break;
            case 34:
                obj = new Flood();
                break;
            case 35:
                // Fully qualified because game.actor2.Mover, a different class, is used for
                // painting and updating in this file.
                obj = new game.actor.Mover();
                break;
            case 36:
                obj = new InventoryActor();
                break;
            case 37:
                obj = new PairedFrameActor();
                break;
            case 38:
                obj = new MessageActor();
                break;
            case 39:
                obj = new Enemy();
                break;
            case 40:
                obj = new FlagTask();
                break;
            case 41:
                obj = new ShowTask();
                break;
            case 42:
                obj = new QuadShape();
                break;
            case 43:
                obj = new ChaseTask();
                break;
            case 44:
                obj = new StepTask();
                break;
            case 45:
                obj = new ScrollMap();
                break;
            case 46:
                obj = new WaitTask();
                break;
            case 47:
                obj = new Lever();
                break;
            case 48:
                obj = new DoorTrigger();
                break;
            case 49:
                obj = new Message();
                break;
            case 50:
                obj = new GaugeActor();
                break;
            default:
                obj = new Actor();
                break;
        }
        return obj;
    }

    /**
     * Needs spriteIds and spriteFlags from load; after reset(true) they are null, and ids.length
     * throws until load runs again.
     */
    private void loadSprites() {
        String resPath = "/r9";
        String prefix = "t";
        short[] ids = this.spriteIds;
        Image[] spriteCache = this.sprites;
        AlphaImage[] frameCache = this.frames;
        SpriteData[] sheetCache = this.sheets;

        int count = ids.length;
        if (count > 0) {
            ResourceLoader2 loader = new ResourceLoader2(resPath, false);
            // Two names per id, image then sheet, so entry i*2 is the image and i*2+1 the sheet
            // for id i. Example: ids {3, 7} give t3.png, t3.sprite, t7.png, t7.sprite.
            String[] names = new String[count * 2];
            for (int i = 0; i < count; i++) {
                names[i * 2] = prefix + ids[i] + ".png";
                names[i * 2 + 1] = prefix + ids[i] + ".sprite";
            }
            ResourceEntry[] entries = loader.loadEntries(names);
            for (int i = 0; i < count; i++) {
                // Id 1 fills slot 0; ids above 100 fall outside the 100-slot caches.
                int index = ids[i] - 1;
                // Unflagged ids without Config.enabled leave both the image slot and its sheet as
                // they were.
                if (this.spriteFlags[i]) {
                    spriteCache[index] = entries[i * 2].getImage();
                    sheetCache[index] = new SpriteData(entries[i * 2 + 1]);
                } else if (Config.enabled) {
                    frameCache[index] = entries[i * 2].getAlphaImage();
                    sheetCache[index] = new SpriteData(entries[i * 2 + 1]);
                }
            }
        }
    }

    /**
     * Loads class-level assets only when the lists just read contain actors that use them:
     * CannonArrow for menu panels, HintOverlay for enemies or show tasks.
     */
    private void loadSharedAssets() {
        if (this.menuPanelList.size() > 0) {
            CannonArrow.loadSprites();
        }
        if (this.enemyList.size() > 0 || this.showTaskList.size() > 0) {
            HintOverlay.loadAssets();
        }
    }

    /**
     * Blocks are consumed in exactly this order; each readObjectList call reads one counted block
     * and readListTriple reads three.
     */
    private void readAllLists(DataInputStream is) throws IOException {
        readObjectList(is, this.doorList);
        readObjectList(is, this.teleportList);
        readObjectList(is, this.cutsceneList);
        readObjectList(is, this.timerList);
        readObjectList(is, this.triggerActorList);
        readObjectList(is, this.togglerList);
        readObjectList(is, this.itemActorList);
        readObjectList(is, this.patrolList);
        // The idle triple fills three lists, and the third one becomes idleTopList, which paintHud
        // draws.
        readListTriple(is, this.idleList, this.idleFrontList, this.idleTopList);
        // The background, shop, layered and scroll triples read their third block into a throwaway
        // Vector, so the stream stays aligned and those actors are dropped.
        readListTriple(is, this.backgroundList, this.backgroundFrontList, new Vector());
        readObjectList(is, this.propList);
        readObjectList(is, this.actionPanelList);
        readObjectList(is, this.dialogList);
        readObjectList(is, this.gridList);
        readListTriple(is, this.shopList, this.shopFrontList, new Vector());
        readObjectList(is, this.quadList);
        readObjectList(is, this.selectorList);
        readObjectList(is, this.guardList);
        readObjectList(is, this.timerTaskList);
        readObjectList(is, this.switchList);
        readObjectList(is, this.menuPanelList);
        readObjectList(is, this.moverList);
        readObjectList(is, this.pairedFrameList);
        readObjectList(is, this.messageActorList);
        readObjectList(is, this.enemyList);
        readObjectList(is, this.inventoryList);
        readObjectList(is, this.floodList);
        readListTriple(is, this.layeredList, this.layeredFrontList, new Vector());
        readObjectList(is, this.showTaskList);
        readObjectList(is, this.chaseList);
        readObjectList(is, this.stepList);
        readListTriple(is, this.scrollList, this.scrollFrontList, new Vector());
        readObjectList(is, this.waitList);
        readObjectList(is, this.leverList);
        readObjectList(is, this.doorTriggerList);
        readObjectList(is, this.messageList);
        readObjectList(is, this.factoryList);
    }

    private void readListTriple(DataInputStream is, Vector list, Vector frontList, Vector topList) throws IOException {
        readObjectList(is, list);
        readObjectList(is, frontList);
        readObjectList(is, topList);
    }

    /** Binds the loaded sprites to every listed actor and resets it. */
    public void resetLists() {
        // Must run after loadAll, because bindList reads the sprite caches that loadSprites fills.
        bindList(this.doorList);
        bindList(this.teleportList);
        bindList(this.cutsceneList);
        bindList(this.timerList);
        bindList(this.triggerActorList);
        bindList(this.togglerList);
        bindList(this.itemActorList);
        bindList(this.patrolList);
        bindList(this.idleList);
        bindList(this.idleTopList);
        bindList(this.idleFrontList);
        bindList(this.backgroundList);
        bindList(this.backgroundFrontList);
        bindList(this.propList);
        bindList(this.actionPanelList);
        bindList(this.dialogList);
        bindList(this.gridList);
        bindList(this.shopList);
        bindList(this.shopFrontList);
        bindList(this.quadList);
        bindList(this.selectorList);
        bindList(this.guardList);
        bindList(this.timerTaskList);
        bindList(this.switchList);
        bindList(this.menuPanelList);
        bindList(this.moverList);
        bindList(this.pairedFrameList);
        bindList(this.messageActorList);
        bindList(this.enemyList);
        bindList(this.inventoryList);
        bindList(this.floodList);
        bindList(this.layeredList);
        bindList(this.layeredFrontList);
        bindList(this.showTaskList);
        bindList(this.chaseList);
        bindList(this.stepList);
        // Scroll lists are bound only while music is enabled. updateLists applies the same
        // condition to them.
        if (GameConfig.musicEnabled) {
            bindList(this.scrollList);
            bindList(this.scrollFrontList);
        }
        bindList(this.waitList);
        bindList(this.leverList);
        bindList(this.doorTriggerList);
        bindList(this.messageList);
        bindList(this.factoryList);
        // In debug builds, idle actors that match getsDebugQuad get a trapezoid added to
        // quadList after all lists are bound.
        if (Config.debug) {
            addDebugQuads(this.idleList);
        }
    }

    /**
     * Each matching idle actor adds one quad to quadList, which is not cleared here, so calling
     * resetLists again adds the quads a second time.
     */
    private void addDebugQuads(Vector layer) {
        int count = layer.size();
        for (int i = 0; i < count; i++) {
            Actor obj = (Actor) layer.elementAt(i);
            if (getsDebugQuad(obj)) {
                addQuadBelow(obj);
            }
        }
    }

    /**
     * Binding uses the sprite id minus one as the slot, the same scheme loadSprites used to fill
     * the caches.
     */
    private void bindList(Vector layer) {
        int count = layer.size();
        for (int i = 0; i < count; i++) {
            Actor obj = (Actor) layer.elementAt(i);
            int spriteId = obj.getSpriteId() - 1;
            // A sprite id of 0 or below leaves the actor without a view, but it is still reset
            // below.
            if (spriteId >= 0) {
                // Mirrored actors take the Image from sprites. Other actors take the AlphaImage
                // from frames, with alpha as opacity. Both read the sheet from the same slot.
                if (obj.mirrored) {
                    obj.setView(this.sprites[spriteId], this.sheets[spriteId]);
                } else {
                    obj.setView(this.frames[spriteId], this.sheets[spriteId]);
                    obj.view.setAlpha(obj.alpha);
                }
            }
            // reset runs for every actor, bound or not, and only after its view has been set.
            obj.reset();
        }
    }

    /**
     * Requires loadHudSprites to have run first, because the HUD arrays are null after releaseHud.
     * Every element of factoryList is cast to GaugeActor.
     */
    public void initHudSprites() {
        int count = this.factoryList.size();
        for (int i = 0; i < count; i++) {
            GaugeActor factory = (GaugeActor) this.factoryList.elementAt(i);
            factory.loadSprites(this.hudImages, this.hudSheets);
            factory.hudLoaded = true;
        }
    }

    /**
     * Draws only scrollList; scrollFrontList is drawn at the start of paintLayers.
     */
    public void paintBackLayer(Graphics g) {
        paintScrollList(g, this.scrollList);
    }

    /** Iterate a list and paint visible/active actors. */
    private void paintScrollList(Graphics g, Vector layer) {
        int count = layer.size();
        for (int i = 0; i < count; i++) {
            ScrollMap scroll = (ScrollMap) elementAt(layer, i);
            // Every element of the layer is cast to ScrollMap. An entry is painted when it is
            // either fixed on screen or active.
            if (scroll.isScreenFixed() || scroll.isActive()) {
                scroll.paint(g);
            }
        }
    }

    /** Paints the main actor layers in draw order. */
    public void paintLayers(Graphics g) {
        // Lists are drawn in sequence, so each later list appears over the earlier ones;
        // selectorList and gridList go through paintAll while the rest use paintVisible.
        paintScrollList(g, this.scrollFrontList);
        game.actor2.Mover.paintVisible(g, this.backgroundList);
        game.actor2.Mover.paintVisible(g, this.floodList);
        game.actor2.Mover.paintVisible(g, this.shopList);
        game.actor2.Mover.paintVisible(g, this.idleList);
        game.actor2.Mover.paintVisible(g, this.propList);
        game.actor2.Mover.paintAll(g, this.selectorList);
        game.actor2.Mover.paintVisible(g, this.guardList);
        game.actor2.Mover.paintVisible(g, this.switchList);
        game.actor2.Mover.paintVisible(g, this.leverList);
        game.actor2.Mover.paintVisible(g, this.moverList);
        game.actor2.Mover.paintVisible(g, this.menuPanelList);
        game.actor2.Mover.paintVisible(g, this.doorList);
        game.actor2.Mover.paintVisible(g, this.cutsceneList);
        game.actor2.Mover.paintVisible(g, this.waitList);
        game.actor2.Mover.paintVisible(g, this.timerList);
        game.actor2.Mover.paintVisible(g, this.enemyList);
        game.actor2.Mover.paintVisible(g, this.inventoryList);
        game.actor2.Mover.paintVisible(g, this.togglerList);
        game.actor2.Mover.paintVisible(g, this.layeredList);
        game.actor2.Mover.paintVisible(g, this.messageList);
        game.actor2.Mover.paintVisible(g, this.factoryList);
        game.actor2.Mover.paintVisible(g, this.patrolList);
        game.actor2.Mover.paintVisible(g, this.teleportList);
        game.actor2.Mover.paintAll(g, this.gridList);
        game.actor2.Mover.paintVisible(g, this.dialogList);
    }

    /**
     * Draws the front variants of the layered and idle lists.
     */
    public void paintOverlay(Graphics g) {
        game.actor2.Mover.paintVisible(g, this.layeredFrontList);
        game.actor2.Mover.paintVisible(g, this.idleFrontList);
    }

    /**
     * Matches type 17 with sprite id 16 and a positive base index. Anything else gets no debug
     * shape.
     */
    private boolean getsDebugQuad(Actor obj) {
        if (obj.getTypeId() != 17 || obj.getSpriteId() != 16 || obj.getBaseIndex() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Example: posX 100 with bounds y 20 and height 30 gives centerX 108 and topY 50, which are
     * the inputs of the makeQuad example. Only actors with sprite id 16 get here, and those were
     * bound before resetLists called addDebugQuads.
     */
    private void addQuadBelow(Actor obj) {
        Rect rect = obj.view.getCurrentBounds();
        int centerX = obj.getPosX() + 8;
        int topY = rect.y + rect.height;
        int topWidth = 16;
        int bottomWidth = 80;
        int depth = 80;

        QuadShape quad = makeQuad(centerX, topY, topWidth, bottomWidth, depth);
        this.quadList.addElement(quad);
    }

    /**
     * Builds a trapezoid hanging below topY. The top edge spans topWidth, and the bottom edge,
     * depth pixels lower, spans bottomWidth.
     */
    private QuadShape makeQuad(int centerX, int topY, int topWidth, int bottomWidth, int depth) {
        // The halves use integer division, so an odd width loses a pixel: topWidth 15 gives
        // halfTop 7 and a 14-pixel top edge.
        int halfTop = topWidth / 2;
        int halfBottom = bottomWidth / 2;
        int x0 = centerX - halfTop;
        int x1 = centerX + halfTop;
        int y0 = topY;
        int y1 = topY;
        int y2 = topY + depth;
        int y3 = topY + depth;
        // With centerX 108, topY 50, topWidth 16, bottomWidth 80 and depth 80, the top runs from
        // 100 to 116 at y 50 and the bottom runs from 68 to 148 at y 130.
        int x2 = centerX - halfBottom;
        int x3 = centerX + halfBottom;

        QuadShape quad = new QuadShape();
        // The points go top-left, top-right, bottom-left, bottom-right.
        quad.setCorners(x0, y0, x1, y1, x2, y2, x3, y3);
        quad.loadColor(16775088, 40);
        return quad;
    }

    /**
     * Returns the first DoorData with a matching id, or null when none matches.
     */
    public DoorData findDoorDataById(int id) {
        int count = this.doorDataList.size();
        for (int i = 0; i < count; i++) {
            DoorData data = (DoorData) this.doorDataList.elementAt(i);
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * Matches on the id field and returns the first match, or null.
     */
    public CameraSettings findCameraSettingsById(int id) {
        int count = this.cameraSettingsList.size();
        for (int i = 0; i < count; i++) {
            CameraSettings settings = (CameraSettings) this.cameraSettingsList.elementAt(i);
            if (settings.id == id) {
                return settings;
            }
        }
        return null;
    }

    /**
     * Id 0 always yields a new default CameraSettings, which is not added to cameraSettingsList. Any other
     * id is looked up and may return null.
     */
    public CameraSettings getOrCreateCameraSettings(int id) {
        CameraSettings settings = null;
        if (id == 0) {
            settings = new CameraSettings();
        } else {
            settings = findCameraSettingsById(id);
        }
        return settings;
    }

    /**
     * Matches on the kind field. Every element of triggerList is cast to Trigger.
     */
    public Trigger findTriggerById(int id) {
        int count = this.triggerList.size();
        for (int i = 0; i < count; i++) {
            Trigger actor = (Trigger) this.triggerList.elementAt(i);
            // The comparison uses the id field, and the first Trigger with that id wins.
            if (actor.id == id) {
                return actor;
            }
        }
        return null;
    }

    /** Returns the last script sequence with the given id. */
    public ScriptSequence findScriptSequenceById(int id) {
        // Guards against the public field having been set to null.
        if (this.scriptSequences == null) {
            return null;
        }
        ScriptSequence found = null;
        // Reads through getInstance(), which is this same object; the loop continues after a
        // match, so a later duplicate id replaces an earlier one.
        for (int i = 0; i < getInstance().scriptSequences.size(); i++) {
            ScriptSequence item = (ScriptSequence) getInstance().scriptSequences.elementAt(i);
            if (item.getId() == id) {
                found = item;
            }
        }
        return found;
    }

    /**
     * Linear scan returning the first command whose getId matches, or null.
     */
    public CommandReader findCommandById(int id) {
        int count = this.commands.size();
        for (int i = 0; i < count; i++) {
            CommandReader command = (CommandReader) this.commands.elementAt(i);
            if (command.getId() == id) {
                return command;
            }
        }
        return null;
    }

    /**
     * Searches the list that readAllLists fills for a type code. Several codes share a list: 1 to
     * 3 search doorList, 4, 5 and 18 search teleportList, 6 and 8 search cutsceneList. Codes
     * without a case, such as 17, 19, 20, 40 and 45, return null.
     */
    public Actor findActorByType(int gameType, int id) {
        Actor obj = null;
        switch (gameType) {
            case 1:
            case 2:
            case 3:
                obj = findMatching(this.doorList, gameType, id);
                break;
            case 4:
            case 5:
            case 18:
                obj = findMatching(this.teleportList, gameType, id);
                break;
            case 6:
            case 8:
                obj = findMatching(this.cutsceneList, gameType, id);
                break;
            case 9:
                obj = findMatching(this.timerList, gameType, id);
                break;
            case 12:
                obj = findMatching(this.triggerActorList, gameType, id);
                break;
            case 13:
                obj = findMatching(this.togglerList, gameType, id);
                break;
            case 14:
                obj = findMatching(this.itemActorList, gameType, id);
                break;
            case 16:
                obj = findMatching(this.patrolList, gameType, id);
                break;
            case 22:
                obj = findMatching(this.actionPanelList, gameType, id);
                break;
            case 23:
                obj = findMatching(this.dialogList, gameType, id);
                break;
            case 24:
                obj = findMatching(this.gridList, gameType, id);
                break;
            case 27:
                obj = findMatching(this.shopList, gameType, id);
                // A shop actor may sit in either shop list, so the front list is tried when the
                // main one has no match.
                if (obj == null) {
                    obj = findMatching(this.shopFrontList, gameType, id);
                }
                break;
            case 28:
                obj = findMatching(this.selectorList, gameType, id);
                break;
            case 29:
                obj = findMatching(this.guardList, gameType, id);
                break;
            case 31:
                obj = findMatching(this.timerTaskList, gameType, id);
                break;
            case 32:
                obj = findMatching(this.menuPanelList, gameType, id);
                break;
            case 33:
                obj = findMatching(this.switchList, gameType, id);
                break;
            case 34:
                obj = findMatching(this.floodList, gameType, id);
                break;
            case 35:
                obj = findMatching(this.moverList, gameType, id);
                break;
            case 36:
                obj = findMatching(this.inventoryList, gameType, id);
                break;
            case 37:
                obj = findMatching(this.pairedFrameList, gameType, id);
                break;
            case 38:
                obj = findMatching(this.messageActorList, gameType, id);
                break;
            case 39:
                obj = findMatching(this.enemyList, gameType, id);
                break;
            case 41:
                obj = findMatching(this.showTaskList, gameType, id);
                break;
            case 42:
                // Type 42 searches quadList, where debug quads are also added.
                obj = findMatching(this.quadList, gameType, id);
                break;
            case 43:
                obj = findMatching(this.chaseList, gameType, id);
                break;
            case 44:
                obj = findMatching(this.stepList, gameType, id);
                break;
            case 46:
                obj = findMatching(this.waitList, gameType, id);
                break;
            case 47:
                obj = findMatching(this.leverList, gameType, id);
                break;
            case 48:
                obj = findMatching(this.doorTriggerList, gameType, id);
                break;
            case 49:
                obj = findMatching(this.messageList, gameType, id);
                break;
            case 50:
                obj = findMatching(this.factoryList, gameType, id);
                break;
        }
        return obj;
    }

    /**
     * Both the type code and getSpeed must match, so an actor of another type in the same list is
     * skipped.
     */
    private Actor findMatching(Vector layer, int gameType, int id) {
        int count = layer.size();
        for (int i = 0; i < count; i++) {
            Actor obj = (Actor) layer.elementAt(i);
            if (obj.getTypeId() == gameType && obj.getSpeed() == id) {
                return obj;
            }
        }
        return null;
    }

    public void updateLists() {
        // This first group advances on every call, even while the controller has a pending event.
        game.actor2.Mover.updateAndRemoveDone(this.idleList);
        game.actor2.Mover.updateAndRemoveDone(this.idleFrontList);
        game.actor2.Mover.updateAndRemoveDone(this.idleTopList);
        game.actor2.Mover.updateAndRemoveDead(this.doorList);
        game.actor2.Mover.updateAndRemoveDone(this.teleportList);
        game.actor2.Mover.updateAndRemoveDone(this.cutsceneList);
        game.actor2.Mover.updateAndRemoveDone(this.timerList);
        game.actor2.Mover.updateAndRemoveDead(this.triggerActorList);
        game.actor2.Mover.updateAndRemoveDone(this.togglerList);
        game.actor2.Mover.updateAndRemoveDead(this.itemActorList);
        game.actor2.Mover.updateAndRemoveDead(this.selectorList);
        game.actor2.Mover.updateAndRemoveDone(this.guardList);
        game.actor2.Mover.updateAndRemoveDone(this.messageList);

        // With a pending event, the remaining lists stay frozen for this frame and the player's
        // followCarrier call is skipped.
        if (GameController.getInstance().hasPendingEvent()) {
            return;
        }

        game.actor2.Mover.updateAndRemoveDone(this.patrolList);
        game.actor2.Mover.updateAndRemoveDone(this.propList);
        game.actor2.Mover.updateAndRemoveDead(this.gridList);
        game.actor2.Mover.updateAndRemoveDone(this.enemyList);
        game.actor2.Mover.updateAndRemoveDead(this.inventoryList);
        game.actor2.Mover.updateAndRemoveDone(this.layeredList);
        game.actor2.Mover.updateAndRemoveDone(this.layeredFrontList);
        // Switches, cannons, conveyors, floods, levers and bridges are read and reset at load and run here too.
        game.actor2.Mover.updateAndRemoveDone(this.switchList);
        game.actor2.Mover.updateAndRemoveDone(this.menuPanelList);
        game.actor2.Mover.updateAndRemoveDone(this.moverList);
        game.actor2.Mover.updateAndRemoveDone(this.floodList);
        game.actor2.Mover.updateAndRemoveDone(this.leverList);
        game.actor2.Mover.updateAndRemoveDone(this.backgroundList);

        if (GameConfig.musicEnabled) {
            game.actor2.Mover.updateAndRemoveDead(this.scrollList);
            game.actor2.Mover.updateAndRemoveDead(this.scrollFrontList);
        }

        game.actor2.Mover.updateAndRemoveDead(this.factoryList);
        // Runs last, after every list has moved this frame.
        GameData.getInstance().player.followCarrier();
    }

    /**
     * Ids of zero or below return false without a lookup, and an unknown id also returns false;
     * otherwise the result of applyAll is returned.
     */
    public boolean fireTrigger(int id) {
        if (id > 0) {
            Trigger trigger = findTriggerById(id);
            if (trigger != null) {
                return trigger.applyAll();
            }
        }
        return false;
    }

    /**
     * Must follow load: loadSprites needs the id tables, and loadSharedAssets tests the lists load
     * filled.
     */
    public void loadAll() {
        loadSprites();
        loadSharedAssets();
    }

    /**
     * loaded drops first. reset empties the lists, releaseResources unloads shared assets only
     * with clearSprites, and the HUD arrays are always dropped, so loadHudSprites must run again
     * before initHudSprites.
     */
    public void clearAll(boolean clearSprites) {
        loaded = false;
        reset(clearSprites);
        releaseResources(clearSprites);
        releaseHud();
    }

    /**
     * Casts to Actor; paintScrollList then casts the result again to ScrollMap.
     */
    private static Actor elementAt(Vector vec, int index) {
        return (Actor) vec.elementAt(index);
    }

    /**
     * Only actors of types 6 and 50 spawn effects; every other type does nothing.
     */
    public void playEvent(Actor obj) {
        switch (obj.getTypeId()) {
            case 6:
                Rect rect = obj.getCurrentSpan();
                // Example: a span at x 40 with width 30 gives centerX 55; odd widths round down.
                int centerX = rect.x + rect.width / 2;
                EffectManager.getInstance().addSprite((byte) 10, (byte) 3, centerX, obj.getPosY());
                break;
            case 50:
                // Gauge effects depend on the kind: 3 and 4 add different sprites at the effect
                // position, and any other kind adds nothing.
                switch (obj.getEffectKind()) {
                    case 3:
                        int posX = obj.getEffectX();
                        int posY = obj.getPosY();
                        byte effectIdx = obj.getEffectAnim();
                        game.actor2.Mover spark = EffectManager.getInstance().addSprite((byte) 31, effectIdx, posX, posY);
                        // The player's mode is checked when the spark spawns, so the slot reflects
                        // the mode at that moment.
                        if (GameData.getInstance().player.getMode() == 3) {
                            spark.view.setSlot(2);
                        }
                        break;
                    case 4:
                        int arg = obj.getEffectX();
                        int py = obj.getPosY();
                        byte idx = obj.getEffectAnim();
                        EffectManager.getInstance().addSprite((byte) 36, idx, arg, py);
                        break;
                }
                break;
        }
    }

    /**
     * Only type-8 actors play sounds, and only for events 1 and 2; every other pairing is silent.
     */
    public void playSound(Actor obj, byte event) {
        switch (obj.getTypeId()) {
            case 8:
                switch (event) {
                    case 1:
                        GameController.playEffect("kaimen.wav", 1);
                        break;
                    case 2:
                        GameController.playEffect("guanmen.wav", 1);
                        break;
                }
                break;
        }
    }

    public void addScore(int delta) {
        // The compound assignment narrows the sum to a short, so a total past 32767 wraps
        // negative.
        this.score += delta;
        // Once the score reaches 3, every later call fires trigger 3 again. Its result is not
        // used here.
        if (this.score >= 3) {
            fireTrigger(3);
        }
    }

    /**
     * All five files are loaded from r12 on every call, but only arrays that are null get filled,
     * so a second call keeps the first images.
     */
    public void loadHudSprites() {
        ResourceLoader2 loader = new ResourceLoader2("/r12", false);
        ResourceEntry[] entries = loader.loadEntries(new String[]{"honeycombHP.png", "honeycombHP.sprite", "honeycombDaoJiShi.png", "honeycombDaoJiShi.sprite", "pNum.png"});

        if (this.hudImages == null) {
            this.hudImages = new Image[3];
            // Images come from the even entries 0, 2 and 4 and sheets from the odd entries 1 and
            // 3; the fifth file has no sheet.
            this.hudImages[0] = entries[0].getImage();
            this.hudImages[1] = entries[2].getImage();
            this.hudImages[2] = entries[4].getImage();
        }
        if (this.hudSheets == null) {
            this.hudSheets = new SpriteData[2];
            this.hudSheets[0] = new SpriteData(entries[1]);
            this.hudSheets[1] = new SpriteData(entries[3]);
        }
    }

    /**
     * Nulling both lets the next loadHudSprites fill them afresh.
     */
    private void releaseHud() {
        this.hudImages = null;
        this.hudSheets = null;
    }

    /**
     * Draws idleTopList, the third block of the idle triple.
     */
    public void paintHud(Graphics g) {
        game.actor2.Mover.paintVisible(g, this.idleTopList);
    }
}
