/*
 * Stand-in for the app's backend, which can't be had here: the user endpoints of SeatoApi (SMS
 * codes, login and register, WeChat/QQ/one-key login, wallet, pay password, red packets, payers,
 * bank cards, addresses, follows, quotes, messages, feedback, invoices, QR-code login).
 */
package com.norretix.seato.stub.server;

import com.norretix.seato.stub.server.SeatoServer.Fail;
import com.norretix.seato.stub.server.SeatoServer.Reply;
import com.norretix.seato.stub.server.Store.Rec;
import com.norretix.seato.stub.server.Store.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.norretix.seato.stub.server.SeatoServer.ok;
import static com.norretix.seato.stub.server.Store.dec;
import static com.norretix.seato.stub.server.Store.m;
import static com.norretix.seato.stub.server.Store.money;
import static com.norretix.seato.stub.server.Store.num;

/**
 * Serves the user-account endpoints by registering handlers on a SeatoServer; each handler reads
 * the request, reads or changes the shared in-memory Store, and answers with a Reply, a plain
 * record or a Fail that carries a code and a message. Sign-up and login need sendCode and then
 * checkCode on the same mobile. WeChat and QQ identities are kept as ids prefixed "wx:" or "qq:":
 * thirdLogin logs in a user already bound to the id and otherwise hands back the auths, which
 * register/in then passes to bind. The WeChat user is read from the code text itself, and QQ login
 * only needs a non-empty access_token, taking the openid as sent. Lists come newest first because
 * the owner's records are reversed before paging, and a paying-password reset needs check-code
 * first, which sets a one-time flag that forget-account-pwd clears.
 */
final class Users {

    private Users() {
    }

    static String mobile(SeatoServer.Req r) {
        String mobile = r.need("telephone", "请输入手机号");
        if (!Store.isMobile(mobile)) throw new Fail(10000, "请输入正确的手机号");
        return mobile;
    }

    /** WeChat and QQ identities: "wx:…" or "qq:…", as handed out in ThirdLoginEntity.auths. */
    static void bind(Store st, User u, String auths, String nick) {
        boolean wx = auths.startsWith("wx:");
        if (!wx && !auths.startsWith("qq:")) throw new Fail(10000, "授权信息无效");
        String id = auths.substring(3);
        for (User other : st.users.values()) {
            if (other != u && id.equals(wx ? other.wx : other.qq)) throw new Fail(10028, "该账号已绑定其他手机号");
        }
        if (wx) {
            u.wx = id;
            u.wxNick = nick;
        } else {
            u.qq = id;
            u.qqNick = nick;
        }
    }

    /** ThirdLoginEntity: a token when the identity is bound to a user, else the auths to bind it with. */
    static Object thirdLogin(Store st, String auths, int type) {
        for (User u : st.users.values()) {
            if (auths.substring(3).equals(type == 2 ? u.wx : u.qq)) {
                Rec login = st.login(u);
                login.putAll(m("type", type, "auths", ""));
                return new Reply("登录成功", login);
            }
        }
        return new Reply("请绑定手机号", m("token", "", "telephone", "", "name", "", "avatar", "", "type", type, "auths", auths));
    }

    /** The WeChat user a code stands for: WeChat's code exchange, read from the code ("<user>.<nonce>"). */
    static String wxUser(String code) {
        return code.contains(".") ? code.substring(0, code.indexOf('.')) : code;
    }

