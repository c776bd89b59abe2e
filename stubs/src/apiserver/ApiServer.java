// Stand-in for the app's API server (the maker's servers cannot be reached). It answers the app's
// requests from stubs/api-data.json: it filters, orders, slices, looks up and records.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in API server: a JDK HttpServer on 127.0.0.1 answering with JSON (Jackson 1), or text/plain
 * for numbers. Runs as a plain process (main) or inside tests (start). Records and verify codes are
 * kept as String system properties, so tests read them from any class loader of the JVM.
 * <p>
 * redeemCoupon answers 1 when redeemed, else -1 unknown event, -2 already redeemed by this appId,
 * -3 expired (endTime passed), -4 event not of this store, -5 event not a coupon (type % 100 != 3).
 */
public final class ApiServer implements HttpHandler {

    private static final String DATA = "stubs/api-data.json";
    private static final String RECORDS = "apiserver.records";
    private static final String CODE = "apiserver.code.";
    private static final String PORT = "apiserver.port.";
    private static final Random RANDOM = new Random();

    /** StoreEvent field, then the store field it is filled from. */
    private static final String[][] STORE_FIELDS = {{"storeId", "storeId"}, {"storeName", "name"},
            {"address", "address"}, {"lat", "lat"}, {"lon", "lon"}, {"tel", "tel"}, {"discount", "discount"},
            {"storeIntro", "intro"}, {"storeWebSite", "webSite"}, {"storeWelcomeImg", "welcomeImg"},
            {"storeThemeColor", "themeColor"}, {"storePicList", "picList"}, {"storePicUrl", "logo"},
            {"storeNote", "note"}};

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Object> data;
    private final Map<Integer, Map<String, Object>> stores = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> events = new LinkedHashMap<>();
    /** "eventId appId" of each redemption. */
    private final Set<String> redeemed = new HashSet<>();

    @SuppressWarnings("unchecked")
    private ApiServer(String dataFile) throws IOException {
        data = mapper.readValue(new File(dataFile), Map.class);
        for (Map<String, Object> s : list("stores")) {
            stores.put(num(s, "storeId").intValue(), s);
        }
        for (Map<String, Object> e : list("events")) {
            e.put("startTime", millis(e.get("startTime"), false));
            e.put("endTime", millis(e.get("endTime"), true));
            events.put(num(e, "eventId").intValue(), e);
        }
    }

    public static void main(String[] args) throws IOException {
        serve(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? args[1] : DATA);
    }

    /**
     * Starts the server from a daemon thread (so it does not keep a test JVM alive). Returns null when
     * the port is already served, by an earlier call from any class loader or by another process.
     */
    public static synchronized ApiServer start(int port) {
        if (System.getProperty(PORT + port) != null) {
            return null;
        }
        Object[] out = new Object[1];
        Thread t = new Thread(() -> {
            try {
                out[0] = serve(port, DATA);
            } catch (IOException e) {
                out[0] = e;
            }
        }, "ApiServer-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (out[0] instanceof BindException) {
            return null;
        }
        if (out[0] instanceof IOException) {
            throw new UncheckedIOException((IOException) out[0]);
        }
        return (ApiServer) out[0];
    }

