// Stand-in for the app's PHP back end: the real one is a game's server that cannot be had.
// One small JDK HTTP server (com.sun.net.httpserver) keeping its whole state in memory, seeded
// from data.json (system property backend.data, default stubs/backend/data.json). Every answer
// is computed from that state and the request. Endpoints: /API_TEER/<name>.php (all GET, params
// a,b,c,... and a_p = the user's password), /assets/<file> (files beside data.json in assets/),
// /QR/ (a plain page standing for the payment gateway). The SMS gateway is a stand-in too:
// SendOTP.php prints "OTP <code> for <phone>" to stdout.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class Backend {
    static final String[] TABLES = {"users", "games", "bids", "results", "wins", "rewards", "winners",
            "notifications", "adds", "withdrawals", "passbook", "referrals"};
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    final Map<String, List<JsonObject>> t = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();   // phone -> last OTP sent
    final Path dataFile;
    JsonObject company;
    JsonArray content, banners, offers;
    String fcmKey;
    int seq = 1000;
    final HttpServer server;
    final ExecutorService pool;

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    Backend(int port) throws IOException {
        dataFile = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread th = new Thread(r, "backend"); th.setDaemon(true); return th; });
        server.setExecutor(pool);
        server.start();
    }

    public String domain() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The code SendOTP.php last sent to phone (the SMS a user would read), or null. */
    public String lastOtp(String phone) {
        return otps.get(phone);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving at " + b.domain() + " (API at " + b.domain() + "API_TEER/)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- seed data

    void load() throws IOException {
        JsonObject d = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        company = d.getAsJsonObject("company");
        content = d.getAsJsonArray("content");
        banners = d.getAsJsonArray("banners");
        offers = d.getAsJsonArray("offers");
        fcmKey = s(d, "fcm_key");
        for (String k : TABLES) {
            List<JsonObject> l = new ArrayList<>();
            if (d.has(k)) for (JsonElement e : d.getAsJsonArray(k)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("date")) o.addProperty("date", day(s(o, "date")));
                JsonObject g = o.has("gid") ? find("games", "Lottery_Id", s(o, "gid")) : null;
                if (g != null) { o.addProperty("GameName", s(g, "Lottery_Name")); o.addProperty("bid_name", s(g, "Lottery_Name")); }
                l.add(o);
            }
            t.put(k, l);
        }
        for (JsonObject b : t.get("bids")) {
            if (!b.has("id")) b.addProperty("id", String.valueOf(++seq));
            if (!b.has("bid_type")) b.addProperty("bid_type", "jodi");
            if (!b.has("bid_subtype")) b.addProperty("bid_subtype", "");
            if (!b.has("total")) b.addProperty("total", s(b, "amount"));
        }
    }

    /** "yyyy-MM-dd" as is; "today", "today-1", "today+2" relative to the current date. */
    static String day(String v) {
        if (!v.startsWith("today")) return v;
        return LocalDate.now().plusDays(v.length() > 5 ? Integer.parseInt(v.substring(5).replace("+", "")) : 0).toString();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI());
        try {
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            if (path.startsWith("/assets/")) {
                String name = path.substring(8);
                Path f = dataFile.toAbsolutePath().getParent().resolve("assets").resolve(name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
                    send(x, 404, "text/plain", "not found");
                } else {
                    send(x, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                            : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", Files.readAllBytes(f));
                }
            } else if (path.equals("/QR/") || path.equals("/QR")) {
                send(x, 200, "text/html; charset=utf-8", qrPage(q));
            } else if (path.startsWith("/API_TEER/") && path.endsWith(".php")) {
                String body;
                synchronized (this) { body = api(path.substring(10, path.length() - 4), q); }
                if (body == null) send(x, 404, "application/json", st("Unknown endpoint"));
                else send(x, 200, "application/json; charset=utf-8", body);
            } else {
                send(x, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "application/json", st("Server error: " + e));
        }
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    static String dec(String v) {
        try { return URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return v; }
    }

    static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The payment gateway stand-in: shows the amount and the QR image, and links to addPoints.php. */
    String qrPage(Map<String, String> q) {
        String b = p(q, "b").isEmpty() ? "QR" : p(q, "b");
        String link = domain() + "API_TEER/addPoints.php?a=" + enc(p(q, "a")) + "&b=" + enc(b) + "&c=" + enc(p(q, "c"))
                + "&d=" + enc(p(q, "d"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Payment (stand-in)</title></head><body>"
                + "<h3>Payment gateway stand-in</h3><p>Pay &#8377;" + esc(p(q, "c")) + " for " + esc(p(q, "e"))
                + " (" + esc(p(q, "d")) + ") to " + esc(s(company, "upiID")) + "</p>"
                + "<img src=\"" + domain() + "assets/" + esc(page("qr_img1")) + "\" alt=\"QR\" width=\"160\"><br>"
                + "<a id=\"paid\" href=\"" + esc(link) + "\">I have paid</a></body></html>";
    }

    // ---------------------------------------------------------------- API

    String api(String name, Map<String, String> q) {
        String a = p(q, "a"), b = p(q, "b"), c = p(q, "c"), d = p(q, "d");
        JsonObject u = find("users", "id", a);
        switch (name) {
            case "NewCompany": {
                JsonObject me = a.isEmpty() ? null : find("users", "username", a);
                boolean in = me != null && s(me, "password").equals(b);
                JsonObject r = new JsonObject();
                r.addProperty("status", in ? "true" : a.isEmpty() ? "Please Login" : "Invalid Username or Password");
                if (in) {
                    r.addProperty("verify", s(me, "verify"));
                    r.addProperty("mpin", s(me, "mpin"));
                    if (!c.isEmpty()) me.addProperty("fcm_token", c);
                }
                JsonObject comp = company.deepCopy();
                comp.addProperty("mpin", in ? s(me, "mpin") : "");  // Acc_Splash lets Company.mpin override the top-level one
                JsonArray ca = new JsonArray();
                ca.add(comp);
                r.add("Company", ca);
                r.add("Content", content);
                r.add("Slider", banners);
                r.add("Offer", offers);
                r.addProperty("FCM_KEY", fcmKey);
                return r.toString();
            }
            case "Login": {
                JsonObject me = find("users", "phone", a);
                if (me == null || a.isEmpty() || !s(me, "password").equals(b)) return st("Invalid Phone Number or Password");
                JsonObject r = pick(me, "userid=id", "username", "password", "phone", "refcode", "ownrefcode");
                r.addProperty("bankdetails", s(me, "acc_number").isEmpty() ? "" : "Acc No : " + s(me, "acc_number")
                        + ", Acc Name : " + s(me, "acc_holder") + ", Bank Name : " + s(me, "acc_bank") + ", IFSC Code : " + s(me, "acc_ifsc"));
                return status(r, "true");
            }
            case "Register": {
                String e = p(q, "e");
                if (a.isEmpty() || c.isEmpty()) return st("Please fill all the fields");
                if (!b.matches("\\d{10}")) return st("Please Enter Valid Phone Number");
                if (c.length() < 6) return st("Please Enter Strong Password");
                if (!e.isEmpty() && !e.matches("\\d{4,}")) return st("Please Create 4 Digit MPIN");
                if (find("users", "phone", b) != null) return st("Phone number already registered");
                if (find("users", "username", a) != null) return st("Username already taken");
                JsonObject me = new JsonObject();
                me.addProperty("id", String.valueOf(t.get("users").stream().mapToLong(x -> n(x, "id")).max().orElse(0) + 1));
                for (String[] kv : new String[][]{{"username", a}, {"phone", b}, {"password", c}, {"mpin", e},
                        {"balance", "0"}, {"verify", "false"}, {"refcode", d}, {"ownrefcode", b}})
                    me.addProperty(kv[0], kv[1]);
                for (String k : new String[]{"acc_number", "acc_holder", "acc_bank", "acc_ifsc", "paytm", "gpay", "phonepe"})
                    me.addProperty(k, "");
                t.get("users").add(me);
                JsonObject ref = d.isEmpty() ? null : find("users", "ownrefcode", d);
                if (ref != null && ref != me)
                    add("referrals", s(ref, "id"), "rid", s(me, "id"), "username", a, "referral", "0", "status", "Pending");
                return st("true");
            }
            case "SendOTP": {
                if (!a.matches("\\d{10}")) return st("Invalid Phone Number");
                if (!b.matches("\\d{4,8}")) return st("Invalid OTP");
                otps.put(a, b);
                System.out.println("OTP " + b + " for " + a);
                return st("true");
            }
            case "verifyphone": {
                JsonObject me = find("users", "username", b);
                if (me == null || b.isEmpty()) return st("User not found");
                JsonObject other = find("users", "phone", a);
                if (other != null && other != me) return st("Number exists, Please enter another number");
                if (c.isEmpty() || !c.equals(otps.get(a))) return st("Invalid OTP");
                otps.remove(a);
                me.addProperty("phone", a);
                me.addProperty("verify", "true");
                return st("true");
            }
            case "changeMPIN": {
                if (u == null) return st("User not found");
                if (!s(u, "password").equals(b)) return st("Incorrect Password");
                if (!c.matches("\\d{4,}")) return st("Please Enter Valid MPIN");
                u.addProperty("mpin", c);
                return st("true");
            }
            case "changePassword": {   // a = phone; b = old password, or empty for a reset after an OTP
                JsonObject me = find("users", "phone", a);
                if (me == null || a.isEmpty()) return st("Number not registered");
                if (b.isEmpty()) {
                    if (otps.remove(a) == null) return st("Please verify OTP first");
                } else if (!s(me, "password").equals(b)) return st("Incorrect Old Password");
                if (c.length() < 6) return st("Please Enter Valid Password");
                me.addProperty("password", c);
                return st("true");
            }
            case "findBalance": {
                if (u == null || (!b.isEmpty() && !b.equals(s(u, "username")))) return st("User not found");
                JsonObject r = new JsonObject();
                r.addProperty("Balance", s(u, "balance"));
                return status(r, "true");
            }
            case "NewHome": {
                JsonObject r = new JsonObject();
                boolean known = u != null && (b.isEmpty() || b.equals(s(u, "username")));
                if (known) r.addProperty("Balance", s(u, "balance"));
                r.add("Winners", arr(rows("winners", null, q, x -> s(x, "date").equals(today())),
                        "id", "username", "GameName", "type", "bid_amount", "win_amount", "time"));
                r.add("Notifications", arr(rows("notifications", null, q, x -> s(x, "date").compareTo(today()) <= 0),
                        "add_date=date", "add_time=time", "title", "message"));
                JsonArray games = new JsonArray();
                for (JsonObject g : t.get("games")) {
                    JsonObject o = pick(g, "Lottery_Id", "Lottery_Name", "startt", "endt", "jodiRate");
                    o.addProperty("BettingTimeF", ampm(s(g, "startt")));
                    o.addProperty("BettingTimeT", ampm(s(g, "endt")));
                    o.addProperty("active", active(g) ? "1" : "0");
                    List<JsonObject> res = rows("results", null, q, x -> s(x, "gid").equals(s(g, "Lottery_Id")) && s(x, "date").equals(today()));
                    o.addProperty("Result", res.isEmpty() ? "**" : s(res.get(0), "result"));
                    games.add(o);
                }
                r.add("Games", games);
                return status(r, known ? "true" : "User not found");
            }
            case "makeBidNew":
            case "makeBidNew2": {
                String err = auth(u, q);
                if (err != null) return st(err);
                JsonObject g = find("games", "Lottery_Id", b);
                if (g == null) return st("Game not found");
                if (!active(g)) return st("Bidding is closed for this game");
                String[] nums = words(p(q, "e")), amts = words(p(q, "f")), types = name.equals("makeBidNew2") ? words(d) : null;
                if (nums.length == 0 || nums.length != amts.length || (types != null && types.length != nums.length))
                    return st("Invalid bid data");
                long total = 0, min = n(company, "minBidAmount");
                for (int i = 0; i < nums.length; i++) {
                    long amt = num(amts[i]);
                    if (!nums[i].matches("\\d{2}") || amt <= 0) return st("Invalid bid data");
                    if (types != null && !types[i].equals("House") && !types[i].equals("End")) return st("Invalid bid type");
                    if (amt < min) return st("Minimum Bid Amount Should be " + min);
                    total += amt;
                }
                if (total > n(u, "balance")) return st("Insufficient Balance");
                for (int i = 0; i < nums.length; i++)
                    add("bids", a, "id", String.valueOf(++seq), "gid", b, "bid_name", s(g, "Lottery_Name"),
                            "bid_type", c.isEmpty() ? "jodi" : c, "bid_subtype", types == null ? "" : types[i],
                            "number", nums[i], "amount", String.valueOf(num(amts[i])), "total", String.valueOf(total));
                pass(u, -total, "Bid (" + s(g, "Lottery_Name") + ")");
                return st("true");
            }
            case "findBids":
            case "findBids2": {
                boolean direct = name.equals("findBids");
                return list(rows("bids", a, q, x -> s(x, "gid").equals(b) && s(x, "date").equals(today())
                        && (c.isEmpty() || s(x, "bid_type").equals(c)) && s(x, "bid_subtype").isEmpty() == direct),
                        "id", "number", "amount", "time");
            }
            case "deleteBid": {
                JsonObject bid = null;
                for (JsonObject x : t.get("bids")) if (s(x, "id").equals(b) && s(x, "uid").equals(a)) bid = x;
                if (u == null || bid == null) return st("Bid not found");
                JsonObject g = find("games", "Lottery_Id", s(bid, "gid"));
                if (!s(bid, "date").equals(today()) || g == null || !active(g)) return st("Bidding is closed, bid cannot be removed");
                t.get("bids").remove(bid);
                pass(u, n(bid, "amount"), "Bid Removed (" + s(bid, "bid_name") + " " + s(bid, "number") + ")");
                return st("true");
            }
            case "findPrevBids": {   // direct bids of the latest earlier day on this game, summed per number
                List<JsonObject> prev = rows("bids", a, q, x -> s(x, "gid").equals(b)
                        && s(x, "date").compareTo(today()) < 0 && s(x, "bid_subtype").isEmpty());
                Map<String, Long> sum = new TreeMap<>();
                for (JsonObject x : prev)
                    if (s(x, "date").equals(s(prev.get(0), "date"))) sum.merge(s(x, "number"), n(x, "amount"), Long::sum);
                List<JsonObject> out = new ArrayList<>();
                sum.forEach((k, v) -> { JsonObject o = new JsonObject(); o.addProperty("number", k); o.addProperty("amount", String.valueOf(v)); out.add(o); });
                return list(out, "number", "amount");
            }
            case "addPoints": {
                if (u == null) return st("User not found");
                // the QR gateway page calls this without a_p: then the phone (d) must be the user's
                boolean ok = q.containsKey("a_p") ? s(u, "password").equals(p(q, "a_p")) : s(u, "phone").equals(d);
                if (!ok) return st("Authentication failed");
                long amt = num(c);
                if (amt <= 0) return st("Invalid Amount");
                String by = b.isEmpty() ? "Admin" : b;
                add("adds", a, "addedBy", by, "add_points", String.valueOf(amt));
                pass(u, amt, "Points Added (" + by + ")");
                for (JsonElement e : offers)
                    if (n(e.getAsJsonObject(), "offervalue") == amt) pass(u, n(e.getAsJsonObject(), "offeramt"), "Cashback Offer");
                JsonObject ref = find("users", "ownrefcode", s(u, "refcode"));
                long bonus = amt * n(company, "referral") / 100;
                if (ref != null && ref != u && bonus > 0) for (JsonObject r : t.get("referrals"))
                    if (s(r, "uid").equals(s(ref, "id")) && s(r, "rid").equals(a)) {
                        r.addProperty("referral", String.valueOf(n(r, "referral") + bonus));
                        r.addProperty("status", "Credited");
                        pass(ref, bonus, "Referral Bonus (" + s(u, "username") + ")");
                    }
                return st("true");
            }
            case "bankDetails": {
                String err = auth(u, q);
                if (err != null) return st(err);
                return status(pick(u, "acc_number", "acc_holder", "acc_bank", "acc_ifsc", "paytm", "gpay", "phonepe"), "true");
            }
            case "bankDetailsUpdate": {
                String err = auth(u, q);
                if (err != null) return st(err);
                String[] keys = {"acc_number", "acc_holder", "acc_bank", "acc_ifsc", "paytm", "gpay", "phonepe"};
                for (int i = 0; i < keys.length; i++) u.addProperty(keys[i], p(q, String.valueOf((char) ('b' + i))));
                return st("true");
            }
            case "withdrawPoints": {
                String err = auth(u, q);
                if (err != null) return st(err);
                long pts = num(b);
                if (pts <= 0) return st("Invalid Amount");
                if (pts < n(company, "withdrawl")) return st("Minimum Withdraw Points : " + s(company, "withdrawl"));
                if (pts > n(u, "balance")) return st("Insufficient Balance");
                add("withdrawals", a, "addedBy", c.isEmpty() ? "Bank" : c, "withdraw_points", String.valueOf(pts), "status", "Pending");
                pass(u, -pts, "Withdraw Request");
                return st("true");
            }
            case "findNum": {
                JsonObject me = find("users", "phone", a);
                if (me == null || a.isEmpty()) return st("No user found with this number");
                JsonObject r = new JsonObject();
                r.addProperty("name", s(me, "username"));
                return status(r, "true");
            }
            case "sharePoints": {
                String err = auth(u, q);
                if (err != null) return st(err);
                JsonObject to = find("users", "phone", d);
                if (to == null || d.isEmpty()) return st("No user found with this number");
                if (to == u) return st("Cant Share to Yourself");
                long amt = num(c);
                if (amt <= 0) return st("Invalid Amount");
                if (amt > n(u, "balance")) return st("Insufficient Balance");
                pass(u, -amt, "Shared to " + s(to, "username"));
                pass(to, amt, "Received from " + s(u, "username"));
                return st("true");
            }
            case "playingHistory":
                return list(rows("bids", a, q, null), "bid_name", "bid_date=date", "bid_type", "bid_subtype", "number", "amount", "total", "bid_time=time");
            case "playHistory2":
                return list(rows("bids", a, q, null), "bid_name", "bid_date=date", "bid_type", "bid_subtype", "number", "amount", "bid_time=time");
            case "addHistory":
                return list(rows("adds", a, q, null), "add_date=date", "add_time=time", "addedBy", "add_points");
            case "withdrawalHistory":
                return list(rows("withdrawals", a, q, null), "add_date=date", "add_time=time", "addedBy", "withdraw_points", "status");
            case "winHistory":
                return list(rows("wins", a, q, null), "bid_name", "win_date=date", "win_type", "bid_subtype", "bid_number", "bid_amount", "win_amount", "win_time=time");
            case "referralHistory":
                return list(rows("referrals", a, q, null), "add_date=date", "add_time=time", "username", "referral", "status");
            case "rewardsHistory":
                return list(rows("rewards", a, q, null), "totbidamt", "rewardAmt", "rewarddate=date", "rewardtime=time");
            case "passBook":
                return list(rows("passbook", a, q, null), "add_date=date", "add_time=time", "add_points", "Balance", "added_by");
            case "resultHistory":
                return list(rows("results", null, q, null), "GameName", "resultdate=date", "resultTime=time", "result");
            case "games":
                return list(t.get("games"), "GameName=Lottery_Name", "Lottery_Id");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static String p(Map<String, String> q, String k) {
        return q.getOrDefault(k, "");
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long n(JsonObject o, String k) {
        return num(s(o, k));
    }

    static long num(String v) {
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static String[] words(String v) {
        return v.trim().isEmpty() ? new String[0] : v.trim().split("\\s+");
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String ampm(String hms) {
        return LocalTime.parse(hms).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
    }

    /** Running when the clock is inside [startt, endt]; a window with endt before startt runs across midnight; startt = endt never runs. */
    static boolean active(JsonObject g) {
        LocalTime from = LocalTime.parse(s(g, "startt")), to = LocalTime.parse(s(g, "endt")), now = LocalTime.now().withNano(0);
        int cmp = from.compareTo(to);
        return cmp < 0 ? !now.isBefore(from) && !now.isAfter(to) : cmp > 0 && (!now.isBefore(from) || !now.isAfter(to));
    }

    static String st(String status) {
        return status(new JsonObject(), status);
    }

    static String status(JsonObject r, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        r.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o.toString();
    }

    String page(String title) {
        for (JsonElement e : content)
            if (s(e.getAsJsonObject(), "page_title").equals(title)) return s(e.getAsJsonObject(), "page_content");
        return "";
    }

    JsonObject find(String table, String key, String value) {
        List<JsonObject> l = t.get(table);
        if (l != null) for (JsonObject o : l) if (s(o, key).equals(value)) return o;
        return null;
    }

    /** null when u exists and a_p is its password, else the message to answer. */
    static String auth(JsonObject u, Map<String, String> q) {
        if (u == null) return "User not found";
        return s(u, "password").equals(p(q, "a_p")) ? null : "Authentication failed, Please login again";
    }

    /** Adds a row for user uid dated now; kv are key/value pairs. Public for tests that need a row no app flow makes. */
    public JsonObject add(String table, String uid, String... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        o.addProperty("date", today());
        o.addProperty("time", LocalTime.now().format(HMS));
        t.get(table).add(o);
        return o;
    }

    /** Changes u's balance by delta and records the passbook row. */
    void pass(JsonObject u, long delta, String what) {
        long bal = n(u, "balance") + delta;
        u.addProperty("balance", String.valueOf(bal));
        add("passbook", s(u, "id"), "add_points", (delta >= 0 ? "+" : "") + delta, "Balance", String.valueOf(bal), "added_by", what);
    }

    /** Rows of a table (of user uid unless null) dated between b and c (yyyy-MM-dd, inclusive; empty = open), newest first. */
    List<JsonObject> rows(String table, String uid, Map<String, String> q, Predicate<JsonObject> more) {
        String from = p(q, "b"), to = p(q, "c"), ymd = "\\d{4}-\\d{2}-\\d{2}";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : t.get(table)) {
            String date = s(o, "date");
            if ((uid == null || s(o, "uid").equals(uid)) && (!from.matches(ymd) || date.compareTo(from) >= 0)
                    && (!to.matches(ymd) || date.compareTo(to) <= 0) && (more == null || more.test(o))) out.add(o);
        }
        Collections.reverse(out);   // later-added first among equal date/time, then a stable sort by date and time
        out.sort(Comparator.comparing((JsonObject o) -> s(o, "date") + " " + s(o, "time")).reversed());
        return out;
    }

    /** Copy of the given keys; "out=in" renames. Missing keys give "". */
    static JsonObject pick(JsonObject r, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            int i = k.indexOf('=');
            o.addProperty(i < 0 ? k : k.substring(0, i), s(r, i < 0 ? k : k.substring(i + 1)));
        }
        return o;
    }

    static JsonArray arr(List<JsonObject> rows, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) a.add(pick(r, keys));
        return a;
    }

    /** The app's list form: the last element is followed by a separator ("[{..},{..},]"); none gives "[]". */
    static String list(List<JsonObject> rows, String... keys) {
        String s = arr(rows, keys).toString();
        return rows.isEmpty() ? s : s.substring(0, s.length() - 1) + ",]";
    }
}
