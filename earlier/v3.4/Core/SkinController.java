/*
 * Loads a skin's player layout values and images from JAR resources under /skins/<name>/ and
 * offers a list for choosing the skin. loadPlayerVals first writes defaults into plVals, then
 * overrides them from the key=value lines of player.ini, mapping each key with indexOf and parsing
 * each value with parseInt. loadPlayerImgs fills plImgs from 0.png to 8.png. Two flags make each
 * load run once per skin. updateSkin clears both flags and drops the images, so the next load
 * calls read the new folder. skinSelect builds the list from skins.ini, and commandAction returns
 * to the earlier screen, applying the choice on Select.
 */
package Core;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import unnamed.XploreME;

public class SkinController implements CommandListener {
	private Displayable m_backDis;
	private Display display;
	private XploreME Core;
	
	private List skinList;
	private Command CmdBack, CmdSelect;
	/**
	 * Nine slots, one per numbered PNG; a slot stays null when its image could not be loaded.
	 */
	public Image[] plImgs;
	/**
	 * Null until loadPlayerVals runs; then 48 entries mixing 0xRRGGBB colours, coordinates, sizes
	 * and one flag, indexed as indexOf returns.
	 */
	public int[] plVals;
	/**
	 * Set before loading begins, so a missing or broken resource is not retried until updateSkin
	 * clears them.
	 */
	private boolean plSkinValsLoaded = false;
	private boolean plSkinLoaded = false;
	public String m_skinName;


    public SkinController(String skin, XploreME xref) {
    	Core = xref;
    	display = Display.getDisplay(this.Core);    	
    	m_skinName = skin;
    	plImgs = new Image[9];
    }

	// default skin information
    private void loadDefplayersVal() {
		// A fresh array is built on each call, so any key absent from player.ini keeps the default
		// written here.
		plVals = new int[48];
		plVals[0] = 0xc5d8f4; //vnameC
		plVals[1] = 0xc5d8f4; //trknumC
		plVals[2] = 43; //trknumX
		plVals[3] = 28; //trknumY
		plVals[4] = 0x366ab3; //clkC
		plVals[5] = 235; //clkX
		plVals[6] = -3; //clkY
		plVals[7] = 0x292993; // volC
		plVals[8] = 90; //volX
		plVals[9] = 54; //volY
		plVals[10] = 10; //volW
		plVals[11] = 185; //reptX
		plVals[12] = 35; //reptY
		plVals[13] = 119; //suflX
		plVals[14] = 36; //suflY
		plVals[15] = 0xffffff; // idC
		plVals[16] = 236; //idrX
		plVals[17] = 58; //idY
		plVals[18] = 4; //idX
		plVals[19] = 0x366ab3; //trktimC
		plVals[20] = 96; //trktimX
		plVals[21] = 266; //trktimY
		plVals[22] = 182; //stateX;
		plVals[23] = 271; //stateY;
		plVals[24] = 39; //stopbtnX;
		plVals[25] = 265; //stopbtnY;
		plVals[26] = 10; //strtbtnX;
		plVals[27] = 271; //strtbtnY;
		plVals[28] = 0x1da800; //blbarC;
		plVals[29] = 0x87d200; //barC;
		plVals[30] = 34; //barX;
		plVals[31] = 246; //barY;
		plVals[32] = 172; //barW;
		plVals[33] = 9; //barH;
		plVals[34] = 208; // lockX;
		plVals[35] = 267; // lockY;
		plVals[36] = 5;  // imgX;
		plVals[37] = 125; // imgY;
		plVals[38] = 0x366ab3; // lwarnB;
		plVals[39] = 0xffffff; // lwarnC;
		plVals[40] = 3; // lwarnX;
		plVals[41] = 58; // lwarnY;
		plVals[42] = 0x366ab3; // imgC;
		plVals[43] = 3; // lwarnX1;
		plVals[44] = 114; // lwarnY1;
		plVals[45] = 233; // lwarnX2;
		plVals[46] = 128; // lwarnY2;
		plVals[47] = 1;  // trknumA;
    }

