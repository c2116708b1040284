/*
 * Shows a full-screen clock with the date, and runs a one-second timer thread that redraws it and
 * counts down an optional sleep timer. When the timer expires, it stops the PlaybackController if
 * a playlist entry is still playing. The Stop command sets the countdown on the UI thread, and run
 * consumes it on the timer thread through the shared sleepSeconds field. Back ends the thread and
 * returns to the browse list.
 */
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// shows the current time and, when set, counts down until the player is stopped
public final class SleepTimerScreen extends Canvas implements Runnable, CommandListener
{
  private XploreME app;
  private Date clock;
  private Thread thread;
  /**
   * Cleared by Back; the loop sees it after its current one-second sleep.
   */
  private boolean keepRunning;
  /**
   * Seconds left before stopping; 0 means off.
   */
  private int sleepSeconds = 0;
  private Display display;
  private Command backCommand, stopCommand;

  public SleepTimerScreen(XploreME app)
  {
    this.app = app;
    display = Display.getDisplay(this.app);
    backCommand = new Command("Back", Command.BACK, 1);
    addCommand(backCommand);
    // Stop is offered only while a playlist entry is playing.
    if (this.app.playbackController != null && this.app.playbackController.playlist != null && this.app.playbackController.playlist.entryCount > 0 && this.app.playbackController.playlist.selectedIndex > -1 && this.app.playbackController.playState == PlaybackController.MEDIA_PLAYING)
    {
      stopCommand = new Command("Stop", Command.OK, 1);
      addCommand(stopCommand);
    }
    this.setCommandListener(this);
    clock = new Date();

    thread = new Thread(this);
    keepRunning = true;
    thread.start();

    display.setCurrent(this);
    display.flashBacklight(5000);
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == backCommand)
    {
      keepRunning = false;
      this.display.setCurrent(app.browseList);
      this.display.flashBacklight(Integer.MAX_VALUE);
    } 
    else if (c == stopCommand)
    {
      // each press adds 300 seconds, wrapping to off after an hour
      sleepSeconds += 300;
      // Twelve presses reach 3600 (one hour); the thirteenth gives 3900, which turns the timer
      // off.
      if (sleepSeconds > 3600)
      {
        sleepSeconds = 0;
      }
    }
  }

  public void paint(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

    g.setColor(0xffffff);
    // Characters 11 to 18 of Date.toString are "HH:mm:ss".
    g.drawString(clock.toString().substring(11, 19), getWidth() / 2, getHeight() / 2 - 10, Graphics.TOP | Graphics.HCENTER);

    // draw date
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    // Month and day come from characters 4 to 9, then the last five characters, which are a space
    // and the year.
    g.drawString(clock.toString().substring(4, 10) + ", " + clock.toString().substring(clock.toString().length() - 5), getWidth() / 2, getHeight() / 2 + 19, Graphics.TOP | Graphics.HCENTER);

    // print when player will be stopped
    if (sleepSeconds > 0)
    {
      // Shows whole minutes plus one: 300 seconds shows 6, 299 shows 5 and 59 shows 1.
      String dMsg = "Stop player in " + (sleepSeconds / 60 + 1) + " minutes";
      g.drawString(dMsg, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
  }

  // update time
  public void run()
  {
    try
    {

      while (keepRunning)
      {
        Thread.sleep(1000);

        // Stopping at 1 rather than 0 keeps 0 meaning off; a timer set to 300 stops the player
        // after 300 ticks.
        if (sleepSeconds == 1)
        {
          sleepSeconds = 0;
          // Checks again that something is playing, since playback may have changed while the
          // timer counted down.
          if (this.app.playbackController != null && this.app.playbackController.playlist != null && this.app.playbackController.playlist.entryCount > 0 && this.app.playbackController.playlist.selectedIndex > -1 && this.app.playbackController.playState == PlaybackController.MEDIA_PLAYING)
          {
            this.app.playbackController.stopPlayer();
          }
        } 
        else if (sleepSeconds > 1)
        {
          sleepSeconds--;
        }

        clock.setTime(System.currentTimeMillis());
        repaint();
      }
    }
    catch (Exception e)
    {
    }
  }

  public void keyPressed(int keyCode)
  {
    // Holds the backlight on while a key is down; the release below shortens it to 2 seconds.
    display.flashBacklight(5000000);
  }

  public void keyReleased(int keyCode)
  {
    display.flashBacklight(2000);
  }
}
