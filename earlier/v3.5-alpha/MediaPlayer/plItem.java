/*
 * Pairs a relative path with a file name for one playlist entry.
 */
package MediaPlayer;

public class plItem {
    public String flPath;
    public String flName;
    public plItem(String xflPath, String xflName) {
        flPath = xflPath;
        flName = xflName;
    }
}
