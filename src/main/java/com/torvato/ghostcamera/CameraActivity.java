/*
 * Shows a live camera preview behind a gun overlay, plays the selected gun's sound when the
 * overlay is touched, and takes photos on a background thread. On first run, onCreate stores the
 * screen's pixel height and width through preferences.install. onResume builds a SniperCamera if
 * none exists, registers this activity as the surface callback, and picks hand or scope mode from
 * the selected Sniper. The surface callbacks drive the camera: created attaches the holder,
 * changed records the size and starts the preview, and destroyed releases the camera and nulls it
 * so the next onResume builds a new one. takePicture runs CameraRunnable, which hands itself to
 * the camera as finish handler and then restarts the preview at the recorded size.
 */
package com.torvato.ghostcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvato.ghostcamera.model.Sniper;
import com.torvato.ghostcamera.util.DebugLogger;
import com.torvato.ghostcamera.util.SniperCamera;
import com.torvato.ghostcamera.util.SoundEffect;
import com.torvato.ghostcamera.util.SoundProvider;
import com.torvato.ghostcamera.util.Statistics;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Last surface size reported by surfaceChanged, kept so CameraRunnable.finishHandler can
	 * restart the preview at the same size after a shot.
	 */
	private int                 previewHeight;
	private int                 previewWidth;
	/**
	 * True in hand mode, false in scope mode; setHandMode and setScopeMode keep it in step, and
	 * shot() vibrates only while it is true.
	 */
	private boolean             normalMode;
	private ImageView           sniperGun;
	private ImageView           sniperScope;
	private ImageButton         saveButton;
	private ImageButton         galleryButton;
	private ImageButton         zoomInButton;
	private ImageButton         zoomOutButton;
	private ImageButton         gunsButton;
	public  SurfaceView   		surfaceView;
	public  SurfaceHolder 		surfaceHolder;
	private SniperCamera        camera;
	protected Handler           handler;
	private Context             context;
	private SoundProvider    soundProvider;
    /**
     * Measured size of the gun image, refreshed before each draw; both stay 0 until the first
     * pre-draw pass and are what sniperShot receives.
     */
    private int sniperHeight = 0;
    private int sniperWidth = 0;
    SettingsPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		    getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
        }
		setContentView(R.layout.activity_camera);
		
		DebugLogger.log("camera activity!!");
		
		context = getApplicationContext();
		preferences = SettingsPreferences.getInstance(context);

		// First-run block: the display's pixel height and width are passed to install, with a
		// tracked event before and after so a failed install shows only the first.
		if (!preferences.isInstalled()) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			Statistics.trackEvent(context, "install try");
			preferences.install(height, width);
			soundProvider = new SoundProvider(context);
			soundProvider.soundUp();
			Statistics.trackEvent(context, "install success");
		}

		normalMode = true;
		sniperGun = (ImageView) findViewById(R.id.sniper);
		ViewTreeObserver viewObserver = sniperGun.getViewTreeObserver();
		// Runs before every draw pass, so the stored size follows any layout change; returning
		// true lets the draw go ahead.
		viewObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				sniperHeight = sniperGun.getMeasuredHeight();
				sniperWidth = sniperGun.getMeasuredWidth();
				return true;
			};
		});
		sniperGun.setSoundEffectsEnabled(false);
		// Any touch on the gun or the scope fires shot(); returning false leaves the event
		// unconsumed.
		sniperGun.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					shot();
					return false;
				}}
		);
		
		sniperScope = (ImageView) findViewById(R.id.sniper_scope);
		sniperScope.setSoundEffectsEnabled(false);
		sniperScope.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				shot();
				return false;
			}}
		);
		
		saveButton = (ImageButton) findViewById(R.id.save_button);
		saveButton.setSoundEffectsEnabled(false);
		saveButton.setOnClickListener(new View.OnClickListener() {
			// Plays the button sound first, then takes the picture on a background thread through
			// save().
			@Override public void onClick(final View v) { 
				playButtonSound();
				save(); 
			} 
		});
		
		galleryButton = (ImageButton) findViewById(R.id.gallery_button);
		galleryButton.setSoundEffectsEnabled(false);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) { 
				playButtonSound();
				Intent intent = new Intent(context, GalleryActivity.class);
				startActivity(intent);
			} 
		});
		
		zoomInButton = (ImageButton) findViewById(R.id.zoom_in);
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The zoom buttons are only visible in scope mode, since setScopeMode shows them
				// and setHandMode hides them.
				camera.zoomIn();
			};
		});
		
		zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) { 
				camera.zoomOut();
			} 
		});

		gunsButton = (ImageButton) findViewById(R.id.guns_button);
		gunsButton.setSoundEffectsEnabled(false);
		gunsButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				playButtonSound();
				Intent intent = new Intent(context, GunsActivity.class);
				startActivity(intent);
			} 
		});
		
	}

	@Override
	protected void onResume() {
		DebugLogger.log("camera activity resume!!");
		super.onResume();
		try {
			// The selected index is read once here and used to index availableSnipers for both
			// branches below.
			int selectedSniper = preferences.getSelectedSniper();
			// An existing camera is reused; surfaceDestroyed sets it to null, so a new one is
			// built after the surface has gone away.
			if (camera == null) {
				camera = new SniperCamera(getApplicationContext(), handler);
			}
			surfaceView = (SurfaceView)findViewById(R.id.surface);
			surfaceHolder = surfaceView.getHolder();
			// Before Honeycomb a camera preview surface must be set to the push-buffers type.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				DebugLogger.log("prehoneycomb setType");
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			surfaceHolder.addCallback(this);
			// isDowned chooses hand mode, with the gun image as the overlay background; otherwise
			// scope mode, with the image set as the scope's source.
			if (preferences.availableSnipers[selectedSniper].isDowned) {
                sniperGun.setBackgroundResource(preferences.availableSnipers[selectedSniper].imageResource);
                setHandMode();
			} else {
                sniperScope.setImageResource(preferences.availableSnipers[selectedSniper].imageResource);
				setScopeMode();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * A new SoundEffect is built for every shot from the selected Sniper's sound. The completion
	 * listener is set before playback, the phone vibrates 100 ms only in hand mode, and the shot
	 * is tracked even when the sound fails because tracking sits outside the try.
	 */
	private void shot() {
		try {
			Sniper sniper = preferences.availableSnipers[preferences.getSelectedSniper()];
			SoundEffect soundEffect = new SoundEffect(context, sniper.sound);
			soundEffect.setOnCompletionListener();
			soundEffect.playSound();
			if (normalMode) {
				((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Statistics.trackEvent(context, "shot");
	}
	
	/**
	 * Toggles between the two modes based on normalMode and tracks which mode was entered.
	 */
	private void zoom() {
		if (normalMode) {
			setScopeMode();
			Statistics.trackEvent(context, "scope mode");
		} else {
			setHandMode();
			Statistics.trackEvent(context, "hand mode");
		}
	}
	
	private void setScopeMode() {
		sniperScope.setVisibility(View.VISIBLE);
		sniperGun.setVisibility(View.INVISIBLE);
		zoomInButton.setVisibility(View.VISIBLE);
		zoomOutButton.setVisibility(View.VISIBLE);
		normalMode = false;
		camera.setZoomMode(true);
	}
	
	private void setHandMode() {
		// Zoom is reset to 0 while the camera is still in zoom mode, before setZoomMode(false), so
		// hand mode always shows an unzoomed preview.
		camera.zoomTo(0);
		sniperScope.setVisibility(View.INVISIBLE);
		sniperGun.setVisibility(View.VISIBLE);
		zoomInButton.setVisibility(View.INVISIBLE);
		zoomOutButton.setVisibility(View.INVISIBLE);
		normalMode = true;
		camera.setZoomMode(false);
	}
	
	private void save() {
		Statistics.trackEvent(context, "photo button");
		takePicture();
	}

	@Override
	public void surfaceCreated(SurfaceHolder currentHolder) {
		DebugLogger.log("camera activity surfaceCreated!!");
		try {
			// Only attaches the holder; the preview starts in surfaceChanged once the size is
			// known.
			camera.setPreview(currentHolder);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		DebugLogger.log("camera activity surfaceChanged!!" + h + " x " + w);
		try {
			// Stored before starting the preview so the restart after a picture uses the same
			// size.
			previewHeight = h;
			previewWidth = w;
			camera.startPreview(w, h);	
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugLogger.log("camera activity surfaceDestroyed!!");
		try {
			camera.release();
			// Clearing the field is what makes onResume create a fresh camera when the surface
			// comes back.
			camera = null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public void finishMe() {
		finish();
	}
	
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The picture is taken off the UI thread. A new Handler is created on the calling thread for
	 * each picture, and anything the thread throws is logged and tracked instead of going to the
	 * default handler.
	 */
	public void takePicture() {
		handler = new Handler();
		Thread t = new Thread(new CameraRunnable());
		t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
	        public void uncaughtException(Thread th, Throwable ex) {
	        	Statistics.trackEvent(context, "takepicture error");
	            DebugLogger.log("IMPORTANT - uncaught exception from thread " );
	            DebugLogger.log(ex);
	        }
	    });
		t.start();
	}
	
	/**
	 * Inner class, so it reads the activity's camera and stored sizes. run registers this object
	 * with the camera before sniperShot, so the camera can call finishHandler afterwards to
	 * restart the preview.
	 */
	public class CameraRunnable implements Runnable {

		public void finishHandler() {
			try {
				camera.startPreview(previewWidth, previewHeight);	
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
		@Override
		public void run() {
			try {
				camera.setFinishHandler(this);
	            // Passes the overlay's measured size, which is 0 x 0 if no draw pass has happened
	            // yet.
	            camera.sniperShot(sniperWidth, sniperHeight);
	        } catch (Throwable t) {
	        	t.printStackTrace();
	        }
		}
	}

    @Override
    protected void onPause() {
        super.onPause();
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

    public void playButtonSound() {
        SoundEffect soundEffect = new SoundEffect(preferences.getContext(), R.raw.sound_buttons);
        soundEffect.playSound();
    }

}
