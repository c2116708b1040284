/*
 * Builds the program's small dialog forms (options, custom scale, help, exit confirmation, search,
 * about, jump track and no access) and handles their commands. Each show method sets mode and
 * previous, creates a fresh Form, adds the needed commands, registers this object as listener and
 * makes the form current. commandAction then uses which command fired and, for the action command,
 * the current mode to write results into fields of main and call its methods. The fields form,
 * mode, previous, actionCommand and the text fields are overwritten by every show call, so only
 * the most recently shown dialog gets served.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * This class contains all the dialogs which XploreME! displays, For example,
 * search dialog, jump track dialog, and so on.
 */
public final class MenuScreens implements CommandListener {

    /**
     * Display of the main MIDlet; every dialog is shown and dismissed through it.
     */
    private Display display;
    /**
     * Screen to return to on Cancel, Back or a successful action; null makes those paths release
     * the screen instead.
     */
    private Displayable previous;
    /**
     * Owner of every setting and action the dialogs read or change.
     */
    private XploreME main;
    // menu commands
    private Command backCommand, actionCommand, cancelCommand;
    // menu forms
    private Form form;
    /**
     * Kept as fields so commandAction can read the boxes the user ticked after the options form is
     * closed.
     */
    private ChoiceGroup pictureGroup, mediaGroup, generalGroup, fsGroup;
    // misc. data
    private int mode;      // the mode for controling dialogs
    /**
     * Shared between dialogs: search and jump track use only firstField, custom scale uses both.
     */
    private TextField firstField, secondField;        // pointers for text-fields

    /**
     * Create a new menuScreens, and setup commands.
     */
    public MenuScreens(XploreME main) {
        this.main = main;
        this.display = Display.getDisplay(main);
        // Default return screen until a show call supplies another.
        this.previous = main.browseList;
        // Setup main commands
        this.cancelCommand = new Command("Cancel", Command.OK, 1);
        // Shared Back command used by the help and about dialogs.
        this.backCommand = new Command("Back", Command.BACK, 1);
    }

