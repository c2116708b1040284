import java.util.Enumeration;
import java.util.Vector;

public final class FileBrowser
{
	private Vector	entries;
 	private int	mode;

	private String root;
	private XploreME app;

	public	int		selectedIndex;
	public	int		entryCount;
	private	String	focusName;

	public FileBrowser(XploreME ms)
	{
		this.app = ms;
		mode = 0;
		root = "";
 		entries = new Vector(4);
	}

	private void addEntry(String path, String name)
	{
		// Let's just add to the vector
		entries.addElement(new PathEntry(path, name));
	}

	/**
	 * Builds the full path of entry index and makes it the selection. A root "A|B" holds two roots:
	 * names with a leading "/" came from B, so the slash is dropped and B is used, otherwise A.
	 */
	public final String getPath(int index)
	{
		PathEntry c = (PathEntry)entries.elementAt(index);

		selectedIndex = index;

		// The "|" test must agree with load, which marks entries of the second root with a leading
		// "/".
		if (root.indexOf("|") > -1)
		{
			if (c.name.startsWith("/") == true)
				return(root.substring(root.indexOf("|") + 1) + c.path + c.name.substring(1));
			else
				return(root.substring(0, root.indexOf("|")) + c.path + c.name);
		}
		else
			return(root + c.path + c.name);
	}

	/**
	 * Same root choice as getPath but without the name, giving the directory holding the selected
	 * entry. Throws if selectedIndex is negative.
	 */
	public final String getSelectedPath()
	{
		PathEntry c = (PathEntry)entries.elementAt(selectedIndex);

		if (root.indexOf("|") > -1)
		{
			if (c.name.startsWith("/") == true)
				return(root.substring(root.indexOf("|") + 1) + c.path);
			else
				return(root.substring(0, root.indexOf("|")) + c.path);
		}
		else
			return(root + c.path);
	}

	/**
	 * Returns the index of rootFile after moving to newRoot, reusing the current list when
	 * possible. -1 means not found; -2 means a fresh list with no file to focus.
	 */
	public final int buildPlaylist(String newRoot, String rootFile, boolean expandMode)
	{
		// Reset first so every branch that neither finds nor loads reports -1.
		selectedIndex = -1;

		if (root.length() == 0)
		{
			// First referesh
			load(newRoot, rootFile, expandMode);
		}
		else
		{
			// If we don't have a saved mode, just use the new one...
			// Can we find a "forward" dir in the current one...
			// Or... are we going back...
			if (mode == 0)
			{
				if (expandMode == true)
				{
					// Switching from Minimal to Expanded...
					load(newRoot, rootFile, true);
				}
				else
				{
					if (root.compareTo(newRoot) == 0)
					{
						// Search for "rootFile" in the current list...
						findEntry("", rootFile);
					}
					else
					{
						// Going back to new Root...
						load(newRoot, rootFile, false);
					}
				}
			}
			else
			if (mode == 1)
			{
				// Are we going to expanded mode...
				if (expandMode == true)
				{
					if (root.compareTo(newRoot) == 0)
					{
						// Just find the file...
						findEntry("", rootFile);
					}
					else
					{
						// Load new tree...
						load(newRoot, rootFile, true);
					}
				}
				else
				{
					// Okay, we're going down...
					if (rootFile.length() == 0)
					{
						// If we're going to an unknown parent dir...
						// Go to flat mode...
						load(newRoot, "", false);
					}
					else
					if (root.compareTo(newRoot) == 0)
					{
						// We're just going to search for the file...
						findEntry("", rootFile);
					}
					else
					{
						// In expanded mode the list already holds every subdirectory, so a newRoot
						// under the current root is found by its relative path instead of
						// reloading.
						if (root.indexOf("|") > -1)
						{
							// We have dual names...
							if (newRoot.indexOf("|") > -1)
							{
								load(newRoot, rootFile, false);
							}
							else
							{
								// See if we going back to root0...
								// Just to the root and search for file...
								if (newRoot.startsWith(root.substring(0, root.indexOf("|"))) == true)
									findEntry(newRoot.substring(root.substring(0, root.indexOf("|")).length()), rootFile);
								else
								// See if we going back to root1...
								// Go to root1 and search for file.ext
								if (newRoot.startsWith(root.substring(root.indexOf("|") + 1)) == true)
									findEntry(newRoot.substring(root.substring(root.indexOf("|") + 1).length()), "/" + rootFile);
								else
								{
									load(newRoot, rootFile, false);
								}
							}
						}
						else
						{
							// Root is a single root...
							if (newRoot.indexOf("|") > -1)
							{
								// Read in from new root...
								// After having left DualRoot...
								load(newRoot, rootFile, false);
							}
							else
							if ((newRoot.startsWith(root) == true))
							{
								// Extract the local path and search for "rootFile"...
								findEntry(newRoot.substring(root.length()), rootFile);
							}
							else
							{
								// Read in from new root...
								load(newRoot, rootFile, false);
							}
						}
					}
				}
			}
		}

		return(selectedIndex);
	}

