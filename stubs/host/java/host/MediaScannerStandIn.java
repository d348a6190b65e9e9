/*
 * Stand-in for Android's media scanner service (host part, used by the start and the tests only;
 * Robolectric's own MediaScannerConnection only records the paths). Registered in
 * robolectric.properties as the shadow of MediaScannerConnection: scanFile scans each path into
 * the media-store stand-in, then calls the listener for it with the row's uri, as a device does.
 */
package host;

import android.content.ContentProviderClient;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Scans and calls back before returning, on the caller's thread; Android calls back later,
        // from another thread.
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("media")) {
            for (String path : paths) {
                Uri uri = ((MediaStoreStandIn) client.getLocalContentProvider()).scan(path);
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }
}
