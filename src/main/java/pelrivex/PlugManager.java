/*
 * Registers plug classes and dispatches named method calls to them by reflection. The constructor
 * runs each class through initChannel and then registerPlug. For each annotated Plug subclass,
 * registerPlug builds a PlugHolder, adds the plug to a priority-ordered set per category, and
 * groups its annotated methods into PlugMethod lists by call name. callSync and callAsync find the
 * holder by plug name and invoke the first candidate whose parameter count fits and that succeeds.
 * Lookup failures and errors reach the optional resultListener through dispatchResult.
 */
package pelrivex;

import com.pellarix.framework.M;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Channel;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugExecuteResultListener;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class PlugManager {

    /**
     * Keyed by plug name; a class with the same resolved name replaces the earlier holder.
     * ConcurrentHashMap rejects null keys, so a lookup with a null plug name throws
     * NullPointerException.
     */
    public Map<String,PlugHolder> plugHolders = new ConcurrentHashMap<>();
    /**
     * Maps each category to its plugs in ascending priority, holding the same Plug objects stored
     * in the holders.
     */
    public Map<String,TreeSet<Plug>> categories = new ConcurrentHashMap<>();
    public PlugExecuteResultListener resultListener;

    public Map<String, TreeSet<Plug>> getCategories() {
        return categories;
    }

    public Map<String, PlugHolder> getPlugHolders() {
        return plugHolders;
    }

    /**
     * Each class is tried as a Channel and then as a plug. A failure for one class is logged and
     * the loop moves on.
     */
    public PlugManager(List<Class> classes){
        for (Class cla : classes) {
            try {
                //初始化channel类
                initChannel(cla);
                registerPlug(cla);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
    }

    public void setResultListener(PlugExecuteResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * 注册插件
     */
    public final void registerPlug(Class cla){
        try {
            APlug aPlug = (APlug) cla.getAnnotation(APlug.class);

            if (null == aPlug)
                return;

            /**
             * 处理类
             */
            //判断是否继承了Plug类
            if (null == cla.getSuperclass() || cla.getSuperclass() != Plug.class)
                throw new IllegalArgumentException(cla.getName() + " need extend Plug !!!");

            //获取name，用于在plugHolders中存储
            String plug_name = cla.getName().substring(cla.getName().lastIndexOf(".") + 1);
            //获取用户自定义的插件名
            if (!"".equals(aPlug.name().trim())) {
                // Example: com.demo.MapPlugin registers as MapPlugin unless the annotation gives a
                // non-blank name, which then replaces it, trimmed.
                plug_name = aPlug.name().trim();
            }
            // Only a substring test is made, so PluginMap and MapPluginX pass as well as
            // MapPlugin.
            if (!plug_name.contains("Plugin")) {
                throw new IllegalArgumentException(cla.getName() + " Plugin names must end with \"Plugin\"!");
            }
            // newInstance needs an accessible no-argument constructor. Its checked exceptions
            // reach the generic catch and are only logged.
            Plug plug = (Plug) cla.newInstance();
            plug.setPlugName(plug_name);
            plug.setPriority(aPlug.priority());
            PlugHolder plugHolder = new PlugHolder();
            plugHolder.setName(plug_name);
            plugHolder.setPlug(plug);
            plugHolder.setPriority(aPlug.priority());
            plugHolders.put(plug_name, plugHolder);
            //获取类别
            if (!"".equals(aPlug.category())) {
                String category = aPlug.category();
                TreeSet<Plug> plugTreeSet = categories.get(category);
                if (null == plugTreeSet) {
                    // Orders plugs by priority difference: priorities 3 and 5 give -2, so 3 comes
                    // first. A tie returns 1 instead of 0, so two plugs of equal priority are both
                    // kept rather than dropped as duplicates.
                    plugTreeSet = new TreeSet<>((o1, o2) -> {
                        int results = o1.getPriority() - o2.getPriority();
                        return results == 0 ? 1 : results;
                    });
                    categories.put(category, plugTreeSet);
                }
                plugTreeSet.add(plug);
            }

            /** 以下是处理类中的方法*/
            Map<String, List<PlugMethod>> methodsByName = plugHolder.getMethodsByName();
            //扫描所有的方法
            for (Method method : cla.getMethods()) {
                //获取方法的注解
                APlugFunc aPlugFunc = method.getAnnotation(APlugFunc.class);
                //判断方法是否有注解
                if (null != aPlugFunc) {
                    //给与调用权限
                    method.setAccessible(true);
                    PlugMethod plugMethod = new PlugMethod();
                    plugMethod.setMethod(method);
                    //是否用户自定义了方法名称
                    if (!"".equals(aPlugFunc.value().trim())) {
                        // A non-blank annotation value becomes the call name, so several Java
                        // methods can share one call name.
                        plugMethod.setName(aPlugFunc.value().trim());
                    } else {
                        plugMethod.setName(method.getName());
                    }
                    //分组
                    List<PlugMethod> methodsList = methodsByName.get(plugMethod.getName());
                    if (null == methodsList) {
                        methodsList = new ArrayList<>();
                        methodsByName.put(plugMethod.getName(), methodsList);
                    }
                    //获取参数
                    Class[] params = method.getParameterTypes();

                    //判断参数中是否有OptCallBack回调,规则是OptCallBack需放在第一个位置
                    if (null == params || params.length < 1) {
                        // paramCount stays 0 here, which lets both call paths match a
                        // zero-argument call to this method.
                        plugMethod.setNoArgs(true);
                    } else {
                        //记录参数个数,允许同个方法名之间的覆盖
                        plugMethod.setParamCount(params.length);

                        //判断是否有OptCallBack回调,有则需将回调在方法调度时作为参数传入
                        for (Class clas : params) {
                            // Example: (OptCallBack, String) sets takesCallback, while (String,
                            // OptCallBack) throws because the callback is not at index 0.
                            if (clas.getName().equals(OptCallBack.class.getName())) {
                                if (params[0].getName().equals(OptCallBack.class.getName())) {
                                    plugMethod.setTakesCallback(true);
                                    continue;
                                }
                                throw new IllegalArgumentException("Class: " + plug_name + " Method: " + method.getName() + " OptCallBack must be placed first！！！");
                            }
                        }
                    }
                    // Methods are appended in the order getMethods returned them, which is the
                    // order both call paths try them.
                    methodsList.add(plugMethod);
                }
            }
        } catch (RuntimeException r) {
            // RuntimeExceptions, including the IllegalArgumentExceptions thrown for the rules
            // above, shut the system down. Other exceptions are only logged.
            MLog.e(r);
            M.getInstance().shutDownSystem();
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    /**
     * 初始化Channel
     */
    public final void initChannel(Class cla) {
        try {
            // Only direct subclasses of Channel are instantiated, compared by class name. The
            // instance is not kept, so only its constructor's effects matter.
            if (null != cla && null != cla.getSuperclass() && cla.getSuperclass().getName().equals(Channel.class.getName())) {
                cla.newInstance();
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }


    /******----------------以下都是执行方法----------------******/


    /**
     * 同步调用插件方法
     * @param plugName     插件名称
     * @param method       方法名
     * @param params       参数
     * @return             返回的数据
     */
    public Object callSync(String plugName,String method,Object... params){
        try {
            if (null == params) {
                // A null params array is reported to the listener twice: as no_found_params here
                // and as ERROR by the catch below.
                notifyResult("no_found_params",plugName,method);
                throw new Exception("数据异常，参数为空");
            }
            // A null element is passed on as it is.
            for (Object o : params) {
                if (null != o && (o.getClass().getName().equals(OptCallBack.class.getName()) || o.getClass().getName().equals(SingleCall.class.getName()))) {
                    new IllegalArgumentException("Synchronous methods are not allowed to pass in callbacks, please use asynchronous method calls!");
                }
            }
            //根据名称判断插件是否存在
            PlugHolder plugHolder = plugHolders.get(plugName);
            if (null == plugHolder){
                notifyResult("no_found_plug",plugName,method);
                throw new Exception("No Found Plug: " + plugName);
            }
            //根据方法名查找方法
            List<PlugMethod> plugMethods = plugHolder.getMethodsByName().get(method);
            if (null == plugMethods || plugMethods.size() < 1){
                notifyResult("no_found_method",plugName,method);
                throw new Exception("No Found Method: " + method);
            }
            Throwable failure = null;
            // The first candidate whose paramCount equals params.length and that returns normally
            // supplies the result. A callback-taking method counts its callback, so here the
            // caller must pass one inside params.
            for (int i = 0; i < plugMethods.size(); i++) {
                PlugMethod plugMethod = plugMethods.get(i);
                //判断方法参数的长度是否一样
                if (params.length == plugMethod.getParamCount()) {
                    try {
                        if (plugMethod.isNoArgs()) {
                            return plugMethod.getMethod().invoke(plugHolder.getPlug());
                        } else {
                            return plugMethod.getMethod().invoke(plugHolder.getPlug(), params);
                        }
                    } catch (Throwable error) {
                        // A failing candidate falls through to the next one. If none succeeds,
                        // the last failure is reported with its cause.
                        failure = error;
                    }
                }
            }
            // Reached when no candidate returned. The message is No Found Method if no count
            // matched, otherwise Method Failed with the last error as cause. The Exception branch
            // then logs it and notifies ERROR.
            throw new Exception((null == failure ? "No Found Method: " : "Method Failed: ") + method, failure);
        } catch (RuntimeException r) {
            // A RuntimeException outside the candidate try shuts the system down instead of
            // returning an error. One example is the NullPointerException from a null plugName or
            // method lookup.
            MLog.e(r);
            M.getInstance().shutDownSystem();
        } catch (Exception e) {
            MLog.e(e);
            notifyError("ERROR",plugName,method,e);
        }
        return null;
    }

    /**
     * 异步调用插件方法
     * @param callBack     回调接口
     * @param plugName     插件名称
     * @param method       方法名
     * @param params       参数
     */
    public void callAsync(OptCallBack callBack,String plugName,String method,Object... params){
        try {
            if (null == params) {
                notifyResult("no_found_params",plugName,method);
                throw new Exception("数据异常，参数为空");
            }
            //根据名称判断插件是否存在
            PlugHolder plugHolder = plugHolders.get(plugName);
            if (null == plugHolder){
                notifyResult("no_found_plug",plugName,method);
                throw new Exception("No Found Plug: " + plugName);
            }
            //根据方法名查找方法
            List<PlugMethod> plugMethods = plugHolder.getMethodsByName().get(method);
            if (null == plugMethods || plugMethods.size() < 1){
                notifyResult("no_found_method",plugName,method);
                throw new Exception("No Found Method: " + method);
            }
            for (int i = 0; i < plugMethods.size(); i++) {
                PlugMethod plugMethod = plugMethods.get(i);
                //判断传入参数是否比方法参数少一个(回调)，不带回调的方法参数个数须一样
                if (params.length == plugMethod.getParamCount() - (plugMethod.isTakesCallback() ? 1 : 0)){
                    try {
                        // noArgs methods are invoked without the callback, so callBack is never
                        // called for them.
                        if (plugMethod.isNoArgs()) {
                            plugMethod.getMethod().invoke(plugHolder.getPlug());
                            break;
                        } else if (plugMethod.isTakesCallback()) {
                            //这里表示存在callback回调
                            if (plugMethod.getParamCount() > 1){
                                //定义一个比本该长度大1的数组
                                Object[] arrays = new Object[params.length + 1];
                                //赋值
                                arrays[0] = callBack;
                                // Shifts every argument one place right behind the callback:
                                // params {a, b} become {callBack, a, b}.
                                for (int j = 1; j <= params.length; j++) {
                                    arrays[j] = params[j - 1];
                                }
                                plugMethod.getMethod().invoke(plugHolder.getPlug(), arrays);
                            } else {
                                // A callback-only method has paramCount 1 and receives just the
                                // callback.
                                plugMethod.getMethod().invoke(plugHolder.getPlug(), callBack);
                            }
                            break;
                        } else {
                            plugMethod.getMethod().invoke(plugHolder.getPlug(), params);
                            break;
                        }
                    } catch (Throwable e) {
                        // An error from any candidate but the last is dropped and the next
                        // candidate is tried. Only the last candidate's failure message is
                        // reported.
                        if (i == plugMethods.size() - 1){
                            throw new Exception("No Found Method: " + method + "\nCause: " + e.getMessage());
                        }
                    }
                } else if (i == plugMethods.size() - 1){
                    // A count mismatch on the last candidate ends the search here, including when
                    // earlier candidates matched but failed.
                    throw new Exception("No Found Method: " + method);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            // Unlike callSync, every failure here, RuntimeExceptions included, goes to the
            // callback and the listener and never shuts the system down.
            if (null != callBack) {
                callBack.onError(e);
            }
            notifyError("ERROR",plugName,method,e);
        }
    }


    /**
     * 更新Listener
     */
    public final void notifyResult(String type, String plugName, String method){
        // Both notify helpers pass a null detail to dispatchResult. Nothing happens while
        // resultListener is unset.
        dispatchResult(type, plugName, method, null, null);
    }

    /**
     * 更新Listener
     */
    public final void notifyError(String type, String plugName, String method, Throwable error){
        dispatchResult(type, plugName, method, null, error);
    }

    /**
     * 具体的监听处理
     */
    public final void dispatchResult(String type, String plugName, String method, Object detail, Throwable error) {
        if (null != resultListener) {
            resultListener.executeResult(type, plugName, method, detail, error);
        }
    }


}
