/*
 * Stand-in for the two servers the app talks to, on 127.0.0.1 at the port the domain
 * properties name:
 * - the mloader update server (/mloader): version and dependency checks answered from
 *   stubs/host/catalog.json, and the APK files it lists from stubs/host/files, with byte ranges;
 * - the key server of DataNetLoad (/keyserver), a licence server: it always refuses, with a
 *   well-formed encrypted reply whose result is not 0.
 */
package com.aldero.host;

import com.aldero.utils.ConfigUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    public static final File HOME = new File(System.getProperty("stubs.home", "stubs/host"));
    /** Every request taken, as "path?query body", for a test to read. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server = null;

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (null != server) {
            return;
        }
        URI mloader = URI.create(ConfigUtil.getDomainProperties().getProperty("MLOADER_SERVER_URL"));
        URI keys = URI.create(ConfigUtil.getDomainProperties().getProperty("KEY_SERVER_URL"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", mloader.getPort()), 0);
        server.createContext(mloader.getPath(), StandInServer::mloader);
        server.createContext(keys.getPath(), StandInServer::refuse);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Takes the server down, as a network failure would. */
    public static synchronized void stop() {
        if (null != server) {
            server.stop(0);
            server = null;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : null == query ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, 0 == body.length ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void mloader(HttpExchange exchange) throws IOException {
        requests.add(String.valueOf(exchange.getRequestURI()));
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + exchange.getHttpContext().getPath();
            JSONObject catalog = new JSONObject(new String(Files.readAllBytes(new File(HOME, "catalog.json").toPath()), StandardCharsets.UTF_8));
            String name = String.valueOf(query(exchange).get("project"));
            JSONObject project = catalog.optJSONObject(name);
            JSONObject answer = new JSONObject().put("code", null == project ? 0 : 1);
            if (path.endsWith("/version") && null != project) {
                answer.put("data", entry(project, name, base));
            } else if (path.endsWith("/dependencies") && null != project) {
                JSONArray list = new JSONArray();
                JSONArray dependencies = project.getJSONArray("dependencies");
                for (int i = 0; i < dependencies.length(); i++) {
                    list.put(entry(dependencies.getJSONObject(i), dependencies.getJSONObject(i).getString("project"), base));
                }
                answer.put("dependencies", list);
            } else if (path.contains("/files/")) {
                sendFile(exchange, new File(new File(HOME, "files"), new File(path).getName()));
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject entry(JSONObject item, String project, String base) throws Exception {
        JSONObject entry = new JSONObject();
        for (String key : new String[] {"version", "title", "packageName", "explain", "publishTime", "mac"}) {
            entry.put(key, item.getString(key));
        }
        return entry.put("project", project).put("url", base + "/files/" + item.getString("file"));
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the start of the Range header is read. For "bytes=100-199" on a 1000-byte file,
        // from is 100, and the reply sends bytes 100 to 999 with "Content-Range: bytes
        // 100-999/1000". An HTTP server that follows RFC 7233 would send only bytes 100 to 199.
        int from = null == range ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= bytes.length && null != range) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (null != range) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(null == range ? 200 : 206, bytes.length - from);
        // At a network's pace rather than loopback's, so that downloads started together overlap.
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < bytes.length; at += 4096) {
                out.write(bytes, at, Math.min(4096, bytes.length - at));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A key server reply: "data" is the hex text of the AES-encrypted JSON text. */
    public static String reply(int type, String json) throws Exception {
        byte[] key = ConfigUtil.getDomainProperties().getProperty("KEY_SERVER_AES_KEY").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return new JSONObject().put("type", type).put("data", hex.toString()).toString();
    }

    /** The licence server's answer: refused, whatever was asked. */
    private static void refuse(HttpExchange exchange) throws IOException {
        try {
            String asked = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI() + " " + asked);
            JSONObject data = new JSONObject().put("result", 1).put("msg", "refused").put("request", asked);
            send(exchange, 200, reply(0, data.toString()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
