/*
 * Starts NDGE once and samples the pixel at (40, 80) every 20 ms until the sound question. It
 * samples again, after the right soft key answers no, until the main menu. The tests then check
 * those samples, the menu and its footer clock, values loaded into static fields, the darkened
 * background, and a pause and resume cycle, all on one running MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    /**
     * The samples are filled by start and only read by the tests.
     */
    private static final List<Integer> splash = new ArrayList<Integer>();
    private static final List<Integer> afterSound = new ArrayList<Integer>();

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        while (!Emulator.screen().equals("confirm")) {
            splash.add(Emulator.pixel(40, 80));
            Thread.sleep(20);
        }
        Thread.sleep(300);
        Emulator.key(Emulator.RIGHT_SOFT);
        while (!Emulator.screen().equals("showMenu")) {
            afterSound.add(Emulator.pixel(40, 80));
            Thread.sleep(20);
        }
        Thread.sleep(300);
    }

    @Test
    public void splashFadesInThenLogoThenMainMenuWithClock() {
        // This keeps the first nonzero sample, so zeros from before the splash is drawn are
        // skipped.
        int first = 0;
        for (int p : splash) {
            if (first == 0) {
                first = p;
            }
        }
        int last = splash.get(splash.size() - 1);
        assertTrue("splash drawn", first != 0);
        // Only the low byte, blue, is compared: a first sample of 0x000010 and a last of 0x000040
        // would pass.
        assertTrue("splash fades in", (last & 0xff) > (first & 0xff));
        // The logo's colour must show up at the sample point between the answer and the menu.
        assertTrue("logo shown", afterSound.contains(0x141e32));
        assertEquals("Меню", Emulator.title());
        assertEquals(4, ScrollMenu.getItemCount());
        assertEquals("Управление", ScrollMenu.getSelectedItem());
        boolean clock = false;
        // Any pure white pixel in the band x 60 to 115, y 200 to 219 counts as the clock.
        for (int x = 60; x < 116; x++) {
            for (int y = 200; y < 220; y++) {
                clock |= Emulator.pixel(x, y) == 0xffffff;
            }
        }
        assertTrue("clock in the footer", clock);
        // Answering no must leave the player field null.
        assertNull("no player without sound", Emulator.get(MediaUtil.class, "player"));
    }

    @Test
    public void settingsAndDarkenedBackgroundTakeEffect() {
        // These are the expected values loaded at start, and TextTest relies on the step of 10 and
        // the speed of 2.
        assertEquals(10, Emulator.get(ReaderCanvas.class, "scrollStep"));
        assertEquals(2, Emulator.get(ReaderCanvas.class, "autoScrollSpeed"));
        assertEquals(225, Emulator.get(ReaderCanvas.class, "backGreen"));
        assertEquals(0, Emulator.get(FontRenderer.class, "red"));
        assertEquals(255, Emulator.get(ReaderCanvas.class, "clockBlue"));
        Image background = (Image) Emulator.get(ReaderCanvas.class, "background");
        assertEquals(176, background.getWidth());
        assertEquals(220, background.getHeight());
        // The pixel is read near the top left, under the menu.
        assertEquals("fon.png darkened by 30 under the menu", 0xd7d0b9, Emulator.pixel(2, 30));
    }

    @Test
    public void pauseAndResumeKeepTheReader() throws Exception {
        ReaderCanvas reader = NDGE.canvas;
        MIDletAccess host = MIDletBridge.getMIDletAccess(NDGE.midlet);
        // The lifecycle goes through MicroEmulator's MIDletAccess, as the host would do on an
        // interruption, and the same canvas must be current afterwards.
        host.pauseApp();
        host.startApp();
        Thread.sleep(300);
        assertSame(reader, NDGE.display.getCurrent());
        // Frames of ReaderCanvas.run are counted across all threads, so a second loop started by
        // startApp would give 2.
        assertEquals("one program thread", 1, Emulator.frames("run"));
    }
}
