/*
 * Shows an in-app log console floating over an activity's window. log() formats each entry with
 * time, level letter and tag, then posts it to a main-looper handler, so entries reach appendLog
 * and the list on the UI thread. appendLog escapes, colors and stores up to 100 entries in logs.
 * refreshList copies the entries that pass the level and keyword filters into filteredLogs, which
 * backs the list adapter. The console and its toggle button sit inside FloatingMagnetView, which
 * the user drags and which glides back to the nearer side edge when released.
 */
package com.pellarix.framework.log.export;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellarix.framework.log.Exporter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UIExporter extends Exporter {

    public LinearLayout contentLayout;
    /**
     * logs holds stored entries as escaped, colored HTML, oldest first. filteredLogs is the shown
     * subset, and the adapter reads this same list object, so refreshList clears and refills it in
     * place rather than replacing it.
     */
    public List<String> logs, filteredLogs;
    public TextView titleView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * Spinner position 0 to 4, for Verbose to Error; refreshList keeps entries whose level index
     * is at least filterLevel + 2.
     */
    public int filterLevel;
    /**
     * Null or empty means no keyword filter. It is checked both in log(), before an entry is
     * stored, and in refreshList.
     */
    public String keyword;
    public FrameLayout magnetView;
    /**
     * Set by the scroll listener: true only while the last row is visible, so new entries scroll
     * the list only when the user is already at the bottom.
     */
    public boolean autoScroll = true;
    /**
     * Kept so the confirm button can dismiss it, and so showFilterDialog can close a previous one
     * before opening another.
     */
    public AlertDialog dialog;
    public Activity activity;

    /**
     * Sizes the console to the screen minus 50 pixels of width and 300 of height, hidden at start;
     * on a 1080 by 2340 screen that is 1030 by 2040.
     */
    public UIExporter(Activity activity) {
        this(activity, activity.getResources().getDisplayMetrics().widthPixels - 50,
                activity.getResources().getDisplayMetrics().heightPixels - 300, false);
    }

    public UIExporter(Activity activity, int width, int height, boolean defaultShow) {
        init(activity, width, height, defaultShow);
    }

    /**
     * Appends CRLF after each group line and prefixes "[time]L/tag:" plus a newline. The entry is
     * dropped when a keyword is set and absent. The message carries priority as what and the text
     * as obj, so priority must be 0 to 6 for appendLog's tables.
     */
    @Override
    public void log(int priority, String tag, String[] header,
                              String[] groups, long logId) {
        StringBuilder sb = new StringBuilder();
        for (String line : groups) {
            sb.append(line).append("\r\n");
        }
        String content = sb.toString();
        content = "[" + currentTime() + "]" + level2Str(priority) + "/" + tag + ":\n" + content;
        if (TextUtils.isEmpty(keyword) || content.contains(keyword)) {
            mHandler.obtainMessage(priority, content).sendToTarget();
        }
    }

    private void onButtonClick(View view) {
        toggleContent();
    }

    /**
     * Only the console panel changes visibility; the Logcat button stays on screen, so the panel
     * can always be reopened.
     */
    public final void toggleContent() {
        if (contentLayout.getVisibility() == View.GONE) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so appendLog, which touches the views and the adapter's list, runs
     * on the UI thread whatever thread called log().
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int level = msg.what;
            String content = (String) msg.obj;
            appendLog(level, content);
        }
    };

    /**
     * priority indexes both this colors table and level2Str, so values outside 0 to 6 throw.
     * Trimming drops the trailing CRLF added by log() before escaping.
     */
    public final void appendLog(int priority, String content) {
        String[] colors = new String[]{"#FFFFFF", "", "#FFFFFF", "#2FB1FE", "#00ff00", "#EFC429", "#FF0000"};
        String color = colors[priority];
        // The text is escaped and its line breaks become <br>, so Html.fromHtml shows it as logged.
        content = String.format("<font color=\"" + color + "\">%s</font>",
                TextUtils.htmlEncode(content.trim()).replace("\r\n", "<br>").replace("\n", "<br>"));
        logs.add(content);
        // Keeps only the 100 newest entries: when the 101st arrives, the oldest at index 0 is
        // removed.
        while (logs.size() > 100) {//自动清理日志
            logs.remove(0);
        }
        refreshList();
    }

    /**
     * The level is recovered from the stored text as the first of V, D, I, W, E (indexes 2 to 6)
     * whose "]X/" marker appears. HTML escaping leaves ']' and '/' unchanged, so the marker
     * written by log() survives.
     */
    public final void refreshList() {
        filteredLogs.clear();
        for (int i = 0; i < logs.size(); i++) {//首先过滤日志等级
            String one = logs.get(i);
            int j;
            for (j = 2; j < 7; j++) {
                if (one.contains("]" + level2Str(j) + "/")) {
                    break;
                }
            }
            // 未识别出等级时按最低等级处理
            if (j >= 7) {
                j = 2;
            }
            // The offset of 2 lines spinner positions up with level indexes; for example Info at
            // position 2 keeps indexes 4 to 6, that is I, W and E.
            if (j >= filterLevel + 2) {
                // Stored text is escaped, so the keyword is escaped the same way before matching;
                // an empty keyword matches every entry.
                if (keyword != null && one.contains(TextUtils.htmlEncode(keyword)) || keyword == null) {//通过关键字过滤
                    filteredLogs.add(one);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls only when the user was already at the bottom, so reading older rows is not
        // interrupted.
        if (autoScroll) {
            listView.smoothScrollToPosition(logs.size());
        }
    }

    /**
     * Spinner changes write filterLevel at once, but the list is only rebuilt on confirm or when
     * the next entry is appended.
     */
    public final View createFilterView() {
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        //Level
        Spinner sp_level = new Spinner(activity, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> aa = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Verbose", "Debug", "Info", "Warn", "Error"});
        sp_level.setAdapter(aa);
        sp_level.setSelection(filterLevel);
        //keyword
        final EditText keywordView = new EditText(activity);
        keywordView.setHint("筛选关键字");
        if(keyword != null){
            keywordView.setText(keyword);
            keywordView.setSelection(keyword.length());
        }
        //bt_confirm
        Button bt_confirm = new Button(activity);
        bt_confirm.setText("确定");
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stores an empty keyword, which turns filtering off in both log()
                // and refreshList. Entries dropped by log() while a keyword was set do not come
                // back.
                keyword = keywordView.getText().toString();
                dialog.dismiss();
                refreshList();
            }
        });

        sp_level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterLevel = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rootLayout.addView(sp_level);
        rootLayout.addView(keywordView);
        rootLayout.addView(bt_confirm);
        return rootLayout;
    }

    /**
     * Does nothing when no activity is held. The dialog can't be cancelled by back or an outside
     * touch, so confirm is its only exit.
     */
    public final void showFilterDialog() {
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("日志过滤器");
        builder.setView(createFilterView());
        builder.setCancelable(false);
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = builder.show();
    }

    /**
     * Builds the whole UI once and adds it to the activity's decor view, so it must run on the
     * main thread once the activity has a window. The panel starts hidden, and defaultShow reveals
     * it immediately.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void init(Activity activity, int width, int height, boolean defaultShow) {
        logs = new ArrayList<>();
        filteredLogs = new ArrayList<>();
        this.activity = activity;

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        Button button = new Button(activity);
        button.setLayoutParams(lp);
        button.setText("Logcat");
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setPadding(10, 8, 10, 8);
        button.setBackgroundColor(Color.argb(0x65, 0x00, 0x00, 0x00));
        button.setOnClickListener(this::onButtonClick);

        contentLayout = new LinearLayout(activity);
        contentLayout.setPadding(10, 10, 10, 10);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.argb(0x33, 0x00, 0x00, 0x00));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width, height, Gravity.CENTER);
        contentLayout.setLayoutParams(llp);
        contentLayout.setVisibility(View.GONE);

        // 4sp converted to pixels for this display, used as the row text size and, times 1.5, as
        // the title size.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4,
                activity.getResources().getDisplayMetrics());

        titleView = new TextView(activity);
        titleView.setPadding(10, 20, 10, 20);
        titleView.setTextSize(size * 1.5f);
        titleView.setText("Logcat(可拖动 & 点击可选择过滤)");
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(Color.argb(0x55, 0x00, 0x00, 0x00));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleContent();
                return true;
            }
        });
        contentLayout.addView(titleView);

        // Once the list sees a touch, it asks its parents not to intercept. This keeps list
        // scrolling, even with sideways drift, from being taken over as a drag of the floating
        // view.
        listView = new ListView(activity) { // 让父布局不拦截触摸事件
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.onTouchEvent(ev);
            }
        };

        listView.setFastScrollEnabled(true);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, filteredLogs) {
            // Reuses convertView as a plain TextView and renders the stored HTML, so colors and
            // <br> line breaks appear.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = null;
                if (convertView == null) {
                    convertView = new TextView(parent.getContext());
                    textView = (TextView) convertView;
                } else {
                    textView = (TextView) convertView;
                }
                textView.setTextSize(size);
                textView.setText(Html.fromHtml(filteredLogs.get(position)));
                textView.setShadowLayer(1, 1, 1, 0xff000000);
                return textView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counts cover all filtered rows, so the sum equals the total only when the
                // last row is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    autoScroll = true;
                } else {
                    autoScroll = false;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the full entry in a dialog, with white text switched to black. "清空日志"
                // empties logs itself, not just the filtered view.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String text = filteredLogs.get(position);
                text = text.replace("FFFFFF", "000000");
                builder.setMessage(Html.fromHtml(text));
                builder.setPositiveButton("确定", null);
                builder.setNegativeButton("清空日志", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logs.clear();
                        refreshList();
                    }
                });
                builder.show();
            }
        });
        contentLayout.addView(listView);

        // The floating container receives both the panel and the button, then goes on top of the
        // activity's content in the decor view with a 20 pixel top margin.
        magnetView = new FloatingMagnetView(activity);

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        magnetView.addView(contentLayout);
        magnetView.addView(button);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.setMargins(0, 20, 0, 0);
        magnetView.setLayoutParams(flp);
        decorView.addView(magnetView);
        if (defaultShow) {
            toggleContent();
        }
    }

    /**
     * Indexes 2 to 6 give V, D, I, W, E, which refreshList relies on; any index outside 0 to 6
     * throws.
     */
    public final String level2Str(int level) {
        String[] levels = new String[]{"S", "", "V", "D", "I", "W", "E"};
        return levels[level];
    }

    /**
     * A new formatter is built per call, giving month-day and time to milliseconds in the default
     * locale.
     */
    public final String currentTime() {
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /**
     * A gesture is intercepted once the horizontal movement passes the touch slop. The view then
     * follows the finger within its parent and, on release, glides to the nearer side edge.
     * Position is kept with setX and setY, and the bounds are refreshed on each down and after
     * rotation.
     */
    public class FloatingMagnetView extends FrameLayout {
        public boolean isLeft = true;
        public float startX;
        public float startY;
        public MoveAnimator animator;
        public int statusBarHeight;
        /**
         * maxX is the largest X that keeps the view inside its parent, and maxY is the parent
         * height; both stay 0 until updateMaxBounds runs.
         */
        public int maxX;
        public int maxY;
        public int scrollBottomMargin;
        public int scrollTopMargin;
        public float touchDownY;
        public float touchDownX;
        public boolean draggable = true;
        public long touchDownTime;
        public float rawDownY;
        public float rawDownX;
        public MagnetViewListener listener;
        public float interceptDownX;
        public boolean autoMoveToEdge = true;
        /**
         * Y cached in landscape and restored on the next portrait snap; 0 also means nothing is
         * saved.
         */
        public float savedY;

        public FloatingMagnetView(Context context) {
            this(context, null);
        }

        public FloatingMagnetView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        public final void init() {
            animator = new MoveAnimator();
            statusBarHeight = getStatusBarHeight();
            scrollTopMargin = 50;
            scrollBottomMargin = 0;
            setClickable(true);
        }

        /**
         * Reads the platform status_bar_height dimension; returns 0 when the resource isn't found.
         */
        public int getStatusBarHeight() {
            int result = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }

        /**
         * Example: a parent 1080 wide and a view 400 wide give maxX 680. When detached, this
         * returns early and the earlier values stay.
         */
        public void updateMaxBounds() {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) {
                return;
            }
            maxX = parent.getWidth() - getWidth();
            maxY = parent.getHeight();
        }

        /**
         * Bounds are recomputed in a post to the parent, so they use sizes from after the new
         * layout; the view then glides back to the side it was on.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (getParent() == null) {
                return;
            }
            final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            saveYPosition(isLandscape);
            ((ViewGroup) getParent()).post(new Runnable() {
                @Override
                public void run() {
                    updateMaxBounds();
                    animateToEdge(isLeft, isLandscape);
                }
            });
        }

        public final void saveYPosition(boolean isLandscape) {
            if (isLandscape) {
                savedY = getY(); // 横屏时缓存Y轴位置
            }
        }

        /**
         * The down position and time are recorded here for the drag and the click check. Only
         * horizontal movement counts: once it reaches the slop, the gesture is taken from the
         * child and continues in onTouchEvent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.interceptDownX = event.getX();
                    handleTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveDistance = Math.abs(interceptDownX - event.getX());
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (moveDistance >= touchSlop) {
                        return true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Always consumes the gesture. On release, any landscape-saved Y is dropped, and the view
         * snaps to an edge if enabled.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (null == event) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    touchDownX = event.getX();
                    notifyDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveWithTouch(event);
                    break;
                case MotionEvent.ACTION_UP:
                    clearSavedY();
                    if (autoMoveToEdge) {
                        moveToEdgeIfEnabled();
                    }
                    if (isClick()) {
                        notifyClick();
                    } else {
                        notifyUp();
                    }
                    break;
            }
            return true;
        }

        public final void clearSavedY() {
            savedY = 0;
        }

        /**
         * Only elapsed time since the recorded down decides; the distance moved is not checked.
         */
        public boolean isClick() {
            return System.currentTimeMillis() - touchDownTime < 150;
        }

        /**
         * Stops any running glide so it doesn't fight the finger, and refreshes the bounds that
         * moveWithTouch clamps against.
         */
        public final void handleTouchDown(MotionEvent event) {
            recordTouch(event);
            updateMaxBounds();
            animator.stop();
        }

        /**
         * Target X is 0 or maxX. Y is the current Y, or the saved landscape Y when in portrait,
         * clamped to 0 through maxY minus height; e.g. maxY 2000, height 500 and Y 1800 give 1500.
         */
        public void animateToEdge(boolean toLeft, boolean isLandscape) {
            float lastX = toLeft ? 0 : maxX;
            float lastY = getY();
            if (!isLandscape && savedY != 0) {
                lastY = savedY;
                clearSavedY();
            }
            lastY = Math.min(Math.max(0, lastY), maxY - getHeight());
            animator.start(lastX, lastY);
        }

        public void moveToEdgeIfEnabled() {
            if (!draggable) {
                return;
            }
            boolean left = computeIsLeft();
            animateToEdge(left, false);
        }

        public final void recordTouch(MotionEvent event) {
            startX = getX();
            startY = getY();
            rawDownX = event.getRawX();
            rawDownY = event.getRawY();
            touchDownTime = System.currentTimeMillis();
        }

        /**
         * With maxX 680, the center is 340, so a view at X 300 counts as left and snaps to 0.
         */
        public boolean computeIsLeft() {
            int centerX = maxX / 2;
            return isLeft = getX() < centerX;
        }

        /**
         * The new position is the start position plus the finger's raw offset since down. Y stays
         * between the status bar plus top margin and maxY minus height minus bottom margin; e.g. a
         * status bar of 63 and a margin of 50 give a top limit of 113.
         */
        public final void moveWithTouch(MotionEvent event) {
            if (!draggable) {
                return;
            }
            int marginStart = 0;
            float newX = startX + event.getRawX() - rawDownX;

            if (newX < 0) {
                newX = 0;
            }
            if (newX > maxX + marginStart) {
                newX = maxX + marginStart;
            }
            setX(newX);

            float newY = startY + event.getRawY() - rawDownY;
            float topOffset = statusBarHeight + scrollTopMargin;
            if (newY < topOffset) {
                newY = topOffset;
            }

            float bottomOffset = maxY - getHeight() - scrollBottomMargin;
            if (newY > bottomOffset) {
                newY = bottomOffset;
            }

            setY(newY);
        }

        public final void moveBy(float dx, float dy) {
            setX(getX() + dx);
            setY(getY() + dy);
        }

        public void setAutoMoveToEdge(boolean autoMoveToEdge) {
            this.autoMoveToEdge = autoMoveToEdge;
        }

        public void setMagnetViewListener(MagnetViewListener listener) {
            this.listener = listener;
        }

        public void setScrollBottomMargin(int scrollBottomMargin) {
            this.scrollBottomMargin = scrollBottomMargin;
        }

        public void setScrollTopMargin(int scrollTopMargin) {
            this.scrollTopMargin = scrollTopMargin;
        }

        public void notifyDown() {
            if (null != listener) {
                listener.onDown(this);
            }
        }

        public void notifyUp() {
            if (null != listener) {
                listener.onUp(this);
            }
        }

        public void notifyClick() {
            if (null != listener) {
                listener.onClick(this);
            }
        }

        /**
         * Each run moves a fraction of the remaining distance equal to elapsed time over 400 ms,
         * then reposts itself until that fraction reaches 1. At 400 ms the fraction is 1, so the
         * last step lands exactly on the target.
         */
        public class MoveAnimator implements Runnable {

            public Handler handler = new Handler(Looper.getMainLooper());
            public float destinationX;
            public float destinationY;
            public long startingTime;

            public void start(float x, float y) {
                this.destinationX = x;
                this.destinationY = y;
                startingTime = System.currentTimeMillis();
                handler.post(this);
            }

            @Override
            public void run() {
                // Stops once the view's root is no longer attached to a parent.
                if (getRootView() == null || getRootView().getParent() == null) {
                    return;
                }
                // Example: 100 ms in, progress is 0.25, so a view 400 pixels from its target moves
                // 100 this step.
                float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
                float deltaX = (destinationX - getX()) * progress;
                float deltaY = (destinationY - getY()) * progress;
                moveBy(deltaX, deltaY);
                if (progress < 1) {
                    handler.post(this);
                }
            }

            /**
             * Removes pending runs, so the glide halts where it is.
             */
            public final void stop() {
                handler.removeCallbacks(this);
            }

        }

    }

    /**
     * On release, onClick fires when the release comes within 150 ms of the down, and onUp
     * otherwise; every call is skipped when no listener is set.
     */
    public interface MagnetViewListener {

        /**
         * 按下回调
         *
         * @param magnetView magnetView
         */
        void onDown(FloatingMagnetView magnetView);

        /**
         * 点击回调
         *
         * @param magnetView magnetView
         */
        void onClick(FloatingMagnetView magnetView);

        /**
         * 抬起回调
         *
         * @param magnetView magnetView
         */
        void onUp(FloatingMagnetView magnetView);
    }
}
