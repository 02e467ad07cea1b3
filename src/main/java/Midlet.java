/*
 * Hosts the Engine: creates it once, wires its three screens to this listener and passes chosen
 * commands to it through the shared Clicked and Breaked fields. Exit and Stop are handled here
 * directly; other commands are acted on by the Engine's polling thread.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements CommandListener
{
    private Engine Eng;

    public void startApp()
    {
        // startApp can run again after a pause, so the Engine is built only once.
        if (Eng == null)
        {
            Eng = new Engine();
            Eng.display = Display.getDisplay(this);
            Eng.form.setCommandListener(this);
            Eng.TB.setCommandListener(this);
            Eng.IL.setCommandListener(this);
            Eng.init();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        if (Eng != null)
        {
            Eng.Quit();
            Eng = null;
        }
        System.gc();
    }
   
    public void commandAction(Command cmd, Displayable disp)
    {
        // Stored first so run sees every command; Stop leaves Clicked as btnCancel, which run does
        // not act on.
        Eng.Clicked = cmd;
        if (cmd == Eng.btnExit)
        {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        if (cmd == Eng.btnCancel) 
        {
            Eng.Breaked = true;
            return;
        }
        // Any command on the results list aborts the search flag and returns to the input box.
        if (Eng.display.getCurrent() == Eng.IL)
        {
            Eng.Breaked = true;
            if (cmd != Eng.btnBack)
                Eng.Clicked = Eng.btnBack;
            return;
        }

    }

}
