/*
 * Stand-in for the device's media scanner: copies a folder of songs onto the (Robolectric)
 * external storage, reads each WAV file's own RIFF LIST/INFO tags and header, adds a row for it
 * to the media store, and tells Robolectric's MediaPlayer the file's duration.
 */
package device;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaScanner {

    /** Copies songs to a folder on the external storage, scans the copy and returns it. */
    public static File scan(ContentResolver resolver, File songs) throws IOException {
        Path from = songs.toPath();
        Path to = new File(Environment.getExternalStorageDirectory(), "Music").toPath();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(from, FileVisitOption.FOLLOW_LINKS)) {
            files = walk.sorted().collect(Collectors.toList());
        }
        for (Path p : files) {
            Path copy = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p)) {
                Files.createDirectories(copy);
            } else {
                Files.copy(p, copy);
                // This stub reads and adds only files whose names end in .wav, while a device's
                // media scanner also indexes other audio formats such as MP3 and AAC.
                if (copy.toString().toLowerCase().endsWith(".wav")) {
                    scanFile(resolver, copy.toFile());
                }
            }
        }
        return to.toFile();
    }

    /** Adds one WAV file to the media store and gives MediaPlayer its duration. */
    public static void scanFile(ContentResolver resolver, File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        values.put("mime_type", "audio/x-wav");
        values.put("is_music", 1);
        long byteRate = 0, dataSize = 0;
        for (int pos = 12; pos + 8 <= wav.limit(); ) {
            String id = text(wav, pos, 4);
            int size = wav.getInt(pos + 4);
            if (id.equals("fmt ")) {
                byteRate = wav.getInt(pos + 16) & 0xffffffffL;
            } else if (id.equals("data")) {
                dataSize = size & 0xffffffffL;
            } else if (id.equals("LIST") && text(wav, pos + 8, 4).equals("INFO")) {
                for (int at = pos + 12; at + 8 <= pos + 8 + size; ) {
                    int length = wav.getInt(at + 4);
                    String column = column(text(wav, at, 4));
                    if (column != null) {
                        // Only the INAM, IART, IPRD and IGNR INFO tags are read here, into title,
                        // artist, album and genre, while a device's scanner also reads ID3 and
                        // other tag formats.
                        values.put(column, text(wav, at + 8, length).replaceAll("\0+$", ""));
                    }
                    at += 8 + length + (length & 1);
                }
            }
            pos += 8 + size + (size & 1);
        }
        long duration = byteRate == 0 ? 0 : dataSize * 1000 / byteRate;
        values.put("duration", duration);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The duration is registered with Robolectric's MediaPlayer by hand here, while a real
        // MediaPlayer reads it from the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) duration, 0));
    }

    private static String column(String infoId) {
        switch (infoId) {
            case "INAM": return "title";
            case "IART": return "artist";
            case "IPRD": return "album";
            case "IGNR": return "genre";
            default: return null;
        }
    }

    private static String text(ByteBuffer buffer, int pos, int length) {
        return new String(buffer.array(), pos, length, StandardCharsets.UTF_8);
    }
}
