/*
 * These JUnit tests boot the Midlet in MicroEmulator's headless host with an in-memory record
 * store. They read the Midlet's private Engine by reflection and drive it by passing the Engine's
 * own Command objects to commandAction. Each test begins with the text box on screen, as set up by
 * start, and stop destroys the app and waits for the engine thread. Screen changes are awaited by
 * polling with waitFor rather than checked at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real Midlet in MicroEmulator's Headless host and presses the Engine's own commands.
public class MidletTest
{
    private Midlet midlet;
    private Engine eng;

    @Before
    public void start() throws Exception
    {
        // The last argument names the MIDlet class to launch, and the options keep the record
        // store in memory.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        eng = engine();
        waitFor(() -> Engine.display.getCurrent() == eng.TB);
    }

    @After
    public void stop() throws Exception
    {
        midlet.destroyApp(true);
        eng.thr.join(2000);
    }

    private Engine engine() throws Exception
    {
        // Eng is private, so it is read by reflection each time; after exit it holds null, which
        // exitEndsThreadAndDestroysMidlet checks.
        Field f = Midlet.class.getDeclaredField("Eng");
        f.setAccessible(true);
        return (Engine) f.get(midlet);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // The deadline is five seconds from the first call. The condition is tested before any
        // sleep, so a condition that is already true returns at once; otherwise it is polled every
        // 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void press(Command cmd)
    {
        // The displayable on screen is passed as the source, as the emulator does for a real key
        // press.
        midlet.commandAction(cmd, Engine.display.getCurrent());
    }

    @Test
    public void startShowsTextBoxAndResumeKeepsEngine() throws Exception
    {
        assertEquals("Введите слово:", eng.TB.getTitle());
        // The thread is captured before pause and resume to show that startApp reuses the running
        // engine instead of building a new one.
        Thread thr = eng.thr;
        midlet.pauseApp();
        midlet.startApp();
        assertSame(eng, engine());
        assertSame(thr, eng.thr);
        assertTrue(thr.isAlive());
    }

    @Test
    public void helpShowsFormAndBackReturns() throws Exception
    {
        press(eng.btnHelp);
        waitFor(() -> Engine.display.getCurrent() == eng.form);
        String text = ((StringItem) eng.form.get(0)).getText();
        assertTrue(text, text.contains("Программа для поиска слов"));
        press(eng.btnBack);
        waitFor(() -> Engine.display.getCurrent() == eng.TB);
    }

    @Test
    public void exitEndsThreadAndDestroysMidlet() throws Exception
    {
        press(eng.btnExit);
        eng.thr.join(2000);
        assertFalse(eng.thr.isAlive());
        assertEquals(null, engine());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void findListsFittingWordsAndBackEmptiesTextBox() throws Exception
    {
        // In the pattern, a dot stands for any one letter, so "к.т" yields three three-letter
        // words.
        eng.TB.setString("к.т");
        press(eng.btnFind);
        waitFor(() -> Engine.display.getCurrent() == eng.IL);
        assertEquals("Найдено 3 слов:", eng.IL.getTitle());
        assertEquals(3, eng.IL.size());
        assertEquals("кот", eng.IL.getString(0));
        assertEquals("кит", eng.IL.getString(1));
        assertEquals("кат", eng.IL.getString(2));
        press(eng.btnBack);
        waitFor(() -> Engine.display.getCurrent() == eng.TB);
        assertEquals("", eng.TB.getString());
    }

    @Test
    public void findBranches() throws Exception
    {
        // An empty text box: Найти is taken, and no search starts.
        press(eng.btnFind);
        // Waiting for Clicked to return to null confirms the command was handled before the checks
        // that the screen stayed the same and the form is still empty.
        waitFor(() -> eng.Clicked == null);
        assertSame(eng.TB, Engine.display.getCurrent());
        assertEquals(0, eng.form.size());

        // More than 64 fits: only the first 64 are listed.
        eng.TB.setString(".....");
        press(eng.btnFind);
        waitFor(() -> Engine.display.getCurrent() == eng.IL);
        assertEquals("Первые 64 слов:", eng.IL.getTitle());
        assertEquals(64, eng.IL.size());
        assertEquals("книга", eng.IL.getString(0));
    }

    @Test
    public void noFitShowsAlertThenEmptiedTextBox() throws Exception
    {
        eng.TB.setString("ъъъ");
        press(eng.btnFind);
        waitFor(() -> Engine.display.getCurrent() instanceof Alert);
        assertEquals("Ничего не найдено!", ((Alert) Engine.display.getCurrent()).getString());
        // The alert leaves the screen by itself, and control returns to the text box, which has
        // already been cleared.
        waitFor(() -> Engine.display.getCurrent() == eng.TB);
        assertEquals("", eng.TB.getString());
    }
}
