package Core;

import com.motorola.io.file.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;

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
				fc.close();
			// Any connection left from an earlier call is closed first, so one reader holds at
			// most one file connection.
			fc = (FileConnection)Connector.open("file:///"+fileName);
			if(!fc.exists()) {
				fc.close();
				return -8;
			}
			fileSize = fc.fileSize();
			if(fileSize > MAXSIZE) {
				fc.close();
				return -10;
			}
			if(!fc.canRead()) {
				fc.close();
				return -11;
			}
			is = fc.openInputStream();
			dis = new InputStreamReader(is);
			return 1;
		} catch (Exception e) {
			try {
				if (fc != null)
					fc.close();
			} catch (Exception e2) {
			}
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
				fc.close();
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
			// Reads to the end of the stream: a read may return fewer chars than asked, multi-byte
			// text has fewer chars than bytes, and a JAR file has no recorded size.
			StringBuffer ans = new StringBuffer((int)fileSize);
			char[] buf = new char[1024];
			int n;
			while ((n = dis.read(buf)) != -1)
				ans.append(buf, 0, n);
			return ans.toString();
		} catch (IOException e) {
			return "!!Error reading file!!";
		}
	}

	public String Readln() {
		byte[] buf = new byte[255];
		int count = 0;
		int got = 0;

		try {
			// Reads one byte at a time so nothing past the line end is consumed. LF (10) is never
			// stored; a line ends at CR (13), at a LF that is not the first byte (a first one is
			// the rest of the last line's CR LF), a -1 byte, 255 bytes or end of stream.
			while ((got = is.read(buf, count, 1)) != -1) {
				if (buf[count] != 10)
					count++;
				else if (count != 0)
					break;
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
			// End of stream and a -1 byte give null; an empty line gives "".
			if (count == 0 && (got == -1 || buf[0] == -1)) return null;

			return new String(buf, 0, count);
		} catch (Exception e) {
			return null;
		}
	}
}
