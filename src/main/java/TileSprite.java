/*
 * Loads a PNG and treats it as a grid of equal tiles numbered row by row. drawFrame shows one tile
 * by clipping to a tile-sized rectangle at the target position and drawing the whole image shifted
 * so the chosen tile falls inside the clip. loadImage is also used on its own by MenuCanvas, and
 * it yields null on failure, which leaves a sprite with zero sizes that drawFrame skips.
 */
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSprite
{

    byte columns;
    short tileHeight;
    short tileWidth;
    byte frameCount;
    short imageHeight;
    Image image;
    String imagePath;

    byte rows;
    short imageWidth;

    /**
     * Treats the whole image as a single frame; a null name or a failed load leaves every size at
     * zero.
     */
    public TileSprite(String name)
    {
        imageWidth = 0;
        imageHeight = 0;
        tileWidth = 0;
        tileHeight = 0;
        columns = 0;
        rows = 0;
        frameCount = 0;
        if(name == null)
            return;
        imagePath = name;
        image = loadImage(name);
        if(image == null)
            return;
        imageWidth = (short)image.getWidth();
        imageHeight = (short)image.getHeight();
        tileWidth = imageWidth;
        tileHeight = imageHeight;
        columns = 1;
        rows = 1;
        frameCount = 1;
    }

    public TileSprite(String name, int tileWidth, int tileHeight)
    {
        imageWidth = 0;
        imageHeight = 0;
        this.tileWidth = 0;
        this.tileHeight = 0;
        columns = 0;
        rows = 0;
        frameCount = 0;
        if(tileWidth == 0 || tileHeight == 0 || name == null)
        {
            return;
        }
        else
        {
            imagePath = name;
            // The byte cast keeps sizes 1..127 unchanged.
            this.tileWidth = (short)(byte)tileWidth;
            this.tileHeight = (short)(byte)tileHeight;
            image = loadImage(name);
            if(image == null)
                return;
            imageWidth = (short)image.getWidth();
            imageHeight = (short)image.getHeight();
            // Integer division drops partial tiles; for example, a 40x16 image with 16x8 tiles
            // gives 2 columns, 2 rows and 4 frames.
            columns = (byte)(imageWidth / this.tileWidth);
            rows = (byte)(imageHeight / this.tileHeight);
            frameCount = (byte)(columns * rows);
            return;
        }
    }

    public void drawFrame(Graphics g, int x, int y, int index, int rotate)
    {
        if(image == null)
            return;
        // A nonzero transform counts the index from the end, so in a 4-frame sheet index 0 becomes
        // 3.
        if(rotate != 0)
            index = columns * rows - 1 - index;
        // With tileWidth 16, tileHeight 8 and 2 columns, index 3 gives srcX 16 and srcY 8.
        int srcX = tileWidth * (index % columns);
        int srcY = tileHeight * (index / columns);
        g.setClip(x, y, tileWidth, tileHeight);
        if(rotate == 0)
            g.drawImage(image, x - srcX, y - srcY, 16 | 4);
        else
            DirectUtils.getDirectGraphics(g).drawImage(image, x - srcX, y - srcY, 16 | 4, rotate);
        // Restores the full 176x208 clip and discards any clip the caller had set.
        g.setClip(0, 0, 176, 208);
    }

    public static Image loadImage(String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage(name);
        }
        catch(Exception e)
        {
            // Prints the failing name and returns null, so callers must check for a missing image.
            System.out.println("name:" + name);
            e.printStackTrace();
        }
        return image;
    }
}
