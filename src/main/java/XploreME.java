/*
 * Runs a MIDP file browser whose screens are chosen by the integer mode: a main menu, a utilities
 * menu, a storage-source picker for each media kind, and a directory browser for each media kind.
 * commandAction is the listener for every list built in showMode and populateBrowser. It reads
 * mode and the selected row, updates mode and the path fields (basePath, altPath, currentPath,
 * altRoot, searchText), then rebuilds browseList through showMode or refreshBrowser.
 * refreshBrowser only empties the file list and hands job 0 to the splash canvas, while
 * populateBrowser fills browseList from the drive listing and attaches the browse commands.
 * Opening files is also handed to the splash canvas, as job 1 for images and job 2 for media, and
 * settings are loaded in the constructor and saved in destroyApp.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements CommandListener so that each list built here reports its commands to commandAction.
 */
public class XploreME extends MIDlet implements CommandListener {

    /**
     * Screen state read by commandAction, showMode, loadIcons, addItem and setStoragePaths: -1
     * during the splash, 0 main menu, 2 utilities, 4, 5, 6 and 8 the source pickers for pictures,
     * audio, files and video, and 1, 7, 3 and 9 the matching browse modes.
     */
    public int mode;
    private Display display;
    private SplashCanvas splashCanvas;
    private Command selectCommand;
    private Command exitCommand;
    private Command backCommand;
    private Command playTreeCommand;
    private Command playFolderCommand;
    private Command fileActionsCommand;
    private Command returnToPlayerCommand;
    private Command searchCommand;
    /**
     * The list on screen. showMode and refreshBrowser replace it with a new List each time, so
     * commandAction compares the Displayable it receives with this field to tell that an event
     * came from the live list.
     */
    public List browseList;
    /**
     * Filter passed to FileList.collectEntries. A non-empty value turns the browser into search
     * results, and goUp clears it before it leaves the folder.
     */
    public String searchText;
    /**
     * Icon slots reused per mode by loadIcons. In browse modes iconPictures holds the plain-file
     * icon, iconAudio the picture icon, iconFiles the audio icon, iconOptions the folder icon,
     * iconAbout and iconVideo the top and bottom markers, and iconUtilities the video icon.
     */
    private Image iconPictures;
    private Image iconAudio;
    private Image iconFiles;
    private Image iconOptions;
    private Image iconAbout;
    private Image iconVideo;
    private Image iconUtilities;
    private Image iconSkin;
    /**
     * Root prefix of the chosen drive, such as "a/mobile/audio/" for audio on the phone memory.
     * The browsed folder is basePath + currentPath unless altRoot is set.
     */
    public String basePath;
    /**
     * Second root, filled only by the Mixed choice (for example "b/mobile/audio/") and empty
     * otherwise. populateBrowser merges its listing into the root view when it is non-empty.
     */
    public String altPath;
    /**
     * True while currentPath lies under altPath. It is set when an entry with a leading "/" is
     * opened, and cleared by setStoragePaths or when goUp reaches the root.
     */
    boolean altRoot = false;
    /**
     * Path below the root in which each folder ends in "/", such as "music/live/". An empty string
     * means the root.
     */
    public String currentPath;
    /**
     * Holds the folders and files of the current listing. refreshBrowser clears it,
     * populateBrowser fills it through collectEntries, and commandAction reads it by row index.
     */
    public FileList fileList;
    public boolean inBackground;
    public MenuScreens menuScreens;

    public PlaybackController playbackController;
    ImageViewer imageViewer;

    private FileActionMenu fileActionMenu;    
    private SleepTimerScreen sleepScreen;
    private FileViewerScreen fileViewer;
    /**
     * Created by a field initializer, so it exists before the constructor body loads the settings.
     */
    public SkinLoader skinManager = new SkinLoader("default",this);
    public boolean driveEEnabled;
    public boolean autoRotate;
    public boolean vibrate;
    public boolean jpgScalingSupported;
    public boolean hebrewFix;
    public boolean playlistRepeat;
    public boolean shuffleEnabled;
    public boolean hebrewCharset;
    public boolean showHidden;
    public boolean smartVolume;
    public boolean smartSeek;
    public boolean vol20;
    public int volume;
    /**
     * Backend selector passed to PluginFactory, both for the availability check and for every file
     * handle.
     */
    public int fileSystem;
    /**
     * Ordering strings read with charAt 0 to 3, so each one must hold at least four letters. Index
     * 0 orders the main menu with p, s, v and f. Indexes 1, 2, 3 and 4 order the source lists for
     * pictures, audio, video and files with a, b, m and e.
     */
    public String[] menuOrders;
    /**
     * When set, moveLetterFirst moves the chosen main-menu entry to the front of menuOrders[0].
     * prioritizeSourceMenu does the same for the source lists.
     */
    public boolean prioritizeMainMenu;
    public boolean prioritizeSourceMenu;

    /**
     * Settings are loaded before the fields they may set are used. The splash stays up with mode
     * -1 until the first menu is built.
     */
    public XploreME() {
        new SettingsStore(this).loadSettings();
        
        altPath = "";
        searchText = "";
        currentPath = "";
        
        fileList = new FileList(this);
        // Select and Back are created once and reused on every list. Exit and the browse commands
        // are recreated each time a list is built.
        selectCommand = new Command("Select", Command.OK, 1);
        backCommand = new Command("Back", Command.BACK, 1);
        display = Display.getDisplay(this);
        mode = -1;
        splashCanvas = new SplashCanvas(this);

        display.setCurrent(splashCanvas);
    }

