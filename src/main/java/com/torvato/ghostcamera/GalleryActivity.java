/*
 * Shows the saved pictures in a grid and lets the user delete a selection. Each onResume builds a
 * new MediaStorage on the grid, loads the pictures on a worker thread, and posts
 * threadFinishCallback back through a Handler made on the main thread. The callback hides the
 * loader and shows either the grid, with click listeners and a trash button that confirms deletes,
 * or a tip text. onPause finishes the storage and clears the field. The worker thread also assigns
 * preferences, which the back button's sound uses.
 */
package com.torvato.ghostcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvato.ghostcamera.memory.MediaStorage;
import com.torvato.ghostcamera.util.AdmobProvider;
import com.torvato.ghostcamera.util.DebugLogger;
import com.torvato.ghostcamera.util.SoundEffect;
import com.torvato.ghostcamera.util.Statistics;

import java.util.HashMap;

public class GalleryActivity extends Activity {
	protected GalleryActivity   activity;
	protected Context			context;
	protected GridView  		gallery;
	public 	  MediaStorage 		mediaStorage;

	protected Handler           handler;
	protected ProgressDialog    dialog;
	private ImageButton         backButton;
    private HashMap<Integer, String> images = new HashMap<Integer, String>();
    private SettingsPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// Kept so the anonymous listeners, where this is the listener, can pass the activity to
		// the dialog builder and to addClickListeners.
		activity = this;
		context = getApplicationContext();
		DebugLogger.log("construct");
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setSoundEffectsEnabled(false);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				playButtonSound();
				onBackPressed();
			} 
		});
		installAdmob();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		DebugLogger.log("resume");
		gallery = (GridView) findViewById(R.id.gallery_list);
		mediaStorage = new MediaStorage(gallery, context);
		// The thread loads this storage even if onPause drops the field first.
		final MediaStorage storage = mediaStorage;
		DebugLogger.log("thread start");
		
		// Created on the main thread, so the posted callback runs on the UI thread, where views
		// may be changed.
		handler = new Handler();
	    Thread thread = new Thread(new Runnable() {
	        public void run() {
	        	// preferences is assigned here on the worker thread before the pictures load, not
	        	// in onCreate.
	        	preferences = SettingsPreferences.getInstance(context);
	            storage.getPictures(true);
	            handler.post(new Runnable() { 
	                public void run() {
	                	DebugLogger.log("threadFinishCallback");
	                	threadFinishCallback();
	                }
	            });
	        }
	    });
	    thread.start();
	}

	protected void threadFinishCallback() {
		// The loader is hidden whether the load gives pictures, none, or an error.
		RelativeLayout loader = (RelativeLayout) findViewById(R.id.loader_layout);
		loader.setVisibility(RelativeLayout.GONE);

		try {
	        // A non-empty list shows the grid and hides the tip; an empty one shows the "no
	        // images" tip instead.
	        if (mediaStorage.images.size() > 0) {
	        	((LinearLayout) findViewById(R.id.gallery_layout)).setVisibility(View.VISIBLE);
	        	((RelativeLayout) findViewById(R.id.tip_layout)).setVisibility(View.GONE);
	        	
	        	mediaStorage.installListWithImages();
				mediaStorage.addClickListeners(activity);
				
				ImageView trash = (ImageView) findViewById(R.id.trash);
				trash.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The confirm dialog only opens when at least one image is selected, and
						// the count is checked again when Yes is pressed.
						if (mediaStorage.imagesToDelete.size() > 0) {
							Statistics.trackEvent(context, "delete");
							new AlertDialog.Builder(activity)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.delete_dialog_title)
								.setMessage(R.string.delete_dialog_description)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (mediaStorage.imagesToDelete.size() > 0) {
											mediaStorage.deleteImages();
											Toast.makeText(context, R.string.delete_success_toast, Toast.LENGTH_SHORT).show();
											// The old storage is released, then calling onResume
											// rebuilds it and reloads the grid after the delete.
											mediaStorage.finish();
											onResume();
										}
									}
								})
								.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
						}
					}
				});
	        } else {
	        	RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
	    		TextView tip = (TextView) findViewById(R.id.tip_layout_text);
				tip.setText("no images");
				tipLayout.setVisibility(RelativeLayout.VISIBLE);
	        }
      	} catch (Throwable t) {
      		RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.tip_layout);
      		TextView tip = (TextView) findViewById(R.id.tip_layout_text);
			tip.setText("Problem loading Images");
			tipLayout.setVisibility(RelativeLayout.VISIBLE);
        }
	}
	
	@Override
	protected void onPause() {
		// Releases the storage and clears the field; the worker thread keeps its own reference and
		// can still finish loading.
		if (mediaStorage != null) {
			mediaStorage.finish();
		}
		mediaStorage = null;
		super.onPause();
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        Statistics.trackActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Statistics.trackActivityStop(this);
    }

    /**
     * Plays the button sound through the context held by the shared preferences.
     */
    public void playButtonSound() {
        SoundEffect soundEffect = new SoundEffect(preferences.getContext(), R.raw.sound_buttons);
        soundEffect.playSound();
    }

    /**
     * Loads a banner into admob_container and a popup ad for this screen.
     */
    public void installAdmob() {
        AdmobProvider.loadAdTo(R.id.admob_container, this);
        AdmobProvider.loadPopup(this);
    }

}
