/*
 * Stand-in for the portal's content server (DataConest.HOST), which can't be had here: a small
 * working replacement on a loopback port chosen at start, JDK only. It serves every endpoint the
 * app calls, lists from its seed file (seed.json beside this class) newest first with the
 * max_* / since_* paging rules, keeps in memory what it is sent (users and tokens, comments,
 * replies, topics, likes, check-ins, gift keys, translation requests, avatars, uploads), makes
 * plain one-colour placeholder images, small game files, and the emulator core zips from the
 * stand-in libraries the build puts in target/native. Start it with start() or main(); tests get
 * it through startShared(), which also points the app at it with the system properties midatec.host
 * and midatec.danmakuhost.
 */
package com.midatec.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {
    /** The system property DataConest reads HOST (and HOSTHTTPS) from. */
    public static final String HOST_PROPERTY = "midatec.host";
    private static final int PAGE = 10;
    private static final List<String> CORES = Arrays.asList("gbaarm", "ndsarm", "psparm64", "psparm", "pspx64", "pspx86");
    private static final String THUMB = "_thumb_300x300_q8.jpg";
    // The codes the app's language menu filters by, and the languages the games carry as the app shows them.
    private static final Map<String, Object> LANGUAGES = obj("cn", "中文", "jp", "日文", "en", "英文");

    private final HttpServer server;
    private final File nativeDir;
    private long clock = System.currentTimeMillis() / 1000;
    private final List<Map<String, Object>> users = new ArrayList<>(), flows = new ArrayList<>(), comments = new ArrayList<>(),
            games = new ArrayList<>(), gifts = new ArrayList<>(), topics = new ArrayList<>(), posts = new ArrayList<>(),
            galleries = new ArrayList<>(), notes = new ArrayList<>();
    private final List<Object> forums, schema, sleep;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Object> danmakus;

    public static void main(String[] args) throws IOException {
        StandInServer s = start(new File(args.length > 0 ? args[0] : "target/native"));
        System.out.println("Stand-in server at " + s.baseUrl() + " (run the app with -D" + HOST_PROPERTY + "=" + s.baseUrl() + ")");
    }

    /** Starts one server for this process (once) and points midatec.host at it; returns its base URL. */
    public static synchronized String startShared() throws IOException {
        if (System.getProperty(HOST_PROPERTY) == null) {
            System.setProperty(HOST_PROPERTY, start(new File("target/native")).baseUrl());
            System.setProperty("midatec.danmakuhost", System.getProperty(HOST_PROPERTY) + "comment/");
        }
        return System.getProperty(HOST_PROPERTY);
    }

    public static StandInServer start(File nativeDir) throws IOException {
        StandInServer s = new StandInServer(nativeDir);
        s.server.start();
        return s;
    }

    @SuppressWarnings("unchecked")
    private StandInServer(File nativeDir) throws IOException {
        this.nativeDir = nativeDir;
        Map<String, Object> seed = (Map<String, Object>) new Json(readSeed()).value();
        schema = (List<Object>) seed.get("schema");
        forums = (List<Object>) seed.get("forums");
        sleep = (List<Object>) seed.get("sleep");
        danmakus = (Map<String, Object>) seed.get("danmaku");
        long now = clock;
        for (Object o : (List<Object>) seed.get("users")) {
            Map<String, Object> u = (Map<String, Object>) o;
            addUser(s(u.get("user_name")), s(u.get("password")), "", "/static/img/default_portrait.png").putAll(u);
        }
        int id = 0, forumId = 0, typeId = 0;
        for (Object o : (List<Object>) seed.get("flows")) {
            Map<String, Object> f = (Map<String, Object>) o;
            f.put("flow_id", ++id);
            f.put("pub_mktime", now - id * 36000); // ten hours apart, so the date tabs differ
            f.put("comment_num", 0);
            f.put("count", id * 13);
        }
        flows.addAll((List) seed.get("flows"));
        id = 0;
        for (Object o : (List<Object>) seed.get("games")) {
            Map<String, Object> g = (Map<String, Object>) o;
            g.put("game_id", ++id);
            g.put("pub_mktime", now - id * 18000);
            g.put("num_views", id * 100);
            g.put("qiuhanhua_num", 0);
            g.put("voters", new HashSet<Integer>());
            boolean android = "ANDROID".equals(g.get("kind"));
            g.put("versionName", android ? "1.0." + id : g.get("kind"));
            g.put("file", "static/game/" + g.get("pack") + (android ? ".apk" : ".zip"));
            List<Object> seedGifts = (List<Object>) g.remove("gifts");
            for (Object go : seedGifts == null ? Collections.emptyList() : seedGifts) {
                Map<String, Object> gift = (Map<String, Object>) go;
                gift.put("gift_id", gifts.size() + 1);
                gift.put("pack", g.get("pack"));
                List<String> keys = new ArrayList<>();
                for (int k = i(gift.remove("keys")); k > 0; k--) keys.add(UUID.randomUUID().toString().substring(0, 8).toUpperCase());
                gift.put("keys", keys);
                gift.put("claimed", new HashMap<Integer, String>());
                gifts.add(gift);
            }
            games.add(g);
        }
        for (Object c : forums) {
            for (Object f : (List<Object>) ((Map<String, Object>) c).get("forum_list")) {
                ((Map<String, Object>) f).put("forum_id", ++forumId);
                for (Object t : (List<Object>) ((Map<String, Object>) f).get("type_list")) ((Map<String, Object>) t).put("type_id", ++typeId);
            }
        }
        id = 0;
        for (Object o : (List<Object>) seed.get("topics")) {
            Map<String, Object> t = (Map<String, Object>) o;
            t.put("topic_id", ++id);
            t.put("created_on", now - id * 3600);
            t.put("last_reply_on_mktime", now - id * 3600);
            t.put("num_views", 0);
            List<Object> replies = (List<Object>) t.remove("replies");
            t.put("num_replies", replies.size());
            for (Object r : replies) posts.add(obj("comment_id", posts.size() + 1, "topic_id", id, "user", 2, "content", r, "mktime", now - id * 3600));
            topics.add(t);
        }
        id = 0;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("galleries")).entrySet()) {
            for (Object title : (List<Object>) e.getValue()) {
                ++id;
                List<String> imgs = new ArrayList<>();
                for (int n = 1; n <= 3; n++) imgs.add("/static/gallery/" + id + "/0" + n + ".jpg" + THUMB);
                galleries.add(obj("gallery_id", id, "tag", e.getKey(), "title", title, "add_time", now - id * 86400, "imgs", imgs));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    private static byte[] readSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(new File("stubs/server/com/midatec/server/seed.json").toPath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Like a usual web server: "//" counts as "/" and a missing trailing slash as present.
            List<String> p = new ArrayList<>();
            // (The request line is split by hand: java.net.URI would read "//api/..." as a host.)
            String[] target = ex.getRequestURI().toString().split("\\?", 2);
            for (String s : target[0].split("/")) if (!s.isEmpty()) p.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            Map<String, String> q = parseForm(target.length > 1 ? target[1] : null);
            if (p.size() > 1 && p.get(0).equals("api")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = ex.getRequestBody().readAllBytes();
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                Object answer;
                synchronized (this) {
                    answer = api(p.get(1), p.subList(2, p.size()), q);
                }
                if (answer == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (p.size() == 1 && p.get(0).equals("upload")) {
                byte[] file = filePart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                String name;
                synchronized (this) {
                    name = "u" + (uploads.size() + 1) + ".jpg";
                    uploads.put(name, file);
                }
                Object answer = file == null ? obj("success", false, "state", 0, "errors", "no file")
                        : obj("success", true, "state", 1, "url", "/static/upload/" + name, "msg", "uploaded");
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (p.size() == 2 && Arrays.asList("topic", "news", "library").contains(p.get(0))) {
                String page = "<html><head><meta charset=\"utf-8\"><title>" + p.get(0) + " " + p.get(1) + "</title></head><body>" + p.get(0) + " " + p.get(1) + "</body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = file(p);
                if (data == null) send(ex, 404, "text/plain", new byte[0]);
                else sendRange(ex, data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static void sendRange(HttpExchange ex, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, "application/octet-stream", data);
            return;
        }
        String[] se = range.substring(6).split("-", 2);
        int from = Integer.parseInt(se[0].trim());
        int to = se.length > 1 && !se[1].trim().isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), data.length - 1) : data.length - 1;
        if (from >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // The bytes of the first multipart part that carries a file name.
    private static byte[] filePart(String type, byte[] body) {
        if (type == null || !type.contains("boundary=")) return null;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    // ---------------------------------------------------------------- files

    private byte[] file(List<String> p) throws IOException {
        if (p.isEmpty()) return null;
        String name = p.get(p.size() - 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (p.size() == 2 && p.get(0).equals("comment") && ext.equals("xml")) return danmaku(name);
        if (p.size() == 3 && p.get(1).equals("upload") && uploads.containsKey(name)) return uploads.get(name);
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext)) return placeholder(String.join("/", p));
        if (ext.equals("zip") && CORES.contains(name.substring(0, name.length() - 4))) return coreZip(name);
        if (p.size() == 3 && p.get(1).equals("game")) {
            for (Map<String, Object> g : games) if (g.get("file").equals(String.join("/", p))) return gameFile(g);
            return null;
        }
        if (Arrays.asList("mp3", "mp4", "apk").contains(ext)) return bytes(name, 64 * 1024);
        return null;
    }

    private static byte[] bytes(String seed, int size) {
        byte[] b = new byte[size];
        for (int n = 0; n < size; n++) b[n] = (byte) (n * 31 + seed.hashCode());
        return b;
    }

    // One solid colour per path, so each picture is told apart.
    private static byte[] placeholder(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // An Android game is an APK-named file; an emulator game is a zip holding its ROM, named the
    // way the app renames the download after unpacking (pujia_<pack>.gba / .nds / .iso).
    private static byte[] gameFile(Map<String, Object> g) throws IOException {
        String kind = s(g.get("kind"));
        if (kind.equals("ANDROID")) return bytes(s(g.get("pack")), 256 * 1024);
        byte[] rom = new byte[1024];
        byte[] code = s(g.get("pack")).getBytes(StandardCharsets.US_ASCII);
        // Where the app reads a ROM's game code: bytes 172-175 of a GBA ROM, 12-15 of an NDS ROM.
        if (kind.equals("GBA")) System.arraycopy(code, 0, rom, 172, 4);
        if (kind.equals("NDS")) System.arraycopy(code, 0, rom, 12, 4);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("pujia_" + g.get("pack") + "." + (kind.equals("PSP") ? "iso" : kind.toLowerCase()), rom);
        return zip(entries);
    }

    private byte[] coreZip(String name) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        String lib = name.startsWith("gba") ? "libgba.so" : name.startsWith("nds") ? "libdrastic.so" : "libppsspp_jni.so";
        File so = new File(nativeDir, lib);
        if (so.isFile()) entries.put(lib, Files.readAllBytes(so.toPath()));
        if (name.startsWith("gba")) {
            try (InputStream in = StandInServer.class.getResourceAsStream("rom_config.ini")) {
                entries.put("rom_config.ini", in != null ? in.readAllBytes()
                        : Files.readAllBytes(new File("stubs/server/com/midatec/server/rom_config.ini").toPath()));
            }
        }
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(0); // the same bytes on every request, so a download can resume
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // The video's danmaku from the seed (keyed by the video's cid; none: an empty list), as XML
    // raw-deflated as the video screen expects.
    @SuppressWarnings("unchecked")
    private byte[] danmaku(String name) {
        String cid = name.replace(".xml", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><i><chatid>" + cid + "</chatid>");
        List<Object> list = (List<Object>) danmakus.get(cid);
        for (Object o : list == null ? Collections.emptyList() : list) {
            Map<String, Object> d = (Map<String, Object>) o;
            xml.append("<d p=\"").append(d.get("p")).append("\">").append(d.get("text")).append("</d>");
        }
        xml.append("</i>");
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(xml.toString().getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- API

    @SuppressWarnings("unchecked")
    private Object api(String name, List<String> a, Map<String, String> q) {
        String arg = a.isEmpty() ? "" : a.get(0);
        Map<String, Object> me = auth(q);
        switch (name) {
            case "flow_list":
                return flowList(q, f -> arg.equals(f.get("column")));
            case "flow_list_tag":
                return flowList(q, f -> words(f.get("tags")).contains(arg));
            case "flow_list_date":
                return flowList(q, f -> date(f.get("pub_mktime")).startsWith(arg));
            case "flow_related_list":
                Map<String, Object> of = find(flows, "flow_id", arg);
                return flowList(q, f -> of != null && f != of && f.get("column").equals(of.get("column")));
            case "author":
                return flowList(q, f -> arg.equals(s(f.get("author"))));
            case "flow_search":
                return flowList(q, f -> contains(f.get("title"), q.get("w")));
            case "commend":
                List<Object> cols = q.containsKey("column_list") ? (List<Object>) new Json(q.get("column_list")).value() : null;
                return flowList(q, f -> cols == null || cols.isEmpty() || cols.contains(f.get("column")));
            case "flowinfo": {
                Map<String, Object> f = find(flows, "flow_id", arg);
                if (f == null) return null;
                Map<String, Object> c = touTiao(f);
                List<Object> related = new ArrayList<>();
                for (Map<String, Object> r : flows) if (r != f && r.get("column").equals(f.get("column"))) related.add(touTiao(r));
                c.putAll(obj("toutiao_id", f.get("flow_id"), "content", f.get("content"), "head_img", "/static/pic/head" + arg + ".jpg",
                        "flow_related_list", related, "tags", f.get("tags")));
                f.put("count", i(f.get("count")) + 1);
                return c;
            }
            case "bili_api_url": {
                Map<String, Object> f = find(flows, "flow_id", arg);
                return obj("success", f != null && f.get("video") != null, "url", baseUrl() + "api/bili_playurl/" + arg + "/");
            }
            case "bili_playurl":
                return obj("durl", Collections.singletonList(obj("url", baseUrl() + "static/video/" + arg + ".mp4", "order", 1, "length", 60000, "size", 65536)));
            case "comment_list": {
                String target = q.containsKey("game_id") ? "game" : "new";
                String id = q.containsKey("game_id") ? q.get("game_id") : q.get("new_id");
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> c : comments) if (c.get("target").equals(target) && s(c.get("target_id")).equals(id)) all.add(c);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> c : page(all, "comment_id", q, "max_id", "since_id"))
                    out.add(obj("comment_id", c.get("comment_id"), "user_info", userInfo(user(c.get("user"))), "content", c.get("content"),
                            "pub_time", date(c.get("pub_mktime")), "pub_mktime", c.get("pub_mktime"), "positive", ((Set) c.get("likers")).size(),
                            "second_comments", new ArrayList<>()));
                return obj("num", all.size(), "comment_list", out);
            }
            case "gameinfo": {
                Map<String, Object> g = find(games, "pack", arg);
                return g == null ? null : obj("code", 0, "game", gameDetail(g, null));
            }
            case "get_games_list2":
                return gameList(q, g -> true);
            case "get_hot_games_list2":
                return gameList(q, g -> "1".equals(g.get("hot")));
            case "get_games_tag":
                return gameList(q, g -> words(g.get("type")).contains(arg));
            case "game_search":
                return gameList(q, g -> contains(g.get("title_cn"), q.get("w")));
            case "game_qhh_rank": {
                List<Map<String, Object>> ranked = new ArrayList<>(games);
                ranked.sort(Comparator.comparingLong(g -> -l(g.get("qiuhanhua_num"))));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> g : ranked) out.add(game3(g));
                return obj("code", 0, "version", "1", "games_list", out);
            }
            case "focus": {
                List<Object> focus = new ArrayList<>(), fresh = new ArrayList<>(), hot = new ArrayList<>();
                Set<String> tags = new LinkedHashSet<>();
                for (Map<String, Object> g : games) {
                    if (focus.size() < 3) focus.add(obj("image", "/static/focus/" + g.get("pack") + ".jpg", "game_id", g.get("game_id"), "pack", g.get("pack"), "title_cn", g.get("title_cn")));
                    if (fresh.size() < 6) fresh.add(game3(g));
                    if ("1".equals(g.get("hot"))) hot.add(game3(g));
                    tags.addAll(words(g.get("type")));
                }
                return obj("code", 0, "version", "1", "foucs_list", focus, "new_games_list", fresh, "hot_games_list", hot, "hot_tags_list", new ArrayList<>(tags));
            }
            case "check_game_install": {
                Map<String, Object> answer = obj("success", true, "result", installed("ANDROID", q.get("game_list")));
                for (String kind : Arrays.asList("GBA", "NDS", "PSP", "ANDROID")) {
                    if (!kind.equals("ANDROID")) answer.put(kind.toLowerCase() + "_list", installed(kind, q.get(kind.toLowerCase() + "_list")));
                    List<Object> hot = new ArrayList<>();
                    for (Map<String, Object> g : games) if (kind.equals(g.get("kind")) && "1".equals(g.get("hot"))) hot.add(game3(g));
                    answer.put(kind.toLowerCase() + "_hot_list", hot);
                }
                return answer;
            }
            case "schema":
                return obj("schema", schema);
            case "forums_info":
                for (Object c : forums) {
                    for (Object o : (List<Object>) ((Map<String, Object>) c).get("forum_list")) {
                        Map<String, Object> f = (Map<String, Object>) o;
                        int topicCount = 0, postCount = 0;
                        for (Map<String, Object> t : topics) if (s(t.get("forum")).equals(s(f.get("forum_id")))) {
                            topicCount++;
                            postCount += 1 + i(t.get("num_replies"));
                        }
                        f.put("num_topics", topicCount);
                        f.put("num_posts", postCount);
                    }
                }
                return obj("success", true, "result", forums);
            case "get_topics_list": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> t : topics)
                    if ((a.size() < 1 || arg.equals(s(t.get("forum")))) && (a.size() < 2 || a.get(1).equals(s(t.get("type"))))) all.add(t);
                return topicList(all, q);
            }
            case "topic_search": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> t : topics) if (contains(t.get("subject"), q.get("w")) || contains(t.get("content"), q.get("w"))) all.add(t);
                return topicList(all, q);
            }
            case "topicinfo": {
                Map<String, Object> t = find(topics, "topic_id", arg);
                if (t == null) return obj("success", false);
                t.put("num_views", i(t.get("num_views")) + 1);
                Map<String, Object> c = bbs(t);
                c.put("content", t.get("content"));
                c.put("head_img", "/static/pic/topic" + arg + ".jpg");
                return obj("success", true, "topic", c);
            }
            case "topiccomments2": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> r : posts) if (s(r.get("topic_id")).equals(arg)) all.add(r);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> r : page(all, "comment_id", q, "max_id", "since_id"))
                    out.add(obj("comment_id", r.get("comment_id"), "user_info", userInfo(user(r.get("user"))), "created_on", date(r.get("mktime")), "content", r.get("content")));
                return obj("code", 0, "posts_list", out, "num_replies", all.size());
            }
            case "get_gallerys_tag": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> g : galleries) if (arg.equals(g.get("tag"))) all.add(g);
                return obj("data", page(all, "gallery_id", q, "max_id", "since_id"));
            }
            case "sleep": {
                String w = q.getOrDefault("w", "").toLowerCase();
                for (Object o : sleep) {
                    Map<String, Object> r = (Map<String, Object>) o;
                    if (w.contains(s(r.get("word"))))
                        return obj("success", true, "title", r.get("title"), "text", r.get("text"), "file", r.get("file") == null ? "" : baseUrl() + r.get("file"), "avatar_url", "/static/img/sleep.png");
                }
                return obj("success", true, "title", "", "text", "", "file", "", "avatar_url", "/static/img/sleep.png");
            }
            case "check_update":
                return update();
            case "register": {
                String username = q.getOrDefault("username", "");
                if (username.length() < 3 || username.length() > 10 || q.getOrDefault("password", "").isEmpty())
                    return obj("success", false, "errors", "用户名需3到10个字符，密码不能为空");
                if (find(users, "user_name", username) != null) return obj("success", false, "errors", "用户名已存在");
                Map<String, Object> u = addUser(username, q.get("password"), q.get("email"), q.getOrDefault("avatar_url", "/static/img/default_portrait.png"));
                return obj("success", true, "msg", "注册成功", "user", u.get("user_id"), "token", u.get("token"), "user_info", userInfo(u));
            }
            case "token": {
                Map<String, Object> u = find(users, "user_name", q.get("username"));
                if (u == null || !u.get("password").equals(q.get("password"))) return obj("success", false, "errors", "用户名或密码错误");
                u.put("token", UUID.randomUUID().toString());
                return obj("success", true, "msg", "登录成功", "user", u.get("user_id"), "token", u.get("token"), "user_info", userInfo(u),
                        "notification_num", unread(u), "all_user", allUser(u));
            }
        }
        // Everything below needs a signed-in user.
        if (me == null) return obj("success", false, "errors", "请先登录");
        switch (name) {
            case "sync":
                if (q.containsKey("all_user")) me.put("all_user", new Json(q.get("all_user")).value());
                return obj("success", true, "check_update", update(), "notification_num", unread(me));
            case "checkin": {
                String today = date(now()).substring(0, 10);
                if (today.equals(me.get("last_check"))) return obj("success", false, "state", 0, "errors", "今天已经签到过了");
                me.put("last_check", today);
                me.put("user_check_in", i(me.get("user_check_in")) + 1);
                me.put("user_check_in_total", i(me.get("user_check_in_total")) + 1);
                me.put("user_pp", i(me.get("user_pp")) + 5);
                return obj("success", true, "state", 1, "msg", "签到成功，身价+5", "user_check_in", me.get("user_check_in"),
                        "user_check_in_total", me.get("user_check_in_total"), "user_pp", me.get("user_pp"));
            }
            case "change_avatar":
                me.put("user_avatar_url", q.get("avatar_url"));
                return obj("success", true, "msg", "头像已修改");
            case "post_comment": {
                boolean game = q.containsKey("game_id") && !q.get("game_id").isEmpty();
                String id = game ? q.get("game_id") : q.get("flow_id");
                Map<String, Object> parent = game ? find(games, "game_id", id) : find(flows, "flow_id", id);
                if (parent == null || q.getOrDefault("content", "").trim().isEmpty()) return obj("success", false, "errors", "评论失败");
                long t = now();
                comments.add(obj("comment_id", comments.size() + 1, "target", game ? "game" : "new", "target_id", i(id), "user", me.get("user_id"),
                        "content", q.get("content"), "pub_mktime", t, "likers", new HashSet<Integer>()));
                int num = 0;
                for (Map<String, Object> c : comments) if (c.get("target").equals(game ? "game" : "new") && s(c.get("target_id")).equals(id)) num++;
                if (!game) parent.put("comment_num", num);
                for (Map<String, Object> u : users)
                    if (u != me && q.get("content").contains("@" + u.get("user_name")))
                        notify(u, game ? "game" : "new", me, q.get("content"), game ? obj("parent_id", parent.get("game_id"), "title", parent.get("title_cn"), "pack", parent.get("pack"))
                                : obj("parent_id", parent.get("flow_id"), "title", parent.get("title"), "video_arg", videoArg(parent)));
                return obj("success", true, "msg", "评论成功", "comment_num", num);
            }
            case "comment_positive": {
                Map<String, Object> c = find(comments, "comment_id", arg);
                if (c == null) return obj("success", false, "errors", "评论不存在");
                boolean added = ((Set<Object>) c.get("likers")).add(me.get("user_id"));
                return obj("success", added, "positive", ((Set) c.get("likers")).size(), "msg", "点赞成功", "errors", added ? null : "已经赞过了");
            }
            case "post_reply": {
                Map<String, Object> t = find(topics, "topic_id", q.get("topic_id"));
                if (t == null || q.getOrDefault("content", "").trim().isEmpty()) return obj("success", false, "errors", "回复失败");
                long now = now();
                posts.add(obj("comment_id", posts.size() + 1, "topic_id", t.get("topic_id"), "user", me.get("user_id"), "content", q.get("content"), "mktime", now));
                t.put("last_reply_on_mktime", now);
                t.put("num_replies", i(t.get("num_replies")) + 1);
                Map<String, Object> author = user(t.get("author"));
                if (author != me) notify(author, "topic", me, q.get("content"), obj("parent_id", t.get("topic_id"), "title", t.get("subject")));
                return obj("success", true, "msg", "回复成功", "comment_num", t.get("num_replies"));
            }
            case "post_topic": {
                if (q.getOrDefault("subject", "").trim().isEmpty() || !q.containsKey("forum_id")) return obj("success", false, "errors", "标题不能为空");
                long now = now();
                topics.add(obj("topic_id", topics.size() + 1, "forum", i(q.get("forum_id")), "type", i(q.getOrDefault("type_id", "0")), "author", me.get("user_id"),
                        "show_type", "n", "subject", q.get("subject"), "content", q.getOrDefault("content", ""), "created_on", now,
                        "last_reply_on_mktime", now, "num_replies", 0, "num_views", 0));
                return obj("success", true, "msg", "发表成功");
            }
            case "game_qhh": {
                Map<String, Object> g = find(games, "game_id", arg);
                if (g == null) return obj("success", false, "errors", "游戏不存在");
                boolean added = ((Set<Object>) g.get("voters")).add(me.get("user_id"));
                if (added) g.put("qiuhanhua_num", i(g.get("qiuhanhua_num")) + 1);
                return obj("success", added, "qiuhanhua_num", g.get("qiuhanhua_num"), "msg", "求汉化成功", "errors", added ? null : "已经求过了");
            }
            case "gift_inquire": {
                Map<String, Object> g = find(games, "pack", arg);
                return obj("success", g != null, "errors", g == null ? "游戏不存在" : null, "gift_list", g == null ? null : giftList(g, me));
            }
            case "gift_exchange": {
                Map<String, Object> gift = find(gifts, "gift_id", arg);
                if (gift == null) return obj("success", false, "errors", "礼包不存在");
                Map<Integer, String> claimed = (Map<Integer, String>) gift.get("claimed");
                List<String> keys = (List<String>) gift.get("keys");
                if (claimed.containsKey(i(me.get("user_id")))) return obj("success", false, "errors", "已经领取过了");
                if (keys.isEmpty()) return obj("success", false, "errors", "礼包已领完");
                if (i(me.get("user_pp")) < i(gift.get("pp"))) return obj("success", false, "errors", "身价不足");
                me.put("user_pp", i(me.get("user_pp")) - i(gift.get("pp")));
                String key = keys.remove(0);
                claimed.put(i(me.get("user_id")), key);
                return obj("success", true, "msg", key);
            }
            case "get_notification_list": {
                List<Map<String, Object>> mine = new ArrayList<>();
                for (Map<String, Object> n : notes) if (n.get("to") == me && n.get("feed").equals(arg)) mine.add(n);
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> n : page(mine, "pub_mktime", q, "max_time", "since_time")) {
                    n.put("read", true);
                    out.add(obj("user_info", userInfo((Map<String, Object>) n.get("from")), "content", n.get("content"), "pub_time", date(n.get("pub_mktime")),
                            "pub_mktime", n.get("pub_mktime"), "parent", n.get("parent")));
                }
                return obj("comments", out);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- shapes

    private Map<String, Object> addUser(String name, String password, String email, String avatar) {
        Map<String, Object> u = obj("user_id", users.size() + 1, "user_name", name, "password", password, "email", email, "user_avatar_url", avatar,
                "user_description", "", "user_pp", 0, "user_check_in", 0, "user_check_in_total", 0, "token", UUID.randomUUID().toString());
        users.add(u);
        return u;
    }

    private Map<String, Object> auth(Map<String, String> q) {
        Map<String, Object> u = find(users, "user_id", q.get("user"));
        return u != null && u.get("token").equals(q.get("token")) ? u : null;
    }

    private Map<String, Object> user(Object id) {
        return find(users, "user_id", s(id));
    }

    private static Map<String, Object> userInfo(Map<String, Object> u) {
        return obj("user_id", u.get("user_id"), "user_name", u.get("user_name"), "user_avatar_url", u.get("user_avatar_url"), "user_description", u.get("user_description"),
                "user_pp", u.get("user_pp"), "user_check_in", u.get("user_check_in"), "user_check_in_total", u.get("user_check_in_total"));
    }

    private void notify(Map<String, Object> to, String feed, Map<String, Object> from, String content, Map<String, Object> parent) {
        notes.add(obj("to", to, "feed", feed, "from", from, "content", content, "pub_mktime", now(), "parent", parent, "read", false));
    }

    private int unread(Map<String, Object> u) {
        int n = 0;
        for (Map<String, Object> m : notes) if (m.get("to") == u && !Boolean.TRUE.equals(m.get("read"))) n++;
        return n;
    }

    @SuppressWarnings("unchecked")
    private Object allUser(Map<String, Object> u) {
        Map<String, Object> ids = (Map<String, Object>) u.get("all_user");
        if (ids == null) return null;
        Map<String, Object> out = obj("game_tag", ids.get("game_tag"), "toutiao_tag", ids.get("toutiao_tag"));
        String[][] lists = {{"bbs_col", "topic_id"}, {"game_col", "game_id"}, {"toutiao_col", "flow_id"}, {"toutiao_usersub", "user_id"}};
        for (String[] l : lists) {
            List<Object> found = new ArrayList<>();
            for (Object id : ids.get(l[0]) == null ? Collections.emptyList() : (List<Object>) ids.get(l[0])) {
                Map<String, Object> r = find(l[1].equals("topic_id") ? topics : l[1].equals("game_id") ? games : l[1].equals("flow_id") ? flows : users, l[1], s(id));
                if (r != null) found.add(l[1].equals("topic_id") ? bbs(r) : l[1].equals("game_id") ? game3(r) : l[1].equals("flow_id") ? touTiao(r) : userInfo(r));
            }
            out.put(l[0], found);
        }
        return out;
    }

    private Map<String, Object> update() {
        return obj("min_version", "1.0", "version", "1.0", "message", "", "down_link", baseUrl() + "static/app/pujia.apk", "code", 1);
    }

    private Object flowList(Map<String, String> q, java.util.function.Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> f : flows) if (filter.test(f)) all.add(f);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : page(all, "pub_mktime", q, "max_time", "since_time")) out.add(touTiao(f));
        return obj("code", 0, "flows_list", out);
    }

    private Map<String, Object> touTiao(Map<String, Object> f) {
        return obj("flow_id", f.get("flow_id"), "title", f.get("title"), "pub_time", date(f.get("pub_mktime")), "pub_mktime", f.get("pub_mktime"),
                "show_type", f.get("show_type"), "user_info", userInfo(user(f.get("author"))), "pics", pics("flow" + f.get("flow_id"), f.get("show_type")),
                "video_arg", videoArg(f), "comment_num", f.get("comment_num"), "count", f.get("count"));
    }

    private static Object videoArg(Map<String, Object> f) {
        return f.get("video") == null ? null : obj("cid", "9" + f.get("flow_id"), "cover", "/static/pic/cover" + f.get("flow_id") + ".jpg", "duration", "03:21");
    }

    // As many pictures as the list cell of the show type draws.
    private static List<String> pics(String name, Object showType) {
        List<String> pics = new ArrayList<>();
        int n = "n".equals(showType) ? 0 : Math.max(1, i(showType));
        for (int k = 1; k <= n; k++) pics.add("/static/pic/" + name + "_" + k + ".jpg");
        return pics;
    }

    private Object gameList(Map<String, String> q, java.util.function.Predicate<Map<String, Object>> filter) {
        String code = q.getOrDefault("language", "");
        Object language = LANGUAGES.getOrDefault(code, code);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> g : games) if ((code.isEmpty() || language.equals(g.get("language"))) && filter.test(g)) all.add(g);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : page(all, "pub_mktime", q, "max_time", "since_time")) out.add(game3(g));
        return obj("code", 0, "version", "1", "games_list", out);
    }

    private Map<String, Object> game3(Map<String, Object> g) {
        return obj("game_id", g.get("game_id"), "pack", g.get("pack"), "title_cn", g.get("title_cn"), "icon", "/static/icon/" + g.get("pack") + ".png",
                "type", g.get("type"), "language", g.get("language"), "size", g.get("kind").equals("ANDROID") ? "256K" : "1K", "versionName", g.get("versionName"),
                "hot", g.get("hot"), "num_views", g.get("num_views"), "pub_mktime", g.get("pub_mktime"), "apk_link", baseUrl() + g.get("file"),
                "obb_link", "", "obb_path", "");
    }

    private Map<String, Object> gameDetail(Map<String, Object> g, Map<String, Object> me) {
        Map<String, Object> d = game3(g);
        List<Object> giftList = giftList(g, me);
        List<String> images = new ArrayList<>();
        for (int k = 1; k <= 3; k++) images.add("/static/shot/" + g.get("pack") + "_" + k + ".jpg");
        d.putAll(obj("id", g.get("game_id"), "num_views", s(g.get("num_views")), "obb", false, "apk_path", "", "content", g.get("content"),
                "created_on", date(g.get("pub_mktime")), "images_list", images, "qiuhanhua_num", g.get("qiuhanhua_num"), "gift", !giftList.isEmpty(),
                "gift_list", giftList, "review", g.containsKey("review"), "review_content", g.getOrDefault("review", ""),
                "gospel", g.containsKey("gospel"), "gospel_content", g.getOrDefault("gospel", "")));
        return d;
    }

    @SuppressWarnings("unchecked")
    private List<Object> giftList(Map<String, Object> g, Map<String, Object> me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> gift : gifts) {
            if (!gift.get("pack").equals(g.get("pack"))) continue;
            String key = me == null ? null : ((Map<Integer, String>) gift.get("claimed")).get(i(me.get("user_id")));
            out.add(obj("gift_id", gift.get("gift_id"), "subject", gift.get("subject"), "description", gift.get("description"), "pp", gift.get("pp"),
                    "remain_num", ((List) gift.get("keys")).size(), "times", key == null ? 0 : 1, "key", key));
        }
        return out;
    }

    // The posted packages or ROM codes of one kind that the server knows, as AllGame entries.
    @SuppressWarnings("unchecked")
    private List<Object> installed(String kind, String posted) {
        List<Object> codes = posted == null ? Collections.emptyList() : (List<Object>) new Json(posted).value();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : games)
            if (kind.equals(g.get("kind")) && codes.contains(g.get("pack")))
                out.add(obj("package", g.get("pack"), "versionName", g.get("versionName"), "name", g.get("title_cn"), "id", g.get("game_id"), "image", "/static/icon/" + g.get("pack") + ".png"));
        return out;
    }

    private Object topicList(List<Map<String, Object>> all, Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : page(all, "last_reply_on_mktime", q, "max_time", "since_time")) out.add(bbs(t));
        return obj("code", 0, "version", "1", "topics_list", out);
    }

    private Map<String, Object> bbs(Map<String, Object> t) {
        return obj("topic_id", t.get("topic_id"), "subject", t.get("subject"), "show_type", t.get("show_type"), "user_info", userInfo(user(t.get("author"))),
                "created_on", date(t.get("created_on")), "last_reply_on", date(t.get("last_reply_on_mktime")), "last_reply_on_mktime", t.get("last_reply_on_mktime"),
                "num_replies", t.get("num_replies"), "num_views", t.get("num_views"), "pics_list", pics("topic" + t.get("topic_id"), t.get("show_type")));
    }

    // Newest first by key; max_* keeps only newer items, since_* only older ones.
    private static List<Map<String, Object>> page(List<Map<String, Object>> items, String key, Map<String, String> q, String max, String since) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            long k = l(item.get(key));
            if (q.containsKey(max) && k <= Long.parseLong(q.get(max))) continue;
            if (q.containsKey(since) && k >= Long.parseLong(q.get(since))) continue;
            out.add(item);
        }
        out.sort(Comparator.comparingLong(item -> -l(item.get(key))));
        return out.size() > PAGE ? out.subList(0, PAGE) : out;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
        for (Map<String, Object> item : items) if (s(item.get(key)).equals(s(value))) return item;
        return null;
    }

    // A new second for each new item, so keys of new items never repeat.
    private long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis() / 1000);
        return clock;
    }

    private static String date(Object seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l(seconds) * 1000));
    }

    private static List<String> words(Object text) {
        return Arrays.asList(s(text).split(" "));
    }

    private static boolean contains(Object text, String word) {
        return word != null && !word.isEmpty() && s(text).toLowerCase().contains(word.toLowerCase());
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int n = 0; n < keyValues.length; n += 2) m.put((String) keyValues[n], keyValues[n + 1]);
        return m;
    }

    private static String s(Object o) {
        return o instanceof Number ? String.valueOf(((Number) o).longValue()) : String.valueOf(o);
    }

    private static int i(Object o) {
        return (int) l(o);
    }

    private static long l(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o == null ? 0 : Long.parseLong(s(o).trim());
    }
}