    public void startApp() {
        // inBackground is set to the opposite of what flashBacklight reports.
        if (display.flashBacklight(Integer.MAX_VALUE)) {
            System.out.println("**BACKGROUND OFF*****");
            inBackground = false;
        } else {
            inBackground = true;
            System.out.println("**BACKGROUND ON*****");
        }

        // When a controller exists it is told to resume. pauseApp has already cleared running and
        // set mediaTime before this call.
        if (playbackController != null) {
            playbackController.resume();
        }
    }

    public void pauseApp() {
        if (playbackController != null) {
            // Clears running and sets mediaTime to 0 before reading the player. A missing player,
            // or one not in the STARTED state, therefore records position 0, while a playing one
            // records its getMediaTime value in microseconds.
            playbackController.running = false;
            playbackController.mediaTime = 0;
            Player mediaPlayer = playbackController.player;
            if (mediaPlayer != null) if (mediaPlayer.getState() == Player.STARTED) {
                playbackController.mediaTime = mediaPlayer.getMediaTime();
                System.out.println("[PLAYER] Pause Time : " + String.valueOf(playbackController.mediaTime));
            }
        }
    }

    public void destroyApp(boolean unconditional) {

        // Settings are written before references are dropped and the MIDlet reports itself
        // destroyed. commandAction also reaches this method through Exit, with unconditional set
        // to true.
        new SettingsStore(this).saveSettings();

        splashCanvas = null;

        menuScreens = null;
        notifyDestroyed();
    }

