/*
 * The file access contract FScontrol hands out: open one path, then list, stream or query it, then
 * close. The methods declared with throws Exception pass errors on to the caller.
 */
package FS;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileSystem
{
    Enumeration list(boolean hidden);
    boolean open(String filename);
    boolean close();
    boolean isDirectory();
    InputStream openInputStream();
    OutputStream openOutputStream();

    // JSR-75 calls we need
    long availableSize() throws Exception;
    boolean create() throws Exception;
    boolean delete() throws Exception;
    boolean exists() throws Exception;
    boolean canRead() throws Exception;
    boolean mkdir() throws Exception;
    long fileSize() throws Exception;
}
