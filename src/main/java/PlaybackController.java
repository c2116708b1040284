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

// Media playback: playlist order, shuffle, volume, video output and screen refresh
public final class PlaybackController implements Runnable, PlayerListener  {

	// Values of playState
	static final int MEDIA_STOPPED = 0;
	static final int MEDIA_PREFETCHED = 1;
	static final int MEDIA_ENDED = 3;
	static final int MEDIA_PAUSED = 4;
	static final int MEDIA_PLAYING = 5;

	private XploreME midlet;
	public Player player;
    private PlayerScreen playerCanvas;
    private Display display;
	public int playState;
	private String filePath;
	public FileBrowser playlist;
	private int shuffleIndex;
	private int[] shuffleOrder;
	public int duration;
	public String durationText;
	public int position;
	public String positionText;
	public boolean running;
	public String title;
	public String album;
	public String author;
	public boolean hasHebrew;
	private Thread thread;
	public long mediaTime;
	private VideoControl videoControl; 
	public boolean blink;
	public boolean fullScreen;
    public boolean suppressNext;

	 public PlaybackController(XploreME midletRef) {
	        this.midlet = midletRef;
	        playlist = new FileBrowser(this.midlet);
	        display = Display.getDisplay(this.midlet);
	        hasHebrew = false;
	        // Init var
            title = "";
            author = "";
            album = "";
            suppressNext = false;
	 } 
	   
	   /* Set-up a shuffled play order */
	 public final void shuffle(int startIndex) {
		 // Init variables
		 int idx = 0;
		 int temp = 0;
	     System.out.println("[PLAYER] Shuffle Playlist");
	     
	     // Init array
	     if ((this.shuffleOrder == null) || (this.shuffleOrder.length ==0) ||
	         (this.shuffleOrder.length != this.playlist.entryCount)) {
	         
	    	 this.shuffleOrder = new int[this.playlist.entryCount];   
	     }
	     System.out.println("SH len = " + this.shuffleOrder.length);
		 
		 // Start at selected index
		 if (this.playlist.selectedIndex == -2) {
			 shuffleOrder[0] = 0;
		 } else {
			 shuffleOrder[0] = this.playlist.selectedIndex;
		 }
		 
		 // Place the tracks before the selected one right after it
		 for (idx = 0; idx < this.shuffleOrder[0]; idx++) {
			 shuffleOrder[idx+1] = idx;
		 }
		 
		 // Save remaining sequential tracks in list
		 for (idx = this.shuffleOrder[0]+1; idx < this.playlist.entryCount; idx++) {
			 shuffleOrder[idx] = idx;
		 }
		 
		 // Perform shuffle of tracks (first entry stays in place)
		 if (this.playlist.entryCount > 2) { 
             Random random = new Random();     
             int rndIndex = 0;
             // With startIndex 0 the loop can also swap entry 0, so the first track is random too;
             // with 1 the selected track stays first. Swap targets are always 1..entryCount-1.
             for (idx = startIndex; idx < this.playlist.entryCount; idx++)  {
                 rndIndex = Math.abs(random.nextInt()) % (this.playlist.entryCount-1) + 1;
                 // Swap two elements
                 if (rndIndex != idx){
                     temp = this.shuffleOrder[idx];
                     this.shuffleOrder[idx] = this.shuffleOrder[rndIndex];
                     this.shuffleOrder[rndIndex] = temp;
                 }
             }
         }
		 
		 // PL positioned at begin
		 this.shuffleIndex = 0;
	 }
	 
	 public final void applyBacklight() {
		 if (fullScreen) {
			 display.flashBacklight(Integer.MAX_VALUE);
		 } else {
			 switch (playerCanvas.mode) {
			 	// Backlight time in ms by canvas mode: 10 s, always on, or 1 ms.
			 	case 0:
			 		display.flashBacklight(10000);
			 		break;
			 		
			 	case 1:
			 		display.flashBacklight(Integer.MAX_VALUE);
			 		break;
			 		
			 	case 2:
			 		display.flashBacklight(1);
			 		break;
			 }
		 }
	 }
	 
