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

    public void scroll(int dx, int dy)
    {
        x += dx;
        // Scrolling resets the draw anchor to the new offset and clears the vertical tile shift.
        tileX = x;
        tileY = 0;
        y += dy;
    }

    public void shiftY(int dy)
    {
        y += dy;
    }

    public void paint(Graphics g)
    {
        int rowY = y + image.getHeight();
        // Four rows of Assets.backgroundTile are laid under the banner, starting at its bottom edge (y
        // plus image height).
        for (int i = 0; i < 4;)
        {
            int tileLeft;
            if (tileX > 0)
            {
                tileLeft = tileX - width;
            } else
            {
                tileLeft = tileX;
            }
            // move the start left until it is at or before the screen's left edge
            for (; tileLeft > 0; tileLeft -= Assets.backgroundTile.getWidth())
            {
                ;
            }

            // The do-while draws at least one tile even when the start is already past the
            // screen's right edge.
            do
            {
                g.drawImage(Assets.backgroundTile, tileLeft, rowY, Graphics.TOP | Graphics.LEFT);
            } while ((tileLeft += Assets.backgroundTile.getWidth()) < GameScreen.screenWidth);
            i++;
            rowY += Assets.backgroundTile.getHeight();
        }

        int copyX;
        if (tileX >= 0)
        {
            copyX = tileX - width;
        } else
        {
            copyX = tileX + width;
        }
        g.drawImage(image, tileX, y + tileY, Graphics.TOP | Graphics.LEFT);
        // The second copy sits one image width beside the first on the side facing the screen, so
        // the banner wraps without a gap while tileX drifts.
        g.drawImage(image, copyX, y + tileY, Graphics.TOP | Graphics.LEFT);
    }
}
