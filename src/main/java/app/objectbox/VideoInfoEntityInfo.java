package app.objectbox;

import com.ft.watermark.objectbox.entity.VideoInfoEntity;
import com.ft.watermark.objectbox.entity.VideoInfoEntityCursor;

import h.a.d_2;
import h.a.i;

public final class VideoInfoEntityInfo implements d_2<VideoInfoEntity> {
    public static final Class<VideoInfoEntity> entityClass = VideoInfoEntity.class;
    public static final h.a.k.a<VideoInfoEntity> cursorFactory = new VideoInfoEntityCursor.CursorFactory();

    /**
     * Built before INSTANCE, so S() never returns null.
     */
    public static final IdGetter idGetter = new IdGetter();
    /**
     * Declared before the property fields, whose constructors receive INSTANCE; moving it below
     * them would pass null.
     */
    public static final VideoInfoEntityInfo INSTANCE = new VideoInfoEntityInfo();

    /**
     * Position index 0 to 6, then property id 1 to 7 as in ModelBuilder; only id is flagged as the
     * id property.
     */
    public static final i<VideoInfoEntity> idProperty = new i<>(INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final i<VideoInfoEntity> pathProperty = new i<>(INSTANCE, 1, 2, String.class, "path");
    public static final i<VideoInfoEntity> sizeProperty = new i<>(INSTANCE, 2, 3, Long.class, "size");
    public static final i<VideoInfoEntity> sourceProperty = new i<>(INSTANCE, 3, 4, String.class, "source");
    public static final i<VideoInfoEntity> timestampProperty = new i<>(INSTANCE, 4, 5, Long.class, "timestamp");
    public static final i<VideoInfoEntity> titleProperty = new i<>(INSTANCE, 5, 6, String.class, "title");
    public static final i<VideoInfoEntity> urlProperty = new i<>(INSTANCE, 6, 7, String.class, "url");

    /**
     * Order must follow each property's index argument, 0 through 6.
     */
    @SuppressWarnings("unchecked")
    public static final i<VideoInfoEntity>[] allProperties = new i[]{
            idProperty,
            pathProperty,
            sizeProperty,
            sourceProperty,
            timestampProperty,
            titleProperty,
            urlProperty
    };

    @Override
    public Class<VideoInfoEntity> V() {
        return entityClass;
    }

    @Override
    public String W() {
        // Must equal the entity name given in ModelBuilder.defineSchema.
        return "VideoInfoEntity";
    }

    @Override
    public i<VideoInfoEntity>[] T() {
        return allProperties;
    }

    @Override
    public int Y() {
        // Matches the entity id 1 used in ModelBuilder.
        return 1;
    }

    @Override
    public h.a.k.a<VideoInfoEntity> X() {
        return cursorFactory;
    }

    @Override
    public h.a.k.b<VideoInfoEntity> S() {
        return idGetter;
    }

    public static final class IdGetter implements h.a.k.b<VideoInfoEntity> {
        @Override
        public long a(VideoInfoEntity object) {
            // Throws NullPointerException when passed a null entity.
            return object.getId();
        }
    }
}
