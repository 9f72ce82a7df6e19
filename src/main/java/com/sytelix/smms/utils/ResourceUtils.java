/*
 * Looks up resources by name with getIdentifier in the app's own package. An id stays -1 only if
 * the lookup throws; getIdentifier itself returns 0 for a name it does not know.
 * getStringByStringName catches the exception that getString throws for an unknown id and returns
 * "".
 */
package com.sytelix.smms.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getDrawableResourceId(Context context, String imageName) {
        int drawableId = -1;
        try {
            drawableId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawableId;
    }

    public static int getStringResourceId(Context context, String stringName) {
        int resourceId = -1;
        try {
            resourceId = context.getResources().getIdentifier(stringName, "string", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourceId;
    }


    public static String getStringByStringName(Context context, String stringName) {
        String string = "";
        try {
            string = context.getResources().getString(getStringResourceId(context, stringName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}
