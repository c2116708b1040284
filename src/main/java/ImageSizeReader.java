import java.io.IOException;
import java.io.InputStream;

public final class ImageSizeReader {

    private InputStream input;
    private String lastToken;
    private boolean inImage = false;
    public int height, width;
    public byte data[];
    private int readPos;
    private int dataLength = 0;

    public ImageSizeReader(InputStream input) {
        this.input = input;
        lastToken = "";
        height = 0;
        width = 0;
        readPos = 0;
    }

    /**
     * Sniffs the first bytes for PNG, GIF or JPEG and fills width and height. It returns true only
     * when both lie in 1..9999; otherwise the failing field is reset to 0. Needs loadData() first.
     */
    public final boolean detectResolution(){

	try{
	    String tmpS = "";

	    tmpS = readHexByte(); // ff d8 jpg; 89 50 png; 47 49 gif
	    if (!tmpS.startsWith("ff")) {
		if (tmpS.startsWith("89")) {
		    tmpS = readHexByte(); // 50 png
		    if (!tmpS.startsWith("50"))
			return false;
		    tmpS = readHexByte(); // 4e png
		    if (!tmpS.startsWith("4e"))
			return false;
		    tmpS = readHexByte(); // 47 png
		    if (!tmpS.startsWith("47"))
			return false;
		    // The rest of the signature and the IHDR chunk length are skipped without checks.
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
		    tmpS = readHexByte(); // 52 png
		    if (!tmpS.startsWith("52"))
			return false;
		    String resX = "";
		    // PNG stores width and height as 4 big-endian bytes, e.g. 00 00 01 e0 gives 480.
		    for (int i = 0;i < 4;i++) {
			String tmp2S = readHexByte();
				// Single-digit hex values are zero-padded so every byte adds exactly two digits.
				if (tmp2S.length() == 1)
				    resX += "0"+tmp2S;
				else {
				    if (tmp2S.startsWith("END") || tmp2S.startsWith("ERR")) {
					return false;
				    }
				    resX += tmp2S;
				}
		    }
		    width = Integer.parseInt(resX, 16);
		    if ((width < 1) || (width > 9999)){
			width = 0;
			return false;
		    }

		    resX = "";
		    for (int i = 0;i < 4;i++) {
			String tmp2S = readHexByte();
				if (tmp2S.length() == 1)
				    resX += "0"+tmp2S;
				else {
				    if (tmp2S.startsWith("END") || tmp2S.startsWith("ERR")) {
					return false;
				    }
				    resX += tmp2S;
				}
		    }
		    height = Integer.parseInt(resX, 16);
		    if ((height < 1) || (height > 9999)){
			height = 0;
			return false;
		    }
		    System.out.println("[JPGdec] PNG Res: " + width + "x" + height);
		    return true;

		}
		if (tmpS.startsWith("47")) { // GIF
		    tmpS = readHexByte(); // 49
		    if (!tmpS.startsWith("49"))
			return false;
		    tmpS = readHexByte(); // 46
		    if (!tmpS.startsWith("46"))
			return false;
		    tmpS = readHexByte(); // 38 GIF8(7a/9a)
		    if (!tmpS.startsWith("38"))
			return false;
		    readHexByte(); // 37/39 ("7" or "9")
		    readHexByte(); // 61 ("a")
		    String resX = "";
		    // GIF stores dimensions little-endian, so the second byte is put in front, e.g. 40 01
		    // gives "0140" = 320.
		    tmpS = readHexByte(); // get the width, 2 bytes (right-swapped)
			if (tmpS.length() == 1)
			    resX += "0"+tmpS;
			else {
			    if (tmpS.startsWith("END") || tmpS.startsWith("ERR")) {
				return false;
			    }
			    resX = tmpS;
			}
		    tmpS = readHexByte();
			if (tmpS.length() == 1)
			    resX = "0"+tmpS+resX;
			else {
			    if (tmpS.startsWith("END") || tmpS.startsWith("ERR")) {
				return false;
			    }
			    resX = tmpS+resX;
			}

		    width = Integer.parseInt(resX, 16);
		    if ((width < 1) || (width > 9999)){
			width = 0;
			return false;
		    }

		    resX = "";
		    tmpS = readHexByte(); // get the height, 2 bytes (right-swapped)
			if (tmpS.length() == 1)
			    resX += "0"+tmpS;
			else {
			    if (tmpS.startsWith("END") || tmpS.startsWith("ERR")) {
				return false;
			    }
			    resX = tmpS;
			}
		    tmpS = readHexByte();
			if (tmpS.length() == 1)
			    resX = "0"+tmpS+resX;
			else {
			    if (tmpS.startsWith("END") || tmpS.startsWith("ERR")) {
				return false;
			    }
			    resX = tmpS+resX;
			}
		    height = Integer.parseInt(resX, 16);
		    if ((height < 1) || (height > 9999)){
			height = 0;
			return false;
		    }
		    System.out.println("[JPGdec] GIF Res: " + width + "x" + height);
		    return true;

		}
		return false;
	    }

	    // JPEG must begin ff d8 and then a further ff before markers are scanned.
	    tmpS = readHexByte();
	    if (!tmpS.startsWith("d8"))
		return false;

	    tmpS = readHexByte();
	    if (!tmpS.startsWith("ff"))
		return false;
	    String tmpS2 = "";
	    while (!tmpS2.startsWith("END") && !tmpS2.startsWith("ERR")){
		tmpS2 = skipToMarker();
		if (tmpS2.startsWith("d8")) { //start of image
		    inImage = true;
		    continue;
		}
		if (tmpS2.startsWith("d9")) { //end of image
		    inImage = false;
		    continue;
		}
		// SOF0/1/2 hold precision (1 byte) and then height before width, each 2 big-endian bytes.
		// The three skipped bytes are the segment length and the precision.
		if ((tmpS2.startsWith("c0")) || (tmpS2.startsWith("c1")) || (tmpS2.startsWith("c2"))) { //start of frame
		    // inImage turns true only after a later d8 marker, so a frame inside such a nested
		    // image is ignored until a d9 marker ends it.
		    if (!inImage){
			readHexByte();
			readHexByte();
			readHexByte();
			String resX = "";
			String tmp2S = readHexByte();
			if (tmp2S.length() == 1)
			    resX = "0"+tmp2S;
			else
			    resX = tmp2S;
			tmp2S = readHexByte();
			if (tmp2S.length() == 1)
			    resX += "0"+tmp2S;
			else
			    resX += tmp2S;
			if (resX.startsWith("END") || resX.startsWith("ERR")) {
			    return false;
			}

			height = Integer.parseInt(resX, 16);
			if ((height < 1) || (height > 9999)){
			    height = 0;
			    return false;
			}

			resX = "";
			tmp2S = readHexByte();
			if (tmp2S.length() == 1)
			    resX += "0"+tmp2S;
			else
			    resX += tmp2S;
			tmp2S = readHexByte();
			if (tmp2S.length() == 1)
			    resX += "0"+tmp2S;
			else
			    resX += tmp2S;
			if (resX.startsWith("END") || resX.startsWith("ERR")) {
			    return false;
			}

			width = Integer.parseInt(resX, 16);
			if ((width < 1) || (width > 9999)){
			    width = 0;
			    return false;
			}

			System.out.println("[JPGdec] Res: " + width + "x" + height);
			return true;

		    }

		}

	    }
	    // The scan hit the end of the data without a usable frame.
	    width = 0;
	    height = 0;

	}
	catch(Exception e) {
	    System.out.println("[JPGdec] Catch Exp in GetRes: " + e.getMessage());

	}

        return false;

    }

