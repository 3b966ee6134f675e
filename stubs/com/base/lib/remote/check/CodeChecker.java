// Stand-in for the maker's common library code check. The encoded address stays encoded and is not
// used: the answer is whether the device's country (network country, else the default locale's)
// is in the given string array.
package com.base.lib.remote.check;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CodeChecker {
    public static boolean check(Context context, String encodedAddress, int arrayRes) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        for (String code : context.getResources().getStringArray(arrayRes)) {
            if (code.equalsIgnoreCase(country)) {
                return true;
            }
        }
        return false;
    }
}
