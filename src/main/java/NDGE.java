/*
 * MIDlet entry point; the instance is kept in midlet so other classes load resources through its
 * class, and the ReaderCanvas is created once and shown again on every startApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NDGE extends MIDlet
{

    public static NDGE midlet;
    public static ReaderCanvas canvas;
    public static Display display;


    public NDGE()
    {
        midlet = this;
    }


    public void startApp()
    {


        display = Display.getDisplay(this);
        if (canvas == null)
        {
            ReaderCanvas.mainCanvas = canvas = new ReaderCanvas();
        }


        display.setCurrent(canvas);
    }


    public void pauseApp()
    {
    }


    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
