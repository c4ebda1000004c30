/*
 * Keeps one lazily created instance that tracks where the player is drawn, and draws the player's
 * sprite and images placed around it. A Walker, started at Config's start coordinates, holds the
 * movement state. updatePosition sets posX and posY from its offsets plus a world offset, and
 * getBounds and every drawing method read them. The extra images sit above or below the sprite by
 * half the sprite image's width plus fixed pixel gaps, with larger gaps below when
 * Config.platformId is 12.
 */
package game;

import app.core.Config;
import app.core.PieceSprite;
import app.core.Rect;
import app.tilemap.Viewport;
import game.anim.Walker;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerView {
    private int posX;  // drawX
    private int posY;  // drawY
    private static PlayerView instance;
    public Walker controller;
    // Drawable (image + sprite frames)
    public static PieceSprite board;

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public static PlayerView getInstance() {
        if (instance == null) {
            instance = new PlayerView();
        }
        return instance;
    }

    private PlayerView() {
        controller = new Walker();
        int startX = Config.startX;
        int startY = Config.startY;
        controller.setPosition(startX, startY);
    }

    public byte getState() {
        return controller.getDirection();
    }

    public void slideIn() {
        controller.reverseX();
    }

    public void slideOut() {
        controller.slideUpByGap();
    }

    public void setMoving(boolean flipped) {
        controller.advance(flipped, (byte) 1);
    }

    public void setIdle(boolean keepDir) {
        controller.advance(keepDir, (byte) 0);
    }

    /**
     * True for any Walker direction other than 1.
     */
    public boolean isBusy() {
        return controller.getDirection() != 1;
    }

    /**
     * Refreshes the position with zero world offset, then centres the first layout cell's size on
     * it. A 20 by 30 cell at (100, 80) gives the rectangle (90, 65, 20, 30).
     */
    public Rect getBounds(Viewport camera) {
        updatePosition(camera, 0, 0);
        Rect cell = board.layout.getCellRect(0, 0);
        return new Rect(posX - cell.width / 2, posY - cell.height / 2, cell.width, cell.height);
    }

    public void updatePosition(Viewport camera, int worldX, int worldY) {
        int newX = controller.getOffsetX() + worldX;
        int newY = controller.getOffsetY() + worldY;
        posX = newX;
        posY = newY;
    }

    /**
     * Fills the first cell's rectangle in a fixed colour, then draws the sprite over it at the
     * same point.
     */
    public void paint(Graphics g) {
        Rect cell = board.layout.getCellRect(0, 0);
        g.setColor(14337980);
        cell.fillAt(g, posX, posY);
        board.paint(g, posX, posY);
    }

    public void drawShadow(Graphics g, Image img) {
        // The image is centred horizontally on posX.
        g.drawImage(img, posX, posY - board.image.getWidth() / 2 - 35, Graphics.HCENTER | Graphics.TOP);
    }

    public void drawPageNumber(Graphics g, int page, int pageCount) {
        if (Config.platformId == 12) {
            GameCanvas.getInstance().drawPageNumber(g, page, pageCount, posX, posY + board.image.getWidth() / 2 + 17);
        } else {
            GameCanvas.getInstance().drawPageNumber(g, page, pageCount, posX, posY + board.image.getWidth() / 2 + 5);
        }
    }

    public void drawOverlay(Graphics g, Image img) {
        if (Config.platformId == 12) {
            g.drawImage(img, posX, posY + board.image.getWidth() / 2 + 20, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(img, posX, posY + board.image.getWidth() / 2 + 15, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void drawBadge(Graphics g, Image img) {
        if (Config.platformId == 12) {
            g.drawImage(img, posX, posY + board.image.getWidth() / 2 + 40, Graphics.HCENTER | Graphics.TOP);
        } else {
            g.drawImage(img, posX, posY + board.image.getWidth() / 2 + 15, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
