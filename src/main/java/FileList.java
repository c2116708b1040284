import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the filtered entries of one directory, files and folders in separate lists.
 */
public final class FileList {

    public Vector files, folders;
    /**
     * When true the list shows a ".." row that getEntry must count.
     */
    public boolean hasParent = false;
    // private data
    private XploreME main;

    // The constructor

    public FileList(XploreME main) {
        this.files = new Vector(30);
        this.folders = new Vector(4);
        this.main = main;
    }

    /*
     * Browse through the items obtained, place folders and file in one of the
     * combo array according to their extentions; a folder that could not be listed (null)
     * adds nothing
     */
    public final void collectEntries(Enumeration elms, boolean fromAltRoot, String filter) {
        String next_item;
        int type;
        while (elms != null) {
            if (!elms.hasMoreElements()) {
                break;
            }
            if (!fromAltRoot) {
                next_item = (String) elms.nextElement();
            } else {
                // From the second root each name gets a leading slash before filtering and typing.
                next_item = "/" + (String) elms.nextElement();
            }
            // The filter is compared with the lowercased name, so it must already be lowercase; an
            // empty filter keeps all entries.
            if (filter.length() > 0 && next_item.toLowerCase().indexOf(filter) < 0) {
                continue; // skip if not matching search filter
            }
            // determine entry type
            type = this.main.fileType(next_item);
            // SORT AND ADD SUPPORTED FOLDERS AND FILES TO LIST
            switch (type) {
                case 0:
                    if (this.main.mode == 3) {
                        this.files.addElement(next_item);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    if (this.main.mode == 7 || this.main.mode == 3) {
                        this.files.addElement(next_item);
                    }
                    break;
                case 10:
                case 18:
                case 19:
                    if (this.main.mode == 9 || this.main.mode == 7 || this.main.mode == 3) {
                        this.files.addElement(next_item);
                    }
                    break;
                case 11:
                case 12:
                case 13:
                case 14:
                    if (this.main.mode == 1 || this.main.mode == 3) {
                        this.files.addElement(next_item);
                    }
                    break;
                case 1:
                    this.folders.addElement(next_item);
                    break;
            }
        }
    }

    /**
     * Returns the selected entry on the list
     */
    public final String getEntry(int selectedIndex) {
        // take account for menu shortcut indicator:
        if (this.files.size() + this.folders.size() > 7) {
            selectedIndex--;
        }
        // take account for parent flag
        if (this.hasParent) {
            selectedIndex--;
        }
        // -2 is only reachable with both the shortcut row and the parent row present, and means
        // the shortcut row.
        if (selectedIndex == -2) {
            return "///bot";
        }
        // go up a level
        if (selectedIndex == -1) {
            if (!this.hasParent) {
                // Without a parent row, -1 is the shortcut row.
                return "///bot";
            }
            return "..";
        }
        // return folder
        if (selectedIndex < this.folders.size()) {
            return (String) this.folders.elementAt(selectedIndex);
        }
        // return file
        selectedIndex -= this.folders.size();
        if (selectedIndex < this.files.size()) {
            return (String) this.files.elementAt(selectedIndex);
        } else {
            // Any index past the last file gives this marker.
            return "///top";
        }
    }
}
