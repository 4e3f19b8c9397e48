/*
 * Reads a string resource found by its name in the app's package.
 */
package app.util;

import android.content.Context;

import app.res.ResourceUtil;

public class StringResUtil {

    public static String getString(Context context, String name) {
        return context.getString(ResourceUtil.getStringId(context, name));
    }
}
