/*
 * Checks the Options form from end to end, plus three helpers that the listing uses. The first
 * test inverts every choice, applies, checks each XploreME field, then exits and starts a new app
 * to see the choices come back from storage. The other tests call fileType, FileList.getEntry and
 * reverseHebrew directly on a started app, without going through any screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/** The options, and the rules that the listing rests on: fileType, FileList.getEntry, reverseHebrew. */
public class OptionsTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
    }

    @Test
    public void everyOptionIsAppliedSavedAndLoadedAtTheNextStart() {
        Phone phone = Phone.startToMenu();
        phone.select("Options");
        phone.waitForTitle("Options");
        // The four groups, in the order that before[] indexes them.
        String[] groups = {"General", "File system", "Picture Viewer", "Media Player"};
        boolean[][] before = new boolean[groups.length][];
        for (int g = 0; g < groups.length; g++) {
            ChoiceGroup group = phone.choices(groups[g]);
            before[g] = new boolean[group.size()];
            group.getSelectedFlags(before[g]);
            // Only one File system choice stays selected; the test picks index 1, which applies as
            // fileSystem 1.
            if (g == 1) {
                group.setSelectedIndex(1, true);
            } else {
                for (int i = 0; i < group.size(); i++) {
                    // Every other choice is inverted, so each checked field must differ from its
                    // start value, whatever the defaults are.
                    group.setSelectedIndex(i, !before[g][i]);
                }
            }
        }
        phone.command("Apply");
        phone.waitForTitle("XploreME!");
        XploreME app = phone.app;
        assertEquals(1, app.fileSystem);
        // Picture Viewer choices 0 and 1 map to autoRotate and vibrate; General 0 to 3 and Media
        // Player 0 to 3 map to the fields below.
        assertEquals(!before[2][0], app.autoRotate);
        assertEquals(!before[2][1], app.vibrate);
        assertEquals(!before[0][0], app.jpgScalingSupported);
        assertEquals(!before[0][1], app.showHidden);
        assertEquals(!before[0][2], app.hebrewFix);
        assertEquals(!before[0][3], app.driveEEnabled);
        assertEquals(!before[3][0], app.hebrewCharset);
        assertEquals(!before[3][1], app.smartSeek);
        assertEquals(!before[3][2], app.smartVolume);
        assertEquals(!before[3][3], app.vol20);

        phone.command("Exit");
        // A second start gives a new app; releasing the centre key leads to the main menu, where
        // the saved choices must show in Options.
        Phone next = Phone.start();
        next.release(Phone.CENTRE);
        next.waitForTitle("XploreME!");
        next.select("Options");
        next.waitForTitle("Options");
        for (int g = 0; g < groups.length; g++) {
            ChoiceGroup group = next.choices(groups[g]);
            for (int i = 0; i < group.size(); i++) {
                // Group 1 must have only index 1 selected; the other groups must have the inverted
                // values.
                assertEquals(groups[g] + " " + i, g == 1 ? i == 1 : !before[g][i], group.isSelected(i));
            }
        }
        next.command("Cancel");
        next.waitForTitle("XploreME!");
    }

    @Test
    public void fileTypesFollowTheExtensionWhateverItsCase() {
        XploreME app = Phone.startToMenu().app;
        // A trailing slash gives type 1 and .. gives 3; extensions match whatever their case, so
        // MP3 gives 4 and JPG gives 12.
        assertEquals(1, app.fileType("Music/"));
        assertEquals(3, app.fileType(".."));
        assertEquals(4, app.fileType("Song.MP3"));
        assertEquals(6, app.fileType("a.wav"));
        assertEquals(19, app.fileType("clip.3gp"));
        assertEquals(12, app.fileType("x.JPG"));
        assertEquals(13, app.fileType("cover.xmei"));
        // The two marker names have types of their own, and a .txt file falls to 0.
        assertEquals(16, app.fileType("///top"));
        assertEquals(15, app.fileType("///bot"));
        assertEquals(0, app.fileType("readme.txt"));
    }

    @Test
    public void fileListCountsTheParentRowAndTheMarkers() {
        XploreME app = Phone.startToMenu().app;
        // getEntry maps a row to an entry: the parent row, then folders, then files, with ///top
        // after the last one.
        FileList list = new FileList(app);
        list.folders.addElement("dir/");
        list.files.addElement("a.mp3");
        assertEquals("dir/", list.getEntry(0));
        assertEquals("a.mp3", list.getEntry(1));
        assertEquals("///top", list.getEntry(2));
        list.hasParent = true;
        assertEquals("..", list.getEntry(0));
        assertEquals("dir/", list.getEntry(1));
        // Eight files, one folder and the parent row make 10 entries; now ///bot takes row 0,
        // everything shifts down by one, and ///top sits at row 11.
        for (int i = 0; i < 7; i++) {
            list.files.addElement("f" + i + ".mp3");
        }
        assertEquals("///bot", list.getEntry(0));
        assertEquals("..", list.getEntry(1));
        assertEquals("dir/", list.getEntry(2));
        assertEquals("f6.mp3", list.getEntry(10));
        assertEquals("///top", list.getEntry(11));
        // Without the parent row, the 9 entries still get the ///bot row.
        list.hasParent = false;
        assertEquals("///bot", list.getEntry(0));
        assertEquals("dir/", list.getEntry(1));
    }

    @Test
    public void hebrewRunsAreReversedOnlyWithTheOption() {
        XploreME app = Phone.startToMenu().app;
        // Two Hebrew letters; with hebrewFix off, the text comes back unchanged.
        String alefBet = "\u05d0\u05d1";
        app.hebrewFix = false;
        assertEquals("ab " + alefBet, app.reverseHebrew("ab " + alefBet));
        app.hebrewFix = true;
        // With it on, only the Hebrew run is reversed; when the Hebrew comes first, the result
        // starts with the digits and ends with the reversed letters.
        assertEquals("ab \u05d1\u05d0", app.reverseHebrew("ab " + alefBet));
        assertEquals("12 \u05d1\u05d0", app.reverseHebrew(alefBet + " 12"));
        // An empty string and Latin-only text come back unchanged.
        assertEquals("", app.reverseHebrew(""));
        assertEquals("song", app.reverseHebrew("song"));
    }
}
