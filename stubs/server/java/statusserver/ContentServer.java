// Stand-in for the app's backend (its status content server), for the tests and the start command: it answers
// api.php by req and statustype, serves the privacy page and the media its data names, and takes video uploads.
// Data: stubs/server/data.txt and media/; counts, likes and uploads are kept in memory for the run.
// Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, key store made by the build in target/statusserver/).
// Run from the project directory: start() stops a server still running in this class loader and starts a fresh
// one from the data; close() stops it. main() runs one until the JVM is killed.
package statusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer implements AutoCloseable {
    static final String DIR = "stubs/server/";
    static final String KEY_STORE = "target/statusserver/keystore.p12";
    static final char[] PASSWORD = "statusserver".toCharArray();
    static final int LIMIT = 10;
    static final String[] STATUS_KEYS = {"id", "name", "imgurl", "videourl", "tag", "textstatus", "downloads", "view",
            "share", "status", "datetime", "like", "dislike"};
    static final String[] CATEGORY_KEYS = {"category_id", "category_name", "category_image", "category_order",
            "category_status"};
    static final String[] APP_KEYS = {"name", "url", "package", "rate", "devname", "size", "img"};

    private static ContentServer running;

    private final List<Map<String, String>> statuses = new ArrayList<>();
    private final List<Map<String, String>> categories = new ArrayList<>();
    private final List<Map<String, String>> apps = new ArrayList<>();
    private final Map<String, File> media = new ConcurrentHashMap<>();
    private String mediaBase;
    private File uploads;
    private ExecutorService pool;
    private HttpServer http;
    private HttpsServer https;

    public static synchronized ContentServer start() throws Exception {
        if (running != null) {
            running.close();
        }
        ContentServer server = new ContentServer();
        try {
            server.open();
        } catch (Exception e) {
            server.close();
            throw e;
        }
        running = server;
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
        new CountDownLatch(1).await();
    }

    private void open() throws Exception {
        load();
        uploads = Files.createTempDirectory("statusserver").toFile();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "statusserver");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        }
    }

    @Override
    public void close() {
        synchronized (ContentServer.class) {
            if (running == this) {
                running = null;
            }
        }
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void load() throws IOException {
        for (String line : Files.readAllLines(Paths.get(DIR + "data.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("mediabase")) {
                mediaBase = f[1];
            } else if (f[0].equals("category")) {
                Map<String, String> c = record(f, "statustype", "category_id", "category_name", "picture",
                        "category_order", "category_status");
                c.put("category_image", media("category/" + f[2] + "_" + f[3], new File(DIR + "media", f[4])));
                categories.add(c);
            } else if (f[0].equals("status")) {
                Map<String, String> s = record(f, "statustype", "id", "name", "category_id", "tag", "picture", "video",
                        "textstatus", "downloads", "view", "share", "like", "dislike", "status", "datetime");
                addMedia(s, f[7].isEmpty() ? null : new File(DIR + "media", f[7]));
                statuses.add(s);
            } else if (f[0].equals("moreapp")) {
                Map<String, String> a = record(f, "name", "url", "package", "rate", "devname", "size", "picture");
                a.put("img", media("apps/" + f[3], new File(DIR + "media", f[7])));
                apps.add(a);
            }
        }
    }

    private static Map<String, String> record(String[] fields, String... keys) {
        Map<String, String> r = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            r.put(keys[i], fields[i + 1]);
        }
        return r;
    }

    // Sets imgurl and videourl of a status from its picture file and the given video file.
    private void addMedia(Map<String, String> s, File video) {
        String kind = s.get("statustype").replace("status", "");
        String stem = s.get("id") + "_" + s.get("name").replaceAll("[^A-Za-z0-9_.-]", "_");
        String picture = s.get("picture");
        s.put("imgurl", "");
        s.put("videourl", "");
        if (video != null) {
            File file = new File(DIR + "media", picture);
            s.put("imgurl", media(kind + "/thumb/" + stem, file));
            media(kind + "/thumb/200x200_" + stem, file);
            s.put("videourl", media(kind + "/" + stem, video));
        } else if (!picture.isEmpty()) {
            s.put("imgurl", media(kind + "/" + stem, new File(DIR + "media", picture)));
        }
    }

    // Serves the file at mediaBase + name + the file's extension, and returns that URL.
    private String media(String name, File file) {
        String url = mediaBase + name + file.getName().substring(file.getName().lastIndexOf('.'));
        media.put(URI.create(url).getPath(), file);
        return url;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("api.php")) {
                byte[] body = readAll(exchange.getRequestBody());
                Map<String, Object> answer = api(query(exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                byte[] json = json(answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, json.length);
                exchange.getResponseBody().write(json);
            } else if (path.endsWith("/privicy_policy.html")) {
                sendFile(exchange, new File(DIR + "privicy_policy.html"));
            } else if (media.containsKey(path)) {
                sendFile(exchange, media.get(path));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private void sendFile(HttpExchange exchange, File file) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = file.length();
        long from = 0;
        long to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches() && Long.parseLong(m.group(1)) < length) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.max(from, Math.min(to, Long.parseLong(m.group(2))));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            exchange.sendResponseHeaders(206, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, length);
        }
        try (InputStream in = new FileInputStream(file)) {
            in.skip(from);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            long left = to - from + 1;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private synchronized Map<String, Object> api(Map<String, String> q, String contentType, byte[] body)
            throws IOException {
        String req = value(q, "req");
        String type = value(q, "statustype");
        if (req.equals("statuslist")) {
            return page(q, sorted(select(type, value(q, "category_id")), value(q, "shorting")));
        } else if (req.equals("popularstatus")) {
            return page(q, sorted(select(type, value(q, "category_id")), "POD"));
        } else if (req.equals("searchstatus")) {
            String tag = value(q, "tag").toLowerCase();
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> s : select(type, "")) {
                if (s.get("name").toLowerCase().contains(tag) || s.get("tag").toLowerCase().contains(tag)) {
                    found.add(s);
                }
            }
            return page(q, sorted(found, "NO"));
        } else if (req.equals("relatedstatus")) {
            List<Map<String, String>> related = new ArrayList<>();
            for (Map<String, String> s : select(type, "")) {
                if (s.get("tag").equalsIgnoreCase(value(q, "tag")) && !s.get("id").equals(value(q, "id"))) {
                    related.add(s);
                }
            }
            return page(q, sorted(related, "NO"));
        } else if (req.equals("cactegory")) {
            List<Object> data = new ArrayList<>();
            for (Map<String, String> c : categories) {
                if (c.get("statustype").equals(type)) {
                    data.add(pick(c, CATEGORY_KEYS));
                }
            }
            Map<String, Object> answer = answer("1", "success");
            answer.put("data", data);
            return answer;
        } else if (req.equals("downlodsstatus") || req.equals("sharestatus") || req.equals("viewstatus")) {
            Map<String, String> s = find(value(q, "id"));
            if (s == null) {
                return answer("0", "no status with this id");
            }
            add(s, req.equals("downlodsstatus") ? "downloads" : req.equals("sharestatus") ? "share" : "view", 1);
            return answer("1", "counted");
        } else if (req.equals("statuslike")) {
            Map<String, String> s = find(value(q, "id"));
            if (s == null) {
                return answer("0", "no status with this id");
            }
            add(s, "like", number(value(q, "like")));
            add(s, "dislike", number(value(q, "dislike")));
            Map<String, Object> answer = answer("1", "updated");
            answer.put("like_count", s.get("like"));
            answer.put("dislike_count", s.get("dislike"));
            return answer;
        } else if (req.equals("moreapp")) {
            List<Object> data = new ArrayList<>();
            for (Map<String, String> a : apps) {
                data.add(pick(a, APP_KEYS));
            }
            Map<String, Object> answer = answer("1", "success");
            answer.put("data", data);
            return answer;
        } else if (req.equals("uploadstatus")) {
            return upload(contentType, body);
        }
        return answer("0", "unknown req");
    }

    // Stores the multipart fields name and video as the newest video status.
    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (boundary.find()) {
            byte[] b = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), body);
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(b, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                int next = indexOf(b, delimiter, start);
                int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || headEnd < 0 || headEnd > next) {
                    break;
                }
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(b, headEnd + 4, next));
                    fileNames.put(name.group(1), file.find() ? file.group(1) : "");
                }
                at = next;
            }
        }
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8).trim() : "";
        byte[] video = parts.get("video");
        if (name.isEmpty()) {
            return answer("0", "the name is missing");
        }
        if (video == null || video.length == 0) {
            return answer("0", "the video file is missing");
        }
        int id = 0;
        for (Map<String, String> s : statuses) {
            id = Math.max(id, Integer.parseInt(s.get("id")));
        }
        String extension = fileNames.get("video").replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
        File file = new File(uploads, (id + 1) + (extension.isEmpty() ? ".mp4" : extension));
        Files.write(file.toPath(), video);
        Map<String, String> s = new HashMap<>();
        String[] values = {"statustype", "videostatus", "id", String.valueOf(id + 1), "name", name, "category_id", "",
                "tag", "", "picture", "gray.jpg", "textstatus", "", "downloads", "0", "view", "0", "share", "0",
                "like", "0", "dislike", "0", "status", "1",
                "datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())};
        for (int i = 0; i < values.length; i += 2) {
            s.put(values[i], values[i + 1]);
        }
        addMedia(s, file);
        statuses.add(s);
        Map<String, Object> answer = answer("1", "uploaded");
        answer.put("id", s.get("id"));
        return answer;
    }

    private List<Map<String, String>> select(String type, String category) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> s : statuses) {
            if (s.get("statustype").equals(type) && (category.isEmpty() || category.equals(s.get("category_id")))) {
                list.add(s);
            }
        }
        return list;
    }

    // NO (and anything else): new to old; ON: old to new; POD: most downloaded first; POA: least.
    private static List<Map<String, String>> sorted(List<Map<String, String>> list, final String shorting) {
        Collections.sort(list, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                int c = shorting.startsWith("PO") ? Integer.compare(number(a.get("downloads")), number(b.get("downloads")))
                        : a.get("datetime").compareTo(b.get("datetime"));
                if (c == 0) {
                    c = Integer.compare(number(a.get("id")), number(b.get("id")));
                }
                return shorting.equals("ON") || shorting.equals("POA") ? c : -c;
            }
        });
        return list;
    }

    private static Map<String, Object> page(Map<String, String> q, List<Map<String, String>> list) {
        int page = Math.max(1, number(value(q, "page")));
        List<Object> data = new ArrayList<>();
        for (long i = (page - 1L) * LIMIT; i < list.size() && i < (long) page * LIMIT; i++) {
            data.add(pick(list.get((int) i), STATUS_KEYS));
        }
        Map<String, Object> answer = answer("1", "success");
        answer.put("page", String.valueOf(page));
        answer.put("total_rec", String.valueOf(list.size()));
        answer.put("limit", String.valueOf(LIMIT));
        answer.put("data", data);
        return answer;
    }

    private Map<String, String> find(String id) {
        for (Map<String, String> s : statuses) {
            if (s.get("id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    private static void add(Map<String, String> s, String key, int delta) {
        s.put(key, String.valueOf(Math.max(0, number(s.get(key)) + delta)));
    }

    private static Map<String, Object> answer(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("sucess", status);
        answer.put("message", message);
        return answer;
    }

    private static Map<String, Object> pick(Map<String, String> record, String[] keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, record.get(key));
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String value(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object item : (List<?>) o) {
                b.append(b.length() == 0 ? "[" : ",").append(json(item));
            }
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : String.valueOf(o).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
