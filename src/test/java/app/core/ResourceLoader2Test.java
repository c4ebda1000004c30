/*
 * Checks that loadEntries returns one slot per requested name, in the same order, with null
 * wherever the name is null or names no file under /rtest, and that loadEntry alone also gives
 * null for a missing file.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceLoader2Test {

    @Test
    public void entriesComeInTheOrderOfTheNamesAndMissingOnesAreNull() {
        ResourceEntry[] entries = new ResourceLoader2("/rtest", false)
                .loadEntries(new String[] { "b.bin", "missing.bin", "a.bin", null });
        assertEquals(4, entries.length);
        assertArrayEquals("BB".getBytes(), entries[0].getData());
        assertNull(entries[1]);
        assertArrayEquals("A".getBytes(), entries[2].getData());
        assertNull(entries[3]);
        assertNull(new ResourceLoader2("/rtest", false).loadEntry("missing.bin"));
    }
}
