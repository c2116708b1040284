/*
 * Draws the now-playing screen from the skin's images and numbered layout slots, and maps keys to
 * actions on the PlaybackController. Key handlers change playback, the shared app flags and the
 * local mode, keyStage and seekState fields, then call refresh, which repaints only outside
 * full-screen video. keyStage runs a lock sequence: Soft1 twice locks the keys, and Soft1 then *
 * unlocks them. Holding 4 or 6 with smartSeek on starts this object as a thread whose run loop
 * seeks in growing steps until keyReleased sets seekState to 100.
 */
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerScreen extends Canvas implements Runnable, CommandListener
{
  private XploreME app;
  private Display display;
  private PlaybackController player;
  /**
   * Optional cover art set from outside; paint frames it only when its height is positive.
   */
  public Image cover;
  private SkinLoader skin;
  // 0 = normal, 1 = clock marked with "*", 2 = blank screen
  public int mode;
  private Command helpCommand;
  private Date clock;
  /**
   * Key lock progress: 0 unlocked, 1 after one Soft1, 2 locked, 3 locked with Soft1 pressed and
   * waiting for *.
   */
  private int keyStage;
  /**
   * Set by a wrong key while locked and cleared by the next release. While set, paint hides the
   * track text and cover and draws the warning box.
   */
  private boolean lockWarning;
  /**
   * Seek thread state: 0 idle, positive values count forward steps, negative values count rewind
   * steps, and 100 marks the key release.
   */
  public short seekState;


  public PlayerScreen(XploreME app, PlaybackController player)
  {
    this.app = app;
    this.player = player;
    mode = 0;
    display = Display.getDisplay(this.app);
    helpCommand = new Command("Help", Command.SCREEN, 9);
    addCommand(helpCommand);
    this.setCommandListener(this);

    this.clock = new Date();
    this.skin = this.app.skinManager;
    // Both loads return at once if the skin already holds its data, so building a new screen
    // reuses the loaded images and layout.
    this.skin.loadImages();
    this.skin.loadLayout();
    setFullScreenMode(true);
    keyStage = 0;
    this.seekState = 0;
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == helpCommand)
    {
      display.flashBacklight(Integer.MAX_VALUE);
      app.menuScreens.showHelp(d, 6);
    }
  }

  public void refresh()
  {
    // Skips the repaint while video is full screen, so key actions there do not redraw the canvas.
    if (!player.fullScreen)
    {
      repaint();
    }
  }


  public void paint(Graphics g)
  {
    // Clearing to white first means mode 2 returns with a blank white screen.
    g.setColor(0xffffff);
    g.fillRect(0,0,getWidth(),getHeight());

    if (mode == 2)
    {
      return;
    }

    if (player.fullScreen)
    {
      // Full-screen video shows only the title on black, in the vnameC colour from layout[0].
      g.setColor(0x000000);
      g.fillRect(0,0,getWidth(),getHeight());
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(skin.layout[0]);
      g.drawString(player.title, 0, 0, Graphics.TOP|Graphics.LEFT);
      return;
    }


    g.drawImage(skin.images[0], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    g.setColor(skin.layout[1]);
    if (!player.suppressNext)
    {
      // The index is shown 1-based, so selectedIndex 0 of 12 entries reads "1/12"; the "|"
      // separator in the else branch marks suppressNext. The anchor ORs layout[47] into TOP, and
      // the default 1 is Graphics.HCENTER.
      g.drawString((player.playlist.selectedIndex + 1) + "/" + player.playlist.entryCount, skin.layout[2], skin.layout[3], Graphics.TOP | skin.layout[47]);
    }
    else
    {
      g.drawString((player.playlist.selectedIndex + 1) + "|" + player.playlist.entryCount, skin.layout[2], skin.layout[3], Graphics.TOP | skin.layout[47]);
    }



    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    g.setColor(skin.layout[4]);
    if (mode == 1)
    {
      g.drawString("* " + currentTime(), skin.layout[5], skin.layout[6], Graphics.TOP|Graphics.RIGHT);
    }
    else
    {
      g.drawString(currentTime(), skin.layout[5], skin.layout[6], Graphics.TOP|Graphics.RIGHT);
    }

    // volume bars
    g.setColor(skin.layout[7]);
    // Draws one line per 10 volume units, 2 pixels apart, rising from layout[9]. For example,
    // volume 35 gives 3 lines at layout[9]-6, -4 and -2, each layout[10] wide.
    for (int i = app.volume / 10; i > 0; i--)
    {
      g.drawLine(skin.layout[8], skin.layout[9] - (i << 1), skin.layout[8] + skin.layout[10], skin.layout[9] - (i << 1));
    }

    if (app.playlistRepeat)
    {
      g.drawImage(skin.images[2], skin.layout[11], skin.layout[12], Graphics.TOP|Graphics.LEFT);
    }
    if (app.shuffleEnabled)
    {
      g.drawImage(skin.images[1], skin.layout[13], skin.layout[14], Graphics.TOP|Graphics.LEFT);
    }

    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.setColor(skin.layout[15]);
    if (!lockWarning)
    {
      // Hebrew text is right-aligned at idrX (layout[16]); other text is left-aligned at idX
      // (layout[18]). Title, author and album sit 20 pixels apart.
      if (player.hasHebrew && app.hebrewFix)
      {
        g.drawString(player.title, skin.layout[16],  skin.layout[17], Graphics.TOP|Graphics.RIGHT);
        g.drawString(player.author, skin.layout[16],  skin.layout[17] + 20, Graphics.TOP|Graphics.RIGHT);
        g.drawString(player.album, skin.layout[16],  skin.layout[17] + 40, Graphics.TOP|Graphics.RIGHT);
      }
      else
      {
        g.drawString(player.title, skin.layout[18],  skin.layout[17], Graphics.TOP|Graphics.LEFT);
        g.drawString(player.author, skin.layout[18],  skin.layout[17] + 20, Graphics.TOP|Graphics.LEFT);
        g.drawString(player.album, skin.layout[18],  skin.layout[17] + 40, Graphics.TOP|Graphics.LEFT);
      }
    }

    g.setColor(skin.layout[19]);
    g.drawString(player.positionText + "/" +  player.durationText, skin.layout[20], skin.layout[21], Graphics.TOP|Graphics.LEFT);

    // Any state other than stopped, ended, paused and playing draws no state image.
    switch (player.playState)
    {
      case PlaybackController.MEDIA_STOPPED:
      case PlaybackController.MEDIA_ENDED:
        g.drawImage(skin.images[4], skin.layout[22], skin.layout[23], Graphics.TOP|Graphics.LEFT);
        g.drawImage(skin.images[7], skin.layout[24], skin.layout[25], Graphics.TOP|Graphics.LEFT);
        break;
      case PlaybackController.MEDIA_PAUSED:
        g.drawImage(skin.images[5], skin.layout[22], skin.layout[23], Graphics.TOP|Graphics.LEFT);
        break;
      case PlaybackController.MEDIA_PLAYING:
        g.drawImage(skin.images[3], skin.layout[22], skin.layout[23], Graphics.TOP|Graphics.LEFT);
        g.drawImage(skin.images[6], skin.layout[26], skin.layout[27], Graphics.TOP|Graphics.LEFT);
        break;
    }

    // Progress bar
    if (player.playState == PlaybackController.MEDIA_PAUSED && !player.blink)
    {
      // layout[28] (blbarC) applies only while paused with blink off; every other case uses
      // layout[29] (barC).
      g.setColor(skin.layout[28]);
    } 
    else
    {
      g.setColor(skin.layout[29]);
    }
    // The bar width is the position scaled to barW (layout[32]) with integer division: position 30
    // of duration 120 at width 172 fills 43 pixels. Requiring both values to be positive also
    // avoids dividing by zero.
    if (player.position > 0 && player.duration > 0)
    {
      g.fillRect(skin.layout[30], skin.layout[31], player.position * skin.layout[32] / player.duration, skin.layout[33]);
    }

    // The lock icon shows while locked (stage 2) and while waiting for * (stage 3).
    if (keyStage > 1)
    {
      g.drawImage(skin.images[8], skin.layout[34], skin.layout[35], Graphics.TOP|Graphics.LEFT);
    }


    if (cover != null)
    {
      if (cover.getHeight() > 0 && !lockWarning)
      {
        g.setColor(skin.layout[42]);
        // Two nested rectangles make a 2-pixel frame, so the image is drawn offset by 2 inside it.
        g.drawRect(skin.layout[36], skin.layout[37], cover.getWidth() + 3, cover.getHeight() + 3);
        g.drawRect(skin.layout[36] + 1, skin.layout[37] + 1, cover.getWidth() + 1, cover.getHeight() + 1);
        g.drawImage(cover, skin.layout[36] + 2, skin.layout[37] + 2, Graphics.TOP|Graphics.LEFT);
      }
    }

    // Drawn last so the box covers whatever lies under it.
    if (lockWarning)
    {
      g.setColor(skin.layout[38]);
      g.fillRect(skin.layout[43], skin.layout[44], skin.layout[45], skin.layout[46]);

      g.setColor(skin.layout[39]);
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.drawString("Keys are locked!", skin.layout[40], skin.layout[41], Graphics.TOP|Graphics.LEFT);
      g.drawString("Press Soft1 and *", skin.layout[40], skin.layout[41] + 40, Graphics.TOP|Graphics.LEFT);
      g.drawString("to Unlock.", skin.layout[40], skin.layout[41] + 80, Graphics.TOP|Graphics.LEFT);
    }
  }

  /**
   * While locked (stage 2 or 3), every key returns early. A wrong key sets lockWarning, which shows
   * the warning until that key is released.
   */
  public void keyPressed(int keyCode)
  {
    // keys stay locked until Soft1 and then * are pressed
    if (keyStage == 2)
    {
      // -21 is Soft1, the first half of the unlock sequence. Any other key keeps the lock and
      // shows the warning.
      if (keyCode == -21)
      {
        keyStage++;
      } 
      else
      {
        lockWarning = true;
        refresh();
      }
      return;
    } 
    else if (keyStage == 3)
    {
      if (keyCode == Canvas.KEY_STAR)
      {
        keyStage = 0;
        addCommand(helpCommand);
        if (mode == 0 && !player.fullScreen)
        {
          display.flashBacklight(10000);
        }
        refresh();
      } 
      else
      {
        // A wrong key after Soft1 drops back to plain locked, so Soft1 must be pressed again
        // before *.
        keyStage = 2;
        lockWarning = true;
        refresh();
      }
      return;
    }

    if (mode == 0 && !player.fullScreen)
    {
      display.flashBacklight(10000);
    }
    // pressing Soft1 twice locks the keys
    if (keyCode == -21 && (keyStage == 1))
    {
      keyStage++;
      removeCommand(helpCommand);
      refresh();
      return;
    } 
    else if ((keyCode == -21) && (keyStage == 0))
    {
      // A single Soft1 only advances the stage. Any other key resets the count, so the two Soft1
      // presses must be consecutive.
      keyStage++;
      return;
    } 
    else
    {
      keyStage = 0;
    }

    switch (keyCode)
    {
      case -20:
        display.flashBacklight(Integer.MAX_VALUE);
        app.menuScreens.showJumpTrack(this);
        break;

      case -6:
      case Canvas.KEY_NUM0:
        // Stop only acts when the track has ended, is paused or is playing.
        if (player.playState >= PlaybackController.MEDIA_ENDED)
        {
          player.stopPlayer();
          this.repaint();
        }
        break;

      case -5:
      case Canvas.KEY_POUND:
        player.skipTrack(true);
        return;

      case Canvas.KEY_STAR:
      case -2:
        player.skipTrack(false);
        return;

      case -1:
      case Canvas.KEY_NUM8: // play / pause
        // Playing pauses, ended or paused resumes, and stopped loads before starting; other
        // states ignore the key.
        if (player.playState == PlaybackController.MEDIA_PLAYING)
        {
          player.pause();
          refresh();
        } 
        else if (player.playState == PlaybackController.MEDIA_PAUSED
            || player.playState == PlaybackController.MEDIA_ENDED)
        {
          player.startPlayer();
          refresh();
        } 
        else if (player.playState == PlaybackController.MEDIA_STOPPED)
        {
          player.loadPlayer();
          player.startPlayer();
          refresh();
        }
        break;

      case Canvas.KEY_NUM1:
        if (player.suppressNext)
        {
          player.suppressNext = false;
        } 
        else
        {
          player.suppressNext = true;
        }
        refresh();
        break;

      case Canvas.KEY_NUM2:
        if (app.shuffleEnabled)
        {
          app.shuffleEnabled = false;
        } 
        else
        {
          app.shuffleEnabled = true;
          // Turning shuffle on reshuffles through player.shuffle(1); turning it off calls nothing
          // on the player.
          player.shuffle(1);
        }
        refresh();
        break;

      case Canvas.KEY_NUM3:
        if (app.playlistRepeat)
        {
          app.playlistRepeat = false;
        } 
        else
        {
          app.playlistRepeat = true;
        }
        refresh();
        break;



      case Canvas.KEY_NUM4:
        // rewind
        player.seekBy(-8);
        // The immediate step of -8 covers a short press. A held key continues in run only when
        // smartSeek is on and no seek thread is active (seekState 0).
        if (app.smartSeek && seekState == 0)
        {
          seekState = -1;
          new Thread(this).start();
        }
        break;

      case Canvas.KEY_NUM5:
        // Chooses the video visibility from the current player.fullScreen value, so each press
        // flips it.
        if (player.fullScreen)
        {
          player.setVideoVisible(false);
        } 
        else
        {
          player.setVideoVisible(true);
        }
        break;

      case Canvas.KEY_NUM6:
        // fast forward
        player.seekBy(8);
        if (app.smartSeek && seekState == 0)
        {
          seekState = 1;
          new Thread(this).start();
        }
        break;

      case Canvas.KEY_NUM7:
        player.changeVolume(false);
        break;

      case Canvas.KEY_NUM9:
        player.changeVolume(true);
        break;
    }
  }

  public void showNotify()
  {
    // Reapplies the player's backlight setting each time the canvas becomes visible.
    player.applyBacklight();
  }

  public void keyReleased(int keyCode)
  {
    // Every release clears the warning, so it shows only while the wrong key is held.
    lockWarning = false;
    // While locked, releases only redraw without the warning, so -22 and -10 can't leave the
    // player or change mode.
    if (keyStage >= 2)
    {
      refresh();
      return;
    }

    if (mode == 0 && !player.fullScreen)
    {
      display.flashBacklight(10000);
    }

    switch (keyCode)
    {
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM6:
        // ends the continuous seek thread
        seekState = 100;
        return;

      case -22:
        // -22 leaves the player for the browse list. It resets mode and seek state, hides video,
        // clears running, and frees the skin images and cover before showing the list.
        mode = 0;
        seekState = 0;
        player.setVideoVisible(false);
        player.running = false;
        skin.unloadImages();
        cover = null;
        System.gc();
        display.setCurrent(app.browseList);
        display.flashBacklight(Integer.MAX_VALUE);
        break;


      case -10:
        // -10 cycles the mode. From 0 to 1 it keeps the backlight on with a marked clock. From 1
        // to 2 it hides video, clears running and lets the backlight go dark. From 2 back to 0 it
        // restores video and the player.
        if (mode == 0)
        {
          mode++;
          display.flashBacklight(Integer.MAX_VALUE);
        } 
        else if (mode == 1)
        {
          player.setVideoVisible(false);
          mode++;
          player.running = false;
          display.flashBacklight(1);
        } 
        else
        {
          // go back to normal player
          mode = 0;
          player.setVideoVisible(true);
          player.activate();
          display.flashBacklight(10000);
          if (player.fullScreen)
          {
            display.flashBacklight(Integer.MAX_VALUE);
          }
        }
        refresh();
        break;
    }
  }

  /**
   * Returns "HH:mm", taken from characters 11 to 15 of Date.toString in its fixed form "EEE MMM dd
   * HH:mm:ss zzz yyyy". Any exception gives an empty string.
   */
  private String currentTime()
  {
    try
    {
      clock.setTime(System.currentTimeMillis());
      return clock.toString().substring(11, 16);
    } 
    catch (Exception e)
    {
    }
    return "";
  }

  // keeps seeking with growing steps while 4 or 6 is held down
  public void run()
  {
    try
    {
      // The 700 ms wait means a short press gets only the single step taken in keyPressed; its
      // release has set 100, and nothing is stopped or restarted.
      Thread.sleep(700);
      if (seekState == 100)
      {
        seekState = 0;
      }
      if (seekState != 0)
      {
        boolean needStart = false;
        // Stops a playing player for the length of the loop; needStart records that it must be
        // started again on each exit path.
        if (player.playState == PlaybackController.MEDIA_PLAYING)
        {
          player.player.stop();
          needStart = true;
        }
        while (seekState != 0)
        {
          // Forward seeking: states 1 to 4 step by 8 (four steps) and states 5 to 7 step by 20
          // (three steps). State 8 then repeats 45 every 400 ms without advancing until the
          // release sets 100.
          if (seekState < 5 & seekState > 0)
          {
            player.seekBy(8);
            seekState += 1;
          } 
          else if (seekState < 8 & seekState > 0)
          {
            player.seekBy(20);
            seekState += 1;
          } 
          else if (seekState == 8)
          {
            player.seekBy(45);
          } 
          else if (seekState > 9)
          {
            if (needStart)
            {
              player.player.start();
            }
            seekState = 0;
            return;
          } 
          else if (seekState > -5 & seekState < 0)
          {
            player.seekBy(-8);
            seekState -= 1;
          } 
          else if (seekState > -8 & seekState < 0)
          {
            player.seekBy(-20);
            seekState -= 1;
          } 
          else
          {
            if (seekState == -8)
            {
              player.seekBy(-45);
            } 
            else if (seekState < -9)
            {
              if (needStart)
              {
                player.player.start();
              }
              seekState = 0;
              return;
            }
          }
          // With 400 ms between steps, a forward hold reaches 45-unit steps 0.7 s + 7 × 0.4 s =
          // 3.5 s after the press.
          Thread.sleep(400);
        }
        // Reached when seekState is set to 0 elsewhere, such as by the -22 release; the player is
        // still restarted if it was playing.
        if (needStart)
        {
          {
            player.player.start();
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including an interrupted sleep, resets the state to idle so a new press can
      // start another thread.
      seekState = 0;
    }
  }
}