	private void findEntry(String path, String file)
	{
		if (file.length() == 0)
		{
			selectedIndex = 0;
			return;
		}

		int ec = entries.size();
		PathEntry pe;

		for (int en=0; en < ec; en++)
		{
			pe = (PathEntry)entries.elementAt(en);

			if (pe.path.compareTo(path) == 0)
			{
				if (pe.name.compareTo(file) == 0)
				{
					selectedIndex = en;
					return;
				}
			}
		}
	}

	/**
	 * Rebuilds the list for newRoot. mode must be set before listDirectory, because it decides
	 * whether subdirectories are descended.
	 */
	private void load(String newRoot, String rootFile, boolean expandMode)
	{
		if (expandMode == true)
			mode = 1;
		else
			mode = 0;

		root = newRoot;

		entries.removeAllElements();
		// listDirectory compares top-level names against focusName, so it must be set before
		// listing and cleared after.
		focusName = rootFile;

		if (newRoot.indexOf("|") > -1)
		{
			listDirectory(newRoot.substring(0, newRoot.indexOf("|")),
							"",
							false);

			listDirectory(newRoot.substring(newRoot.indexOf("|") + 1, newRoot.length()),
							"",
							true);
		}
		else
		{
			listDirectory(newRoot,
							"",
							false);
		}

		focusName = null;

		entryCount = entries.size();

		// Select the first entry...
		if (entryCount > 0)
			if (rootFile.length() == 0)
				selectedIndex = -2;

		if (app.mode == 9)
			app.playbackController.suppressNext = true;
		else
			app.playbackController.suppressNext = false;
	}

	/**
	 * Appends matching files under newRoot+newPath. With secondRoot the name gets a leading "/"
	 * to tag it as coming from the second root.
	 */
	private void listDirectory(String newRoot, String newPath, boolean secondRoot)
	{
		String fsName;
		int fsType;

		Enumeration files = app.listFiles(newRoot + newPath);

		while (files.hasMoreElements())
		{
			fsName = (String)files.nextElement();

			fsType = app.fileType(fsName);

			// File types 4..10 and 18..19 are listed as entries
			if ((fsType >= 4 && fsType <= 10) ||
				(fsType >= 18 && fsType <= 19))
			{
				if (secondRoot == true)
				{
					addEntry(newPath, "/" + fsName);

					// Only top-level entries can take the focus; a nested file with the same name
					// never does.
					if (newPath.length() < 1)
						if (("/" + fsName).compareTo(focusName) == 0)
							selectedIndex = entries.size() - 1;
				}
				else
				{
					addEntry(newPath, fsName);
					
					if (newPath.length() < 1)
						if (fsName.compareTo(focusName) == 0)
							selectedIndex = entries.size() - 1;
				}
			}
			else
			// Is it a Dir and Expanded mode...
			if (fsType == 1 && mode == 1)
			{
				// Recursive call...
				listDirectory(newRoot, newPath + fsName, secondRoot);
			}
		}
	}
}
