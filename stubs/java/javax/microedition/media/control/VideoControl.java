/*
 * Stand-in for JSR-135's VideoControl, which MicroEmulator's MIDP 2.0 media subset lacks: only
 * the members that the program calls. The handset's media engine makes these; the stand-in
 * Player of stubs/ returns none.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
