/*
 * Stand-in for the app's backend, which can't be had here: ShippingSpaceApi and ContainerTruckApi
 * (shipping spaces and their orders, special truck lines, yards, truck orders, dispatch, driver
 * steps), the pay endpoints of SeatoApi (balance, WeChat, Alipay) and quotes.
 */
package com.norretix.seato.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norretix.seato.stub.server.SeatoServer.Fail;
import com.norretix.seato.stub.server.SeatoServer.Reply;
import com.norretix.seato.stub.server.Store.Rec;
import com.norretix.seato.stub.server.Store.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.norretix.seato.stub.server.SeatoServer.ok;
import static com.norretix.seato.stub.server.Store.dec;
import static com.norretix.seato.stub.server.Store.m;
import static com.norretix.seato.stub.server.Store.money;
import static com.norretix.seato.stub.server.Store.num;

final class Orders {

    private Orders() {
    }

    static final String[] BILL = {"shipper", "consignee", "notify_party", "pre_carriage", "receipt_place", "delivery_place", "destination",
            "container", "seal_no", "marks_no", "package_no", "package_kind", "gross_weight", "measurement", "container_total_number",
            "prepaid_at", "issue_place", "original_no"};
    static final String[][] LOGISTICS = {{"1", "订舱"}, {"2", "放舱"}, {"3", "开船"}, {"4", "到港"}};
    /** Polls of orders/truck/call-status that find a call still calling: half a minute at the app's 5 s. */
    static final int CALLING_POLLS = 6;

    // ---- reading the JSON the app sends in form fields --------------------------------------

