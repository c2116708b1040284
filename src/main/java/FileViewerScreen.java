import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This class handles the text/lyrics viewer.
 */
public final class FileViewerScreen implements CommandListener {

    /**
     * A new form is built for each file opened.
     */
    private Form form;
    private XploreME main;
    private Display display;
    private Displayable previous;
    private TextFileReader reader;
    // menu commands
    private Command backCommand;

    /**
     * create a new file viewer screen
     */
    public FileViewerScreen(XploreME main, Displayable previous) {
        this.main = main;
        this.previous = previous;
        this.display = Display.getDisplay(this.main);
        // Setup main commands
        this.backCommand = new Command("Back", Command.BACK, 1);
    }

    /**
     * Open and show a text file.
     */
    public final void showFile(String dir, String file) {
        // read form
        this.form = new Form("Reader");
        // Open the session
        this.reader = new TextFileReader(this.main.fileSystem);
        // Path is dir and file joined as given, so dir must end with a separator.
        switch (this.reader.openFile(dir + file)) {
            // Error codes become a message in place of the content; -8 (no such file) falls to
            // default and shows an empty page.
            case -11: // System file
                file = "!file is a system file!";
                break;
            case -10: // Too large
                file = "!file is too big!";
                break;
            case -9: // Reading error
                file = "!error opening file!";
                break;
            case 1:
                // Whole content is loaded into memory, limited by the 320000 byte check in
                // openFile.
                file = this.reader.readAll();
                if (file == null) {
                    file = "!null!";
                }
                break;
            default:
                file = "";
                break;
        }
        // close the reader
        this.reader.close();
        // append text strip
        StringItem stringItem = new StringItem(null, file, Item.PLAIN);
        stringItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.form.append(stringItem);
        // Menu stuff
        this.form.addCommand(this.backCommand);
        // Show and set command listener
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Handle exit from this screen.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            // Back returns to the screen given at construction, not the screen shown before
            // showFile.
            this.display.setCurrent(this.previous);
        }
    }
}
