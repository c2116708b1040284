/*
 * Full-screen stopwatch driven only by raw key codes, with a list of saved times drawn below the
 * main reading. On press, -21 resets, key 2 only starts the watch, and any other key toggles
 * between running and stopped. On release, -23 saves the current reading, -22 stops the watch and
 * returns to Core.LST, and key 2 stops it. While Refresh is true, a thread started by start
 * repaints every 100 ms. getUpdate computes the shown time from m_start and m_elapsed on each
 * paint.
 */
package Utilities;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.XploreME;

/**
 * Stopwatch that counts in tenths of a second. m_start is the start time, and 0 means not
 * running. m_elapsed holds the tenths accumulated by earlier runs.
 */
public class Stopper extends Canvas implements Runnable {

    private XploreME Core;
    private Display display;

    private Thread t;
    private boolean Refresh;

    /**
     * Saved readings, newest at index 0, never more than ten after addScore returns.
     */
    private Vector m_scores;
    private long m_start, m_elapsed;
    /**
     * Loop counter shared as a field; only paint uses it.
     */
    private int i;

    public Stopper(XploreME xpREF) {
        m_start = m_elapsed = 0;
        this.Core = xpREF;
        this.display = Display.getDisplay(Core);
        this.setFullScreenMode(true);
        this.m_scores = new Vector(11);
        display.setCurrent(this);
        this.repaint();
    }

    public void paint(Graphics g) {
        g.setColor(0x1A3C9E);

        g.fillRect(0, 0, getWidth(), getHeight());

        g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD,
                Font.SIZE_LARGE));
        g.setColor(0xFFFFFF);

        g.drawString(this.getUpdate(), this.getWidth() / 2, 30, Graphics.HCENTER | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_MONOSPACE,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL));

        // Rows are 15 pixels apart, starting at y 85, below the lines drawn at 34 and 69.
        for (i = 0; i < m_scores.size(); i++) {
            g.drawString((i + 1) + ") " + this.m_scores.elementAt(i), this.getWidth() / 16, 85 + i * 15, Graphics.LEFT | Graphics.TOP);
        }
        
        // The labels name the actions tied to -23 (save), -21 (reset) and -22 (back).
        g.drawString("Save", getWidth()/2, getHeight()-22, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Reset", 0, getHeight()-22, Graphics.LEFT | Graphics.TOP);
        g.drawString("Back", getWidth(), getHeight()-22, Graphics.RIGHT | Graphics.TOP);

        g.drawLine(0, 34, getWidth(), 34);
        g.drawLine(0, 69, getWidth(), 69);
    }

    public void run() {
        try {
            while (Refresh) {
                Thread.sleep(100);
                this.repaint();
            }
        } catch (Exception e) {
        }
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -23:
                break;
            case -22:
                break;
            case -21:
                // stop folds the running time into m_elapsed before clearScores checks it. So the
                // first press only zeroes the time, and a second press, with the time already at
                // zero, also empties the list.
                stop();
                clearScores();
                m_elapsed=0;
                break;
            case KEY_NUM2:
                // key 2 only starts the timer; releasing it stops it again
                if (this.Refresh) {
                    break;
                }
            // Key 2 reaches this branch only when the watch is stopped, through fall-through, so
            // for key 2 it always starts.
            default:
                if (this.Refresh) {
                    stop();
                } else {
                    start();
                }
        }
    }

    private void start() {
        // Start time in tenths of a second since the epoch; a nonzero value marks the watch as
        // running.
        this.m_start = System.currentTimeMillis() / 100;
        t = new Thread(this);
        Refresh = true;
        t.start();
    }

    private void stop() {
        if (this.m_start != 0) {
            // The running span is added to the total, so readings continue from where they
            // stopped.
            this.m_elapsed += (System.currentTimeMillis() / 100 - this.m_start);
        }
        this.m_start = 0;
        // The repaint thread sees this flag and ends after its current sleep.
        Refresh = false;
        this.repaint();
    }

    private String getUpdate() {
        long cur;

        if (this.m_start != 0) {
            cur = this.m_elapsed + (System.currentTimeMillis() / 100 - this.m_start);
        } else {
            cur = this.m_elapsed;
        }

        // Fields are not zero-padded. For example, 37234 tenths gives 1 hour, 37234/600%60 = 2
        // minutes, 3723%60 = 3 seconds and 4 tenths, which shows as "1:2:3.4".
        return (String.valueOf(cur / 36000) + ":" + cur / 600 % 60 + ":" + cur / 10 % 60 + "." + cur % 10);
    }

    private void addScore() {
        // The reading is taken at the moment of release, whether the watch is running or stopped.
        m_scores.insertElementAt(this.getUpdate(), 0);
        if (m_scores.size() > 10) {
            m_scores.removeElementAt(10);
        }
        this.repaint();
    }

    private void clearScores() {
        // The list is cleared only when no time is accumulated, which produces the two-press reset
        // described at -21.
        if (this.m_elapsed==0) {
            m_scores.removeAllElements();
            this.repaint();
        }
    }

    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -23:
                this.addScore();
                break;
            case -22:
                // Stopping first ends the repaint thread before leaving the screen.
                this.stop();
                display.setCurrent(this.Core.LST);                
                break;
            case -21:
                break;
            case KEY_NUM2:
                this.stop();
            default:
        }
    }
}
