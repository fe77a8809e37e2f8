/*
 * Keeps a process-wide map from a class name, optionally followed by a string key, to an object,
 * with typed lookups that cast on the way out. Keyed and unkeyed entries share one map, and the
 * key string is simply appended to the class name. A class named com.x.User with key "1" therefore
 * uses the same entry as an unkeyed com.x.User1.
 */
package com.elverix.framework.registry;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ObjectRegistry {

    private ConcurrentHashMap<String, Object> cache;

    public static ObjectRegistry getInstance() {
        return Holder.get();
    }

    /**
     * The constructor is public, so separate registries can exist alongside the shared Holder
     * instance.
     */
    public ObjectRegistry() {
        cache = new ConcurrentHashMap<String, Object>();
    }

    public final <T> void removeWithKey(final Class<? super T> beanClass, String key) {
        // Unlike putWithKey, an empty key is allowed here, and then it removes the unkeyed entry
        // for that class.
        cache.remove(beanClass.getName() + key);
    }

    public final <T> void putWithKey(final Class<? super T> beanClass, final String key, final T bean) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("register indentify is null!");
        }
        cache.put(beanClass.getName() + key, bean);
    }

    public final <T> void put(final Class<? super T> beanClass, final T bean) {
        // ConcurrentHashMap rejects null values, so a null bean throws NullPointerException.
        cache.put(beanClass.getName(), bean);
    }

    public final <T> T get(final Class<? super T> beanClass) {
        Object bean = cache.get(beanClass.getName());
        if (bean != null) {
            // The cast is unchecked, so a wrong type shows up at the caller's assignment as a
            // ClassCastException.
            return (T) bean;
        } else {
            return null;
        }
    }

    public final <T> T getWithKey(final Class<? super T> beanClass, final String key) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("get indentify is null!");
        }
        Object bean = cache.get(beanClass.getName() + key);
        if (bean != null) {
            return (T) bean;
        } else {
            return null;
        }
    }

    public static final class Holder {
        private static ObjectRegistry instance = new ObjectRegistry();

        public static ObjectRegistry get() {
            return instance;
        }
    }
}
