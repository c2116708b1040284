/*
 * Tests the picture viewer against six files on drive a/: three plain pictures, text named as a
 * JPG, one picture too large in pixels and one too large in bytes. It also covers a large JPG
 * scaled in steps and the header reader that gives a picture's size. The viewer is judged from its
 * painted pixels: screen paints it into a 240 by 320 image, extent counts matching pixels along
 * the middle row and column, and shows chooses between those sizes and the private error message
 * by file name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The picture viewer, and the limits and header rules it rests on. */
public class PictureTest {

    @BeforeClass
    public static void drives() throws Exception {
        Phone.newHome();
        Phone.file("a/mobile/picture/a.png", picture(100, 80, Color.RED, "png"));
        Phone.file("a/mobile/picture/b.jpg", picture(60, 90, Color.BLUE, "jpg"));
        Phone.file("a/mobile/picture/c.gif", picture(50, 50, Color.GREEN, "gif"));
        Phone.file("a/mobile/picture/d.jpg", "not a picture".getBytes("UTF-8"));
        // e is 700 by 500 and f is 450001 zero bytes; shows expects the resolution and file size
        // errors for them rather than a picture.
        Phone.file("a/mobile/picture/e.png", picture(700, 500, Color.RED, "png"));
        Phone.file("a/mobile/picture/f.png", new byte[450001]);
    }

