/*
 * Tests TextBoz and Cboard directly instead of through the reader's screens. The emulator is
 * started only so the MIDP classes and the in-memory record stores exist, and each test builds its
 * own forms. Item 1 of a TextBoz is a choice group whose selection decides how getString converts
 * the text. That selection is stored in the "font" store, while Cboard keeps its text in the
 * "clipboard" store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import teldetec.microedition.lcdui.Cboard;
import teldetec.microedition.lcdui.TextBoz;

public class TextBozTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.waitFor("confirm");
    }

    /**
     * Item 1 is cast to ChoiceGroup, and its index 0 leaves text unchanged.
     */
    private static ChoiceGroup choice(TextBoz box) {
        return (ChoiceGroup) box.get(1);
    }

    @Test
    public void getStringConvertsToTheChosenScript() {
        TextBoz box = new TextBoz("t", "中华人民共和国 http://a.b/", 100, TextField.ANY);
        // Each choice converts only the Chinese characters, and the space and URL pass through
        // untouched.
        choice(box).setSelectedIndex(0, true);
        assertEquals("中华人民共和国 http://a.b/", box.getString());
        choice(box).setSelectedIndex(1, true);
        assertEquals("中華人民共和國 http://a.b/", box.getString());
        choice(box).setSelectedIndex(2, true);
        assertEquals("狆澕亽姄珙啝國 http://a.b/", box.getString());
    }

    @Test
    public void theChoiceIsRememberedForTheNextForm() throws Exception {
        TextBoz box = new TextBoz("t", "", 10, TextField.ANY);
        choice(box).setSelectedIndex(1, true);
        box.getString();
        // getString stores the selected index as text in record 1 of "font", and a new form starts
        // at that index.
        assertEquals("1", new String(RecordStore.openRecordStore("font", false).getRecord(1)));
        assertEquals(1, choice(new TextBoz("t", "", 10, TextField.ANY)).getSelectedIndex());
    }

    @Test
    public void editsReachTheTextField() {
        // replace swaps every occurrence, so the three a's in banana each become xy.
        assertEquals("bxynxynxy", TextBoz.replace("a", "xy", "banana"));
        TextBoz box = new TextBoz("t", "", 20, TextField.ANY);
        TextField field = new TextField("", "", 20, TextField.ANY);
        choice(box).setSelectedIndex(0, true);
        box.setString("abcdef");
        // delete(2, 3) removes three characters from offset 2, turning abcdef into abf.
        box.delete(2, 3);
        assertEquals("abf", box.getString());
        box.insert("XY", 1);
        // A plain TextField gets the same edits, so the two results are compared instead of
        // written out.
        box.insert(new char[] {'1', '2'}, 0, 2, 0);
        field.setString("abf");
        field.insert("XY", 1);
        field.insert(new char[] {'1', '2'}, 0, 2, 0);
        assertEquals(field.getString(), box.getString());
        // setChars takes the two characters from offset 1 of q, r, s, giving rs.
        box.setChars("qrs".toCharArray(), 1, 2);
        assertEquals("rs", box.getString());
        // setMaxSize returns the size it applied, here the requested 30.
        assertEquals(30, box.setMaxSize(30));
        assertEquals(30, box.getMaxSize());
        box.setConstraints(TextField.ANY | TextField.PASSWORD);
        assertEquals(TextField.ANY | TextField.PASSWORD, box.getConstraints());
    }

    @Test
    public void clipboardKeepsTheLastText() throws Exception {
        Cboard clipboard = new Cboard();
        // Before any save, a fresh Cboard returns the empty string.
        assertEquals("", clipboard.get());
        clipboard.save("первый");
        clipboard.save("second");
        assertEquals("second", new Cboard().get());
        // Two saves leave a single record holding the later text, which a second Cboard reads
        // back.
        assertEquals(1, RecordStore.openRecordStore("clipboard", false).getNumRecords());
    }
}
