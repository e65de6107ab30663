// Stand-in for the shop's server: the /index.php/api/<Controller>/<action> endpoints and the JSON they answer.
package shopstub;

import static shopstub.Json.obj;
import static shopstub.Store.BASE;
import static shopstub.Store.money;
import static shopstub.Store.now;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import shopstub.Store.Address;
import shopstub.Store.Buy;
import shopstub.Store.Cart;
import shopstub.Store.Goods;
import shopstub.Store.Order;
import shopstub.Store.Period;
import shopstub.Store.Share;
import shopstub.Store.User;
import shopstub.Store.Win;

/** Answers one API call. The caller holds the Store's lock. */
final class Api {
    private static final int PAGE = 10;
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private final Store s;
    private Map<String, String> p;
    private Map<String, List<byte[]>> files;
    private String ip;

    Api(Store s) { this.s = s; }

    static Map<String, Object> ok(Object info) { return obj("code", "200", "message", "成功", "info", info); }

    static Map<String, Object> fail(String code, String msg) { return obj("code", code, "message", msg); }

    private static Map<String, Object> noLogin() { return fail("401", "请先登录"); }

    private static Map<String, Object> noMore() { return fail("204", "暂无更多数据"); }

    private String arg(String k) { return p.getOrDefault(k, "").trim(); }

    private int num(String k) { return toInt(arg(k)); }

