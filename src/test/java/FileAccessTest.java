/*
 * Tests the file layer below the screens directly: PluginFactory choosing an accessor by number,
 * the JSR-75 accessor listing a folder, and TextFileReader reading drive files and class-path
 * resources. A one-time setup writes two text files, one with LF and one with CR LF line ends,
 * makes an empty folder and starts the app once for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file access that every screen rests on: PluginFactory, both accessors and TextFileReader. */
public class FileAccessTest {

    private static Phone phone;

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        Phone.file("a/mobile/notes.txt", "first line\nsecond line\n".getBytes("UTF-8"));
        // CR LF line ends, with an empty line between the two lines of text.
        Phone.file("a/mobile/lines.ini", "first line\r\n\r\nsecond line\r\n".getBytes("UTF-8"));
        Phone.drive("a/mobile/pictures").mkdirs();
        phone = Phone.startToMenu();
    }

    @Test
    public void factoryChoosesTheAccessorByType() {
        // Type 0 gives FileStorage, type 1 gives JsrFileSystem and any other number gives null.
        assertTrue(PluginFactory.createAccessor(0) instanceof FileStorage);
        assertTrue(PluginFactory.createAccessor(1) instanceof JsrFileSystem);
        assertNull(PluginFactory.createAccessor(2));
        // In the JSR-75 start the Motorola accessor cannot open, the JSR-75 one can.
        assertFalse(PluginFactory.isAvailable(0));
        assertTrue(PluginFactory.isAvailable(1));
        // A negative type is reported as unavailable and does not throw.
        assertFalse(PluginFactory.isAvailable(-1));
    }

    @Test
    public void jsrAccessorListsAFolder() throws Exception {
        FileHandle handle = PluginFactory.createAccessor(1);
        assertTrue(handle.open("a/mobile/"));
        assertTrue(handle.isDirectory());
        Set names = new HashSet();
        // Folders come back with a trailing slash, as pictures/ in the expected set shows.
        for (Enumeration e = handle.list(true); e.hasMoreElements();) {
            names.add(e.nextElement());
        }
        assertTrue(handle.close());
        assertEquals(new HashSet(java.util.Arrays.asList("lines.ini", "notes.txt", "pictures/")), names);
    }

    @Test
    public void textFileReaderReadsBackTheText() {
        TextFileReader reader = new TextFileReader(1);
        // openFile returns 1 on success, and readAll returns the whole text unchanged.
        assertEquals(1, reader.openFile("a/mobile/notes.txt"));
        assertEquals("first line\nsecond line\n", reader.readAll());
        reader.close();
        // openResource reads a resource from the class path, not from a drive.
        assertEquals(1, reader.openResource("/skins/skins.ini"));
        assertEquals("default\r\nWMP11\r\n", reader.readAll());
        reader.close();
        // Lines end with LF, or with CR LF as in the skin files; an empty line is not the end.
        String[] files = {"notes.txt", "lines.ini"};
        for (int i = 0; i < files.length; i++) {
            assertEquals(1, reader.openFile("a/mobile/" + files[i]));
            assertEquals("first line", reader.readLine());
            if (i == 1) {
                assertEquals("", reader.readLine());
            }
            assertEquals("second line", reader.readLine());
            // readLine gives null once the text is used up.
            assertNull(reader.readLine());
            reader.close();
        }
    }

    @Test
    public void textFileReaderRefusesMissingAndUnreadable() {
        TextFileReader reader = new TextFileReader(1);
        // -8 for a file that is not there; -9 when the reader is built with type 0, which cannot
        // open here, or with 7, a type the factory does not know.
        assertEquals(-8, reader.openFile("a/mobile/none.txt"));
        assertEquals(-9, new TextFileReader(0).openFile("a/mobile/notes.txt"));
        assertEquals(-9, new TextFileReader(7).openFile("a/mobile/notes.txt"));
    }
}
