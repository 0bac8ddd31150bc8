/*
 * Keeps the app's settings in a private SharedPreferences file behind one shared instance: a fixed
 * list of Sniper entries, the selected index and the back camera's picture size. install opens the
 * camera, picks a picture size for the given screen size, stores it as "height x width" text and
 * then sets the isInstalled flag. refreshData rebuilds the cached fields from that text, and the
 * constructor calls it only once isInstalled is true. The simpleSave overloads write straight
 * through with commit, while save also reloads the cached fields.
 */
package com.torvato.ghostcamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.torvato.ghostcamera.model.Sniper;
import com.torvato.ghostcamera.util.DebugLogger;

import java.util.List;

public class SettingsPreferences
{

	public final static String LOG_TAG = "ghost logic";
	
	public static final String SHORTCUT_NAME = "Ghost";
	
	public static final String ALBUM_NAME = "Ghost Photos";
	public final Sniper[] availableSnipers = new Sniper[] {
		new Sniper("Young Girl Ghost", R.raw.ghost_young_girl, R.raw.icon_young_girl, R.raw.sound_scary2, true),
		new Sniper("Ghost Hands", R.raw.ghost_hands, R.raw.icon_hands, R.raw.sound_scary3, true),
		new Sniper("Ghost Mask", R.raw.ghost_mask, R.raw.icon_mask, R.raw.sound_laugh2, false),
		new Sniper("Stanging Ghost Girl", R.raw.ghost_girl_standing, R.raw.icon_standing, R.raw.sound_scary2, true),
		new Sniper("Dark Lost Girl", R.raw.ghost_dark_girl, R.raw.icon_lost_girl, R.raw.sound_tick, false),
		new Sniper("Skeleton Ghost", R.raw.ghost_skeleton, R.raw.icon_skeleton, R.raw.sound_ship, false),
		new Sniper("Black Ghost", R.raw.ghost_black, R.raw.icon_black, R.raw.sound_laugh1, true),
		new Sniper("Woman Ghost Dark", R.raw.ghost_dark_woman, R.raw.icon_woman, R.raw.sound_panic, true),
		new Sniper("Ghost Eyes", R.raw.ghost_eyes, R.raw.icon_eyes, R.raw.sound_thunder, false),
		new Sniper("Smoke Ghost Girl", R.raw.ghost_smoke_girl, R.raw.icon_girl_face_smoke, R.raw.sound_scary1, false),
		new Sniper("Ghost Soldier", R.raw.ghost_soldier, R.raw.icon_soldier, R.raw.sound_laugh3, true) };
			
	private int selectedSniper;
	private String PREFS_NAME = "GHOST_CAMERA_SETTINGS";
	private SharedPreferences preferences;
	private Context context;
	/**
	 * Holds "height x width" text, or empty when no back camera was found; it stays null until
	 * refreshData has run, so hasBackCamera needs install or an earlier install first.
	 */
	public String backDimension;
	public int backWidth;
	public int backHeight;

	/** for singleton implementation */
	private static SettingsPreferences instance;

	/**
	 * The new object is stored in instance before anything else, so later getInstance calls return
	 * it and ignore their context argument.
	 */
	private SettingsPreferences(Context _context)
	{
		DebugLogger.log("preferences construct");
		context = _context;
		instance = this;
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Before the first install, backWidth, backHeight and selectedSniper keep their default of
		// 0.
		if (preferences.getBoolean("isInstalled", false)) refreshData();
	}

	public static SettingsPreferences getInstance(Context context)
	{
		return instance != null ? instance : new SettingsPreferences(context);
	}

	public boolean isInstalled()
	{
		return preferences.getBoolean("isInstalled", false);
	}

	private void refreshData()
	{
		backDimension = preferences.getString("backDimension", "");
		selectedSniper = preferences.getInt("selectedSniper", 0);
		DebugLogger.log("refresh - " + backDimension);
		if (!backDimension.equals(""))
		{
			// The stored text puts height first, so "1080 x 1920" gives backHeight 1080 and
			// backWidth 1920.
			String[] splittedData = backDimension.split(" x ");
			backWidth = Integer.parseInt(splittedData[1]);
			backHeight = Integer.parseInt(splittedData[0]);
		}
	}

	public void install(int width, int height)
	{
		// try to find best camera resolution
		// first we find cameras and config
		Camera camera = null;
		Camera.Parameters params = null;
		List<Camera.Size> sizes = null;
		// If opening the camera or reading its parameters fails, the camera is released and set to
		// null, which sends install down the no-camera branch below.
		try
		{
			camera = Camera.open();
			params = camera.getParameters();
			sizes = params.getSupportedPictureSizes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			DebugLogger.log(e);
			if (camera != null) camera.release();
			camera = null;
		}
		catch (Error e)
		{
			e.printStackTrace();
			DebugLogger.log(e);
			if (camera != null) camera.release();
			camera = null;
		}
		
		// On this branch selectedSniper is not reset and keeps any earlier value.
		if (camera == null || sizes == null || params == null)
		{
			DebugLogger.log("no back camera");
			simpleSave("backDimension", "");
		}
		else
		{
			saveDimensions(camera, params, sizes, width, height);
			simpleSave("selectedSniper", 0);
		}

		// Reloads before isInstalled is set, so the fields are right in this run; the flag makes
		// the next process's constructor reload them too.
		refreshData();

		// mark this app as installed
		preferences.edit().putBoolean("isInstalled", true).commit();

		DebugLogger.log("installed");
	}

