/*
 * Builds the ObjectBox model bytes for a single VideoInfoEntity with seven properties. It returns
 * a BoxStoreBuilder set up with those bytes and with VideoInfoEntityInfo.INSTANCE. buildModelBytes
 * first records the last entity, index and relation ids. defineSchema then adds the entity on the
 * same builder, and build() serializes the model, so the schema must be defined before build is
 * called.
 */
package app.objectbox;

import io.objectbox.BoxStoreBuilder;

public class ModelBuilder {
    public static BoxStoreBuilder createModel() {
        // The entity registered next must agree with these bytes: its entity id 1 and property ids
        // 1 to 7 match defineSchema.
        BoxStoreBuilder builder = new BoxStoreBuilder(buildModelBytes());
        builder.entity(VideoInfoEntityInfo.INSTANCE);
        return builder;
    }

    /**
     * The pair passed to lastEntityId(1, ...) here repeats the entity's own id and uid given in defineSchema.
     */
    public static byte[] buildModelBytes() {
        io.objectbox.ModelBuilder modelBuilder = new io.objectbox.ModelBuilder();
        modelBuilder.lastEntityId(1, 3717561684499074005L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        defineSchema(modelBuilder);
        return modelBuilder.build();
    }

    public static void defineSchema(io.objectbox.ModelBuilder modelBuilder) {
        io.objectbox.ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("VideoInfoEntity");
        entityBuilder.id(1, 3717561684499074005L);
        // Repeats property 7's id and uid from below, the highest property id declared.
        entityBuilder.lastPropertyId(7, 2944654208117012867L);

        // Property ids run from 1 to 7 in the same order as the Property fields in
        // VideoInfoEntityInfo.
        io.objectbox.ModelBuilder.PropertyBuilder property = entityBuilder.property("id", 6);
        property.id(1, 3500196366051205500L);
        property.flags(1);

        property = entityBuilder.property("path", 9);
        property.id(2, 806468717461154593L);

        property = entityBuilder.property("size", 6);
        property.id(3, 7402184779658799121L);
        property.flags(2);

        property = entityBuilder.property("source", 9);
        property.id(4, 7164572394502359549L);

        property = entityBuilder.property("timestamp", 6);
        property.id(5, 7272744494866310361L);
        property.flags(2);

        property = entityBuilder.property("title", 9);
        property.id(6, 7919067440162188931L);

        property = entityBuilder.property("url", 9);
        property.id(7, 2944654208117012867L);

        // Closes the entity so the outer builder can serialize it in build().
        entityBuilder.entityDone();
    }
}
