/*
 * Maps VideoItem to a SQLite table through greenDAO's AbstractDao, with the string id as primary
 * key. Each column keeps one fixed position throughout the class. That position is the Properties
 * ordinal, the cursor offset in readEntity and (plus one) the bind index in bindValues, and it
 * matches the argument order of the full VideoItem constructor. Adding or reordering a column
 * means changing createTable, both bindValues, both readEntity and Properties together. Null
 * strings are stored as SQL NULL and read back as null. The four long fields are primitives and
 * are always written.
 */
package com.zenderen.floattube.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VIDEO_ITEM": the watch history, one row per video id; VIEW_COUNT holds the time the
 * video was last played (PlaybackHistory). The columns follow the order of VideoItem's full constructor.
 * playbackUrl, audioUrl and videoUrl are not stored: VideoItem has no setters for them, and a history
 * row plays by its id.
 */
public class VideoItemDao extends AbstractDao<VideoItem, String> {

    public static final String TABLENAME = "VIDEO_ITEM";

    /**
     * Properties of entity VideoItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument of each Property is its ordinal. It must equal the
         * column's offset in readEntity and be one less than its bind index.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Uploader = new Property(2, String.class, "uploader", false, "UPLOADER");
        public final static Property ThumbnailUrl = new Property(3, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property UploadDate = new Property(5, String.class, "uploadDate", false, "UPLOAD_DATE");
        public final static Property ChannelUrl = new Property(6, String.class, "channelUrl", false, "CHANNEL_URL");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property Duration = new Property(8, long.class, "duration", false, "DURATION");
        public final static Property Position = new Property(9, long.class, "position", false, "POSITION");
        public final static Property Timestamp = new Property(10, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property ViewCount = new Property(11, long.class, "viewCount", false, "VIEW_COUNT");
    }

    public VideoItemDao(DaoConfig config) {
        super(config);
    }

    public VideoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"UPLOADER\" TEXT," + // 2: uploader
                "\"THUMBNAIL_URL\" TEXT," + // 3: thumbnailUrl
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"UPLOAD_DATE\" TEXT," + // 5: uploadDate
                "\"CHANNEL_URL\" TEXT," + // 6: channelUrl
                "\"CATEGORY\" TEXT," + // 7: category
                "\"DURATION\" INTEGER NOT NULL," + // 8: duration
                "\"POSITION\" INTEGER NOT NULL," + // 9: position
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 10: timestamp
                "\"VIEW_COUNT\" INTEGER NOT NULL );"); // 11: viewCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails with an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoItem entity) {
        // Clearing first matters because null strings are skipped below. Without the clear, a
        // reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so index = property ordinal + 1. For example, TITLE with
            // ordinal 1 binds at 2.
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String uploader = entity.getUploader();
        if (uploader != null) {
            stmt.bindString(3, uploader);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(4, thumbnailUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindString(6, uploadDate);
        }

        String channelUrl = entity.getChannelUrl();
        if (channelUrl != null) {
            stmt.bindString(7, channelUrl);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }

        // The long fields are bound without null checks because they are primitives. This matches
        // the NOT NULL columns created above.
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getPosition());
        stmt.bindLong(11, entity.getTimestamp());
        stmt.bindLong(12, entity.getViewCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoItem entity) {
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement. The two must
        // stay identical, or rows would differ depending on which statement greenDAO uses.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String uploader = entity.getUploader();
        if (uploader != null) {
            stmt.bindString(3, uploader);
        }

        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(4, thumbnailUrl);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }

        String uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindString(6, uploadDate);
        }

        String channelUrl = entity.getChannelUrl();
        if (channelUrl != null) {
            stmt.bindString(7, channelUrl);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }

        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getPosition());
        stmt.bindLong(11, entity.getTimestamp());
        stmt.bindLong(12, entity.getViewCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 0. The offset lets the entity's columns start
        // anywhere in the cursor, for example after other tables' columns in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public VideoItem readEntity(Cursor cursor, int offset) {
        // Each cursor index is offset + ordinal, in constructor-argument order. For example, with
        // offset 3, duration is read from cursor column 11.
        VideoItem entity = new VideoItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uploader
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnailUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uploadDate
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // channelUrl
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
                cursor.getLong(offset + 8), // duration
                cursor.getLong(offset + 9), // position
                cursor.getLong(offset + 10), // timestamp
                cursor.getLong(offset + 11) // viewCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoItem entity, int offset) {
        // Refills an existing entity in place through its setters, using the same offsets as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUploader(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnailUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChannelUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.getLong(offset + 8));
        entity.setPosition(cursor.getLong(offset + 9));
        entity.setTimestamp(cursor.getLong(offset + 10));
        entity.setViewCount(cursor.getLong(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(VideoItem entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId from the insert is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(VideoItem entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoItem entity) {
        // An entity with a null id counts as having no key. Unlike getKey, this does not check for
        // a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update() on stored rows of this table.
        return true;
    }
}
