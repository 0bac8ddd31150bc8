// Stand-in for the phone's display surfaces, under Robolectric: as on a phone, a SurfaceView's
// surface is made, the size of the screen, once the view is in its window. Named in
// robolectric.properties.
package device;

import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // Unlike Android, the surface is made on attach and given the screen's size, not the
        // view's.
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        DisplayMetrics screen = surfaceView.getResources().getDisplayMetrics();
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, screen.widthPixels, screen.heightPixels);
    }
}
