/*
 * Replacement of the app's backend server (not the real service): a JDK HttpServer on 127.0.0.1
 * (free port) that answers the paths the app calls, as HttpConstant names them, with the
 * {status, msg, data} envelope. Every answer is computed from the request and the state kept per
 * user token in memory, which starts from the classpath resource /backend/seed.json (nodes and
 * groups with their OpenVPN client profile, lottery rewards with weights, levels, sign-in days,
 * client config, current version, seeded accounts). Amounts are MB, times epoch ms, sign-in days
 * UTC days. Status numbers are Constant's; errors no Constant names get status 500.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.constant.Constant;
import com.solrodor.common.enums.AdBehaviorEnum;
import com.solrodor.common.enums.AdTypeEnum;
import com.solrodor.common.util.DesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import cn.hg.dovpn.enums.BillTypeEnum;
import cn.hg.dovpn.enums.RewardStateEnum;

public class BackendServer {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int FAIL = 500;
    // The params text of the home screen's "watch a video" dot, which asks for one reward video.
    private static final String REWARD_BUTTON = "获取时长按钮";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static String url;
    private static JSONObject seed;
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, Account> byDevice = new HashMap<>();
    private static final Map<String, Account> byCode = new HashMap<>();
    private static final Random random = new Random();
    private static final Map<String, Integer> failNext = new HashMap<>();

    /** One account's state; tests may read or change it through account(). */
    public static class Account {
        public String token, deviceId, code, version, bindingCode, firebaseToken;
        public int authorityFlag = 1;        // 4 = banned: the app quits at login
        public double resource, total, cost; // MB: balance, received in all, used in all
        public int rewardUsed, dialogUse;    // reward videos granted, fallback dialog rewards paid
        public int campaignDone;             // reward videos counted toward the campaign
        public Long rewardId;                // lottery prize, once drawn
        public boolean invitePaid;           // the owner of bindingCode got the invite reward for it
        public final List<Long> signDays = new ArrayList<>();        // UTC day of each sign-in, in order
        public final List<Account> friends = new ArrayList<>();      // accounts bound to this code
        public final List<JSONObject> bills = new ArrayList<>();     // newest first: val, type, createTime
        public final List<JSONObject> pending = new ArrayList<>();   // reward, title, description, type
        public final List<JSONObject> dots = new ArrayList<>();      // path, body of each dot
    }

    /** Starts the server once per JVM, points "dovpn.api.host" at it and returns its URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                reset();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", BackendServer::serve);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("dovpn.api.host", url);
        return url;
    }

    /** For tests: back to the seed (seeded accounts only, seeded version). */
    public static synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        failNext.clear();
        byToken.clear();
        byDevice.clear();
        byCode.clear();
        for (JSONObject s : list("accounts")) {
            add(s.getString("deviceId"), s.getString("token"), s.getString("code"), s.getDoubleValue("resource"))
                    .version = s.getString("version");
        }
    }

    /** For tests: the live account with this token or device id, or null. */
    public static synchronized Account account(String tokenOrDeviceId) {
        Account a = byToken.get(tokenOrDeviceId);
        return a != null ? a : byDevice.get(tokenOrDeviceId);
    }

    /** For tests: the version /sys/version offers, and whether clients on another one must update. */
    public static synchronized void setVersion(String version, boolean forced) {
        seed.getJSONObject("version").fluentPut("version", version).put("actualForseUpdate", forced);
    }

    /** For tests: the next request to this path answers the status (HTTP 500 for -1, the app's transport failure). */
    public static synchronized void failNext(String path, int status) {
        failNext.put(path, status);
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        JSONObject in = new JSONObject(); // query parameters, then the fields of a JSON object body
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object json = body.trim().isEmpty() ? null : JSON.parse(body);
        if (json instanceof JSONObject) {
            in.putAll((JSONObject) json);
        }
        int code = 200;
        Object reply;
        try {
            Integer fail = failNext.remove(ex.getRequestURI().getPath());
            if (fail != null && fail == -1) {
                throw new IllegalStateException("failed for the test");
            } else if (fail != null) {
                throw new Fail(fail, "failed for the test");
            }
            reply = answer(ex.getRequestURI().getPath(), in, json, byToken.get(ex.getRequestHeaders().getFirst("unionkey")));
            if (reply == null) {
                code = 404;
                reply = obj("status", 404, "msg", "no such path");
            }
        } catch (Fail f) {
            reply = obj("status", f.status, "msg", f.getMessage());
        } catch (Exception e) {
            code = 500;
            reply = obj("status", FAIL, "msg", e.toString());
        }
        byte[] bytes = (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain;charset=utf-8" : "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The envelope for the path, the raw text of /vpn/cert, or null for an unknown path. */
    private static Object answer(String path, JSONObject in, Object json, Account a) throws Exception {
        switch (path) {
            case "/sys/config":
                return ok(obj("config", seed.getJSONObject("config").toJSONString()));
            case "/sys/version": {
                JSONObject v = new JSONObject(new HashMap<>(seed.getJSONObject("version")));
                v.put("actualForseUpdate", v.getBooleanValue("actualForseUpdate") && !v.getString("version").equals(in.getString("ver")));
                return ok(v);
            }
            case "/usr/contact":
                return ok(login(in));
        }
        if (a == null) {
            throw new Fail(Constant.HTTP_USER_TOKEN_EXPIRE, "unknown token");
        }
        JSONObject invite = seed.getJSONObject("invite");
        switch (path) {
            case "/usr/bind/firebase/token":
                a.firebaseToken = in.getString("firebaseToken");
                return ok(null);
            case "/activity/ad/select":
                return ok(campaign(a));
            case "/usr/state":
                return ok(obj("total", a.total, "cost", a.cost, "cdInfoVO", cdInfo(a)));
            case "/usr/state/page": {
                // "type" picks one bill type (bill screen); "recType" picks the traffic-used bills, type 1 (home screen).
                Integer type = in.containsKey("recType") ? BillTypeEnum.CONSUME.getType() : in.getInteger("type");
                return ok(page(a.bills.stream().filter(b -> type == null || type.equals(b.getInteger("type")))
                        .collect(Collectors.toList()), "datas", in.getIntValue("pageNo"), in.getIntValue("pageSize")));
            }
            case "/usr/receive/reward": {
                for (Account f : a.friends) {
                    if (!f.invitePaid && f.cost >= invite.getDoubleValue("taskComplete")) {
                        f.invitePaid = true;
                        a.pending.add(obj("type", 2, "reward", invite.get("taskReward"),
                                "title", invite.get("title"), "description", invite.get("description")));
                    }
                }
                JSONArray out = new JSONArray();
                for (JSONObject p : a.pending) {
                    credit(a, p.getDoubleValue("reward"), p.getIntValue("type") == 2 ? BillTypeEnum.INVITE.getType() : BillTypeEnum.OTHER.getType());
                    out.add(p);
                }
                a.pending.clear();
                return ok(out);
            }
            case "/usr/info":
                return ok(signInfo(a));
            case "/usr/level": {
                JSONArray levels = new JSONArray();
                for (JSONObject l : list("levels")) {
                    levels.add(obj("level", l.get("level"), "total", l.get("total"), "description", l.getJSONObject("description").toJSONString()));
                }
                return ok(obj("levelList", levels, "level", level(a).get("level"), "totalUseResource", a.cost));
            }
            case "/vpn/state": {
                JSONObject l = level(a);
                return ok(obj("level", l.get("level"), "levelRewardResource", l.get("reward"), "totalUseResource", a.cost));
            }
            case "/vpn/suggest/list": {
                Long saved = in.getLong("vpnId");
                return ok(list("nodes").stream().filter(n -> !n.getLong("id").equals(saved)).collect(Collectors.toList()));
            }
            case "/vpn/group/list": {
                JSONArray groups = new JSONArray();
                for (JSONObject g : list("groups")) {
                    if (g.getString("groupType").equals(in.getString("groupType"))) {
                        List<JSONObject> nodes = g.getJSONArray("nodes").stream().map(id -> node(((Number) id).longValue())).collect(Collectors.toList());
                        groups.add(obj("name", g.get("name"), "icon", g.get("icon"), "vpnList", nodes));
                    }
                }
                return ok(groups);
            }
            case "/vpn/cert": {
                JSONObject node = node(in.getLongValue("vpnId"));
                if (node == null || a.resource <= 0) {
                    throw new Fail(FAIL, node == null ? "no such node" : "no traffic left");
                }
                String profile = String.join("\n", seed.getJSONArray("profile").toJavaList(String.class)) + "\n";
                return new DesUtil("YOUR_KEY").encrypt(profile.replace("{ip}", node.getString("ip")));
            }
            case "/sign/list":
                return ok(signs(a));
            case "/sign/user": {
                int index = in.getIntValue("index"), n = a.signDays.size();
                if (index < 1 || index > seed.getJSONArray("signDays").size()) {
                    throw new Fail(Constant.HTTP_USER_SIGN_ERROR, "no such day");
                } else if (index <= n) {
                    throw new Fail(Constant.HTTP_USER_SIGNED, "already signed");
                } else if (index > n + 1 || nextSignDay(a) > today()) {
                    throw new Fail(Constant.HTTP_USER_SIGN_NOT_START, "not started");
                }
                a.signDays.add(today());
                credit(a, seed.getJSONArray("signDays").getDoubleValue(index - 1), BillTypeEnum.SIGN.getType());
                return ok(signs(a));
            }
            case "/reward/list":
                return ok(obj("rewardList", seed.getJSONArray("rewards"), "rewardState", rewardState(a), "rewardId", a.rewardId));
            case "/reward/user": {
                if (rewardState(a) == RewardStateEnum.NO.getType()) {
                    throw new Fail(Constant.HTTP_USER_NOT_REWARD, "sign in on every day first");
                } else if (rewardState(a) == RewardStateEnum.YES.getType()) {
                    throw new Fail(Constant.HTTP_USER_REWARDED_ERROR, "already drawn");
                }
                List<JSONObject> rewards = list("rewards");
                int pick = random.nextInt(rewards.stream().mapToInt(r -> r.getIntValue("weight")).sum());
                for (JSONObject r : rewards) {
                    if ((pick -= r.getIntValue("weight")) < 0) {
                        a.rewardId = r.getLong("id");
                        credit(a, r.getDoubleValue("reward"), BillTypeEnum.LOTTERY.getType());
                        break;
                    }
                }
                return ok(obj("rewardId", a.rewardId));
            }
            case "/friend/invitation/code":
                return ok(invite(a));
            case "/friend/invitation/friend/page": {
                String complete = in.getString("isComplete");
                List<JSONObject> friends = a.friends.stream()
                        .filter(f -> complete == null || complete.equals(done(f) ? "1" : "0"))
                        .map(f -> obj("unionkey", f.deviceId, "isComplete", done(f), "reward", invite.get("taskReward")))
                        .collect(Collectors.toList());
                JSONObject r = page(friends, "friendList", in.getIntValue("page"), in.getIntValue("limit"));
                r.putAll(invite(a));
                return ok(r);
            }
            case "/friend/invitation/code/binding": {
                Account owner = byCode.get(in.getString("code"));
                if (owner == null) {
                    throw new Fail(Constant.HTTP_USER_INVITE_EMPTY, "unknown code");
                } else if (owner == a) {
                    throw new Fail(Constant.HTTP_USER_INVITE_SELF, "own code");
                } else if (a.bindingCode != null || owner.friends.size() >= invite.getIntValue("limit")) {
                    throw new Fail(Constant.HTTP_USER_INVITE_LIMIT, "already bound or code used up");
                }
                a.bindingCode = owner.code;
                owner.friends.add(a);
                return ok(invite(a));
            }
            case "/dot/ad":
            case "/dot/vp":
            case "/dot/access":
            case "/dot/log/save":
            case "/dot/ad/log":
                a.dots.add(obj("path", path, "body", json));
                if (path.equals("/dot/access") && REWARD_BUTTON.equals(in.getString("params"))) {
                    if (a.rewardUsed >= seed.getJSONObject("rewardQuota").getIntValue("totals")) {
                        throw new Fail(Constant.HTTP_USER_REWARDED_EMPTY, "no reward videos left");
                    }
                    a.rewardUsed++;
                } else if (path.equals("/dot/ad") && in.getIntValue("behaviorType") == AdBehaviorEnum.IN_EFFECTIVE.getState()) {
                    return ok(adReward(a, in.getIntValue("adType")));
                }
                return ok(null);
            default:
                return null;
        }
    }

    /** Finds or creates the device's account from the DES-encrypted random + deviceId + timestamp. */
    private static JSONObject login(JSONObject in) throws Exception {
        String plain = new DesUtil("DES_KEY_PLACEHOLDER").decrypt(in.getString("unionkey"));
        String device = plain.substring(in.getString("random").length(), plain.length() - in.getString("timestamp").length());
        Account a = byDevice.get(device);
        JSONArray rewardList = new JSONArray();
        if (a == null) {
            a = add(device, UUID.randomUUID().toString().replace("-", ""), null, seed.getDoubleValue("startResource"));
        } else if (a.version != null && !a.version.equals(in.getString("version"))) {
            credit(a, seed.getDoubleValue("updateReward"), BillTypeEnum.OTHER.getType());
            rewardList.add(obj("type", 1, "reward", seed.get("updateReward")));
        }
        a.version = in.getString("version");
        JSONObject scheme = new JSONObject(new HashMap<>(seed.getJSONObject("adScheme")));
        scheme.put("rewardNameOne", scheme.getJSONObject("rewardNameOne").toJSONString());
        JSONObject level = level(a);
        return signInfo(a).fluentPutAll(obj("authorityFlag", a.authorityFlag, "token", a.token,
                "rewardList", rewardList, "level", level.get("level"),
                "levelRewardResource", level.get("reward"), "signTotalNum", seed.getJSONArray("signDays").size(),
                "adScheme", scheme, "userResource", obj("resource", a.resource, "total", a.total, "cost", a.cost),
                "cdInfoVO", cdInfo(a), "dotAd", seed.get("dotAd")));
    }

    /** A rewarded video (or the fallback dialog) was watched: pays the level's reward and counts it for the campaign. */
    private static JSONObject adReward(Account a, int adType) {
        if (adType == AdTypeEnum.REWARDED_DIALOG_AD.getType()) {
            if (a.dialogUse >= seed.getJSONObject("rewardQuota").getIntValue("dialogTotal")) {
                throw new Fail(Constant.HTTP_USER_REWARDED_DIALOG_EMPTY, "no dialog rewards left");
            }
            a.dialogUse++;
        }
        credit(a, level(a).getDoubleValue("reward"), BillTypeEnum.VIDEO.getType());
        JSONObject c = seed.getJSONObject("campaign"), r = obj("isComplete", false);
        if (campaign(a) != null && a.campaignDone < c.getIntValue("taskNum")
                && ++a.campaignDone == c.getIntValue("taskNum")) {
            credit(a, c.getDoubleValue("taskReward"), BillTypeEnum.VIDEO.getType());
            r.fluentPut("isComplete", true).put("taskReward", c.get("taskReward"));
        }
        return r.fluentPut("adActivity", campaign(a));
    }

    /** The campaign with this account's progress, or null once past its deadline. */
    private static JSONObject campaign(Account a) {
        JSONObject c = seed.getJSONObject("campaign");
        if (System.currentTimeMillis() > c.getLongValue("deadline")) {
            return null;
        }
        return new JSONObject(new HashMap<>(c)).fluentPut("completeNum", a.campaignDone)
                .fluentPut("num", a.campaignDone < c.getIntValue("taskNum") ? 1 : 0);
    }

    private static JSONObject cdInfo(Account a) {
        JSONObject q = seed.getJSONObject("rewardQuota");
        return obj("totals", q.get("totals"), "used", a.rewardUsed, "dialogTotal", q.get("dialogTotal"), "dialogUse", a.dialogUse);
    }

    /** The level whose total the account's use has not yet reached (the last level at most). */
    private static JSONObject level(Account a) {
        List<JSONObject> levels = list("levels");
        int i = 0;
        while (i < levels.size() - 1 && a.cost >= levels.get(i).getDoubleValue("total")) {
            i++;
        }
        return levels.get(i);
    }

    private static long today() {
        return System.currentTimeMillis() / DAY;
    }

    /** Signing goes day by day: the next day opens today, or tomorrow if today is signed. */
    private static long nextSignDay(Account a) {
        int n = a.signDays.size();
        return n > 0 && a.signDays.get(n - 1) == today() ? today() + 1 : today();
    }

    private static JSONObject signInfo(Account a) {
        long next = nextSignDay(a);
        return obj("signNum", a.signDays.size(), "signStartTime", next * DAY, "signEndTime", (next + 1) * DAY - 1);
    }

    private static JSONObject signs(Account a) {
        JSONArray days = seed.getJSONArray("signDays"), list = new JSONArray();
        int n = a.signDays.size();
        for (int i = 0; i < days.size(); i++) {
            long day = i < n ? a.signDays.get(i) : nextSignDay(a) + i - n;
            list.add(obj("id", i + 1, "index", i + 1, "isSign", i < n ? 1 : 0, "isReward", rewardState(a),
                    "reward", days.get(i), "signStartTime", day * DAY, "signEndTime", (day + 1) * DAY - 1));
        }
        return signInfo(a).fluentPut("signList", list);
    }

    /** 1 = no draw yet (not every day signed), 2 = draw open, 3 = drawn. */
    private static int rewardState(Account a) {
        return a.signDays.size() < seed.getJSONArray("signDays").size() ? RewardStateEnum.NO.getType() : a.rewardId == null ? RewardStateEnum.WAIT.getType() : RewardStateEnum.YES.getType();
    }

    private static boolean done(Account friend) {
        return friend.cost >= seed.getJSONObject("invite").getDoubleValue("taskComplete");
    }

    private static JSONObject invite(Account a) {
        JSONObject invite = seed.getJSONObject("invite");
        long done = a.friends.stream().filter(BackendServer::done).count();
        return obj("ownerCode", a.code, "bindingCode", a.bindingCode, "taskComplete", invite.get("taskComplete"),
                "taskReward", invite.get("taskReward"), "friendTotal", a.friends.size(),
                "resource", done * invite.getDoubleValue("taskReward"));
    }

    private static JSONObject page(List<JSONObject> items, String key, int pageNo, int size) {
        int from = Math.min((pageNo - 1) * size, items.size());
        return obj("total", items.size(), key, items.subList(from, Math.min(from + size, items.size())));
    }

    private static JSONObject node(long id) {
        return list("nodes").stream().filter(n -> n.getLongValue("id") == id).findFirst().orElse(null);
    }

    private static Account add(String deviceId, String token, String code, double resource) {
        Account a = new Account();
        a.deviceId = deviceId;
        a.token = token;
        a.code = code;
        while (a.code == null || byCode.containsKey(a.code)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            }
            a.code = sb.toString();
        }
        a.resource = a.total = resource;
        byToken.put(token, a);
        byDevice.put(deviceId, a);
        byCode.put(a.code, a);
        return a;
    }

    private static void credit(Account a, double mb, int billType) {
        a.resource += mb;
        a.total += mb;
        a.bills.add(0, obj("val", mb, "type", billType, "createTime", System.currentTimeMillis()));
    }

    private static List<JSONObject> list(String key) {
        return seed.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private static JSONObject ok(Object data) {
        return obj("status", 200, "msg", "ok", "data", data);
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** An answer with a status other than 200. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
