/*
 * Describes VideoInfoEntity to ObjectBox at runtime: its class, name, numeric entity id, cursor
 * factory and id getter, plus one Property object per stored field. The static fields are the
 * shared state. ModelBuilder.createModel registers INSTANCE, so its ids must agree with the model
 * bytes built there. Static initialization order matters, because every Property refers to
 * INSTANCE.
 */
package app.objectbox;

import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.objectbox.entity.VideoInfoEntityCursor;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class VideoInfoEntityInfo implements EntityInfo<VideoInfoEntity> {
    public static final Class<VideoInfoEntity> entityClass = VideoInfoEntity.class;
    public static final CursorFactory<VideoInfoEntity> cursorFactory = new VideoInfoEntityCursor.Factory();

    /**
     * Built before INSTANCE, so getIdGetter() never returns null.
     */
    public static final VideoInfoEntityIdGetter __ID_GETTER = new VideoInfoEntityIdGetter();
    /**
     * Declared before the Property fields, which pass INSTANCE to their constructors; if it were
     * placed after them, each Property would receive null.
     */
    public static final VideoInfoEntityInfo INSTANCE = new VideoInfoEntityInfo();

    /**
     * Across these fields the second argument runs from 0 to 6 in field order and the third from 1
     * to 7, matching the property ids in ModelBuilder.defineSchema; only id passes the extra true
     * argument.
     */
    public static final Property<VideoInfoEntity> id = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<VideoInfoEntity> path = new Property<>(INSTANCE, 1, 2, String.class, "path");
    /**
     * size and timestamp use boxed Long, while id uses primitive long.
     */
    public static final Property<VideoInfoEntity> size = new Property<>(INSTANCE, 2, 3, Long.class, "size");
    public static final Property<VideoInfoEntity> source = new Property<>(INSTANCE, 3, 4, String.class, "source");
    public static final Property<VideoInfoEntity> timestamp = new Property<>(INSTANCE, 4, 5, Long.class, "timestamp");
    public static final Property<VideoInfoEntity> title = new Property<>(INSTANCE, 5, 6, String.class, "title");
    public static final Property<VideoInfoEntity> url = new Property<>(INSTANCE, 6, 7, String.class, "url");

    /**
     * Listed in the order of the first numeric Property argument, so position k holds the property
     * built with k.
     */
    @SuppressWarnings("unchecked")
    public static final Property<VideoInfoEntity>[] allProperties = new Property[]{
            id,
            path,
            size,
            source,
            timestamp,
            title,
            url
    };

    @Override
    public Class<VideoInfoEntity> getEntityClass() {
        return entityClass;
    }

    @Override
    public String getEntityName() {
        return "VideoInfoEntity";
    }

    @Override
    public String getDbName() {
        // The database name equals the entity name, which is also the name passed to
        // modelBuilder.entity in ModelBuilder.
        return "VideoInfoEntity";
    }

    @Override
    public Property<VideoInfoEntity>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public int getEntityId() {
        // The same entity id 1 that ModelBuilder.defineSchema passes to entityBuilder.id.
        return 1;
    }

    @Override
    public Property<VideoInfoEntity> getIdProperty() {
        return id;
    }

    @Override
    public CursorFactory<VideoInfoEntity> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<VideoInfoEntity> getIdGetter() {
        return __ID_GETTER;
    }

    public static final class VideoInfoEntityIdGetter implements IdGetter<VideoInfoEntity> {
        @Override
        public long getId(VideoInfoEntity object) {
            // Reads the id directly from the entity; a null object throws NullPointerException.
            return object.getId();
        }
    }
}
