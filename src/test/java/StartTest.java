/*
 * Starts the MIDlet on fresh drives and checks the ways off the splash: a key to the main menu
 * with its eight items and About, waiting alone, and '#' to the Sleeper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The splash, the main menu, Exit and About. */
public class StartTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
    }

    @Test
    public void splashGivesWayToTheMainMenuAndAbout() {
        Phone phone = Phone.start();
        phone.release(Phone.CENTRE);
        phone.waitForTitle("XploreME!");
        assertEquals(Arrays.asList("Pictures...", "Audio...", "Video...", "Files...", "Utilities", "Options",
            "Skin", "About"), phone.items());
        phone.select("About");
        phone.waitForTitle("About");
        assertTrue(phone.text().startsWith("XploreME!\nVersion 3.5"));
        phone.command("Back");
        phone.waitForTitle("XploreME!");
    }

    @Test
    public void splashOpensTheMainMenuByItself() {
        Phone.start();
        // Three seconds with no key must be enough for the splash to give way; a new Phone has no
        // before screen, so any screen titled XploreME! ends the wait.
        Phone.sleep(3000);
        new Phone().waitForTitle("XploreME!");
    }

    @Test
    public void poundAtTheSplashOpensTheSleeper() {
        Phone phone = Phone.start();
        phone.release('#');
        phone.waitFor(SleepTimerScreen.class);
    }
}
