/*
 * Renders text in two ways over one set of static state: drawText and measureWidth use a bitmap
 * font strip plus per-glyph metrics loaded by loadFont, while wrapText, the scroll methods and
 * paintLines lay out and draw long text with the current Graphics font. init must run first, since
 * it allocates the metrics table, the font and color slots and the line and image vectors;
 * loadFont then fills slot 0. wrapText splits text into the lines vector and counts them in mrx,
 * scrollDown and scrollUp move the sli/sliofs position within those lines, and paintLines draws
 * the visible part, placing images registered with addImage below "[IMG n]" lines.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer
{
    /**
     * Bitmap font strips, one per slot; init creates exactly one slot, so currentPage must stay 0.
     */
    private static Image[] fonts = null;

    /**
     * Scratch ARGB buffer of line_height by line_height pixels that drawText fills for each glyph,
     * so a glyph must be no wider than line_height to fit.
     */
    private static int[] rgb;

    private static int line_height;
    /**
     * Extra pixels added after every glyph width; loadFont sets it to a quarter of line_height
     * when the metrics flag is set.
     */
    private static int tracking = 0;

    /**
     * Left and top edge of the text area drawn by paintLines.
     */
    private static int xo;
    private static int yo;
    /**
     * Wrap width and visible height of the text area; init sets them to the screen size.
     */
    private static int txtw, txth;

    /**
     * Text color applied by paintLines; drawText uses p_colors instead.
     */
    private static int red;
    private static int green;
    private static int blue;

    /**
     * Index of the first wrapped line at the top of the area; sliofs is the extra pixel offset
     * into that line, so the scroll position in pixels is sli * lh + sliofs.
     */
    private static int sli = 0;
    private static int sliofs = 0;

    private static int fw = 0;
    private static int languageOffset = 0;
    private static int currentPage = 0;

    /**
     * Glyph metrics, three entries per glyph index starting at 32: low byte and high byte of the
     * glyph's x position in the font strip, then its width; 768 entries cover 256 glyphs.
     */
    private static short[][] wm;
    /**
     * Wrapped lines from wrapText; mrx counts them, including blank lines reserved under image
     * tags.
     */
    private static Vector lines;
    private static int mrx;

    public static void setArea(int x, int y, int w, int h)
    {
        // The left edge is set to 5 pixels; y, w and h give the top, width and height of the text
        // area.
        xo = 5;
        yo = y;
        txtw = w;
        txth = h;

    }

    /**
     * Images referenced by index from "[IMG n]" lines; tcih tracks the tallest, so paintLines
     * knows how far above the top to start drawing.
     */
    private static Vector images;
    private static int tcih;

    public static void addImage(Image img)
    {
        images.addElement(img);

        int h = 0;

        // Raises tcih when the new image is taller than any added since the last clearImages.
        if ((h = ((Image)images.elementAt(images.size() - 1)).getHeight()) > tcih)
        {
            tcih = h;
        }
    }

    public static void clearImages()
    {
        images.removeAllElements();
        // With tcih at 0, paintLines falls back to starting 8 lines above the top.
        tcih = 0;
    }

    public static int getCurrentPageHeight()
    {
        return fonts[currentPage].getHeight();
    }

    public static void initPage(int page)
    {
        // Slot 0 is always selected; when a font is loaded there, line_height and the glyph buffer
        // are re-derived from its height.
        currentPage = 0;
        if (fonts[currentPage] != null)
        {
            line_height = fonts[currentPage].getHeight();
            rgb = new int[line_height * line_height];
        }
    }

    public static int getScrollOffsetPixels()
    {
        // Converts sli to pixels with the Graphics font height; sliofs is not included.
        return sli * ReaderCanvas.screenGraphics.getFont().getHeight();
    }

    /**
     * Moves down by _y pixels while the area's bottom stays above the end of the text, else clamps
     * to the bottom. With lh 10, 50 lines and txth 200: from the top, _y 30 gives sli 3, sliofs 0;
     * going past the end gives sli 50 - 20 - 1 = 29 and sliofs 21 * 10 - 200 = 10, a position of
     * 300, exactly 500 - 200.
     */
    public static void scrollDown(int _y)
    {
        int lh = ReaderCanvas.screenGraphics.getFont().getHeight();
        int d = sli * lh + sliofs + _y;

        if (d + txth < mrx * lh)
        {
            sli = d / lh;
            sliofs = d - sli * lh;
        }
        else if (mrx * lh > txth)
        {
            sli = mrx - txth / lh - 1;
            sliofs = (mrx - sli) * lh - txth;
        }
    }

    /**
     * Moves up by _y pixels; a result at or above the top resets both parts to 0. With lh 10, sli
     * 3, sliofs 4 and _y 20, d is 14, giving sli 1 and sliofs 4.
     */
    public static void scrollUp(int _y)
    {
        int lh = ReaderCanvas.screenGraphics.getFont().getHeight();
        int d = sli * lh + sliofs - _y;

        if (d > 0)
        {
            sli = d / lh;
            sliofs = d - sli * lh;
        }
        else
        {
            sliofs = sli = 0;
        }
    }

    /**
     * Sums wm widths plus tracking per glyph; characters below 32 add nothing. For 'A', glyph 65,
     * the width is wm[(65 - 32) * 3 + 2], entry 101.
     */
    public static int measureWidth(String s)
    {
        int xw = 0, page = currentPage;
        int ctrl = 0;

        for (int i = 0; i < s.length(); i++)
        {
            ctrl = toGlyphIndex(s.charAt(i));

            // A space is measured as the digit zero, matching how drawText advances for spaces.
            if (ctrl == 32)
            {
                ctrl = 48;
            }

            if (ctrl >= 32)
            {
                xw += wm[(ctrl - 32) * 3 + 2][currentPage] + tracking;
            }
        }

        currentPage = page;

        return xw;
    }

    public static void setTextColor(int r, int g, int b)
    {
        red = r;
        green = g;
        blue = b;
    }

    /**
     * Splits text into lines no wider than txtw under the Graphics font, filling lines and mrx and
     * resetting the scroll to the top; returns the total height mrx * lh. buffer holds the word
     * being built, buffer_word the words accepted for the current line, lw their width.
     */
    public static int wrapText(String text, int w)
    {
        int lh = ReaderCanvas.screenGraphics.getFont().getHeight();

        // The trailing space sends the last word through the space branch so it reaches
        // buffer_word and is flushed after the loop.
        text += " ";

        StringBuffer buffer = new StringBuffer();
        StringBuffer buffer_word = new StringBuffer();

        lines.removeAllElements();
        mrx = 0;
        sli = 0;
        sliofs = 0;

        int i = 0;
        int len = text.length();
        int cw = 0, lw = 0;
        char c = 0, checkc = 0;
        int t = 0, wcw = 0;

        while (i < len)
        {
            c = text.charAt(i);

            buffer.append((char)c);

            cw = ReaderCanvas.screenGraphics.getFont().stringWidth(buffer.toString());

            // A single word wider than the whole area is cut: all but its last character become a
            // line, and i-- reads that character again into a fresh buffer.
            if (cw > txtw)
            {
                lw = 0;
                lines.addElement(buffer.toString().substring(0, buffer.length() - 1));
                i--;
                mrx++;
                buffer = new StringBuffer();
            }
            else
            {
                // The word no longer fits after the accepted words, so the look-ahead sums
                // character widths up to the next space or carriage return to see whether the
                // whole word fits on a line of its own.
                if (lw + cw > txtw)
                {
                    t = i;
                    wcw = cw;
                    checkc = c;

                    while (t < len & checkc != ' ' & checkc != '\r')
                    {
                        t++;
                        checkc = text.charAt(t);

                        wcw += ReaderCanvas.screenGraphics.getFont().stringWidth(String.valueOf(text.charAt(t)));
                    }

                    // The word fits alone: the accepted words become a line and the word stays in
                    // buffer to start the next one.
                    if (wcw < txtw)
                    {
                        lw = 0;
                        lines.addElement(buffer_word.toString());
                        mrx++;
                        buffer_word = new StringBuffer();
                    }
                    else
                    {
                        // Otherwise the accepted words plus the word's part so far form the line,
                        // and the current character is read again.
                        lw = 0;
                        lines.addElement(buffer_word.toString() + buffer.toString().substring(0, buffer.length() - 1));
                        i--;
                        mrx++;
                        buffer_word = new StringBuffer();
                        buffer = new StringBuffer();
                    }
                }

                // A carriage return ends the line: the word is joined in, the return character
                // removed and the line stored even if empty.
                if (c == '\r')
                {
                    buffer_word.append(buffer.toString());
                    buffer_word = buffer_word.deleteCharAt(buffer_word.length() - 1);
                    buffer = new StringBuffer();
                    lw = 0;
                    lines.addElement(buffer_word.toString());
                    mrx++;

                    // The number between index 4 and ']' selects an entry of images, which must
                    // already be added, and height / lh + 1 blank lines are reserved below the
                    // tag; a 45-pixel image with lh 12 reserves 4.
                    if (buffer_word.toString().startsWith("[IMG"))
                    {
                        int pic = Integer.parseInt(buffer_word.toString().substring(4, buffer_word.toString().indexOf("]")).trim());
                        int imgh = ((Image)images.elementAt(pic)).getHeight();
                        int imgi = imgh / lh + 1;

                        for (int k = 0; k < imgi; k++)
                        {
                            lines.addElement(" ");
                            mrx++;
                        }
                    }
                    buffer_word = new StringBuffer();
                }

                // At a space the word, space included, joins the accepted words and its width is
                // added to lw.
                if (c == ' ')
                {

                    buffer_word.append(buffer.toString());
                    lw += cw;
                    buffer = new StringBuffer();
                }
            }

            i++;
        }

        // Words left after the last space or return form the final line.
        if (buffer_word.length() > 0)
        {
            lines.addElement(buffer_word.toString());
            mrx++;
        }

        return mrx * lh;
    }

    /**
     * Draws lines from sli on with the Graphics font and setTextColor color, restoring the
     * previous color after. Drawing starts k lines above the top so an image whose tag has
     * scrolled off still shows its lower part; k is tcih / lh + 1, e.g. 4 for a 40-pixel image
     * with lh 12, or 8 with no image registered.
     */
    public static void paintLines()
    {
        int oc = ReaderCanvas.screenGraphics.getColor();
        int lh = ReaderCanvas.screenGraphics.getFont().getHeight();
        int numOfVisLines = (txth / lh) + 1;
        int k = 0, ts = 0;
        int y = 0;

        if (tcih != 0)
        {
            k = tcih / lh + 1;
        }
        else
        {
            k = 8;
        }

        int loops = 0;

        // Near the end the loop covers the remaining lines plus one, else a screenful plus two;
        // txth 200 with lh 12 gives 17 visible lines and 19 loops.
        if (mrx - sli < numOfVisLines + 1)
        {
            loops = mrx - sli + 1;
        }
        else
        {
            loops = numOfVisLines + 2;
        }
        y = yo + -k * lh - sliofs;

        ReaderCanvas.screenGraphics.setColor(red, green, blue);

        for (int _i = -k; _i < loops; _i++)
        {
            // Indexes outside lines only advance y, keeping spacing consistent above the first
            // line.
            if (_i + sli < 0 || _i + sli >= lines.size())
            {
                y += lh;
            }
            else
            {
                String line;
                line = (String)lines.elementAt(_i + sli);

                boolean skip = false;

                // The tag text is not drawn; the image is centered horizontally one line lower,
                // over the blank lines wrapText reserved, and only when its bottom is at or below
                // y 0.
                if (line.trim().startsWith("[IMG") & line.trim().endsWith("]"))
                {
                    int img_index = Integer.parseInt(line.substring(4, line.indexOf("]")).trim());
                    if (y + ((Image)images.elementAt(img_index)).getHeight() >= 0)
                    {
                        ReaderCanvas.screenGraphics.drawImage(
                                (Image)images.elementAt(img_index), xo + (txtw / 2 - ((Image)images.elementAt(img_index)).getWidth() / 2), y + lh, Graphics.TOP | Graphics.LEFT);
                    }
                    y += lh;
                }
                else
                {
                    // A text line past the bottom ends drawing; lines over 16 pixels above the top
                    // are skipped but still advance y.
                    if (y > yo + txth)
                    {
                        break;
                    }
                    else if (y > yo - 16)
                    {
                        ReaderCanvas.screenGraphics.drawString(line, xo, y, Graphics.TOP | Graphics.LEFT);
                    }
                    y += lh;
                }
            }
        }

        ReaderCanvas.screenGraphics.setColor(oc);

    }

    public static void setPageColor(int alpha, int r, int g, int b)
    {
        // Packs ARGB; alpha 255 with 0x10, 0x20, 0x30 gives 0xFF102030.
        p_colors[currentPage] = (alpha << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Maps a character code to a glyph index for the 256-entry metrics: ten listed code points get
     * fixed indices, other codes above 0xff shift down by 0x350 (0x0410 becomes 0xC0), and codes
     * up to 0xff pass unchanged.
     */
    private static int toGlyphIndex(int c)
    {
        switch (c)
        {
            case 0x0401:
                c = 0xa8;
                break;
            case 0x0404:
                c = 0xaa;
                break;
            case 0x0406:
                c = 0xb2;
                break;
            case 0x0407:
                c = 0xaf;
                break;
            case 0x0451:
                c = 0xb8;
                break;
            case 0x0454:
                c = 0xba;
                break;
            case 0x0456:
                c = 0xb3;
                break;
            case 0x0457:
                c = 0xbf;
                break;
            case 0x0490:
                c = 0xa5;
                break;
            case 0x0491:
                c = 0xb4;
                break;
            default:
                break;
        }

        if (c > 0xff)
        {
            c -= 0x0350;
        }

        return c;
    }


    /**
     * ARGB color per font slot, set by setPageColor and given to glyph pixels.
     */
    private static int[] p_colors;
    
    /**
     * Draws with the bitmap font from x, y, advancing by glyph width plus tracking; characters
     * below 32 are skipped with no advance, and a space only advances by the width of "0".
     */
    public static void drawText(String text, int x, int y)
    {
        int ofs = 0;

        ReaderCanvas.screenGraphics.setColor(p_colors[currentPage]);

        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i), aw = 0;

            if (c < 32)
            {
                aw = 0;
            }
            else if (fonts != null)
            {
                int ctrl = 0, xw = 0;

                ctrl = toGlyphIndex(c);

                if (ctrl == 32)
                {
                    xw = measureWidth("0");
                }
                else
                {
                    xw = wm[(ctrl - 32) * 3 + 2][currentPage] + tracking;

                    // The glyph's strip x position is rebuilt from two unsigned bytes, high byte
                    // shifted by 8; bytes 0x01 and 0x2C give 300.
                    int t = (wm[(ctrl - 32) * 3 + 1][currentPage] & 0xff);
                    t <<= 8;
                    t += wm[(ctrl - 32) * 3][currentPage] & 0xff;

                    // Copies the cell starting two pixels left of that position, xw wide and
                    // line_height tall, into rgb.
                    fonts[currentPage].getRGB(rgb, 0, xw, t - 2, 0, xw, line_height);

                    // Pure black pixels take the page color; any other pixel loses its alpha byte
                    // and is drawn fully transparent with alpha processing.
                    for (int _i = 0; _i < rgb.length; _i++)
                    {
                        if ((rgb[_i] & 0xffffff) == 0)
                        {
                            rgb[_i] = p_colors[currentPage];
                        }
                        else
                        {
                            rgb[_i] = rgb[_i] & 0xffffff;
                        }
                    }

                    ReaderCanvas.screenGraphics.drawRGB(rgb, 0, xw, x + ofs, y, xw, line_height, true);

                    if (c == ' ')
                    {
                        xw = line_height >> 2;
                    }
                }

                // aw stays 0 when fonts is null, so nothing advances.
                aw = xw;
            }

            ofs += aw;
        }
    }

    
    /**
     * Must run before the other methods: resets the scroll and sets the text area to the full
     * screen, and allocates one slot for font, metrics and page color plus empty line and image
     * vectors.
     */
    public static void init(int language)
    {
        fw = 0;
        languageOffset = 0;

        sliofs = 0;
        sli = 0;

        yo = 0;
        xo = 0;

        txtw = ReaderCanvas.screenWidth;
        txth = ReaderCanvas.screenHeight;

        wm = new short[768][1];
        fonts = new Image[1];

        lines = new Vector();

        images = new Vector();
        p_colors = new int[1];
    }

    /**
     * Loads filename + ".png" into slot 0 and up to 768 bytes of filename + ".dat" into wm; bytes
     * are stored sign-extended, and drawText masks position bytes back with 0xff.
     */
    public static void loadFont(String filename)
    {
        try
        {
            fonts[currentPage] = MediaUtil.loadImage(filename + ".png");

            InputStream wmfs = NDGE.midlet.getClass().getResourceAsStream(filename + ".dat");

            byte[] data = new byte[wm.length];
            int read = 0;
            int count;

            while ((count = wmfs.read(data, read, wm.length - read)) > 0)
            {
                // read until the buffer is full or the stream ends
                read += count;
            }

            wmfs.close();

            for (int i = 0; i < wm.length; i++)
            {
                wm[i][currentPage] = data[i];
            }

            line_height = fonts[currentPage].getHeight();

            // When the second metrics byte is 1, tracking is a quarter of line_height, e.g. 4 for
            // a 16-pixel font.
            if (wm[1][currentPage] == 1)
            {
                tracking = line_height / 4;
            }
        }
        catch (Exception e)
        {
        }

        // Done after the try so line_height and rgb are set whenever a font image exists, even if
        // the metrics failed to load.
        line_height = fonts[currentPage].getHeight();
        rgb = new int[line_height * line_height];

    }
}
