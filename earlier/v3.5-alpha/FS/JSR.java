package FS;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 *          Other implementation,
 *           the JSR-75 implementation
 */
class JSR implements FileSystem {

    /**
     * Null before the first open, after close and after a failed open; only the catching methods
     * check for it.
     */
    private FileConnection connection;

    JSR() {
        System.out.println("########### JSR FS LOADED");
    }

    public boolean close() {
        boolean result = true;
        try {
            // With no open connection this call throws, the catch prints it, and close returns
            // false.
            connection.close();
            connection = null;
        } catch (Exception exception) {
            System.err.println("Close connection failed: " + exception.getMessage());
            result = false;
        }
        return result;
    }

    public boolean open(String filename) {
        boolean result = true;
        try {
            connection = (FileConnection) Connector.open("file:///" + filename);
        } catch (Exception exception) {
            connection = null;
            System.err.println("Open connection '" + filename + "' failed: " + exception.getMessage());
            result = false;
        }
        return result;
    }

    public Enumeration list(boolean showHidden) {
        if (connection != null) {
            try {
                // The * filter matches every entry, and showHidden decides whether hidden entries
                // are included.
                return connection.list("*", showHidden);
            } catch (Exception e) {
                System.err.println("Can't list the directory: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public boolean isDirectory() {
        boolean flag = false;
        if (connection != null) {
            flag = connection.isDirectory();
        }
        return flag;
    }

    public InputStream openInputStream() {
        InputStream input = null;
        if (connection != null) {
            try {
                input = connection.openInputStream();
            } catch (Exception exception) {
                input = null;
                System.out.println("openInputStream failed: " + exception.getMessage());
            }
        }
        return input;
    }

    public OutputStream openOutputStream() {
        OutputStream output = null;
        if (connection != null) {
            try {
                output = connection.openOutputStream();
            } catch (Exception exception) {
                output = null;
                System.out.println("openOutputStream failed: " + exception.getMessage());
            }
        }
        return output;
    }


                                           // JSR-75 publics calls we need
                ////////////////////////////////////////////     ///////////////////////////////////////////

    public boolean create() throws Exception {
        // FileConnection.create returns nothing, so true only means no exception was thrown;
        // delete and mkdir below work the same way.
        connection.create();
        return true;
    }

    public boolean delete() throws Exception {
        connection.delete();
        return true;
    }

    public boolean canRead() throws Exception {
        return connection.canRead();
    }

    public boolean exists() throws Exception {
        return connection.exists();
    }

    public boolean mkdir() throws Exception {
        connection.mkdir();
        return true;
    }

    public long availableSize() throws Exception {
        // Both this and fileSize report a count of bytes taken from the open connection.
        return connection.availableSize();
    }

    public long fileSize() throws Exception {
        return connection.fileSize();
    }

}
