package com.motorola.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Connection to a file or directory.
 */
public interface FileConnection 
extends
        InputConnection,
        OutputConnection
{ 
		/** free space of the file system */
        long availableSize();
        /** total size of the file system */
        long totalSize();
        
        /** used space of the file system */
        long usedSize();

        /**
         * Size of the directory contents; includeSubDirs decides whether nested folders are
         * counted.
         */
        long directorySize(boolean includeSubDirs) throws IOException;
        /** lists the folders and files of the path */
        Enumeration list() throws IOException;
        /** lists the folders and files of the path */
        Enumeration list(String startPattern, boolean includeHidden) throws IOException;

        /** whether the target is a directory */
        boolean isDirectory();

        /** whether the target exists */
        boolean exists();

        /** creates the file */
        boolean create() throws SecurityException;
        /**
         * Size of the target file itself, unlike the file system totals above.
         */
        long fileSize() throws IOException;
        /**
         * These attribute calls throw IOException when the attribute cannot be read or changed.
         */
        void    setReadable(boolean readable) throws IOException;
        void    setWriteable(boolean writeable) throws IOException;
        void    setHidden(boolean hidden) throws IOException;
        boolean canRead() throws IOException;
        boolean canWrite() throws IOException;
        boolean isHidden() throws IOException;

        /**
         * Takes a new name for the target, not a full path.
         */
        void    rename(String newName) throws IOException;
        String getPath();
        String getURL();
        /** time of the last modification */
        long lastModified();
        /** deletes the target */
        boolean delete();

        /**
         * Creates the directory named by the connection's path.
         */
        boolean mkdir();
}
