/*
 * Checks which soft key codes PlatformKeys picks depending on which vendor class the phone has.
 * Each softKeys call loads PlatformKeys afresh from target/classes through its own loader. That
 * loader can also define exactly one vendor class, generated empty with ASM. Every other vendor
 * class is missing, so detection sees a phone with only the chosen class.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class PlatformKeysTest {
    /** Left and right soft key codes that a fresh PlatformKeys picks on a phone that has the given class. */
    private static int[] softKeys(String vendorClass) throws Exception {
        // A null parent leaves only the bootstrap loader above this one, so PlatformKeys and its
        // helpers get new static state on each call instead of sharing the test's copies.
        ClassLoader phone = new ClassLoader(null) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    byte[] code;
                    if (name.equals(vendorClass)) {
                        ClassWriter writer = new ClassWriter(0);
                        // An empty public class extending Object is enough for the name to be
                        // found.
                        writer.visit(Opcodes.V1_1, Opcodes.ACC_PUBLIC, name.replace('.', '/'), null, "java/lang/Object", null);
                        code = writer.toByteArray();
                    } else {
                        code = Files.readAllBytes(Paths.get("target/classes", name + ".class"));
                    }
                    return defineClass(name, code, 0, code.length);
                } catch (java.io.IOException e) {
                    // Names neither generated nor present in target/classes fail here, as they
                    // would on a phone lacking them.
                    throw new ClassNotFoundException(name);
                }
            }
        };
        Class<?> keys = phone.loadClass("PlatformKeys");
        keys.getMethod("detectPlatform").invoke(null);
        return new int[] {(Integer) keys.getMethod("getLeftSoftKeyCode").invoke(null),
                (Integer) keys.getMethod("getRightSoftKeyCode").invoke(null)};
    }

    @Test
    public void defaultSiemensAndMotorolaCodes() throws Exception {
        // The property is fixed before detecting, and a vendor class named "none" matches neither
        // vendor, giving the default codes -6 and -7.
        System.setProperty("microedition.platform", "j2me");
        assertEquals(-6, softKeys("none")[0]);
        assertEquals(-7, softKeys("none")[1]);
        assertEquals(-1, softKeys("com.siemens.mp.io.file.FileConnection")[0]);
        assertEquals(-4, softKeys("com.siemens.mp.io.file.FileConnection")[1]);
        assertEquals(-21, softKeys("com.motorola.io.file.FileConnection")[0]);
        assertEquals(-22, softKeys("com.motorola.io.file.FileConnection")[1]);
    }
}