    /** The records so far, oldest first, e.g. "checkIn storeId=1 bssid=aabbcc000001 appId=...". */
    public static List<String> records() {
        String all = System.getProperty(RECORDS);
        return all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all.split("\n")));
    }

    /** The code last "sent by SMS" to this mobile number and not yet used, or null. */
    public static String lastVerifyCode(String mobile) {
        return System.getProperty(CODE + mobile);
    }

    private static ApiServer serve(int port, String dataFile) throws IOException {
        ApiServer api = new ApiServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        server.start();
        System.setProperty(PORT + port, "1");
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + " with " + dataFile);
        return api;
    }

    private static void record(String line) {
        synchronized (System.getProperties()) {
            String old = System.getProperty(RECORDS);
            line = line.replace('\n', ' ');
            System.setProperty(RECORDS, old == null ? line : old + "\n" + line);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] s = path.replaceFirst("^/+", "").split("/");
            if (s[0].equals("images") && s.length > 1) {
                reply(ex, 200, "image/png", png(path.substring("/images/".length())));
                return;
            }
            if (s[0].equals("download") && s.length == 2 && s[1].endsWith(".apk")) {
                reply(ex, 200, "application/vnd.android.package-archive", apk(s[1]));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            Map<String, String> p = new TreeMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            Map<String, Object> json = null;
            if (body.startsWith("{")) {
                json = mapper.readValue(body, Map.class);
                json.forEach((k, v) -> {
                    if (!(v instanceof Map || v instanceof List)) {
                        p.put(k, String.valueOf(v));
                    }
                });
            } else {
                form(body, p);
            }
            String m = s.length > 1 ? s[0] + "/" + s[1] : s[0];
            if (s.length > 3 && s[0].equals("MerchantApps") && s[2].equals("nf")) {
                m = "staff/" + s[3];
            } else if (s.length > 2 && (s[0].equals("MerchantApps") || s[0].equals("appsmgr"))) {
                m = s[0] + "/" + s[2];
            }
            Object answer = answer(ex, m, s, p, json);
            if (answer == NOT_FOUND) {
                reply(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
            } else if (answer instanceof Number) {
                reply(ex, 200, "text/plain; charset=UTF-8", answer.toString().getBytes(UTF_8));
            } else {
                reply(ex, 200, "application/json; charset=UTF-8", answer == null ? new byte[0] : mapper.writeValueAsBytes(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final Object NOT_FOUND = new Object();

    /** The answer to request m: a Number (text), a Map or List (JSON), null (empty body) or NOT_FOUND. */
    private Object answer(HttpExchange ex, String m, String[] s, Map<String, String> p, Map<String, Object> json) {
        String appId = p.containsKey("appId") ? p.get("appId") : dec(p.get("encAppId"));
        switch (m) {
            case "zanlife/storeList":
                return storeList(p);
            case "zanlife/storeById":
                Map<String, Object> store = stores.get(intOf(dec(p.get("encStoreId"))));
                return store == null ? null : publicStore(store);
            case "zanlife/memberEventListByStore": {
                int storeId = intOf(p.get("storeId"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> e : events.values()) {
                    if (num(e, "storeId").intValue() == storeId) {
                        Map<String, Object> me = new LinkedHashMap<>(e);
                        me.put("storeName", stores.get(storeId).get("name"));
                        me.put("status", redeemed.contains(e.get("eventId") + " " + appId) ? 9 : 0);
                        list.add(me);
                    }
                }
                return list;
            }
            case "zanlife/redeemCoupon":
                return redeem(intOf(dec(p.get("encStoreId"))), intOf(dec(p.get("encEventId"))), appId);
            case "zanlife/verifyMobile":
                return verifyMobile(p.get("mobileNo"), intOf(p.get("type")));
            case "zanlife/memberRegister":
                return register(p);
            case "zanlife/memberLogin": {
                Map<String, Object> mb = member(p.get("mobileNo"));
                return mb != null && String.valueOf(mb.get("password")).equalsIgnoreCase(p.get("password"))
                        ? num(mb, "memberId") : 0;
            }
            case "zanlife/memberResetPwd":
                return resetPassword(p.get("mobileNo"), p.get("password"), p.get("code"));
            case "zanlife/storePromoCoupon": {
                long memberId = longOf(dec(p.get("encMemberId")));
                boolean known = list("members").stream().anyMatch(mb -> num(mb, "memberId").longValue() == memberId);
                return known ? storeEvent(events.get(num(data, "newMemberPromoEventId").intValue())) : null;
            }
            case "nf/getNearfieldMsgById":
                return storeEvent(byId("nearfieldMessages", "msgId", intOf(dec(p.get("encMsgId")))));
            case "nf/getGeofenceMsgById":
                return storeEvent(byId("geofenceMessages", "msgId", intOf(dec(p.get("encMsgId")))));
            case "nf/getWebPushMsgById":
                return storeEvent(byId("webPushMessages", "msgId", intOf(dec(p.get("encMsgId")))));
            case "nf/getNearfieldMsg": {
                int storeId = intOf(dec(p.get("encStoreId")));
                boolean leave = p.containsKey("leftStore") && !"false".equals(p.get("leftStore"));
                return storeEvent(list("nearfieldMessages").stream().filter(n -> num(n, "storeId").intValue() == storeId
                        && Boolean.TRUE.equals(n.get("leave")) == leave).findFirst().orElse(null));
            }
            case "nf/triggerGeofenceMsg": {
                int gfId = intOf(dec(p.get("encGfId")));
                Map<String, Object> gf = byId("geofences", "gfId", gfId);
                Number msgId = gf == null ? 0 : num(gf, "msgId");
                record("geofenceTrigger gfId=" + gfId + " appId=" + appId + " lat=" + p.get("lat") + " lon="
                        + p.get("lon") + " msgId=" + msgId);
                return msgId;
            }
            case "nf/syncStoreBeacon": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> b : list("beacons")) {
                    Map<String, Object> sb = map("storeId", b.get("storeId"));
                    sb.put("beaconType", 1);
                    sb.put("beaconId", normal(String.valueOf(b.get("bssid"))));
                    sb.put("wifiPwd", Base64.getUrlEncoder().withoutPadding()
                            .encodeToString(String.valueOf(b.get("wifiPwd")).getBytes(UTF_8)));
                    list.add(sb);
                }
                return list;
            }
            case "nf/loadGeofenceData": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> g : list("geofences")) {
                    Map<String, Object> gf = new LinkedHashMap<>(g);
                    gf.keySet().retainAll(Arrays.asList("gfId", "lat", "lon", "radius"));
                    list.add(gf);
                }
                return list;
            }
            case "nf/wifiClientCheckIn": {
                String bssid = knownBssid(json);
                int storeId = bssid == null ? 0 : num(beacon(bssid), "storeId").intValue();
                record("checkIn storeId=" + storeId + " bssid=" + (bssid == null ? "" : bssid) + " appId=" + appId);
                return map("storeId", storeId);
            }
            case "nf/wifiClientCheckOut":
                record("checkOut appId=" + appId);
                return 1;
            case "staff/wifiClientCheckIn": {
                String bssid = knownBssid(json);
                record("staffCheckIn bssid=" + (bssid == null ? "" : bssid) + " memberId=" + dec(p.get("encMemberId")));
                return bssid == null ? new LinkedHashMap<>() : map("checkInBSSID", bssid);
            }
            case "staff/wifiClientCheckOut":
                record("staffCheckOut bssid=" + dec(p.get("encBSSID")) + " memberId=" + dec(p.get("encMemberId")));
                return 1;
            case "MerchantApps/actionLog":
            case "appsmgr/firstOpen":
                record(s[2] + " " + join(p) + " path=" + String.join("/", Arrays.copyOfRange(s, 3, s.length)));
                return 1;
            case "appsmgr/checkVersion": {
                Map<String, Object> v = new LinkedHashMap<>(obj("version"));
                String url = String.valueOf(v.get("androidUrl"));
                if (url.startsWith("/")) {
                    v.put("androidUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + url);
                }
                return v;
            }
            default:
                return NOT_FOUND;
        }
    }

    private List<Map<String, Object>> storeList(Map<String, String> p) {
        boolean sales = "1".equals(p.get("salesMode"));
        String kw = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> st : stores.values()) {
            if ((sales || !Boolean.TRUE.equals(st.get("salesOnly")))
                    && String.valueOf(st.get("name")).toLowerCase(Locale.ROOT).contains(kw)) {
                list.add(publicStore(st));
            }
        }
        try {
            double lat = Double.parseDouble(p.get("baseLat")), lon = Double.parseDouble(p.get("baseLon"));
            list.sort(Comparator.comparingDouble(st -> km(lat, lon, num(st, "lat").doubleValue(), num(st, "lon").doubleValue())));
        } catch (NullPointerException | NumberFormatException noBase) {
            // no base point: data order
        }
        int from = Math.min(Math.max(intOf(p.get("startIndex")), 0), list.size());
        int to = p.containsKey("endIndex") ? Math.min(Math.max(intOf(p.get("endIndex")), from), list.size()) : list.size();
        return new ArrayList<>(list.subList(from, to));
    }

    private synchronized int redeem(int storeId, int eventId, String appId) {
        Map<String, Object> e = events.get(eventId);
        if (e == null) return -1;
        if (num(e, "storeId").intValue() != storeId) return -4;
        if (num(e, "eventType").intValue() % 100 != 3) return -5;
        if (num(e, "endTime").longValue() < System.currentTimeMillis()) return -3;
        if (!redeemed.add(eventId + " " + appId)) return -2;
        record("redeem storeId=" + storeId + " eventId=" + eventId + " appId=" + appId);
        return 1;
    }

    /** type 1 register, 2 reset password; the printed line stands for the SMS. */
    private int verifyMobile(String mobile, int type) {
        if (mobile == null || !mobile.matches("\\d{11}")) return -4;
        if (type != 1 && type != 2) return -1;
        if (type == 1 && member(mobile) != null) return -2;
        if (type == 2 && member(mobile) == null) return -3;
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        System.setProperty(CODE + mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        record("verifyCode mobileNo=" + mobile + " type=" + type + " code=" + code);
        return 1;
    }

    private synchronized long register(Map<String, String> p) {
        String mobile = p.get("mobileNo");
        if (mobile == null || member(mobile) != null) return -2;
        if (!useCode(mobile, p.get("code"))) return -3;
        long id = 1 + list("members").stream().mapToLong(mb -> num(mb, "memberId").longValue()).max().orElse(1000);
        Map<String, Object> mb = map("memberId", id);
        for (String k : new String[] {"mobileNo", "password", "applyName", "birthYear", "birthMonth", "birthDay", "sex", "promoCode", "storePromoCode"}) {
            mb.put(k, p.get(k));
        }
        list("members").add(mb);
        record("register memberId=" + id + " mobileNo=" + mobile);
        return id;
    }

    private synchronized Number resetPassword(String mobile, String password, String code) {
        Map<String, Object> mb = member(mobile);
        if (mb == null) return -2;
        if (!useCode(mobile, code)) return -3;
        mb.put("password", password);
        record("resetPwd memberId=" + mb.get("memberId") + " mobileNo=" + mobile);
        return num(mb, "memberId");
    }

    private static boolean useCode(String mobile, String code) {
        if (code == null || !code.trim().equals(lastVerifyCode(mobile))) return false;
        System.clearProperty(CODE + mobile);
        return true;
    }

    private Map<String, Object> member(String mobile) {
        return list("members").stream().filter(mb -> String.valueOf(mb.get("mobileNo")).equals(mobile)).findFirst().orElse(null);
    }

    /** The beacon with this BSSID, compared lower-case without colons, or null. */
    private Map<String, Object> beacon(String bssid) {
        return list("beacons").stream().filter(b -> normal(String.valueOf(b.get("bssid"))).equals(normal(bssid))).findFirst().orElse(null);
    }

    /** The bssid, as sent, of the first scan result that is a known beacon, or null. */
    private String knownBssid(Map<String, Object> json) {
        Object scans = json == null ? null : json.get("scanResults");
        for (Object o : scans instanceof List ? (List<?>) scans : Collections.emptyList()) {
            String bssid = o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("bssid")) : "";
            if (beacon(bssid) != null) return bssid;
        }
        return null;
    }

    /** A message or event as a StoreEvent: the event's fields (or the message's) plus its store's. */
    private Map<String, Object> storeEvent(Map<String, Object> msg) {
        if (msg == null) return null;
        Map<String, Object> ev = new LinkedHashMap<>(events.getOrDefault(num(msg, "eventId").intValue(), msg));
        ev.keySet().removeAll(Arrays.asList("msgId", "leave"));
        Map<String, Object> store = stores.get((msg.containsKey("storeId") ? num(msg, "storeId") : num(ev, "storeId")).intValue());
        if (store != null) {
            for (String[] f : STORE_FIELDS) {
                ev.put(f[0], store.get(f[1]));
            }
        }
        return ev;
    }

    private static Map<String, Object> publicStore(Map<String, Object> store) {
        Map<String, Object> st = new LinkedHashMap<>(store);
        st.remove("salesOnly");
        return st;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> obj(String key) {
        return (Map<String, Object>) data.get(key);
    }

    private Map<String, Object> byId(String key, String idField, int id) {
        return list(key).stream().filter(m -> num(m, idField).intValue() == id).findFirst().orElse(null);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Number num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? (Number) v : 0;
    }

    private static int intOf(String s) {
        return (int) longOf(s);
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** ParamEncoder.decode: URL-safe Base64, padding optional; null when absent or malformed. */
    private static String dec(String s) {
        try {
            return s == null ? null : new String(Base64.getUrlDecoder().decode(s.trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String normal(String bssid) {
        return bssid.replace(":", "").toLowerCase(Locale.ROOT);
    }

    /** A date "yyyy-MM-dd" in Shanghai time as epoch ms (start of day, or its last ms); numbers pass. */
    private static Object millis(Object v, boolean endOfDay) {
        if (!(v instanceof String)) return v;
        LocalDate d = LocalDate.parse((String) v);
        return (endOfDay ? d.plusDays(1) : d).atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli() - (endOfDay ? 1 : 0);
    }

    /** Haversine distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Parses a form body or query string leniently (empty pairs, as from a trailing '&', skipped). */
    private static void form(String s, Map<String, String> p) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) {
                p.put(urlDecode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : urlDecode(pair.substring(i + 1)));
            }
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String join(Map<String, String> p) {
        StringBuilder b = new StringBuilder();
        p.forEach((k, v) -> b.append(b.length() == 0 ? "" : " ").append(k).append('=').append(v));
        return b.toString();
    }

    /** A solid-colour placeholder PNG, the colour taken from the name's hash. */
    private static byte[] png(String name) throws IOException {
        int w = 160, h = 120;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.setUseCache(false);
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip standing in for an update package. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder " + name + " from the stand-in API server.\n").getBytes(UTF_8));
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
