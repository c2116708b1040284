/*
 * Runs the MIDlet behind a menu-driven explorer for pictures, audio, video and other files. The
 * constructor loads saved preferences and shows the splash screen, and InitXme resets the browse
 * roots and calls LoadMenu. CurMod is the shared state: commandAction reads it with the selected
 * index to move between the main menu, utilities, source chooser and browsers, which LoadMenu and
 * LoadBrowser rebuild. Browsing state lives in CurRoot, XtrRoot, CurFolder, Search and IsMixed,
 * which HndDownFolder and HndUpFolder change before calling Dir. Dir2 fills LST through
 * ListExtDirX, which merges one or two directory listings into m_filelist and adds rows by the
 * type code from CheckAtt.
 */
package unnamed;

import Core.FileList;
import Core.SkinController;

import FS.FScontrol;
import FS.FileSystem;

import MediaPlayer.MediaControl;

import PictureViewer.ImageControl;

import TextReader.TextReader_2;

import Utilities.Sleeper;
import Utilities.Stopper;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class XploreME extends MIDlet implements CommandListener{
	
	//Main Variables
	public boolean FakeMod;
	/**
	 * Browser values are reached only from a choose-source value: 4 leads to 1 (pictures), 5 to 7
	 * (audio), 6 to 3 (files) and 8 to 9 (video).
	 */
	public int CurMod; //-1 = none, 0 = main menu, 2 = utilities, 4/5/6/8 = choose source, 1/3/7/9 = browsers
    private Display display;
    FlashScreen Flash;
    private Command CmdSelect;
    private Command CmdExit;
    private Command CmdBack;
    private Command CmdPlayTree;
    private Command CmdPlayFolder;
    private Command CmdActions;
    private Command CmdPlayer;
    private Command CmdSearch;
    /**
     * Each menu or folder change replaces LST with a new List, so commandAction compares disp with
     * the current instance, and events from an older list skip the whole disp == LST block.
     */
    public List LST;
    /**
     * A non-empty value means a search is active: ListExtDirX passes it to m_filelist.addEnum, Dir
     * titles the list "Search results", and Back clears it before leaving the folder.
     */
    public String Search;
    /**
     * Eight icon slots are reused by every mode and refilled by LoadIcons. In the main menu Icn1
     * is the pictures icon, in browsers it is the file icon, in utilities the sleeper icon and in
     * the source chooser the phone icon.
     */
    private Image Icn1;
    private Image Icn2;
    private Image Icn3;
    private Image Icn4;
    private Image Icn5;
    private Image Icn6;
    private Image Icn7;
    private Image Icn8;

    /**
     * Device root plus media folder, such as "a/mobile/audio/". CurFolder is appended to it, and
     * every path built here ends with '/' when it is non-empty.
     */
    public String CurRoot;
    /**
     * Second root used by the Mixed source. An empty string means that a single source is being
     * browsed.
     */
    public String XtrRoot;
    /**
     * Set when the user enters a folder whose name starts with '/', which marks an XtrRoot entry.
     * While it is set, listing uses XtrRoot + CurFolder, and it stays set until HndUpFolder climbs
     * back to the top level.
     */
    boolean IsMixed=false;
    public String CurFolder;

    public FileList m_filelist;

    private Alert Alerter;
    public boolean IsBackGround;

    public Screen Screen;
    Save Save;
    public MediaControl AC;
    ImageControl IC;
    
    FileActions FA;
    
    //GUI Screen Classes
	Sleeper Sleeper;
	Stopper Stopper;

    //txtReader
    TextReader_2 textReader;

		
    public SkinController Skin = new SkinController("default",this);
    
    //Preferences
    public boolean AutoRotate;
    public boolean Vibration;
    public boolean Extended;
    public boolean HebFix; //Reverse Hebrew runs in displayed names
    public boolean plRepeat;
    public boolean plShuffle;
    public boolean HebChars;
    public boolean ShowHidden; //Show hidden files on Browsers

    public boolean SmartVol;
    public boolean SmartSeek;
    public boolean Vol20;
    //Preferences - END

    public int plVolume;

    /**
     * Index handed to FScontrol.getFS. LoadMenu checks it with FScontrol.isVaild before the source
     * chooser is shown.
     */
    public int iFS;

    /**
     * Preferences are loaded before anything else runs. The Save object is needed only for that
     * load and is cleared right after it.
     */
    public XploreME() {
		Save = new Save(this);
	    Save.DoLoad();
	    Save = null;

	    // These strings start empty because the browse and Back logic calls length() on them.
	    XtrRoot = "";
	    Search = "";
	    CurFolder = "";

		m_filelist = new FileList(this);
	    
        // CmdExit and the browser commands are created later, in LoadMenu and Dir2, because their
        // labels depend on the mode.
        CmdSelect = new Command("Select",Command.OK,1);
        CmdBack = new Command("Back",Command.BACK,1);
        display = Display.getDisplay(this);
		Flash = new FlashScreen(this);
		// With -1, no case in commandAction's mode switches matches until LoadMenu runs with a
		// real mode.
		CurMod = -1; //No Menu
	   	display.setCurrent(Flash);
	}
  
    public void startApp() {
    	// MIDP's flashBacklight returns false when the application cannot control the backlight,
    	// and in that case IsBackGround becomes true.
    	if (display.flashBacklight(Integer.MAX_VALUE)) {
    		System.out.println("**BACKGROUND OFF*****");
	    	IsBackGround=false;
	    }
	    else {
	    	IsBackGround=true;
	    	System.out.println("**BACKGROUND ON*****");
		}
	    
    	// startApp runs again on every resume, so AC is resumed only after HndOpenAudio has
    	// created it.
    	if (AC != null) AC.plResume();
	}

    public void pauseApp() {
    	if (AC != null)
	    {
	    	// Clears AC.Refresh and calls plGetPausedTime before the pause. Nothing is done here
	    	// if audio was never opened.
	    	AC.Refresh=false;
	    	AC.plGetPausedTime();
	    }
    }
    
    public void destroyApp(boolean unconditional) {
	    // Preferences are written back through a fresh Save before notifyDestroyed. This happens
	    // both when the user exits from the menu and when the platform destroys the MIDlet.
	    Save = new Save(this);
	    Save.DoSave();
	    Save = null;
	    Flash = null;
	    Screen = null;
		notifyDestroyed();
	}
    
    public void commandAction(Command command, Displayable disp)
	{
    	System.out.println("commandAction = " + command.getLabel() + " display = " + disp.getTitle() + " CurMod = " + CurMod);
    	// Each command first drops the previous helper screens (text reader, Screen, Sleeper, file
    	// actions, image control), so none of them survives into the next action. Only the image
    	// case forces a gc, and Stopper and AC are kept.
    	if (textReader != null)
   		{
   			textReader = null;
   		}
    	
    	if (Screen != null) Screen = null;
    	
    	if (Sleeper != null) Sleeper = null;
    	
    	if (FA != null) FA = null;
    	
    	if (IC != null)
    	{
    		IC = null;
        	System.gc();
    	}
    	
    	//First Level View
    	if (command == CmdPlayTree && disp == LST) //Play Tree
    	{
    		Flash.setFullScreenMode(false);
    		display.setCurrent(Flash);
    		Flash.serviceRepaints();
		    Flash.runt(2,"",true);
    	}
    	if (command == CmdPlayFolder && disp == LST) //Play Folder
    	{
    		Flash.setFullScreenMode(false);
    		display.setCurrent(Flash);
    		Flash.serviceRepaints();
		    Flash.runt(2,"",false);
    	}
    	
    	if (command == CmdSearch && disp == LST) //Search
    	{
    		Screen = new Screen(this);
	    	Screen.DoSearchFiles(disp);
    	}
    	
    	// LoadMenu and Dir2 add CmdPlayer only when AC's playlist has items and a current item.
    	if (command == CmdPlayer && disp == LST && AC != null)
    	{
    		Screen = new Screen(this);
    		AC.initUI();
    	}
		
    	if (disp == LST)
    	{
	    	int index = LST.getSelectedIndex();
			if (command == CmdActions) //File Actions
			{
				HndDoActions(index);
			}
		    else if (command == CmdExit)
		    {
		    	// At the main menu, Exit quits unless AC.plStatus is 5, and then Screen.DoExit is
		    	// shown instead. In every other mode Exit (labelled "Main Menu" in browsers) goes
		    	// back to mode 0.
		    	if (CurMod == 0)
	        	{
	        		if (AC != null && AC.plStatus == 5) //player running
	        		{
	        			Screen = new Screen(this);
	        			Screen.DoExit(disp);
	        		}
	        		else destroyApp(true);
	        	}
		    	else 
		    	{
		    		CurMod=0;
		    		LoadMenu();
		    	}
		    }
	    	else if (command == CmdSelect)
	        {
	    		switch (CurMod)
	    		{
		    		case 0: //Main menu
		    			// The index order matches the append order in LoadMenu case 0. For
		    			// example, index 1 ("Audio...") sets mode 5 and index 3 ("Files...") sets
		    			// mode 6.
		    			switch (index)
			        	{
				        	case 0:
				        		CurMod=4;
				        		LoadMenu();
			        		break;
			        		case 1:
			        			CurMod=5;
					        	LoadMenu();
				        	break;
				        	case 2:
			        			CurMod=8;
			        			LoadMenu();
				        	break;
				        	case 3:
				        		CurMod=6;
			            		LoadMenu();
				        	break;
				        	case 4:
			        			CurMod=2;
			        			LoadMenu();
				        	break;
				        	case 5:
			        			Screen = new Screen(this);
				        		Screen.DoOptions(disp);
				        	break;
				        	case 6: //Skin
				        		Skin.skinSelect(LST);
				        	break;
				        	case 7:
			        			Screen = new Screen(this);
				        		Screen.DoAbout(disp);
				        	break;
			        	}
		    		break; //End of main menu
		    		case 1: //Browsers
		    		case 3:
		    		case 7:
		    		case 9:
		    			HndItemSelected(index);
		    		break;
		    		case 2: //Utilities
		    			switch (index)
			        	{
		    				case 0: //Sleeper
		    					Sleeper = new Sleeper(this);
		    				break;
		    				case 1: //Stopper
		    					Stopper = new Stopper(this);
		    				break;
		    			}
		    		break; //End of utilities
	    			case 4: //Choose source
	    			case 5:
	    			case 6:
	    			case 8:
	    				// The chooser mode must be turned into its browser mode first, because
	    				// LoadBrowser switches on CurMod. The index becomes the source: 0 is the
	    				// phone, 1 the card and 2 mixed.
	    				switch (CurMod)
	    				{
		    				case 4:
			    				CurMod=1;
			    			break;
			    			case 5:
			    				CurMod=7;
			    			break;
			    			case 6:
			    				CurMod=3;
			    			break;
			    			case 8:
			    				CurMod=9;
	    					break;
	    				}
						LoadBrowser(index);
	    			break;
			    }
		    }
		    else if (command == CmdBack)
		    {
		    	// A browser first clears the search or climbs a folder, and it returns to the menu
		    	// only when both CurFolder and Search are empty. The files browser starts at
		    	// "mobile/", so its first Back climbs to the device root and the next Back goes to
		    	// the menu.
		    	switch (CurMod)
	    		{
		    		case 1:
			    		if (CurFolder.length() == 0 && Search.length() == 0)
			    		{
			    			CurMod=0;
			    			LoadMenu();
			    		}
			    		else HndUpFolder();
		    		break;
		    		case 2:
		    		case 4:
		    		case 6:
		    		case 8:
		    			System.out.println("back to Main Menu");
		    			CurMod=0;
		    			LoadMenu();
		    		break;
		    		case 3:
			    		if (CurFolder.length() == 0 && Search.length() == 0)
			    		{
			    			CurMod=0;
			    			LoadMenu();
			    		}
			    		else HndUpFolder();
		    		break;
		    		case 5:
		    			System.out.println("back to sound player");
		    			CurMod=0;
		    			LoadMenu();
		    		break;
		    		case 7:
		    			if (CurFolder.length() == 0 && Search.length() == 0)
			    		{
			    			CurMod=0;
			    			LoadMenu();
			    		}
			    		else HndUpFolder();
		    		break;
	    			case 9:
	    				if (CurFolder.length() == 0 && Search.length() == 0)
			    		{
		    				CurMod=0;
			    			LoadMenu();
			    		}
			    		else HndUpFolder();
	    			break;
	    		}
		    }
		}
	}
	
	/**
	 * The raw name comes from m_filelist, not from the row text, because displayed names can lose
	 * their extension and be reordered by HebrewRev.
	 */
	void HndItemSelected(int index)
	{
		String item = m_filelist.getItem(index);
		int Att = CheckAtt(item);
		
		switch (Att)
		{
		// Type 0 covers any name without a recognized extension, and it is opened in the text
		// reader with the full folder path.
		case 0: //other file: open as text
			textReader = new TextReader_2(this,LST);
			textReader.openReader(CurRoot + CurFolder, item);
		break;
		case 18: //Video
		case 19: //Video
		case 4: //AU File
		case 5:	
		case 6:	
		case 7:	
		case 8:	
		case 9: //AU File END
		case 10://Video
			// Audio and video both go through Flash.runt with mode 2 and the selected name, while
			// pictures below use mode 1.
			Flash.setFullScreenMode(false);
    		display.setCurrent(Flash);
    		Flash.serviceRepaints();
		    Flash.runt(2,item,false);
	    break;
		case 11: //Picture
		case 12:
		case 13:
		case 14:
			Flash.setFullScreenMode(false);
    		display.setCurrent(Flash);
    		Flash.serviceRepaints();
		    Flash.runt(1,item,false);
		break;
		case 1: //Folder
			HndDownFolder(item);
		break;
		case 3: //up
			HndUpFolder();
		break;
		// Code 15 selects the second-to-last row, which is the last entry before the appended "Go
		// to top" row. Code 16 selects row 1, just after the inserted "Go to bottom" row.
		case 15: //bottom link
			LST.setSelectedIndex(LST.size()-2,true);
		break;
		case 16: //top link
			LST.setSelectedIndex(1,true);
		break;
		}
	}

	/**
	 * Chooses the folder and name for the playlist. At the mixed top level both roots are passed,
	 * joined by '|'. A name starting with '/' is an XtrRoot entry, so XtrRoot is used and the
	 * marker is stripped. For example, CurFolder "rock/" and item "/song.mp3" give
	 * "b/mobile/audio/rock/" and "song.mp3".
	 */
	public void HndOpenAudio(String item, boolean Tree)
	{
		int pl;
		try
		{
			Screen = new Screen(this);
			if (AC == null) AC = new MediaControl(this);
			if (XtrRoot.length() != 0)
			{
				if (CurFolder=="")
				{
					pl = AC.PL.InitFileList(CurRoot + "|" + XtrRoot,item,Tree);
				}
				else if (CurFolder.length()>0 && item.startsWith("/"))
				{
					pl = AC.PL.InitFileList(XtrRoot + CurFolder,item.substring(1),Tree);
				}
				else if (IsMixed && item.length()==0)
				{
					pl = AC.PL.InitFileList(XtrRoot + CurFolder,"",Tree);
				}
				else pl = AC.PL.InitFileList(CurRoot + CurFolder,item,Tree);
			}	
			else pl = AC.PL.InitFileList(CurRoot + CurFolder,item,Tree);
			// -1 only logs an error. -2 starts AC with an empty name, and any other value is an
			// index passed to AC.PL.GetItem.
			if (pl==-1)
			{
				System.out.println("****Error creating PL!");
			}
			else if (pl==-2)
			{
				AC.plInit("");
			}
			else AC.plInit(AC.PL.GetItem(pl));
		}
		catch(Exception e) {System.out.println("Catch Exp in HndOpenAudio : " + e.getMessage());}
	}
	
	public void HndOpenImage(String item)
	{
		// An existing IC is reused, and Screen is created only if commandAction has not left one
		// in place.
		if (IC == null) IC = new ImageControl(this);
		if (Screen == null) Screen = new Screen(this);
		IC.Init(item);
	}
	
	public void HndDoActions(int index)
	{
		String item = m_filelist.getItem(index);
		int att = CheckAtt(item);
		String mPath;

		// The up row and the two link rows get no file actions.
		if (att == 3 || att == 15 || att == 16) return;
		FA = new FileActions (this, LST);
		// A '/' prefix marks an XtrRoot entry, so the path switches root and the marker is
		// removed. For example, "/a.txt" in folder "x/" gives path XtrRoot + "x/" and name
		// "a.txt".
		if (item.startsWith("/")) mPath=XtrRoot+CurFolder;
		else mPath=CurRoot+CurFolder;
		if (item.startsWith("/")) FA.InitMenu(mPath, item.substring(1));
		else FA.InitMenu(mPath, item);
	}
	
	void HndDownFolder(String item)
	{
		Search = "";
        // Folder names end with '/', so appending keeps CurFolder slash-terminated: "mobile/" +
        // "music/" gives "mobile/music/". Entering any folder ends the search.
        if (!item.startsWith("/")) CurFolder += item;
		else
        {
            IsMixed=true;
			CurFolder += item.substring(1);
		}
		Dir();
	}
	
	void HndUpFolder()
	{
		String Buf;
		int i;
		// While a search is active, Up only clears it and relists the same folder.
		if (Search.length()>0)
		{
			Search = "";
		}
		else
		{
			// Drops the last segment. For "mobile/music/", Buf is "mobile/music", its last '/' is
			// at 6, and CurFolder becomes "mobile/". A single segment becomes "" and leaves mixed
			// mode. This needs CurFolder to be non-empty, which the Back handler and the ".." row
			// ensure.
			Buf = CurFolder.substring(0,CurFolder.length()-1);
			i = Buf.lastIndexOf('/');
			if (i == -1)
			{
				CurFolder = "";
				if (IsMixed) IsMixed = false;
			}
			else CurFolder = CurFolder.substring(0,i+1);
		}
		Dir();
	}
	
	public void LoadMenu()
	{
		Search = "";
		// Icons are loaded before the switch because every append below reads the Icn fields for
		// the current mode.
		LoadIcons();
		switch (CurMod)
		{
	    	case 0: //Menu
	    		LST = new List("XploreME!", List.IMPLICIT);
	    		LST.append("Pictures...", Icn1);
	    		LST.append("Audio...", Icn2);
	    		LST.append("Video...", Icn6);
	    		LST.append("Files...", Icn3);
	    		LST.append("Utilities", Icn7);
	    		LST.append("Options", Icn4);
	    		LST.append("Skin", Icn8);
	    		LST.append("About", Icn5);
            	CmdExit = new Command("Exit", Command.EXIT, 1);
                LST.addCommand(CmdExit);
	    	break;
	    	case 2: //Utilities
	    		LST = new List("Utilities", List.IMPLICIT);
	    		LST.append("Sleeper", Icn1);
	    		LST.append("Stopper", Icn2);
	    		LST.addCommand(CmdBack);
	    	break;
	    	case 4: //Choose source
	    	case 5:
	    	case 6:
	    	case 8:
	    		int card = 0;
	    		int phone = 0;
	    		// When the file system index is not usable, the method falls back to the main menu
	    		// and shows a notice over it. It returns before the tail below, so the commands
	    		// are not added a second time.
	    		if (!FScontrol.isVaild(iFS))
	    		{
	    			CurMod=0;
	    			LoadMenu();
	    			if (Screen == null) Screen = new Screen(this);
	        		Screen.DoNoPrem(LST);
		    		return;
	    		}
	    		FileSystem fs = null;
        		try
        		{
        			fs = FScontrol.getFS(iFS);
        			// Free space is shown in whole units of 1,000,000 bytes, truncated, so
        			// 2,500,000 bytes shows as 2 Mb. A failed open leaves its count at 0, and an
        			// exception leaves any count not yet read at 0.
        			if (fs.open("a/")) phone = (int) (fs.availableSize() / 1000000L);
        			fs.close();
        			if (fs.open("b/")) card = (int) (fs.availableSize() / 1000000L);
        			fs.close();
        		}
        		catch (Exception e) {if (fs != null) fs.close();fs=null;}
	    		LST = new List("Choose Source", List.IMPLICIT);
	    		LST.append("Phone's Memory\n" + phone + " Mb free", Icn1);
	    		LST.append("Storage Card\n" + card + " Mb free", Icn2);
	    		if (CurMod != 6) //no mixed source for the file browser
	    		{
	    			LST.append("Mixed\n" + (phone + card) + " Mb free", Icn3);
	    		}
	    		LST.addCommand(CmdBack);
        	break;
		}
		LST.addCommand(CmdSelect);
		
		CmdPlayer = null;
		// "Return to player" is offered only when a playlist with a current item exists.
		if (AC != null && AC.PL != null && AC.PL.TotalItems>0 && AC.PL.CurItem > -1)
		{
			CmdPlayer = null;
			CmdPlayer = new Command("Return to player", Command.SCREEN, 1);
			LST.addCommand(CmdPlayer);
		}
		
	    LST.setSelectCommand(CmdSelect);
	    LST.setCommandListener(this);
	    display.setCurrent(LST);
	}
	
	/**
	 * src is the chooser row: 0 is the phone ("a/"), 1 the card ("b/"), and anything else is
	 * mixed, with "a/" as CurRoot and "b/" as XtrRoot. The files browser has no mixed row, so it
	 * gets only 0 or 1, and it starts inside "mobile/" under the device root.
	 */
	void LoadBrowser(int src)
	{
		IsMixed=false;
		LoadIcons();
		CurFolder="";
		switch (CurMod)
		{
			case 1: //Pictures
				if (src == 1) //Storage Card
		        {
	        		CurRoot = "b/mobile/picture/";
	        		XtrRoot = "";
				}
				else if (src==0) //Phone's Memory
				{
	        		CurRoot = "a/mobile/picture/";
	        		XtrRoot = "";
				}
				else //Mixed
				{
	        		CurRoot = "a/mobile/picture/";
	        		XtrRoot = "b/mobile/picture/";
				}
				break;
			case 3: //Files
			{
				if (src == 1) //Storage Card
	        	{
	        		CurRoot = "b/";
	        		CurFolder = "mobile/";
	        		XtrRoot = "";
				}
				else if (src == 0) //Phone's Memory
				{
	        		CurRoot = "a/";
	        		CurFolder = "mobile/";
	        		XtrRoot = "";
				}
			}
			break;
			case 7: //Audio
			{
				if (src == 1) //Storage Card
	        	{
	        		CurRoot = "b/mobile/audio/";
	        		XtrRoot = "";
				}
				else if (src==0) //Phone's Memory
				{
	        		CurRoot = "a/mobile/audio/";
	        		XtrRoot = "";
				}
				else //Mixed
				{
	        		CurRoot = "a/mobile/audio/";
	        		XtrRoot = "b/mobile/audio/";
				}
			}
			break;
			case 9: //Video
			{
				if (src == 1) //Storage Card
	        	{
	        		CurRoot = "b/mobile/video/";
	        		XtrRoot = "";
				}
				else if (src == 0) //Phone's Memory
				{
	        		CurRoot = "a/mobile/video/";
	        		XtrRoot = "";
				}
				else //Mixed
				{
	        		CurRoot = "a/mobile/video/";
	        		XtrRoot = "b/mobile/video/";
				}
			}
			break;
		}
		Dir();
	}
	
	void LoadIcons()
	{
			// Every slot is cleared first so no icon from the previous mode survives. An
			// IOException leaves the remaining slots null, and List.append accepts a null image.
			Icn1 = null;
			Icn2 = null;
			Icn3 = null;
			Icn4 = null;
			Icn5 = null;
			Icn6 = null;
			Icn7 = null;
			Icn8 = null;

	    	try
	    	{
		    	switch (CurMod)
		    	{
	    			case 0:
	    				Icn1 = Image.createImage("/icons/pictures.png");
	    				Icn2 = Image.createImage("/icons/audios.png");
	    				Icn3 = Image.createImage("/icons/files.png");
	    				Icn4 = Image.createImage("/icons/options.png");
	    				Icn5 = Image.createImage("/icons/about.png");
	    				Icn6 = Image.createImage("/icons/videos.png");
						Icn7 = Image.createImage("/icons/utilities.png");
						Icn8 = Image.createImage("/icons/skin.png");
	    			break;
	    			case 1:
	    			case 3:
	    			case 7:
	    			case 9:
	    				Icn1 = Image.createImage("/icons/file.png");
	    				Icn2 = Image.createImage("/icons/picture.png");
	    				Icn3 = Image.createImage("/icons/audio.png");
	    				Icn4 = Image.createImage("/icons/folder.png");
	    				Icn5 = Image.createImage("/icons/top.png");
	    				Icn6 = Image.createImage("/icons/bottom.png");
	    				Icn7 = Image.createImage("/icons/video.png");
	    			break;
	    			case 2:
	    				Icn1 = Image.createImage("/icons/sleeper.png");
	    				Icn2 = Image.createImage("/icons/stopper.png");
	    			break;
	    			case 4:
	    			case 5:
	    			case 6:
	    			case 8:
	    				Icn1 = Image.createImage("/icons/phone.png"); //a
	    				Icn2 = Image.createImage("/icons/card.png"); //b
	    				Icn3 = Image.createImage("/icons/mixed.png"); //mixed
	    			break;
		    	}
	    	}
	    	catch (IOException e) {}
	}

	/**
	 * Case-insensitive suffix test where order matters: a trailing '/' wins, then the extensions,
	 * then "..", then the two link markers. For example, "Song.MP3" gives 4, "Photos/" gives 1 and
	 * "readme" gives 0. Codes 2 and 17 are never returned.
	 */
	public int CheckAtt(String Item)
	{
		int rtInt=0; //other file
        Item = Item.toLowerCase();
		if (Item.endsWith("/")) rtInt=1; //Folder
		else if (Item.endsWith(".mp3")) rtInt=4;
        else if (Item.endsWith(".jpg")) rtInt=12;
        else if (Item.endsWith(".gif")) rtInt=11;
        else if (Item.endsWith(".png")) rtInt=14;
        else if (Item.endsWith(".xmef") || Item.endsWith(".xmei")) rtInt=13;
        else if (Item.endsWith(".wma") || Item.endsWith(".ra")) rtInt=5;
        else if (Item.endsWith(".wav")) rtInt=6;
        else if (Item.endsWith(".mid")) rtInt=7;
        else if (Item.endsWith(".amr")) rtInt=8;
        else if (Item.endsWith(".m4a") || Item.endsWith(".3ga")) rtInt=9;
        else if (Item.endsWith(".mp4")) rtInt=10;
		else if (Item.endsWith(".wmv") || Item.endsWith(".rv")) rtInt=18;
		else if (Item.endsWith(".3gp")) rtInt=19;
		else if (Item.endsWith("..")) rtInt=3;
        else if (Item.compareTo("///top")==0) rtInt=16;
        else if (Item.compareTo("///bot")==0) rtInt=15;
		return rtInt;
	}
	
	/**
	 * When HebFix is set, runs of Hebrew letters are reversed and other runs keep their character
	 * order. If the first character is Hebrew, the string is walked from its end, so the order of
	 * the runs is reversed as well. Otherwise it is walked forward and each Hebrew run is reversed
	 * in place, so "ab " followed by letters L1 L2 becomes "ab " followed by L2 L1.
	 */
	public String HebrewRev(String Item)
		{
			if (!HebFix) return Item;
			if (Item.length()<1) return Item;
			int hbb=0;
			int Pos=0;
			char Ch;
			String Fixed="";
			Ch=Item.charAt(Pos);

			if (Ch>=1488 && Ch<=1514) //first letter hb?
			{
					Pos=Item.length()-1;
					hbb=Pos;
					while (Pos>-1)
					{
						//Skip until non-Hebrew
						while (Pos>-1)
						{
			                Ch = Item.charAt(Pos);
			                // Codes 32 and 45 (space and hyphen) count as part of a Hebrew run, so
			                // a multi-word Hebrew name reverses as a whole.
			                if (!(Ch>=1488 && Ch<=1514) && Ch != 32 && Ch != 45) break;
			                Pos--;
						}
						//Add skipped hebrew
						if (hbb>-1)
						{
							for (int i=hbb;i>Pos;i--) Fixed += Item.charAt(i);
						}
						// hbb marks the end of the next run to copy. Pos steps past the character
						// that stopped the scan.
						hbb=Pos;Pos--;
		
		                //Skip until Hebrew
						while (Pos>-1)
						{
		                    Ch = Item.charAt(Pos);

		                    if (Ch>=1488 && Ch<=1514) break;
							Pos--;
						}

						//Add skipped non-hebrew
						if (hbb>-1)
						{
							if (Item.charAt(Pos+1)==32) Pos++;//Fix for space before non hebrew
							Fixed += Item.substring(Pos+1,hbb+1);
						}
						hbb = Pos;
					}
			}
			else
			{
				Pos=0;
				hbb=0;
				while (Pos<Item.length())
				{
						//Skip non-Hebrew
						while (Pos<Item.length())
						{
			                Ch = Item.charAt(Pos);
			                if (Ch>=1488 && Ch<=1514) break;
							Pos++;
						}
						// Copies the non-Hebrew run unchanged, from hbb up to the first Hebrew
						// letter.
						if (hbb<Item.length()) Fixed += Item.substring(hbb,Pos);
						hbb = Pos;Pos++;
		                //Skip Hebrew
						while (Pos<Item.length())
						{
			                Ch = Item.charAt(Pos);
			                if (!(Ch>=1488 && Ch<=1514) && Ch != 32 && Ch != 45) break;
							Pos++;
						}
		                if (hbb<Item.length()) //continue
		                {
		                	if (Item.charAt(Pos-1) == 32) Pos--; //next char is space, fix it.
		                	for (int i=Pos-1;i>=hbb;i--) Fixed += Item.charAt(i);
		                }
		                hbb = Pos;
				}
				return Fixed;
			}
			return Fixed;
		}

	/**
	 * A row is added only when its type suits the browser. Audio appears in the audio and files
	 * browsers, video in the video, audio and files browsers, pictures in the pictures and files
	 * browsers, and other files only in the files browser. Displayed names drop the extension:
	 * picture names lose 4 characters, xmef/xmei names lose 5, and audio and video names are cut
	 * at the last '.'.
	 */
	void HndAddItem(String Item, int Att, boolean IsX)
	{
		switch (Att)
		{
			case 0: //other file
				if (CurMod == 3)
				{
					LST.append(HebrewRev(Item), Icn1);
					LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				}
			break;
			case 1: //Folder
				// The trailing '/' is removed from the display only; HndDownFolder gets the raw
				// name with the slash.
				LST.append(HebrewRev(Item.substring(0,Item.length()-1)), Icn4);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 3: //CurFolder up- ".."
				System.out.println("..");
                LST.append("..", Icn4);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 4: //AU File
			case 5:	
			case 6:	
			case 7:	
			case 8:	
			case 9: //AU File END
				if (CurMod != 7 && CurMod != 3) break;
				LST.append(HebrewRev(Item.substring(0,Item.lastIndexOf('.'))), Icn3);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 10: //Video (mp4)
			case 18: //wmv, rv
			case 19: //3gp
				if (CurMod != 9 && CurMod != 7 && CurMod != 3) break;
				LST.append(HebrewRev(Item.substring(0,Item.lastIndexOf('.'))), Icn7);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 11: //Picture
			case 12:
			case 14:
				if (CurMod != 1 && CurMod != 3) break;
				LST.append(HebrewRev(Item.substring(0,Item.length()-4)), Icn2);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 13: //xmef, xmei
				if (CurMod != 1 && CurMod != 3) break;
				LST.append(HebrewRev(Item.substring(0,Item.length()-5)), Icn2);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			break;
			case 15: //bottom link, then falls through to add the top link
				LST.append("Go to top", Icn5);
				LST.setFont(LST.size()-1,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
			case 16: //top link
				LST.insert(0,"Go to bottom", Icn6);
				LST.setFont(0,Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				// Ends with row 1 selected, which is the first entry after the inserted "Go to
				// bottom" row.
				LST.setSelectedIndex(LST.size()-1,true);
				LST.setSelectedIndex(1,true);
			break;
		}
	}
	
	public void Dir() //Open File Browser
	{
		System.out.println("Dir: " + CurRoot + CurFolder);
		// m_filelist is emptied and LST is replaced before the splash screen is shown, and the
		// work is then handed to Flash.runt with mode 0. Dir2 is what fills the list and puts it
		// on screen.
		m_filelist.clearList();

		if (Search.length()>0) LST = new List("Search results",List.IMPLICIT);
		else LST = new List("Browser", List.IMPLICIT);
		Flash.setFullScreenMode(false);
    	display.setCurrent(Flash);
    	Flash.serviceRepaints();
		Flash.runt(0,"",false);
	}
	
	public void Dir2()
	{
		// The rows are filled first, and the commands are attached afterwards.
		ListExtDirX();

		CmdPlayTree = null;
		CmdPlayFolder = null;
		CmdActions = null;
		
		// The command objects are recreated on every listing because their labels depend on Search
		// and CurMod.
		CmdActions = new Command("File Actions", Command.SCREEN, 6);
		CmdSearch = null;
		if (Search.length()>0) CmdSearch = new Command("New Search", Command.SCREEN, 2);
		else CmdSearch = new Command("Search", Command.SCREEN, 2);
		
		CmdPlayer = null;
		if (AC != null && AC.PL != null && AC.PL.TotalItems>0 && AC.PL.CurItem > -1)
		{
			CmdPlayer = new Command("Return to player", Command.SCREEN, 1);
			LST.addCommand(CmdPlayer);
		}
		
		// Labelled "Main Menu", but commandAction handles it through the CmdExit branch, which
		// returns to mode 0 outside the main menu.
		CmdExit = new Command("Main Menu", Command.SCREEN, 3);
		
		LST.addCommand(CmdSelect);
		LST.addCommand(CmdBack);
		
		if (CurMod == 7) //Audio- Play all folder, Play whole Tree
		{
			CmdPlayTree = new Command("Play Tree", Command.SCREEN, 4);
			CmdPlayFolder = new Command("Play Folder", Command.SCREEN, 5);
			LST.addCommand(CmdPlayTree);
			LST.addCommand(CmdPlayFolder);
		}
		
		LST.addCommand(CmdExit);
		LST.addCommand(CmdSearch);
		LST.addCommand(CmdActions);
		
	    LST.setSelectCommand(CmdSelect);
	    LST.setCommandListener(this);
	    display.setCurrent(LST);
	}


	//File Picker Procedure
	private Enumeration Enm;

	/**
	 * Returns null on any exception, and ListExtDirX passes that result straight to
	 * m_filelist.addEnum. Hidden entries are listed according to ShowHidden.
	 */
	public Enumeration FClist(String path)
	{
		try
        {
			FileSystem fs = FScontrol.getFS(iFS);
			fs.open(path);
			return fs.list(ShowHidden);
        }
        catch (Exception e) {
        	System.out.println("Catch Exp in FClist: " + e.getMessage());
        	return null;
        }
	}

    boolean ListExtDirX()
    {
		Enm=null;
		// In mixed mode the current folder lies under XtrRoot, so it is listed from there.
		if (!IsMixed) Enm = FClist(CurRoot + CurFolder);
		else Enm = FClist(XtrRoot + CurFolder);

		m_filelist.addEnum(Enm,IsMixed,Search);
		// At the mixed top level the second root is listed too, and its names are added with the
		// flag set to true.
		if (XtrRoot.length()>0 && CurFolder.length() == 0)
		{
			Enm = FClist(XtrRoot);
			m_filelist.addEnum(Enm,true,Search);
		}
		String Item = null;
		Enm = null;
		int p = 0,size = 0;

		//check for top link
		if (LST.size()>7)
		{
			HndAddItem("",16,false);
		}
		//check for .. file
		if (CurFolder.length()!=0)
		{
			// The ".." row appears only below the top level, which is why Back with an empty
			// CurFolder goes to the menu instead.
			HndAddItem("..",3,false);//..
			m_filelist.m_hasUpFolder=true;
		}
		
		size = m_filelist.m_folders.size();
		for (p=0; p<size; p++)
		{
			Item = (String)m_filelist.m_folders.elementAt(p);
			HndAddItem(Item,1,false);//folder
		}
		
		size = m_filelist.m_files.size();
		for (p=0; p<size; p++)
		{
			Item = (String)m_filelist.m_files.elementAt(p);
			HndAddItem(Item,CheckAtt(Item),false);//file
		}
		
		//navigation links for long lists
		if (LST.size()>7)
		{
			HndAddItem("",15,false);
		}
		return true;
    }
    //File Picker Procedure End ////


    public void DoAlert(String title, String msg)
    {
    	// Stays on screen until dismissed. With no next displayable given, MIDP returns to the
    	// previous screen afterwards.
    	Alerter = new Alert(title, msg, null, AlertType.INFO);
    	Alerter.setTimeout(Alert.FOREVER);
        display.setCurrent(Alerter);
    }
    
    public void InitXme(int mode) //1 = start the Sleeper
    {
    	// Resets the browse location to the phone root before the menu is built. Mode 1 also
    	// starts a Sleeper at once.
    	CurRoot = "a/";
    	CurFolder="";
        LoadMenu();
    	if (mode == 1)
		{
			Sleeper = new Sleeper(this);
		}
    }
}