    /**
     * The parameter display shadows the Display field, so the field is reached as this.display.
     * The parameter is the screen that raised the command.
     */
    public void commandAction(Command c, Displayable display) {
        System.out.println("commandAction = " + c.getLabel() + " display = " + display.getTitle() + " CurMod = " + mode);

        // Each command first drops references to screens it may have opened before, so only a
        // screen created below stays reachable. An open image viewer is released and the garbage
        // collector is asked to run.
        fileViewer = null;
        menuScreens = null;
        sleepScreen = null;
        fileActionMenu = null;

        if (imageViewer != null) {
            imageViewer = null;
            System.gc();
        }

        if (c == playTreeCommand && display == browseList) {
            // Play Tree and Play Folder put the splash on screen, force a paint, then schedule job
            // 2 with no file name. The last argument is true for the tree and false for the
            // folder.
            splashCanvas.setFullScreenMode(false);
            this.display.setCurrent(splashCanvas);
            splashCanvas.serviceRepaints();
            splashCanvas.schedule(2,"", true);
        }

        if (c == playFolderCommand && display == browseList) {
            splashCanvas.setFullScreenMode(false);
            this.display.setCurrent(splashCanvas);
            splashCanvas.serviceRepaints();
            splashCanvas.schedule(2,"", false);
        }
        
        if (c == searchCommand && display == browseList) {   //Send "search" to the Menu Handler
            menuScreens = new MenuScreens(this);
            menuScreens.showSearch(display);
        }

        // Rebuilds menuScreens and asks the controller to redraw its screen. Nothing happens when
        // no controller exists.
        if (c == returnToPlayerCommand && display == browseList) {
            if (playbackController != null) {
                menuScreens = new MenuScreens(this);
                playbackController.refreshScreen();
            }
        }

        // These checks are not chained to the ones above with else. The commands handled above
        // match none of the branches below, so only one action runs.
        if (display == browseList) {            
            int selected = browseList.getSelectedIndex();

            // File Actions ignores the top and bottom markers (16 and 15) and the parent row (3).
            // An entry that begins with "/" belongs to altPath, so its slash is removed and
            // altPath becomes the folder root. For example "/song.mp3" under Mixed opens actions
            // on "song.mp3" in altPath + currentPath.
            if (c == fileActionsCommand) {
                String entry = fileList.getEntry(selected);

                int type = fileType(entry);
                if (type == 15 || type == 16 || type ==3) return;

                fileActionMenu = new FileActionMenu(this,browseList);

                if (!entry.startsWith("/"))
                    fileActionMenu.showMenu(basePath + currentPath,entry);
                else
                    fileActionMenu.showMenu(altPath + currentPath,entry.substring(1));
            } else
            if (c == exitCommand) {
                if (this.mode == 0) {
                    if (playbackController != null) {
                        // In the main menu, Exit asks for confirmation while the player plays and
                        // exits right away otherwise. In other modes the same command reads "Main
                        // Menu" and returns there.
                        if (playbackController.playState == PlaybackController.MEDIA_PLAYING) {
                            menuScreens = new MenuScreens(this);
                            menuScreens.showExitConfirm(display);
                            return;
                        } else {
                            destroyApp(true);
                        }
                    } else {
                        destroyApp(true);
                    }
                } else {
                    mode = 0;
                    showMode();
                }
            } else
            if (c == selectCommand) {
                // Select is read by mode, and in every mode the selected row index decides the
                // action.
                switch (mode) {
                    case 0: {
                        // Items 0 to 3 are the media entries in menuOrders[0] order, so they are
                        // matched by label. The fixed items 4 to 7 keep their indexes only if each
                        // of the first four letters produced an entry.
                        switch (selected) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                {
                                    String str = browseList.getString(selected);
                                    char letter = '0';
                                    if (str.startsWith("Pictures...")) {
                                        letter = 'p';
                                        mode = 4;
                                        showMode();
                                    } else if (str.startsWith("Audio...")) {
                                        letter = 's';
                                        mode = 5;
                                        showMode();
                                    }  else if (str.startsWith("Video...")) {
                                        letter = 'v';
                                        mode = 8;
                                        showMode();
                                    } else if (str.startsWith("Files...")) {
                                        letter = 'f';
                                        mode = 6;
                                        showMode();
                                    }
                                    // If no label matched, letter stays '0'.
                                    moveLetterFirst(0,letter);
                                }
                                break;
                            // Row 4 is Utilities, 5 Options, 6 Skin and 7 About, as appended by
                            // showMode in mode 0. Options and About open through a new
                            // MenuScreens, and Skin hands the current list to the skin loader.
                            case 4:
                                {
                                    mode = 2;
                                    showMode();
                                }
                                break;
                            case 5:
                                {
                                    menuScreens = new MenuScreens(this);
                                    menuScreens.showOptions(display);
                                }
                                break;
                            case 6:
                                {
                                    skinManager.showSkinList(browseList);
                                }
                                break;
                            case 7:
                                {
                                    menuScreens = new MenuScreens(this);
                                    menuScreens.showAbout(display);
                                }
                                break;
                        }
                    } break;
                    // All four browse modes share one handler, and the type that fileType gives
                    // the entry picks the action.
                    case 1: //browse pictures
                        case 3: //browse files
                        case 7: //browse audio
                        case 9:
                            { //browse video
                            String str = fileList.getEntry(selected); //collect the selected entry from the file list
                            int typ = fileType(str);
                            switch (typ) {
                                // Type 16 moves the highlight to row 1 and type 15 to the row
                                // before the last. In a long list these rows sit just inside the
                                // two marker rows that addItem adds at index 0 and at the end.
                                case 16: {
                                    browseList.setSelectedIndex(1, true);
                                } break;
                                case 15: {
                                    browseList.setSelectedIndex(browseList.size() - 2, true);
                                } break;
                                case 1: {

                                    // Opening a folder ends any search. Directory entries end in
                                    // "/", so appending keeps currentPath slash-terminated:
                                    // "music/" after "" gives "music/", and an alt entry "/music/"
                                    // sets altRoot and appends "music/".
                                    searchText = "";

                                    if (!str.startsWith("/"))
                                        currentPath += str;
                                    else {
                                        altRoot = true;
                                        currentPath += (str.substring(1));
                                    }
                                    
                                    refreshBrowser();
                                } break;
                                case 0: {
                                    // Type 0 is any name that no other rule in fileType matched.
                                    // These files open in FileViewerScreen with basePath +
                                    // currentPath as the folder.
                                    fileViewer = new FileViewerScreen(this,browseList);
                                    fileViewer.showFile( basePath + currentPath, str);
                                } break;
                                case 3: { //Go up one directory
                                    goUp();
                                } break;
                                // Audio and video types (4 to 10, 18 and 19) go to the splash as
                                // job 2 with the file name and false. Images and XMEF/XMEI files
                                // (11 to 14) go as job 1. serviceRepaints forces the splash to
                                // paint before the job is scheduled.
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 18:
                                case 19: //handle media playing case

                                    splashCanvas.setFullScreenMode(false);
                                    this.display.setCurrent(splashCanvas);
                                    splashCanvas.serviceRepaints();
                                    splashCanvas.schedule(2,str,false);
                                    break;
                                case 11:
                                case 12: //show image with imageviewer
                                case 13: //Load XMEF
                                case 14: //show image with imageviewer
                                    splashCanvas.setFullScreenMode(false);
                                    this.display.setCurrent(splashCanvas);
                                    splashCanvas.serviceRepaints();
                                    splashCanvas.schedule(1,str,false);
                                    break;
                            }
                        }
                        break;
                    // In the utilities list, row 0 opens the sleep timer and row 1 the stopwatch.
                    // The stopwatch object is not stored here.
                    case 2:  //main utility menu handler
                        switch (selected) {
                            case 0:
                                sleepScreen = new SleepTimerScreen(this);
                                break;
                            case 1:
                                new StopwatchCanvas(this);
                                break;
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 8: {
                        int menuIndex = 1;
                        // The mode has to change to its browse value first, because
                        // setStoragePaths picks paths by browse mode 1, 3, 7 or 9. menuIndex is
                        // the menuOrders index of the matching source list.
                        switch (mode) {
                            case 4: {
                                mode = 1;
                                menuIndex = 1;
                            } break;
                            case 5: {
                                mode = 7;
                                menuIndex = 2;
                            } break;
                            case 6: {
                                    mode = 3;
                                    menuIndex = 4;
                            } break;
                            case 8: {
                                mode = 9;
                                menuIndex=3;
                            } break;
                        }
                        // Rows are matched by the start of their label, because their order
                        // follows menuOrders and some rows may be missing. Storage numbers are 0
                        // phone, 1 card, 2 mixed and 3 internal. For example, picking Storage Card
                        // in the audio picker sets mode 7, calls setStoragePaths(1), then moves
                        // 'b' to the front of menuOrders[2].
                        String str = browseList.getString(selected);
                        char letter = '0';
                        if (str.startsWith("Phone's Memory")) {
                            setStoragePaths(0);
                            letter = 'a';
                        } else if (str.startsWith("Storage Card")) {
                            setStoragePaths(1);
                            letter = 'b';
                        } else if (str.startsWith("Mixed")) {
                            setStoragePaths(2);
                            letter = 'm';
                        } else if (str.startsWith("Internal Memory")) {
                            setStoragePaths(3);
                            letter = 'e';
                        }
                        moveLetterFirst(menuIndex,letter);
                    } break;
                }
            } else if (c == backCommand) {
                // In a browse mode, Back leaves for the main menu only at the root with no search.
                // Otherwise goUp clears the search or climbs one folder.
                switch (mode) {
                    case 1:  //browsing modes: go up a level or back to the main menu
                        case 3:
                        case 7:
                        case 9: {
                        if (currentPath.length() ==0 && searchText.length() == 0) { //Root dir
                            mode = 0;
                            showMode();
                        } else {
                            goUp();
                        }
                    }
                    break;
                    // Utilities and the pictures, files and video pickers return to the main menu.
                    // The audio picker (5) does the same in its own case below, and Back does
                    // nothing in the main menu.
                    case 2:
                        case 4:
                        case 6:
                        case 8: {
                        System.out.println("back to Main Menu");
                        mode = 0;
                        showMode();
                    }
                    break;
                    case 0:
                        break;
                    case 5: {
                        System.out.println("back to sound player");
                        mode = 0;
                        showMode();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Clears an active search first and reloads the same folder without climbing. currentPath must
     * be non-empty when no search is active, because substring(0, -1) throws. Back checks this,
     * and the ".." row is only added when currentPath is non-empty.
     */
    private void goUp() {
        if (searchText.length() >0) {
            searchText = "";
        } else {
            // Drops the trailing slash and cuts after the previous one: "music/live/" becomes
            // "music/", and "music/" becomes "", which also clears altRoot.
            String path = currentPath.substring(0, currentPath.length() - 1);
            int pos = path.lastIndexOf('/');
            if (pos == -1) {
                currentPath = "";
                if (altRoot) {
                    altRoot = false;
                }
            } else {
                currentPath = currentPath.substring(0, pos + 1);
            }
        }
        refreshBrowser();
    }

    /**
     * Rebuilds browseList for the current mode and makes it current. Icons for the mode are loaded
     * first, because the append calls below read the icon fields. Modes without a case here,
     * including the browse modes, keep the existing browseList and only get the shared commands
     * added below.
     */
    public final void showMode() {

        searchText = "";

        loadIcons();

        switch (mode) {
            case 0: { //==============================Main Menu
                browseList = new List("XploreME!", Choice.IMPLICIT);
                // Only the first four letters of menuOrders[0] are read. A letter other than p, s,
                // v or f adds no row, which shifts the fixed rows below.
                for (int h = 0; h < 4; h++) {
                    if (menuOrders[0].charAt(h) == 'p') {
                        browseList.append("Pictures...", iconPictures);
                    } else if (menuOrders[0].charAt(h) == 's') {
                        browseList.append("Audio...", iconAudio);
                    } else if (menuOrders[0].charAt(h) == 'v') {
                        browseList.append("Video...", iconVideo);
                    } else if (menuOrders[0].charAt(h) == 'f') {
                        browseList.append("Files...", iconFiles);
                    }
                }
                browseList.append("Utilities", iconUtilities);
                browseList.append("Options", iconOptions);
                browseList.append("Skin", iconSkin);
                browseList.append("About", iconAbout);
                // A new Exit command is created on each build, and commandAction matches it by
                // identity. populateBrowser later replaces the field with a Main Menu command.
                exitCommand = new Command("Exit", Command.EXIT, 1);
                browseList.addCommand(exitCommand);
            } break;
            case 2: {  //=========================================utility menu
                browseList = new List("Utilities", Choice.IMPLICIT);

                browseList.append("Sleeper", iconPictures);
                browseList.append("Stopper", iconAudio);
                browseList.addCommand(backCommand);
            } break;
            case 4: //=========================================Pickup pictures source
            case 5: //=========================================Pickup audio source
            case 6: //=========================================Pickup files source
            case 8: { //=======================================Pickup video source


                int internalSize =0,cardSize = 0,phoneSize = 0;

                // Without file system access for the configured backend, the method switches to
                // mode 0 and builds the main menu by calling itself. It then shows the no-access
                // screen over that list and returns, so this call skips the shared command setup,
                // which the inner call has already done.
                if (!PluginFactory.isAvailable(fileSystem)){
                    mode = 0;
                    showMode();
                    if (menuScreens == null){
                        menuScreens = new MenuScreens(this);
                    }
                    menuScreens.showNoAccess(browseList);
                    return;
                }

                FileHandle file = null;
                try {
                    // Free space is probed on drives a and b, and on e when it is enabled. Each
                    // value is converted to whole megabytes by integer division, so 2,500,000,000
                    // bytes shows as 2500. close is called after each probe whether open succeeded
                    // or not. If any step throws, the handle is closed and the sizes not yet read
                    // stay 0.
                    file = PluginFactory.createAccessor(fileSystem);
                    if (file.open("a/")) {
                        phoneSize = (int) (file.availableSize() / 1000000L);
                    }
                    file.close();
                    if (file.open("b/")) {
                        cardSize = (int) (file.availableSize() / 1000000L);
                    }
                    file.close();

                    // The internal drive is queried only when driveEEnabled is set. Entries for
                    // "e" are also offered only then.
                    if (driveEEnabled && file.open("e/")) {
                        internalSize = (int) (file.availableSize() / 1000000L);
                    }
                    file.close();
                } catch (Exception e) {if (file!= null) file.close();}

                browseList = new List("Choose Source", Choice.IMPLICIT);

                String sourceOrder = null;

                // Source orders come from menuOrders index 1 for pictures, 2 for audio, 4 for
                // files and 3 for video. moveLetterFirst uses the same indexes in commandAction.
                switch (mode) {
                    case 4: sourceOrder = menuOrders[1]; break;
                    case 5: sourceOrder = menuOrders[2]; break;
                    case 6: sourceOrder = menuOrders[4]; break;
                    case 8: sourceOrder = menuOrders[3]; break;

                }
                // Each letter adds at most one row, so the list has up to four rows in menuOrders
                // order. Mixed is left out in the files picker (mode 6), which has no Mixed case
                // in setStoragePaths.
                for (int j = 0; j < 4; j++) {
                    if (sourceOrder.charAt(j) == 'a') {
                        browseList.append("Phone's Memory\n" + phoneSize + " Mb free", iconPictures);
                    } else if (sourceOrder.charAt(j) == 'b') {
                        browseList.append("Storage Card\n" + cardSize + " Mb free", iconAudio);
                    } else if (sourceOrder.charAt(j) == 'm') {
                        if (mode != 6)
                        browseList.append("Mixed\n" + (phoneSize + cardSize) + " Mb free", iconFiles);
                    } else if (sourceOrder.charAt(j) == 'e' && driveEEnabled) {
                        browseList.append("Internal Memory\n" + internalSize + " Mb free", iconOptions);
                    }

                    // The bold small font is set on the last row after each letter, so a letter
                    // that adds nothing sets it again on the previous row. The size check covers
                    // the first pass, when no row may exist yet.
                    if (browseList.size() > 0)
                    browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                }
                browseList.addCommand(backCommand);

            }
            break;
            default: {
            }
            break;
        }


        // Every mode gets Select as the list's select command, so pressing an item fires it, and
        // this MIDlet is set as listener.
        browseList.addCommand(selectCommand);
        
        // Return to player is offered only while playlist.entryCount > 0 and playlist.selectedIndex > -1.
        returnToPlayerCommand = null;
        if (playbackController != null) {
            if (playbackController.playlist != null) {
                if (playbackController.playlist.entryCount > 0 && playbackController.playlist.selectedIndex > -1) {
                    returnToPlayerCommand = new Command("Return to player",Command.SCREEN,1);
                    browseList.addCommand(returnToPlayerCommand);
                }
            }
        }

        browseList.setSelectCommand(selectCommand);

        browseList.setCommandListener(this);

        display.setCurrent(browseList);
    }


    /**
     * Sets the drive roots for the browse mode that commandAction has just chosen, then opens its
     * root folder. Storage 0 is drive a, 1 drive b and 3 drive e, and any other value (Mixed, 2)
     * uses a as basePath and b as altPath. Files mode 3 uses the bare drive as root and starts in
     * "mobile/". It has no Mixed branch, so storage 2 leaves the earlier paths in place. Icons are
     * reloaded because the mode has just changed from a picker value to a browse value.
     */
    private void setStoragePaths(int storage) {
        altRoot = false; loadIcons(); currentPath="";
        switch (mode ){
            case 1: {
                if (storage==1) {
                    basePath="b/mobile/picture/"; 
                    altPath="";
                } else
                if (storage==0) {
                    basePath="a/mobile/picture/"; 
                    altPath="";
                } else
                if (storage==3) {
                    basePath="e/mobile/picture/"; 
                    altPath="";
                } else {
                    basePath="a/mobile/picture/"; 
                    altPath="b/mobile/picture/";
                }            
            } break;
            case 3: {
                if (storage==1) {
                    basePath="b/"; currentPath = "mobile/";
                    altPath="";
                } else
                if (storage==0) {
                    basePath="a/"; currentPath = "mobile/";
                    altPath="";
                } else
                if (storage==3) {
                    basePath="e/"; currentPath = "mobile/";
                    altPath="";
                }
            } break;
            case 7: {
                if (storage==1) {
                    basePath="b/mobile/audio/"; 
                    altPath="";
                } else
                if (storage==0) {
                    basePath="a/mobile/audio/"; 
                    altPath="";
                } else
                if (storage==3) {
                    basePath="e/mobile/audio/";
                    altPath="";
                } else {
                    basePath="a/mobile/audio/"; 
                    altPath="b/mobile/audio/";
                }
            } break;
            case 9: {
                if (storage==1) {
                    basePath="b/mobile/video/"; 
                    altPath="";
                } else
                if (storage==0) {
                    basePath="a/mobile/video/"; 
                    altPath="";
                } else
                if (storage==3) {
                    basePath="e/mobile/video/";
                    altPath="";
                } else {
                    basePath="a/mobile/video/"; 
                    altPath="b/mobile/video/";
                }
            } break;
        }
        refreshBrowser();
    }

    /**
     * Moves letter to the front of menuOrders[index] and keeps the order of the rest, so "abme"
     * with 'm' becomes "mabe". A letter that is not in the string, such as the '0' left when no
     * label matched, leaves it unchanged.
     */
    private void moveLetterFirst(int index, char letter) {
        // Index 0 is the main menu and depends on prioritizeMainMenu. All source lists depend on
        // prioritizeSourceMenu.
        if (index == 0 && !prioritizeMainMenu) return;
        if (index != 0 && !prioritizeSourceMenu) return;

        int pos = menuOrders[index].indexOf(letter);
        if (pos == -1) return;
        String first = menuOrders[index].substring(0,pos);
        String last = menuOrders[index].substring(pos+1);
        menuOrders[index] = letter + first + last;
    }

    /**
     * All icons are cleared first, so a slot the new mode does not use keeps no earlier image. An
     * IOException stops loading and leaves that icon and the ones after it null. List.append
     * accepts a null image, so those rows then appear without icons. Modes with no case here, such
     * as -1, leave all icons null.
     */
    private void loadIcons() {

        iconPictures=null;
        iconAudio=null;
        iconFiles=null;
        iconOptions=null;
        iconAbout=null;
        iconVideo = null;
        iconUtilities = null;
        iconSkin=null;

        try {
            switch (mode) {
                case 0: {
                    iconPictures = Image.createImage("/icons/pictures.png");
                    iconAudio = Image.createImage("/icons/audios.png");
                    iconFiles = Image.createImage("/icons/files.png");
                    iconOptions = Image.createImage("/icons/options.png");
                    iconAbout = Image.createImage("/icons/about.png");
                    iconVideo = Image.createImage("/icons/videos.png");
                    iconUtilities = Image.createImage("/icons/utilities.png");
                    iconSkin = Image.createImage("/icons/skin.png");
                } break;
                case 2: {
                    iconPictures = Image.createImage("/icons/sleeper.png");
                    iconAudio = Image.createImage("/icons/stopper.png");
                } break;
                case 4:
                case 5:
                case 6:
                case 8: {
                    iconPictures = Image.createImage("/icons/phone.png");
                    iconAudio = Image.createImage("/icons/card.png");
                    iconFiles = Image.createImage("/icons/mixed.png");
                    iconOptions = Image.createImage("/icons/drve.png");
                } break;
                case 1:
                case 3:
                case 7:
                case 9:
                    iconPictures = Image.createImage("/icons/file.png");
                    iconAudio = Image.createImage("/icons/picture.png");
                    iconFiles = Image.createImage("/icons/audio.png");
                    iconOptions = Image.createImage("/icons/folder.png");
                    iconAbout = Image.createImage("/icons/top.png");
                    iconVideo = Image.createImage("/icons/bottom.png");
                    iconUtilities = Image.createImage("/icons/video.png");
                    break;
            }
        } catch (IOException e) {
        }

    }

    /**
     * Maps an entry name to a type code by its case-insensitive ending, trying the checks in
     * order. A name ending in "/" is therefore a directory even when it reads "x.mp3/". ".." is
     * tested after the extensions, and the two marker names must match exactly. Any other name is
     * 0; for example "Song.MP3" becomes "song.mp3" and returns 4.
     */
    public final int fileType(String ent) {
        int type = 0; // 0=file
        ent = ent.toLowerCase();

        if (ent.endsWith("/")) {
            type = 1; // 1=dir
        } else if (ent.endsWith(".mp3")) {
            type = 4; // 4=mp3
        } else if (ent.endsWith(".jpg")) {
            type = 12; // 12=jpg
        } else if (ent.endsWith(".gif")) {
            type = 11; // 11=gif
        } else if (ent.endsWith(".png")) {
            type = 14; // 14=png
        } else if (ent.endsWith(".xmef") || ent.endsWith(".xmei")) {
            type = 13; // 13=xmef/xmei
        } else if (ent.endsWith(".wma") || ent.endsWith(".ra")) {
            type = 5; // 5=wma/ra
        } else if (ent.endsWith(".wav")) {
            type = 6; // 6=wav
        } else if (ent.endsWith(".mid")) {
            type = 7; // 7=midi
        } else if (ent.endsWith(".amr")) {
            type = 8; // 8=amr
        } else if (ent.endsWith(".m4a") || ent.endsWith(".3ga")) {
            type = 9; // 9=aac
        } else if (ent.endsWith(".mp4")) {
            type = 10; // 10=mp4
        } else if (ent.endsWith(".wmv") || ent.endsWith(".rv")) {
            type = 18; // 18=wmv/rv
        } else if (ent.endsWith(".3gp")) {
            type = 19; // 19=3gp
        } else if (ent.endsWith("..")) {
            type = 3; // 3=parent dir
        } else if (ent.compareTo("///top")==0) {
            type=16;
        } else if (ent.compareTo("///bot")==0) {
            type=15;
        }

        return type;
    }

    /**
     * Hebrew letters are U+05D0 to U+05EA. Hebrew runs, together with their inner spaces and
     * hyphens, are written reversed, while other runs keep their order. With A and B as Hebrew
     * letters, "ab AB" gives "ab BA". A string that starts with Hebrew also has its run order
     * reversed, so "AB 12" gives "12 BA". Empty input, or hebrewFix off, returns the input
     * unchanged.
     */
    public final String reverseHebrew(String str) {
        if (!hebrewFix)
            return str;
        if (str.length() <1) return str;

        char chr = 'a';
        char start = str.charAt(0);
        String result = "";
        int pos_s = 0;
        int pos_e = 0;


        
        // For a Hebrew first letter the string is walked from its end, so runs come out in reverse
        // order. Each Hebrew run, with its spaces and hyphens, is copied backwards one character
        // at a time, and each other run is copied forwards as a substring.
        if (start >= 0x05D0 && start <= 0x05EA) {
            pos_s = str.length() - 1;
            pos_e = pos_s;
            while (pos_s > -1) {

                while (pos_s > -1 &&  ( ((chr = str.charAt(pos_s)) >= 0x05D0 && chr <= 0x05EA ) ||  chr == ' ' || chr == '-' ) ) pos_s--;
                //search for beginning of English
                if (pos_e > -1) for (int y = pos_e; y >pos_s; y--) {
                    result += str.charAt(y);            }
                //add the English to the result
                    pos_e= pos_s;

                while (--pos_s > -1 && ((chr = str.charAt(pos_s)) < 0x05D0 || chr > 0x05EA ) );
                //find end of Hebrew
                if (pos_e > -1) {  
                    // A space just after a Hebrew run is kept out of the following run, so it
                    // joins the reversed Hebrew run on the next pass. In "AB 12" the substring is
                    // "12", and the space comes out in " BA".
                    if (str.charAt(pos_s + 1) == ' ') pos_s++;
                    result += str.substring(pos_s + 1, pos_e + 1); }
                pos_e = pos_s;
            }

           
        } else {
            // Otherwise the string is walked forwards. Each non-Hebrew run is copied as it is, and
            // each Hebrew run, with its inner spaces and hyphens, is copied backwards.
            while (pos_s < str.length()) {

                while (pos_s < str.length() &&  ((chr = str.charAt(pos_s)) < 0x05D0 || chr > 0x05EA ) ) pos_s++;
                //search for beginning of English
                if (pos_e < str.length()) result += str.substring(pos_e,pos_s);
                //add the English to the result
                pos_e= pos_s;


                do {
                    pos_s++;
                } while (pos_s < str.length() && ( ((chr = str.charAt(pos_s)) >= 0x05D0 && chr <= 0x05EA ) ||  chr == ' ' || chr == '-' ) );
                //find end of Hebrew
                if (pos_e < str.length()) {
                    // If the Hebrew run ended on a space, that space goes to the next non-Hebrew
                    // run instead of being reversed. "x AB cd" gives "x BA cd" rather than "x
                    // BAcd".
                    if (str.charAt(pos_s - 1) == ' ') pos_s--;
                    for (int y = pos_s -1 ;y >= pos_e; y--) {
                        result += str.charAt(y);           }
                }
                
                pos_e = pos_s;
            }

            
        }

        return result;
    }

    /**
     * Appends one row for an entry to browseList in a small proportional font, filtered by mode.
     * Plain files show only in mode 3, audio in 7 and 3, video in 9, 7 and 3, and images and
     * XMEF/XMEI files in 1 and 3. Shown names drop a folder's trailing "/" or the file extension
     * and pass through reverseHebrew.
     */
    private void addItem(String fileName, int fileType, boolean fileAltRoot) {
        switch (fileType) {
            case 0: { //Plain file(other)
                if (mode == 3) {
                browseList.append(reverseHebrew(fileName), iconPictures);

                browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
            }
            break;
            case 1: { //Dir
                browseList.append(reverseHebrew(fileName.substring(0,fileName.length() -1)), iconOptions);
                
                browseList.setFont(browseList.size() -1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            }
            break;
            case 3:  {
                System.out.println("..");
                browseList.append("..", iconOptions);
                browseList.setFont(browseList.size() -1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            } break;
                case 4: //Audio files
                case 5:
                case 6:
                case 7:
                case 8:
                    case 9:
                    {
                if (mode == 7 || mode ==3) { //Sound file
                    // Cuts the extension at the last dot, as .ra has two letters and the others
                    // three. XMEF/XMEI entries below cut five.
                    browseList.append(reverseHebrew(fileName.substring(0, fileName.lastIndexOf('.'))), iconFiles);
                    browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
            } break;
                case 10:
                case 18:
                case 19:
                { //Video files
                if (mode == 9 || mode == 7 || mode ==3) { //video
                    browseList.append(reverseHebrew(fileName.substring(0, fileName.lastIndexOf('.'))), iconUtilities);
                    browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
            } break;
                case 11: //Image
                case 12:
                    case 14:
                    {
                if (mode == 1 || mode ==3) { //Image file
                    // The four removed characters are the dot and a three-letter extension, since
                    // types 11, 12 and 14 only come from .gif, .jpg and .png.
                    browseList.append(reverseHebrew(fileName.substring(0, fileName.length() - 4)), iconAudio);
                    browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
            }
            break;
            case 13: { //XMEF or XMEI files
                if (mode == 1 || mode ==3) { //Image file
                    browseList.append(reverseHebrew(fileName.substring(0, fileName.length() - 5)), iconAudio);
                    browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
            } break;
            // Case 15 has no break, so it runs on into case 16. "Go to top" is appended at the end
            // and "Go to bottom" is inserted at row 0, shifting every row down by one. The
            // highlight then moves to the last row and then to row 1.
            case 15: { //Go to bottom
                browseList.append("Go to top", iconAbout);
                browseList.setFont(browseList.size() - 1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            }
            case 16: { //Go to top
                browseList.insert(0,"Go to bottom", iconVideo);
                browseList.setFont(0, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                browseList.setSelectedIndex(browseList.size() -1, true);
                browseList.setSelectedIndex(1,true);
            } break;
        }

    }

    /**
     * Empties the file list and puts a new empty list in browseList, titled for search results or
     * browsing. It then shows the splash with job 0 scheduled and does not read the drive itself.
     * populateBrowser appends to whatever browseList holds, so this new list must stay in place
     * until it runs.
     */
    public final void refreshBrowser() {
        System.out.println("Dir: " + basePath + currentPath);
        fileList.files.removeAllElements();
        fileList.folders.removeAllElements();
        fileList.hasParent = false;

        if (searchText.length() > 0) {
            browseList = new List("Search results", Choice.IMPLICIT);
        } else {
            browseList = new List("Browser", Choice.IMPLICIT);
        }
        splashCanvas.setFullScreenMode(false);
        this.display.setCurrent(splashCanvas);
        splashCanvas.serviceRepaints();
        splashCanvas.schedule(0,"",false);
    }

    /**
     * Reads the current folder from altPath when altRoot is set, and from basePath otherwise, then
     * collects its entries into fileList with the search filter. At the root of a Mixed source it
     * also collects altPath's root, with the alt flag set to true.
     */
    public final void populateBrowser() {
        Enumeration entries;

            if (!altRoot) {
                entries = listFiles(basePath + currentPath);
            } else
                entries = listFiles(altPath + currentPath);


        fileList.collectEntries(entries,altRoot,searchText);

        if (altPath.length() > 0 && currentPath.length() == 0) {
            entries = listFiles(altPath);
            fileList.collectEntries(entries,true,searchText);
        }


        int pos = 0;
        if (browseList.size() > 7) {
            addItem("",16,false);  }//top
        // A parent row is added whenever currentPath is non-empty, and hasParent records this in
        // fileList.
        if (currentPath.length() != 0) {
            addItem("..", 3,false);   //parent directory
            fileList.hasParent = true; }


        int len = fileList.folders.size(); // add folders to list
        for (pos = 0; pos < len; pos++) {
            String str = (String) fileList.folders.elementAt(pos);
            addItem(str,1,false);
        }

        len = fileList.files.size(); // add files to list
        for (pos = 0; pos < len; pos++) {
            String str = (String) fileList.files.elementAt(pos);
            int eType = fileType(str);
            addItem(str,eType,false);
        }

        // With more than seven rows the two markers are added; see addItem case 15.
        if (browseList.size() > 7) {
            addItem("",15,false);} //bottom
        // The play commands are set to null before they may be recreated, so an old command object
        // cannot match in commandAction when the mode is not audio.
        playTreeCommand = null;
        playFolderCommand = null;
        fileActionsCommand = new Command("File Actions",Command.SCREEN,6);
        // The search command is labelled New Search while results are shown. Both labels go
        // through the same field, so commandAction treats them alike.
        if (searchText.length() >0) {
            searchCommand = new Command("New Search",Command.SCREEN,2);
        }else{
            searchCommand = new Command("Search",Command.SCREEN,2); //Search button
        }

        returnToPlayerCommand = null;

        if (playbackController != null) {
            if (playbackController.playlist != null) {
                if (playbackController.playlist.entryCount > 0 && playbackController.playlist.selectedIndex > -1) {
                    returnToPlayerCommand = new Command("Return to player",Command.SCREEN,1);
                    browseList.addCommand(returnToPlayerCommand);
                }
            }
        }

        // Replaces the exit field with a Main Menu command. commandAction's exit branch sees that
        // mode is not 0 and returns to the main menu.
        exitCommand = new Command("Main Menu",Command.SCREEN,3); //Return to main menu button
        browseList.addCommand(selectCommand);
        browseList.addCommand(backCommand);
        if (mode == 7) {
            playTreeCommand = new Command("Play Tree",Command.SCREEN,4);
            playFolderCommand = new Command("Play Folder",Command.SCREEN,5);
            browseList.addCommand(playTreeCommand);
            browseList.addCommand(playFolderCommand);
        }
        
        browseList.addCommand(exitCommand);
        browseList.addCommand(searchCommand);

        browseList.addCommand(fileActionsCommand);
        browseList.setSelectCommand(selectCommand);
        browseList.setCommandListener(this);
        this.display.setCurrent(browseList);
    }

    /**
     * Returns null when opening or listing throws. showHidden is passed through to the listing,
     * which stays readable after the handle is closed.
     */
    public  final Enumeration listFiles(String curdir) {
        try {
            FileHandle file = PluginFactory.createAccessor(fileSystem);
            file.open(curdir);
            Enumeration list = file.list(showHidden);
            file.close();
            return list;
        } catch (Exception e) {
            System.out.println("Catch Exp in FClist: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shows an info alert that stays until it is dismissed. With Display.setCurrent(Alert), the
     * display then goes back to the screen that was current before.
     */
    public final void showAlert(String title, String text) { //Show popup text
        Alert alert = new Alert(title, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    /**
     * showMode runs with the current mode; screen 1 also opens the Sleeper over it.
     */
    public final void showScreen(int screen) {
        // Before rebuilding, the root is reset to drive a and the relative path is cleared.
        basePath = "a/";
        currentPath = "";
                showMode();

        if (screen == 1) {
            sleepScreen = new SleepTimerScreen(this);
        }
    }
}
