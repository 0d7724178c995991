/*
 * Answers the sound question with the left soft key, then waits until MediaUtil's static player
 * exists and reaches STARTED, and checks that it plays MIDI content.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {
    @Test
    public void yesPlaysTheLoopingMidi() throws Exception {
        Emulator.start();
        Emulator.waitFor("confirm");
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until("the player started", () -> Emulator.get(MediaUtil.class, "player") != null
                && ((Player) Emulator.get(MediaUtil.class, "player")).getState() == Player.STARTED);
        assertEquals("audio/midi", ((Player) Emulator.get(MediaUtil.class, "player")).getContentType());
    }
}
