/*
 * Builds a small sprite file in memory and checks what SpriteData reads from it. The sprite helper
 * writes a magic int, two bytes, a flat run of ints for the rect, cell, module, collision and
 * point tables and the animation count, then two animations by hand. One test reads each table
 * back; the other changes the magic by one and expects the tables left unset.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class SpriteDataTest {

    private static byte[] sprite(int magic) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(magic);
        out.writeByte(33);
        out.writeByte(1);
        int[] ints = {
            1, 0, 0, 16, 24,                  // one rect: 16 x 24 at 0,0
            1, 1, 1, 1, -24, 0, -8, 8,        // one cell: 1 module, 1 rect, 1 point; top, bottom, left, right
            0, -8, -24, 2,                    // module: rect 0 at (-8, -24), transform 2
            -8, -24, 16, 24,                  // collision rect
            0, -12,                           // reference point
            2,                                // two animations
        };
        for (int i = 0; i < ints.length; i++)
            out.writeInt(ints[i]);
        // Animation 0: one item, a 0 byte, duration 0, then a single item int.
        out.writeInt(1); out.writeByte(0); out.writeInt(0); out.writeInt(0);
        // Animation 1: two items, the byte 1, duration 3, then two ints per item, 0 then 9;
        // getItem(1, 1) reading 0 shows only the first of each pair is kept.
        out.writeInt(2); out.writeByte(1); out.writeInt(3); out.writeInt(0); out.writeInt(9); out.writeInt(0); out.writeInt(9);
        return bytes.toByteArray();
    }

    @Test
    public void readsRectsCellsAndAnimations() throws IOException {
        SpriteData data = new SpriteData(new ResourceEntry("a.sprite", sprite(0x53505258)));
        assertEquals(16, data.getRectWidth(0));
        assertEquals(24, data.getRectHeight(0));
        // The bounds come out at -8, -24 with the rect's 16 x 24 size, matching both the module's
        // placement and the collision rect written above.
        Rect bounds = data.getBounds(0);
        assertEquals(-8, bounds.x);
        assertEquals(-24, bounds.y);
        assertEquals(16, bounds.width);
        assertEquals(24, bounds.height);
        assertEquals(-24, data.getCellRect(0, 0).y);
        assertEquals(-12, data.getPoint(0, 0).posY);
        assertEquals(2, data.getFrameCount());
        assertEquals(2, data.getItemCount(1));
        assertEquals(3, data.getDuration(1));
        // Extended items keep only their first int.
        assertEquals(0, data.getItem(1, 1));
    }

    @Test
    public void badMagicLeavesTheTablesEmpty() throws IOException {
        SpriteData data = new SpriteData(new ResourceEntry("a.sprite", sprite(0x53505259)));
        assertEquals(0, data.getFrameCount());
        // With the magic rejected the rect table stays null, so reading a width throws
        // NullPointerException instead of returning a size.
        try {
            data.getRectWidth(0);
            fail("no rects after a bad magic");
        } catch (NullPointerException expected) {
        }
    }
}
