package com.torvato.ghostcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.torvato.ghostcamera.memory.MediaStorage;
import com.torvato.ghostcamera.util.DebugLogger;
import com.torvato.ghostcamera.util.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageActivity extends Activity
{

	private float lastX;
	private ViewFlipper flipper;
	private int currentPosition = 0;
	private MediaStorage mediaStorage;
	private Handler handler;
	private Map<Integer, Boolean> loadedImages = new HashMap<Integer, Boolean>();
	private Context context;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);

		context = this.getApplicationContext();

		try
		{
			Intent intent = getIntent();
			// If the extras are missing, the exception is caught below and the viewer opens at
			// position 0.
			currentPosition = intent.getExtras().getInt("position");
		}
		catch (Throwable ex)
		{
			DebugLogger.log("error getting position");
		}

		mediaStorage = new MediaStorage(null, getApplicationContext());
		handler = new Handler();
		// Reading the picture list can be slow, so it runs off the UI thread. Views are only
		// touched after the result is posted back through the handler.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				mediaStorage.getPictures(false);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						DebugLogger.log("threadFinishCallback");
						threadFinishCallback();
					}
				});
			}
		});
		thread.start();

	}

	@Override
	protected void onPause()
	{

		mediaStorage.finish();

		super.onPause();
	}

	private void threadFinishCallback()
	{

		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		int index = 0;
		for (MediaStorage.ImageRow image : mediaStorage.images.values())
		{
			ImageView imageView = new ImageView(getApplicationContext());
			flipper.addView(imageView, index);
			index++;
		}
		// currentPosition comes from the launching intent and is not range-checked here. If the
		// read failed, it stays 0.
		flipper.setDisplayedChild(currentPosition);
		installButtons();
		loadMoreImages();
	}

	private void installButtons()
	{
		final ImageButton share = (ImageButton) findViewById(R.id.share_button);
		share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The image is looked up by currentPosition as a map key. This relies on the keys
				// of images being the same positions used for the flipper children.
				DebugLogger.log(mediaStorage.images.get(currentPosition).path + " id=" + currentPosition);
				Statistics.trackEvent(context, "share");
				Uri uri = Uri.fromFile(new File(mediaStorage.images.get(currentPosition).path));
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				share.setType("image/png");
				startActivity(Intent.createChooser(share, "Send image using.."));
			}
		});

	}

	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent)
	{
		switch (touchevent.getAction())
		{
			// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN:
		{
			lastX = touchevent.getX();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// Until the picture list has loaded there is nothing to swipe through.
			if (flipper == null) break;
			float currentX = touchevent.getX();

			// if left to right sweep event on screen
			if (lastX < currentX)
			{
				// On the first image a backward swipe does nothing, so currentPosition never goes
				// below 0.
				if (flipper.getDisplayedChild() == 0) break;

				// set the required Animation type to ViewFlipper
				// The Next screen will come in form Left and current Screen
				// will go OUT from Right
				flipper.setInAnimation(this, R.anim.in_from_left);
				flipper.setOutAnimation(this, R.anim.out_to_right);

				// Show prev screen
				flipper.showPrevious();

				// currentPosition is moved by hand to mirror showPrevious/showNext. It has to
				// change in step with the flipper, or share and loading act on the wrong image.
				currentPosition--;
				loadMoreImages();
			}

			// if right to left sweep event on screen
			if (lastX > currentX)
			{
				if (flipper.getDisplayedChild() < mediaStorage.images.size() - 1)

				{
					// set the animation type to ViewFlipper
					flipper.setInAnimation(this, R.anim.in_from_right);
					flipper.setOutAnimation(this, R.anim.out_to_left);

					// Show next screen
					flipper.showNext();

					currentPosition++;
					loadMoreImages();
				}
			}
			break;
		}
		}
		return false;
	}

	/**
	 * Decodes the shown image and its two neighbours so a swipe shows a ready bitmap, and releases
	 * the images that are no longer among them. The bounds checks skip neighbours that fall outside
	 * the list at either end.
	 */
	private void loadMoreImages()
	{
		DebugLogger.log(currentPosition + "");
		for (Integer position : new ArrayList<Integer>(loadedImages.keySet()))
		{
			if (Math.abs(position - currentPosition) > 1)
			{
				((ImageView) flipper.getChildAt(position)).setImageDrawable(null);
				loadedImages.remove(position);
			}
		}
		if (currentPosition >= 0 && currentPosition < mediaStorage.images.size())
			loadImage(currentPosition);
		if (currentPosition - 1 >= 0 && currentPosition - 1 < mediaStorage.images.size())
			loadImage(currentPosition - 1);
		if (currentPosition + 1 >= 0 && currentPosition + 1 < mediaStorage.images.size())
			loadImage(currentPosition + 1);
	}

	/**
	 * Each position is decoded once while it is in reach. Only a successful decode is recorded, so
	 * a failed one is tried again on the next visit.
	 */
	private void loadImage(int position)
	{
		if (loadedImages.get(position) == null)
		{
			DebugLogger.log("loading image " + position);
			try
			{
				DebugLogger.log(mediaStorage.images.get(position).path);
				Bitmap bmp = BitmapFactory.decodeFile(mediaStorage.images.get(position).path);
				((ImageView) flipper.getChildAt(position)).setImageBitmap(bmp);
				loadedImages.put(position, true);
			}
			catch (Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		Statistics.trackActivityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Statistics.trackActivityStop(this);
	}
}
