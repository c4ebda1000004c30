/*
 * Holds, as a single lazily created instance, the game's definition tables, the player, a pool of
 * enemy units and up to four kinds of boss, and serves id lookups and spawning over them. Each
 * read method takes a short count from a DataInputStream and then reads that many records, and
 * each find method searches its table linearly by id. Enemy art is handled in a fixed order.
 * collectEnemyArtIds gathers ids from Game's factoryList and from visible pool units, loadSprites
 * stores each distinct id at slot id minus one, and spawnUnit or updateUnits then bind those slots
 * to units. Bosses go through readBosses, loadBossSprites, updateBosses and selectActiveBoss, then
 * updateActiveBoss and paintActiveBoss each frame.
 */
package game;

import app.core.ArrayUtil;
import app.core.PieceSprite;
import app.core.Rect;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import game.actor.GaugeActor;
import game.data.BlockDef;
import game.data.DropDef;
import game.data.EquipDef;
import game.data.ItemList;
import game.data.LayerData;
import game.data.MonsterDef;
import game.data.SaveSlot;
import game.data.SkillConfig;
import game.data.SkillDef;
import game.data.SpriteSheet;
import game.data.UnitDef;
import game.actor2.BattleUnit;
import game.actor2.BossBase;
import game.actor2.BossStageOne;
import game.actor2.BossStageTwo;
import game.actor2.CharacterActor;
import game.actor2.Combatant;
import game.actor2.Mover;
import game.actor2.SkillActor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameData {
    /**
     * Set on the first getInstance call. Later calls return the same object.
     */
    private static GameData instance;

    /**
     * One-slot arrays. loadPlayerImages fills index 0, and initPlayerView reads it.
     */
    public Image[] playerImages = new Image[1];
    public SpriteData[] playerSprites = new SpriteData[1];
    public boolean hasPlayer;
    /**
     * Created by readPlayer even when the stream says no player is present.
     */
    public BattleUnit player;

    public MonsterDef[] playerTypes;
    private DropDef[] enemyTypes;
    private UnitDef[] enemyData;
    private LayerData[] enemyGroups;
    private SpriteSheet[] enemyFactories;
    /**
     * Static, so it is not tied to one GameData. readEnemyGroups sets it to the group table's
     * length.
     */
    private static int enemyGroupCount;
    /**
     * Eleven slots indexed by art id minus one, filled by loadEnemies.
     */
    private Image[] enemyImages = new Image[11];
    private SpriteData[] enemySprites = new SpriteData[11];
    /**
     * Parallel to enemySpriteIds. Index i of both holds one pair taken from the same template.
     */
    private short[] enemyImageIds;
    private short[] enemySpriteIds;
    /**
     * Pool of reusable enemy units. A hidden unit counts as free for obtainUnit.
     */
    public Vector units;

    private BlockDef[] actions;
    private SkillDef[] shops;
    private EquipDef[] weapons;
    private ItemList[] skills;

    /**
     * Three slots indexed by a boss's artSlot minus one, filled by loadBossSprites.
     */
    private Image[] bossImages = new Image[3];
    private SpriteData[] bossSprites = new SpriteData[3];
    private short[] bossIds;
    /**
     * Presence flags set by readBosses. The matching boss field is created only when its flag is
     * true.
     */
    public boolean hasHero;
    public boolean hasCannon;
    public boolean hasTurret;
    public boolean hasGuard;
    private SkillActor hero;
    private CharacterActor cannon;
    private BossStageTwo turret;
    private BossStageOne guard;

    /**
     * Chosen by selectActiveBoss. findTarget, updateActiveBoss, paintActiveBoss and unitsAt read
     * it.
     */
    public BossBase activeBoss;
    public SkillConfig[] shotTypes;
    public SaveSlot[] weaponTypes;

    private GameData() {
    }

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    /**
     * Chooses a target by owner type: 1 is the player, 2 a pooled unit whose getSpeed() equals
     * id, 3 the active boss, 6 a Game lookup by both, and 7 an EntityManager lookup
     * by id. Any other type returns null. Only type 6 uses actorType.
     */
    public Mover findTarget(int ownerType, int actorType, int id) {
        Mover target = null;
        if (ownerType == 1) {
            target = getInstance().player;
        } else if (ownerType == 2) {
            target = getInstance().findUnitById(id);
        } else if (ownerType == 6) {
            target = Game.getInstance().findActorByType(actorType, id);
        } else if (ownerType == 7) {
            target = EntityManager.getInstance().findActor(id);
        } else if (ownerType == 3) {
            target = activeBoss;
        }
        return target;
    }

    /**
     * Discards one leading short, then reads four bytes into Mover's static fields: gravity,
     * stepUnit, maxFallSpeed and friction. The stream must follow exactly this layout.
     */
    public void readSystemSettings(DataInputStream in) throws IOException {
        in.readShort();
        Mover.gravity = in.readByte();
        Mover.stepUnit = in.readByte();
        Mover.maxFallSpeed = in.readByte();
        Mover.friction = in.readByte();
    }

    /**
     * Reads four tables back to back, each with its own short count: actions, shops, weapons, then
     * skills. The order must match the stream. A count of zero gives an empty table, so the
     * matching find method returns null.
     */
    public void readBossTypes(DataInputStream in) throws IOException {
        short count = in.readShort();
        actions = new BlockDef[count];
        for (int i = 0; i < count; i++) {
            actions[i] = new BlockDef();
            actions[i].read(in);
        }

        short shopCount = in.readShort();
        shops = new SkillDef[shopCount];
        for (int i = 0; i < shopCount; i++) {
            shops[i] = new SkillDef();
            shops[i].read(in);
        }

        short weaponCount = in.readShort();
        weapons = new EquipDef[weaponCount];
        for (int i = 0; i < weaponCount; i++) {
            weapons[i] = new EquipDef();
            weapons[i].read(in);
        }

        skills = new ItemList[in.readShort()];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new ItemList();
            skills[i].read(in);
        }
    }

    public void readPlayerTypes(DataInputStream in) throws IOException {
        short count = in.readShort();
        playerTypes = new MonsterDef[count];
        for (int i = 0; i < count; i++) {
            playerTypes[i] = new MonsterDef();
            playerTypes[i].read(in);
        }
    }

    /**
     * The player object is created even when the flag is false, so player is non-null afterwards.
     * Its state is read only when the flag says it is present.
     */
    public void readPlayer(DataInputStream in) throws IOException {
        hasPlayer = in.readBoolean();
        player = new BattleUnit();
        if (hasPlayer) {
            player.readState(in);
        }
    }

    /**
     * For characterId 3 this builds player3.png and player3.sprite in the /r6 resource set. Both
     * counts are 1, so each loop runs once and fills slot 0.
     */
    public void loadPlayerImages(int characterId) {
        ResourceLoader2 loader = new ResourceLoader2("/r6", false);

        int pngCount = 1;
        String[] pngNames = new String[pngCount];
        for (int i = 0; i < pngCount; i++) {
            pngNames[i] = new StringBuffer().append("player").append(characterId).append(".png").toString();
        }
        ResourceEntry[] pngEntries = loader.loadEntries(pngNames);
        for (int i = 0; i < pngCount; i++) {
            playerImages[0] = pngEntries[i].getImage();
        }

        int spriteCount = 1;
        String[] spriteNames = new String[spriteCount];
        for (int i = 0; i < spriteCount; i++) {
            spriteNames[i] = new StringBuffer().append("player").append(characterId).append(".sprite").toString();
        }
        ResourceEntry[] spriteEntries = loader.loadEntries(spriteNames);
        for (int i = 0; i < spriteCount; i++) {
            playerSprites[0] = new SpriteData(spriteEntries[i]);
        }
    }

    /**
     * loadPlayerImages and readPlayer must both have run first, so that slot 0 and player are set.
     */
    public void initPlayerView() {
        player.view = new PieceSprite(playerImages[0], playerSprites[0]);
    }

    /**
     * When both flags are set, the view is cleared before player is dropped, because clearing it
     * afterwards would need the player reference.
     */
    public void release(boolean releaseImages, boolean releasePlayer) {
        if (releaseImages) {
            ArrayUtil.fill(playerImages, null);
            ArrayUtil.fill(playerSprites, null);
            if (player != null) {
                player.clearView();
            }
        }
        if (releasePlayer) {
            player = null;
        }
    }

    /**
     * Same count-then-records layout as the other tables. findEnemyType needs this to have run,
     * since it loops over enemyTypes.
     */
    public void readEnemyTypes(DataInputStream in) throws IOException {
        short count = in.readShort();
        enemyTypes = new DropDef[count];
        for (int i = 0; i < count; i++) {
            enemyTypes[i] = new DropDef();
            enemyTypes[i].read(in);
        }
    }

    public void readEnemyData(DataInputStream in) throws IOException {
        short count = in.readShort();
        enemyData = new UnitDef[count];
        for (int i = 0; i < count; i++) {
            enemyData[i] = new UnitDef();
            enemyData[i].load(in);
        }
    }

    /**
     * Besides filling the table, stores the count in the static enemyGroupCount.
     */
    public void readEnemyGroups(DataInputStream in) throws IOException {
        short count = in.readShort();
        enemyGroupCount = count;
        enemyGroups = new LayerData[count];
        for (int i = 0; i < count; i++) {
            enemyGroups[i] = new LayerData();
            enemyGroups[i].read(in);
        }
    }

    public void readEnemyFactories(DataInputStream in) throws IOException {
        short count = in.readShort();
        enemyFactories = new SpriteSheet[count];
        for (int i = 0; i < count; i++) {
            enemyFactories[i] = new SpriteSheet();
            enemyFactories[i].read(in);
        }
    }


    /**
     * Returns the first entry whose id matches, or null when none does. The table must have been
     * read first, or the loop dereferences a null array. The other find methods below work the
     * same way on their own tables.
     */
    public DropDef findEnemyType(int id) {
        DropDef found = null;
        for (int i = 0; i < enemyTypes.length; i++) {
            if (enemyTypes[i].id == id) {
                found = enemyTypes[i];
                break;
            }
        }
        return found;
    }

    public UnitDef findEnemyData(int id) {
        UnitDef found = null;
        for (int i = 0; i < enemyData.length; i++) {
            if (enemyData[i].id == id) {
                found = enemyData[i];
                break;
            }
        }
        return found;
    }

    public LayerData findEnemyGroup(int id) {
        LayerData found = null;
        for (int i = 0; i < enemyGroups.length; i++) {
            if (enemyGroups[i].id == id) {
                found = enemyGroups[i];
                break;
            }
        }
        return found;
    }

    public SpriteSheet findEnemyFactory(int id) {
        SpriteSheet found = null;
        for (int i = 0; i < enemyFactories.length; i++) {
            if (enemyFactories[i].id == id) {
                found = enemyFactories[i];
                break;
            }
        }
        return found;
    }

    /**
     * Replaces the pool with a new Vector of eight fresh Combatants. The loop runs with count 7
     * down to 0. The earlier pool and any units in use in it are dropped.
     */
    public void initUnits() {
        units = new Vector(8);
        int count = 8;
        while (--count >= 0) {
            Combatant unit = new Combatant();
            units.addElement(unit);
        }
    }

    /**
     * Scans from the end, so the hidden unit with the highest index wins. When no unit is hidden,
     * one new Combatant is appended and returned. The returned unit is not marked visible here.
     */
    public Combatant obtainUnit() {
        int index = units.size();
        while (--index >= 0) {
            Combatant unit = (Combatant) units.elementAt(index);
            if (unit.isHidden()) {
                return unit;
            }
        }
        Combatant unit = new Combatant();
        units.addElement(unit);
        return unit;
    }

    /**
     * Converts the collected ids to shorts. enemyImageIds receive the imageId values and
     * enemySpriteIds the spriteId values, pair by pair.
     */
    public void collectEnemyArtIds() {
        Vector[] result = gatherEnemyArtIds();
        int imageIdCount = result[0].size();
        enemyImageIds = new short[imageIdCount];
        for (int i = 0; i < imageIdCount; i++) {
            enemyImageIds[i] = (short) ((Integer) result[0].elementAt(i)).intValue();
        }
        int spriteIdCount = result[1].size();
        enemySpriteIds = new short[spriteIdCount];
        for (int i = 0; i < spriteIdCount; i++) {
            enemySpriteIds[i] = (short) ((Integer) result[1].elementAt(i)).intValue();
        }
    }

    /**
     * Walks the factory actors to their factory, then to its groups, then to their enemy data, and
     * also covers every unit currently in use. Every waveId, ref and entry must resolve to a
     * definition. A pair is kept only when both values are positive. Duplicates remain here and
     * are removed in loadSprites.
     */
    private Vector[] gatherEnemyArtIds() {
        Vector imageIds = new Vector();
        Vector spriteIds = new Vector();

        Vector factories = Game.getInstance().factoryList;
        int factoryCount = factories.size();
        for (int i = 0; i < factoryCount; i++) {
            SpriteSheet factory = findEnemyFactory(((GaugeActor) factories.elementAt(i)).waveId);
            short[] refs = factory.groupIds;
            for (int j = 0; j < refs.length; j++) {
                LayerData group = findEnemyGroup(refs[j]);
                short[] entries = group.unitIds;
                for (int k = 0; k < entries.length; k++) {
                    UnitDef unitDef = findEnemyData(entries[k]);
                    short imageId = unitDef.template.imageId;
                    short spriteId = unitDef.template.spriteId;
                    if (imageId > 0 && spriteId > 0) {
                        ArrayUtil.append(imageIds, imageId);
                        ArrayUtil.append(spriteIds, spriteId);
                    }
                }
            }
        }

        // Visible pool units add their own template ids. A type that is in the pool but in no
        // factory group therefore still gets its art loaded.
        int unitCount = units.size();
        for (int i = 0; i < unitCount; i++) {
            Combatant unit = (Combatant) units.elementAt(i);
            if (!unit.isHidden()) {
                short imageId = unit.definition.template.imageId;
                short spriteId = unit.definition.template.spriteId;
                if (imageId > 0 && spriteId > 0) {
                    ArrayUtil.append(imageIds, imageId);
                    ArrayUtil.append(spriteIds, spriteId);
                }
            }
        }

        Vector[] result = new Vector[2];
        result[0] = imageIds;
        result[1] = spriteIds;
        return result;
    }

    /**
     * Sums the length of each referenced enemy group, then adds the whole pool size, free units
     * included, plus one when any boss is present.
     */
    public int countUnits() {
        int count = 0;
        Vector factories = Game.getInstance().factoryList;
        int factoryCount = factories.size();
        for (int i = 0; i < factoryCount; i++) {
            SpriteSheet factory = findEnemyFactory(((GaugeActor) factories.elementAt(i)).waveId);
            short[] refs = factory.groupIds;
            for (int j = 0; j < refs.length; j++) {
                count += findEnemyGroup(refs[j]).unitCount;
            }
        }
        // The pool size counts every pooled unit, hidden or not. For example, groups of 3 and 5, a
        // pool of 8 and a present boss give 3 + 5 + 8 + 1 = 17.
        int result = count + units.size();
        if (hasBoss()) {
            result++;
        }
        return result;
    }

    /**
     * Rebuilds the pool with initUnits, then reads a short count and loads that many units. Each
     * unit is marked visible before its state is read, so the next obtainUnit call does not hand
     * it out again.
     */
    public void readUnits(DataInputStream in) throws IOException {
        initUnits();
        short count = in.readShort();
        for (int i = 0; i < count; i++) {
            Combatant unit = obtainUnit();
            unit.setHidden(false);
            unit.load(in);
        }
    }

    /**
     * Resolves the definition from unitType for every pooled unit, including free ones.
     */
    public void linkUnits() {
        // Needs readEnemyData to have filled enemyData. A unitType with no matching definition
        // leaves the definition null.
        int count = units.size();
        for (int i = 0; i < count; i++) {
            Combatant unit = (Combatant) units.elementAt(i);
            unit.definition = findEnemyData(unit.unitType);
        }
    }

    /**
     * The definition and view are rebuilt only when the type changes, so a reused unit of the same
     * type keeps its view. Art slots are value minus one. For example, imageId 3 selects
     * enemyImages[2]. A value of 0 or less skips setView, and values above 11 fall outside the
     * arrays.
     */
    public Combatant spawnUnit(int type, int x, int y, byte dir) {
        Combatant unit = obtainUnit();
        if (unit.unitType != type) {
            unit.unitType = (short) type;
            unit.definition = findEnemyData(unit.unitType);
            short imageId = unit.definition.template.imageId;
            short spriteId = unit.definition.template.spriteId;
            int imageSlot = imageId - 1;
            int spriteSlot = spriteId - 1;
            if (imageSlot >= 0 && spriteSlot >= 0) {
                unit.setView(enemyImages[imageSlot], enemySprites[spriteSlot]);
            }
        }
        // These steps run on every spawn, whether the unit was reused or rebuilt: timers are
        // reset, position and facing are set, the action begins, and the spawn sound plays once.
        unit.resetTimers();
        unit.setPosXY(x, y);
        unit.faceDirection(dir);
        unit.beginAction();
        GameController.playEffect("shuaguai.wav", 1);
        return unit;
    }

    /**
     * collectEnemyArtIds must run first, because it fills the id arrays passed on here. Files come
     * from /r7 with names such as emy4.png and emy4.sprite.
     */
    public void loadEnemies() {
        collectEnemyArtIds();
        loadSprites("/r7", "emy", enemyImageIds, enemySpriteIds, enemyImages, enemySprites);
    }

    /**
     * Loads files named prefix plus id plus .png or .sprite from dir and stores each at slot id
     * minus one. For example, prefix emy with image ids 2, 5, 2 loads emy2.png and emy5.png into
     * imageSlots[1] and imageSlots[4]. Ids must be at least 1 and no larger than the slot array's
     * length. An empty image id array skips image loading.
     */
    private static void loadSprites(String dir, String prefix, short[] imageIds, short[] spriteIds, Image[] imageSlots, SpriteData[] spriteSlots) {
        ResourceLoader2 loader = new ResourceLoader2(dir, false);
        int imageIdCount = imageIds.length;
        int spriteIdCount = spriteIds.length;

        if (imageIdCount > 0) {
            Vector uniqueIds = new Vector();
            for (int i = 0; i < imageIdCount; i++) {
                ArrayUtil.addUnique(uniqueIds, imageIds[i]);
            }
            short[] uniqueKeys = ArrayUtil.toShortArray(uniqueIds);
            int uniqueCount = uniqueKeys.length;
            String[] names = new String[uniqueCount];
            for (int i = 0; i < uniqueCount; i++) {
                names[i] = new StringBuffer().append(prefix).append(uniqueKeys[i]).append(".png").toString();
            }
            ResourceEntry[] entries = loader.loadEntries(names);
            for (int i = 0; i < uniqueCount; i++) {
                // entries[i] comes from names[i], which was built from uniqueKeys[i], so each
                // image lands in the slot of its own id.
                imageSlots[uniqueKeys[i] - 1] = entries[i].getImage();
            }
        }

        if (spriteIdCount > 0) {
            Vector uniqueIds = new Vector();
            for (int i = 0; i < imageIdCount; i++) {
                ArrayUtil.addUnique(uniqueIds, spriteIds[i]);
            }
            short[] uniqueKeys = ArrayUtil.toShortArray(uniqueIds);
            int uniqueCount = uniqueKeys.length;
            String[] names = new String[uniqueCount];
            for (int i = 0; i < uniqueCount; i++) {
                names[i] = new StringBuffer().append(prefix).append(uniqueKeys[i]).append(".sprite").toString();
            }
            ResourceEntry[] entries = loader.loadEntries(names);
            for (int i = 0; i < uniqueCount; i++) {
                spriteSlots[uniqueKeys[i] - 1] = new SpriteData(entries[i]);
            }
        }
    }

    /**
     * Unlike spawnUnit, this re-resolves the definition and rebinds art for each visible unit
     * whatever its type. The slots must already hold art, or setView receives the null entries
     * that reset(true) leaves behind.
     */
    public void updateUnits() {
        int count = units.size();
        for (int i = 0; i < count; i++) {
            Combatant unit = (Combatant) units.elementAt(i);
            if (!unit.isHidden()) {
                unit.definition = findEnemyData(unit.unitType);
                short imageId = unit.definition.template.imageId;
                short spriteId = unit.definition.template.spriteId;
                int imageSlot = imageId - 1;
                int spriteSlot = spriteId - 1;
                if (imageSlot >= 0 && spriteSlot >= 0) {
                    unit.setView(enemyImages[imageSlot], enemySprites[spriteSlot]);
                }
                unit.resetTimers();
            }
        }
    }

    // === Clean up ===
    public void reset(boolean full) {
        if (full) {
            ArrayUtil.fill(enemyImages, null);
            ArrayUtil.fill(enemySprites, null);
            enemyImageIds = null;
            enemySpriteIds = null;
        }
        initUnits();
    }

    // === Runtime search ===
    public Combatant findUnitById(int id) {
        int count = units.size();
        for (int i = 0; i < count; i++) {
            Combatant unit = (Combatant) units.elementAt(i);
            if (unit.getSpeed() == id) {
                return unit;
            }
        }
        return null;
    }

    public BlockDef findAction(int id) {
        BlockDef result = null;
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].id == id) {
                result = actions[i];
                break;
            }
        }
        return result;
    }

    public SkillDef findShop(int id) {
        SkillDef result = null;
        for (int i = 0; i < shops.length; i++) {
            if (shops[i].id == id) {
                result = shops[i];
                break;
            }
        }
        return result;
    }

    public EquipDef findWeapon(int id) {
        EquipDef result = null;
        for (int i = 0; i < weapons.length; i++) {
            if (weapons[i].id == id) {
                result = weapons[i];
                break;
            }
        }
        return result;
    }

    public ItemList findSkill(int id) {
        ItemList result = null;
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].id == id) {
                result = skills[i];
                break;
            }
        }
        return result;
    }

    /**
     * These ids are the list loadBossSprites passes to GameController.loadSpriteSet.
     */
    public void readBossIds(DataInputStream in) throws IOException {
        short count = in.readShort();
        bossIds = new short[count];
        for (int i = 0; i < count; i++) {
            bossIds[i] = in.readShort();
        }
    }

    /**
     * Reads four presence flags in the order hero, cannon, turret, guard. Each flag is followed by
     * that boss's record only when it is true. An absent boss leaves its field as it was.
     */
    public void readBosses(DataInputStream in) throws IOException {
        hasHero = in.readBoolean();
        if (hasHero) {
            hero = new SkillActor();
            hero.loadFromStream(in);
        }

        hasCannon = in.readBoolean();
        if (hasCannon) {
            cannon = new CharacterActor();
            cannon.load(in);
        }

        hasTurret = in.readBoolean();
        if (hasTurret) {
            turret = new BossStageTwo();
            turret.readState(in);
        }

        hasGuard = in.readBoolean();
        if (hasGuard) {
            guard = new BossStageOne();
            guard.readState(in);
        }
    }

    public void loadBossSprites() {
        GameController.loadSpriteSet("/r8", "boss", bossIds, bossImages, bossSprites);
    }

    /**
     * Binds each present boss to slot artSlot minus one, so loadBossSprites must have run first;
     * artSlot 1 uses bossImages[0]. The turret also receives the image on its own. Each boss then
     * runs its own start step.
     */
    public void updateBosses() {
        if (hasHero) {
            int index = hero.data.artSlot - 1;
            hero.setView(bossImages[index], bossSprites[index]);
            hero.applyData();
        }
        if (hasCannon) {
            int index = cannon.data.artSlot - 1;
            cannon.setView(bossImages[index], bossSprites[index]);
            cannon.reset();
        }
        if (hasTurret) {
            int index = turret.config.artSlot - 1;
            turret.setView(bossImages[index], bossSprites[index]);
            turret.setBossImage(bossImages[index]);
            turret.startBattle();
        }
        if (hasGuard) {
            int index = guard.config.artSlot - 1;
            guard.setView(bossImages[index], bossSprites[index]);
            guard.startBattle();
        }
    }

    /**
     * Only guard and turret get clearView before being dropped. All four boss fields and
     * activeBoss become null either way. The has-flags keep their values, so hasBoss still reports
     * what readBosses read.
     */
    public void unloadBosses(boolean erase) {
        if (erase) {
            ArrayUtil.fill(bossImages, null);
            ArrayUtil.fill(bossSprites, null);
            bossIds = null;
        }
        if (guard != null) {
            guard.clearView();
        }
        if (turret != null) {
            turret.clearView();
        }
        guard = null;
        turret = null;
        hero = null;
        cannon = null;
        activeBoss = null;
    }

    /**
     * Takes the first present boss in the order hero, cannon, turret, guard. With none present,
     * activeBoss keeps whatever it held.
     */
    public void selectActiveBoss() {
        if (hasHero) {
            activeBoss = hero;
        } else if (hasCannon) {
            activeBoss = cannon;
        } else if (hasTurret) {
            activeBoss = turret;
        } else if (hasGuard) {
            activeBoss = guard;
        }
    }

    /**
     * refreshIfViewMoved runs before update on each call. With no active boss the call does
     * nothing.
     */
    public void updateActiveBoss() {
        if (activeBoss != null) {
            activeBoss.refreshIfViewMoved();
            activeBoss.update();
        }
    }

    public void paintActiveBoss(Graphics g) {
        if (activeBoss != null) {
            activeBoss.paint(g);
        }
    }

    public boolean hasBoss() {
        return hasHero || hasCannon || hasTurret || hasGuard;
    }

    // === Effects ===
    public void readShotTypes(DataInputStream in) throws IOException {
        // Same layout as the other tables. findShotType searches the result by id.
        short count = in.readShort();
        shotTypes = new SkillConfig[count];
        for (int i = 0; i < count; i++) {
            shotTypes[i] = new SkillConfig();
            shotTypes[i].read(in);
        }
    }

    public SkillConfig findShotType(int id) {
        SkillConfig found = null;
        for (int i = 0; i < shotTypes.length; i++) {
            if (shotTypes[i].id == id) {
                found = shotTypes[i];
                break;
            }
        }
        return found;
    }

    // === Animation shotTypes ===
    public void readWeaponTypes(DataInputStream in) throws IOException {
        // Read into SaveSlot records. findWeaponType searches them by id.
        short count = in.readShort();
        weaponTypes = new SaveSlot[count];
        for (int i = 0; i < count; i++) {
            weaponTypes[i] = new SaveSlot();
            weaponTypes[i].read(in);
        }
    }

    public SaveSlot findWeaponType(int id) {
        SaveSlot found = null;
        for (int i = 0; i < weaponTypes.length; i++) {
            if (weaponTypes[i].id == id) {
                found = weaponTypes[i];
                break;
            }
        }
        return found;
    }

    /**
     * If the player is solid and overlaps the cell, it is turned to the opposite direction,
     * hit for damage, and slid by push. The method returns true only when this push happens.
     */
    public boolean pushPlayerOut(Rect cell, int damage, int push) {
        BattleUnit p = getInstance().player;
        // player must be non-null. isSolid is tested first, so a non-solid player never has its
        // span checked.
        if (p.isSolid() && p.getCurrentSpan().intersects(cell)) {
            // The opposite direction is taken before takeHit runs, so the slide uses the facing
            // from before the hit.
            byte newDir = Mover.oppositeDir(p.getDirection());
            p.takeHit(damage);
            p.slideWith(newDir, push, Mover.friction);
            return true;
        }
        return false;
    }

    /**
     * Returns the pool units whose current span meets the cell, in pool order, followed by the
     * active boss if it meets it too. An empty Vector means nothing overlaps.
     */
    public Vector unitsAt(Rect cell) {
        Vector result = new Vector();
        int count = getInstance().units.size();
        for (int i = 0; i < count; i++) {
            // Free pool units are tested too, since no isHidden check is made. The boss is
            // added last.
            Mover mover = (Combatant) getInstance().units.elementAt(i);
            if (mover.getCurrentSpan().intersects(cell)) {
                result.addElement(mover);
            }
        }
        if (getInstance().activeBoss != null && getInstance().activeBoss.getCurrentSpan().intersects(cell)) {
            result.addElement(getInstance().activeBoss);
        }
        return result;
    }
}
