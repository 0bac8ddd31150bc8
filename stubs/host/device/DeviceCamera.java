// Stand-in for the phone's camera, under Robolectric: Robolectric's camera, with zoom, whose
// pictures are real JPEGs at the picture size that the app set. Named in robolectric.properties.
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    public static final int MAX_ZOOM = 10;

    @RealObject
    private Camera camera;

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", MAX_ZOOM);
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    /**
     * As on a phone, the preview stops for the picture. The picture is plain grey.
     */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        // Unlike Android, shutter and raw are never called, and jpeg is called at once, before
        // takePicture returns.
        stopPreview();
        Camera.Size size = getParameters().getPictureSize();
        Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, data);
        jpeg.onPictureTaken(data.toByteArray(), camera);
    }
}
