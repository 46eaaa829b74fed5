package app.objectbox;

import h.a.g_2;

public class ModelBuilder {
    public static h.a.c createModel() {
        h.a.c builder = new h.a.c(buildModelBytes());
        builder.a(VideoInfoEntityInfo.INSTANCE);
        return builder;
    }

    /**
     * The pair passed to a(1, ...) here repeats the entity's own id and uid given in defineSchema.
     */
    public static byte[] buildModelBytes() {
        g_2 modelBuilder = new g_2();
        modelBuilder.a(1, 3717561684499074005L);
        modelBuilder.b(0, 0L);
        modelBuilder.c(0, 0L);
        defineSchema(modelBuilder);
        return modelBuilder.a();
    }

    public static void defineSchema(g_2 modelBuilder) {
        // Property ids 1 to 7 and their order must match the id arguments of the properties in
        // VideoInfoEntityInfo.
        g_2.a entityBuilder = modelBuilder.a("VideoInfoEntity");
        entityBuilder.a(1, 3717561684499074005L);
        // Repeats the id and uid of the last property, url, so a new property must update this
        // call.
        entityBuilder.b(7, 2944654208117012867L);

        // The type argument is 6 for the long fields and 9 for the String fields.
        g_2.b property = entityBuilder.a("id", 6);
        property.a(1, 3500196366051205500L);
        property.a(1);

        property = entityBuilder.a("path", 9);
        property.a(2, 806468717461154593L);

        property = entityBuilder.a("size", 6);
        property.a(3, 7402184779658799121L);
        property.a(2);

        property = entityBuilder.a("source", 9);
        property.a(4, 7164572394502359549L);

        property = entityBuilder.a("timestamp", 6);
        property.a(5, 7272744494866310361L);
        property.a(2);

        property = entityBuilder.a("title", 9);
        property.a(6, 7919067440162188931L);

        property = entityBuilder.a("url", 9);
        property.a(7, 2944654208117012867L);

        entityBuilder.c();
    }
}
