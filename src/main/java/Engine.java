/*
 * Runs a crossword word finder on its own thread: run polls the Clicked field every 100 ms and,
 * depending on the command stored there by the command listener, shows the input box, the help
 * form or a search. Find scans the bundled word file for lines matching the typed pattern and
 * fills Base and n, after which DrawResults or ShowAlert shows the outcome. Breaked and terminated
 * are shared with the listener thread to stop a search or the loop. The static display must be set
 * before init starts the thread.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Engine implements Runnable
{
    /**
     * Ends the run loop once set; it is checked only between polling rounds.
     */
    public boolean terminated = false;
    public static Display display;
    public Form form = new Form(null);
    public TextBox TB = new TextBox("Введите слово:", "", 35, TextField.NON_PREDICTIVE);
    public List IL = new List("", List.IMPLICIT);

    /**
     * Maximum number of matches kept; Base is sized from it on each Find.
     */
    public int Count = 64;
    public String[] Base;

    public Command btnFind = new Command("Найти", Command.OK, 3);
    public Command btnHelp = new Command("Помощь", Command.ITEM, 1);
    public Command btnExit = new Command("Выход", Command.BACK, 4);
    public Command btnBack = new Command("Назад", Command.BACK, 0);
    public Command btnCancel = new Command("Стоп", Command.STOP, 0);

    /**
     * Last command chosen, written by the listener and cleared by run after handling it.
     */
    public Command Clicked = null;
    /**
     * Number of matches from the last Find, or -1 when more than Count were found.
     */
    public int n = 0;
    public Thread thr;

    /**
     * Set by Stop, by any command on the results list or by Quit to end the scan loop in Find.
     */
    public boolean Breaked = false;

    public Engine()
    {
    }

    // Shifts single-byte codes from the word base into the Cyrillic Unicode range
    public String Convert(StringBuffer s)
    {
        StringBuffer str = new StringBuffer();
        int lngth = s.length();
        for (int i=0; i < lngth; i++)
       {
                // Example: byte 192 becomes 192 + 848 = 1040, the Cyrillic capital A.
                str.append( (char) (s.charAt(i)+ (1040 - 192)) );
       }
        return str.toString();
    }


    /**
     * Scans Base.dat line by line for words of exactly the typed length. A '.' in the word matches
     * any letter. Up to Count matches go into Base and their count into n; n is set to -1 when a
     * further match is found.
     */
    public void Find(String str)
    {


        // Pattern bytes by position; unused slots stay 0, so a line longer than the pattern fails
        // at its first extra byte.
        int [] Word = new int[48];
        int WordLength = str.length();
        int i = 0;

        // Reuses the shared form as a progress screen, with Stop as the only command during the
        // scan.
        form.deleteAll();
        form.removeCommand(btnBack);
        form.removeCommand(btnCancel);
        Gauge Prgrs = new Gauge("Поиск...", false, 100, 0);
        StringItem si = new StringItem("", "");
        form.append(" " +(char) 10);
        form.append(Prgrs);
        form.append(si);
        form.addCommand(btnCancel);
        display.setCurrent(form);

        for (i=0; i<WordLength; i++)
           {
                if (str.charAt(i) != '.')
                {
                    // Reverses Convert so typed letters compare against raw file bytes, e.g. 1040
                    // becomes 192.
                    Word[i] = str.charAt(i) - (1040 - 192);
                }
                else
                {
                    // The dot keeps its own code and is matched as a wildcard through delim below.
                    Word[i] = '.';
                }
           }


       //Чтение файла

        DataInputStream ds = new DataInputStream(this.getClass().getResourceAsStream("/Base.dat"));
        // available() is taken as the file size and bounds the loop; it stays 0 if the call
        // throws, so nothing is scanned.
        int sz = 0;
        try {sz = ds.available();}
            catch (IOException ex) {ex.printStackTrace();}
        Base = new String[Count];

        StringBuffer s = new StringBuffer();


        n = 0;
        int b = 0;
        int prgrs = 0;
        int pos = 0;
        // Bytes per 5% of progress; with sz = 2000 the gauge gains 5 every 100 bytes.
        int step = (sz*5)/100;
        int lst = 0;
        // Becomes false once the current line mismatches, so its remaining bytes are ignored until
        // the next newline.
        boolean check = true;
        int delim = '.';
        Breaked = false;
        for (i=0; (i<sz)&&(Breaked == false); i++)
        {

            try {b = ds.read();}
                catch (IOException ex) {ex.printStackTrace();}
           if (b == '\n')
           {
                    // A line counts only if every byte matched and it ended exactly at the pattern
                    // length, so shorter lines fail here.
                    if (pos == WordLength)
                        if (n < Count)
                        {
                            Base[n] = Convert(s);
                            n++;
                        }
                        else
                        {
                            // A match beyond Count signals overflow; the scan stops with Base
                            // already full.
                            n=-1;
                            break;
                        }

                // Resets per-line state so each line is compared from its first byte.
                s.setLength(0);
                pos=0;
                check = true;
           }

           else if ((b != '\r') && (check == true))
                if ((Word[pos] == b)|(Word[pos] == delim))
                {
                    // The raw byte is stored; Convert maps it to Unicode once the line is
                    // accepted.
                    s.append((char)b);
                    pos++;
                }
                else
                {
                    s.setLength(0);
                    check = false;
                    pos = 0;
                }

            // Fires each time step bytes have passed since the last update.
            if (i-step>=lst)
            {lst = i;
               Prgrs.setValue(Prgrs.getValue()+5);
               si.setText("Найдено: " + String.valueOf(n));
            }
        }

        try {ds.close(); ds =null;}catch (IOException ex) {ex.printStackTrace();}

        // Forces a full gauge even after Stop or an early end.
        Prgrs.setValue(100);

    }

    public void Help()
    {
        form.deleteAll();
        // Stop is taken off so the help form offers only Back.
        form.removeCommand(btnBack);
        form.removeCommand(btnCancel);
        String ch = ""+ (char) 10 + (char) 10;

        form.addCommand(btnBack);
        form.append("KT Word Cracker" + ch+
                "Программа для поиска слов при решении кроссворда."+ch +
                "Чтобы найти подходящее слово, введите его, заменяя неизвестные буквы точками, после чего нажмите 'Найти'" +ch+
                "by KT");

        display.setCurrent(form);

    }

    public void setCount(int Count)
    {
        this.Count = Count;
    }

    public void DrawResults()
    {
       IL.deleteAll();
       // Overflow case: the title shows Count and n becomes Count so the loop below reads only
       // filled entries.
       if (n == -1)
       {
           IL.setTitle("Первые "+ String.valueOf(Count) +" слов:");
           n = Count;
       }
       else
           IL.setTitle("Найдено " + String.valueOf(n) + " слов:");
        for (int i=0; i<n; i++)
       {
           IL.append(Base[i], null);
       }
       IL.addCommand(btnBack);
       display.setCurrent(IL);
    }

    public void EnterText()
    {

        // Clears the previous pattern each time the input box is shown.
        TB.setString("");
        TB.addCommand(btnHelp);
        TB.addCommand(btnFind);
        TB.addCommand(btnExit);
        display.setCurrent(TB);
    }

    public void Quit()
    {
        // Breaked aborts a running Find so run can reach the terminated check.
        Breaked = true;
        terminated = true;
        display.setCurrent(new Form(""));
    }

    public void init()
    {
        // run uses display, so it must be set before this call.
        thr = new Thread(this);
        thr.start();
    }

    public void ShowAlert()
    {
        final Alert alrt = new Alert("Поиск", "Ничего не найдено!", null, AlertType.INFO);
        alrt.setTimeout(2000);
        // Runs after the search form's pending setCurrent, so the form can't cover the alert.
        display.callSerially(new Runnable()
        {
            public void run()
            {
                display.setCurrent(alrt, TB);
            }
        });
    }

    public void run()
    {
       // Starts with Back so the first round shows the input box.
       Clicked = btnBack;
       while (!terminated)
       {
           if (Clicked == btnBack)
           {
               EnterText();
               Clicked = null;
           }

           if (Clicked == btnFind)
           {
               // An empty entry is ignored and the command cleared.
               if (TB.getString().length() != 0)
               {
                    Find(TB.getString());
                    // n is 0 only when nothing matched; -1 and positive counts both go to the
                    // list.
                    if (n == 0)
                    {
                       // Clears the box so the alert returns to an empty entry.
                       TB.setString("");
                       ShowAlert();
                       Clicked = null;
                    }
                    else
                    {
                      DrawResults();
                      Clicked = null;
                    }
               }
               else
                   Clicked = null;
           }

            if (Clicked == btnHelp)
            {
                Help();
                Clicked = null;
            }

         // Polling interval; a command waits up to 100 ms before it is acted on.
         try {Thread.sleep(100);}catch (InterruptedException ex) {ex.printStackTrace();}
       }
    }
   
}
