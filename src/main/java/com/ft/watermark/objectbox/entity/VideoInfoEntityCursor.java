/*
 * Saves VideoInfoEntity objects through an ObjectBox cursor. The Factory builds one cursor per
 * transaction and store, getId reads the ID through the shared ID getter, and put writes the
 * entity in two native collect calls. The first call carries the four string properties. The
 * second carries the two long properties, completes the write and yields the ID the store
 * assigned, which put writes back onto the entity.
 */
package com.ft.watermark.objectbox.entity;

import app.objectbox.VideoInfoEntityInfo;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for VideoInfoEntity.
 */
public final class VideoInfoEntityCursor extends Cursor<VideoInfoEntity> {
    public static final VideoInfoEntityInfo.VideoInfoEntityIdGetter ID_GETTER = VideoInfoEntityInfo.__ID_GETTER;

    /**
     * Property IDs from the generated entity info. In the collect calls an ID of 0 marks a slot as
     * absent, which is how null properties are left out of the write.
     */
    public static final int __ID_path = VideoInfoEntityInfo.path.id;
    public static final int __ID_size = VideoInfoEntityInfo.size.id;
    public static final int __ID_source = VideoInfoEntityInfo.source.id;
    public static final int __ID_timestamp = VideoInfoEntityInfo.timestamp.id;
    public static final int __ID_title = VideoInfoEntityInfo.title.id;
    public static final int __ID_url = VideoInfoEntityInfo.url.id;

    public VideoInfoEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, VideoInfoEntityInfo.INSTANCE, boxStore);
    }

    @Override
    public final long getId(VideoInfoEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the entity into its table, stores the assigned ID on it and returns that ID.
     */
    @Override
    public final long put(VideoInfoEntity entity) {
        String path = entity.getPath();
        // A null string gets ID 0, so the first collect call leaves that property unset instead of
        // storing a value for it.
        int __id1 = path != null ? __ID_path : 0;
        String source = entity.getSource();
        int __id2 = source != null ? __ID_source : 0;
        String title = entity.getTitle();
        int __id3 = title != null ? __ID_title : 0;
        String url = entity.getUrl();
        int __id4 = url != null ? __ID_url : 0;

        // first part of the put: the string properties
        collect400000(this.cursor, 0, 1,
                __id1, path, __id2, source, __id3, title, __id4, url);

        Long size = entity.getSize();
        int __id5 = size != null ? __ID_size : 0;
        Long timestamp = entity.getTimestamp();
        int __id6 = timestamp != null ? __ID_timestamp : 0;
        // completing part of the put: the long properties
        long __assignedId = collect004000(this.cursor, entity.getId(), 2,
                __id5, __id5 != 0 ? size.longValue() : 0,
                __id6, __id6 != 0 ? timestamp.longValue() : 0,
                0, 0, 0, 0);

        // Writing the ID back means a later put of the same object passes this ID to collect004000
        // instead of the old one.
        entity.setId(__assignedId);
        return __assignedId;
    }

    public static final class Factory implements CursorFactory<VideoInfoEntity> {
        @Override
        public Cursor<VideoInfoEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new VideoInfoEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
