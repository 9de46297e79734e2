/*
 * Reads and writes fields by reflection along a path: on starts at a class, field finds a named
 * field there or in a superclass and makes it accessible, and resolve moves on to that field's
 * value. get and set act on the last field found.
 */
package com.renvozo.fastdns.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 沿字段路径反射取值：on(类).field(名).resolve() 取出该静态字段的值，再在值上继续找字段。
 */
public class Reflector {

    public static FieldPath on(Class<?> clazz) {
        return new FieldPath(clazz, null);
    }

    public static class FieldPath {
        private final Class<?> clazz;
        private final Object target;
        private Field field;

        FieldPath(Class<?> clazz, Object target) {
            this.clazz = clazz;
            this.target = target;
        }

        public FieldPath field(String name) {
            // Searches from the class up through its superclasses, so a subclass field hides a
            // superclass field of the same name.
            for (Class<?> c = clazz; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                    // look in the super class
                }
            }
            if (field == null) {
                throw new IllegalArgumentException("No field " + name + " in " + clazz);
            }
            field.setAccessible(true);
            return this;
        }

        public FieldPath resolve() {
            Object value = get();
            // The next step searches the value's runtime class, not the field's declared type; a
            // null value throws NullPointerException here.
            return new FieldPath(value.getClass(), value);
        }

        public Object get() {
            try {
                // Static fields ignore the target; a path started by on has no target, so its
                // fields must be static.
                return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(Object value) {
            try {
                field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
