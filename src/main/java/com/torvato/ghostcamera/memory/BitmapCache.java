/*
 * Wraps one Bitmap so it can travel through a Parcel. writeToParcel writes the bitmap as a nested
 * parcelable, CREATOR rebuilds the wrapper through the Parcel constructor, and getBitmap returns
 * whichever bitmap the wrapper holds.
 */
package com.torvato.ghostcamera.memory;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class BitmapCache implements Parcelable {

    private Bitmap bmp;

    public BitmapCache(Bitmap bitmap){
        bmp = bitmap;
    }

    public BitmapCache(Parcel in){
        bmp = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest,
                              int flags) {
        // Written with writeParcelable, as the Parcel constructor reads it back with readParcelable.
        dest.writeParcelable(bmp, flags);
    }

    public void saveBitmap(String bitmapName, Bitmap bitmap){
    }

    public static boolean checkBitmap(String bitmapName){
        return false;
    }

    /**
     * The Parcelable contract reads this static field by name to rebuild single instances and
     * arrays when unparcelling.
     */
    public static final Creator<BitmapCache> CREATOR = new Creator<BitmapCache>(){
        public BitmapCache createFromParcel(Parcel in){
            return new BitmapCache(in);
        }

        public BitmapCache[] newArray(int size) {
            return new BitmapCache[size];
        }
    };

    public Bitmap getBitmap(){
        return bmp;
    }
}
