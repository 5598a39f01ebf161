/*
 * Replaces UMGameAgent's static level calls in tests that list this shadow, so each call appends a
 * verb and the level name to one list.
 */
package com.jalnomex.sprinkle;

import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the level events that Main sends to Umeng, which keeps them out of reach in memory. */
@Implements(UMGameAgent.class)
public class ShadowUMGameAgent {
    /**
     * Shared by all tests and never cleared here, so each test clears it first.
     */
    static final List<String> levelEvents = new ArrayList<>();

    @Implementation
    protected static void startLevel(String level) {
        levelEvents.add("start " + level);
    }

    @Implementation
    protected static void finishLevel(String level) {
        levelEvents.add("finish " + level);
    }

    @Implementation
    protected static void failLevel(String level) {
        levelEvents.add("failed " + level);
    }
}
