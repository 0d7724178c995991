/*
 * Drives the main menu and one of its submenus by key, drag and tap, reading the selection from
 * ScrollMenu and the depth from ReaderCanvas.menuDepth. Both tests share one started MIDlet. Rows
 * are ITEM pixels high, starting at TOP, so the row under a tap at y is (y - TOP) / ITEM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order makes a_ run before b_, and b_ starts from the main menu that a_ returns to.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static final int ITEM = 35;
    private static final int TOP = 40;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.startToMenu();
    }

    private static int depth() {
        return (Integer) Emulator.get(ReaderCanvas.class, "menuDepth");
    }

    @Test
    public void a_keysDragsAndTapsMoveOpenAndScroll() throws Exception {
        assertEquals(0, ScrollMenu.getSelectedIndex());
        Emulator.key(Emulator.DOWN);
        assertEquals(1, ScrollMenu.getSelectedIndex());
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        // Two UPs from index 1 pass the first item and wrap to index 3, the last of four.
        assertEquals("wraps to the last", 3, ScrollMenu.getSelectedIndex());
        Emulator.key(Emulator.DOWN);
        assertEquals("wraps to the first", 0, ScrollMenu.getSelectedIndex());
        // The drag ends with row 1 selected.
        Emulator.drag(2, 100, 130);
        assertEquals(1, ScrollMenu.getSelectedIndex());
        // Row 3 spans y 145 to 179, and the tap at 162 selects it.
        Emulator.tap(88, TOP + 3 * ITEM + 17);
        assertEquals(3, ScrollMenu.getSelectedIndex());
        // The first tap on row 1 only selects it, at depth 0, and a second tap on the selected row
        // opens its submenu.
        Emulator.tap(88, TOP + ITEM + 17);
        assertEquals(0, depth());
        assertTrue("a short list has no scrollbar", !Emulator.scrollbar());
        Emulator.tap(88, TOP + ITEM + 17);
        Emulator.until("the submenu", () -> depth() == 1);
        Thread.sleep(300);
        assertEquals(7, ScrollMenu.getItemCount());
        assertTrue(Emulator.scrollbar());
        // This goes down to the last of the seven items, which makes the list scroll past its top.
        for (int i = 0; i < 7 && ScrollMenu.getSelectedIndex() != 6; i++) {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(6, ScrollMenu.getSelectedIndex());
        assertTrue("the list scrolled", ScrollMenu.offset > 0);
        // y 197 lies below every row still on screen.
        Emulator.tap(88, 197);
        assertEquals("a tap below the last row selects nothing", 6, ScrollMenu.getSelectedIndex());
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("showText");
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("showMenu");
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until("the main menu", () -> depth() == 0);
    }

    @Test
    public void b_submenuGoesBackToItsParentThreeWays() throws Exception {
        Thread.sleep(300);
        // At most four DOWNs reach "Рассказ" from wherever a_ left the selection.
        for (int i = 0; i < 4 && !ScrollMenu.getSelectedItem().equals("Рассказ"); i++) {
            Emulator.key(Emulator.DOWN);
        }
        // A 0 entry stands for a tap at (150, 210), the bottom right.
        int[] backs = {Emulator.RIGHT_SOFT, '#', 0};
        for (int back : backs) {
            Emulator.key(Emulator.FIRE);
            Emulator.until("the submenu", () -> depth() == 1);
            Thread.sleep(300);
            assertEquals("Рассказ", Emulator.title());
            Emulator.key(Emulator.DOWN);
            if (back != 0) {
                Emulator.key(back);
            } else {
                Emulator.tap(150, 210);
            }
            Emulator.until("the main menu", () -> depth() == 0);
            Thread.sleep(300);
            assertEquals("Меню", Emulator.title());
            assertEquals("selection kept", "Рассказ", ScrollMenu.getSelectedItem());
        }
        // After the three backs only the main menu's frame is left, so each back unwound its
        // submenu's showMenu call.
        assertEquals("the submenus' frames are gone", 1, Emulator.frames("showMenu"));
    }
}
