/*
 * Finds the pixel width and height of a PNG, GIF or JPEG image from its leading bytes. loadData()
 * must run first: it buffers up to a given number of bytes from the stream into data.
 * detectResolution() then walks that buffer through readHexByte(), which turns each byte into a
 * lowercase hex string or the sentinel "END" or "ERR". The format is chosen from the first byte,
 * and the sizes land in the public width and height fields. It returns true only when both were
 * read and fall within 1 to 9999.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ImageSizeReader {

    private InputStream input;
    /**
     * Token from the latest skipToMarker(): the byte after an ff, or END or ERR.
     */
    private String lastToken;
    /**
     * Set between a later d8 and d9 marker, and a frame header met while it is set is skipped.
     */
    private boolean inImage = false;
    public int height, width;
    /**
     * Filled by loadData(), and only the first dataLength bytes are read.
     */
    public byte data[];
    /**
     * Next index readHexByte() consumes; it only ever advances, shared by every format branch.
     */
    private int readPos;
    private int dataLength = 0;

    public ImageSizeReader(InputStream input) {
        this.input = input;
        lastToken = "";
        height = 0;
        width = 0;
        readPos = 0;
    }

    public final boolean detectResolution(){

	try{
	    String mark = "";

	    // Dispatches on the first byte: ff goes to the JPEG path below, 89 to PNG, 47 to GIF, and
	    // anything else returns false.
	    mark = readHexByte(); // ff d8 jpg; 89 50 png; 47 49 gif
	    if (!mark.startsWith("ff")) {
		if (mark.startsWith("89")) {
		    mark = readHexByte(); // 50 png
		    if (!mark.startsWith("50"))
			return false;
		    mark = readHexByte(); // 4e png
		    if (!mark.startsWith("4e"))
			return false;
		    mark = readHexByte(); // 47 png
		    if (!mark.startsWith("47"))
			return false;
		    // Skips the rest of the eight-byte signature and the four length bytes, then checks
		    // only the fourth type byte.
		    readHexByte(); // 0d png
		    readHexByte(); // 0a png
		    readHexByte(); // 1a png
		    readHexByte(); // 0a png
		    readHexByte(); // chunk length png
		    readHexByte(); // chunk length png
		    readHexByte(); // chunk length png
		    readHexByte(); // chunk length png
		    readHexByte(); // ihdr png
		    readHexByte(); // ihdr png
		    readHexByte(); // ihdr png
		    mark = readHexByte(); // 52 png
		    if (!mark.startsWith("52"))
			return false;
		    String size = "";
		    // Width is four big-endian bytes, and one-digit strings are padded so each byte adds
		    // two digits: 00 00 01 40 gives "00000140", which is 320.
		    for (int i = 0;i < 4;i++) {
			String hexByte = readHexByte();
				if (hexByte.length() == 1)
				    size += "0"+hexByte;
				else {
				    if (hexByte.startsWith("END") || hexByte.startsWith("ERR")) {
					return false;
				    }
				    size += hexByte;
				}
		    }
		    width = Integer.parseInt(size, 16);
		    // An out-of-range value resets the field and fails, but a valid width stays set even
		    // if height later fails.
		    if ((width < 1) || (width > 9999)){
			width = 0;
			return false;
		    }

		    size = "";
		    for (int i = 0;i < 4;i++) {
			String hexByte = readHexByte();
				if (hexByte.length() == 1)
				    size += "0"+hexByte;
				else {
				    if (hexByte.startsWith("END") || hexByte.startsWith("ERR")) {
					return false;
				    }
				    size += hexByte;
				}
		    }
		    height = Integer.parseInt(size, 16);
		    if ((height < 1) || (height > 9999)){
			height = 0;
			return false;
		    }
		    System.out.println("[JPGdec] PNG Res: " + width + "x" + height);
		    return true;

		}
		if (mark.startsWith("47")) { // GIF
		    mark = readHexByte(); // 49
		    if (!mark.startsWith("49"))
			return false;
		    mark = readHexByte(); // 46
		    if (!mark.startsWith("46"))
			return false;
		    mark = readHexByte(); // 38 GIF8(7a/9a)
		    if (!mark.startsWith("38"))
			return false;
		    readHexByte(); // 37/39 ("7" or "9")
		    readHexByte(); // 61 ("a")
		    String size = "";
		    // GIF stores each size low byte first, so the second byte is prepended: 40 01 becomes
		    // "0140", which is 320.
		    mark = readHexByte(); // get the width, 2 bytes (right-swapped)
			if (mark.length() == 1)
			    size += "0"+mark;
			else {
			    if (mark.startsWith("END") || mark.startsWith("ERR")) {
				return false;
			    }
			    size = mark;
			}
		    mark = readHexByte();
			if (mark.length() == 1)
			    size = "0"+mark+size;
			else {
			    if (mark.startsWith("END") || mark.startsWith("ERR")) {
				return false;
			    }
			    size = mark+size;
			}

		    width = Integer.parseInt(size, 16);
		    if ((width < 1) || (width > 9999)){
			width = 0;
			return false;
		    }

		    size = "";
		    mark = readHexByte(); // get the height, 2 bytes (right-swapped)
			if (mark.length() == 1)
			    size += "0"+mark;
			else {
			    if (mark.startsWith("END") || mark.startsWith("ERR")) {
				return false;
			    }
			    size = mark;
			}
		    mark = readHexByte();
			if (mark.length() == 1)
			    size = "0"+mark+size;
			else {
			    if (mark.startsWith("END") || mark.startsWith("ERR")) {
				return false;
			    }
			    size = mark+size;
			}
		    height = Integer.parseInt(size, 16);
		    if ((height < 1) || (height > 9999)){
			height = 0;
			return false;
		    }
		    System.out.println("[JPGdec] GIF Res: " + width + "x" + height);
		    return true;

		}
		return false;
	    }

	    mark = readHexByte();
	    if (!mark.startsWith("d8"))
		return false;

	    mark = readHexByte();
	    if (!mark.startsWith("ff"))
		return false;
	    String marker = "";
	    // Scans marker by marker until the buffer runs out, and reaching END without a frame
	    // header zeroes both sizes and returns false.
	    while (!marker.startsWith("END") && !marker.startsWith("ERR")){
		marker = skipToMarker();
		if (marker.startsWith("d8")) { //start of image
		    inImage = true;
		    continue;
		}
		if (marker.startsWith("d9")) { //end of image
		    inImage = false;
		    continue;
		}
		// c0, c1 and c2 frame headers are read alike: after two length bytes and one precision
		// byte come height then width, each two big-endian bytes.
		if ((marker.startsWith("c0")) || (marker.startsWith("c1")) || (marker.startsWith("c2"))) { //start of frame
		    if (!inImage){
			readHexByte();
			readHexByte();
			readHexByte();
			String size = "";
			String hexByte = readHexByte();
			if (hexByte.length() == 1)
			    size = "0"+hexByte;
			else
			    size = hexByte;
			hexByte = readHexByte();
			if (hexByte.length() == 1)
			    size += "0"+hexByte;
			else
			    size += hexByte;
			// This catches END or ERR only in the first byte. One in the second byte gives a
			// string like "05END" that parseInt rejects, and the outer catch turns that into
			// false.
			if (size.startsWith("END") || size.startsWith("ERR")) {
			    return false;
			}

			height = Integer.parseInt(size, 16);
			if ((height < 1) || (height > 9999)){
			    height = 0;
			    return false;
			}

			size = "";
			hexByte = readHexByte();
			if (hexByte.length() == 1)
			    size += "0"+hexByte;
			else
			    size += hexByte;
			hexByte = readHexByte();
			if (hexByte.length() == 1)
			    size += "0"+hexByte;
			else
			    size += hexByte;
			if (size.startsWith("END") || size.startsWith("ERR")) {
			    return false;
			}

			width = Integer.parseInt(size, 16);
			if ((width < 1) || (width > 9999)){
			    width = 0;
			    return false;
			}

			System.out.println("[JPGdec] Res: " + width + "x" + height);
			return true;

		    }

		}

	    }
	    width = 0;
	    height = 0;

	}
	catch(Exception e) {
	    System.out.println("[JPGdec] Catch Exp in GetRes: " + e.getMessage());

	}

        return false;

    }

    private String readHexByte() {
	try{
	    // Past dataLength this returns END, and before any loadData() dataLength is 0, so the
	    // first read already ends.
	    if (readPos < dataLength){
		int i = data[readPos];
		readPos++;
		// Bytes are signed, so 0xd8 arrives as -40 and toHexString gives "ffffffd8", cut to "d8".
		// Values below 16 give one digit such as "5", which the callers pad.
		String hex = Integer.toHexString(i);
		if (hex.length() > 2) {
		    return hex.substring(hex.length() - 2);
		}
		return hex;
	    }
	    else
		return "END";
	}
	catch(Exception e){
	    System.out.println("Catch Exp in ReadB: " + e.getMessage());
	    return "ERR";
	}

    }

    private String skipToMarker(){
        lastToken = "";
        while ((lastToken != "END") || (lastToken != "ERR") || (lastToken != "ff")) {
            lastToken = readHexByte();
            // Comparing with == matches END and ERR because readHexByte() returns those literals
            // themselves.
            if ((lastToken == "END") || (lastToken == "ERR")) {
                break;
            } else if (lastToken.startsWith("ff")) {
                // The byte after an ff is the marker code the caller dispatches on.
                lastToken = readHexByte();
                break;
            }
        }
        return lastToken;
    }

    /**
     * Reads until data holds size bytes or the stream ends, since one read() may return fewer;
     * dataLength is the count that arrived.
     */
    public final void loadData(int size){
	try {
	    data = new byte[size];
	    int downloaded = 0;
	    int count;
	    // Stops once size bytes have arrived or read() returns 0 or -1.
	    while (downloaded < size && (count = this.input.read(data, downloaded, size - downloaded)) > 0) {
		downloaded += count;
	    }

	    System.out.println("*Done Reading" + downloaded);
	    // If read() throws, this line is skipped and dataLength keeps its earlier value.
	    dataLength = downloaded;
	} catch (IOException e) {
	    System.out.println(e);
	}

    }

}
