/*
 * Shows a full-screen splash image and runs deferred work on background threads. The constructor
 * starts a thread whose run waits and then opens menu screen 0, unless a key release has already
 * set midlet.mode. schedule stores an action, a file name and an expand flag, then starts another
 * thread. When midlet.mode is no longer -1, that thread either fills the browser, opens the file
 * in the image viewer, or builds a playlist and passes its starting track to the playback
 * controller. paint and keyReleased change what they do depending on whether mode is still -1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash Screen
final class SplashCanvas extends Canvas implements Runnable {

	private Image splashImage;
	private XploreME midlet;
	private String fileName;
	/**
	 * Set to -1 when no action is pending. run handles only the values 0, 1 and 2, so any other
	 * value does nothing.
	 */
	private int pendingAction = -1;
	private boolean pendingExpandMode;

	public SplashCanvas(XploreME midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		try {
			splashImage = Image.createImage("/XploreME.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread loader = new Thread(this);
		loader.start();
	}

	/**
	 * All three fields are read by run on the new thread. Action 0 fills the browser, 1 opens
	 * fileName in the image viewer, and 2 builds a playlist around fileName.
	 */
	public final void schedule(int action, String fileName, boolean expandMode) {
		this.pendingAction = action;
		this.fileName = fileName;
		this.pendingExpandMode = expandMode;
		Thread loader = new Thread(this);
		loader.start();
	}

	public final void run() {
		try {
			// Waits 3.2 s and then opens the menu, unless a key release has already set
			// mode in the meantime.
			if (midlet.mode == -1) {
				Thread.sleep(3200);
				// redirect to menu screen
				if (midlet.mode == -1) {
					midlet.mode = 0;
					midlet.showScreen(0);
					this.setFullScreenMode(false);
				}
			} else if (pendingAction > -1) {
				switch (pendingAction) {
					case 0:
						midlet.populateBrowser();
						break;

					case 1:
						// Open the file in the viewer
						if (midlet.imageViewer == null) {
							midlet.imageViewer = new ImageViewer(midlet);
						}
						if (midlet.menuScreens == null) {
							midlet.menuScreens = new MenuScreens(midlet);
						}
						midlet.imageViewer.loadFile(fileName);
						break;

					case 2:
						// Build the playlist and start playback
						try {
							midlet.menuScreens = new MenuScreens(midlet);
							if (midlet.playbackController == null) {
								midlet.playbackController = new PlaybackController(midlet);
							}
							int index;
							// Picks the playlist root. With an alternate path set, an empty
							// current path joins both roots with '|'. A leading '/' marks a file
							// under the alternate root, and the slash is stripped. An alternate
							// root with no file lists that folder whole. Every other case uses the
							// base path.
							if (midlet.altPath.length() != 0) {
								if (midlet.currentPath == "") {
									index = midlet.playbackController.playlist.buildPlaylist(
											midlet.basePath + "|" + midlet.altPath, fileName, pendingExpandMode);
								} else if (midlet.currentPath.length() > 0 && fileName.startsWith("/")) {
									index = midlet.playbackController.playlist.buildPlaylist(
											midlet.altPath + midlet.currentPath, fileName.substring(1), pendingExpandMode);
								} else if (midlet.altRoot && fileName.length() == 0) {
									index = midlet.playbackController.playlist.buildPlaylist(
											midlet.altPath + midlet.currentPath, "", pendingExpandMode);
								} else {
									index = midlet.playbackController.playlist.buildPlaylist(
											midlet.basePath + midlet.currentPath, fileName, pendingExpandMode);
								}
							} else {
								index = midlet.playbackController.playlist.buildPlaylist(
										midlet.basePath + midlet.currentPath, fileName, pendingExpandMode);
							}
							// buildPlaylist signals failure with -1 and no selected track with -2.
							// An empty name makes loadTrack start from the first entry, or the
							// first shuffled one, when playlist.selectedIndex is -2.
							if (index == -1) {
								System.out.println("****Error creating PL!");
								break;
							}
							if (index == -2) {
								midlet.playbackController.loadTrack("");
								break;
							}
							midlet.playbackController.loadTrack(midlet.playbackController.playlist.getPath(index));
						} catch (Exception e) {
							System.out.println("Catch Exp in HndOpenAudio : " + e.getMessage());
						}
						break;
				}
			}
			// Cleared so the next scheduled action does not reuse this file name.
			fileName = "";
		} catch (Exception e) {
		}
	}

	public final void paint(Graphics g) {
		// clear screen
		g.setColor(0xffffff);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		g.setColor(0x444444);
		// The credits caption shows only during the initial splash. Screens reached through
		// schedule show a wait message.
		if (midlet.mode == -1) {
			g.drawString("PowerTools for your Moto", this.getWidth()/2, 159,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.drawString("Please wait...", this.getWidth()/2, 159,
					Graphics.HCENTER | Graphics.TOP);
		}

		// Draw image
		g.drawImage(splashImage, this.getWidth()/2, 124, Graphics.HCENTER
				| Graphics.VCENTER);

		// draw credits and version
		if (midlet.mode == -1) {
			g.setColor(0x222222);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_SMALL));
			g.drawString("By SampleDev", this.getWidth()/2 + 18, 300,
					Graphics.BOTTOM | Graphics.LEFT);

			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL));
			g.drawString("v3.5", 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyReleased(int code) {
		if (midlet.mode == -1) {
			// Setting mode here makes the pending splash timer skip its own redirect. The
			// pound key opens screen 1; any other key opens screen 0.
			midlet.mode = 0;
			if (code == Canvas.KEY_POUND) {
				midlet.showScreen(1);
			} else {
				// go to menu
				midlet.showScreen(0);
			}
			this.setFullScreenMode(false);
		}
	}
}
