package com.elverix.framework.login.ui.country.model;

import java.io.Serializable;

/**
 * One country of the phone login: flag, name, ISO code, dial code, digits of a local number and
 * whether its login goes through an SMS code. Two entries are the same country when their codes
 * match, so a copy handed back by the country screen equals the entry in PhoneHelper's list.
 */
public final class CountryInfo implements Serializable {
    public int iconResId;
    public String name;
    public String code;
    public int areaCode;
    public int phoneLength;
    public boolean smsVerify;

    public CountryInfo(int iconResId, String name, String code, int areaCode, int phoneLength, boolean smsVerify) {
        this.iconResId = iconResId;
        this.name = name;
        this.code = code;
        this.areaCode = areaCode;
        this.phoneLength = phoneLength;
        this.smsVerify = smsVerify;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CountryInfo && code.equals(((CountryInfo) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
