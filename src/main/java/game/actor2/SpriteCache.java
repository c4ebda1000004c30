/*
 * Holds every loaded effect image, animation and optional alpha image in one shared static table,
 * keyed by kind. loadKinds reads e<kind>.png and e<kind>.sprite from the "/r10" resource and
 * stores them; loadGroups loads the kinds shared by a world, and load swaps in the kinds for one
 * level. ActorSprite's constructor reads from this table, so a kind must be loaded before an actor
 * of a type mapped to it is created, otherwise the lookups give null.
 */
package game.actor2;

import game.EffectManager;
import game.GameController;
import game.GameData;

import app.core.AlphaImage;
import app.core.Config;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class SpriteCache {
    // Each kind uses three keys: kind*3 image, kind*3+1 animation, kind*3+2 alpha image.
    public static Hashtable cache = new Hashtable();
    public static int kindOne = 1;
    public static int kindTwo = 2;
    public static int kindThree = 3;
    public static int kindFour = 4;
    public static int kindFive = 5;
    public static int kindSix = 6;
    public static int kindSeven = 7;
    public static int kindEight = 8;
    public static int kindNine = 9;
    public static int tileKind = 10;
    public static int rockKind = 11;
    public static int plantKind = 12;
    public static int nodeKind = 13;
    public static int mobKind = 14;
    public static int keyKind = 15;
    public static int hookKind = 17;
    public static int fireKind = 18;
    public static int explosionKind = 19;
    public static int dartKind = 20;
    public static int coinKind = 21;
    public static int kindTwentyFour = 24;
    public static int kindTwentyFive = 25;
    public static int kindTwentySix = 26;
    public static int kindTwentySeven = 27;
    public static int kindTwentyEight = 28;
    public static int kindTwentyNine = 29;
    public static int kindThirty = 30;
    public static int kindThirtyOne = 31;
    public static int kindThirtyTwo = 32;
    public static int kindFortyOne = 41;
    public static int kindFortyTwo = 42;
    public static int kindFortyThree = 43;
    public static int kindFortyFour = 44;
    public static int kindFortyFive = 45;
    public static int kindFortySix = 46;
    public static int kindFortySeven = 47;
    public static int kindFortyEight = 48;
    public static int kindFortyNine = 49;

    public static void load(byte level) {
        // The effect types removed here (12, 13, 33 and 24, 25, 34) are the ActorSprite types that
        // draw kinds 9, 11, 29 and 24, 25, 30. Their actors are removed before those kinds are
        // evicted below.
        EffectManager.getInstance().removeByType(12);
        EffectManager.getInstance().removeByType(13);
        EffectManager.getInstance().removeByType(33);
        removeKind(kindNine);
        removeKind(rockKind);
        removeKind(kindTwentyNine);
        EffectManager.getInstance().removeByType(24);
        EffectManager.getInstance().removeByType(25);
        EffectManager.getInstance().removeByType(34);
        removeKind(kindTwentyFour);
        removeKind(kindTwentyFive);
        removeKind(kindThirty);
        // Level 1 brings back kinds 9, 11 and 29, and level 2 brings back 24, 25 and 30; any other
        // level leaves all six unloaded.
        switch (level) {
            case 1:
                loadKinds(new int[]{9, 11, 29});
                break;
            case 2:
                loadKinds(new int[]{24, 25, 30});
                break;
        }
    }

    public static void loadGroups() {
        loadKinds(new int[]{4, 5, 7, 8, 10, 12, 15, 21, 27, 28, 31, 32, 41, 42, 43, 44, 45, 46, 47, 48});
        // World 3 loads kinds 3 and 13 (actor types 5 and 4), and other worlds load 1, 2, 6 and 14
        // (types 2, 3, 7 and 6).
        if (GameController.getInstance().worldId == 3) {
            loadKinds(new int[]{3, 13});
        } else {
            loadKinds(new int[]{1, 2, 6, 14});
        }
        // Only the first true flag counts, so a game with several flags set loads only that flag's
        // kinds. The turret and guard flags both load kinds 20 and 26.
        if (GameData.getInstance().hasHero) {
            loadKinds(new int[]{17});
        } else if (GameData.getInstance().hasCannon) {
            loadKinds(new int[]{18, 19});
        } else if (GameData.getInstance().hasTurret) {
            loadKinds(new int[]{20, 26});
        } else if (GameData.getInstance().hasGuard) {
            loadKinds(new int[]{20, 26});
        }
    }

    public static void removeKind(int kind) {
        // All three slots of the kind are dropped; Hashtable.remove ignores keys that are absent,
        // so removing an unloaded kind is harmless.
        Integer id = new Integer(kind * 3);
        cache.remove(id);
        id = new Integer(kind * 3 + 2);
        cache.remove(id);
        id = new Integer(kind * 3 + 1);
        cache.remove(id);
    }

    public static Image getImage(int kind) {
        Integer id = new Integer(kind * 3);
        return (Image) cache.get(id);
    }

    public static AlphaImage getFrameData(int kind) {
        Integer id = new Integer(kind * 3 + 2);
        return (AlphaImage) cache.get(id);
    }

    public static SpriteData getAnimation(int kind) {
        Integer id = new Integer(kind * 3 + 1);
        return (SpriteData) cache.get(id);
    }

    public static void loadKinds(int[] kinds) {
        ResourceLoader2 loader = new ResourceLoader2("/r10", false);
        AlphaImage real = null;
        Image image = null;
        SpriteData sprite = null;
        int count = kinds.length;
        // The first count names are images and the next count are animations. Entry i and entry i + count
        // belong to the same kind: with {9, 11}, the names are e9.png, e11.png, e9.sprite,
        // e11.sprite.
        String[] names = new String[count << 1];
        for (int i = 0; i < count; i++) {
            names[i] = new StringBuffer().append("e").append(kinds[i]).append(".png").toString();
            names[i + count] = new StringBuffer().append("e").append(kinds[i]).append(".sprite").toString();
        }
        // Entries come back in the order of names, so entries[i] is the image and entries[i +
        // count] the animation of kinds[i].
        ResourceEntry[] entries = loader.loadEntries(names);
        for (int i = 0; i < count; i++) {
            image = entries[i].getImage();
            Integer id = new Integer(kinds[i] * 3);
            // put replaces whatever this kind held before, so loading a kind twice keeps only the
            // newest objects.
            cache.put(id, image);
            // The alpha image is kept only for kinds 9 and 11 when alpha is enabled; getFrameData
            // returns null for every other kind.
            if (Config.useAlpha && (kinds[i] == 11 || kinds[i] == 9)) {
                real = entries[i].getAlphaImage();
                Integer maskIndex = new Integer(kinds[i] * 3 + 2);
                cache.put(maskIndex, real);
            }
            sprite = new SpriteData(entries[i + count]);
            Integer sid = new Integer(kinds[i] * 3 + 1);
            cache.put(sid, sprite);
        }
    }

    public static void clearCache() {
        // Empties all kinds at once; actors created after this get null images and animations
        // until the kinds are loaded again.
        cache.clear();
    }
}
