/*
 * Singleton reached through the nested Holder's static field, keeping four fixed languages and
 * weak references to registered listener objects. The environment configuration is read once, when
 * the instance is built.
 */
package com.elverix.framework.widget.i18n;

import com.elverix.framework.EnvironmentHolder;
import com.elverix.framework.EnvironmentParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LanguageManager {
    private EnvironmentParams appConfig = EnvironmentHolder.getInstance().getEnvironment();
    /**
     * Weak references let listeners be garbage-collected without unregistering.
     */
    List<WeakReference<Object>> listeners;
    private List<Language> languages = new ArrayList();

    static final class Holder {
        static LanguageManager instance = new LanguageManager();

        Holder() {
        }
    }

    private LanguageManager() {
        this.languages.add(new Language("en", "English(IN)"));
        this.languages.add(new Language("in", "English(ID)"));
        this.languages.add(new Language("hi", "हिन्दी"));
        this.languages.add(new Language("pa", "ਪੰਜਾਬੀ"));
        this.listeners = new ArrayList();
    }
}
