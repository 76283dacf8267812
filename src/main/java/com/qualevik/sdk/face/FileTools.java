/*
 * Reads and writes whole files as byte arrays, with helpers that resolve the external storage root
 * or the app's private files directory and join a file name onto it. read and write catch failures
 * inside their try blocks and log them instead of throwing, so the IOException in their signatures
 * can only come from closing the stream.
 */
package com.qualevik.sdk.face;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
  
  public static String getExternalStorageFolder() {
    return Environment.getExternalStorageDirectory().getPath();
  }
  
  public static String getInternalStorageFolder(Context context) {
    // Without a context the folder is empty, so writeInternalStorage would then target "/" plus
    // the file name.
    if (context == null) return "";
    
    return context.getFilesDir().getAbsolutePath();
  }
  
  public static byte[] read(String fileName) throws IOException {
    byte[] buffer = null;
    DataInputStream dataIO = null;
    try {
      File file = new File(fileName);
      if (!file.exists()) {
        return null;
      }
      dataIO = new DataInputStream(new FileInputStream(file));
      
      // Reads the whole file in one call sized from its length. A missing file or a short read
      // returns null rather than a partial buffer.
      int fileSize = (int) file.length();
      buffer = new byte[fileSize];
      int read = dataIO.read(buffer, 0, fileSize);
      if (read < fileSize) {
        dataIO.close();
        return null;
      }
    } catch (Exception e) {
      Log.e("DAON", "Files: Read: " + e.getMessage());
    } finally {
      if (dataIO != null) {
        dataIO.close();
      }
    }
    
    return buffer;
  }
  
  public static void writeExternalStorage(String fileName, byte buffer[]) throws IOException {
    write(getExternalStorageFolder() + "/" + fileName, buffer);
  }
  
  public static void writeInternalStorage(Context context, String fileName, byte buffer[]) throws IOException {
    write(getInternalStorageFolder(context) + "/" + fileName, buffer);
  }
  
  
  public static void write(String fileName, byte buffer[]) throws IOException {
    FileOutputStream fileIO = null;
    
    try {
      File path = new File(fileName);
      if (!path.exists()) {
        path.createNewFile();
      }
      
      // Append is false, so existing content is replaced: writing 3 bytes over a 10-byte file
      // leaves 3 bytes.
      fileIO = new FileOutputStream(path, false);
      fileIO.write(buffer);
      fileIO.flush();

    } catch (Exception e) {
      Log.e("DAON", "Files: Write: " + e.getMessage());
    } finally {
      if (fileIO != null) {
        fileIO.close();
      }
    }
  }
}