    static List<Rec> newestFirst(List<Rec> list) {
        List<Rec> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    static void register(SeatoServer s, Store st) {
        // ---- sign-in ----
        s.on("POST", "login/send-tel", false, r -> {
            st.sendCode(mobile(r));
            return ok("发送成功");
        });
        s.on("POST", "register/send-tel", false, r -> {
            st.sendCode(mobile(r));
            return ok("发送成功");
        });
        s.on("POST", "register/exist", false, r -> {
            if (st.users.containsKey(mobile(r))) throw new Fail(10026, "该手机号已注册");
            return ok("该手机号未注册");
        });
        s.on("POST", "login/in", false, r -> {
            String mobile = mobile(r);
            User u = st.users.get(mobile);
            if (u == null) throw new Fail(10027, "该手机号未注册");
            st.checkCode(mobile, r.need("code", "请输入验证码"));
            return new Reply("登录成功", st.login(u));
        });
        s.on("POST", "register/in", false, r -> {
            String mobile = mobile(r), auths = r.s("auths");
            User u = st.users.get(mobile);
            if (u != null && auths.isEmpty()) throw new Fail(10026, "该手机号已注册");
            st.checkCode(mobile, r.need("code", "请输入验证码"));
            if (u == null) u = st.register(mobile);
            if (!auths.isEmpty()) bind(st, u, auths, auths.startsWith("wx:") ? "微信用户" : "QQ用户");
            return new Reply("注册成功", st.login(u));
        });
        s.on("POST", "users/login/flash", false, r -> {
            String mobile = st.flashTokens.remove(r.s("code"));
            if (mobile == null) throw new Fail(10029, "一键登录失败，请使用验证码登录");
            User u = st.users.get(mobile);
            return new Reply("登录成功", st.login(u == null ? st.register(mobile) : u));
        });
        s.on("POST", "wxchat/in", false, r -> thirdLogin(st, "wx:" + wxUser(r.need("code", "微信授权失败")), 2));
        s.on("POST", "qq/in", false, r -> {
            r.need("access_token", "QQ授权失败");
            return thirdLogin(st, "qq:" + r.need("openid", "QQ授权失败"), 3);
        });

        // ---- account binding ----
        s.on("GET", "users/bind/index", true, r -> m("tel", m("bind", 1, "telephone", r.user.mobile),
                "qq", m("bind", r.user.qq.isEmpty() ? 0 : 1, "nick", r.user.qqNick),
                "wxchat", m("bind", r.user.wx.isEmpty() ? 0 : 1, "nick", r.user.wxNick)));
        s.on("POST", "users/bind/wxchat", true, r -> {
            bind(st, r.user, "wx:" + wxUser(r.need("code", "微信授权失败")), "微信用户");
            return ok("绑定成功");
        });
        s.on("POST", "users/bind/qq", true, r -> {
            r.need("access_token", "QQ授权失败");
            bind(st, r.user, "qq:" + r.need("openid", "QQ授权失败"), "QQ用户");
            return ok("绑定成功");
        });
        s.on("POST", "users/bind/cancel", true, r -> {
            int type = r.i("type", 0);
            if (type != 2 && type != 3) throw new Fail(10000, "解绑类型错误");
            if ((type == 2 ? r.user.wx : r.user.qq).isEmpty()) throw new Fail(10000, "尚未绑定");
            if (type == 2) r.user.wx = r.user.wxNick = "";
            else r.user.qq = r.user.qqNick = "";
            return ok("解绑成功");
        });

        // ---- profile, wallet, pay password ----
        s.on("GET", "users/index/info", true, r -> {
            BigDecimal packets = BigDecimal.ZERO;
            for (Rec p : st.mine("redPackets", r.user)) if (st.usable(p)) packets = packets.add(dec(p.get("price")));
            return m("telephone", r.user.mobile, "name", r.user.name, "avatar", r.user.avatar, "account_money", money(r.user.balance),
                    "envelope_money", money(packets), "is_account_password", r.user.payPwd.isEmpty() ? 0 : 1,
                    "allow_withdraw_money", money(r.user.balance));
        });
        s.on("GET", "users/index", true, r -> Store.page(newestFirst(st.mine("records", r.user)), r));
        s.on("GET", "users/index/unpay-num", true, r -> {
            int ship = 0, truck = 0;
            for (Rec o : st.mine("shipOrders", r.user)) ship += o.n("status") == 1 ? 1 : 0;
            for (Rec o : st.mine("truckOrders", r.user)) truck += o.n("status") == 1 ? 1 : 0;
            return m("total_num", ship + truck, "shipping_num", ship, "truck_num", truck);
        });
        s.on("POST", "users/index/withdraw", true, r -> {
            Rec card = st.mineBy("bankCards", r.user, "id", r.need("users_bank_id", "请选择银行卡"));
            BigDecimal amount = dec(r.s("money"));
            if (amount.signum() <= 0) throw new Fail(10000, "请输入提现金额");
            st.checkPayPwd(r.user, r.s("password"));
            if (amount.compareTo(r.user.balance) > 0) throw new Fail(10004, "余额不足");
            String cardNo = card.s("bank_card");
            st.move(r.user, "", "提现", 3, 0, amount, card.get("bank") + " 尾号" + cardNo.substring(Math.max(0, cardNo.length() - 4)), 1);
            st.message(r.user, 6, "您的提现申请已提交，金额 " + money(amount) + " 元", "查看钱包", "");
            return ok("提现申请已提交");
        });
        s.on("POST", "users/set/create-account-pwd", true, r -> {
            if (!r.user.payPwd.isEmpty()) throw new Fail(10000, "已设置支付密码");
            r.user.payPwd = r.need("password", "请输入支付密码");
            return ok("设置成功");
        });
        s.on("POST", "users/set/update-account-pwd", true, r -> {
            st.checkPayPwd(r.user, r.s("password"));
            r.user.payPwd = r.need("new_password", "请输入新密码");
            return ok("修改成功");
        });
        s.on("POST", "users/set/send-tel", true, r -> {
            st.sendCode(r.user.mobile);
            return ok("发送成功");
        });
        s.on("POST", "users/set/check-code", true, r -> {
            st.checkCode(r.user.mobile, r.need("code", "请输入验证码"));
            r.user.resetPayPwd = true;
            return ok("验证成功");
        });
        s.on("POST", "users/set/forget-account-pwd", true, r -> {
            if (!r.user.resetPayPwd) throw new Fail(10002, "请先验证手机验证码");
            r.user.payPwd = r.need("password", "请输入支付密码");
            r.user.resetPayPwd = false;
            return ok("设置成功");
        });

        // ---- red packets ----
        s.on("GET", "users/index/envelope", true, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec p : newestFirst(st.mine("redPackets", r.user))) {
                boolean used = !"0".equals(p.s("_used")), usable = st.usable(p);
                String want = r.s("status");
                if (want.isEmpty() || want.equals("1") && usable || want.equals("2") && used || want.equals("3") && !used && !usable) {
                    list.add(st.redPacketView(p));
                }
            }
            return Store.page(list, r);
        });
        s.on("POST", "users/index/create-envelope", true, r -> {
            Rec v = st.find("vouchers", "code", r.need("code", "请输入兑换码"));
            if (v == null || !v.get("password").equals(r.s("password"))) throw new Fail(10007, "兑换码或密码错误");
            for (Rec p : st.mine("redPackets", r.user)) {
                if (v.get("id").equals(p.get("_voucher"))) throw new Fail(10008, "该红包已领取");
            }
            long end = st.now() + 86400L * v.n("_days");
            st.add("redPackets", "_uid", r.user.id, "_voucher", v.get("id"), "_used", "0", "_end", end, "name", v.get("name"),
                    "price", money(dec(v.get("price"))), "start_at", Store.fmt(st.now(), "yyyy-MM-dd"), "end_at", Store.fmt(end, "yyyy-MM-dd"));
            return ok("领取成功");
        });

