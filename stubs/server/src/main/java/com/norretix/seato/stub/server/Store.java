/*
 * Stand-in for the app's backend, which can't be had here: its in-memory state, the plain
 * reference data seeded once, and the helpers the routes share.
 */
package com.norretix.seato.stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {

    /** A record: JSON keys as the app's entities name them; keys starting with "_" stay inside. */
    static final class Rec extends LinkedHashMap<String, Object> {
        Rec() {
        }

        Rec(Map<String, ?> from) {
            super(from);
        }

        String s(String k) {
            return String.valueOf(get(k));
        }

        int n(String k) {
            return num(get(k));
        }

        /** A time in seconds. */
        long sec(String k) {
            return dec(get(k)).longValue();
        }
    }

    /** A signed-up user; the rest of a user's data sits in the tables under "_uid". */
    static final class User {
        String id, mobile, name, avatar = "", payPwd = "", wx = "", wxNick = "", qq = "", qqNick = "";
        BigDecimal balance = BigDecimal.ZERO;
        boolean resetPayPwd, lotteryShown;
    }

    /** Seconds at start; the seeded sale windows and sail dates are set relative to it. */
    final long t0 = System.currentTimeMillis() / 1000;
    final String base;
    final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String[]> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final Map<String, String> flashTokens = new HashMap<>();
    final Map<String, List<Rec>> tables = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Rec version = new Rec();
    private int seq = 1000;

    Store(String base) {
        this.base = base;
        seed();
    }

    // ---- generic records ------------------------------------------------------------------

    static Rec m(Object... kv) {
        Rec map = new Rec();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    List<Rec> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Adds a record with a fresh "id" unless kv names one. */
    Rec add(String table, Object... kv) {
        Rec r = m("id", nextId());
        r.putAll(m(kv));
        t(table).add(r);
        return r;
    }

    Rec find(String table, String key, Object value) {
        for (Rec r : t(table)) if (String.valueOf(r.get(key)).equals(String.valueOf(value))) return r;
        return null;
    }

    List<Rec> where(String table, String key, Object value) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : t(table)) if (String.valueOf(r.get(key)).equals(String.valueOf(value))) out.add(r);
        return out;
    }

    List<Rec> mine(String table, User u) {
        return where(table, "_uid", u.id);
    }

    /** The user's record with that key, or the "unknown id" failure. */
    Rec mineBy(String table, User u, String key, String value) {
        for (Rec r : mine(table, u)) if (String.valueOf(r.get(key)).equals(value)) return r;
        throw new SeatoServer.Fail(40004, "记录不存在");
    }

    static String[] ids(String joined) {
        return joined == null || joined.trim().isEmpty() ? new String[0] : joined.trim().split("[,_;|\\s]+");
    }

    /** Deletes the user's records whose id is in the joined list; answers how many went. */
    int removeMine(String table, User u, String joined) {
        int n = 0;
        for (String id : ids(joined)) n += t(table).remove(mineBy(table, u, "id", id)) ? 1 : 0;
        if (n == 0) throw new SeatoServer.Fail(10000, "请选择要删除的记录");
        return n;
    }

    /** ListEntity: {list, page, count_page, total}, honouring page and page_size. */
    static Rec page(List<?> all, SeatoServer.Req r) {
        int size = Math.max(1, r.i("page_size", 10));
        int page = Math.max(1, r.i("page", 1));
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (page - 1) * size);
        return m("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))),
                "page", page, "count_page", pages, "total", all.size());
    }

    static Rec all(List<?> list) {
        return m("list", list, "page", 1, "count_page", 1, "total", list.size());
    }

    // ---- money and time -------------------------------------------------------------------

    static BigDecimal dec(Object o) {
        try {
            return new BigDecimal(String.valueOf(o).trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static int num(Object o) {
        return dec(o).intValue();
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long sec, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }

    String stamp() {
        return fmt(now(), "yyyy-MM-dd HH:mm:ss");
    }

    static String week(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000);
        return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : base + (path.startsWith("/") ? path.substring(1) : path);
    }

    String orderCode(String prefix) {
        return prefix + fmt(now(), "yyyyMMdd") + nextId();
    }

    // ---- users, tokens and SMS codes ------------------------------------------------------

    static boolean isMobile(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    User register(String mobile) {
        User u = new User();
        u.id = nextId();
        u.mobile = mobile;
        u.name = "用户" + mobile.substring(mobile.length() - 4);
        users.put(mobile, u);
        return u;
    }

    String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    /** LoginEntity; the mobile goes out under both names, mobile and telephone. */
    Rec login(User u) {
        return m("token", issueToken(u), "mobile", u.mobile, "telephone", u.mobile, "name", u.name, "avatar", u.avatar);
    }

    String sendCode(String mobile) {
        if (!isMobile(mobile)) throw new SeatoServer.Fail(10000, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
        lastSms.put(mobile, code);
        System.out.println("[seato-server] SMS code for " + mobile + ": " + code);
        System.out.flush();
        return code;
    }

    /** A code is good once, for ten minutes, for the mobile it was sent to. */
    void checkCode(String mobile, String code) {
        String[] issued = sms.get(mobile);
        if (issued == null || !issued[0].equals(code) || Long.parseLong(issued[1]) < System.currentTimeMillis()) {
            throw new SeatoServer.Fail(10002, "验证码错误");
        }
        sms.remove(mobile);
    }

    void checkPayPwd(User u, String password) {
        if (u.payPwd.isEmpty()) throw new SeatoServer.Fail(10005, "请先设置支付密码");
        if (!u.payPwd.equals(password)) throw new SeatoServer.Fail(10003, "支付密码错误");
    }

    // ---- messages, balance records, red packets ---------------------------------------------

    static final String[] MESSAGE_TYPES = {"", "订单消息", "订单消息", "订单消息", "退款消息", "改单消息", "钱包消息",
            "订单消息", "钱包消息", "司机消息", "", "司机消息", "集卡消息", "", "", "集卡消息"};

    void message(User u, int type, String content, String relationName, String relationId) {
        String typeName = MESSAGE_TYPES[type];
        add("messages", "_uid", u.id, "type", type, "typeName", typeName, "type_name", typeName,
                "content", content, "relationName", relationName, "relation_name", relationName,
                "relationId", relationId, "relation_id", relationId, "isRead", 0, "is_read", 0,
                "createAt", stamp(), "create_at", stamp(), "created_at", stamp());
    }

    /** A message about an order: its code is both the link text and the link. */
    void message(User u, int type, String content, String orderCode) {
        message(u, type, content, orderCode, orderCode);
    }

    /** Moves money on the balance and writes the record; plus 1 means money in. */
    void move(User u, String orderCode, String name, int type, int plus, BigDecimal amount, String remark, int status) {
        u.balance = plus == 1 ? u.balance.add(amount) : u.balance.subtract(amount);
        add("records", "_uid", u.id, "order_code", orderCode, "name", name, "type", type, "plus", plus,
                "money", money(amount), "remark", remark, "status", status, "finish_at", stamp());
    }

    boolean usable(Rec packet) {
        return "0".equals(packet.s("_used")) && packet.sec("_end") > now();
    }

    /** Checks the chosen red packets ("3_7") belong to the user and can be used; answers their sum. */
    List<Rec> packets(User u, String joined) {
        List<Rec> out = new ArrayList<>();
        for (String id : ids(joined)) {
            Rec p = mineBy("redPackets", u, "id", id);
            if (!usable(p)) throw new SeatoServer.Fail(10006, "红包不可用");
            out.add(p);
        }
        return out;
    }

    static BigDecimal sum(List<Rec> packets) {
        BigDecimal s = BigDecimal.ZERO;
        for (Rec p : packets) s = s.add(dec(p.get("price")));
        return s;
    }

    Rec redPacketView(Rec p) {
        Rec v = new Rec(p);
        v.put("is_expire", usable(p) ? 1 : 2);
        return v;
    }

    // ---- areas ----------------------------------------------------------------------------

    /** The area and its parents, keyed by level: 1 province, 2 city, 3 district, 4 street. */
    Map<Integer, Rec> areaChain(String id) {
        Map<Integer, Rec> chain = new HashMap<>();
        Rec a = find("areas", "id", id);
        if (a == null) throw new SeatoServer.Fail(40004, "地区不存在");
        for (; a != null; a = find("areas", "id", a.get("_pid"))) chain.put(a.n("level"), a);
        return chain;
    }

    /** Puts prefix+"province_id", …"province_name" … down to the street for an area id. */
    void putArea(Rec target, String prefix, String areaId, int deepest) {
        Map<Integer, Rec> chain = areaChain(areaId);
        String[] levels = {"province", "city", "dist", "street"};
        for (int level = 1; level <= deepest; level++) {
            Rec a = chain.get(level);
            target.put(prefix + levels[level - 1] + "_id", a == null ? "" : a.get("id"));
            target.put(prefix + levels[level - 1] + "_name", a == null ? "" : a.get("name"));
        }
    }

    // ---- reference data, seeded once --------------------------------------------------------

    static final String IMAGE = "uploads/seed/image.png";
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private void seed() {
        files.put(IMAGE, java.util.Base64.getDecoder().decode(PNG));
        files.put("uploads/app/seato-1.0.1.apk", "stand-in package".getBytes());
        // ports: id, name, latitude, longitude; port areas: id, port, name; yards: id, area, name
        for (String[] p : new String[][]{{"1", "青岛港", "36.07", "120.38"}, {"2", "上海港", "31.23", "121.47"},
                {"3", "宁波港", "29.87", "121.55"}, {"4", "天津港", "38.98", "117.75"}}) {
            add("ports", "id", p[0], "name", p[1], "_lat", p[2], "_lng", p[3]);
        }
        for (String[] a : new String[][]{{"101", "1", "前湾港区"}, {"102", "1", "董家口港区"}, {"201", "2", "洋山港区"},
                {"202", "2", "外高桥港区"}, {"301", "3", "北仑港区"}, {"401", "4", "东疆港区"}}) {
            add("portAreas", "id", a[0], "_port", a[1], "name", a[2]);
        }
        for (String[] y : new String[][]{{"1001", "101", "前湾一号堆场"}, {"1002", "101", "前湾二号堆场"}, {"1003", "102", "董家口堆场"},
                {"2001", "201", "洋山堆场"}, {"2002", "202", "外高桥堆场"}, {"3001", "301", "北仑堆场"}, {"4001", "401", "东疆堆场"}}) {
            add("yards", "id", y[0], "_area", y[1], "name", y[2]);
        }
        // categories: id, parent, name, english
        for (String[] c : new String[][]{{"14", "13", "功能建议", "Suggestion"}, {"15", "13", "订单问题", "Order"},
                {"16", "13", "支付问题", "Payment"}, {"17", "13", "其他", "Other"},
                {"27", "26", "提箱", "Pick up"}, {"28", "26", "装货", "Loading"}, {"29", "26", "落箱", "Drop off"},
                {"35", "34", "司机迟到", "Driver late"}, {"36", "34", "联系不上司机", "Driver unreachable"},
                {"37", "34", "计划有变", "Plan changed"}, {"38", "34", "其他", "Other"},
                {"2", "40", "20GP", "20GP"}, {"42", "40", "40GP", "40GP"}, {"43", "40", "40HQ", "40HQ"},
                {"51", "50", "文件费", "DOC"}, {"52", "50", "码头操作费", "THC"}, {"53", "50", "燃油附加费", "BAF"}}) {
            add("categories", "id", c[0], "_pid", c[1], "name", c[2], "english", c[3], "image", url(IMAGE));
        }
        // areas: id, parent, name, short, level, open to street
        for (String[] a : new String[][]{{"370000", "0", "山东省", "鲁", "1", "0"}, {"370200", "370000", "青岛市", "青岛", "2", "0"},
                {"370211", "370200", "黄岛区", "黄岛", "3", "1"}, {"370211001", "370211", "薛家岛街道", "薛家岛", "4", "0"},
                {"370211002", "370211", "长江路街道", "长江路", "4", "0"}, {"370202", "370200", "市南区", "市南", "3", "1"},
                {"370202001", "370202", "八大关街道", "八大关", "4", "0"}, {"310000", "0", "上海市", "沪", "1", "0"},
                {"310100", "310000", "上海市", "上海", "2", "0"}, {"310115", "310100", "浦东新区", "浦东", "3", "1"},
                {"310115001", "310115", "陆家嘴街道", "陆家嘴", "4", "0"}, {"310115002", "310115", "洋泾街道", "洋泾", "4", "0"},
                {"120000", "0", "天津市", "津", "1", "0"}, {"120100", "120000", "天津市", "天津", "2", "0"},
                {"120116", "120100", "滨海新区", "滨海", "3", "0"}}) {
            add("areas", "id", a[0], "_pid", a[1], "name", a[2], "short", a[3], "level", Integer.valueOf(a[4]), "is_open_street", Integer.valueOf(a[5]));
        }
        for (String[] b : new String[][]{{"1", "中国工商银行", "ICBC"}, {"2", "中国建设银行", "CCB"}, {"3", "中国银行", "BOC"}, {"4", "招商银行", "CMB"}}) {
            add("banks", "id", b[0], "name", b[1], "code", b[2]);
        }
        // articles (circles): id, ports ("" = all), title, body
        String[][] articles = {{"1", "", "服务条款与隐私政策", "使用本应用即表示同意本条款。"},
                {"2", "1", "青岛港本周作业通知", "前湾港区本周正常作业。"}, {"3", "2", "上海港舱位行情", "本周洋山港舱位充足。"},
                {"4", "", "集卡叫车使用指南", "选择地址、堆场和箱型后即可叫车。"}, {"5", "", "钱包与红包说明", "红包可在支付时抵扣。"}};
        for (String[] a : articles) {
            add("articles", "id", Integer.valueOf(a[0]), "type", 3, "url", "", "ad_name", a[2], "relation_id", a[0], "img", url(IMAGE),
                    "created_at", fmt(t0 - 86400L * Integer.parseInt(a[0]), "yyyy-MM-dd HH:mm:ss"), "_ports", a[1], "_body", a[3]);
        }
        // banners: id, position (ad_id), ports, type, relation id; type 2 opens url, 3 an article,
        // 4 a shipping space, 5 a special truck line
        for (String[] b : new String[][]{{"1", "1", "", "3", "4"}, {"2", "1", "", "4", "1"}, {"3", "1", "1", "5", "1"},
                {"4", "1", "2", "2", ""}, {"5", "4", "", "3", "1"}}) {
            add("banners", "id", b[0], "_ad", b[1], "_ports", b[2], "type", Integer.valueOf(b[3]),
                    "url", "2".equals(b[3]) ? url("article/info?id=5") : "", "relation_id", b[4], "img", url(IMAGE));
        }
        // shipping spaces: id, from port, to, start offset days, end offset days, sail offset days,
        // deposit (1 = allowed), percent, container counts 20GP/40GP/40HQ, USD prices
        String[][] ships = {{"1", "1", "釜山 BUSAN", "-1", "5", "10", "1", "30", "20", "6", "4", "500", "900", "950"},
                {"2", "2", "新加坡 SINGAPORE", "-2", "3", "8", "0", "0", "8", "4", "4", "600", "1100", "1150"},
                {"3", "1", "洛杉矶 LOS ANGELES", "2", "9", "20", "1", "20", "6", "6", "6", "1500", "2800", "2900"},
                {"4", "3", "东京 TOKYO", "-10", "-1", "-3", "0", "0", "5", "5", "5", "400", "700", "750"}};
        for (String[] s : ships) seedShipping(s);
        // special truck lines: id, port, start area (district), title, start/end offset days, rest, prices 20GP/40GP/40HQ
        for (String[] p : new String[][]{{"1", "1", "370211", "黄岛-前湾港特惠专线", "-1", "6", "20", "600", "900", "950"},
                {"2", "2", "310115", "浦东-洋山港特惠专线", "-2", "4", "12", "700", "1000", "1050"}}) {
            seedPreferential(p);
        }
        for (String[] d : new String[][]{{"9001", "张师傅", "13900000001", "鲁B12345"}, {"9002", "李师傅", "13900000002", "鲁B67890"},
                {"9003", "王师傅", "13900000003", "沪A24680"}}) {
            add("drivers", "id", d[0], "name", d[1], "telephone", d[2], "plate", d[3]);
        }
        // red-packet vouchers: code, password, name, price, valid days
        for (String[] v : new String[][]{{"HB2024", "888888", "新人红包", "20", "30"}, {"HB50", "123456", "集卡红包", "50", "60"}}) {
            add("vouchers", "code", v[0], "password", v[1], "name", v[2], "price", v[3], "_days", v[4]);
        }
        add("campaigns", "id", "1", "name", "新春红包", "_start", t0 - 86400, "_end", t0 + 30 * 86400L);
        version.putAll(m("title", "发现新版本", "content", "1. 优化集卡叫车\n2. 修复已知问题", "version", "1.0.1",
                "is_force", 1, "url", url("uploads/app/seato-1.0.1.apk")));
        seedDemoUser();
    }

    private void seedShipping(String[] s) {
        long start = t0 + 86400L * Integer.parseInt(s[3]), end = t0 + 86400L * Integer.parseInt(s[4]), sail = t0 + 86400L * Integer.parseInt(s[5]);
        Rec port = find("ports", "id", s[1]);
        List<Rec> containers = new ArrayList<>();
        String[] cats = Orders.CATEGORIES, names = Orders.NAMES;
        for (int i = 0; i < 3; i++) {
            containers.add(m("shipping_container_id", s[0] + cats[i], "image", url(IMAGE), "category_id", cats[i], "name", names[i],
                    "number", Integer.valueOf(s[8 + i]), "price_type", 2, "price", s[11 + i] + ".00"));
        }
        List<Rec> extras = new ArrayList<>();
        extras.add(m("company_ship_price_id", s[0] + "51", "name", "文件费", "english", "DOC", "type", 1, "price_type", 1, "price", "450.00", "containers", m()));
        extras.add(m("company_ship_price_id", s[0] + "52", "name", "码头操作费", "english", "THC", "type", 2, "price_type", 1, "price", "0.00",
                "containers", m("2", m("id", "2", "name", "20GP", "price", "800.00"), "42", m("id", "42", "name", "40GP", "price", "1200.00"),
                        "43", m("id", "43", "name", "40HQ", "price", "1200.00"))));
        extras.add(m("company_ship_price_id", s[0] + "53", "name", "燃油附加费", "english", "BAF", "type", 2, "price_type", 2, "price", "0.00",
                "containers", m("2", m("id", "2", "name", "20GP", "price", "50.00"), "42", m("id", "42", "name", "40GP", "price", "100.00"),
                        "43", m("id", "43", "name", "40HQ", "price", "100.00"))));
        add("shippings", "id", s[0], "_port", s[1], "start_at", start, "end_at", end, "sail_date", fmt(sail, "yyyy-MM-dd"), "sail_week", week(sail),
                "image", url(IMAGE), "start_port_name", port.get("name"), "end_port_name", s[2], "company_ship_name", "海通船务",
                "company_ship_name_en", "HAITONG SHIPPING", "telephone", "0532-80000000", "email", "booking@shipping.example",
                "ship_name", "海通" + s[0] + "号", "ship_english", "HAITONG " + s[0], "ship_code", "HT00" + s[0], "start_wharf", port.get("name") + "码头",
                "end_wharf", s[2] + " TERMINAL", "voyage", String.valueOf(3 + Integer.parseInt(s[0])), "voyage_number", "V2" + s[0] + "E",
                "is_transfer", 0, "transfer_port", "", "route", port.get("name") + "-" + s[2], "customs_at", fmt(sail - 2 * 86400, "yyyy-MM-dd"),
                "port_at", fmt(sail - 86400, "yyyy-MM-dd"), "remark", "", "is_deposit", Integer.valueOf(s[6]), "deposit_percent", Integer.valueOf(s[7]),
                "exchange_rate", 6.9, "_containers", containers, "_extras", extras);
    }

    private void seedPreferential(String[] p) {
        Rec r = add("preferentials", "id", p[0], "title", p[3], "port_id", p[1], "port_name", find("ports", "id", p[1]).get("name"),
                "img", url(IMAGE), "top_img", url(IMAGE), "start_at", t0 + 86400L * Integer.parseInt(p[4]), "end_at", t0 + 86400L * Integer.parseInt(p[5]),
                "total_rest_num", Integer.valueOf(p[6]), "created_at", t0 - 86400 * 3, "_area", p[2]);
        putArea(r, "start_", p[2], 3);
        putArea(r, "end_", p[2], 2);
        r.put("start_week", week(r.sec("start_at")));
        r.put("end_week", week(r.sec("end_at")));
        List<Rec> containers = new ArrayList<>();
        String[] cats = Orders.CATEGORIES, names = Orders.NAMES;
        for (int i = 0; i < 3; i++) {
            BigDecimal price = dec(p[7 + i]);
            containers.add(m("id", p[0] + cats[i], "category_id", cats[i], "name", names[i], "image", url(IMAGE), "price", money(price),
                    "large_price", money(price.add(dec(200))), "weight", i == 0 ? 20 : 25, "num", 0, "origin_price", money(price.add(dec(300)))));
        }
        r.put("_containers", containers);
        r.put("price", containers.get(0).get("price"));
        r.put("origin_price", containers.get(0).get("origin_price"));
    }

    /** One signed-up account to try things with: balance, a pay password and a little history. */
    private void seedDemoUser() {
        User u = register("13800000000");
        u.name = "演示用户";
        u.payPwd = "123456";
        move(u, "", "充值", 1, 1, dec("10000"), "开户充值", 2);
        Rec ship = find("shippings", "id", "4");
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("42", 1);
        Rec o = Orders.newShippingOrder(this, u, ship, counts, 2, m());
        o.put("status", 3);
        o.put("pay_status", 2);
        o.put("logistics_status", "4");
        o.put("logistics_status_name", "到港");
        o.put("receipt_price", o.get("total_price_rmb"));
        Rec truck = Orders.newTruckOrder(this, u, "370211001", "1001", "[{\"category_id\":\"2\",\"num\":1}]", "", 1, "");
        Orders.dispatch(this, u, truck);
        for (Rec row : Orders.trucksOf(truck)) {
            row.putAll(m("status", 3, "logistics_category_id", "29", "logistics_category_name", "落箱", "logistics_status", 2, "loading_at", String.valueOf(t0 - 86400)));
        }
        truck.putAll(m("status", 3, "receipt_price", truck.get("total_price"), "truename", u.name, "telephone", u.mobile));
    }
}