	private void saveDimensions(Camera camera, Camera.Parameters params, List<Camera.Size> sizes, int width, int height)
	{
		// find the best dimension by ratio
		String dimension = "";
		int bestDifference = -1;
		int bestIndex = 0;
		int h, w, heightDifference, widthDifference;
		// The aspect ratio as a whole percentage: height 1920 and width 1080 give 1920/1080 =
		// 1.777..., which rounds to 178.
		int screenRatio = Math.round((((float) height) / width) * 100);
		DebugLogger.log(screenRatio + "ratio");
		// find best difference
		try
		{
			for (int i = 0; i < sizes.size(); i++)
			{
				Camera.Size result = sizes.get(i);
				h = result.height;
				w = result.width;

				heightDifference = h - height;
				widthDifference = w - width;

				// A size qualifies only if its height plus width is strictly larger than the
				// screen's and its rounded ratio matches; the smallest excess wins. With the
				// screen above, h 1920 and w 1080 give an excess of 0 and are skipped, while h
				// 2560 and w 1440 (ratio 178, excess 1000) qualify.
				if ((heightDifference + widthDifference > 0) && (Math.round((((float) h) / w) * 100) == screenRatio))
				{
					if ((heightDifference + widthDifference < bestDifference) || bestDifference == -1)
					{
						bestDifference = heightDifference + widthDifference;
						bestIndex = i;
						DebugLogger.log(Math.round((((float) h) / w) * 100) + "ratio selected");
					}
				}
			}
			//if best didnt found
			if (bestDifference == -1)
			{
				//find that has min difference from screen
				for(int i = 0; i < sizes.size(); ++i)
				{
					Camera.Size result = sizes.get(i);
					h = result.height;
					w = result.width;
					heightDifference = h - height;
					widthDifference = w - width;
					// This second pass drops the ratio test; if no size is larger than the screen,
					// bestIndex stays 0 and the first listed size is used.
					if ((heightDifference + widthDifference > 0) && ((heightDifference + widthDifference < bestDifference) || (bestDifference == -1)))
					{
						bestDifference = heightDifference + widthDifference;
						bestIndex = i;
					}
				}
			}
			
			// get dimensions
			Camera.Size result = sizes.get(bestIndex);
			// Written height first to match the split in refreshData.
			dimension = result.height + " x " + result.width;
			DebugLogger.log("optimal dimension " + dimension);
			simpleSave("backDimension", dimension);

		}
		catch (Exception e)
		{
			DebugLogger.log("can't find best dimension");
			e.printStackTrace();
			//if error happen then fall back to the first size
			try
			{
				// An empty size list makes this throw as well, and an empty dimension is then
				// saved, which hasBackCamera reads as no back camera.
				Camera.Size result = sizes.get(0);
				dimension = result.height + " x " + result.width;
				simpleSave("backDimension", dimension);
			} 
			catch (Exception ex)
			{
				//just fail
				simpleSave("backDimension", "");
				DebugLogger.log("can't install dimension");
				e.printStackTrace();
			}
		}

		DebugLogger.log("save - backDimension" + dimension);
		// This method releases the camera that install opened, on both the normal and the error
		// path.
		camera.release();
	}
	
	/**
	 * Broadcasts the launcher's install-shortcut action for CameraActivity; any Exception or Error
	 * is swallowed.
	 */
	private void addShortcut(){
		try{
			Intent shortcutIntent = new Intent(context.getApplicationContext(), CameraActivity.class);
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			Intent addIntent = new Intent();
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SHORTCUT_NAME);
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.ic_launcher));
			addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.getApplicationContext().sendBroadcast(addIntent);
		}
		catch(Exception ex)
		{
			
		}
		catch(Error ex){
			
		}
	}
	
	public boolean hasBackCamera()
	{
		return !backDimension.equals("");
	}

	public void simpleSave(String name, String value)
	{
		preferences.edit().putString(name, value).commit();
	}

	public void simpleSave(String name, boolean value)
	{
		preferences.edit().putBoolean(name, value).commit();
	}

	public void simpleSave(String name, int value)
	{
		preferences.edit().putInt(name, value).commit();
	}

	/**
	 * Unlike simpleSave, this reloads backDimension and selectedSniper, so the cached fields
	 * follow the new value.
	 */
	public void save(String name, String value)
	{
		preferences.edit().putString(name, value).commit();
		refreshData();
	}

	public int getSelectedSniper()
	{
		return selectedSniper;
	}

	public void setSelectedSniper(int index)
	{
		// The value is committed first and the cached field is then set directly, so no reload is
		// needed.
		simpleSave("selectedSniper", index);
		selectedSniper = index;
	}
	
	public Context getContext(){
		return context;
	}

}