        // ---- payers ----
        s.on("POST", "users/payer/send-tel", true, r -> {
            st.sendCode(mobile(r));
            return ok("发送成功");
        });
        s.on("POST", "users/payer/create", true, r -> {
            String mobile = mobile(r), name = r.need("name", "请输入付款人姓名");
            st.checkCode(mobile, r.need("code", "请输入验证码"));
            return new Reply("添加成功", m("id", st.add("payers", "_uid", r.user.id, "uid", r.user.id, "name", name, "telephone", mobile).get("id")));
        });
        s.on("GET", "users/payer/index", true, r -> Store.page(st.mine("payers", r.user), r));
        s.on("GET", "users/payer/info", true, r -> st.mineBy("payers", r.user, "id", r.s("id")));
        s.on("POST", "users/payer/update", true, r -> {
            st.mineBy("payers", r.user, "id", r.s("id")).put("name", r.need("name", "请输入付款人姓名"));
            return ok("修改成功");
        });
        s.on("POST", "users/payer/del", true, r -> new Reply("删除成功", "" + st.removeMine("payers", r.user, r.s("ids"))));

        // ---- bank cards ----
        s.on("POST", "users/bank/create", true, r -> {
            Rec card = m("_uid", r.user.id);
            bankFields(st, r, card);
            st.t("bankCards").add(card);
            return new Reply("添加成功", m("id", card.get("id")));
        });
        s.on("POST", "users/bank/update", true, r -> {
            Rec card = st.mineBy("bankCards", r.user, "id", r.s("id"));
            bankFields(st, r, card);
            return ok("修改成功");
        });
        s.on("GET", "users/bank/index", true, r -> Store.page(st.mine("bankCards", r.user), r));
        s.on("POST", "users/bank/del", true, r -> new Reply("删除成功", "" + st.removeMine("bankCards", r.user, r.s("id"))));

