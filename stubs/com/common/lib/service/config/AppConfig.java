// Stand-in for the maker's remote config service: the rate prompt is on by default.
package com.common.lib.service.config;

public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return true;
    }
}
