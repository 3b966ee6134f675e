// Stand-in for the maker's billing library premium status. It answers unpaid: isPremium() is false
// unless a test itself calls setPremium.
package com.base.common.billing.premium;

public class PremiumStatus {
    private static boolean premium;

    public static boolean isPremium() {
        return premium;
    }

    /** For tests only. */
    public static void setPremium(boolean value) {
        premium = value;
    }
}
