/*
 * Stand-in, not SDK code: the account sign-in service (host passport.sdk.example) that the login
 * screens, presenters, ThirdLoginApi and GiantUtil call. Accounts live in memory; every answer is
 * computed from the request.
 *
 * Protocol (form POST; the auth token travels in the "Authorization" header both ways):
 *   /api/login/guest     account (an existing visitor) or device_udid (one visitor per device) or
 *                        neither (a new visitor)                            -> login answer
 *   /api/login/passport  account, password                                  -> login answer
 *   /api/account/query   mobile -> {"accounts":[account...]} (accounts holding that number)
 *   /api/sms/send        mobile, type -> {"lock_time":60}; the 6-digit code is readable by lastSmsCode(number)
 *   /api/login/mobile    mobile, code (the last code sent; used once) -> login answer: the account that
 *                        holds the number, else a new phone account (type 2)
 *   On both SMS routes "mobile" is a number or the name of an account that holds one (as the phone
 *   query lists it); they never ask for an image captcha.
 *   /api/login/auth      Authorization header                               -> login answer
 *   /api/login/third     platform "wx"|"qq", data (JSON; identity = openid, else code, else the text)
 *                        -> login answer (type 3 / 4, one account per identity)
 *   /api/captcha         -> {"id":"..","image":"<base64 png>"}; answer readable by captchaAnswer(id)
 *   /api/login/convert   Authorization header -> {"accid","token","sign","entity","extra_data","gaplaySign"}
 * Login answer: 200 {"account":{"uid","account","view_name","mobile","type"},"token","sign","entity",
 *   "extra_data","gaplaySign"} with a new "Authorization" response header.
 * Errors: {"detail":".."}. 401 unknown or expired auth (with "extra":{"phonenum":..} when the account has a
 *   mobile); 412 when the request's channel_id is not a positive number (channel not supported);
 *   428 when a sent captcha[id] + captcha[input] do not match an image this service made, and after 3
 *   failed logins of the same account/device until they do; 400 bad input or wrong password/code;
 *   404 unknown path or visitor.
 */
package com.galbevel.stubs;

