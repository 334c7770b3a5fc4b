/*
 * Shows messages through one shared Toast, which each non-null context replaces with a fresh toast
 * built on its application context; a null context reuses the last toast, and if none exists the
 * message is only logged.
 */
package com.belrelix.android.javascript;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public final class TToast {
    private static Toast sToast;


    public static void show(final Context context, final String msg, final int duration) {
        final Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            // String.valueOf makes a null msg display as the text null.
            toast.setText(String.valueOf(msg));
            toast.show();
        }
        else
        {
            Log.i("TToast", "toast msg: " + msg);
        }
    }

    public static void show(final Context context, final String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A non-null context overwrites sToast, so later null-context calls reuse this toast.
     */
    private static Toast getToast(Context context) {
        if (context == null) {
            return sToast;
        }

        sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        return sToast;
    }

    /**
     * After this, shows with a null context log instead of displaying until a context is given
     * again.
     */
    public static void reset() {
        sToast = null;
    }
}
