/*
 * Maps DownloadItem objects to rows of DOWNLOAD_ITEM and back for greenDAO. Properties gives each
 * field its index and column name, and createTable lays the columns out in that same order. Both
 * bindValues methods write an item's fields into those positions for inserts and updates, and the
 * two readEntity methods read them back from a cursor at a given offset. The key is the text video
 * id, so two items with the same id cannot both be stored, and the database's own row id is
 * ignored.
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
 * DAO for table "DOWNLOAD_ITEM": one row per downloaded video, keyed by the video id. The download
 * list is read newest first by SORT_KEY.
 */
public class DownloadVideoDao extends AbstractDao<DownloadItem, String> {

    /**
     * Table name used by greenDAO; createTable and dropTable also spell it out in their SQL, so a
     * rename must change all three.
     */
    public static final String TABLENAME = "DOWNLOAD_ITEM";

    /**
     * Properties of entity DownloadItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index in a row, used by readEntity's cursor offsets;
         * true marks the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Uploader = new Property(2, String.class, "uploader", false, "UPLOADER");
        public final static Property ThumbnailUrl = new Property(3, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property UploadDate = new Property(4, String.class, "uploadDate", false, "UPLOAD_DATE");
        public final static Property ChannelUrl = new Property(5, String.class, "channelUrl", false, "CHANNEL_URL");
        /**
         * Primitive fields map to long or int properties and NOT NULL columns; all the others are
         * nullable text.
         */
        public final static Property ViewCount = new Property(6, long.class, "viewCount", false, "VIEW_COUNT");
        public final static Property DurationText = new Property(7, String.class, "durationText", false, "DURATION_TEXT");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Progress = new Property(9, int.class, "progress", false, "PROGRESS");
        public final static Property FileName = new Property(10, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(11, String.class, "filePath", false, "FILE_PATH");
        public final static Property TaskId = new Property(12, int.class, "taskId", false, "TASK_ID");
        public final static Property SortKey = new Property(13, long.class, "sortKey", false, "SORT_KEY");
    }

    /**
     * DaoSession uses the two-argument constructor below.
     */
    public DownloadVideoDao(DaoConfig config) {
        super(config);
    }

    public DownloadVideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS; DaoMaster's onCreate
        // passes false and leaves it off.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties indexes and the bind and read offsets; a
        // primitive column is NOT NULL because its field can never be null.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ITEM\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"UPLOADER\" TEXT," + // 2: uploader
                "\"THUMBNAIL_URL\" TEXT," + // 3: thumbnailUrl
                "\"UPLOAD_DATE\" TEXT," + // 4: uploadDate
                "\"CHANNEL_URL\" TEXT," + // 5: channelUrl
                "\"VIEW_COUNT\" INTEGER NOT NULL," + // 6: viewCount
                "\"DURATION_TEXT\" TEXT," + // 7: durationText
                "\"STATUS\" INTEGER NOT NULL," + // 8: status
                "\"PROGRESS\" INTEGER NOT NULL," + // 9: progress
                "\"FILE_NAME\" TEXT," + // 10: fileName
                "\"FILE_PATH\" TEXT," + // 11: filePath
                "\"TASK_ID\" INTEGER NOT NULL," + // 12: taskId
                "\"SORT_KEY\" INTEGER NOT NULL );"); // 13: sortKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists it becomes DROP TABLE IF EXISTS, which DaoMaster's upgrade uses so that a
        // missing table does not fail the drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ITEM\"";
        db.execSQL(sql);
    }

    /**
     * Variant for greenDAO's Database wrapper. SQL parameters count from 1, so each bind index is
     * the property index plus one; for example, title is index 1 and binds at 2.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadItem entity) {
        // Statements are reused between entities, so earlier values are cleared first; a field
        // skipped below because it is null then goes in as SQL NULL, not as the previous item's
        // value.
        stmt.clearBindings();

        String id = entity.getId();
        // An item with a null id leaves parameter 1 as NULL, which the NOT NULL primary key
        // refuses.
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

        String uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindString(5, uploadDate);
        }

        String channelUrl = entity.getChannelUrl();
        if (channelUrl != null) {
            stmt.bindString(6, channelUrl);
        }

        // Primitive fields are always bound, so an unset value is stored as 0.
        stmt.bindLong(7, entity.getViewCount());

        String durationText = entity.getDurationText();
        if (durationText != null) {
            stmt.bindString(8, durationText);
        }

        // int fields widen to long for bindLong, and readEntity narrows them back with getInt.
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getProgress());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(11, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(12, filePath);
        }

        stmt.bindLong(13, entity.getTaskId());
        stmt.bindLong(14, entity.getSortKey());
    }

    /**
     * Same bindings for a raw SQLiteStatement; the two methods must change together, or the two
     * paths would store columns in different places.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadItem entity) {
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

        String uploadDate = entity.getUploadDate();
        if (uploadDate != null) {
            stmt.bindString(5, uploadDate);
        }

        String channelUrl = entity.getChannelUrl();
        if (channelUrl != null) {
            stmt.bindString(6, channelUrl);
        }

        stmt.bindLong(7, entity.getViewCount());

        String durationText = entity.getDurationText();
        if (durationText != null) {
            stmt.bindString(8, durationText);
        }

        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getProgress());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(11, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(12, filePath);
        }

        stmt.bindLong(13, entity.getTaskId());
        stmt.bindLong(14, entity.getSortKey());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the row's first column, at offset + 0; a NULL there reads back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DownloadItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's column order, with offset shifting every index, for
        // example status at offset + 8; NULL text becomes null, and primitive columns are read
        // directly.
        DownloadItem entity = new DownloadItem( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uploader
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thumbnailUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uploadDate
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // channelUrl
                cursor.getLong(offset + 6), // viewCount
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // durationText
                cursor.getInt(offset + 8), // status
                cursor.getInt(offset + 9), // progress
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // fileName
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // filePath
                cursor.getInt(offset + 12), // taskId
                cursor.getLong(offset + 13) // sortKey
        );
        return entity;
    }

    /**
     * Refills an existing object in place, id included, instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, DownloadItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUploader(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThumbnailUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUploadDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChannelUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setViewCount(cursor.getLong(offset + 6));
        entity.setDurationText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setProgress(cursor.getInt(offset + 9));
        entity.setFileName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTaskId(cursor.getInt(offset + 12));
        entity.setSortKey(cursor.getLong(offset + 13));
    }

    /**
     * The key is the item's own text id, so the SQLite row id returned by the insert is ignored.
     */
    @Override
    protected final String updateKeyAfterInsert(DownloadItem entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(DownloadItem entity) {
        // A null entity gives a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadItem entity) {
        // An item counts as keyed once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Rows can be updated in place by their key.
        return true;
    }
}