    static byte[] picture(int w, int h, Color color, String format) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** The viewer's screen as the phone draws it. */
    static int[] screen(ImageViewer viewer) {
        Image shot = Image.createImage(240, 320);
        viewer.paint(shot.getGraphics());
        int[] pixels = new int[240 * 320];
        shot.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** Width and height of the area in about this colour across the middle of the screen. */
    static int[] extent(int[] pixels, int rgb) {
        // Only row 160 and column 120 are scanned, so w and h are the picture's width and height
        // only when it covers the screen's centre; an 80 by 100 red picture across the centre
        // gives {80, 100}.
        int w = 0, h = 0;
        for (int x = 0; x < 240; x++) {
            w += near(pixels[160 * 240 + x], rgb) ? 1 : 0;
        }
        for (int y = 0; y < 320; y++) {
            h += near(pixels[y * 240 + 120], rgb) ? 1 : 0;
        }
        return new int[] {w, h};
    }

    static boolean near(int pixel, int rgb) {
        // Compares the blue, green and red bytes in turn and ignores alpha, since shift stops
        // below 24; each may differ by up to 48, so 0xf01010 is near 0xff0000 with differences 15,
        // 16 and 16.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 48) {
                return false;
            }
        }
        return true;
    }

    /** Checks that the viewer shows this picture of the folder, or its error. */
    static void shows(ImageViewer viewer, String name) throws Exception {
        // Pairs of file name and the exact message the viewer keeps for it; a matching name checks
        // the message and returns before any drawing is checked.
        String[] errors = {"d", "Invaild picture", "e", "Resolution too high, cannot load! ",
            "f", "File size is too big! Cannot load... "};
        for (int i = 0; i < errors.length; i += 2) {
            if (errors[i].equals(name)) {
                assertEquals(errors[i + 1], error(viewer));
                return;
            }
        }
        assertEquals(name, "", error(viewer));
        int[] pixels = screen(viewer);
        int[] colours = {0xff0000, 0x0000ff, 0x00ff00};
        int[] heights = {100, 90, 50};
        // k is 0, 1 or 2 for a, b and c, picking the colour and the upright height within 2
        // pixels; a counts 100 because auto-rotation stands it up.
        int k = "abc".indexOf(name);
        assertEquals(name, heights[k], extent(pixels, colours[k])[1], 2);
    }

    static String error(ImageViewer viewer) throws Exception {
        Field field = ImageViewer.class.getDeclaredField("errorMessage");
        field.setAccessible(true);
        return (String) field.get(viewer);
    }

    @Test
    public void viewerShowsZoomsRotatesScalesAndSteps() throws Exception {
        Phone phone = Phone.startToMenu();
        phone.useJsr75();
        phone.browse("Pictures...", "Phone's Memory");
        // names keeps the Browser's order, which the stepping below follows; select matches by
        // prefix, so "a" opens the first item starting with it.
        java.util.List<String> names = phone.items();
        phone.select("a");
        ImageViewer viewer = (ImageViewer) phone.waitFor(ImageViewer.class);
        // Auto-Rotate turns the wide picture upright.
        int[] size = extent(screen(viewer), 0xff0000);
        assertEquals(80, size[0]);
        assertEquals(100, size[1]);
        // Only sizes are fixed here: '7' twice grows the upright 80 by 100 picture to 140 by 176
        // and then 208 tall, '*' goes back to 176, and after RIGHT the 176 is the width.
        phone.key('7');
        size = extent(screen(viewer), 0xff0000);
        assertEquals(140, size[0]);
        assertEquals(176, size[1]);
        phone.key('7');
        assertEquals(208, extent(screen(viewer), 0xff0000)[1]);
        phone.key('*');
        assertEquals(176, extent(screen(viewer), 0xff0000)[1]);
        phone.key(Phone.RIGHT);
        assertEquals(176, extent(screen(viewer), 0xff0000)[0]);
        // After SOFT1 the picture spans 240 by 300, a 4 to 5 ratio at the full screen width; '0'
        // must then change at least one pixel.
        phone.key(Phone.SOFT1);
        size = extent(screen(viewer), 0xff0000);
        assertEquals(240, size[0], 1);
        assertEquals(300, size[1], 1);
        int[] before = screen(viewer);
        phone.key('0');
        assertFalse(java.util.Arrays.equals(before, screen(viewer)));

        // Scale with empty fields and with 10 by 10 each bring an Error alert; dismiss returns to
        // the form, and 100 by 100 gives a picture 100 pixels wide.
        phone.command("Custom scale");
        phone.waitForTitle("Custom scale");
        phone.command("Scale");
        assertEquals("Error", phone.waitFor(javax.microedition.lcdui.Alert.class).getTitle());
        phone.dismiss();
        phone.waitForTitle("Custom scale");
        phone.field(0, "10");
        phone.field(1, "10");
        phone.command("Scale");
        assertEquals("Error", phone.waitFor(javax.microedition.lcdui.Alert.class).getTitle());
        phone.dismiss();
        phone.waitForTitle("Custom scale");
        phone.field(0, "100");
        phone.field(1, "100");
        phone.command("Scale");
        phone.waitFor(ImageViewer.class);
        assertEquals(100, extent(screen(viewer), 0xff0000)[0]);

        // Down moves to the next picture of the list, up to the previous one, and both wrap.
        int a = names.indexOf("a");
        // DOWN on odd steps and '#' on even steps each move one item on, so after names.size()
        // steps the viewer is back on a; with six names and a at 0, the steps show b, c, d, e, f
        // and a, then UP shows f and '9' shows e.
        for (int step = 1; step <= names.size(); step++) {
            phone.key(step % 2 == 0 ? '#' : Phone.DOWN);
            shows(viewer, names.get((a + step) % names.size()));
        }
        phone.key(Phone.UP);
        shows(viewer, names.get((a + names.size() - 1) % names.size()));
        phone.key('9');
        shows(viewer, names.get((a + names.size() - 2) % names.size()));

        phone.release(Phone.SOFT2);
        phone.waitForTitle("Browser");
    }

    @Test
    public void jpgScalingDecodesAtTheSizesOfEachStep() throws Exception {
        Phone.file("b/mobile/picture/wide.jpg", picture(640, 480, Color.BLUE, "jpg"));
        Phone phone = Phone.startToMenu();
        phone.select("Options");
        phone.waitForTitle("Options");
        phone.choices("General").setSelectedIndex(0, true);
        phone.choices("File system").setSelectedIndex(1, true);
        phone.command("Apply");
        phone.waitForTitle("XploreME!");
        phone.browse("Pictures...", "Storage Card");
        phone.select("wide");
        ImageViewer viewer = (ImageViewer) phone.waitFor(ImageViewer.class);
        // Expected viewWidth before any key, after '7' and after each of two '*' presses; at every
        // step the blue picture must still fill the 240 by 320 screen within a pixel.
        int[] widths = {320, 640, 480, 320};
        for (int i = 0; i < widths.length; i++) {
            if (i > 0) {
                phone.key(i == 1 ? '7' : '*');
            }
            Field field = ImageViewer.class.getDeclaredField("viewWidth");
            field.setAccessible(true);
            assertEquals(widths[i], field.getInt(viewer));
            int[] size = extent(screen(viewer), 0x0000ff);
            assertEquals(240, size[0], 1);
            assertEquals(320, size[1], 1);
        }
    }

    @Test
    public void resolutionIsReadFromJpgPngAndGifHeaders() throws Exception {
        String[] formats = {"jpg", "png", "gif"};
        for (int i = 0; i < formats.length; i++) {
            // Widths 321, 322 and 323 differ per format, so each reading must come from that
            // file's own header.
            byte[] data = picture(321 + i, 123, Color.WHITE, formats[i]);
            ImageSizeReader reader = new ImageSizeReader(new ByteArrayInputStream(data));
            reader.loadData(data.length);
            assertTrue(formats[i], reader.detectResolution());
            assertEquals(321 + i, reader.width);
            assertEquals(123, reader.height);
        }
        // A bare GIF signature with no size fields makes detection fail and leaves width at 0.
        byte[] text = "GIF87a".getBytes("UTF-8");
        ImageSizeReader reader = new ImageSizeReader(new ByteArrayInputStream(text));
        reader.loadData(text.length);
        assertFalse(reader.detectResolution());
        assertEquals(0, reader.width);
    }
}
