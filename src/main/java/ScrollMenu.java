/*
 * Draws and navigates one static list menu of strings in a rectangle. reset creates or empties the
 * item list and must precede addItem; it also reads the text height from FontRenderer, so the font
 * must be loaded. selectNext, selectPrevious, moveTo and handlePointer keep selection and offset,
 * the first visible row, consistent, while paint draws visible rows with FontRenderer.drawText and
 * sets up a marquee for a selected item too wide to fit, which paintMarquee scrolls back and
 * forth.
 */
import java.util.Vector;

public final class ScrollMenu
{
    private static int x;
    private static int y;
    private static int w;
    private static int h;
    private static int lh;
    private static int r;
    private static int g;
    private static int b;
    private static int br;
    private static int bg;
    private static int bb;

    /**
     * Set to 1 by handlePointer when the already selected row is tapped, else 0.
     */
    private static int tap = 0;
    private static int selection = 0;
    public static int offset = 0;

    private static Vector items;

    private static int text_h;
    private static String mText = new String();
    private static int mX = 0;
    private static int mY = 0;
    private static int mW = 0;

    /**
     * mInc is the pixel step per frame, mState is 1 during a pause at either end, mStart is when
     * that pause began, and mIndex is the item the marquee was set up for, -1 after reset.
     */
    private static int mInc = 0;
    private static int mStart = 0;
    private static int mState = 0;
    private static int mIndex = 0;

    public static void setItemHeight(int height)
    {
        lh = height;
    }

    public static void reset()
    {
        if (items != null)
        {
            items.removeAllElements();
        }
        else
        {
            items = new Vector();
        }

        tap = 0;

        offset = 0;
        selection = 0;

        mIndex = -1;
        text_h = FontRenderer.getCurrentPageHeight();

    }

    public static void setBounds(int _x, int _y, int _w, int _h)
    {
        x = _x;
        y = _y;
        w = _w;
        h = _h;

    }

    public static void resetColors(int _r, int _g, int _b, int _br, int _bg, int _bb)
    {

        // The selected row's fill becomes black and its outline white.
        r = g = b = 0;
        br = bg = bb = 255;
    }

    public static void addItem(String item)
    {
        items.addElement(item);
    }

    /**
     * Moves down one item, scrolling one row when the selected row's bottom would pass h; from the
     * last item it wraps to the top. With lh 20 and h 100, selecting index 5 at offset 0 gives 5 *
     * 20 + 20 = 120 > 100, so offset becomes 1.
     */
    public static void selectNext()
    {
        int last = items.size() - 1;

        if (selection < last)
        {
            selection++;

            if ((selection - offset) * lh + lh > h)
            {
                if (offset < last)
                {
                    offset++;
                }
            }
        }
        else
        {
            selection = 0;
            offset = 0;
        }
    }

    /**
     * Moving above the first visible row scrolls up one row; from the first item it wraps to the
     * last and, if the list is taller than h, puts the last item on the bottom row: 10 items, h
     * 100, lh 20 give offset 9 - 4 = 5.
     */
    public static void selectPrevious()
    {
        int last = items.size() - 1;

        if (selection > 0)
        {
            selection--;
            if (selection == offset - 1)
            {
                if (offset > 0)
                {
                    offset--;
                }
            }
        }
        else
        {
            selection = last;

            if ((last + 1) * lh > h)
            {
                offset = last - (h / lh - 1);
            }
        }
    }

    public static int getSelectedIndex()
    {
        return selection;
    }

    public static String getSelectedItem()
    {
        return items.elementAt(selection).toString();
    }

    public static int getItemCount()
    {
        return items.size();
    }

    public static int getContentHeight()
    {
        return items.size() * lh;
    }

    /**
     * Replays selectNext from the top so offset ends as after the same key presses; an index past
     * the end wraps, so 7 on a 5-item list lands on 2.
     */
    public static void moveTo(int index)
    {
        offset=0;
        selection = 0;
        for (int s = 0; s < index; s++)
        {
            selectNext();
        }
    }

