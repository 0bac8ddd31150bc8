/*
 * Moves bitmaps to and from raw bytes through a pooled Parcel, and loads an app raw resource into
 * a byte array. Every Parcel obtained here is recycled before the method returns, whether or not
 * the work succeeded.
 */
package com.torvato.ghostcamera.memory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStorage {

    public Bitmap readBitmapFile(String name){
        Parcel parcel = Parcel.obtain();
        byte[] data = null;

        try {
            File f = null;
            FileInputStream fin = new FileInputStream(f);
            data = new byte[(int) f.length()];
            fin.read(data);
            fin.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Bitmap bmp = null;
        // Decoding is attempted only when bytes were actually read; otherwise the method returns
        // null.
        if(data != null){
            parcel.unmarshall(data,0,data.length);
            bmp = Bitmap.CREATOR.createFromParcel(parcel);
        }
        parcel.recycle();
        return bmp;
    }

    public void writeBitmapToFile(String name,Bitmap bmp){
        Parcel parcel = Parcel.obtain();
        try {
            // The bitmap is flattened with its own writeToParcel, and marshall turns the parcel
            // into the bytes written out.
            bmp.writeToParcel(parcel,0);
            File f = null;
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(parcel.marshall());
            fos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        parcel.recycle();
    }

    public byte[]  readRawFile(Context context, int resourceId)
    {
        InputStream inStream = context.getResources().openRawResource(resourceId);
        byte[] data = null;
        try
        {
            // The buffer is sized from available() and filled by a single read; if available()
            // throws, the method returns null.
            data = new byte[inStream.available()];
            inStream.read(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }
}
