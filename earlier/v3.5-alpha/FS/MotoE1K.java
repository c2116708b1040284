package FS;

import com.motorola.io.file.FileConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;

/**
 *             this is the implementacion
 *                   for Moto E1000
 */
class  MotoE1K implements FileSystem {

 /**
  * Null until open succeeds, and null again after close or a failed open.
  */
 private FileConnection connection;

MotoE1K() {
System.out.println("###########E1000 FS LOADED");
}//////////////////////////////////////////////////////
     // implementation of the interface

public boolean close() {
          boolean result = true;
try {
               // Throws when nothing is open; the catch turns that into a false result.
               connection.close();
               connection = null;
}catch (Exception exception) {
               System.err.println("Close connection failed: " + exception.getMessage());
               result = false;
}return result;
}

public boolean open(String filename) {
           boolean result = true;
try {
              // If Connector returns a connection of another type, the cast throws
              // ClassCastException, the catch leaves the field null, and open returns false.
              connection = (FileConnection) Connector.open("file:///"+filename);
}catch (Exception exception) {
                            connection = null;
               System.err.println("Open connection '"+filename+"' failed: " + exception.getMessage());
               result = false;
}return result;
}

public Enumeration list(boolean showHidden) {
            if(connection!=null){
try {
           // Lists every entry under the opened path; it returns null when nothing is open or
           // listing fails.
           return connection.list("*", showHidden);
}catch (Exception e) {
                        System.err.println("Can't list the directory: "+e.getMessage());
               return null;
                 }}return null;
}

public boolean isDirectory() {
              boolean flag = false;
              if (connection != null) {
                            flag = connection.isDirectory();
              }return flag;
}

public InputStream openInputStream() {
                InputStream input = null;
                if (connection != null) {
try {
                 input = connection.openInputStream();
}catch (Exception exception) {
                 input = null;
                 System.out.println("openInputStream failed: " + exception.getMessage());
                                    }}return input;
}

public OutputStream openOutputStream() {
                 OutputStream output = null;
                 if (connection != null) {
try {
                  output = connection.openOutputStream();
 }catch (Exception exception) {
                                           output = null;
                   System.out.println("openOutputStream failed: " + exception.getMessage());
 }}return output;
}

                 /////////////////////////////////////////////////////////
                                                   // JSR-75 public calls we need
          //////////////////         //////////////////////////////////////////////////

public boolean create() throws Exception{
                // Unlike the JSR-75 adapter, create, delete and mkdir return what the Motorola
                // connection reports rather than a fixed true.
                return connection.create();
}

public boolean delete() throws Exception{
                return connection.delete();
 	         }

public boolean canRead() throws Exception{
                 return connection.canRead();
}

public boolean exists() throws Exception{
                 return connection.exists();
}

public boolean mkdir() throws Exception{
                 return connection.mkdir();
}

public long availableSize() throws Exception{
                // Any device error or a missing connection reaches the caller as an exception,
                // since nothing here catches it.
                return connection.availableSize();
}

public long fileSize() throws Exception{
                 return connection.fileSize();
}

}
