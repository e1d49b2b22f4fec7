/*
 * Stand-in for the app's HTTP API server (the functions): keeps users, auth tokens, bottles,
 * messages, secrets, gifts, red packets and the rest in memory, in a small store of JSON records,
 * and answers each function the app calls from that data and the request.
 */
package com.evvozo.driftbottle.stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api implements ImServer.Hook {

    static final String NO_USER = "0000000000";
    /** Functions that answer without a logged-in user. */
    static final String OPEN = " login queryIsNewUser newReg getCaptcha verifyCaptcha findPwd queryServerTime queryConstantData"
            + " queryVersion queryVIPConstantData init queryData querySysNotice queryRecommendList reportAppeal priceInfo ";

    String base;
    ImServer im;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** The codes sent by SMS, by phone (tests read them as the phone would). */
    public final Map<String, String> captchas = new HashMap<>();
    final Map<String, Fn> fns = new HashMap<>();
    final Random random = new Random();
    long ids = 1000;

    interface Fn {
        JSONObject run(Req r) throws Exception;
    }

    /** A function's refusal: answered as {code, msg}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: the function's parameters and the user who sent it. */
    class Req {
        final JSONObject p;
        final JSONObject me;

        Req(JSONObject p, JSONObject me) {
            this.p = p;
            this.me = me;
        }

        String s(String k) {
            return p.optString(k);
        }

        int i(String k) {
            return p.optInt(k);
        }

        JSONObject me() {
            if (me == null) {
                throw new Fail(8008, "请先登录");
            }
            return me;
        }

        String myId() {
            return me().optString("userId");
        }

        /** The user named by the first of keys present, else the sender. */
        JSONObject user(String... keys) {
            for (String k : keys) {
                if (!s(k).isEmpty()) {
                    return userOf(s(k));
                }
            }
            return me();
        }
    }

    public Api() {
        accounts();
        bottles();
        social();
        secrets();
        gifts();
        games();
        money();
    }

    // ------------------------------------------------------------------ dispatch and store

    public synchronized JSONObject call(String function, JSONObject p) {
        Fn f = fns.get(function);
        if (f == null) {
            return fail(404, "no function " + function);
        }
        String myId = p.optString("myId", NO_USER);
        JSONObject me = NO_USER.equals(myId) ? null : one("users", "userId", myId);
        if (me != null && !p.optString("auth").equals(me.optString("auth"))) {
            me = null;
        }
        if (me == null && !NO_USER.equals(myId) && !OPEN.contains(" " + function + " ")) {
            return fail(99994, "登录已失效，请重新登录");
        }
        try {
            JSONObject reply = f.run(new Req(p, me));
            if (!reply.has("code")) {
                reply.put("code", 0);
            }
            return reply;
        } catch (Fail e) {
            return fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return fail(500, String.valueOf(e));
        }
    }

    void fn(String name, Fn f) {
        fns.put(name, f);
    }

    static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static JSONObject obj(Object... kv) {
        return set(new JSONObject(), kv);
    }

    static JSONObject ok(Object... kv) {
        return set(obj("code", 0), kv);
    }

    static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) {
                Object v = kv[i + 1];
                o.put((String) kv[i], v instanceof Collection ? arr((Collection<?>) v) : v == null ? JSONObject.NULL : v);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    long id() {
        return ++ids;
    }

    /** The start of today (UTC), in ms. */
    static long today() {
        return now() - now() % 86400000L;
    }

    /** The start of this month (UTC), in ms. */
    static long thisMonth() {
        return java.time.LocalDate.now(java.time.ZoneOffset.UTC).withDayOfMonth(1).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    List<JSONObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Adds a record with a new id under idKey and its createTime. */
    JSONObject add(String table, String idKey, JSONObject rec) {
        set(rec, idKey, id());
        if (!rec.has("createTime")) {
            set(rec, "createTime", now());
        }
        t(table).add(rec);
        return rec;
    }

    static boolean eq(JSONObject o, String k, Object v) {
        return String.valueOf(o.opt(k)).equals(String.valueOf(v));
    }

    /** The records of table that match kv; under the lock the server's functions write with. */
    public synchronized List<JSONObject> all(String table, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : t(table)) {
            boolean m = true;
            for (int i = 0; i < kv.length; i += 2) {
                m &= eq(o, (String) kv[i], kv[i + 1]);
            }
            if (m) {
                out.add(o);
            }
        }
        return out;
    }

    public JSONObject one(String table, Object... kv) {
        List<JSONObject> l = all(table, kv);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    JSONObject need(String table, String what, Object... kv) {
        JSONObject o = one(table, kv);
        if (o == null) {
            throw new Fail(8100, what + "不存在");
        }
        return o;
    }

    void remove(String table, Predicate<JSONObject> which) {
        t(table).removeIf(which);
    }

    /** Adds the relation record (kv) once (a like is given once); true when it is new. */
    boolean mark(String table, Object... kv) {
        if (one(table, kv) != null) {
            return false;
        }
        add(table, "id", obj(kv));
        return true;
    }

    /**
     * One page of items, newest first: type 1 ("more") takes those older than updateTime, or the
     * page pageIndex (from 1); pageNum items at most. Puts the list under key, isMore and updateTime.
     */
    JSONObject page(JSONObject reply, String key, List<JSONObject> items, Req r) {
        List<JSONObject> l = new ArrayList<>(items);
        java.util.Collections.reverse(l); // of those made in the same millisecond, the last made first
        l.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        long before = r.p.optLong("updateTime");
        if (r.i("type") == 1 && before > 0) {
            l.removeIf(o -> o.optLong("createTime") >= before);
        }
        int size = r.i("pageNum") > 0 ? r.i("pageNum") : 20;
        int from = r.i("pageIndex") > 1 ? (r.i("pageIndex") - 1) * size : 0;
        List<JSONObject> pg = l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
        return set(reply, key, new ArrayList<>(pg), "isMore", from + size < l.size() ? 1 : 0,
                "updateTime", pg.isEmpty() ? now() : pg.get(pg.size() - 1).optLong("createTime"));
    }

    /** Each record with its user's public info under "userInfo". */
    List<JSONObject> withUser(List<JSONObject> recs, String userKey) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : recs) {
            out.add(set(copy(o), "userInfo", pub(userOf(o.optString(userKey)))));
        }
        return out;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files

    /** Multipart posts: file uploads, and bottles and secrets thrown with an attachment. */
    public synchronized JSONObject upload(String path, JSONObject form) throws Exception {
        String url = null;
        for (Iterator<String> it = form.keys(); it.hasNext(); ) {
            String k = it.next();
            if (form.opt(k) instanceof byte[]) {
                url = saveFile(form.optString(k + ".name"), (byte[]) form.opt(k));
                form.put(k, url);
            }
        }
        if (path.startsWith("uploadsrv/")) {
            if (url == null) {
                return fail(8101, "没有文件");
            }
            JSONObject u = one("users", "userId", form.optString("myId"));
            if ("2".equals(form.optString("type")) && u != null && form.optString("auth").equals(u.optString("auth"))) {
                add("pics", "picId", obj("userId", form.optString("myId"), "picUrl", url, "shortPic", url, "state", 0, "price", 0));
            }
            return ok("data", obj("url", url, "type", form.optString("type")));
        }
        // BottleOss/bottlefile: a secret with a picture (addType 9003) or a bottle with an attachment
        if (!form.has("myId")) {
            form.put("myId", form.optString("userId"));
        }
        if (!form.has("auth")) {
            JSONObject u = one("users", "userId", form.optString("userId"));
            form.put("auth", u == null ? "" : u.optString("auth"));
        }
        form.put("url", url == null ? "" : url);
        JSONObject reply = call("9003".equals(form.optString("addType")) ? "addSecretInfo" : "throwBottle", form);
        reply.put("code", String.valueOf(reply.opt("code")));
        return reply;
    }

    String saveFile(String name, byte[] data) {
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String key = id() + ext;
        files.put(key, data);
        return base + "files/" + key;
    }

    // ------------------------------------------------------------------ users

    JSONObject userOf(String userId) {
        return need("users", "用户", "userId", userId);
    }

    /** A user's public info: no password, token or account name. */
    static JSONObject pub(JSONObject u) {
        JSONObject c = copy(u);
        for (String k : new String[] {"pwd", "changePwd", "auth", "userName", "token", "partUserId", "mobile"}) {
            c.remove(k);
        }
        return set(c, "level", level(u));
    }

    /** The level: one more each LEVEL_DAYS days since sign-up (the level screen counts the days of use to the next). */
    static final int LEVEL_DAYS = 7;

    static int level(JSONObject u) {
        return 1 + (int) (daysUsed(u) / LEVEL_DAYS);
    }

    static long daysUsed(JSONObject u) {
        return (now() - u.optLong("createTime")) / 86400000L;
    }

    int addMoney(JSONObject u, int delta) {
        int m = u.optInt("shanbei") + delta;
        if (m < 0) {
            throw new Fail(8006, "扇贝不足");
        }
        set(u, "shanbei", m);
        return m;
    }

    /** Logs the user in: a new auth token, which is also the IM password. */
    JSONObject login(JSONObject u) {
        String auth = md5(u.optString("userId") + now() + random.nextLong());
        set(u, "auth", auth, "loginTime", now());
        if (im != null) {
            im.setAccount(u.optString("userId"), auth);
        }
        return ok("userInfo", set(pub(u), "auth", auth), "isNew", 0);
    }

    /** Age from a birthday that starts with its year, or that is an age already. */
    static int age(String birthday) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)").matcher(birthday);
        if (!m.find()) {
            return 0;
        }
        int n = Integer.parseInt(m.group(1));
        return n > 1900 ? java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - n : n;
    }

    void checkCaptcha(String userName, String captcha) {
        if (captcha == null || !captcha.equals(captchas.get(userName))) {
            throw new Fail(8102, "验证码错误");
        }
    }

    private void accounts() {
        fn("getCaptcha", r -> {
            String code = String.format("%04d", random.nextInt(10000));
            captchas.put(r.s("userName"), code);
            return ok("msg", "验证码 " + code + " 已发送到 " + r.s("userName"));
        });
        fn("verifyCaptcha", r -> {
            checkCaptcha(r.s("userName"), r.s("captcha"));
            return ok();
        });
        fn("newReg", r -> {
            boolean third = !r.s("partUserId").isEmpty();
            if (third ? one("users", "partUserId", r.s("partUserId")) != null : one("users", "userName", r.s("userName")) != null) {
                throw new Fail(8103, "该账号已注册");
            }
            if (!third) {
                checkCaptcha(r.s("userName"), r.s("captcha"));
            }
            JSONObject u = add("users", "userId", obj("userName", r.s("userName"), "pwd", r.s("pwd"), "mobile", r.s("userName"),
                    "partUserId", r.s("partUserId"), "userType", r.s("userType"), "nickName", r.s("nickName"),
                    "headImg", r.s("headImg"), "tempHeadImg", r.s("headImg"),
                    "identityType", r.s("identityType").isEmpty() ? "2006" : r.s("identityType"), "birthday", r.s("birthday"),
                    "age", age(r.s("birthday")), "level", 1, "isVIP", 0, "shanbei", 100, "charm", 0, "fortune", 0,
                    "score", 0, "fansNum", 0, "loveNum", 0, "state", 0, "badgeList", new JSONArray()));
            push(u.optString("userId"), 1005, "欢迎来到漂流瓶，送你100扇贝");
            return set(login(u), "regMoney", 100);
        });
        fn("login", r -> {
            JSONObject u = r.s("partUserId").isEmpty() ? one("users", "userName", r.s("userName")) : one("users", "partUserId", r.s("partUserId"));
            if (u == null || (r.s("partUserId").isEmpty() && !u.optString("pwd").equals(r.s("pwd")))) {
                throw new Fail(8104, "账号或密码错误");
            }
            return login(u);
        });
        fn("queryIsNewUser", r -> {
            JSONObject u = one("users", "partUserId", r.s("partUserId"));
            return u == null ? ok("isNew", 1) : login(u);
        });
        fn("setPwd", r -> {
            JSONObject u = r.me();
            if (!r.s("captcha").isEmpty()) {
                checkCaptcha(r.s("mobile"), r.s("captcha"));
                set(u, "userName", r.s("mobile"), "mobile", r.s("mobile"));
            }
            if (!r.s("pwd").isEmpty()) {
                // setType given: the exchange password (for the charm store), else the login password
                set(u, r.p.has("setType") ? "changePwd" : "pwd", r.s("pwd"));
            }
            return ok();
        });
        fn("updatePwd", r -> {
            JSONObject u = r.me();
            String key = r.p.has("updateType") ? "changePwd" : "pwd";
            if (!r.s("captcha").isEmpty()) {
                checkCaptcha(r.s("userName"), r.s("captcha"));
            }
            if (!u.optString(key).equals(r.s("oldPwd"))) {
                throw new Fail(8105, "原密码错误");
            }
            set(u, key, r.s("newPwd"));
            return ok();
        });
        fn("findPwd", r -> {
            checkCaptcha(r.s("userName"), r.s("captcha"));
            set(need("users", "账号", "userName", r.s("userName")), r.p.has("findType") ? "changePwd" : "pwd", r.s("newPwd"));
            return ok();
        });
        fn("bindMobile", r -> {
            String mob = r.s("userName").isEmpty() ? r.s("mob") : r.s("userName");
            checkCaptcha(mob, r.s("captcha"));
            // 1001 changes the bound phone: the login password proves the owner
            if ("1001".equals(r.s("type")) && !r.me().optString("pwd").equals(r.s("pwd"))) {
                throw new Fail(8105, "原密码错误");
            }
            set(r.me(), "userName", mob, "mobile", mob);
            if (!r.s("pwd").isEmpty()) {
                set(r.me(), "pwd", r.s("pwd"));
            }
            // 1002: bound while setting the exchange password, which is the same password
            if ("1002".equals(r.s("type"))) {
                set(r.me(), "changePwd", r.s("pwd"));
            }
            return ok();
        });
        fn("queryUserInfo", r -> ok("userInfo", pub(r.user("id", "userId"))));
        fn("updateUserInfo", r -> {
            JSONObject u = r.me();
            for (Iterator<String> it = r.p.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!" myId come auth vers deviceId appChannel userId pwd shanbei isVIP level ".contains(" " + k + " ")) {
                    u.put(k, r.p.get(k));
                }
            }
            if (r.p.has("headImg")) {
                u.put("tempHeadImg", r.s("headImg"));
            }
            return ok("userInfo", pub(u));
        });
        fn("queryAccount", r -> ok("accountInfo", obj("money", r.me().optInt("shanbei"))));
        fn("queryIsBindChangePwd", r -> ok("bindInfo", obj("userType", r.me().optString("userType"),
                "mobile", r.me().optString("mobile"), "isSetPwd", r.me().optString("changePwd").isEmpty() ? "0" : "1")));
        fn("reportAppeal", r -> {
            add("appeals", "id", obj("userId", r.p.optString("userId", r.p.optString("myId")), "content", r.s("content"), "type", r.s("type")));
            return ok();
        });
        fn("queryServerTime", r -> ok("serverTime", now()));
        fn("init", r -> ok("initInfo", obj("isVIP", r.me == null ? 0 : r.me.optInt("isVIP"), "hasBrush", r.me == null ? 0 : r.me.optInt("hasBrush"),
                "sysNotice", String.valueOf(t("sysNotices").size()), "thawTime", "", "versionInfo", versionInfo(r))));
        // an update is offered only to a version older than the newest this server knows
        fn("queryVersion", r -> r.p.optInt("vers") < latestVersion ? ok("versionInfo", versionInfo(r)) : fail(8000, "已是最新版本"));
        fn("queryConstantData", r -> {
            List<JSONObject> l = new ArrayList<>();
            int id = 1;
            // type 1004, the red packets: dataKey the scallops, dataValue how many may share them
            for (int v : new int[] {100, 200, 500, 1000}) {
                l.add(obj("id", id++, "dataKey", String.valueOf(v), "dataValue", String.valueOf(v / 20)));
            }
            return ok("dataList", l);
        });
        fn("queryVIPConstantData", r -> {
            JSONObject d = obj("sendGiftMoney", 10, "encounterFreeTime", 60, "encounterPrice", 10, "phoneOff", 0,
                    "timegame_accsecond", 10, "timegame_chatsecond", 60, "timegame_commsecond", 30, "timegame_countsecond", 3);
            // limits by VIP (1) or not (0)
            for (int v = 0; v < 2; v++) {
                set(d, v + "throw", 10 + 10 * v, v + "throw4014Num", 3 + 3 * v, v + "baiduisShowTop", 0, v + "pic", 8 + 8 * v,
                        v + "visitor", 10 + 90 * v, v + "net", 3 + 3 * v, v + "bottleNum", String.valueOf(10 + 10 * v),
                        v + "attention", 100 + 100 * v, v + "fans", 100 + 100 * v, v + "sayHelloNum", 5 + 5 * v);
            }
            return ok("dataValue", d);
        });
        fn("queryData", r -> {
            JSONObject d = fns.get("queryVIPConstantData").run(r).getJSONObject("dataValue");
            return ok("dataValue", d.opt((r.i("isVIP") == 1 ? "1" : "0") + r.s("dataName")));
        });
        fn("priceInfo", r -> ok("data", prices(r.i("type"))));
        fn("propertyHas", r -> ok("hasBrush", r.me().optInt("hasBrush")));
        fn("queryUserProperty", r -> ok("secretNum", 10 - all("secrets", "userId", r.myId()).size(),
                "sayHelloNum", r.me().optInt("sayHelloNum", 5), "moneyPicNum", r.me().optInt("moneyPicNum", 5)));
        fn("queryNetNum", r -> ok("isVIP", r.me().optInt("isVIP"), "netNum", nets(r.me())));
        fn("queryLevel", r -> {
            JSONObject u = r.user("userId");
            return ok("levelInfo", obj("charm", u.optInt("charm"), "fortune", u.optInt("fortune"), "fansNum", u.optInt("fansNum"),
                    "loveNum", u.optInt("loveNum"), "isVIP", u.optInt("isVIP"), "pointNum", u.optInt("score"), "score", u.optInt("score"),
                    "level", level(u), "headImg", u.optString("headImg"), "tempHeadImg", u.optString("tempHeadImg"),
                    "useDays", String.valueOf(1 + daysUsed(u)), "nextLevelDays", String.valueOf(LEVEL_DAYS - daysUsed(u) % LEVEL_DAYS),
                    // levelDis: the level's discount in percent (100: none), 2 less each level, 80 at least
                    "pointDis", 100 - u.optInt("score") % 100, "levelDis", Math.max(80, 102 - 2 * level(u))),
                    "levelDoc", "每使用" + LEVEL_DAYS + "天升一级，每升一级优惠多2%，最多8折");
        });
        fn("newReport", r -> {
            add("reports", "id", obj("userId", r.myId(), "targetId", r.s("targetId"), "type", r.s("type"), "cause", r.s("cause"), "content", r.s("content")));
            return ok("targetId", r.s("targetId"), "type", r.s("type"));
        });
        fn("querySinaShare", r -> ok("topic", "漂流瓶", "content", "一起来扔漂流瓶"));
        fn("queryRecommendList", r -> ok("list", all("apps")));
        fn("createPayOrder", r -> {
            JSONObject o = add("orders", "orderId", obj("userId", r.myId(), "useType", r.s("useType"), "payType", r.s("payType"), "priceId", r.s("priceId"), "money", r.i("money"), "state", 0));
            // the payment stand-in answers unpaid: the order stays at state 0
            return ok("orderId", o.optString("orderId"), "wxInfo", obj("prepayid", "", "partnerid", "", "noncestr", "", "sign", ""));
        });
        fn("cancelPay", r -> {
            set(need("orders", "订单", "orderId", r.s("orderId"), "userId", r.myId()), "state", 2);
            return ok();
        });
    }

    /** The newest release: the app's own version until the operator publishes one (release). */
    int latestVersion = 72;
    String releaseNote = "";

    JSONObject versionInfo(Req r) {
        boolean old = r.p.optInt("vers") < latestVersion;
        return obj("type", "0", "content", old ? releaseNote : "", "appUrl", old ? base + "files/driftbottle.apk" : "");
    }

    // ------------------------------------------------------------------ the operator's side

    /** Publishes a release: its version code, what it brings, and the package the update downloads. */
    public synchronized void release(int versionCode, String note, byte[] apk) {
        latestVersion = versionCode;
        releaseNote = note;
        files.put("driftbottle.apk", apk);
    }

    /** Posts a system notice, with its page served under files/. */
    public synchronized void notice(String title, String content) {
        JSONObject n = add("sysNotices", "noticeId", obj("title", title, "content", content));
        files.put("notice" + n.optLong("noticeId") + ".html", ("<html><body><h1>" + title + "</h1><p>" + content + "</p></body></html>").getBytes());
        set(n, "redirectUrl", base + "files/notice" + n.optLong("noticeId") + ".html");
        for (JSONObject u : t("users")) {
            push(u.optString("userId"), 1004, title);
        }
    }

    /** Recommends an app, whose package the server serves. */
    public synchronized void recommend(String name, String desc, byte[] apk) {
        add("apps", "id", obj("name", name, "desc", desc, "logo", "", "url", saveFile(name + ".apk", apk), "downloads", 0, "installs", 0));
    }

    /** What can be bought, by type: 1 VIP months, 2 scallops, 3 call charge (yuan in price). */
    List<JSONObject> prices(int type) {
        List<JSONObject> l = new ArrayList<>();
        int[][] p = type == 1 ? new int[][] {{1, 30}, {3, 80}, {6, 150}} : type == 2 ? new int[][] {{60, 6}, {300, 30}, {980, 98}}
                : new int[][] {{6, 6}, {30, 30}, {98, 98}};
        String unit = type == 1 ? "个月VIP" : type == 2 ? "扇贝" : "元话费";
        for (int i = 0; i < p.length; i++) {
            // price and disPrice (what is paid) in fen
            l.add(obj("id", i + 1, "type", type, "price", p[i][1] * 100, "disPrice", p[i][1] * 100, "num", p[i][0],
                    "name", p[i][0] + unit, "icon", "", "disName", ""));
        }
        return l;
    }

    // ------------------------------------------------------------------ bottles

    JSONObject bottleView(JSONObject b, Req r) {
        String id = b.optString("bottleId");
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject c : all("reviews", "targetId", id)) {
            reviews.add(reviewView(c));
        }
        // a question's reviewNum counts its answers (FishingQuestionBottleActivity: N个回答), another bottle's its comments
        int reviewNum = eq(b, "bottleType", "4014") ? all("answers", "bottleId", id).size() : reviews.size();
        JSONObject action = obj("reviewNum", reviewNum, "supportNum", all("loves", "targetId", id).size());
        List<JSONObject> subs = new ArrayList<>();
        if (!b.optString("url").isEmpty()) {
            subs.add(obj("id", b.optLong("bottleId"), "attachmentType", b.optInt("attachmentType", 1),
                    "attachmentUrl", b.optString("url"), "bottleIdPk", b.optLong("bottleId")));
        }
        // reviewLsit (sic) and userList are what the bottle detail reads
        return set(copy(b), "userInfo", pub(userOf(b.optString("userId"))), "actionNum", action, "reviewNum", reviewNum,
                "supportNum", action.optInt("supportNum"), "answerNum", all("answers", "bottleId", id).size(), "subList", subs,
                "openNum", all("redOpen", "bottleId", id).size(),
                "reviewList", reviews, "reviewLsit", reviews, "userList", new ArrayList<>());
    }

    private void bottles() {
        fn("throwBottle", r -> {
            JSONObject b = add("bottles", "bottleId", obj("userId", r.myId(), "bottleType", r.p.optString("bottleType", "4001"),
                    "content", r.s("content"), "contentType", r.p.optString("contentType", "5001"), "isSecret", r.s("isSecret"),
                    "attachmentType", r.p.optInt("attachmentType", 1),
                    "sexType", r.s("sexType"), "url", r.s("url"), "shortPic", r.s("url"), "state", 0, "money", r.i("money"),
                    "totalNum", r.i("totalNum"), "openNum", 0));
            set(b, "bId", b.optString("bottleId"), "ubId", b.optString("bottleId"));
            // a red packet's rule: "<money>_<number of packets>"
            java.util.regex.Matcher rule = java.util.regex.Pattern.compile("^(\\d+)_(\\d+)").matcher(r.s("rule"));
            if (rule.find()) {
                set(b, "money", Integer.parseInt(rule.group(1)), "totalNum", Integer.parseInt(rule.group(2)));
            }
            if (b.optInt("money") > 0) {
                addMoney(r.me(), -b.optInt("money"));
            }
            boolean first = all("bottles", "userId", r.myId()).size() == 1;
            return ok("bottleId", b.optString("bottleId"), "isFirst", first ? 1 : 0);
        });
        Fn fish = r -> {
            List<JSONObject> sea = new ArrayList<>();
            List<JSONObject> afloat = new ArrayList<>(t("bottles"));
            // a finger game thrown on the beach floats until someone takes it up or its time ends
            t("games").stream().filter(g -> eq(g, "bottleType", "4016") && g.optInt("comeType") == 1000
                    && g.optString("receiveUserId").isEmpty() && g.optLong("bottleEndTime") > now()).forEach(afloat::add);
            for (JSONObject b : afloat) {
                // sexType 1001: for women (2007) only, 1002: for men (2006) only
                String sex = b.optString("sexType");
                boolean allowed = !("1001".equals(sex) || "1002".equals(sex))
                        || ("1001".equals(sex) ? "2007" : "2006").equals(r.me().optString("identityType"));
                // getOtherBottle fishes on one user's beach (beachHost): that user's bottles only
                boolean beach = r.s("beachHost").isEmpty() || eq(b, "userId", r.s("beachHost"));
                // a meeting bottle (4007) floats for the other side of its call alone (forUserId)
                boolean forMe = b.optString("forUserId").isEmpty() || eq(b, "forUserId", r.myId());
                if (!eq(b, "userId", r.myId()) && b.optInt("state") == 0 && allowed && beach && forMe
                        && one("bottleBlack", "userId", r.myId(), "blackUserId", b.optString("userId")) == null
                        && one("redOpen", "bottleId", b.optString("bottleId"), "userId", r.myId()) == null
                        && one("answers", "bottleId", b.optString("bottleId"), "userId", r.myId()) == null) {
                    sea.add(b);
                }
            }
            if (sea.isEmpty()) {
                return fail(8015, "海里暂时没有瓶子，过会儿再来捞吧");
            }
            JSONObject b = sea.get(random.nextInt(sea.size()));
            if (!eq(b, "bottleType", "4012") && !eq(b, "bottleType", "4014")) {
                // a red packet stays in the sea until all of it is opened, a question for all to answer;
                // state 2: out of the sea (the app hides a bottle of state 1)
                set(b, "state", 2, "pickerId", r.myId());
            }
            JSONObject v = bottleView(b, r);
            return ok("bottleInfo", v, "reviewList", v.opt("reviewList"), "actionNum", v.opt("actionNum"));
        };
        fn("getBottle", fish);
        fn("getOtherBottle", r -> {
            // fishing on another's beach takes one of today's nets
            int nets = nets(r.me());
            if (nets <= 0) {
                throw new Fail(8016, "今天的网已经用完了");
            }
            JSONObject reply = fish.run(r);
            if (reply.optInt("code") == 0) {
                set(r.me(), "netNum", nets - 1);
            }
            return reply;
        });
        fn("dealBottle", r -> {
            // dealType: 101 throw back into the sea (a fished game bottle left unplayed), else keep it (it then leaves the sea)
            JSONObject b = need("bottles", "瓶子", "bottleId", r.s("bottleId"));
            set(b, "state", r.i("dealType") == 101 ? 0 : 2);
            if (!r.s("content").isEmpty()) {
                add("reviews", "reId", obj("targetId", r.s("bottleId"), "userId", r.myId(), "reContent", r.s("content")));
            }
            return ok();
        });
        fn("loveBottle", r -> {
            mark("loves", "targetId", r.s("bottleId"), "userId", r.myId());
            return ok("supportNum", all("loves", "targetId", r.s("bottleId")).size());
        });
        fn("delBottle", r -> {
            need("bottles", "瓶子", "bottleId", r.s("bottleId"), "userId", r.myId());
            remove("bottles", b -> eq(b, "bottleId", r.s("bottleId")));
            return ok("bottleId", r.s("bottleId"));
        });
        Fn mine = r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : t("bottles")) {
                // a chat packet (redType 1) is no bottle of mine: the app keeps only sea packets as bottles (RedPacketDetailActivity)
                if ((eq(b, "userId", r.myId()) || eq(b, "pickerId", r.myId())) && b.optInt("redType") != 1) {
                    l.add(bottleView(b, r));
                }
            }
            return set(page(ok(), "bottleList", l, r), "myId", r.myId(), "type", r.i("type"));
        };
        fn("queryMyBottle", mine);
        fn("queryMyBottleList", mine);
        fn("queryBottleInfo", r -> {
            JSONObject b = one("bottles", "bottleId", r.s("bottleId"));
            if (b == null) {
                return fail(100060, "瓶子已被删除");
            }
            // the detail (BottleInfo.parse(…, 4)) reads the owner's fields from bottleInfo itself
            JSONObject v = bottleView(b, r);
            JSONObject owner = pub(userOf(b.optString("userId")));
            for (Iterator<String> it = owner.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!v.has(k)) {
                    v.put(k, owner.get(k));
                }
            }
            return ok("bottleInfo", v);
        });
        fn("getActiveBottleInfo", r -> ok("bottleInfo", bottleView(need("bottles", "瓶子", "bottleId", r.s("bottleId")), r)));
        fn("queryActiveBottle", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : all("bottles", "bottleType", "4013")) {
                l.add(bottleView(b, r));
            }
            return ok("bottleList", l, "bottleInfo", l.isEmpty() ? obj() : l.get(0));
        });
        fn("setBottleSexType", r -> {
            set(r.me(), "bottleSexType", r.i("type"));
            return ok("type", r.i("type"));
        });
        fn("addBottleBlackUser", r -> {
            JSONArray a = r.p.optJSONArray("blackUserId");
            for (int i = 0; a != null && i < a.length(); i++) {
                if (one("bottleBlack", "userId", r.myId(), "blackUserId", a.optString(i)) == null) {
                    add("bottleBlack", "id", obj("userId", r.myId(), "blackUserId", a.optString(i)));
                }
            }
            return ok();
        });
        fn("queryThrowNum", r -> {
            int max = r.me().optInt("isVIP") == 1 ? 20 : 10;
            int used = 0;
            for (JSONObject b : all("bottles", "userId", r.myId())) {
                used += now() - b.optLong("createTime") < 86400000L ? 1 : 0;
            }
            return ok("throwNum", Math.max(0, max - used), "answerBottleNum", all("answers", "userId", r.myId()).size());
        });
        // answers and comments on question and sign bottles
        Fn answer = r -> {
            JSONObject b = need("bottles", "瓶子", "bottleId", r.s("bottleId"));
            pushTo(b.optString("userId"), r.me(), 1020, r.me().optString("nickName") + " 回答了你的瓶子", "id", r.s("bottleId"));
            JSONObject a = add("answers", "answerId", obj("bottleId", r.s("bottleId"), "userId", r.myId(), "content", r.s("content"),
                    "isSecret", r.s("isSecret"), "state", 0));
            set(a, "flagId", a.optLong("answerId"));
            return ok("answerForm", answerView(a));
        };
        fn("addAnswer", answer);
        fn("addSignBottleAnswer", answer);
        Fn bottleAnswers = r -> {
            JSONObject b = need("bottles", "瓶子", "bottleId", r.s("bottleId"));
            JSONObject mineA = one("answers", "bottleId", r.s("bottleId"), "userId", r.myId());
            JSONObject reply = ok("bottleInfo", bottleView(b, r), "rewardList", rewards(r.s("bottleId")),
                    "myAnswerInfo", mineA == null ? null : obj("flagId", mineA.optString("flagId"), "state", mineA.optString("state")));
            page(reply, "answerList", answerViews(r.s("bottleId")), r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        };
        fn("queryAnswerBottleInfo", bottleAnswers);
        fn("querySignBottleInfo", bottleAnswers);
        fn("queryMoreAnswerInfo", r -> {
            JSONObject reply = page(ok(), "answerList", answerViews(r.s("bottleId")), r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        });
        Fn answerReviews = r -> {
            String aid = r.s("answerId").isEmpty() ? r.s("reId") : r.s("answerId");
            JSONObject a = need("answers", "回答", "answerId", aid);
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : all("reviews", "targetId", "a" + aid)) {
                // a further page: the comments older than the last one the app holds (reId)
                if (r.p.optLong("reId") == 0 || c.optLong("reId") < r.p.optLong("reId")) {
                    l.add(reviewView(c));
                }
            }
            JSONObject reply = page(ok("answerInfo", answerView(a)), "reviewList", l, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        };
        fn("queryAnswerReviewInfo", answerReviews);
        fn("querySignAnswerReviewInfo", answerReviews);
        fn("queryMoreAnswerReviewInfo", answerReviews);
        fn("delBottleAnswer", r -> {
            remove("answers", a -> eq(a, "flagId", r.s("flagId")) && (eq(a, "userId", r.myId())
                    || eq(need("bottles", "瓶子", "bottleId", a.optString("bottleId")), "userId", r.myId())));
            return ok();
        });
        fn("addBottleReview", r -> {
            String target = r.s("answerId").isEmpty() ? r.s("bottleId") : "a" + r.s("answerId");
            JSONObject c = add("reviews", "reId", obj("targetId", target, "userId", r.myId(), "reContent", r.s("reContent"),
                    "toUserId", r.s("toUserId"), "parentId", r.s("parentId")));
            JSONObject b = one("bottles", "bottleId", r.s("bottleId"));
            if (b != null) {
                pushTo(b.optString("userId"), r.me(), 1020, r.me().optString("nickName") + " 评论了你的瓶子", "id", r.s("bottleId"));
            }
            return ok("reviewInfo", reviewView(c));
        });
        fn("addReview", r -> {
            JSONObject c = add("reviews", "reId", obj("targetId", r.s("bottleId"), "userId", r.myId(), "reContent", r.s("reContent")));
            JSONObject b = one("bottles", "bottleId", r.s("bottleId"));
            if (b != null) {
                pushTo(b.optString("userId"), r.me(), 1020, r.me().optString("nickName") + " 评论了你的瓶子", "id", r.s("bottleId"));
            }
            return ok("reContent", c.optString("reContent"), "reId", c.optLong("reId"));
        });
        fn("loveBottleReview", r -> {
            mark("loves", "targetId", "r" + r.s("reId"), "userId", r.myId());
            return ok("supportNum", all("loves", "targetId", "r" + r.s("reId")).size());
        });
        fn("delBottleReview", r -> {
            remove("reviews", c -> eq(c, "reId", r.s("reId")) && eq(c, "userId", r.myId()));
            return ok("reId", r.s("reId"));
        });
        fn("queryReview", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : all("reviews", "targetId", r.s("bottleId"))) {
                l.add(reviewView(c));
            }
            return page(ok(), "reviewList", l, r);
        });
        fn("queryBottleMoving", r -> {
            // what happened to my bottles: comments by others since I last cleared them (delBottleMsg)
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : all("bottles", "userId", r.myId())) {
                for (JSONObject c : all("reviews", "targetId", b.optString("bottleId"))) {
                    if (!eq(c, "userId", r.myId()) && c.optLong("reId") > r.me().optLong("movingClearId")) {
                        l.add(set(reviewView(c), "bottleId", b.optString("bottleId"), "bottleInfo", b));
                    }
                }
            }
            return page(ok(), "msgList", l, r);
        });
        fn("queryMsg", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : all("notices", "toUserId", r.myId())) {
                l.add(set(copy(n), "userInfo", pub(userOf(n.optString("userId")))));
            }
            JSONObject reply = page(ok(), "msgList", l, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        });
        fn("delBottleMsg", r -> {
            // the bottle notices' clean: those so far are no longer shown
            if (r.i("delType") == DEL_ALL) {
                set(r.me(), "movingClearId", ids);
            }
            return ok();
        });
        fn("delMsg", r -> {
            remove("notices", n -> eq(n, "toUserId", r.myId()) && (r.i("delType") == DEL_ALL || eq(n, "msgId", r.s("msgId"))));
            return ok("msgId", r.s("msgId"));
        });
        fn("queryRewardGiftByBottle", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : all("giftLog", "bottleId", r.s("bottleId"))) {
                JSONObject u = userOf(g.optString("userId"));
                l.add(obj("giftUId", g.optString("recordId"), "userId", u.optString("userId"), "nickName", u.optString("nickName"),
                        "headImg", u.optString("headImg"), "charm", g.optInt("charm"), "giveTime", g.optLong("createTime"),
                        "createTime", g.optLong("createTime")));
            }
            JSONObject reply = page(ok(), "logList", l, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        });
    }

    static final int DEL_ALL = 101;

    /** The nets the user has left today for fishing on others' beaches: three a day. */
    int nets(JSONObject me) {
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        if (!today.equals(me.optString("netDay"))) {
            set(me, "netDay", today, "netNum", 3);
        }
        return me.optInt("netNum");
    }

    List<JSONObject> rewards(String bottleId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : all("giftLog", "bottleId", bottleId)) {
            JSONObject u = userOf(g.optString("userId"));
            l.add(obj("userId", u.optString("userId"), "headImg", u.optString("headImg"), "nickName", u.optString("nickName"),
                    "giftName", g.optString("giftName"), "shortPic", g.optString("shortPic"), "createTime", g.optLong("createTime")));
        }
        return l;
    }

    JSONObject answerView(JSONObject a) {
        JSONObject u = userOf(a.optString("userId"));
        return set(pub(u), "answerId", a.optLong("answerId"), "flagId", a.optString("flagId"), "content", a.optString("content"),
                "isSecret", a.optString("isSecret"), "createTime", a.optLong("createTime"),
                "reviewNum", all("reviews", "targetId", "a" + a.optString("answerId")).size());
    }

    List<JSONObject> answerViews(String bottleId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : all("answers", "bottleId", bottleId)) {
            l.add(answerView(a));
        }
        return l;
    }

    /** A comment in the shape SecretReviewModel reads: author and addressee flattened in. */
    JSONObject reviewView(JSONObject c) {
        JSONObject u = userOf(c.optString("userId"));
        JSONObject v = set(copy(c), "nickName", u.optString("nickName"), "headImg", u.optString("headImg"),
                "tempHeadImg", u.optString("tempHeadImg"), "isVIP", u.optInt("isVIP"), "identityType", u.optString("identityType"),
                "supportNum", all("loves", "targetId", "r" + c.optString("reId")).size(), "userInfo", pub(u));
        if (!c.optString("toUserId").isEmpty() && one("users", "userId", c.optString("toUserId")) != null) {
            JSONObject to = userOf(c.optString("toUserId"));
            set(v, "toNickName", to.optString("nickName"), "toHeadImg", to.optString("headImg"), "toVIP", to.optInt("isVIP"));
        }
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject s : all("reviews", "parentId", c.optString("reId"))) {
            subs.add(reviewView(s));
        }
        return set(v, "subReviewList", subs, "subReviewNum", subs.size());
    }

    // ------------------------------------------------------------------ friends, visitors, space, messages

    List<JSONObject> friends(String key, String userId, String otherKey) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject a : all("attention", key, userId)) {
            l.add(obj("userId", a.optString(otherKey), "attentionId", a.optString("attentionId"),
                    "userInfo", pub(userOf(a.optString(otherKey))), "createTime", a.optLong("createTime")));
        }
        return l;
    }

    void countFans(String userId) {
        set(userOf(userId), "fansNum", all("attention", "bUserId", userId).size());
    }

    /** userId follows other (once), as addAttention leaves them. */
    JSONObject follow(String userId, String other) {
        JSONObject a = one("attention", "userId", userId, "bUserId", other);
        a = a != null ? a : add("attention", "attentionId", obj("userId", userId, "bUserId", other));
        countFans(other);
        return a;
    }

    /** A message the server itself sends on a user's behalf (a greeting, a gift), fetched by getMsg. */
    void pushMsg(JSONObject from, String toId, int msgType, Object... content) {
        JSONObject to = userOf(toId);
        String cid = from.optString("userId") + "_" + now();
        JSONObject msg = obj("msgId", cid, "msgType", msgType, "createTime", now(),
                "msgContent", set(obj("msgType", msgType), content), "msgSender", pub(from), "msgReceiver", pub(to));
        keepMsg(from.optString("userId"), toId, cid, String.valueOf(msgType), msg.toString());
    }

    /** Keeps a chat message for its receiver and tells the receiver (IMReceiver then calls getMsg). */
    void keepMsg(String fromId, String toId, String cid, String subType, String json) {
        long n = id();
        t("msgs").add(obj("msgId", n, "cid", cid, "senderId", fromId, "receiverId", toId, "json", json, "createTime", now(), "reached", 0));
        if (im != null) {
            im.send(toId, cid, event("0", subType, n), null);
        }
    }

    /** A system notice (getPush), told over IM as a direct push; data: what the app reads of its event (id…). */
    void push(String userId, int subType, String text, Object... data) {
        long n = id();
        JSONObject json = obj("alert", obj("title", "漂流瓶", "content", text), "show", obj("msg", text, "createTime", now(), "isShow", 1),
                "data", obj(data));
        t("pushes").add(obj("pushId", n, "userId", userId, "subType", subType, "createTime", now(), "json", json.toString()));
        if (im != null) {
            im.send(userId, null, event("2", String.valueOf(subType), n), null);
        }
    }

    /** An event's push to the user it concerns, unless that user is the one who caused it. */
    void pushTo(String userId, JSONObject doer, int subType, String text, Object... data) {
        if (!userId.isEmpty() && !userId.equals(doer.optString("userId"))) {
            push(userId, subType, text, data);
        }
    }

    /** A timed finger game's event (IM msgType 3, IMReceiver's 3002-3006) to the game's other side. */
    void gameEvent(JSONObject g, String doerId, int subType) {
        String other = g.optString(eq(g, "userId", doerId) ? "receiveUserId" : "userId");
        if (im != null && !other.isEmpty()) {
            im.send(other, null, event("3", String.valueOf(subType), 0),
                    obj("bottleId", g.optString("bottleId"), "playNum", g.optString("playNum")).toString());
        }
    }

    static Map<String, String> event(String msgType, String subType, long receiptId) {
        Map<String, String> e = new java.util.LinkedHashMap<>();
        e.put("msgType", msgType);
        e.put("subType", subType == null ? "" : subType);
        e.put("receiptId", String.valueOf(receiptId));
        return e;
    }

    /** A reached (2001) or read (2002) state of some of sender's messages to receiver, told to the sender. */
    void msgState(String senderId, String receiverId, int state, JSONArray cids) {
        JSONObject s = add("msgStates", "sid", obj("senderId", senderId, "receiverId", receiverId, "subType", state, "cids", cids.toString()));
        if (im != null) {
            im.send(senderId, null, event("1", String.valueOf(state), s.optLong("sid")), null);
        }
    }

    /**
     * The app's IM traffic: a chat message (event msgType 0 with a body) is kept and its receiver
     * told; the sender hears it arrived at the server (2003). A receipt to the server marks the
     * messages up to its receiptId reached. Other messages between users go as they are.
     */
    @Override
    public synchronized boolean message(String fromId, String toId, String id, Map<String, String> ev, String body) {
        String type = ev.getOrDefault("msgType", "");
        if (toId == null) {
            String receipt = ev.getOrDefault("receiptId", "");
            if ("0".equals(type) && receipt.matches("\\d+")) {
                Map<String, JSONArray> bySender = new java.util.LinkedHashMap<>();
                for (JSONObject m : all("msgs", "receiverId", fromId, "reached", 0)) {
                    if (m.optLong("msgId") <= Long.parseLong(receipt)) {
                        set(m, "reached", 1);
                        bySender.computeIfAbsent(m.optString("senderId"), k -> new JSONArray()).put(m.optString("cid"));
                    }
                }
                bySender.forEach((sender, cids) -> msgState(sender, fromId, 2001, cids));
            }
            return true;
        }
        if (!"0".equals(type) || body == null || one("users", "userId", toId) == null) {
            return false;
        }
        if ("5007".equals(ev.get("subType")) && !giftInChat(fromId, toId, body)) {
            return true; // a gift the sender can't pay for goes nowhere
        }
        keepMsg(fromId, toId, id, ev.get("subType"), body);
        im.send(fromId, id, event("1", "2003", 0), null);
        return true;
    }

    private void social() {
        fn("addAttention", r -> {
            String other = r.s("bUserId").isEmpty() ? r.s("photoUserId") : r.s("bUserId");
            userOf(other);
            boolean isNew = one("attention", "userId", r.myId(), "bUserId", other) == null;
            JSONObject a = follow(r.myId(), other);
            if (isNew) {
                push(other, 1005, r.me().optString("nickName") + " 关注了你");
                push(other, 1026, r.me().optString("nickName") + " 关注了你", "id", r.myId());
            }
            boolean friend = one("attention", "userId", other, "bUserId", r.myId()) != null;
            return ok("attentionInfo", obj("attentionId", a.optString("attentionId"), "userId", other, "userInfo", pub(userOf(other))),
                    "isFriend", friend ? 1 : 0);
        });
        fn("delAttention", r -> {
            JSONArray ids = r.p.optJSONArray("attentionIdList");
            remove("attention", a -> eq(a, "userId", r.myId()) && (r.i("delType") == 1001 || eq(a, "bUserId", r.s("bUserId"))
                    || (ids != null && ids.toString().contains("\"" + a.optString("attentionId") + "\""))));
            if (!r.s("bUserId").isEmpty()) {
                countFans(r.s("bUserId"));
            }
            return ok();
        });
        fn("queryMyFriends", r -> ok("attentionList", friends("userId", r.myId(), "bUserId"),
                "fansList", friends("bUserId", r.myId(), "userId"), "updateTime", now()));
        fn("queryFriendsByNickName", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : t("users")) {
                if (u.optString("nickName").contains(r.s("nickName")) || eq(u, "userId", r.s("nickName"))) {
                    // attentionId "0": the searcher does not follow this user yet
                    JSONObject a = one("attention", "userId", r.myId(), "bUserId", u.optString("userId"));
                    // bottleNumber: the bottles the user has thrown, as the search shows them (瓶子数)
                    l.add(obj("userId", u.optString("userId"), "userInfo", set(pub(u), "bottleNumber",
                            String.valueOf(all("bottles", "userId", u.optString("userId")).size())),
                            "attentionId", a == null ? "0" : a.optString("attentionId")));
                }
            }
            return ok("friendsList", l);
        });
        fn("addBlackUser", r -> {
            if (one("black", "userId", r.myId(), "blackUserId", r.s("blackUserId")) == null) {
                add("black", "id", obj("userId", r.myId(), "blackUserId", r.s("blackUserId")));
                pushTo(r.s("blackUserId"), r.me(), 1009, r.me().optString("nickName") + " 把你加入了黑名单", "id", r.myId());
            }
            return ok("blackUserId", r.s("blackUserId"));
        });
        fn("cancelBlackUser", r -> {
            if (one("black", "userId", r.myId(), "blackUserId", r.s("blackUserId")) != null) {
                pushTo(r.s("blackUserId"), r.me(), 1010, r.me().optString("nickName") + " 把你移出了黑名单", "id", r.myId());
            }
            remove("black", b -> eq(b, "userId", r.myId()) && eq(b, "blackUserId", r.s("blackUserId")));
            return ok("blackUserId", r.s("blackUserId"));
        });
        fn("queryBlackUserList", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject b : all("black", "userId", r.myId())) {
                mine.add(set(pub(userOf(b.optString("blackUserId"))), "blackType", 1));
            }
            // blackUserList: those who blacklisted me; myBlackUserList: those I blacklisted
            List<JSONObject> byOthers = new ArrayList<>();
            for (JSONObject b : all("black", "blackUserId", r.myId())) {
                byOthers.add(set(pub(userOf(b.optString("userId"))), "blackType", 1));
            }
            return ok("blackUserList", byOthers, "myBlackUserList", mine);
        });
        fn("sayHello", r -> {
            JSONObject me = r.me();
            int left = me.optInt("sayHelloNum", 5);
            if (left <= 0) {
                throw new Fail(8007, "今天的招呼次数已用完");
            }
            set(me, "sayHelloNum", left - 1);
            pushMsg(me, r.p.optString("receiverId", r.s("targetId")), 5006, "text", r.p.optString("content", "你好"));
            return ok("sayHelloNum", left - 1, "myId", r.myId(), "pageIndex", r.i("pageIndex"));
        });
        fn("querySpaceInfo", r -> {
            JSONObject u = r.user("userId");
            String uid = u.optString("userId");
            if (!uid.equals(r.myId())) {
                // a repeat visit keeps its record (recordId, by which the app updates its row) and takes the new time, last
                JSONObject v = one("visitors", "userId", uid, "visitorId", r.myId());
                if (v == null) {
                    add("visitors", "recordId", obj("userId", uid, "visitorId", r.myId()));
                } else {
                    t("visitors").remove(v);
                    t("visitors").add(set(v, "createTime", now()));
                }
            }
            JSONObject att = one("attention", "userId", r.myId(), "bUserId", uid);
            List<JSONObject> secrets = new ArrayList<>();
            for (JSONObject s : all("secrets", "userId", uid)) {
                secrets.add(secretView(s, r));
            }
            return ok("userInfo", pub(u), "attentionId", att == null ? "0" : att.optString("attentionId"),
                    "isLove", one("photoLove", "userId", r.myId(), "photoUserId", uid) != null ? 1 : 0,
                    "picList", all("pics", "userId", uid), "giftList", giftWall(uid), "secretList", secrets);
        });
        fn("queryNewSpaceInfo", r -> {
            JSONObject u = r.user("userId");
            List<JSONObject> pics = all("pics", "userId", u.optString("userId"));
            return ok("userInfo", set(pub(u), "picUrl", pics.isEmpty() ? "" : pics.get(pics.size() - 1).optString("picUrl"),
                    "picNum", pics.size(), "giftNum", all("giftLog", "targetId", u.optString("userId")).size(),
                    "pointNum", u.optInt("score"), "nextLevelDays", LEVEL_DAYS - daysUsed(u) % LEVEL_DAYS, "score", String.valueOf(u.optInt("score"))));
        });
        Fn visitors = r -> {
            // the visits since updateTime, the newest one the app holds; the answer's updateTime is the newest sent
            List<JSONObject> l = new ArrayList<>();
            long newest = r.p.optLong("updateTime");
            for (JSONObject v : all("visitors", "userId", r.user("userId").optString("userId"))) {
                if (v.optLong("createTime") > r.p.optLong("updateTime")) {
                    l.add(obj("recordId", v.optString("recordId"), "userInfo", pub(userOf(v.optString("visitorId"))),
                            "visitsTime", v.optLong("createTime"), "createTime", v.optLong("createTime")));
                    newest = Math.max(newest, v.optLong("createTime"));
                }
            }
            return set(page(ok("userId", r.s("userId")), "visitorList", l, r), "updateTime", newest);
        };
        fn("newQueryVisitor", visitors);
        fn("queryVistorInfo", r -> {
            List<JSONObject> l = all("visitors", "userId", r.myId());
            String last = l.isEmpty() ? "" : userOf(l.get(l.size() - 1).optString("visitorId")).optString("nickName");
            return ok("vistorNum", l.size(), "lastNickName", last, "vistorInfo", obj("vistorNum", l.size(), "lastNickName", last));
        });
        fn("queryPic", r -> {
            String uid = r.user("userId").optString("userId");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : all("pics", "userId", uid)) {
                l.add(set(copy(p), "loveNum", all("loves", "targetId", "p" + p.optString("picId")).size(),
                        "isLove", one("loves", "targetId", "p" + p.optString("picId"), "userId", r.myId()) != null ? 1 : 0));
            }
            return ok("myId", r.myId(), "picList", l, "userId", uid);
        });
        fn("delPic", r -> {
            remove("pics", p -> eq(p, "userId", r.myId()) && eq(p, "picId", r.s("picId")));
            return ok();
        });
        fn("lovePic", r -> {
            JSONObject p = need("pics", "照片", "picId", r.s("picId"));
            JSONObject owner = userOf(p.optString("userId"));
            if (mark("loves", "targetId", "p" + r.s("picId"), "userId", r.myId())) {
                set(owner, "charm", owner.optInt("charm") + 1);
            }
            return ok("charm", owner.optInt("charm"), "loveNum", all("loves", "targetId", "p" + r.s("picId")).size());
        });
        fn("photoLove", r -> {
            if (one("photoLove", "userId", r.myId(), "photoUserId", r.s("photoUserId")) == null) {
                add("photoLove", "id", obj("userId", r.myId(), "photoUserId", r.s("photoUserId")));
            }
            JSONObject u = userOf(r.s("photoUserId"));
            set(u, "loveNum", all("photoLove", "photoUserId", r.s("photoUserId")).size());
            return ok("loveNum", u.optInt("loveNum"));
        });
        fn("cancelPhotoLove", r -> {
            remove("photoLove", o -> eq(o, "userId", r.myId()) && eq(o, "photoUserId", r.s("photoUserId")));
            JSONObject u = userOf(r.s("photoUserId"));
            set(u, "loveNum", all("photoLove", "photoUserId", r.s("photoUserId")).size());
            return ok("loveNum", u.optInt("loveNum"));
        });
        // messages the server keeps: offline notices (getMsg), read/arrived states, pushes
        fn("getMsg", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : all("msgs", "receiverId", r.myId())) {
                if (m.optLong("msgId") > r.p.optLong("msgId")) {
                    l.add(m);
                }
            }
            return ok("list", l);
        });
        fn("setMsgState", r -> {
            msgState(r.s("senderId"), r.myId(), 2002, r.p.optJSONArray("cids") == null ? new JSONArray() : r.p.optJSONArray("cids"));
            return ok();
        });
        fn("getMsgState", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : all("msgStates", "senderId", r.myId())) {
                if (s.optLong("sid") > r.p.optLong("sid")) {
                    l.add(s);
                }
            }
            return ok("list", l);
        });
        fn("checkMsgArrived", r -> {
            JSONObject m = one("msgs", "cid", r.s("cid"), "senderId", r.myId());
            return ok("isArrived", m != null && m.optInt("reached") == 1 ? 1 : 0);
        });
        fn("getPush", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : all("pushes", "userId", r.myId())) {
                if (m.optLong("pushId") > r.p.optLong("pushId")) {
                    l.add(m);
                }
            }
            return ok("list", l);
        });
        fn("querySysNotice", r -> page(ok(), "noticeList", all("sysNotices"), r));
        fn("sendMoneyPic", r -> {
            JSONObject me = r.me();
            int left = me.optInt("moneyPicNum", 5);
            if (left <= 0) {
                return fail(8012, "今天的付费照片次数已用完");
            }
            set(me, "moneyPicNum", left - 1);
            JSONObject p = add("moneyPics", "picId", obj("userId", r.myId(), "receiveUserId", r.s("receiveUserId"),
                    "picUrl", r.s("picUrl"), "money", r.p.optInt("money", 10)));
            return ok("moneyPicInfo", obj("picId", p.optString("picId"), "money", p.optInt("money")), "moneyPicNum", left - 1, "myId", r.myId());
        });
        fn("payMoneyPic", r -> {
            JSONObject p = need("moneyPics", "照片", "picId", r.s("picId"));
            if (one("moneyPicPaid", "picId", r.s("picId"), "userId", r.myId()) != null) {
                return fail(100010, "已经付过了");
            }
            addMoney(r.me(), -p.optInt("money"));
            addMoney(userOf(p.optString("userId")), p.optInt("money"));
            add("moneyPicPaid", "id", obj("picId", r.s("picId"), "userId", r.myId()));
            pushTo(p.optString("userId"), r.me(), 1012, r.me().optString("nickName") + " 付费查看了你的照片", "id", r.s("picId"));
            return ok("picUrl", p.optString("picUrl"));
        });
    }

    // ------------------------------------------------------------------ secrets

    JSONObject secretView(JSONObject s, Req r) {
        String sid = s.optString("secretId");
        List<JSONObject> reviews = new ArrayList<>();
        for (JSONObject c : all("reviews", "targetId", "s" + sid)) {
            if (c.optString("parentId").isEmpty() || "0".equals(c.optString("parentId"))) {
                reviews.add(reviewView(c));
            }
        }
        return set(copy(s), "userInfo", pub(userOf(s.optString("userId"))), "reviewList", reviews,
                "reviewNum", all("reviews", "targetId", "s" + sid).size(), "supportNum", all("loves", "targetId", "s" + sid).size(),
                "isSupported", r.me != null && one("loves", "targetId", "s" + sid, "userId", r.me.optString("userId")) != null ? "1" : "0");
    }

    List<JSONObject> secretViews(List<JSONObject> l, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : l) {
            if (one("hiddenSecrets", "userId", r.myId(), "secretId", s.optString("secretId")) == null) {
                out.add(secretView(s, r));
            }
        }
        return out;
    }

    List<JSONObject> byIds(String table, String key, JSONArray ids) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject o = one(table, key, ids.optString(i));
            if (o != null) {
                l.add(o);
            }
        }
        return l;
    }

    private void secrets() {
        fn("addSecretInfo", r -> {
            JSONObject s = add("secrets", "secretId", obj("userId", r.myId(), "content", r.s("content"), "contentType", r.i("contentType"),
                    "clientId", r.s("clientId"), "isSecret", r.i("isSecret"), "url", r.s("url"), "shortPic", r.s("url"), "state", 0));
            return ok("scretInfo", secretView(s, r), "secretNum", Math.max(0, 10 - all("secrets", "userId", r.myId()).size()),
                    "myId", r.myId(), "userId", r.myId());
        });
        fn("querySecret", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : t("secrets")) {
                boolean mine = eq(s, "userId", r.myId());
                boolean followed = one("attention", "userId", r.myId(), "bUserId", s.optString("userId")) != null;
                int st = r.i("secretType");
                if (st == 0 || (st == 1 && followed) || (st == 2 && s.optInt("recommendId") > 0) || (st == 3 && mine)) {
                    l.add(s);
                }
            }
            return set(page(ok(), "secretList", secretViews(l, r), r), "secretType", r.i("secretType"), "userId", r.myId());
        });
        fn("queryMySecret", r -> {
            String uid = r.s("targetUserId").isEmpty() ? r.myId() : r.s("targetUserId");
            return set(page(ok(), "secretList", secretViews(all("secrets", "userId", uid), r), r), "myId", r.myId(),
                    "targetUserId", uid, "userId", r.myId());
        });
        fn("queryRecommendSecret", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : t("secrets")) {
                if (all("loves", "targetId", "s" + s.optString("secretId")).size() + all("reviews", "targetId", "s" + s.optString("secretId")).size() > 0) {
                    l.add(s);
                }
            }
            return set(page(ok(), "secretList", secretViews(l, r), r), "userId", r.myId());
        });
        fn("querySecretById", r -> ok("secretList", secretViews(byIds("secrets", "secretId", r.p.optJSONArray("idList")), r), "userId", r.myId()));
        fn("queryRecommendSecretById", fns.get("querySecretById"));
        fn("queryNewFriendsSecretById", r -> {
            JSONObject s = null;
            for (JSONObject o : t("secrets")) {
                if (one("attention", "userId", r.myId(), "bUserId", o.optString("userId")) != null) {
                    s = o;
                }
            }
            return ok("secretInfo", s == null ? null : secretView(s, r));
        });
        fn("querySecretInfo", r -> ok("secretInfo", secretView(need("secrets", "秘密", "secretId", r.s("secretId")), r)));
        fn("querySecretReview", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : all("reviews", "parentId", r.s("reId"))) {
                l.add(reviewView(c));
            }
            return page(ok(), "reviewList", l, r);
        });
        fn("querySecretReviewInfo", r -> {
            JSONObject s = secretView(need("secrets", "秘密", "secretId", r.s("secretId")), r);
            return ok("secretInfo", set(s, "reviewInfo", reviewView(need("reviews", "评论", "reId", r.s("reId")))));
        });
        fn("addNewReview", r -> {
            // type 1000 a secret, 1002 an answer on a question or sign bottle (id: its flagId)
            String target = (r.i("type") == 1002 ? "a" : "s") + r.s("id");
            JSONObject c = add("reviews", "reId", obj("targetId", target, "userId", r.myId(), "reContent", r.s("reContent"),
                    "parentId", r.s("parentId"), "toUserId", r.s("toUserId"), "isSecret", r.s("isSecret"), "toIsSecret", r.s("toIsSecret")));
            if (!r.s("parentId").isEmpty()) {
                set(c, "targetId", target);
            }
            JSONObject v = reviewView(c);
            JSONObject sec = one("secrets", "secretId", r.s("id"));
            if (sec != null) {
                notice(sec, r.me(), "1001", c);
            }
            return ok("reviewInfo", v);
        });
        fn("love", r -> {
            JSONObject secret = need("secrets", "秘密", "secretId", r.s("id"));
            if (mark("loves", "targetId", "s" + r.s("id"), "userId", r.myId())) {
                notice(secret, r.me(), "1000", null);
            }
            return ok("supportNum", all("loves", "targetId", "s" + r.s("id")).size());
        });
        fn("loveReview", r -> {
            mark("loves", "targetId", "r" + r.s("reId"), "userId", r.myId());
            return ok("supportNum", all("loves", "targetId", "r" + r.s("reId")).size());
        });
        fn("delReview", r -> {
            remove("reviews", c -> eq(c, "reId", r.s("reId")) && (r.i("delType") == 101 || eq(c, "userId", r.myId())));
            return ok("reId", r.s("reId"));
        });
        fn("delSecret", r -> {
            if (r.i("delType") == 101) {
                add("hiddenSecrets", "id", obj("userId", r.myId(), "secretId", r.s("secretId")));
            } else {
                need("secrets", "秘密", "secretId", r.s("secretId"), "userId", r.myId());
                remove("secrets", s -> eq(s, "secretId", r.s("secretId")));
            }
            return ok("secretId", r.s("secretId"));
        });
        fn("recommendCount", r -> {
            JSONObject s = one("secrets", "secretId", r.s("recommendId"));
            if (s != null) {
                set(s, "recommendCount", s.optInt("recommendCount") + 1);
            }
            // a recommended app: type 1 its download started, 2 it was installed
            JSONObject app = one("apps", "id", r.s("recommendId"));
            if (app != null) {
                String k = r.i("type") == 2 ? "installs" : "downloads";
                set(app, k, app.optInt(k) + 1);
            }
            return ok();
        });
    }

    /** A notice to a secret's author (queryMsg): someone commented on it (action 1001) or supported it (1000, as SecretNotifyListAdapter reads). */
    void notice(JSONObject secret, JSONObject from, String action, JSONObject review) {
        if (eq(secret, "userId", from.optString("userId"))) {
            return;
        }
        JSONObject n = add("notices", "msgId", obj("toUserId", secret.optString("userId"), "userId", from.optString("userId"),
                "id", secret.optString("secretId"), "action", action, "nickName", from.optString("nickName"),
                "headImg", from.optString("headImg"), "identityType", from.optString("identityType"),
                "content", secret.optString("content"), "contentType", secret.optString("contentType"),
                "shortPic", secret.optString("shortPic"), "isSecret", secret.optString("isSecret")));
        if (review != null) {
            // parentId: the thread's first comment (a first comment has parentId 0), which SecretOneCommentActivity opens
            set(n, "reId", review.optString("reId"), "parentId", review.optString("parentId").matches("0?") ? review.optString("reId") : review.optString("parentId"),
                    "reContent", review.optString("reContent"));
        }
        push(secret.optString("userId"), 1021, from.optString("nickName") + (review == null ? " 赞了你的秘密" : " 评论了你的秘密"),
                "id", secret.optString("secretId"));
    }

    // ------------------------------------------------------------------ gifts, charm store, rankings

    static final String[][] GIFTS = {{"1", "玫瑰", "10", "1"}, {"2", "巧克力", "20", "2"}, {"3", "钻戒", "100", "10"}, {"4", "跑车", "500", "50"}};

    JSONObject gift(String id) {
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                return obj("giftId", g[0], "giftName", g[1], "price", Integer.parseInt(g[2]), "charm", Integer.parseInt(g[3]),
                        "shortPic", base + "files/gift" + g[0], "picUrl", base + "files/gift" + g[0]);
            }
        }
        throw new Fail(8106, "礼物不存在");
    }

    /** A gift sent in chat (msgContent.gift with its price and charm): paid for, or refused. */
    boolean giftInChat(String fromId, String toId, String body) {
        try {
            JSONObject gift = new JSONObject(body).getJSONObject("msgContent").getJSONObject("gift");
            JSONObject from = userOf(fromId);
            if (from.optInt("shanbei") < gift.optInt("price")) {
                return false;
            }
            addMoney(from, -gift.optInt("price"));
            set(from, "fortune", from.optInt("fortune") + gift.optInt("price"));
            JSONObject to = userOf(toId);
            set(to, "charm", to.optInt("charm") + gift.optInt("charm"));
            giftLog(gift, fromId, toId, "");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A gift given: its record (recordId, and giftUId the app keys it by). */
    JSONObject giftLog(JSONObject gift, String from, String to, String bottleId) {
        JSONObject log = add("giftLog", "recordId", set(copy(gift), "userId", from, "targetId", to, "bottleId", bottleId,
                "isBack", 0, "type", 0, "giveTime", now()));
        return set(log, "giftUId", log.optString("recordId"));
    }

    List<JSONObject> giftWall(String userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : all("giftLog", "targetId", userId)) {
            l.add(set(copy(g), "userInfo", pub(userOf(g.optString("userId")))));
        }
        return l;
    }

    private void gifts() {
        fn("queryGift", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String[] g : GIFTS) {
                l.add(gift(g[0]));
            }
            return ok("giftList", l, "shanbei", r.me().optInt("shanbei"));
        });
        fn("giveGift", r -> {
            JSONObject g = gift(r.s("giftId"));
            String to = r.p.optString("targetId", r.s("receiveUserId"));
            JSONObject target = userOf(to);
            int left = addMoney(r.me(), -g.optInt("price"));
            set(target, "charm", target.optInt("charm") + g.optInt("charm"));
            set(r.me(), "fortune", r.me().optInt("fortune") + g.optInt("price"));
            JSONObject log = giftLog(g, r.myId(), to, r.s("bottleId"));
            pushMsg(r.me(), to, 5007, "text", g.optString("giftName"), "gift", g);
            pushTo(to, r.me(), 1002, r.me().optString("nickName") + " 送给你一个" + g.optString("giftName"), "id", log.optLong("recordId"));
            return ok("shanbei", left, "recordId", log.optLong("recordId"));
        });
        fn("queryGiftCharm", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String[] g : GIFTS) {
                int n = all("giftLog", "targetId", r.s("targetId"), "giftId", g[0]).size();
                int left = all("giftLog", "targetId", r.s("targetId"), "giftId", g[0], "changed", null).size();
                l.add(obj("charmId", Integer.parseInt(g[0]), "charmName", g[1], "charm", Integer.parseInt(g[3]) * n, "totalGiftNum", n,
                        "canChangeNum", left, "needNum", 5, "money", Integer.parseInt(g[2]) * 5 / 10));
            }
            return ok("charmList", l);
        });
        fn("queryGiveGiftList", r -> {
            List<JSONObject> l = giftWall(r.s("targetId"));
            l.removeIf(g -> r.i("charmId") > 0 && !eq(g, "giftId", r.i("charmId")));
            return page(ok("type", r.i("type")), "giftList", l, r);
        });
        fn("queryMySendGiftList", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : all("giftLog", "userId", r.myId())) {
                l.add(set(copy(g), "userInfo", pub(userOf(g.optString("targetId")))));
            }
            return page(ok("type", r.i("type")), "logList", l, r);
        });
        fn("queryNeedAnswerGiftLog", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : giftWall(r.myId())) {
                if (g.optInt("isBack") == 0) {
                    l.add(g);
                }
            }
            return set(page(ok("type", r.i("type")), "logList", l, r), "myId", r.myId());
        });
        fn("thkGift", r -> {
            JSONObject g = need("giftLog", "礼物", "recordId", r.s("recordId"), "targetId", r.myId());
            set(g, "isBack", 1);
            pushMsg(r.me(), g.optString("userId"), 5000, "text", r.s("content"));
            return ok();
        });
        Fn notices = r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : t("giftLog")) {
                l.add(obj("recordId", g.optLong("recordId"), "createTime", g.optLong("createTime"), "giftInfo", g,
                        "sender", pub(userOf(g.optString("userId"))), "receiver", pub(userOf(g.optString("targetId")))));
            }
            return page(ok("type", r.i("type")), "giftNoticeList", l, r);
        };
        fn("querySendGiftNotice", notices);
        fn("queryGiftNotice", r -> {
            JSONObject reply = notices.run(r);
            return ok("noticeList", reply.get("giftNoticeList"), "flagId", r.s("flagId"), "isMore", reply.opt("isMore"));
        });
        fn("sendGiftUserTop", r -> {
            Map<String, Integer> sums = new HashMap<>();
            for (JSONObject g : t("giftLog")) {
                sums.merge(g.optString("userId"), g.optInt("price"), Integer::sum);
            }
            List<JSONObject> l = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sums.entrySet()) {
                l.add(obj("recordId", e.getKey(), "userInfo", pub(userOf(e.getKey())), "giftMoney", e.getValue()));
            }
            l.sort((a, b) -> b.optInt("giftMoney") - a.optInt("giftMoney"));
            return ok("userList", l, "updateTime", now());
        });
        fn("userTop", r -> {
            // the board (type): top1000 charm got, top1001 fortune spent on gifts, top1002 games won;
            // the period (qtype): hot1000 all time, hot1001 this week, hot1002 today, hot1003 users new this week
            String q = r.s("qtype");
            long week = now() - 7 * 86400000L;
            long since = "hot1002".equals(q) ? today() : "hot1001".equals(q) ? week : 0;
            String by = "top1001".equals(r.s("type")) ? "fortune" : "top1002".equals(r.s("type")) ? "won" : "charm";
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : t("users")) {
                String id = u.optString("userId");
                int[] n = new int[5];
                for (JSONObject g : t("giftLog")) {
                    n[0] += g.optLong("createTime") >= since && eq(g, "targetId", id) ? g.optInt("charm") : 0;
                    n[1] += g.optLong("createTime") >= since && eq(g, "userId", id) ? g.optInt("price") : 0;
                }
                for (JSONObject g : t("games")) {
                    String res = g.optLong("createTime") >= since && (eq(g, "userId", id) || eq(g, "receiveUserId", id)) ? result(g, id) : "";
                    if (!res.isEmpty()) {
                        n["1_0_0".equals(res) ? 2 : "0_0_1".equals(res) ? 3 : 4]++;
                    }
                }
                JSONObject v = set(pub(u), "charm", n[0], "fortune", n[1], "won", n[2], "score", n[2] + "_" + n[3] + "_" + n[4]);
                if (v.optInt(by) > 0 && (!"hot1003".equals(q) || u.optLong("createTime") >= week)) {
                    l.add(v);
                }
            }
            l.sort((a, b) -> b.optInt(by) - a.optInt(by));
            int n = r.i("topNum") > 0 ? Math.min(r.i("topNum"), l.size()) : l.size();
            return ok("userList", new ArrayList<>(l.subList(0, n)), "updateTime", now());
        });
        long stocked = now(); // the store's goods are there since the server started
        Fn store = r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String[] c : new String[][] {{"101", "话费10元", "100"}, {"102", "抱枕", "300"}, {"103", "电影票", "200"}}) {
                l.add(obj("csId", c[0], "csName", c[1], "name", c[1], "price", Integer.parseInt(c[2]), "charm", Integer.parseInt(c[2]),
                        "shortPic", base + "files/store" + c[0], "pic", base + "files/store" + c[0], "descript", c[1]));
            }
            // only the goods newer than updateTime, the newest the app holds; the answer's updateTime is the newest sent
            long since = r.p.optLong("updateTime");
            if (stocked <= since) {
                l.clear();
            }
            return ok("charmStoreList", l, "charmList", l, "storeList", l, "charm", r.me().optInt("charm"), "updateTime", Math.max(since, stocked));
        };
        fn("queryCharmStore", store);
        // the new store: received gifts of one kind, needNum at a time, exchanged for money
        fn("queryNewCharmStore", r -> {
            JSONObject c = fns.get("queryGiftCharm").run(new Req(set(copy(r.p), "targetId", r.myId()), r.me));
            return set(c, "charmStoreList", c.get("charmList"));
        });
        fn("changeGift", r -> {
            String changePwd = r.me().optString("changePwd");
            if (changePwd.isEmpty()) {
                throw new Fail(8109, "请先设置兑换密码");
            }
            if (!changePwd.equals(r.s("changePwd"))) {
                throw new Fail(8112, "兑换密码错误");
            }
            for (Object o : list(fns.get("queryNewCharmStore").run(r).getJSONArray("charmStoreList"))) {
                JSONObject c = (JSONObject) o;
                if (eq(c, "charmId", r.s("csId"))) {
                    List<JSONObject> left = all("giftLog", "targetId", r.myId(), "giftId", r.s("csId"), "changed", null);
                    if (left.size() < c.optInt("needNum")) {
                        throw new Fail(8108, "礼物数不足");
                    }
                    for (JSONObject g : left.subList(0, c.optInt("needNum"))) {
                        set(g, "changed", 1);
                    }
                    JSONObject o2 = add("changes", "changeId", obj("userId", r.myId(), "csId", r.s("csId"), "csName", c.optString("charmName"),
                            "name", r.s("name"), "price", c.optInt("money"), "address", r.s("address"), "state", 0, "type", 3));
                    set(o2, "orderId", o2.optString("changeId"));
                    return ok("charm", String.valueOf(r.me().optInt("charm")), "newCharm", String.valueOf(r.me().optInt("charm")),
                            "giftMoney", String.valueOf(c.optInt("money")), "income", c.optInt("money"));
                }
            }
            JSONObject item = null;
            for (Object o : list(store.run(r).getJSONArray("charmStoreList"))) {
                item = eq((JSONObject) o, "csId", r.s("csId")) ? (JSONObject) o : item;
            }
            if (item == null) {
                throw new Fail(8107, "商品不存在");
            }
            JSONObject u = r.me();
            if (u.optString("changePwd").isEmpty() || !u.optString("changePwd").equals(r.s("changePwd"))) {
                throw new Fail(8109, "兑换密码错误");
            }
            int charm = u.optInt("charm") - item.optInt("price");
            if (charm < 0) {
                throw new Fail(8108, "魅力值不足");
            }
            set(u, "charm", charm);
            JSONObject o = add("changes", "changeId", set(copy(item), "userId", r.myId(), "address", r.s("address"), "state", 0,
                    "type", 0, "remark", r.s("name")));
            set(o, "orderId", o.optString("changeId"));
            return ok("charm", String.valueOf(charm), "newCharm", String.valueOf(charm), "giftMoney", String.valueOf(item.optInt("price")), "income", 0);
        });
        fn("queryChangeGift", r -> {
            List<JSONObject> l = all("changes", "userId", r.myId());
            l.removeIf(c -> (c.optInt("type") == 3) != (r.i("changeType") == 1));
            JSONObject reply = set(page(ok(), "changeList", l, r), "myId", r.myId(), "type", r.i("type"));
            return reply.getJSONArray("changeList").length() == 0 ? set(reply, "code", 1000) : reply;
        });
        fn("delChangeInfo", r -> {
            remove("changes", c -> eq(c, "userId", r.myId()) && eq(c, "orderId", r.s("orderId")));
            return ok("orderId", r.s("orderId"));
        });
        fn("queryShanbei", r -> ok("shanbei", r.me().optInt("shanbei")));
    }

    static List<Object> list(JSONArray a) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.opt(i));
        }
        return l;
    }

    // ------------------------------------------------------------------ games

    JSONObject gameView(JSONObject g) {
        JSONObject c = copy(g);
        set(c, "createUserInfo", pub(userOf(g.optString("userId"))));
        if (!"4009".equals(g.optString("bottleType")) && !result(g, g.optString("userId")).isEmpty()) {
            // both hands are in: the game screens show them side by side ("creator_receiver")
            set(c, "content", g.optString("content") + "_" + g.optString("fgiContent"));
        }
        if (!g.optString("receiveUserId").isEmpty()) {
            set(c, "receiveUserInfo", pub(userOf(g.optString("receiveUserId"))));
        }
        return c;
    }

    /**
     * The finger game's result for userId as "win_draw_lose", or "" while a hand is missing: the
     * creator's hand (content) against the receiver's (fgiContent); 0 stone beats 1 scissors, which
     * beat 2 cloth, which beats stone.
     */
    String result(JSONObject g, String userId) {
        String a = g.optString("content");
        String b = g.optString("fgiContent");
        int beat; // 1: creator wins, 2: receiver wins, 0: a draw
        if ("4009".equals(g.optString("bottleType"))) {
            if (a.isEmpty() || b.isEmpty()) {
                return "";
            }
            int c = rounds(a + "_" + b);
            beat = c > 0 ? 1 : c < 0 ? 2 : 0;
        } else {
            if (!a.matches("[012]") || !b.matches("[012]")) {
                return "";
            }
            beat = (Integer.parseInt(b) - Integer.parseInt(a) + 3) % 3;
        }
        if (!eq(g, "userId", userId)) {
            beat = beat == 0 ? 0 : 3 - beat;
        }
        return beat == 1 ? "1_0_0" : beat == 0 ? "0_1_0" : "0_0_1";
    }

    /** Rounds of a game "a|b|c_x|y|z" (a timed game: "a_x"; 0 stone beats 1 scissors beats 2 cloth beats 0): the first side's wins minus losses. */
    static int rounds(String content) {
        String[] s = content.split("_");
        String[] a = s[0].split("\\|");
        String[] b = s[1].split("\\|");
        int n = 0;
        for (int i = 0; i < a.length; i++) {
            int d = Math.floorMod(Integer.parseInt(b[i]) - Integer.parseInt(a[i]), 3);
            n += d == 1 ? 1 : d == 2 ? -1 : 0;
        }
        return n;
    }

    /** A user's wins, draws and losses in the games of bottleType (null: all). */
    JSONObject record(String userId, String... bottleType) {
        int[] n = new int[3];
        for (JSONObject g : t("games")) {
            if ((eq(g, "userId", userId) || eq(g, "receiveUserId", userId)) && (bottleType.length == 0 || eq(g, "bottleType", bottleType[0]))) {
                String res = result(g, userId);
                for (int i = 0; i < 3 && !res.isEmpty(); i++) {
                    n[i] += Integer.parseInt(res.split("_")[i]);
                }
            }
        }
        return obj("winNum", n[0], "drawNum", n[1], "loseNum", n[2]);
    }

    private void games() {
        Fn throwGame = r -> {
            int money = r.i("money");
            if (money > r.me().optInt("shanbei") && !"4009".equals(r.p.optString("bottleType", "4016"))) {
                return fail(100010, "扇贝不足"); // the timed game's screens offer a recharge
            }
            if (money > 0) {
                addMoney(r.me(), -money);
            }
            JSONObject g = add("games", "bottleId", obj("userId", r.myId(), "receiveUserId", r.p.optString("receiveUserId", r.s("targetUserId")),
                    "bottleType", r.p.optString("bottleType", "4016"), "comeType", r.i("comeType"), "money", money,
                    "content", r.s("content"), "playNum", r.p.optString("playNum", "1"), "createState", 1, "receiveState", 0,
                    "bottleEndTime", now() + 86400000L, "gameEndTime", now() + 86400000L));
            if ("4009".equals(g.optString("bottleType"))) {
                // a guessing game waits in its challenger's notices; a challenge to a user (1002) reaches them as a game message
                add("gameNotices", "bUId", gameNotice(g, r.myId(), 0));
                if (r.i("comeType") == 1000) {
                    // thrown to the sea: it floats there under the game's id, its stake shown to who fishes it
                    t("bottles").add(obj("bottleId", g.opt("bottleId"), "bId", g.opt("bottleId"), "ubId", g.opt("bottleId"), "userId", r.myId(),
                            "bottleType", "4009", "content", g.optString("content"), "money", money, "state", 0, "createTime", g.optLong("createTime")));
                }
                if (r.i("comeType") == 1002 && !g.optString("receiveUserId").isEmpty()) {
                    pushTo(g.optString("receiveUserId"), r.me(), 1011, r.me().optString("nickName") + " 向你发起了猜拳", "id", g.optString("bottleId"));
                    pushMsg(r.me(), g.optString("receiveUserId"), 5008, "game", obj("bottleId", g.optString("bottleId"),
                            "content", g.optString("content"), "money", money, "gameState", 2, "comeType", 1002, "bottleType", "4009"));
                }
            }
            if (r.i("isFirst") == 1 && "4016".equals(g.optString("bottleType"))) {
                gameEvent(g, r.myId(), 3006); // one more round, offered to the other side
            }
            return ok("bottleId", g.optString("bottleId"), "playNum", g.optString("playNum"), "bottleEndTime", g.optLong("bottleEndTime"),
                    "createTime", g.optLong("createTime"));
        };
        fn("throwTimeGameBottle", throwGame);
        fn("throwGameBottle", throwGame);
        fn("queryTimeGameState", r -> ok("gameBottleInfo", gameView(need("games", "游戏", "bottleId", r.s("bottleId")))));
        fn("queryGameByBottleId", r -> {
            JSONObject g = need("games", "游戏", "bottleId", r.s("bottleId"));
            JSONObject n = one("gameNotices", "bottleId", r.s("bottleId"), "owner", r.myId());
            return ok("gameResultInfo", set(gameView(g), "result", result(g, r.myId()), "bUId", n == null ? g.optString("bottleId") : n.optString("bUId")));
        });
        fn("queryLastTimeGame", r -> {
            JSONObject last = null;
            for (JSONObject g : t("games")) {
                if (eq(g, "userId", r.myId()) || eq(g, "receiveUserId", r.myId())) {
                    last = g;
                }
            }
            return ok("gameBottleInfo", last == null ? null : gameView(last));
        });
        Fn update = r -> {
            JSONObject g = need("games", "游戏", "bottleId", r.s("bottleId"));
            int state = r.i("state");
            boolean creator = eq(g, "userId", r.myId());
            boolean timed = !eq(g, "bottleType", "4009"); // a guessing game is settled by gameResultNotice
            if (timed && state == 1 && !creator) {
                // taking up the challenge stakes as much as its creator did
                if (r.me().optInt("shanbei") < g.optInt("money")) {
                    return fail(100010, "扇贝不足");
                }
                addMoney(r.me(), -g.optInt("money"));
            }
            if (!creator && g.optString("receiveUserId").isEmpty()) {
                set(g, "receiveUserId", r.myId());
            }
            if (!r.s("content").isEmpty()) {
                set(g, creator ? "content" : "fgiContent", r.s("content"));
            }
            set(g, creator ? "createState" : "receiveState", state);
            if (timed && state >= 1 && state <= 4) {
                gameEvent(g, r.myId(), 3001 + state); // taken up, a hand played, left after taking it up, timed out
            }
            String res = result(g, g.optString("userId"));
            if (timed && !res.isEmpty() && !g.optBoolean("settled")) {
                // the stakes: both to the winner, each back to its side on a draw
                int m = res.equals("0_1_0") ? g.optInt("money") : 2 * g.optInt("money");
                addMoney(userOf(g.optString(res.equals("0_0_1") ? "receiveUserId" : "userId")), m);
                addMoney(userOf(g.optString("receiveUserId")), res.equals("0_1_0") ? m : 0);
                set(g, "settled", true);
            }
            for (JSONObject n : all("gameNotices", "bUId", r.s("bUId"), "owner", r.myId())) {
                set(n, "state", state == 1 ? 2 : n.optInt("state"));
            }
            JSONObject reply = ok("gameBottleInfo", gameView(g), "state", state, "playNumResult", record(r.myId()));
            return result(g, r.myId()).isEmpty() || state != 4 ? reply : set(reply, "code", 100010);
        };
        fn("updateTimeGameState", update);
        fn("updateGameState", update);
        fn("queryPlayNumResult", r -> set(ok(), "winNum", record(r.myId()).optInt("winNum"),
                "drawNum", record(r.myId()).optInt("drawNum"), "loseNum", record(r.myId()).optInt("loseNum")));
        fn("gameResultNotice", r -> {
            // content: the challenger's moves, "_", the answerer's
            JSONObject g = need("games", "游戏", "bottleId", r.s("bottleId"));
            String[] sides = r.s("content").split("_");
            if (sides.length != 2 || !g.optString("fgiContent").isEmpty() || eq(g, "userId", r.myId())) {
                throw new Fail(8107, "游戏已结束");
            }
            int money = g.optInt("money");
            addMoney(r.me(), -money);
            set(g, "receiveUserId", r.myId(), "fgiContent", sides[1], "receiveState", 2);
            int c = rounds(r.s("content"));
            JSONObject host = userOf(g.optString("userId"));
            if (c >= 0) {
                addMoney(host, c == 0 ? money : 2 * money);
            }
            if (c <= 0) {
                addMoney(r.me(), c == 0 ? money : 2 * money);
            }
            remove("gameNotices", n -> eq(n, "bottleId", g.optString("bottleId")));
            add("gameNotices", "bUId", gameNotice(g, host.optString("userId"), 1));
            add("gameNotices", "bUId", gameNotice(g, r.myId(), 2));
            // its text: the result for the challenger, as his game result screen (Game_Cq_Activity) ends
            pushMsg(r.me(), host.optString("userId"), 5011, "game", obj("bottleId", g.optString("bottleId"), "content", r.s("content"),
                    "money", money, "gameState", 6, "bottleType", "4009"), "text", c > 0 ? "你赢了" : c == 0 ? "平局" : "你输了");
            push(host.optString("userId"), g.optInt("comeType") == 1000 ? 1025 : 1011, r.me().optString("nickName") + " 玩了你的猜拳",
                    "id", g.optString("bottleId"));
            push(host.optString("userId"), 2000, r.me().optString("nickName") + " 回复了你的猜拳", "id", g.optString("bottleId"),
                    "content", r.s("content"));
            return ok();
        });
        fn("queryGameResultList", r -> {
            List<JSONObject> l = new ArrayList<>(all("gameNotices", "owner", r.myId()));
            for (JSONObject g : t("games")) {
                // a timed game's record is the game itself
                if (!eq(g, "bottleType", "4009") && (eq(g, "userId", r.myId()) || eq(g, "receiveUserId", r.myId()))) {
                    l.add(set(gameNotice(g, r.myId(), 2), "bUId", g.optString("bottleId"), "createTime", g.optLong("createTime")));
                }
            }
            l.removeIf(n -> !r.s("bottleType").isEmpty() && !eq(n, "bottleType", r.s("bottleType")));
            JSONObject rec = record(r.myId(), r.p.optString("bottleType", "4009"));
            return set(page(ok(), "gameResultList", l, r), "gameRecord",
                    rec.optInt("winNum") + "_" + rec.optInt("drawNum") + "_" + rec.optInt("loseNum"), "userId", r.myId(), "bottleType", r.s("bottleType"));
        });
        fn("queryGameTotalRecord", r -> {
            String uid = r.user("userId").optString("userId");
            return ok("totalRecord", record(uid), "moraRecord", record(uid, "4009"), "timeMoraRecord", record(uid, "4016"));
        });
    }

    /**
     * A guessing game's notice for owner (GameNotify): the other side, the full content, the result
     * for the owner (0 lose, 1 draw, 2 win) and its state (0 waiting, 1 answered and not looked at, 2 looked at);
     * the challenger is not the host (isHost 0), the answerer is.
     */
    JSONObject gameNotice(JSONObject g, String owner, int state) {
        boolean host = eq(g, "userId", owner);
        String otherId = host ? g.optString("receiveUserId") : g.optString("userId");
        JSONObject other = otherId.isEmpty() ? obj() : userOf(otherId);
        String res = result(g, owner);
        String content = g.optString("content") + (g.optString("fgiContent").isEmpty() ? "" : "_" + g.optString("fgiContent"));
        return obj("owner", owner, "userId", otherId, "nickName", other.optString("nickName"), "headImg", other.optString("headImg"),
                "bottleId", g.optString("bottleId"), "content", content, "money", g.optInt("money"), "bottleType", g.optInt("bottleType"),
                "comeType", g.optInt("comeType"), "state", state, "isHost", host ? 0 : 1,
                "result", res.isEmpty() ? "" : res.startsWith("1") ? "2" : res.startsWith("0_1") ? "1" : "0");
    }

    // ------------------------------------------------------------------ red packets, tasks, skins, meeting, phone booth

    JSONObject redView(JSONObject b) {
        return obj("bottleId", b.optString("bottleId"), "money", String.valueOf(b.optInt("money")), "totalNum", String.valueOf(b.optInt("totalNum")),
                "openNum", String.valueOf(all("redOpen", "bottleId", b.optString("bottleId")).size()), "content", b.optString("content"),
                "createTime", b.optLong("createTime"), "redType", b.optInt("redType"), "userInfo", pub(userOf(b.optString("userId"))));
    }

    private void money() {
        fn("addMsgRed", r -> {
            int money = r.i("money");
            addMoney(r.me(), -money);
            JSONObject b = add("bottles", "bottleId", obj("userId", r.myId(), "bottleType", "4012", "content", r.s("content"),
                    "money", money, "totalNum", 1, "receiverId", r.s("receiverId"), "state", 2, "redType", 1));
            return ok("bottleId", b.optString("bottleId"));
        });
        fn("openRedBottle", r -> {
            JSONObject b = need("bottles", "红包", "bottleId", r.s("bottleId"));
            List<JSONObject> opened = all("redOpen", "bottleId", r.s("bottleId"));
            if (one("redOpen", "bottleId", r.s("bottleId"), "userId", r.myId()) != null) {
                return fail(8101, "你已经领过这个红包了");
            }
            int total = Math.max(1, b.optInt("totalNum"));
            if (opened.size() >= total) {
                return fail(8003, "红包已被领完");
            }
            if (now() - b.optLong("createTime") > 86400000L) {
                return fail(8104, "红包已过期");
            }
            int left = b.optInt("money");
            for (JSONObject o : opened) {
                left -= o.optInt("money");
            }
            int got = opened.size() == total - 1 ? left : Math.max(1, left / (total - opened.size()));
            add("redOpen", "flagId", obj("bottleId", r.s("bottleId"), "userId", r.myId(), "money", got));
            if (opened.size() + 1 == total) {
                set(b, "state", 2);
            }
            addMoney(r.me(), got);
            if (b.optInt("redType") != 1) { // a chat packet's opener messages its sender himself (FishingRedEnvolopeBottleActivity)
                pushMsg(r.me(), b.optString("userId"), 5013, "bottle", set(bottleView(b, r), "redPacketTargetUser", pub(r.me())));
            }
            pushTo(b.optString("userId"), r.me(), 1022, r.me().optString("nickName") + " 领取了你的红包", "id", r.s("bottleId"));
            return ok("bottleInfo", set(bottleView(b, r), "money", got, "openNum", opened.size() + 1));
        });
        fn("queryMsgRed", r -> {
            JSONObject b = need("bottles", "红包", "bottleId", r.s("bottleId"));
            // 1: opened by the asker or all taken, 2: expired after a day, 0: still to open
            boolean open = one("redOpen", "bottleId", r.s("bottleId"), "userId", r.myId()) != null
                    || all("redOpen", "bottleId", r.s("bottleId")).size() >= Math.max(1, b.optInt("totalNum"));
            int state = open ? 1 : now() - b.optLong("createTime") > 86400000L ? 2 : 0;
            return ok("redBottleInfo", bottleView(b, r), "msgRedState", state);
        });
        fn("queryRedBottleInfo", r -> {
            List<JSONObject> l = new ArrayList<>();
            // who opened the packet bottleId, in the order they opened it: those after the id last shown
            for (JSONObject o : all("redOpen", "bottleId", r.s("bottleId"))) {
                if (o.optLong("flagId") <= r.p.optLong("id") || l.size() >= (r.i("pageNum") > 0 ? r.i("pageNum") : 20)) {
                    continue;
                }
                l.add(set(pub(userOf(o.optString("userId"))), "money", o.optInt("money"), "openTime", o.optLong("createTime"),
                        "id", o.optString("flagId")));
            }
            return ok("userList", l);
        });
        Fn sent = r -> {
            List<JSONObject> mine = new ArrayList<>();
            int total = 0;
            for (JSONObject b : all("bottles", "userId", r.myId())) {
                if (b.optInt("money") > 0) {
                    mine.add(obj("flagId", b.optString("bottleId"), "bottleInfo", redView(b), "createTime", b.optLong("createTime")));
                    total += b.optInt("money");
                }
            }
            JSONObject reply = page(ok("redBottleInfo", obj("headImg", r.me().optString("headImg"), "totalMoney", String.valueOf(total),
                    "redBottleNum", String.valueOf(mine.size()))), "redBottleList", mine, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        };
        fn("queryMySendRedBottle", sent);
        fn("queryMoreMySendRedBottle", sent);
        Fn got = r -> {
            List<JSONObject> mine = new ArrayList<>();
            int total = 0;
            for (JSONObject o : all("redOpen", "userId", r.myId())) {
                JSONObject b = one("bottles", "bottleId", o.optString("bottleId"));
                if (b != null) {
                    mine.add(obj("bottleInfo", redView(b), "getTime", o.optLong("createTime"), "createTime", o.optLong("createTime"),
                            "money", String.valueOf(o.optInt("money")), "userInfo", pub(userOf(b.optString("userId"))), "flagId", o.optLong("flagId")));
                    total += o.optInt("money");
                }
            }
            JSONObject reply = page(ok("redBottleInfo", obj("headImg", r.me().optString("headImg"), "totalMoney", String.valueOf(total),
                    "redBottleNum", String.valueOf(mine.size()))), "redBottleList", mine, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        };
        fn("queryMyGetRedBottle", got);
        fn("queryMoreMyGetRedBottle", got);
        fn("queryRedBottleMsg", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject b : all("bottles", "userId", r.myId())) {
                for (JSONObject o : all("redOpen", "bottleId", b.optString("bottleId"))) {
                    // type 1001: a packet of mine opened by another (NotifyAdapter); state 0, as 1 deletes the notice
                    l.add(obj("msgId", o.optString("flagId"), "type", 1001, "state", 0, "money", o.optInt("money"), "getTime", o.optLong("createTime"),
                            "createTime", o.optLong("createTime"), "bottleInfo", redView(b), "userInfo", pub(userOf(o.optString("userId")))));
                }
            }
            return set(page(ok(), "msgList", l, r), "myId", r.myId(), "type", r.i("type"));
        });
        // daily sign-in and tasks
        fn("querySignInData", r -> {
            List<JSONObject> days = all("signIns", "userId", r.myId());
            List<JSONObject> prizes = new ArrayList<>();
            for (String[] p : PRIZES) {
                prizes.add(obj("prizeId", p[0], "name", p[1], "type", p[2], "picUrl", base + "files/prize" + p[0]));
            }
            return ok("prizeList", prizes, "signLogInfo", obj("times", days.size(),
                    "signTime", days.isEmpty() ? 0 : days.get(days.size() - 1).optLong("createTime")));
        });
        fn("querySignAppear", r -> {
            List<JSONObject> days = all("signIns", "userId", r.myId());
            boolean today = !days.isEmpty() && days.get(days.size() - 1).optLong("createTime") / 86400000L == now() / 86400000L;
            return ok("isAppeared", today ? 1 : 0);
        });
        fn("getSignPrize", r -> {
            if (fns.get("querySignAppear").run(r).optInt("isAppeared") == 1) {
                return fail(8005, "今天已经签到过了");
            }
            String[] p = PRIZES[random.nextInt(PRIZES.length)];
            add("signIns", "id", obj("userId", r.myId(), "prizeId", p[0]));
            addMoney(r.me(), Integer.parseInt(p[3]));
            if ("2".equals(p[2])) {
                set(r.me(), "isVIP", 1);
                push(r.myId(), 1006, "签到获得" + p[1]);
            }
            return ok("prizeInfo", obj("prizeId", p[0], "name", p[1], "type", p[2]));
        });
        fn("queryTaskList", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (String[] tk : TASKS) {
                boolean done = one("tasks", "userId", r.myId(), "type", tk[0]) != null;
                l.add(obj("taskId", tk[0], "type", tk[0], "taskName", tk[1], "shanbei", Integer.parseInt(tk[2]), "state", done ? 1 : 0));
            }
            return ok("taskList", l);
        });
        fn("doTask", r -> {
            String type = r.s("type");
            int reward = 0;
            for (String[] tk : TASKS) {
                reward = tk[0].equals(type) ? Integer.parseInt(tk[2]) : reward;
            }
            boolean done = "stask1002".equals(type) ? !all("bottles", "userId", r.myId()).isEmpty()
                    : "stask1003".equals(type) ? !all("secrets", "userId", r.myId()).isEmpty()
                    : !"stask1001".equals(type) || !r.me().optString("headImg").isEmpty() && !r.me().optString("descript").isEmpty();
            if (!done) {
                throw new Fail(8114, "任务还没有完成");
            }
            if (reward > 0 && one("tasks", "userId", r.myId(), "type", type) == null) {
                add("tasks", "id", obj("userId", r.myId(), "type", type));
                addMoney(r.me(), reward);
            } else {
                reward = 0;
            }
            return ok("shanbei", String.valueOf(r.me().optInt("shanbei")), "taskShanbei", reward);
        });
        // skins
        fn("querySkinList", r -> {
            List<JSONObject> l = new ArrayList<>();
            // id, name, scallops, type (0 free, 1 VIP, 2 bought, 3 the system's own)
            for (String[] s : new String[][] {{"1", "海洋", "0", "3"}, {"2", "星空", "50", "2"}, {"3", "沙滩", "80", "2"}, {"4", "极光", "0", "1"}}) {
                // each skin's package: the one the build makes from stubs/skin
                files.computeIfAbsent("skin" + s[0] + ".apk", k -> skinPackage());
                JSONObject mine = one("skins", "userId", r.myId(), "skinId", s[0]);
                l.add(obj("skinId", s[0], "name", s[1], "descript", s[1] + "皮肤", "money", Integer.parseInt(s[2]), "type", Integer.parseInt(s[3]),
                        "shortPic", base + "files/skin" + s[0], "url", base + "files/skin" + s[0] + ".apk",
                        "picList", new JSONArray().put(base + "files/skin" + s[0]), "isUsed", mine == null ? 0 : mine.optInt("isUsed"), "updateTime", now()));
            }
            return ok("skinList", l);
        });
        fn("queryMySkin", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (Object o : list(fns.get("querySkinList").run(r).getJSONArray("skinList"))) {
                JSONObject skin = (JSONObject) o;
                if (skin.optInt("type") == 3 || one("skins", "userId", r.myId(), "skinId", skin.optString("skinId")) != null) {
                    l.add(skin);
                }
            }
            return ok("skinList", l);
        });
        fn("buySkin", r -> {
            JSONObject skin = null;
            for (Object o : list(fns.get("querySkinList").run(r).getJSONArray("skinList"))) {
                skin = eq((JSONObject) o, "skinId", r.s("skinId")) ? (JSONObject) o : skin;
            }
            if (skin == null) {
                throw new Fail(8109, "皮肤不存在");
            }
            if (skin.optInt("type") == 1 && r.me().optInt("isVIP") != 1) {
                throw new Fail(8113, "VIP专属皮肤");
            }
            if (one("skins", "userId", r.myId(), "skinId", r.s("skinId")) == null) {
                addMoney(r.me(), skin.optInt("type") == 2 ? -skin.optInt("money") : 0);
                add("skins", "id", obj("userId", r.myId(), "skinId", r.s("skinId"), "isUsed", 0));
            }
            fns.get("useSkin").run(r); // the app puts a skin it bought in use
            return ok("shanbei", r.me().optInt("shanbei"));
        });
        fn("useSkin", r -> {
            for (JSONObject s : all("skins", "userId", r.myId())) {
                set(s, "isUsed", eq(s, "skinId", r.s("skinId")) ? 1 : 0);
            }
            need("skins", "皮肤", "userId", r.myId(), "skinId", r.s("skinId"));
            return ok();
        });
        fn("deleteSkin", r -> {
            remove("skins", s -> eq(s, "userId", r.myId()) && eq(s, "skinId", r.s("skinId")));
            return ok();
        });
        // meeting: users who liked each other's bottle
        fn("metLove", r -> {
            add("metLove", "flagId", obj("userId", r.myId(), "toUserId", r.s("toUserId"), "bottleId", r.s("bottleId")));
            pushTo(r.s("toUserId"), r.me(), 1023, r.me().optString("nickName") + " 喜欢了你", "id", r.myId());
            pushTo(r.s("toUserId"), r.me(), 1027, r.me().optString("nickName") + " 喜欢了你", "id", r.myId());
            return ok();
        });
        fn("deleteMetLove", r -> {
            remove("metLove", m -> eq(m, "flagId", r.s("flagId")) && (eq(m, "userId", r.myId()) || eq(m, "toUserId", r.myId())));
            return ok();
        });
        fn("queryMetLove", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : all("metLove", "toUserId", r.myId())) {
                JSONObject u = userOf(m.optString("userId"));
                l.add(set(pub(u), "flagId", m.optLong("flagId"), "bottleId", m.optString("bottleId"), "loveTime", m.optLong("createTime"),
                        "createTime", m.optLong("createTime"), "loveType", "1"));
            }
            JSONObject reply = page(ok(), "metLoveList", l, r);
            return set(reply, "isMore", String.valueOf(reply.optInt("isMore")));
        });
        fn("giveMetGift", r -> {
            int price = 100; // the meeting screens' GIFT_PRICE
            addMoney(r.me(), -price);
            JSONObject to = userOf(r.s("toUserId"));
            set(to, "charm", to.optInt("charm") + 1);
            giftLog(gift("1"), r.myId(), r.s("toUserId"), r.s("bottleId"));
            pushTo(r.s("toUserId"), r.me(), 1027, r.me().optString("nickName") + " 送给你一个礼物", "id", r.myId());
            return ok("shanbei", r.me().optInt("shanbei"));
        });
        fn("getEncounter", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : t("users")) {
                if (!eq(u, "userId", r.myId()) && u.optInt("encounterFlag") == 1) {
                    l.add(u);
                }
            }
            if (l.isEmpty()) {
                return fail(8110, "暂时没有可以匹配的人");
            }
            JSONObject u = l.get(random.nextInt(l.size()));
            return ok("userInfo", pub(u), "userId", u.optString("userId"), "sipId", u.optString("userId"));
        });
        fn("setEncounterFlag", r -> {
            set(r.me(), "encounterFlag", r.p.optInt("flag", r.i("type")));
            return ok("flag", r.me().optInt("encounterFlag"));
        });
        // telephone booth
        Fn booth = r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : t("users")) {
                String sex = u.optString("identityType");
                boolean show = (r.i("selectMan") == 0 && r.i("selectWoman") == 0) || (r.i("selectMan") == 1 && sex.equals("2006"))
                        || (r.i("selectWoman") == 1 && sex.equals("2007"));
                if (show && !u.optString("signVoice").isEmpty() && (r.i("free") == 0 || u.optInt("callPrice") == 0)) {
                    l.add(obj("signVoice", u.optString("signVoice"), "signVoiceTime", u.optInt("signVoiceTime"), "price", u.optInt("callPrice"),
                            "userInfo", pub(u), "createTime", u.optLong("createTime")));
                }
            }
            r.p.put("pageIndex", r.i("page"));
            return page(ok(), "list", l, r);
        };
        fn("getChargeUserList", booth);
        fn("queryBalance", r -> {
            int income = 0;
            for (JSONObject c : all("calls", "toUserId", r.myId())) {
                income += c.optInt("toUserIncome");
            }
            return ok("balance", r.me().optInt("shanbei"), "income", income);
        });
        fn("getIncomeWithdrawRole", r -> ok("role", "收益满100扇贝可提现"));
        fn("getUserCost", r -> {
            JSONObject u = r.me();
            // income and pay: all time, this month, today (by the calls' createTime)
            int[] income = new int[3];
            int[] pay = new int[3];
            long[] since = {0, thisMonth(), today()};
            for (JSONObject c : t("calls")) {
                for (int i = 0; i < since.length; i++) {
                    boolean in = c.optLong("createTime") >= since[i];
                    income[i] += in && eq(c, "toUserId", r.myId()) ? c.optInt("toUserIncome") : 0;
                    pay[i] += in && eq(c, "fromUserId", r.myId()) ? c.optInt("fromUserPay") : 0;
                }
            }
            return ok("costIncome", obj("income", income[0], "monthIncome", income[1], "price", u.optInt("callPrice"), "todayIncome", income[2],
                    "totalIncome", income[0], "signVoice", u.optString("signVoice"), "signVoiceTime", u.optInt("signVoiceTime")),
                    "costPay", obj("balance", u.optInt("shanbei"), "monthPay", pay[1], "todayPay", pay[2]),
                    "priceList", new JSONArray().put(0).put(100).put(200).put(500), "authState", u.optInt("authState"));
        });
        fn("getCurrentBill", r -> {
            JSONObject c = null;
            for (JSONObject o : t("calls")) {
                c = eq(o, "fromUserId", r.myId()) || eq(o, "toUserId", r.myId()) ? o : c;
            }
            return c == null ? fail(8111, "没有通话记录") : set(ok(), "cost", c.optInt("cost"), "duration", c.optInt("duration"),
                    "fromUserId", c.optString("fromUserId"), "toUserId", c.optString("toUserId"), "fromUserPay", c.optInt("fromUserPay"),
                    "toUserIncome", c.optInt("toUserIncome"), "fromUserBalance", userOf(c.optString("fromUserId")).optInt("shanbei"));
        });
        fn("getBill", r -> {
            List<JSONObject> l = new ArrayList<>();
            // statist 0: today's calls, 1: this month's, 2: all (the days and months getUserCost sums)
            long since = r.i("statist") == 0 ? today() : r.i("statist") == 1 ? thisMonth() : 0;
            for (JSONObject c : t("calls")) {
                // type 0: my income, 1: what I paid
                if (eq(c, r.i("type") == 1 ? "fromUserId" : "toUserId", r.myId()) && c.optLong("createTime") >= since) {
                    l.add(set(copy(c), "fromUserInfo", pub(userOf(c.optString("fromUserId"))), "toUserInfo", pub(userOf(c.optString("toUserId")))));
                }
            }
            r.p.put("pageIndex", r.i("page"));
            return page(ok(), "list", l, r);
        });
        // the SIP server's report of a confirmed call that ended (a plain post, see ApiServer), start and end in ms:
        // the caller pays the callee's price per started minute; a meeting call between a man and a woman, the man
        // pays the meeting price per started minute past the free time (queryVIPConstantData), unless she liked him
        // (setLoveUser) within the free time, its first seconds after "connected", the call's server time when it
        // was confirmed; other meeting calls nothing.
        // No more than the payer has (the call screen says the call is hung up when the balance is used up).
        // A meeting call also leaves a meeting bottle (4007) of each side in the sea, for the other side alone.
        fn("sip/callEnded", r -> {
            JSONObject from = userOf(r.s("fromUserId"));
            JSONObject to = userOf(r.s("toUserId"));
            int duration = (int) ((r.p.optLong("end") - r.p.optLong("start")) / 1000);
            int free = 0;
            int price = to.optInt("callPrice");
            if (r.i("callType") == 0) {
                for (JSONObject[] side : new JSONObject[][] {{from, to}, {to, from}}) {
                    JSONObject b = add("bottles", "bottleId", obj("userId", side[0].optString("userId"), "bottleType", "4007",
                            "content", "", "contentType", "5001", "state", 0, "forUserId", side[1].optString("userId")));
                    set(b, "bId", b.optString("bottleId"), "ubId", b.optString("bottleId"));
                }
                boolean man = eq(from, "identityType", "2006");
                if (man == eq(to, "identityType", "2006")) {
                    return ok();
                }
                JSONObject d = fns.get("queryVIPConstantData").run(r).getJSONObject("dataValue");
                free = Math.min(duration, d.optInt("encounterFreeTime"));
                price = d.optInt("encounterPrice");
                if (!man) {
                    JSONObject w = from;
                    from = to;
                    to = w;
                }
                long connected = r.p.optLong("connected");
                for (JSONObject like : all("callLoves", "userId", to.optString("userId"), "targeterId", from.optString("userId"), "loveTag", 1)) {
                    long at = like.optLong("createTime") - connected;
                    free = at >= 0 && at <= d.optInt("encounterFreeTime") * 1000L ? duration : free;
                }
            }
            int cost = Math.min((duration - free + 59) / 60 * price, from.optInt("shanbei"));
            addMoney(from, -cost);
            add("calls", "callId", obj("fromUserId", from.optString("userId"), "toUserId", to.optString("userId"), "callType",
                    r.i("callType") == 0 ? 0 : 1, "duration", duration, "freeDuration", free, "payDuration", duration - free, "cost", cost,
                    "fromUserPay", cost, "toUserIncome", cost));
            return ok();
        });
        fn("setLoveUser", r -> {
            add("callLoves", "id", obj("userId", r.myId(), "targeterId", r.s("targeterId"), "loveTag", r.s("loveTag"), "callType", r.s("callType")));
            // a like (loveTag 1) tells the liked user in the call, and a like each way makes them friends; a dislike is only stored
            if (r.i("loveTag") == 1) {
                pushTo(r.s("targeterId"), r.me(), 1027, r.me().optString("nickName") + " 喜欢了你", "id", r.myId());
                if (one("callLoves", "userId", r.s("targeterId"), "targeterId", r.myId(), "loveTag", 1) != null) {
                    follow(r.myId(), r.s("targeterId"));
                    follow(r.s("targeterId"), r.myId());
                }
            }
            return ok();
        });
        fn("setCallPrice", r -> {
            set(r.me(), "callPrice", r.i("price"));
            return ok("price", r.i("price"));
        });
        fn("getRandArticle", r -> {
            String[] texts = {"春眠不觉晓，处处闻啼鸟。", "白日依山尽，黄河入海流。", "床前明月光，疑是地上霜。"};
            int i = random.nextInt(texts.length);
            return ok("articleId", String.valueOf(i + 1), "articleContent", texts[i]);
        });
        fn("setAuthVoice", r -> {
            set(r.me(), "authVoice", r.s("authVoice"), "authState", 1);
            push(r.myId(), 1029, "通话认证已提交，正在审核");
            return ok();
        });
        fn("setSignVoice", r -> {
            set(r.me(), "signVoice", r.s("signVoice"), "signVoiceTime", r.i("signVoiceTime"));
            return ok();
        });
    }

    /** The skin package the build makes with aapt from stubs/skin (skin.apk on the test class path). */
    static byte[] skinPackage() {
        try (java.io.InputStream in = Api.class.getResourceAsStream("/skin.apk")) {
            return ApiServer.readAll(in);
        } catch (Exception e) {
            throw new IllegalStateException("no skin.apk: build/android-libs.sh makes it", e);
        }
    }

    /** The eight sign-in prizes: id, name, type (1 scallops, 2 VIP, 4 nothing), scallops. */
    static final String[][] PRIZES = {{"1", "5扇贝", "1", "5"}, {"2", "10扇贝", "1", "10"}, {"3", "20扇贝", "1", "20"},
            {"4", "50扇贝", "1", "50"}, {"5", "谢谢参与", "4", "0"}, {"6", "2扇贝", "1", "2"}, {"7", "VIP一天", "2", "0"},
            {"8", "100扇贝", "1", "100"}};

    /** Tasks: type (stask1002, the first bottle thrown, is the one the bottle editors claim), name, scallops. */
    static final String[][] TASKS = {{"stask1002", "扔一个瓶子", "5"}, {"stask1004", "分享一次", "10"}, {"stask1001", "完善资料", "10"},
            {"stask1003", "发一个秘密", "5"}};
}
