/*
 * Exercises the text reader and the File Actions menu (delete, rename or move, copy, make folder)
 * through the screens, then checks the result on disk under the drive folders. Before every test
 * the files are written again and the app is restarted into the docs folder, because most tests
 * delete or move readme.txt. The action helper follows one path to each form: open the file in the
 * Reader, back out, open File Actions, then pick the action.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The text reader and the file actions, with their results on disk. */
public class FileActionsTest {

    private Phone phone;

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
    }

    @Before
    public void files() throws Exception {
        // Written before each test, so a file deleted or moved by an earlier test is back.
        Phone.file("a/mobile/docs/readme.txt", "Hello phone".getBytes("UTF-8"));
        // 320001 bytes, large enough that the reader shows its too-big message instead of the
        // text.
        Phone.file("a/mobile/docs/big.txt", new byte[320001]);
        // No extension, for the test that checks a copy gets no trailing dot.
        Phone.file("a/mobile/docs/README", "plain".getBytes("UTF-8"));
        // The folder that the move targets.
        Phone.drive("a/mobile/docs/keep").mkdirs();
        phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Files...", "Phone's Memory");
        phone.select("docs");
        phone.waitForTitle("Browser");
    }

    @Test
    public void readerShowsTheTextAndRefusesBigFiles() {
        phone.select("readme.txt");
        phone.waitForTitle("Reader");
        // The file has no trailing newline, yet the shown text ends with one.
        assertEquals("Hello phone\n", phone.text());
        phone.command("Back");
        phone.waitForTitle("Browser");
        phone.select("big.txt");
        phone.waitForTitle("Reader");
        assertEquals("!file is too big!\n", phone.text());
    }

    /**
     * Opens action for entry and waits for its form; entry must be a text file, because the step
     * waits for the Reader.
     */
    private void action(String entry, String action, String form) {
        phone.select(entry);
        // Select opens a text file; File Actions opens the menu for the selected entry.
        phone.waitForTitle("Reader");
        phone.command("Back");
        phone.waitForTitle("Browser");
        phone.command("File Actions");
        // The menu is titled with the name up to its last dot, or the whole name when it has none:
        // readme.txt gives readme, README stays README.
        phone.waitForTitle(entry.indexOf('.') < 0 ? entry : entry.substring(0, entry.lastIndexOf('.')));
        phone.select(action);
        phone.waitForTitle(form);
    }

    @Test
    public void deleteRemovesTheFile() {
        action("readme.txt", "Delete", "Confirm Delete");
        phone.command("Delete");
        phone.waitForTitle("Results");
        assertEquals("Done Successfuly.\n", phone.text());
        // The file is gone from disk, and after Back it is gone from the listing as well.
        assertFalse(Phone.drive("a/mobile/docs/readme.txt").exists());
        phone.command("Back");
        phone.waitForTitle("Browser");
        assertFalse(phone.items().contains("readme.txt"));
    }

    @Test
    public void theBackKeyLeavesTheConfirmationWithoutDeleting() {
        action("readme.txt", "Delete", "Confirm Delete");
        // The back key must not delete; the file is still on disk, and Cancel then returns to the
        // menu titled readme.
        phone.back();
        assertTrue(Phone.drive("a/mobile/docs/readme.txt").exists());
        phone.command("Cancel");
        phone.waitForTitle("readme");
    }

    @Test
    public void renameMovesAndCopyCopies() throws Exception {
        action("readme.txt", "Rename/Move", "Rename/Move");
        // Field 0 is the new name, field 1 the extension and field 2 the target folder, ending in
        // a slash.
        phone.field(0, "moved");
        phone.field(1, "log");
        phone.field(2, "a/mobile/docs/keep/");
        phone.command("Go");
        phone.waitForTitle("Results");
        assertEquals("Done Successfuly.\n", phone.text());
        // Name, extension and folder all changed, and the bytes came across unchanged.
        File moved = Phone.drive("a/mobile/docs/keep/moved.log");
        assertArrayEquals("Hello phone".getBytes("UTF-8"), Files.readAllBytes(moved.toPath()));
        assertFalse(Phone.drive("a/mobile/docs/readme.txt").exists());
        phone.command("Back");
        phone.waitForTitle("Browser");
        assertFalse(phone.items().contains("readme.txt"));

        phone.select("keep");
        phone.waitForTitle("Browser");
        phone.select("moved.log");
        phone.waitForTitle("Reader");
        phone.command("Back");
        phone.waitForTitle("Browser");
        phone.command("File Actions");
        phone.waitForTitle("moved");
        // Copy with only a new name keeps the extension and the folder, so the copy of moved.log
        // lands beside it as copy.log.
        phone.select("Copy");
        phone.waitForTitle("Copy");
        phone.field(0, "copy");
        phone.command("Go");
        phone.waitForTitle("Results");
        // The source survives the copy, and both files have the same bytes.
        assertTrue(moved.exists());
        assertArrayEquals(Files.readAllBytes(moved.toPath()),
            Files.readAllBytes(Phone.drive("a/mobile/docs/keep/copy.log").toPath()));
    }

    @Test
    public void copyOntoAnExistingNameOrAMissingFolderChangesNothing() throws Exception {
        // A file whose name the copy below will try to take.
        Phone.file("a/mobile/docs/other.txt", "other".getBytes("UTF-8"));
        action("readme.txt", "Copy", "Copy");
        phone.field(0, "other");
        phone.command("Go");
        phone.waitForTitle("Results");
        // The copy is refused with a message naming the taken file, and that file keeps its own
        // bytes.
        assertEquals("other.txt already exist!\n\n", phone.text());
        assertArrayEquals("other".getBytes("UTF-8"), Files.readAllBytes(Phone.drive("a/mobile/docs/other.txt").toPath()));
        phone.command("Back");
        phone.waitForTitle("Browser");

        action("readme.txt", "Rename/Move", "Rename/Move");
        // Only the folder is changed, to one that does not exist; readme.txt stays put and the
        // folder is not created.
        phone.field(2, "a/mobile/none/");
        phone.command("Go");
        phone.waitForTitle("Results");
        assertEquals("a/mobile/none/ doesn't exist!\n\n", phone.text());
        assertTrue(Phone.drive("a/mobile/docs/readme.txt").exists());
        assertFalse(Phone.drive("a/mobile/none").exists());
    }

    @Test
    public void copyOfAFileWithoutExtensionAddsNoDot() throws Exception {
        action("README", "Copy", "Copy");
        phone.field(0, "copy");
        phone.command("Go");
        phone.waitForTitle("Results");
        assertEquals("Done Successfuly.\n", phone.text());
        // The copy of README is named copy, with no dot added.
        assertArrayEquals("plain".getBytes("UTF-8"), Files.readAllBytes(Phone.drive("a/mobile/docs/copy").toPath()));
    }

    @Test
    public void makeFolderMakesItOnce() {
        // Make Folder is reached from a file's menu, yet the folder is made in the current folder,
        // docs.
        action("readme.txt", "Make Folder", "Make Folder");
        phone.field(0, "new");
        phone.command("Make");
        phone.waitForTitle("Results");
        assertEquals("Done Successfuly.\n", phone.text());
        assertTrue(Phone.drive("a/mobile/docs/new").isDirectory());
        phone.command("Back");
        phone.waitForTitle("Browser");
        assertTrue(phone.items().contains("new"));

        action("readme.txt", "Make Folder", "Make Folder");
        phone.field(0, "new");
        phone.command("Make");
        phone.waitForTitle("Results");
        // The same name a second time is refused, and the message shows it with a trailing slash.
        assertEquals("new/ already exist!\n\n", phone.text());
    }
}
