/*
 * Checks for an 11-digit number starting with 1, and masks a number's middle four digits.
 */
package app.util;

public class PhoneNumberUtil {

    public static boolean isPhoneNumber(String phoneNo) {
        return phoneNo.matches("1\\d{10}");
    }

    public static String mask(String phoneNo) {
        // For example, 13812345678 becomes 138****5678; input shorter than 7 characters throws.
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
    }
}
