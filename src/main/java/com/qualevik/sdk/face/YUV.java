/*
 * Holds a frame as an NV21 byte array with its width and height, built either from a raw buffer
 * already in that layout or by encoding a Bitmap. The Y plane takes the first width*height bytes,
 * and interleaved V,U pairs follow, one pair per 2x2 block. toBitmap, toGrayscale and compress all
 * read data in that layout. toBitmap converts each pixel directly, while toJPEG builds its Bitmap
 * through a lossy JPEG round trip.
 */
package com.qualevik.sdk.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class YUV {
  private byte data[] = null;
  private int width = 0;
  private int height = 0;
  
  public YUV(byte rawBuffer[], int frameWidth, int frameHeight) {
    try {
      // Copies the caller's buffer so later changes to it do not reach this frame. If the copy
      // cannot be allocated, the buffer is shared instead.
      data = new byte[rawBuffer.length];
      System.arraycopy(rawBuffer, 0, data, 0, rawBuffer.length);
    } catch (OutOfMemoryError oom) {
      data = rawBuffer;
    }
    width = frameWidth;
    height = frameHeight;
  }
 
  public YUV(Bitmap bitmap) {
    width = bitmap.getWidth();
    height = bitmap.getHeight();
    loadFromBitmap(bitmap);
  }

  public int getWidth() {
    return width;
  }
  public int getHeight() {
    return height;
  }
  
  public byte[] getData() {
    return data;
  }
  
  private void loadFromBitmap(Bitmap bitmap) {
    int[] argb = new int[width * height];
    bitmap.getPixels(argb, 0, width, 0, 0, width, height);
    // NV21 needs 1.5 bytes per pixel, e.g. 640x480 gives 307200 Y bytes plus 153600 VU bytes; an
    // odd side still gets a VU pair for its last half block.
    data = new byte[width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)];
    encodeYuv(data, argb, width, height);
  }
  
  private void encodeYuv(byte[] yuv, int[] argb, int width, int height) {
    final int frameSize = width * height;
    int yIndex = 0, uvIndex = frameSize;
    int R, G, B, Y, U, V;
    int index = 0;
    
    for (int j = 0; j < height; j++) {
        for (int i = 0; i < width; i++) {
            R = (argb[index] & 0xff0000) >> 16;
            G = (argb[index] & 0xff00) >> 8;
            B = (argb[index] & 0xff) >> 0;
 
            // well known RGB to YUV algorithm
            Y = ( (  66 * R + 129 * G +  25 * B + 128) >> 8) +  16;
            U = ( ( -38 * R -  74 * G + 112 * B + 128) >> 8) + 128;
            V = ( ( 112 * R -  94 * G -  18 * B + 128) >> 8) + 128;
 
            // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
            //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
            //    pixel AND every other scanline.
            yuv[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
            // Chroma is written only on even rows at even running pixel indexes, storing V before
            // U as NV21 expects.
            if (j % 2 == 0 && index % 2 == 0) {
                yuv[uvIndex++] = (byte)((V < 0) ? 0 : ((V > 255) ? 255 : V));
                yuv[uvIndex++] = (byte)((U < 0) ? 0 : ((U > 255) ? 255 : U));
            }
 
            index++;
        }
    }
  }

  public Bitmap toBitmap() {
    int[] argb = new int[width * height];
    int argbPos = 0;
    for(int j = 0; j < height; j++) {
      int yPos = j * width;
      for(int i = 0; i < width; i++) {
        // NV21: V comes first in each interleaved pair
        int v = (j >> 1) * width + (i & ~1);
        int u = v + 1;
        
        int Y = (int) data[yPos + i];
        int U = data[width * height + u] & 0xff;
        int V = data[width * height + v] & 0xff;
           
        // Masking turns the signed byte back into 0..255 before the offset of 16 is removed. The
        // factor 1.164 rescales video-range luma, so Y 235 with neutral chroma gives about 254 for
        // each channel.
        float y = (Y & 255) - 16;
          
        int R = (int) ((1.164f * y + 1.596f * (V - 128)));
        int G = (int) ((1.164f * y - 0.813f * (V - 128) - 0.391f * (U - 128)));
        int B = (int) ((1.164f * y + 2.018f * (U - 128)));
          
        if (R < 0) R = 0;
        else if (R > 255) R = 255;
        if (G < 0) G = 0;
        else if (G > 255) G = 255;
        if (B < 0) B = 0;
        else if (B > 255) B = 255;
          
        argb[argbPos++] = 0xff000000 | (R << 16) | (G << 8) | B;
      }
    }
    
    return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
  }
  
  /**
   * Uses only the Y plane, copying each luma byte into R, G and B with full alpha.
   */
  public Bitmap toGrayscale() {
    int[] argb = new int[width * height];
    
    final int frameSize = width * height;
   
    for (int pixel = 0; pixel < frameSize; pixel++) {
      int luminance = data[pixel] & 0xFF;
      argb[pixel] = 0xff000000 | (luminance << 16) | (luminance << 8) | luminance;
    }
    
    return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
  }
  
  public byte[] compress(int quality) {
    // Quality goes to compressToJpeg, which accepts 0 to 100. The null strides let YuvImage derive
    // them from the width.
    YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
    Rect rect = new Rect(0, 0, width, height);
    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    yuvimage.compressToJpeg(rect, quality, outStream);
    return outStream.toByteArray();
  }

  public Bitmap toJPEG(int quality) {
    byte[] jpeg = compress(quality);
    
    return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
  }
  
}
