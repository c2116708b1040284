/*
 * Full-screen canvas that serves first as the startup splash and later as a wait screen while a
 * deferred task runs on its own thread. Core.CurMod == -1 marks startup: run waits 3200 ms and
 * then calls InitXme(0), unless a key release has already ended startup. After startup, runt
 * stores a task number with its arguments and starts a thread that calls the matching Core
 * handler. paint picks the splash texts or the wait message from the same flag.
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

	private int tmod = -1;

	private boolean argFlag;

	public FlashScreen(XploreME xpREF) {
		Core = xpREF;
		setFullScreenMode(true);
		try {
			startImage = Image.createImage("/XploreME.jpg");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The thread started here handles the startup wait; tmod is still -1, so it does nothing
		// if startup has already ended.
		new Thread(this).start();
		
	}

	public void runt(int newTmod, String newArgStr, boolean newArgFlag) {
		tmod = newTmod;
		argStr = newArgStr;
		argFlag = newArgFlag;
		new Thread(this).start();
	}

	public void run() {
		try {
			if (Core.CurMod == -1) {
				Thread.sleep(3200);
				// Checked again after the sleep because keyReleased may have ended startup in the
				// meantime.
				if (Core.CurMod == -1) {
					Core.CurMod = 0;
					Core.InitXme(0);
					setFullScreenMode(false);
				}
			} else if (tmod > -1) {
				switch (tmod) {
				case 0:
					Core.Dir2();
					break;
				case 1:
					Core.HndOpenImage(argStr);
					break;
				case 2:
					Core.HndOpenAudio(argStr, argFlag);
					break;
				}
			}
			argStr = "";
		} catch (Exception e) {
			// The wait screen does not stay: the main menu comes back and shows the error.
			Core.CurMod = 0;
			Core.InitXme(0);
			Core.DoAlert("Error", String.valueOf(e.getMessage()));
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0x444444);
		if (Core.CurMod == -1) {
			g.drawString("PowerTools for your Moto", getWidth() / 2, 159,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawString("Please wait...", getWidth() / 2, 159,
					Graphics.HCENTER | Graphics.TOP);
		}

		g.drawImage(startImage, getWidth() / 2, 124, Graphics.HCENTER
				| Graphics.VCENTER);

		if (Core.CurMod == -1) {
			g.setColor(0x222222);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.drawString("By SampleDev", getWidth() / 2 + 18, 300,
					Graphics.LEFT | Graphics.BOTTOM);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));

			g.drawString("v3.5 alpha build 2", 0, 0, Graphics.LEFT
					| Graphics.TOP);
		}
	}

	public void keyReleased(int keyCode) {
		if (Core.CurMod == -1) {
			Core.CurMod = 0;
			if (keyCode == Canvas.KEY_POUND) {
				Core.InitXme(1);
			} else {
				Core.InitXme(0);
			}
			setFullScreenMode(false);
		}
	}
}
