/*
 * Stands in for the takeaway's HTTP API (Constant.BASE_URL, the 13 *.php endpoints under /API/),
 * which cannot be reached here. Settings, postcodes, discounts, menus, favourites and offers come
 * from a seed file (default stubs/server/seed.json, or -Dstubserver.seed=...); users and orders are
 * kept in memory for one run. Every reply is JSON with "code" "202" on success, otherwise another
 * code and a "message". Images named in the seed ("img/...") are served as a 1x1 PNG.
 * Run: java -cp <classes>:<android-all jar> stubserver.TakeawayServer [port] [seed]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request reaches handle, which merges query and form fields into one map and passes it to
 * route by endpoint name. The endpoint builds a JSONObject reply from the seed and the in-memory
 * users and orders, and handle writes it back. handle is synchronized, so the maps and counters
 * are changed by one request at a time.
 */
public class TakeawayServer {

    /**
     * Success code put by ok(); hours() uses "203" for closed, and failures use codes such as 400,
     * 401, 404, 409 and 417.
     */
    private static final String OK = "202";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Bound to the loopback address only, so just this machine can connect; created and started in
     * the constructor.
     */
    private final HttpServer http;
    /**
     * The seed is read on every request and is not copied, so a change made through seed() shows
     * in the next reply.
     */
    private final JSONObject seed;
    /**
     * Keyed by the decimal id string from nextUserId; insertion order is kept, so userByPhone
     * scans from the oldest sign-up.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /**
     * Keyed by user id; each list holds that user's orders oldest first, and myOrders walks it
     * backwards.
     */
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    /**
     * Neither counter is reset during a run; order numbers are shared by all users, so one user's
     * orders need not be consecutive.
     */
    private int nextUserId = 1, nextOrderId = 1;

    /** An API error: replied as {"code": code, "message": message}. */
    private static class ApiError extends RuntimeException {
        /**
         * Becomes the reply's "code" field; only "Unknown API" messages with code 404 also change
         * the HTTP status.
         */
        final String code;
        ApiError(String code, String message) { super(message); this.code = code; }
    }

