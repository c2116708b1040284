/*
 * Full-screen canvas that shows a start image with either a splash caption or a wait message, and
 * runs work on background threads. The constructor starts a thread that waits while Core.CurMod is
 * -1 and then opens the main menu, unless a key release has already done so. runt stores a task
 * number and its arguments and starts another thread that asks Core to list a directory, open an
 * image or open audio while the wait text shows. CurMod, read and written by key events and these
 * threads, decides which path is taken.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class FlashScreen extends Canvas implements Runnable {	
	Image startImage;
	private XploreME Core;
	private String argStr;
	/**
	 * -1 means no task; 0 to 2 choose the work done in run.
	 */
	private int tmod;
	private boolean argFlag;
	
	public FlashScreen(XploreME xpREF){
		tmod=-1;
		Core=xpREF;
		
		setFullScreenMode(true);
		
		try   { startImage = Image.createImage("/XploreME.jpg"); } 
		catch (Exception e) { e.printStackTrace(); }
		
		new Thread(this).start();
	}
	
	public void runt(int newTmod,String newArgStr,boolean newArgFlag) {
		tmod=newTmod;
		argStr=newArgStr;		
		argFlag=newArgFlag;
		
		new Thread(this).start();
	}
	
	public void run()
    {   try {	
    	// While CurMod is -1 the splash is still up, so this run only handles its timeout.
    	if (Core.CurMod == (-1)) {		
			Thread.sleep(3200); 		
			
			//initilize main menu if-- no user interaction since flash screen activated
			if (Core.CurMod == (-1))  {
				Core.CurMod = 0 ;
			    Core.InitXme(0);
				this.setFullScreenMode(false);
			}				
		}
    	else if (tmod>-1) {
    		switch (tmod) {
    		case 0:    			
    			Core.Dir2();
    			break;
    			
    		case 1:
    			Core.HndOpenImage(argStr);
    			break;
    			
    		case 2:
    			Core.HndOpenAudio(argStr,argFlag);
    			break;
    			
    		default:
    			break;
    		}
    	}	
    	argStr="";	//just-in-case
    }   catch (Exception e)	{
    	// The wait screen does not stay: the main menu comes back.
    	Core.CurMod = 0;
    	Core.InitXme(0);
    } }	
	

    public void paint(Graphics g) {	
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());    
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0x444444);	
        // CurMod of -1 means the splash is showing; any other value means a task is running.
        if (Core.CurMod==-1)
        	g.drawString("PowerTools for E1000",getWidth()/2,159,Graphics.HCENTER|Graphics.TOP);	
        else g.drawString("Please wait...",getWidth()/2,159,Graphics.HCENTER|Graphics.TOP);	
        g.drawImage(startImage,getWidth()/2,124,Graphics.HCENTER|Graphics.VCENTER);			
        
        if (Core.CurMod==-1) {
        g.setColor(0x222222);	        
	    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
	    g.drawString("By AppMaker", getWidth()/2+18, 300, Graphics.LEFT | Graphics.BOTTOM); 
        
	    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));        
	    g.drawString("v3.4", 0, 0,Graphics.LEFT|Graphics.TOP); 
        }
    }
    
    
    public void keyReleased(int keyCode) {
    	if (Core.CurMod==-1)
    	{
    		Core.CurMod = 0 ;
    		// The pound key passes 1 to InitXme, any other key 0.
    		if(keyCode==Canvas.KEY_POUND) Core.InitXme(1);
    		else Core.InitXme(0);
    		 	
    		
    		this.setFullScreenMode(false);
    	}
    }
}
