/*
 * Drives MIDP media playback for one file at a time, and moves through a playlist in order or
 * through a shuffled order. Each track change runs plStop, plLoad (create, realize, prefetch,
 * volume, duration), plInfo (tags and the right-to-left flag) and plStart, which tries to turn
 * video on. The player screen is rebuilt by initUI. A background thread (run) redraws it once a
 * second while the Refresh flag is set. Several methods share plStatus, Refresh and IsVideo to
 * decide whether that thread may run. A video surface replaces the thread's drawing.
 */
package MediaPlayer;

import FS.FScontrol;
import FS.FileSystem;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.XploreME;

public class MediaControl implements PlayerListener, Runnable {
    InputStream is;
    private XploreME Core;
    public String Title;
    public String Artist;
    public String Album;
    public boolean RTL;
    public Player pl;
    private MediaUI aui;
    private Display display;
    /**
     * Values assigned here: 0 stopped or closed, 1 prefetched, 3 reached end of media, 4 paused, 5
     * playing.
     */
    public int plStatus;
    
    private String plFile;
    public PlayList PL;
    public boolean IsVideo;
    
    public String plTime;
    public String plCurTime;
    /**
     * Track length in whole seconds. It is 0 when the duration is unknown, because -1 microseconds
     * divided by 1,000,000 is 0.
     */
    public int plTimeL;
    public int plCurTimeL;
    /**
     * Set while the refresh thread runs. Clearing it ends the run loop, and ActiveRefresh checks
     * it so that only one thread is started at a time.
     */
    public boolean Refresh;
    private Thread t;
    /**
     * Media time in microseconds, saved by plGetPausedTime and used by plResume and initUI to
     * restore the position.
     */
    public long  PausedTime;
    /**
     * Shuffled order of playlist indices. CurSH is the current position in it, not a playlist
     * index.
     */
    private int[] SHlist;
    private int CurSH;
    public boolean Blink;
    public boolean IsSingle;
    public VideoControl vc;
    public MediaControl(XploreME xpREF){
        Core = xpREF;
        PL = new PlayList(Core);
        display = Display.getDisplay(Core);
        RTL = false;
        Title = "";
        Album = "";
        Artist = "";
        IsSingle = false;

    }
    /**
     * Builds the list with the current item first, then the earlier items, then the later ones.
     * For 4 items with CurItem 2 this gives [2,0,1,3]. Each slot from force upward is then swapped
     * with a random slot in 1..Total-1. With force 1, slot 0 stays put, so the current track stays
     * first. With force 0, slot 0 can be swapped too.
     */
    public void MakeSHlist(int force){
        System.out.println("[PLAYER] Shuffle Playlist");
                    if (SHlist == null || SHlist.length == 0 || SHlist.length != PL.TotalItems) SHlist = new int[ PL.TotalItems ];
                    System.out.println("SH len = " +SHlist.length);
                    // CurItem -2 marks that no item is chosen yet, so the list starts from item 0.
                    if (PL.CurItem == -2) SHlist[0]=0; else SHlist[0]=PL.CurItem;
                    for (int i=0;i<SHlist[0];i++) SHlist[i+1]=i;
                    for (int i=SHlist[0]+1;i<PL.TotalItems;i++)
                        SHlist[i]=i;
                    // With two or fewer items the list stays in order.
                    if (PL.TotalItems>2)
                    {
                    Random rnd = new Random();
                    int z;
                    for (int i=force;i<PL.TotalItems;i++){
                        z=(Math.abs(rnd.nextInt())%(PL.TotalItems-1))+1;
                        if (z!=i){int b = SHlist[i];SHlist[i]=SHlist[z];SHlist[z]=b;}//перемешиваем ..
                    }
                    }
                    CurSH=0;
    }
    /**
     * flashBacklight takes milliseconds. Mode 0 lights for 10 s, mode 1 keeps the light on, and
     * mode 2 asks for 1 ms. Video always keeps the light on.
     */
    public void LightUI(){
        if (IsVideo) {display.flashBacklight(Integer.MAX_VALUE);return;}
        switch (aui.LMode){
            case 0:display.flashBacklight(10000);break;
            case 1:display.flashBacklight(Integer.MAX_VALUE);break;
            case 2:display.flashBacklight(1);break;
            default:break;
        }
    }
    /**
     * While in the background and playing, the player is rebuilt and sent back to the time saved
     * by plGetPausedTime. In the foreground, only the refresh thread is restarted if it is not
     * already running.
     */
    public void plResume(){
            if (aui != null) aui.seek=0;
            if (Core.IsBackGround && plStatus==5){
                try {
                    plLoad();
                    System.out.println("[PLAYER] Change Time to : "+PausedTime);
                    pl.setMediaTime(PausedTime);
                    plStart();
                } catch (Exception ex) {}
                    PausedTime = 0;
            }else{
                if (!Core.IsBackGround && aui != null && Refresh == false && aui.LMode != 2) {t = new Thread(this);Refresh=true;t.start();}
            }
            
    }
    /**
     * Records a time only while the player is started. Otherwise PausedTime stays 0, so a resume
     * starts from the beginning.
     */
    public void plGetPausedTime(){
        PausedTime = 0;
        if (pl != null && pl.getState()==Player.STARTED) {
            PausedTime = pl.getMediaTime();
            System.out.println("[PLAYER] Pause Time : "+PausedTime);
        }
    }
    /**
     * Closes any previous player first. A negative Core.plVolume means no level is stored yet, so
     * the level is read from the new player instead of being applied to it.
     */
    public void plLoad(){
        plStop();
        
        try{
          System.out.println("[PLAYER] COMMAND: Create");
          if (Core.FakeMod==false){
              pl = Manager.createPlayer("file://"+plFile);
          }else{
            if (is != null) is.close();
            is = this.getClass().getResourceAsStream("/fake.mp3");
            pl = Manager.createPlayer(is, "audio/mpeg");
          }
          System.out.println("[PLAYER] COMMAND: Realize");
          pl.realize();
          System.out.println("[PLAYER] COMMAND: Prefetch");
          pl.prefetch();
          plStatus = 1;
          if(Core.plVolume < 0) 
            plGetVol();
           else 
            plSetVol(Core.plVolume);
          
          plTime = "00:00";
          plTimeL = 0;
          plGetTime();
          plCurTime="00:00";
          plCurTimeL = 0;
          // Events from this player reach playerUpdate, which ignores events from any other
          // player.
          pl.addPlayerListener(this);
          vc = null;
          IsVideo = false;
        }catch(Exception e){System.out.println("Catch Exp in plLoad : "+e.getMessage());}
    }

