/*
 * Holds the player skin: nine images loaded from /skins/<name>/0.png to 8.png, and a 48-slot
 * layout of colours, coordinates and sizes. The layout starts from built-in defaults, which the
 * skin's player.ini overrides. loadImages and loadLayout each run once until unloadImages or
 * updateSkin clears their flags. showSkinList offers names from /skins/skins.ini; selecting one
 * only records the name and marks both for reload, so the change takes effect at the next load
 * calls, such as those in the PlayerScreen constructor.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class SkinLoader implements CommandListener
{
  public String skinName;
  public Image images[];
  /**
   * Indexed by the slot numbers that the player.ini keys map to below; PlayerScreen reads it by
   * the same numbers.
   */
  public int layout[];

  private XploreME app;
  private Display display;
  /**
   * Both flags are set before loading starts, so a partly failed load is not retried until
   * updateSkin (or, for images, unloadImages) clears them.
   */
  private boolean layoutLoaded = false;
  private boolean imagesLoaded = false;
  private Displayable returnScreen;
  private List skinList;
  private Command cancelCommand, selectCommand;


  public SkinLoader(String skinName, XploreME app)
  {
    this.app = app;
    display = Display.getDisplay(this.app);
    this.skinName = skinName;
    images = new Image[9];
  }

  // sets the default layout, then overrides it with the skin's player.ini
  public void loadLayout()
  {
    if (layoutLoaded)
    {
      return;
    }
    layoutLoaded = true;


    // A fresh array on each load, so values from a previous skin never carry over. Colours are
    // 0xRRGGBB values for Graphics.setColor.
    layout = new int[48];
    layout[0] = 0xC5D8F4;
    layout[1] = 0xC5D8F4;
    layout[2] = 43;     // (x)
    layout[3] = 28;     // (y)
    layout[4] = 0x366AB3;
    layout[5] = 235;      // (x)
    layout[6] = -3;    // (y)
    layout[7] = 0x292993;
    layout[8] = 90;     // (x)
    layout[9] = 54;    // (y)
    layout[10] = 10;    // (wdth)

    layout[11] = 185;     // (x)
    layout[12] = 35;    // (y)

    layout[13] = 119;     // (x)
    layout[14] = 36;    // (y)

    layout[15] = 0xffffff;
    layout[16] = 236;     // right orientation (x)
    layout[17] = 58;    // (y)
    layout[18] = 4;     // left orientation (x)

    layout[19] = 0x366AB3;
    layout[20] = 96;     // (x)
    layout[21] = 266;    // (y)

    layout[22] = 182;     // (x) state icon
    layout[23] = 271;     // (y)

    layout[24] = 39;     // (x) stop button
    layout[25] = 265;     // (y)

    layout[26] = 10;     // (x) start button
    layout[27] = 271;     // (y)

    layout[28] = 0x1DA800;
    layout[29] = 0x87D200;
    layout[30] = 34;     // (x)
    layout[31] = 246;      // (y)
    layout[32] = 172;     // (wdth)
    layout[33] = 9;      // (hght)

    layout[34] = 208;     // (x) lock icon
    layout[35] = 267;     // (y) lock icon

    layout[38] = 0x366AB3;
    layout[39] = 0xffffff;
    layout[40] = 3;     // (x)
    layout[41] = 58;        // (y)

    layout[42] = 0x366AB3;
    layout[36] = 5;     // (x)
    layout[37] = 125;        // (y)

    layout[43] = 3;     // (x)
    layout[44] = 114;       // (y)
    layout[45] = 233;     // (x)
    layout[46] = 128;       // (y)

    layout[47] = 1;     // track number anchor


    TextFileReader f = new TextFileReader(this.app.fileSystem);
    // Only a return of 1 from openResource reads the file; otherwise the defaults stand.
    if (f.openResource("/skins/" + this.skinName + "/player.ini") == 1)
    {
      String line = f.readLine();
      int p;
      // Reading stops at the first line that is missing, has 2 or fewer characters, or has no '='
      // after its first character. A blank line therefore ends the file rather than being skipped.
      while (line != null && line.length() > 2 && (p = line.indexOf('=')) > 0)
      {
        String what = line.substring(0, p);

        // Key names map to slots mostly in order, but idX is 18, idrX 16, blbarC 28 and barC 29.
        // Unknown keys give -1 and are ignored. For example, "clkX=200" sets layout[5] to 200.
        int id = (what.equals("vnameC")) ? 0
                : (what.equals("trknumC")) ? 1
                : (what.equals("trknumX")) ? 2
                : (what.equals("trknumY")) ? 3
                : (what.equals("clkC")) ? 4
                : (what.equals("clkX")) ? 5
                : (what.equals("clkY")) ? 6
                : (what.equals("volC")) ? 7
                : (what.equals("volX")) ? 8
                : (what.equals("volY")) ? 9
                : (what.equals("volW")) ? 10
                : (what.equals("reptX")) ? 11
                : (what.equals("reptY")) ? 12
                : (what.equals("suflX")) ? 13
                : (what.equals("suflY")) ? 14
                : (what.equals("idC")) ? 15
                : (what.equals("idX")) ? 18
                : (what.equals("idY")) ? 17
                : (what.equals("idrX")) ? 16
                : (what.equals("trktimC")) ? 19
                : (what.equals("trktimX")) ? 20
                : (what.equals("trktimY")) ? 21
                : (what.equals("stateX")) ? 22
                : (what.equals("stateY")) ? 23
                : (what.equals("stopbtnX")) ? 24
                : (what.equals("stopbtnY")) ? 25
                : (what.equals("strtbtnX")) ? 26
                : (what.equals("strtbtnY")) ? 27
                : (what.equals("barC")) ? 29
                : (what.equals("blbarC")) ? 28
                : (what.equals("barX")) ? 30
                : (what.equals("barY")) ? 31
                : (what.equals("barW")) ? 32
                : (what.equals("barH")) ? 33
                : (what.equals("lockX")) ? 34
                : (what.equals("lockY")) ? 35
                : (what.equals("imgX")) ? 36
                : (what.equals("imgY")) ? 37
                : (what.equals("lwarnB")) ? 38
                : (what.equals("lwarnC")) ? 39
                : (what.equals("lwarnX")) ? 40
                : (what.equals("lwarnY")) ? 41
                : (what.equals("imgC")) ? 42
                : (what.equals("lwarnX1")) ? 43
                : (what.equals("lwarnY1")) ? 44
                : (what.equals("lwarnX2")) ? 45
                : (what.equals("lwarnY2")) ? 46
                : (what.equals("trknumA")) ? 47
                : -1;
        if (id > -1)
        {
          String val = line.substring(p + 1);
          int x = 0;
          if (val != null)
          {
            // "0x" values are hex, e.g. 0xC5D8F4; others are decimal. A malformed value keeps
            // the slot's default.
            x = layout[id];
            try
            {
              // Only a lowercase "0x" prefix selects hex; "0XC5D8F4" fails the decimal parse and
              // keeps the default. Values with spaces fail in the same way.
              if (val.startsWith("0x"))
              {
                x = Integer.parseInt(val.substring(2), 16);
              } 
              else
              {
                x = Integer.parseInt(val);
              }
            }
            catch (NumberFormatException e)
            {
            }
          }
          layout[id] = x;
        }
        line = f.readLine();
      }
    }
    // Closed whether or not the resource opened.
    f.close();
  }





  public void loadImages()
  {
    System.out.println("####LOADING IMAGES");
    // A null skinName loads nothing and leaves the flag clear.
    if (skinName != null && !imagesLoaded)
    {
      imagesLoaded = true;
      for (int i = 0; i < 9; i++)
      {
        try
        {
          // A missing or unreadable image is skipped, leaving that slot as it was (null after
          // unloadImages).
          images[i] = Image.createImage("/skins/" + skinName + "/" + i + ".png");
        }
        catch (Exception e)
        {
        }
      }
      System.out.println("####DONE LOADING IMAGES");
    }
  }

  public void unloadImages()
  {
    for (int i = 0; i < 9; i++)
    {
      images[i] = null;
    }
    // Clears only the images flag; the layout stays loaded.
    System.gc();
    imagesLoaded = false;
  }

  public void showSkinList(Displayable retScreen)
  {
    skinList = new List("Choose skin", Choice.IMPLICIT);
    this.returnScreen = retScreen;

    TextFileReader f = new TextFileReader(this.app.fileSystem);
    if (f.openResource("/skins/skins.ini") == 1)
    {
      String line;
      // Reads one skin name per line, and the first line of 2 or fewer characters ends the list.
      // The entry equal to the current skinName is preselected.
      while ((line = f.readLine()) != null && line.length() > 2)
      {
        skinList.append(line, null);
        if (line.equals(skinName))
        {
          skinList.setSelectedIndex(skinList.size() - 1, true);
        }
      }
    }
    f.close();

    cancelCommand = new Command("Cancel", Command.BACK, 1);
    selectCommand = new Command("Select", Command.OK, 1);
    skinList.addCommand(cancelCommand);
    skinList.addCommand(selectCommand);
    // Making Select the select command means that choosing an item in the IMPLICIT list triggers
    // it.
    skinList.setSelectCommand(selectCommand);
    skinList.setCommandListener(this);
    display.setCurrent(skinList);
  }


  public void commandAction(Command c, Displayable d)
  {
    if (c == cancelCommand)
    {
      // do nothing
    } 
    else if (c == selectCommand)
    {
      if (skinList.getSelectedIndex() > -1)
      {
        String skin = skinList.getString(skinList.getSelectedIndex());
        updateSkin(skin);
      }
    }
    else
    {
      // Other commands leave the list on screen.
      return;
    }

    // Cancel and Select both return to the calling screen and drop the list and its commands.
    display.setCurrent(returnScreen);
    cancelCommand = null;
    selectCommand = null;
    skinList = null;
  }

  /**
   * unloadImages runs here, so the old images are freed at once, while the layout array stays
   * until the next loadLayout.
   */
  private void updateSkin(String skinName)
  {
    System.out.println("updateskin");
    this.skinName = skinName;
    this.layoutLoaded = false;
    this.imagesLoaded = false;
    unloadImages();
  }
}
