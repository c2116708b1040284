/*
 * Runs delete, rename/move, copy and make-folder operations on one file-system entry through
 * FileConnection, with an LCDUI screen for each step. InitMenu checks the entry and builds a menu
 * of the actions it allows; picking one opens a form that sets Mode, and that form's action
 * command dispatches on Mode to a Do method. Each Do method clears the log with InitRes, runs
 * Delete, Copy or MkDir, which append messages to ResLog and return success, then shows the log
 * with ShowRes. The shared fc field is closed and cleared before each reuse and after each
 * operation.
 */
package unnamed;

import com.motorola.io.file.FileConnection;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Choice;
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

public class FileActions implements CommandListener {	
	private Display display;
	private Displayable BackDisp;
	private XploreME Core;

	private Command CmdBack; 
	private Command CmdSelect;
	/**
	 * Replaced by each Form method with a command labelled for that action; commandAction compares
	 * by identity, so only the latest one matches.
	 */
	private Command CmdAction;
	private Command CmdCancel; 

	private Form Form;
	private Form FrmRes;
	private List FileMenu;
	/**
	 * 0 while the action menu is shown; 1 to 4 pick delete, move, copy or make-folder once a form
	 * is open.
	 */
	private int Mode;
	/**
	 * Messages gathered during one operation; an empty log at the end counts as success.
	 */
	private String ResLog;
	TextField TFName;
	TextField TFExt;
	TextField TFPath;
	private String CurFile;
	private String CurPath;
	private String CurName;
	private String CurExt;
	boolean IsSystem;
	boolean IsDirectory;
	boolean IsChange=false;
	private FileConnection fc;
	
	public FileActions(XploreME xpREF, Displayable backDis) {
		Core = xpREF;
		display=Display.getDisplay(Core);
		BackDisp = backDis;
		
		//commands
		CmdCancel = new Command("Cancel",Command.CANCEL,1);
		CmdSelect = new Command("Select",Command.OK,1);
		CmdBack=new Command("Back",Command.BACK,1);	// represents "return"
	}

	//Hndle menu selects
	public void commandAction(Command c,Displayable d) {
		// Cancel returns to the action menu and resets Mode so the next Select is read as a menu
		// choice.
		if (c == CmdCancel) {
			display.setCurrent(FileMenu);
			Mode=0;
		}
		else if (c == CmdAction) {
			// Only the confirmation or input form runs an operation, and the Mode set when that
			// form was built decides which.
			if (d == Form) {
				switch (Mode) {
					case 1:
					DoDelete(); break;
					case 2:
					DoMove(); break;
					case 3:
					DoCopy(); break;
					case 4:
					DoMkDir(); break;

				}
			}
		}	
		else if (c == CmdSelect) {
			if (d == FileMenu) {
				// Menu choices are matched by their exact label, so these strings must stay the
				// same as those appended in InitMenu.
				switch (Mode) {
					case 0:
					String sel = FileMenu.getString(FileMenu.getSelectedIndex());					
					if (sel.compareTo("Delete")==0) {
							FormDelete();
					}
					else if (sel.compareTo("Rename/Move")==0) {
						FormRenMove();
					}
					else if (sel.compareTo("Copy")==0) {
						FormCopy();
					}
					else if (sel.compareTo("Make Folder")==0) {
						FormMkDir();
					}
					break;
				}
			}
		}
		else if (c == CmdBack) {
			// InitRes sets IsChange before any operation, so once one has run, even a failed one,
			// Back asks Core to redisplay the directory instead of returning to the saved screen.
			if (IsChange) {
				Core.Dir();
			}
			else {
				display.setCurrent(BackDisp);
			}
		}
	}

	//Init delete Form
	void FormDelete() {
		Mode=1;
		// Each form is built anew so no items from an earlier action remain on it.
		Form = null;
		Form = new Form("Confirm Delete");
		Form.append("Are you sure you want to delete "+Core.HebrewRev(CurName)+"?");		
		
		Form.addCommand(CmdCancel);
		CmdAction = new Command("Delete",Command.OK,1);
		Form.addCommand(CmdAction);		
		Form.setCommandListener(this);
		display.setCurrent(Form);
	}
	
