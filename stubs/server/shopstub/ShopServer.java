// Stand-in for the shop's server: http/https front door, API routing, placeholder images and short web pages.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working stand-in for the shop's server, on 127.0.0.1 (http port 80, https port 443).
 * System properties: shop.httpPort, shop.httpsPort, shop.keystore (default target/stub-keystore.jks),
 * shop.keystorePassword (default changeit), shop.seed (default stubs/seed/catalogue.tsv),
 * shop.drawSeconds (announcing countdown, default 30), shop.latestVersion (androidUpdate), shop.log (log each call).
 */
public final class ShopServer {
    private static ShopServer running;

    private final Store store;
    private final Api api;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final boolean log = Boolean.getBoolean("shop.log");
    private final Set<String> plainRoutes = ConcurrentHashMap.newKeySet();

    private ShopServer(Store store) {
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized ShopServer start() {
        if (running != null) return running;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        try {
            ShopServer s = new ShopServer(Store.load());
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-stub");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("shop.httpPort", 80)), 50);
            s.servers.add(http);
            File ks = new File(System.getProperty("shop.keystore", "target/stub-keystore.jks"));
            if (ks.isFile()) {
                char[] pass = System.getProperty("shop.keystorePassword", "changeit").toCharArray();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(KeyStore.getInstance(ks, pass), pass);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE"); // not Robolectric's Conscrypt
                ssl.init(kmf.getKeyManagers(), null, null);
                // JSSE sets up its named groups once, with the first provider of EC parameters; under
                // Robolectric that is Conscrypt, which cannot describe them: set them up without it.
                List<Provider> conscrypt = new ArrayList<>();
                for (Provider p : Security.getProviders()) {
                    if (p.getClass().getName().startsWith("org.conscrypt.")) {
                        conscrypt.add(p);
                        Security.removeProvider(p.getName());
                    }
                }
                ssl.createSSLEngine();
                for (Provider p : conscrypt) Security.insertProviderAt(p, 1);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("shop.httpsPort", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.servers.add(https);
            } else {
                System.out.println("[shop-stub] no keystore at " + ks + ": serving http only");
            }
            // Started from a daemon thread, so the servers' dispatcher threads are daemons too and
            // never keep a test JVM alive (main() keeps its JVM running by itself).
            Thread starter = new Thread(() -> {
                for (HttpServer server : s.servers) {
                    server.createContext("/", s::handle);
                    server.setExecutor(pool);
                    server.start();
                    System.out.println("[shop-stub] listening on " + server.getAddress()
                            + (server instanceof HttpsServer ? " (https)" : " (http)"));
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            running = s;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("cannot set up https: " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---- accessors for tests (what the server holds but the app cannot show) ----

    /** The last SMS code the server "sent" to this phone (it stands in for the SMS gateway), or null. */
    public static String smsCode(String phone) {
        Store s = start().store;
        synchronized (s) { return s.smsCodes.get(phone); }
    }

    /** The id (nper_id) of the period of this goods (seed id) that is on sale now, or -1. */
    public static int currentNper(int goodsId) {
        Store s = start().store;
        synchronized (s) {
            Store.Goods g = s.goods.get(goodsId);
            return g == null ? -1 : g.current.id;
        }
    }

    /** The latest order of the user with this phone: "recharge|purchase <amount> <channel> paid|unpaid", or null. */
    public static String lastOrder(String phone) {
        Store s = start().store;
        synchronized (s) {
            Store.Order last = null;
            for (Store.Order o : s.orders.values()) if (o.u.phone.equals(phone)) last = o;
            return last == null ? null : (last.recharge ? "recharge " : "purchase ") + Store.money(last.cents) + " "
                    + last.platform + (last.paid ? " paid" : " unpaid");
        }
    }

    /** The API routes called over plain http since the last call, which empties the record. */
    public static Set<String> takePlainRoutes() {
        Set<String> taken = Set.copyOf(start().plainRoutes);
        running.plainRoutes.removeAll(taken);
        return taken;
    }

    // ---- http ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase();
            int api = lower.indexOf("/index.php/api/");
            if (api >= 0) {
                String route = lower.substring(api + 15).replaceAll("/+$", "");
                if (!(ex instanceof com.sun.net.httpserver.HttpsExchange)) plainRoutes.add(route);
                Map<String, String> params = new HashMap<>();
                Map<String, List<byte[]>> files = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), params, files);
                else form(new String(body, StandardCharsets.UTF_8), params);
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                String json;
                synchronized (store) {
                    store.tick(Store.now());
                    json = Json.write(this.api.handle(route, params, files, ip));
                }
                if (log) System.out.println("[shop-stub] " + route + " " + params.keySet() + " -> "
                        + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (lower.startsWith("/img/") && lower.endsWith(".png")) {
                send(ex, 200, "image/png", image(path));
            } else if (lower.startsWith("/upload/")) {
                byte[] data;
                synchronized (store) { data = store.uploads.get(path.substring(8)); }
                if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", data);
            } else if (lower.startsWith("/page/") || lower.contains("/goods_detail/")) {
                String html;
                synchronized (store) { html = Pages.page(store, path); }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? Pages.html("页面不存在", "<p>页面不存在</p>") : html).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"code\":\"500\",\"message\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go to params, file parts (with a filename) to files by part name. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, List<byte[]>> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(data);
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A plain placeholder PNG; its colour follows the first number in the name (e.g. the goods id). */
    private synchronized byte[] image(String path) {
        return images.computeIfAbsent(path, k -> {
            Matcher m = Pattern.compile("(\\d+)(?:-(\\d+))?\\.png$").matcher(k);
            int n = m.find() ? Integer.parseInt(m.group(1)) : k.hashCode(), variant = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
            float hue = (float) ((n * 0.618034 + (k.contains("/goods/") ? 0 : k.split("/")[2].hashCode() % 7 * 0.1)) % 1.0);
            BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(Math.abs(hue), 0.55f, 0.9f - 0.15f * (variant - 1)));
            g.fillRect(0, 0, 240, 240);
            g.setColor(Color.getHSBColor(Math.abs(hue), 0.35f, 1f));
            g.fillRect(60, 60, 120, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }
}
