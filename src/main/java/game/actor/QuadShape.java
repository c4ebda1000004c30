package game.actor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.ColorUtil;
import app.core.Draw;
import app.core.Rect;
import app.tilemap.Viewport;
import game.actor2.Mover;

/**
 * Filled quadrilateral over four points, with bounds kept in span.
 */
public class QuadShape extends Actor {
    
    /*  Records  */
    
    private int color;

    private Rect span;
    
    
    /*  Initialization  */
    
    public QuadShape() {
        typeId = 42;
        phase = 0;
    }
    
    public void load(DataInputStream input) throws IOException {
        super.load(input);
        
        int fill = input.readInt();
        // alpha is already converted by the base load at this point.
        loadColor(fill, alpha);

        return;
    }

    /**
     * Needs at least four loaded points. Fixed shapes skip conversion because setCorners supplies
     * pixels directly.
     */
    public void reset() {
        // Align shape points
        if (!fixed) {
            int x0 = points[0][0];
            int y0 = points[0][1];
            int x1 = points[1][0];
            int y1 = points[1][1];

            int x2 = points[2][0];
            int y2 = points[2][1];
            int x3 = points[3][0];
            int y3 = points[3][1];
            setScaledPoints(x0, y0, x1, y1, x2, y2, x3, y3);
        }
        
        computeSpan();
        
        return;
    }
    
    
    /*  Setup  */
    
    public void setCorners (int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Copy fixed point list
        allocPoints();
        // The new 4x2 set gets pixel corners and is marked fixed, so reset will not convert it
        // again.
        setPoints(x0, y0, x1, y1, x2, y2, x3, y3);
        fixed = true;
        
        computeSpan();
        
        return;
    }
    
    public void loadColor (int code, int contrast) {
        // mirrored is set only when contrast is exactly 100.
        color = ColorUtil.withAlpha(contrast, code);
        
        // Flag set when contrast is full
        mirrored = (contrast == 100);
        
        return;
    }

    private void allocPoints () {
        // Create points set
        int n = 4;
        points = new short[n][];
        for (int i = 0; i < n; i++) {
            short dim = 2;
            points[i] = new short[dim];
        }
        
        return;
    }

    private void setPoints (int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        points[0][0] = (short) x0;
        points[0][1] = (short) y0;
        
        points[1][0] = (short) x1;
        points[1][1] = (short) y1;
        
        points[2][0] = (short) x2;
        points[2][1] = (short) y2;
        
        points[3][0] = (short) x3;
        points[3][1] = (short) y3;
        
        return;
    }
    
    private void setScaledPoints (int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3) {
        // Update first point
        points[0][0] = (short) Mover.terrain.getColumnX(x0);
        points[0][1] = (short) Mover.terrain.getRowY(y0);
        
        // Convert logical point to pixels, apply second point
        points[1][0] = (short) Mover.terrain.getColumnX(x1);
        points[1][1] = (short) Mover.terrain.getRowY(y1);
        
        // Convert logical point to pixels, apply third point
        points[2][0] = (short) Mover.terrain.getColumnX(x2);
        points[2][1] = (short) Mover.terrain.getRowY(y2);
        
        // Convert logical point to pixels, apply fourth point
        points[3][0] = (short) Mover.terrain.getColumnX(x3);
        points[3][1] = (short) Mover.terrain.getRowY(y3);
        
        // Align points
        short offsetX = (short) Mover.terrain.getTileWidth();
        // The shifts make the shape reach the far tile edges. With 16-pixel tiles, point 1 moves
        // 16 right, point 2 moves 16 down and point 3 moves both ways.
        short offsetY = (short) Mover.terrain.getTileHeight();
        
        // Move second point
        points[1][0] += offsetX;
        
        // Move third point
        points[2][1] += offsetY;
        
        // Move points
        points[3][0] += offsetX;
        points[3][1] += offsetY;
        
        return;
    }
    
    private void computeSpan () {
        // Get point compose bounds
        short left = points[0][0];
        short top = points[0][1];
        short right = left;
        short bottom = top;
        
        // else-if is enough, because a value below left can never exceed right. Width and height
        // are plain differences, so x values from -4 to 16 give width 20.
        for (int i = 1; i < points.length; i++) {
            // Check the right and left side
            short px = points[i][0];
            short py = points[i][1];
            if (px < left) {
                left = px;
            }
            else if (px > right) {
                right = px;
            }
        
            // Check the top and bottom side
            if (py < top) {
                top = py;
            }
            else if (py > bottom) {
                bottom = py;
            }
        }
        
        // Create bounds
        short cx = left;
        short cy = top;
        int cw = right - cx;
        int ch = bottom - cy;
        span = new Rect(cx, cy, cw, ch);
        
        return;
    }

    
    /*  Access  */
    
    public Rect getVisibleSpan () {
        // Returns the stored Rect itself; changing it changes this shape's bounds until the next
        // reset or setCorners.
        return span;
    }
    
    
    /*  Appearance  */
    
    public void paint (Graphics g) {
        // Get vertex screen positions
        Viewport view = Mover.terrain.getViewport();
        int topX = view.toScreenX(points[0][0]);
        int topY = view.toScreenY(points[0][1]);
        int rightX = view.toScreenX(points[1][0]);
        int rightY = view.toScreenY(points[1][1]);
        int bottomX = view.toScreenX(points[2][0]);
        int bottomY = view.toScreenY(points[2][1]);
        int leftX = view.toScreenX(points[3][0]);
        int leftY = view.toScreenY(points[3][1]);

        // Vertices are passed in the order 0, 1, 3, 2.
        Draw.fillQuad(g, topX, topY, rightX, rightY, leftX, leftY, bottomX, bottomY, color);
        
        return;
    }
    

    /*  Behavior  */
    
    public boolean onCommand(int n) {
        // Commands 1 to 3 enable, disable or toggle; others are ignored.
        return applyEnableCmd(n);
    }

}

/* end of class QuadShape */
