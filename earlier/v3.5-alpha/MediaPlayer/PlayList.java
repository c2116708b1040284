/*
 * Builds and caches a list of media files from one folder, from a folder and its subfolders, or
 * from two roots joined by "|", and turns an index back into a full path. InitFileList decides
 * whether the cached list in Items can be reused; MakeFileList and AddFolder rebuild it, or
 * FindItem locates the file in it. CurItem carries the result to the caller and to GetPath.
 * KindData keeps the path the list was built from, and Kind records whether subfolders were
 * included.
 */
package MediaPlayer;

import java.util.Enumeration;
import java.util.Vector;

import unnamed.XploreME;

public class PlayList  {

    /**
     * plItem entries; names of files from the second root start with "/" so GetItem and GetPath
     * know which root to prepend.
     */
    private Vector Items;
    private int Kind;
    /**
     * Path the current list was built from; while empty, the next InitFileList always rebuilds.
     */
    private String KindData;

    private XploreME Core;
    public int CurItem, TotalItems;
    /**
     * File to select, set only while MakeFileList runs so AddFolder can match it.
     */
    String FileX;

    public PlayList(XploreME xpref) {
        Core = xpref;
        Kind = 0;
        KindData = "";
        Items = new Vector(4);
    }

    private void AddItem(String xpath, String xfile) {
        Items.addElement(new plItem(xpath, xfile));
    }

    /**
     * Also makes ItemNo current. With KindData "a/|b/", entry ("x/", "/s.mp3") gives "b/x/s.mp3"
     * and entry ("x/", "s.mp3") gives "a/x/s.mp3".
     */
    public String GetItem(int ItemNo) {
        plItem pli = (plItem) Items.elementAt(ItemNo);
        CurItem = ItemNo;
        if (KindData.indexOf("|") > -1) {
            if (pli.flName.startsWith("/")) {
                return KindData.substring(KindData.indexOf("|") + 1) + pli.flPath + pli.flName.substring(1);
            } else {
                return KindData.substring(0, KindData.indexOf("|")) + pli.flPath + pli.flName;
            }
        } else {
            return KindData + pli.flPath + pli.flName;
        }
    }

    /**
     * Same choice of root as GetItem, without the file name, for the current item.
     */
    public String GetPath() {
        plItem pli = (plItem) Items.elementAt(CurItem);
        if (KindData.indexOf("|")>-1) {
            if (pli.flName.startsWith("/")) {
                return KindData.substring(KindData.indexOf("|") + 1) + pli.flPath;
            } else {
                return KindData.substring(0, KindData.indexOf("|")) + pli.flPath;
            }
        } else {
            return KindData + pli.flPath;
        }
    }

    /**
     * Returns CurItem: the index of File when found, -1 when not found, -2 after a rebuild with an
     * empty File and some items, 0 when a cached list is reused with an empty File.
     */
    public int InitFileList(String Path, String File, boolean WithSubs) {
        if (Core.FakeMod) {
            Kind = 0;
            Items.removeAllElements();
            AddItem("","fake.mp3");
            CurItem = 1;
            TotalItems = Items.size();
            return 0;
        }

        // Stays -1 unless a rebuild or FindItem finds the file.
        CurItem = -1;
        if (KindData.length() == 0) {
            MakeFileList(Path, File, WithSubs);
        } else {
            if (Kind == 0) {
                if (WithSubs) {
                    MakeFileList(Path, File, true);
                } else if (KindData.compareTo(Path) == 0) {
                    FindItem("", File);
                } else {
                    MakeFileList(Path, File, false);
                }
            } else if (Kind == 1) {
                if (WithSubs) {
                    if (KindData.compareTo(Path) == 0) {
                        FindItem("", File);
                    } else {
                        MakeFileList(Path, File, true);
                    }
                } else {
                    if (File.length() == 0) {
                        MakeFileList(Path, "", false);
                    } else if (KindData.compareTo(Path) == 0) {
                        FindItem("", File);
                    } else if (KindData.indexOf("|") > -1) {
                        if (Path.indexOf("|") > -1) {
                            MakeFileList(Path, File, false);
                        } else {
                            if (Path.startsWith(KindData.substring(0, KindData.indexOf("|")))) {
                                FindItem(Path.substring(KindData.substring(0, KindData.indexOf("|")).length()), File);
                            } else {
                                // Second-root names carry a leading "/", so the file is searched
                                // as "/" + File.
                                if (Path.startsWith(KindData.substring(KindData.indexOf("|") + 1))) {
                                    FindItem(
                                        Path.substring(KindData.substring(KindData.indexOf("|") + 1).length()), 
                                        "/" + File);
                                } else {
                                    MakeFileList(Path, File, false);
                                }
                            }
                        }
                    } else {
                        if (Path.indexOf("|") > -1) {
                            MakeFileList(Path, File, false);
                        } else if (Path.startsWith(KindData)) {
                            FindItem(Path.substring(KindData.length()), File);
                        } else {
                            MakeFileList(Path, File, false);
                        }
                    }
                }
            }
        }
        return CurItem;
    }

