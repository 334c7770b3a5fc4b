package com.melleria.plugins;

import com.melleria.MelleRiaSdk;
import com.melleria.testing.TestHost;
import com.pellarix.framework.base.GsonUtil;

import java.util.Map;

/** Calls a job by name as a game does and reads its JSON answer. */
final class Jobs {

    private Jobs() {
    }

    static TestHost.Result call(String name, Object... args) {
        return show(name, args).await();
    }

    /** Starts a job that waits for the person (a screen); its result arrives later. */
    static TestHost.Result show(String name, Object... args) {
        TestHost.Result result = new TestHost.Result();
        MelleRiaSdk.getService().executeSDKFuncAsync(result, name, args);
        return result;
    }

    static Object sync(String name, Object... args) {
        return MelleRiaSdk.getService().executeSDKFuncSync(name, args);
    }

    /** Presses the button of the tip dialog that shows the text. */
    static void press(android.app.Dialog dialog, String text) {
        for (String id : new String[]{"lt_btn_cancel", "lt_btn_confirm"}) {
            if (text.equals(((android.widget.TextView) TestHost.view(dialog, id)).getText().toString())) {
                TestHost.click(dialog, id);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> json(Object value) {
        return GsonUtil.fromJson(String.valueOf(value), Map.class);
    }
}
