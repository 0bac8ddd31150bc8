// Stand-in for the phone the app runs on, under Robolectric (the app's host here): mounted
// external storage, the app's sounds known to the media player, and the media store. Named as the
// application in robolectric.properties, so the start and every test run on it.
package device;

import android.app.Application;
import android.os.Environment;
import android.provider.MediaStore;

import com.torvato.ghostcamera.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;

public class Phone extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        try {
            for (Field field : R.raw.class.getFields()) {
                if (field.getName().startsWith("sound_")) {
                    int sound = field.getInt(null);
                    // The sounds are 8 bit mono at 8 kHz: 8 bytes a millisecond after the header.
                    InputStream file = getResources().openRawResource(sound);
                    int length = file.available();
                    file.close();
                    // A real player reads the duration from the file itself; here it comes from
                    // the file's size.
                    ShadowMediaPlayer.addMediaInfo(
                            DataSource.toDataSource("android.resource://" + getPackageName() + "/" + sound),
                            new ShadowMediaPlayer.MediaInfo((length - 44) / 8, 0));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
