package testutil;

import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import game.GameCanvas;

/**
 * Drives the real game.GameMidlet on the headless device: a fresh start, key taps by MIDP key
 * code, and bounded waits on the canvas. It also notes what the MIDlet asks of the platform: URL
 * requests, vibration and its own end.
 */
public final class GameDriver {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** URLs passed to platformRequest, vibration lengths, and whether the MIDlet ended. */
    public static final Vector urls = new Vector();
    public static final Vector vibrations = new Vector();
    public static volatile boolean destroyed;

    private GameDriver() {
    }

    /** Ends the running MIDlet, if any, and starts a new one (records in memory start empty). */
    public static GameCanvas start() {
        MIDletAccess old = MIDletBridge.getMIDletAccess();
        if (old != null && !destroyed) {
            try {
                old.destroyApp(true);
            } catch (Exception e) {
                // the old MIDlet is dropped either way
            }
        }
        urls.clear();
        vibrations.clear();
        destroyed = false;
        Emulator.start("game.GameMidlet");
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) record(MicroEmulator.class, emulator));
        DeviceFactory.setDevice((Device) record(Device.class, DeviceFactory.getDevice()));
        return GameCanvas.getInstance();
    }

    /** Ends the running MIDlet and starts a new one that finds the record stores the old one left. */
    public static GameCanvas restart() {
        Emulator.keptRecords = MIDletBridge.getMicroEmulator().getRecordStoreManager();
        return start();
    }

    private static Object record(Class type, final Object target) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("platformRequest")) {
                    urls.addElement(args[0]);
                } else if (m.getName().equals("notifyDestroyed")) {
                    destroyed = true;
                } else if (m.getName().equals("vibrate")) {
                    vibrations.addElement(args[0]);
                }
                try {
                    return m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /**
     * The title menu: the running game if it shows it, else a fresh start (or the one just made)
     * with the sound prompt answered "no".
     */
    public static GameCanvas title() {
        GameCanvas canvas = GameCanvas.getInstance();
        if (destroyed || canvas == null || canvas.getState() != 5 && canvas.getState() != 32
                || Boolean.TRUE.equals(get(canvas, "paused"))) {
            canvas = start();
        }
        if (canvas.getState() == 32) {
            waitFor(canvas, "dialog.state", new Byte((byte) 2));
            tap(SOFT_RIGHT);
        }
        waitState(5);
        waitFor(GameCanvas.class, "slideInPending", Boolean.FALSE);   // the first slide-in takes no keys
        return canvas;
    }

    /** Presses and lets go within one frame, then gives the game two frames to read it. */
    public static void tap(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(120);
    }

    /** Holds the key down for ms, as a phone's press does (100-300 ms), then gives the game a frame. */
    public static void press(int keyCode, long ms) {
        down(keyCode);
        sleep(ms);
        up(keyCode);
        sleep(60);
    }

    /** Puts the key down and keeps it there (walking, climbing) until up. */
    public static void down(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    public static void up(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
    }

    /** Moves the title cursor to the entry with this action id and confirms it (left soft key). */
    public static void choose(int action) {
        point(action);
        tap(SOFT_LEFT);
    }

    /** Moves the title cursor to the entry with this action id. */
    public static void point(int action) {
        GameCanvas canvas = GameCanvas.getInstance();
        byte[] actions = (byte[]) get(GameCanvas.class, "mainMenuActions");
        int row = 0;
        while (actions[row] != action) {
            row++;
        }
        for (int i = 0; i < actions.length && !new Integer(row).equals(get(canvas, "mainMenu.cursor")); i++) {
            tap(DOWN);
        }
        waitFor(canvas, "mainMenu.cursor", new Integer(row));
    }

    /** Paints on the game thread into a 240x320 image; gives each string drawn and its last colour. */
    public static Hashtable drawnText(final Painter painter) {
        final Hashtable drawn = new Hashtable();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        Graphics2D screen = (Graphics2D) image.getImage().getGraphics();
        screen.setClip(0, 0, 240, 320);
        final Graphics g = new J2SEDisplayGraphics(screen, image) {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.put(s, new Integer(getColor()));
                super.drawString(s, x, y, anchor);
            }
        };
        onGameThread(new Runnable() {
            public void run() {
                painter.paint(g);
            }
        });
        return drawn;
    }

    public interface Painter {
        void paint(Graphics g);
    }

    /** Runs the task between two frames of the game (Display.callSerially) and waits for it. */
    public static void onGameThread(final Runnable task) {
        final boolean[] done = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    done[0] = true;
                }
            }
        });
        for (int i = 0; i < 250 && !done[0]; i++) {
            sleep(20);
        }
    }

    public static void waitState(int state) {
        waitFor(GameCanvas.getInstance(), "state", new Byte((byte) state));
    }

    /** Polls a field path (a.b.c, private fields too) until it equals value; fails after 10 s. */
    public static void waitFor(Object owner, String path, Object value) {
        Object now = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; sleep(20)) {
            now = get(owner, path);
            if (value == null ? now == null : value.equals(now)) {
                return;
            }
        }
        fail(path + " stayed " + now + ", expected " + value);
    }

    /** Reads a field path; a Class as owner reads its static field. Null along the path gives null. */
    public static Object get(Object owner, String path) {
        String[] names = path.split("\\.");
        Object o = owner;
        for (int i = 0; i < names.length && o != null; i++) {
            Class c = o instanceof Class ? (Class) o : o.getClass();
            Field f = null;
            for (; f == null && c != null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(names[i]);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            try {
                f.setAccessible(true);
                o = f.get(o instanceof Class ? null : o);
            } catch (Exception e) {
                throw new RuntimeException(path, e);
            }
        }
        return o;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
