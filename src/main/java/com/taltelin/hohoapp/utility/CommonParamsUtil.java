package com.taltelin.hohoapp.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.taltelin.hohoapp.preferences.LocalizationPreferences;
import com.taltelin.hohoapp.preferences.OldUserPrefernces;
import com.taltelin.hohoapp.preferences.UserPrefernces;

import java.util.Locale;

/**
 * Class for the maintaining any common function.
 */

public class CommonParamsUtil {
    /**
     * Method for the fetching version name.
     *
     * @param context contain reference to caller's context.
     * @return versionName string
     */
    public static String getVersion(Context context)
    {
        // Stays null if the package lookup fails, so callers must handle a null version name.
        String versionName = null;
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Method for get Android ID
     *
     * @param context contain reference to caller's context.
     * @return android id string
     */
    public static String getAndroidId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Method for fetching the language from SharedPreference.
     *
     * @param context contain reference to caller's context.
     * @return languageCode string
     */
    public static String getLanguage(Context context)
    {
        // With no stored language, this falls back to the device locale's language code in upper
        // case: a French device gives "fr" and then "FR".
        String languageCode = LocalizationPreferences.getLanguage(ConstantUtil.Prefrences.LANGUAGE, Locale.getDefault().getLanguage().toUpperCase(), context);

        // Only these four codes are accepted, and the match is exact and case-sensitive. Anything
        // else, for example "DE" or a stored "it", becomes "EN".
        if (languageCode.equals("IT") || languageCode.equals("FR") || languageCode.equals("ES") || languageCode.equals("EN"))
        {
            return languageCode;
        }
        else
        {
            return "EN";
        }
    }

    /**
     * Method for getting the currency from SharedPreference.
     *
     * @param context contain reference to caller's context.
     * @return currancyCode string
     */
    public static String getCurrency(Context context)
        {
            // "GBP" is used when no currency has been stored.
            return LocalizationPreferences.getCurrancy(ConstantUtil.Prefrences.CURRENCY, "GBP", context);
        }

    /**
     * Method for getting userId for details in SharedPreference.
     *
     * @param context contain reference to caller's context.
     * @return userID string
     */
    public static String getUserId(Context context)
    {
        return UserPrefernces.getUserValue(ConstantUtil.Prefrences.USERID, null, context);
    }

    /**
     * Method for getting oldUserId in SharedPreference.
     *
     * @param context contain reference to caller's context.
     * @return oldUserId string
     */
    public static String getOldUserId(Context context)
    {
        return OldUserPrefernces.getOldUserValue(ConstantUtil.Prefrences.OLDUSERID, null, context);
    }

    /**
     * Method for getting database name based on selected language.
     *
     * @param context contain reference to caller's context.
     * @return dbName string
     */
    public static String getDatabaseName(Context context)
    {
        // EN, and every code that getLanguage maps to EN, uses hoho.sqlite. These literals repeat
        // ConstantUtil.DatabaseName, so a rename has to be made in both places.
        String databaseName = "hoho.sqlite";
        String selectedLanguage = getLanguage(context);
        if (selectedLanguage.equals("IT"))
        {
            databaseName = "hohoit.sqlite";
        }
        else if (selectedLanguage.equals("FR"))
        {
            databaseName = "hohofr.sqlite";
        }
        else if (selectedLanguage.equals("ES"))
        {
            databaseName = "hohoes.sqlite";
        }

        return databaseName;
    }
}
