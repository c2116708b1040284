import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real XploreME MIDlet in headless MicroEmulator as the phone does: commands that the
 * current screen carries, and keys. The phone's drives are folders under a temporary user.home.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, CENTRE = -20, SOFT1 = -21, SOFT2 = -22,
            MENU = -23, SEND = -10;

    public static File home;
    /** The MicroEmulator implementation that answers file://: JSR-75, or the E1000's own file API. */
    public static String fileApi = "org.microemu.cldc.file.FileSystem";
    public XploreME app;
    /** The screen shown when the last command or key came; a wait is for another screen. */
    private Displayable before;

    /** A new home with empty drives a/, b/ and e/; call before the first start in the JVM. */
    public static File newHome() throws IOException {
        // user.home points the emulator's file system and record stores at this folder, which
        // drive() and startToMenu rely on.
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        for (String drive : new String[] {"a", "b", "e"}) {
            // Each drive gets a mobile folder even when no file is written to it.
            new File(drive(drive), "mobile").mkdirs();
        }
        return home;
    }

    public static File drive(String path) {
        return new File(home, ".microemulator/filesystem/" + path);
    }

    public static File file(String path, byte[] data) throws IOException {
        File f = drive(path);
        // Parents are made, so deep paths need no setup.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** Starts the MIDlet and waits for its splash. */
    public static Phone start() {
        // The MIDlet running before, so the wait is for a new instance, not the last one still
        // current.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl", fileApi, "-d",
            "e1000/device.xml", "XploreME"});
        Phone phone = new Phone();
        // Up to 200 times 25 ms, five seconds, for the new MIDlet and its splash.
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == before
                || !(phone.current() instanceof SplashCanvas)); i++) {
            sleep(25);
        }
        phone.app = (XploreME) MIDletBridge.getCurrentMIDlet();
        assertTrue(phone.current() instanceof SplashCanvas);
        return phone;
    }

    /** Starts the MIDlet with no saved settings and leaves the splash with a key, for the main menu. */
    public static Phone startToMenu() {
        // Removing the saved settings store starts the MIDlet on its default options.
        new File(home, ".microemulator/suite-null/Settings.rs").delete();
        Phone phone = start();
        phone.release(CENTRE);
        phone.waitForTitle("XploreME!");
        return phone;
    }

    public Displayable current() {
        XploreME midlet = (XploreME) MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    private DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public Displayable waitForTitle(String title) {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            // d != before skips the screen the last command or key came from, so going from
            // Browser to Browser counts only when the new list is a different object.
            if (d != null && d != before && title.equals(d.getTitle())) {
                sleep(20);
                // Cleared so the next wait takes any screen with the title.
                before = null;
                return d;
            }
            sleep(25);
        }
        fail("no screen titled " + title + ", current is " + describe(current()));
        return null;
    }

    public Displayable waitFor(Class type) {
        for (int i = 0; i < 400; i++) {
            if (type.isInstance(current()) && current() != before) {
                sleep(20);
                before = null;
                return current();
            }
            sleep(25);
        }
        fail("no " + type.getName() + ", current is " + describe(current()));
        return null;
    }

    private static String describe(Displayable d) {
        return d == null ? "nothing" : d.getClass().getName() + " " + d.getTitle();
    }

    /** The commands that the current screen carries. */
    private Vector commands() {
        try {
            // Displayable gives no public list of its commands; getCommands is read by reflection.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector) m.invoke(current());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Fires the command with this label that the current screen carries. */
    public void command(String label) {
        Displayable d = current();
        // Recorded before firing, so the next wait skips this screen.
        before = d;
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            // Labels must match exactly; the first match is fired.
            if (c.getLabel().equals(label)) {
                access().commandAction(c, d);
                return;
            }
        }
        fail("no command " + label + " on " + describe(d));
    }

    /** The handset's back key: fires the BACK command that the current screen carries, if any. */
    public void back() {
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == Command.BACK) {
                before = current();
                access().commandAction(c, current());
                return;
            }
        }
    }

    /** Dismisses the alert shown, back to the screen under it. */
    public void dismiss() {
        before = current();
        access().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
    }

    public boolean hasCommand(String label) {
        Vector commands = commands();
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return true;
            }
        }
        return false;
    }

    /** Selects the first item of the current list that starts with this text. */
    public void select(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Prefix match, so rows with trailing text, such as a source row with its free space,
            // are found; the first such row wins.
            if (list.getString(i).startsWith(item)) {
                list.setSelectedIndex(i, true);
                command("Select");
                return;
            }
        }
        fail("no item " + item + " in " + items());
    }

    public java.util.List<String> items() {
        java.util.List<String> items = new java.util.ArrayList<String>();
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            items.add(list.getString(i));
        }
        return items;
    }

    /** The text of the current form's string items and choices. */
    public String text() {
        Form form = (Form) current();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                // Each StringItem's text is followed by a newline, so a single item reading Hello
                // phone yields "Hello phone\n".
                text.append(((StringItem) form.get(i)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * The index counts every item of the form, not only text fields.
     */
    public void field(int index, String value) {
        ((TextField) ((Form) current()).get(index)).setString(value);
    }

    public ChoiceGroup choices(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup && label.equals(form.get(i).getLabel())) {
                return (ChoiceGroup) form.get(i);
            }
        }
        fail("no choice group " + label);
        return null;
    }

    public void press(int key) {
        // Only press records the screen, so key() waits for a screen other than the one before the
        // press.
        before = current();
        access().keyPressed(key);
        settle();
    }

    public void release(int key) {
        access().keyReleased(key);
        settle();
    }

    /** Waits until the events queued so far, such as keys, have been handled. */
    public void settle() {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events queued ahead of it, so the latch falls only once
        // those are handled; 20 seconds at most.
        Display.getDisplay(app).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue("events still waiting", done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public void key(int key) {
        press(key);
        release(key);
    }

    /** From the main menu: Options, File system JSR-75, Apply; back on the main menu. */
    public void useJsr75() {
        select("Options");
        waitForTitle("Options");
        // Index 1 of File system is JSR-75.
        choices("File system").setSelectedIndex(1, true);
        command("Apply");
        waitForTitle("XploreME!");
    }

    /** From the main menu: Options, one General choice on or off, Apply; back on the main menu. */
    public void general(int index, boolean on) {
        select("Options");
        waitForTitle("Options");
        choices("General").setSelectedIndex(index, on);
        command("Apply");
        waitForTitle("XploreME!");
    }

    /** From the main menu into a mode and source, such as "Audio..." and "Phone's Memory". */
    public List browse(String mode, String source) {
        select(mode);
        waitForTitle("Choose Source");
        select(source);
        return (List) waitForTitle("Browser");
    }

    public static byte[] wav(int seconds) {
        int rate = 8000;
        // 8000 Hz, one channel, 8 bits: 8000 bytes per second, so wav(1) is 8044 bytes with the
        // 44-byte header.
        int size = rate * seconds;
        byte[] data = new byte[44 + size];
        String header = "RIFF....WAVEfmt ";
        for (int i = 0; i < header.length(); i++) {
            data[i] = (byte) header.charAt(i);
        }
        // The fmt chunk: size 16, PCM 1, one channel, sample rate and byte rate 8000 as two bytes
        // (64, 31), block 1, 8 bits; two bytes hold a rate only under 65536.
        int[] fmt = {16, 0, 0, 0, 1, 0, 1, 0, rate & 0xff, rate >> 8, 0, 0, rate & 0xff, rate >> 8, 0, 0, 1, 0, 8, 0};
        for (int i = 0; i < fmt.length; i++) {
            data[16 + i] = (byte) fmt[i];
        }
        data[36] = 'd'; data[37] = 'a'; data[38] = 't'; data[39] = 'a';
        // Data size in three low bytes, byte 43 staying 0: enough up to 16777215 bytes, about 35
        // minutes at 8000 bytes per second.
        data[40] = (byte) size; data[41] = (byte) (size >> 8); data[42] = (byte) (size >> 16);
        return data;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
