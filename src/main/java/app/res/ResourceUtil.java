/*
 * Looks up resource ids by name and type in the app's own package at run time; getIdentifier
 * returns 0 for a name it cannot find, and callers then pass that 0 on.
 */
package app.res;

import android.content.Context;

/** A resource's id by name in the app's package. */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
