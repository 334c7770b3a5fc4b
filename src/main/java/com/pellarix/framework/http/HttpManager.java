/*
 * Keeps one process-wide HTTP configuration and builds requests against it. ConstructBuilder
 * collects an adapter factory and a proxy flag, and build() writes them into the singleton through
 * setup. httpRequest() then gives a new RequestBuilder the factory stored at that moment. Chained
 * calls fill that builder's own RequestParams, and execute() hands those params and the callback
 * to an adapter from the factory. build() must run before httpRequest() or release(), since both
 * use the stored factory.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.callback.Callback;

import java.io.File;
import java.util.Map;

public class HttpManager {

    public ConstructBuilder builder;

    public HttpAdapterFactory adapterFactory=null;

    public boolean proxy=false;
    
    /**
     * Returns the instance held by HttpManagerHolder, which the JVM creates once when that class
     * first initializes, so every caller shares it.
     */
    public static HttpManager getInstanse() {
        return HttpManagerHolder.get();
    }

    public static class HttpManagerHolder {
        public final static HttpManager instance = new HttpManager();

        public static HttpManager get() {
            return instance;
        }
    }

    private HttpManager() {

    }

    /**
     * 选择网络请求适配器工厂并进行配置
     *
     * @param factory
     */
    public final void setup(final HttpAdapterFactory factory,final HttpAnalysisInterceptor interceptor,boolean proxy) {
        // Each call overwrites both the factory and the proxy flag, so the most recent setup wins.
        adapterFactory=factory;
        this.proxy=proxy;
    }

    /**
     * Collects startup settings and applies them to the singleton in build(); its private
     * constructor means only constructBuilder() creates it.
     */
    public static final class ConstructBuilder {

        public HttpAdapterFactory adapterFactory=null;
        public boolean proxy;
        private ConstructBuilder() {
        }

        public ConstructBuilder addHttpAdapterFactory(HttpAdapterFactory adapterFactory) {
            this.adapterFactory=adapterFactory;
            return this;
        }

        public ConstructBuilder addHttpAnalysisInterceptor(HttpAnalysisInterceptor interceptor) {
            return this;
        }

        public ConstructBuilder openProxy(boolean open){
            this.proxy=open;
            return this;
        }

        /**
         * Throws NullPointerException when no factory was added; proxy is false unless
         * openProxy(true) ran.
         */
        public void build() {
            if (adapterFactory==null){
                throw new NullPointerException("HttpAdapterFactory not null !");
            }
            HttpManager.getInstanse().setup(adapterFactory,null,proxy);
        }
    }

    public boolean getProxyStatus() {
        return proxy;
    }

    /**
     * Lazily creates the builder and returns that same instance on every later call, so settings
     * from earlier calls stay on it.
     */
    public ConstructBuilder constructBuilder() {
        if (builder == null) {
            builder = new ConstructBuilder();
        }
        return builder;
    }
    /**
     * Each instance owns a fresh RequestParams; every chained setter mutates it and returns this,
     * and nothing is sent until execute().
     */
    public static final class RequestBuilder {

        public HttpAdapterFactory adapterFactory=null;
        public RequestParams params=new RequestParams();
        /**
         * The factory is captured here; a later setup() does not change this builder.
         */
        public RequestBuilder(HttpAdapterFactory adapterFactory,final HttpAnalysisInterceptor interceptor) {
            this.adapterFactory=adapterFactory;
        }

        public RequestBuilder url(String url){
            params.setUrl(url);
            return this;
        }

        public RequestBuilder saveFilePath(String path){
            params.setSaveFilePath(path);
            return this;
        }

        /**
         * Zero or negative values are ignored and the earlier value stays, or 0 if none was set;
         * setConnectTimeout(-1) after setConnectTimeout(5000) keeps 5000. setTimeout follows the
         * same rule.
         */
        public RequestBuilder setConnectTimeout(int time){
            if (time>0){
                params.setConnectTimeout(time);
            }
            return this;
        }

        public RequestBuilder httpThreadMode(HttpThreadMode mode){
            params.setThreadMode(mode);
            return this;
        }

        public RequestBuilder setSaveFileName(String fileName){
            params.setSaveFileName(fileName);
            return this;
        }



        public RequestBuilder setTimeout(int time){
            if (time>0){
                params.setTimeout(time);
            }
            return this;
        }

        /**
         * get, downloadFile, postFile, post, postJson and mode all write the same method field, so
         * the last call made decides the method.
         */
        public RequestBuilder get(){
            params.setMethod("GET");
            return this;
        }

        public RequestBuilder downloadFile(){
            params.setMethod("DOWNLOAD");
            return this;
        }

        public RequestBuilder postFile(){
            params.setMethod("POSTFILE");
            return this;
        }

        public RequestBuilder post(){
            params.setMethod("POST");
            return this;
        }

        public RequestBuilder postJson(){
            params.setMethod("POSTJSON");
            return this;
        }

        /**
         * Async and Sync store the strings async or sync; if neither is called the mode stays
         * null.
         */
        public RequestBuilder Async(){
            params.setAsyncMode("async");
            return this;
        }

        public RequestBuilder Sync(){
            params.setAsyncMode("sync");
            return this;
        }

        /**
         * A null or empty map is skipped; other entries go into the params HashMap and replace
         * values under keys already present.
         */
        public RequestBuilder addParams(Map<String, String> map){
            if (map!=null&&map.size()>0){
                params.getParams().putAll(map);
            }
            return this;
        }

        public RequestBuilder addParam(String key,String value){
            params.getParams().put(key,value);
            return this;
        }

        public RequestBuilder mode(String mode){
            params.setMethod(mode);
            return this;
        }

        public RequestBuilder addJsonStr(String body){
            params.setJsonBody(body);
            return this;
        }

        public RequestBuilder addHeaders(Map<String, String> map){
            if (map!=null&&map.size()>0){
                params.getHeaders().putAll(map);
            }
            return this;
        }

        public RequestBuilder addFiles(Map<String, File> map){
            if (map!=null&&map.size()>0){
                params.getFiles().putAll(map);
            }
            return this;
        }

        public RequestBuilder addFile(String key, File file) {
            params.getFiles().put(key, file);
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            params.getHeaders().put(key, value);
            return this;
        }
       
        /**
         * Gets an adapter from the captured factory on every call and passes it this builder's own
         * params object. A second execute therefore sends any changes made in between, and a null
         * factory throws NullPointerException here.
         */
        public void execute(Callback callback) {
            adapterFactory.getAdapter().execute(params,callback);
        }

    }
    
    /**
     * Uses the factory stored right now, which is null if build() has not run yet.
     */
    public RequestBuilder httpRequest() {
        return new RequestBuilder(adapterFactory,null);
    }

    /**
     * Gets an adapter from the stored factory and releases it; this throws NullPointerException
     * before setup has stored a factory.
     */
    public void release(){
        adapterFactory.getAdapter().release();

    }
}
