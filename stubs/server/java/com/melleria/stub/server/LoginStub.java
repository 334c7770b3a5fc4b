/*
 * Stand-in for the SDK's login server (sdkDomain.loginUrl): registers guests and issues their ids and
 * tokens, checks saved logins, accepts the sign-in stand-ins' tokens, records channel bindings, birth
 * years and account deletion. Keys and cookies are checked with the SDK's own helpers and shared secrets.
 * Failure paths come from this server's state (ban / deletion / area limit / system fault hooks).
 */
package com.melleria.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.sdk.utils.CookieUtil;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LoginStub {

    /** One account as the server keeps it. */
    public static final class Account {
        public final String sid;
        public final String username;
        public final String userpwd;
        public volatile String token;
        public volatile String timestamp;
        public volatile String nickName = "";
        public volatile String channelType = "0";
        public volatile boolean guest = true;
        public volatile String birth = "";
        public volatile boolean banned;
        public volatile boolean areaLimited;
        /** Epoch ms when deletion completes; 0 = not in deletion. */
        public volatile long deletionAt;
        /** channelType -> channel account id (cid). */
        public final Map<String, String> channels = new LinkedHashMap<>();

        Account(String sid, String username, String userpwd) {
            this.sid = sid;
            this.username = username;
            this.userpwd = userpwd;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private final Map<String, Account> bySid = new LinkedHashMap<>();
    private final Map<String, Account> byChannel = new LinkedHashMap<>();
    private final Map<String, String> loginAccess = new LinkedHashMap<>();
    /** Channel ids whose tokens were verified but which have no account yet (answered 10012). */
    private final Set<String> verifiedUnregistered = new HashSet<>();
    private final Set<String> limitedAreas = new TreeSet<>();
    private volatile boolean systemFault;
    private long nextSid = 10000001L;
    private ChannelTokenVerifier tokenVerifier = LoginStub::standInToken;

    /** Turns a sign-in token into {cid, nickName}, or null when the token is not valid. */
    public interface ChannelTokenVerifier {
        String[] verify(String channelType, String token);
    }

    void register(SdkStubServer s) {
        s.route("/login/guestLogin.do", this::guestLogin);
        s.route("/login/sdkCheckLogin.do", this::checkLogin);
        s.route("/login/phoneLoginVerify/googleplayVerifySession.do", c -> channelVerify(c, "1"));
        s.route("/login/phoneLoginVerify/facebookVerifySession.do", c -> channelVerify(c, "2"));
        s.route("/login/checkChannelBindStatus.do", this::checkBindStatus);
        s.route("/login/bindAccount.do", this::bindAccount);
        s.route("/login/addBirth.do", this::addBirth);
        s.route("/user_apply_destroy/sdk_cancel", this::cancelDeletion);
        s.route("/mainland/check", c -> answer("1", "checked", null));
    }

    // ---- hooks for tests -------------------------------------------------------------------------

    /** Replaces the default check (the sign-in stand-ins' "google-token-<id>" / "fb-token-<id>"). */
    public void setTokenVerifier(ChannelTokenVerifier verifier) {
        this.tokenVerifier = verifier;
    }

    private static String[] standInToken(String channelType, String token) {
        String prefix = "1".equals(channelType) ? "google-token-" : "2".equals(channelType) ? "fb-token-" : null;
        return prefix != null && token.startsWith(prefix) && token.length() > prefix.length()
                ? new String[]{token.substring(prefix.length()), null} : null;
    }

    public synchronized Account getAccount(String sid) {
        return bySid.get(sid);
    }

    public synchronized Account findByUsername(String username) {
        for (Account a : bySid.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Set<String> getSids() {
        return new TreeSet<>(bySid.keySet());
    }

    public void setBanned(String sid, boolean banned) {
        account(sid).banned = banned;
    }

    /** Puts the account in deletion; it is deleted after leftTimeMs unless the deletion is cancelled. */
    public void setInDeletion(String sid, long leftTimeMs) {
        account(sid).deletionAt = leftTimeMs > 0 ? System.currentTimeMillis() + leftTimeMs : 0;
    }

    public void setAreaLimited(String sid, boolean limited) {
        account(sid).areaLimited = limited;
    }

    /** Requests whose area parameter (PhoneUtil.mArea) is in this set are answered 70024. */
    public synchronized void limitArea(String area, boolean limited) {
        if (limited) {
            limitedAreas.add(area);
        } else {
            limitedAreas.remove(area);
        }
    }

    /** While set, login requests are answered with 30001 (server system exception). */
    public void setSystemFault(boolean fault) {
        this.systemFault = fault;
    }

    private synchronized Account account(String sid) {
        Account a = bySid.get(sid);
        if (a == null) {
            throw new IllegalArgumentException("no account " + sid);
        }
        return a;
    }

    // ---- handlers --------------------------------------------------------------------------------

    private synchronized String guestLogin(SdkStubServer.Call c) {
        if (systemFault) {
            return answer(HttpStatusCodes.SERVER_SYSTEM_EXCEPTION, "system fault", null);
        }
        String username = c.get("username");
        Account a;
        if (isBlank(username)) {
            a = create();
            String channelType = c.get("channelType");
            String cid = c.get("cid");
            // A channel account that just passed verification (10012) is registered with that channel.
            if (!isBlank(cid) && verifiedUnregistered.remove(channelType + ":" + cid)) {
                bindChannel(a, channelType, cid);
                a.nickName = nz(c.get("nickName"));
            }
        } else {
            a = findByUsername(username);
            if (a == null || !a.userpwd.equals(c.get("userpwd")) || isDeleted(a)) {
                return answer(HttpStatusCodes.ACCOUNT_VERIFY_FAIL, "account not found", null);
            }
            String keyText = username + "|" + a.userpwd + "|" + c.get("game");
            if (!dailyCookieMatches(c.get("key"), keyText, AesUtil.getVendorName())) {
                return answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "key error", null);
            }
        }
        return loginAnswer(a, c.get("area"), true);
    }

    private synchronized String checkLogin(SdkStubServer.Call c) {
        if (systemFault) {
            return answer(HttpStatusCodes.SERVER_SYSTEM_EXCEPTION, "system fault", null);
        }
        String sid = c.get("sid");
        if (isBlank(sid) || isBlank(c.get("token"))) {
            return answer(HttpStatusCodes.PARAM_LACK, "sid or token missing", null);
        }
        if (!dailyCookieMatches(c.get("key"), sid, AesUtil.getVendorName())) {
            return answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "key error", null);
        }
        Account a = bySid.get(sid);
        if (a == null || isDeleted(a) || !c.get("token").equals(a.token)) {
            return answer(HttpStatusCodes.ACCOUNT_VERIFY_FAIL, "login expired", null);
        }
        return loginAnswer(a, c.get("area"), false);
    }

    private synchronized String channelVerify(SdkStubServer.Call c, String channelType) {
        if (systemFault) {
            return answer(HttpStatusCodes.SERVER_SYSTEM_EXCEPTION, "system fault", null);
        }
        String[] who = isBlank(c.get("token")) ? null : tokenVerifier.verify(channelType, c.get("token"));
        if (who == null || isBlank(who[0])) {
            return answer("10016", "token verify fail", null);
        }
        Account a = byChannel.get(channelType + ":" + who[0]);
        if (a == null || isDeleted(a)) {
            verifiedUnregistered.add(channelType + ":" + who[0]);
            return answer(HttpStatusCodes.ACCOUNT_NOT_ACTIVATED, "account not registered", null);
        }
        if (who.length > 1 && !isBlank(who[1])) {
            a.nickName = who[1];
        }
        return loginAnswer(a, c.get("area"), true);
    }

    private synchronized String checkBindStatus(SdkStubServer.Call c) {
        String cid = c.get("cid");
        if (isBlank(cid) || isBlank(c.get("channelType"))) {
            return answer(HttpStatusCodes.PARAM_LACK, "cid or channelType missing", null);
        }
        if (!dailyCookieMatches(c.get("cookie"), cid, AesUtil.getVendorName())) {
            return answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "cookie error", null);
        }
        JsonObject m = new JsonObject();
        m.addProperty("bindStatus", byChannel.containsKey(c.get("channelType") + ":" + cid) ? "1" : "0");
        return answer("1", m.toString(), null);
    }

    private synchronized String bindAccount(SdkStubServer.Call c) {
        String username = c.get("username");
        String cid = c.get("cid");
        String channelType = c.get("channelType");
        if (isBlank(username) || isBlank(cid) || isBlank(channelType)) {
            return answer(HttpStatusCodes.PARAM_LACK, "username, cid or channelType missing", null);
        }
        if (!dailyCookieMatches(c.get("cookie"), username, cid + "%" + AesUtil.getVendorName())) {
            return answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "cookie error", null);
        }
        Account a = findByUsername(username);
        if (a == null || isDeleted(a) || !a.sid.equals(c.get("userId")) || !a.token.equals(c.get("token"))) {
            return answer(HttpStatusCodes.ACCOUNT_VERIFY_FAIL, "login expired", null);
        }
        if (a.areaLimited || limitedAreas.contains(nz(c.get("area")))) {
            return answer(HttpStatusCodes.MAINLAND_INTERCEPT, accountJson(a), null);
        }
        if (byChannel.containsKey(channelType + ":" + cid) || a.channels.containsKey(channelType)) {
            return answer(HttpStatusCodes.RECORD_ALREADY_EXISTS, "already bound", null);
        }
        bindChannel(a, channelType, cid);
        return answer("1", "success", null);
    }

    private synchronized String addBirth(SdkStubServer.Call c) {
        String username = nz(c.get("username"));
        String birth = nz(c.get("birth"));
        String sign = MD5Util.getMd5(username + birth + AesUtil.getVendorName());
        if (sign == null || !sign.equalsIgnoreCase(nz(c.get("sign")))) {
            return answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "sign error", null);
        }
        Account a = findByUsername(username);
        if (a == null || !birth.matches("\\d{4}")) {
            return answer(HttpStatusCodes.PARAM_LACK, "no such user or bad birth", null);
        }
        if (!a.birth.isEmpty()) {
            return answer(HttpStatusCodes.RECORD_ALREADY_EXISTS, "record exists", null);
        }
        a.birth = birth;
        return answer("1", "success", null);
    }

    private synchronized String cancelDeletion(SdkStubServer.Call c) {
        JsonObject out = new JsonObject();
        String access = null;
        try {
            String body = c.body.trim();
            if (body.startsWith("\"")) {
                body = GSON.fromJson(body, String.class);
            }
            Map<?, ?> m = GSON.fromJson(ServiceStub.decryptBody(body), Map.class);
            access = m == null ? null : (String) m.get("loginAccess");
        } catch (Throwable ignored) {
        }
        String sid = access == null ? null : loginAccess.remove(access);
        Account a = sid == null ? null : bySid.get(sid);
        if (a == null || isDeleted(a)) {
            out.addProperty("status", 1);
            out.addProperty("message", "loginAccess invalid");
        } else {
            a.deletionAt = 0;
            out.addProperty("status", 0);
            out.addProperty("message", "success");
        }
        return out.toString();
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private String loginAnswer(Account a, String area, boolean newToken) {
        if (a.banned) {
            return answer(HttpStatusCodes.LOGIN_ACCOUNT_BANNED, "account banned", null);
        }
        if (a.deletionAt > 0) {
            String access = "la" + hex(12);
            loginAccess.put(access, a.sid);
            JsonObject data = new JsonObject();
            data.addProperty("loginAccess", access);
            data.addProperty("leftTime", Math.max(0, a.deletionAt - System.currentTimeMillis()));
            return answer(HttpStatusCodes.ACCOUNT_DELETING, "account in deletion", data);
        }
        if (newToken) {
            a.token = hex(16);
            a.timestamp = String.valueOf(System.currentTimeMillis());
        }
        if (a.areaLimited || limitedAreas.contains(nz(area))) {
            return answer(HttpStatusCodes.MAINLAND_INTERCEPT, accountJson(a), null);
        }
        return answer("1", accountJson(a), null);
    }

    private Account create() {
        String sid = String.valueOf(nextSid++);
        Account a = new Account(sid, "g" + sid, hex(8));
        a.token = hex(16);
        a.timestamp = String.valueOf(System.currentTimeMillis());
        bySid.put(sid, a);
        return a;
    }

    private void bindChannel(Account a, String channelType, String cid) {
        a.channels.put(channelType, cid);
        byChannel.put(channelType + ":" + cid, a);
        if (a.guest) {
            a.guest = false;
            a.channelType = channelType;
        }
    }

    private boolean isDeleted(Account a) {
        return a.deletionAt > 0 && a.deletionAt <= System.currentTimeMillis();
    }

    /** The message the SDK reads after a login: every value a string. */
    private String accountJson(Account a) {
        JsonObject m = new JsonObject();
        m.addProperty("sid", a.sid);
        m.addProperty("userId", a.sid);
        m.addProperty("token", a.token);
        m.addProperty("username", a.username);
        m.addProperty("userpwd", a.userpwd);
        m.addProperty("bind", String.join(",", a.channels.keySet()));
        m.addProperty("timestamp", a.timestamp);
        String age = "";
        if (!a.birth.isEmpty()) {
            age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(a.birth));
        }
        m.addProperty("age", age);
        m.addProperty("cmtBirth", a.birth.isEmpty() ? "0" : "1");
        m.addProperty("priority", a.guest ? "0" : "1");
        m.addProperty("thirdImageUrl", "");
        m.addProperty("abTest", "");
        m.addProperty("isGuest", a.guest ? "1" : "0");
        m.addProperty("channelType", a.channelType);
        m.addProperty("nickName", a.nickName);
        return m.toString();
    }

    /** CookieUtil's "(a%b%yyyyMMdd)" digests, for today or yesterday (a request across midnight). */
    static boolean dailyCookieMatches(String given, String a, String b) {
        if (isBlank(given)) {
            return false;
        }
        for (int back = 0; back < 2; back++) {
            String day = DateUtil.getDateStrCompact(new Date(System.currentTimeMillis() - back * 86400000L));
            if (given.equalsIgnoreCase(CookieUtil.encryptLoginCookie(a, b, day))) {
                return true;
            }
        }
        return false;
    }

    static String answer(String status, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o.toString();
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
