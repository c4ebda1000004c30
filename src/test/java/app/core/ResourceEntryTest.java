package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class ResourceEntryTest {

    @Test
    public void soundPlayersTakeTheContentTypeOfTheExtension() throws Exception {
        ResourceLoader2 loader = new ResourceLoader2("/rtest", false);
        Player midi = loader.loadEntry("s.mid").createPlayer();
        midi.realize();
        assertEquals("audio/midi", midi.getContentType());
        midi.close();
        Player wav;
        try {
            wav = loader.loadEntry("s.wav").createPlayer();
        } catch (IllegalArgumentException noAudioLine) {
            // With no sound device, MicroEmulator's sampled-audio player (the audio/x-wav one)
            // parses the file and then finds no Clip line to play it on.
            assertTrue(noAudioLine.getMessage().indexOf("Clip") >= 0);
            return;
        }
        wav.realize();
        assertEquals("audio/x-wav", wav.getContentType());
        wav.close();
    }
}