    /** The objects of a JSON array, or of an object's values (each keyed by idKey; a bare value goes under valueKey). */
    static List<JsonObject> entries(String text, String idKey, String valueKey) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            try {
                e = JsonParser.parseString("{" + text + "}");
            } catch (RuntimeException ex2) {
                return out;
            }
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonObject o = en.getValue().isJsonObject() ? en.getValue().getAsJsonObject().deepCopy() : new JsonObject();
                if (!en.getValue().isJsonObject()) o.add(valueKey, en.getValue());
                if (!o.has(idKey)) o.addProperty(idKey, en.getKey());
                out.add(o);
            }
        }
        return out;
    }

    static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.get(k).isJsonNull()) return o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
        return "";
    }

    /** Container counts by shipping_container_id; "new_num" (change dialog) wins over "num". */
    static Map<String, Integer> counts(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject o : entries(text, "shipping_container_id", "num")) {
            int n = num(str(o, "new_num", "num"));
            if (n > 0) counts.merge(str(o, "shipping_container_id", "id"), n, Integer::sum);
        }
        return counts;
    }

    // ---- shipping spaces --------------------------------------------------------------------

    /** 1 not on sale yet, 2 on sale, 3 sale ended. */
    static int saleState(Store st, Rec ship) {
        long now = st.now();
        return now < ship.sec("start_at") ? 1 : now < ship.sec("end_at") ? 2 : 3;
    }

    @SuppressWarnings("unchecked")
    static List<Rec> containersOf(Rec r) {
        return (List<Rec>) r.get("_containers");
    }

    static Rec shipView(Store st, Rec ship, User u) {
        Rec v = new Rec(ship);
        int rest = 0;
        for (Rec c : containersOf(ship)) rest += c.n("number");
        boolean followed = false;
        if (u != null) for (Rec f : st.mine("follows", u)) followed |= f.get("relation_id").equals(ship.get("id"));
        v.putAll(m("now_at", st.now(), "rest_number", rest, "is_collect", followed ? 1 : 0));
        return v;
    }

    static List<Rec> ships(Store st, SeatoServer.Req r, int... states) {
        List<Rec> out = new ArrayList<>();
        for (Rec ship : st.t("shippings")) {
            int state = saleState(st, ship);
            for (int s : states) if (s == state && Common.forPorts(ship.get("_port"), r.s("port_ids"))) out.add(shipView(st, ship, r.user));
        }
        return out;
    }

    static Rec container(Rec ship, String id) {
        for (Rec c : containersOf(ship)) if (c.get("shipping_container_id").equals(id)) return c;
        throw new Fail(10000, "箱型不存在");
    }

    /** Takes (sign 1) or gives back (sign -1) the space of these containers. */
    static void take(Rec ship, Map<String, Integer> counts, int sign) {
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Rec c = container(ship, e.getKey());
            if (sign > 0 && c.n("number") < e.getValue()) throw new Fail(10009, c.get("name") + " 舱位不足");
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            Rec c = container(ship, e.getKey());
            c.put("number", c.n("number") - sign * e.getValue());
        }
    }

    /** Freight (RMB-priced boxes plus USD boxes at the rate) and surcharges (per bill, or per box by category). */
    @SuppressWarnings("unchecked")
    static Rec priceOf(Rec ship, Map<String, Integer> counts) {
        BigDecimal rate = dec(ship.get("exchange_rate")), rmb = BigDecimal.ZERO, usd = BigDecimal.ZERO, exRmb = BigDecimal.ZERO, exUsd = BigDecimal.ZERO;
        Rec cpi = new Rec(), epi = new Rec();
        Map<String, Integer> byCategory = new LinkedHashMap<>();
        for (Rec c : containersOf(ship)) {
            int n = counts.getOrDefault(c.s("shipping_container_id"), 0);
            if (n <= 0) continue;
            BigDecimal line = dec(c.get("price")).multiply(BigDecimal.valueOf(n));
            if (c.n("price_type") == 1) rmb = rmb.add(line);
            else usd = usd.add(line);
            byCategory.merge(c.s("category_id"), n, Integer::sum);
            cpi.put(c.s("shipping_container_id"), m("shipping_container_id", c.get("shipping_container_id"),
                    "category_id", c.get("category_id"), "name", c.get("name"), "num", n, "price_type", c.get("price_type"),
                    "price", c.get("price"), "total_price", money(line)));
        }
        for (Rec e : (List<Rec>) ship.get("_extras")) {
            BigDecimal p = BigDecimal.ZERO;
            if (e.n("type") == 1) p = dec(e.get("price"));
            else for (Map.Entry<String, Integer> c : byCategory.entrySet()) {
                Rec per = (Rec) ((Rec) e.get("containers")).get(c.getKey());
                if (per != null) p = p.add(dec(per.get("price")).multiply(BigDecimal.valueOf(c.getValue())));
            }
            if (e.n("price_type") == 1) exRmb = exRmb.add(p);
            else exUsd = exUsd.add(p);
            epi.put(e.s("company_ship_price_id"), e);
        }
        BigDecimal containerRmb = rmb.add(usd.multiply(rate)), totalRmb = containerRmb.add(exRmb).add(exUsd.multiply(rate));
        return m("container_price", money(containerRmb.divide(rate, 10, RoundingMode.HALF_UP)),
                "extra_price", money(exUsd.add(exRmb.divide(rate, 10, RoundingMode.HALF_UP))),
                "total_price", money(totalRmb.divide(rate, 10, RoundingMode.HALF_UP)), "total_price_rmb", money(totalRmb),
                "container_price_info", cpi, "extra_price_info", epi);
    }

    /** What the user pays on a shipping order: the deposit share or the whole RMB total. */
    static BigDecimal shipDue(Rec o) {
        BigDecimal total = dec(o.get("total_price_rmb"));
        return o.n("is_deposit") == 1
                ? dec(money(total.multiply(BigDecimal.valueOf(o.n("deposit_percent"))).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_UP)))
                : total;
    }

    static void reprice(Rec o, Rec ship, Map<String, Integer> counts) {
        o.putAll(priceOf(ship, counts));
        o.put("_counts", counts);
        BigDecimal due = shipDue(o), rate = dec(o.get("exchange_rate"));
        o.put("deposit_price", o.n("is_deposit") == 1 ? money(due.divide(rate, 10, RoundingMode.HALF_UP)) : "0.00");
        o.put("balance_price", money(dec(o.get("total_price_rmb")).subtract(due)));
    }

    /** A new unpaid shipping order; takes the space. isDeposit is as the app sends it: 1 deposit, 2 full. */
    static Rec newShippingOrder(Store st, User u, Rec ship, Map<String, Integer> counts, int isDeposit,
            Rec bill) {
        if (counts.isEmpty()) throw new Fail(10000, "请选择箱型");
        take(ship, counts, 1);
        String code = st.orderCode("S");
        List<Rec> logistics = new ArrayList<>();
        for (String[] l : LOGISTICS) logistics.add(m("id", l[0], "name", l[1]));
        Rec o = st.add("shipOrders", "_uid", u.id, "order_code", code, "shipping_id", ship.get("id"),
                "start_port_name", ship.get("start_port_name"), "end_port_name", ship.get("end_port_name"), "sail_date", ship.get("sail_date"),
                "sail_week", ship.get("sail_week"), "image", ship.get("image"), "price_type", 2, "exchange_rate", ship.get("exchange_rate"),
                "is_deposit", isDeposit, "deposit_percent", isDeposit == 1 ? ship.get("deposit_percent") : 0, "receipt_price", "0.00",
                "discount_price", "0.00", "status", 1, "pay_status", 0, "change_status", 0, "logistics_list", logistics,
                "logistics_status", "0", "logistics_status_name", "", "extra_img", "", "total_refund_price", "0.00", "redress_price", "0.00",
                "replace_new_order_code", "", "created_at", st.stamp(), "receipt_status", 0, "_payer", "");
        reprice(o, ship, counts);
        Rec fill = m("id", o.get("id"), "orders_shipping_id", o.get("id"), "order_code", code);
        for (String k : BILL) fill.put(k, String.valueOf(bill.getOrDefault(k, "")));
        fill.putAll(m("prepaid", "", "status", 1, "status_logistics", 0, "created_at", st.stamp(), "updated_at", st.stamp(),
                "shipping_no", "", "confirm_sail_date", ship.get("sail_date")));
        o.put("user_fill_info", fill);
        st.message(u, 1, "您的舱位订单已提交，请及时支付 ", code);
        return o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Integer> countsOf(Rec o) {
        return (Map<String, Integer>) o.get("_counts");
    }

    // ---- payments ---------------------------------------------------------------------------

    static Rec payable(Store st, User u, int kind, String code) {
        Rec o = st.mineBy(kind == 2 ? "truckOrders" : "shipOrders", u, "order_code", code);
        if (o.n("status") != 1) throw new Fail(10010, "订单当前状态不能支付");
        return o;
    }

    static BigDecimal due(Rec o, int kind) {
        return kind == 2 ? dec(o.get("total_price")) : shipDue(o);
    }

    /** Checks red packets and payer for this order; answers the amount left to pay. */
    static BigDecimal amount(Store st, User u, int kind, Rec o, String packetIds, String payerId) {
        List<Rec> packets = st.packets(u, packetIds);
        if (!packets.isEmpty() && kind == 2 && o.n("type") == 2) throw new Fail(10006, "特惠专线订单不能使用红包");
        if (!packets.isEmpty() && kind == 1 && o.n("is_deposit") == 1) throw new Fail(10006, "定金订单不能使用红包");
        if (kind == 1 && o.n("is_deposit") == 1 && payerId.isEmpty()) throw new Fail(10000, "请选择代付人");
        if (!payerId.isEmpty()) st.mineBy("payers", u, "id", payerId);
        return due(o, kind).subtract(Store.sum(packets)).max(BigDecimal.ZERO);
    }

    /** Marks the order paid with what was paid, the red packets used up and the payer noted. */
    static void settle(Store st, User u, int kind, Rec o, BigDecimal paid, String packetIds, String payerId) {
        List<Rec> packets = st.packets(u, packetIds);
        for (Rec p : packets) p.put("_used", o.get("order_code"));
        o.putAll(m("status", 2, "receipt_price", money(paid), "discount_price", money(Store.sum(packets))));
        if (kind == 1) {
            o.putAll(m("pay_status", o.n("is_deposit") == 1 ? 1 : 2, "logistics_status", "1", "logistics_status_name", LOGISTICS[0][1],
                    "_payer", payerId));
            st.message(u, 2, "您的舱位订单已支付 ", o.s("order_code"));
        } else {
            st.message(u, 12, "您的集卡订单已支付 ", o.s("order_code"));
        }
    }

    static Object balancePay(Store st, SeatoServer.Req r, int kind) {
        Rec o = payable(st, r.user, kind, r.need("order_code", "请选择订单"));
        BigDecimal pay = amount(st, r.user, kind, o, r.s("users_envelope_ids"), r.s("users_payer_id"));
        st.checkPayPwd(r.user, r.s("password"));
        if (pay.compareTo(r.user.balance) > 0) throw new Fail(10004, "余额不足");
        st.move(r.user, o.s("order_code"), kind == 2 ? "集卡订单支付" : "舱位订单支付", 2, 0, pay, "余额支付", 2);
        settle(st, r.user, kind, o, pay, r.s("users_envelope_ids"), r.s("users_payer_id"));
        return ok("支付成功");
    }

    /** Opens a WeChat or Alipay trade; the order stays unpaid until the trade completes. */
    static Rec openTrade(Store st, SeatoServer.Req r, String method) {
        int kind = r.i("type", 1) == 2 ? 2 : 1;
        Rec o = payable(st, r.user, kind, r.need("order_code", "请选择订单"));
        BigDecimal pay = amount(st, r.user, kind, o, r.s("users_envelope_ids"), r.s("users_payer_id"));
        return st.add("trades", "_uid", r.user.id, "trade_no", "P" + st.nextId(), "order_code", o.get("order_code"), "kind", kind,
                "method", method, "amount", money(pay), "envelopes", r.s("users_envelope_ids"), "payer", r.s("users_payer_id"),
                "state", "open", "created_at", st.stamp());
    }

    static boolean completeTrade(Store st, String codeOrTrade) {
        Rec trade = null;
        for (Rec t : st.t("trades")) {
            if ("open".equals(t.get("state")) && (codeOrTrade.equals(t.get("trade_no")) || codeOrTrade.equals(t.get("order_code")))) trade = t;
        }
        if (trade == null) return false;
        User u = null;
        for (User x : st.users.values()) if (x.id.equals(trade.get("_uid"))) u = x;
        int kind = trade.n("kind");
        Rec o = st.mineBy(kind == 2 ? "truckOrders" : "shipOrders", u, "order_code", trade.s("order_code"));
        if (o.n("status") != 1) return false;
        trade.put("state", "paid");
        settle(st, u, kind, o, dec(trade.get("amount")), trade.s("envelopes"), trade.s("payer"));
        return true;
    }

    // ---- container trucks -------------------------------------------------------------------

    static final String[] CATEGORIES = {"2", "42", "43"}, NAMES = {"20GP", "40GP", "40HQ"};

    /** A yard's box prices (a little dearer the farther the yard's number), num = boxes of the bound shipping order. */
    static List<Rec> yardContainers(Store st, String yardId, String shippingOrder) {
        Rec yard = st.find("yards", "id", yardId);
        if (yard == null) throw new Fail(40004, "堆场不存在");
        List<Rec> out = new ArrayList<>();
        int[] base = {800, 1200, 1300};
        for (int i = 0; i < 3; i++) {
            BigDecimal price = BigDecimal.valueOf(base[i] + (num(yardId) % 3) * 50L);
            out.add(m("id", yardId + CATEGORIES[i], "category_id", CATEGORIES[i], "name", NAMES[i], "image", st.url(Store.IMAGE),
                    "price", money(price), "large_price", money(price.add(BigDecimal.valueOf(200))), "weight", i == 0 ? 20 : 25, "num", 0,
                    "origin_price", money(price)));
        }
        return withBound(st, out, shippingOrder);
    }

    static List<Rec> withBound(Store st, List<Rec> containers, String shippingOrder) {
        Rec o = shippingOrder.isEmpty() ? null : st.find("shipOrders", "order_code", shippingOrder);
        if (o == null && !shippingOrder.isEmpty()) o = st.find("shipOrders", "id", shippingOrder);
        List<Rec> out = new ArrayList<>();
        for (Rec c : containers) {
            Rec v = new Rec(c);
            int n = 0;
            if (o != null) {
                @SuppressWarnings("unchecked") Map<String, Rec> cpi = (Map<String, Rec>) o.get("container_price_info");
                for (Rec line : cpi.values()) if (line.get("category_id").equals(c.get("category_id"))) n += line.n("num");
            }
            v.put("num", n);
            out.add(v);
        }
        return out;
    }

    static Rec prefView(Store st, Rec p) {
        Rec v = new Rec(p);
        v.put("now_at", st.now());
        return v;
    }

    @SuppressWarnings("unchecked")
    static List<Rec> trucksOf(Rec o) {
        return (List<Rec>) o.get("orders_truck_list");
    }

    static Rec truckRow(Store st, String id) {
        for (Rec o : st.t("truckOrders")) for (Rec t : trucksOf(o)) if (t.get("id").equals(id)) return t;
        return null;
    }

    static Rec myTruckRow(Store st, User u, String id) {
        Rec t = truckRow(st, id);
        if (t == null || !u.id.equals(st.find("truckOrders", "order_code", t.get("_order")).get("_uid"))) throw new Fail(40004, "车辆不存在");
        return t;
    }

    /** A new container-truck order waiting for its loading details (status -1), one truck per box. */
    static Rec newTruckOrder(Store st, User u, String areaId, String yardId, String containerNums, String shippingOrder,
            int type, String lineId) {
        Rec yard = st.find("yards", "id", yardId);
        if (yard == null) throw new Fail(40004, "请选择堆场");
        Rec portArea = st.find("portAreas", "id", yard.get("_area")), port = st.find("ports", "id", portArea.get("_port"));
        Rec line = null;
        List<Rec> prices = yardContainers(st, yardId, "");
        if (type == 2) {
            line = st.find("preferentials", "id", lineId);
            if (line == null) throw new Fail(40004, "专线不存在");
            if (st.now() < line.sec("start_at") || st.now() >= line.sec("end_at")) throw new Fail(10000, "专线不在活动时间内");
            if (!st.areaChain(areaId).values().contains(st.find("areas", "id", line.get("_area")))) throw new Fail(10000, "不在专线服务范围内");
            prices = containersOf(line);
        }
        String code = st.orderCode("T");
        List<Rec> trucks = new ArrayList<>();
        Rec cpi = new Rec();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject e : entries(containerNums, "category_id", "num")) {
            Rec c = null;
            for (Rec p : prices) if (p.get("category_id").equals(str(e, "category_id"))) c = p;
            if (c == null) throw new Fail(10000, "箱型不存在");
            int n = num(str(e, "num")), large = num(str(e, "large_num"));
            BigDecimal sum = dec(c.get("price")).multiply(BigDecimal.valueOf(n)).add(dec(c.get("large_price")).multiply(BigDecimal.valueOf(large)));
            if (n + large <= 0) continue;
            total = total.add(sum);
            cpi.put(c.s("category_id"), m("category_id", c.get("category_id"), "name", c.get("name"), "divide_weight", c.get("weight"),
                    "num", n, "large_num", large, "price", c.get("price"), "large_price", c.get("large_price"), "total_price", money(sum)));
            for (int i = 0; i < n + large; i++) {
                trucks.add(m("id", st.nextId(), "driver_uid", "", "driver_truename", "", "driver_telephone", "", "plate_number", "",
                        "name", c.get("name"), "category_id", c.get("category_id"), "loading_at", "0", "range_weight", i < n ? 1 : 2,
                        "divide_weight", c.get("weight"), "weight", "", "total_price", i < n ? c.get("price") : c.get("large_price"), "remark", "",
                        "status", 1, "cancel_status", 0, "logistics_category_id", "", "logistics_category_name", "", "logistics_status", 0,
                        "image", "", "updated_at", st.stamp(), "_order", code));
            }
        }
        if (trucks.isEmpty()) throw new Fail(10000, "请选择箱型");
        if (line != null) {
            if (line.n("total_rest_num") < trucks.size()) throw new Fail(10009, "专线余量不足");
            line.put("total_rest_num", line.n("total_rest_num") - trucks.size());
        }
        Rec ship = shippingOrder.isEmpty() ? null : st.find("shipOrders", "order_code", shippingOrder);
        if (ship == null && !shippingOrder.isEmpty()) ship = st.mineBy("shipOrders", u, "id", shippingOrder);
        if (ship != null && !u.id.equals(ship.get("_uid"))) throw new Fail(40004, "记录不存在");
        Rec shipping = ship == null ? null : st.find("shippings", "id", ship.get("shipping_id"));
        Rec o = m("id", st.nextId(), "_uid", u.id, "order_code", code, "orders_shipping_code", ship == null ? "" : ship.get("order_code"));
        st.putArea(o, "start_", areaId, 4);
        o.putAll(m("start_address", "", "start_area_id", areaId, "port_name", port.get("name"), "port_area_name", portArea.get("name"),
                "container_yard_name", yard.get("name"), "container_yard_id", yardId, "shipping_no", "", "goods_img", "", "container_img", "",
                "ship_name", shipping == null ? "" : shipping.get("ship_name"), "voyage_number", shipping == null ? "" : shipping.get("voyage_number"),
                "truename", "", "telephone", "", "end_port_at", "0", "total_price", money(total), "receipt_price", "0.00", "type", type,
                "status", -1, "users_payer_id", "", "container_price_info", cpi, "orders_truck_list", trucks, "created_at", st.stamp(),
                "receipt_status", 0, "call_at", "", "truck_id", type == 2 ? lineId : ""));
        st.t("truckOrders").add(o);
        return o;
    }

    /** The dispatcher: a calling order gets a driver (with the photo of the step) on every waiting truck and waits for payment (1). */
    static void dispatch(Store st, User u, Rec o) {
        List<Rec> drivers = st.t("drivers");
        int i = 0;
        for (Rec t : trucksOf(o)) {
            if (t.n("status") != 1) continue;
            Rec d = drivers.get(i++ % drivers.size());
            t.putAll(m("driver_uid", d.get("id"), "driver_truename", d.get("name"), "driver_telephone", d.get("telephone"),
                    "plate_number", d.get("plate"), "status", 2, "logistics_category_id", "27", "logistics_category_name", "提箱",
                    "logistics_status", 1, "image", st.url(Store.IMAGE), "updated_at", st.stamp()));
            st.message(u, 9, "司机 " + d.get("name") + " 已接单 ", d.s("plate"), t.s("id"));
        }
        o.put("status", 1);
        st.message(u, 12, "您的集卡订单已派车，请及时支付 ", o.s("order_code"));
    }

    /** Ends the order once no truck is still on its way: finished if one finished, else cancelled. */
    static void closeIfDone(Store st, User u, Rec o) {
        boolean open = false, finished = false;
        for (Rec t : trucksOf(o)) {
            open |= t.n("status") <= 2;
            finished |= t.n("status") == 3;
        }
        if (open) return;
        o.put("status", finished ? 3 : 5);
        st.message(u, 15, finished ? "您的集卡订单已完成 " : "您的集卡订单已取消 ", o.s("order_code"));
    }

    static Rec myTruckOrder(Store st, SeatoServer.Req r) {
        return st.mineBy("truckOrders", r.user, "order_code", r.need("order_code", "请选择订单"));
    }

    static Rec myShipOrder(Store st, SeatoServer.Req r) {
        return st.mineBy("shipOrders", r.user, "order_code", r.need("order_code", "请选择订单"));
    }

    static List<Rec> filtered(List<Rec> orders, SeatoServer.Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec o : Users.newestFirst(orders)) {
            if ((r.s("status").isEmpty() || r.s("status").equals(o.s("status")))
                    && (r.s("receipt_status").isEmpty() || r.s("receipt_status").equals(o.s("receipt_status")))) out.add(o);
        }
        return out;
    }

    // ---- quotes -------------------------------------------------------------------------------

    /** A quote on a shipping space: its boxes and surcharges at the user's own prices ("new_price"). */
    @SuppressWarnings("unchecked")
    static Rec createOffer(Store st, SeatoServer.Req r) {
        Rec ship = st.find("shippings", "id", r.need("shipping_id", "请选择舱位"));
        if (ship == null) throw new Fail(40004, "舱位不存在");
        Rec cpi = new Rec(), epi = new Rec();
        for (JsonObject e : entries(r.s("container_nums"), "shipping_container_id", "num")) {
            Rec c = container(ship, str(e, "shipping_container_id", "id"));
            int n = num(str(e, "num"));
            String price = str(e, "new_price", "price").isEmpty() ? c.s("price") : money(dec(str(e, "new_price", "price")));
            cpi.put(c.s("shipping_container_id"), m("shipping_container_id", c.get("shipping_container_id"),
                    "category_id", c.get("category_id"), "name", c.get("name"), "num", n, "price_type", c.get("price_type"), "price", c.get("price"),
                    "new_price", price, "total_price", money(dec(price).multiply(BigDecimal.valueOf(n)))));
        }
        if (cpi.isEmpty()) throw new Fail(10000, "请选择箱型");
        Map<String, JsonObject> given = new LinkedHashMap<>();
        for (JsonObject e : entries(r.s("extra_prices"), "company_ship_price_id", "new_price")) {
            given.put(str(e, "company_ship_price_id", "id"), e);
        }
        for (Rec e : (List<Rec>) ship.get("_extras")) {
            JsonObject g = given.getOrDefault(e.s("company_ship_price_id"), new JsonObject());
            String np = str(g, "new_price", "price");
            // per-container prices the quote changed: {container id: price}
            JsonObject changed = g.has("containers") && g.get("containers").isJsonObject() ? g.getAsJsonObject("containers") : new JsonObject();
            Rec containers = new Rec();
            for (Map.Entry<String, Object> c : ((Rec) e.get("containers")).entrySet()) {
                Rec box = new Rec((Rec) c.getValue());
                String cp = str(changed, box.s("id"));
                box.put("new_price", cp.isEmpty() ? box.get("price") : money(dec(cp)));
                containers.put(c.getKey(), box);
            }
            epi.put(e.s("company_ship_price_id"), m("company_ship_price_id", e.get("company_ship_price_id"), "category_id", "",
                    "name", e.get("name"), "english", e.get("english"), "type", e.get("type"), "price_type", e.get("price_type"),
                    "price", e.get("price"), "new_price", np.isEmpty() ? e.get("price") : money(dec(np)), "containers", containers));
        }
        double rate = r.d("exchange_rate") > 0 ? r.d("exchange_rate") : dec(ship.get("exchange_rate")).doubleValue();
        return st.add("offers", "_uid", r.user.id, "shipping_id", ship.get("id"), "start_port_name", ship.get("start_port_name"),
                "end_port_name", ship.get("end_port_name"), "sail_date", ship.get("sail_date"), "sail_week", ship.get("sail_week"),
                "end_at", Store.fmt(ship.sec("end_at"), "yyyy-MM-dd HH:mm"), "image", ship.get("image"), "exchange_rate", rate,
                "container_price", money(dec(r.s("total_container_price"))), "extra_price", money(dec(r.s("total_extra_price"))),
                "price_type", 2, "total_price", money(dec(r.s("total_price"))), "total_price_rmb", money(dec(r.s("total_price_rmb"))),
                "view_count", 0, "view_list", new ArrayList<>(), "like_list", new ArrayList<>(), "container_price_info", cpi,
                "extra_price_info", epi, "created_at", st.stamp());
    }

    // ---- routes -------------------------------------------------------------------------------

    static void register(SeatoServer s, Store st) {
        // shipping spaces
        s.on("GET", "shipping/info", false, r -> {
            Rec ship = st.find("shippings", "id", r.s("id"));
            if (ship == null) throw new Fail(40004, "舱位不存在");
            return m("info", shipView(st, ship, r.user), "shipping_container", containersOf(ship), "extra_price", ship.get("_extras"));
        });
        s.on("GET", "shipping/index", false, r -> {
            List<Rec> on = ships(st, r, 2);
            return new ArrayList<>(on.subList(0, Math.min(on.size(), r.i("page_size", 10))));
        });
        s.on("GET", "shipping/list", false, r -> Store.page(ships(st, r, 2, 1), r));
        s.on("GET", "shipping/past", false, r -> Store.page(ships(st, r, 3), r));

        // shipping orders
        s.on("POST", "orders/shipping/create", true, r -> {
            Rec ship = st.find("shippings", "id", r.need("shipping_id", "请选择舱位"));
            if (ship == null) throw new Fail(40004, "舱位不存在");
            if (saleState(st, ship) != 2) throw new Fail(10011, "不在抢购时间内");
            int deposit = r.i("is_deposit", 2) == 1 ? 1 : 2;
            if (deposit == 1 && ship.n("is_deposit") != 1) throw new Fail(10000, "该舱位不支持定金支付");
            Rec bill = new Rec(r.p);
            Rec o = newShippingOrder(st, r.user, ship, counts(r.s("container_nums")), deposit, bill);
            return new Reply("下单成功", m("id", o.get("id"), "order_code", o.get("order_code")));
        });
        s.on("GET", "orders/shipping/index", true, r -> Store.page(filtered(st.mine("shipOrders", r.user), r), r));
        s.on("GET", "orders/shipping/info", true, r -> myShipOrder(st, r));
        s.on("GET", "orders/shipping/getlist", true, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec o : Users.newestFirst(st.mine("shipOrders", r.user))) {
                if (o.n("status") == 2) {
                    list.add(m("id", o.get("id"), "order_code", o.get("order_code"), "shipping_id", o.get("shipping_id"),
                            "start_port_name", o.get("start_port_name"), "end_port_name", o.get("end_port_name"),
                            "sail_date", o.get("sail_date"), "sail_week", o.get("sail_week")));
                }
            }
            return Store.all(list);
        });
        s.on("POST", "orders/shipping/update", true, r -> {
            Rec o = myShipOrder(st, r);
            if (o.n("status") != 1 && o.n("status") != 2) throw new Fail(10010, "订单当前状态不能修改提单");
            Rec fill = (Rec) o.get("user_fill_info");
            for (String k : BILL) if (r.p.containsKey(k)) fill.put(k, r.s(k));
            fill.put("updated_at", st.stamp());
            return ok("保存成功");
        });
        s.on("POST", "orders/shipping/extra", true, r -> {
            Rec o = myShipOrder(st, r);
            if (o.n("status") != 2 && o.n("status") != 3) throw new Fail(10010, "订单未支付");
            o.put("extra_img", st.url(r.need("extra_img", "请上传电放图片")));
            return ok("上传成功");
        });
        s.on("POST", "pay/shipping/balance", true, r -> balancePay(st, r, 1));
        s.on("POST", "orders/shipping/cancel", true, r -> {
            Rec o = myShipOrder(st, r);
            String code = o.s("order_code");
            if (o.n("status") == 1) {
                take(st.find("shippings", "id", o.get("shipping_id")), countsOf(o), -1);
                o.put("status", 4);
                st.message(r.user, 3, "您的舱位订单已取消 ", code);
                return ok("取消成功");
            }
            if (o.n("status") != 2 || o.n("change_status") != 0) throw new Fail(10010, "订单当前状态不能取消");
            // the review is done at once here: the whole payment comes back
            o.putAll(m("change_status", 7, "total_refund_price", o.get("receipt_price"), "redress_price", "0.00"));
            st.message(r.user, 3, "您的取消申请已审核，请确认退款 ", code);
            return ok("取消申请已提交");
        });
        s.on("POST", "orders/shipping/refund", true, r -> {
            Rec o = myShipOrder(st, r);
            String code = o.s("order_code");
            if (o.n("status") != 2 || o.n("change_status") != 7) throw new Fail(10010, "订单当前状态不能退款");
            take(st.find("shippings", "id", o.get("shipping_id")), countsOf(o), -1);
            st.move(r.user, code, "退款", 1, 1, dec(o.get("total_refund_price")), "舱位订单退款", 2);
            o.putAll(m("status", 5, "change_status", r.i("change_status", 8)));
            st.message(r.user, 4, "您的舱位订单已退款 ", code);
            return ok("退款成功");
        });
        s.on("POST", "orders/shipping/change", true, r -> {
            Rec o = myShipOrder(st, r);
            Rec ship = st.find("shippings", "id", o.get("shipping_id"));
            Map<String, Integer> counts = counts(r.s("container_nums"));
            if (counts.isEmpty()) throw new Fail(10000, "请选择箱型");
            for (String id : counts.keySet()) container(ship, id);
            String code = o.s("order_code");
            if (o.n("status") == 1) {
                take(ship, countsOf(o), -1);
                try {
                    take(ship, counts, 1);
                } catch (Fail f) {
                    take(ship, countsOf(o), 1);
                    throw f;
                }
                reprice(o, ship, counts);
                return ok("改单成功");
            }
            if (o.n("status") != 2 || o.n("change_status") != 0) throw new Fail(10010, "订单当前状态不能改单");
            // the review is done at once here: the user confirms the replacement order next
            o.putAll(m("change_status", 10, "_pending", counts));
            st.message(r.user, 5, "您的改单申请已审核，请确认 ", code);
            return ok("改单申请已提交");
        });
        s.on("POST", "orders/shipping/replace", true, r -> {
            Rec o = myShipOrder(st, r);
            if (o.n("status") != 2 || o.n("change_status") != 10) throw new Fail(10010, "订单当前状态不能确认改单");
            Rec ship = st.find("shippings", "id", o.get("shipping_id"));
            @SuppressWarnings("unchecked") Map<String, Integer> pending = (Map<String, Integer>) o.get("_pending");
            Rec bill = (Rec) o.get("user_fill_info");
            take(ship, countsOf(o), -1);
            Rec fresh;
            try {
                fresh = newShippingOrder(st, r.user, ship, pending, o.n("is_deposit"), bill);
            } catch (Fail f) {
                take(ship, countsOf(o), 1);
                throw f;
            }
            String code = o.s("order_code");
            st.move(r.user, code, "退款", 1, 1, dec(o.get("receipt_price")), "改单退还原订单款项", 2);
            o.putAll(m("status", 6, "change_status", r.i("change_status", 11), "replace_new_order_code", fresh.get("order_code")));
            st.message(r.user, 5, "改单已完成，新订单 ", fresh.s("order_code"));
            return ok("改单成功");
        });
        s.on("POST", "set/share/getcode", true, r -> {
            Rec o = myShipOrder(st, r);
            Rec share = st.find("shareCodes", "order_code", o.get("order_code"));
            if (share == null) share = st.add("shareCodes", "share_code", Long.toString(Math.abs(st.random.nextLong()), 36), "order_code", o.get("order_code"));
            return m("share_code", share.get("share_code"));
        });

        // WeChat and Alipay
        s.on("POST", "pay/wx/create", true, r -> {
            Rec t = openTrade(st, r, "wx");
            String nonce = Long.toString(Math.abs(st.random.nextLong()), 36);
            // The stub answers with a fixed appid and partnerid and a sign that is only the Java
            // hashCode of the trade number plus nonce, in hex. WeChat Pay's real APP-pay
            // parameters are signed over all fields with the merchant's key, so the WeChat SDK
            // would reject these.
            return m("appid", "wx-stand-in", "partnerid", "1900000000", "prepayid", t.get("trade_no"), "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", String.valueOf(st.now()),
                    "sign", Integer.toHexString((t.get("trade_no") + nonce).hashCode()).toUpperCase());
        });
        s.on("POST", "pay/ali/create", true, r -> {
            Rec t = openTrade(st, r, "ali");
            // The stub returns a bare query string with no app_id, method, biz_content or sign.
            // The Alipay SDK expects an RSA-signed order string carrying those fields, so only
            // this app's own handling can read it.
            return "out_trade_no=" + t.get("trade_no") + "&total_amount=" + t.get("amount") + "&order_code=" + t.get("order_code") + "&subject=seato";
        });
        s.on("POST", "pay/ali/result", true, r -> {
            if (!"9000".equals(r.s("result_status"))) throw new Fail(10012, "支付未完成");
            String trade = r.need("out_trade_no", "支付结果无效");
            for (Rec t : st.mine("trades", r.user)) {
                if ((trade.equals(t.get("trade_no")) || trade.equals(t.get("order_code"))) && "paid".equals(t.get("state"))) return ok("支付成功");
            }
            if (!completeTrade(st, trade)) throw new Fail(40004, "支付记录不存在");
            return ok("支付成功");
        });

        // special truck lines, ports, yards
        s.on("GET", "truck/index", false, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec p : st.t("preferentials")) list.add(prefView(st, p));
            return Store.page(list, r);
        });
        s.on("GET", "truck/index/info", false, r -> {
            Rec p = st.find("preferentials", "id", r.s("id"));
            if (p == null) throw new Fail(40004, "专线不存在");
            return m("info", prefView(st, p), "containers_list", withBound(st, containersOf(p), r.s("orders_shipping_id")));
        });
        s.on("GET", "port/area", false, r -> Store.all(st.where("portAreas", "_port", r.s("port_id"))));
        s.on("GET", "yard/index/list", false, r -> Store.all(st.where("yards", "_area", r.s("port_area_id"))));
        s.on("GET", "yard/index/containers", false, r -> {
            if (r.s("start_area_id").isEmpty()) throw new Fail(10000, "请选择装箱地址");
            st.areaChain(r.s("start_area_id"));
            return m("containers_list", yardContainers(st, r.need("yard_id", "请选择堆场"), r.s("orders_shipping_id")));
        });

        // container-truck orders
        s.on("POST", "orders/truck/create", true, r -> {
            Rec o = newTruckOrder(st, r.user, r.need("start_area_id", "请选择装箱地址"), r.need("container_yard_id", "请选择堆场"),
                    r.s("container_nums"), r.s("orders_shipping_id"), r.i("type", 1) == 2 ? 2 : 1, r.s("truck_id"));
            return new Reply("下单成功", m("id", o.get("id"), "order_code", o.get("order_code")));
        });
        s.on("POST", "orders/truck/update", true, r -> {
            Rec o = myTruckOrder(st, r);
            int status = o.n("status");
            if (status != -1 && status != 0 && status != 4) throw new Fail(10010, "订单当前状态不能修改");
            for (String k : new String[]{"start_address", "shipping_no", "truename", "telephone", "end_port_at", "ship_name", "voyage_number"}) {
                if (r.p.containsKey(k)) o.put(k, r.s(k));
            }
            for (JsonObject e : entries(r.s("orders_truck_list"), "id", "loading_at")) {
                Rec t = myTruckRow(st, r.user, str(e, "id"));
                if (!o.get("order_code").equals(t.get("_order"))) throw new Fail(40004, "车辆不存在");
                t.putAll(m("loading_at", str(e, "loading_at"), "weight", str(e, "weight"), "remark", str(e, "remark"), "updated_at", st.stamp()));
            }
            o.put("call_at", st.stamp());
            if (status == -1) o.put("status", 0);
            return new Reply("提交成功", m("call_at", o.get("call_at")));
        });
        s.on("GET", "orders/truck/index", true, r -> Store.page(filtered(st.mine("truckOrders", r.user), r), r));
        s.on("GET", "orders/truck/info", true, r -> myTruckOrder(st, r));
        s.on("POST", "orders/truck/update-img", true, r -> {
            Rec o = myTruckOrder(st, r);
            if (r.s("goods_img").isEmpty() && r.s("container_img").isEmpty()) throw new Fail(10000, "请上传图片");
            if (!r.s("goods_img").isEmpty()) o.put("goods_img", st.url(r.s("goods_img")));
            if (!r.s("container_img").isEmpty()) o.put("container_img", st.url(r.s("container_img")));
            return ok("上传成功");
        });
        s.on("POST", "orders/truck/start-call", true, r -> {
            Rec o = myTruckOrder(st, r);
            if (o.n("status") != 4 && o.n("status") != -1) throw new Fail(10010, "订单当前状态不能叫车");
            o.putAll(m("status", 0, "call_at", st.stamp(), "_polls", 0));
            return ok("开始叫车");
        });
        s.on("POST", "orders/truck/cancel-call", true, r -> {
            Rec o = myTruckOrder(st, r);
            if (o.n("status") != 0) throw new Fail(10010, "订单不在叫车中");
            o.put("status", 4);
            return ok("已停止叫车");
        });
        s.on("POST", "orders/truck/call-status", true, r -> {
            Rec o = myTruckOrder(st, r);
            // the first CALLING_POLLS polls of a call find it still calling; the drivers take it at the next one
            if (o.n("status") == 0 && o.n("_polls") >= CALLING_POLLS) dispatch(st, r.user, o);
            else if (o.n("status") == 0) o.put("_polls", o.n("_polls") + 1);
            return new Reply(o.n("status") == 0 ? "叫车中" : "叫车结束", o.s("status"));
        });
        s.on("POST", "orders/truck/cancel-truck", true, r -> {
            Rec o = myTruckOrder(st, r);
            int status = o.n("status");
            String code = o.s("order_code");
            if (status == 3 || status == 5) throw new Fail(10010, "订单当前状态不能取消");
            if (status == 2) st.move(r.user, code, "退款", 1, 1, dec(o.get("receipt_price")), "集卡订单取消退款", 2);
            for (Rec t : trucksOf(o)) if (t.n("status") <= 2) t.putAll(m("status", 4, "cancel_status", 1));
            o.put("status", 5);
            st.message(r.user, 15, "您的集卡订单已取消 ", code);
            return ok("取消成功");
        });
        s.on("POST", "pay/truck/balance", true, r -> balancePay(st, r, 2));
        s.on("POST", "pay/truck/daifu", true, r -> {
            Rec o = payable(st, r.user, 2, r.need("order_code", "请选择订单"));
            String payer = r.need("users_payer_id", "请选择代付人");
            amount(st, r.user, 2, o, r.s("users_envelope_ids"), payer);
            o.put("users_payer_id", payer);
            st.message(r.user, 12, "已通知代付人付款 ", o.s("order_code"));
            return ok("已通知代付人");
        });

        // trucks and drivers
        s.on("GET", "orders/truck/order-driver-info", true, r -> {
            Rec t = myTruckRow(st, r.user, r.s("id"));
            Rec o = st.find("truckOrders", "order_code", t.get("_order"));
            Rec v = new Rec(t);
            for (String k : new String[]{"start_province_name", "start_city_name", "start_dist_name", "start_street_name", "start_address",
                    "port_name", "port_area_name", "container_yard_name"}) {
                v.put(k, o.get(k));
            }
            return v;
        });
        s.on("POST", "orders/truck/confirm-order-driver", true, r -> {
            Rec t = myTruckRow(st, r.user, r.s("id"));
            Rec o = st.find("truckOrders", "order_code", t.get("_order"));
            if (o.n("status") != 2) throw new Fail(10010, "请先支付订单");
            if (r.i("status", 2) != 2 || t.n("status") != 2 || t.n("logistics_status") != 1) throw new Fail(10010, "当前状态无需确认");
            int step = t.n("logistics_category_id");
            if (step < 29) {
                Rec next = st.find("categories", "id", String.valueOf(step + 1));
                t.putAll(m("logistics_category_id", next.get("id"), "logistics_category_name", next.get("name"), "logistics_status", 1));
            } else {
                t.putAll(m("logistics_status", 2, "status", 3));
            }
            t.put("updated_at", st.stamp());
            st.message(r.user, 11, "已确认" + st.find("categories", "id", String.valueOf(step)).get("name") + " ", t.s("plate_number"),
                    t.s("id"));
            closeIfDone(st, r.user, o);
            return ok("确认成功");
        });
        s.on("POST", "orders/truck/cancel-driver", true, r -> {
            Rec t = myTruckRow(st, r.user, r.need("id", "请选择车辆"));
            Rec o = st.find("truckOrders", "order_code", t.get("_order"));
            Rec reason = st.find("categories", "id", r.need("category_id", "请选择取消原因"));
            if (t.n("status") != 1 && t.n("status") != 2) throw new Fail(10010, "当前状态不能取消");
            String code = o.s("order_code");
            BigDecimal price = dec(t.get("total_price"));
            if (o.n("status") == 2) {
                st.move(r.user, code, "退款", 1, 1, price, "取消司机退款", 2);
                o.put("receipt_price", money(dec(o.get("receipt_price")).subtract(price).max(BigDecimal.ZERO)));
            } else {
                o.put("total_price", money(dec(o.get("total_price")).subtract(price)));
            }
            t.putAll(m("status", 4, "cancel_status", 1, "remark", (reason == null ? "" : reason.get("name") + " ") + r.s("remark"), "updated_at", st.stamp()));
            closeIfDone(st, r.user, o);
            return ok("取消成功");
        });
    }
}
