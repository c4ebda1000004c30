/*
 * Sets "Wi-5" through a TextRenderer and checks TextReveal's offsets against the font's own
 * widths: offset 1 equals the width of W, offset 3 that of "Wi-".
 */
package game.anim;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import testutil.Emulator;

/** A stage name revealed letter by letter in a proportional font. */
public class TextRevealTest {

    @Test
    public void eachLetterStartsWhereTheOnesBeforeItEnd() {
        // The device's fonts must be set up before Font.getFont.
        Emulator.start();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        TextReveal reveal = new TextReveal();
        new TextRenderer(reveal).setText("Wi-5", font);
        assertEquals(font.charWidth('W'), reveal.getOffset(1));
        assertEquals(font.stringWidth("Wi-"), reveal.getOffset(3));
    }
}
