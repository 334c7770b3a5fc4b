// Stand-in for the Facebook SDK (not served here): the activity-result relay. The stand-in's login and
// dialogs answer at once, so nothing is ever pending here and onActivityResult handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