	//Init Move Form
	void FormRenMove() {
		Mode=2; 
		Form = null;
		Form = new Form("Rename/Move");
		
		// Fields start from the current name, extension and path, so leaving them unchanged
		// targets the source itself, which Copy refuses as already existing.
		TFName = new TextField("New name:",CurName,100,TextField.ANY);
		Form.append(TFName);	
		// Folders get no extension field; TFExt is set to null so DoMove and DoCopy add nothing
		// after the name.
		if (!IsDirectory) {
			TFExt = new TextField("New extension:",CurExt,12,TextField.ANY);
			Form.append(TFExt);
		}
		else {
			TFExt = null;
		}
		TFPath = new TextField("New path:",CurPath,500,TextField.ANY);
		Form.append(TFPath);

		
		Form.addCommand(CmdCancel);
		CmdAction = new Command("Go",Command.OK,1);
		Form.addCommand(CmdAction);		
		Form.setCommandListener(this);
		display.setCurrent(Form);			
	}
	
	//Init Copy Form
	void FormCopy() {
		Mode=3; 
		Form = null;
		Form = new Form("Copy");		
		
		TFName = new TextField("New name:",CurName,100,TextField.ANY);
		Form.append(TFName);
		if (!IsDirectory) {
			TFExt = new TextField("New extension:",CurExt,12,TextField.ANY);
			Form.append(TFExt);	
		}
		else {
			TFExt = null;
		}
		TFPath = new TextField("New path:",CurPath,500,TextField.ANY);
		Form.append(TFPath);			
		
		Form.addCommand(CmdCancel);
		CmdAction = new Command("Go",Command.OK,1);
		Form.addCommand(CmdAction);		
		Form.setCommandListener(this);
		display.setCurrent(Form);
	}
	
	//Init Make Dir Form
	void FormMkDir() {
		Mode=4; 
		Form = null;
		Form = new Form("Make Folder");		
		// Starts empty; DoMkDir appends a slash before creating the folder.
		TFName = new TextField("Folder name:","",100,TextField.ANY);
		Form.append(TFName);							
		
		Form.addCommand(CmdCancel);
		CmdAction = new Command("Make",Command.OK,1);
		Form.addCommand(CmdAction);		
		Form.setCommandListener(this);
		display.setCurrent(Form);	
	}
	
	//Hadle delete action
	void DoDelete() {		
		InitRes();		
		
		Delete(CurPath,CurFile);		
		
		ShowRes();	
	}	
	
	//Hadle copy action
	void DoCopy() {
		// Example: name report and extension txt give report.txt; with the extension field cleared
		// the result is just report.
		String DstFile = TFName.getString();
		if (TFExt!=null && TFExt.getString().length()>0)	// an empty extension adds no dot
			DstFile+="."+TFExt.getString();
		String DstPath = TFPath.getString();
		
		InitRes();
		
		if (!IsDirectory)
			Copy(CurPath,CurFile,DstPath,DstFile);
		else {
			ResLog+="Copying Folders isn't supported!\n";
			ResLog+="Will be in future versions...\n";
		}//Copy folder
			
		ShowRes();	
	}
	
	//Hadle move action
	void DoMove() {
		String DstFile = TFName.getString();
		if (TFExt!=null && TFExt.getString().length()>0)	// an empty extension adds no dot
			DstFile+="."+TFExt.getString();
		String DstPath = TFPath.getString();
		
		InitRes();
		
		if (!IsDirectory) {
			// The source is deleted only after the copy reports success, so a failed copy leaves
			// the original in place.
			if (Copy(CurPath,CurFile,DstPath,DstFile))
				Delete(CurPath,CurFile);
		}	
		else {
			ResLog+="Moving Folders isn't supported!\n";
			ResLog+="Will be in future versions...\n";
		}	//Move folder
		ShowRes();	
	}

	//Hadle make dir action
	void DoMkDir() {
		String DstPath = TFName.getString();		
		InitRes();
		
		MkDir(CurPath,DstPath+"/");
		
		ShowRes();	
	}
	
