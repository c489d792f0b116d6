/*
 * Stand-in for the urlhttp HTTP library: JSON text to the callers' beans (Java beans and Kotlin classes,
 * generic ones such as ResponseBean<T> included) and back, by reflection over the fields. A field's JSON
 * name is its @JsonKey or its own name.
 */
package com.urlhttp.json;

import com.urlhttp.annotation.JsonKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonConverter {

    private JsonConverter() {
    }

    /** The JSON text as the type the reference captured. */
    public static Object jsonToObject(String json, TypeReference<?> type) throws Exception {
        return convert(new JSONTokener(json).nextValue(), type.getType(), new HashMap<>());
    }

    /** Fills the fields of {@code bean} from a JSON object; null when the text is no JSON object. */
    public static Object toObject(Object bean, String json) {
        try {
            fill(bean, new JSONObject(json), new HashMap<>());
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    public static String objectToJson(Object value) {
        Object json = toJson(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }

    private static Object toJson(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
                || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(object, String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return object;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) {
                    array.put(toJson(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.put(toJson(Array.get(value, i)));
                }
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (Field field : fields(value.getClass())) {
            try {
                put(object, name(field), toJson(field.get(value)));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return object;
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static Object convert(Object json, Type type, Map<TypeVariable<?>, Type> bound) throws Exception {
        if (type instanceof TypeVariable) {
            Type t = bound.get(type);
            return convert(json, t == null ? Object.class : t, bound);
        }
        if (type instanceof WildcardType) {
            return convert(json, ((WildcardType) type).getUpperBounds()[0], bound);
        }
        Class<?> raw = raw(type);
        if (json == null || json == JSONObject.NULL) {
            return raw.isPrimitive() ? convert(raw == boolean.class ? Boolean.FALSE : (Object) 0, raw, bound) : null;
        }
        if (raw == Object.class) {
            return plain(json);
        }
        if (raw.isInstance(json)) {
            return json;
        }
        if (raw == String.class || raw == CharSequence.class) {
            return json.toString();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString()) || "1".equals(json.toString());
        }
        if (Number.class.isAssignableFrom(box(raw))) {
            Number n = json instanceof Number ? (Number) json : Double.valueOf(json.toString().trim());
            Class<?> b = box(raw);
            return b == Integer.class ? n.intValue() : b == Long.class ? n.longValue() : b == Double.class ? n.doubleValue()
                    : b == Float.class ? n.floatValue() : b == Short.class ? n.shortValue() : b == Byte.class ? (Object) n.byteValue() : n;
        }
        if (raw.isEnum()) {
            for (Object constant : raw.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(json.toString())) {
                    return constant;
                }
            }
            return null;
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[0];
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key), args.length == 2 ? args[1] : Object.class, bound));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw) || raw.isArray() || type instanceof GenericArrayType) {
            JSONArray array = (JSONArray) json;
            Type item = type instanceof GenericArrayType ? ((GenericArrayType) type).getGenericComponentType()
                    : raw.isArray() ? raw.getComponentType() : args.length == 1 ? args[0] : Object.class;
            Collection<Object> items = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                items.add(convert(array.get(i), item, bound));
            }
            if (!raw.isArray() && !(type instanceof GenericArrayType)) {
                return items;
            }
            Object result = Array.newInstance(raw(item), items.size());
            int i = 0;
            for (Object value : items) {
                Array.set(result, i++, value);
            }
            return result;
        }
        Map<TypeVariable<?>, Type> inner = new HashMap<>(bound);
        TypeVariable<?>[] vars = raw.getTypeParameters();
        for (int i = 0; i < args.length; i++) {
            inner.put(vars[i], args[i] instanceof TypeVariable && bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
        }
        Object bean = newInstance(raw);
        fill(bean, (JSONObject) json, inner);
        return bean;
    }

    private static void fill(Object bean, JSONObject json, Map<TypeVariable<?>, Type> bound) throws Exception {
        for (Field field : fields(bean.getClass())) {
            String key = name(field);
            if (json.has(key)) {
                field.set(bean, convert(json.get(key), field.getGenericType(), bound));
            }
        }
    }

    /** JSON values as plain Java ones: maps, lists, strings, numbers, booleans, null. */
    private static Object plain(Object json) throws Exception {
        return json instanceof JSONObject ? convert(json, Map.class, new HashMap<>())
                : json instanceof JSONArray ? convert(json, List.class, new HashMap<>()) : json;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            // a Kotlin class whose constructor takes every property: made without it, filled field by field
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            return u.getClass().getMethod("allocateInstance", Class.class).invoke(u, type);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int m = field.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String name(Field field) {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key == null ? field.getName() : key.value();
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(raw(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        return type == int.class ? Integer.class : type == long.class ? Long.class : type == double.class ? Double.class
                : type == float.class ? Float.class : type == short.class ? Short.class : type == byte.class ? Byte.class
                : type == boolean.class ? Boolean.class : Character.class;
    }
}
