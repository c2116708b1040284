/*
 * Full-screen picture viewer canvas. Init opens the chosen file, turns away files that are too
 * big, empty, unreadable or that fail to decode by showing a message, and otherwise reads the
 * whole file into a PICdec buffer and builds CurImage from it, either at full size or, in Extended
 * mode, decoded so its longer side is 320. Zoom keys step through a ladder of target sizes, and
 * NewRes then either decodes the file again at that size (HardScale) or resamples CurImage pixel
 * by pixel (SoftScale); SclMode decides whether paint draws CurImage or SclImage. Rotation,
 * panning and the info overlay only change fields that paint reads, so each of them ends in a
 * repaint. Init always starts with InitVals, so no size, rotation or mode from the previous
 * picture carries over when the next one loads.
 */
package PictureViewer;

import FS.FScontrol;
import FS.FileSystem;

import com.motorola.extensions.ScalableJPGImage;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.XploreME;

public class ImageControl extends Canvas implements CommandListener
{

    /**
     * Shared application object that supplies the roots, current folder, skin, option flags, file
     * list and the screens this canvas returns to.
     */
    private XploreME Core;
    
    /**
     * Decoder for the file being loaded. It is set to null after each load so its byte buffer can
     * be garbage collected.
     */
    PICdec PIC;

    /**
     * The file handle and stream stay fields so the catch blocks in Init and HardScale can close
     * whatever is still open when an exception is thrown.
     */
    private FileSystem fs;
    private InputStream is;

    /**
     * Upper limit in bytes. A larger file is refused before anything is read, because the whole
     * file is held in memory at once.
     */
    private final long MAXSIZE = 450000;

    private Display display;

    /**
     * Toggled by the 0 key. When true, paint draws the name, size, dimensions and scale over the
     * picture.
     */
    boolean ShowImageInfo;

    /**
     * CurWidth and CurHeight hold the displayed size, which DoZoom and DoMove work from. OrgWidth
     * and OrgHeight hold the real size of CurImage, which SoftScale samples from. FilWidth and
     * FilHeight hold the size the decoder reported for the file.
     */
    int CurHeight;
    int CurWidth;
    int OrgHeight;
    int OrgWidth;
    int FilHeight;
    int FilWidth;
    public Image CurImage;
    public String CurName;
    public long CurSize;
    /**
     * Sprite transform constant that paint passes to drawRegion. It is always one of the four
     * rotation values that DoRotate cycles through.
     */
    int CurRt;
    /**
     * Second image, made by SoftScale or by a HardScale call that keeps the original. It is used
     * only while SclMode is true.
     */
    Image SclImage;
    private Image Box;
    /**
     * Chooses which image paint draws: SclImage when true, CurImage when false.
     */
    boolean SclMode;

    /**
     * When true, paint shows Text in red instead of a picture, and keyPressed ignores every key
     * except next, previous and fit-to-screen.
     */
    public boolean TextMode;
    public String Text;
    /**
     * Pan offsets in pixels from the screen centre where paint places the image. DoMove changes
     * them, and any rotation or new resolution resets them to 0.
     */
    public int CurX;
    public int CurY;
    /**
     * True only when the file is strictly wider than tall, so a square picture counts as tall.
     * Zoom, NewRes and fit-to-screen measure along the width when true and the height when false.
     */
    public boolean Wide;
    /**
     * Set while a slow rescale or reload runs. paint then draws the wait banner and keyPressed
     * blocks the editing keys.
     */
    boolean IsWorking;
    /**
     * Displayed size as a percentage of 320 along the measured side. 0 hides it in the info
     * overlay.
     */
    int CurScale;
    private Command CmdHelp;
    private Command CmdScale;

