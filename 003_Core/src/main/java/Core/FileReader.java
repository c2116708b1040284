package Core;

import com.motorola.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Reads a skin or text file either from the JAR or from the device file system. Status codes: 1
 * opened, -8 missing, -9 open failed, -10 larger than MAXSIZE bytes, -11 not readable.
 */
public class FileReader {

	private InputStreamReader dis;
	private InputStream is;
	private FileConnection fc;
	private long fileSize;
	private static final long MAXSIZE = 320000;	

	public FileReader() {
		fileSize = 0;
	}
	
	public FileReader(String fileName) {
	}

	public int openJarFile(String fileName) {
		try {
			is = getClass().getResourceAsStream(fileName);
			dis = new InputStreamReader(is);
			return 1;
		} catch (Exception e) {
			dis = null;
			is = null;
			fc = null;
			return -9;
		}
	}
	
	public int openFile(String fileName) {
		try {
			if(fc != null)
				((Connection)fc).close();
			// Any connection left from an earlier call is closed first, so one reader holds at
			// most one file connection.
			fc = (FileConnection)Connector.open("file:///"+fileName);
			if(!fc.exists()) {
				((Connection)fc).close();
				return -8;
			}
			fileSize = fc.fileSize();
			if(fileSize > MAXSIZE) {
				((Connection)fc).close();
				return -10;
			}
			if(!fc.canRead()) {
				((Connection)fc).close();
				return -11;
			}
			is = ((InputConnection)fc).openInputStream();
			dis = new InputStreamReader(is);
			return 1;
		} catch (Exception e) {
			dis = null;
			is = null;
			fc = null;
			return -9;
		}
	}

	public void closeFile() {
		try {
			if(is != null) {
				is.close();
				is = null;
			}
			if(dis != null) {
				dis.close();
				dis = null;
			}
			if(fc != null) {
				((Connection)fc).close();
				fc = null;
			}
		} catch (Exception e) {
			dis = null;
			is = null;
			fc = null;
		}
	}

	public String getAsString() {
		try {
			// Sized from the byte count recorded by openFile, so one char per byte; after
			// openJarFile fileSize stays at its earlier value, 0 for a new reader.
			char[] ans = new char[(int)fileSize];
			dis.read(ans);
			return String.valueOf(ans);
		} catch (IOException e) {
			return "!!Error reading file!!";
		}
	}

	public String Readln() {
		byte[] buf = new byte[255];
		int count = 0;

		try {
			// Reads one byte at a time so nothing past the line end is consumed. LF (10) is never
			// stored; a line ends at CR (13), a -1 byte, 255 bytes or end of stream.
			while (is.read(buf, count, 1) != -1) {
				if (buf[count] != 10)
					count++;
				if (count == 255)
					break;
				if ((count != 0) && ((buf[count - 1] == 13) || (buf[count - 1] == -1))) {
					break;
				}
			}
			if (count > 0) {
				// Drops the terminating CR so callers get only the text.
				if ((buf[count - 1] == 13) || (buf[count - 1] == -1))  count--;
			}
			// An empty line and end of stream both give null, so callers stop at the first blank
			// line.
			if (count == 0) return null;

			return new String(buf, 0, count);
		} catch (Exception e) {
			return null;
		}
	}
}
