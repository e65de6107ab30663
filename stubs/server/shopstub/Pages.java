// Stand-in for the shop's server: the short web pages its answers point to (help, rules, activities, goods, draw maths).
package shopstub;

import java.text.SimpleDateFormat;
import java.util.Date;
import shopstub.Store.Buy;
import shopstub.Store.Goods;
import shopstub.Store.Period;

final class Pages {
    private Pages() {}

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int lastNumber(String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(path);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The page for a path under /page/ (or the mobile goods page), or null if there is none. */
    static String page(Store s, String path) {
        if (path.contains("/goods_detail/")) return period(s.periods.get(lastNumber(path)));
        String[] seg = path.split("/");
        String name = seg.length > 2 ? seg[2] : "";
        switch (name) {
            case "problem": return html("常见问题", "<p><b>一元夺宝是什么？</b> 每件商品分成若干份，每份1元（十元专区每份10元），"
                    + "每购买一份获得一个夺宝号码。</p><p><b>怎样揭晓？</b> 所有份数售完后倒计时揭晓，按计算规则得出幸运号码，持有者获得商品。</p>"
                    + "<p><b>如何充值？</b> 在“我的”页面点击充值。</p>");
            case "provision": case "agreement": return html("服务协议", "<p>欢迎使用本夺宝平台。注册即表示您同意遵守平台规则，"
                    + "诚信参与，不得利用漏洞或作弊手段获取商品。平台保留对违规账户进行处理的权利。</p>");
            case "help": return html("关于我们", "<p>一元夺宝（测试环境）。本页面由替身服务器提供。</p>");
            case "share": return html("晒单规则", "<p>获得商品后可以晒单：填写标题、感言并上传至少三张照片。</p>");
            case "spread": return html("分销推广", "<p>邀请好友注册并参与夺宝，即可获得推广奖励。</p>");
            case "download": return html("下载新版本", "<p>新版本安装包尚未提供。</p>");
            case "activity": {
                int i = lastNumber(path);
                if (i < 1 || i > s.activities.size()) return null;
                String[] a = s.activities.get(i - 1);
                return html(a[1], "<p>" + esc(a[2]) + "</p><p>" + esc(a.length > 3 ? a[3] : "") + "</p>");
            }
            case "goods": {
                Goods g = s.goods.get(lastNumber(path));
                if (g == null) return null;
                StringBuilder b = new StringBuilder("<p>" + esc(g.name) + "</p><p>价值：￥" + g.price + "</p>");
                for (String v : new String[] {"", "-2", "-3"})
                    b.append("<p><img style=\"width:100%\" src=\"/img/goods/").append(g.id).append(v).append(".png\"></p>");
                return html("图文详情", b.toString());
            }
            case "calc": return calc(s.periods.get(lastNumber(path)));
            default: return null;
        }
    }

    private static String period(Period p) {
        if (p == null) return null;
        return html(p.g.name, "<p><img style=\"width:100%\" src=\"/img/goods/" + p.g.id + ".png\"></p><p>第"
                + (Store.BASE_ISSUE + p.id) + "期，总需" + p.total + "人次，已参与" + p.sold + "人次。</p>");
    }

    private static String calc(Period p) {
        if (p == null) return null;
        if (p.status == 1) return html("计算详情", "<p>本期尚未满员，满员后按规则计算幸运号码。</p>");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        StringBuilder b = new StringBuilder("<p>取本期最后").append(Store.lastBuys(p).size())
                .append("条参与记录的时间（毫秒）求和，除以总需人次取余数，再加1，即为幸运号码。</p><table border=\"1\">");
        for (Buy r : Store.lastBuys(p))
            b.append("<tr><td>").append(f.format(new Date(r.payMs))).append("</td><td>").append(esc(r.u.nick))
                    .append("</td><td>").append(r.payMs).append("</td></tr>");
        b.append("</table>");
        if (p.status != 3) return html("计算详情", b + "<p>正在揭晓，请稍候。</p>");
        b.append("<p>求和 = ").append(p.luckSum).append("</p><p>").append(p.luckSum).append(" % ").append(p.total)
                .append(" + 1 = ").append(p.luckNum).append("</p><p>幸运号码：").append(Store.BASE_LUCK + p.luckNum).append("</p>");
        return html("计算详情", b.toString());
    }
}
