/*
 * Drives the app's browsing screens through the Phone test helper and asserts on the titles and
 * list rows they show. A class-wide setup lays out one tree of small files on drives a and b, and
 * every test reads that same tree. Each test starts the app at its main menu, picks a media mode
 * and a source, then browses, searches or changes options. Every command is followed by
 * waitForTitle, so the next assertion reads the screen that command led to. The first test keeps
 * the default accessor; the others switch to JSR-75 with useJsr75 before choosing a source.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sources, browsing, search and the prioritized menus. */
public class BrowseTest {

    /**
     * Runs once for the class, so the tests must not change these files; they only browse and list
     * them.
     */
    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        // A one-byte body is enough, since these tests look at names and listings and never at
        // contents.
        byte[] none = new byte[1];
        Phone.file("a/mobile/audio/song.wav", none);
        Phone.file("a/mobile/audio/tune.mp3", none);
        Phone.file("a/mobile/audio/clip.3gp", none);
        Phone.file("a/mobile/audio/photo.jpg", none);
        Phone.file("a/mobile/audio/notes.txt", none);
        // A dot-named file, listed or not according to the hidden-files option that
        // mixedSourceListsBothDrivesAndHiddenFilesFollowTheOption turns off.
        Phone.file("a/mobile/audio/.hidden.wav", none);
        // A subfolder, so the audio listing has one folder row ahead of its files and the browser
        // can go down and back up.
        Phone.file("a/mobile/audio/live/one.amr", none);
        // Drive b holds one audio file, so the Mixed source and the Storage Card source have
        // something of their own to show.
        Phone.file("b/mobile/audio/card.wav", none);
        // Eight pictures give a list long enough to gain the two marker rows: 8 files plus Go to
        // bottom and Go to top make the 10 rows that longListsHaveGoToTopAndBottom expects.
        for (int i = 0; i < 8; i++) {
            Phone.file("a/mobile/picture/p" + i + ".png", none);
        }
    }

    @Test
    public void motorolaFileSystemShowsNoAccess() {
        // Without useJsr75 the app keeps its default accessor, which cannot open the drives here,
        // so the Pictures screen is titled No Access.
        Phone phone = Phone.startToMenu();
        phone.select("Pictures...");
        phone.waitForTitle("No Access");
        phone.command("Back");
        phone.waitForTitle("XploreME!");
    }

    @Test
    public void sourcesListTheDrivesWithFreeSpace() {
        Phone phone = Phone.startToMenu();
        // Switches to the JSR-75 accessor; the sources list below depends on it.
        phone.useJsr75();
        phone.select("Audio...");
        phone.waitForTitle("Choose Source");
        java.util.List<String> items = phone.items();
        // Audio offers three sources, both drives and Mixed, and each row must have a free-space
        // line in whole megabytes under its name.
        assertEquals(3, items.size());
        assertTrue(items.get(0).matches("Phone's Memory\n\\d+ Mb free"));
        assertTrue(items.get(1).matches("Storage Card\n\\d+ Mb free"));
        assertTrue(items.get(2).matches("Mixed\n\\d+ Mb free"));
        phone.command("Back");
        phone.waitForTitle("XploreME!");
        phone.select("Files...");
        phone.waitForTitle("Choose Source");
        // Files mode offers only the two drives, with no Mixed row.
        assertEquals(2, phone.items().size());
        // A drive without the mode's folder lists nothing, and Back leaves it.
        phone.command("Back");
        phone.waitForTitle("XploreME!");
        // Drive b has no picture folder, so the browser opens with zero rows and Back still
        // returns to the menu.
        phone.browse("Pictures...", "Storage Card");
        assertEquals(0, phone.items().size());
        phone.command("Back");
        phone.waitForTitle("XploreME!");
    }

    @Test
    public void eachModeListsFoldersAndItsOwnTypes() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Audio...", "Phone's Memory");
        // Folders come before files, but the order among files is not fixed, so sorted checks the
        // set and returns a fixed order to compare against.
        assertEquals(Arrays.asList("live", ".hidden", "song", "tune", "clip"), sorted(phone, "live"));
        phone.select("live");
        phone.waitForTitle("Browser");
        // Inside a subfolder the first row is the parent entry, and audio mode shows one.amr
        // without its extension.
        assertEquals(Arrays.asList("..", "one"), phone.items());
        phone.select("..");
        phone.waitForTitle("Browser");
        assertTrue(phone.items().contains("song"));
        phone.command("Back");
        phone.waitForTitle("XploreME!");

        phone.browse("Files...", "Phone's Memory");
        // Files mode opens at the drive's mobile folder, with a parent row and both media folders.
        assertEquals(Arrays.asList("..", "audio", "picture"), phone.items());
        phone.select("audio");
        phone.waitForTitle("Browser");
        // Files mode shows every type: the text file keeps its extension while known media files
        // such as photo, song and clip lose theirs.
        assertTrue(phone.items().containsAll(Arrays.asList("notes.txt", "photo", "song", "clip", "live")));
        // Back climbs one folder at a time: from audio to mobile, then to the drive root, which
        // lists only mobile and has no parent row.
        phone.command("Back");
        phone.waitForTitle("Browser");
        phone.command("Back");
        phone.waitForTitle("Browser");
        assertEquals(Arrays.asList("mobile"), phone.items());
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
    }

    @Test
    public void mixedSourceListsBothDrivesAndHiddenFilesFollowTheOption() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Audio...", "Mixed");
        // Mixed shows the file from drive b as /card beside drive a's files, and .hidden is still
        // listed while the option is on.
        assertTrue(phone.items().containsAll(Arrays.asList("/card", "song", ".hidden")));
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        // Clears General choice 1, the hidden-files option, before browsing again.
        phone.general(1, false);
        phone.browse("Audio...", "Phone's Memory");
        assertFalse(phone.items().contains(".hidden"));
        assertTrue(phone.items().contains("song"));
    }

    @Test
    public void longListsHaveGoToTopAndBottom() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        List list = phone.browse("Pictures...", "Phone's Memory");
        assertEquals(10, list.size());
        assertEquals("Go to bottom", list.getString(0));
        assertEquals("Go to top", list.getString(9));
        // The selection starts on row 1, the first picture, not on the Go to bottom marker.
        assertEquals(1, list.getSelectedIndex());
        // Selecting a marker moves the selection rather than opening anything: to row 8, the last
        // picture, then back to row 1.
        phone.select("Go to bottom");
        assertEquals(8, list.getSelectedIndex());
        phone.select("Go to top");
        assertEquals(1, list.getSelectedIndex());
    }

    @Test
    public void searchListsOnlyMatchingNamesAndBackClearsIt() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Audio...", "Phone's Memory");
        phone.command("Search");
        phone.waitForTitle("Search");
        // Upper-case ON still finds song, so the match ignores case; no other name in the folder
        // contains those letters.
        phone.field(0, "ON");
        phone.command("Search");
        phone.waitForTitle("Search results");
        assertEquals(Arrays.asList("song"), phone.items());
        assertTrue(phone.hasCommand("New Search"));
        // Back from the results returns to the full folder listing, not to the search form.
        phone.command("Back");
        phone.waitForTitle("Browser");
        assertTrue(phone.items().contains("tune"));
    }

    @Test
    public void lastUsedMediaAndSourceComeFirst() {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Audio...", "Storage Card");
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        // Audio on the Storage Card was the last one used, so Audio now heads the main menu and
        // Storage Card heads its sources.
        assertEquals("Audio...", phone.items().get(0));
        phone.select("Audio...");
        phone.waitForTitle("Choose Source");
        assertTrue(phone.items().get(0).startsWith("Storage Card"));
        phone.command("Back");
        phone.waitForTitle("XploreME!");
        // Turning the option off restores the default order.
        phone.select("Options");
        phone.waitForTitle("Options");
        // Clears the fifth and sixth General choices; the test expects this to restore the default
        // order, with Pictures first.
        phone.choices("General").setSelectedIndex(4, false);
        phone.choices("General").setSelectedIndex(5, false);
        phone.command("Apply");
        phone.waitForTitle("XploreME!");
        assertEquals("Pictures...", phone.items().get(0));
        phone.select("Audio...");
        phone.waitForTitle("Choose Source");
        assertTrue(phone.items().get(0).startsWith("Phone's Memory"));
        // With those choices off, using a source again no longer reorders the menu.
        phone.select("Storage Card");
        phone.waitForTitle("Browser");
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        assertEquals("Pictures...", phone.items().get(0));
    }

    @Test
    public void lastUsedInternalMemoryLeavesTheSourcesWhenDriveEIsTurnedOff() {
        // An e drive with an audio folder, so turning drive E on adds an Internal Memory source.
        Phone.drive("e/mobile/audio").mkdirs();
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        // General choice 3 is the drive E option, driveEEnabled in OptionsTest.
        phone.general(3, true);
        phone.browse("Audio...", "Internal Memory");
        phone.command("Main Menu");
        phone.waitForTitle("XploreME!");
        phone.general(3, false);
        phone.select("Audio...");
        phone.waitForTitle("Choose Source");
        // With E off, the last-used Internal Memory can no longer be offered, so the list is back
        // to three rows headed by Phone's Memory.
        assertEquals(3, phone.items().size());
        assertTrue(phone.items().get(0).startsWith("Phone's Memory"));
    }

    /** The list with its folder first and the rest after, as shown. */
    private static java.util.List<String> sorted(Phone phone, String folder) {
        // Fails unless row 0 is folder and the remaining rows are exactly the four expected names
        // in any order.
        java.util.List<String> items = phone.items();
        assertEquals(folder, items.get(0));
        java.util.List<String> files = new java.util.ArrayList<String>(items.subList(1, items.size()));
        java.util.List<String> expected = new java.util.ArrayList<String>(Arrays.asList(".hidden", "song", "tune", "clip"));
        // The actual rows are the failure message; containsAll both ways accepts any order but no
        // extra or missing name.
        assertTrue(files + "", files.containsAll(expected) && expected.containsAll(files));
        // Returns the fixed order, so the caller can compare the whole list with assertEquals.
        java.util.List<String> result = new java.util.ArrayList<String>();
        result.add(folder);
        result.addAll(expected);
        return result;
    }
}