	//Hndle Delete File Function
	boolean Delete(String DelPath,String DelFile) {
		try {
			System.out.println("Deleting "+DelPath+DelFile);
			// Any connection still held in the shared fc is closed first so it is not left open.
			if (fc != null) {
				fc.close();
				fc=null;
			}
			
			// Opened with only a URL, the connection gets the default read-write mode.
			fc=(FileConnection)Connector.open("file:///"+DelPath+DelFile);
			System.out.println("Fc opened");
			
			if (!fc.exists()) {
				ResLog+=DelFile+" doesn't exist!\n";
				System.out.println("File not exist!");
				fc.close();
				fc=null;
				return false;
			}
			// An entry that can't be read is reported as a system file and left alone.
			if (!fc.canRead()) {
				ResLog+=DelFile+" is a system file!\n";
				System.out.println("system file!");
				fc.close();
				fc=null;
				return false;
				}
			if (!fc.delete()) {
				ResLog+="Cannot delete "+DelFile+"\n";
				fc.close();
				fc=null;				
				return false;				
			}			
			fc.close();
			fc = null;
			return true;			
		}
		catch (Exception e) { 
			// Closing in the handler is guarded so a second failure cannot replace the first
			// message.
			try { if (fc != null) fc.close(); } catch (Exception e2) { }
			fc = null;
			ResLog+="Internal error deleting "+DelFile+"\n"+e.getMessage()+"\n";
			System.out.println("Catch Exp in Delete : "+e.getMessage());
			return false;
		}					
	}
	
	//Hndle Copy File Function
	boolean Copy(String SrcPath,String SrcFile,String DstPath,String DstFile) {
		InputStream is=null;
		OutputStream os=null;
		FileConnection fc2=null;
		try {
			System.out.println("Copying "+CurFile);
			if (fc != null) {
				fc.close();
				fc=null;
			}
			if (is != null) {
				is.close();
				is=null;
			}
			fc=(FileConnection)Connector.open("file:///"+SrcPath+SrcFile);
			System.out.println("input Fc opened");
			if (!fc.exists()) {
				ResLog+=SrcFile+"doesn't exist!\n";
				fc.close();
				fc=null;
				return false;
			}
			if (!fc.canRead()) {
				ResLog+=SrcFile+"is a system file!\n";
				fc.close();
				fc=null;
				return false;
			}
			// The destination folder is checked first, so a missing path or one that names a file
			// is reported before anything is created.
			fc2 = (FileConnection)Connector.open("file:///"+DstPath);
			System.out.println("output Fc opened");
			if (!fc2.exists()||!fc2.isDirectory()) {
				ResLog+=DstPath+" doesn't exist!\n";
				fc2.close();
				fc2=null;
				fc.close();
				fc=null;
				return false;
			}
			fc2.close();
			// The same variable is reused for the target file after the folder check is closed.
			fc2=(FileConnection)Connector.open("file:///"+DstPath+DstFile);
			System.out.println("output Fc opened");
			// An existing target is never overwritten; this also stops a copy onto its own source.
			if (fc2.exists()) {
				ResLog+=DstFile+" already exist!\n";
				fc2.close();
				fc2= null;
				fc.close();
				fc = null;
				return false;
			}
			if (!fc2.create()) {
				ResLog+="Cannot create "+DstFile+"!\n";				
				fc2.close();
				fc2=null;
				fc.close();
				fc=null;
				return false;
			}
			
			// Memory is collected before the large buffer is allocated.
			System.gc();
			os = fc2.openOutputStream();
			is=null;
			is = fc.openInputStream();
			byte[] buffer=new byte[850000];
			int tr=0;
			// Reads go on until the end of the stream, since a read may return less than a full
			// buffer before the end.
			while (tr!=-1) {
				// read returns -1 at end of stream, which ends the loop; a count of 0 writes
				// nothing.
				tr = is.read(buffer);
				if (tr>0)
					os.write(buffer,0,tr);
			}			
			// Streams are closed before their connections.
			os.close();
			is.close();
			fc.close();
			fc2.close();
			fc=null;
			fc2=null;
			System.gc();
			return true; 
			
		}
		catch (Exception e) { 
			// Whatever was opened is closed again.
			try { if (os != null) os.close(); } catch (Exception e2) { }
			try { if (is != null) is.close(); } catch (Exception e2) { }
			try { if (fc2 != null) fc2.close(); } catch (Exception e2) { }
			try { if (fc != null) fc.close(); } catch (Exception e2) { }
			is = null;
			fc = null;
			ResLog+="Error creating "+DstFile+"!\n"+e.getMessage()+"\n";			
			System.gc();
			return false; 
			}
		
	}
	
