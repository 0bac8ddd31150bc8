package com.torvato.ghostcamera.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.torvato.ghostcamera.CameraActivity;
import com.torvato.ghostcamera.SettingsPreferences;
import com.torvato.ghostcamera.model.Sniper;

import java.io.IOException;

/**
 * The device's camera behind CameraActivity: preview, zoom and the shot that is saved with the
 * selected sniper merged in. The camera opens here, so zoom can be set before the surface exists.
 */
public class SniperCamera {
    private Camera camera;
    private Context context;
    private SettingsPreferences preferences;
    private boolean zoomMode;
    private CameraActivity.CameraRunnable finishHandler;

    /**
     * Camera.open() opens the first back-facing camera and holds it until release(), so no other
     * app can use it meanwhile.
     */
    public SniperCamera(Context context, Handler handler) {
        this.context = context;
        preferences = SettingsPreferences.getInstance(context);
        camera = Camera.open();
    }

    public void setPreview(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    /**
     * Takes the largest supported preview size that fits the surface turned to the camera's
     * landscape, sets the picture size chosen at install, and turns the preview to portrait.
     */
    public void startPreview(int width, int height) {
        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // Preview sizes are landscape and the surface is portrait, so the sizes are compared
            // crosswise. For a 480 x 800 surface, 800 x 480 fits.
            if (size.width <= height && size.height <= width
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // If no size fits, the camera keeps the preview size it already had.
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
        }
        if (preferences.hasBackCamera()) {
            params.setPictureSize(preferences.backWidth, preferences.backHeight);
        }
        camera.setParameters(params);
        // This turns only what the screen shows. The JPEG still comes in the sensor's landscape,
        // so sniperShot turns it itself.
        camera.setDisplayOrientation(90);
        camera.startPreview();
    }

    public void release() {
        camera.stopPreview();
        camera.release();
    }

    public void zoomIn() {
        // A step past either end is dropped by zoomTo, so zoomOut at 0 leaves the zoom at 0.
        zoomTo(camera.getParameters().getZoom() + 1);
    }

    public void zoomOut() {
        zoomTo(camera.getParameters().getZoom() - 1);
    }

    /**
     * A zoom outside 0 and the camera's maximum, or on a camera without zoom, is left unset.
     */
    public void zoomTo(int zoom) {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported() && zoom >= 0 && zoom <= params.getMaxZoom()) {
            params.setZoom(zoom);
            camera.setParameters(params);
        }
    }

    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
    }

    public void setFinishHandler(CameraActivity.CameraRunnable finishHandler) {
        this.finishHandler = finishHandler;
    }

    /**
     * Takes a picture, turns it to portrait, merges the selected sniper in (the scope in zoom
     * mode, else the gun at its measured size), saves it, then calls the finish handler.
     */
    public void sniperShot(final int sniperWidth, final int sniperHeight) {
        // Only the JPEG callback is given. zoomMode and the selected sniper are read when the
        // picture arrives, not when the shot is asked for.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                BitmapProvider bitmapProvider = new BitmapProvider(data);
                bitmapProvider.rotateBitmap(90);
                // getSelectedSniper() must be an index into availableSnipers.
                Sniper sniper = preferences.availableSnipers[preferences.getSelectedSniper()];
                if (zoomMode) {
                    bitmapProvider.mergeWithScope(sniper.imageResource, context);
                } else {
                    bitmapProvider.mergeWithSniper(sniper.imageResource, sniperWidth, sniperHeight, context);
                }
                bitmapProvider.storeExternalMemory(context, 90);
                // The bitmap can't be used after this.
                bitmapProvider.recycle();
                // setFinishHandler must have been called before the picture arrives. The handler
                // is not checked for null.
                finishHandler.finishHandler();
            }
        });
    }
}
