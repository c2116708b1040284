/*
 * Stand-in for JSR-135's MetaDataControl, which MicroEmulator's MIDP 2.0 media subset lacks:
 * only the members that the program calls. The stand-in Player of stubs/ returns none.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control {

    String[] getKeys();

    String getKeyValue(String key);
}
