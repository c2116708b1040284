import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FileActionMenu implements CommandListener {
	// Display
	private Display display;
	private Displayable previousScreen;

	// Commands
	private Command backCommand;
	private Command selectCommand;
	private Command actionCommand;
	private Command cancelCommand;

	// Forms
	private Form actionForm;
	private Form resultForm;

	// Menu List
	private List menuList;

	// State Variables
	private int actionState;
	private String messages;
	private TextField nameField;
	private TextField extensionField;
	private TextField pathField;
	private String fileName;
	private String folderPath;
	private String baseName;
	private String extension;
	private boolean isSystem;
	private boolean isDirectory;
	private boolean showingResults = false;
	private FileHandle fileHandle;
	private XploreME app;

	public FileActionMenu(final XploreME main, final Displayable previousScreen) {
		super();
		// Initialize Objects
		app = main;
		display = Display.getDisplay(app);
		this.previousScreen = previousScreen;

		// Create Commands
		this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		this.selectCommand = new Command("Select", Command.OK, 1);
		this.backCommand = new Command("Back", Command.BACK, 1);
	}

	// Process Commands
	public final void commandAction(final Command command, final Displayable d) {
		// Cancel returns to the menu and resets actionState to 0, so the next Select is read as a
		// main menu choice.
		if (command == this.cancelCommand) {
			// Go Back to Menu
			display.setCurrent(menuList);
			actionState = 0;
		} else
			if (command == this.actionCommand && d == actionForm) {
				// Process Action
				switch (actionState) {
				case 1: // Delete
					this.beginResults();
					deleteEntry(folderPath, fileName);
					showResult();
					break;
				case 2: // Rename/Move
					String fullName = nameField.getString();
					String relocPath;

					// Create New Name; an empty extension adds no dot
					if (extensionField != null && extensionField.getString().length() > 0) {
						fullName = fullName + '.' + extensionField.getString();
					}

					// Get New Path
					relocPath = pathField.getString();

					this.beginResults();
					if (!isDirectory) {
						if (copyFile(folderPath, fileName, relocPath, fullName)) {
							// The source is deleted only when copyFile reports success, so a
							// failed copy leaves the original in place.
							deleteEntry(folderPath, fileName);
						}
					} else { // Can't move folder for now
						messages += "Moving Folders isn't supported!\n";
						messages += "Will be in future versions...\n";
					}
					showResult();
					break;
				case 3: // Copy
					fullName = nameField.getString();

					// Create New Name; an empty extension adds no dot
					if (extensionField != null && extensionField.getString().length() > 0) {
						fullName = fullName + '.' + extensionField.getString();
					}

					// Get New Path
					relocPath = pathField.getString();

					this.beginResults();
					if (!isDirectory) {
						copyFile(folderPath, fileName, relocPath, fullName);
					} else { // Can't copy folders for now
						messages += "Copying Folders isn't supported!\n";
						messages += "Will be in future versions...\n";
					}
					showResult();
					break;
				case 4: // Make Directory
					this.beginResults();
					// The trailing "/" makes the path name a directory for the file API before
					// mkdir is called.
					makeDirectory(folderPath, nameField.getString() + "/");
					showResult();
					break;
				default:
					break;
				}
			} else
				if (command == selectCommand && d == menuList) {
					// Process Selection
					String selection = null;
					// Selections are handled only in state 0; in any other state Select does
					// nothing.
					switch (actionState) {
					case 0: // Main Menu
						selection =
								menuList.getString(menuList.getSelectedIndex());
						if (selection.compareTo("Delete") == 0) {
							actionState = 1;
							actionForm = new Form("Confirm Delete");
							actionForm.append("Are you sure you want to delete "
									+ app.reverseHebrew(baseName) + "?");
							actionForm.addCommand(cancelCommand);
							// Each form gets a fresh actionCommand, and commandAction compares
							// against the latest one, so commands from older forms are ignored.
							actionCommand = new Command("Delete", Command.OK, 1);
							actionForm.addCommand(actionCommand);
							actionForm.setCommandListener(this);
							display.setCurrent(actionForm);
						} else
							if (selection.compareTo("Rename/Move") == 0) {
								actionState = 2;
								actionForm = new Form("Rename/Move"); // Build Rename Form
								nameField = new TextField("New name:", baseName, 100, TextField.ANY); // Enter New File Name
								actionForm.append(nameField);
								if (!isDirectory) {
									extensionField = new TextField("New extension:", extension, 12, TextField.ANY);
									actionForm.append(extensionField);
								} else {
									extensionField = null;
								}
								pathField = new TextField("New path:", folderPath, 500, TextField.ANY); // Enter Path, default to current
								actionForm.append(pathField);
								actionForm.addCommand(cancelCommand);
								actionCommand = new Command("Go", Command.OK, 1);
								actionForm.addCommand(actionCommand);
								actionForm.setCommandListener(this);
								display.setCurrent(actionForm);
							} else
								if (selection.compareTo("Copy") == 0) {
									actionState = 3;
									actionForm = new Form("Copy"); // Build Copy Form
									nameField = new TextField("New name:", baseName, 100, TextField.ANY); // Enter New File Name
									actionForm.append(nameField);
									if (!isDirectory) {
										extensionField = new TextField("New extension:", extension, 12, TextField.ANY);
										actionForm.append(extensionField);
									} else {
										extensionField = null;
									}
									pathField = new TextField("New path:", folderPath, 500, TextField.ANY); // Enter Path
									actionForm.append(pathField);
									actionForm.addCommand(cancelCommand);
									actionCommand = new Command("Go", Command.OK, 1);
									actionForm.addCommand(actionCommand);
									actionForm.setCommandListener(this);
									display.setCurrent(actionForm);
								} else
									if (selection.compareTo("Make Folder") == 0) {
										actionState = 4;
										actionForm = new Form("Make Folder");
										// Build Make Folder Form
										nameField = new TextField("Folder name:", "", 100, TextField.ANY);
										// Enter New Folder Name
										actionForm.append(nameField);
										actionForm.addCommand(cancelCommand);
										actionCommand =
												new Command("Make", Command.OK, 1);
										actionForm.addCommand(actionCommand);
										actionForm.setCommandListener(this);
										display.setCurrent(actionForm);
									}
						break;
					default:
						break;
					}
				} else
					if (command == this.backCommand) {
						// After an action the file list may have changed, so Back goes to the
						// browser rather than the old screen.
						if (showingResults) {
							app.refreshBrowser();
						} else {
							display.setCurrent(previousScreen);
						}
					}
	}

	/**
	 * Returns true only when the entry existed, was readable and was deleted; every path closes
	 * and clears fileHandle, and each failure adds a line to messages.
	 */
	private boolean deleteEntry(final String folderPath, final String fileName) {
		try {
			System.out.println("Deleting " + folderPath + fileName);
			// Handle to Corresponding File
			if (fileHandle != null) {
				fileHandle.close();
				fileHandle = null;
			}
			fileHandle = PluginFactory.createAccessor(app.fileSystem);
			fileHandle.open(folderPath + fileName);
			System.out.println("Fc opened");

			//Check if File Exists
			if (!fileHandle.exists()) {
				messages += fileName + " doesn't exist!\n";
				System.out.println("File not exist!");
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}

			// Check for System File
			if (!fileHandle.canRead()) {
				messages += fileName + " is a system file!\n";
				System.out.println("system file!");
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}

			//Delete File
			if (!fileHandle.delete()) {
				messages += "Cannot delete " + fileName + "\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}

			// Close Connection
			fileHandle.close();
			fileHandle = null;

			return true;
		} catch (Exception e) {
			if (fileHandle != null) {
				fileHandle.close();
			}
			fileHandle = null;
			messages += "Internal error deleting " + fileName + '\n'
					+ e.getMessage() + '\n';
			System.out.println("Catch Exp in Delete : " + e.getMessage());
		}
		return false;
	}

	/**
	 * Copies one file from oldPath+oldName to newPath+newName and returns true on success. The
	 * source must exist and be readable, the target folder must exist and the target name must
	 * not.
	 */
	private boolean copyFile(final String oldPath, final String oldName,
			final String newPath, final String newName) {
		FileHandle targetHandle = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			System.out.println("Copying " + this.fileName);
			// Handle to Corresponding File
			if (fileHandle != null) {
				fileHandle.close();
				fileHandle = null;
			}
			fileHandle = PluginFactory.createAccessor(app.fileSystem);
			fileHandle.open(oldPath + oldName);
			System.out.println("input Fc opened");
			//Check if File Exists
			if (!fileHandle.exists()) {
				messages += oldName + "doesn't exist!\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			// Check for System File
			if (!fileHandle.canRead()) {
				messages += oldName + "is a system file!\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			//Open New Path
			(targetHandle = PluginFactory.createAccessor(app.fileSystem)).open(newPath);
			System.out.println("output Fc opened");
			//Check if Path Exists and is a Directory
			if (!targetHandle.exists() || !targetHandle.isDirectory()) {
				messages += newPath + " doesn't exist!\n";
				// Close Connections
				targetHandle.close();
				fileHandle.close();
				fileHandle = null;
				return false;
			}

			// Go to New Path
			targetHandle.close();
			// The same handle is reused: it first checks that newPath is an existing directory,
			// then reopens it on the full target so an existing file is never overwritten.
			targetHandle.open(newPath + newName);
			System.out.println("output Fc opened");
			//Check if File Exists
			if (targetHandle.exists()) {
				messages += newName + " already exist!\n";
				// Close Connections
				targetHandle.close();
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			//Create file
			if (!targetHandle.create()) { // If Error Creating File
				messages += "Cannot create " + newName + "!\n";
				// Close Connections
				targetHandle.close();
				fileHandle.close();
				fileHandle = null;
				return false;
			}

			System.gc();

			out = targetHandle.openOutputStream();
			in = fileHandle.openInputStream();
			byte fileData[];
			// A 65536 byte buffer is filled and written as many times as the file needs.
			fileData = new byte[65536];

			// Copy in chunks until the end of the stream; a read may return less than a full
			// buffer before the end.
			int n = 0;
			while (n != -1) {
				if ((n = in.read(fileData)) > 0) {
					out.write(fileData, 0, n);
				}
			}
			// Close Connections
			out.close();
			in.close();
			fileHandle.close();
			targetHandle.close();
			fileHandle = null;
			System.gc();
			return true;
		} catch (Exception e) { // Other Errors
			// Whatever was opened is closed again.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception closeError) {
			}
			if (targetHandle != null) {
				targetHandle.close();
			}
			if (fileHandle != null) {
				fileHandle.close();
			}
			fileHandle = null;
			messages += "Error creating " + newName + "!\n" + e.getMessage()
					+ '\n';
			System.gc();

		}
		return false;
	}

	/**
	 * Creates path+name as a folder. It fails when the entry already exists, when mkdir returns
	 * false, or when the folder is still missing afterwards.
	 */
	private boolean makeDirectory(final String path, final String name) {
		try {
			System.out.println("Making " + path + name);
			// Handle to Corresponding File
			if (fileHandle != null) {
				fileHandle.close();
				fileHandle = null;
			}
			fileHandle = PluginFactory.createAccessor(app.fileSystem);
			fileHandle.open(path + name);
			//Check if Directory Exists
			if (fileHandle.exists()) {
				messages += name + " already exist!\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			// Create New Directory
			if (!fileHandle.mkdir()) { // If Create Error
				messages += "Cannot create " + name + "!\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			// Check for Directory
			if (!fileHandle.exists()) {
				messages += name + " didn't created!\n";
				// Close Connection
				fileHandle.close();
				fileHandle = null;
				return false;
			}
			// Close Connection
			fileHandle.close();
			fileHandle = null;

			return true;
		} catch (Exception e) {
			if (fileHandle != null) {
				fileHandle.close();
			}
			fileHandle = null;
			messages += "Internal error creating " + name + '\n'
					+ e.getMessage() + '\n';
			System.out.println("Catch Exp in MkDir : " + e.getMessage());
		}
		return false;
	}

	/**
	 * Must run before any action adds to messages: it clears the log and builds a new result form
	 * so earlier output never shows.
	 */
	private void beginResults() {
		showingResults = true;
		messages = "";

		// Create Form to Display Results
		resultForm = new Form("Results");
		resultForm.addCommand(backCommand);
		resultForm.setCommandListener(this);
	}

	private void showResult() {
		// Success Message when no Errors were Collected
		StringItem resultItem;
		// An empty log means no step reported an error, so a success line is shown instead.
		if (messages.length() == 0) {
			messages = "Done Successfuly.";
		}
		resultItem = new StringItem(null, messages, Item.LAYOUT_DEFAULT);
		// Small Monospace Font
		resultItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		resultForm.append(resultItem);
		// Show Results
		display.setCurrent(resultForm);
	}

	/**
	 * Checks the entry, sets isSystem and isDirectory, and builds the options menu. Make Folder is
	 * always added, even for an empty name or "..".
	 */
	public final void showMenu(final String path, final String name) {
		showingResults = false;
		isSystem = false;
		isDirectory = false;
		// An empty name or ".." opens no file, and neither does an entry that can't be checked:
		// their menu offers only Make Folder, in path.
		actionState = 0;
		folderPath = path;
		menuList = new List(app.reverseHebrew(name), List.IMPLICIT);
		if (name.length() != 0 && !name.equals("..")) {
			try {
				// Handle to Corresponding File
				if (fileHandle != null) {
					fileHandle.close();
					fileHandle = null;
				}
				fileHandle = PluginFactory.createAccessor(app.fileSystem);
				fileHandle.open(path + name);
				System.out.println("connection GOOD!");
				//Check if File Exists
				if (!fileHandle.exists()) {
					System.out.println("File not exist!");
					// Close Connection
					fileHandle.close();
					fileHandle = null;
					return;
				}
				// Check if System File
				if (!fileHandle.canRead()) {
					isSystem = true;
				}
				// Check if Directory
				if (fileHandle.isDirectory()) {
					isDirectory = true;
				}
				// Close Connection
				fileHandle.close();
				fileHandle = null;

				actionState = 0;
				fileName = name;
				folderPath = path;
				// Separate File and Extension
				if (name.indexOf('.') < 0) {
					// Assume File has no Extensions
					baseName = fileName;
					extension = "";
				} else {
					baseName = name.substring(0, name.lastIndexOf('.'));
					extension = name.substring(name.lastIndexOf('.') + 1);
				}
				// Chop
				if (baseName.endsWith("/")) {
					baseName = baseName.substring(0, baseName.length() - 1);
				}
				if (extension.endsWith("/")) {
					extension = extension.substring(0, extension.length() - 1);
				}
				// File Options Menu
				if (baseName.length() > 24) {
					menuList = new List(app.reverseHebrew(baseName.substring(0, 22)) + "...", List.IMPLICIT);
				} else {
					menuList = new List(app.reverseHebrew(baseName), List.IMPLICIT);
				}
				menuList.append("Delete", null);
				// System files and folders get no Rename/Move or Copy entry; Delete is always
				// offered and also rechecks canRead.
				if (!isSystem && !isDirectory) {
					menuList.append("Rename/Move", null);
				}
				if (!isSystem && !isDirectory) {
					menuList.append("Copy", null);
				}
			} catch (Exception e) {
				System.out.println("Catch Exp in BuildMenu : " + e.getMessage());
			}
		}
		menuList.append("Make Folder", null);
		menuList.addCommand(backCommand);
		menuList.addCommand(selectCommand);
		menuList.setSelectCommand(selectCommand);
		menuList.setCommandListener(this);
		display.setCurrent(menuList);
	}
}
