/*
 * Sends Google Analytics event hits through a caller-supplied Tracker. sendEvent takes all three
 * fields from the caller. The volume-flip helpers use one constant as category, action and label
 * alike, so such hits can be filtered by any field. The click helpers put the clicked item's name
 * in the action and set no label.
 */
package com.aldabex.viewer2.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GAUtils {
    /**
     * These strings are sent as event categories and must keep their exact spelling for existing
     * reports to keep grouping hits together.
     */
    public static final String CATEGORY_VOLUME_UP_FLIP = "volume_up_flip";
    public static final String CATEGORY_VOLUME_DOWN_FLIP = "volume_down_flip";
    public static final String CATEGORY_DRAWER_MENU_CILCK = "drawer_menu_cilck";
    public static final String CATEGORY_PAGE_MENU_CILCK = "page_menu_cilck";

    public static void sendEvent(Tracker mTracker, String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static void sendVolumeDownFlipEvent(Tracker tracker) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_VOLUME_DOWN_FLIP)
                .setAction(CATEGORY_VOLUME_DOWN_FLIP)
                .setLabel(CATEGORY_VOLUME_DOWN_FLIP)
                .build());
    }

    public static void sendVolumeUpFlipEvent(Tracker tracker) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_VOLUME_UP_FLIP)
                .setAction(CATEGORY_VOLUME_UP_FLIP)
                .setLabel(CATEGORY_VOLUME_UP_FLIP)
                .build());
    }

    /**
     * The name goes into the action under the drawer category, so each drawer item shows as its
     * own action.
     */
    public static void sendDrawerItemClickEvent(Tracker tracker, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_DRAWER_MENU_CILCK)
                .setAction(name)
                .build());
    }

    public static void sendPageMenuItemClickEvent(Tracker tracker, String name) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(CATEGORY_PAGE_MENU_CILCK)
                .setAction(name)
                .build());
    }
}
