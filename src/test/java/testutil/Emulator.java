package testutil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's headless device for tests, set up once the way org.microemu.app.Headless does it:
 * the project's 240x320 device, record stores in memory, the system class loader.
 */
public final class Emulator {

    private static Common common;

    /** When set, the next MIDlet start keeps these record stores (a phone keeps them between starts). */
    public static org.microemu.RecordStoreManager keptRecords;

    /** What the device shows (the emulator's headless screen). */
    public static final NoUiDisplayComponent screen = new NoUiDisplayComponent();

    private Emulator() {
    }

    /** Sets up the device without a MIDlet (images, fonts, record stores). */
    public static synchronized Common start() {
        return start(null);
    }

    /**
     * Sets up the device and, when midletClass is given, starts that MIDlet the way the emulator
     * does (its constructor, then startApp).
     */
    public static synchronized Common start(String midletClass) {
        if (common == null || midletClass != null) {
            System.setProperty("java.awt.headless", "true");
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = screen;
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return display;
                }

                public InputMethod getDeviceInputMethod() {
                    return input;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return fonts;
                }

                public java.io.InputStream getResourceAsStream(String name) {
                    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                    return (midlet != null ? midlet.getClass() : Emulator.class).getResourceAsStream(name);
                }

                public boolean platformRequest(String url) {
                    return false;
                }
            };
            common = new Common(context);
            List params = new ArrayList();
            params.add("--rms");
            params.add("memory");
            params.add("--appclassloader");
            params.add("system");
            params.add("--device");
            params.add("device/device.xml");
            if (midletClass != null) {
                params.add(midletClass);
            }
            common.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            if (keptRecords != null) {
                common.setRecordStoreManager(keptRecords);
                keptRecords = null;
            }
            if (midletClass != null) {
                common.initMIDlet(true);
            }
        }
        return common;
    }
}
