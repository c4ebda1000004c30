package app.core;

import java.util.Hashtable;

import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * A sound channel: the sounds of one archive are made into players up front, then played by
 * name at the channel's volume. A synchronous channel (music) plays one sound at a time; on the
 * other (effects) a new sound leaves the ones still running alone.
 */
public class ResourceLoader implements PlayerListener
{

    private boolean sync;

    private Hashtable players = new Hashtable();

    private Player current;

    private String label;

    private int volume = 100;

    private boolean paused;

    private String nextLabel;

    private boolean nextLoop;

    public ResourceLoader(boolean sync)
    {
        this.sync = sync;
    }

    /**
     * Makes a player for every named sound of the archive, dropping the previous set. A flag of 1
     * also prefetches it. Null or missing names are skipped.
     */
    public void load(String archive, String[] names, int[] flags)
    {
        stopAll();
        ResourceEntry[] entries = new ResourceLoader2(archive, false).loadEntries(names);
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i] == null)
                continue;
            try
            {
                Player p = entries[i].createPlayer();
                p.addPlayerListener(this);
                p.realize();
                if (flags[i] == 1)
                    p.prefetch();
                players.put(names[i], p);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the named sound from its start at the given volume, looping for ever or once. Names
     * not loaded are ignored.
     */
    public void start(String label, int level, boolean loop)
    {
        Player p = (label == null) ? null : (Player) players.get(label);
        if (p == null)
            return;
        try
        {
            if (sync && current != null && current != p)
                current.stop();
            p.stop();
            p.setMediaTime(0);
            p.setLoopCount(loop ? -1 : 1);
            applyVolume(p, level);
            p.start();
            current = p;
            this.label = label;
            paused = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * loops is 1 for once and -1 for ever.
     */
    public void enqueue(String name, int loops)
    {
        nextLabel = null;
        start(name, volume, loops < 0);
    }

    /**
     * Plays first once, then next with the given loops.
     */
    public void enqueuePair(String first, String next, int loops)
    {
        start(first, volume, false);
        nextLabel = next;
        nextLoop = loops < 0;
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
        if (PlayerListener.END_OF_MEDIA.equals(event) && player == current && nextLabel != null)
        {
            String name = nextLabel;
            nextLabel = null;
            start(name, volume, nextLoop);
        }
    }

    /**
     * The volume, 0..100, for the current sound and the ones started after.
     */
    public void setVolume(int level)
    {
        volume = level;
        if (current != null)
            applyVolume(current, level);
    }

    public void pause()
    {
        if (current == null)
            return;
        try
        {
            current.stop();
            paused = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restarts what pause stopped, from where it stopped.
     */
    public void resume()
    {
        if (current == null || !paused)
            return;
        try
        {
            current.start();
            paused = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True when nothing is playing: no sound yet, paused, or played out.
     */
    public boolean isDone()
    {
        return current == null || current.getState() != Player.STARTED;
    }

    /**
     * Plays the current sound again from its start with the given loop count (-1 for ever).
     */
    public void setLoopCount(int count)
    {
        if (current == null)
            return;
        try
        {
            current.stop();
            current.setMediaTime(0);
            current.setLoopCount(count);
            current.start();
            paused = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The name of the sound started last, or null.
     */
    public String getLabel()
    {
        return label;
    }

    private void applyVolume(Player p, int level)
    {
        Control c = p.getControl("VolumeControl");
        if (c != null)
            ((VolumeControl) c).setLevel(level);
    }

    private void stopAll()
    {
        java.util.Enumeration e = players.elements();
        while (e.hasMoreElements())
            ((Player) e.nextElement()).close();
        players.clear();
        current = null;
        label = null;
    }

}
