package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * One named file of an archive, kept as its bytes. The same entry can be turned into an image, an
 * alpha image or a sound player as often as needed.
 */
public class ResourceEntry
{

    private String name;

    private byte[] data;

    public ResourceEntry(String name, byte[] data)
    {
        this.name = name;
        this.data = data;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getData()
    {
        return data;
    }

    public Image getImage()
    {
        return Image.createImage(data, 0, data.length);
    }

    public AlphaImage getAlphaImage()
    {
        return AlphaImage.fromImage(getImage());
    }

    /**
     * The content type follows the extension: ".mid" plays as audio/midi, anything else (".wav")
     * as audio/x-wav.
     */
    public Player createPlayer() throws IOException, MediaException
    {
        String type = name.endsWith(".mid") ? "audio/midi" : "audio/x-wav";
        return Manager.createPlayer(new ByteArrayInputStream(data), type);
    }

}
