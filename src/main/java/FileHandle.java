/*
 * Declares file operations on a single opened name: open binds the name, the queries, stream
 * openers and create, delete and mkdir act on it, and close releases it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileHandle
{
    boolean open(String filename);
    boolean close();
    Enumeration list(boolean showHidden);
    boolean isDirectory();
    InputStream openInputStream();
    OutputStream openOutputStream();
    boolean create() throws IOException;
    boolean delete() throws IOException;
    long fileSize() throws IOException;
    long availableSize();
    boolean exists();
    boolean mkdir() throws IOException;
    boolean canRead() throws IOException;
}
