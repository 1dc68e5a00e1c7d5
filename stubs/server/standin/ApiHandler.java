// Stand-in for the SDK's own API (https://api.sdk-host.example/mobile_api/...), for the tests and
// the example only; it is not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers /mobile_api/{endpoint} from the shared state. Every answer to a known endpoint is HTTP 200
 * with {"code":1,...} on success or {"code":N,"msg":"..."} on error.
 *
 * <p>State tables (see StandIn): members (uid to a member: uid, pid, and account and password for
 * phone accounts), accounts (account to uid), social ("logintype:uid" to uid), tokens (member
 * access token to uid), inbox (account to the last SMS code sent), pendingSms ("country_code
 * account" to the code not yet used), noreg (noreg_id to noreg_id, access_token and bound_uid).
 */
final class ApiHandler {

    private static final String NOREG_SALT = "YOUR_NOREG_SALT";

    private static final int MISSING_PARAM = 1001;
    private static final int BAD_CLIENT = 1002;
    private static final int NO_SUCH_ACCOUNT = 1003;
    private static final int WRONG_PASSWORD = 1004;
    private static final int BAD_TOKEN = 1005;
    private static final int BAD_SIG = 1006;
    private static final int BAD_LOGINTYPE = 1007;
    private static final int NO_SUCH_NOREG = 1008;
    private static final int NOT_NOREG_TOKEN = 1009;
    private static final int NOREG_BOUND = 1010;
    private static final int ACCOUNT_EXISTS = 1019;
    private static final int WRONG_SMS_CODE = 1020;
    private static final int SMS_PENDING = 801;

    private static final Map<String, String> METHODS = Map.ofEntries(
            Map.entry("get_time", "GET"),
            Map.entry("check_account", "POST"),
            Map.entry("send_reg_sms", "POST"),
            Map.entry("register_sms", "POST"),
            Map.entry("login", "POST"),
            Map.entry("verify_access_token", "GET"),
            Map.entry("fb_access_token", "GET"),
            Map.entry("get_noreg_id", "POST"),
            Map.entry("noreg_login", "GET"),
            Map.entry("bind_noreg_id", "POST"),
            Map.entry("user_login_log", "GET"),
            Map.entry("store_pay_log", "POST"));

    /** An error answer: {"code":code,"msg":msg}. */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private ApiHandler() {
    }

    static void handle(HttpExchange exchange, String endpoint) throws IOException {
        String method = METHODS.get(endpoint);
        if (method == null) {
            StandIn.send(exchange, 404, "text/plain; charset=utf-8", "no such API: " + endpoint);
            return;
        }
        if (!method.equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", method);
            StandIn.send(exchange, 405, "text/plain; charset=utf-8", endpoint + " takes " + method);
            return;
        }

        Map<String, String> params = StandIn.params(exchange);
        Map<String, Object> state = StandIn.state();
        String json;
        synchronized (state) {
            try {
                json = answer(endpoint, params, state);
            } catch (ApiError e) {
                json = "{\"code\":" + e.code + ",\"msg\":" + StandIn.quote(e.getMessage()) + "}";
            }
        }
        StandIn.send(exchange, 200, "application/json; charset=utf-8", json);
    }

    private static String answer(String endpoint, Map<String, String> p, Map<String, Object> state) {
        Map<String, String> config = StandIn.table(state, "config");
        Map<String, Map<String, String>> members = StandIn.table(state, "members");
        Map<String, String> accounts = StandIn.table(state, "accounts");
        Map<String, String> social = StandIn.table(state, "social");
        Map<String, String> tokens = StandIn.table(state, "tokens");
        Map<String, String> inbox = StandIn.table(state, "inbox");
        Map<String, String> pendingSms = StandIn.table(state, "pendingSms");
        Map<String, Map<String, String>> noreg = StandIn.table(state, "noreg");

        switch (endpoint) {
            case "get_time":
                return ok("time", String.valueOf(Instant.now().getEpochSecond()));

            case "check_account": {
                String account = need(p, "account");
                if (accounts.containsKey(account))
                    throw new ApiError(ACCOUNT_EXISTS, "帳號已註冊");
                return ok();
            }

            case "send_reg_sms": {
                String account = need(p, "account");
                String smsKey = need(p, "country_code") + " " + account;
                if (accounts.containsKey(account))
                    throw new ApiError(ACCOUNT_EXISTS, "帳號已註冊");
                if (pendingSms.containsKey(smsKey))
                    throw new ApiError(SMS_PENDING, "驗證碼已發送，請稍後再試");
                String code = String.format("%06d", StandIn.randomInt(1_000_000));
                pendingSms.put(smsKey, code);
                inbox.put(account, code);
                return ok();
            }

            case "register_sms": {
                String account = need(p, "account");
                String smsKey = need(p, "country_code") + " " + account;
                String smsauth = need(p, "smsauth");
                String password = need(p, "password");
                if (accounts.containsKey(account))
                    throw new ApiError(ACCOUNT_EXISTS, "帳號已註冊");
                if (!smsauth.equals(pendingSms.get(smsKey)))
                    throw new ApiError(WRONG_SMS_CODE, "簡訊驗證碼錯誤");
                pendingSms.remove(smsKey);
                Map<String, String> member = newMember(members, account);
                member.put("account", account);
                member.put("password", password);
                accounts.put(account, member.get("uid"));
                return ok();
            }

            case "login": {
                String account = need(p, "account");
                String password = need(p, "password");
                checkClient(config, need(p, "client_id"));
                if (!need(p, "client_secret").equals(config.get("client_secret")))
                    throw new ApiError(BAD_CLIENT, "client_id 或 client_secret 錯誤");
                String uid = accounts.get(account);
                if (uid == null)
                    throw new ApiError(NO_SUCH_ACCOUNT, "帳號不存在");
                if (!password.equals(members.get(uid).get("password")))
                    throw new ApiError(WRONG_PASSWORD, "密碼錯誤");
                return ok("access_token", newToken(tokens, uid));
            }

            case "verify_access_token": {
                String token = need(p, "access_token");
                Map<String, String> member = members.get(memberUid(tokens, token));
                return ok("access_token", token, "pid", member.get("pid"), "uid", member.get("uid"));
            }

            case "fb_access_token": {
                String logintype = need(p, "logintype");
                String socialUid = need(p, "uid");
                String clientId = need(p, "client_id");
                String ts = need(p, "ts");
                String prefix;
                if (logintype.equals("facebook"))
                    prefix = "fb_";
                else if (logintype.equals("google"))
                    prefix = "gg_";
                else
                    throw new ApiError(BAD_LOGINTYPE, "不支援的登入方式: " + logintype);
                checkClient(config, clientId);
                checkSig(p, logintype + socialUid + clientId + ts);
                String uid = social.get(logintype + ":" + socialUid);
                if (uid == null) {
                    uid = newMember(members, prefix + socialUid).get("uid");
                    social.put(logintype + ":" + socialUid, uid);
                }
                return ok("access_token", newToken(tokens, uid));
            }

            case "get_noreg_id": {
                String clientId = need(p, "client_id");
                String ts = need(p, "ts");
                checkClient(config, clientId);
                checkSig(p, clientId + ts + NOREG_SALT);
                Map<String, String> quick = new ConcurrentHashMap<>();
                quick.put("noreg_id", StandIn.randomHex(8));
                quick.put("access_token", StandIn.randomHex(16));
                quick.put("bound_uid", "");
                noreg.put(quick.get("noreg_id"), quick);
                return ok("noreg_id", quick.get("noreg_id"), "access_token", quick.get("access_token"));
            }

            case "noreg_login": {
                String noregId = need(p, "noreg_id");
                String clientId = need(p, "client_id");
                String ts = need(p, "ts");
                String token = need(p, "access_token");
                checkClient(config, clientId);
                checkSig(p, clientId + ts + noregId + NOREG_SALT);
                Map<String, String> quick = quickAccount(noreg, noregId);
                if (!token.equals(quick.get("access_token")))
                    throw new ApiError(NOT_NOREG_TOKEN, "access_token 與 noreg_id 不符");
                return ok("noreg_id", noregId, "access_token", token);
            }

            case "bind_noreg_id": {
                checkClient(config, need(p, "client_id"));
                Map<String, String> quick = quickAccount(noreg, need(p, "noreg_id"));
                String uid = memberUid(tokens, need(p, "access_token"));
                String bound = quick.get("bound_uid");
                if (!bound.isEmpty() && !bound.equals(uid))
                    throw new ApiError(NOREG_BOUND, "此快速登入帳號已綁定其他會員");
                quick.put("bound_uid", uid);
                return ok();
            }

            case "user_login_log":
                StandIn.record("user_login_log", p);
                return ok();

            case "store_pay_log":
                memberUid(tokens, need(p, "access_token"));
                StandIn.record("store_pay_log", p);
                return ok();

            default:
                throw new IllegalStateException("no answer for " + endpoint);
        }
    }

    /** {"code":1} followed by the given name, value pairs as JSON strings. */
    private static String ok(String... pairs) {
        StringBuilder json = new StringBuilder("{\"code\":1");
        for (int i = 0; i < pairs.length; i += 2)
            json.append(',').append(StandIn.quote(pairs[i])).append(':').append(StandIn.quote(pairs[i + 1]));
        return json.append('}').toString();
    }

    /** The named parameter; an error when it is missing or empty. */
    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty())
            throw new ApiError(MISSING_PARAM, "缺少參數: " + name);
        return value;
    }

    private static void checkClient(Map<String, String> config, String clientId) {
        if (!clientId.equals(config.get("client_id")))
            throw new ApiError(BAD_CLIENT, "client_id 或 client_secret 錯誤");
    }

    /** The sig parameter must be the MD5 of signed. */
    private static void checkSig(Map<String, String> p, String signed) {
        if (!need(p, "sig").equalsIgnoreCase(StandIn.md5(signed)))
            throw new ApiError(BAD_SIG, "簽章錯誤");
    }

    /** The uid of the member the live token belongs to; an error for any other token. */
    private static String memberUid(Map<String, String> tokens, String token) {
        String uid = tokens.get(token);
        if (uid == null)
            throw new ApiError(BAD_TOKEN, "access_token 無效");
        return uid;
    }

    private static Map<String, String> quickAccount(Map<String, Map<String, String>> noreg, String noregId) {
        Map<String, String> quick = noreg.get(noregId);
        if (quick == null)
            throw new ApiError(NO_SUCH_NOREG, "noreg_id 不存在");
        return quick;
    }

    /** A new member with the next numeric uid and the given pid. */
    private static Map<String, String> newMember(Map<String, Map<String, String>> members, String pid) {
        Map<String, String> member = new ConcurrentHashMap<>();
        member.put("uid", String.valueOf(100001 + members.size()));
        member.put("pid", pid);
        members.put(member.get("uid"), member);
        return member;
    }

    private static String newToken(Map<String, String> tokens, String uid) {
        String token = StandIn.randomHex(16);
        tokens.put(token, uid);
        return token;
    }
}