    /**
     * Switches to full-screen mode, registers the two menu commands and loads the skin's box image
     * for the info overlay.
     */
    public ImageControl(XploreME xpREF)
    {
        Core = xpREF;
        display = Display.getDisplay(Core);
        setFullScreenMode(true);
        CmdHelp = new Command("Help", Command.SCREEN, 9);
        CmdScale = new Command("Custom scale", Command.SCREEN, 3);
        addCommand(CmdHelp);
        addCommand(CmdScale);
        setCommandListener(this);
    

        // If the skin has no box image, the exception is swallowed and Box stays null, and paint
        // then skips the overlay background.
        try
        {
            Box = Image.createImage("/skins/" + Core.Skin.m_skinName + "/box.png");
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Loads the picture called item, or sets TextMode with a reason. Every exit either calls
     * display.setCurrent itself or reaches NormalLoad or ScaleLoad, which do it, so the canvas is
     * shown in both the success and the failure cases.
     */
    public void Init(String item)
    {
 
        // Clears everything left from the previous picture, including IsWorking, so the wait
        // banner set by HndChangeImage goes away on the next repaint.
        InitVals();
        
        CurName = item;

        try
        {

            // Demo path: a bundled resource with a fixed byte count and hard-coded dimensions is
            // shown instead of any file from the file system.
            if (Core.FakeMod) {
                InputStream in = getClass().getResourceAsStream("/XploreME.jpg");
                PIC = new PICdec(in);
                PIC.ReadStream(11238);
                PIC.GetRes();
                CurImage = Image.createImage(PIC.buffer,0,11238);
                in.close();
                PIC = null;
                in = null;
                CurHeight = 75;
                OrgHeight = 75;
                FilHeight = 75;
                CurWidth = 162;
                OrgWidth = 162;
                FilWidth = 162;
                Wide = true;
                // With the hard-coded 162x75 size, AutoAdjust sets CurScale to 16200/320 = 50 and,
                // when AutoRotate is on, rotates the image because it is wider than tall.
                AutoAdjust();
                display.setCurrent(this);
                
            }
            else {

                // Names starting with "/" are resolved against XtrRoot with the slash removed; all
                // other names are resolved against CurRoot. HardScale repeats this same rule when
                // it opens the file again.
                fs = FScontrol.getFS(Core.iFS);

                if (CurName.startsWith("/"))
                {
                    fs.open(Core.XtrRoot + Core.CurFolder + CurName.substring(1));
                }
                else
                {
                    fs.open(Core.CurRoot + Core.CurFolder + item);
                }

                // CurSize is used later as the byte count passed to every image decode, so it must
                // stay equal to the number of bytes read into PIC.buffer.
                CurSize = fs.fileSize();

                // Each refusal closes the file before returning, because the early return never
                // reaches the close further down.
                if (CurSize > MAXSIZE)
                {
                    fs.close();
                    TextMode = true;
                    Text = "File size is too big! Cannot load... ";
                    display.setCurrent(this);

                    return;
                }

                if (CurSize == 0)
                {
                    fs.close();
                    TextMode = true;
                    Text = "File is zero size!";
                    display.setCurrent(this);
                    return;
                }

                // The size checks run before this one, so a file that is both too large and
                // unreadable gets the size message.
                if (!fs.canRead())
                {
                    fs.close();
                    TextMode = true;
                    Text = "File is a system file, Cannot load...";
                    display.setCurrent(this);

                    return;
                }

                is = fs.openInputStream();
              
                // The whole file is read into the decoder's buffer and GetRes is called before
                // Width and Height are checked. The stream and file are then closed, because every
                // later decode works from PIC.buffer.
                PIC = new PICdec(is);
                // Asks for garbage collection just before allocating the large read buffer, to
                // give the best chance on a small heap.
                System.gc();
                PIC.ReadStream((int) CurSize);
                PIC.GetRes(); 
                is.close();
                is = null;
                fs.close();

                // Uses the non-short-circuit | operator, which gives the same result here. A zero
                // in either dimension means the decoder found no usable size.
                if (PIC.Width == 0 | PIC.Height == 0)
                {

                    PIC = null;
                    CurImage = null;
                    TextMode = true;
                    Text = "Invaild picture";
                    display.setCurrent(this);
                    return;

                }

                FilWidth = PIC.Width;
                FilHeight = PIC.Height;

                if (PIC.Width > PIC.Height)
                {
                    Wide = true;
                }


                
                // Without Extended, the only limit is the total pixel count, and an accepted
                // picture is always decoded at full size.
                if (!Core.Extended)
                {
                    
                    if ((PIC.Height * PIC.Width) > 307200)
                    {
                        PIC = null;
                        System.out.println("Res to HIGH!!!");
                        CurImage = null;
                        TextMode = true;
                        Text = "Resolution too high, cannot load! ";
                        display.setCurrent(this);
                        return;
                        
                    } else {
                        NormalLoad();
                    }
                } 
                else
                {
                                 
                    // In Extended mode the longer side is capped at 320 through a scaled decode.
                    // For example, 1024x768 goes to ScaleLoad(320,-1), which works out a height of
                    // 320*768/1024 = 240.
                    if (PIC.Width > PIC.Height)
                    {
                        if (PIC.Width > 320)
                        {
                           ScaleLoad(320,-1);                            
                        } else {
                            NormalLoad();    
                        }
                    } 
                    else
                    {                        
                        
                        if (PIC.Height > 320)
                        {
                            ScaleLoad(-1,320);

                        } else {                            
                            NormalLoad();                            
                        }

                    }
  
                }

            }
          
        } catch (Exception e)
        {
            // The catch first prints the exception message to the console.
            System.out.println("Catch Exp in Init : "+e.getMessage());
            // The stream and file system are closed, and the error is shown in place of the picture.
            try
            {
                if (is != null)
                {
                    is.close();
                }
            } catch (Exception e2)
            {
            }
            if (fs != null)
            {
                fs.close();
            }
            fs = null;
            is = null;
            CurImage = null;
            TextMode = true;
            Text = "Error in reading file... ";
            display.setCurrent(this);
        }        
        

    }
    
    /**
     * Moves to the next or previous list entry whose CheckAtt value is between 11 and 14, wrapping
     * around at both ends. If the search lands on the picture already shown, nothing is reloaded.
     */
    void HndChangeImage(boolean IsUp)
    {
        
        int index = Core.LST.getSelectedIndex();
        boolean vaild = false;
        String item = "";
        
        // With fewer than two entries there is nothing else to move to.
        if ( Core.LST.size() < 2)
            return;
        
        while (!vaild)
        {
                       
            if (IsUp)
            {
                index--;             
            } else 
            {
                index++;
            }            

            // Wraps around: with 5 entries, moving up from index 0 gives -1, which becomes 4, and
            // moving down from 4 gives 5, which becomes 0.
            if (index >= Core.LST.size())
            {
                index = 0;
            } 
            else if (index < 0)
            {
                index = Core.LST.size()-1;
            }
            
            if (index < Core.LST.size()  && index >= 0 )
            {      
                item = Core.m_filelist.getItem(index);
            } else
            {
                item = "";
            }
            
            System.out.println(item);
            
            // Only entries whose CheckAtt value falls in this range stop the search; any other
            // entry is skipped and the loop moves on.
            if (Core.CheckAtt(item) >= 11 && Core.CheckAtt(item) <= 14)
            {
                vaild = true;
            }
            else
            {
                vaild = false;
            }
            
        
        }	
        
        // Compares the found name with the current one, so a list with only one matching picture
        // reloads nothing.
        if (item.compareTo(CurName) != 0 )
        {  
            
            // serviceRepaints forces the wait banner onto the screen before Init blocks while it
            // reads and decodes the file.
            IsWorking = true;
            repaint();
            serviceRepaints();

            // The list selection is kept in step, so the next search starts from the new picture.
            Core.LST.setSelectedIndex(index, true);
            
            // Init new pictures
            fs = null;
            is = null;
            CurImage = null;
            InitVals();
            Init(item);
            
        } 
                
    }
    
    
    /**
     * Decodes the full buffer into CurImage. It sets both the displayed and the original size to
     * the real image size, then shows the canvas whether or not the decode worked.
     */
    void NormalLoad()
    {
        try {
            System.out.println("Creating Image");
                // On failure the canvas falls back to TextMode, so paint shows the error instead
                // of an empty screen.
                if (CopyStream())
                {
                    System.out.println("Image Created!");
                    CurHeight = CurImage.getHeight();
                    CurWidth = CurImage.getWidth();
                    OrgHeight = CurImage.getHeight();
                    OrgWidth = CurImage.getWidth();
                    AutoAdjust();
                }
                else
                {
                    System.out.println("Image Failed!");
                    CurImage = null;
                    TextMode = true;
                    Text = "Error in reading file... ";
                }    
            
            // Drops the decoder, and with it the raw file bytes, once the decoded image exists.
            PIC = null;            
            display.setCurrent(this);
            
        } catch (Exception e) {
         System.out.println("Catch Exp in NormalLoad: "+e.getMessage());   
        }                
        
    }
    
       /**
        * Like NormalLoad, but decodes straight to w x h. A value of -1 is worked out from the
        * decoder's aspect ratio; for example, a 480x1200 file with ScaleLoad(-1,320) gives w =
        * 320*480/1200 = 128.
        */
       void ScaleLoad(int w, int h)
       {
            if (w == -1)   
            {
                w = h * PIC.Width / PIC.Height;
            }
            
            if (h == -1)   
            {
                h = w * PIC.Height / PIC.Width;
            }
                    
           try {
            System.out.println("Creating Scale Image " + w+ " "+h);
                if (ScaleCopy(w,h))
                {
                    System.out.println("Image Created!");
                    CurHeight = CurImage.getHeight();
                    CurWidth = CurImage.getWidth();
                    OrgHeight = CurImage.getHeight();
                    OrgWidth = CurImage.getWidth();
                    AutoAdjust();
                }
                else
                {
                    System.out.println("Image Failed!");
                    CurImage = null;
                    TextMode = true;
                    Text = "Error in reading file... ";
                }    
            
            PIC = null;            
            display.setCurrent(this);
            
            } catch (Exception e) {
             System.out.println("Catch Exp in NormalLoad: "+e.getMessage());   
            }                
            
        } 

    /**
     * Returns false when nothing was read or the platform decode throws, and the caller switches
     * to TextMode in that case.
     */
    boolean CopyStream()
    {
       
        try
        {

            System.gc();

            if (CurSize > 0)
            {
                CurImage = Image.createImage(PIC.buffer, 0, (int) CurSize);
                return true;
            } else
            {
                return false;
            }
        } catch (Exception e)
        {
            System.out.println("Catch Exp in CopyStream : "+e.getMessage());
            return false;
        }
    
    
    }

    /**
     * Decodes PIC.buffer straight to w x h with ScalableJPGImage, so a large file never has to
     * exist in memory at full size.
     */
    boolean ScaleCopy(int w, int h)
    {
        try
        {
            // Both images are cleared before collecting garbage so their memory is free before the
            // new decode allocates; on failure both stay null.
            SclImage = null;
            CurImage = null;

            System.gc();

            if (CurSize > 0)
            {
                CurImage = ScalableJPGImage.createImage(PIC.buffer, 0, (int) CurSize, w, h).getImage();
                return true;
            } else
            {
                return false;
            }
        } catch (Exception e)
        {
            System.out.println("Catch Exp in CopyStream : "+e.getMessage());
            return false;
        }    
   
    }

    /**
     * Opens the file again and decodes it at w x h. When isOrg is true the result replaces
     * CurImage and the Org size, so later SoftScale calls sample from it. Otherwise the result
     * goes into SclImage and CurImage is kept.
     */
    void HardScale(String CurName, int w, int h, boolean isOrg)
    {
        try
        {

            // Skips the costly reload when the target image already has the requested size, and
            // only selects which image to draw.
            if (isOrg)
            {

                if (CurImage.getHeight() == h && CurImage.getWidth() == w)
                {
                    SclMode = false;
                    return;
                }


            } else
            {

                if (SclImage != null)
                {
                    if (SclImage.getHeight() == h && SclImage.getWidth() == w)
                    {
                        SclMode = true;
                        return;
                    }

                }


            }
            // Any handle still open is closed first, because this method reuses the same fs and is
            // fields.
            if (fs != null)
            {
                fs.close();
                fs = null;
            }


            fs = FScontrol.getFS(Core.iFS);

            if (CurName.startsWith("/"))
            {
                fs.open(Core.XtrRoot + Core.CurFolder + CurName.substring(1));
            } else
            {
                fs.open(Core.CurRoot + Core.CurFolder + CurName);
            }


            if (is != null)
            {
                is.close();
            }

            is = fs.openInputStream();

            PIC = null;
            PIC = new PICdec(is);
            
            System.gc();

            // Reads CurSize bytes, the size recorded by Init, so the later decodes are given the
            // same byte count as the first load.
            PIC.ReadStream((int) CurSize);

            is.close();
            is = null;
            fs.close();
            fs = null;
            
            // With isOrg, ScaleCopy has already cleared SclImage, so SclMode must go back to false
            // to draw the new CurImage.
            if (isOrg)
            {
                // A failed decode leaves no image, so the error is shown in its place.
                if (ScaleCopy(w,h))
                {
                    OrgHeight = CurImage.getHeight();
                    OrgWidth = CurImage.getWidth();
                } else
                {
                    TextMode = true;
                    Text = "Error in reading file... ";
                }
                SclMode = false;

            } else
            {
               
                SclImage = null;
                System.gc();

                // Used from NewRes only when the longer side is exactly 320 and the target is 240
                // or 299, so the full-size CurImage stays available.
                SclImage = ScalableJPGImage.createImage(PIC.buffer,0,(int)CurSize,w,h).getImage();
                SclMode = true;

            }
            
            PIC = null;
            System.gc();

        } catch (Exception e)
        {
            System.out.println("Catch Exp in HardScale : "+e.getMessage());
            if (fs != null)
            {
                fs.close();
                fs = null;
            }
            PIC = null;
            System.gc();
        }

    }   
    
    /**
     * Nearest-neighbour resampling of CurImage into a new w x h SclImage, done in memory without
     * touching the file. Scaling up only repeats pixels of CurImage.
     */
    void SoftScale(int w,int h)
    {  
        System.out.println("[SoftScale] Scaling to: " + String.valueOf(w) + "x" + String.valueOf(h));

        
        // Asking for the original size just switches back to CurImage, and no buffer is built.
        if (h == OrgHeight && w == OrgWidth)
        {
            SclMode = false;
            return;
            
        } else {
            
            SclMode = true;
            
            // An existing SclImage of the right size is reused, so repeating the same zoom does no
            // work.
            if (SclImage != null)
            {              
                if (SclImage.getWidth() == w && SclImage.getHeight() == h)
                {
                    return;
                }
            }
            
 
            SclImage = null;
            // Holds a local reference to CurImage while SclImage is built from it.
            Image TmpImg = CurImage;
            System.gc();

            System.out.println("[SoftScale] Before creating buffer Free: "+Runtime.getRuntime().freeMemory());

            SclImage = Image.createImage(w, h);
            
            System.out.println("[SoftScale] After creating buffer Free: "+Runtime.getRuntime().freeMemory());
            
            Graphics g = SclImage.getGraphics();            
            
            // Nearest-neighbour scaling, one pixel at a time
            for (int y = 0; y < h; y++)
            {
                
                // Maps each target pixel to a source pixel by integer division. With OrgHeight 480
                // and h 240, target row y reads source row 2y; with OrgWidth 320 and w 640, target
                // columns 0 and 1 both read source column 0.
                int dy = (y * OrgHeight / h);
                
                for (int x = 0; x < w; x++)
                {
                    
                    
                    int dx = (x * OrgWidth / w);                   
                    g.drawRegion(TmpImg, dx, dy, 1, 1, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                    
                    
                }
            }
         
            TmpImg = null;
            System.gc();

        }

    }

    /**
     * Resizes the view to w x h, where -1 is worked out from the file's aspect ratio. It then
     * chooses HardScale or SoftScale from the file's longer side (or) and the new length of that
     * side (nr), and updates the displayed size and scale.
     */
    public void NewRes(int w, int h,boolean adjust,boolean forcesoft)
    {

        // The banner is forced onto the screen before scaling, because both scaling methods block;
        // it is cleared at the end of this method.
        IsWorking = true;
        repaint();
        serviceRepaints();

        // Uses the file's own size for the ratio. For example, a 640x480 file with w=320 gives h =
        // 320*480/640 = 240.
        if (w == -1)
        {
            w = h * FilWidth / FilHeight;
        }
        if (h == -1)
        {
            h = w * FilHeight / FilWidth;
        }

        int nr;
        int or;

        // nr and or are measured along the longer file side, the same axis DoZoom steps along.
        if (Wide)
        {
            nr = w;
            or = FilWidth;
        } 
        else
        {
            nr = h;
            or = FilHeight;
        }

        System.out.println("[NewRes] w:"+w+ " h:"+ h +" or="+or+" nr:"+nr);

        // Soft scaling is used whenever the file is not decoded through the scaled path: not
        // Extended, a longer side under 320, or a caller that forces it.
        if (!Core.Extended || or < 320 || (forcesoft))
        {
            
            SoftScale(w, h);
            
        }
        else if  (or == 320)
        {

            // For a file whose longer side is exactly 320, a target of 320 decodes CurImage again
            // at full size. 240 and 299 are decoded into SclImage, and any other size is
            // resampled.
            if (nr == 320)
            {
                HardScale(CurName, w, h, true);
            } else if (nr == 240 || nr == 299)
            {
                HardScale(CurName, w, h, false);
            } else
            {
                SoftScale(w, h);
            }

        } 
        else if (or > 320 && or < 480)
        {
                        
            // The file is decoded again for 320 or for its own full size; any other target is
            // resampled from the 320-side CurImage.
            if (nr == 320  || nr == or)
            {
                HardScale(CurName, w, h, true);
            } else
            {
                SoftScale(w, h);
            }   
            
       
        } 
        else if (or >= 480)
        {

            // Only the sizes in DoZoom's ladder from 320 upward trigger a decode; other targets,
            // such as fit-to-screen values, are resampled.
            if (nr == 320 || nr == 480 || nr == 640 )
            {
                HardScale(CurName, w, h, true);
            } else
            {
                SoftScale(w, h);
            }
            
        }
        else
        {
            System.out.println("[NewRes] Cannot determine handle method!");
            return;
        }
            
        // Resetting the pan keeps an offset that suited the old size from pushing the new image
        // off the screen.
        CurX = 0;
        CurY = 0;
        CurHeight = h;
        CurWidth = w;

        // With adjust, AutoAdjust works out CurScale from the larger of w and h and may also reset
        // the rotation. Otherwise the scale comes from nr, so 240 gives 240*100/320 = 75%.
        if (adjust)
        {
            AutoAdjust();
        } 
        else
        {                  
            CurScale = (nr * 100 / 320);                           
        }


        IsWorking = false;
        repaint();

    }

    /**
     * Short vibration used as a "can't go further" signal, and only when the user has Vibration
     * turned on.
     */
    void vibrate(int ms)
    {
        if (Core.Vibration)
        {
            display.vibrate(ms);
        }
    }

    /**
     * Steps CurRt one quarter turn through the four Sprite rotations and recentres, since the old
     * offsets were measured along axes that have now swapped.
     */
    void DoRotate(boolean ToRight)
    {       

        CurX = 0;
        CurY = 0; 

        if (ToRight)
        {
            switch (CurRt)
            {
                case Sprite.TRANS_NONE :
                    
                    CurRt = Sprite.TRANS_ROT90;
                    
                    break;
                    
                case Sprite.TRANS_ROT90 :

                    CurRt = Sprite.TRANS_ROT180;
                    
                    break;
                    
                case Sprite.TRANS_ROT180 :
                    
                    CurRt = Sprite.TRANS_ROT270;
                    
                    break;
                    
                case Sprite.TRANS_ROT270 :
                    
                    CurRt = Sprite.TRANS_NONE;
                    
                    break;

            }   
        }
        else
        {
            switch (CurRt)
            {
                case Sprite.TRANS_NONE :
                    
                    CurRt = Sprite.TRANS_ROT270;
                    
                    break;
                    
                case Sprite.TRANS_ROT90 :
                    
                    CurRt = Sprite.TRANS_NONE;
                    
                    break;
                    
                case Sprite.TRANS_ROT180 :
                    
                    CurRt = Sprite.TRANS_ROT90;
                    
                    break;
                    
                case Sprite.TRANS_ROT270 :
                    
                    CurRt = Sprite.TRANS_ROT180;
                    
                    break;                     
            }           
        }

        repaint();
    }
    
    /**
     * Picks the next size up or down along the longer side from the ladder 176, 208, 240, 299,
     * 320, 480, 640, or the file's own size. A result of 0 means no step is possible and gives a
     * vibration instead.
     */
    void DoZoom(boolean IsZoomOut)
    {

        int NewRes;
        int r;
        int or;

        // r is the current displayed length and or the file's length along the same side.
        if (Wide)
        {
            r = CurWidth;
            or = FilWidth;

        } 
        else
        {
            r = CurHeight;
            or = FilHeight;
        }

        // Zooming out goes to the next smaller step. For example, r=250 gives 240, r=400 gives
        // 320, and r=176 or less gives 0.
        if (IsZoomOut)
        {

            if (r > 480 && Core.Extended)
            {
                NewRes = 480;
            } 
            else if ( r > 320)
            {
                NewRes = 320;
            } 
            else if ( r <= 320 && r > 299)
            {
                NewRes = 299;
            } 
            else if ( r <= 299 && r > 240)
            {
                NewRes = 240;
            } 
            else if ( r <= 240 && r > 208)
            {
                NewRes = 208;
            } 
            else if ( r <= 208 && r > 176)
            {
                NewRes = 176;
            } else {
                NewRes = 0;
            }
            
          
        } else
        {

            // Zooming in goes to the next larger step. For example, r=250 gives 299, and r=320 on
            // an Extended 400-pixel file gives 400, the file's own size.
            if ( r < 176 )
            {
                NewRes = 176;
            } 
            else if ( r < 208 && r >= 176)
            {
                NewRes = 208;
            } 
            else if ( r < 240 && r >= 208)
            {
                NewRes = 240;
            } 
            else if ( r < 299 && r >= 240)
            {
                NewRes = 299;
            }
            else if ( r < 320 && r >= 299)
            {
                NewRes = 320;
            }             
            else if (r >= 320 && r < 640 && or > 480 && Core.Extended)
            {
                // In Extended mode a file longer than 480 can go past 480 to 640 in a single step
                // from anywhere between 320 and 639.
                NewRes = 640;
            }
            else if (r == 320 && or > 320 && or < 480 && Core.Extended)
            {
                NewRes = or;
            } 
            else if (r >= 320 && r < 480)
            {
                NewRes = 480;
            } 
            else if (r == 480 && or > 480 && !Core.Extended)
            {
                NewRes = or;
            } else {
                NewRes = 0;
            }
            
        }

        System.out.println("[DoZoom] org: " + String.valueOf(or)+" cur: "+String.valueOf(r)+" new: "+ String.valueOf(NewRes));
        
        // Reaching the file's own size asks for its exact dimensions rather than working one side
        // out, so no rounding is lost.
        if (NewRes == or)
        {
            NewRes(FilWidth,FilHeight,false,false);
        } 
        else if (NewRes == 0)
        {
            vibrate(250);        
        }
        else if (Wide)
        {
            NewRes(NewRes, -1,false,false);
        } 
        else if (!Wide)
        {
            NewRes(-1, NewRes,false,false);
        }

    }

    /**
     * Resets per-picture state before a load. ShowImageInfo and the loaded images are left alone,
     * so the info toggle stays on across pictures.
     */
    void InitVals()
    {
        
        CurScale = 0;
        IsWorking = false;
        FilWidth = 0;
        FilHeight = 0;
        Wide = false;
        SclImage = null;
        SclMode = false;
        TextMode = false;
        Text = "";
        CurSize = 0;
        CurRt = Sprite.TRANS_NONE;
        CurHeight = 0;
        CurWidth = 0;
        OrgHeight = 0;
        OrgWidth = 0;
        CurX = 0;
        CurY = 0;
               
    }
    
    /**
     * Sets CurScale from the larger current side; for example, 320x240 gives 100 and 162x75 gives
     * 50. When AutoRotate is on, landscape images are turned a quarter turn and portrait ones are
     * left upright.
     */
    void AutoAdjust()
    {

        if (Core.AutoRotate)
        {
            if (CurWidth > CurHeight)
            {
                CurRt = Sprite.TRANS_ROT90;
            }
            else 
            {
                CurRt = Sprite.TRANS_NONE;
            }
        }
        
        if (CurWidth > CurHeight)
        {
            CurScale = (CurWidth * 100 / 320);
        }
        else 
        {
            CurScale = (CurHeight * 100 / 320);
        }       

    }
    
    /**
     * Pans by one step in a Canvas direction, or recentres for 0. The step is a sixth of the
     * image's extent along the screen axis being moved, capped at 35 pixels.
     */
    void DoMove(int dir)
    {

        boolean IsRot = false;
        int step = 0;
        int size = 0;

        // Canvas.UP and DOWN (1 and 6) pan vertically, and LEFT and RIGHT (2 and 5) horizontally.
        // With no rotation or a half turn, the vertical extent is CurHeight; with a quarter turn
        // the axes swap. For 0 the step and size stay 0.
        switch (dir)
        {

            case 1 :
            case 6 :

                IsRot = (CurRt == Sprite.TRANS_NONE | 
                         CurRt == Sprite.TRANS_ROT180);

                if (IsRot)
                {
                    size = CurHeight;
                    step = CurHeight/6;     
                } else
                {
                    size = CurWidth;
                    step = CurWidth/6;
                }

                break;
                
            case 2 :
            case 5 :

                IsRot = (CurRt == Sprite.TRANS_NONE | 
                         CurRt == Sprite.TRANS_ROT180);

                if (IsRot)
                {
                    size = CurWidth;
                    step = CurWidth/6;     
                } else
                {
                    size = CurHeight;
                    step = CurHeight/6;    
                }    
                
                break;

        }
    
        // For example, a 600-pixel extent would give 100, which is cut to 35.
        if (step > 35)
        {
            step = 35;
        }
        
        // Each direction has three outcomes: vibrate at the limit, snap exactly to the limit when
        // a full step would pass it, or move by a full step.
        switch (dir)
        {

            case Canvas.UP :
                
                // Trace with size 400 and step 35: from CurY 0, 200-0-35=165 moves CurY to 35;
                // then 200-35-35=130 lies between 114 and 149, so CurY snaps to 200-149=51; then
                // 200-51-35=114 is at most 114, so it vibrates.
                if ((size / 2 - CurY - step) <= 149 - step)
                {
                    vibrate(250);
                    
                } else if ((size / 2 - CurY - step) < 149 && (size / 2 - CurY - step) > 149 - step)
                {
                    CurY = size / 2 - 149;
                    
                } else
                {
                 
                    CurY = CurY + step;
                    
                }

                break;

            case Canvas.DOWN :
                
                if ((size / 2 + CurY - step) <= 148 - step)
                {
                    vibrate(250);
                    
                }
                else if ((size / 2 + CurY - step) < 148 && (size / 2 + CurY - step) > 148 - step)
                {
                    CurY = -(size / 2 - 148);
                    
                }
                else
                {
                   
                    CurY = CurY - step;
                    
                }                   

                break;

            case Canvas.LEFT :
                
                if ((size/2 - CurX - step) <= 120 - step)
                {
                    vibrate(250);
                    
                }
                else if ((size/2 - CurX - step) < 120 && (size/2 - CurX - step) > 120 - step)
                {
                    CurX = size/2 - 120;
                
                } else
                {
                    CurX = CurX + step;
                }

                break;

            case Canvas.RIGHT :

                if ((size / 2 + CurX - step) <= 120 - step)
                {
                    vibrate(250);
                    
                } else if ((size / 2 + CurX - step) < 120 && (size / 2 + CurX - step) > 120 - step)
                {
                    CurX = -(size / 2 - 120);
                } else
                {
                    CurX = CurX - step;
                }
                 
                break;

            case 0 :

                // Re-center the image
                CurX = 0;
                CurY = 0;

                break;

        }


        System.out.println("x:" + String.valueOf(CurX) + "y:" + String.valueOf(CurY));

        repaint();

    }    

    /**
     * Picks a percentage that makes the longer side 320 unless that would make the other side more
     * than 240, in which case the percentage makes the other side 240. It sets the matching
     * rotation and resizes.
     */
    void DoFitToScreen()
    {
        //  This test is for 320x240 pictures with 240 on Height!

        int scl = 0;

        // For example, a 300x600 tall file gives scl = 32000/600 = 53; 53*300/100 = 159 is not
        // over 240, so NewRes(159,-1) is called.
        if (!Wide)
        {
            
            scl = 32000 / FilHeight;

            if ((scl * FilWidth) / 100 > 240)
            {
               scl = 24000 / FilWidth; 
            }

            CurRt = Sprite.TRANS_NONE;    
            
        }
        else
        {     
              
                // For example, a wide 640x480 file gives scl = 50, and 50*480/100 = 240 is not
                // over 240, so the call is NewRes(320,-1).
                scl = 32000/FilWidth;
                
                if ((scl * FilHeight) / 100 > 240)
                {
                    scl = 24000 / FilHeight;
                }
              
                CurRt = Sprite.TRANS_ROT90;
               
                
        }

        System.out.println("Scl: " +String.valueOf(scl));
        // adjust is true, so with AutoRotate on AutoAdjust chooses the rotation again from the new
        // size, overriding the value set above.
        NewRes(( scl * FilWidth) / 100, -1,true,false);
        

    }

    /**
     * Draws in layers: black background, then the picture or error text, then the wait banner,
     * then the info overlay. Later layers cover earlier ones.
     */
    public void paint(Graphics g)
    {
        
        
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (!TextMode)
        {

            // The selected image is drawn whole, rotated by CurRt and centred on the screen centre
            // moved by the pan offsets.
            if (!SclMode)
            {
                if (CurImage != null )
                {
                    g.drawRegion(CurImage, 0, 0, CurImage.getWidth(), CurImage.getHeight(), CurRt, getWidth() / 2 + CurX, getHeight() / 2 + CurY, Graphics.VCENTER | Graphics.HCENTER);
                }                   
            }
            else
            {
                if (SclImage != null )
                {
                    g.drawRegion(SclImage, 0, 0, SclImage.getWidth(), SclImage.getHeight(), CurRt, getWidth() / 2 + CurX, getHeight() / 2 + CurY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
         
        } 
        else
        {

            // Error text is drawn bottom-left at y=300, where the wait banner below would also
            // draw.
            g.setColor(255, 0, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(Text, 0, 300, Graphics.BOTTOM | Graphics.LEFT);

        }
        
        
        // The banner strip is filled black first so its text stays readable over the picture.
        if (IsWorking)
        {
            
                g.setColor(0x000000);
                g.fillRect(0, getHeight()-22, getWidth(), 22);
                g.setColor(0xffffff);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.drawString("Please wait...", 0, 300, Graphics.BOTTOM | Graphics.LEFT);
            
        }

        // The overlay is also shown in TextMode, so the file name and size appear above error
        // messages.
        if (ShowImageInfo | TextMode)
        {
            
            g.setColor(0x000000);
            
            // Four copies of the box image are tiled from left to right as the overlay's
            // background.
            if (Box != null)
            {
                g.drawImage(Box, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Box, 60, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Box, 120, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(Box, 180, 0, Graphics.TOP | Graphics.LEFT);
            }   
            
            // The text colour depends on whether the skin name is "default".
            if ("default".equals(Core.Skin.m_skinName))
            {
                g.setColor(0x1A3C9E);
            } else
            {
                g.setColor(0x366AB3);    
            }
            
            

            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
         
            if (CurName.startsWith("/"))
            {
                g.drawString(Core.HebrewRev(CurName.substring(1, CurName.lastIndexOf('.'))), 2, 0, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawString(Core.HebrewRev(CurName.substring(0, CurName.lastIndexOf('.'))), 2, 0, Graphics.TOP | Graphics.LEFT);
            }
        
            

            // Sizes below 10000 are shown in bytes; larger ones are divided by 1000, so 45678
            // shows as "45 Kb".
            if (CurSize < 10000)
            {
                
                g.drawString(CurName.substring(CurName.lastIndexOf('.') + 1).toUpperCase() + " File, " + String.valueOf(CurSize) + " bytes", 2, 15, Graphics.TOP | Graphics.LEFT);
                
            } else
            {
                
                g.drawString(CurName.substring(CurName.lastIndexOf('.') + 1).toUpperCase() + " File, " + String.valueOf(CurSize / 1000) + " Kb", 2, 15, Graphics.TOP | Graphics.LEFT);
                
            }

            if (FilWidth > 0)
            {
                
                g.drawString(String.valueOf(FilWidth) + "x" + String.valueOf(FilHeight) + " pixels", 2, 30, Graphics.TOP | Graphics.LEFT);
                
            }
            
            if (CurScale > 0)
            {
                g.drawString(String.valueOf(CurScale) + "%", getWidth() - 2, 30, Graphics.TOP | Graphics.RIGHT);              
                
            }
            
        }     
    }  



    
    /**
     * Maps number keys and a few negative key codes to actions. The view-changing actions use the
     * same guard, and next/previous also work while an error is shown.
     */
    public void keyPressed(int keyCode)
    {
        switch (keyCode)
        {

            case Canvas.KEY_NUM1 :
            case -2 :
                
                // The non-short-circuit & operator gives the same result as && here; the action is
                // skipped while showing text or while a rescale is running.
                if (!TextMode & !IsWorking)
                {
                    DoRotate(false);
                }
                
                break;
            
            case Canvas.KEY_NUM3 :
            case -5 :
                
                if (!TextMode & !IsWorking)
                {
                    DoRotate(true);
                }
                
                break;
                
            case Canvas.KEY_NUM7 :
          
                if (!TextMode & !IsWorking)
                {
                    DoZoom(false);
                }                        
                
                break;

           case Canvas.KEY_STAR :
                
                if (!TextMode & !IsWorking)
                {
                    DoZoom(true);  
                }
                break;
            
            case Canvas.KEY_NUM0 : 
                
                if (!TextMode & !IsWorking)
                {      
                    if (ShowImageInfo)
                    {
                        ShowImageInfo = false;    
                    }
                    else
                    {
                        ShowImageInfo = true;
                    }
                    
                    repaint();
                    
                }                
                
                break;
             
            case Canvas.KEY_NUM2 :
              
                if (!TextMode & !IsWorking)
                {
                    DoMove(Canvas.UP);  
                }      
                
                break;

            case Canvas.KEY_NUM4 :

                if (!TextMode & !IsWorking)
                {
                    DoMove(Canvas.LEFT);
                }                 
                
                break;                

            case Canvas.KEY_NUM6 :
                                
                if (!TextMode & !IsWorking)
                {
                    DoMove(Canvas.RIGHT);
                }                    
                
                break;

            case Canvas.KEY_NUM8:
          
                if (!TextMode & !IsWorking)
                {
                    DoMove(Canvas.DOWN);     
                }                        
                break;

            case Canvas.KEY_NUM5 :
              
                if (!TextMode & !IsWorking)
                {
                    DoMove(0);     
                }                        
                break;


            // Next/previous are not guarded, so the user can move past a file that failed to load.
            case Canvas.KEY_NUM9 :
            case -1 :

                HndChangeImage(true);                                    

                
                break;

            case Canvas.KEY_POUND :
            case -6 :

                
                HndChangeImage(false);              

                break;

            // Fit-to-screen has its own key code and no number-key equivalent.
            case -21 :
                
                
                    if (!TextMode & !IsWorking)
                    {
                        DoFitToScreen();
                    }
            
                    
                
                break;                

            default :

                break;

        }

    }
    
    /**
     * These key codes are handled on release rather than on press, and they return to the file
     * list.
     */
    public void keyReleased(int keyCode)
    {

        switch (keyCode)
        {
            case -22:
            case -20:
                
                display.setCurrent(Core.LST);  
  
                break;

            default:
                break;                
                
                
        }

    }  

    /**
     * Custom scale hands the current displayable to the shared Screen object. Help does the same,
     * with a fixed help index.
     */
    public void commandAction(Command c, Displayable d) {

        if (c == CmdScale) 
        {
          
            // In TextMode there is no image to scale, so an alert is shown instead.
            if (TextMode)
            {
                Core.DoAlert("Error", "No Image!");
                return;
            }
           
            Core.Screen.DoImageScale(d);
       
        }
        
        if (c == CmdHelp) 
        {
            Core.Screen.DoHelp(d,5);
        }

    }
   
    
}
