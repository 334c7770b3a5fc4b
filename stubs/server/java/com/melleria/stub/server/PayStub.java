/*
 * Stand-in for the SDK's pay server (sdkDomain.payUrl): creates orders (/pay/createLeitingOrder.do) after
 * checking the order signature made with SignUtil and PayConstant.aesKey, and takes Google Play purchase
 * notifications (/pay/googleplayNotifyBack.do), checking the token md5(leitingNo + signature + G_1) and
 * recording each delivered order. Users and bans come from the login stand-in.
 */
package com.melleria.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.DesUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.SignUtil;
import com.melleria.sdk.plug.pay.manager.PayConstant;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PayStub {

    /** One order as the server keeps it. */
    public static final class Order {
        /** DesUtil-encrypted "orderNo%sid", as the SDK's PayReportHelper decrypts it. */
        public final String leitingNo;
        public final String orderNo;
        /** The order fields the SDK sent (channelNo, game, amount, currency, sid, productId, gameOrderNo, ...). */
        public final Map<String, String> params;
        /** The purchase data of the notification that delivered it; null while unpaid. */
        public volatile String purchaseData;
        public volatile String purchaseToken;

        Order(String orderNo, String leitingNo, Map<String, String> params) {
            this.orderNo = orderNo;
            this.leitingNo = leitingNo;
            this.params = params;
        }
    }

    private static final Gson GSON = new Gson();
    private final LoginStub login;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> notifications = new ArrayList<>();
    private int nextOrder = 1;

    PayStub(LoginStub login) {
        this.login = login;
    }

    void register(SdkStubServer s) {
        s.route("/pay/createLeitingOrder.do", this::createOrder);
        s.route("/pay/googleplayNotifyBack.do", this::notifyBack);
    }

    // ---- hooks for tests -------------------------------------------------------------------------

    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized Order getOrder(String leitingNo) {
        return orders.get(leitingNo);
    }

    /** Every notification received (data, sign, developerPayload, token and the server's status). */
    public synchronized List<Map<String, String>> getNotifications() {
        return new ArrayList<>(notifications);
    }

    // ---- handlers --------------------------------------------------------------------------------

    private synchronized String createOrder(SdkStubServer.Call c) {
        String raw = c.body.startsWith("params=") ? c.body.substring("params=".length()) : null;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            JsonObject o = GSON.fromJson(SdkStubServer.percentDecode(raw), JsonObject.class);
            o.entrySet().forEach(e -> p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        } catch (Exception e) {
            return LoginStub.answer(HttpStatusCodes.PARAM_LACK, "params unreadable", null);
        }
        for (String k : new String[]{"channelNo", "game", "amount", "sid", "sign", "gameOrderNo", "productId"}) {
            if (LoginStub.isBlank(p.get(k))) {
                return LoginStub.answer(HttpStatusCodes.PARAM_LACK, k + " missing", null);
            }
        }
        String sign = SignUtil.getOrderSign(PayConstant.aesKey, p.get("channelNo"), p.get("game"), p.get("gameOrderNo"),
                p.get("amount"), p.get("sid"));
        if (sign == null || !sign.equalsIgnoreCase(p.get("sign"))) {
            return LoginStub.answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "sign error", null);
        }
        LoginStub.Account a = login.getAccount(p.get("sid"));
        if (a == null) {
            return LoginStub.answer(HttpStatusCodes.USERID_VERIFY_FAIL, "user unknown", null);
        }
        if (a.banned) {
            return LoginStub.answer(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, "recharge banned", null);
        }
        String orderNo = String.format("LT%08d", nextOrder++);
        String leitingNo = DesUtil.encrypt(orderNo + "%" + p.get("sid"));
        orders.put(leitingNo, new Order(orderNo, leitingNo, p));
        JsonObject m = new JsonObject();
        m.addProperty("leitingNo", leitingNo);
        return LoginStub.answer("1", m.toString(), null);
    }

    private synchronized String notifyBack(SdkStubServer.Call c) {
        String status = checkNotify(c);
        Map<String, String> rec = new LinkedHashMap<>(c.params);
        rec.put("status", status);
        notifications.add(rec);
        String message = "1".equals(status) ? "success"
                : HttpStatusCodes.PAY_ORDER_PROCESSED.equals(status) ? "order already delivered" : "notify refused";
        return LoginStub.answer(status, message, null);
    }

    private String checkNotify(SdkStubServer.Call c) {
        String leitingNo = c.get("developerPayload");
        String data = c.get("data");
        if (LoginStub.isBlank(leitingNo) || LoginStub.isBlank(data) || c.get("sign") == null) {
            return HttpStatusCodes.PARAM_LACK;
        }
        Order order = orders.get(leitingNo);
        if (order == null) {
            return HttpStatusCodes.ORDER_NUM_INEXISTENCE;
        }
        String signature;
        try {
            signature = URLDecoder.decode(c.get("sign"), "UTF-8");
        } catch (Exception e) {
            return HttpStatusCodes.SIGN_VERIFY_FAIL;
        }
        String token = MD5Util.getMD5(leitingNo + signature + PayConstant.G_1);
        if (token == null || !token.equalsIgnoreCase(c.get("token"))) {
            return HttpStatusCodes.SIGN_VERIFY_FAIL;
        }
        Map<?, ?> purchase;
        try {
            purchase = GSON.fromJson(data, Map.class);
        } catch (Exception e) {
            return HttpStatusCodes.PAY_ILLEGAL;
        }
        if (purchase == null || !order.params.get("productId").equals(purchase.get("productId"))) {
            return HttpStatusCodes.PAY_ILLEGAL;
        }
        String purchaseToken = String.valueOf(purchase.get("purchaseToken"));
        // The billing stand-in signs a purchase as "unsigned-<purchaseToken>".
        if (!signature.equals("unsigned-" + purchaseToken)) {
            return HttpStatusCodes.SIGN_VERIFY_FAIL;
        }
        if (order.purchaseData != null) {
            return purchaseToken.equals(order.purchaseToken) ? HttpStatusCodes.PAY_ORDER_PROCESSED
                    : HttpStatusCodes.PAY_ILLEGAL;
        }
        // purchaseState 0 = purchased; a pending purchase is not delivered yet.
        Object state = purchase.get("purchaseState");
        if (state instanceof Number && ((Number) state).intValue() != 0) {
            return HttpStatusCodes.SERVER_SYSTEM_EXCEPTION;
        }
        for (Order o : orders.values()) {
            if (purchaseToken.equals(o.purchaseToken)) {
                return HttpStatusCodes.PAY_ILLEGAL;
            }
        }
        order.purchaseData = data;
        order.purchaseToken = purchaseToken;
        return "1";
    }
}
