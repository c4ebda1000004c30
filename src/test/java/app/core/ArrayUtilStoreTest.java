/*
 * Checks ArrayUtil's named byte stores in the emulator: a name never written reads back as null,
 * and a second write to the same name replaces the first whole, even when the new array is longer.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.Emulator;

public class ArrayUtilStoreTest {

    @BeforeClass
    public static void setUp() {
        Emulator.start();
    }

    @Test
    public void missingStoreReadsNull() throws Exception {
        assertNull(ArrayUtil.readStore("neverWritten"));
    }

    @Test
    public void writeThenOverwriteThenRead() throws Exception {
        ArrayUtil.writeStore("option", new byte[] {60, 1});
        ArrayUtil.writeStore("option", new byte[] {40, 0, 7});
        assertArrayEquals(new byte[] {40, 0, 7}, ArrayUtil.readStore("option"));
    }
}
