/*
 * Shows a welcome bar at the top of the screen as a dialog that cannot take focus, then slides it
 * in and out. The constructor sizes the bar from the screen metrics and the configured
 * orientation. show(String) inflates the layout, fills in the greeting and only then shows the
 * dialog. onStart sets the window size and attaches the animation to the inflated view, so the bar
 * must be opened through show(String) and not the plain show(). When the animation ends the bar
 * closes itself.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;

public class WelcomeBar extends Dialog {

    private Activity mActivity;
    private View mWelcomeView;
    private TextView mTextView;
    private int mWidth;
    private int mHeight;
    private int mFontSize;
    private int mScreenOrientation;
    public WelcomeBar(Activity context){
        // The dialog style is looked up by resource name.
        super(context, ResUtil.getResId(context, "style", "LeitingCustomDialog"));
        mActivity = context;
        this.setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        // A ColorDrawable with no color is transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable());
        // Not focusable, so key input stays with the window behind the bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setGravity(Gravity.TOP);
        // parseInt throws NumberFormatException when the configured orientation is not a number.
        mScreenOrientation = Integer.parseInt(ConfigService.getService().getGameInfo().getScreenOrientation());
        // 2 means the game follows the device orientation
        if (mScreenOrientation == 2) {
            // Replaced by the device's current Configuration.orientation, which is compared with
            // ORIENTATION_PORTRAIT below.
            mScreenOrientation = mActivity.getResources().getConfiguration().orientation;
        }

        // In portrait on a device that needs notch fitting, the bar is moved down by the status
        // bar height.
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT && PhoneUtil.needFitNotchInScreen(mActivity)){
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = PhoneUtil.getStatusBarHeight(mActivity);
            window.setAttributes(params);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 1920 x 1080 landscape screen gives a 979 x 129 bar, and a 1080 x 1920
        // portrait screen gives a 961 x 119 bar.
        if (metrics.widthPixels > metrics.heightPixels) { // Landscape
            mHeight = (int) (metrics.heightPixels * 0.12);
            mWidth = (int) (metrics.widthPixels * 0.51f);
        } else { // Portrait
            mHeight = (int) (metrics.heightPixels * 0.062f);
            mWidth = (int) (metrics.widthPixels * 0.89f);
        }
        applyCompat();
    }

    public void show(String userName) {
        // A blank or null name becomes the guest label.
        if (PreCheck.isAnyBlankOrNull(userName)) {
            userName = SeaResUtil.getString("lt_login_common_account_center_guest");
        }
        int layout_id = ResUtil.getResId(mActivity, "layout", "ltsea_welcomebar");
        mWelcomeView = View.inflate(mActivity, layout_id, null);
        int text_id = ResUtil.getResId(mActivity, "id", "welcome_text");
        mTextView = (TextView) mWelcomeView.findViewById(text_id);

        // mask the middle of long names
        String filterUN = userName;
        int eight_len = 8;
        String nameReg = "(.{" + eight_len + "}).*(.{" + eight_len + "})";
        String replace = "$1****$2";
        // Names over 20 characters keep their first 8 and last 8 characters joined by ****, so a
        // 24-character name becomes 20 characters.
        if (userName.length() > 20) {
            filterUN = userName.replaceAll(nameReg, replace);
        }
        String welcome = SeaResUtil.getString("lt_login_common_welcome_title");
        // The greeting string uses %@ as the placeholder for the name.
        welcome = welcome.replace("%@", "" + filterUN);
        mTextView.setText(welcome);
        // The content view is replaced on each call, and show() is only called if the bar is not
        // already showing.
        this.setContentView(mWelcomeView);
        if (!this.isShowing()){
            this.show();
        }
    }

    /**
     * Sizes the text once, just before it is first drawn: the size is set to 60% of the view
     * height, then scaled down if the content panel with that text would be wider than mWidth.
     */
    private void adjustTextSize() {
        mTextView.getViewTreeObserver().addOnPreDrawListener(

                new ViewTreeObserver.OnPreDrawListener() {

                    @Override

                    public boolean onPreDraw() {
                        // Removed at once so the sizing runs on a single draw pass only.
                        mTextView.getViewTreeObserver().removeOnPreDrawListener(this);

                        int textViewHeight = mTextView.getHeight();
                        float textSize = (int)(textViewHeight * 0.6f);
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        int viewWidth = mTextView.getWidth();
                        String text = mTextView.getText().toString();

                        float textWidth = mTextView.getPaint().measureText(text);
                        int ll_id = ResUtil.getResId(mActivity, "id", "lt_ll_content_panel");
                        View content_panel = mWelcomeView.findViewById(ll_id);

                        // Width the panel would have with the text at its new size, e.g. panel
                        // 400, view 200, text 300 gives 500.
                        float restWidth = content_panel.getWidth() - viewWidth + textWidth;

                        if (restWidth > mWidth) {
                            // shrink the text so the content fits into the bar width
                            float needTextSize = (int) ((textSize*((mWidth + viewWidth) - content_panel.getWidth()))/ textWidth);
                            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, needTextSize);
                        }
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
    }

    /**
     * Calls Dialog.dismiss directly and is used when the animation ends.
     */
    private void close(){
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The size worked out in the constructor is applied here, once the window exists.
        this.getWindow().setLayout(mWidth, mHeight);
        mWelcomeView.setAnimation(getAnimation());
    }

    private Animation getAnimation() {
        // The window width was set to mWidth in onStart, so the view starts mWidth pixels above
        // its resting place.
        int y = -this.getWindow().getAttributes().width;
        Animation animation=new TranslateAnimation(0,0,y,0);
        // One reverse repeat slides the bar in over 2000 ms and back out over another 2000 ms;
        // onAnimationEnd runs only after both, about 4 s in total.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(2000);
        animation.setInterpolator(new DecelerateInterpolator(3f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                WelcomeBar.this.close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    private void applyCompat(){
        // Below KitKat the fullscreen flag is not set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
