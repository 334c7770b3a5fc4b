/*
 * Builds a name-to-method table from the @AFunc classes it is given and calls those methods
 * statically by name. register keeps only public static methods marked @AFuncMethod, keyed by
 * method name alone. invoke rejects callback arguments and forwards to invokeWithCallback. That
 * method looks up the method and invokes it with a null receiver. It turns every failure into a
 * logged null result, which is also passed to the callback when one was given.
 */
package pelrivex;

import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuncRegistry {

    /**
     * Keyed by plain method name with no class or signature, so a later registration of the same
     * name replaces the earlier one, across classes too.
     */
    public Map<String, Method> methods = new HashMap<>();

    public FuncRegistry(List<Class> list) {
        for (Class cla : list) {
            register(cla);
        }

    }

    public void register(Class cla) {
        try {
            AFunc aFunc = (AFunc) cla.getAnnotation(AFunc.class);
            //判断是否有AFunc的注解,没有则不扫描
            if (null == aFunc)
                return;
            // getMethods returns public methods only, inherited ones included, so non-public
            // annotated methods are never registered.
            for (Method method : cla.getMethods()) {
                AFuncMethod afuncMethod = method.getAnnotation(AFuncMethod.class);
                if (null != afuncMethod) {
                    method.setAccessible(true);
                    //判断方法是否用static修饰
                    if (!Modifier.isStatic(method.getModifiers())) {
                        MLog.e("FuncBase-registerFunc-error: " + method.getName() + "方法没有用static修饰 警告！请尽快加上～");
                        continue;
                    }
                    methods.put(method.getName(), method);
                }
            }
        } catch (Exception e) {
            MLog.e("FuncBase-registerFunc-error", e);
        }
    }

    /**
     * 同步调用方法
     * @param method                方法名
     */
    public Object invoke(String method, Object... params) {
        for (Object o : params) {
            // instanceof also rejects subclasses and implementations of the two callback types.
            if (o instanceof OptCallBack || o instanceof SingleCall) {
                throw new IllegalArgumentException("Synchronous methods are not allowed to pass in callbacks, please use asynchronous method calls!");
            }
        }
        return invokeWithCallback(null, method, params);
    }

    /**
     * 异步调用方法
     */
    public Object invokeWithCallback(OptCallBack callback, String method, Object... params) {
        try {
            if (null == params) {
                throw new Exception("数据异常，参数为空");
            }
            Method m = methods.get(method);
            if (null == m){
                throw new Exception("no found method: " + method);
            }
            if (null != callback) {
                // Varargs pass the callback and the whole params array as two arguments, while the
                // branch below spreads params as the argument list.
                return m.invoke(null,callback ,params);
            } else {
                return m.invoke(null,params);
            }
        } catch (Exception e) {
            MLog.e("FuncBase-handleFunc-error",e);
            if (null != callback) {
                callback.onError(e);
            }
            return null;
        }
    }
}