    public void updateSkin(String newSkin) {
    	System.out.println("updateskin");
    	m_skinName = newSkin;
    	
		// plVals keeps the old skin's numbers until loadPlayerVals is called again.
		plSkinValsLoaded = false;
		plSkinLoaded = false;
		unloadPlayerImgs();
    }

    public void loadPlayerVals() {
    	
    	if(plSkinValsLoaded)
    		return;
    	// Set even if player.ini cannot be opened, leaving the defaults in place.
    	plSkinValsLoaded = true;

    	loadDefplayersVal();

    	String line;
    	FileReader fr = new FileReader();
    	if(fr.openJarFile("/skins/"+m_skinName+"/player.ini") == 1) {
    		int buf = -1;
    		int index = -1;
    		line = fr.Readln();
    		// Lines of two characters or fewer, or lines with no '=' (or '=' first), end parsing;
    		// unknown keys are skipped. A value that is not a number keeps the default.
    		while((line != null) && (line.length() > 2) ) {
    			// For "clkC=0x366ab3", buf is 4, the key "clkC" maps to 4, and the text after '='
    			// is parsed as hex.
    			buf = line.indexOf('=');
    			if(buf > 0) {
    				index = indexOf(line.substring(0,buf));
    				if(index > -1)
    					try {
    						plVals[index] = SkinController.parseInt(line.substring(buf+1));
    					} catch (NumberFormatException e) {
    					}
    			}
    			else
    				break;
    			line = fr.Readln();
    		}
    	}
    	// Runs even when opening failed; closeFile skips any stream that is null.
    	fr.closeFile();
    }


	// Parses a decimal value or a hex value prefixed with "0x"
	public static int parseInt(String str) {
		if(str == null)
			return 0;
		// "0x1da800" parses "1da800" in base 16. "0X..." takes the decimal path and throws
		// NumberFormatException, which loadPlayerVals catches.
		if(str.startsWith("0x"))
			return Integer.parseInt(str.substring(2), 16);
		else
			return Integer.parseInt(str);
	}
	
	// Maps a player.ini key to its index in plVals, -1 if unknown
	public static int indexOf(String str) {
		// The comparisons are case-sensitive. The tests are not in index order: idX gives 18 and
		// idrX gives 16, which matches the default table.
		if(str.equals("vnameC"))
			return 0;
		else if(str.equals("trknumC"))
			return 1;
		else if(str.equals("trknumX"))
			return 2;
		else if(str.equals("trknumY"))
			return 3;
		else if(str.equals("clkC"))
			return 4;
		else if(str.equals("clkX"))
			return 5;
		else if(str.equals("clkY"))
			return 6;
		else if(str.equals("volC"))
			return 7;
		else if(str.equals("volX"))
			return 8;
		else if(str.equals("volY"))
			return 9;
		else if(str.equals("volW"))
			return 10;
		else if(str.equals("reptX"))
			return 11;	
		else if(str.equals("reptY"))
			return 12;	
		else if(str.equals("suflX"))
			return 13;	
		else if(str.equals("suflY"))
			return 14;	
		else if(str.equals("idC"))
			return 15;	
		else if(str.equals("idX"))
			return 18;	
		else if(str.equals("idY"))
			return 17;	
		else if(str.equals("idrX"))
			return 16;	
		else if(str.equals("trktimC"))
			return 19;	
		else if(str.equals("trktimX"))
			return 20;	
		else if(str.equals("trktimY"))
			return 21;	
		else if(str.equals("stateX"))
			return 22;	
		else if(str.equals("stateY"))
			return 23;	
		else if(str.equals("stopbtnX"))
			return 24;	
		else if(str.equals("stopbtnY"))
			return 25;	
		else if(str.equals("strtbtnX"))
			return 26;	
		else if(str.equals("strtbtnY"))
			return 27;	
		else if(str.equals("barC"))
			return 29;	
		else if(str.equals("blbarC"))
			return 28;	
		else if(str.equals("barX"))
			return 30;	
		else if(str.equals("barY"))
			return 31;	
		else if(str.equals("barW"))
			return 32;	
		else if(str.equals("barH"))
			return 33;	
		else if(str.equals("lockX"))
			return 34;	
		else if(str.equals("lockY"))
			return 35;	
		else if(str.equals("imgX"))
			return 36;	
		else if(str.equals("imgY"))
			return 37;	
		else if(str.equals("lwarnB"))
			return 38;	
		else if(str.equals("lwarnC"))
			return 39;	
		else if(str.equals("lwarnX"))
			return 40;	
		else if(str.equals("lwarnY"))
			return 41;	
		else if(str.equals("imgC"))
			return 42;	
		else if(str.equals("lwarnX1"))
			return 43;	
		else if(str.equals("lwarnY1"))
			return 44;	
		else if(str.equals("lwarnX2"))
			return 45;	
		else if(str.equals("lwarnY2"))
			return 46;	
		else if(str.equals("trknumA"))
			return 47;	
		
		return -1;			
	}
	
	

