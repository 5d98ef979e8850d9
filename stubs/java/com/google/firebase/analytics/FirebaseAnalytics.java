// Stand-in for Firebase Analytics (not served here): accepts the app's events, sends nothing and
// keeps their names in memory; the event and parameter names are the ones the app passes.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // No analytics service here: the event goes nowhere but this list.
        events.add(name);
    }

    /** The names of the events logged so far, oldest first. */
    public List<String> events() {
        return List.copyOf(events);
    }

    public static class Event {
        public static final String EARN_VIRTUAL_CURRENCY = "earn_virtual_currency";
        public static final String LEVEL_UP = "level_up";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CHARACTER = "character";
        public static final String ITEM_NAME = "item_name";
        public static final String LEVEL = "level";
        public static final String VALUE = "value";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
    }
}
