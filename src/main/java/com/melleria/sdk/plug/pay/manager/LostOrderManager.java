/*
 * Recovers in-app purchases whose settlement was left unfinished. Order records saved as JSON
 * files in a directory become OrderTask entries in a bounded deque, and one worker thread takes
 * them off and hands each to a three-thread pool. Each task looks for a purchase of its product id
 * among current purchases, then in purchase history, consumes the match through BillingManager and
 * posts the purchase data, signature and an MD5 token to the pay server, retrying the post a set
 * number of times. A "done" reply or a missing purchase deletes the order file, while a failed
 * step sends the task back through addTask, which spends one of its fail counts.
 * startDealOrdersTask supplies the BillingManager, starts or wakes the worker and then loads the
 * files; the deque, worker thread, BillingManager and the running and switch flags are shared by
 * every path.
 */
package com.melleria.sdk.plug.pay.manager;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.reflect.TypeToken;
import com.melleria.base.constant.BaseConstant;
import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.GooglePlayPayConfig;
import com.melleria.sdk.plug.pay.PayReportHelper;
import com.melleria.sdk.plug.pay.data.OrderBean;
import com.melleria.sdk.plug.pay.data.OrderTask;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public class LostOrderManager {

    /**
     * getInstance returns what this Singleton yields; its create calls the private constructor,
     * which reads the game config, retry count and pay URL.
     */
    private static final Singleton<LostOrderManager> LostOrderManagerSingleton = new Singleton<LostOrderManager>() {
        @Override
        public LostOrderManager create()
        {
            return new LostOrderManager();
        }
    };

    /**
     * 默认任务执行失败次数
     */
    public static int DEFAULT_FAIL_TIMES = 3;

    /**
     * Three pool threads run ComplementOrderRunnable, so up to three orders query billing at once;
     * Executors.newFixedThreadPool holds further dispatched tasks in an unbounded queue, so the
     * worker never waits on the pool.
     */
    private ExecutorService mExecutor = null;
    private Activity mActivity ;
    /**
     * Bounded to 50 entries: put in packOrderTaskWithFile waits for room, while add and addFirst
     * in addTask throw IllegalStateException when full; addTask's catch logs that, and for a
     * re-queued task the inner catch also reports false to its callback.
     */
    private LinkedBlockingDeque<OrderTask> mComplementQueue ;

    /**
     * The single worker running engineComplementOrders; every unpark in this class targets it.
     */
    private Thread mTaskThread;
    //任务开关
    private volatile boolean mTaskSwitchOpen = true;
    /**
     * Set true when startDealOrdersTask runs and whenever the worker hands a task to the pool, and
     * false when the worker finds the queue empty or its loop fails, so it can read false while
     * pool threads are still settling orders.
     */
    public static volatile boolean isOrderTaskRunning = false;
    //游戏包标识
    private String mGame ;
    //渠道标识
    private String mChannelNo ;
    /**
     * Used by every runnable and by consumeOrder; setBillingManager keeps only the first non-null
     * one.
     */
    private BillingManager mBillingManager ;
    //服务端通知地址
    protected String mPayUrl = "";
    private LostOrderManager() {
        mComplementQueue = new LinkedBlockingDeque<>(50);
        mGame = ConfigService.getService().getGameInfo().getGame();
        mChannelNo = ConfigService.getService().getGameInfo().getChannel();
        mExecutor = Executors.newFixedThreadPool(3);
        // Replaces the static default with the configured count before any file is loaded, so each
        // task loaded from a file starts with this many fail counts.
        DEFAULT_FAIL_TIMES = getConfigTimes();

        try {
                // Any exception reading this config chain is logged and leaves mPayUrl at its
                // empty initial value, which the blank check below replaces with the built-in
                // host.
                mPayUrl = ConfigService.getService().getConfigInfo().getSdkDomainConfig().getPayUrl();
        }catch (Exception e){
            MLog.e("LostOrderManager()_error:",e);
        }

        if(PreCheck.isAnyBlankOrNull(mPayUrl)){
            mPayUrl = "https://sdk-overseas.example";
        }
    }

    public static LostOrderManager getInstance() {
        return LostOrderManagerSingleton.get();
    }
    /**
     * Returns the configured order complement count parsed as an int, else 3: "5" gives 5, a
     * missing config or blank text gives 3, and "abc" throws NumberFormatException, which is
     * caught and also gives 3; "0" or a negative number is returned as is.
     */
    private int getConfigTimes(){
        try {
         String times =  "";
         GooglePlayPayConfig googlePlayPayConfig =  ConfigService.getService().getConfigInfo().getGooglePlayPayConfig();
         if(googlePlayPayConfig!=null){
             times = googlePlayPayConfig.getOrderComplementTimes();
         }
            if (!PreCheck.isAnyBlankOrNull(times)){
                return Integer.parseInt(times);
            }
        }catch (Exception e){
            MLog.e("LostOrderManager_getConfigTimes:",e);
        }
        return 3;
    }

    /**
     * 设置当前发起支付的Activity
     * @param activity
     */
    public void setContext(Activity activity) {
        mActivity = activity;
    }

    /**
     * 设置补单使用的BillingManager，仅在尚未设置时生效
     */
    public void setBillingManager(BillingManager billingManager) {
        // Only the first non-null manager is kept, so the one passed to a later
        // startDealOrdersTask is ignored; a null passed first leaves the field open for a later
        // call.
        if (mBillingManager == null) {
            mBillingManager = billingManager;
        }
    }

    public void setSwitch(boolean open) {
        // False ends the worker loop at its next check; a parked worker sees it only after an
        // unpark, and once the thread has ended startDealOrdersTask starts a new one, which exits
        // at once while the switch stays false.
        mTaskSwitchOpen = open;
    }

    /**
     * 开启补单任务
     * @param path
     */
    public void startDealOrdersTask(BillingManager billingManager, String path) {
        MLog.d("启动补单任务 orderFilePath："+path);
        // The worker may set this back to false if it finds the queue empty before loadOrders
        // fills it.
        isOrderTaskRunning = true;
        setBillingManager(billingManager);
        // The first call starts the single worker thread, and so does a call after the loop has
        // stopped; other calls only unpark it. An unpark given while the worker is busy leaves a
        // permit, so its next park returns at once and the queue is checked again.
        if (mTaskThread == null || !mTaskThread.isAlive()) {
            //开启异步任务
            mTaskThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    engineComplementOrders();
                }
            });
            mTaskThread.start();
        }else{
            LockSupport.unpark(mTaskThread);
        }
        // The worker runs before the orders are loaded, so it drains the queue while a full
        // queue blocks the loading.
        //读取本地待补单订单
        loadOrders(path);
    }

    /**
     * 补单引擎
     * 在单独线程中循环从阻塞队列取出补单任务（每次最多等待2秒），交给线程池执行；
     * 队列为空时挂起当前线程，等待新的补单任务唤醒
     */
    private void engineComplementOrders() {
        // Wraps the loop so that anything escaping the per-pass catch clears isOrderTaskRunning
        // and ends the thread, after which the next startDealOrdersTask starts a fresh worker.
        try {
            while (mTaskSwitchOpen) {//用一个开关可以使线程安全停止
                try {//截获循环内异常
                    // Only this thread removes entries, so after a non-zero size the poll normally
                    // returns at once and the 2-second wait is a bound, not a delay; with an empty
                    // queue the worker parks instead, and a spurious return from park only costs
                    // one more pass.
                    if (mComplementQueue != null && mComplementQueue.size() >= 1) {
                        OrderTask orderTask = mComplementQueue.poll(2, TimeUnit.SECONDS);
                        if (orderTask == null) {
                            // 超过2秒取不到数据，不做处理，继续下一轮循环
                        } else {
                            //有任务正在执行
                            isOrderTaskRunning = true;
                            // The runnable only starts the billing query and its outcome arrives
                            // later in listener callbacks, so the worker goes straight back to the
                            // queue.
                            mExecutor.execute(new ComplementOrderRunnable(orderTask));
                        }
                    } else {
                        //没有任务
                        isOrderTaskRunning = false;
                        //队列为空，挂起当前线程，等待被唤醒
                        LockSupport.park(mTaskThread);
                    }
                } catch (Exception e) {
                    // Errors inside one pass are logged and the loop continues, so one bad task
                    // does not stop the worker.
                    MLog.e("LostOrderManager_engineComplementOrders_while_error:", e);
                }
            }
        } catch (Exception e) {
            isOrderTaskRunning = false;
            MLog.e("LostOrderManager_engineComplementOrders_error:", e);
        }
    }
    /**
     * Settles one OrderTask on a pool thread: it looks for an unconsumed purchase with the task's
     * product id, falls back to purchase history when none matches, and passes a match to
     * consumeOrder; every failure path ends in addTask, which spends one fail count. As an inner
     * class it reads the outer manager's BillingManager and queue.
     */
    class ComplementOrderRunnable implements Runnable{
        OrderTask task;
        ComplementOrderRunnable(OrderTask orderTask){
            task = orderTask;
        }
        @Override
        public void run() {
            //根据productId去获取购买记录，若购买记录存在则：
            //1、消耗订单
            //2、通知服务端
            //3、完成后清理本地文件
            try {
                //如果为空直接丢弃
                if(task == null){
                    // A null task is dropped without any callback.
                    return;
                }
                //对于未处理的订单，需要查询是否有待消耗的购买记录
                mBillingManager.queryBillingPurchasesRecord("inapp", new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                        // run returns once the query is issued, so this listener decides the
                        // task's fate; any exception here, such as from a null order info,
                        // re-queues the task.
                        try {
                            MLog.d(String.format("ComplementOrderRunnable " +
                                    "【补单】提取购买记录 billingResult：%s \n purchaseList:%s",billingResult,purchasesList));
                            boolean isComplement = false;
                            // 检查billingResult 的状态
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // A null or empty list skips the loop and goes straight to the
                                // history query.
                                if (purchasesList !=null && purchasesList.size() > 0) {
                                    for (Purchase purchase : purchasesList) {
                                        String orginalJson = purchase.getOriginalJson();
                                        Map<String, Object> orginalJsonMap = MapUtil.getInstance()
                                                .getMapParams(orginalJson);
                                        if (null != orginalJsonMap) {
                                            // String.valueOf turns a missing key into the text
                                            // "null", so an entry without a productId never
                                            // matches a real product id.
                                            String productId = String.valueOf(orginalJsonMap.get("productId"));
                                            String purchaseToken = String.valueOf(orginalJsonMap.get("purchaseToken"));
                                            // Only the first entry with the task's product id is
                                            // consumed; false tells consumeOrder the purchase came
                                            // from the current list, so the record's own data is
                                            // reported.
                                            if (task.getOrderInfo().getProductId().equals(productId)) {
                                                isComplement = true;
                                                consumeOrder(purchaseToken,purchase,task,false);
                                                break;
                                            }
                                        } else {
                                            // An entry whose JSON cannot be parsed re-queues the
                                            // task once and ends this run of it.
                                            addTask(task);
                                            return;
                                        }
                                    }
                                }
                                //购买记录中未找到对应订单时，查询历史交易记录
                                if(isComplement == false){
                                    // Reached only on an OK response without a match, an empty
                                    // list included.
                                    pollPurchaseHistory();
                                }
                            }else{
                                // A non-OK query response re-queues the task without trying
                                // history.
                                addTask(task);
                            }
                        }catch (Exception e){
                            MLog.e("ComplementOrderRunnable_onQueryPurchasesResponse_error:",e);
                            addTask(task);


                        }
                    }
                });
            } catch (Exception e) {
                MLog.e("ComplementOrderRunnable_error:",e);

                addTask(task);
            }
        }

        /**
         * 当购买记录中无结果时，查询历史交易记录并进行补单
         */
        private void pollPurchaseHistory(){
            // Queries in-app purchase history and hands the first record matching the task's
            // product id to consumeOrder with the history flag set; an OK response with no match,
            // or with no history at all, deletes the order file, while errors and unparsable
            // records re-queue the task.
            mBillingManager.queryBillingRecord("inapp", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                      List<PurchaseHistoryRecord> purchasesHistoryList) {
                    try {
                        MLog.d(String.format("ComplementOrderRunnable " +
                                "【补单】提取交易记录 billingResult：%s \n purchasesHistoryList:%s",billingResult,purchasesHistoryList));
                        // 检查billingResult 的状态
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            //如果交易记录为空，删除本地订单文件
                            if (purchasesHistoryList != null && purchasesHistoryList.size() > 0) {
                                boolean isExecuted = false;
                                for (PurchaseHistoryRecord history : purchasesHistoryList) {
                                    String orginalJson = history.getOriginalJson();
                                    Map<String, Object> orginalJsonMap = MapUtil.getInstance()
                                            .getMapParams(orginalJson);
                                    if (null != orginalJsonMap) {
                                        // A Purchase is built from each parsed record's JSON and
                                        // signature before the product check; a JSONException from
                                        // this constructor lands in the catch below and re-queues
                                        // the task.
                                        Purchase purchase = new Purchase(history.getOriginalJson(),history.getSignature());
                                        String productId = String.valueOf(orginalJsonMap.get("productId"));
                                        String purchaseToken = String.valueOf(orginalJsonMap.get("purchaseToken"));
                                        if (task.getOrderInfo().getProductId().equals(productId)) {
                                            isExecuted = true;
                                            // True makes consumeOrder prefer the purchase data and
                                            // signature saved in the order over the history
                                            // record's.
                                            consumeOrder(purchaseToken,purchase,task,true);
                                            break;
                                        }
                                    } else {
                                        addTask(task);
                                        return;
                                    }
                                }

                                // Here the task leaves the queue without spending a fail count;
                                // deleteOrderFile reports only whether the file was removed.
                                if(isExecuted == false){
                                    MLog.d("没有找到对应的订单，执行删除: "+task);
                                    deleteOrderFile(task);
                                }
                            } else {
                                MLog.d("该用户没有购买记录，执行删除: "+task);
                                deleteOrderFile(task);
                            }
                        } else {
                            // A non-OK history response re-queues the task.
                            addTask(task);
                        }
                    }catch (Exception e){
                        MLog.e("ComplementOrderRunnable_onPurchaseHistoryResponse_error:",e);

                        addTask(task);
                    }
                }
            });
        }


    }


    /**
     * 对找到的购买记录进行消耗、通知服务端、删除本地文件等结算操作
     * @param purchaseToken
     * @param purchase
     * @param task
     * @param useHistoryOrder 是否来自历史交易记录
     */
    private void consumeOrder(String purchaseToken,Purchase purchase,OrderTask task,boolean useHistoryOrder){
        // Consumes the purchase token through BillingManager and, when onConsumeFinished reports
        // OK or ITEM_NOT_OWNED, sends the purchase data, URL-encoded signature, leitingNo and an
        // MD5 token to the server; a "done" reply deletes the order file and every other outcome
        // re-queues the task.
        MLog.d("【补单】消耗订单："+task);
        // Without a BillingManager nothing can be consumed, so the task goes back to the queue and
        // spends a fail count.
        if(mBillingManager == null){
            addTask(task);
            return;
        }
        mBillingManager.consumeAsyncForLostOrder(purchaseToken,purchase,task.getOrderInfo(),new BillingManager.BillingUpdatesListener(){

            // Only onConsumeFinished acts; the other listener methods are empty and
            // onPurchasesOutApp answers false.
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, String developerPayload, OrderBean orderBean, String type) {

            }

            @Override
            public void onConsumeFinished(BillingResult billingResult, String token, Purchase purchase,
                                          OrderBean orderBean, String type) {
                try{
                    MLog.d(String.format("【补单】消耗订单结果 consumeBillingResult: %s \n 订单信息:%s",
                            billingResult,orderBean));
                    // Every consume result is reported before it is checked, failures included.
                    PayReportHelper.getInstance().chargeReport("GoogleComplementConsumeResult",
                            orderBean.getLeitingNo(),orderBean.getProductId(),billingResult,null,"补单订单消耗");

                    // ITEM_NOT_OWNED is handled like OK, so the server is still notified when the
                    // consume reports the item as not owned.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK  || billingResult.getResponseCode()==BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                        //拿到了数据，生成上报数据
                        String purchaseData = purchase.getOriginalJson();
                        String dataSignature = purchase.getSignature();

                        //历史订单优先使用本地保存的购买数据和签名
                        if(useHistoryOrder){
                            // Only for history matches, and only when saved purchase data is
                            // non-blank; the saved signature then replaces the record's without a
                            // blank check of its own.
                            if(!PreCheck.isAnyBlankOrNull(orderBean.getGooglePurchaseData())){
                                purchaseData = orderBean.getGooglePurchaseData();
                                dataSignature = orderBean.getGoogleDataSignature();
                            }
                        }

                        String leitingNo = orderBean.getLeitingNo();
                        // The MD5 input is leitingNo, the signature before URL encoding and
                        // PayConstant.G_1 in that order, and the hex digest is lowercased; for
                        // leitingNo "A1" and signature "sig" the input is "A1sig" followed by G_1.
                        String tokenStr = leitingNo + dataSignature+PayConstant.G_1;
                        String token1 =  MD5Util.getMD5(tokenStr).toLowerCase();
                        //URLEncoder编码sign
                        dataSignature = URLEncoder.encode(dataSignature,"UTF-8");

                        // purchaseData goes in unquoted, as raw JSON, while the encoded signature
                        // is quoted: data {"a":1} and signature "s+/=" give
                        // {"purchaseData":{"a":1},"dataSignature":"s%2B%2F%3D"}; this text only
                        // feeds reports in dealResponse.
                        String reportData = String.format("{\"purchaseData\":%s,\"dataSignature\":\"%s\"}", purchaseData,
                                dataSignature);
                        //通知服务端
                        Map<String ,String> params = new HashMap<>();
                        //originJson
                        params.put("data", purchaseData);
                        //sign
                        params.put("sign", dataSignature);
                        //joybox订单号
                        params.put("developerPayload",leitingNo);
                        //token1
                        params.put("token", token1);

                        // The post is retried up to PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES
                        // more times before the callback gets "not_done"; "done" marks the task
                        // done and deletes its file, and any other message re-queues it.
                        seaPayNotifyToServerNoTips(orderBean.getLeitingNo(),orderBean.getProductId(),params,reportData,PayConstant.GOOGLE_PAY_NOTIFY_REPUSH_TIMES,new SingleCall<String>() {
                            @Override
                            public void call(String message) {
                                try {
                                    if("done".equals(message)){
                                       task.setDone(true);
                                       deleteOrderFile(task);
                                    }else{
                                        addTask(task);
                                    }
                                }catch (Exception e){
                                    MLog.e("LostOrderManager_seaPayNotifyToServerNoTips_call_error:",e);
                                    addTask(task);
                                }

                            }
                        });

                    } else {
                        //消耗失败
                        addTask(task);
                    }

                }catch (Exception e){
                    // Exceptions here, such as from URL encoding or a null orderBean, re-queue the
                    // task.
                    MLog.e("LostOrderManager_consumeOrder_error:",e);
                    addTask(task);
                }
            }

            @Override
            public boolean onPurchasesOutApp(Purchase purchase) {
                return false;
            }

            @Override
            public void onNotify(Object o) {

            }

            @Override
            public void onBillingClientSetupFinished() {

            }
        });
    }




    /**
     * 补单时，把校验信息，发送给服务端进行校验
     * @param leitingNo 订单
     * @param productId sdk商品id
     * @param params
     * @param reportData
     * @param callBack
     */
    private void seaPayNotifyToServerNoTips(String leitingNo,String productId, Map<String, String> params, String reportData,int tryTimes,SingleCall callBack) {
        // Reports the start of server verification and starts the post chain with the full retry
        // count; an exception before the chain starts sends "not_done" to the callback at once.
        try {
            MLog.d(String.format("【补单】通知服务端校验 参数:%s",params));
            // The endpoint path is appended to mPayUrl, which holds the configured host or the
            // built-in fallback.
            String url = mPayUrl+"/pay/googleplayNotifyBack.do";

            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("notifyParams", params);
            reportMap.put("url", url);
            reportMap.put("isLostOrder", "1");
            //sdk充值流水上报-开始通知服务端校验
            PayReportHelper.getInstance().chargeReport("PayNotifyServer",leitingNo,productId,
                    null,null,"(补单)调用服务端校验充值接口");
            doSeaGooglePayNotifyNoTips(leitingNo,productId,params, url, reportData, tryTimes,callBack);
        }catch (Exception e){
            MLog.e("LostOrderManager_seaPayNotifyToServerNoTips_error:",e);
            if(callBack!=null){
                callBack.call("not_done");
            }
        }
    }

    /**
     * 向服务端发送校验信息，失败时按剩余次数重试
     * @param leitingNo
     * @param productId
     * @param params
     * @param url
     * @param reportData
     * @param tryTimes
     * @param callBack
     */
    private void doSeaGooglePayNotifyNoTips(final String leitingNo,final String productId,final Map<String, String> params, String url, String reportData, int tryTimes,SingleCall callBack) {
        // Posts data, sign, developerPayload and token synchronously with a timeout of 5, and
        // calls itself with tryTimes minus one on an error or on a reply dealResponse rejects;
        // tryTimes counts retries left, so 2 allows up to 3 posts, and "not_done" is sent once the
        // count reaches 0.
        try{
            MLog.d(String.format("【补单】执行通知服务端校验 times:%s ， 参数:%s ",tryTimes,params));
            // replaceAll strips every space from the URL before posting.
            HttpManager.getInstanse().httpRequest().post().Sync().setTimeout(5).url(url.replaceAll(" ", ""))
                    .addParam("data",params.get("data"))
                    .addParam("sign",params.get("sign"))
                    .addParam("developerPayload",params.get("developerPayload"))
                    .addParam("token",params.get("token"))
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Throwable t) {
                            // Each failed attempt is reported with the error message before the
                            // retry decision.
                            Map<String, Object> reportMap = new HashMap<>();
                            reportMap.put("notifyParams", params);
                            reportMap.put("url", url);
                            reportMap.put("isLostOrder", "1");
                            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                                    null,null,"(补单)服务端通知结果onError","onError:"+t.getMessage());
                            if(tryTimes>0){
                                doSeaGooglePayNotifyNoTips(leitingNo,productId,params, url, reportData, tryTimes-1,callBack);
                            }else{
                                if(callBack!=null){
                                    callBack.call("not_done");
                                }
                            }
                        }

                        @Override
                        public void onResponse(String response, long code, double speed, double progress) {
                            //处理返回信息：1.成功可进行下一步 2、失败则进行重试
                            boolean result = dealResponse(leitingNo,productId,response,reportData,callBack);
                            //处理服务端返回信息失败，进行重试
                            if(!result){
                                // dealResponse returns false for a null parse, a blank or "error"
                                // status, or an exception; the first two send nothing to the
                                // callback, so a retry or the final "not_done" follows.
                                if(tryTimes>0){
                                    doSeaGooglePayNotifyNoTips(leitingNo,productId,params, url, reportData, tryTimes-1,callBack);
                                }else{
                                    if(callBack!=null){
                                        callBack.call("not_done");
                                    }
                                }
                            }
                        }
                    });
        }catch (Exception e){
            // An exception while building or sending the request is reported and sends "not_done"
            // at once, without using the remaining retries.
            MLog.e("LostOrderManager_doSeaGooglePayNotifyNoTips_error:",e);

            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("notifyParams", params);
            reportMap.put("url", url);
            reportMap.put("isLostOrder", "1");
            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                    null,null,"(补单)调用服务端校验充值接口异常","(补单)调用服务端校验充值接口异常:"+e.getMessage());
            if(callBack!=null){
                callBack.call("not_done");
            }
        }
    }


    /**
     * Decides from the server's status and returns false only for replies worth retrying: an
     * unparsable body, a blank or "error" status, or an exception. "success", "1" and "70018" call
     * back "done" without a report; "20015" and any status not listed call back "done" with a
     * report; "30001" and "70007" call back "not_done", so the caller re-queues the task instead
     * of retrying the post. For example {"status":"30001"} gives "not_done" and true.
     */
    private boolean dealResponse(String leitingNo,String productId,String response,String reportData,SingleCall call){
        try{
            // Gson returns null for an empty body, which is reported below and retried by the
            // caller.
            Map<String,String> responseMap = GsonUtil.gson().fromJson(response,Map.class);
            if(responseMap==null){
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put("response", response);
                reportMap.put("reportData", reportData);
                reportMap.put("isLostOrder", "1");
                String msg =String.format("(补单)服务端返回数据处理失败 response[%s]",response) ;
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                        null,null,"(补单)服务端通知结果onResponse[解析参数失败]",msg);
                return false;
            }
            String status =  responseMap.get(BaseConstant.HTTP_RESULT_KEY_STATUS);
            // A blank or "error" status is reported and left to the caller's retry.
            if(PreCheck.isAnyBlank(status)
                     || "error".equals(status)){
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put("response", response);
                reportMap.put("reportData", reportData);
                reportMap.put("isLostOrder", "1");
                String msg =String.format("(补单)服务端返回数据status[%s]",status) ;
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                        null,null,"(补单)服务端通知结果onResponse[-402]",msg);
                return false;
            }

            if("success".equals(status)
                     || "1".equals(status)
                     || "70018".equals(status)
            ){
                if(call!=null){
                    call.call("done");
                }
                return true;
            }

            // Counts as done and also reports the status; true stops further posts.
            if("20015".equals(status)){
                //20015按完成处理
                if(call!=null){
                    call.call("done");
                }
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put("response", response);
                reportMap.put("reportData", reportData);
                reportMap.put("isLostOrder", "1");
                String msg =String.format("(补单)服务端返回status[%s]",status) ;
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                        null,null,"(补单)服务端通知结果onResponse[-402]",msg);
                return true;
            }else if("30001".equals(status)){
                //在下方回调未完成
            }else if("70007".equals(status)){
                //在下方回调未完成
            }else{
                //其他状态按完成处理
                if(call!=null){
                    // Any status not listed above also counts as done, so an unknown code ends the
                    // task and deletes its file through the caller's callback.
                    call.call("done");
                }
                Map<String, Object> reportMap = new HashMap<>();
                reportMap.put("response", response);
                reportMap.put("reportData", reportData);
                reportMap.put("isLostOrder", "1");
                String msg =String.format("(补单)服务端返回status[%s]",status) ;
                PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                        null,null,"(补单)服务端通知结果onResponse[-404]",msg);
                return true;
            }
            //status = 30001 或 70007：回调未完成，由回调方重新加入任务队列，此处不再重试
            if(call!=null){
                call.call("not_done");
            }
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("response", response);
            reportMap.put("reportData", reportData);
            reportMap.put("isLostOrder", "1");
            String msg =String.format("(补单)服务端返回status[%s]",status) ;
            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId
                    ,null,null,"(补单)服务端通知结果onResponse[-403]",msg);
            return true;

        }catch (Exception e){
            // A parse or read failure is reported and falls through to false, so the caller
            // retries the post.
            MLog.e("LostOrderManager_dealResponse_error:",e);
            Map<String, Object> reportMap = new HashMap<>();
            reportMap.put("response", response);
            reportMap.put("reportData", reportData);
            reportMap.put("isLostOrder", "1");
            String msg = String.format("(补单)处理服务端返回数据异常[%s]",e.getMessage()) ;
            PayReportHelper.getInstance().chargeReport("PayNotifyServerResult",leitingNo,productId,
                    null,null,"(补单)服务端通知结果onResponseException[-405]",msg);
        }
        return false;
    }

    /**
     * 保存订单信息
     *
     * @param filePath 保存目录
     * @param bean     要保存的实体信息
     */
    public void saveOrder(String filePath, OrderBean bean) {
        // Writes the bean as JSON into filePath under a name built from its product id, so product
        // "gem_100" becomes "gem_100.json" and orders for the same product id share that name;
        // errors are only logged.
        try {
            String productId = bean.getProductId();
            FileUtil.saveDataNew(GsonUtil.gson().toJson(bean), filePath, productId + ".json");
        } catch (Exception e) {
            MLog.e("LostOrderManager_saveOrder_error:",e);
        }
    }

    /**
     * 删除单个订单信息
     *
     * @param filePath 订单所在的目录
     * @param bean     要删除的实体bean
     */
    public void deleteOrder(String filePath, OrderBean bean) {
        try {

            // The path gets a leading slash: directory "data/orders" and product "gem_100" give
            // "/data/orders/gem_100.json".
            FileUtil.deleteFile(String.format("/%s/%s.json",filePath,bean.getProductId()));
        } catch (Exception e) {
            MLog.e("LostOrderManager_deleteOrder_error:",e);
        }
    }

    /**
     * 删除任务对应的本地订单文件，并回调删除结果
     *
     * @param task
     */
    private void deleteOrderFile(OrderTask task) {
        // Deletes the file recorded when the task was loaded and passes the Boolean result to the
        // task's callback; a blank directory skips deletion and reports false. Used both after a
        // "done" server reply and when no matching purchase exists.
        if (task == null) {
            return;
        }
        String filePath = task.getFileDirPath();
        String fileName = task.getFileName();
        SingleCall singleCall = task.getCallBack();

        boolean deleteSuccess = false;
        if (!PreCheck.isAnyBlankOrNull(filePath)) {
            deleteSuccess = FileUtil.deleteFile(filePath,fileName);
        }
        if (singleCall != null) {
            singleCall.call(deleteSuccess);
        }
    }

    /**
     * 获取目录文件列表
     * @return
     */
    public List<File> getUntreatedOrderFiles(String orderFilePath) {
        // Returns null on an exception, which loadOrders treats as no files.
        try {
            return FileUtil.getDirAllFiles(orderFilePath);
        } catch (Exception e) {
            MLog.e("LostOrderManager_getUntreatedOrderFiles_error:",e);

            return null;
        }
    }


    /**
     * 添加补单任务
     *
     * @param task
     */
    public void addTask(OrderTask task) {
        // New tasks go to the front of the queue once, with the flag then cleared and no fail
        // count spent; any other task spends one count and goes to the tail while the count stays
        // above 0, else its callback gets false and it is dropped. With 3 counts, the first
        // failure leaves 2 and re-queues, the second leaves 1, and the third reaches 0 and reports
        // false.
        try {
            MLog.d("【补单】添加任务: "+task);
            if (mComplementQueue != null) {
                if (task != null) {
                    if(task.isNewTask()){
                        //排在最前面
                        mComplementQueue.addFirst(task);
                        task.setIsNewTask(false);
                    }else{
                        //失败次数减一
                        SingleCall singleCall = null;
                        try {
                            singleCall = task.getCallBack();
                            task.setFailTimes(task.getFailTimes()-1);
                            if(task.getFailTimes()>0){
                                //放到队列尾部
                                mComplementQueue.add(task);
                            }else{
                                //执行失败次数过多，回调失败
                                if (singleCall != null) {
                                    singleCall.call(false);
                                }
                            }
                        }catch (Exception e){
                            MLog.e(e);
                            if (singleCall != null) {
                                singleCall.call(false);
                            }
                        }
                    }
                }
                // Waking is skipped before the worker exists, so tasks added earlier wait until
                // startDealOrdersTask starts it.
                if (mComplementQueue.size() > 0) {
                    //若mTaskThread线程不为空，则唤醒mTaskThread
                    if (mTaskThread != null) {
                        LockSupport.unpark(mTaskThread);
                    }
                }
            }
        }catch (Exception e){
            MLog.e("LostOrderManager_addTask_error:",e);
        }
    }


    /**
     * 读取目录下的订单文件，新增补单任务
     * @param filePath
     */
    private void loadOrders(String filePath) {
        // Each file in the directory becomes one task, in listing order; packOrderTaskWithFile
        // catches its own errors, so one bad file does not stop the rest.
        List<File> fileList = getUntreatedOrderFiles(filePath);
        if (fileList != null) {
            try {
                if (fileList.size() > 0) {
                    for (File file : fileList) {
                        packOrderTaskWithFile(filePath,file);
                    }
                }
            } catch (Exception e) {
                MLog.e("LostOrderManager_loadOrders_error:",e);
            }
        }
    }

        /**
         * 根据file信息，进行任务封装
         * @param file
         *
         */
        private void packOrderTaskWithFile(String filePath,File file){
            try{
                String data = FileUtil.loadDataWithPath(file.getAbsolutePath());
                // Blank files are skipped and stay on disk, as do files whose JSON fails to parse,
                // since that error lands in the catch below.
                if (!PreCheck.isAnyBlank(data)) {
                    OrderBean orderBean = GsonUtil.gson().fromJson(data, new TypeToken<OrderBean>() {
                    }.getType());
                    OrderTask orderTask = new OrderTask();
                    orderTask.setOrderInfo(orderBean);
                    // Loaded tasks enter the queue directly, not through addTask, so no fail count
                    // is spent on entry. Each one wakes the worker, which may have parked on the
                    // empty queue, so a full queue drains while put waits.
                    orderTask.setFailTimes(DEFAULT_FAIL_TIMES);
                    //保存文件信息，做最终删除使用
                    orderTask.setFileName(file.getName());
                    orderTask.setFileDirPath(filePath);
                    //往队列尾添加任务
                    mComplementQueue.put(orderTask);
                    LockSupport.unpark(mTaskThread);
                }
            }catch (Exception e){
                MLog.e("LostOrderManager_packOrderTaskWithFile_error:",e);
            }
        }

}
