/*
 * Hosts one fragment inside a layout chosen at runtime. The "layout" extra names the layout
 * resource and the "fragmentName" extra names the fragment class; both are resolved by name. On
 * landscape screens wider than 720 pixels, the fragment container is narrowed to 70% of the width,
 * with 720 as the floor. The top-left back image and the hardware back key both finish the
 * activity once the back stack holds at most one entry. setTitle writes into the embedded title
 * view rather than the window title.
 */
package com.melleria.overseas.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.pellarix.framework.log.MLog;

/**
 * 通用宿主Activity 左上角返回标题+内容
 */
public class SdkFragmentActivity extends Activity {

    // 内嵌标题
    private TextView mTitleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mainLayout = null;
        // The intent must carry extras with a "layout" entry; with no extras, bundle is null and
        // the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        mainLayout = View.inflate(this, ResUtil.getResId(this, "layout", bundle.getString("layout")), null);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The view with id fragment_placeholder must exist in the inflated layout and must be a
        // FrameLayout, since it is cast to one below.
        int containerId = ResUtil.getResId(this, "id", "fragment_placeholder");
        // 横屏尺寸适配
        Display display = getWindowManager().getDefaultDisplay();
        // 获取宽高
        Point point = new Point();
        display.getSize(point);
        // 获取屏幕大小，按分辨率计算
        if (point.x > point.y) {
            // 横板适配
            if (point.x > 720) {
                // 设置背景区域70%
                int width = (int) (point.x * 0.7);
                // 最小720
                if (width < 720) {
                    // Example: x=1280 gives 896, which is kept. x=1000 gives 700, which is raised
                    // to 720. The floor applies for widths from 721 to 1028, because 0.7 times x
                    // reaches 720 only at about 1029.
                    width = 720;
                }
                // The lookup uses mainLayout directly because setContentView has not run yet.
                FrameLayout fragmentRoot = mainLayout.findViewById(containerId);
                ViewGroup.LayoutParams layoutParams = fragmentRoot.getLayoutParams();
                layoutParams.width = width;
                fragmentRoot.setLayoutParams(layoutParams);
            }
        }

        // 左上角返回键
        ImageView backView = mainLayout.findViewById(ResUtil.getResId(this, "id", "back_image"));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack is asynchronous, so the count read next still includes the entry
                // being popped. With only the initial fragment left, it reads 1 and the activity
                // finishes.
                fragmentManager.popBackStack();
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    finish();
                }
            }
        });

        // 设置标题
        this.setContentView(mainLayout);
        // mTitleView is set only after setContentView, so setTitle calls before this point do
        // nothing.
        mTitleView = findViewById(ResUtil.getResId(this, "id", "fragment_title"));

        // 放入初始化fragment
        Fragment fragment = null;
        String clazzName = bundle.getString("fragmentName");
        if(!TextUtils.isEmpty(clazzName)) {
            try {
                Class clazz = Class.forName(clazzName);
                // A failed load or instantiation is logged and leaves fragment null, and only the
                // bare layout is shown.
                fragment = (Fragment) clazz.newInstance();
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // 如果找到了
        if(fragment != null){
            // The initial fragment is itself pushed onto the back stack, which is why both back
            // handlers treat a count of 1 as the last screen.
            transaction.add(containerId, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so the window title is left unchanged. While the title view is
        // missing, the call has no effect.
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断栈数量
            FragmentManager fragmentManager = getFragmentManager();
            // At one entry or fewer the activity finishes, and the key event is still passed to
            // super afterwards.
            if (fragmentManager.getBackStackEntryCount() <= 1) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
