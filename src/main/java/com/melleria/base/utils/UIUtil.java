/*
 * Adds two kinds of UI behaviour: reporting whether TextViews or Buttons end up ellipsised once
 * laid out, and shrinking views while they are pressed. The ellipsis check registers a global
 * layout listener per view that calls onComplete(true) on every layout pass where the last line is
 * cut. It never reports false and the listener stays registered, so the callback can fire many
 * times. The touch helpers replace any OnTouchListener already set on each view.
 */
package com.melleria.base.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;

public class UIUtil {

    public static void isTextEllipsis(final OptCallBack<Boolean> optCallBack, final TextView... textViews) {
        if (optCallBack == null) {
            return;
        }

        // A null entry ends the loop with break, so views after it are never watched, and a null
        // ViewTreeObserver returns from the whole method.
        for (final TextView textView : textViews) {
            if (textView == null) {
                break;
            }
            try {
                ViewTreeObserver vto = textView.getViewTreeObserver();
                if (vto == null) {
                    return;
                }
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int ellipsisCount = 0;

                        if (null != textView.getLayout()) {
                            // Only the last line's ellipsis count is checked. For example, with
                            // maxLines 2 and text that overflows, line index 1 reports a count
                            // above 0 and true is sent.
                            ellipsisCount = textView.getLayout().getEllipsisCount(textView.getLineCount() - 1);
                        }
                        if (ellipsisCount > 0) {
                            // 是的
                            optCallBack.onComplete(true);
                        }
                    }
                });
            } catch (Exception exception) {
                MLog.e(exception);
                // onError covers only failures while registering; exceptions thrown later inside
                // onGlobalLayout are not caught here.
                optCallBack.onError(exception);
            }
        }
    }

    /**
     * Same rules as the TextView overload: break on a null Button, return on a null observer, and
     * repeated true reports.
     */
    public static void isTextEllipsis(final OptCallBack<Boolean> optCallBack, final Button... btns) {
        if (optCallBack == null) {
            return;
        }

        for (final Button btn : btns) {
            if (btn == null) {
                break;
            }
            try {
                ViewTreeObserver vto = btn.getViewTreeObserver();
                if (vto == null) {
                    return;
                }
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int ellipsisCount = 0;
                        if (null != btn.getLayout()) {
                            ellipsisCount = btn.getLayout().getEllipsisCount(btn.getLineCount() - 1);
                        }
                        if (ellipsisCount > 0) {
                            // 是的
                            optCallBack.onComplete(true);
                        }
                    }
                });
            } catch (Exception exception) {
                MLog.e(exception);
                optCallBack.onError(exception);
            }
        }
    }

    /**
     * View 点击缩放效果、
     *
     * @param views 需要缩放效果的 View
     */
    public static void  setOnTouchScale(View... views){
        for (final View view : views) {
            // Unlike isTextEllipsis, a null view is skipped with continue and the rest are still
            // handled.
            if (null == view) {
                continue;
            }
            view.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     // Only down, up and cancel are handled; a move that leaves the view keeps it
                     // shrunk until up or cancel arrives.
                     switch (event.getAction()) {
                         case MotionEvent.ACTION_DOWN:
                             view.setScaleX(0.95f);
                             view.setScaleY(0.95f);
                             break;
                         case MotionEvent.ACTION_UP:
                         case MotionEvent.ACTION_CANCEL:
                             view.setScaleX(1.0f);
                             view.setScaleY(1.0f);
                             break;
                     }
                     // Returning false leaves the event unconsumed, so the view's own touch
                     // handling still runs and clicks and long presses keep working.
                     return false;
                 }
             }
            );
        }
    }

    /**
     * The given scales apply only while pressed, and release or a cancelled gesture always
     * restores 1.0.
     */
    public static void  setOnTouchScale(final float scaleX, final float scaleY, View... views){
        for (final View view : views) {
            if (null == view) {
                continue;
            }
            view.setOnTouchListener(new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                     switch (event.getAction()) {
                         case MotionEvent.ACTION_DOWN:
                             // Scales are applied around the view's pivot, which is its centre
                             // unless changed.
                             view.setScaleX(scaleX);
                             view.setScaleY(scaleY);
                             break;
                         case MotionEvent.ACTION_UP:
                         case MotionEvent.ACTION_CANCEL:
                             view.setScaleX(1.0f);
                             view.setScaleY(1.0f);
                             break;
                     }
                     return false;
                 }
             }
            );
        }
    }
}
