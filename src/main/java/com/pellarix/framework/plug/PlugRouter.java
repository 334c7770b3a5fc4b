/*
 * Routes named calls either to plugin handlers or to SDK functions found by scanning classes. The
 * constructor scans once and gives the same class list to a FuncRegistry and a PlugManager. Both
 * execute methods first flatten nested Object arrays. Names containing "Plugin" go to the
 * PlugManager, and all other names go to the FuncRegistry. The remaining methods read or configure
 * the PlugManager's plugs.
 */
package com.pellarix.framework.plug;

import android.app.Application;

import com.pellarix.framework.M;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pelrivex.FuncRegistry;
import pelrivex.PlugHolder;
import pelrivex.PlugManager;
import app.scan.DexClassScanner;

public class PlugRouter implements IRouter {

  public FuncRegistry sdkRouter;
  public PlugManager plugRegistry;

  /**
   * Reads the host context and scan scope from M, so M must already hold them when a router is
   * first created.
   */
  public PlugRouter() {
    List<Class> allClz = DexClassScanner.getInstance().findClasses(
        M.getInstance().getHostContext(),
        M.getInstance().getFuncOrPLugPathScope());
    sdkRouter = new FuncRegistry(allClz);
    plugRegistry = new PlugManager(allClz);
  }

  public static final Singleton<PlugRouter> instance = new Singleton<PlugRouter>() {
    @Override public PlugRouter create() {
      return new PlugRouter();
    }
  };

  public static PlugRouter getRouter() {
    return instance.get();
  }

  /**
   * Any exception raised while preparing or dispatching the call is logged and passed to the
   * callback's onError when a callback is given, and nothing is thrown to the caller.
   */
  @Override public void executeSDKFuncAsync(OptCallBack callback, String funcName,
      Object... args) {
    try {

      ArrayList<Object> paramsArrayList = new ArrayList<>();
      flatten(paramsArrayList, args);//打平参数
      Object[] params = paramsArrayList.toArray();
      // Any name containing "Plugin" is routed to a plugin. args[0] is the plugin id, and the
      // remaining flattened values are the parameters. Example: ("pay", new Object[]{1, 2})
      // flattens to [pay, 1, 2], giving id "pay" and params [1, 2]. With no args the array size is
      // -1, and that exception is caught below and handed to the callback.
      if (funcName.contains("Plugin")) {
        Object[] plugParams = new Object[params.length - 1];
        for (int i = 1; i < params.length; i++) {
          plugParams[i - 1] = params[i];
        }
        plugRegistry.callAsync(callback, funcName, (String) args[0], plugParams);
      } else {
        sdkRouter.invokeWithCallback(callback, funcName, params);
      }
    } catch (Exception e) {
      MLog.e(e);
      if (callback != null) {
        callback.onError(e);
      }
    }
  }

  /**
   * Exceptions are only logged, so a null return can mean either that the call failed or that the
   * function itself returned null.
   */
  @Override public Object executeSDKFuncSync(String funcName, Object... args) {
    Object result = null;
    try {

      ArrayList<Object> paramsArrayList = new ArrayList<>();
      flatten(paramsArrayList, args);//打平参数
      Object[] params = paramsArrayList.toArray();
      if (funcName.contains("Plugin")) {
        Object[] plugParams = new Object[params.length - 1];
        for (int i = 1; i < params.length; i++) {
          plugParams[i - 1] = params[i];
        }
        result = plugRegistry.callSync(funcName, (String) args[0], plugParams);
      } else {
        result = sdkRouter.invoke(funcName, params);
      }
    } catch (Exception e) {
      MLog.e(e);
    }
    return result;
  }

  /**
   * Returns null when no plug is registered under the category, because Map.get finds no entry.
   */
  public Set<Plug> getPlugsByCategory(String category) {
    Map<String, TreeSet<Plug>> plugByCategory = plugRegistry.getCategories();
    return plugByCategory.get(category);
  }

  /**
   * Calls initOnApplication on every registered plug, in the order the holder map iterates.
   */
  public void initOnApplication(Application mainApplication) {
    for (Map.Entry<String, PlugHolder> entry : plugRegistry.getPlugHolders().entrySet()) {
      PlugHolder holder = entry.getValue();
      holder.getPlug().initOnApplication(mainApplication);
    }
  }

  public boolean isSupportPlug(String plugId) {
    return plugRegistry.getPlugHolders().containsKey(plugId);
  }

  public void registerPlugExecuteResultListener(PlugExecuteResultListener plugExecuteResultListener) {
    plugRegistry.setResultListener(plugExecuteResultListener);
  }

  /**
   * 将对Object类似的打平
   */

  public final void flatten(ArrayList<Object> container, Object... args) {
    // Works recursively: an Object[] element at any depth is expanded in place, while other
    // values, including null and primitive arrays such as int[], stay as single items. For
    // example, ("a", new Object[]{1, new Object[]{2}}) gives [a, 1, 2].
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof Object[]) {
        flatten(container, (Object[]) args[i]);
      } else {
        container.add(args[i]);
      }
    }
  }
}
