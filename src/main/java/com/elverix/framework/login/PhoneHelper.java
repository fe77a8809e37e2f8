/*
 * Holds a fixed table of seven countries and the phone helpers built around it, shared through one
 * eagerly created instance. Country lookup by code and the device-number parser both read that
 * table, falling back to its first entry or to the locale's country. Static helpers supply masking
 * and reveal modes for the password field, pull a run of digits out of text, and give the URI the
 * help action opens. An instance helper supplies an input filter for the phone field.
 */
package com.elverix.framework.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;

import com.elverix.framework.R;
import com.elverix.framework.login.ui.country.model.CountryInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PhoneHelper {

    /**
     * When a country prefix matched, phone holds the number without that prefix; otherwise it is
     * the raw device number, possibly null or empty.
     */
    public final static class PhoneInfo {
        public String phone;
        public CountryInfo country;

        public PhoneInfo(final String phoneNum, final CountryInfo country) {
            this.phone = phoneNum;
            this.country = country;
        }
    }

    private static final PhoneHelper INSTANCE = new PhoneHelper();

    /**
     * Insertion order is kept, so getCountries lists India first, and India is therefore the
     * default country.
     */
    private final Map<String, CountryInfo> countries = new LinkedHashMap<>(7);

    private PhoneHelper() {
        countries.put("IN", new CountryInfo(R.drawable.vm_flag_india, "India", "IN", 91, 10, true));
        countries.put("PK", new CountryInfo(R.drawable.vm_flag_pakistan, "Pakistan", "PK", 92, 11, false));
        countries.put("ZA", new CountryInfo(R.drawable.vm_flag_southafrica, "South Africa", "ZA", 27, 9, false));
        countries.put("GB", new CountryInfo(R.drawable.vm_flag_unitedkingdom, "United Kingdom", "GB", 44, 11, false));
        countries.put("US", new CountryInfo(R.drawable.vm_flag_unitedstatus, "United Status", "US", 1, 10, false));
        countries.put("AR", new CountryInfo(R.drawable.vm_flag_argentina, "Argentina", "AR", 54, 11, false));
        countries.put("CN", new CountryInfo(R.drawable.vm_flag_china, "China", "CN", 86, 11, false));
    }

    public static PhoneHelper getInstance() {
        return INSTANCE;
    }

    public final List<CountryInfo> getCountries() {
        // Each call returns a fresh list, so callers can reorder or trim it without touching the
        // table.
        return new ArrayList<>(countries.values());
    }

    private CountryInfo getDefaultCountry() {
        List<CountryInfo> countries = getCountries();
        // The constructor always fills the table, so in practice this returns India.
        return countries.isEmpty() ?  null : countries.get(0);
    }

    public final CountryInfo getCountry(String code) {
        if (TextUtils.isEmpty(code)) {
            return getDefaultCountry();
        }

        // The code is upper-cased, so "pk" finds Pakistan; an unknown code such as "FR" falls back
        // to India.
        CountryInfo info = countries.get(code.toUpperCase());
        return info != null ? info : getDefaultCountry();
    }

    public final InputFilter getPhoneInputFilter() {
        return new InputFilter() {
            @Override
            public final CharSequence filter(final CharSequence source,
                                             final int start, final int end,
                                             final Spanned dest,
                                             final int dstart, final int dend) {
                // Every character in the inserted range must be an ASCII digit or letter.
                // Returning null keeps the input as typed, while "" drops the whole insertion. So
                // pasting "98 76" inserts nothing, because of the space.
                int i = start;
                while (i < end) {
                    char c = source.charAt(i);
                    if ((c >= '0') && (c <= '9')
                            || (c >= 'a') && (c <= 'z')
                            || (c >= 'A') && (c <= 'Z')) {
                        i++;
                        continue;
                    }
                    return "";
                }
                return null;
            }
        };
    }

    public static TransformationMethod getPasswordTransformation() {
        // The returned object is a MaskTransformation, which shows every character as '*'.
        return MaskTransformation.getInstance();
    }

    public static TransformationMethod getHideTransformation() {
        return HideReturnsTransformationMethod.getInstance();
    }

    public static String getLocaleCountry() {
        return Locale.getDefault().getCountry();
    }

    public final PhoneHelper.PhoneInfo parsePhone(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device may report no number, which can be null or empty; the check below handles
        // both.
        String phone = manager.getLine1Number();
        // The starting guess for the country comes from the default locale, not from the SIM.
        String country = Locale.getDefault().getCountry();
        CountryInfo countryInfo = getCountry(country);
        if (TextUtils.isEmpty(phone)) {
            // With no number, the result is the phone value as received, together with the
            // locale's country.
            return new PhoneInfo(phone, countryInfo);
        }

        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }

        // Example: locale IN and "+919876543210" becomes "919876543210". It starts with "91" and
        // has 12 = 10 + 2 digits, so the result is "9876543210" with India.
        String areaCode = "" + countryInfo.areaCode;
        if (matchesCountry(countryInfo, phone)) {
            return new PhoneInfo(phone.substring(areaCode.length()), countryInfo);
        }

        // If the locale's country does not match, every country is tried in table order and the
        // first match wins. Example: "4407911123456" has 13 = 11 + 2 digits and starts with "44",
        // so it gives United Kingdom with "07911123456".
        List<CountryInfo> list = getCountries();
        for (CountryInfo info : list) {
            if (matchesCountry(info, phone)) {
                areaCode = "" + info.areaCode;
                return new PhoneInfo(phone.substring(areaCode.length()), info);
            }
        }

        /**数字长度匹配*/
        for (CountryInfo info : list) {
            // If no prefix matches, a country is chosen by bare length and the number is kept
            // unchanged. Since India comes first, any 10-digit number picks India, never US.
            if (info.phoneLength == phone.length()) {
                return new PhoneInfo(phone, info);
            }
        }
        // No rule matched, so the raw number is returned with the locale's country.
        return new PhoneInfo(phone, countryInfo);
    }

    /**
     * A match needs both the dialing-code prefix and the exact total length. For US (code 1,
     * length 10), that means 11 digits starting with "1".
     */
    private static boolean matchesCountry(final CountryInfo countryInfo, final String phoneNo) {
        String areaCode = "" + countryInfo.areaCode;
        return phoneNo.startsWith(areaCode) && phoneNo.length() == countryInfo.phoneLength + areaCode.length();
    }

    public static String extractLastDigits(String content, int count) {
        // Builds a regex for exactly count consecutive digits.
        String pattern = new String("(\\d{" + count + "})");
        String lastDigitStr = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(content);
        // find() scans left to right without overlapping, and only the last match is kept. "ref
        // 1234 code 7890" with count 4 gives "7890". "123456" gives "1234", because the remaining
        // "56" is too short. No match leaves "".
        while (m.find()) {
            lastDigitStr = m.group(0);
        }
        return lastDigitStr;
    }

    public static String getWhatsappUrl() {
        // Fixed whatsapp: URI that LoginNavigator.showHelp parses and opens.
        return "whatsapp://chat?code=INVITE_CODE_PLACEHOLDER";
    }

    /**
     * Keeps the PasswordTransformationMethod type but replaces the displayed text with a view in
     * which every character is '*'.
     */
    final static class MaskTransformation extends PasswordTransformationMethod {

        private static MaskTransformation instance;

        private MaskTransformation() {
        }

        @Override
        public final CharSequence getTransformation(final CharSequence source, final View view) {
            return new MaskedSequence(source);
        }

        /**
         * Created lazily on the first call; later calls return the same object.
         */
        public static MaskTransformation getInstance() {
            if (instance != null) {
                return instance;
            } else {
                instance = new MaskTransformation();
                return instance;
            }
        }

        /**
         * Wraps the live source, so length follows the field as it is edited, and subSequence
         * wraps the slice again so it stays masked.
         */
        final class MaskedSequence implements CharSequence {
            private CharSequence source;

            public MaskedSequence(final CharSequence source) {
                this.source = source;
            }

            @Override
            public final int length() {
                return source.length();
            }

            @Override
            public final CharSequence subSequence(final int start, final int end) {
                return new MaskedSequence(source.subSequence(start, end));
            }

            @Override
            public final char charAt(final int index) {
                return '*';
            }
        }
    }

}