    private TakeawayServer(int port, JSONObject seed) throws IOException {
        this.seed = seed;
        // Backlog 0 asks for the system default; port 0 lets the system choose, which port() then
        // reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The "/" context matches every path, so handle sees all requests, including image and
        // unknown paths.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed named by -Dstubserver.seed or the default. */
    public static TakeawayServer start(int port) throws IOException {
        // A relative seed path is resolved against the working directory of the process.
        return start(port, System.getProperty("stubserver.seed", "stubs/server/seed.json"));
    }

    public static TakeawayServer start(int port, String seedPath) throws IOException {
        try {
            // The whole file is decoded as UTF-8; a missing file fails with the IOException from
            // Files, while malformed JSON is wrapped below.
            return new TakeawayServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedPath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the bound address, so after start(0) it gives the port actually chosen.
     */
    public int port() { return http.getAddress().getPort(); }

    /**
     * A delay of 0 stops at once without waiting for exchanges still running.
     */
    public void stop() { http.stop(0); }

    /** The live seed data; tests may change it (e.g. common.takeaway_status) and later replies follow. */
    public JSONObject seed() { return seed; }

    /**
     * No arguments serve port 8080 with the default seed; one gives the port; two give the port
     * and a seed path, e.g. "9000 my.json".
     */
    public static void main(String[] args) throws IOException {
        TakeawayServer s = args.length > 1 ? start(Integer.parseInt(args[0]), args[1])
                : start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Takeaway stand-in API at http://127.0.0.1:" + s.port() + "/API/");
    }

    /**
     * Synchronized on this server, so if an executor with several threads is set, requests still
     * run one after another.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // Any name under /img/ gets the same bytes; withImages points seed images here.
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            if (!path.startsWith("/API/")) {
                // Paths outside /API/ get HTTP 404 with a JSON body, unlike API errors, which
                // mostly go out with HTTP 200.
                send(ex, 404, "application/json; charset=utf-8", error("404", "No such page").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Kept as raw text as well, because placeorder_api.php parses it as JSON rather than
            // as form fields.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> p = new HashMap<>();
            // Query fields are read first, and form fields from the body overwrite the same names:
            // "?resid=1" with body "resid=2" gives "2".
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // A missing Content-Type counts as a form; JSON bodies are left out of the map.
            if (type == null || !type.startsWith("application/json")) parseForm(body, p);
            JSONObject reply;
            int status = 200;
            try {
                // The endpoint is whatever follows "/API/", so "/API/generic.php" gives
                // "generic.php" while "/API/x/generic.php" falls to the unknown case.
                reply = route(path.substring("/API/".length()), p, body);
            } catch (ApiError e) {
                reply = error(e.code, e.getMessage());
                // Other ApiErrors, including a 404 "Unknown user", keep HTTP 200 and carry their
                // code only in the JSON.
                if (e.code.equals("404") && e.getMessage().startsWith("Unknown API")) status = 404;
            } catch (JSONException e) {
                // Missing seed keys and malformed request JSON both surface here, as code "400"
                // with HTTP 200.
                reply = error("400", "Bad request: " + e.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Anything else, such as a DateTimeParseException or an ArithmeticException, is
            // printed to stderr and answered with HTTP 500 in plain text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact byte length is sent, so the client reads a fixed-length body.
        ex.sendResponseHeaders(status, bytes.length);
        // Closing the response stream ends the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Only the first '=' splits a pair, so "a=b=c" gives key "a" and value "b=c". A pair without
     * '=' gives an empty value, and URLDecoder turns '+' into a space.
     */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Some endpoints check resid here and others inside their method; update, order_new and
     * loyality_new only look up userid.
     */
    private JSONObject route(String api, Map<String, String> p, String body) throws JSONException {
        switch (api) {
            case "generic.php": checkRes(p.get("resid")); return generic();
            // Categories are copied with relative image paths made absolute; the seed array itself
            // is not changed.
            case "category_new.php": checkRes(p.get("resid")); return ok().put("item", withImages(seed.getJSONArray("categories")));
            case "subcategory_new.php": return menu(p);
            case "favourite_new.php": return favourites(p);
            case "offer_new.php": return offers(p);
            case "res_signup.php": return signUp(p);
            case "res_login.php": return login(p);
            case "res_update.php": return update(p);
            case "forget_psw.php": return forget(p);
            case "order_new.php": return myOrders(p);
            case "loyality_new.php": return loyalty(p);
            case "get_client_token.php":
                checkRes(p.get("resid"));
                // A fresh random token on each call; later requests never compare against it,
                // since placeOrder only checks whether a nonce is empty.
                return ok().put("client_token", Base64.getEncoder().encodeToString(
                        (UUID.randomUUID() + "|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
            case "placeorder_api.php": return placeOrder(body);
            default: throw new ApiError("404", "Unknown API " + api);
        }
    }

    // ---- helpers

    private static JSONObject ok() throws JSONException { return new JSONObject().put("code", OK); }

    /**
     * Wraps the checked JSONException so handle can call this inside its catch blocks.
     */
    private static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the trimmed value, so " 0123 " gives "0123"; a missing or blank field stops the
     * request with code 400.
     */
    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new ApiError("400", "Missing " + key);
        return v.trim();
    }

    private void checkRes(String resid) throws JSONException {
        // The trimmed resid must equal the seed's "resid" string; otherwise the reply is code 404
        // with HTTP 200.
        if (resid == null || !resid.trim().equals(seed.getString("resid"))) throw new ApiError("404", "Unknown takeaway");
    }

    private JSONObject user(String id) {
        // The id is trimmed before lookup; a null or unknown id gives code 404 "Unknown user".
        JSONObject u = id == null ? null : users.get(id.trim());
        if (u == null) throw new ApiError("404", "Unknown user");
        return u;
    }

    private JSONObject userByPhone(String phone) throws JSONException {
        // Exact string match in sign-up order; stored phones come from req and are already
        // trimmed.
        for (JSONObject u : users.values()) if (u.getString("phno").equals(phone)) return u;
        return null;
    }

    private List<JSONObject> ordersOf(String userId) {
        // Creates and stores an empty list on first use, so even reading a user's orders adds a
        // map entry.
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Deep copy with relative image paths made absolute on this server. */
    private Object withImages(Object json) throws JSONException {
        if (json instanceof JSONArray) {
            JSONArray in = (JSONArray) json, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(withImages(in.get(i)));
            return out;
        }
        if (json instanceof JSONObject) {
            JSONObject in = (JSONObject) json, out = new JSONObject();
            for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = in.get(k);
                if ((k.equals("image") || k.equals("thumb")) && v instanceof String && !((String) v).startsWith("http"))
                    v = "http://127.0.0.1:" + port() + "/" + v;
                out.put(k, withImages(v));
            }
            return out;
        }
        // Strings, numbers, booleans and JSONObject.NULL come back unchanged.
        return json;
    }

    /**
     * Searches the menus in key order and returns the first item with that item_id, or null; an
     * item without item_id throws and the request gets code 400.
     */
    private JSONObject findProduct(String id) throws JSONException {
        JSONObject menus = seed.getJSONObject("menus");
        for (java.util.Iterator<String> it = menus.keys(); it.hasNext(); ) {
            JSONArray arr = menus.getJSONArray(it.next());
            for (int i = 0; i < arr.length(); i++) {
                if (arr.getJSONObject(i).getString("item_id").equals(id)) return arr.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- settings and menus

    private JSONObject generic() throws JSONException {
        // common, codes and discounts are the seed objects themselves; current_date is ISO
        // yyyy-MM-dd in the server's default time zone.
        return ok().put("common", seed.getJSONObject("common"))
                .put("delivery", hours("delivery", "Delivery"))
                .put("collection", hours("collection", "Collection"))
                .put("codes", seed.getJSONArray("codes"))
                .put("discounts", seed.getJSONObject("discounts"))
                .put("current_date", LocalDate.now().toString());
    }

    /** code "202" while the server clock is inside start_time..end_time (which may pass midnight). */
    private JSONObject hours(String key, String name) throws JSONException {
        JSONObject h = seed.getJSONObject(key);
        String start = h.getString("start_time"), end = h.getString("end_time");
        // Times must parse as HH:mm or HH:mm:ss; any other format throws DateTimeParseException,
        // which handle answers with HTTP 500.
        LocalTime s = LocalTime.parse(start), e = LocalTime.parse(end);
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        // Both ends are inclusive and seconds are dropped. 09:00..17:00 is open from 09:00 to
        // 17:00:59. With 18:00..02:00, start is after end, so either test suffices: 23:30 is open
        // and 03:00 is closed.
        boolean open = !s.isAfter(e) ? !now.isBefore(s) && !now.isAfter(e) : !now.isBefore(s) || !now.isAfter(e);
        return new JSONObject().put("code", open ? OK : "203").put("start_time", start).put("end_time", end)
                .put("message", name + " is available from " + start + " to " + end
                        + (open ? "." : "; it is closed now."));
    }

    private JSONObject menu(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        // A missing menuid gives code 400; an unknown id, or one whose value is not an array,
        // gives code 404 "Unknown menu".
        JSONArray items = seed.getJSONObject("menus").optJSONArray(req(p, "menuid"));
        if (items == null) throw new ApiError("404", "Unknown menu");
        return ok().put("item", withImages(items));
    }

    private JSONObject favourites(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        // "favourites" lists item_ids in reply order; ids found in no menu are skipped without
        // error.
        JSONArray ids = seed.getJSONArray("favourites"), items = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject prod = findProduct(ids.getString(i));
            if (prod != null) items.put(withImages(prod));
        }
        return ok().put("item", items);
    }

    /** Offers of type "offer" name a product by item_id and get its fields; the others are served as seeded. */
    private JSONObject offers(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        JSONArray in = seed.getJSONArray("offers"), items = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject o = in.getJSONObject(i);
            if (o.getString("type").equals("offer")) {
                JSONObject prod = findProduct(o.getString("item_id"));
                if (prod == null) continue;
                // The type is put on the copy from withImages, so the seed product is not changed;
                // offers whose item_id matches no product are skipped.
                JSONObject row = (JSONObject) withImages(prod);
                items.put(row.put("type", "offer"));
            } else {
                // Non-"offer" rows go out as the seed objects, without image paths made absolute.
                items.put(o);
            }
        }
        return ok().put("item", items);
    }

    // ---- customers

    private JSONObject userReply(JSONObject u) throws JSONException {
        JSONObject pub = new JSONObject();
        // Only these six fields are copied, so pin, device and gcm_id never appear in replies;
        // signUp sets all six.
        for (String k : new String[]{"id", "customer_id", "email", "fname", "phno", "address"}) pub.put(k, u.getString(k));
        return ok().put("user", pub)
                .put("is_first_order", ordersOf(u.getString("id")).isEmpty())
                .put("order_discount", seed.getString("first_order_discount"));
    }

    private JSONObject signUp(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        String phone = req(p, "phone");
        // Fields are checked in order phone, fname, email, address, pin, and all before the
        // duplicate test, so a request missing one gets 400 even if the phone is taken.
        JSONObject u = new JSONObject().put("fname", req(p, "fname")).put("email", req(p, "email"))
                .put("address", req(p, "address")).put("pin", req(p, "pin")).put("phno", phone);
        if (userByPhone(phone) != null) throw new ApiError("409", "This phone number is already registered");
        // The id is taken only after every check passes, so a failed sign-up uses no number.
        String id = Integer.toString(nextUserId++);
        // customer_id starts empty and placeOrder fills it at the first card payment with a nonce;
        // device and gcm_id default to "".
        u.put("id", id).put("customer_id", "").put("device", p.getOrDefault("device", "")).put("gcm_id", p.getOrDefault("gcm_id", ""));
        users.put(id, u);
        return userReply(u);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        JSONObject u = userByPhone(req(p, "phone"));
        // An unknown phone and a wrong pin give the same 401, and the pin is compared as a trimmed
        // string.
        if (u == null || !u.getString("pin").equals(req(p, "pin"))) throw new ApiError("401", "Wrong phone number or pin");
        // gcm_id and device are overwritten only when sent, and an empty value still overwrites.
        if (p.get("gcm_id") != null) u.put("gcm_id", p.get("gcm_id"));
        if (p.get("device") != null) u.put("device", p.get("device"));
        return userReply(u);
    }

    private JSONObject update(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        String phone = req(p, "phone");
        JSONObject other = userByPhone(phone);
        // Keeping one's own number is allowed; this compares object identity, which works because
        // userByPhone returns the stored objects.
        if (other != null && other != u) throw new ApiError("409", "This phone number is already registered");
        u.put("phno", phone).put("fname", req(p, "fname")).put("email", req(p, "email"))
                .put("address", req(p, "address")).put("pin", req(p, "pin"));
        if (p.get("gcm_id") != null) u.put("gcm_id", p.get("gcm_id"));
        if (p.get("device") != null) u.put("device", p.get("device"));
        return userReply(u);
    }

    private JSONObject forget(Map<String, String> p) throws JSONException {
        checkRes(p.get("resid"));
        JSONObject u = userByPhone(req(p, "phone"));
        if (u == null) throw new ApiError("404", "This phone number is not registered");
        // The only effect is this reply naming the stored number; no state changes.
        return ok().put("message", "Your pin has been sent by text message to " + u.getString("phno"));
    }

    // ---- orders

    private JSONObject placeOrder(String body) throws JSONException {
        // The body must be a JSON object with "user" and "order" objects; otherwise the
        // JSONException gives code 400.
        JSONObject all = new JSONObject(body);
        JSONObject who = all.getJSONObject("user"), order = all.getJSONObject("order");
        // A missing resid becomes null, which checkRes rejects with code 404.
        checkRes(who.optString("resid", null));
        JSONObject u = user(who.optString("user_id", null));
        JSONArray items = order.optJSONArray("item");
        if (items == null || items.length() == 0) throw new ApiError("400", "Your order has no items");
        // Compared ignoring case; any other method, such as collection, skips the postcode test.
        if (order.optString("method").equalsIgnoreCase("Delivery")) {
            boolean served = false;
            JSONArray codes = seed.getJSONArray("codes");
            // Once any code's id equals post_id, served stays true; a missing post_id reads as "".
            for (int i = 0; i < codes.length(); i++) served |= codes.getJSONObject(i).getString("id").equals(who.optString("post_id"));
            if (!served) throw new ApiError("400", "We do not deliver to this postcode");
        }
        if (order.optString("payment").equalsIgnoreCase("Credit")) {
            // Without a nonce, the saved-card path needs a non-empty cusid equal to the stored
            // customer_id, or code 417 asks for card details.
            if (order.optString("nonce").isEmpty()) {
                String cusid = who.optString("cusid");
                if (cusid.isEmpty() || !cusid.equals(u.getString("customer_id")))
                    throw new ApiError("417", "Please enter your card details");
            } else if (u.getString("customer_id").isEmpty()) {
                // The first nonce gives user 3 an id like "cus3x" plus eight characters of a
                // random UUID; later nonces keep it.
                u.put("customer_id", "cus" + u.getString("id") + "x" + UUID.randomUUID().toString().substring(0, 8));
            }
        }
        // Numbered only after every check passes; the stored entry keeps the request's own user
        // and order objects.
        int number = nextOrderId++;
        ordersOf(u.getString("id")).add(new JSONObject().put("id", number)
                .put("date_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
                .put("user", who).put("order", order));
        // cusid is "" for users who never paid by card. Sending method "Delivery" and time "19:30"
        // yields "Thank you, your order number is 4. Delivery at 19:30."
        return ok().put("cusid", u.getString("customer_id"))
                .put("message", "Thank you, your order number is " + number + ". "
                        + order.optString("method") + " at " + order.optString("time") + ".");
    }

    /** The user's orders, newest first, each line with the product's own lists and extra_sel from its per-unit choices. */
    private JSONObject myOrders(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        List<JSONObject> list = ordersOf(u.getString("id"));
        JSONArray out = new JSONArray();
        // Walks backwards so the newest order comes first.
        for (int o = list.size() - 1; o >= 0; o--) {
            JSONObject order = list.get(o).getJSONObject("order");
            JSONArray items = order.getJSONArray("item"), rows = new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                // If the item is no longer in any menu, the three lists go out empty.
                JSONObject prod = findProduct(it.optString("item_id"));
                JSONArray sel = new JSONArray(), units = it.optJSONArray("extras");
                // "extras" holds one choice object per unit, and each unit can add up to three
                // entries to extra_sel.
                for (int x = 0; units != null && x < units.length(); x++) {
                    JSONObject unit = units.getJSONObject(x);
                    selected(sel, unit, "extra", "extras", "extras_price", "extras_quantity");
                    selected(sel, unit, "option", "option", "option_price", "option_quantity");
                    selected(sel, unit, "spice", "spice_level", "spice_price", "spice_quantity");
                }
                // Maps the order's field names to reply names, e.g. name to item_name and quantity
                // to item_quantity; absent fields become "".
                rows.put(new JSONObject().put("item_id", it.optString("item_id")).put("item_name", it.optString("name"))
                        .put("description", it.optString("descreption")).put("image", it.optString("item_img"))
                        .put("thumb", it.optString("thumb")).put("item_price", it.optString("item_price"))
                        .put("item_quantity", it.optString("quantity"))
                        .put("extra", prod == null ? new JSONArray() : prod.getJSONArray("extra"))
                        .put("options", prod == null ? new JSONArray() : prod.getJSONArray("options"))
                        .put("spice", prod == null ? new JSONArray() : prod.getJSONArray("spice"))
                        .put("extra_sel", sel));
            }
            out.put(new JSONObject().put("date_time", list.get(o).getString("date_time"))
                    .put("order_price", order.optString("total_price")).put("item", rows));
        }
        return ok().put("items", out);
    }

    private static void selected(JSONArray sel, JSONObject unit, String type, String names, String prices, String qtys) throws JSONException {
        // Skips a choice whose name field is missing or empty. Unit
        // {"extras":"Cheese","extras_price":"0.50"} adds type "extra", extra_value "Cheese",
        // extra_price "0.50" and "" for the absent quantity and product_qtv.
        if (unit.optString(names).isEmpty()) return;
        sel.put(new JSONObject().put("type", type).put("extra_value", unit.getString(names))
                .put("extra_price", unit.optString(prices)).put("extra_quantity", unit.optString(qtys))
                .put("product_qtv", unit.optString("product_qtv")));
    }

    /** loyality_number counts orders towards the limit; -1 once a full card is reached (every limit-th order). */
    private JSONObject loyalty(Map<String, String> p) throws JSONException {
        JSONObject u = user(p.get("userid"));
        JSONObject l = seed.getJSONObject("loyalty");
        // count is all stored orders of the user; a limit of 0 throws ArithmeticException below,
        // which handle answers with HTTP 500.
        int limit = l.getInt("limit"), count = ordersOf(u.getString("id")).size();
        // With limit 5: 0 orders give 0, 3 give 3, 5 give -1, 6 give 1 and 10 give -1 again.
        int number = count > 0 && count % limit == 0 ? -1 : count % limit;
        String text = number == -1 ? "Your next order gets " + l.getString("discount") + "% off."
                : "You have " + number + " of " + limit + " stamps. Order " + limit + " times and get "
                + l.getString("discount") + "% off your next order.";
        // Numbers go out as strings.
        return ok().put("loyality", new JSONObject().put("loyality_number", Integer.toString(number))
                .put("loyality_limit", Integer.toString(limit)).put("loyality_discount", l.getString("discount"))
                .put("loyality_description", text));
    }
}