	 public final void resume() {
		 // Reset seek state
		 if (playerCanvas != null) {
			 playerCanvas.seekState = 0;	 
		 }
		 
		 // Legacy mode: reload the player and restore the position
		 if ((midlet.inBackground) && (playState == MEDIA_PLAYING)) {
			 try {
				 // Reload
				 this.loadPlayer(); 
				 // Set time
				 System.out.println("[PLAYER] Change Time to : " + String.valueOf(this.mediaTime));
				 this.player.setMediaTime(this.mediaTime);
				 this.startPlayer();
			 } catch (Exception exp) {
			 }
			 // Cleared even when the reload fails.
			 this.mediaTime = 0;
			 return;
		 }

		 // Start screen refresh thread
		 if ((!midlet.inBackground) && (playerCanvas != null) && (!this.running) && (playerCanvas.mode != 2)) {
			 this.thread = new Thread(this);
			 this.running = true;
			 this.thread.start();
		 }
	 }
	 
	 // Load file and prepare for playing
	 public final void loadPlayer() {
		 // Closes any previous player first. realize must come before prefetch. If an exception is
		 // thrown, player can stay null.
		 this.stopPlayer();
		 try { // try to load the player	         
			 // Create player
			 System.out.println("[PLAYER] COMMAND: Create");
			 this.player = Manager.createPlayer("file://" + this.filePath);
	
			 // Realize it, and then prefetch data
			 System.out.println("[PLAYER] COMMAND: Realize");
			 this.player.realize(); 
			 System.out.println("[PLAYER] COMMAND: Prefetch");
			 this.player.prefetch(); 
	        
			 // Player is prefetched
			 playState = MEDIA_PREFETCHED;
	        
			 // Set volume
			 if (midlet.volume < 0) {
				 readVolume();
			 } else {
			 	applyVolume(midlet.volume);
			 }
	
		 	// Read duration
		 	durationText = "00:00";
		 	duration = 0;
		 	readDuration();
		 
		 	// Init position
		 	positionText = "00:00";
		 	position = 0;
	        
		 	// Add listener
		 	player.addPlayerListener(this);
		 	
		 	// Assure no videoControl
		 	videoControl = null;
	     
			// Init full screen and not playing
			fullScreen = false;		
	        
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plLoad : " + e.getMessage());
		 }
	 }
	 
	 // Load track - check whether it is already loaded and apply options
	 public final void loadTrack(String file) {
		 // Check validity
		 if ((filePath != null) && (file.length() > 0) && (filePath.compareTo(file) == 0)) {
			 // File already playing, just refresh view and return
			 refreshScreen();
			 return;
		 } else {
			 filePath = file;
		 }
		 
	     // Random playback is ON
	     if ((midlet.shuffleEnabled) && (file.length() > 0)) {
	    	 shuffle(1);
	     } else if ((midlet.shuffleEnabled) && (file.length() == 0)) {
	    	 shuffle(0);
	     }
	     
		 // No track selected: take the first one
		 if (playlist.selectedIndex == -2) {
			if (midlet.shuffleEnabled) {
				playlist.selectedIndex = shuffleOrder[0]; 	
			} else {
			    playlist.selectedIndex = 0;
			}
			filePath = playlist.getPath(playlist.selectedIndex);
		 }
		 
		 // Load, read tags, refresh screen and play
		 loadPlayer();
		 readMetaData();
		 refreshScreen();  
		 startPlayer();
	}
	
