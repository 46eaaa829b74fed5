/*
 * Serializes request bodies as JSON in two steps. It first flattens the object into a map of its
 * declared fields, then lets Gson write that map, so the map's entries shape the output.
 */
package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public final Gson gson;


    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
    }

    @Override
    public RequestBody convert(T value) {
        String requestBodyContent = toJson(value);
        return RequestBody.create(MEDIA_TYPE, requestBodyContent);
    }

    /**
     * Reads each field declared directly on the runtime class, private and static ones included,
     * after making it accessible. Inherited fields are not listed by getDeclaredFields. A field
     * that still cannot be read is printed and skipped, and null input returns null.
     */
    public static Map<String, Object> toMap(Object object) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = object.getClass();
        // 获取对象中的所有字段
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            // 设置字段可访问
            field.setAccessible(true);
            try {
                Object fieldValue = field.get(object);
                String fieldName = field.getName();
                map.put(fieldName, fieldValue);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public final String toJson(T value) {
        Map<String, Object> map = toMap(value);

        // Static fields such as serialVersionUID, and a field named $change, come back from
        // getDeclaredFields. They are removed by name so they do not appear in the JSON.
        if (map.containsKey("$change")) {
            map.remove("$change");
        }
        if (map.containsKey("serialVersionUID")) {
            map.remove("serialVersionUID");
        }
        return gson.toJson(map);
    }
}