    /**
     * Returns two lowercase hex digits, or one for values below 0x10; callers pad those. Negative
     * bytes sign-extend, so only the last two digits are kept, e.g. -1 gives "ff". Returns "END"
     * past dataLength.
     */
    private String readHexByte() {
	try{
	    if (readPos < dataLength){
		int i = data[readPos];
		readPos++;
		String tmpStr = Integer.toHexString(i);
		if (tmpStr.length() > 2) {
		    return tmpStr.substring(tmpStr.length() - 2);
		}
		return tmpStr;
	    }
	    else
		return "END";
	}
	catch(Exception e){
	    System.out.println("Catch Exp in ReadB: " + e.getMessage());
	    return "ERR";
	}

    }

    /**
     * Advances to the byte after the next ff and returns it as the marker code, or "END"/"ERR".
     * The loop is left only through the breaks.
     */
    private String skipToMarker(){
        lastToken = "";
        while ((lastToken != "END") || (lastToken != "ERR") || (lastToken != "ff")) {
            lastToken = readHexByte();
            if ((lastToken == "END") || (lastToken == "ERR")) {
                break;
            } else if (lastToken.startsWith("ff")) {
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
	    while (downloaded < size && (count = this.input.read(data, downloaded, size - downloaded)) > 0) {
		downloaded += count;
	    }

	    System.out.println("*Done Reading" + downloaded);
	    dataLength = downloaded;
	} catch (IOException e) {
	    System.out.println(e);
	}

    }

}
