import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledBanner extends ImageSprite
{

    private int tileX;

    private int tileY;

    private byte phase;

    public TiledBanner(Image image)
    {
        super(image, (byte) 1);
        // The base class receives byte 1 and this class sets tiled itself.
        tiled = true;
    }

    public void setImage(Image image)
    {
        if (image != null)
        {
            this.image = image;
        }

        offsetX = 0;
        offsetY = -6;
    }

    public void scroll(int i, int j)
    {
        offsetX += i;
        // Scrolling resets the draw anchor to the new offset and clears the vertical tile shift.
        tileX = offsetX;
        tileY = 0;
        offsetY += j;
    }

    public void shiftY(int i)
    {
        offsetY += i;
    }

    public void paint(Graphics g)
    {
        int j = offsetY + image.getHeight();
        // Four rows of Assets.tile are laid under the banner, starting at its bottom edge (offsetY
        // plus image height).
        for (int i = 0; i < 4;)
        {
            int l;
            if (tileX > 0)
            {
                l = tileX - imageWidth;
            } else
            {
                l = tileX;
            }
            // move the start left until it is at or before the screen's left edge
            for (; l > 0; l -= Assets.tile.getWidth())
            {
                ;
            }

            // The do-while draws at least one tile even when the start is already past the
            // screen's right edge.
            do
            {
                g.drawImage(Assets.tile, l, j, 20);
            } while ((l += Assets.tile.getWidth()) < GameScreen.screenWidth);
            i++;
            j += Assets.tile.getHeight();
        }

        int k;
        if (tileX >= 0)
        {
            k = tileX - imageWidth;
        } else
        {
            k = tileX + imageWidth;
        }
        g.drawImage(image, tileX, offsetY + tileY, 20);
        // The second copy sits one image width beside the first on the side facing the screen, so
        // the banner wraps without a gap while tileX drifts.
        g.drawImage(image, k, offsetY + tileY, 20);
    }
}
