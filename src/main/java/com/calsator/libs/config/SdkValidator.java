/*
 * Checks ads against the stored AppConfig: verifyPackage compares the app's package with the
 * configured one, verifyId looks the ad id up in the check list, verify chains the two, and
 * findKey returns the key paired with an id. A null result from the verify methods means the check
 * passed; otherwise they return an AdError built from a fixed code.
 */
package com.calsator.libs.config;

import android.content.Context;
import android.widget.Toast;

import com.calsator.libs.QYSdk;
import com.calsator.libs.error.AdError;
import com.calsator.libs.utils.StringUtils;

import java.util.List;

public class SdkValidator {
    public static AdError verifyPackage() {
        AppConfig config = ConfigManager.getInstance().getConfig();
        Context context = QYSdk.getAppContext();
        String packageName = context.getPackageName();
        if (config == null || StringUtils.isEmpty(config.getPackageName()) || StringUtils.isEmpty(packageName)) {
            return AdError.fromCode(10014);
        } else {
            String configPackageName = config.getPackageName();
            // Whichever name is longer must contain the shorter, so app com.a.b passes against a
            // configured com.a, and the reverse also passes.
            if ((packageName.length() >= configPackageName.length()) ?
                    packageName.contains(configPackageName) : configPackageName.contains(packageName)) {
                return null;
            } else {
                // Only a mismatch shows a toast; a missing config or package name returns the same
                // code silently.
                String message = AdError.fromCode(10014).getMessage();
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return AdError.fromCode(10014);
            }
        }
    }

    public static AdError verify(String adId) {
        AdError adError = verifyPackage();
        if (adError != null) {
            return adError;
        }
        return verifyId(adId);
    }


    public static AdError verifyId(String adId) {
        if (StringUtils.isEmpty(adId)) {// 不能为空
            return AdError.fromCode(10016);
        } else {
            AppConfig config = ConfigManager.getInstance().getConfig();
            // No config or no checks gives 10017, the same code as an id that is not listed.
            if (config == null || config.getChecks() == null || config.getChecks().isEmpty()) {
                return AdError.fromCode(10017);
            }
            List<CheckItem> checks = config.getChecks();
            for (CheckItem check : checks) {
                if (adId.equals(check.id)) {
                    return null;
                }
            }
        }

        return AdError.fromCode(10017);
    }

    public static String findKey(String adId) {
        if (StringUtils.isEmpty(adId)) return "";
        AppConfig config = ConfigManager.getInstance().getConfig();
        if (config == null || config.getChecks() == null || config.getChecks().isEmpty()) {
            return "";
        }
        List<CheckItem> checks = config.getChecks();
        for (CheckItem check : checks) {
            if (adId.equals(check.id)) {
                // A matching item with a null key yields an empty string, just like a miss.
                return check.key == null ? "" : check.key;
            }
        }
        return "";
    }
}
