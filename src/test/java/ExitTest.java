/*
 * Checks exiting from the main menu. Pressing UP wraps from the first item to the last, and FIRE
 * on it asks to confirm. The right soft key keeps the menu, the menu's right soft key asks again,
 * and the left soft key ends the MIDlet.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndNoStaysYesEnds() throws Exception {
        Emulator.startToMenu();
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor("confirm");
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("showMenu");
        assertSame(NDGE.midlet, MIDletBridge.getCurrentMIDlet());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor("confirm");
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != NDGE.midlet);
    }
}