    /**
     * Needs an exact match on both relative path and name and takes the first one; an empty File
     * selects the first item.
     */
    void FindItem(String Path, String File) {
        if (File.length() == 0) {
            CurItem = 0;
            return;
        }
        int size = Items.size();
        for (int i = 0; i < size; i++) {
            plItem pli = (plItem) Items.elementAt(i);
            if (pli.flPath.compareTo(Path) == 0 && pli.flName.compareTo(File) == 0) {
                CurItem = i;
                break;
            }
        }
    }

    void MakeFileList(String Path, String File, boolean WithSubs) {
        if (WithSubs) {
            Kind = 1;
        } else {
            Kind = 0;
        }
        KindData = Path;
        Items.removeAllElements();
        FileX = File;
        // The second root is scanned with Second set so its names get the "/" mark.
        if (Path.indexOf("|") > -1) {
            AddFolder(Path.substring(0, Path.indexOf("|")), "", false);
            AddFolder(Path.substring(Path.indexOf("|") + 1, Path.length()), "", true);
        } else {
            AddFolder(Path, "", false);
        }
        FileX = null;
        TotalItems = Items.size();
        // -2 marks a rebuilt list with no file asked for; with no items CurItem stays -1.
        if (TotalItems > 0 && File.length() == 0) {
            CurItem = -2;
        }
        if (Core.CurMod == 9) {
            Core.AC.IsSingle = true;
        } else {
            Core.AC.IsSingle = false;
        }
    }

    /**
     * Sub is the path below Path built up by recursion and stored in each item; only files at the
     * top level, with empty Sub, can match FileX.
     */
    void AddFolder(String Path, String Sub, boolean Second) {

        String Item;
        int Att = -1;

        Enumeration Enm;

        Enm = Core.FClist(Path + Sub);
        while (Enm.hasMoreElements()) {
            Item = (String) Enm.nextElement();
            Att = Core.CheckAtt(Item);

                
            // CheckAtt codes 4 to 10 and 18 to 19 become entries; code 1 is descended into only
            // when Kind is 1.
            if ((Att >= 4 && Att <= 10) || (Att >= 18 && Att <= 19)) {
                if (Second) {
                    AddItem(Sub, "/" + Item);
                    if (Sub.length() < 1 && ("/" + Item).compareTo(FileX) == 0) {
                        CurItem = Items.size() - 1;
                    }
                } else {
                    AddItem(Sub, Item);
                    if (Sub.length() < 1 && Item.compareTo(FileX) == 0) {
                        CurItem = Items.size() - 1;
                    }
                }
            } else if (Att == 1 && Kind == 1) {
                AddFolder(Path, Sub + Item, Second);
            }
        }
    }

}
