/*
 * Holds a single key string that nothing here changes after construction.
 */
package com.zenderen.floattube.entity;

/**
 * A YouTube Data API key. Gson fills {@code key} from the key server's JSON.
 */
public class ApiKey {
    private String key;

    public ApiKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
