// Stand-in for the shop's server: its in-memory data (loaded from the seed file) and the shop's rules.
package shopstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** All data of the shop. Not thread-safe by itself: callers hold the Store's lock. */
final class Store {
    static final String BASE = "http://www.shop.example";
    /** The app shows base_issue_num + nper_id as the period number and base_luck_num + code as a lottery number. */
    static final int BASE_ISSUE = 100000, BASE_LUCK = 10000000;

    static final class Cate { int id; String name; }

    static final class Goods {
        int id, cate, price, total;
        boolean ten;
        String name;
        Period current;
        long unitCents() { return ten ? 1000 : 100; }
    }

    static final class Period {
        int id, total, sold, status = 1, luckNum;
        Goods g;
        long created, soldOutMs, openTime, luckSum;
        Buy luckBuy;
        final List<Integer> pool = new ArrayList<>();
        final List<Buy> buys = new ArrayList<>();
        int remain() { return total - sold; }
    }

    /** One order's purchase in one period: a participation record with its lottery codes. */
    static final class Buy {
        int orderId, count;
        Period p;
        User u;
        final List<Integer> codes = new ArrayList<>();
        long payMs;
        String ip;
    }

    static final class User {
        int id, score;
        String phone = "", pass = "", nick = "", pic = "", ip = "127.0.0.1";
        long cents;
        final Set<String> checkins = new TreeSet<>();
        final Set<String> unions = new HashSet<>();
    }

    static final class Address {
        int id;
        User u;
        String name, phone, provice, city, area, address, proviceId, cityId, areaId;
        boolean def;

        Address copy() {
            Address c = new Address();
            c.id = id; c.u = u; c.name = name; c.phone = phone; c.provice = provice; c.city = city; c.area = area;
            c.address = address; c.proviceId = proviceId; c.cityId = cityId; c.areaId = areaId; c.def = def;
            return c;
        }
    }

    static final class Cart { int id, num; User u; Period p; }

    static final class Order {
        int id;
        String num, platform = "", transId = "";
        User u;
        boolean recharge, paid, useBalance;
        long cents, createdMs, paidMs;
        final List<int[]> items = new ArrayList<>(); // {nper_id, num, cart_id}
    }

    static final class Win {
        int id, state = 1; // 1 won, 2 address confirmed, 3 shipped, 5 received (signed)
        Period p;
        final long[] times = new long[4];
        Address addr;
        String company = "", waybill = "";
        boolean notified;
    }

    static final class Share {
        int id;
        Win win;
        boolean complete;
        String title = "", content = "";
        final List<String> pics = new ArrayList<>();
        long created;
    }

    final long drawSeconds = Long.getLong("shop.drawSeconds", 30);
    final SecureRandom rnd = new SecureRandom();
    final Map<Integer, Cate> cates = new LinkedHashMap<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    final Map<Integer, Period> periods = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    final Map<Integer, Cart> carts = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Win> wins = new LinkedHashMap<>();
    final Map<Integer, Share> shares = new LinkedHashMap<>();
    final List<Buy> buys = new ArrayList<>();
    final List<String[]> banners = new ArrayList<>(), activities = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Integer> seqs = new HashMap<>();

    int next(String kind) { return seqs.merge(kind, 1, Integer::sum); }

    static long now() { return System.currentTimeMillis(); }

    static String money(long cents) { return String.format("%d.%02d", cents / 100, cents % 100); }

    // ---- seed ----

