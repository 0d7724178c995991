/*
 * Media helpers: playSound builds an MMAPI player for a bundled sound, loadImage loads an image
 * resource with a placeholder on failure, and scaleImage resizes by sampling. playSound must
 * precede play, since play starts the player it left in the static field.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaUtil
{
    private static Player player;
    private static VolumeControl volumeControl;


    /**
     * The MIME subtype comes from the extension; an unrecognized one leaves "audio/" with no
     * subtype. The resource from /snd/ is realized, set to full volume where a VolumeControl
     * exists and prefetched, and a loop count of -1 repeats it indefinitely; IO and media errors
     * are discarded.
     */
    public static void playSound(String filename)
    {
        try
        {
            InputStream is;
            String type = "";

            if (filename.trim().endsWith(".mid"))
            {
                type = "midi";
            }
            if (filename.trim().endsWith(".wav"))
            {
                type = "x-wav";
            }
            if (filename.trim().endsWith(".amr"))
            {
                type = "amr";
            }
            if (filename.trim().endsWith(".mp3"))
            {
                type = "mpeg";
            }

            is = NDGE.midlet.getClass().getResourceAsStream("/snd/" + filename);
            player = Manager.createPlayer(is, "audio/" + type);
            player.realize();
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if (volumeControl != null)
            {
                volumeControl.setLevel(100);
            }
            player.prefetch();
            player.setLoopCount(-1);
        }
        catch (IOException e)
        {
        }
        catch (MediaException e)
        {
        }

    }

    /**
     * Any exception is discarded, including when no player was created.
     */
    public static void play()
    {

        try
        {
            player.start();
        }
        catch (Exception e)
        {}
    }

    /**
     * Nearest-neighbour scaling: each target pixel copies the source pixel at the proportional row
     * and column, so a 100-pixel-wide source scaled to 50 reads columns 0, 2, 4. Alpha is kept
     * because the result is built with processAlpha true.
     */
    public static Image scaleImage(Image source, int targetWidth, int targetHeight)
    {
        int[] inputPixels = new int[source.getWidth() * source.getHeight()];
        source.getRGB(inputPixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        int[] result = inputPixels;

        int srcWidth = source.getWidth(), srcHeight = source.getHeight();
        int dstHeight = targetHeight, dstWidth = targetWidth;

        int pixels[] = new int[dstWidth * dstHeight];

        for (int j = 0; j < dstHeight; j++)
        {
            int row = j * srcHeight / dstHeight;
            for (int i = 0; i < dstWidth; i++)
            {
                int col = i * srcWidth / dstWidth;
                pixels[dstWidth * j + i] = result[srcWidth * row + col];
            }
        }

        result = pixels;

        Image res = Image.createRGBImage(result, targetWidth, targetHeight, true);
        System.gc();
        return res;
    }

    public static Image loadImage(String filename)
    {
        Image image = null;

        try
        {
            image = Image.createImage(filename);
        }
        catch (IOException ie)
        {
            // A missing resource yields a blank 1 by 1 image rather than null.
            image = Image.createImage(1, 1);
            System.out.println("error while loading image " + filename);
        }

        return image;
    }

}
