/*
 * Describes one callable plug method: the reflected Method, its call name, its parameter count and
 * two flags. For a method without parameters, noArgs is set and paramCount stays 0. takesCallback
 * means the first parameter is OptCallBack, which paramCount still includes.
 */
package pelrivex;

import java.lang.reflect.Method;

/**
 * 插件类方法容器
 */
public class PlugMethod {

    public Method method;
    public String name;
    public boolean noArgs = false;
    public boolean takesCallback = false;
    public int paramCount;

    public Method getMethod() {
        return method;
    }
    
    public int getParamCount() {
        return paramCount;
    }

    public String getName() {
        return name;
    }

    public boolean isTakesCallback() {
        return takesCallback;
    }

    public boolean isNoArgs() {
        return noArgs;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setNoArgs(boolean noArgs) {
        this.noArgs = noArgs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParamCount(int paramCount) {
        this.paramCount = paramCount;
    }

    public void setTakesCallback(boolean takesCallback) {
        this.takesCallback = takesCallback;
    }
}