    static int toInt(Object o) {
        try {
            return o instanceof Number n ? n.intValue() : (int) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 0-based page: no "page" param is the first page, page=1 the second (the loaders' contract). */
    private int pageIndex() { return Math.max(0, num("page")); }

    private static <T> List<T> slice(List<T> all, int index) {
        int from = Math.min(all.size(), index * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** The period itself, or the goods' open period when it has sold out. */
    private Period onSale(int nperId) {
        Period per = s.periods.get(nperId);
        return per == null || per.status == 1 ? per : per.g.current;
    }

    private User me() { return s.sessions.get(arg("session_id")); }

    private List<Integer> ids(String k) {
        List<Integer> l = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(arg(k));
        while (m.find()) l.add(Integer.parseInt(m.group()));
        return l;
    }

    Map<String, Object> handle(String route, Map<String, String> params, Map<String, List<byte[]>> fileParts, String remoteIp) {
        p = params;
        files = fileParts;
        ip = remoteIp;
        switch (route) {
            case "system/systemurl": return systemUrl();
            case "system/app_index_guide_img": return ok(obj("img_path", BASE + "/img/splash/1.png", "url", BASE + "/page/activity/1"));
            case "system/app_first_guide_img": {
                List<Object> l = new ArrayList<>();
                for (int i = 1; i <= 4; i++) l.add(obj("img_path", BASE + "/img/guide/" + i + ".png"));
                return ok(l);
            }
            case "system/androidupdate": {
                int latest = Integer.getInteger("shop.latestVersion", 0);
                if (num("version") >= latest || latest == 0) return fail("201", "已是最新版本");
                return ok(obj("code", latest, "version", "1." + latest, "url", BASE + "/page/download", "desc", "发现新版本，修复了已知问题"));
            }
            case "goods/homecarouse": return carousel();
            case "goods/scrolltext": return scrollText();
            case "goods/winnotice": return winNotice();
            case "goods/homegoodsinfo": return homeGoods();
            case "goods/thelotterygoods": return lotteryGoods(Math.max(1, num("offset")) - 1, true);
            case "goods/thelotterygoods_2": return lotteryGoods(0, false);
            case "goods/nextnper": {
                Goods g = s.goods.get(num("goods_id"));
                return g == null ? fail("127", "商品不存在") : ok(obj("nper_id", g.current.id));
            }
            case "goods/goodsdetail": return goodsDetail();
            case "goods/ajaxgoodsdetail": {
                Period per = s.periods.get(num("nper_id"));
                if (per == null) return fail("127", "该期商品不存在");
                return ok(obj("participant_record", slice(records(per), Math.max(1, num("page")) - 1)));
            }
            case "goods/beforeannounce": return beforeAnnounce();
            case "goods/catelist": {
                List<Object> l = new ArrayList<>();
                for (Store.Cate c : s.cates.values())
                    l.add(obj("cate_id", c.id, "name", c.name, "imgid", c.id, "img_path", BASE + "/img/cate/" + c.id + ".png"));
                return ok(l);
            }
            case "goods/categoods": return goodsList(g -> g.cate == num("cate_id"), false);
            case "goods/tengoods": return goodsList(g -> g.ten, false);
            case "goods/search": {
                String t = arg("title").toLowerCase();
                return goodsList(g -> !t.isEmpty() && g.name.toLowerCase().contains(t), true);
            }
            case "goods/activityinfo": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < s.activities.size(); i++) {
                    String[] a = s.activities.get(i);
                    l.add(obj("name", a[1], "desc", a[2], "link", BASE + "/page/activity/" + (i + 1),
                            "src", BASE + "/img/activity/" + (i + 1) + ".png", "sort", i + 1));
                }
                return ok(l);
            }
            case "user/getcode": return getCode();
            case "user/register": return register();
            case "user/forgetpassword": return forgetPassword();
            case "user/login": {
                User u = s.userByPhone(arg("phone"));
                if (u == null || arg("phone").isEmpty()) return fail("103", "该手机号未注册");
                if (!u.pass.equals(arg("password"))) return fail("104", "密码错误");
                return login(u);
            }
            case "user/thirdlogin": {
                User u = s.userByUnion(arg("type"), arg("unionid"));
                if (u != null) return login(u);
                return ok(obj("flag", "2", "session_id", "", "uid", "", "nick_name", "", "money", "", "phone", "", "user_pic", ""));
            }
            case "user/bindinglogin": {
                User u = s.userByPhone(arg("phone"));
                if (u == null || !u.pass.equals(arg("password"))) return fail("104", "手机号或密码错误");
                if (arg("unionid").isEmpty()) return fail("105", "缺少第三方账号");
                u.unions.add(arg("type") + ":" + arg("unionid"));
                if (u.pic.isEmpty()) u.pic = arg("pic_url");
                return login(u);
            }
            case "user/directlogin": {
                if (arg("unionid").isEmpty()) return fail("105", "缺少第三方账号");
                User u = s.userByUnion(arg("type"), arg("unionid"));
                if (u == null) {
                    u = s.newUser("", "", arg("nick_name"));
                    u.pic = arg("pic_url");
                    u.unions.add(arg("type") + ":" + arg("unionid"));
                }
                return login(u);
            }
            case "user/logout": s.sessions.remove(arg("session_id")); return fail("200", "已退出登录");
            default: break;
        }
        User u = me();
        if (u == null && needsLogin(route)) return noLogin();
        switch (route) {
            case "user/modifynickname": {
                if (arg("nick_name").isEmpty() || arg("nick_name").length() > 20) return fail("106", "昵称长度应为1-20个字");
                u.nick = arg("nick_name");
                return fail("200", "昵称修改成功");
            }
            case "user/modifyphone": {
                if (!PHONE.matcher(arg("phone")).matches()) return fail("101", "手机号格式不正确");
                if (s.userByPhone(arg("phone")) != null) return fail("102", "该手机号已被使用");
                if (!s.checkCode(arg("phone"), arg("code"))) return fail("107", "验证码错误");
                s.smsCodes.remove(arg("phone"));
                u.phone = arg("phone");
                return fail("200", "手机号修改成功");
            }
            case "user/modifypassword": {
                if (arg("password").length() < 6 || arg("password").length() > 20) return fail("109", "密码长度应为6-20位");
                u.pass = arg("password");
                return fail("200", "密码修改成功");
            }
            case "user/modifyuserpic": {
                List<byte[]> img = files.get("img");
                if (img == null || img.isEmpty() || img.get(0).length == 0) return fail("108", "请选择头像图片");
                u.pic = upload("avatar-" + u.id, img.get(0));
                return ok(obj("user_pic", u.pic));
            }
            case "user/addresslist": {
                List<Object> l = new ArrayList<>();
                for (Address a : s.addressesOf(u)) l.add(address(a));
                return l.isEmpty() ? fail("118", "暂无收货地址") : ok(l);
            }
            case "user/addressadd": case "user/addressmodify": return saveAddress(u, route.endsWith("modify"));
            case "user/addressdelete": {
                Address a = s.addresses.get(num("address_id"));
                if (a == null || a.u != u) return fail("119", "地址不存在");
                s.addresses.remove(a.id);
                List<Address> left = s.addressesOf(u);
                if (a.def && !left.isEmpty()) left.get(0).def = true;
                return fail("200", "删除成功");
            }
            case "user/checkin_check": {
                String today = LocalDate.now().toString();
                if (!u.checkins.add(today)) return fail("120", "今天已经签到过了");
                u.score += 10;
                return fail("200", "签到成功，获得10积分");
            }
            case "user/checkin_history": {
                String prefix = String.format("%04d-%02d-", num("year"), num("month"));
                List<String> l = new ArrayList<>();
                for (String d : u.checkins) if (d.startsWith(prefix)) l.add(d);
                int days = 0;
                LocalDate d = LocalDate.now();
                if (!u.checkins.contains(d.toString())) d = d.minusDays(1);
                while (u.checkins.contains(d.toString())) { days++; d = d.minusDays(1); }
                return obj("code", "200", "message", "成功", "history", l, "days_count", days,
                        "score_count", u.score, "reward_value", 10, "reward_type", "1");
            }
            case "spread/index": return ok(obj("user_info", obj("nick_name", u.nick, "id", u.id, "img_path", u.pic,
                    "balance", money(u.cents)), "promote", "1", "register", "1"));
            case "cart/addcart": {
                Period per = s.periods.get(num("nper_id"));
                if (per == null) return fail("127", "该期商品不存在");
                if (s.addCart(u, per, Math.max(1, num("num"))) == null) return fail("110", "该期商品已售罄，请参与下一期");
                return cartNum(u, "加入清单成功");
            }
            case "cart/alladdcart": {
                int added = 0;
                for (int[] it : cartInfo(arg("cart_info"))) {
                    if (s.addCart(u, onSale(it[0]), Math.max(1, it[1])) != null) added++;
                }
                return added == 0 ? fail("110", "没有可加入清单的商品") : cartNum(u, "加入清单成功");
            }
            case "cart/cartlist": {
                List<Object> l = new ArrayList<>();
                for (Cart c : s.cartsOf(u)) {
                    Map<String, Object> row = periodRow(c.p);
                    row.putAll(obj("cart_id", c.id, "num", c.num, "img_path", img(c.p.g)));
                    l.add(row);
                }
                return l.isEmpty() ? fail("111", "清单为空") : ok(l);
            }
            case "cart/modifycartnum": {
                Cart c = s.carts.get(num("cart_id"));
                if (c == null || c.u != u) return fail("112", "清单中没有该商品");
                s.cartsOf(u);
                c.num = Math.max(1, Math.min(num("num"), c.p.remain()));
                Map<String, Object> r = cartNum(u, num("num") > c.num ? "剩余份数不足，已调整为" + c.num : "修改成功");
                r.put("info", obj("num", c.num));
                return r;
            }
            case "cart/deletecart": {
                for (int id : ids("cart_id")) if (s.carts.containsKey(id) && s.carts.get(id).u == u) s.carts.remove(id);
                return cartNum(u, "删除成功");
            }
            case "order/confirmorder": case "order/submitorder": return order(u, route.endsWith("submitorder"));
            case "order/personalpay": {
                Order o = s.orders.get(num("order_id"));
                if (o == null || o.u != u || o.recharge) return fail("113", "订单不存在");
                if (o.paid) return fail("114", "订单已支付");
                if (u.cents < o.cents) return fail("115", "余额不足，请充值");
                o.platform = "balance";
                long spent = s.pay(o, now(), ip);
                u.cents -= spent;
                return spent == 0 ? fail("116", "商品已售罄，未扣款") : fail("200", "支付成功");
            }
            case "order/query_state_by_id": {
                Order o = s.orderByIdOrNum(arg("id"));
                if (o == null || o.u != u) return fail("113", "订单不存在");
                return ok(obj("pay_status", o.paid ? "2" : "1", "order_id", o.id));
            }
            case "order/wxpaysign": case "order/aipayorder": {
                Order o = s.orderByIdOrNum(arg("order_id"));
                if (o == null || o.u != u || o.recharge) return fail("113", "订单不存在");
                if (o.paid) return fail("114", "订单已支付");
                o.useBalance = "1".equals(p.get(route.equals("order/wxpaysign") ? "ali_balance" : "aipay_balance"));
                return channel(o, route.equals("order/wxpaysign"));
            }
            case "order/wxpaycharge": case "order/aipaycharge": {
                double yuan = 0;
                try { yuan = Double.parseDouble(arg("money")); } catch (NumberFormatException ignored) { }
                if (yuan <= 0 || yuan > 50000) return fail("117", "请输入正确的充值金额");
                Order o = s.newOrder(u, true, Math.round(yuan * 100), now());
                return channel(o, route.equals("order/wxpaycharge"));
            }
            case "order/rechargerecord": {
                List<Object> l = new ArrayList<>();
                List<Order> os = new ArrayList<>(s.orders.values());
                Collections.reverse(os);
                for (Order o : os)
                    if (o.u == u && o.recharge && o.paid)
                        l.add(obj("price", money(o.cents), "pay_time", o.paidMs, "plat_form", o.platform, "pay_status", "1"));
                return ok(obj("recharge_info", l));
            }
            case "buy/personindiana": return indiana(u, true);
            case "buy/otherindiana": return indiana(s.users.get(num("uid")), false);
            case "buy/personindianadetails": return indianaDetails(u);
            case "buy/otherindianadetails": return indianaDetails(s.users.get(num("uid")));
            case "buy/personviewnumber": case "buy/otherviewnumber": return viewNumber(route.startsWith("buy/person") ? u : null);
            case "buy/allshare": return shareList(sh -> sh.complete, true, "204");
            case "buy/goodssharedetail": return shareList(sh -> sh.complete && sh.win.p.g.id == num("goods_id"), true, "204");
            case "buy/personalshare": return shareList(sh -> Store.winner(sh.win.p) == u, false, "144");
            case "buy/othershare": {
                User o = s.users.get(num("uid"));
                return shareList(sh -> sh.complete && Store.winner(sh.win.p) == o, false, "144");
            }
            case "buy/personalsharedetail": case "buy/othersharedetail": {
                Share sh = s.shares.get(num("share_id"));
                if (sh == null || (!sh.complete && Store.winner(sh.win.p) != u)) return fail("145", "晒单不存在");
                return ok(shareDetail(sh));
            }
            case "buy/submitshare": return submitShare(u);
            case "buy/personalwinrecord": return winRecords(u, true);
            case "buy/otherwinrecord": return winRecords(s.users.get(num("uid")), false);
            case "buy/prizeinfoconfirm": case "buy/confirmsendaddress": case "buy/confirmreceipt": return prize(u, route);
            default: return fail("404", "接口不存在: " + route);
        }
    }

    private static boolean needsLogin(String route) {
        return route.matches("(user|cart|order|buy|spread)/.*") && !route.startsWith("buy/other") && !route.equals("buy/allshare") && !route.equals("buy/goodssharedetail");
    }

    // ---- config ----

    private Map<String, Object> systemUrl() {
        Map<String, Object> r = obj("code", "200", "message", "成功",
                "common_problem", BASE + "/page/problem", "service_provision", BASE + "/page/provision",
                "user_agreement", BASE + "/page/agreement", "help_url", BASE + "/page/help",
                "goods_share_order", BASE + "/page/share", "calculation_details", BASE + "/page/calc/",
                "graphic_details", BASE + "/page/goods/",
                "weichat_id", "wx0000000000000000", "weichat_key", "0123456789abcdef0123456789abcdef",
                "alipay_appid", "2000000000000000", "alipay_account", "pay@shop.example", "qq_id", "100000000",
                "alipay_notify_url", BASE + "/index.php/api/Order/notify", "jump_three_api", BASE + "/page/spread",
                "w_pay_open", "1", "ali_pay_open", "1", "qq_login_open", "1", "wechat_login_open", "1",
                "sina_login_open", "0", "aibei_pay_open", "1", "base_issue_num", Store.BASE_ISSUE, "base_luck_num", Store.BASE_LUCK,
                "app_new_open", "1");
        r.put("info", "");
        return r;
    }

    private Map<String, Object> carousel() {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < s.banners.size(); i++) {
            String[] b = s.banners.get(i);
            String content = switch (b[1]) {
                case "1" -> String.valueOf(s.goods.get(toInt(b[2])).current.id);
                case "2" -> BASE + b[2];
                default -> b[2];
            };
            l.add(obj("src", BASE + "/img/banner/" + (i + 1) + ".png", "content", content, "type", b[1], "title", b[3]));
        }
        return l.isEmpty() ? noMore() : ok(l);
    }

    // ---- goods and periods ----

    static String img(Goods g) { return BASE + "/img/goods/" + g.id + ".png"; }

    static String unit(Goods g) { return money(g.unitCents()); }

    static Map<String, Object> periodRow(Period p) {
        Goods g = p.g;
        double progress = Math.round(p.sold * 10000.0 / p.total) / 10000.0;
        return obj("nper_id", p.id, "init_times", 1, "unit_price", unit(g), "min_times", 1, "status", String.valueOf(p.status),
                "sum_times", p.total, "deposer_type", g.ten ? "2" : "1", "participant_num", p.sold,
                "nper_create_time", p.created, "good_id", g.id, "name", g.name, "index_img", img(g),
                "buy_times", p.buys.size(), "deposer_name", g.ten ? "十元专区" : "一元专区", "image_src", img(g),
                "progress", progress, "remain_num", p.remain(), "limit_num", g.ten ? "10.00" : "0.00",
                "price", g.price + ".00");
    }

    private List<Period> openPeriods(java.util.function.Predicate<Goods> which) {
        List<Period> l = new ArrayList<>();
        for (Goods g : s.goods.values()) if (which.test(g)) l.add(g.current);
        return l;
    }

    private Map<String, Object> homeGoods() {
        List<Period> l = openPeriods(g -> true);
        Comparator<Period> c = switch (arg("type")) {
            case "new" -> Comparator.comparingLong((Period x) -> -x.created).thenComparingInt(x -> -x.id);
            case "process" -> Comparator.comparingDouble(x -> -(double) x.sold / x.total);
            case "total_desc" -> Comparator.comparingInt(x -> -x.total);
            case "total_asc" -> Comparator.comparingInt(x -> x.total);
            default -> Comparator.comparingInt((Period x) -> -x.buys.size()).thenComparingInt(x -> -x.sold); // hot
        };
        l.sort(c);
        int off = Math.max(0, num("offset"));
        List<Object> rows = new ArrayList<>();
        for (Period per : l.subList(Math.min(off, l.size()), Math.min(off + PAGE, l.size()))) rows.add(periodRow(per));
        return ok(rows);
    }

    private Map<String, Object> goodsList(java.util.function.Predicate<Goods> which, boolean emptyFails) {
        List<Object> rows = new ArrayList<>();
        for (Period per : openPeriods(which)) rows.add(periodRow(per));
        return rows.isEmpty() && emptyFails ? fail("121", "没有找到相关商品") : ok(rows);
    }

    private List<Period> announced(Goods only, boolean drawnOnly) {
        List<Period> l = new ArrayList<>();
        for (Period per : s.periods.values())
            if ((per.status == 3 || (per.status == 2 && !drawnOnly)) && (only == null || per.g == only)) l.add(per);
        l.sort(Comparator.comparingLong((Period x) -> -x.soldOutMs).thenComparingInt(x -> -x.id));
        return l;
    }

    private Map<String, Object> lotteryGoods(int page, boolean paged) {
        List<Period> l = announced(null, false);
        List<Object> rows = new ArrayList<>();
        for (Period per : paged ? slice(l, page) : l.subList(0, Math.min(3, l.size()))) {
            User w = Store.winner(per);
            Map<String, Object> row = periodRow(per);
            row.putAll(obj("open_time", per.openTime, "luck_num", per.status == 3 ? per.luckNum : "",
                    "nick_name", w == null ? "" : w.nick, "luck_user_count", w == null ? 0 : Store.countOf(per, w),
                    "countdown", countdown(per)));
            rows.add(row);
        }
        return rows.isEmpty() && paged ? noMore() : ok(rows);
    }

    static int countdown(Period p) { return p.status == 2 ? (int) Math.max(0, p.openTime - now() / 1000) : 0; }

    private Map<String, Object> scrollText() {
        List<Object> rows = new ArrayList<>();
        for (Period per : announced(null, true)) {
            if (rows.size() == 10) break;
            rows.add(obj("username", Store.winner(per).nick, "create_time", per.openTime * 1000, "goods_name", per.g.name, "nper_id", per.id));
        }
        return rows.isEmpty() ? noMore() : ok(rows);
    }

    private List<Object> records(Period per) {
        List<Object> l = new ArrayList<>();
        for (int i = per.buys.size() - 1; i >= 0; i--) {
            Buy b = per.buys.get(i);
            l.add(obj("nick_name", b.u.nick, "reg_ip", b.ip, "user_pic", b.u.pic, "count", b.count, "uid", b.u.id,
                    "user_face", b.u.pic, "pay_time", b.payMs, "order_id", b.orderId));
        }
        return l;
    }

    private Map<String, Object> goodsDetail() {
        Period per = s.periods.get(num("nper_id"));
        if (per == null) return fail("127", "该期商品不存在或已下架");
        User viewer = s.users.get(num("uid"));
        List<Integer> codes = new ArrayList<>();
        for (Buy b : per.buys) if (viewer != null && b.u == viewer) codes.addAll(b.codes);
        Collections.sort(codes);
        Goods g = per.g;
        List<String> pics = List.of(img(g), BASE + "/img/goods/" + g.id + "-2.png", BASE + "/img/goods/" + g.id + "-3.png");
        User w = Store.winner(per);
        Map<String, Object> info = periodRow(per);
        info.putAll(obj("pic_list", pics, "img_path", pics, "participant_record", slice(records(per), 0),
                "code_list", codes, "code_list_num", codes.size(), "open_time", per.openTime, "countdown", countdown(per),
                "nper_open_time", (int) per.openTime, "announce_time", per.openTime,
                "nick_name", w == null ? "" : w.nick, "luck_order_id", w == null ? "" : per.luckBuy.orderId,
                "luck_num", w == null ? "" : per.luckNum, "luck_uid", w == null ? "" : w.id,
                "luck_join_num", w == null ? 0 : Store.countOf(per, w), "user_face", w == null ? "" : w.pic,
                "reg_ip", w == null ? "" : per.luckBuy.ip));
        return ok(info);
    }

    private Map<String, Object> beforeAnnounce() {
        Goods g = s.goods.get(num("goods_id"));
        if (g == null) return fail("127", "商品不存在");
        List<Object> rows = new ArrayList<>();
        for (Period per : slice(announced(g, true), pageIndex())) {
            User w = Store.winner(per);
            rows.add(obj("nper_id", per.id, "nick_name", w.nick, "status", "3", "luck_uid", w.id, "luck_num", per.luckNum,
                    "open_time", per.openTime, "num", Store.countOf(per, w), "user_pic", w.pic, "reg_ip", per.luckBuy.ip,
                    "user_face", w.pic));
        }
        return rows.isEmpty() ? noMore() : ok(obj("announce_done", rows));
    }

    // ---- accounts ----

    private Map<String, Object> getCode() {
        String phone = arg("phone"), type = arg("type");
        if (!PHONE.matcher(phone).matches()) return fail("101", "手机号格式不正确");
        boolean known = s.userByPhone(phone) != null;
        if (type.equals("rst_pass") && !known) return fail("103", "该手机号未注册");
        if (!type.equals("rst_pass") && known) return fail("102", "该手机号已注册");
        s.sendCode(phone);
        return fail("200", "验证码已发送");
    }

    private Map<String, Object> register() {
        String phone = arg("phone"), pass = arg("password");
        if (!PHONE.matcher(phone).matches()) return fail("101", "手机号格式不正确");
        if (s.userByPhone(phone) != null) return fail("102", "该手机号已注册");
        if (!s.checkCode(phone, arg("code"))) return fail("107", "验证码错误");
        if (pass.length() < 6 || pass.length() > 20) return fail("109", "密码长度应为6-20位");
        s.smsCodes.remove(phone);
        s.newUser(phone, pass, null).ip = ip;
        return fail("200", "注册成功");
    }

    private Map<String, Object> forgetPassword() {
        String phone = arg("phone"), pass = arg("password");
        User u = s.userByPhone(phone);
        if (u == null) return fail("103", "该手机号未注册");
        if (!s.checkCode(phone, arg("code"))) return fail("107", "验证码错误");
        if (pass.length() < 6 || pass.length() > 20) return fail("109", "密码长度应为6-20位");
        s.smsCodes.remove(phone);
        u.pass = pass;
        return fail("200", "密码重置成功");
    }

    /** Login answer: the fields sit both at the top level and in "info" (callers read either). */
    private Map<String, Object> login(User u) {
        for (int[] it : cartInfo(arg("cart_info"))) s.addCart(u, onSale(it[0]), Math.max(1, it[1]));
        u.ip = ip;
        Map<String, Object> info = obj("flag", "1", "session_id", s.newSession(u), "uid", u.id, "nick_name", u.nick,
                "money", money(u.cents), "phone", u.phone, "user_pic", u.pic);
        Map<String, Object> r = obj("code", "200", "message", "登录成功");
        r.putAll(info);
        r.put("cart_num", s.cartsOf(u).size());
        r.put("info", info);
        return r;
    }

    /** cart_info: [{"nper_id":..,"cart_number":n or "num":n}, ...] → {nper_id, count}. */
    private static List<int[]> cartInfo(String json) {
        List<int[]> l = new ArrayList<>();
        if (json.isEmpty()) return l;
        try {
            for (Object o : (List<?>) Json.parse(json)) {
                Map<?, ?> m = (Map<?, ?>) o;
                Object n = m.containsKey("cart_number") ? m.get("cart_number") : m.get("num");
                l.add(new int[] {toInt(m.get("nper_id")), toInt(n)});
            }
        } catch (RuntimeException e) {
            System.out.println("[shop-stub] unreadable cart_info: " + json);
        }
        return l;
    }

    private static Map<String, Object> address(Address a) {
        return obj("name", a.name, "phone", a.phone, "provice", a.provice, "city", a.city, "area", a.area,
                "address", a.address, "address_id", a.id, "type", a.def ? "1" : "0", "provice_id", a.proviceId,
                "city_id", a.cityId, "area_id", a.areaId);
    }

    private Map<String, Object> saveAddress(User u, boolean modify) {
        Address a = modify ? s.addresses.get(num("address_id")) : new Address();
        if (a == null || (modify && a.u != u)) return fail("119", "地址不存在");
        if (arg("name").isEmpty() || arg("address").isEmpty() || !PHONE.matcher(arg("phone")).matches())
            return fail("122", "请填写完整的收货信息");
        a.u = u;
        a.name = arg("name"); a.phone = arg("phone"); a.provice = arg("provice"); a.city = arg("city");
        a.area = arg("area"); a.address = arg("address");
        a.proviceId = arg("provice_id"); a.cityId = arg("city_id"); a.areaId = arg("area_id");
        if (modify) s.setDefault(a, arg("type").equals("1") || (a.def && s.addressesOf(u).size() == 1));
        else s.addAddress(a, arg("type").equals("1"));
        return fail("200", "保存成功");
    }

    // ---- cart and orders ----

    private Map<String, Object> cartNum(User u, String msg) {
        return obj("code", "200", "message", msg, "cart_num", String.valueOf(s.cartsOf(u).size()));
    }

    private Map<String, Object> order(User u, boolean submit) {
        List<Cart> chosen = new ArrayList<>();
        List<Integer> ids = ids("cart_id");
        for (Cart c : s.cartsOf(u)) if (ids.contains(c.id)) chosen.add(c);
        if (chosen.isEmpty()) return fail("123", "请选择要结算的商品");
        long cents = 0;
        List<Object> rows = new ArrayList<>();
        for (Cart c : chosen) {
            cents += c.num * c.p.g.unitCents();
            rows.add(obj("name", c.p.g.name, "num", c.num, "cart_id", c.id, "nper_id", c.p.id, "unit_price", unit(c.p.g)));
        }
        if (!submit) return ok(obj("total_price", money(cents), "cart_info", rows));
        Order o = s.newOrder(u, false, cents, now());
        for (Cart c : chosen) o.items.add(new int[] {c.p.id, c.num, c.id});
        return ok(obj("money", money(u.cents), "order_id", o.id, "pay_type", "1", "total_price", (int) (cents / 100),
                "order_num", o.num));
    }

    /** WeChat-like or other-channel payment data. The order stays unpaid until the channel reports back. */
    private Map<String, Object> channel(Order o, boolean wx) {
        o.platform = wx ? "wxpay" : "aipay";
        o.transId = (wx ? "wx" : "ap") + o.num;
        if (!wx) return ok(o.transId);
        String ts = String.valueOf(now() / 1000), nonce = Long.toHexString(s.rnd.nextLong());
        String sign;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(("appid=wx0000000000000000&noncestr=" + nonce + "&prepayid="
                    + o.transId + "&timestamp=" + ts).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b));
            sign = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return ok(obj("appid", "wx0000000000000000", "partnerid", "1900000109", "prepayid", o.transId, "noncestr", nonce,
                "timestamp", ts, "sign", sign, "order_num", o.num));
    }

    // ---- records ----

    private List<Period> joined(User u) {
        List<Period> l = new ArrayList<>();
        for (int i = s.buys.size() - 1; i >= 0; i--) {
            Buy b = s.buys.get(i);
            if (b.u == u && !l.contains(b.p)) l.add(b.p);
        }
        return l;
    }

    private Map<String, Object> indiana(User u, boolean personal) {
        if (u == null) return personal ? noLogin() : fail("124", "用户不存在");
        String type = arg("type");
        List<Period> l = new ArrayList<>();
        for (Period per : joined(u))
            if (type.equals("ing") ? per.status != 3 : !type.equals("done") || per.status == 3) l.add(per);
        List<Object> rows = new ArrayList<>();
        for (Period per : slice(l, pageIndex())) {
            User w = Store.winner(per);
            rows.add(obj("nper_id", per.id, "status", String.valueOf(per.status), "participant_num", per.sold,
                    "sum_times", per.total, "luck_uid", w == null ? "" : w.id, "nick_name", w == null ? "null" : w.nick,
                    "good_id", per.g.id, "name", per.g.name, "index_img", img(per.g),
                    "win_join_num", w == null ? 0 : Store.countOf(per, w), "join_num", Store.countOf(per, u),
                    "img_path", img(per.g)));
        }
        return rows.isEmpty() ? noMore() : ok(rows);
    }

    private static Map<String, Object> nperInfo(Period per) {
        return obj("goods_name", per.g.name, "nper_id", per.id, "open_time", per.openTime,
                "luck_num", per.status == 3 ? per.luckNum : "", "status", String.valueOf(per.status));
    }

    private Map<String, Object> indianaDetails(User u) {
        if (u == null) return fail("124", "用户不存在");
        Period per = s.periods.get(num("nper_id"));
        if (per == null) return fail("127", "该期商品不存在");
        List<Object> rows = new ArrayList<>();
        for (Buy b : per.buys) if (b.u == u) rows.add(obj("order_id", b.orderId, "num", b.count, "pay_time", b.payMs));
        if (rows.isEmpty()) return fail("125", "没有参与记录");
        return ok(obj("nper_info", nperInfo(per), "order_info", rows, "total_num", Store.countOf(per, u)));
    }

    private Map<String, Object> viewNumber(User only) {
        Period per = s.periods.get(num("nper_id"));
        if (per == null) return fail("127", "该期商品不存在");
        for (Buy b : per.buys)
            if (b.orderId == num("order_id") && (only == null || b.u == only))
                return ok(obj("nper_info", nperInfo(per), "code_list_arr", b.codes, "code_list_num", b.codes.size()));
        return fail("125", "没有参与记录");
    }

    // ---- shares ----

    private Map<String, Object> shareRow(Share sh) {
        Period per = sh.win.p;
        User w = Store.winner(per);
        return obj("share_id", sh.id, "complete", sh.complete ? "1" : "0", "goods_id", per.g.id, "nper_id", per.id,
                "uid", w.id, "nick_name", w.nick, "title", sh.title, "pic_list", sh.pics, "content", sh.content,
                "create_time", sh.complete ? sh.created : per.openTime, "goods_name", per.g.name, "img_src", img(per.g),
                "user_face", w.pic);
    }

    private Map<String, Object> shareList(java.util.function.Predicate<Share> which, boolean paged, String emptyCode) {
        List<Share> l = new ArrayList<>();
        for (Share sh : s.shares.values()) if (which.test(sh)) l.add(sh);
        l.sort(Comparator.comparingLong((Share x) -> -(x.complete ? x.created : x.win.p.openTime)));
        List<Object> rows = new ArrayList<>();
        for (Share sh : paged ? slice(l, pageIndex()) : l) rows.add(shareRow(sh));
        return rows.isEmpty() ? fail(emptyCode, "暂无晒单") : ok(rows);
    }

    private Map<String, Object> shareDetail(Share sh) {
        Period per = sh.win.p;
        Map<String, Object> m = shareRow(sh);
        m.putAll(obj("order_id", per.luckBuy.orderId, "luck_num", per.luckNum, "join_num", Store.countOf(per, Store.winner(per)),
                "open_time", per.openTime));
        return m;
    }

    private Map<String, Object> submitShare(User u) {
        Share sh = s.shares.get(num("share_id"));
        if (sh == null || Store.winner(sh.win.p) != u) return fail("145", "晒单不存在");
        if (sh.complete) return fail("146", "已经晒过单了");
        if (arg("title").isEmpty() || arg("content").isEmpty()) return fail("147", "请填写标题和内容");
        List<byte[]> imgs = files.getOrDefault("img[]", List.of());
        if (imgs.isEmpty()) return fail("148", "请至少上传一张图片");
        for (byte[] b : imgs) sh.pics.add(upload("share-" + sh.id, b));
        sh.title = arg("title");
        sh.content = arg("content");
        sh.complete = true;
        sh.created = now() / 1000;
        return fail("200", "晒单成功");
    }

    private String upload(String prefix, byte[] data) {
        String key = prefix + "-" + s.next("upload") + ".jpg";
        s.uploads.put(key, data);
        return BASE + "/upload/" + key;
    }

    // ---- wins and prizes ----

    private List<Win> winsOf(User u) {
        List<Win> l = new ArrayList<>();
        for (Win w : s.wins.values()) if (Store.winner(w.p) == u) l.add(w);
        Collections.reverse(l);
        return l;
    }

    /** The prize state as the win-record list shows it: 0 give address, 1 awaiting dispatch, 3 confirm receipt, 5 signed. */
    private static String prizeStatus(Win w) {
        return switch (w.state) { case 1 -> "0"; case 2 -> "1"; case 3 -> "3"; default -> "5"; };
    }

    private Map<String, Object> winRow(Win w) {
        Period per = w.p;
        User u = Store.winner(per);
        return obj("nper_id", per.id, "participant_num", per.sold, "sum_times", per.total, "luck_num", per.luckNum,
                "luck_uid", u.id, "luck_user", u.nick, "nick_name", u.nick, "open_time", per.openTime, "index_img", img(per.g),
                "good_id", per.g.id, "goods_id", per.g.id, "name", per.g.name, "join_num", Store.countOf(per, u),
                "img_path", img(per.g), "prize_status", prizeStatus(w), "status", prizeStatus(w), "win_record_id", w.id);
    }

    private Map<String, Object> winRecords(User u, boolean personal) {
        if (u == null) return fail("124", "用户不存在");
        List<Object> rows = new ArrayList<>();
        List<Win> l = winsOf(u);
        for (Win w : personal ? slice(l, pageIndex()) : l) {
            Map<String, Object> row = winRow(w);
            if (!personal) row.put("status", "3");
            rows.add(row);
        }
        return rows.isEmpty() ? fail("139", "暂无中奖记录") : ok(rows);
    }

    private Map<String, Object> winNotice() {
        User u = me();
        if (u == null) return noLogin();
        for (Win w : winsOf(u)) {
            if (w.notified) continue;
            w.notified = true;
            return ok(obj("win_record", winRow(w)));
        }
        return fail("130", "暂无中奖通知");
    }

    private Map<String, Object> prize(User u, String route) {
        Win w = s.wins.get(num("win_record_id"));
        if (w == null || Store.winner(w.p) != u) return fail("131", "中奖记录不存在");
        long t = now() / 1000;
        if (route.equals("buy/confirmsendaddress")) {
            Address a = s.addresses.get(num("address_id"));
            if (a == null || a.u != u) return fail("119", "请选择收货地址");
            if (w.state != 1) return fail("132", "收货地址已确认");
            w.addr = a.copy();
            w.state = 2;
            w.times[1] = t;
            return fail("200", "收货地址已确认，等待派发");
        }
        if (route.equals("buy/confirmreceipt")) {
            if (w.state != 3) return fail("133", "商品尚未派发");
            w.state = 5;
            w.times[3] = t;
            return fail("200", "已确认收货");
        }
        String[] names = {"获得商品", "确认收货地址", "商品派发", "确认收货"};
        int steps = w.state == 5 ? 4 : w.state;
        List<Object> info = new ArrayList<>();
        for (int i = 0; i < steps; i++) info.add(obj("prize_status_id", i + 1, "status", String.valueOf(i + 1),
                "status_info", names[i], "create_time", (int) w.times[i]));
        Address a = w.state == 1 ? s.defaultAddress(u) : w.addr;
        Map<String, Object> r = obj("now_status", String.valueOf(w.state), "status_info", info,
                "logistics_info", obj("logistics_company", w.company, "logistics_number", w.waybill));
        if (a != null) r.put("default_address", address(a));
        return ok(r);
    }
}
