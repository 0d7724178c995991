import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Runs the suite in MicroEmulator's headless host, in the test's own JVM, and presses its keys. */
public class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts NDGE and waits until it asks about sound. */
    public static void start() throws Exception {
        // MicroEmulator runs in this JVM with the system class loader, so the test reads and
        // writes the program's static fields such as NDGE.canvas directly. Record stores are kept
        // in memory.
        Thread host = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "NDGE"}));
        // A daemon thread, so the host does not keep the JVM alive once the tests end.
        host.setDaemon(true);
        host.start();
        // A non-null canvas is the sign that the MIDlet has started.
        until("the MIDlet started", () -> NDGE.canvas != null);
    }

    /** Starts NDGE, answers "Нет" to the sound question and waits for the main menu. */
    public static void startToMenu() throws Exception {
        start();
        waitFor("confirm");
        key(RIGHT_SOFT);
        waitFor("showMenu");
    }

    /** Presses a key and releases it as soon as the program has taken it: a held key repeats its action. */
    public static void key(int code) throws InterruptedException {
        // keyPressed stores the key before its game action, and the program can read the key in between and drop it
        try {
            set(ReaderCanvas.class, "gameAction", NDGE.canvas.getGameAction(code));
        } catch (IllegalArgumentException e) {
            // not a key of the device: keyPressed leaves the action at 0 too
        }
        NDGE.canvas.keyPressed(code);
        // Waits until the program clears pressedKey, which means it has taken the key. It gives up
        // after 2000 sleeps of 1 ms or more and releases the key anyway.
        for (int i = 0; i < 2000 && (Integer) get(ReaderCanvas.class, "pressedKey") != 0; i++) {
            Thread.sleep(1);
        }
        NDGE.canvas.keyReleased(code);
        // A fixed pause so the program can act on the key before the next step.
        Thread.sleep(200);
    }

    public static void tap(int x, int y) throws InterruptedException {
        // A tap is a drag that does not move, so no pointerDragged is sent.
        drag(x, y, y);
    }

    public static void drag(int x, int y, int toY) throws InterruptedException {
        NDGE.canvas.pointerPressed(x, y);
        Thread.sleep(200);
        if (toY != y) {
            NDGE.canvas.pointerDragged(x, toY);
            Thread.sleep(300);
        }
        NDGE.canvas.pointerReleased(x, toY);
        Thread.sleep(200);
    }

    /** What the program's thread shows: the innermost of confirm, showText and showMenu on its stack, else "". */
    public static String screen() {
        // Every thread is scanned for the program's thread. Each stack lists its innermost frame
        // first, so the first match is that thread's innermost screen method.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String method = frame.getMethodName();
                if (frame.getClassName().equals("ReaderCanvas")
                        && (method.equals("confirm") || method.equals("showText") || method.equals("showMenu"))) {
                    return method;
                }
            }
        }
        return "";
    }

    /** How many frames of the ReaderCanvas method stand on the program's thread: one for each open menu or text. */
    public static int frames(String method) {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("ReaderCanvas") && frame.getMethodName().equals(method)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static void waitFor(String screen) throws InterruptedException {
        until(screen, () -> screen().equals(screen));
        Thread.sleep(300);
    }

    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        // 500 tries 20 ms apart, about 10 s, before the test fails.
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** A private static field of one of the program's classes. */
    public static Object get(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion instead of forcing checked exceptions
            // on every caller.
            throw new AssertionError(e);
        }
    }

    public static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The pixel that the program drew at (x, y) of its screen, as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) get(ReaderCanvas.class, "bufferImage")).getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB. Masking off the alpha lets callers compare against 0xRRGGBB
        // constants.
        return rgb[0] & 0xffffff;
    }

    /** Whether the scrollbar strip's track or thumb stands near the bottom right of the page. */
    public static boolean scrollbar() {
        // Near the right edge of the 176-pixel-wide screen. Either colour counts as the scrollbar.
        int p = pixel(174, 190);
        return p == 0xbec3cd || p == 0x325082;
    }

    public static String title() {
        // menuTitles is indexed by menuDepth, so this is the title of the open level, and 0 is the
        // main menu.
        return ((String[]) get(ReaderCanvas.class, "menuTitles"))[(Integer) get(ReaderCanvas.class, "menuDepth")];
    }
}
