package game;

import app.core.Draw;
import app.tilemap.Viewport;

import javax.microedition.lcdui.Graphics;

/**
 * "+score" text that rises from where score was gained and disappears, kept in a fixed pool of
 * five like NumberPopup. Positions are map coordinates; drawing goes through the map viewport.
 */
public class FloatText {
   private static final int POOL_SIZE = 5;
   // Ticks a text stays up; it rises 1 px per tick.
   private static final int LIFETIME = 20;
   private static FloatText[] pool;

   private String text;
   private int x;
   private int y;
   private int age = LIFETIME;

   public static void initPool() {
      pool = new FloatText[POOL_SIZE];
      for (int i = 0; i < POOL_SIZE; i++) {
         pool[i] = new FloatText();
      }
   }

   /** Takes a free slot, or the oldest one when all are showing. */
   public static void show(int amount, int x, int y) {
      FloatText slot = pool[0];
      for (int i = 0; i < POOL_SIZE; i++) {
         if (pool[i].age > slot.age) {
            slot = pool[i];
         }
      }
      slot.text = "+" + amount;
      slot.x = x;
      slot.y = y;
      slot.age = 0;
   }

   public static void updateAll() {
      for (int i = 0; i < POOL_SIZE; i++) {
         if (pool[i].age < LIFETIME) {
            pool[i].age++;
         }
      }
   }

   /** yOffset moves every text down by that many pixels on screen. */
   public static void paintAll(Graphics g, int yOffset) {
      Viewport view = GameController.getInstance().mapView.getViewport();
      for (int i = 0; i < POOL_SIZE; i++) {
         FloatText t = pool[i];
         if (t.age < LIFETIME) {
            int sx = view.toScreenX(t.x);
            int sy = view.toScreenY(t.y) - t.age + yOffset;
            Draw.drawText(g, t.text, sx, sy, 0xFFFF00, 0x000000, Graphics.BOTTOM | Graphics.HCENTER);
         }
      }
   }
}
