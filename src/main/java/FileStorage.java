import com.motorola.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

/**
 * Wraps one FileConnection at a time; open() replaces it and close() releases it. Methods from
 * create() down dereference the connection directly, so they need a successful open() first.
 */
class FileStorage implements FileHandle {

    /**
     * The only state: null before the first open(), after a failed open() and after a successful
     * close().
     */
    private FileConnection connection;

    FileStorage() {
	System.out.println("###########E1000 FS LOADED");
    }

    public final boolean close() {

        // With no connection held, the close call throws NullPointerException, the catch turns
        // that into false, and on any failure the field keeps its value.
        boolean result = true;

        try {
            connection.close();
            connection = null;
        }
        catch (Exception exception) {
            System.err.println("Close connection failed: " + exception.getMessage());
            result = false;
        }

        return result;

    }

    public final boolean open(String filename) {

	boolean result = true;

        try {
            connection = (FileConnection) Connector.open("file://" + "/" + filename);
        }
        catch (Exception exception) {
            // Clearing the field makes list(), isDirectory() and the stream methods report nothing
            // rather than act on an earlier connection.
            connection = null;
            System.err.println("Open connection '" + filename + "' failed: " + exception.getMessage());
            result = false;
        }

        return result;

    }

    public final Enumeration list(boolean hidden) {

        if (connection != null) {
            try {
                // The "*" filter matches every entry, and hidden decides whether hidden entries
                // are included.
                return connection.list("*", hidden);
            }
            catch (Exception exception) {
                System.err.println("Can't list the directory: " + exception.getMessage());
                return null;
            }
        }

	return null;

    }

    public final boolean isDirectory() {

        boolean result = false;

        // Without a connection every path reports as not a directory.
        if (connection != null) {
            result = connection.isDirectory();
        }

	return result;

    }

    public final InputStream openInputStream() {

        InputStream inputStream = null;

        // A null result means either no connection or a failed open, and callers can't tell which
        // from the result.
        if (connection != null)
        {
            try {
		inputStream = connection.openInputStream();
            }
            catch (Exception exception) {
                inputStream = null;
                System.out.println("openInputStream failed: " + exception.getMessage());
            }
        }

        return inputStream;

    }

    public final OutputStream openOutputStream() {

        OutputStream outputStream = null;

        if (connection != null)
        {
            try {
		outputStream = connection.openOutputStream();
            }
            catch (Exception exception) {
                outputStream = null;
                System.out.println("openOutputStream failed: " + exception.getMessage());
            }
        }

        return outputStream;

    }
    public final boolean create() {
	return connection.create();
    }

    public final boolean delete() {
	return connection.delete();
    }

    /**
     * canRead() and fileSize() pass the connection's IOException to the caller, while the other
     * pass-throughs declare none.
     */
    public final boolean canRead() throws IOException {
	return connection.canRead();
    }

    public final boolean exists() {
	return connection.exists();
    }

    public final boolean mkdir() {
	return connection.mkdir();
    }

    public final long availableSize() {
	return connection.availableSize();
    }

    public final long fileSize() throws IOException {
	return connection.fileSize();
    }



}
