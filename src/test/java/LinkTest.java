/*
 * Opens the third main menu item's text. It checks that the left soft key, '*' and a tap at the
 * bottom left each bring up a list that the right soft key closes. Then it follows a link through
 * its TextBoz form, whose go command must reach MicroEmulator and whose back command returns to
 * the canvas. Last, two right soft keys lead back to the single main menu frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.app.ui.Message;

import teldetec.microedition.lcdui.TextBoz;

public class LinkTest {
    @Test
    public void linksOpenTheirFormWhichGoesToTheUrlAndBack() throws Exception {
        StringBuffer messages = new StringBuffer();
        // The listener is registered before start, so every host message from the run is collected
        // for the URL check below.
        Message.addListener((level, title, text, e) -> messages.append(text));
        Emulator.startToMenu();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("showText");
        // A 0 entry stands for a tap at (20, 210) instead of a key.
        int[] openers = {Emulator.LEFT_SOFT, '*', 0};
        for (int opener : openers) {
            if (opener != 0) {
                Emulator.key(opener);
            } else {
                Emulator.tap(20, 210);
            }
            Thread.sleep(300);
            // A black pixel at (168, 37) shows the list's selection bar, and after the right soft
            // key that spot must no longer be black.
            assertEquals("the list's selection", 0, Emulator.pixel(168, 37));
            Emulator.key(Emulator.RIGHT_SOFT);
            Thread.sleep(300);
            assertNotEquals("back to the text", 0, Emulator.pixel(168, 37));
            assertEquals("showText", Emulator.screen());
        }
        Emulator.key(Emulator.LEFT_SOFT);
        // With the list open, the left soft key shows the text's two links.
        Emulator.until("the links", () -> ScrollMenu.getItemCount() == 2);
        assertEquals("Сайт", ScrollMenu.getSelectedItem());
        Emulator.key(Emulator.FIRE);
        Emulator.until("the link form", () -> NDGE.display.getCurrent() instanceof TextBoz);
        TextBoz box = (TextBoz) NDGE.display.getCurrent();
        assertEquals("http://ndge.example/", box.getString());
        // The commands are fired straight at the canvas, read from ReaderCanvas's static fields,
        // instead of pressing keys on the form.
        NDGE.canvas.commandAction((Command) Emulator.get(ReaderCanvas.class, "goCommand"), box);
        Emulator.until("MicroEmulator asked to open the URL", () -> messages.toString().contains("http://ndge.example/"));
        NDGE.canvas.commandAction((Command) Emulator.get(ReaderCanvas.class, "backCommand"), box);
        Emulator.until("the canvas", () -> NDGE.display.getCurrent() == NDGE.canvas);
        Emulator.key(Emulator.RIGHT_SOFT);
        Thread.sleep(300);
        assertEquals("showText", Emulator.screen());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("showMenu");
        assertSame(NDGE.canvas, NDGE.display.getCurrent());
        // Only the main menu's own showMenu frame remains, so leaving the text unwound its frames
        // rather than stacking a new menu on them.
        assertEquals("the text's frames are gone", 1, Emulator.frames("showMenu"));
    }
}