    static Store load() throws IOException {
        String file = System.getProperty("shop.seed", "stubs/seed/catalogue.tsv");
        InputStream in = Files.exists(Path.of(file)) ? Files.newInputStream(Path.of(file))
                : Store.class.getResourceAsStream("/catalogue.tsv");
        if (in == null) throw new IOException("seed file not found: " + file);
        Store s = new Store();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                s.seedLine(line.split("\t"));
            }
        }
        s.tick(now());
        for (Win w : s.wins.values()) w.notified = true; // no "you won" popup for the seed's history
        return s;
    }

    private void seedLine(String[] f) {
        long t = now();
        switch (f[0]) {
            case "cate" -> {
                Cate c = new Cate();
                c.id = Integer.parseInt(f[1]);
                c.name = f[2];
                cates.put(c.id, c);
            }
            case "goods" -> {
                Goods g = new Goods();
                g.id = Integer.parseInt(f[1]);
                g.cate = Integer.parseInt(f[2]);
                g.name = f[3];
                g.price = Integer.parseInt(f[4]);
                g.total = Integer.parseInt(f[5]);
                g.ten = f[6].equals("1");
                goods.put(g.id, g);
                openPeriod(g, t - 86_400_000L);
            }
            case "user" -> {
                User u = newUser(f[1], f[2], f[3]);
                long cents = Math.round(Double.parseDouble(f[4]) * 100);
                Order o = newOrder(u, true, cents, t - 86_400_000L);
                o.platform = "wxpay";
                o.paid = true;
                o.paidMs = o.createdMs;
                u.cents = cents;
            }
            case "address" -> {
                Address a = new Address();
                a.u = userByPhone(f[1]);
                a.name = f[2]; a.phone = f[3]; a.provice = f[4]; a.city = f[5]; a.area = f[6]; a.address = f[7];
                a.proviceId = "1"; a.cityId = "1"; a.areaId = "1";
                addAddress(a, f.length > 8 && f[8].equals("1"));
            }
            case "banner" -> banners.add(f);
            case "activity" -> activities.add(f);
            case "buy" -> {
                User u = userByPhone(f[1]);
                Period p = goods.get(Integer.parseInt(f[2])).current;
                long ms = t - Long.parseLong(f[4]) * 60_000L;
                Order o = newOrder(u, false, Integer.parseInt(f[3]) * p.g.unitCents(), ms);
                o.items.add(new int[] {p.id, Integer.parseInt(f[3]), 0});
                o.platform = "balance";
                pay(o, ms, u.ip);
            }
            default -> throw new IllegalArgumentException("bad seed line: " + String.join("\t", f));
        }
    }

    // ---- users, sessions ----

    User newUser(String phone, String pass, String nick) {
        User u = new User();
        u.id = 10000 + next("user");
        u.phone = phone;
        u.pass = pass;
        u.nick = nick != null && !nick.isEmpty() ? nick
                : phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "用户" + u.id;
        users.put(u.id, u);
        return u;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (!phone.isEmpty() && u.phone.equals(phone)) return u;
        return null;
    }

    User userByUnion(String type, String unionid) {
        for (User u : users.values()) if (u.unions.contains(type + ":" + unionid)) return u;
        return null;
    }

    String newSession(User u) {
        String sid = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        sessions.put(sid, u);
        return sid;
    }

    String sendCode(String phone) {
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[shop-stub] SMS code for " + phone + ": " + code);
        return code;
    }

    boolean checkCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    void addAddress(Address a, boolean def) {
        a.id = next("address");
        addresses.put(a.id, a);
        boolean first = addressesOf(a.u).size() == 1;
        setDefault(a, def || first);
    }

    void setDefault(Address a, boolean def) {
        if (def) for (Address o : addresses.values()) if (o.u == a.u) o.def = false;
        a.def = def;
    }

    List<Address> addressesOf(User u) {
        List<Address> l = new ArrayList<>();
        for (Address a : addresses.values()) if (a.u == u) l.add(a);
        return l;
    }

    Address defaultAddress(User u) {
        for (Address a : addressesOf(u)) if (a.def) return a;
        return null;
    }

    // ---- periods and the draw ----

    Period openPeriod(Goods g, long ms) {
        Period p = new Period();
        p.id = next("nper");
        p.g = g;
        p.total = g.total;
        p.created = ms / 1000;
        for (int i = 1; i <= p.total; i++) p.pool.add(i);
        Collections.shuffle(p.pool, rnd);
        periods.put(p.id, p);
        g.current = p;
        return p;
    }

    /** Sells up to n shares of p to u; when the period sells out, it starts announcing and the next period opens. */
    Buy buy(User u, Period p, int n, int orderId, long ms, String ip) {
        n = Math.min(n, p.remain());
        if (p.status != 1 || n <= 0) return null;
        Buy b = new Buy();
        b.orderId = orderId;
        b.p = p;
        b.u = u;
        b.count = n;
        b.payMs = ms;
        b.ip = ip;
        for (int i = 0; i < n; i++) b.codes.add(p.pool.remove(p.pool.size() - 1));
        Collections.sort(b.codes);
        p.sold += n;
        p.buys.add(b);
        buys.add(b);
        if (p.remain() == 0) {
            p.status = 2;
            p.soldOutMs = ms;
            p.openTime = ms / 1000 + drawSeconds;
            // The lucky number comes from the period's own data: the sum of the pay times (ms)
            // of its last 50 records, modulo the total shares, plus 1.
            long sum = 0;
            for (Buy r : lastBuys(p)) sum += r.payMs;
            p.luckSum = sum;
            p.luckNum = (int) (sum % p.total) + 1;
            openPeriod(p.g, ms);
        }
        return b;
    }

    static List<Buy> lastBuys(Period p) {
        return p.buys.subList(Math.max(0, p.buys.size() - 50), p.buys.size());
    }

    /** Runs the clocks: draws announcing periods whose time has come and ships confirmed prizes. */
    void tick(long ms) {
        for (Period p : periods.values()) {
            if (p.status != 2 || p.openTime * 1000 > ms) continue;
            p.status = 3;
            for (Buy b : p.buys) if (b.codes.contains(p.luckNum)) p.luckBuy = b;
            Win w = new Win();
            w.id = next("win");
            w.p = p;
            w.times[0] = p.openTime;
            wins.put(w.id, w);
            Share s = new Share();
            s.id = next("share");
            s.win = w;
            shares.put(s.id, s);
        }
        for (Win w : wins.values()) {
            if (w.state == 2 && (w.times[1] + drawSeconds) * 1000 <= ms) {
                w.state = 3;
                w.times[2] = ms / 1000;
                w.company = "顺丰速运";
                w.waybill = "SF" + (1_000_000_000L + w.id * 7919L);
            }
        }
    }

    static User winner(Period p) { return p.luckBuy == null ? null : p.luckBuy.u; }

    static int countOf(Period p, User u) {
        int n = 0;
        for (Buy b : p.buys) if (b.u == u) n += b.count;
        return n;
    }

    Win winOf(Period p) {
        for (Win w : wins.values()) if (w.p == p) return w;
        return null;
    }

    Share shareOf(Win w) {
        for (Share s : shares.values()) if (s.win == w) return s;
        return null;
    }

    // ---- carts and orders ----

    List<Cart> cartsOf(User u) {
        List<Cart> l = new ArrayList<>();
        for (Cart c : carts.values()) {
            if (c.u != u) continue;
            if (c.p.status != 1) { // the period sold out meanwhile: the row moves to the goods' open period
                Period cur = c.p.g.current;
                c.p = cur;
                c.num = Math.max(1, Math.min(c.num, cur.remain()));
            }
            l.add(c);
        }
        return l;
    }

    /** Adds n shares of p to u's cart, bounded by what remains; returns the row or null when p is not on sale. */
    Cart addCart(User u, Period p, int n) {
        if (p == null || p.status != 1 || n <= 0) return null;
        for (Cart c : cartsOf(u)) {
            if (c.p == p) {
                c.num = Math.min(c.num + n, p.remain());
                return c;
            }
        }
        Cart c = new Cart();
        c.id = next("cart");
        c.u = u;
        c.p = p;
        c.num = Math.min(n, p.remain());
        carts.put(c.id, c);
        return c;
    }

    Order newOrder(User u, boolean recharge, long cents, long ms) {
        Order o = new Order();
        o.id = next("order");
        o.u = u;
        o.recharge = recharge;
        o.cents = cents;
        o.createdMs = ms;
        o.num = String.format("%tY%<tm%<td%<tH%<tM%<tS%05d", ms, o.id);
        orders.put(o.id, o);
        return o;
    }

    Order orderByIdOrNum(String key) {
        for (Order o : orders.values()) if (o.num.equals(key) || String.valueOf(o.id).equals(key)) return o;
        return null;
    }

    /**
     * Carries out a paid order: a recharge adds to the balance; a purchase buys its shares
     * (in the goods' open period if the ordered one has sold out meanwhile) and drops its cart rows.
     * Returns the amount the bought shares cost, in cents.
     */
    long pay(Order o, long ms, String ip) {
        o.paid = true;
        o.paidMs = ms;
        if (o.recharge) {
            o.u.cents += o.cents;
            return o.cents;
        }
        long spent = 0;
        for (int[] it : o.items) {
            carts.remove(it[2]);
            Period p = periods.get(it[0]);
            if (p.status != 1) p = p.g.current;
            Buy b = buy(o.u, p, it[1], o.id, ms, ip);
            if (b != null) spent += b.count * p.g.unitCents();
        }
        return spent;
    }
}
