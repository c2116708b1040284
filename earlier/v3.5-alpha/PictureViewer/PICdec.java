/*
 * The first byte picks the format: ff leads into the JPEG marker scan, 89 into the PNG check, and
 * 47 into the GIF check, each check chained from the one before. Every read goes through ReadB,
 * which walks pointer over the bytes that ReadStream stored in buffer and returns each one as
 * lowercase hex text, or END once past max. Sizes are rebuilt by joining two-digit hex strings and
 * parsing them in radix 16. JPEG and PNG store the high byte first; GIF stores the low byte first.
 */
package PictureViewer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the pixel size of a JPEG, PNG or GIF held in an InputStream by scanning its header bytes.
 * ReadStream must run before GetRes, which leaves the result in Width and Height.
 */
public class PICdec {

    /**
     * Source stream, read only by ReadStream.
     */
    InputStream is;
    /**
     * Filled by ReadStream; only the first max entries hold data.
     */
    public byte[] buffer;
    public int Width, Height;

    /**
     * Set by a d8 marker and cleared by d9, so a frame header inside an embedded image between
     * them is ignored.
     */
    boolean Thumb;
    /**
     * Index of the next byte ReadB returns; it only moves forward, so each format check continues
     * where the previous read stopped.
     */
    int pointer;
    /**
     * Number of bytes ReadStream received; ReadB returns END once pointer reaches it.
     */
    int max = 0;
    /**
     * Holds the last string sFF read.
     */
    String buf2;
    int buf;

    public PICdec(InputStream istream) {
        this.Thumb = false;
        this.is = istream;
        this.buf = 0;
        this.buf2 = "";
        this.Width = this.Height = 0;
        this.pointer = 0;
    }

    /**
     * Tries JPEG first. If the first byte is not ff, it hands that byte on to the PNG and then the
     * GIF check. On success Width and Height are both in 1..9999. Exceptions from the format
     * helpers, such as a failed parseInt, are caught here and give false.
     */
    public boolean GetRes() {
        try {
            String mark = "";
            String size = "";

            // This byte is consumed here, so the PNG and GIF checks receive it as their first byte
            // instead of reading it again.
            mark = ReadB();
            if (!mark.startsWith("ff")) {
                return this.GetPNGRes(mark);
            }

            // FF
            mark = ReadB();
            if (!mark.startsWith("d8")) {
                return false;
            }
            // d8

            mark = ReadB();
            if (!mark.startsWith("ff")) {
                return false;
            }

            while (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                // The ff read just above is already consumed, so the search for the next ff starts
                // after it.
                mark = this.sFF();

                if (mark.startsWith("d8")) {
                    this.Thumb = true;
                    continue;
                } else if (mark.startsWith("d9")) {
                    this.Thumb = false;
                    continue;
                } else if ((mark.startsWith("c0") || mark.startsWith("c1") || mark.startsWith("c2")) && this.Thumb == false) {
                    size = "";
                    mark = ReadB(); // lenh
                    mark = ReadB(); // lenl
                    mark = ReadB(); // precision

                    // Get H pt 1
                    mark = ReadB();
                    // B2S gives one digit for values under 16, so it is padded here; bytes 01 and
                    // e0 give "01e0", which is 480.
                    if (mark.length() == 1) {
                        size = "0" + mark;
                    } else {
                        size = mark;
                    }
                    // Get H pt 2
                    mark = ReadB();
                    if (mark.length() == 1) {
                        size = size + "0" + mark;
                    } else {
                        size = size + mark;
                    }
                    if (size.startsWith("END") || size.startsWith("ERR")) {
                        return false;
                    } else {
                        // A string such as "01END" makes parseInt throw, and the catch in GetRes
                        // turns that into false.
                        Height = Integer.parseInt(size, 16);
                        if (Height > 0 && Height < 10000) {
                        } else {
                            Height = 0;
                            return false;
                        }
                    }
                    // Get W pt 1
                    mark = ReadB();
                    if (mark.length() == 1) {
                        size = "0" + mark;
                    } else {
                        size = mark;
                    }

                    // Get W pt 2
                    mark = ReadB();
                    if (mark.length() == 1) {
                        size = size + "0" + mark;
                    } else {
                        size = size + mark;
                    }
                    if (size.startsWith("END") || size.startsWith("ERR")) {
                        return false;
                    } else {
                        Width = Integer.parseInt(size, 16);
                        if (Width > 0 && Width < 10000) {
                        } else {
                            Width = 0;
                            return false;
                        }
                    }

                    System.out.println("[JPGdec] Res: " + Width + "x" + Height);
                    return true;
                }
            }
            // Reached when sFF ran out of data before a frame header appeared outside a thumbnail.
            Width = Height = 0;
            return false;

        } catch (Exception e) {
            System.out.println("[JPGdec] Catch Exp in GetRes: " + e.getMessage());
        }
        return false;
    }

