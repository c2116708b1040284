import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class handers opening and reading text files.
 */
public final class TextFileReader {

    private InputStreamReader reader;
    private InputStream stream;
    /**
     * Passed to PluginFactory to pick the accessor.
     */
    private int type;          // the file system type
    private long size;
    private FileHandle access;

    /**
     * Create a new text file reader.
     */
    public TextFileReader(int type) {
        this.type = type;
        this.size = 0;
    }

    /**
     * Opens a resource file.
     */
    public final int openResource(String filename) {
        try {
            // On a missing resource the stream may be null; what InputStreamReader does then
            // decides whether -9 or 1 is returned.
            this.stream = this.getClass().getResourceAsStream(filename);
            this.reader = new InputStreamReader(this.stream);
            // return without error
            return 1;
        } catch (Exception e) {
            this.reader = null;
            this.stream = null;
            // access is not closed here, only dropped.
            this.access = null;
            // return with error
            return -9;//CANT_READ;
        }
    }

    /**
     * Opens a text file. Filters system and too-large files.
     */
    public final int openFile(String filename) {
        try {
            // Open a new session
            if (this.access != null) {
                // Only the accessor is closed; a stream left open from the last file is replaced
                // without closing.
                this.access.close();   // close previous access
            }
            // createAccessor can return null; open then throws and the catch returns -9.
            this.access = PluginFactory.createAccessor(this.type);
            this.access.open(filename);
            if (!this.access.exists()) {
                this.access.close();
                return -8; // no such file
            }
            // check size
            this.size = this.access.fileSize();
            // Files over 320000 bytes are refused, which also bounds the text readAll collects.
            if (this.size > 320000) // too large
            {
                this.access.close();

                return -10;
            }
            if (!this.access.canRead()) {
                this.access.close();
                return -11;//SYSTEM_FILE;
            }
            // open stream
            this.stream = this.access.openInputStream();
            this.reader = new InputStreamReader(this.stream);
            // return without error
            return 1;//NO_ERROR;
        } catch (Exception e) {
            // error reading file
            if (this.access != null) {
                this.access.close();
            }
            this.reader = null;
            this.stream = null;
            this.access = null;
            // return with error
            return -9;//CANT_READ;
        }
    }

    /**
     * Closes reader and underlying streams
     */
    public final void close() {
        try {
            // Stream closes before reader and accessor; any failure clears all three so close can
            // be called again.
            if (this.stream != null) {
                this.stream.close();
                this.stream = null;
            }
            if (this.reader != null) {
                this.reader.close();
                this.reader = null;
            }
            if (this.access != null) {
                this.access.close();
                this.access = null;
            }
        } catch (Exception ex) {
            this.reader = null;
            this.stream = null;
            this.access = null;
        }
    }

    /**
     * Returns all text in the file.
     */
    public final String readAll() {
        try {
            // Reads to the end of the stream: a read may return fewer chars than asked, multi-byte
            // text has fewer chars than bytes, and a resource has no size.
            StringBuffer text = new StringBuffer((int) this.size);
            char[] buffer = new char[1024];
            int count;
            // read buffer
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } catch (IOException e) {
            return "!!Error reading file!!";
        }
    }

    /**
     * Returns a single line from the file.
     */
    public final String readLine() {
        // Lines longer than 255 bytes are split into several calls.
        byte[] result = new byte[255];
        int resultLength = 0;
        int read = 0;
        try {
            while ((read = stream.read(result, resultLength, 1)) != -1) {
                // The newline is overwritten by the next read rather than kept, so it never ends
                // up in the result. It ends a line, unless it comes first: then it is the rest of
                // the CR LF that ended the last line.
                if (result[resultLength] != (byte) '\n') {
                    resultLength++;
                } else if (resultLength != 0) {
                    break;
                }
                // if resultLength = 255 we have a line wrap
                // if the previous char was EOF we're at the end of file
                if (resultLength == 255 || (resultLength != 0 && (result[resultLength - 1] == -1
                        || result[resultLength - 1] == (byte) '\r'))) {
                    break;
                }
            }
            // Drops the trailing CR or 0xFF byte.
            if (resultLength > 0 && (result[resultLength - 1] == (byte) '\r'
                    || result[resultLength - 1] == -1)) {
                resultLength--;
            }
            // return null at the end of the file or at a 0xFF byte; an empty line gives ""
            if (resultLength == 0 && (read == -1 || result[0] == -1)) {
                return null;
            }
            // return a string of the byte array
            return new String(result, 0, resultLength);
        } catch (Exception e) {
            return null; // return null on read error
        }
    }
}
