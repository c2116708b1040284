/*
 * Draws a full-screen music player from the skin images and layout values in SkinController, and
 * turns key presses into calls on a MediaControl. paint reads track, time, volume and status
 * fields from MediaControl and mode flags from XploreME, so each key handler changes that state
 * and then repaints. Key presses also drive a two-step key lock held in LockStt and LockWarn. Key
 * releases cycle the light mode in LMode or leave the player. Holding 4 or 6 starts a thread in
 * run that seeks in growing steps until release, and the shared seek field is the only link
 * between the key handlers and that thread.
 */
package MediaPlayer;

import Core.SkinController;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.XploreME;

public class MediaUI extends Canvas implements CommandListener, Runnable {

    private XploreME Core;
    private Display display;
    private Command CmdHelp;
    private MediaControl AC;
    private SkinController Skin;

    /**
     * Picture drawn framed on the player screen; paint skips it while null, zero-height or hidden
     * by the lock warning, and UnloadImages clears it.
     */
    public Image Img;
    /**
     * One Date reused by GetTime on every paint to format the clock.
     */
    Date T;

    /**
     * Key lock step: 0 open, 1 after one Soft1 press, 2 locked, 3 locked with Soft1 pressed and
     * waiting for *.
     */
    public int LockStt;
    /**
     * Set when a key is pressed while locked and cleared on every key release, so the warning box
     * shows only while that key is held.
     */
    public boolean LockWarn;
    /**
     * Light mode cycled by releasing key -10: 0 normal with 10 s backlight flashes on keys, 1 adds
     * "* " before the clock with the backlight held on, 2 blanks the screen and turns video off.
     */
    public int LMode;
    /**
     * Shared with the seek thread: 0 idle, a positive or negative step count while a hold-seek
     * runs, 100 once the key is released.
     */
    public short seek;

