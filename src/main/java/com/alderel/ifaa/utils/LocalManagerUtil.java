/*
 * Maps the JVM's default Locale to one of three prompt languages, reading it on every call, so a
 * locale change shows on the next call.
 */
package com.alderel.ifaa.utils;

import java.util.Locale;

/**
 * The system language, as the IFAA prompts know it: simplified Chinese, traditional Chinese or
 * English; null for any other.
 */
public class LocalManagerUtil {
    public enum LanguageEnum {
        CN,
        FT,
        EN
    }

    public static LanguageEnum getSysLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            // Script or region can pick traditional: zh_TW, zh_HK and zh_MO give FT, while zh_CN
            // and plain zh with no region give CN.
            if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return LanguageEnum.FT;
            }
            return LanguageEnum.CN;
        }
        if ("en".equals(language)) {
            return LanguageEnum.EN;
        }
        // Example: fr_FR gives null, which callers must handle.
        return null;
    }
}
