/*
 * Shows rising numbers over the map from a fixed pool of five reusable popups that share static
 * art and motion settings. loadResources fills those statics and then builds the pool, so it must
 * run before spawn, updateAll or drawAll. spawn restarts a free popup with a value and a map
 * position. updateAll moves each active popup upward at a slowing speed and steps it to the next
 * sprite set and alpha at set speeds. drawAll maps its position to the screen and paints its
 * digits, plus a second image for large values; a popup marks itself finished once its upward
 * speed reaches zero and then waits for reuse.
 */
package game;

import app.core.AlphaImage;
import app.core.ArrayUtil;
import app.core.Config;
import app.core.FixedMath;
import app.core.PieceSprite;
import app.core.ResourceEntry;
import app.core.ResourceLoader2;
import app.core.SpriteData;
import app.tilemap.Viewport;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NumberPopup {
   /**
    * Per-size digit art, indexed like numberFrames; only one of the two image arrays is drawn
    * from, chosen by useSprites.
    */
   private static Image[] numberImages;
   private static AlphaImage[] numberSprites;
   private static SpriteData[] numberFrames;
   private static boolean useSprites;

   /**
    * Speed thresholds: entry 0 is the launch speed, and entry i+1 is the speed at or below which a
    * popup moves on to stage i+1.
    */
   private static long[] frameTimes;
   private static long speed;
   /**
    * Alpha per stage, applied only in sprite mode.
    */
   private static short[] frameIndexes;
   private static short period;

   private static Image booImage;
   private static SpriteData booFrame;
   public static PieceSprite booDisplay;
   /**
    * Shared by every popup and rebuilt by each constructor; entry i paints the digits for motion
    * stage i.
    */
   public static PieceSprite[] displays;

   private short frame;
   private short amount;
   private short index;

   /**
    * Digits of the value from ArrayUtil.toDigits, painted as one row.
    */
   private int[] digits;
   private long posX;
   private long posY;
   /**
    * Vertical step added to posY on each update; negative moves up the map.
    */
   private long velocity;
   private boolean finished;
   private boolean showBoo;

   public static Vector pool;

   public static void setImages(Image[] images, SpriteData[] frames) {
      numberImages = images;
      numberFrames = frames;
      useSprites = false;
   }

   public static void setSprites(AlphaImage[] sprites, SpriteData[] frames) {
      numberSprites = sprites;
      numberFrames = frames;
      useSprites = true;
   }

   public static void releaseResources() {
      numberImages = null;
      numberSprites = null;
      numberFrames = null;
      booImage = null;
      booFrame = null;
   }

   public static void setFrameTimes(long[] times) {
      frameTimes = times;
   }

   public static void setSpeed(long value) {
      speed = value;
   }

   public static void setPeriod(int value) {
      period = (short)value;
   }

   public static void setFrameIndexes(short[] indexes) {
      frameIndexes = indexes;
   }

   public static void setBoo(Image image, SpriteData frame) {
      booImage = image;
      booFrame = frame;
   }

   /**
    * Reads the static art, so the setters must have run first; a new popup starts finished with no
    * digits, so it counts as free.
    */
   private NumberPopup() {
      displays = new PieceSprite[numberFrames.length];

      for (int i = 0; i < displays.length; i++) {
         if (useSprites) {
            displays[i] = new PieceSprite(numberSprites[i], numberFrames[i]);
         } else {
            displays[i] = new PieceSprite(numberImages[i], numberFrames[i]);
         }
      }

      booDisplay = new PieceSprite(booImage, booFrame);
      finished = true;
      digits = new int[0];
   }

   /**
    * Resets motion to stage 0: the upward speed is frameTimes[0] negated, and the alpha is
    * frameIndexes[0].
    */
   private void start(int value, int x, int y, boolean showBooFlag) {
      finished = false;
      amount = (short)value;
      posX = FixedMath.fromInt(x);
      posY = FixedMath.fromInt(y);
      index = 0;
      velocity = -frameTimes[index];
      frame = frameIndexes[index];
      showBoo = showBooFlag;
      digits = ArrayUtil.toDigits(value);
   }

   /**
    * Trace with the loaded values 12, 6.5, 5.5 and acceleration 2.5: speed goes -12, -9.5, -7,
    * -4.5, -2, then 0.5. The stage moves to 1 at -4.5 (not above 6.5) and to 2 at -2 (not above
    * 5.5), and the next step ends it, after a total rise of 35.
    */
   public void update() {
      if (finished) {
         return;
      }

      // Move first, then slow down, so the launch speed is applied once in full.
      posY += velocity;
      velocity += speed;

      // Zero or downward speed ends the popup without moving it below its peak.
      if (velocity >= 0L) {
         finished = true;
         return;
      }

      // At most one stage is advanced per update.
      if (FixedMath.abs(velocity) <= frameTimes[index + 1]) {
         index++;
         frame = frameIndexes[index];
      }
   }

   public void draw(Graphics graphics) {
      if (finished) {
         return;
      }

      // Position is kept in map coordinates and converted through the viewport on every draw, so
      // the popup stays fixed to the map while it scrolls.
      Viewport view = GameController.getInstance().mapView.getViewport();
      int mapX = (int) FixedMath.toIntRounded(posX);
      int mapY = (int) FixedMath.toIntRounded(posY);
      int x = view.toScreenX(mapX);
      int y = view.toScreenY(mapY);
      PieceSprite sprite = displays[index];
      if (sprite != null) {
         if (useSprites) {
            sprite.setAlpha(frame);
         }

         sprite.paintRow(graphics, digits, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER);
      }

      // The extra image shows only for values above 150 when asked for at spawn, 16 pixels above
      // the digits' bottom-centre anchor.
      if (showBoo && amount > 150) {
         booDisplay.paint(graphics, x, y - 16);
      }
   }

   public boolean isFinished() {
      return finished;
   }

   /**
    * Needs the art statics set; loadResources calls it last.
    */
   private static void createPool() {
      pool = new Vector(5);

      for (int i = 0; i < 5; i++) {
         NumberPopup popup = new NumberPopup();
         pool.addElement(popup);
      }
   }

   /**
    * With all five busy, findFree returns the last popup, so its running display is restarted with
    * the new value.
    */
   public static void spawn(int value, int x, int y, boolean showBooFlag) {
      NumberPopup popup = findFree();
      if (popup != null) {
         popup.start(value, x, y, showBooFlag);
      }
   }

   // Falls back to the last popup in the pool when none is free.
   private static NumberPopup findFree() {
      NumberPopup popup = null;

      for (int i = 0; i < 5; i++) {
         popup = (NumberPopup)pool.elementAt(i);
         if (popup.isFinished()) {
            return popup;
         }
      }

      return popup;
   }

   /**
    * The loop assumes the pool holds exactly the five entries createPool makes.
    */
   public static void updateAll() {
      for (int i = 0; i < 5; i++) {
         NumberPopup popup = (NumberPopup)pool.elementAt(i);
         if (!popup.isFinished()) {
            popup.update();
         }
      }
   }

   public static void drawAll(Graphics graphics) {
      for (int i = 0; i < 5; i++) {
         NumberPopup popup = (NumberPopup)pool.elementAt(i);
         if (!popup.isFinished()) {
            popup.draw(graphics);
         }
      }
   }

   /**
    * Resources come as an image and its sprite data per size, then the extra image; entries 1, 3,
    * 5 and 7 are sprite data. Config.useAlpha picks alpha images, which also makes draw apply the
    * per-stage alpha.
    */
   public static void loadResources() {
      numberFrames = new SpriteData[3];
      numberSprites = new AlphaImage[3];
      numberImages = new Image[3];
      ResourceLoader2 loader = new ResourceLoader2("/r10", false);
      ResourceEntry[] entries = null;
      entries = loader.loadEntries(new String[]{"bigNum.png", "bigNum.sprite", "middleNum.png", "middleNum.sprite", "smallNum.png", "smallNum.sprite", "boo.png", "boo.sprite"});
      numberFrames[0] = new SpriteData(entries[1]);
      numberFrames[1] = new SpriteData(entries[3]);
      numberFrames[2] = new SpriteData(entries[5]);
      if (Config.useAlpha) {
         numberSprites[0] = entries[0].getAlphaImage();
         numberSprites[1] = entries[2].getAlphaImage();
         numberSprites[2] = entries[4].getAlphaImage();
         setSprites(numberSprites, numberFrames);
      } else {
         numberImages[0] = entries[0].getImage();
         numberImages[1] = entries[2].getImage();
         numberImages[2] = entries[4].getImage();
         setImages(numberImages, numberFrames);
      }

      booImage = entries[6].getImage();
      booFrame = new SpriteData(entries[7]);
      setBoo(booImage, booFrame);
      // Launch speed, then the thresholds for stages 1 and 2; see the trace in update.
      long[] times = new long[]{FixedMath.parse("12"), FixedMath.parse("6.5"), FixedMath.parse("5.5")};
      long acceleration = FixedMath.parse("2.5");
      short[] indexes = new short[]{255, 255, 100};
      setFrameTimes(times);
      setSpeed(acceleration);
      setPeriod(30);
      setFrameIndexes(indexes);
      // Must come last, since the constructor reads the art set above.
      createPool();
   }
}
