package com.selmeria.auto.hosts;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.d.ResultUploader;
import com.selmeria.auto.e.VehicleUploader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the servers the app posts to (outside parties, not rebuilt): the results server
 * (d/ResultUploader), the vehicle platform (e/VehicleUploader: type A registers the device and
 * gets a token, type B uploads a non-road record under that token), the Ringelmann upload
 * (LingGeManActivity), the operation-log report (MainActivity.report), the unsent test records
 * (MainActivity.dataUrl) and the update server (AppState.apkUrl and versionUrl, serving the package
 * and the version code a run supplies). One HTTP server on
 * 127.0.0.1 keeps every post, parsed, and answers as the app expects only when the post carries
 * the fields the app always sends; otherwise, or while refuse is set, it answers with a failure.
 * start() points the app at it (the uploaders' URL fields, MainActivity.reportUrl and dataUrl, and the JVM's
 * HTTP proxy for the literal Ringelmann URL); stop() puts them back.
 */
public class UploadServer {
    public static final String RESULTS = "/upload", PLATFORM = "/vehicleDetectionServer/vehicle/upload.do",
            RINGELMANN = "/Project/index.php/Lingeman/post", LOG = "/Project/index.php/Log/post",
            DATA = "/Project/index.php/Data/post",
            APK = "/Project/admin.php/Apk/getApk", VERSION = "/Project/admin.php/Apk/getVersion";
    private static final String[] RESULT_FIELDS = {"YQXH", "YQBM", "HPHM", "HPYS", "JCJSSJ", "YDZ_1", "YDZ_2", "YDZ_3", "PJZ", "XZ", "JGPD"};
    private static final String[] REGISTER_FIELDS = {"jczbh", "jcqybh", "model", "brand"};
    private static final String[] RECORD_FIELDS = {"jczbh", "jcqybh", "token", "category", "jylsh", "vin", "jcff",
            "jcsbbh", "jcrq", "jckssj", "jcjssj", "pjz", "xz", "pd"};

    /** The new version's package that the update server hands out on a GET of APK (none: 404), and its version code (a GET of VERSION). */
    public volatile byte[] apk;
    public volatile int apkVersion;
    /** While set, every post is kept but answered with the failure answer. */
    public volatile boolean refuse;
    /** The message the platform's answer to a registration carries ahead of its token (a run may make it long). */
    public volatile String notice = "注册成功";
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final Set<String> tokens = new HashSet<>();
    private HttpServer server;
    private String resultUrl, platformUrl, reportUrl, dataUrl, proxyHost, proxyPort;

    public UploadServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        resultUrl = ResultUploader.uploadUrl;
        platformUrl = VehicleUploader.serverUrl;
        reportUrl = MainActivity.reportUrl;
        dataUrl = MainActivity.dataUrl;
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        ResultUploader.uploadUrl = base + RESULTS;
        VehicleUploader.serverUrl = base + PLATFORM;
        MainActivity.reportUrl = base + LOG;
        MainActivity.dataUrl = base + DATA;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
        ResultUploader.uploadUrl = resultUrl;
        VehicleUploader.serverUrl = platformUrl;
        MainActivity.reportUrl = reportUrl;
        MainActivity.dataUrl = dataUrl;
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    /** What was posted to path, oldest first: each object of a JSON post, or a form's fields. */
    public synchronized List<JSONObject> posts(String path) {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(path)) {
                found.add(posts.get(i));
            }
        }
        return found;
    }

    /** Tokens issued to registered devices. */
    public synchronized Set<String> tokens() {
        return new HashSet<>(tokens);
    }

    public synchronized void clear() {
        paths.clear();
        posts.clear();
        refuse = false;
        notice = "注册成功";
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && (path.equals(APK) || path.equals(VERSION))) {
            byte[] file = apk == null || path.equals(APK) ? apk : ("" + apkVersion).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream os = exchange.getResponseBody()) {
                if (file != null) {
                    os.write(file);
                }
            }
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "" + exchange.getRequestHeaders().getFirst("Content-Type");
        int code = 400;
        String answer = "{\"code\":\"0\",\"msg\":\"数据不完整\"}";
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer = "{\"code\":\"0\",\"msg\":\"请使用POST\"}";
            } else if (path.equals(RESULTS) && type.startsWith("application/json")) {
                JSONArray array = new JSONArray(body);
                boolean complete = array.length() > 0;
                for (int i = 0; i < array.length(); i++) {
                    complete &= keep(path, array.getJSONObject(i), RESULT_FIELDS);
                }
                if (complete) {
                    code = 200;
                    answer = "提交完成";
                }
            } else if (path.equals(PLATFORM) && type.startsWith("application/json")) {
                JSONObject post = new JSONObject(body);
                boolean registering = post.optString("type").equals("A");
                if (registering && keep(path, post, REGISTER_FIELDS)) {
                    String token = "T" + Long.toHexString(System.nanoTime());
                    synchronized (this) {
                        tokens.add(token);
                    }
                    code = 200;
                    answer = new JSONObject().put("code", "1").put("msg", notice).put("data", new JSONObject().put("token", token)).toString();
                } else if (!registering && keep(path, post, RECORD_FIELDS) && post.optString("type").equals("B")
                        && tokens().contains(post.optString("token"))) {
                    code = 200;
                    answer = "{\"code\":\"1\",\"msg\":\"上传成功\"}";
                }
            } else if ((path.equals(RINGELMANN) || path.equals(LOG) || path.equals(DATA)) && type.startsWith("application/x-www-form-urlencoded")) {
                JSONObject form = new JSONObject();
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                // a log or Ringelmann post carries its entries in "data", a test record its peaks
                if (keep(path, form, "array") && new JSONObject(form.getString("array"))
                        .getJSONArray(path.equals(DATA) ? "peaks" : "data").length() > 0) {
                    code = 200;
                    answer = "{\"code\":\"1\"}";
                }
            } else {
                keep(path, new JSONObject().put("body", body));
            }
        } catch (JSONException e) {
            answer = "{\"code\":\"0\",\"msg\":\"格式错误\"}";
        }
        if (refuse) {
            code = 503;
            answer = "{\"code\":\"0\",\"msg\":\"服务暂停\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Keeps the post; true when it has every one of the fields. */
    private synchronized boolean keep(String path, JSONObject post, String... fields) {
        paths.add(path);
        posts.add(post);
        for (String field : fields) {
            if (!post.has(field)) {
                return false;
            }
        }
        return true;
    }
}
