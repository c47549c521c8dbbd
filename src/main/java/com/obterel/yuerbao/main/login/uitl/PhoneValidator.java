package com.obterel.yuerbao.main.login.uitl;

import java.util.regex.Pattern;

/**
 * Checks what the login pages accept: a mainland mobile number (11 digits starting with 1), an
 * e-mail address as an alternative account name, and an SMS code of 4 to 6 digits.
 */
public class PhoneValidator {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    /** As isPhoneNumber, for text typed into the phone field (spaces around it don't count). */
    public static boolean isValidPhone(String text) {
        return text != null && isPhoneNumber(text.trim());
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isValidCode(String text) {
        return text != null && CODE.matcher(text.trim()).matches();
    }
}
