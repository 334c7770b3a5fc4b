// Stand-in for the Facebook SDK (not served here): the signed-in user's profile, set by a login and cleared by
// logOut; a change is told to the running ProfileTrackers.
package com.facebook;

import android.net.Uri;

import java.util.ArrayList;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = current;
            current = profile;
        }
        if (old == profile) {
            return;
        }
        for (ProfileTracker tracker : new ArrayList<>(ProfileTracker.TRACKING)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse("https://graph.facebook.example/" + id + "/picture?width=" + width + "&height=" + height);
    }
}
