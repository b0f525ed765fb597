// Stand-in for the app's backend, which can't be had: a small in-memory server (JDK HttpServer) over catalogue.json; one-time codes go to System.out.
package com.lorrilix.imt.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorrilix.imt.utils.ApiConstants.API_ADDRESS;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final ObjectMapper M = new ObjectMapper();
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter AMPM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, dd MMM", Locale.US);
    private static final List<String> HIDDEN = Arrays.asList("menu", "charge", "programmes", "section", "views");

    private final HttpServer http;
    private final JsonNode cat;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, ObjectNode> users = new HashMap<>();
    private final Map<String, Map<String, Set<String>>> playlists = new HashMap<>();
    private final Map<String, Set<String>> reminders = new HashMap<>();
    private final Map<String, Set<String>> heldPacks = new HashMap<>();
    private final Map<String, Set<String>> redeemed = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> payments = new HashMap<>();
    private final List<ObjectNode> channels = new ArrayList<>(), shows = new ArrayList<>(),
            episodes = new ArrayList<>(), content = new ArrayList<>();
    private final Map<String, List<ObjectNode>> seasons = new HashMap<>();
    private final Map<String, ObjectNode> byId = new HashMap<>(), byCode = new HashMap<>();
    private int serial;

    private StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = StubServer.class.getResourceAsStream("catalogue.json")) {
            cat = M.readTree(in);
        }
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StubServer start() {
        try {
            return new StubServer(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last one-time code issued for this mobile number (null once used). */
    public String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** Gives the user of this mobile number a pack (PM_CHARGECODE), as a completed purchase would. */
    public synchronized void grantPack(String mobile, String packCode) {
        heldPacks.computeIfAbsent(mobile, k -> new HashSet<>()).add(packCode);
    }

    /** Test hook: how far the EPG clock runs ahead of the real one. */
    public volatile Duration epgAhead = Duration.ZERO;

    private LocalDateTime now() {
        return LocalDateTime.now().plus(epgAhead);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    // catalogue

    private void load() {
        for (JsonNode n : cat.get("channels")) {
            ObjectNode c = n.deepCopy();
            String code = txt(c, "code"), id = txt(c, "_id");
            charge(c);
            c.putObject("_id").put("$id", id);
            c.put("epg_id", code).put("livetv_content_availability", txt(c, "content_availability")).put("livetv_type", "live")
                    .put("channel_image", "/img/" + code).put("image_public_id", "imt/" + code);
            channels.add(c);
            index(id, c);
        }
        LocalDate today = LocalDate.now();
        for (JsonNode n : cat.get("shows")) {
            ObjectNode s = n.deepCopy();
            String id = txt(s, "_id");
            ObjectNode ch = channel(txt(s, "channel"));
            charge(s);
            s.put("tvshow_image", "/img/" + id).put("image_public_id", "imt/" + id).put("channel_id", txt(ch.get("_id"), "$id"))
                    .put("channel_public_image_id", txt(ch, "image_public_id")).put("channel_logo", txt(ch, "channel_image"))
                    .set("tvshow_keywords_name", s.remove("keywords"));
            JsonNode counts = s.remove("seasons");
            int total = 0, done = 0;
            for (JsonNode c : counts) total += c.asInt();
            List<ObjectNode> list = new ArrayList<>();
            for (int i = 1; i <= counts.size(); i++) {
                String sid = id + "s" + i;
                ObjectNode season = M.createObjectNode().put("_id", sid).put("code", txt(s, "code") + "S" + i)
                        .put("season_number", String.valueOf(i)).put("season_episode", counts.get(i - 1).asText()).put("season_image", "/img/" + sid);
                list.add(season);
                for (int e = 1; e <= counts.get(i - 1).asInt(); e++, done++) {
                    String eid = sid + "e" + e;
                    // Episodes are generated from the season counts: duration, views and broadcast
                    // date follow from the season and episode numbers. For season 2, episode 1 the
                    // duration is 20 + (2*7 + 1*3) % 25 = 37 min. With 3 episodes in all, they are
                    // dated 3, 2 and 1 weeks before today.
                    ObjectNode ep = M.createObjectNode().put("_id", eid).put("code", txt(season, "code") + "E" + e)
                            .put("name", txt(s, "tvshow_name") + " S" + i + " E" + e)
                            .put("duration", (20 + (i * 7 + e * 3) % 25) + " min").put("image", "/img/" + eid).put("image_public_id", "imt/" + eid)
                            .put("packs", txt(s, "packs")).put("content_availability", txt(s, "content_availability"))
                            .put("is_adult", "no").put("show_id", id).put("season_id", sid).put("season_no", String.valueOf(i))
                            .put("episode_no", String.valueOf(e)).put("broadcast_date", today.minusWeeks(total - done).format(DAY))
                            .put("genre", txt(s, "genre")).put("language", txt(s, "language")).put("views", (i * 37 + e * 53) % 100);
                    episodes.add(ep);
                    index(eid, ep);
                }
            }
            seasons.put(id, list);
            s.put("total_season", String.valueOf(counts.size())).put("total_episode", String.valueOf(total));
            shows.add(s);
        }
        for (JsonNode n : cat.get("content")) {
            ObjectNode c = n.deepCopy();
            String id = txt(c, "_id");
            charge(c);
            c.put("code", id.toUpperCase()).put("image", "/img/" + id).put("image_public_id", "imt/" + id);
            if (!c.has("is_adult")) c.put("is_adult", "no");
            content.add(c);
            index(id, c);
        }
    }

    private void charge(ObjectNode o) {
        String packs = cat.get("charges").path(txt(o, "charge")).asText("");
        o.put("packs", packs).put("content_availability", packs.isEmpty() ? "free" : "paid");
    }

    private void index(String id, ObjectNode o) {
        byId.put(id, o);
        byCode.put(txt(o, "code").toLowerCase(), o);
    }

    private ObjectNode channel(String code) {
        for (ObjectNode c : channels)
            if (txt(c, "code").equalsIgnoreCase(code) || txt(c, "channel_code").equalsIgnoreCase(code)
                    || txt(c.get("_id"), "$id").equalsIgnoreCase(code)) return c;
        return null;
    }

    /** A content item by id: catalogue items, episodes, channels or EPG programmes ("CODE_yyyyMMdd_HHmm"). */
    private ObjectNode find(String id, String mobile) {
        if (id == null) return null;
        if (byId.containsKey(id)) return byId.get(id);
        String[] p = id.split("_");
        ObjectNode ch = p.length == 3 ? channel(p[0]) : null;
        if (ch == null) return null;
        try {
            LocalDate d = LocalDate.parse(p[1], DateTimeFormatter.BASIC_ISO_DATE);
            for (ObjectNode prog : day(ch, d, mobile))
                if (txt(prog, "epid").equals(id))
                    return M.createObjectNode().put("_id", id).put("code", txt(ch, "code")).put("name", txt(prog, "title"))
                            .put("image", txt(prog, "original_url")).put("image_public_id", "imt/" + txt(ch, "code"))
                            .put("packs", txt(ch, "packs")).put("content_availability", txt(ch, "content_availability"))
                            .put("is_adult", "no").put("starts", txt(prog, "progdate") + "T" + txt(prog, "progtime"));
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // EPG

    /** One day of a channel's programmes, built from its templates (so the week is always around today). */
    private List<ObjectNode> day(ObjectNode ch, LocalDate d, String mobile) {
        JsonNode tpl = ch.get("programmes");
        String code = txt(ch, "code");
        boolean free = txt(ch, "packs").isEmpty();
        LocalDateTime now = now(), t = d.atStartOfDay(), end = d.plusDays(1).atStartOfDay();
        Set<String> mine = reminders.getOrDefault(mobile, Collections.emptySet());
        List<ObjectNode> out = new ArrayList<>();
        // The schedule cycles through the channel's templates, starting at template epochDay %
        // size. Each day therefore starts differently, but a given date always yields the same
        // titles and times. The last programme is cut at midnight.
        for (int i = (int) (d.toEpochDay() % tpl.size()); t.isBefore(end); i = (i + 1) % tpl.size()) {
            JsonNode p = tpl.get(i);
            LocalDateTime e = t.plusMinutes(p.get(1).asInt());
            if (e.isAfter(end)) e = end;
            String epid = code + "_" + t.format(DateTimeFormatter.BASIC_ISO_DATE) + "_" + t.format(HM).replace(":", "");
            boolean started = !t.isAfter(now), playing = started && e.isAfter(now);
            out.add(M.createObjectNode().put("title", p.get(0).asText()).put("synopsis", p.get(2).asText())
                    .put("original_url", "/img/" + code + "p" + i).put("channel_logo", txt(ch, "channel_image"))
                    .put("playnow", playing ? "y" : "n").put("start_timestamp", t.format(AMPM)).put("end_timestamp", e.format(AMPM))
                    .put("is_pack_assigned", free ? "0" : "1").put("available", started ? "y" : "n")
                    .put("is_reminder_show", started ? "n" : "y").put("is_reminder", mine.contains(epid) ? "y" : "n")
                    .put("charge_code", code).put("asset_id", epid).put("type", playing ? "livetv" : "catchup")
                    .put("progdate", t.format(DAY)).put("start_timestamp_basic", t.format(HM)).put("end_timestamp_basic", e.format(HM))
                    .put("epid", epid).put("progtime", t.format(HM)));
            t = e;
        }
        return out;
    }

    private ObjectNode epg(Map<String, String> p, String mobile) {
        ObjectNode ch = channel(p.get("channel_code"));
        if (ch == null) return err(207, "Unknown channel");
        boolean catchup = "t".equalsIgnoreCase(p.get("is_avail"));
        LocalDate today = now().toLocalDate(), d = today;
        if (catchup && !blank(p.get("epgdate"))) {
            d = LocalDate.parse(p.get("epgdate").trim(), DAY);
            if (d.isAfter(today) || d.isBefore(today.minusDays(6))) return err(208, "No catch-up for that date");
        }
        List<ObjectNode> list = day(ch, d, mobile);
        if (catchup) list.removeIf(x -> txt(x, "available").equals("n"));
        Collections.reverse(list);
        ObjectNode r = ok();
        r.putArray("result").addAll(list);
        ArrayNode dates = r.putArray("date_list");
        for (int i = 0; i < 7; i++) {
            LocalDate x = today.minusDays(i);
            dates.addObject().put("basic_date", x.format(DAY)).put("display_date", i == 0 ? "Today" : i == 1 ? "Yesterday" : x.format(SHOWN));
        }
        return r;
    }

    private ObjectNode nowNext(ObjectNode ch, ObjectNode prog) {
        return M.createObjectNode().put("content_availability", txt(ch, "content_availability"))
                .put("image_public_id", txt(ch, "image_public_id")).put("code", txt(ch, "code"))
                .put("channel_code", txt(ch, "channel_code")).put("channel_name", txt(ch, "channel_name"))
                .put("epg_id", txt(prog, "epid")).put("content_type", "livetv").put("epg_image_public_id", "imt/" + txt(prog, "epid"))
                .put("image", txt(prog, "original_url")).put("title", txt(prog, "title")).put("livetv_type", "live")
                .put("start_time", txt(prog, "start_timestamp_basic"));
    }

    // HTTP

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), p);
            byte[] body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            byte[] upload = type.startsWith("multipart/") ? multipart(body, type, p) : null;
            if (upload == null && body.length > 0) form(new String(body, UTF_8), p);
            String path = x.getRequestURI().getPath().replaceAll("^/+|/+$", ""), host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + http.getAddress().getPort() : host) + "/";
            if (path.startsWith("img/") || path.startsWith("image/upload/")) {
                String name = path.startsWith("img/") ? path.substring(4) : path.substring(path.lastIndexOf('/') + 1);
                byte[] png = images.computeIfAbsent(name, StubServer::picture);
                send(x, 200, "image/png", png);
            } else if (path.startsWith("media/")) {
                // Every media path, including each quality URL that stream hands out, gets the
                // same HLS playlist with only an end tag and no segments, so a player receives
                // nothing to show.
                send(x, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(UTF_8));
            } else if (path.startsWith("pay/") && payments.containsKey(path.substring(4))) {
                send(x, 200, "text/html; charset=utf-8", ("<html><body><h3>Payment not completed</h3><p>" + payments.get(path.substring(4))
                        + "</p><p>The billing service is not available, so no payment was taken.</p></body></html>").getBytes(UTF_8));
            } else {
                ObjectNode r = api(path, p, x.getRequestHeaders().getFirst("authorization"), upload);
                String json = M.writeValueAsString(r);
                for (String s : new String[]{"img/", "media/", "pay/"}) json = json.replace("\"/" + s, "\"" + base + s);
                send(x, r.path("error_code").asInt() == 404 ? 404 : 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "application/json", M.writeValueAsBytes(err(500, String.valueOf(e))));
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** Reads multipart fields into p and returns the bytes of the uploaded file, or an empty array. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, ISO_8859_1);
        byte[] file = new byte[0];
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) file = value.getBytes(ISO_8859_1);
            else p.put(name, new String(value.getBytes(ISO_8859_1), UTF_8));
        }
        return file;
    }

    /** A plain gradient picture whose colour depends on the name (stands in for artwork). */
    private static byte[] picture(String name) {
        try {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
            g.setPaint(new GradientPaint(0, 0, c, 320, 180, c.darker().darker()));
            g.fillRect(0, 0, 320, 180);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // API

    private ObjectNode api(String path, Map<String, String> p, String session, byte[] upload) {
        API_ADDRESS a = null;
        for (API_ADDRESS v : API_ADDRESS.values()) if (v.path.equals(path)) a = v;
        if (a == null) return err(404, "Unknown path /" + path);
        if (a == API_ADDRESS.SEND_OTP) return sendOtp(p.getOrDefault("mobile", "").trim());
        if (a == API_ADDRESS.VERIFY_OTP) return verifyOtp(p.getOrDefault("mobile", "").trim(), p.getOrDefault("otp", "").trim());
        String mobile = session == null ? null : sessions.get(session);
        // Sessions never expire here; only a missing or unknown session id gets error 220.
        if (mobile == null) return err(220, "Your session has expired, please sign in again");
        switch (a) {
            case URL:
                return page("episode".equalsIgnoreCase(p.get("type")) ? episodes : filterType(content, p.get("type")), p);
            case TVSHOW:
                return page(shows, p);
            case SEASON:
                return list(seasons.getOrDefault(p.getOrDefault("show_id", ""), Collections.emptyList()));
            case CHANNELS:
                return channelList(p, mobile);
            case CATEGORY:
                return categories(p.getOrDefault("type", ""));
            case LIVE_TV_TABS:
                String section = p.getOrDefault("content_type", p.getOrDefault("type", ""));
                List<ObjectNode> tabs = new ArrayList<>();
                for (JsonNode t : cat.get("tabs")) if (txt(t, "section").equalsIgnoreCase(section)) tabs.add((ObjectNode) t);
                return list(tabs);
            case GET_EPG:
                return epg(p, mobile);
            case FILTERS:
                ObjectNode f = ok();
                f.putObject("result").<ObjectNode>set("language", cat.get("languages")).set("genre", cat.get("genres"));
                return f;
            case REMINDER:
                if (blank(p.get("epg_id")) || find(p.get("epg_id"), mobile) == null) return err(207, "Unknown programme");
                reminders.computeIfAbsent(mobile, k -> new HashSet<>()).add(p.get("epg_id"));
                return ok().put("error_string", "Reminder added");
            case PLAYLIST:
                return playlist(p, mobile);
            case UPDATE_PROFILE:
                return profile(p, users.get(mobile), upload);
            case ALLVOUCHERS:
                return vouchers(p.get("device_id"));
            case ADDVOUCHERS:
                return addVouchers(p.get("device_id"), p.getOrDefault("voucherIds", ""));
            case GETPACKS:
                return packs(p.get("code"), mobile);
            case COUPON_URL:
                return coupon(p.get("coupen"));
            case PURCHASE_URL:
                return purchase(p, mobile);
            case ACTIVATION_CODE:
                String pack = blank(p.get("code")) ? null : cat.get("activation_codes").path(p.get("code").trim().toUpperCase()).asText(null);
                if (pack == null || !usedCodes.add(p.get("code").trim().toUpperCase())) return err(206, "Invalid activation code");
                heldPacks.computeIfAbsent(mobile, k -> new HashSet<>()).add(pack);
                return ok().put("error_string", "Pack activated");
            case STREAM_URL:
                return stream(p, mobile);
            default:
                return err(404, "Unknown path /" + path);
        }
    }

    private ObjectNode sendOtp(String mobile) {
        if (!mobile.matches("\\+?\\d{7,15}")) return err(202, "Please enter a valid mobile number");
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, code);
        System.out.println("[sms] one-time code for " + mobile + ": " + code);
        return ok().put("error_string", "A one-time code has been sent to " + mobile);
    }

    private ObjectNode verifyOtp(String mobile, String otp) {
        if (otp.isEmpty() || !otp.equals(otps.get(mobile))) return err(203, "Invalid code");
        otps.remove(mobile);
        ObjectNode u = users.computeIfAbsent(mobile, m -> M.createObjectNode().put("_id", UUID.randomUUID().toString().replace("-", "").substring(8))
                .put("first_name", "").put("mobile", m).put("dob", "").put("email", "").put("pin", "")
                .put("fb_id", "").put("g_id", "").put("tw_id", "").put("user_image", ""));
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, mobile);
        ObjectNode r = ok().put("session_id", sid);
        r.set("result", u.deepCopy());
        return r;
    }

    private ObjectNode profile(Map<String, String> p, ObjectNode u, byte[] upload) {
        if (!blank(p.get("pin")) && !p.get("pin").trim().matches("\\d{4}")) return err(209, "The PIN must have 4 digits");
        if (!blank(p.get("email")) && !p.get("email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err(209, "Invalid email address");
        for (String k : new String[]{"first_name", "dob", "email", "fb_id", "g_id", "tw_id"})
            if (p.containsKey(k)) u.put(k, p.get(k).trim());
        if (!blank(p.get("pin"))) u.put("pin", p.get("pin").trim());
        if ("1".equals(p.get("isRemoveImage"))) u.put("user_image", "");
        if (!blank(p.get("social_image_url")) && txt(u, "user_image").isEmpty()) u.put("user_image", p.get("social_image_url"));
        if (upload != null && upload.length > 0) {
            String key = "u" + txt(u, "_id") + "-" + (++serial);
            images.put(key, upload);
            u.put("user_image", "/img/" + key);
        }
        ObjectNode r = ok().put("error_string", "Profile updated");
        r.set("result", u.deepCopy());
        return r;
    }

    private ObjectNode channelList(Map<String, String> p, String mobile) {
        List<ObjectNode> out = new ArrayList<>();
        LocalDateTime now = now();
        for (ObjectNode c : channels) {
            if (!matches(c, p)) continue;
            List<ObjectNode> d = day(c, now.toLocalDate(), mobile);
            d.addAll(day(c, now.toLocalDate().plusDays(1), mobile));
            ObjectNode o = pub(c);
            for (int i = 0; i < d.size(); i++)
                if (txt(d.get(i), "playnow").equals("y")) {
                    o.set("now", nowNext(c, d.get(i)));
                    o.set("next", nowNext(c, d.get(i + 1)));
                }
            out.add(o);
        }
        return list(out);
    }

    private ObjectNode categories(String type) {
        List<ObjectNode> out = new ArrayList<>();
        List<ObjectNode> pool = type.equalsIgnoreCase("livetv") ? channels : content;
        for (JsonNode c : cat.get("categories")) {
            if (!txt(c, "type").equalsIgnoreCase(type)) continue;
            int n = 0;
            for (ObjectNode x : pool) if (txt(x, "category").equals(txt(c, "_id"))) n++;
            out.add(((ObjectNode) c.deepCopy()).put("videoCount", String.valueOf(n)).put("image_public_id", "imt/" + txt(c, "_id")));
        }
        return list(out);
    }

    /** Playlists of a user, by name; the name is also the playlist_id. */
    private ObjectNode playlist(Map<String, String> p, String mobile) {
        Map<String, Set<String>> mine = playlists.computeIfAbsent(mobile, k -> new LinkedHashMap<>());
        mine.putIfAbsent("default", new LinkedHashSet<>());
        String id = p.getOrDefault("playlist_id", ""), name = p.getOrDefault("playlist_name", "").trim();
        switch (p.getOrDefault("action", "")) {
            case "getplaylist":
                List<ObjectNode> out = new ArrayList<>();
                mine.forEach((k, v) -> out.add(M.createObjectNode().put("_id", k).put("name", k).put("count", v.size())));
                return list(out);
            case "addtoplaylist":
                if (name.isEmpty()) return err(205, "Please give the playlist a name");
                if (find(p.get("asset_id"), mobile) == null) return err(205, "Unknown content");
                for (String k : mine.keySet()) if (k.equalsIgnoreCase(name)) name = k;
                mine.computeIfAbsent(name, k -> new LinkedHashSet<>()).add(p.get("asset_id"));
                return ok().put("error_string", "Added to " + name);
            case "getplaylistcontent":
                if (!mine.containsKey(id)) return err(205, "No such playlist");
                List<ObjectNode> items = new ArrayList<>();
                for (String a : mine.get(id)) if (find(a, mobile) != null) items.add(find(a, mobile));
                return page(items, p);
            case "deleteplaylist":
                if (!mine.containsKey(id)) return err(205, "No such playlist");
                if (id.equals("default")) return err(205, "The default playlist can't be deleted");
                mine.remove(id);
                return ok().put("error_string", "Playlist deleted");
            default:
                return err(205, "Unknown playlist action");
        }
    }

    private ObjectNode vouchers(String device) {
        if (blank(device)) return err(221, "device_id is missing");
        Set<String> used = redeemed.getOrDefault(device, Collections.emptySet());
        int allowed = cat.get("allowed_vouchers").asInt(), left = allowed - used.size();
        ObjectNode r = left > 0 ? ok().put("error_string", "You can choose " + left + " more voucher" + (left > 1 ? "s" : ""))
                : err(222, "You have already used all your " + allowed + " vouchers");
        r.put("allowed_vouchers", allowed).put("used_vouchers", used.size());
        ArrayNode list = r.putArray("result");
        for (JsonNode v : cat.get("vouchers")) {
            if (used.contains(txt(v, "id"))) continue;
            ObjectNode o = list.addObject();
            o.putObject("_id").put("$id", txt(v, "id"));
            o.put("brand_name", txt(v, "brand_name")).put("deal_summary", txt(v, "deal_summary"))
                    .put("description", txt(v, "description")).put("voucher_image", "/img/" + txt(v, "id"));
        }
        return r;
    }

    private ObjectNode addVouchers(String device, String ids) {
        if (blank(device)) return err(221, "device_id is missing");
        Set<String> used = redeemed.computeIfAbsent(device, k -> new LinkedHashSet<>()), add = new LinkedHashSet<>();
        Set<String> known = new HashSet<>();
        for (JsonNode v : cat.get("vouchers")) known.add(txt(v, "id"));
        for (String id : ids.split(",")) if (!id.trim().isEmpty()) add.add(id.trim());
        if (add.isEmpty()) return err(218, "Please select at least one voucher");
        for (String id : add) {
            if (!known.contains(id)) return err(218, "Unknown voucher " + id);
            if (used.contains(id)) return err(218, "You have already redeemed this voucher");
        }
        int left = cat.get("allowed_vouchers").asInt() - used.size();
        if (add.size() > left) return err(218, left <= 0 ? "You have no vouchers left" : "You can add only " + left + " more voucher" + (left > 1 ? "s" : ""));
        used.addAll(add);
        return ok().put("error_string", "Vouchers added");
    }

    private ObjectNode packs(String code, String mobile) {
        ObjectNode item = blank(code) ? null : byCode.get(code.trim().toLowerCase());
        if (item == null && !blank(code)) item = channel(code.trim());
        if (item != null && txt(item, "packs").isEmpty()) return err(213, "This content is free, no pack is needed");
        List<String> wanted = item == null ? null : Arrays.asList(txt(item, "packs").split(","));
        boolean india = !mobile.startsWith("+") || mobile.startsWith("+91");
        boolean junotel = junotel(mobile);
        ObjectNode r = ok().put("extra_string", txt(cat, "extra_string")).put("country_code", india ? "IN" : "ROW")
                .put("isJunotelUser", junotel ? "1" : "0");
        r.set("SKUID", india ? M.createArrayNode() : cat.get("skuid"));
        ArrayNode groups = r.putArray("groupPack"), result = r.putArray("result");
        if (india) {
            for (JsonNode g : cat.get("groups")) {
                ArrayNode rec = M.createArrayNode();
                rec.addObject().put("PM_CHARGECODE", "").put("PM_PRICE", "0").put("PM_VALIDITY", "").put("PM_DESCRIPTION", "Activation code");
                for (JsonNode pk : g.get("record")) if (wanted == null || wanted.contains(txt(pk, "PM_CHARGECODE"))) rec.add(packOut(pk, "INR"));
                if (rec.size() > 1) groups.addObject().put("GROUP_DESCRIPTION", txt(g, "GROUP_DESCRIPTION")).set("record", rec);
            }
        } else if (junotel) {
            for (JsonNode pk : cat.get("junotel")) if (wanted == null || wanted.contains(txt(pk, "PM_CHARGECODE"))) result.add(packOut(pk, "NGN"));
        }
        return r;
    }

    private ObjectNode packOut(JsonNode pk, String currency) {
        ObjectNode o = ((ObjectNode) pk.deepCopy());
        if (!o.has("CURRENCY")) o.put("CURRENCY", currency);
        ArrayNode types = o.putArray("pack_type_charge");
        for (JsonNode t : cat.get("pay_types"))
            types.addObject().put("packid", txt(pk, "PM_CHARGECODE") + "_" + t.get(0).asText()).put("pack_type", t.get(1).asText());
        return o;
    }

    private boolean junotel(String mobile) {
        for (JsonNode pre : cat.get("junotel_prefixes")) if (mobile.startsWith(pre.asText())) return true;
        return false;
    }

    /** The pack record a pack-type id ("PREM30_CARD") or charge code belongs to, in the user's price list. */
    private JsonNode packRecord(String packId, String mobile) {
        String code = String.valueOf(packId).trim().replaceAll("_[^_]*$", "");
        List<JsonNode> all = new ArrayList<>();
        cat.get("junotel").forEach(all::add);
        for (JsonNode g : cat.get("groups")) g.get("record").forEach(all::add);
        if (!junotel(mobile)) Collections.reverse(all);
        for (JsonNode pk : all) if (txt(pk, "PM_CHARGECODE").equalsIgnoreCase(code)) return pk;
        return null;
    }

    private ObjectNode coupon(String code) {
        for (JsonNode c : cat.get("coupons")) {
            if (blank(code) || !txt(c, "code").equalsIgnoreCase(code.trim())) continue;
            ObjectNode r = ok();
            r.putObject("result").put("discount", c.get("discount").asInt()).put("coupen_id", txt(c, "coupen_id"));
            return r;
        }
        return err(207, "Invalid coupon code");
    }

    private ObjectNode purchase(Map<String, String> p, String mobile) {
        JsonNode pk = packRecord(p.get("pack_code"), mobile);
        if (pk == null) return err(209, "Unknown pack");
        int price = pk.get("PM_PRICE").asInt(), amount = price;
        if (!blank(p.get("coupen_name"))) {
            JsonNode c = coupon(p.get("coupen_name")).path("result");
            if (c.has("discount")) amount -= price * c.get("discount").asInt() / 100;
        }
        String txn = "t" + (++serial) + Integer.toHexString(random.nextInt());
        // No payment is taken and the pack is not granted. The returned link only opens the
        // summary page served by handle, so held packs come only from activation codes or
        // grantPack.
        payments.put(txn, txt(pk, "PM_DESCRIPTION") + " for " + mobile + ": amount due " + amount + " (price " + price + ").");
        return ok().put("result", "/pay/" + txn);
    }

    private ObjectNode stream(Map<String, String> p, String mobile) {
        ObjectNode item = find(p.get("asset_id"), mobile);
        if (item == null && !blank(p.get("charge_code"))) item = byCode.get(p.get("charge_code").trim().toLowerCase());
        if (item == null) return err(208, "Unknown content");
        if (item.has("starts") && LocalDateTime.parse(txt(item, "starts")).isAfter(now())) return err(210, "Not on air yet");
        String packs = txt(item, "packs");
        boolean entitled = packs.isEmpty();
        for (String pk : packs.split(",")) entitled |= heldPacks.getOrDefault(mobile, Collections.emptySet()).contains(pk);
        if (!entitled) return err(204, "Subscribe to watch").put("packs", packs);
        String id = item.get("_id").isObject() ? txt(item.get("_id"), "$id") : txt(item, "_id"), url = "/media/" + id + "/";
        ObjectNode r = ok();
        ObjectNode res = r.putObject("result").put("url", url + "auto.m3u8");
        ArrayNode q = res.putArray("qualities");
        for (String name : new String[]{"Auto", "720p", "480p", "240p"}) q.addObject().put("name", name).put("url", url + name.toLowerCase() + ".m3u8");
        return r;
    }

    // lists

    private static List<ObjectNode> filterType(List<ObjectNode> l, String type) {
        if (blank(type)) return l;
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode o : l) if (txt(o, "type").equalsIgnoreCase(type.trim())) out.add(o);
        return out;
    }

    private boolean matches(ObjectNode o, Map<String, String> p) {
        String tab = p.getOrDefault("header_tab_filter", "").trim();
        if (!tab.isEmpty() && !o.path("menu").toString().toLowerCase().contains("\"" + tab.toLowerCase() + "\"")) return false;
        for (String k : new String[]{"genre", "language", "category", "show_id", "season_id", "season_no", "episode_no", "channel_id"})
            if (!anyOf(p.get(k), txt(o, k))) return false;
        String date = p.getOrDefault("broadcast_date", "").trim();
        if (!date.isEmpty() && !txt(o, "broadcast_date").equals(date)) return false;
        String q = p.getOrDefault("search_text", "").trim().toLowerCase();
        return q.isEmpty() || (txt(o, "name") + " " + txt(o, "tvshow_name") + " " + o.path("tvshow_keywords_name")).toLowerCase().contains(q);
    }

    /** True when the param is blank or one of its values (comma list of ids) is the item's value. */
    private boolean anyOf(String param, String value) {
        if (blank(param)) return true;
        for (String t : param.split("[,\\[\\]\"]+"))
            if (!t.trim().isEmpty() && t.trim().equalsIgnoreCase(value)) return true;
        return false;
    }

    private ObjectNode page(List<ObjectNode> pool, Map<String, String> p) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode o : pool) if (matches(o, p)) l.add(o);
        if ("1".equals(p.get("popular"))) l.sort((a, b) -> b.path("views").asInt() - a.path("views").asInt());
        int limit = Math.max(1, num(p.get("limit"), Math.max(1, l.size()))), from = (Math.max(1, num(p.get("page_no"), 1)) - 1) * limit;
        ObjectNode r = list(l.subList(Math.min(from, l.size()), Math.min(from + limit, l.size())));
        return r.put("count", l.size());
    }

    private static ObjectNode list(List<ObjectNode> l) {
        ObjectNode r = ok();
        ArrayNode a = r.putArray("result");
        for (ObjectNode o : l) a.add(pub(o));
        return r;
    }

    private static ObjectNode pub(ObjectNode o) {
        ObjectNode c = o.deepCopy();
        c.remove(HIDDEN);
        return c;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String txt(JsonNode n, String key) {
        return n.path(key).asText();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static ObjectNode ok() {
        return M.createObjectNode().put("error_code", 200);
    }

    private static ObjectNode err(int code, String message) {
        return M.createObjectNode().put("error_code", code).put("error_string", message).put("error_message", message);
    }
}
