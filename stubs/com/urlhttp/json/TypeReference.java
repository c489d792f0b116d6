/*
 * Stand-in for the urlhttp HTTP library: captures the type argument T of a subclass (an anonymous
 * subclass or a class extending one with a concrete type), which JsonConverter parses into.
 */
package com.urlhttp.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public abstract class TypeReference<T> {

    /** T as the subclass fixed it; Object when it was left open. */
    public Type getType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> type = getClass();
        while (type != TypeReference.class) {
            Type parent = type.getGenericSuperclass();
            Class<?> raw = (Class<?>) (parent instanceof ParameterizedType ? ((ParameterizedType) parent).getRawType() : parent);
            if (parent instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) parent).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < args.length; i++) {
                    bound.put(vars[i], bound.getOrDefault(args[i], args[i]));
                }
            }
            type = raw;
        }
        Type t = bound.get(TypeReference.class.getTypeParameters()[0]);
        return t == null || t instanceof TypeVariable ? Object.class : t;
    }
}
