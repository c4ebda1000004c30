/*
 * Keeps the shared pickup state: the sprite images and data loaded per level, the list of live
 * Pickup actors, and the prop-type and weighted-package tables read from a stream. getInstance
 * creates the single instance on first use. loadAssets fills the arrays that bindActors,
 * spawnActor and createActor index by each type's 1-based spriteIndex, so it must run before them.
 * readPropTypes and readPackages must run before findPropType and findPackage.
 */
package game;

import app.core.ArrayUtil;
import app.core.SpriteData;
import game.actor2.Pickup;
import game.data.PlayerStats;
import game.data.WeightedTable;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class EntityManager
{

    private static EntityManager instance;

    /**
     * Indexed by spriteIndex - 1; images and sprites each hold 15 slots.
     */
    public Image[] images = new Image[15];

    public SpriteData[] sprites = new SpriteData[15];

    private short[] spriteSetIds;

    private WeightedTable[] packages;

    private PlayerStats[] propTypes;

    public Vector actors = new Vector();

    private EntityManager()
    {

    }

    public static EntityManager getInstance()
    {
        if (instance == null)
            instance = new EntityManager();
        return instance;
    }

    public void loadAssets()
    {
        GameData gameData = GameData.getInstance();
        // Boss levels load sprite sets 1 to 8, while other levels skip 5, 6 and 7. The ids go to
        // GameController.loadSpriteSet together with both arrays.
        if (gameData.hasBoss())
            spriteSetIds = new short[]
            { 1, 2, 3, 4, 5, 6, 7, 8 };
        else
            spriteSetIds = new short[]
            { 1, 2, 3, 4, 8 };

        String path = "/r11";
        String name = "p";
        GameController.loadSpriteSet(path, name, spriteSetIds, images, sprites);
    }

    public void clearAll(boolean full)
    {
        // A full clear also drops the loaded assets and the id list; otherwise only the actor list
        // is emptied.
        if (full)
        {
            ArrayUtil.fill(images, null);
            ArrayUtil.fill(sprites, null);
            spriteSetIds = null;
        }
        actors.removeAllElements();
    }

    /**
     * Appends to the existing list, so call clearAll first to replace it. A count of zero or less
     * adds nothing.
     */
    public void readActors(DataInputStream dis) throws IOException
    {
        short count = dis.readShort();
        for (int i = 0; i < count; i++)
        {
            Pickup p = new Pickup();
            p.load(dis);
            actors.addElement(p);
        }
    }

    private int getActorCount()
    {
        return actors.size();
    }

    private Pickup getActor(int index)
    {
        return (Pickup) actors.elementAt(index);
    }

    public void bindActors()
    {
        int n = actors.size();
        for (int i = 0; i < n; i++)
        {
            Pickup p = (Pickup) actors.elementAt(i);
            // spriteIndex is 1-based. A value of 0 or less means the type has no sprite assets,
            // and setView is skipped.
            int spriteId = p.type.spriteIndex - 1;
            if (spriteId >= 0)
                p.setView(images[spriteId], sprites[spriteId]);
            // enter runs for each actor, whether or not it received a view.
            p.enter();
        }
    }

    public int getTotal()
    {
        int total = 0;
        int n = actors.size();
        for (int i = 0; i < n; i++)
        {
            Pickup p = (Pickup) actors.elementAt(i);
            // Only role-1 types are counted; two such actors with counts 3 and 5 give 8.
            if (p.type.role == 1)
                total += p.type.getCount();
        }
        return total;
    }

    public Pickup spawnActor(int id, int x, int y, byte defaultView, boolean defaultShow, boolean overlay)
    {
        Pickup p = new Pickup(id);
        int spriteId = p.type.spriteIndex - 1;
        if (spriteId >= 0)
            p.setView(images[spriteId], sprites[spriteId]);
        p.place(x, y, defaultView, defaultShow, overlay);
        // After placement, each spawned actor is moved with moveAlongDir(0, 12) before it joins
        // the list.
        p.moveAlongDir(0, 12);

        actors.addElement(p);
        return p;
    }

    public Pickup createActor(int id)
    {
        // Sets up the view the same way spawnActor does, but the actor is neither placed nor added
        // to actors.
        Pickup p = new Pickup(id);
        int spriteId = p.type.spriteIndex - 1;
        if (spriteId >= 0)
            p.setView(images[spriteId], sprites[spriteId]);
        return p;
    }

    /**
     * Returns null when no table has packageId or the rolled index is not valid.
     */
    public Pickup spawnFromPackage(int packageId, int x, int y, byte defaultView, boolean defaultShow, boolean overlay)
    {
        Pickup result = null;
        WeightedTable table = findPackage(packageId);
        if (table != null)
        {
            // When the table reports the rolled index as invalid, the result is null; the roll is
            // not repeated.
            int idx = table.rollIndex();
            if (table.isValidIndex(idx))
            {
                int id = table.getPropId(idx);
                result = spawnActor(id, x, y, defaultView, defaultShow, overlay);
            }
        }
        return result;
    }

    public Pickup findActor(int id)
    {
        int n = actors.size();
        for (int i = 0; i < n; i++)
        {
            Pickup p = (Pickup) actors.elementAt(i);
            // Compares getSpeed() with id and returns the first actor that matches, or null.
            if (p.getSpeed() == id)
                return p;
        }
        return null;
    }

    /**
     * readPackages must have run first. With duplicate ids the first match wins, and the result is
     * null when none match.
     */
    public WeightedTable findPackage(int packageId)
    {
        WeightedTable result = null;

        for (int i = 0; i < packages.length; i++)
        {
            if (packages[i].id == packageId)
            {
                result = packages[i];
                break;
            }
        }
        return result;
    }

    /**
     * readPropTypes must have run first, and the first match wins.
     */
    public PlayerStats findPropType(int id)
    {
        PlayerStats result = null;
        for (int i = 0; i < propTypes.length; ++i)
        {
            if (propTypes[i].id == id)
            {
                result = propTypes[i];
                break;
            }
        }
        return result;
    }

    public void readPropTypes(DataInputStream dis) throws IOException
    {
        short count = dis.readShort();
        // Replaces any earlier table. A negative count makes the array allocation throw
        // NegativeArraySizeException.
        propTypes = new PlayerStats[count];
        for (int i = 0; i < count; ++i)
        {
            propTypes[i] = new PlayerStats();
            propTypes[i].read(dis);
        }
    }

    public void readPackages(DataInputStream dis) throws IOException
    {
        short count = dis.readShort();
        // Replaces any earlier packages; a negative count throws here just as it does in
        // readPropTypes.
        packages = new WeightedTable[count];
        for (int i = 0; i < count; ++i)
        {
            packages[i] = new WeightedTable();
            packages[i].read(dis);
        }
    }

    public void updateActiveActors()
    {
        // The size is fixed before the loop, so actors added during ticking wait for the next
        // pass. Only visible actors with type state 2 run, one update each.
        int n = getActorCount();
        for (int i = 0; i < n; i++)
        {
            Pickup p = getActor(i);
            if (!p.isHidden() && p.type.role == 0x02)
            {
                p.update();
            }
        }
    }
}
