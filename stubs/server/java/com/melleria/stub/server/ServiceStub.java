/*
 * Stand-in for the SDK's smaller servers: the cloud translation service (cloudTranslate.url; decrypts the
 * body with the SDK's shared AES key and answers from what it was sent, it does not translate), IP
 * attribution (IPResolution.url; md5 sign check, region of the caller's address), the flying ad log
 * (flying.ironsourceUrl; HmacSHA1 sign check, events recorded), the language server
 * (sdkDomain.languageUrl: /language/languageConfig.json and the language text files) and the privacy pages
 * (privacy.htmlUrl: /privacy and /agreement, from the SDK's own html assets). The IP and ad-log keys are
 * read from the game config the SDK is given (example/config/game.json by default).
 */
package com.melleria.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melleria.base.constant.HttpStatusCodes;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.sdk.utils.HmacSignUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceStub {

    public static final String TRANSLATE_PATH = "/sdk/translate/text";
    public static final String IP_PATH = "/api/ipRegion/analysisIp";
    public static final String FLYING_PATH = "/api/monetize_data/ironsource_v2";
    /** Longest text the translation stand-in takes (40002 beyond). */
    public static final int MAX_TRANSLATE_CHARS = 5000;

    private static final Gson GSON = new Gson();
    private final SdkStubServer server;
    private volatile String ipSignKey = "<SIGN_KEY>";
    private volatile String flyingSecretKey = "";
    private volatile File languageDir = new File("src/main/assets/language");
    private final Map<String, Map<String, String>> ipRegions = new LinkedHashMap<>();
    private final List<Map<String, Object>> adEvents = new ArrayList<>();
    /** code -> {name, version, text}; filled from languageDir on first use. */
    private Map<String, String[]> languages;

    ServiceStub(SdkStubServer server) {
        this.server = server;
        loadConfigKeys(new File("example/config/game.json"));
    }

    void register(SdkStubServer s) {
        s.route(TRANSLATE_PATH, this::translate);
        s.route(IP_PATH, this::ipAnalyze);
        s.route(FLYING_PATH, this::flyingReport);
        s.route("/language/languageConfig.json", c -> languageConfig());
        s.routePrefix("/language/", this::languageFile);
        s.route("/privacy", this::policyPage);
        s.route("/agreement", this::policyPage);
    }

    // ---- hooks for tests -------------------------------------------------------------------------

    /** Takes IPResolution.key and flying.secretKey from a game config file, where it has them. */
    public void loadConfigKeys(File gameConfig) {
        Map<String, Object> config = parseJson(read(gameConfig));
        Object ip = config == null ? null : config.get("IPResolution");
        Object flying = config == null ? null : config.get("flying");
        if (ip instanceof Map && ((Map<?, ?>) ip).get("key") != null) {
            ipSignKey = String.valueOf(((Map<?, ?>) ip).get("key"));
        }
        if (flying instanceof Map && ((Map<?, ?>) flying).get("secretKey") != null) {
            flyingSecretKey = String.valueOf(((Map<?, ?>) flying).get("secretKey"));
        }
    }

    /** Must equal config IPResolution.key (the SDK's own default is "<SIGN_KEY>"). */
    public void setIpSignKey(String key) {
        this.ipSignKey = key;
    }

    /** Must equal config flying.secretKey. */
    public void setFlyingSecretKey(String key) {
        this.flyingSecretKey = key;
    }

    /** Attribution answered for requests from this address. */
    public synchronized void setIpRegion(String ip, Map<String, String> region) {
        ipRegions.put(ip, new LinkedHashMap<>(region));
    }

    public synchronized List<Map<String, Object>> getAdEvents() {
        return new ArrayList<>(adEvents);
    }

    /** Directory holding version/languageConfig.json and language/<code>.json (default src/main/assets/language). */
    public synchronized void setLanguageDir(File dir) {
        this.languageDir = dir;
        this.languages = null;
    }

    /** Publishes a language text; its version goes one above the one served before. */
    public synchronized void putLanguage(String code, String name, String text) {
        String[] old = languages().get(code);
        int version = old == null ? 1 : Integer.parseInt(old[1]) + 1;
        languages().put(code, new String[]{name, String.valueOf(version), text});
    }

    // ---- handlers --------------------------------------------------------------------------------

    private String translate(SdkStubServer.Call c) {
        Map<?, ?> req = null;
        try {
            String plain = decryptBody(c.body.trim());
            req = plain == null ? null : GSON.fromJson(plain, Map.class);
        } catch (Throwable ignored) {
        }
        if (req == null) {
            return LoginStub.answer("1", "body could not be decrypted", null);
        }
        String content = req.get("content") == null ? "" : String.valueOf(req.get("content"));
        Object target = req.get("targetLanguage");
        if (content.isEmpty() || target == null || req.get("game") == null || req.get("sid") == null) {
            return LoginStub.answer("1", "content, targetLanguage, game or sid missing", null);
        }
        if (content.length() > MAX_TRANSLATE_CHARS) {
            return LoginStub.answer("40002", "text too long", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("content", content);
        data.addProperty("translation", content);
        Object source = req.get("sourceLanguage");
        data.addProperty("sourceLanguage", source == null ? "" : String.valueOf(source));
        data.addProperty("targetLanguage", String.valueOf(target));
        return LoginStub.answer("0", "success", data);
    }

    private synchronized String ipAnalyze(SdkStubServer.Call c) {
        Map<?, ?> req = parseJson(c.body);
        if (req == null || req.get("timeStamp") == null || req.get("originSign") == null || req.get("sign") == null) {
            return LoginStub.answer(HttpStatusCodes.PAY_ILLEGAL, "param error", null);
        }
        String sign = MD5Util.getMd5(req.get("originSign") + String.valueOf(req.get("timeStamp")) + ipSignKey);
        if (!sign.equalsIgnoreCase(String.valueOf(req.get("sign")))) {
            return LoginStub.answer(HttpStatusCodes.SIGN_VERIFY_FAIL, "sign error", null);
        }
        Map<String, String> region = ipRegions.get(c.remoteIp);
        if (region == null) {
            region = specialUseRegion(c.remoteIp);
        }
        if (region == null) {
            return LoginStub.answer(HttpStatusCodes.CHANNEL_NOT_CONFIG, "ip unknown", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("ip", c.remoteIp);
        data.putAll(region);
        return LoginStub.answer("0", "success", data);
    }

    /** Addresses whose attribution is fixed by their range (loopback, private networks). */
    private static Map<String, String> specialUseRegion(String ip) {
        String kind = null;
        if (ip.startsWith("127.") || ip.equals("0:0:0:0:0:0:0:1") || ip.equals("::1")) {
            kind = "loopback";
        } else if (ip.startsWith("10.") || ip.startsWith("192.168.") || ip.matches("172\\.(1[6-9]|2\\d|3[01])\\..*")) {
            kind = "private network";
        }
        if (kind == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("country", kind);
        m.put("countryCode", "");
        m.put("province", "");
        m.put("city", "");
        return m;
    }

    private String flyingReport(SdkStubServer.Call c) throws Exception {
        Map<String, Object> req = parseJson(c.body);
        JsonObject out = new JsonObject();
        if (req == null || req.get("sid") == null || req.get("channel") == null || req.get("gameCode") == null
                || req.get("account") == null || req.get("status") == null) {
            out.addProperty("status", Integer.parseInt(HttpStatusCodes.PARAM_LACK));
            out.addProperty("message", "param lack");
            return out.toString();
        }
        String text = "account=" + req.get("account") + "&channel=" + req.get("channel")
                + "&gameCode=" + req.get("gameCode") + "&sid=" + req.get("sid");
        if (!HmacSignUtil.HmacSHA1Encrypt(text, flyingSecretKey).equalsIgnoreCase(String.valueOf(req.get("sign")))) {
            out.addProperty("status", Integer.parseInt(HttpStatusCodes.SIGN_VERIFY_FAIL));
            out.addProperty("message", "sign error");
            return out.toString();
        }
        synchronized (this) {
            adEvents.add(req);
        }
        out.addProperty("status", 0);
        out.addProperty("message", "success");
        return out.toString();
    }

    private synchronized String languageConfig() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, String[]> e : languages().entrySet()) {
            JsonObject one = new JsonObject();
            one.addProperty("version", e.getValue()[1]);
            one.addProperty("name", e.getValue()[0]);
            String path = "/language/" + e.getKey() + "/" + e.getValue()[1] + "/" + e.getKey() + "_text.json";
            one.addProperty("url", server.getBaseUrl() + path);
            all.add(e.getKey(), one);
        }
        return all.toString();
    }

    /** /language/<code>/<version>/<code>_text.json */
    private synchronized String languageFile(SdkStubServer.Call c) {
        String[] part = c.path.split("/");
        if (part.length != 5) {
            return null;
        }
        String[] lang = languages().get(part[2]);
        return lang != null && lang[1].equals(part[3]) && part[4].equals(part[2] + "_text.json") ? lang[2] : null;
    }

    /** /privacy?lang=xx and /agreement?lang=xx: the SDK's html assets for that language, else English. */
    private String policyPage(SdkStubServer.Call c) {
        String lang = c.query != null && c.query.startsWith("lang=") ? c.query.substring(5).replaceAll("[^A-Za-z_-]", "") : "";
        File dir = new File(languageDir.getParentFile(), "html/localProtocols");
        String page = read(new File(dir, lang + c.path + ".html"));
        return page != null ? page : read(new File(dir, "en" + c.path + ".html"));
    }

    private Map<String, String[]> languages() {
        if (languages == null) {
            languages = new LinkedHashMap<>();
            Map<?, ?> config = parseJson(read(new File(languageDir, "version/languageConfig.json")));
            if (config != null) {
                for (Map.Entry<?, ?> e : config.entrySet()) {
                    String code = String.valueOf(e.getKey());
                    String text = read(new File(languageDir, "language/" + code + ".json"));
                    if (text != null && e.getValue() instanceof Map) {
                        Map<?, ?> v = (Map<?, ?>) e.getValue();
                        Object version = v.get("version");
                        String ver = version instanceof Number ? String.valueOf(((Number) version).intValue())
                                : String.valueOf(version);
                        languages.put(code, new String[]{String.valueOf(v.get("name")), ver, text});
                    }
                }
            }
        }
        return languages;
    }

    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseJson(String s) {
        try {
            return s == null ? null : GSON.fromJson(s, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverses AesUtil.encrypt (the SDK's shared key); null when the body is not its output. */
    static String decryptBody(String body) {
        return body == null || body.isEmpty() ? null : AesUtil.decrypt(body);
    }
}
