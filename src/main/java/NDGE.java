import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NDGE extends MIDlet
{

    public static NDGE midlet;
    public static ReaderCanvas MC;
    public static Display display;


    public NDGE()
    {
        midlet = this;
    }


    public void startApp()
    {


        display = Display.getDisplay(this);
        if (MC == null)
        {
            ReaderCanvas.mainCanvas = MC = new ReaderCanvas();
        }


        display.setCurrent(MC);
    }


    public void pauseApp()
    {
    }


    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }
}
