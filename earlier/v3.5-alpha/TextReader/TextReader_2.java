/*
 * Shows a text file's contents as one small-font StringItem in a Form, with a Back command that
 * returns to the Displayable passed in at construction. openReader opens the file through a
 * FileReader built on Core.iFS, turns the result code into either the text or a message, closes
 * the file, and then makes the form current.
 */
package TextReader;

import Core.FileReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import unnamed.XploreME;

public class TextReader_2 implements CommandListener {

    private Form formReader;
    private XploreME Core;
    private Display display;
    private Displayable backDisplay;
    private Command CmdBack;

    private FileReader fr;

    public TextReader_2(XploreME xpREF, Displayable xDisplay) {
        this.Core = xpREF;
        this.backDisplay = xDisplay;
        this.display = Display.getDisplay(Core);

        CmdBack = new Command("Back", Command.BACK, 1);
    }

    public void openReader(String fPath, String fName) {

        String strTxt = "";
        int result;

        // A fresh Form is built on each call, so text from an earlier file is not kept.
        formReader = null;
        formReader = new Form("Reader");
        fr = new FileReader(Core.iFS);


        result = fr.openFile(fPath + fName);

        // 1 means the file opened and its text is shown. -9, -10 and -11 map to error messages.
        // Any other code leaves strTxt empty, so a blank form is shown.
        switch (result) {

            case 1:
                strTxt = fr.getAsString();
                if (strTxt == null) {
                    strTxt = "!null!";
                }
                break;

            case -9:
                strTxt = "!error opening file!";
                break;

            case -10:
                strTxt = "!file is too big!";
                break;

            case -11:
                strTxt = "!file is a system file!";
                break;
        }

        // Runs whatever the result was, including the failure codes.
        fr.closeFile();

        StringItem strItem = new StringItem(null, strTxt, Item.PLAIN);

        strItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        formReader.append(strItem);
        formReader.addCommand(CmdBack);
        formReader.setCommandListener(this);
        display.setCurrent(formReader);

    }

    public void commandAction(Command command, Displayable displayble) {
        if (command == CmdBack) {
            display.setCurrent(backDisplay);
        }
    }
}
