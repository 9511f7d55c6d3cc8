/*
 * Stand-in for the app's backend, which can't be had here: CommonApi (ports, categories, areas,
 * banners, articles, banks, version, uploads, red-packet campaign), DriverLocationApi and the small
 * H5 pages HttpManager links to.
 */
package com.norretix.seato.stub.server;

import com.norretix.seato.stub.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norretix.seato.stub.server.Store.m;

final class Common {

    private Common() {
    }

    static boolean forPorts(Object ports, String wanted) {
        if (wanted.isEmpty() || String.valueOf(ports).isEmpty()) return true;
        List<String> want = Arrays.asList(Store.ids(wanted));
        for (String p : Store.ids(String.valueOf(ports))) if (want.contains(p)) return true;
        return false;
    }

    static void register(SeatoServer s, Store st) {
        s.on("GET", "port/list", false, r -> Store.all(st.t("ports")));

        s.on("GET", "port/near", false, r -> {
            double lat = r.d("latitude"), lng = r.d("longitude");
            if (lat == 0 && lng == 0) throw new SeatoServer.Fail(10000, "无法获取位置");
            Rec best = null;
            double bestD = Double.MAX_VALUE;
            for (Rec p : st.t("ports")) {
                double dLat = Store.dec(p.get("_lat")).doubleValue() - lat, dLng = Store.dec(p.get("_lng")).doubleValue() - lng;
                if (dLat * dLat + dLng * dLng < bestD) {
                    bestD = dLat * dLat + dLng * dLng;
                    best = p;
                }
            }
            return m("id", best.get("id"), "name", best.get("name"));
        });

        s.on("GET", "category/check-version", false, r -> st.version);

        s.on("GET", "category/getlist", false, r -> Store.all(st.where("categories", "_pid", r.s("pid"))));

        s.on("GET", "area/getlist", false, r -> Store.all(st.where("areas", "_pid", r.s("pid").isEmpty() ? "0" : r.s("pid"))));

        s.on("GET", "ad/index", false, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec a : st.t("articles")) if (forPorts(a.get("_ports"), r.s("port_ids"))) list.add(a);
            return Store.page(list, r);
        });

        s.on("GET", "ad/banner", false, r -> {
            List<Rec> list = new ArrayList<>();
            String ad = r.s("ad_id").isEmpty() ? "1" : r.s("ad_id");
            for (Rec b : st.where("banners", "_ad", ad)) {
                if (forPorts(b.get("_ports"), r.s("port_ids")) && list.size() < r.i("page_size", 10)) list.add(b);
            }
            return list;
        });

        s.on("GET", "category/banklist", false, r -> Store.all(st.t("banks")));

        s.on("POST", "upload", false, r -> {
            if (r.files.isEmpty()) throw new SeatoServer.Fail(10000, "请选择要上传的文件");
            SeatoServer.Part part = r.files.values().iterator().next();
            String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase()
                    : part.contentType.contains("png") ? ".png" : ".jpg";
            String folder = r.s("type").replaceAll("[^A-Za-z0-9_-]", "");
            String path = "uploads/" + (folder.isEmpty() ? "file" : folder) + "/" + st.nextId() + ext.replaceAll("[^.A-Za-z0-9]", "");
            st.files.put(path, part.bytes);
            st.add("uploads", "url", path, "name", r.s("name"), "type", r.s("type"), "file_name", part.fileName, "size", part.bytes.length);
            return new SeatoServer.Reply("上传成功", m("state", "SUCCESS", "url", path, "show_url", st.url(path)));
        });

        s.on("GET", "sales/activity/lottery-info", false, r -> {
            Rec c = st.t("campaigns").get(0);
            long now = st.now();
            int status = now < c.sec("_start") ? 1 : now < c.sec("_end") ? 2 : 3;
            int frame = r.user != null && r.user.lotteryShown ? 1 : 0;
            if (r.user != null && status == 2) r.user.lotteryShown = true;
            return m("id", c.get("id"), "name", c.get("name"), "status", status, "isFrame", frame, "is_frame", frame,
                    "start_at", c.get("_start"), "end_at", c.get("_end"));
        });

        s.onPrefix("POST", "v1/log/event/", false, r -> {
            st.add("events", "path", r.tail, "who", r.s("Who"), "latitude", r.s("Latitude"), "longitude", r.s("Longitude"),
                    "source", r.s("Source"), "tag", r.s("Tag"), "title", r.s("Title"), "sub_title", r.s("SubTitle"),
                    "desc", r.s("Desc"), "created_at", st.stamp());
            return "";
        });

        s.on("GET", "v1/driver/location/orderid/latest", false, r -> {
            Rec truck = Orders.truckRow(st, r.s("id"));
            Rec driver = truck == null ? null : st.find("drivers", "id", truck.get("driver_uid"));
            if (driver == null) throw new SeatoServer.Fail(40004, "暂无司机位置");
            Rec order = st.find("truckOrders", "order_code", truck.get("_order"));
            Rec port = st.find("ports", "name", order.get("port_name"));
            // the driver nears the port a little with every step confirmed
            double step = 0.02 * (3 - Math.min(3, Math.max(0, truck.n("logistics_category_id") - 27)));
            return m("latest", m("latitude", Store.dec(port.get("_lat")).doubleValue() + step,
                    "longitude", Store.dec(port.get("_lng")).doubleValue() + step));
        });
    }

    /** The H5 pages HttpManager links to, as tiny HTML pages; null for any other path. */
    static String h5(Store st, String path, SeatoServer.Req r) {
        String title, body = "";
        synchronized (st) {
            switch (path) {
                case "article/info": {
                    Rec a = st.find("articles", "id", r.s("id"));
                    title = a == null ? "文章不存在" : a.s("ad_name");
                    body = a == null ? "" : a.s("_body");
                    break;
                }
                case "order/assist": {
                    Rec share = st.find("shareCodes", "share_code", r.s("id"));
                    title = share == null ? "链接已失效" : "协助填写提单 " + share.get("order_code");
                    break;
                }
                case "truck/info": {
                    Rec p = st.find("preferentials", "id", r.s("id"));
                    title = p == null ? "专线不存在" : p.s("title");
                    break;
                }
                case "index/map": {
                    Rec truck = Orders.truckRow(st, r.s("id"));
                    title = truck == null ? "车辆不存在" : "车辆位置 " + truck.get("plate_number");
                    break;
                }
                case "event2/info":
                    title = st.tokens.containsKey(r.s("token")) ? String.valueOf(st.t("campaigns").get(0).get("name")) : "请先登录";
                    break;
                default:
                    return null;
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }
}
