package com.telvadex.asmoonlivecom.util;

import java.util.regex.Pattern;

/**
 * Format checks of what users type: mobile number, e-mail address and ID card number.
 */
public class InputCheckUtil {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** A resident ID number: 15 digits (first generation) or 17 digits and a digit or X. */
    private static final Pattern ID = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    public static boolean regexMobileNum(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean regexEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean regexId(String text) {
        return text != null && ID.matcher(text).matches();
    }
}