    /**
     * Jmark is the first byte, already read by GetRes; the following bytes come from the current
     * pointer.
     */
    private boolean GetPNGRes(String Jmark) {
        //89
        // 50, 4E, 47	PNG
        String mark = "";
        String size = "";
        int i=0;

        if (!Jmark.startsWith("89")) return this.GetGIFRes(Jmark);

        mark = ReadB();
        if (!mark.startsWith("50")) return false;

        mark = ReadB();
        if (!mark.startsWith("4e")) return false;

        mark = ReadB();
        if (!mark.startsWith("47")) return false;

        // Bytes 5 to 14 are skipped and bytes 15 and 16 are read; only byte 16 is checked, against
        // 52, before the size fields.
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();
        // data blk
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();
        mark = ReadB();

        mark = ReadB();
        mark = ReadB();

        if (!mark.startsWith("52")) return false;

        // Width is bytes 17 to 20, high byte first; 00 00 02 80 gives "00000280", which is 640. A
        // value above the int range makes parseInt throw, and GetRes catches it.
        for (i=0; i<4; i++) {
            mark = ReadB();
            if (mark.length() == 1){
                size = size + "0" + mark;
            } else {
                if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                    size = size + mark;
                } else {
                    return false;
                }
            }
        }
        Width = Integer.parseInt(size, 16);
        if (Width > 0 && Width < 10000) {
        } else {
            Width = 0;
            return false;
        }

        size = "";
        for (i=0; i<4; i++) {
            mark = ReadB();
            if (mark.length() == 1){
                size = size + "0" + mark;
            } else {
                if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                    size = size + mark;
                } else {
                    return false;
                }
            }
        }
        Height = Integer.parseInt(size, 16);
        if (Height > 0 && Height < 10000) {
        } else {
            Height = 0;
            return false;
        }
        System.out.println("[JPGdec] PNG Res: " + Width + "x" + Height);
        return true;
    }

    /**
     * Jmark is the first byte; after the four-byte check two bytes are skipped, then width and
     * height follow, each two bytes with the low byte first.
     */
    private boolean GetGIFRes(String Jmark) {
        // 47, 49, 46, 38	GIF
         String mark = "";
        String size = "";

        if (!Jmark.startsWith("47")) return false;

    mark = ReadB();
        if (!mark.startsWith("49")) return false;

    mark = ReadB();
        if (!mark.startsWith("46")) return false;

    mark = ReadB();
        if (!mark.startsWith("38")) return false;

    mark = ReadB();
    mark = ReadB();
    mark = ReadB();
        if (mark.length() == 1) {
            size = size + "0" + mark;
        } else {
            if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                size = mark;
            } else {
                return false;
            }
        }

        mark = ReadB();
        if (mark.length() == 1) {
            // The high byte is put in front of the low byte; 40 then 01 gives "0140", which is
            // 320.
            size = "0" + mark + size;
        } else {
            if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                size = mark + size;
            } else {
                return false;
            }
        }

        Width = Integer.parseInt(size, 16);
        if (Width > 0 && Width < 10000) {
        } else {
            Width = 0;
            return false;
        }

        size = "";
    mark = ReadB();
        if (mark.length() == 1) {
            size = size + "0" + mark;
        } else {
            if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                size = mark;
            } else {
                return false;
            }
        }

        mark = ReadB();
        if (mark.length() == 1) {
            size = "0" + mark + size;
        } else {
            if (!mark.startsWith("END") && !mark.startsWith("ERR")) {
                size = mark + size;
            } else {
                return false;
            }
        }
        Height = Integer.parseInt(size, 16);
        if (Height > 0 && Height < 10000) {
        } else {
            Height = 0;
            return false;
        }
        System.out.println("[JPGdec] GIF Res: " + Width + "x" + Height);
        return true;
    }

    /**
     * Returns the next byte as hex text from B2S, END at the end of the data, or ERR if indexing
     * throws.
     */
    String ReadB() {
        try {
            if (this.pointer < this.max) {
                this.pointer++;
                return B2S(this.buffer[this.pointer-1]);
            } else {
                return "END";
            }
        } catch (Exception e) {
            System.out.println("Catch Exp in ReadB: " + e.getMessage());
        }
        return "ERR";
    }

    /**
     * Skips bytes up to the next ff and returns the byte after it, or END/ERR if the data runs
     * out, including when ff is the last byte.
     */
    String sFF() {
        this.buf2 = "";
        while (true) {
            this.buf2 = ReadB();

            // The == test matches because ReadB returns these exact string literals.
            if (this.buf2 == "END" || this.buf2 == "ERR") {
                break;
            }

            if (this.buf2.startsWith("ff")) {
                this.buf2 = ReadB();
                break;
            }
        }
        return this.buf2;
    }

    /**
     * Reads until the buffer is full or the stream ends, since one read may return fewer bytes;
     * max is the count that arrived. If read throws, max keeps its earlier value (0 on a first
     * call), so ReadB returns END at once.
     */
    public void ReadStream(int MaxFileSize) {
        try {
            // A new buffer is made on each call; bytes beyond MaxFileSize are never examined.
            this.buffer = new byte[MaxFileSize];
            // read the buffer sized data from the input stream
            int got = 0;
            int n;
            while (got < buffer.length && (n = this.is.read(buffer, got, buffer.length - got)) > 0) {
                got += n;
            }
            System.out.println("*Done Reading" + got);
            this.max = got;
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so (byte)0xd8 gives "ffffffd8", which is
     * trimmed to "d8"; values 0 to 15 give a single digit, such as "5".
     */
    String B2S(byte b) {
        String s = Integer.toHexString(b);

        if (s.length() > 2) {
            return s.substring(s.length() - 2);
        }
        return s;
    }
}
