/*
 * Loads the newest photos of the "Ghost Photos" bucket from the MediaStore into a grid, shows
 * their thumbnails, and handles tap-to-open and long-press multi-select deletion. getPictures must
 * run first: it keeps the query cursor and fills two maps that the adapter reads.
 * installListWithImages then binds that cursor to the GridView, and addClickListeners supplies the
 * activity that selection and opening need. Selected grid positions collect in imagesToDelete
 * until deleteImages removes their rows in one query. finish detaches the adapter and closes the
 * cursor.
 */
package com.torvato.ghostcamera.memory;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvato.ghostcamera.GalleryActivity;
import com.torvato.ghostcamera.ImageActivity;
import com.torvato.ghostcamera.R;
import com.torvato.ghostcamera.util.DebugLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MediaStorage {
    /**
     * Maps a MediaStore image id to its row position in the last query, e.g. the third row's id
     * maps to 2.
     */
    public Map<Integer,Integer> positionMap;
    /**
     * Maps a row position to the loaded row data; used together with positionMap to go from a
     * cursor id to its thumbnail.
     */
    public Map<Integer,ImageRow> images;
    private GalleryActivity activity;
    private Context context;
    private GridView gallery;
    private Cursor cursor;
    private final ContentResolver contentResolver;
    /**
     * Holds the grid positions selected for deletion, with each position stored as both key and
     * value; it is replaced by an empty map after each delete.
     */
    public Map<Integer,Integer> imagesToDelete = new HashMap<Integer,Integer>();
    /**
     * Caps the query at this many photos through the LIMIT clause in the sort order.
     */
    private final int GALLERY_ITEM_COUNT = 52;

    /**
     * One queried photo: its MediaStore id, file path and a thumbnail bitmap that may be null.
     */
    public class ImageRow {
        public int id;
        public Bitmap bmp;
        public String path;
    }


    public MediaStorage(GridView gallery, Context context) {
        this.images = new HashMap<Integer,ImageRow>();
        this.positionMap = new HashMap<Integer,Integer>();
        this.context = context;
        this.gallery = gallery;
        contentResolver = context.getContentResolver();
    }

    /**
     * Runs the query, then walks every row, optionally decoding a thumbnail per row, and records
     * it in both maps. The cursor is stored in a field for the adapter, so it is left open here.
     */
    public synchronized void getPictures(boolean withThumbs) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.DATA };
        // The LIMIT is appended to the sort clause because the resolver's query takes no separate
        // limit argument, so only the 52 newest photos by date taken come back.
        String BUCKET_ORDER_BY = "datetaken DESC LIMIT " + GALLERY_ITEM_COUNT;
        String SELECTION = "bucket_display_name = ('Ghost Photos')";
        cursor = contentResolver.query(uri, PROJECTION_BUCKET, SELECTION, null,
                BUCKET_ORDER_BY);

        DebugLogger.log("got images with query - " + cursor.getCount());

        // The position counter follows cursor order, so positions match the adapter rows for the
        // same cursor.
        Integer i = 0;

        if (cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            do {
                // Get the field values
                int id = cursor.getInt(idColumn);
                String bucket = cursor.getString(bucketColumn);
                String path = cursor.getString(dataColumn);
                ImageRow image = new ImageRow();
                image.id = id;
                image.path = path;


                // Without thumbnails every row's bmp is null and the grid shows empty images.
                if(withThumbs){
                    Cursor cursorTmp = context.getContentResolver()
                            .query(
                                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                    null,
                                    MediaStore.Images.Thumbnails.IMAGE_ID
                                            + " = " + id + " AND "
                                            + MediaStore.Images.Thumbnails.KIND + " = "
                                            + MediaStore.Images.Thumbnails.MINI_KIND, null, null);

                    // A mini thumbnail row is looked up first; if none exists, a micro thumbnail
                    // is requested from the MediaStore instead.
                    if(cursorTmp.moveToFirst()){
                        int thumbPathColumn = cursorTmp
                                .getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
                        String thumbnailPath = cursorTmp.getString(thumbPathColumn);

                        DebugLogger.log(thumbnailPath);
                        Bitmap bmp = null;
                        try{
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 decodes a quarter of the width and height, so a
                            // 512x384 thumbnail loads as 128x96.
                            options.inSampleSize = 4;
                            bmp = BitmapFactory.decodeFile(thumbnailPath,options);
                            DebugLogger.log("size" + bmp.getWidth());
                            image.bmp = bmp;
                        } catch(Throwable e){
                            image.bmp = null;
                        }
                    }
                    else{
                                image.bmp = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    }
                    cursorTmp.close();
                } else{
                    image.bmp = null;
                }

                positionMap.put(id,i);
                this.images.put(i, image);
                i = i + 1;
            } while (cursor.moveToNext());
        }
    }

    /**
     * getPictures must have run, or the cursor field is still null. The cursor is moved back to
     * the first row before the adapter takes it.
     */
    public void installListWithImages() {
        cursor.moveToFirst();
        CursorAdapter imageAdapter = new GalleryCursorAdapter(context,cursor,0);
        gallery.setAdapter(imageAdapter);
    }

    /**
     * Releases the cursor that getPictures kept, after the grid has let go of it. A load still
     * running is waited for, so its cursor is not closed under it.
     */
    public synchronized void finish() {
        if (gallery != null) {
            gallery.setAdapter(null);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Must be called before any tap, because selection and opening an image both go through the
     * stored activity.
     */
    public void addClickListeners(final GalleryActivity activity) {
        this.activity = activity;
        gallery.setOnItemClickListener(new GalleryOnItemClickListener());
        gallery.setOnItemLongClickListener(new GalleryOnItemLongClickListener());
    }

    /**
     * Toggles a cell's check mark and its position in imagesToDelete, then shows the trash button
     * only while at least one position is selected.
     */
    private void selectImageForDeleting(View view, int position) {
        ImageView img = (ImageView) view.findViewById(R.id.itemCheckBox);
        if(img.getVisibility() == View.VISIBLE){
            imagesToDelete.remove(position);
            img.setVisibility(View.GONE);
        } else{
            imagesToDelete.put(position,position);
            img.setVisibility(View.VISIBLE);
        }

        if(imagesToDelete.size() > 0){
            activity.findViewById(R.id.trash).setVisibility(View.VISIBLE);
        } else{
            activity.findViewById(R.id.trash).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a comma list of MediaStore ids from the selected positions, e.g. positions 0 and 3
     * with ids 17 and 42 give "_id IN (17,42)", and deletes them in one call.
     */
    public void deleteImages(){
        if(imagesToDelete.size() > 0){
            StringBuilder stringBuilder = new StringBuilder();
            Collection<Integer> deleteTmp = imagesToDelete.values();
            int i = 1;
            for(int position : deleteTmp){
                if(i > 1){
                    stringBuilder.append(",");
                }
                stringBuilder.append(images.get(position).id);
                //hiding image now to not wait for it to be removed from db
                View child = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
                if(child != null){
                    child.setVisibility(View.GONE);
                }
                i++;
            }
            String ids = stringBuilder.toString();
            DebugLogger.log(ids);
            int rowsDeleted = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + " IN (" + ids +")", null);
            this.activity.findViewById(R.id.trash).setVisibility(View.GONE);
            imagesToDelete = new HashMap<Integer, Integer>();
        }
    }

    /**
     * Returning true consumes the long press, so no ordinary click follows it.
     */
    private class GalleryOnItemLongClickListener implements GridView.OnItemLongClickListener{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            DebugLogger.log("_id=" + images.get(position).id);
            selectImageForDeleting(view,position);

            return true;
        }
    }

    private class GalleryOnItemClickListener implements GridView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // With nothing selected a tap opens ImageActivity at that position; once a selection
            // exists, taps only toggle selection.
            if(imagesToDelete.size() <= 0){
                Intent i = new Intent(context,ImageActivity.class);
                i.putExtra("position",position);
                activity.startActivity(i);
            } else{
                selectImageForDeleting(view,position);
            }
        }
    }

    /**
     * Binds each cursor row to a grid cell, taking the thumbnail already decoded by getPictures
     * rather than decoding it here.
     */
    private class GalleryCursorAdapter extends CursorAdapter {

        private int count = 0;

        public GalleryCursorAdapter(Context context, Cursor c, int flag) {
            super(context, c, flag);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_image, parent, false);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int idIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            String path = cursor.getString(dataIndex);
            int id = cursor.getInt(idIndex);
            count++;
            // deleteImages hides a deleted photo's cell at once; a reused cell shows its new photo.
            view.setVisibility(View.VISIBLE);

            ImageView imgView = (ImageView) view.findViewById(R.id.thumbImage);
            // The row id is turned into a position through positionMap, and that position gives
            // the ImageRow. An id that getPictures never saw would make this lookup fail.
            Bitmap bmp = images.get(positionMap.get(id)).bmp;
            imgView.setImageBitmap(bmp);
            ImageView selectImg = (ImageView) view.findViewById(R.id.itemCheckBox);

            // Re-applies the check mark from imagesToDelete, because a recycled cell may still
            // show the previous row's mark.
            if(imagesToDelete.containsKey(positionMap.get(id))){
                selectImg.setVisibility(View.VISIBLE);
            } else {
                selectImg.setVisibility(View.GONE);
            }
        }
    }

}
