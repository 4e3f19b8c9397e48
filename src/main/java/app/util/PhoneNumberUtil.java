package app.util;

public class PhoneNumberUtil {

    /** A mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phoneNo) {
        return phoneNo.matches("1\\d{10}");
    }

    /** 13812345678 shows as 138****5678. */
    public static String mask(String phoneNo) {
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
    }
}
