/*
 * Picks a FileSystem implementation by index and checks that it works. getFS loads the class by
 * name through reflection and returns null for an unknown index or any failure. isVaild opens the
 * path "a/" on that instance, closes it, and returns whether the open succeeded.
 */
package FS;

public class FScontrol {


//////////////////////////////////// find a vaild FS
public static boolean isVaild(int fs) {
 boolean vaild = false;
 try {
 FileSystem fsys = getFS(fs);
 if (fsys == null)
  return false;
 vaild = fsys.open("a/");
 fsys.close();
 fsys=null;
 return vaild;
}catch (Exception e) {
 System.out.println("isVaild error: "+e.getMessage());
 return false;
}}


     ///////////////////////////////get an instance of FileSystem interface
public static FileSystem getFS(int fs) {
                 try {
 switch(fs) {
case 0:
return (FileSystem)Class.forName("FS.MotoE1K").newInstance();
case 1:
// Loading FileConnection first sends index 1 into the catch, returning null, on devices without
// the JSR-75 API.
Class.forName("javax.microedition.io.file.FileConnection");
 return (FileSystem)Class.forName("FS.JSR").newInstance();
 default: return null;}}
                 catch (Exception e) {
System.out.println("Can't instance clone class"); return null;
                               }}


}// END - class FScontrol
