/*
 * Builds the SDK's "qys" directory under the app's external files directory, falling back to
 * internal storage when external storage is unavailable.
 */
package com.calsator.libs.utils;

import android.content.Context;

import com.calsator.libs.QYSdk;

import java.io.File;

public class PathUtils {

    /**
     * SDK文件目录(配置、下载的apk)，以"/"结尾
     */
    public static String getBasePath() {
        Context context = QYSdk.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File base = new File(dir, "qys");
        // Creates the directory on each call if it is missing; the result of mkdirs is not
        // checked.
        base.mkdirs();
        return base.getAbsolutePath() + "/";
    }
}
