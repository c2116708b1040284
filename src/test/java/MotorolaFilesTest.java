/*
 * Browses, reads and copies through the app's default accessor, FileStorage, instead of JSR-75.
 * The setup points Phone.fileApi at the handset file API class and writes one text file and an
 * empty folder. The single test then walks the same screens as the JSR-75 tests and checks the
 * copy on disk.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sources, browsing and file actions on the program's default file system, "MotoE1000":
 * FileStorage through the E1000's own file API.
 */
public class MotorolaFilesTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        // Set in the setup, before the app starts; this test never calls useJsr75, so the default
        // accessor does the work.
        Phone.fileApi = "e1000.MotorolaFileSystem";
        Phone.file("a/mobile/docs/readme.txt", "Hello phone".getBytes("UTF-8"));
        Phone.drive("a/mobile/docs/keep").mkdirs();
    }

    @Test
    public void browsesAndCopiesOnTheHandsetsOwnFileApi() throws Exception {
        Phone phone = Phone.startToMenu();
        phone.select("Files...");
        phone.waitForTitle("Choose Source");
        // Row 1 of the sources shows a free-space line, so the default accessor reports drive
        // space too.
        assertTrue(phone.items().get(1).endsWith("Mb free"));
        phone.select("Phone's Memory");
        phone.waitForTitle("Browser");
        phone.select("docs");
        phone.waitForTitle("Browser");
        // After the parent row, folders come before files; in Files mode the text file keeps its
        // extension.
        assertEquals(Arrays.asList("..", "keep", "readme.txt"), phone.items());
        phone.select("readme.txt");
        phone.waitForTitle("Reader");
        assertEquals("Hello phone\n", phone.text());
        phone.command("Back");
        phone.waitForTitle("Browser");
        phone.command("File Actions");
        phone.waitForTitle("readme");
        phone.select("Copy");
        phone.waitForTitle("Copy");
        phone.field(0, "copy");
        phone.command("Go");
        phone.waitForTitle("Results");
        // A copy with only a new name keeps the .txt extension and lands in docs.
        assertEquals("Done Successfuly.\n", phone.text());
        assertArrayEquals("Hello phone".getBytes("UTF-8"),
            Files.readAllBytes(Phone.drive("a/mobile/docs/copy.txt").toPath()));
    }
}