    /**
     * Runs only while paint's marquee belongs to the selection, clipped to the row's inner
     * margins. A pause lasts 800 ms; then the text moves by mInc per call, reversing and pausing
     * when its right end comes inside the right margin or its left end passes the left margin.
     * Each moving frame repaints highlight and text and calls the canvas refresh.
     */
    public static void paintMarquee()
    {
        if (mIndex != selection)
        {
            return;
        }

        int clipX = ReaderCanvas.screenGraphics.getClipX();
        int clipY = ReaderCanvas.screenGraphics.getClipY();
        int clipW = ReaderCanvas.screenGraphics.getClipWidth();
        int clipH = ReaderCanvas.screenGraphics.getClipHeight();

        ReaderCanvas.screenGraphics.setClip(x + 4, y, w - 8, h);

        // Truncated to int; differences stay correct across wraparound for intervals under about
        // 24 days.
        int time = (int)System.currentTimeMillis();

        if (mState != 0 & time - mStart > 800)
        {
            mState = 0;
        }

        if (mState == 0)
        {
            if (mX + mW < x + w - 4)
            {
                mState = 1;
                mInc = 1;
                mStart = (int)System.currentTimeMillis();
            }
            else if (mX > x + 4)
            {
                mState = 1;
                mInc = -1;
                mStart = (int)System.currentTimeMillis();
            }
            mX +=mInc;

            ReaderCanvas.screenGraphics.setColor(r, g, b);
            ReaderCanvas.screenGraphics.fillRoundRect(x, y + (selection - offset) * lh, w, lh, 10, 10);

            ReaderCanvas.screenGraphics.setColor(br, bg, bb);
            ReaderCanvas.screenGraphics.drawRoundRect(x, y + (selection - offset) * lh, w - 1, lh - 1, 10, 10);

            FontRenderer.drawText(mText, mX, mY);

            ReaderCanvas.mainCanvas.refresh();
        }

        ReaderCanvas.screenGraphics.setClip(clipX, clipY, clipW, clipH);

    }

    /**
     * Draws the highlight behind the selected row, then items from offset until the next row would
     * not fit. Items narrower than w - 8 are centered; wider ones start at x + 4 under a clip
     * narrowed 4 pixels per side. Text is centered vertically, so lh 24 and text height 12 put it
     * 6 pixels below the row top.
     */
    public static void paint()
    {
        int c = 0;
        int s = 0;

        int clipX = ReaderCanvas.screenGraphics.getClipX();
        int clipY = ReaderCanvas.screenGraphics.getClipY();
        int clipW = ReaderCanvas.screenGraphics.getClipWidth();
        int clipH = ReaderCanvas.screenGraphics.getClipHeight();

        String str = new String();
        String tmp = null;

        ReaderCanvas.screenGraphics.setClip(x, y, w, h);

        if ((c = items.size()) > 0)
        {
            int curY = y;
            int curX = 0;

            ReaderCanvas.screenGraphics.setColor(r, g, b);
            ReaderCanvas.screenGraphics.fillRoundRect(x, y + (selection - offset) * lh, w, lh, 10, 10);

            ReaderCanvas.screenGraphics.setColor(br, bg, bb);
            ReaderCanvas.screenGraphics.drawRoundRect(x, y + (selection - offset) * lh, w - 1, lh - 1, 10, 10);

            for (int i = offset; i < c; i++)
            {
                int tw = 0;
                str = items.elementAt(i).toString();

                if ((tw = FontRenderer.measureWidth(str)) > w - 8)
                {
                    // An overflowing selected item starts the marquee at the left margin, moving
                    // left after a first pause.
                    if (i == selection)
                    {
                        mText = (String)items.elementAt(selection);
                        mIndex = selection;
                        mW = tw;
                        mX = x + 4;
                        mY = curY + (lh/2 - text_h/2);
                        mInc = -1;
                        mState = 1;
                        mStart = (int)System.currentTimeMillis();

                    }
                }

                if (tw > w - 8)
                {
                    curX = x + 4;
                    ReaderCanvas.screenGraphics.setClip(x + 4, y, w - 8, h);
                }
                else
                {
                    curX = x + (w / 2 - tw / 2);
                }

                FontRenderer.drawText(str, curX, curY + (lh/2 - text_h/2));

                if (tw > w - 4)
                {
                    ReaderCanvas.screenGraphics.setClip(x, y, w, h);
                }

                curY += lh;

                if (curY + lh > y + h)
                {
                    break;
                }
            }
        }

        // The caller's clip is restored so drawing outside the menu is unaffected.
        ReaderCanvas.screenGraphics.setClip(clipX, clipY, clipW, clipH);

        System.gc();
    }

    /**
     * Taps count only strictly inside the menu width and above the last listed row's bottom. A tap
     * on the selected row sets the tap flag; elsewhere it selects the tapped row, so y 40, lh 20,
     * offset 2 and ty 85 give (85 - 40) / 20 + 2 = 4.
     */
    public static void handlePointer(int tx, int ty)
    {
        tap = 0;

        if ((tx > x) & (tx < x + w) & (ty > y) & (ty < y + (items.size() - offset) * lh))
        {
            int table_y = y + (selection - offset) * lh;

            if ((ty > table_y) & (ty < table_y + lh))
            {
                tap = 1;
                return;
            }

            selection = (ty - y) / lh + offset;
        }
    }

    /**
     * Returns 1 only when the last handlePointer call hit the selected row.
     */
    public static int getTapFlag()
    {
        return tap;
    }

}
