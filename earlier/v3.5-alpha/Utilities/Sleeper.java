/*
 * Full-screen clock that draws the current time and date on black, redrawn each second by a
 * background thread until Back clears Refresh. It can also act as a sleep timer: the Stop command
 * is added only if, at construction, the player has items, a current item and plStatus 5. Each
 * press of Stop adds to StopT, and run counts it down and stops the player when it expires.
 */
package Utilities;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.XploreME;

public class Sleeper extends Canvas implements CommandListener, Runnable {

    private XploreME Core;
    private Display display;
    private Command CmdBack;
    private Command CmdStop;
    /**
     * One Date object, reset to the current time on every tick rather than reallocated.
     */
    Date T;
    private Thread t;
    private boolean Refresh;
    /**
     * Seconds left before the player is stopped; 0 means the timer is off.
     */
    private int StopT;

    public Sleeper(XploreME xpREF) {
        this.StopT = 0;
        this.Core = xpREF;
        this.display = Display.getDisplay(Core);
        this.CmdBack = new Command("Back", Command.BACK, 1);
        this.addCommand(CmdBack);

        if (this.Core.AC != null && this.Core.AC.PL != null)
            if (this.Core.AC.PL.TotalItems > 0 && this.Core.AC.PL.CurItem > -1)
                if (this.Core.AC.plStatus == 5) {
                    this.CmdStop = new Command("Stop", Command.OK, 1);
                    this.addCommand(CmdStop);
                }

        this.setCommandListener(this);
        T = new Date();

        t = new Thread(this);
        Refresh = true;
        t.start();

        display.setCurrent(this);
        // Keeps the backlight on for five seconds when the clock opens.
        display.flashBacklight(5000);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == CmdBack) {
            Refresh = false;
            display.setCurrent(Core.LST);
            // Requests the backlight for the longest duration the call accepts after leaving the
            // clock.
            display.flashBacklight(Integer.MAX_VALUE);
        } else if (command == CmdStop) {
            // each press adds five minutes, wrapping back to off after an hour
            this.StopT = this.StopT + 300;
            if (this.StopT > 3600) this.StopT = 0;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x0);

        g.fillRect(0, 0, getWidth(), getHeight());

        g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_LARGE));
        g.setColor(0xFFFFFF);

        // Takes characters 11 to 18 of the Date.toString layout, the hh:mm:ss part, and draws them
        // in the centre.
        g.drawString(T.toString().substring(11, 19), getWidth() / 2, getHeight() / 2 - 10, Graphics.HCENTER | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL));

        // Characters 4 to 9 hold the month and day; the last five characters are a space followed
        // by the year.
        g.drawString(T.toString().substring(4, 10) + ", " + T.toString().substring(T.toString().length() - 5), getWidth() / 2, getHeight() / 2 + 19, Graphics.HCENTER | Graphics.TOP);

        // print stop player in t minutes
        if (this.StopT > 0) {
            // StopT 300 shows 6 minutes, 60 shows 2, and 59 shows 1.
            g.drawString("Stop player in " + String.valueOf(StopT/60 + 1) + " minutes", 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void run() {
        try {
            while (Refresh) {
                Thread.sleep(1000);

                // Reaching 1 instead of 0 triggers the stop, so 300 seconds ends on the 300th
                // tick. The player conditions are checked again before plStop.
                if (this.StopT == 1) {
                    this.StopT = 0;
                    if (this.Core.AC != null && this.Core.AC.PL != null)
                        if (this.Core.AC.PL.TotalItems > 0 && this.Core.AC.PL.CurItem > -1)
                            if (this.Core.AC.plStatus == 5) {
                                this.Core.AC.plStop();
                            }
                } else if (this.StopT > 1) {
                    this.StopT--;
                }
                this.T.setTime(System.currentTimeMillis());
                this.repaint();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pressing a key lengthens the backlight; releasing it drops the backlight to two seconds.
     */
    public void keyPressed(int keyCode) {
        display.flashBacklight(5000000);
    }

    public void keyReleased(int keyCode) {
        display.flashBacklight(2000);
    }
}
