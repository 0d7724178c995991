/**
 * Holds the left and right soft key codes, starting at -6 and -7; detectPlatform replaces them
 * only when the platform property exists, contains neither excluded vendor name, the first probed
 * class is absent and a later one loads. detectPlatform must run before the getters to take
 * effect.
 */
public final class PlatformKeys
{
    private static int leftSoftKeyCode = -6;

    private static int rightSoftKeyCode = -7;


    public static void detectPlatform()
    {
        String prop = null;

        prop = System.getProperty("microedition.platform");
        // The property is lowercased before the name checks; a missing property keeps the
        // defaults.
        if (prop != null && (prop = prop.toLowerCase()).indexOf("ericsson") == -1
                && prop.indexOf("nokia") == -1)
        {
            try
            {
                Class.forName("com.samsung.util.Vibration");
                // Samsung keeps the default soft key codes
            }
            catch(Throwable err)
            {
                try
                {
                    Class.forName("com.siemens.mp.io.file.FileConnection");
                    leftSoftKeyCode = -1;
                    rightSoftKeyCode = -4;
                }
                catch (Throwable _err)
                {
                    try
                    {
                        Class.forName("com.motorola.io.file.FileConnection");
                        leftSoftKeyCode = -21;
                        rightSoftKeyCode = -22;
                    }
                    catch (Throwable __err)
                    {
                    }
                }
            }
        }
    }

    public static int getLeftSoftKeyCode()
    {
        return leftSoftKeyCode;
    }

    public static int getRightSoftKeyCode()
    {
        return rightSoftKeyCode;
    }
}