	public void loadPlayerImgs() {
		System.out.println("####LOADING IMAGES");
		// Skipped with no skin name or once loaded. The flag is set before the loop, so failed
		// images are not retried.
		if(m_skinName == null || plSkinLoaded)
			return;
		plSkinLoaded = true;
		for(int i = 0; i < 9; i++) {
			// Any failure, such as a missing file, leaves that slot null and moves on to the next
			// index.
			try { plImgs[i] = Image.createImage("/skins/"+m_skinName+"/"+i+".png"); }
			catch(Exception e) {}
		}
		System.out.println("####DONE LOADING IMAGES");
	}

	public void unloadPlayerImgs() {
		for(int i = 0; i < 9; i++) {
			plImgs[i] = null;
		}
		// Asks for garbage collection after all image references are dropped, so their memory can
		// be freed before the next skin loads.
		System.gc();
		plSkinLoaded = false;
	}
	
	public void skinSelect(Displayable backDis) {
		// A new list is built on each call and released again by commandAction.
		skinList = new List("Choose skin", Choice.IMPLICIT);
		String line;
		
		m_backDis = backDis;
    	FileReader fr = new FileReader();
    	if(fr.openJarFile("/skins/skins.ini") == 1) {	
    		line = fr.Readln();
    		// The same rule as for player.ini: a line of two characters or fewer ends the list. An
    		// entry equal to the current skin is preselected.
    		while((line != null) && (line.length() > 2) ) {
    			skinList.append(line,null);
    			if(line.equals(m_skinName))
    				skinList.setSelectedIndex(skinList.size()-1,true);
    			line = fr.Readln();
    		}
    	}
    	fr.closeFile();

		CmdBack = new Command("Cancel", Command.BACK, 1);
		CmdSelect = new Command("Select", Command.OK, 1);
		skinList.addCommand(CmdBack);
		skinList.addCommand(CmdSelect);
		// Making CmdSelect the select command means activating an item fires the same path as the
		// Select command.
		skinList.setSelectCommand(CmdSelect);
		skinList.setCommandListener(this);
		display.setCurrent(skinList);
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == CmdBack) {
            display.setCurrent(m_backDis);
			CmdBack = null;
			CmdSelect = null;
			skinList = null;
		}
		else if(c == CmdSelect) {
			// Guards against an empty list, where getSelectedIndex returns -1. updateSkin only
			// resets state, so values and images load on the next load calls.
			if(skinList.getSelectedIndex() > -1)
				updateSkin(skinList.getString(skinList.getSelectedIndex()));
            display.setCurrent(m_backDis);
			CmdBack = null;
			CmdSelect = null;
			skinList = null;
		}
	}
	
}
