package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Reads entries from one archive. An archive "/rN" is a folder on the classpath and its entry
 * name is the file "/rN/name".
 */
public class ResourceLoader2
{

    /**
     * Set by configure: entries already read are kept and handed out again.
     */
    private static Hashtable cache;

    private String archive;

    /**
     * The flag is false at every call site and changes nothing.
     */
    public ResourceLoader2(String archive, boolean flag)
    {
        this.archive = archive;
    }

    public static void configure(boolean useCache)
    {
        cache = useCache ? new Hashtable() : null;
    }

    /**
     * The entries come back in the order of the names; a null name or a missing file gives null
     * in its slot.
     */
    public ResourceEntry[] loadEntries(String[] names)
    {
        ResourceEntry[] entries = new ResourceEntry[names.length];
        for (int i = 0; i < names.length; i++)
            entries[i] = loadEntry(names[i]);
        return entries;
    }

    /**
     * Null when the name is null or the archive has no such file.
     */
    public ResourceEntry loadEntry(String name)
    {
        if (name == null)
            return null;
        String path = archive + "/" + name;
        if (cache != null && cache.containsKey(path))
            return (ResourceEntry) cache.get(path);

        ResourceEntry entry = null;
        InputStream in = getClass().getResourceAsStream(path);
        if (in != null)
        {
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
                in.close();
                entry = new ResourceEntry(name, out.toByteArray());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        if (cache != null && entry != null)
            cache.put(path, entry);
        return entry;
    }

}
