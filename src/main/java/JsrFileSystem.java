/*
 * Implements FileHandle with a JSR-75 FileConnection held in one field. open connects to the given
 * name, every other call works on that connection, and close releases it and clears the field.
 * Failures in open, close, list and the two stream openers are caught, printed, and returned as
 * false or null. create, delete, mkdir and fileSize pass IOException on to the caller.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

class JsrFileSystem implements FileHandle 
{
    /**
     * The current connection. It is null before the first open, after a failed open and after
     * close. Methods that use it without a null check need a successful open first.
     */
    private FileConnection file;

    JsrFileSystem() 
    {
	System.out.println("########### JSR FS LOADED");
    }

    public boolean close() 
    {
	boolean result = true;
	try 
        {
	    file.close();
	    file=null;

	} 
        catch (Exception e) 
        {
	    System.err.println("Close connection failed: " + e.getMessage());
	    result=false;
         }
	return result;
    }

    public boolean open(String filename) 
    {
	boolean result = true;
	try 
        {
	    file = (FileConnection) Connector.open("file:///" + filename);
	} 
        catch (Exception e) 
        {
	    file = null;
	    System.err.println("Open connection '" + filename + "' failed: " + e.getMessage());
	    result= false;
	}
        return result;
    }

    public Enumeration list(boolean showHidden) 
    {
        Enumeration ret=null;
	if (file != null) 
        {
	    try 
            {
	        // The "*" filter matches every entry. On failure ret stays null, which is the same
	        // result as having no open connection.
	        ret=file.list("*",showHidden);
	    } 
            catch (Exception e) 
            {
	        System.err.println("Can't list the directory: " + e.getMessage());
	    }
	}
        return ret;
    }

    public boolean isDirectory() 
    {
	boolean result = false;
	if (file != null) {
	    result = file.isDirectory();
	}
	return result;
    }

    public InputStream openInputStream() 
    {
        InputStream ret=null;
	if (file != null) 
        {
	    try 
            {
                ret= file.openInputStream();
	    } 
            catch (Exception e) 
            {
                ret=null;
	        System.out.println("openInputStream failed: " + e.getMessage());
	    }
	}
        return ret;
    }

    public OutputStream openOutputStream() 
    {
        OutputStream ret=null;
	if (file != null)
        {
	    try 
            {
                 ret= file.openOutputStream();
	    } 
            catch (Exception e) 
            {
                ret=null;
	        System.out.println("openOutputStream failed: " + e.getMessage());
	    }
	}
        return ret;
    }

    public boolean create() throws IOException
    {
        file.create();
        // Returns true or throws; a failed create never yields false.
        return true;
    }

    public boolean delete() throws IOException
    {
        file.delete();
        return true;
    }

    public boolean canRead()
    {
        return file.canRead();
    }
    public boolean exists()
    {
        return file.exists();
    }

    public boolean mkdir() throws IOException
    {
        file.mkdir();
        return true;
    }

    public long availableSize()
    {
        return file.availableSize();
    }

    public long fileSize() throws IOException
    {
        return file.fileSize();
    }

}
