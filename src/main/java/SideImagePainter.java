/*
 * Draws a vertical scrollbar on ReaderCanvas.screenGraphics from a single image, using clipping:
 * the left half of the image supplies the track and the right half supplies the thumb. The static
 * fields are shared state. setImage must run before setPosition, because setPosition reads the
 * image width, and both must run before drawFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SideImagePainter {
	private static Image image = null;
	private static int x = 0;
	private static int y = 0;
	private static int height = 0;
	private static int margin = 0;

	public static void setImage(Image image) {
		SideImagePainter.image = image;
	}

	public static void setPosition(int x, int y, int height) {
		// Shifting by the half width makes the given x the bar's right edge. For example, with a
		// 16-pixel-wide image and x of 240, the bar covers columns 232 to 239.
		SideImagePainter.x = x - getHalfWidth();
		SideImagePainter.y = y;
		SideImagePainter.height = height;
	}

	public static void setMargin(int margin) {
		SideImagePainter.margin = margin;
	}

	public static void drawFrame(int startI, int itemCount, int offset, int maxShow) {
		// The caller's clip is saved here and restored at the end, because every draw below
		// narrows it.
		int clipX = ReaderCanvas.screenGraphics.getClipX();
		int clipY = ReaderCanvas.screenGraphics.getClipY();
		int clipWidth = ReaderCanvas.screenGraphics.getClipWidth();
		int clipHeight = ReaderCanvas.screenGraphics.getClipHeight();

		int length = height - 2 * margin;
		int imageW = image.getWidth() / 2;
		int imageH = image.getHeight();
		// The thumb's start and half length are scaled into the track. For example, height 200 and
		// margin 10 give a length of 180; with itemCount 90, offset 30 and maxShow 10, drawy is 60
		// and drawh is 10, giving a 20-pixel thumb. itemCount must be nonzero.
		int drawy = offset * length / itemCount;
		int drawh = maxShow * length / itemCount / 2;

		// track: upper and lower half taken from the left half of the image
		ReaderCanvas.screenGraphics.setClip(x, y, imageW, height / 2);
		ReaderCanvas.screenGraphics.drawImage(image, x, y, Graphics.TOP
				| Graphics.LEFT);
		ReaderCanvas.screenGraphics.setClip(x, y + height / 2, imageW, height / 2);
		// The lower half aligns the image's bottom edge with the bar's bottom, so the image's
		// lower end forms the foot of the track.
		ReaderCanvas.screenGraphics.drawImage(image, x, y + height - imageH,
				Graphics.TOP | Graphics.LEFT);

		// thumb: taken from the right half of the image
		ReaderCanvas.screenGraphics.setClip(x, y + margin + drawy, imageW, drawh);
		// Drawing one half-width to the left places the image's right half inside the clip; the
		// thumb's lower half is then bottom-aligned the same way.
		ReaderCanvas.screenGraphics.drawImage(image, x - imageW, y + margin
				+ drawy, Graphics.TOP | Graphics.LEFT);
		ReaderCanvas.screenGraphics.setClip(x, y + margin + drawy + drawh, imageW,
				drawh);
		ReaderCanvas.screenGraphics.drawImage(image, x - imageW, y + margin + drawy
				+ 2 * drawh - imageH, Graphics.TOP | Graphics.LEFT);

		ReaderCanvas.screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public static int getHalfWidth() {
		return image.getWidth() / 2;
	}
}
