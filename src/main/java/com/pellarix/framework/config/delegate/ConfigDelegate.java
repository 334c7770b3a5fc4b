/*
 * Turns a configuration interface into a dynamic proxy that routes each call to a per-method
 * ServiceMethod. create checks the interface first; proxy calls then look up that method's
 * ServiceMethod, parsing and caching it on first use. The cache lives on the single shared
 * instance, so each Method is parsed once for all proxies.
 */
package com.pellarix.framework.config.delegate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigDelegate {

    public ConfigDelegate(){

    }

    public static class InstanceHolder{
        public static final ConfigDelegate instance = new ConfigDelegate();

        public static ConfigDelegate getInstance(){

            return instance;
        }
    }

    public static ConfigDelegate getInstanse(){

        return InstanceHolder.getInstance();
    }

    public final Map<Method, ConfigMethods.ServiceMethod<?>> cache = new ConcurrentHashMap<>();

    public <T> T create(final Class<T> service) {
        validateInterface(service);

        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] { service }, new InvocationHandler() {
            public final Object[] emptyArgs = new Object[0];
            @Override public Object invoke(Object proxy, Method method, Object[] args) {
                try {
                    // Methods such as equals, hashCode and toString run on the handler object
                    // itself instead of being parsed as config methods.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // Calls with no parameters arrive with null args, replaced by a shared empty
                    // array so ServiceMethod.invoke never receives null from here.
                    args = args != null ? args : emptyArgs;
                    return loadServiceMethod(method).invoke(args);
                } catch (Throwable t) {
                    // The caught throwable is rethrown as is, without wrapping, by casting it to
                    // an unchecked type parameter.
                    throw sneakyRethrow(t);
                }
            }

            private <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
                throw (T) t;
            }

        });
    }

    public ConfigMethods.ServiceMethod<?> loadServiceMethod(Method method) {
        ConfigMethods.ServiceMethod<?> result = cache.get(method);
        if (result != null) return result;

        // The second lookup under the lock stops two threads that both missed from parsing and
        // storing the same method twice.
        synchronized (cache) {
            result = cache.get(method);
            if (result == null) {
                result = ConfigMethods.ServiceMethod.parseAnnotations(method);
                cache.put(method, result);
            }
        }
        return result;
    }

    public final void validateInterface(Class<?> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Breadth-first walk over the interface and all its superinterfaces; for example, A
        // extending generic B fails with a message naming B as an interface of A.
        Deque<Class<?>> check = new ArrayDeque<>(1);
        check.add(service);
        while (!check.isEmpty()) {
            Class<?> candidate = check.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder message = new StringBuilder("Type parameters are unsupported on ").append(candidate.getName());
                if (candidate != service) {
                    message.append(" which is an interface of ").append(service.getName());
                }
                throw new IllegalArgumentException(message.toString());
            }
            Collections.addAll(check, candidate.getInterfaces());
        }
    }
}
