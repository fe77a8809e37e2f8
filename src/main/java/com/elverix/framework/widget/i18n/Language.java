/*
 * Holds a language code and its display name, set only by the constructor.
 */
package com.elverix.framework.widget.i18n;

public final class Language {
    private String code;
    private String name;

    public Language(String code2, String name2) {
        this.code = code2;
        this.name = name2;
    }
}
