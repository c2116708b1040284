/*
 * Builds the application's secondary forms and handles their commands: options, custom image
 * scale, key help, exit confirmation, file search, about, jump-to-track and a no-access notice.
 * Each Do method reuses the single Form1 field, records in Mode which form is showing and in
 * BackDisp where to return, and then makes the form current. commandAction later reads those two
 * fields to decide what Apply, Cancel or Back does. The options form mirrors the settings fields
 * on the shared XploreME object: UpdateOp copies them into check boxes, ApplyOp copies them back,
 * and the Save class persists them.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class Screen implements CommandListener
{
    private Display display;
    /**
     * Screen that Cancel and Back return to. It starts as Core.LST and is replaced by every Do
     * method except DoNoPrem.
     */
    private Displayable BackDisp;
    private XploreME Core;

    /**
     * Each form that needs CmdAction creates a new one, and commandAction compares commands by
     * identity, so only the most recently created action command triggers anything.
     */
    private Command CmdBack,CmdAction,CmdCancel;

    private Form Form1;
    private List List1;

    private ChoiceGroup cgPicture;
    private ChoiceGroup cgMedia;
    private ChoiceGroup cgGeneral;
    private ChoiceGroup cgFileSystem;

    /**
     * Tells commandAction which form is current: 0 options, 1 scale, 5 and 6 help, 7 no access, 8
     * jump, 9 about, 10 search, 11 exit. It is set to 3 when returning to List1.
     */
    private int Mode;

    /**
     * Input fields of the scale, search and jump forms; DoScale, DoSearch and DoJump read
     * whichever ones the current form created.
     */
    TextField TF1,TF2;
    
    public Screen(XploreME xpREF)
    {
        Core=xpREF;

        display=Display.getDisplay(Core);
        BackDisp=Core.LST;

        CmdCancel = new Command("Cancel",Command.OK,1);
        CmdBack = new Command("Back",Command.BACK,1);
    }
    public void DoOptions(Displayable backDis)
    {
        Mode=0;

        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Options");

        // The order of entries in these arrays fixes the indices that UpdateOp and ApplyOp use;
        // for example, index 0 of the media group is the charset option tied to HebChars.
        // Reordering an array without changing both methods would attach options to the wrong
        // settings.
        String[] choices1={"Auto-Rotate","Vibration"};
        cgPicture=new ChoiceGroup("Picture Viewer", Choice.MULTIPLE, choices1, null);

        String[] choices0={"R26 firmware","Show hidden files","Hebrew support"};
        cgGeneral=new ChoiceGroup("General", Choice.MULTIPLE, choices0, null);

        String[] choices2={"Hebrew Charset on ID tags","Smart TimeSeek","Smart VolumeSet","20 Volume Levels"};
        cgMedia=new ChoiceGroup("Media Player", Choice.MULTIPLE, choices2, null);

        String[] choices3={"MotoE1000","JSR"};
        // EXCLUSIVE, so one of the two entries is chosen, and its index becomes Core.iFS.
        cgFileSystem=new ChoiceGroup("File system", Choice.EXCLUSIVE, choices3, null);

        // The check boxes are filled from the current settings before the form is shown, so the
        // user edits the live values.
        UpdateOp();

        Form1.append(cgGeneral);
        Form1.append(cgFileSystem);
        Form1.append(cgPicture);
        Form1.append(cgMedia);

        Form1.addCommand(CmdCancel);
        CmdAction= new Command("Apply",Command.OK,1);
        Form1.addCommand(CmdAction);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoImageScale(Displayable backDis)
    {
        Mode=1;
        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Custom scale");

        // At most three digits, so each side is limited to 999.
        TF1 = new TextField("Width:","", 3, TextField.NUMERIC);
        TF2 = new TextField("Height:","", 3, TextField.NUMERIC);

        Form1.append(TF1);
        Form1.append(TF2);

        Form1.addCommand(CmdCancel);
        CmdAction= new Command("Scale",Command.BACK,1);
        Form1.addCommand(CmdAction);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    /**
     * Scr selects the text: 5 shows picture-viewer keys and 6 shows media-player keys. Any other
     * value gives a form with only a Back command. Scr is also stored as Mode, so Back can tell
     * the player help apart.
     */
    public void DoHelp(Displayable backDis,int Scr)
    {
        Mode=Scr;

        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Help");
        StringItem strItem=null;
        if(Scr==5)
        {
           strItem = new StringItem(null, "Next Image- J-Down or #\n"+
                           "Prev. Image- J-Up or 9\n"+
                           "Rotate left- J-Left or 3\n"+
                           "Rotate right- J-Right or 1\n"+
                           "Zoom- 7,*\n"+
                           "Move- 4,6,2,8\n"+
                           "Center- 5\n"+
                           "Fit to Screen - Soft1\n"+
                           "Show details- 0\n"+
                           "Menu - Middle Soft\n"+
                           "Back- Soft2 or J-Center\n",StringItem.PLAIN);
        }
        else if(Scr==6)
        {
           strItem = new StringItem(null, "Next Track- J-Right or #\n"+
                           "Prev. Track- J-Left or *\n"+
                           "Jump Track- J-Center\n"+
                           "Play/Pause- J-Up or 8\n"+
                           "Stop- J-Down or 0\n"+
                           "Seeking- 4,6\n"+
                           "Volume- 7,9\n"+
                           "Continuity- 1\n"+
                           "Shuffle- 2\n"+
                           "Repeat - 3\n"+
                           "Lock- Soft1+Soft1\n"+
                           "Unlock- Soft1+*\n"+
                           "Show Video- 5\n"+
                           "Display Mode- SEND\n(Default/Always On/Off)",StringItem.PLAIN);
        }

        if(strItem!=null)
        {
           strItem.setFont(Font.getFont(Font.FACE_MONOSPACE , Font.STYLE_PLAIN , Font.SIZE_SMALL));

           Form1.append(strItem);
        }
        Form1.addCommand(CmdBack);
        Form1.setCommandListener(this);
        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoExit(Displayable backDis)
    {
        // Mode 11 makes the Exit command call Core.destroyApp(true).
        Mode=11;

        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Confirm Exit");

        Form1.append("Player is still active\nAre you sure?");

        Form1.addCommand(CmdCancel);
        CmdAction= new Command("Exit",Command.BACK,1);
        Form1.addCommand(CmdAction);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoSearchFiles(Displayable backDis)
    {
        Mode=10;

        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Search");

        TF1 = new TextField("Search for:","",30,TextField.ANY);

        Form1.append(TF1);

        Form1.addCommand(CmdCancel);
        CmdAction= new Command("Search",Command.BACK,1);
        Form1.addCommand(CmdAction);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoAbout(Displayable backDis)
    {
        Mode=9;
        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("About");

        String strTxt="";

        strTxt+="XploreME!\n";
        strTxt+="Version 3.5 Alpha\n";
        strTxt+="By AppAuthor\n";
        strTxt+="All rights reserved\n\n";
        strTxt+="XploreME! site:\n";
        strTxt+="http://appsite.example/\n\n";
        strTxt+="WMP11 skin by SkinArtist\n";

        strTxt+="Free java memory:\n";
        // Free heap in bytes divided by 1000; for example, 2,048,000 bytes shows as 2048 Kb.
        strTxt+=String.valueOf(Runtime.getRuntime().freeMemory()/1000)+" Kb";

        StringItem strItem = new StringItem(null, strTxt,StringItem.PLAIN);

        strItem.setFont(Font.getFont(Font.FACE_MONOSPACE , Font.STYLE_PLAIN , Font.SIZE_SMALL));

        Form1.append(strItem);

        Form1.addCommand(CmdBack);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoJumpSong(Displayable backDis)
    {
        Mode=8;

        BackDisp=backDis;

        Form1=null;
        Form1 = new Form("Jump Track");

        // CurItem is 0-based, so it is shown plus one; for example, CurItem 0 reads as track 1.
        Form1.append("Current track is "+String.valueOf( Core.AC.PL.CurItem+1)+".\nLast track is "+String.valueOf( Core.AC.PL.TotalItems)+".\n");

        // At most four digits; DoJump checks the range.
        TF1 = new TextField("Jump to:","",4,TextField.NUMERIC);

        Form1.append(TF1);

        Form1.addCommand(CmdCancel);
        CmdAction= new Command("Jump",Command.BACK,1);
        Form1.addCommand(CmdAction);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    public void DoNoPrem(Displayable backDis)
    {
        // BackDisp is left as the previous call set it, so Back returns to that screen.
        Mode=7;

        Form1=null;
        Form1 = new Form("No Access");

        String strTxt="Cannot access file system, make sure XploreME! has the right java premmisions, and the right file system is selected from the Options menu.";

        strTxt+="\n\nYou can open premissions using the program ModoMidMan.";

        StringItem strItem = new StringItem(null, strTxt,StringItem.PLAIN);

        strItem.setFont(Font.getFont(Font.FACE_MONOSPACE , Font.STYLE_PLAIN , Font.SIZE_SMALL));

        Form1.append(strItem);

        // Replaces the constructor's Back command; commandAction compares against this newer
        // instance.
        CmdBack = new Command("Back",Command.BACK,1);
        Form1.addCommand(CmdBack);

        Form1.setCommandListener(this);

        Display.getDisplay(Core).setCurrent(Form1);
    }
    /**
     * Dispatches on the command that fired. Cancel and Back return to BackDisp, with a special
     * case that resets BackDisp and Mode when BackDisp is List1. Action commands run only when
     * they come from the current Form1, and then branch on Mode.
     */
    public void commandAction(Command c,Displayable d)
    {
        if(c==CmdCancel)
        {
            if(BackDisp==List1)
            {
                   Display.getDisplay(Core).setCurrent(List1);
                   Mode=3;
                   BackDisp=Core.LST;
            }
            else
            {
                  Display.getDisplay(Core).setCurrent(BackDisp);

                  // Leaving the jump form returns to the player, so its UI is refreshed with
                  // LightUI.
                  if(Mode==8)
                  {
                      Core.AC.LightUI();
                  }
            }
        }
        else if(c==CmdAction)
        {
            // Ignores action commands from any form other than the one currently held in Form1.
            if(d==Form1)
            {
               switch(Mode)
               {
                   case 1:
                          DoScale();
                          break;
                   case 0:
                   {
                          // ApplyOp must run before saving because SaveAll reads the Core fields
                          // that ApplyOp sets.
                          ApplyOp();

                          Save Save1 = new Save(Core);
                          Save1.DoSave();
                          Save1=null;

                          Display.getDisplay(Core).setCurrent(BackDisp);
                   }
                   break;
                   case 8:
                   {
                          DoJump();
                   }
                   break;
                   case 10:
                   {
                          DoSearch();
                   }
                   break;
                   case 11:
                          Core.destroyApp(true);
                          break;
               }
            }
        }
        else if(c==CmdBack)
        {
            if(BackDisp==List1)
            {
                   Display.getDisplay(Core).setCurrent(List1);
                   BackDisp=Core.LST;
                   Mode=3;
            }
            else
            {
                   Display.getDisplay(Core).setCurrent(BackDisp);
                   // Mode 6 is the media-player help, so returning from it refreshes the player
                   // UI.
                   if(Mode==6)
                   {
                       Core.AC.LightUI();
                   }
            }
        }
    }
    /**
     * Rejects either side below 20 or an area above 120000. For example, 400x300 is exactly 120000
     * and passes, while 401x300 is rejected. A non-numeric or empty field reads as 0.
     */
    void DoScale()
    {
        int w, h;
        try
        {
            // Reads the TF1 and TF2 fields created by DoImageScale; this method is reached only in
            // Mode 1.
            w = Integer.parseInt(TF1.getString());
            h = Integer.parseInt(TF2.getString());
        }
        catch (NumberFormatException e)
        {
            w = h = 0;
        }
        System.out.println(String.valueOf(w)+" "+String.valueOf(h));
        if(w<20||h<20)
        {
          Core.DoAlert("Error", "Width and height cannot be less than 20 pixels!");
        }
        else
        {
            if((w*h)>120000)
            {
                Core.DoAlert("Error", "The new scale must not exceed 120 kilo pixels!");
            }
            else
            {   
               // Only an accepted size changes the image resolution and returns to BackDisp.
               Core.IC.NewRes(w, h, true, true);
               Display.getDisplay(Core).setCurrent(BackDisp);
            }   
        }
            
    }
    /**
     * The user enters a 1-based number, converted to a 0-based index. For example, 3 jumps to
     * index 2. The range is 1 to TotalItems inclusive; an empty or non-numeric field reads as 0.
     */
    void DoJump()
    {
        int t;
        try
        {
            t = Integer.parseInt(TF1.getString());
        }
        catch (NumberFormatException e)
        {
            t = 0;
        }
        if(t>=1&&t<=Core.AC.PL.TotalItems)
        {
           // LightUI runs after the display switch, refreshing the player screen the user returns
           // to.
           Core.AC.JumpSong(t-1);
           Display.getDisplay(Core).setCurrent(BackDisp);
           Core.AC.LightUI();
        }
        else
        {
            Core.DoAlert("Error", "Choose a number\nbetween 1 and "+String.valueOf( Core.AC.PL.TotalItems)+".");
        }
    }
    void DoSearch()
    {
        // Stores the query in lowercase and calls Core.Dir(); this method does not change the
        // displayed screen itself.
        Core.Search=TF1.getString().toLowerCase();
        Core.Dir();
    }
    /**
     * Copies each check box back onto its Core field, using the same indices as UpdateOp. If
     * neither file-system entry reports selected, iFS keeps its old value.
     */
    void ApplyOp()
    {
        if(cgPicture.isSelected(0))
        {
            Core.AutoRotate=true;
        }
        else
        {
            Core.AutoRotate=false;
        }
        if(cgPicture.isSelected(1))
        {
            Core.Vibration=true;
        }
        else
        {
            Core.Vibration=false;
        }
        if(cgGeneral.isSelected(0))
        {
            Core.Extended=true;
        }
        else
        {
            Core.Extended=false;
        }
        if(cgGeneral.isSelected(1))
        {
            Core.ShowHidden=true;
        }
        else
        {
            Core.ShowHidden=false;
        }
        if(cgGeneral.isSelected(2))
        {
            Core.HebFix=true;
        }
        else
        {
            Core.HebFix=false;
        }
        if(cgMedia.isSelected(1))
        {
            Core.SmartSeek=true;
        }
        else
        {
            Core.SmartSeek=false;
        }
        if(cgMedia.isSelected(2))
        {
            Core.SmartVol=true;
        }
        else
        {
            Core.SmartVol=false;
        }
        if(cgMedia.isSelected(3))
        {
            Core.Vol20=true;
        }
        else
        {
            Core.Vol20=false;
        }
        if(cgMedia.isSelected(0))
        {
            Core.HebChars=true;
        }
        else
        {
            Core.HebChars=false;
        }

        if(cgFileSystem.isSelected(0))
        {
           Core.iFS=0;
        }
        else if(cgFileSystem.isSelected(1))
        {
           Core.iFS=1;
        }
    }
    void UpdateOp()
    {

        // Each array is sized from its group, and every flag is set by index before
        // setSelectedFlags replaces the group's whole selection.
        boolean[] ch=new boolean[cgPicture.size()];

        if(Core.AutoRotate==true)
        {
           ch[0]=true;
        }
        else
        {
           ch[0]=false;
        }
        if(Core.Vibration==true)
        {
           ch[1]=true;
        }
        else
        {
           ch[1]=false;
        }
       cgPicture.setSelectedFlags(ch);
        ch=null;

        ch=new boolean[cgGeneral.size()];

        if(Core.Extended==true)
        {
           ch[0]=true;
        }
        else
        {
           ch[0]=false;
        }

        if(Core.ShowHidden==true)
        {
           ch[1]=true;
        }
        else
        {
           ch[1]=false;
        }

        if(Core.HebFix==true)
        {
           ch[2]=true;
        }
        else
        {
          ch[2]=false;
        }

       cgGeneral.setSelectedFlags(ch);
        ch=null;

        ch=new boolean[cgMedia.size()];

        if(Core.SmartSeek==true)
        {
           ch[1]=true;
        }
        else
        {
           ch[1]=false;
        }
        if(Core.SmartVol==true)
        {
           ch[2]=true;
        }
        else
        {
           ch[2]=false;
        }

        if(Core.Vol20==true)
        {
           ch[3]=true;
        }
        else
        {
           ch[3]=false;
        }

        if(Core.HebChars==true)
        {
           ch[0]=true;
        }
        else
        {
           ch[0]=false;
        }

        cgMedia.setSelectedFlags(ch);
        ch=null;

        ch=new boolean[cgFileSystem.size()];

        // Only iFS values 0 and 1 have cases; any other value leaves both flags false.
        switch(Core.iFS)
        {
           case 0:
              ch[0]=true;
              ch[1]=false;
            break;
           case 1:
              ch[0]=false;
              ch[1]=true;
            break;
        }

        cgFileSystem.setSelectedFlags(ch);
    }
 }