    public MediaUI(XploreME xpREF, MediaControl ACref) {
        Core = xpREF;
        AC = ACref;
        LMode = 0;

        display = Display.getDisplay(Core);
        CmdHelp = new Command("Help", Command.SCREEN, 9);

        addCommand(CmdHelp);

        setCommandListener(this);
        T = new Date();

        // Skin must be taken from Core before LoadSkin, which reads it.
        Skin = Core.Skin;
        LoadSkin();

        LockStt = 0;
        seek = 0;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == CmdHelp) {
            // Holds the backlight on and passes the current displayable and 6 to
            // Core.Screen.DoHelp.
            display.flashBacklight(Integer.MAX_VALUE);
            Core.Screen.DoHelp(d, 6);
        }
    }

    void LoadSkin() {
        Skin.loadPlayerImgs();
        Skin.loadPlayerVals();
        setFullScreenMode(true);
    }

    /**
     * Called when leaving the player so the skin images and the picture can be collected;
     * System.gc asks the VM to reclaim them now.
     */
    void UnloadImages() {
        Skin.unloadPlayerImgs();
        Img = null;
        System.gc();
    }

    /**
     * Key handlers use this wrapper, which repaints only while no video is showing.
     */
    public void Repaint() {
        if (!AC.IsVideo) {
            repaint();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        // In light mode 2 the screen stays plain white.
        if (LMode == 2) {
            return;
        }

        // With video on, only the title is drawn on black and the skin is skipped.
        if (AC.IsVideo) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(Skin.plVals[0]);
            g.drawString(AC.Title, 0, 0, Graphics.LEFT | Graphics.TOP);
            return;
        }
        g.drawImage(Skin.plImgs[0], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(Skin.plVals[1]);
        // The separator shows IsSingle: "3/12" normally, "3|12" when single; CurItem is
        // zero-based, so one is added.
        if (!AC.IsSingle) {
            g.drawString(String.valueOf(AC.PL.CurItem + 1) + "/" + String.valueOf(AC.PL.TotalItems), Skin.plVals[2], Skin.plVals[3], Graphics.TOP | Skin.plVals[47]);
        } else {
            g.drawString(String.valueOf(AC.PL.CurItem + 1) + "|" + String.valueOf(AC.PL.TotalItems), Skin.plVals[2], Skin.plVals[3], Graphics.TOP | Skin.plVals[47]);
        }

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        g.setColor(Skin.plVals[4]);
        if (LMode == 1) {
            g.drawString("* " + GetTime(), Skin.plVals[5], Skin.plVals[6], Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(GetTime(), Skin.plVals[5], Skin.plVals[6], Graphics.TOP | Graphics.RIGHT);
        }

        g.setColor(Skin.plVals[7]);
        // One line per 10 volume units, 2 pixels apart: volume 55 gives 5 lines at 2 to 10 pixels
        // above plVals[9], each plVals[10] wide.
        for (int i = Core.plVolume / 10; i > 0; i--) {
            g.drawLine(Skin.plVals[8], Skin.plVals[9] - i * 2, Skin.plVals[10] + Skin.plVals[8], Skin.plVals[9] - i * 2);
        }

        if (Core.plRepeat) {
            g.drawImage(Skin.plImgs[2], Skin.plVals[11], Skin.plVals[12], Graphics.TOP | Graphics.LEFT);
        }
        if (Core.plShuffle) {
            g.drawImage(Skin.plImgs[1], Skin.plVals[13], Skin.plVals[14], Graphics.TOP | Graphics.LEFT);
        }

        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(Skin.plVals[15]);
        if (!LockWarn) {
            if (AC.RTL && Core.HebFix) {
                g.drawString(AC.Title, Skin.plVals[16], Skin.plVals[17], Graphics.TOP | Graphics.RIGHT);
                g.drawString(AC.Artist, Skin.plVals[16], Skin.plVals[17] + 20, Graphics.TOP | Graphics.RIGHT);
                g.drawString(AC.Album, Skin.plVals[16], Skin.plVals[17] + 40, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(AC.Title, Skin.plVals[18], Skin.plVals[17], Graphics.TOP | Graphics.LEFT);
                g.drawString(AC.Artist, Skin.plVals[18], Skin.plVals[17] + 20, Graphics.TOP | Graphics.LEFT);
                g.drawString(AC.Album, Skin.plVals[18], Skin.plVals[17] + 40, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setColor(Skin.plVals[19]);
        g.drawString(AC.plCurTime + "/" + AC.plTime, Skin.plVals[20], Skin.plVals[21], Graphics.TOP | Graphics.LEFT);

        // Transport icons depend on the player state
        switch (AC.plStatus) {
            // Status 0 and 3 share the same icon pair; status values other than 0, 3, 4 and 5 draw
            // no transport icon.
            case 0:
            case 3:
                g.drawImage(Skin.plImgs[4], Skin.plVals[22], Skin.plVals[23], Graphics.TOP | Graphics.LEFT);
                g.drawImage(Skin.plImgs[7], Skin.plVals[24], Skin.plVals[25], Graphics.TOP | Graphics.LEFT);
                break;
            case 4:
                g.drawImage(Skin.plImgs[5], Skin.plVals[22], Skin.plVals[23], Graphics.TOP | Graphics.LEFT);
                break;
            case 5:
                g.drawImage(Skin.plImgs[3], Skin.plVals[22], Skin.plVals[23], Graphics.TOP | Graphics.LEFT);
                g.drawImage(Skin.plImgs[6], Skin.plVals[26], Skin.plVals[27], Graphics.TOP | Graphics.LEFT);
                break;
        }

        // While status is 4 the bar colour alternates with AC.Blink.
        if (AC.plStatus == 4 && !AC.Blink) {
            g.setColor(Skin.plVals[28]);
        } else {
            g.setColor(Skin.plVals[29]);
        }

        // Both times must be positive, which also keeps the division from being by zero;
        // multiplying first keeps integer precision: width 120 with 30 of 180 gives 20 pixels.
        if (AC.plCurTimeL > 0 && AC.plTimeL > 0) {
            g.fillRect(Skin.plVals[30], Skin.plVals[31], Skin.plVals[32] * AC.plCurTimeL / AC.plTimeL, Skin.plVals[33]);
        }

        // The lock icon appears once locking completes, in steps 2 and 3.
        if (LockStt > 1) {
            g.drawImage(Skin.plImgs[8], Skin.plVals[34], Skin.plVals[35], Graphics.TOP | Graphics.LEFT);//lock
        }

        // Two nested rectangles, 4 and 2 pixels larger than the picture, frame it; the picture
        // sits 2 pixels in.
        if (Img != null && Img.getHeight() > 0 && !LockWarn) {
            g.setColor(Skin.plVals[42]);
            g.drawRect(Skin.plVals[36], Skin.plVals[37], Img.getWidth() + 3, Img.getHeight() + 3);
            g.drawRect(Skin.plVals[36] + 1, Skin.plVals[37] + 1, Img.getWidth() + 1, Img.getHeight() + 1);
            g.drawImage(Img, Skin.plVals[36] + 2, Skin.plVals[37] + 2, Graphics.TOP | Graphics.LEFT);
        }

        // Drawn last so the warning box covers everything else.
        if (LockWarn) {
            g.setColor(Skin.plVals[38]);
            g.fillRect(Skin.plVals[43], Skin.plVals[44], Skin.plVals[45], Skin.plVals[46]);
            g.setColor(Skin.plVals[39]);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("Keys are locked!", Skin.plVals[40], Skin.plVals[41], Graphics.TOP | Graphics.LEFT);
            g.drawString("Press Soft1 and *", Skin.plVals[40], Skin.plVals[41] + 40, Graphics.TOP | Graphics.LEFT);
            g.drawString("to Unlock.", Skin.plVals[40], Skin.plVals[41] + 80, Graphics.TOP | Graphics.LEFT);
        }

    }

    public void keyPressed(int keyCode) {
        // Key lock: Soft1 (-21) twice locks, Soft1 then * unlocks
        if (LockStt == 2) {
            if (keyCode == -21) {
                LockStt++;
                return;
            } else {
                // Any other key while locked only shows the warning until it is released.
                LockWarn = true;
                Repaint();
                return;
            }
        } else if (LockStt == 3) {
            if (keyCode == Canvas.KEY_STAR) {
                LockStt = 0;
                // Unlocking restores the Help command removed when locking.
                addCommand(CmdHelp);
                if (LMode == 0 && !AC.IsVideo) {
                    display.flashBacklight(10000);
                }
                Repaint();
                return;
            } else {
                // A wrong key after Soft1 drops back to locked, not open.
                LockStt = 2;
                LockWarn = true;
                Repaint();
                return;
            }
        }
        if (LMode == 0 && !AC.IsVideo) {
            display.flashBacklight(10000);
        }
        // The first Soft1 is swallowed and only arms the lock; a second one in a row locks,
        // removes Help and repaints to show the lock icon. Any other key clears the arm and is
        // handled below.
        if (keyCode == -21) {
            if (LockStt == 1) {
                LockStt++;
                removeCommand(CmdHelp);
                Repaint();
                return;
            } else if (LockStt == 0) {
                LockStt++;
                return;
            } else {
                LockStt = 0;
            }
        } else {
            LockStt = 0;
        }

        switch (keyCode) {
            case -20:
                // Holds the backlight on and passes this canvas to Core.Screen.DoJumpSong.
                display.flashBacklight(Integer.MAX_VALUE);
                Core.Screen.DoJumpSong(this);
                break;
            case -6:
            case KEY_NUM0:
                // Stops only when status is 3 or above; this case calls repaint directly,
                // bypassing the video check in Repaint.
                if (AC.plStatus >= 3) {
                    AC.plStop();
                    repaint();
                }
                break;
            case KEY_NUM1:
                if (AC.IsSingle) {
                    AC.IsSingle = false;
                } else {
                    AC.IsSingle = true;
                }
                Repaint();
                break;
            case KEY_NUM2:
                if (Core.plShuffle) {
                    Core.plShuffle = false;
                } else {
                    // Turning shuffle on also calls AC.MakeSHlist(1); turning it off does not.
                    Core.plShuffle = true;
                    AC.MakeSHlist(1);
                }
                Repaint();
                break;
            case KEY_NUM3:
                if (Core.plRepeat) {
                    Core.plRepeat = false;
                } else {
                    Core.plRepeat = true;
                }
                Repaint();
                break;
            case KEY_NUM4:
                // Jumps back once at once; with SmartSeek on and no seek running, it also starts
                // the thread that takes over if the key is still held after 700 ms.
                AC.plChangeTime(-8);
                if (Core.SmartSeek && seek == 0) {
                    seek = -1;
                    (new Thread(this)).start();
                }
                break;
            case KEY_NUM5:
                if (AC.IsVideo) {
                    AC.VideoOnOff(false);
                } else {
                    AC.VideoOnOff(true);
                }
                break;
            case KEY_NUM6:
                AC.plChangeTime(8);
                if (Core.SmartSeek && seek == 0) {
                    seek = 1;
                    (new Thread(this)).start();
                }
                break;
            case KEY_NUM7:
                AC.plChangeVol(false);
                break;
            case KEY_NUM9:
                AC.plChangeVol(true);
                break;

            case KEY_STAR:
            case -2:
                AC.plChangeSong(false);
                break;
            case -5:
            case KEY_POUND:
                AC.plChangeSong(true);
                break;
            // Play and pause: status 5 pauses, 4 or 3 resumes, 0 loads then starts; any other
            // status ignores the key.
            case -1:
            case KEY_NUM8:
                if (AC.plStatus == 5) {
                    AC.plPause();
                    Repaint();
                } else if (AC.plStatus == 4 || AC.plStatus == 3) {
                    AC.plStart();
                    Repaint();
                } else if (AC.plStatus == 0) {
                    AC.plLoad();
                    AC.plStart();
                    Repaint();
                }
                break;

        }
    }

    public void showNotify() {
        // Runs each time the canvas becomes visible.
        AC.LightUI();
    }

    public void keyReleased(int keyCode) {
        // Every release clears the lock warning; everything else is skipped while locked.
        LockWarn = false;
        if (LockStt < 2) {
            if (LMode == 0 && !AC.IsVideo) {
                display.flashBacklight(10000);
            }
            switch (keyCode) {
                case -22:
                    // Leaving the player: seek 0 also ends a running seek thread, which then
                    // restarts playback if it had stopped it.
                    LMode = 0;
                    seek = 0;
                    AC.VideoOnOff(false);
                    AC.Refresh = false;
                    UnloadImages();
                    display.setCurrent(Core.LST);
                    display.flashBacklight(Integer.MAX_VALUE);
                    break;

                // 100 ends the seek thread both at its 700 ms check and inside its loop.
                case KEY_NUM4: seek = 100; break;
                case KEY_NUM6: seek = 100; break;
                    
                // Cycles 0 to 1 to 2 and back to 0; returning to 0 turns video back on and uses 10
                // s backlight flashes, or holds the backlight on if video is showing.
                case -10:
                    if (LMode == 0) {
                        LMode++;
                        display.flashBacklight(Integer.MAX_VALUE);
                        Repaint();
                    } else if (LMode == 1) {
                        AC.VideoOnOff(false);
                        LMode++;
                        AC.Refresh = false;
                        display.flashBacklight(1);
                        Repaint();
                    } else {
                        LMode = 0;
                        AC.VideoOnOff(true);
                        AC.ActiveRefresh();
                        display.flashBacklight(10000);
                        if (AC.IsVideo) {
                            display.flashBacklight(Integer.MAX_VALUE);
                        }
                        Repaint();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private String GetTime() {
        try {
            T.setTime(System.currentTimeMillis());
            // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to 15
            // are hours and minutes, such as "14:05"; any failure gives an empty clock.
            return T.toString().substring(11, 16);
        } catch (Exception e) {
            return "";
        }
    }

    public void run() {
        try {
            Thread.sleep(700);
            // A quick tap releases before 700 ms, so seek is already 100 or 0; both exit here, with
            // nothing stopped or restarted.
            if (seek == 0 || seek == 100) {
                seek = 0;
                return;
            }
            // Playback, if it was playing, is paused for the fast seek and restarted at each
            // normal exit.
            boolean playing = AC.plStatus == 5;
            if (playing) AC.pl.stop();
            // Every 400 ms one step runs: counts 1 to 4 move 8, 5 to 7 move 20, then the count
            // stays at 8 and moves 45 each pass until release. Negative counts mirror this
            // backward. Holding 6 thus moves 32 over the first four passes, then 60 over the next
            // three.
            while (true) {
                if (seek == 0) { 
                    if (playing) AC.pl.start();
                    return; 
                }
                else if (seek < 5 & seek > 0) {
                    AC.plChangeTime(8); 
                    seek++; 
                } else if (seek < 8 & seek > 0) {
                    AC.plChangeTime(20); 
                    seek++; 
                } else if (seek == 8) {
                    AC.plChangeTime(45); 
                } else if (seek > 9) {
                    if (playing) AC.pl.start();
                    seek = 0;
                    return; 
                } else if (seek > -5 & seek < 0)  {
                    AC.plChangeTime(-8); 
                    seek--; 
                } else if (seek > -8 & seek < 0)  {
                    AC.plChangeTime(-20); 
                    seek--; 
                } else if (seek == -8)  {
                    AC.plChangeTime(-45); 
                } else if (seek < -9) {
                    if (playing) AC.pl.start();
                    seek = 0;
                    return; 
                }
                Thread.sleep(400);
            }            
        } catch (Exception e) {
            // After an exception seek is only reset; playback is not restarted here.
            seek = 0;
        }
    }

}
