package pelrivex;

import android.app.Application;
import android.content.Context;

/**
 * App生命周期类
 */
public interface AppInitializer {

    /**
     * 初始化
     */
    void init(Context context);

    /**
     * 初始化
     */
    void initOnApplication(Application application);
}
