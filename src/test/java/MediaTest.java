/*
 * Tests the media player in two ways: through the screens, by browsing to audio, selecting a track
 * and pressing PlayerScreen keys, and through PlaybackController calls made directly. Each test
 * reads back the controller's playlist, play state and position, or the app's volume, shuffle and
 * repeat fields. The setup writes WAV files made by Phone.wav: short tracks that end on their own
 * and a longer three.wav for key tests. It adds a subfolder and a second drive for tree and
 * two-root playlists, and a video file. Playback runs while the test goes on, so the helpers poll
 * with short sleeps until the expected track is playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The media player, and the playlist, skip, shuffle and volume rules it rests on. */
public class MediaTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        Phone.file("a/mobile/audio/one.wav", Phone.wav(1));
        Phone.file("a/mobile/audio/two.wav", Phone.wav(1));
        Phone.file("a/mobile/audio/three.wav", Phone.wav(30));
        // Two tracks in a subfolder, left out of a folder playlist and included in a tree
        // playlist.
        Phone.file("a/mobile/audio/more/four.wav", Phone.wav(1));
        Phone.file("a/mobile/audio/more/five.wav", Phone.wav(1));
        // The only file on drive b, for the playlist built from two roots.
        Phone.file("b/mobile/audio/six.wav", Phone.wav(1));
        Phone.file("a/mobile/video/clip.3gp", new byte[100]);
    }

    /**
     * The common start: main menu, JSR-75 accessor, then the audio folder on Phone's Memory.
     */
    private static Phone audio() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Audio...", "Phone's Memory");
        return phone;
    }

    /**
     * Waits for the player screen and paints it once onto an off-screen 240 by 320 image before
     * returning the app's controller.
     */
    private static PlaybackController player(Phone phone) {
        PlayerScreen screen = (PlayerScreen) phone.waitFor(PlayerScreen.class);
        screen.paint(Image.createImage(240, 320).getGraphics());
        return phone.app.playbackController;
    }

    /**
     * The file name of the playlist's selected entry, extension included, such as three.wav.
     */
    private static String track(PlaybackController player) {
        FileBrowser list = player.playlist;
        String path = list.getPath(list.selectedIndex);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Polls every 25 ms, up to 200 times, about five seconds, until the named track is selected
     * and playing; the asserts after the loop then fail with the actual values on a timeout.
     */
    private static void waitForTrack(PlaybackController player, String name) {
        for (int i = 0; i < 200
                && !(name.equals(track(player)) && player.playState == PlaybackController.MEDIA_PLAYING); i++) {
            Phone.sleep(25);
        }
        assertEquals(name, track(player));
        assertEquals(PlaybackController.MEDIA_PLAYING, player.playState);
    }

    @Test
    public void selectedTrackPlaysAndTheNextFollowsAtItsEnd() {
        Phone phone = audio();
        // The list shows the folder, then the tracks in the playlist's order.
        java.util.List<String> tracks = phone.items().subList(1, 4);
        // Picks whichever of the two short tracks is listed first, so the track that should follow
        // it can be read from the list.
        String first = tracks.indexOf("one") < tracks.indexOf("two") ? "one" : "two";
        phone.select(first);
        PlaybackController player = player(phone);
        // Three entries: the folder's own tracks, not the two in more.
        assertEquals(3, player.playlist.entryCount);
        assertEquals(first, player.title);
        // A one-second file shows as 00:01.
        assertEquals("00:01", player.durationText);
        waitForTrack(player, first + ".wav");
        // A second later it has ended and the next track of the folder plays.
        Phone.sleep(1300);
        waitForTrack(player, tracks.get(tracks.indexOf(first) + 1) + ".wav");
    }

    @Test
    public void playerKeysAndJumpTrack() {
        Phone phone = audio();
        phone.select("three");
        PlaybackController player = player(phone);
        waitForTrack(player, "three.wav");
        // 8 pauses, and Up resumes play.
        phone.key('8');
        assertEquals(PlaybackController.MEDIA_PAUSED, player.playState);
        phone.key(Phone.UP);
        assertEquals(PlaybackController.MEDIA_PLAYING, player.playState);
        // 6 seeks forward and 4 seeks back; only which side of 8 the position falls on is checked,
        // not the exact step.
        phone.key('6');
        assertTrue(player.position >= 8);
        phone.key('4');
        assertTrue(player.position < 8);
        // 9 raises the volume by 10 and 7 lowers it by 10.
        int volume = phone.app.volume;
        phone.key('9');
        assertEquals(volume + 10, phone.app.volume);
        phone.key('7');
        assertEquals(volume, phone.app.volume);
        // Keys 1, 2 and 3 set suppressNext, shuffleEnabled and playlistRepeat; each is pressed a
        // second time before the next key.
        phone.key('1');
        assertTrue(player.suppressNext);
        phone.key('1');
        phone.key('2');
        assertTrue(phone.app.shuffleEnabled);
        phone.key('2');
        phone.key('3');
        assertTrue(phone.app.playlistRepeat);
        phone.key('3');
        PlayerScreen screen = (PlayerScreen) phone.current();
        // Send changes the screen mode: one press gives mode 1, and after three presses it is back
        // at 0.
        phone.key(Phone.SEND);
        assertEquals(1, screen.mode);
        phone.key(Phone.SEND);
        phone.key(Phone.SEND);
        assertEquals(0, screen.mode);

        // Soft1 twice locks the keys; Soft1 and * unlock them.
        phone.key(Phone.SOFT1);
        phone.key(Phone.SOFT1);
        // While locked, 0 does not stop playback; after the unlock it does, and 8 starts playback
        // again.
        phone.key('0');
        assertEquals(PlaybackController.MEDIA_PLAYING, player.playState);
        phone.key(Phone.SOFT1);
        phone.key('*');
        phone.key('0');
        assertEquals(PlaybackController.MEDIA_STOPPED, player.playState);
        phone.key('8');
        assertEquals(PlaybackController.MEDIA_PLAYING, player.playState);

        // The centre key opens Jump Track; Jump with the form as opened, then with 9, which is
        // past the three tracks, each raise an alert and return to the form.
        phone.key(Phone.CENTRE);
        phone.waitForTitle("Jump Track");
        phone.command("Jump");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.dismiss();
        phone.waitForTitle("Jump Track");
        phone.field(1, "9");
        phone.command("Jump");
        phone.waitFor(javax.microedition.lcdui.Alert.class);
        phone.dismiss();
        phone.waitForTitle("Jump Track");
        // Track numbers count from 1, so 3 selects index 2.
        phone.field(1, "3");
        phone.command("Jump");
        phone.waitFor(PlayerScreen.class);
        assertEquals(2, player.playlist.selectedIndex);

        // Left moves to the previous track and # to the next one; after *, Right leaves the
        // selection at 2.
        phone.key(Phone.LEFT);
        assertEquals(1, player.playlist.selectedIndex);
        phone.key('#');
        assertEquals(2, player.playlist.selectedIndex);
        phone.key('*');
        phone.key(Phone.RIGHT);
        assertEquals(2, player.playlist.selectedIndex);

        phone.command("Help");
        phone.waitForTitle("Help");
        phone.command("Back");
        phone.waitFor(PlayerScreen.class);

        // Releasing Soft2 leaves the player for the screen it was opened from: the browser here,
        // the main menu the second time, after Return to player.
        phone.release(Phone.SOFT2);
        phone.waitForTitle("Browser");
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        phone.command("Return to player");
        phone.waitFor(PlayerScreen.class);
        phone.release(Phone.SOFT2);
        phone.waitForTitle("XploreME!");
        // Exit asks for confirmation, and Cancel keeps the app at the main menu.
        phone.command("Exit");
        phone.waitForTitle("Confirm Exit");
        phone.command("Cancel");
        phone.waitForTitle("XploreME!");
    }

    @Test
    public void playFolderAndPlayTree() {
        Phone phone = audio();
        // Play Folder queues the folder's three tracks.
        phone.command("Play Folder");
        PlaybackController player = player(phone);
        assertEquals(3, player.playlist.entryCount);
        phone.release(Phone.SOFT2);
        phone.waitForTitle("Browser");
        // Play Tree adds the two tracks in more; the count is polled until it reaches five.
        phone.command("Play Tree");
        phone.waitFor(PlayerScreen.class);
        for (int i = 0; i < 100 && player.playlist.entryCount != 5; i++) {
            Phone.sleep(25);
        }
        assertEquals(5, player.playlist.entryCount);
    }

    @Test
    public void videoPlaysAlone() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Video...", "Phone's Memory");
        phone.select("clip");
        PlaybackController player = player(phone);
        // The video plays as the selected entry, and suppressNext is set along with it.
        assertEquals("clip.3gp", track(player));
        assertTrue(player.suppressNext);
        assertEquals(PlaybackController.MEDIA_PLAYING, player.playState);
    }

    @Test
    public void playlistsOfAFolderATreeAndTwoRoots() {
        // Builds a controller on file system 1 directly, with no screens, to check buildPlaylist's
        // return values.
        XploreME app = Phone.startToMenu().app;
        app.fileSystem = 1;
        app.playbackController = new PlaybackController(app);
        FileBrowser list = app.playbackController.playlist;
        // With no file named the result is -2, and the three tracks of the folder are listed.
        assertEquals(-2, list.buildPlaylist("a/mobile/audio/", "", false));
        assertEquals(3, list.entryCount);
        // With a file named, the result is that file's index in the playlist.
        int two = list.buildPlaylist("a/mobile/audio/", "two.wav", false);
        assertEquals("a/mobile/audio/two.wav", list.getPath(two));
        // true walks subfolders too: 3 tracks plus 2 in more give 5.
        list.buildPlaylist("a/mobile/audio/", "", true);
        assertEquals(5, list.entryCount);
        HashSet paths = new HashSet();
        for (int i = 0; i < 5; i++) {
            paths.add(list.getPath(i));
        }
        assertTrue(paths.containsAll(Arrays.asList("a/mobile/audio/more/four.wav", "a/mobile/audio/three.wav")));
        // Two roots joined by |: 3 tracks on drive a and 1 on drive b give 4. The name with its
        // leading slash is found on the second root, and getSelectedPath then gives that root.
        int six = list.buildPlaylist("a/mobile/audio/|b/mobile/audio/", "/six.wav", false);
        assertEquals(4, list.entryCount);
        assertEquals("b/mobile/audio/six.wav", list.getPath(six));
        assertEquals("b/mobile/audio/", list.getSelectedPath());
    }

    @Test
    public void skipStopsAtTheEndsUnlessRepeatAndShuffleKeepsEachTrackOnce() {
        Phone phone = audio();
        phone.select("one");
        PlaybackController player = player(phone);
        XploreME app = phone.app;
        // From the last of three tracks, a forward skip stays at 2 without repeat and wraps to 0
        // with it; a back skip from 0 wraps to 2 with repeat.
        player.playIndex(2);
        app.playlistRepeat = false;
        player.skipTrack(true);
        assertEquals(2, player.playlist.selectedIndex);
        app.playlistRepeat = true;
        player.skipTrack(true);
        assertEquals(0, player.playlist.selectedIndex);
        player.skipTrack(false);
        assertEquals(2, player.playlist.selectedIndex);
        app.playlistRepeat = false;
        player.playIndex(0);
        // Without repeat, a back skip from the first track stays at 0.
        player.skipTrack(false);
        assertEquals(0, player.playlist.selectedIndex);

        app.shuffleEnabled = true;
        // Starting from the current track, two forward skips must reach the other two names, so
        // with three tracks none repeats.
        player.shuffle(1);
        HashSet played = new HashSet();
        played.add(track(player));
        player.skipTrack(true);
        played.add(track(player));
        player.skipTrack(true);
        played.add(track(player));
        assertEquals(new HashSet(Arrays.asList("one.wav", "two.wav", "three.wav")), played);
        app.shuffleEnabled = false;
    }

    @Test
    public void volumeMovesInTenOrTwentySteps() {
        Phone phone = audio();
        phone.select("three");
        PlaybackController player = player(phone);
        XploreME app = phone.app;
        // With vol20 false the steps are 10: twelve raises stop at 100 and one lower gives 90.
        // With vol20 true the next lower gives 85, and thirty more stop at 0.
        app.vol20 = false;
        for (int i = 0; i < 12; i++) {
            player.changeVolume(true);
        }
        assertEquals(100, app.volume);
        player.changeVolume(false);
        assertEquals(90, app.volume);
        app.vol20 = true;
        player.changeVolume(false);
        assertEquals(85, app.volume);
        for (int i = 0; i < 30; i++) {
            player.changeVolume(false);
        }
        assertEquals(0, app.volume);
    }
}
