/*
 * Stand-in for Firebase Remote Config, a Google service that can't be reached here (there is no
 * Firebase project or server for this app). It keeps its values in memory: every key reads as ""
 * or false, and fetch() always fails because there is nothing to fetch from. The screens that
 * check for a newer app version only show their update dialog after a successful fetch, so with
 * this stand-in they show none. The returned Task is the real one from play-services-tasks.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    /** The active values. It stays empty, since nothing is ever fetched. */
    private final Map<String, String> activeValues = new HashMap<String, String>();
    private FirebaseRemoteConfigSettings configSettings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.configSettings = settings;
    }

    /**
     * Always gives a failed Task: no Remote Config server can be reached from here.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("Remote Config fetch failed: no Remote Config server can be reached"));
    }

    /**
     * Would make the last fetched values active. No fetch ever succeeds here, so there is nothing
     * to activate and this returns false.
     */
    public boolean activateFetched() {
        return false;
    }

    /** The active value for key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    /** True only when the active value for key is "true" (any case); false otherwise. */
    public synchronized boolean getBoolean(String key) {
        String value = activeValues.get(key);
        return value != null && value.trim().equalsIgnoreCase("true");
    }
}
