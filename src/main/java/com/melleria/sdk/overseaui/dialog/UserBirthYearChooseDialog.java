/*
 * Shows a dialog where the user picks a birth year and reports that year through the SingleCall
 * passed in. The year starts at the current year and is kept in mYear. Tapping the year text
 * builds a popup DatePicker on the first tap and shows it; later taps show or hide that same
 * popup. Each change in the picker updates mYear and the text, and confirming passes mYear to the
 * listener. Views are only bound once the base class runs the sub-view callback, so every field
 * that initView sets stays null until then.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;

import java.util.Calendar;

public class UserBirthYearChooseDialog extends BaseCommonDialog implements DatePicker.OnDateChangedListener {

	private final Activity mActivity;
    //popWindow距顶部的距离
	private final int POP_WINDOW_DOWN = 56;
	private PopupWindow.OnDismissListener mPopDismissListener;
	private SingleCall<Object> mConfirmListener;
	private PopupWindow mPopupWindow;
	/**
	 * Year currently chosen: set to the current year in initView, overwritten by onDateChanged,
	 * and sent to the listener on confirm.
	 */
	private int mYear = 0;
	private TextView mTvBirthYear;

	public UserBirthYearChooseDialog(Activity activity, SingleCall<Object> confirmListener) {
		super(activity);
		mActivity = activity;
		// With a null activity the constructor stops here, so no content is set and
		// mConfirmListener stays null.
		if (mActivity == null) {
			return;
		}
		setLayoutRatio(mPortraitWidthRatio, -1.0F, mLandscapeWidthRatio, mLandscapeHeightRatio);
		setContentView("ltsea_user_birth_year_choose_dialog", true);
		setCloseVisible(View.VISIBLE);
		setBackVisible(View.VISIBLE);
		// The sub-view only exists when this callback runs, so all view lookups happen in initView
		// rather than in the constructor.
		setOnCreateSubViewListener(new IOnCreateSubViewListener() {
			@Override
			public void setSubViewAction(View subView, int screenOrientation) {
				initView(subView, screenOrientation);
			}
		});
		mConfirmListener = confirmListener;
	}

	private void initView(final View subView, int screenOrientation) {
		try {
			// Attached to the popup in initPopWindow; after the popup closes it rewrites the text
			// from mYear.
			mPopDismissListener = new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					notifyTextChange();
				}
			};
			TextView tvTitle = subView.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_title"));
			tvTitle.setText(SeaResUtil.getString("lt_login_common_select_birth_year"));
			Calendar calendar = Calendar.getInstance();
			// Starts at the current year, so confirming without opening the picker sends this
			// year.
			mYear = calendar.get(Calendar.YEAR);
			mTvBirthYear = subView.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_birth_year"));
			final int textColor = mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "black"));
			mTvBirthYear.setTextColor(textColor);
			mTvBirthYear.setText(mYear + "");
			Button btnConfirm = (Button) subView.findViewById(ResUtil.getResId(mActivity, "id", "lt_btn_confirm"));
			btnConfirm.setText(SeaResUtil.getString("lt_other_common_ok"));
			// The first tap creates the popup through initPopWindow, which also shows it; after
			// that each tap toggles the existing popup.
			mTvBirthYear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow != null) {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.setFocusable(false);
							mPopupWindow.dismiss();
						} else {
							mPopupWindow.showAtLocation(subView, Gravity.CENTER, 0,
									PhoneUtil.dp2px(mActivity, POP_WINDOW_DOWN));
						}
					} else {
						initPopWindow(subView);
					}
				}
			});
			UIUtil.setOnTouchScale(btnConfirm);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mConfirmListener != null) {
						// mYear is boxed to an Integer to fit the SingleCall<Object> parameter.
						mConfirmListener.call(mYear);
					}
				}
			});
		} catch (Exception e) {
			// Any failure while binding views is only logged, which can leave the dialog partly
			// set up.
			MLog.e(e);
		}

	}

	private void initPopWindow(View anchor) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			View popView = LayoutInflater.from(mActivity).
					inflate(ResUtil.getResId(mActivity, "layout", "ltsea_choose_birth_year_popwindow"), null);

			// The popup takes the text view's width and five times its height, e.g. 300 x 48 px
			// gives a 300 x 240 px popup.
			int width = mTvBirthYear.getWidth();
			int height = mTvBirthYear.getHeight() * 5;
			DatePicker datePicker = (DatePicker) popView.findViewById(ResUtil.getResId(mActivity,
			        "id", "lt_dp_year_choose_date_picker"));

			// hide the month and day columns so only the year can be picked
			Resources systemResources = Resources.getSystem();
			if (systemResources != null) {
				// These are the platform's own ids for the date picker's month and day columns;
				// the columns are hidden only when both are found, otherwise the full picker
				// shows.
				NumberPicker monthPicker = (NumberPicker) datePicker.findViewById(systemResources.getIdentifier("month",
				        "id", "android"));
				NumberPicker dayPicker = (NumberPicker) datePicker.findViewById(systemResources.getIdentifier("day",
				        "id", "android"));

				if (monthPicker != null && dayPicker != null) {
					monthPicker.setVisibility(View.GONE);
					dayPicker.setVisibility(View.GONE);
				}
			}
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int monthOfYear = calendar.get(Calendar.MONTH);
			int dayOfMonth = calendar.get(Calendar.DATE);

			// Starts the picker on today's date and registers this dialog, so onDateChanged runs
			// on every change.
			datePicker.init(year, monthOfYear, dayOfMonth, this);
			
			// set max date to the current time
			datePicker.setMaxDate(System.currentTimeMillis());

			mPopupWindow = new PopupWindow(popView, width, height);
			mPopupWindow.setFocusable(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mPopupWindow.setBackgroundDrawable(mActivity.getDrawable(ResUtil.getResId(mActivity,
				        "drawable", "lt_common_dialog_bg")));// for Android 5.0
			}
			mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, PhoneUtil.dp2px(mActivity, POP_WINDOW_DOWN));
			mPopupWindow.setOnDismissListener(mPopDismissListener);
		} catch (Exception e) {
			MLog.e(e);
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Only the year is kept; the month and day values are ignored.
		mYear = year;
		// The text update is posted with runOnUiThread before mTvBirthYear is set.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvBirthYear.setText(mYear +"");
			}
		});
	}

	/**
	 * Called from the dismiss listener so the text matches mYear after the popup closes.
	 */
	private void notifyTextChange() {
		mTvBirthYear.setText(mYear + "");
	}
}