    /**
     * A non-empty name equal to the current file only rebuilds the screen and leaves playback
     * alone. Any other name starts playback. When shuffle is on, a given file is kept at the head
     * of the shuffled order.
     */
    public void plInit(String file){
        if (plFile != null && file.length() > 0 && plFile.compareTo(file) == 0){
            initUI();
        }else{
            plFile = file;
            if (Core.plShuffle==true && file.length()>0) MakeSHlist(1);else if (Core.plShuffle==true && file.length()==0) MakeSHlist(0);
            // With no current item, play starts from the head of the shuffle list or from item 0.
            // Its path replaces plFile.
            if(PL.CurItem == -2) {
                if(Core.plShuffle==true)
                    PL.CurItem = SHlist[0];
                else
                    PL.CurItem = 0;
                plFile = PL.GetItem(PL.CurItem);
            }
            plLoad();
            plInfo();
            initUI();
            plStart();
        }
    }
    /**
     * Turning video on clears Refresh so the repaint thread stops while the video draws straight
     * onto the canvas. It does nothing if there is no VideoControl, video is already on, or the
     * light mode is 2. Turning it off hides the video, restarts the refresh thread and restores
     * the backlight for the current light mode.
     */
    public void VideoOnOff(boolean isOn){
        try{
        if (isOn){
            if ( vc != null && IsVideo == false && aui != null && aui.LMode != 2 ) {
                Refresh = false;
                IsVideo = true;
                aui.repaint();
                aui.serviceRepaints();
                try{ vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO,aui);}catch(Exception EN){System.out.println(EN.getMessage());}
                vc.setDisplayLocation(0,28);
                vc.setDisplaySize(240,243);
                vc.setVisible(true);
                display.flashBacklight(Integer.MAX_VALUE);
                
            }
        }else{
            if (aui != null && vc != null) vc.setVisible(false);
            IsVideo = false;
            ActiveRefresh();
            aui.repaint();
            aui.serviceRepaints();
            LightUI();
        }
        }catch(Exception e){System.out.println("Catch Exp in VideoOnOff : "+e.getMessage());}
    }
    /**
     * getControl returns null for audio-only media, and VideoOnOff then leaves the screen in audio
     * mode.
     */
    public void plStart(){
        try{
          System.out.println("[PLAYER] COMMAND: Start");
          pl.start();
          plStatus = 5;
          IsVideo = false;
          vc = null;
          vc = (VideoControl) pl.getControl("VideoControl");
          VideoOnOff(true);
          ActiveRefresh();
        }catch(Exception e){System.out.println("Catch Exp in plStart : "+e.getMessage());}
    }
    /**
     * Starts the repaint thread only when there is a screen, no thread is running, the application
     * is in the foreground, the light mode is not 2 and no video is showing.
     */
    public void ActiveRefresh(){
        try{
        if (aui != null && Refresh == false && Core.IsBackGround == false && aui.LMode != 2 && IsVideo==false){t = new Thread(this);Refresh=true;t.start();}
        }catch(Exception e){System.out.println("Catch Exp in Active : "+e.getMessage());}
    }
    private void plInfo(){
        if (pl == null) return;
            Title = "";
            Album = "";
            Artist = "";
            RTL =false;
            try{

                    MetaDataControl md = (MetaDataControl) pl.getControl("MetaDataControl");
                    if (md != null){
                            String[] meta = md.getKeys();
                            for (int i = 0; i<meta.length;i++)
                            {
                                String val = md.getKeyValue(meta[i]).trim();
                                // Cuts a tag value at its first NUL character when that character
                                // is not the first one.
                                int nc = val.indexOf(0);
                                if (nc>0) val=val.substring(0,nc);
                                if (meta[i].compareTo("title")==0){
                                    // Core.HebChars selects the byte-to-Hebrew mapping in
                                    // HebrewChars. Otherwise the value goes to Core.HebrewRev
                                    // unchanged.
                                    if (Core.HebChars) Title = HebrewChars(val); else Title = Core.HebrewRev(val);
                                }else{
                                    if (meta[i].compareTo("author")==0){
                                        if (Core.HebChars) Artist = HebrewChars(val); else Artist = Core.HebrewRev(val);
                                    }else{
                                        if (meta[i].compareTo("album")==0){
                                            if (Core.HebChars) Album = HebrewChars(val); else Album = Core.HebrewRev(val);
                                        }
                                    }
                                }
                            }
                    }
                    
                    // With no title tag, the file name minus its directory and extension (if any)
                    // is used, e.g. "/a/b/song.mp3" gives "song".
                    if (Title.length()==0) {
                        int j= plFile.lastIndexOf('/');
                        if (j < 0) j = 0; else j++;
                        int e= plFile.lastIndexOf('.');
                        Title = Core.HebrewRev(plFile.substring(j, e < j ? plFile.length() : e));
                    }
                    // RTL becomes true if any of the title, artist or album starts with a letter
                    // in the range Alef to Tav.
                    char Ch;
                    if (Title.length()>0){
                        Ch = Title.charAt(0);
                        if (Ch>='א' && Ch<='ת'){RTL=true;} 
                    }
                    if (Artist.length()>0){
                        Ch = Artist.charAt(0);
                        if (Ch>='א' && Ch<='ת'){RTL=true;}
                    }
                    if (Album.length()>0){
                        Ch = Album.charAt(0);
                        if (Ch>='א' && Ch<='ת'){RTL=true;}
                    }
            }catch(Exception e){System.out.println("Catch Exp in plInfo : "+e.getMessage());}
    }

    /**
     * Maps codes 224–250 onto 1488–1514 by adding 1264, so 224 becomes 'א' and 250 becomes 'ת'.
     * These are the same letters the RTL check tests. Other characters are kept.
     */
    private String HebrewChars(String Asc){
             if(Asc.length()>0){
                char[] Conv = new char[Asc.length()];
                Conv = Asc.toCharArray();
                    for (int i=0; i<Asc.length(); i++)
                    {
                         char Ch = Asc.charAt(i);
                         if(Ch >= 224 && Ch <= 250) {Conv[i]=(char)(Ch + 1264);}
                    }
                return Core.HebrewRev(String.valueOf(Conv));
            }else return Asc;
    }

    /**
     * The time is read before stopping, so the screen shows the paused position. Blink starts from
     * false, so the run loop's flashing begins in a known state.
     */
    public void plPause(){
        plUpdateTime();
        try{
          if (pl != null && pl.getState()==Player.STARTED){
              plStatus = 4;
              pl.stop();


              Blink = false;
          }
        }catch(Exception e){System.out.println("Catch Exp in plPause : "+e.getMessage());}
    }

    /**
     * Stop, deallocate and close run only for a realized, unclosed player, and pl is then cleared.
     * IsVideo is reset first so that ActiveRefresh may restart the repaint thread.
     */
    public void plStop(){
        IsVideo = false;
        ActiveRefresh();
        try {
          System.out.println("[PLAYER] COMMAND: Stop  pl stt: "+(pl != null ? String.valueOf(pl.getState()) : "null"));
          if (pl != null && pl.getState() != Player.CLOSED && pl.getState() != Player.UNREALIZED ){
               pl.stop();
               System.out.println("***dealocc");
               pl.deallocate();
                System.out.println("****close");
               pl.close();
                System.out.println("***CLOSED");
               pl = null;
          }
          plStatus = 0;
          plCurTime = "00:00";
          plCurTimeL = 0;
        }catch(Exception e){System.out.println("Catch Exp in plStop : "+e.getMessage());}
    }

    /**
     * Creates a fresh screen with light mode 0 and a 10 s backlight.
     */
    public void initUI(){
          aui = null;
          System.gc();
          aui = new MediaUI(Core,this);
          LoadImg();

          aui.LMode = 0;
          display.flashBacklight(10000);
          // A video track that is playing or paused is rebuilt at the same media time. If it was
          // playing, it is restarted with video shown on the new screen.
          if (plStatus == 5 || plStatus == 4){
          vc = null;
          vc = (VideoControl) pl.getControl("VideoControl");

          if (vc != null){
          try{
              PausedTime = 0;
              PausedTime = pl.getMediaTime();
              if (plStatus == 5) {plLoad();pl.setMediaTime(PausedTime);vc = null;vc = (VideoControl) pl.getControl("VideoControl");plStart();VideoOnOff(true);}
              else{ plLoad(); pl.setMediaTime(PausedTime);}
          }catch(Exception e){}
          }
          }



          display.setCurrent(aui);
          ActiveRefresh();
          
    }

    private void plGetVol(){
        if (pl == null) return;
        try{
               VolumeControl vc = (VolumeControl) pl.getControl("VolumeControl");
               if (vc != null){Core.plVolume = vc.getLevel();}
            }catch(Exception e){System.out.println("Catch Exp in plGetVol : "+e.getMessage());}
    }

    /**
     * With SmartVol on, a playing player is stopped around setLevel and then started again.
     */
    private void plSetVol(int Volume){
        try{
               if (pl != null){
                   if(Core.SmartVol && plStatus==5) pl.stop();
                   VolumeControl vc = (VolumeControl) pl.getControl("VolumeControl");
                   if(vc != null){ vc.setLevel(Volume);}
                   if(Core.SmartVol && plStatus==5) pl.start();
               }
        }catch(Exception e){System.out.println("Catch Exp in plSetVol : "+e.getMessage());}
    }

    /**
     * Volume moves in steps of 5 (0–100) when Vol20 is set, otherwise in steps of 10. The level
     * snaps to that grid: 47 with Vol20 gives step 9, so a press of up gives 50. At either end the
     * method returns without changing anything.
     */
    public void plChangeVol(boolean IsUp){   //function for change volume
        plGetVol();                      //get current volume
        if (Core.Vol20){
            int Vol = Core.plVolume / 5;
            if (IsUp && Vol < 20)++Vol;  //if key UP
                else if (!IsUp && Vol > 0)--Vol; else return;
            Core.plVolume = Vol * 5;
        }
        else{
            int Vol = Core.plVolume / 10;
            if (IsUp && Vol < 10) ++Vol;  //if key UP
                else if (!IsUp && Vol > 0)--Vol; else return;
            Core.plVolume = Vol * 10;
        }
        plSetVol(Core.plVolume);
        if (aui != null) aui.Repaint();

    }




    /**
     * Steps through the shuffled order or the playlist. The ends wrap around only when plRepeat is
     * on: with 5 items, next from index 4 goes to 0. With one item, or at an end without repeat,
     * no track changes, but the seek position is reset and the cover is reloaded.
     */
    public void plChangeSong(boolean IsNext)
    {
         PausedTime = 0;
         int next = -1;
         int index;
         if (Core.plShuffle==true) index= CurSH; else index= PL.CurItem;
         if (PL.TotalItems>1){
            if (IsNext){
                if (index < PL.TotalItems-1) next=index+1;
                else if (index == PL.TotalItems-1 && Core.plRepeat) next=0;
            }else{
                if (index > 0) next=index-1;
                else if (Core.plRepeat && index == 0) next=PL.TotalItems-1;
            }
         }
         if (next>-1){
                if (Core.plShuffle==true) {CurSH = next; plFile = PL.GetItem(SHlist[next]);}else
                                            plFile = PL.GetItem(next);
                plLoad();
                plInfo();
                plSetVol(Core.plVolume);
                plStart();
         }
         if (aui != null) aui.seek = 0;
         LoadImg();
         aui.repaint();
    }
    /**
     * Plays playlist item num directly. PL.CurItem and CurSH are not changed here.
     */
    public void JumpSong(int num)
    {
         PausedTime = 0;
         plFile = PL.GetItem(num);
         plLoad();
         plInfo();
         plSetVol(Core.plVolume);
         plStart();
         if (aui != null) LoadImg();
         aui.repaint();
    }

    public void playerUpdate(Player player, String event, Object obj) {
      if (pl == null || player != pl ) return;
      System.out.println("[PLAYER] EVENT: " + event);
      //на end
      if(event.compareTo(PlayerListener.END_OF_MEDIA) == 0){plStatus = 3; if (!IsSingle) plChangeSong(true); }
    }
    /**
     * getDuration gives microseconds, so 185,000,000 becomes 185 s, shown as "03:05".
     */
    private void plGetTime(){
       if (pl==null) return;
       try{
           plTimeL = (int)(pl.getDuration()/1000000);
           plTime = sec2time(plTimeL);
       }catch(Exception e){plTimeL = 0;plTime = "00:00";System.out.println("Catch Exp in plGetTime : "+e.getMessage());}
    }

    /**
     * Formats seconds as two-digit minutes and seconds. Minutes are not capped, so 3700 gives
     * "61:40".
     */
    private String sec2time(int lng){
        String min = new Integer(lng / 60).toString();
            if (min.length()==1) min = "0"+min;
        String sec = new Integer(lng % 60).toString();
            if (sec.length()==1) sec = "0"+sec;
        return min + ":" + sec;
    }

    private void plUpdateTime(){
        if (pl==null) return;
        try{
          plCurTimeL = (int)(pl.getMediaTime()/1000000);
          plCurTime = sec2time(plCurTimeL);
        }catch(Exception e){plCurTimeL = 0;plCurTime = "00:00";System.out.println("Catch Exp in plUpdateTime : "+e.getMessage());}
    }
    /**
     * Relative seek in seconds. A result below 0 goes to the start, for example 10 + (-15). A
     * result at or past the track length is ignored, so forward seeks do nothing when the length
     * is unknown (0).
     */
    public void plChangeTime(int sec){
        try{
            int NewTime=plCurTimeL+sec;
            if (NewTime<0) {pl.setMediaTime(0);plUpdateTime();if (aui != null) aui.Repaint();}
                else if (NewTime>=0 && NewTime <plTimeL){pl.setMediaTime(NewTime*1000000L);plUpdateTime();if (aui != null) aui.Repaint();}
        }catch(Exception e){System.out.println("Catch Exp in  plChangeTime : "+e.getMessage());}
    }
    /**
     * Updates the shown time and redraws once a second. While paused it toggles Blink on each
     * pass. An exception clears Refresh, so ActiveRefresh can start a new thread later.
     */
    public void run(){
        try{
        while(Refresh)
        {
                plUpdateTime();
                if (plStatus == 4) if (Blink ) Blink = false; else Blink = true;
                aui.repaint();
                Thread.sleep(1000);
        }
        Refresh = false;
        }catch(Exception e){Refresh = false;}
    }

    /**
     * Looks for a cover image named after the track, with its last four characters replaced:
     * "/m/a.mp3" gives "/m/a.xmei". If that is missing, it uses "folder.xmef" in the playlist
     * path. If neither exists, or in fake mode, no image is shown.
     */
    private void LoadImg(){
        if (aui != null && Core.FakeMod==false){
        FileSystem fs = FScontrol.getFS(Core.iFS);
        aui.Img = null;
        try{fs.open(plFile.substring(0, plFile.length()-4)+".xmei");
             if (fs.exists() && fs.canRead()){
             InputStream is = fs.openInputStream();
                 aui.Img = Image.createImage(is);
             is.close();fs.close();return;
            } else{
            fs.close();
            fs.open(PL.GetPath() + "folder.xmef");
            if (fs.exists() && fs.canRead()){
                InputStream is = fs.openInputStream();
                aui.Img = Image.createImage(is);
                fs.close();is.close();return;
                }else{
                if (fs != null) fs.close();
                aui.Img = null;
            }
            }
        }catch(Exception e){System.out.println("Catch Exp in LoadImg : "+e.getMessage());if (fs != null) fs.close();fs=null;aui.Img=null;}
       }
       else{
            if (aui != null) aui.Img = null;
       }

            
    }
}