	//Hndle Make Dir Function
	boolean MkDir(String Path,String NewFolder) {
		try {
			System.out.println("Making "+Path+NewFolder);
			if (fc != null) {
				fc.close();
				fc = null;	
			}
			fc=(FileConnection)Connector.open("file:///"+Path+NewFolder);
			// An existing file or folder of that name stops the operation.
			if (fc.exists()) {
				ResLog+=NewFolder+" already exist!\n";
				fc.close();
				fc = null;	
				return false;
			}
			
			if (!fc.mkdir()) {
				ResLog+="Cannot create "+NewFolder+"!\n";				
				fc.close();
				fc = null;	
				return false;
			}
			
			// Existence is checked again after mkdir reports success.
			if (!fc.exists()) {
				ResLog+=NewFolder+" didn't created!\n";				
				fc.close();
				fc = null;	
				return false;
			}
			
			fc.close();
			fc = null;	
			return true;			
		}
		catch (Exception e) { 
			try { if (fc != null) fc.close(); } catch (Exception e2) { }
			fc = null;	
			ResLog+="Internal error creating "+NewFolder+"\n"+e.getMessage()+"\n";
			System.out.println("Catch Exp in MkDir : "+e.getMessage());
			return false;
		}		
	}
	
	//Init Result Form
	void InitRes() {
		IsChange = true;
		ResLog = "";
		FrmRes = null;
		FrmRes = new Form("Results");
		FrmRes.addCommand(CmdBack);
		FrmRes.setCommandListener(this);
	}
	
	//Show The Results
	void ShowRes() {
		// No step appended a message, so success is reported.
		if (ResLog.length() ==0) 
			ResLog="Done Successfuly.";
		StringItem strItem = new StringItem(null , ResLog , Item.PLAIN);
		strItem.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		FrmRes.append(strItem);
		display.setCurrent(FrmRes);
	}
	
	//Init the file actions menu
	public void InitMenu(String path,String file) {		
		// Per-entry flags are reset so that values from an earlier entry never carry over.
		IsChange=false;
		IsSystem=false; IsDirectory=false;
		// An empty name, ".." (the parent entry) or an entry that can't be checked gets only
		// "Make Folder", in path.
		Mode=0;
		CurPath=path;
		FileMenu = new List(Core.HebrewRev(file) , Choice.IMPLICIT);
		if (file.length() != 0 && !file.equals("..")) {
			try {
				if (fc != null) {
					fc.close();
					fc=null;
				}
				fc=(FileConnection)Connector.open("file:///"+path+file);
				System.out.println("connection GOOD!");
				// A missing entry returns from InitMenu at once, so no menu is shown and the
				// current screen stays.
				if (!fc.exists()) {
					System.out.println("File not exist!");
					fc.close();
					fc=null;
					return;
				}
				if (!fc.canRead())IsSystem=true;
				if (fc.isDirectory())IsDirectory=true;
				fc.close();
				fc=null;
					
				Mode= 0 ;		
				CurFile = file;
				CurPath = path;
				// Example: notes.old.txt gives name notes.old and extension txt; a name with no
				// dot becomes the whole name with an empty extension.
				if (file.indexOf('.')<0) {
					CurName = CurFile;
					CurExt = "" ;
				}
				else {
					CurName = file.substring(0,file.lastIndexOf('.'));
					CurExt = file.substring(file.lastIndexOf('.')+1);
				}
				// A trailing slash is dropped from either part; e.g. music/ becomes name music,
				// and a.b/ becomes name a with extension b.
				if (CurName.endsWith("/")) CurName=CurName.substring(0,CurName.length() - 1);
				if (CurExt.endsWith("/")) CurExt=CurExt.substring(0,CurExt.length() - 1);
								
				// Titles over 24 characters are cut to the first 22 plus three dots.
				if (CurName.length()>24)
					FileMenu = new List(Core.HebrewRev(CurName.substring(0,22))+"..." , Choice.IMPLICIT);
				else FileMenu = new List(Core.HebrewRev(CurName) , Choice.IMPLICIT);
				// Delete is offered for every entry found, folders and unreadable ones included;
				// rename and copy only for readable plain files.
				FileMenu.append("Delete",null);			
				if (!IsSystem&&!IsDirectory) FileMenu.append("Rename/Move",null);
				if (!IsSystem&&!IsDirectory) FileMenu.append("Copy",null);
			} catch (Exception e) { System.out.println("Catch Exp in BuildMenu : "+e.getMessage());}	
		}
		FileMenu.append("Make Folder",null);
		FileMenu.addCommand(CmdBack);				//"return" goes back to the file list
		FileMenu.addCommand(CmdSelect);				//represents a select action
		FileMenu.setSelectCommand(CmdSelect);		//CmdSelect will be activated when a menu item is selected
		FileMenu.setCommandListener(this);	
		display.setCurrent(FileMenu);		
	}

}
