package pelrivex;

/**
 * 生命周期回调监听
 */
public abstract class AbstractLifecycleListener implements LifecycleCallbacks {

}
