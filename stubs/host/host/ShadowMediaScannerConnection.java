// Stand-in for the device's media scanner: MediaScannerConnection.scanFile rescans each path
// into the running MediaStoreProvider and reports the row's uri, as the device's scanner does.
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            MediaStoreProvider provider = MediaStoreProvider.current;
            Uri uri = provider == null ? null : provider.scanFile(new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    @Resetter
    public static void reset() {
        MediaStoreProvider.current = null;
    }
}
