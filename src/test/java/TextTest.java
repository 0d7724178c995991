/*
 * Opens the first item of the second main menu entry's seven-item submenu, a text. It checks
 * wrapping, scrolling and autoscroll through static fields of FontRenderer and ReaderCanvas. The
 * tests run in name order on one shared screen, and each leaves the text scrolled to the top for
 * the next. scrolled turns the renderer's line index and offset into pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TextTest {
    @BeforeClass
    public static void openFirstChapter() throws Exception {
        Emulator.startToMenu();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.until("the submenu", () -> ScrollMenu.getItemCount() == 7);
        Thread.sleep(300);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("showText");
    }

    /** How far the text is scrolled, in pixels. */
    private static int scrolled() {
        // sli counts whole lines and sliofs the pixels past them: 3 lines of 16 pixels plus 5
        // gives 53.
        int lineHeight = ReaderCanvas.screenGraphics.getFont().getHeight();
        return (Integer) Emulator.get(FontRenderer.class, "sli") * lineHeight + (Integer) Emulator.get(FontRenderer.class, "sliofs");
    }

    @Test
    public void a_textIsWrappedWithItsPictureAndBackReturnsToTheMenu() throws Exception {
        Vector lines = (Vector) Emulator.get(FontRenderer.class, "lines");
        assertTrue(lines.elementAt(0).toString().startsWith("Дорога шла через поле,"));
        assertTrue(lines.size() > 20);
        // The picture sits among the wrapped lines as a marker line, and exactly one image is
        // kept.
        assertTrue(lines.contains("[IMG 0] "));
        assertEquals(1, ((Vector) Emulator.get(FontRenderer.class, "images")).size());
        assertTrue("scrollbar", Emulator.scrollbar());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("showMenu");
        assertEquals("Рассказ", Emulator.title());
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("showText");
    }

    @Test
    public void b_keysAndDragScroll() throws Exception {
        Emulator.key(Emulator.DOWN);
        // DOWN moves by the step of 10 pixels and UP moves back.
        assertEquals("a step from settings.txt", 10, scrolled());
        Emulator.key(Emulator.UP);
        assertEquals(0, scrolled());
        Emulator.key(Emulator.RIGHT);
        // RIGHT moves one page of 180 pixels and LEFT moves back.
        assertEquals("a page", 180, scrolled());
        Emulator.key(Emulator.LEFT);
        assertEquals(0, scrolled());
        // '9' jumps to the end, where DOWN no longer moves, and '3' returns to the top.
        Emulator.key('9');
        int end = scrolled();
        assertTrue(end > 180);
        Emulator.key(Emulator.DOWN);
        assertEquals("stops at the end", end, scrolled());
        Emulator.key('3');
        assertEquals(0, scrolled());
        Emulator.drag(90, 150, 110);
        // Dragging up by 40 pixels scrolls the text by the same 40, and '3' then resets it for the
        // next test.
        assertEquals(40, scrolled());
        Emulator.key('3');
    }

    @Test
    public void c_autoscrollStartsStopsAndChangesSpeed() throws Exception {
        Emulator.key(Emulator.FIRE);
        // FIRE starts autoscroll, during which DOWN and UP change autoScrollSpeed by one from 2
        // instead of scrolling.
        Emulator.until("autoscroll", () -> scrolled() > 0);
        Emulator.key(Emulator.DOWN);
        assertEquals(3, Emulator.get(ReaderCanvas.class, "autoScrollSpeed"));
        Emulator.key(Emulator.UP);
        assertEquals(2, Emulator.get(ReaderCanvas.class, "autoScrollSpeed"));
        Emulator.key(Emulator.FIRE);
        // The second FIRE stops autoscroll, so after '3' the position must stay 0.
        Emulator.key('3');
        Thread.sleep(200);
        assertEquals("stopped", 0, scrolled());
        // Each pass taps the top, answers the confirm with the left soft key and resets with '3'.
        // The first pass expects scrolling to resume and the second expects it to stay still, so
        // the same answer toggles autoscroll.
        for (int on = 1; on >= 0; on--) {
            Emulator.tap(88, 10);
            Emulator.waitFor("confirm");
            Emulator.key(Emulator.LEFT_SOFT);
            Emulator.waitFor("showText");
            Emulator.key('3');
            Thread.sleep(200);
            assertEquals(on == 1, scrolled() > 0);
        }
    }
}