	 // Show or hide the video output
	 public final void setVideoVisible(boolean active) {
		 	
			 try {
				 // Render OFF
				 if (!active) {
					 // Stop Rendering
					 if ((playerCanvas != null) && (videoControl != null)) {
						 videoControl.setVisible(false);
					 }
					 fullScreen = false;
					 // Restart rendering
					 activate();
					 // Re-draw screen
					 playerCanvas.repaint();
					 playerCanvas.serviceRepaints();
					 applyBacklight();
					 // Return
					 return;	 
				 }
				 
				 // Render ON
				 if ((videoControl == null) || (fullScreen) || (playerCanvas == null)
						 || (playerCanvas.mode == 2)) {
					 return;
				 }
				 
				 // Stop rendering
				 running = false;
				 fullScreen = true;
				 // Re-draw screen
				 playerCanvas.repaint();
				 playerCanvas.serviceRepaints();
				 // Re-init display
				 try {
					 videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, playerCanvas);
				 } catch (Exception exp) {
					 System.out.println(exp.getMessage());
				 }
				 // Set position
				 videoControl.setDisplayLocation(0, 28);
				 videoControl.setDisplaySize(240, 243);
				 // Display video
				 videoControl.setVisible(true);
				 display.flashBacklight(Integer.MAX_VALUE);
				 // Return
				 return;
				 
			 } catch (Exception e) {
				 System.out.println("Catch Exp in VideoOnOff : " + e.getMessage());
			 }
	     
	 }

	 // Start Player
	 public final void startPlayer() {
	     try { 
	    	 // Start to play
	    	 System.out.println("[PLAYER] COMMAND: Start");
	    	 this.player.start();
	    	 playState = MEDIA_PLAYING;
	    	 fullScreen = false;    	
	    		    
	    	 // Get video Control
    		 videoControl = (VideoControl) this.player.getControl("VideoControl");    		
    		 // Restart video 
	    	 setVideoVisible(true);
	    	 	    	 
	    	 // Refresh screen
	    	 activate();
	    	 	    		     
	     }  catch (Exception e) { 
	    	 System.out.println("Catch Exp in plStart : " + e.getMessage());
	     }
	 }
	 
	 // Get back to control of master thread
	 public final void activate() {
	     try {
	    	 // If still playing return to thread
			 if ((playerCanvas != null) && (!this.running) && (!midlet.inBackground)
					 && (playerCanvas.mode != 2) && (!fullScreen)) {
				 // Start screen refresh thread
				 this.thread = new Thread(this);
				 this.running = true;
				 thread.start();
			 }
	     } catch (Exception e) { 
	    	 System.out.println("Catch Exp in Active : " + e.getMessage());
	     }
	 }
	 
	 // Read meta data (title, author, album)
	 private void readMetaData() {
		 MetaDataControl mc = null;
		 char c = 0;
		 
		 if (player == null) {
		 	return;
		 }	     
      
		 title = "";
		 album = "";
		 author = "";
		 hasHebrew = false;
	      
		 try { 
			 // Read meta data
			 mc = (MetaDataControl)player.getControl("MetaDataControl"); 
			 if (mc != null) {
				 String[] keys = mc.getKeys();
				 // Read metas
				 for (int ix = 0; ix < keys.length; ix++) {  
					 String value = mc.getKeyValue(keys[ix]).trim();
					 // Cuts the value at the first NUL character. A NUL at index 0 leaves the
					 // value whole.
					 int index = value.indexOf(0);
					 // Trim unrequired
					 if (index > 0) {
						 value = value.substring(0, index);
					 }
					 // Get informations
					 if (keys[ix].compareTo("title") == 0) {
						 if (midlet.hebrewCharset) {
							 title = decodeText(value);
						 } else {
							 title = midlet.reverseHebrew(value);
						 }
					 } else if (keys[ix].compareTo("author") == 0) {
						 if (midlet.hebrewCharset) {
							 author = decodeText(value);
						 } else {
							 author = midlet.reverseHebrew(value);
						 }
					 } else if (keys[ix].compareTo("album") == 0) {
						 if (midlet.hebrewCharset) {
							 album = decodeText(value);
						 } else {
							 album = midlet.reverseHebrew(value);
						 }
					 }
				 }	
			 }
	     
		 	// Check file name if no Id3
		 	if (title.length() == 0) {
		 		// The title falls back to the file name between the last '/' and the last '.', or
		 		// its end. Example: "/a/b/song.mp3" gives "song".
		 		int startIndex = filePath.lastIndexOf('/');
		 		if (startIndex < 0) {
		 			startIndex = 0;
		 		} else {
		 			startIndex++;
		 		}
		 		int endIndex = filePath.lastIndexOf('.');
		 		title = midlet.reverseHebrew(filePath.substring(startIndex, endIndex < startIndex ? filePath.length() : endIndex));
		 	}
		 
		 	// Check for Hebrew text
		 	if (title.length() > 0) {
		 		c = title.charAt(0);
		 		// Only the first character of each field is tested against the Hebrew letter range
		 		// 1488..1514.
		 		if ((c >= 1488) && (c <= 1514)) {
		 			hasHebrew = true;
		 		}
		 	}
		 	if (author.length() > 0) {
		 		c = author.charAt(0);
		 		if ((c >= 1488) && (c <= 1514)) {
		 			hasHebrew = true;
		 		}
		 	}
		 	if (album.length() > 0) {
		 		c = album.charAt(0);
		 		if ((c >= 1488) && (c <= 1514)) {
		 			hasHebrew = true;
		 		}
		 	}
		 	
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plInfo : " + e.getMessage());
		 }
	 }
	 
	 // Map Latin-1 coded Hebrew letters to their unicode range
	 private String decodeText(String value) {
		 	char c = 0;
		 	char[] newText = null;
		 	
			if (value.length() == 0) {
				return value;
			}
			// Copy text
			newText = value.toCharArray();
			// Encode Hebrew text
			for (int ix = 0; ix < value.length(); ix++) {
				c = value.charAt(ix);
				// Codes 224..250 move up by 1264 into the Unicode Hebrew letters 1488..1514 (224
				// becomes 1488, 250 becomes 1514). Other characters are kept.
				if ((c >= 224) && (c <= 250)) {
					newText[ix] = (char) (c + 1264);
				}
			}
			// Return Hebrew unicode
			return midlet.reverseHebrew(String.valueOf(newText));
	 }
	 
	 // Pause current track
	 public final void pause() {
		 // The position is captured before the player stops.
		 updatePosition();
	        
		 try { 
			 // Pause if loaded
			 if ((player != null) && (player.getState() == Player.STARTED)) {
				 playState = MEDIA_PAUSED;
				 player.stop();
				 // Resets the blink phase that run toggles each second while paused.
				 blink = false;
			 }
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plPause : " + e.getMessage());
		 }
	 }
	 
	 // Stop current track
	 public final void stopPlayer() {
		 fullScreen = false;
		 
		 // Refresh screen
		 activate(); 
	        
		 try { 
			 // Stop, Deallocate and Close player if loaded
			 if (player != null) {
				 System.out.println("[PLAYER] COMMAND: Stop  pl stt: " + player.getState());
			 }
			 // player is set to null only here, so one that could not be realized is closed too. A
			 // CLOSED player stays referenced, but the state fields are reset either way.
			 if ((player != null) && (player.getState() != Player.CLOSED)) {
				 player.stop();
				 System.out.println("***dealocc");
				 player.deallocate();  
				 System.out.println("****close");				 
				 player.close(); 
				 System.out.println("***CLOSED");
				 player = null; 
			 }
			 
			 // Reset values
			 playState = MEDIA_STOPPED;
			 positionText = "00:00";
			 position = 0;
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plStop : " + e.getMessage());
		 }
	 }
	 
	 //refresh screen to default display
	 public final void refreshScreen() {
		 // Re-create player screen and flush
		 playerCanvas = null;
		 System.gc();
		 playerCanvas = new PlayerScreen(midlet, this);
		    	 
		 // Get new Image
		 loadCoverImage();
				
		 // Back to list mode
		 playerCanvas.mode = 0;
		 display.flashBacklight(10000);	
		
		 // Set-up image rendering if Playing
		 if ((playState == MEDIA_PLAYING) || (playState == MEDIA_PAUSED)) {
			 videoControl = (VideoControl)player.getControl("VideoControl");
			 if (videoControl != null) {
				 try {
					// Save last time
					mediaTime = player.getMediaTime();
					
					// Reload the player at the saved position
					if (playState == MEDIA_PLAYING) {
						loadPlayer();
						player.setMediaTime(this.mediaTime);
						// Start again
						videoControl = (VideoControl)player.getControl("VideoControl");
						startPlayer();
						setVideoVisible(true);
					} else {
						loadPlayer();
						player.setMediaTime(this.mediaTime);
					}
				 } catch (Exception e) {
				 }
			 }
		 }
		 
		 // Set current canvas
		 display.setCurrent(playerCanvas);
		 // Refresh screen
		 activate();
	}
	 
	 private void readVolume() {
		 VolumeControl vc = null;
		 
		 if (player == null) {
			 return;
		 }
		 try { 
			 // Read volume
			 vc = (VolumeControl)player.getControl("VolumeControl"); 
			 if (vc != null) {
				 midlet.volume = vc.getLevel();
			 }
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plGetVol : " + e.getMessage());
		 }
	 }
	 
	 private void applyVolume(int volume) {
	    	
		 VolumeControl vc = null;
		 	
		 try {
			 // If loaded return
			 if (player != null)
			 {
				 // Stop first if the option requires it
				 if ((midlet.smartVolume) && (playState == MEDIA_PLAYING)) {
					 player.stop();
				 }
				 // Get volume control
				 vc = (VolumeControl)this.player.getControl("VolumeControl"); 
				 if (vc != null) {
					 vc.setLevel(volume);
				 }
				 // Start again if stopped above
				 if ((midlet.smartVolume) && (playState == MEDIA_PLAYING)) {
					 player.start();
				 }
			 }
		 } catch (Exception e) { 
			 System.out.println("Catch Exp in plSetVol : " + e.getMessage());
		 }
	 }
	 
	 // Change current volume level
	 public final void changeVolume(boolean growUp) {
	    	readVolume();
	    	
		 	if (midlet.vol20) {
				// Get Step
				int step = midlet.volume / 5;
				if ((growUp) && (step < 20)) {
					step++;
				} else if ((!growUp) && (step > 0)) {
					step--;
				} else {
					return;
				}
				// Save step
				midlet.volume = step * 5;
			} else {
				int step = midlet.volume / 10;
				if ((growUp) && (step < 10)) {
					step++;
				} else if ((!growUp) && (step > 0)) {
					step--;
				} else {
					return;
				}
				// Save step
				midlet.volume = step * 10;
			}	 
	    	// Apply to player
	    	applyVolume(midlet.volume);
	    	// Refresh
	    	if (playerCanvas != null) {
	    		playerCanvas.refresh();
	    	}
	    }
	 
	 public final void skipTrack(boolean forward) {
		 int startIndex = -1;
	     int arrayIndex = -1;
	     mediaTime = 0;
	     
	     // set array index
	     if (midlet.shuffleEnabled) {
	    	 // In shuffle mode the index is a position in shuffleOrder, not a playlist index.
	    	 arrayIndex = shuffleIndex;
	     } else { 
	    	 arrayIndex = playlist.selectedIndex;
	     }
	   
	     // Skip track if few ones
	     if (playlist.entryCount > 1) {
	    	 // Forward and can skip
	    	 if (forward) {
	    		 // If not last
	    		 if (arrayIndex < playlist.entryCount-1) {
	    			 startIndex = arrayIndex+1;
	    		 // If last
	    		 } else if ((arrayIndex == playlist.entryCount-1) && (midlet.playlistRepeat)) {
	    			 startIndex = 0;
	    		 }
	    	 // Backward and can skip
	    	 } else {
	    		 if (arrayIndex > 0) {
	    			 startIndex = arrayIndex-1;
	    		 } else if ((midlet.playlistRepeat) && (arrayIndex == 0)) {
	    			 startIndex = playlist.entryCount-1;
	    		 }
	         }
	     }
	        
	     // Skip track if one is possible
	     if (startIndex > -1) {
	    	 // Load
	    	 if (midlet.shuffleEnabled) {
	    		 this.shuffleIndex = startIndex;
	    		 filePath = playlist.getPath(shuffleOrder[startIndex]);
	    	 } else {
		    	 filePath = playlist.getPath(startIndex);
	    	 }
	         // And start
	    	 loadPlayer();
	    	 readMetaData();
	    	 applyVolume(midlet.volume);
	    	 startPlayer();
	     }

	     // Reset seek state
	     if (playerCanvas != null) {
	    	 playerCanvas.seekState = 0;
	     }
	     // Load cover image
	     loadCoverImage();
	     // Refresh Screen
	     playerCanvas.repaint();
	 }
	 
	 // Force play of track specified (ignore auto skip + no need to stop first)
	 public final void playIndex(int startIndex) {
		 // Reset time
		 mediaTime  = 0;
		 // Set track
		 filePath = playlist.getPath(startIndex);
		 // Play track
         loadPlayer();
         readMetaData();
         applyVolume(midlet.volume);
         startPlayer();	                 
         // Load cover image
         if (playerCanvas != null) {
        	 loadCoverImage();
         }
         // Refresh Screen
         playerCanvas.repaint();
	 }

	public final void playerUpdate(Player source, String event, Object eventData) {
		// Check that our player
		 if ((player == null) || (source != player)) {
			 return;
		 }
		 
		 // Can handle only end of music (EndOfMedia)
		 System.out.println("[PLAYER] EVENT: " + event);
		 // When a track ends, the next one starts unless suppressNext is set. At the last track
		 // without repeat, playback simply stops.
		 if (event.compareTo(PlayerListener.END_OF_MEDIA) == 0) {
			 playState = MEDIA_ENDED;
			 // Play next
			 if (!suppressNext) {
				 skipTrack(true);
			 }
		 }
	}
	
	private String formatTime(int time) {
		String minute, second;

		// minute
		minute = String.valueOf(time / 60);
		if (minute.length() == 1) {
			minute = "0" + minute;
		}
		// sec
		second = String.valueOf(time % 60);
		if (second.length() == 1) {
			second = "0" + second;
		}

		return (minute + ":" + second);
	}
	
	private void readDuration() {
	     if (player == null) {
	    	 return;
	     }

	     try {
	    	 // getDuration is in microseconds. An unknown duration (-1) divides to 0.
	    	 duration = (int) (player.getDuration() / 1000000);
			 durationText = formatTime(duration);
		 } catch (Exception e) {
			 duration = 0;
			 durationText = "00:00";
			 System.out.println("Catch Exp in plGetTime : " + e.getMessage()); 
		 }

	}
	
	private void updatePosition() {
		// Update position
		if (player == null) {
			return;
		}

		 try { 
			 position = (int)(player.getMediaTime() / 1000000);
			 positionText = formatTime(position);
		 } catch (Exception e) { 
			 position = 0;
			 positionText = "00:00";
			 System.out.println("Catch Exp in plUpdateTime : " + e.getMessage());
		 }
	}
	
	public final void seekBy(int change) {
		int newTime = -1;

		try {
			// change is in seconds. A negative result clamps to 0. A target at or past the
			// duration is ignored, and that includes every forward seek when the duration is 0.
			newTime = position + change;
			if (newTime < 0) {
				player.setMediaTime(0);
				// Update time
				updatePosition();
				if (playerCanvas != null) {
					playerCanvas.refresh();
				}
			} else if ((newTime >= 0) && (newTime < duration)) {
				player.setMediaTime(newTime * 1000000L);
				// Update time
				updatePosition();
				if (playerCanvas != null) {
					playerCanvas.refresh();
				}
			}
		} catch (Exception e) {
			 System.out.println("Catch Exp in  plChangeTime : " + e.getMessage());
		}

	}

	// Refresh loop: updates position and repaints every second
	public final void run() {
		try { 
			 // Repaints once a second until running is cleared or a newer thread has taken over.
			 while (running && thread == Thread.currentThread()) {
				 // Update time
				 updatePosition();
				 // Toggle blink state while paused
				 if (playState == MEDIA_PAUSED) {
					 // Flips every second while paused, so the screen can blink.
					 if (blink) {
						 blink = false;
					 } else {
						 blink = true;
					 }
				 } 
				 // Refresh repaint
				 playerCanvas.repaint();
				 // Sleep		 
				 Thread.sleep(1000);
			 }
			 // End thread, unless a newer one runs
			 if (thread == Thread.currentThread()) {
				 running = false;
			 }
			 // Return
			 return;
			 
		 } catch (Exception e) {
			 running = false;
			 return;
		 }
	     
	 }
	 
	 private void loadCoverImage() {     
		 // Error if no canvas
		 if (playerCanvas != null) {
			 
			 FileHandle xfile = PluginFactory.createAccessor(midlet.fileSystem);
			 
			 playerCanvas.cover = null;
				// Load single track !
				try {
					// Swaps the extension for ".xmei", so "/x/song.mp3" gives "/x/song.xmei". The
					// folder image is tried next.
					xfile.open(filePath.substring(0, filePath.lastIndexOf('.')) + ".xmei");
					if ((xfile.exists()) && (xfile.canRead())) {
						InputStream is = xfile.openInputStream();
						playerCanvas.cover = Image.createImage(is);
						is.close();
						xfile.close();
						return;
					}
					xfile.close();	
						
					// Load folder image
   	     		 	xfile.open(playlist.getSelectedPath() + "folder.xmef");
   	     		 	if ((xfile.exists()) && (xfile.canRead())) {
		   	     		InputStream is = xfile.openInputStream();
		     		 	playerCanvas.cover = Image.createImage(is);
		     		 	xfile.close();
		     		 	is.close();
		     		 	return;
   	     		 	}
   	     		 	
   	     		 	// Close if needed
   	     		 	if (xfile != null) {
   	     		 		xfile.close();
   	     		 	}
   	     		 	playerCanvas.cover = null;
	 			} catch (Exception exp) {
	 				System.out.println("Catch Exp in LoadImg : " + exp.getMessage());
	 				if (xfile != null) {
	 					xfile.close();
	 				}
	 				playerCanvas.cover = null;
	 			}
		 }  else if (playerCanvas != null) {
			 playerCanvas.cover = null;
		 }
	 }
	 
}
