/*
 * MIDlet entry point that creates the GameCanvas engine and passes the MIDP lifecycle calls on to
 * it.
 */
package game;

import app.core.Config;
import app.core.GameEngine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    private static GameMidlet instance;

    protected Display display;

    protected GameEngine engine;

    public GameMidlet()
    {
        // Stored statically so that getInstance can reach the running MIDlet; it stays null until
        // this constructor runs.
        instance = this;
        display = Display.getDisplay(this);
        engine = new GameCanvas();
    }

    protected void startApp()
    {
        try
        {
            // The engine starts before it becomes the current screen, and any exception is only
            // printed.
            engine.start();
            setScreen(engine);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void pauseApp()
    {
        engine.pause();
    }

    protected void destroyApp(boolean unconditional)
    {
        engine.destroy();
    }

    public void exit()
    {
        // Engine teardown runs before notifyDestroyed tells the platform that the MIDlet has
        // ended.
        destroyApp(true);
        notifyDestroyed();
    }

    public static GameMidlet getInstance()
    {
        return instance;
    }

    public void setScreen(Displayable displayable)
    {
        display.setCurrent(displayable);
    }

    public boolean vibrate(int msec)
    {
        // When vibration is turned off in Config, the display is never called and false is
        // returned.
        if (Config.vibrationEnabled)
        {
            return display.vibrate(msec);
        }
        return false;
    }

}
