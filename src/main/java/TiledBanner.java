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
        // The base class receives byte 1 and this class sets visible itself.
        visible = true;
    }

    public void setImage(Image image)
    {
        if (image != null)
        {
            this.image = image;
        }

        x = 0;
        y = -6;
    }

    public void scroll(int i, int j)
    {
        x += i;
        // Scrolling resets the draw anchor to the new offset and clears the vertical tile shift.
        tileX = x;
        tileY = 0;
        y += j;
    }

    public void shiftY(int i)
    {
        y += i;
    }

    public void paint(Graphics g)
    {
        int j = y + image.getHeight();
        // Four rows of Assets.backgroundTile are laid under the banner, starting at its bottom edge (y
        // plus image height).
        for (int i = 0; i < 4;)
        {
            int l;
            if (tileX > 0)
            {
                l = tileX - width;
            } else
            {
                l = tileX;
            }
            // move the start left until it is at or before the screen's left edge
            for (; l > 0; l -= Assets.backgroundTile.getWidth())
            {
                ;
            }

            // The do-while draws at least one tile even when the start is already past the
            // screen's right edge.
            do
            {
                g.drawImage(Assets.backgroundTile, l, j, Graphics.TOP | Graphics.LEFT);
            } while ((l += Assets.backgroundTile.getWidth()) < GameScreen.screenWidth);
            i++;
            j += Assets.backgroundTile.getHeight();
        }

        int k;
        if (tileX >= 0)
        {
            k = tileX - width;
        } else
        {
            k = tileX + width;
        }
        g.drawImage(image, tileX, y + tileY, Graphics.TOP | Graphics.LEFT);
        // The second copy sits one image width beside the first on the side facing the screen, so
        // the banner wraps without a gap while tileX drifts.
        g.drawImage(image, k, y + tileY, Graphics.TOP | Graphics.LEFT);
    }
}
