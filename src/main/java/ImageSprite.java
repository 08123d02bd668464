import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image is a vertical strip of equal-height frames; x and y are the top-left of the visible
 * frame.
 */
public class ImageSprite {

    Image image;
    byte frameCount;
    public int currentFrame;
    public int x;
    public int y;
    public int frameHeight;
    public int width;
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;
    byte animationTickByte;
    public boolean visible;

    public ImageSprite() {
        frameCount = 0;
        currentFrame = 0;
        y = 0;
        x = 0;
        frameHeight = 0;
        width = 0;
        visible = false;
    }

    public ImageSprite(Image image, byte frameCount) {
        this.image = image;
        this.frameCount = frameCount;
        this.y = 0;
        this.x = 0;
        this.width = image.getWidth();
        // Example: a 96 pixel strip with 4 frames gives 24. A frameCount of 0 throws
        // ArithmeticException.
        this.frameHeight = image.getHeight() / frameCount;
        this.currentFrame = 0;
        this.visible = false;
    }

    public void draw(Graphics g) {
        if (!visible) {
            return;
        }

        int w = g.getClipWidth();
        int h = g.getClipHeight();

        // Clip to one frame of the vertical strip
        g.setClip(x, y, width, frameHeight);
        // The strip is shifted up so the chosen frame sits in the clip, e.g. frame 2 of 24 pixel
        // frames is drawn 48 pixels above y.
        g.drawImage(image, x, y - (currentFrame * frameHeight), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, w, h);

    }

    public void setHitBox(int x, int y, int w, int h) {
        hitX = x;
        hitY = y;
        hitWidth = w;
        hitHeight = h;
    }

    public boolean collidesWith(int x2, int y2, int w2, int h2) {
        // Hit box offsets are relative to x and y. Strict comparisons mean boxes that only touch
        // do not collide.
        return (x2 + w2 > x + hitX && x2 < x + hitX + hitWidth && y2 + h2 > y + hitY && y2 < y + hitY + hitHeight);
    }
}