        // ---- addresses ----
        s.on("POST", "users/address/create", true, r -> {
            String area = r.need("area_id", "请选择地区");
            Rec a = m("id", st.nextId(), "_uid", r.user.id);
            st.putArea(a, "", area, 4);
            a.putAll(m("address", r.need("address", "请输入详细地址"), "area_id", area, "truename", r.need("truename", "请输入联系人"),
                    "telephone", r.need("telephone", "请输入联系电话")));
            st.t("addresses").add(a);
            return new Reply("添加成功", m("id", a.get("id")));
        });
        s.on("GET", "users/address/index", true, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec a : newestFirst(st.mine("addresses", r.user))) {
                if (r.s("area_id").isEmpty() || a.containsValue(r.s("area_id"))) list.add(a);
            }
            return Store.page(list, r);
        });
        s.on("POST", "users/address/del", true, r -> new Reply("删除成功", "" + st.removeMine("addresses", r.user, r.s("ids"))));

        // ---- follows ----
        s.on("POST", "collection/create", true, r -> {
            Rec ship = st.find("shippings", "id", r.need("id", "请选择舱位"));
            if (ship == null) throw new Fail(40004, "舱位不存在");
            for (Rec f : st.mine("follows", r.user)) {
                if (f.get("relation_id").equals(ship.get("id"))) throw new Fail(30001, "已关注");
            }
            st.add("follows", "_uid", r.user.id, "relation_id", ship.get("id"), "type", r.i("type", 1), "created_at", st.stamp());
            return ok("关注成功");
        });
        s.on("GET", "collection/index", true, r -> {
            List<Rec> list = new ArrayList<>();
            for (Rec f : newestFirst(st.mine("follows", r.user))) {
                Rec ship = st.find("shippings", "id", f.get("relation_id"));
                Rec v = new Rec(f);
                v.put("info", m("sail_date", ship.get("sail_date"), "sail_week", ship.get("sail_week"), "image", ship.get("image"),
                        "start_port_name", ship.get("start_port_name"), "end_port_name", ship.get("end_port_name"),
                        "status", Orders.saleState(st, ship)));
                if (r.s("type").isEmpty() || r.s("type").equals(f.s("type"))) list.add(v);
            }
            return Store.page(list, r);
        });
        s.on("POST", "collection/del", true, r -> new Reply("取消关注成功", "" + st.removeMine("follows", r.user, r.s("ids"))));

        // ---- quotes ----
        s.on("POST", "users-price/create", true, r -> new Reply("报价成功", m("id", Orders.createOffer(st, r).get("id"))));
        s.on("GET", "users-price/index", true, r -> Store.page(newestFirst(st.mine("offers", r.user)), r));
        s.on("GET", "users-price/info", true, r -> st.mineBy("offers", r.user, "id", r.s("id")));
        s.on("POST", "users-price/del", true, r -> new Reply("删除成功", "" + st.removeMine("offers", r.user, r.s("ids"))));

        // ---- messages, feedback, sharing ----
        s.on("GET", "users/set/message", true, r -> {
            Rec page = Store.page(newestFirst(st.mine("messages", r.user)), r);
            List<Rec> shown = new ArrayList<>();
            for (Object o : (List<?>) page.get("list")) {
                Rec msg = (Rec) o;
                shown.add(new Rec(msg));
                msg.put("isRead", 1);
                msg.put("is_read", 1);
            }
            page.put("list", shown);
            return page;
        });
        s.on("GET", "users/set/unread-message", true, r -> {
            int n = 0;
            for (Rec msg : st.mine("messages", r.user)) n += msg.n("isRead") == 0 ? 1 : 0;
            return m("count", n);
        });
        s.on("POST", "set/feedback/create", true, r -> {
            st.add("feedback", "_uid", r.user.id, "category_id", r.need("category_id", "请选择反馈类型"), "category_name", r.s("category_name"),
                    "content", r.need("content", "请输入反馈内容"), "created_at", st.stamp());
            return ok("提交成功");
        });
        s.on("POST", "set/share/create", true, r -> {
            st.add("shares", "_uid", r.user.id, "price", "20.00", "created_at", st.stamp());
            return m("price", "20.00");
        });

        // ---- invoices ----
        s.on("POST", "orders/receipt/create", true, r -> {
            int type = r.i("type", 1);
            Rec order = st.mineBy(type == 2 ? "truckOrders" : "shipOrders", r.user, "order_code", r.need("order_code", "请选择订单"));
            if (order.n("status") != 3) throw new Fail(10000, "订单未完成，不能开票");
            if (order.n("receipt_status") != 0) throw new Fail(10000, "该订单已开票");
            if (r.i("paper_type", 1) == 1 && r.s("email").isEmpty()) throw new Fail(10000, "请输入邮箱");
            Rec invoice = m("_uid", r.user.id, "order_code", order.get("order_code"), "type", type, "title_type", 1,
                    "paper_type", r.i("paper_type", 1), "receipt_type", r.i("receipt_type", 1), "company", r.need("company", "请输入发票抬头"),
                    "money", order.get("receipt_price"), "created_at", st.stamp());
            for (String k : new String[]{"content", "tax_number", "bank", "bank_card", "company_address", "company_telephone", "truename",
                    "telephone", "address", "email", "remark"}) {
                invoice.put(k, r.s(k));
            }
            st.t("invoices").add(invoice);
            order.put("receipt_status", 1);
            return ok("提交成功");
        });
        s.on("GET", "orders/receipt/get-one", true, r -> {
            List<Rec> mine = st.mine("invoices", r.user);
            return mine.isEmpty() ? new Reply("暂无开票信息", null) : mine.get(mine.size() - 1);
        });

        // ---- QR-code login of the web page ----
        s.on("POST", "users/login/app-scan", true, r -> {
            String id = r.need("security_id", "二维码无效");
            Rec login = st.find("webLogins", "security_id", id);
            if (login != null && "confirmed".equals(login.get("state"))) throw new Fail(10000, "二维码已失效");
            if (login == null) login = st.add("webLogins", "security_id", id);
            login.putAll(m("_uid", r.user.id, "state", "scanned", "mobile", r.user.mobile));
            return ok("扫描成功");
        });
        s.on("POST", "users/login/app-confirm", true, r -> {
            Rec login = st.find("webLogins", "security_id", r.s("security_id"));
            if (login == null || !r.user.id.equals(login.get("_uid")) || !"scanned".equals(login.get("state"))) {
                throw new Fail(10000, "请先扫描二维码");
            }
            login.put("state", "confirmed");
            return ok("确认成功");
        });
    }

    /** The fields that creating and changing a bank card both set. */
    private static void bankFields(Store st, SeatoServer.Req r, Rec card) {
        card.putAll(m("truename", r.need("truename", "请输入姓名"), "idcard", r.s("idcard")));
        Rec bank = st.find("banks", "id", r.s("bank_id"));
        card.putIfAbsent("id", st.nextId());
        card.putAll(m("bank_id", r.s("bank_id"), "bank", r.s("bank").isEmpty() && bank != null ? bank.get("name") : r.need("bank", "请选择银行"),
                "open_bank", r.s("open_bank"), "bank_card", r.need("bank_card", "请输入卡号"), "type", r.i("type", 1)));
        if (r.s("area_id").isEmpty()) {
            for (String k : new String[]{"province", "city", "dist"}) card.putAll(m(k + "_id", "", k + "_name", ""));
        } else {
            st.putArea(card, "", r.s("area_id"), 3);
        }
    }
}
