/*
 * Stand-in for the device's media store (the MediaProvider behind authority "media"): the
 * MediaStore.Audio tables that the app reads and writes (media, albums, genres, playlists and
 * their members), kept in an in-memory SQLite database that is fresh for each provider.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, GENRES = 4, PLAYLISTS = 5,
            PLAYLIST_ID = 6, MEMBERS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", MEDIA);
        MATCHER.addURI("media", "*/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null name makes the helper open an in-memory database, so this stub loses its rows
        // with the provider, unlike the device's media store, which keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, _size INTEGER, artist TEXT, album TEXT, album_id INTEGER,"
                        + " genre TEXT, duration INTEGER, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " is_music INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " album TEXT UNIQUE, album_art TEXT)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER REFERENCES playlists(_id) ON DELETE CASCADE,"
                        + " audio_id INTEGER REFERENCES audio(_id) ON DELETE CASCADE, play_order INTEGER)");
                db.execSQL("CREATE VIEW playlist_members AS SELECT audio.*, playlist_id, audio_id,"
                        + " play_order FROM members JOIN audio ON audio._id = members.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table and the rows that a uri names, on top of the caller's own selection. */
    private record Target(String table, String where, String[] args) {
    }

    private static Target target(Uri uri, String selection, String[] args) {
        String[] id = uri.getPathSegments().size() > 3 ? new String[]{uri.getPathSegments().get(3)} : null;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return new Target("audio", selection, args);
            case MEDIA_ID:
                return new Target("audio", DatabaseUtils.concatenateWhere(selection, "_id=?"),
                        DatabaseUtils.appendSelectionArgs(args, id));
            case ALBUMS:
                return new Target("albums", DatabaseUtils.concatenateWhere(selection,
                        "_id IN (SELECT album_id FROM audio)"), args);
            case GENRES:
                return new Target("genres", DatabaseUtils.concatenateWhere(selection,
                        "name IN (SELECT genre FROM audio)"), args);
            case PLAYLISTS:
                return new Target("playlists", selection, args);
            case PLAYLIST_ID:
                return new Target("playlists", DatabaseUtils.concatenateWhere(selection, "_id=?"),
                        DatabaseUtils.appendSelectionArgs(args, id));
            case MEMBERS:
                return new Target("playlist_members", DatabaseUtils.concatenateWhere(selection,
                        "playlist_id=?"), DatabaseUtils.appendSelectionArgs(args, id));
            // This stub matches only the seven audio URIs above, so any other MediaStore uri, such
            // as images or artists, throws IllegalArgumentException, while the device's provider
            // serves it.
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = target(uri, selection, selectionArgs);
        if (sortOrder == null && t.table.equals("playlist_members")) {
            sortOrder = "play_order";
        }
        Cursor c = db.query(t.table, projection, t.where, t.args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // For every uri other than one media row, this stub returns null, while the device's
        // provider also gives a MIME type for directory URIs such as the media list.
        if (MATCHER.match(uri) != MEDIA_ID) {
            return null;
        }
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                File file = new File(values.getAsString("_data"));
                if (values.getAsString("title") == null) {
                    values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
                }
                if (values.getAsString("artist") == null) {
                    values.put("artist", "<unknown>");
                }
                if (values.getAsString("album") == null) {
                    values.put("album", file.getParentFile().getName());
                }
                values.put("album_id", albumId(values.getAsString("album"), file.getParentFile()));
                if (values.getAsString("genre") != null) {
                    ContentValues genre = new ContentValues();
                    genre.put("name", values.getAsString("genre"));
                    db.insertWithOnConflict("genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
                }
                id = db.insertOrThrow("audio", null, values);
                break;
            case PLAYLISTS:
                id = db.insertOrThrow("playlists", null, values);
                break;
            case MEMBERS:
                values.put("playlist_id", uri.getPathSegments().get(3));
                id = db.insertOrThrow("members", null, values);
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id of the named album, adding it (with the cover.png of the song's folder as its art) if new. */
    private long albumId(String album, File folder) {
        try (Cursor c = db.query("albums", new String[]{"_id"}, "album=?", new String[]{album},
                null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        File cover = new File(folder, "cover.png");
        ContentValues values = new ContentValues();
        values.put("album", album);
        values.put("album_art", cover.isFile() ? cover.getAbsolutePath() : null);
        return db.insertOrThrow("albums", null, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        int count = db.update(t.table, values, t.where, t.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri, selection, selectionArgs);
        int count = db.delete(t.table, t.where, t.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
