/*
 * Holds one working bitmap and edits it in place: decoding from camera bytes at reduced size,
 * rotating, drawing overlay artwork from raw resources, then saving it as a JPEG. Each edit
 * replaces or draws onto the bmp field, so calls build on one another in the order they are made.
 * storeExternalMemory writes the file into Pictures/Ghost Photos and registers it with the
 * MediaStore, which is the bucket MediaStorage lists. Several operations catch out-of-memory
 * failures, log or track them, and leave the previous bitmap in place.
 */
package com.torvato.ghostcamera.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;

import com.torvato.ghostcamera.memory.FileStorage;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapProvider {
    private Bitmap bmp;
    private Context context;
    private final Bitmap.Config bitmapType = Bitmap.Config.ARGB_8888;
    /**
     * Fraction applied to each side by scaleToFitMemory, so one call halves width and height and
     * quarters memory.
     */
    private static float RATIO_PER_SCALE = 0.5f;
    private int scaleQuantity;

    public BitmapProvider(Bitmap bmp, Context context){
        this.context = context;
        // A mutable copy is held, so the passed bitmap can be recycled at once.
        this.bmp = bmp.copy(bitmapType, true);
        bmp.recycle();
    }

    /**
     *  Do best effort to decode bitmap in case image bigger than memory
     * @param bytes encoded image data
     */
    public BitmapProvider(byte[] bytes){

        DebugLogger.log("bitmap constructor");

        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode returns no bitmap but fills outWidth and outHeight.
            bmp = BitmapFactory.decodeByteArray(bytes, 0 ,bytes.length,options);

            int scaleCoefficient = 2;
            int width = options.outWidth;
            int height = options.outHeight;

            DebugLogger.log("made smaller for decoding = " + scaleCoefficient);

            options = new BitmapFactory.Options();
            options.inSampleSize = scaleCoefficient;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = bitmapType;

            bmp  = BitmapFactory.decodeByteArray(bytes, 0 ,bytes.length,options);

        } catch (Exception e) {
            DebugLogger.log(e);
            nextChanceToDecode(4,bytes);
        } catch (Error e) {
            DebugLogger.log(e);
            nextChanceToDecode(4,bytes);
        }
    }

    /**
     * Replaces bmp with a rotated copy; if creating it fails, bmp keeps its old orientation and
     * only an event is tracked.
     */
    public void rotateBitmap(int angle){
        try{
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch( Throwable e){
            Statistics.trackEvent(this.context, "rotate error");
            DebugLogger.log("OutOfMemoryError - rotate");
            e.printStackTrace();
        }

    }

    /**
     * Stretches the overlay to the full photo width and bottom-aligns it, keeping the given
     * aspect. For a 1000x1500 photo and a 500x300 overlay, the height is 1000*300/500 = 600 and
     * the top is 900, so it covers rows 900 to 1500.
     */
    public void mergeWithSniper(int sniperResource, int sniperWidth, int sniperHeight, Context context){

        Bitmap bmp2 = decodeFromResource(context, sniperResource, 1);

        // A zero width or height falls back to the decoded overlay's own size.
        if(sniperHeight == 0 || sniperWidth == 0){
            sniperHeight = bmp2.getHeight();
            sniperWidth = bmp2.getWidth();
        }

        Canvas canvas = new Canvas(bmp);

        DebugLogger.log("bmp size " + bmp.getWidth() + " " + bmp.getHeight());
        DebugLogger.log("bmp2 size " + bmp2.getWidth() + " " + bmp2.getHeight());
        DebugLogger.log("sniper size " + sniperWidth + " " + sniperHeight);

        int newHeight = Math.round((float) (bmp.getWidth() * sniperHeight) / sniperWidth);

        int yPosition = Math.round(bmp.getHeight()-newHeight);

        DebugLogger.log(yPosition + " and new height" + newHeight);

        Rect src = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());

        Rect dst = new Rect(0, yPosition, bmp.getWidth(), yPosition + newHeight);
        canvas.drawBitmap(bmp2, src, dst, null);

        bmp2.recycle();
    }

    /**
     * Scales the overlay to the photo width and centres it vertically. A 1000x1500 photo with an
     * 800x1600 overlay gives height 2000 and an offset of 250, drawing from -250 to 1750 so equal
     * parts are cropped top and bottom. A shorter overlay gives a negative offset and is drawn
     * inset instead.
     */
    public void mergeWithScope(int resource, Context context) {
        DebugLogger.log("mergeWithScope");
        Bitmap bmp2 = decodeFromResource(context, resource, 1);

        Canvas canvas = new Canvas(bmp);

        DebugLogger.log("bmp size " + bmp.getWidth() + " " + bmp.getHeight());
        DebugLogger.log("bmp2 size " + bmp2.getWidth() + " " + bmp2.getHeight());

        int newHeight = Math.round((float) (bmp2.getHeight() * bmp.getWidth()) / bmp2.getWidth());
        int differenceHeight = Math.round((float) (newHeight - bmp.getHeight()) / 2);

        DebugLogger.log("yPosition " + differenceHeight);


        Rect src = new Rect(0, 0, bmp2.getWidth(), bmp2.getHeight());
        Rect dst = new Rect(0, -differenceHeight, bmp.getWidth(), bmp.getHeight() + differenceHeight);
        canvas.drawBitmap(bmp2, src, dst, null);

        bmp2.recycle();
    }

    /**
     * On any failure the resource is decoded again with double the sample size, so the attempts go
     * 1, 2, 4, 8, 16 before giving up and returning null.
     */
    public Bitmap decodeFromResource(Context context, int resource, int scale){

        DebugLogger.log("decoding resource - " + scale);
        Bitmap decodedBitmap = null;

        try{
            FileStorage fileStorage = new FileStorage();
            byte[] data = fileStorage.readRawFile(context, resource);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodedBitmap = BitmapFactory.decodeByteArray(data, 0 ,data.length,options);

            DebugLogger.log("IMPORTANT size in memory - " + data.length);

        } catch(Throwable e){

            Statistics.trackEvent(context, "resource decode scale");

            //don't decode scale too big
            if (scale <= 8) {
                //retry with double the sample size
                decodedBitmap = decodeFromResource(context, resource, scale * 2);
            }
        }
        return decodedBitmap;
    }

    public Bitmap getBitmap(){
        return bmp;
    }

    /**
     * Returns true only when the media is mounted and the compress, write and MediaStore insert
     * all finish without throwing. The file is named "ghost" plus the current milliseconds, with a
     * ".jpg" extension.
     */
    public boolean storeExternalMemory(Context context, int quality){

        boolean stored = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            File externalStorage = BitmapProvider.getAlbumStorageDir();
            FileOutputStream fOut = null;
            try{
                String timeStamp = "ghost"+ Long.toString(System.currentTimeMillis());
                File f=new File(externalStorage,timeStamp+".jpg");
                fOut = new FileOutputStream(f);
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
                fOut.close();
                saveToGallery(context, f, timeStamp);
                stored = true;
            } catch(Throwable e){
                DebugLogger.log("storeExternalMemory" + e.toString());
                Statistics.trackEvent(context, "error store picture");
                if (fOut != null) {
                    try{ fOut.close(); } catch(Throwable closeError){ }
                }
            }
        }
        return stored;
    }

    /**
     * Registers the file with the MediaStore by its absolute path, so it appears in the gallery
     * under the folder name used as its bucket.
     */
    protected void saveToGallery(Context context, File file, String name){

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Ghost Gallery");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        values.put(MediaStore.MediaColumns.DATA,file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        ContentResolver contentResolver =
                context.getContentResolver();

        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , values);

    }

    /**
     * A failed mkdirs is only logged; the File is still returned and a later write into it will
     * fail.
     */
    protected static File getAlbumStorageDir() {

        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Ghost Photos");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                DebugLogger.log("can't create folder");
            }
        }
        return file;
    }

    /**
     * Estimates the decoded size in KB at 4 bytes per pixel, using integer division per side:
     * 4000x3000 at coefficient 2 gives 2000*1500*4/1024, about 11719.
     */
    private long calcBitmapSize(int bmpWidth, int bmpHeight, int scaleCoefficient){

        long size = Math.round(bmpWidth / scaleCoefficient * (bmpHeight / scaleCoefficient) * 4 / 1024.0f);
        DebugLogger.log("bmpsize, size = " + size);
        return size;
    }

    /**
     * Returns KB of headroom: from Honeycomb on, the Java heap limit minus the heap already
     * reserved; before that, the limit minus native heap usage.
     */
    private long calcAvailableMemory(){

        long total = Runtime.getRuntime().maxMemory();
        String type = "JAVA";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            total = total/1024-Runtime.getRuntime().totalMemory()/1024;
        } else{
            total = total/1024-Debug.getNativeHeapAllocatedSize()/1024;
            type = "NATIVE";
        }

        DebugLogger.log("calcAvailableMemory, size = " + total + ", type = " + type);
        return total;
    }

    /**
     * On out of memory the old bitmap is kept, though the log still reports the intended size.
     */
    private void scaleToFitMemory(){

        int newWidth = Math.round(RATIO_PER_SCALE*bmp.getWidth());
        int newHeight = Math.round(RATIO_PER_SCALE*bmp.getHeight());

        try{
            bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight,false);
        }
        catch(OutOfMemoryError e){
            DebugLogger.log("OutOfMemoryError - scale");
            e.printStackTrace();
        }

        DebugLogger.log("scale  = "+ newWidth + "x" + newHeight);
    }

    /**
     * Unlike the first pass, no preferred config is set, so the decoder picks its default.
     */
    private void nextChanceToDecode(int scaleCoefficient, byte[] bytes){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleCoefficient;
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeByteArray(bytes, 0 ,bytes.length,options);

        Statistics.trackEvent(this.context, "decode scale");
    }


    /**
     * After this, getBitmap returns null and any other call that uses bmp would fail.
     */
    public void recycle() {
        bmp.recycle();
        bmp = null;
    }
}
