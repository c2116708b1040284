/*
 * Shows a file's text on a read-only form. openReader loads path plus file through FileReader and
 * turns the result code into either the file's text or a short bracketed message. It puts that on
 * a new form with a Back command, and commandAction then returns to the screen given to the
 * constructor.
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
	
	public TextReader_2( XploreME xpREF , Displayable xDisplay  ){
		Core = xpREF;
		backDisplay = xDisplay;
		display = Display.getDisplay(Core);
		CmdBack = new Command("Back",Command.BACK,1);	//new back command (for the reader form)
	}
	
	public void openReader( String path , String file ){
		String strTxt;
		StringItem strItem;
		int result;

		formReader = null ;
		formReader = new Form("Reader");
		
		fr = new FileReader();
		// Path and name are joined as they are, with nothing inserted between them.
		result = fr.openFile(path+file);
		
		switch(result) {
		case 1:	// everything is OK
			strTxt = fr.getAsString();
			if (strTxt == null) strTxt = "!null!";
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
		// Any other result code gives an empty form.
		default: 
			strTxt = "";
		}
		// The reader is closed whatever the result code was; the text has already been copied into
		// strTxt.
		fr.closeFile();
		strItem = new StringItem( null , strTxt , Item.PLAIN );
		strItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		formReader.append(strItem);
		formReader.addCommand(CmdBack);
		formReader.setCommandListener(this);
		display.setCurrent(formReader);		
		
	}
	
	public void commandAction(Command c,Displayable d) {
		if (c == CmdBack) {			
			display.setCurrent(backDisplay);
		}
	}

}
