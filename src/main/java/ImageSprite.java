/*
 * Draws one frame from an image whose frames are stacked vertically, and tests hits against a
 * rectangle that is offset from the sprite's position. The constructor derives the frame height
 * from the image and the frame count. draw clips to that height and shifts the image so that only
 * the current frame shows. setBounds sets the hit rectangle that overlaps checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite {

    Image image;
    byte frameCount;
    public int frame;
    public int x;
    public int y;
    public int height;
    public int width;
    public int hitOffsetX;
    public int hitOffsetY;
    public int hitWidth;
    public int hitHeight;
    byte kind;
    public boolean visible;

    public ImageSprite() {
        frameCount = 0;
        frame = 0;
        y = 0;
        x = 0;
        height = 0;
        width = 0;
        visible = false;
    }

    public ImageSprite(Image image, byte frameCount) {
        this.image = image;
        this.frameCount = frameCount;
        this.y = 0;
        this.x = 0;
        this.width = image.getWidth();
        // frameCount must be at least 1, or this divides by zero; a 96-pixel-high strip with 4
        // frames gives 24-pixel frames.
        this.height = image.getHeight() / frameCount;
        this.frame = 0;
        this.visible = false;
    }

    public void draw(Graphics g) {
        if (!visible) {
            return;
        }

        // The caller's clip is saved here and restored after drawing, so clipping to this sprite
        // does not affect later drawing.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int w = g.getClipWidth();
        int h = g.getClipHeight();

        // Clip to one frame of the vertical strip
        g.setClip(x, y, width, height);
        // Shifting the strip up by frame * height places the chosen frame in the clip window;
        // frame 2 of 24-pixel frames is drawn starting at y - 48.
        g.drawImage(image, x, y - (frame * height), Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, w, h);

    }

    public void setBounds(int x, int y, int w, int h) {
        hitOffsetX = x;
        hitOffsetY = y;
        hitWidth = w;
        hitHeight = h;
    }

    /**
     * The hit box is the setBounds rectangle moved by x and y; strict comparisons mean rectangles
     * whose edges only touch do not overlap.
     */
    public boolean overlaps(int x2, int y2, int w2, int h2) {
        return (x2 + w2 > x + hitOffsetX && x2 < x + hitOffsetX + hitWidth && y2 + h2 > y + hitOffsetY && y2 < y + hitOffsetY + hitHeight);
    }
}
