/*
 * Shows a menu of actions for one directory entry and carries out delete, copy, rename/move and
 * folder creation through the FS layer. InitMenu must run first: it records the path, splits the
 * name into name and extension, and builds a List whose entries depend on whether the entry is
 * readable and is a directory. commandAction routes by Mode, which each Form* method sets as it
 * builds its form. The Do* methods read the form fields, call Delete, Copy or MkDir, and show the
 * collected messages on a Results form.
 */
package unnamed;

import FS.FScontrol;
import FS.FileSystem;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FileActions implements CommandListener {
	private Display display;
	/**
	 * Screen that Back returns to when no operation has run since the menu was built.
	 */
	private Displayable BackDisp;

	private XploreME Core;

	private Command CmdBack, CmdSelect, CmdAction, CmdCancel;

	private Form Form, FrmRes;

	private List FileMenu;

	/**
	 * 0 while the menu is shown, 1 to 4 while the delete, rename/move, copy or make-folder form is
	 * open; Select is only handled in step 0.
	 */
	private int Mode;

	/**
	 * Messages added by Delete, Copy and MkDir during one operation; ShowRes treats an empty log
	 * as success.
	 */
	private String ResLog;

	TextField TFName, TFExt, TFPath;

	private String CurFile, CurPath, CurName, CurExt;

	boolean IsSystem, IsDirectory;

	/**
	 * Set by InitRes once an operation has run, so Back then goes to Core.Dir() instead of
	 * BackDisp.
	 */
	boolean IsChange = false;

	/**
	 * Connection shared by the operations; each one closes a leftover connection before opening
	 * its own, and Delete, Copy and MkDir clear it on each of their exit paths.
	 */
	private FileSystem fs;

	public FileActions(XploreME xpREF, Displayable backDis) {
		Core = xpREF;
		display = Display.getDisplay(Core);
		BackDisp = backDis;
		// CmdAction is not made here; each form builds its own with a matching label.
		CmdCancel = new Command("Cancel", Command.CANCEL, 1);
		CmdSelect = new Command("Select", Command.OK, 1);
		CmdBack = new Command("Back", Command.BACK, 1);
	}

	/**
	 * Commands are matched by identity, and CmdAction always refers to the one added by the most
	 * recently built form.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == CmdCancel) {
			// Mode goes back to 0 so that Select acts on the menu again.
			display.setCurrent(FileMenu);
			Mode = 0;
		} else if (c == CmdAction) {
			if (d == Form) {
				switch (Mode) {
				case 1:
					DoDelete();
					break;
				case 2:
					DoMove();
					break;
				case 3:
					DoCopy();
					break;
				case 4:
					DoMkDir();
					break;
				}
			}
		} else if (c == CmdSelect) {
			if (d == FileMenu) {
				switch (Mode) {
				case 0:
					// The label of the chosen entry picks the form, so it must match the exact
					// strings appended in InitMenu.
					String sel = FileMenu.getString(FileMenu.getSelectedIndex());
					if (sel.compareTo("Delete") == 0)
						FormDelete();
					else if (sel.compareTo("Rename/Move") == 0)
						FormRenMove();
					else if (sel.compareTo("Copy") == 0)
						FormCopy();
					else if (sel.compareTo("Make Folder") == 0)
						FormMkDir();

					break;
				}
			}
		} else if (c == CmdBack) {
			if (IsChange)
				Core.Dir();
			else
				display.setCurrent(BackDisp);
		}
	}

	void FormDelete() {
		Mode = 1;
		Form = null;
		Form = new Form("Confirm Delete");

		Form.append("Are you sure you want to delete "
				+ Core.HebrewRev(CurName) + "?");
		Form.addCommand(CmdCancel);
		// A new command replaces CmdAction so that commandAction recognises this form's action.
		CmdAction = new Command("Delete", Command.OK, 1);
		Form.addCommand(CmdAction);

		Form.setCommandListener(this);
		display.setCurrent(Form);
	}

	void FormRenMove() {
		Mode = 2;
		Form = null;
		Form = new Form("Rename/Move");

		// The fields start with the current name, extension and path, limited to 100, 12 and 500
		// characters.
		TFName = new TextField("New name:", CurName, 100, TextField.ANY);
		Form.append(TFName);

		if (IsDirectory == false) {
			TFExt = new TextField("New extension:", CurExt, 12,
					TextField.ANY);
			Form.append(TFExt);
		} else
			TFExt = null;

		// The path is joined directly to the new name in Copy, so "a/b" with "c.txt" gives
		// "a/bc.txt"; it needs its trailing "/".
		TFPath = new TextField("New path:", CurPath, 500, TextField.ANY);
		Form.append(TFPath);

		Form.addCommand(CmdCancel);
		CmdAction = new Command("Go", Command.OK, 1);
		Form.addCommand(CmdAction);

		Form.setCommandListener(this);
		display.setCurrent(Form);
	}

	void FormCopy() {
		Mode = 3;
		Form = null;
		Form = new Form("Copy");

		TFName = new TextField("New name:", CurName, 100, TextField.ANY);
		Form.append(TFName);

		if (IsDirectory == false) {
			TFExt = new TextField("New extension:", CurExt, 12,
					TextField.ANY);
			Form.append(TFExt);
		} else
			TFExt = null;

		TFPath = new TextField("New path:", CurPath, 500, TextField.ANY);
		Form.append(TFPath);

		Form.addCommand(CmdCancel);
		CmdAction = new Command("Go", Command.OK, 1);
		Form.addCommand(CmdAction);

		Form.setCommandListener(this);
		display.setCurrent(Form);
	}

	void FormMkDir() {
		Mode = 4;
		Form = null;
		Form = new Form("Make Folder");

		// The name starts empty; DoMkDir adds the trailing "/" itself.
		TFName = new TextField("Folder name:", "", 100, TextField.ANY);
		Form.append(TFName);

		Form.addCommand(CmdCancel);
		CmdAction = new Command("Make", Command.OK, 1);
		Form.addCommand(CmdAction);

		Form.setCommandListener(this);
		display.setCurrent(Form);
	}

	/**
	 * Any failure shows up only as the text Delete adds to ResLog.
	 */
	void DoDelete() {
		InitRes();
		Delete(CurPath, CurFile);
		ShowRes();
	}

	void DoCopy() {
		// TFExt is null for directories, so the extension is only appended for files; e.g. name "a"
		// and extension "txt" give "a.txt", and an empty extension adds no dot.
		String DstFile = TFName.getString();
		if (TFExt != null && TFExt.getString().length() > 0)
			DstFile += ("." + TFExt.getString());
		String DstPath = TFPath.getString();

		InitRes();
		if (IsDirectory == false) {
			Copy(CurPath, CurFile, DstPath, DstFile);
		} else {
			ResLog += "Copying Folders isn't supported!\n";
			ResLog += "Will be in future versions...\n";
		}
		ShowRes();
	}

	void DoMove() {
		String DstFile = TFName.getString();
		if (TFExt != null && TFExt.getString().length() > 0)
			DstFile += ("." + TFExt.getString());
		String DstPath = TFPath.getString();

		InitRes();
		// The source is deleted only when Copy returns true, so a failed copy leaves the original
		// in place.
		if (IsDirectory == false) {
			// move is a copy followed by deleting the source
			if (Copy(CurPath, CurFile, DstPath, DstFile))
				Delete(CurPath, CurFile);
		} else {
			ResLog += "Moving Folders isn't supported!\n";
			ResLog += "Will be in future versions...\n";
		}
		ShowRes();
	}

	void DoMkDir() {
		// The field holds only a folder name, so CurPath "a/" with "pics" opens "a/pics/".
		String DstPath = TFName.getString();
		InitRes();
		MkDir(CurPath, DstPath + "/");
		ShowRes();
	}

	/**
	 * Deletes DelPath + DelFile only if it exists and can be read, and returns true on success.
	 * Any other outcome adds one line to ResLog and returns false, and an unreadable entry is
	 * reported as a system file.
	 */
	boolean Delete(String DelPath, String DelFile) {
		try {
			System.out.println("Deleting " + DelPath + DelFile);
			if (fs != null) {
				fs.close();
				fs = null;
			}
			fs = FScontrol.getFS(Core.iFS);
			fs.open(DelPath + DelFile);
			System.out.println("Fc opened");

			if (!fs.exists()) {
				ResLog += (DelFile + " doesn't exist!\n");
				System.out.println("File not exist!");
				fs.close();
				fs = null;
				return false;
			}

			if (!fs.canRead()) {
				ResLog += (DelFile + " is a system file!\n");
				
				System.out.println("system file!");
				fs.close();
				fs = null;
				return false;
			}

			if (!fs.delete()) {
				ResLog += ("Cannot delete " + DelFile + "\n");
				fs.close();
				fs = null;
				return false;
			} else {
				fs.close();
				fs = null;
				return true;
			}
		} catch (Exception e) {
			if (fs != null)
				fs.close();
			fs = null;
			ResLog += ("Internal error deleting " + DelFile + "\n"
					+ e.getMessage() + "\n");
			System.out.println("Catch Exp in Delete : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Copies SrcPath + SrcFile into the existing directory DstPath as DstFile. The source must
	 * exist and be readable, and DstFile must not already exist there. Returns true only after the
	 * streams and connections are closed.
	 */
	boolean Copy(String SrcPath, String SrcFile, String DstPath, String DstFile) {

		InputStream is = null;
		OutputStream os = null;
		FileSystem fs2 = null;
		try {
			System.out.println("Copying " + CurFile);
			if (fs != null) {
				fs.close();
				fs = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}

			
			fs = FScontrol.getFS(Core.iFS);
			fs.open(SrcPath + SrcFile);
			System.out.println("input Fc opened");

			if (!fs.exists()) {
				ResLog += (SrcFile + "doesn't exist!\n");
				fs.close();
				fs = null;
			
				return false;
				
			}
			
			if (!fs.canRead()) {
				ResLog += (SrcFile + "is a system file!\n");
				fs.close();
				fs = null;

				return false;

			}
			
			fs2 = FScontrol.getFS(Core.iFS);
			// The bare destination path is opened first to check that it is an existing directory,
			// then the same connection is reopened on the full target name.
			fs2.open(DstPath);
			
			System.out.println("output Fc opened");

			if (fs2.exists() && fs2.isDirectory()== true) {
				
				fs2.close();
				fs2.open(DstPath + DstFile);
				System.out.println("output Fc opened");
				
				if (fs2.exists()){
					ResLog += (DstFile + " already exist!\n");
					fs2.close();
					fs2 = null;
					fs.close();
					fs = null;
					return false;
				}
				// The target file must be created before an output stream is opened on it.
				if (!fs2.create()) {
					ResLog += ("Cannot create " + DstFile + "!\n");
					fs2.close();
					fs2 = null;
					fs.close();
					fs = null;
					return false;
				}
				
				// A collection is requested before the large buffer is allocated, and again once
				// the copy is done.
				System.gc();
				os = fs2.openOutputStream();
				is = null;
				is = fs.openInputStream();
				
				
				// Each read returns at most 850000 bytes; a 2000000-byte file takes at least three
				// reads (850000, 850000, 300000) before read returns -1 and ends the loop.
				final int BLOCK_SIZE = 850000;
				byte[] buffer = new byte[BLOCK_SIZE];
				int tr = is.read(buffer);
				while (tr > 0) {
					os.write(buffer, 0, tr);
					tr = is.read(buffer);
				}
				os.close();
				is.close();
				fs.close();
				fs2.close();
				fs = null;
				fs2 = null;
				System.gc();
				return true;

			
				
			}
			else {
				// Reached when DstPath is missing or names a file rather than a directory.
				ResLog += (DstPath + " doesn't exist!\n");				
				fs2.close();
				fs2 = null;
				fs.close();
				fs = null;
				return false;
			}

		} catch (Exception e) {
			// Whatever was opened is closed again.
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (Exception e2) {
			}
			if (fs2 != null)
				fs2.close();
			if (fs != null)
				fs.close();

			is = null;

			fs = null;
		
			ResLog += ("Error creating " + DstFile + "!\n" + e.getMessage() + "\n");
			System.gc();
			return false;
		}
	}

	/**
	 * Creates Path + NewFolder, where NewFolder already ends in "/", and refuses an entry that
	 * already exists. Even after mkdir reports success it checks exists again, so a folder that
	 * did not appear counts as a failure.
	 */
	boolean MkDir(String Path, String NewFolder) {
		try {
			System.out.println("Making " + Path + NewFolder);
			if (fs != null) {
				fs.close();
				fs = null;
			}
			fs = FScontrol.getFS(Core.iFS);
			fs.open(Path + NewFolder);
			
			if (fs.exists() == true) {
				ResLog += (NewFolder + " already exist!\n");
				fs.close();
				fs = null;
				return false;
			}

			if (fs.mkdir() == false) {
				ResLog += ("Cannot create " + NewFolder + "!\n");
				fs.close();
				fs = null;
				return false;
			} else {
				if (fs.exists() == false) {
					ResLog += (NewFolder + " didn't created!\n");
					fs.close();
					fs = null;
					return false;
				} else {
					fs.close();
					fs = null;
					return true;
				}
			}
		} catch (Exception e) {
			if (fs != null)
				fs.close();
			fs = null;
			ResLog += ("Internal error creating " + NewFolder + "\n"
					+ e.getMessage() + "\n");
			System.out.println("Catch Exp in MkDir : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Every Do* method calls this first: ResLog is emptied and a new Results form gets only Back.
	 */
	void InitRes() {
		IsChange = true;
		ResLog = "";
		FrmRes = null;
		FrmRes = new Form("Results");
		FrmRes.addCommand(CmdBack);
		FrmRes.setCommandListener(this);
	}

	void ShowRes() {
		// Text is added only for failures or unsupported cases, so an empty log means nothing was
		// reported.
		if (ResLog.length() == 0)
			ResLog = "Done Successfuly.";
		StringItem strItem = new StringItem(null, ResLog,
				StringItem.PLAIN);

		strItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		FrmRes.append(strItem);
		display.setCurrent(FrmRes);
	}

	/**
	 * The title starts as the full entry name and is replaced by the shortened name once the entry
	 * is found.
	 */
	public void InitMenu(String path, String file) {
		IsChange = false;
		IsSystem = false;
		IsDirectory = false;
		// Empty names, ".." and entries that can't be checked skip the file lookup, so the menu
		// then offers only "Make Folder", in path.
		Mode = 0;
		// CurPath is set before the lookup so that Make Folder works even when the lookup is
		// skipped or fails.
		CurPath = path;
		FileMenu = new List(Core.HebrewRev(file), List.IMPLICIT);
		if (file.length() != 0 && !file.equals("..")) {
			try {
				
				if (fs != null) {
					fs.close();
					fs = null;
				}
				fs = FScontrol.getFS(Core.iFS);
				fs.open(path + file);

				System.out.println("connection GOOD!");
				// A missing entry returns here, before the commands and Make Folder are added and
				// before the list is shown.
				if (!fs.exists()) {
					System.out.println("File not exist!");
					fs.close();
					fs = null;
					return;
				}
				// An unreadable entry keeps Delete but loses Rename/Move and Copy.
				if (!fs.canRead())
					IsSystem = true;
				if (fs.isDirectory() == true)
					IsDirectory = true;

				fs.close();
				fs = null;

				
				// GET NAME (AND EXT IF NEED)
				Mode = 0;
				CurFile = file;
				CurPath = path;
				// The name is split at the last dot: "song.live.mp3" gives "song.live" and "mp3",
				// and "notes" gives an empty extension.
				if (file.indexOf('.') < 0) {
					CurName = CurFile;
					CurExt = "";
				} else {
					CurName = file.substring(0, file.lastIndexOf('.'));
					CurExt = file.substring(file.lastIndexOf('.') + 1);
				}

				// A trailing "/" is dropped from whichever part holds it: "music/" gives the name
				// "music", and "old.v1/" gives "old" and "v1".
				if (CurName.endsWith("/"))
					CurName = CurName.substring(0, CurName.length() - 1);

				if (CurExt.endsWith("/"))
					CurExt = CurExt.substring(0, CurExt.length() - 1);

				// BUILD MENUS
				if (CurName.length() > 24) {
					FileMenu = new List(Core.HebrewRev(CurName.substring(0, 22))
							+ "...", List.IMPLICIT);
				} else {
					FileMenu = new List(Core.HebrewRev(CurName),
							List.IMPLICIT);
				}
		
				FileMenu.append("Delete", null);

				if (IsSystem == false && IsDirectory == false)
					FileMenu.append("Rename/Move", null);
				if (IsSystem == false && IsDirectory == false)
					FileMenu.append("Copy", null);
			} catch (Exception e) {
				System.out.println("Catch Exp in BuildMenu : " + e.getMessage());
			}
		}
		FileMenu.append("Make Folder", null);

		FileMenu.addCommand(CmdBack);
		FileMenu.addCommand(CmdSelect);

		// Because Select is also the list's select command, choosing an entry directly sends it to
		// commandAction.
		FileMenu.setSelectCommand(CmdSelect);
		FileMenu.setCommandListener(this);
		display.setCurrent(FileMenu);
	}
}
