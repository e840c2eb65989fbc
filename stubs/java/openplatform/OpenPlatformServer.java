/*
 * Stand-in for Tencent's open-platform server, which can't be had here: a small HTTP server on
 * this machine (JDK HttpServer on 127.0.0.1) with the actions the QQ SDK calls. It works from the
 * data file stubs/openplatform/data.properties (app info, friend groups, avatar colours) and from
 * each request: a login gives an openid and openkey derived from the login data and remembers
 * them; every other action wants that pair; the icon and the avatars are plain one-colour PNGs.
 * Recharge always answers unpaid. Run it alone with `main` or start it from a test or example.
 */
package openplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class OpenPlatformServer {

    public static final String DATA_FILE = "stubs/openplatform/data.properties";

    private final Properties data = new Properties();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final List<String> log = new ArrayList<String>();
    private HttpServer server;

    public OpenPlatformServer() throws Exception {
        InputStream in = new FileInputStream(DATA_FILE);
        data.load(new InputStreamReader(in, "UTF-8"));
        in.close();
    }

    /** Starts on a free port of 127.0.0.1 (or the given one) and returns the base URL. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests served so far, as "path?params", each JSON one followed by " -> status answer". */
    public synchronized List<String> requests() {
        return new ArrayList<String>(log);
    }

    public static void main(String[] args) throws Exception {
        OpenPlatformServer s = new OpenPlatformServer();
        System.out.println("open-platform stand-in at " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json")) {
            parseJson(body, p);
        } else {
            parse(body, p);
        }
        synchronized (this) {
            log.add(path + "?" + new java.util.TreeMap<String, String>(p));
        }
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(5, path.length() - 4)));
            } else if (path.endsWith("/login/getkey")) {
                login(ex, p);
            } else if (!p.get(path.endsWith("/invitation/callback") ? "appId" : "appid").equals(data.getProperty("appid"))) {
                json(ex, 200, "{\"ret\":-10,\"msg\":\"appid not registered\"}");
            } else if (!isLoggedIn(p)) {
                json(ex, 200, "{\"ret\":1002,\"msg\":\"openid or openkey invalid\"}");
            } else {
                api(ex, path, p);
            }
        } catch (NullPointerException e) {
            json(ex, 400, "{\"ret\":1001,\"msg\":\"missing parameter\"}");
        }
    }

    private boolean isLoggedIn(Map<String, String> p) {
        String key = sessions.get(String.valueOf(p.get("openid")));
        return key != null && key.equals(p.get("openkey"));
    }

    /**
     * lt=7 (login app): st, os and md5uin; lt=4 (game hall): a8info and openid. The openid is
     * the app's id for the account, the openkey a digest of the login.
     */
    private void login(HttpExchange ex, Map<String, String> p) throws java.io.IOException {
        String appid = p.get("appid");
        if (appid == null || !appid.equals(data.getProperty("appid"))) {
            json(ex, 401, "{\"ret\":-10,\"msg\":\"appid not registered\"}");
            return;
        }
        String openid;
        String openkey;
        if ("4".equals(p.get("lt"))) {
            String a8 = p.get("a8info");
            openid = p.get("openid");
            if (a8 == null || a8.isEmpty() || openid == null || openid.isEmpty()) {
                json(ex, 401, "{\"ret\":-20,\"msg\":\"a8info invalid\"}");
                return;
            }
            openkey = md5("openkey:" + openid + ":" + a8);
        } else {
            String st = p.get("st"), os = p.get("os"), uin = p.get("md5uin");
            if (st == null || os == null || uin == null || !os.matches("[0-9a-f]{32}") || !uin.matches("[0-9a-f]{32}")) {
                json(ex, 401, "{\"ret\":-21,\"msg\":\"login data invalid\"}");
                return;
            }
            openid = md5("openid:" + appid + ":" + uin).toUpperCase();
            openkey = md5("openkey:" + openid + ":" + st + ":" + os);
        }
        sessions.put(openid, openkey);
        send(ex, 200, "text/plain", ("openid=" + openid + "&openkey=" + openkey).getBytes("UTF-8"));
    }

    private void api(HttpExchange ex, String path, Map<String, String> p) throws java.io.IOException {
        String action = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder sb = new StringBuilder();
        if (action.equals("get_app_info")) {
            sb.append("{\"ret\":0,\"title\":").append(q(data.getProperty("app.title")))
              .append(",\"description\":").append(q(data.getProperty("app.description")))
              .append(",\"logourl\":").append(q(baseUrl() + "/img/app.png")).append('}');
        } else if (action.equals("get_friends_info")) {
            sb.append("{\"ret\":0,\"entry\":[");
            String[] groups = data.getProperty("groups").split(",");
            for (int i = 0; i < groups.length; i++) {
                sb.append(i > 0 ? "," : "").append("{\"id\":").append(q(groups[i]))
                  .append(",\"name\":").append(q(data.getProperty("group." + groups[i] + ".name")));
                if ("true".equals(p.get("needData"))) {
                    sb.append(",\"data\":[");
                    String[] friends = data.getProperty("group." + groups[i] + ".friends").split(",");
                    for (int j = 0; j < friends.length; j++) {
                        sb.append(j > 0 ? "," : "").append("{\"id\":").append(q(friends[j]))
                          .append(",\"displayName\":").append(q(data.getProperty("friend." + friends[j] + ".name"))).append('}');
                    }
                    sb.append(']');
                }
                sb.append('}');
            }
            sb.append("]}");
        } else if (action.equals("get_multi_info")) {
            sb.append("{\"ret\":0,\"items\":[");
            String[] ids = p.get("fopenids").split("_");
            int n = 0;
            for (String id : ids) {
                if (data.getProperty("friend." + id + ".name") != null) {
                    sb.append(n++ > 0 ? "," : "").append("{\"openid\":").append(q(id))
                      .append(",\"figureurl\":").append(q(baseUrl() + "/img/" + id + ".png")).append('}');
                }
            }
            sb.append("]}");
        } else if (action.equals("invite_friends")) {
            for (String id : p.get("receiver").split(",")) {
                if (data.getProperty("friend." + id + ".name") == null) {
                    json(ex, 200, "{\"ret\":1003,\"msg\":\"not a friend: " + id + "\"}");
                    return;
                }
            }
            sb.append("{\"ret\":0}");
        } else if (action.equals("share")) {
            sb.append("{\"ret\":0}");
        } else if (action.equals("recharge")) {
            sb.append("{\"ret\":2001,\"msg\":\"not paid\",\"goodsid\":").append(q(p.get("goodsid"))).append('}');
        } else if (action.equals("smartrp") || action.equals("callback")) {
            sb.append("{\"ret\":0}");
        } else {
            json(ex, 404, "{\"ret\":1006,\"msg\":\"no such action\"}");
            return;
        }
        json(ex, 200, sb.toString());
    }

    /** A 32x32 image of the colour the data gives the app's icon or a friend's avatar. */
    private byte[] png(String name) throws java.io.IOException {
        String hex = data.getProperty(name.equals("app") ? "app.icon" : "friend." + name + ".avatar", "9E9E9E");
        int rgb = Integer.parseInt(hex, 16);
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws java.io.IOException {
        byte[] t = type.getBytes("US-ASCII");
        int n = body.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void parse(String query, Map<String, String> into) throws java.io.IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Reads a flat JSON object of string values, as the SDK's post_json requests send. */
    private static void parseJson(String body, Map<String, String> into) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        while (m.find()) {
            into.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\"));
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private void json(HttpExchange ex, int status, String body) throws java.io.IOException {
        synchronized (this) {
            log.set(log.size() - 1, log.get(log.size() - 1) + " -> " + status + " " + body);
        }
        send(ex, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String md5(String s) {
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
}