import com.sun.net.httpserver.Headers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInStandIn extends StubServer {

    private static final class Account {
        String uid, account, viewName, mobile, password;
        int type;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> auths = new HashMap<String, String>();
    private final Map<String, String> expiredAuths = new HashMap<String, String>();
    private final Map<String, String> identities = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private final Map<String, Integer> failures = new HashMap<String, Integer>();
    private final Map<String, Integer> requests = new HashMap<String, Integer>();
    private int nextUid = 10001;

    // ---- for tests ----

    /** Adds a passport account (type 1); returns its uid. */
    public synchronized String addAccount(String account, String password, String mobile) {
        Account a = newAccount(1, account, account, mobile);
        a.password = password;
        return a.uid;
    }

    /** A fresh auth token for an account, as a login would give. */
    public synchronized String issueAuth(String uid) {
        String auth = hex(16);
        auths.put(auth, uid);
        return auth;
    }

    /** Makes an auth token unknown (expired). */
    public synchronized void expireAuth(String auth) {
        String uid = auths.remove(auth);
        if (uid != null) {
            expiredAuths.put(auth, uid);
        }
    }

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized String captchaAnswer(String id) {
        return captchas.get(id);
    }

    /** How many requests reached a path, e.g. "/api/sms/send". */
    public synchronized int requestCount(String path) {
        Integer n = requests.get(path);
        return n == null ? 0 : n;
    }

    // ---- service ----

    @Override
    protected synchronized Answer answer(String path, Map<String, String> form, Headers headers) {
        Integer n = requests.get(path);
        requests.put(path, n == null ? 1 : n + 1);
        try {
            String channel = form.get("channel_id");
            if (channel != null && !channel.matches("[1-9][0-9]*")) {
                return error(412, "当前渠道暂不支持此登录，请更新游戏(" + channel + ")");
            }
            String auth = headers.getFirst("Authorization");
            if ("/api/captcha".equals(path)) {
                return captcha();
            } else if ("/api/login/guest".equals(path)) {
                return guest(form);
            } else if ("/api/login/passport".equals(path)) {
                return passport(form);
            } else if ("/api/account/query".equals(path)) {
                return query(form);
            } else if ("/api/sms/send".equals(path)) {
                return sendSms(form);
            } else if ("/api/login/mobile".equals(path)) {
                return mobileLogin(form);
            } else if ("/api/login/auth".equals(path)) {
                Account a = byAuth(auth);
                return a == null ? expired(auth) : login(a);
            } else if ("/api/login/third".equals(path)) {
                return third(form);
            } else if ("/api/login/convert".equals(path)) {
                Account a = byAuth(auth);
                return a == null ? expired(auth) : convert(a);
            }
            return error(404, "接口不存在：" + path);
        } catch (Exception e) {
            return error(500, "服务异常：" + e);
        }
    }

    private Answer guest(Map<String, String> form) throws Exception {
        String account = form.get("account");
        String device = form.get("device_udid");
        String key = account != null ? account : device;
        Answer challenge = captchaCheck(key, form);
        if (challenge != null) {
            return challenge;
        }
        Account a;
        if (account != null && account.length() > 0) {
            a = findAccount(account, 0);
            if (a == null) {
                return fail(key, 404, "游客账号不存在");
            }
        } else if (device != null && identities.containsKey("device:" + device)) {
            a = accounts.get(identities.get("device:" + device));
        } else {
            int no = nextUid;
            a = newAccount(0, "visitor" + no, "游客" + no, "");
            if (device != null) {
                identities.put("device:" + device, a.uid);
            }
        }
        return success(key, a);
    }

    private Answer passport(Map<String, String> form) throws Exception {
        String account = form.get("account");
        Answer challenge = captchaCheck(account, form);
        if (challenge != null) {
            return challenge;
        }
        Account a = account == null ? null : findAccount(account, 1);
        if (a == null || a.password == null || !a.password.equals(form.get("password"))) {
            return fail(account, 400, "账号或密码错误");
        }
        return success(account, a);
    }

    private Answer query(Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        Answer challenge = captchaCheck(mobile, form);
        if (challenge != null) {
            return challenge;
        }
        JSONArray list = new JSONArray();
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                list.put(accountJson(a));
            }
        }
        return new Answer(200, new JSONObject().put("accounts", list).toString());
    }

    private Answer sendSms(Map<String, String> form) throws Exception {
        Account named = holder(form.get("mobile"));
        String mobile = named != null ? named.mobile : form.get("mobile");
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        if (form.get("type") == null || form.get("type").length() == 0) {
            return error(400, "短信类型为空");
        }
        smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        return new Answer(200, new JSONObject().put("lock_time", 60).toString());
    }

    private Answer mobileLogin(Map<String, String> form) throws Exception {
        Account a = holder(form.get("mobile"));
        String mobile = a != null ? a.mobile : form.get("mobile");
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        Answer challenge = captchaCheck(null, form);
        if (challenge != null) {
            return challenge;
        }
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(form.get("code"))) {
            return error(400, "验证码错误或已失效");
        }
        smsCodes.remove(mobile);
        for (Account x : accounts.values()) {
            if (a == null && mobile.equals(x.mobile)) {
                a = x;
            }
        }
        if (a == null) {
            a = newAccount(2, mobile, mobile.substring(0, 3) + "****" + mobile.substring(7), mobile);
        }
        return login(a);
    }

    private Answer third(Map<String, String> form) throws Exception {
        String platform = form.get("platform");
        String data = form.get("data");
        if (!"wx".equals(platform) && !"qq".equals(platform)) {
            return error(400, "不支持的登录平台");
        }
        if (data == null || data.trim().length() == 0) {
            return error(400, "授权信息为空");
        }
        String identity = data;
        if (data.trim().startsWith("{")) {
            JSONObject json = new JSONObject(data);
            identity = json.optString("openid", json.optString("code", data));
        }
        String key = platform + ":" + identity;
        Account a = accounts.get(identities.get(key));
        if (a == null) {
            int no = nextUid;
            a = newAccount("wx".equals(platform) ? 3 : 4, key, ("wx".equals(platform) ? "微信用户" : "QQ用户") + no, "");
            identities.put(key, a.uid);
        }
        return login(a);
    }

    private Answer convert(Account a) throws Exception {
        JSONObject json = credentials(a, hex(16));
        json.put("accid", a.uid);
        return new Answer(200, json.toString());
    }

    private Answer captcha() throws Exception {
        String id = hex(8);
        String text = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(id, text);
        return new Answer(200, new JSONObject().put("id", id).put("image", png(text)).toString());
    }

    // ---- rules ----

    /** 428 when a sent captcha does not match, or none was sent while the key has 3 or more failures. */
    private Answer captchaCheck(String key, Map<String, String> form) throws Exception {
        String id = form.get("captcha[id]");
        String input = form.get("captcha[input]");
        if (id != null || input != null) {
            if (id != null && input != null && input.equals(captchas.get(id))) {
                captchas.remove(id);
                return null;
            }
            return error(428, "图片验证码错误");
        }
        Integer n = key == null ? null : failures.get(key);
        return n == null || n < 3 ? null : error(428, "操作过于频繁，请输入图片验证码");
    }

    private Answer fail(String key, int status, String detail) throws Exception {
        if (key != null) {
            Integer n = failures.get(key);
            failures.put(key, n == null ? 1 : n + 1);
        }
        return error(status, detail);
    }

    private Answer success(String key, Account a) throws Exception {
        if (key != null) {
            failures.remove(key);
        }
        return login(a);
    }

    /** 401; an expired auth of an account with a mobile carries it as extra.phonenum. */
    private Answer expired(String auth) throws Exception {
        Account a = auth == null ? null : accounts.get(expiredAuths.get(auth));
        JSONObject json = new JSONObject().put("detail", a == null ? "登录信息无效，请重新登录" : "登录已过期，请重新登录");
        if (a != null && a.mobile.length() > 0) {
            json.put("extra", new JSONObject().put("phonenum", a.mobile));
        }
        return new Answer(401, json.toString());
    }

    private Answer login(Account a) throws Exception {
        String auth = issueAuth(a.uid);
        JSONObject json = credentials(a, auth);
        json.put("account", accountJson(a));
        return new Answer(200, json.toString()).header("Authorization", auth);
    }

    private JSONObject credentials(Account a, String seed) throws Exception {
        String token = sha1("token" + a.uid + seed);
        return new JSONObject().put("token", token).put("sign", sha1(a.uid + token))
                .put("entity", "uid=" + a.uid).put("extra_data", "").put("gaplaySign", sha1("gaplay" + a.uid + token));
    }

    private Answer error(int status, String detail) {
        try {
            return new Answer(status, new JSONObject().put("detail", detail).toString());
        } catch (Exception e) {
            return new Answer(status, "{}");
        }
    }

    // ---- data ----

    private Account newAccount(int type, String account, String viewName, String mobile) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.type = type;
        a.account = account;
        a.viewName = viewName;
        a.mobile = mobile == null ? "" : mobile;
        accounts.put(a.uid, a);
        return a;
    }

    private Account findAccount(String account, int type) {
        for (Account a : accounts.values()) {
            if (a.type == type && account.equals(a.account)) {
                return a;
            }
        }
        return null;
    }

    /** The account of that name when it holds a number (the SMS routes take it for the number). */
    private Account holder(String name) {
        for (Account a : accounts.values()) {
            if (a.account.equals(name) && a.mobile.length() > 0) {
                return a;
            }
        }
        return null;
    }

    private Account byAuth(String auth) {
        return auth == null ? null : accounts.get(auths.get(auth));
    }

    private static JSONObject accountJson(Account a) throws Exception {
        return new JSONObject().put("uid", a.uid).put("account", a.account).put("view_name", a.viewName)
                .put("mobile", a.mobile).put("type", a.type);
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The digits drawn as seven-segment blocks (no fonts needed), PNG, base64. */
    private static String png(String text) throws Exception {
        final int[] segs = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        // segments a..g as {x, y, width, height}
        final int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 11}, {12, 15, 2, 11}, {2, 26, 10, 2},
                {0, 15, 2, 11}, {0, 2, 2, 11}, {2, 13, 10, 2}};
        BufferedImage img = new BufferedImage(20 * text.length() + 8, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            int bits = segs[text.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    int[] r = rects[s];
                    for (int x = 0; x < r[2]; x++) {
                        for (int y = 0; y < r[3]; y++) {
                            img.setRGB(4 + 20 * i + r[0] + x, 2 + r[1] + y, 0x283CA0);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
