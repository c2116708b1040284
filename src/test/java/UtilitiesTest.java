/*
 * Tests the skin chooser and two utilities through the headless phone. The skin test restarts the
 * MIDlet to see the choice kept. The Sleeper test plays a 600 second WAV through the media stub
 * and cuts its countdown to 3 seconds by reflection. The Stopper test compares hashes of painted
 * screens and reads the canvas's live lap Vector.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The skin chooser, the Sleeper and the Stopper. */
public class UtilitiesTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        Phone.file("a/mobile/audio/long.wav", Phone.wav(600));
    }

    @Test
    public void chosenSkinIsUsedAndKept() {
        Phone phone = Phone.startToMenu();
        phone.select("Skin");
        List skins = (List) phone.waitForTitle("Choose skin");
        assertEquals(Arrays.asList("default", "WMP11"), phone.items());
        assertEquals(0, skins.getSelectedIndex());
        phone.select("WMP11");
        phone.waitForTitle("XploreME!");
        assertEquals("WMP11", phone.app.skinManager.skinName);
        // loadImages is called directly so that every image of the chosen skin can be checked for
        // null.
        phone.app.skinManager.loadImages();
        assertFalse(Arrays.asList(phone.app.skinManager.images).contains(null));
        phone.command("Exit");
        // start, not startToMenu, leaves the saved settings in place, so the new instance must
        // preselect WMP11 at index 1.
        Phone next = Phone.start();
        next.release(Phone.CENTRE);
        next.waitForTitle("XploreME!");
        next.select("Skin");
        assertEquals(1, ((List) next.waitForTitle("Choose skin")).getSelectedIndex());
        next.command("Cancel");
        next.waitForTitle("XploreME!");
    }

    /** The Sleeper's countdown, in seconds. */
    private static Field countdown() throws Exception {
        Field field = SleepTimerScreen.class.getDeclaredField("sleepSeconds");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void sleeperStopsThePlayerAtTheEndOfItsCount() throws Exception {
        Phone phone = Phone.startToMenu();
        phone.select("Utilities");
        phone.waitForTitle("Utilities");
        phone.select("Sleeper");
        SleepTimerScreen sleeper = (SleepTimerScreen) phone.waitFor(SleepTimerScreen.class);
        // With nothing playing the Sleeper offers no Stop command; painting it off screen must not
        // throw.
        assertFalse(phone.hasCommand("Stop"));
        sleeper.paint(Image.createImage(240, 320).getGraphics());
        phone.command("Back");
        phone.waitForTitle("Utilities");
        phone.command("Back");
        phone.waitForTitle("XploreME!");

        phone.useJsr75();
        phone.browse("Audio...", "Phone's Memory");
        phone.select("long");
        phone.waitFor(PlayerScreen.class);
        PlaybackController player = phone.app.playbackController;
        // Waits up to 2.5 seconds for playback to begin; the second visit to the Sleeper must then
        // offer Stop while the WAV plays on.
        for (int i = 0; i < 100 && player.playState != PlaybackController.MEDIA_PLAYING; i++) {
            Phone.sleep(25);
        }
        phone.release(Phone.SOFT2);
        phone.waitForTitle("Browser");
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        phone.select("Utilities");
        phone.waitForTitle("Utilities");
        phone.select("Sleeper");
        sleeper = (SleepTimerScreen) phone.waitFor(SleepTimerScreen.class);
        phone.command("Stop");
        assertEquals(300, countdown().getInt(sleeper));
        // Cutting the count from 300 to 3 seconds lets the wait below, up to 5 seconds, see the
        // player stop; the 600 second WAV cannot reach its own end first.
        countdown().setInt(sleeper, 3);
        for (int i = 0; i < 200 && player.playState == PlaybackController.MEDIA_PLAYING; i++) {
            Phone.sleep(25);
        }
        assertEquals(PlaybackController.MEDIA_STOPPED, player.playState);
        assertEquals(0, countdown().getInt(sleeper));
    }

    private static String shown(StopwatchCanvas canvas) {
        Image shot = Image.createImage(240, 320);
        canvas.paint(shot.getGraphics());
        int[] pixels = new int[240 * 320];
        shot.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return Arrays.hashCode(pixels) + "";
    }

    @Test
    public void stopperCountsSavesLapsAndResets() throws Exception {
        Phone phone = Phone.startToMenu();
        phone.select("Utilities");
        phone.waitForTitle("Utilities");
        phone.select("Stopper");
        StopwatchCanvas stopper = (StopwatchCanvas) phone.waitFor(StopwatchCanvas.class);
        Field laps = StopwatchCanvas.class.getDeclaredField("laps");
        laps.setAccessible(true);
        // saved is the canvas's own Vector, so the checks below see laps as they are added and
        // cleared.
        java.util.Vector saved = (java.util.Vector) laps.get(stopper);
        String zero = shown(stopper);
        // Key 2 times while it is held down.
        phone.press('2');
        Phone.sleep(250);
        phone.release('2');
        String stopped = shown(stopper);
        assertNotEquals(zero, stopped);
        // Once '2' is released the display must stay the same over 200 ms.
        Phone.sleep(200);
        assertEquals(stopped, shown(stopper));
        // Eleven MENU presses leave 10 laps, the first near zero time; the first SOFT1 keeps them,
        // and the second clears them and returns the display to zero.
        for (int i = 0; i < 11; i++) {
            phone.key(Phone.MENU);
        }
        assertEquals(10, saved.size());
        assertTrue(((String) saved.elementAt(0)).startsWith("0:0:0."));
        phone.key(Phone.SOFT1);
        assertEquals(10, saved.size());
        phone.key(Phone.SOFT1);
        assertEquals(0, saved.size());
        assertEquals(zero, shown(stopper));
        phone.release(Phone.SOFT2);
        phone.waitForTitle("Utilities");
    }
}
