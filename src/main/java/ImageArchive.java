/*
 * Reads images from one resource archive whose header lists each entry's byte length. open reads
 * the header into path, dataLength and objLength; loadImage then reopens the same resource, skips
 * to the requested entry and decodes its bytes as an image, XORing each byte with a repeating key
 * when setKey supplied one. open must run before loadImage.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageArchive
{
    private static InputStream stream;
    private static int dataLength;
    private static int offset;
    private static int keyPosition = 0;
    private static int split = 0;
    private static int startPosition = 0;
    private static String path;
    private static int length;
    private static int[] objLength;
    private static byte[] key = null;


    public ImageArchive()
    {
        keyPosition = 0;
        dataLength = 0;
        length = 0;
        split = 0;
        path = "";
        key = null;
    }

    /**
     * Reads one byte, returning 0 on a failed read or end of stream. With a key, the key byte is
     * shifted left by split in place, XORed into the data byte, and the key position wraps at the
     * key's end.
     */
    private static byte loadByte()
    {
        byte[] buffer = new byte[1];

        if (key == null || key.length == 0)
        {

            try
            {
                stream.read(buffer, 0, 1);
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            try
            {

                stream.read(buffer, 0, 1);

                key[keyPosition] <<= split;
                buffer[0] ^= key[keyPosition];

                keyPosition++;

                if (keyPosition == key.length)
                {
                    keyPosition = 0;
                }
            }
            catch (Exception e)
            {}
        }

        return buffer[0];
    }

    /**
     * Widens a signed byte to 0..255; -1 gives 255.
     */
    private static int toUnsigned(byte b)
    {
        if (b >= 0)
        {
            return b;
        }
        else
        {
            return 256 + b;
        }
    }

    public static void setKey(String seed, int _split)
    {
        key = seed.getBytes();
        split = 0;
    }


    public static void open(String name, int anOffset)
    {
        path = name;

        try
        {
            path = "/" + path;

            startPosition = 0;
            stream = NDGE.midlet.getClass().getResourceAsStream(path);

            stream.skip(startPosition);

            byte[] buffer = new byte[4];

            stream.read(buffer, 0, 2);

            dataLength = 2;

            // Entry count is 16-bit little-endian; dataLength becomes the header size, e.g. 3
            // entries give 2 + 12 = 14 bytes.
            length = toUnsigned(buffer[0]) | (toUnsigned(buffer[1]) << 8);

            dataLength += length << 2;

            objLength = new int[length];

            for (int i = 0; i < length; i++)
            {
                stream.read(buffer, 0, 4);
                // Each entry length is 32-bit little-endian.
                objLength[i] = toUnsigned(buffer[0]) | (toUnsigned(buffer[1]) << 8) | (toUnsigned(buffer[2]) << 16) | (toUnsigned(buffer[3]) << 24);
            }

            stream.close();

            return;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Any failure, such as a bad index, returns null.
     */
    public static Image loadImage(int index)
    {
        try
        {
            int pos = 0, len = 0;

            // The key restarts for every image.
            keyPosition = 0;
            stream = NDGE.midlet.getClass().getResourceAsStream(path);

            // The offset is the header size plus earlier entry lengths; lengths 100, 200, 50 put
            // entry 2 at 14 + 300 = 314.
            pos = startPosition + dataLength;

            for (int i = 0; i < index; i++)
            {
                pos += objLength[i];
            }

            stream.skip(pos);

            len = objLength[index];
            offset = len;

            byte[] imageData = new byte[offset];

            for (int i = 0; i < offset; i++)
            {
                imageData[i] = loadByte();
            }

            stream.close();

            return Image.createImage(imageData, 0, offset);
        }
        catch (Exception e)
        {
            return null;
        }
    }

}
