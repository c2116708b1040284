import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stopwatch screen with lap list; a background thread repaints every 100 ms while running, and the
 * time is kept in tenths of a second.
 */
public final class StopwatchCanvas extends Canvas implements Runnable {

    private XploreME main;
    private Display display;
    private Thread timerThread;
    private volatile boolean running;
    private Vector laps;              // list of laptimes
    /**
     * Doubles as the running flag for the time sums: 0 means no open period, so a clock reading of
     * exactly 0 tenths would be treated as stopped.
     */
    private long startTime = 0;       // start of the running period in tenths of a second, 0 while stopped
    private long elapsedTenths = 0;   // tenths of a second accumulated up to the last pause
    private int lapIndex;

    // *** CONSTRUCTOR ***

    public StopwatchCanvas(XploreME main) {
        this.main = main;
        this.display = Display.getDisplay(main);
        this.setFullScreenMode(true);
        this.laps = new Vector(11);
        this.display.setCurrent(this);
        this.repaint();
    }

    // draw the canvas
    public final void paint(Graphics g) {
        // clear entire canvas
        g.setColor(0x1A3C9E);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // draw elapsed time
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0xffffff);
        g.drawString(this.formatElapsed(), this.getWidth() / 2, 30, Graphics.HCENTER | Graphics.TOP);
        // draw all the laptimes
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // lapIndex is a field, not a local, so paint shares it with any other user; laps are drawn
        // newest first, 15 px apart from y=85.
        for (lapIndex = 0; lapIndex < this.laps.size(); lapIndex++)
        {
            g.drawString(
                    (lapIndex + 1) + ") " + this.laps.elementAt(lapIndex),
                    this.getWidth() / 16, 85 + 15 * lapIndex, Graphics.LEFT | Graphics.TOP);
        }
        // draw the reported soft keys text labels
        g.drawString("Save", this.getWidth() / 2, this.getHeight() - 22, Graphics.HCENTER | Graphics.TOP); // save lap time
        g.drawString("Reset", 0, this.getHeight() - 22, Graphics.LEFT | Graphics.TOP);         // reset
        g.drawString("Back", this.getWidth(), this.getHeight() - 22, Graphics.RIGHT | Graphics.TOP);	// exit
        // draw lines between lapTime report
        g.drawLine(0, 34, this.getWidth(), 34);
        g.drawLine(0, 69, this.getWidth(), 69);
    }

    //this is where the thread runs
    public final void run() {
        try {
            // Loop ends when pause clears running, or when a later start has replaced this thread;
            // the thread then exits on its own after at most one more sleep.
            while (this.running && this.timerThread == Thread.currentThread()) {
                Thread.sleep(100);
                this.repaint();
            }
        }
        catch (Exception e) {
        }
    } // end run()

    // receive key inputs - handle START, STOP and RESET

    public final void keyPressed(int keyCode) {
        switch (keyCode) {

            // LAP and EXIT act on release in keyReleased; returning here stops the press from
            // toggling the timer.
            case -23: // LAP
                return;

            case -22: // EXIT
                return;

            // First RESET only zeroes the time; since pause has already added the open period,
            // elapsedTenths is 0 only if the clock was already reset, so a second RESET also
            // clears the laps.
            case -21: // RESET
                this.pause();
                if (this.elapsedTenths == 0) {
                    // reset has been pressed a second time. clear the laptime list as well.
                    this.laps.removeAllElements();
                    this.repaint();
                }
                this.elapsedTenths = 0;
                return;

            // KEY_NUM2 press only starts the timer; stopping happens in keyReleased, so the press
            // is ignored while running.
            case Canvas.KEY_NUM2: // START / STOP
                if (this.running) {
                    return;
                }
                break;
        }

        // toggle pause / resume
        if (this.running) {
            this.pause();
        } else {
            // Whole tenths since the epoch, e.g. 1234567 ms becomes 12345.
            this.startTime = System.currentTimeMillis() / 100;// tenths of a second
            // A new thread per start; the old one leaves its loop since it is no longer timerThread.
            this.timerThread = new Thread(this);
            this.running = true;
            this.timerThread.start();
        }
    } // end keyPressed

    // stop the timer and add the running time to the total
    private void pause() {
        if (this.startTime != 0) {
            // Adds the open period, e.g. started at 12345 and paused at 12400 adds 55 tenths (5.5
            // s).
            this.elapsedTenths += System.currentTimeMillis() / 100 - this.startTime;
        }
        // Zeroed so a second pause in a row does not add the same period twice.
        startTime = 0;
        this.running = false;
        this.repaint();
    } // end pause()

    // calculate the elapsed time and return a string to display
    private String formatElapsed() {
        long elapsed;
        if (this.startTime != 0) {
            elapsed = this.elapsedTenths + System.currentTimeMillis() / 100 - this.startTime;
        } else {
            elapsed = this.elapsedTenths;
        }
        // Tenths split into h:m:s.t, e.g. 37265 gives 1:2:6.5; minutes and seconds are not zero
        // padded.
        return (elapsed / 36000) + ":"         //hours
                + (elapsed / 600) % 60 + ":"   //mins
                + (elapsed / 10) % 60 + "."    //sec
                + elapsed % 10;                //tenths
    } // end formatElapsed()

    // handle key releases - handle laps
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -23: // LAP
                // Newest lap goes to index 0.
                this.laps.insertElementAt(this.formatElapsed(), 0);
                // limit the laplist to 10 items
                if (this.laps.size() > 10) {
                    // Drops the oldest entry so at most 10 laps are kept.
                    this.laps.removeElementAt(10);
                }
                this.repaint();
                break;
            case -22:	// EXIT - returning to main page
                this.pause();
                this.display.setCurrent(this.main.browseList);
                break;
            case Canvas.KEY_NUM2: // START / STOP
                this.pause();
                break;
        }
    }
}