    // *** SCREENS **
    /**
     * Show the options menu.
     */
    public final void showOptions(Displayable previous) {
        // Mode 0 selects the options branch in commandAction.
        this.mode = 0;
        this.previous = previous;
        this.form = new Form("Options");
        // control itmes
        String[] elements = {"Auto-Rotate", "Vibration"};
        // Indices 0 and 1 map to autoRotate and vibrate; commandAction reads the same indices, so
        // the element order must not change.
        this.pictureGroup = new ChoiceGroup("Picture Viewer", Choice.MULTIPLE, elements, null);
        String[] generalItems = {"R26/V3X firmware", "Show hidden files", "Hebrew fix for E1000",
            "Enable drive E(V3X)", "Prioritize main menu", "Prioritize source menu"};
        // Indices 0 to 5 map to jpgScalingSupported, showHidden, hebrewFix, driveEEnabled,
        // prioritizeMainMenu and prioritizeSourceMenu, in that order, both here and in
        // commandAction.
        this.generalGroup = new ChoiceGroup("General", Choice.MULTIPLE, generalItems, null);
        String[] mediaItems = {"Hebrew Charset on ID tags", "Smart TimeSeek", "Smart VolumeSet", "20 Volume Levels"};
        // Index 0 is hebrewCharset, then smartSeek, smartVolume and vol20 at 1 to 3; the flags
        // below are filled out of order but by these indices.
        this.mediaGroup = new ChoiceGroup("Media Player", Choice.MULTIPLE, mediaItems, null);
        String[] fsItems = {"MotoE1000", "JSR-75 (V3X Etc.)"};
        // Exclusive group: the selected index equals the value stored in main.fileSystem, 0 or 1.
        this.fsGroup = new ChoiceGroup("File system", Choice.EXCLUSIVE, fsItems, null);
        // apply settings to gui
        boolean[] pictureFlags = new boolean[this.pictureGroup.size()];
        if (this.main.autoRotate) {
            pictureFlags[0] = true;
        } else {
            pictureFlags[0] = false;
        }
        if (this.main.vibrate) {
            pictureFlags[1] = true;
        } else {
            pictureFlags[1] = false;
        }
        this.pictureGroup.setSelectedFlags(pictureFlags);
        boolean[] generalFlags = new boolean[this.generalGroup.size()];
        if (this.main.jpgScalingSupported) {
            generalFlags[0] = true;
        } else {
            generalFlags[0] = false;
        }
        if (this.main.showHidden) {
            generalFlags[1] = true;
        } else {
            generalFlags[1] = false;
        }
        if (this.main.hebrewFix) {
            generalFlags[2] = true;
        } else {
            generalFlags[2] = false;
        }
        if (this.main.driveEEnabled) {
            generalFlags[3] = true;
        } else {
            generalFlags[3] = false;
        }
        if (this.main.prioritizeMainMenu) {
            generalFlags[4] = true;
        } else {
            generalFlags[4] = false;
        }
        if (this.main.prioritizeSourceMenu) {
            generalFlags[5] = true;
        } else {
            generalFlags[5] = false;
        }
        this.generalGroup.setSelectedFlags(generalFlags);
        boolean[] mediaFlags = new boolean[this.mediaGroup.size()];
        // Index 1 (smartSeek) is set first and hebrewCharset at index 0 last; only the index
        // matters, not the order of assignment.
        if (this.main.smartSeek) {
            mediaFlags[1] = true;
        } else {
            mediaFlags[1] = false;
        }
        if (this.main.smartVolume) {
            mediaFlags[2] = true;
        } else {
            mediaFlags[2] = false;
        }
        if (this.main.vol20) {
            mediaFlags[3] = true;
        } else {
            mediaFlags[3] = false;
        }
        if (this.main.hebrewCharset) {
            mediaFlags[0] = true;
        } else {
            mediaFlags[0] = false;
        }
        this.mediaGroup.setSelectedFlags(mediaFlags);
        boolean[] fsFlags = new boolean[this.fsGroup.size()];
        // A fileSystem other than 0 or 1 leaves both flags false in this exclusive group.
        switch (this.main.fileSystem) {
            case 0:
                fsFlags[0] = true;
                fsFlags[1] = false;
                break;
            case 1:
                fsFlags[0] = false;
                fsFlags[1] = true;
                break;
        }
        this.fsGroup.setSelectedFlags(fsFlags);
        // Add all the items
        this.form.append(this.generalGroup);
        this.form.append(this.fsGroup);
        this.form.append(this.pictureGroup);
        this.form.append(this.mediaGroup);
        // Menu stuff
        this.form.addCommand(this.cancelCommand);
        // A new Apply instance per call; since commandAction compares against this field, only the
        // latest dialog's action command matches.
        this.actionCommand = new Command("Apply", Command.OK, 1);
        this.form.addCommand(this.actionCommand);
        // Show and ser command listener		
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show the custom scale dialog.
     */
    public final void showCustomScale(Displayable previous) {
        // Mode 1 selects the custom-scale branch.
        this.mode = 1;
        this.previous = previous;
        this.form = new Form("Custom scale");
        // control items
        this.firstField = new TextField("Width:", "", 3, TextField.NUMERIC);
        this.secondField = new TextField("Height:", "", 3, TextField.NUMERIC);
        // Add items on the form
        this.form.append(this.firstField);
        this.form.append(this.secondField);
        // Menu stuff
        this.form.addCommand(this.cancelCommand);
        // Typed BACK, but it is handled as the action because commandAction identifies it by
        // reference.
        this.actionCommand = new Command("Scale", Command.BACK, 1);
        this.form.addCommand(this.actionCommand);
        // Show and set command listener
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show a help screen
     */
    public final void showHelp(Displayable previous, int type) {
        // The help type doubles as the mode; only 5 and 6 produce text, any other type shows an
        // empty form with just Back.
        this.mode = type;
        this.previous = previous;
        this.form = new Form("Help");
        // control itmes
        String text = "";
        StringItem stringItem = null;
        switch (type) {
            case 5:
                // Key map for the picture viewer (type 5).
                text = "Next Image- J-Down or #\nPrev. Image- J-Up or 9\nRotate left- J-Left or 3\nRotate right- J-Right or 1\nZoom- 7,*\nMove- 4,6,2,8\nCenter- 5\nFit to Screen - Soft1\nShow details- 0\nMenu - Middle Soft\nBack- Soft2 or J-Center\n";
                stringItem = new StringItem(null, text, Item.PLAIN);
                break;
            case 6:
                // Key map for the media player (type 6); leaving this help with Back reapplies the
                // backlight.
                text = "Next Track- J-Right or #\nPrev. Track- J-Left or *\nJump Track- J-Center\nPlay/Pause- J-Up or 8\nStop- J-Down or 0\nSeeking- 4,6\nVolume- 7,9\nContinuity- 1\nShuffle- 2\nRepeat - 3\nLock- Soft1+Soft1\nUnlock- Soft1+*\nShow Video- 5\nDisplay Mode- SEND\n(Default/Always On/Off)";
                stringItem = new StringItem(null, text, Item.PLAIN);
                break;
        }
        // Add StringItem
        if (stringItem != null) {
            stringItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            this.form.append(stringItem);
        }
        // Menu stuff
        this.form.addCommand(this.backCommand);
        // Show and set command listener
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show the alert on exit screen
     */
    public final void showExitConfirm(Displayable previous) {
        // Mode 11 makes the Exit action end the application.
        this.mode = 11;
        this.previous = previous;
        this.form = new Form("Confirm Exit");
        // control itmes
        this.form.append("Player is still active\nAre you sure?");
        // Menu stuff
        this.form.addCommand(this.cancelCommand);
        // Exit action; Cancel returns to previous.
        this.actionCommand = new Command("Exit", Command.BACK, 1);
        this.form.addCommand(this.actionCommand);
        // Show and set command listener				
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show a search dialog
     */
    public final void showSearch(Displayable previous) {
        // Mode 10 makes the action store the text as the search filter.
        this.mode = 10;
        this.previous = previous;
        this.form = new Form("Search");
        // control itmes
        this.firstField = new TextField("Search for:", "", 30, TextField.ANY);
        // Add items
        this.form.append(this.firstField);
        // Menu stuff
        this.form.addCommand(this.cancelCommand);
        this.actionCommand = new Command("Search", Command.BACK, 1);
        this.form.addCommand(this.actionCommand);
        // Show and set command listener				
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show the about screen.
     */
    public final void showAbout(Displayable previous) {
        // Mode 9; the form gets only Back.
        this.mode = 9;
        this.previous = previous;
        this.form = new Form("About");
        // about text
        String text = "XploreME!\nVersion 3.5\nBy Jordan Sample\nAll rights reserved\n\nXploreME! site:\n"
                + "http://site.example/\n\nWMP11 skin by Alex Sample\n";
        // Show free access memory
        text = text + "Free java memory:\n" + Runtime.getRuntime().freeMemory() / 1000 + " Kb";
        // Show the dialog
        StringItem stringItem = new StringItem(null, text, Item.PLAIN);
        stringItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.form.append(stringItem);
        // Menu stuff
        this.form.addCommand(this.backCommand);
        // set command listener
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show the jump track screen.
     */
    public final void showJumpTrack(Displayable previous) {
        // Mode 8 selects the jump-track branch; leaving by Cancel reapplies the backlight.
        this.mode = 8;
        this.previous = previous;
        this.form = new Form("Jump Track");
        // control items
        this.form.append("Current track is " + String.valueOf(this.main.playbackController.playlist.selectedIndex + 1) + ".\n"
                + "Last track is " + String.valueOf(this.main.playbackController.playlist.entryCount) + ".\n");
        // Up to 4 digits; it may be left empty, which reads as 0.
        this.firstField = new TextField("Jump to:", "", 4, TextField.NUMERIC);
        // Add items
        this.form.append(this.firstField);
        // Menu stuff
        this.form.addCommand(this.cancelCommand);
        this.actionCommand = new Command("Jump", Command.BACK, 1);
        this.form.addCommand(this.actionCommand);
        // Show and set command listener			
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * Show the no access screen.
     */
    public final void showNoAccess(Displayable previous) {
        // previous is left unchanged here, so Back returns to whatever screen the last dialog or
        // the constructor stored.
        this.mode = 7;
        this.form = new Form("No Access");
        // control items
        StringItem stringItem = new StringItem(null, "Cannot access file system, make sure XploreME! has the right java premmisions,"
                + " and the right file system is selected from the Options menu.\n\nYou can open premissions using the program ModoMidMan.", Item.PLAIN);
        stringItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        this.form.append(stringItem);
        // Menu stuff
        this.backCommand = new Command("Back", Command.BACK, 1);
        this.form.addCommand(this.backCommand);
        // Show and set command listener
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    /**
     * This function handles all commands for the dialogs above.
     */
    public final void commandAction(Command c, Displayable d) {
        // Cancel is shared by options, custom scale, exit confirm, search and jump track.
        if (c == this.cancelCommand) {
            // With no screen to return to, the current screen is set to null and mode and previous
            // are reset so later calls start from the browse list.
            if (this.previous == null) {
                this.display.setCurrent(null);   // release screen
                // return to info canvas
                this.mode = 3;
                this.previous = this.main.browseList;
                return;
            } else {
                this.display.setCurrent(this.previous);
                // Jump track was opened from the player, whose backlight setting is restored on
                // return.
                if (this.mode == 8) {
                    this.main.playbackController.applyBacklight();
                }
            }
        } else if (c == this.actionCommand) {   // any action button pressed
            // Reacts only to the form currently held, so a command from a form replaced by a later
            // show call is ignored.
            if (d == this.form) {	// any cancelable dialog
                switch (this.mode) {
                    case 10: // Search dialog
                        // Stored lowercased, then the browser is refreshed so the listing is
                        // rebuilt with the new filter.
                        this.main.searchText = this.firstField.getString().toLowerCase();
                        this.main.refreshBrowser();
                        break;
                    case 9: // About dialog
                        // do nothing
                        break;
                    case 8: // Jump track dialog
                        // An empty or non-numeric field reads as 0 and gets the range alert.
                        int track;
                        try {
                            // An empty field gives "", which makes parseInt throw.
                            track = Integer.parseInt(this.firstField.getString());
                        } catch (NumberFormatException e) {
                            track = 0;
                        }
                        // Input is 1-based; playIndex takes a 0-based index, e.g. 3 jumps to index 2.
                        if (track >= 1 && track <= this.main.playbackController.playlist.entryCount) {
                            // Plays the chosen entry, then returns to the player and restores its
                            // backlight.
                            this.main.playbackController.playIndex(track - 1);  // jump
                            this.display.setCurrent(this.previous);
                            this.main.playbackController.applyBacklight();
                        } else {
                            // The dialog stays open so the user can correct the number; e.g. with
                            // 12 entries, 0 and 13 both land here.
                            this.main.showAlert("Error", "Choose a number\n" + "between 1 and "
                                    + String.valueOf(this.main.playbackController.playlist.entryCount) + ".");
                        }
                        break;

                    // Every option is written back whether or not it changed, then all are saved
                    // together.
                    case 0: // Options dialog, handle all options

                        // Check picture viewer options

                        if (this.pictureGroup.isSelected(0)) {
                            this.main.autoRotate = true;
                        } else {
                            this.main.autoRotate = false;
                        }
                        if (this.pictureGroup.isSelected(1)) {
                            this.main.vibrate = true;
                        } else {
                            this.main.vibrate = false;
                        }
                        // Check general options
                        if (this.generalGroup.isSelected(0)) {
                            this.main.jpgScalingSupported = true;
                        } else {
                            this.main.jpgScalingSupported = false;
                        }
                        if (this.generalGroup.isSelected(1)) {
                            this.main.showHidden = true;
                        } else {
                            this.main.showHidden = false;
                        }
                        if (this.generalGroup.isSelected(2)) {
                            this.main.hebrewFix = true;
                        } else {
                            this.main.hebrewFix = false;
                        }
                        if (this.generalGroup.isSelected(3)) {
                            this.main.driveEEnabled = true;
                        } else {
                            this.main.driveEEnabled = false;
                        }
                        if (this.generalGroup.isSelected(4)) {
                            this.main.prioritizeMainMenu = true;
                        } else {
                            // Unticking resets menu order 0 to "psvf", redraws the mode and makes
                            // Apply return to the browse list instead of the previous screen; this
                            // runs on every Apply while the box is unticked.
                            this.main.menuOrders[0] = "psvf";
                            this.main.prioritizeMainMenu = false;
                            this.main.showMode();
                            this.previous = this.main.browseList;
                        }
                        if (this.generalGroup.isSelected(5)) {
                            this.main.prioritizeSourceMenu = true;
                        } else {
                            // Unticking resets menu orders 1 to 4 to "abme"; entry 0 is handled by
                            // the main-menu option above.
                            for (int i = 1; i < 5; i++) {
                                this.main.menuOrders[i] = "abme";
                            }
                            this.main.prioritizeSourceMenu = false;
                        }
                        // Check media player options
                        if (this.mediaGroup.isSelected(1)) {
                            this.main.smartSeek = true;
                        } else {
                            this.main.smartSeek = false;
                        }
                        if (this.mediaGroup.isSelected(2)) {
                            this.main.smartVolume = true;
                        } else {
                            this.main.smartVolume = false;
                        }
                        if (this.mediaGroup.isSelected(3)) {
                            this.main.vol20 = true;
                        } else {
                            this.main.vol20 = false;
                        }
                        if (this.mediaGroup.isSelected(0)) {
                            this.main.hebrewCharset = true;
                        } else {
                            this.main.hebrewCharset = false;
                        }
                        // file system type

                        if (this.fsGroup.isSelected(0)) {
                            this.main.fileSystem = 0;
                        } else if (this.fsGroup.isSelected(1)) {
                            this.main.fileSystem = 1;
                        }
                        // save settings
                        new SettingsStore(this.main).saveSettings();
                        // restore previous display
                        this.display.setCurrent(this.previous);
                        break;
                    case 11: // Exit confirm dialog
                        // Ends the application without returning to any screen.
                        this.main.destroyApp(true);
                        break;
                    case 1: // Custom scale dialog
                        // Check values and resize canvas; an empty or non-numeric field reads as 0
                        int w, h;
                        // If width parses but height does not, the catch resets both to 0, so the
                        // minimum check rejects the input.
                        try {
                            w = Integer.parseInt(this.firstField.getString());
                            h = Integer.parseInt(this.secondField.getString());
                        } catch (NumberFormatException e) {
                            w = h = 0;
                        }
                        // Prints the parsed size to the console.
                        System.out.println(w + " " + h);

                        // Each side needs at least 20, e.g. 15 by 100 is rejected; the area is
                        // checked next, so 400 by 300 (exactly 120000) passes but 400 by 301
                        // (120400) fails.
                        if (w < 20 || h < 20) {
                            this.main.showAlert("Error", "Width and height cannot be less than 20 pixels!");
                        } else if (w * h > 120000) {
                            this.main.showAlert("Error", "The new scale must not exceed 120 kilo pixels!");
                        } else {
                            // The dialog closes only after a size passes both checks; on an alert
                            // it stays open for correction.
                            this.main.imageViewer.applyResolution(w, h, true, true);
                            this.display.setCurrent(this.previous);
                        }
                        break;
                }
            }
        } else if (c == this.backCommand) {
            // Same null handling as Cancel, for dialogs that offer only Back.
            if (this.previous == null) {
                this.display.setCurrent(null);
                // return to info canvas
                this.previous = this.main.browseList;
                this.mode = 3;
                return;
            } else {
                this.display.setCurrent(this.previous);
                // Mode 6 is the media player help, so returning to the player restores its
                // backlight.
                if (this.mode == 6) {
                    this.main.playbackController.applyBacklight();
                }
            }
        }
    }
}
