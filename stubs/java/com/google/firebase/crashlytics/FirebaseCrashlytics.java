// Stand-in for Firebase Crashlytics (not served here): keeps the custom keys and user id in
// memory and sends nothing; recorded exceptions go nowhere.
package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setCustomKey(String key, int value) {
        customKeys.put(key, String.valueOf(value));
    }

    public synchronized void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    public void recordException(Throwable throwable) {
        // No crash-report service here: the exception is not sent anywhere.
    }
}
