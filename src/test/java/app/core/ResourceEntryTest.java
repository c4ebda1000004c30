/*
 * Covers sound resources in two ways. ResourceLoader2 reads entries from the /rtest resource
 * folder, and each entry builds a Player whose content type follows the file extension. A
 * ResourceLoader channel is given a Player made from dynamic proxies, placed straight into its
 * private players table, so the test sees every volume level the channel passes to that player's
 * VolumeControl.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import testutil.GameDriver;

public class ResourceEntryTest {

    @Test
    public void soundPlayersTakeTheContentTypeOfTheExtension() throws Exception {
        ResourceLoader2 loader = new ResourceLoader2("/rtest", false);
        Player midi = loader.loadEntry("s.mid").createPlayer();
        midi.realize();
        assertEquals("audio/midi", midi.getContentType());
        midi.close();
        try {
            Player wav = loader.loadEntry("s.wav").createPlayer();
            wav.realize();
            assertEquals("audio/x-wav", wav.getContentType());
            wav.close();
        } catch (IllegalArgumentException noAudioLine) {
            // With no sound device, the player asked for (MicroEmulator's sampled-audio one, the
            // audio/x-wav player) parses the file and then finds no Clip line to play it on.
            boolean sampled = false;
            // The catch passes only if some frame of the exception's stack belongs to
            // SampledAudioPlayer; any other IllegalArgumentException fails the assertion.
            StackTraceElement[] stack = noAudioLine.getStackTrace();
            for (int i = 0; i < stack.length; i++) {
                sampled |= stack[i].getClassName().equals("javax.microedition.media.SampledAudioPlayer");
            }
            assertTrue(sampled);
        }
    }

    /** A player that answers every call with a default and notes the level its VolumeControl is given. */
    private static Player recordingPlayer(final int[] level) {
        // level is a one-element array so the anonymous handler can write into it; each setLevel
        // call stores its argument there.
        final Object volume = Proxy.newProxyInstance(VolumeControl.class.getClassLoader(), new Class[]{VolumeControl.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("setLevel")) {
                            level[0] = ((Integer) args[0]).intValue();
                        }
                        // int-returning methods get 0 because a proxy handler that returns null
                        // for a primitive return type makes the call throw NullPointerException.
                        return m.getReturnType() == int.class ? new Integer(0) : null;
                    }
                });
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[]{Player.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        // Every getControl call returns the recording VolumeControl, whichever
                        // control is named.
                        if (m.getName().equals("getControl")) {
                            return volume;
                        }
                        // long-returning calls get 0 for the same reason as int ones.
                        if (m.getReturnType() == long.class) {
                            return new Long(0);
                        }
                        return m.getReturnType() == int.class ? new Integer(0) : null;
                    }
                });
    }

    @Test
    public void aChannelStartsASoundAtItsVolumeAndPassesANewVolumeToIt() {
        int[] level = {-1};
        ResourceLoader channel = new ResourceLoader(true);
        ((Hashtable) GameDriver.get(channel, "players")).put("s.wav", recordingPlayer(level));
        channel.setVolume(40);
        // The volume set before enqueue reaches the player when the sound starts, and a later
        // setVolume reaches the same player at once.
        channel.enqueue("s.wav", 1);
        assertEquals(40, level[0]);
        channel.setVolume(70);
        assertEquals(70, level[0]);
    }
}
