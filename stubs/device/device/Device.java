/*
 * Stand-in for the device the app runs on: registers the media store under Robolectric and fills
 * it from a folder of songs.
 */
package device;

import android.content.ContentResolver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

public class Device {

    /** Registers the media store, scans a copy of songs into it and returns that copy. */
    public static File boot(File songs) throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return MediaScanner.scan(resolver, songs);
    }

    /** The folder named by the system property "songs", else stubs/songs. */
    public static File songs() {
        String songs = System.getProperty("songs");
        return new File(songs == null || songs.isEmpty() ? "stubs/songs" : songs);
    }
}
