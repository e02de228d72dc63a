/*
 * Stand-in server: replaces, on this machine, the three outside hosts the app talks to and that can't be had here.
 *  - The currency rates host of HttpRequestTask/ServiceConnectFetch: POST /api/live with the multipart form fields
 *    currencies, source and format; answers success, timestamp (seconds), source "USD" and quotes {"USDEUR": rate, ...}
 *    read from stubs/server/rates.txt (a currencies field naming codes, comma separated, narrows the quotes).
 *  - The device-id host of EIAccountManager: GET /api/v1/deviceId/get?si=... answers {"data":{"ei":"..."}}, one
 *    stable id per si.
 *  - The data-deletion host of the privacy SDK (faext NetworkUtils.submitRequest): POST /api/v1/privacy/delete
 *    with the form fields pkg, si and type; each request is printed and kept in deletions(). A type=delete with a pkg
 *    and an si records that pair and answers {"success":true}; a type=complete does so only for a recorded pair;
 *    anything else answers {"success":false}.
 * Start: java stubs/server/StandInServer.java <port>   (from the project root, Java 11+), or StandInServer.start(0).
 * Point the app at it with the Java system properties currency.url=http://127.0.0.1:<port>/api/live,
 * ei.base.url=http://127.0.0.1:<port> and privacy.url=http://127.0.0.1:<port>/api/v1/privacy/delete.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final String RATES_FILE = "stubs/server/rates.txt";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final List<String> DELETIONS = Collections.synchronizedList(new ArrayList<String>());
    private static final Set<String> DELETION_PAIRS = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8799);
        System.out.println("StandInServer listening on http://127.0.0.1:" + port);
    }

    /** Starts the server on this machine's loopback address (port 0: any free one) and returns the bound port. */
    public static int start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/live", StandInServer::rates);
        server.createContext("/api/v1/deviceId/get", StandInServer::deviceId);
        server.createContext("/api/v1/privacy/delete", StandInServer::deletion);
        server.start();
        return server.getAddress().getPort();
    }

    /** The deletion requests received so far, one line each: time, type, pkg, si. */
    public static List<String> deletions() {
        synchronized (DELETIONS) {
            return new ArrayList<>(DELETIONS);
        }
    }

    private static void rates(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        String source = fields.getOrDefault("source", "USD").trim().toUpperCase(Locale.US);
        if (!source.isEmpty() && !source.equals("USD")) {
            send(exchange, 200, "{\"success\":false,\"error\":{\"info\":\"only source USD is served\"}}");
            return;
        }
        List<String> wanted = new ArrayList<>();
        for (String code : fields.getOrDefault("currencies", "").split(",")) {
            if (!code.trim().isEmpty()) {
                wanted.add(code.trim().toUpperCase(Locale.US));
            }
        }
        StringBuilder quotes = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(RATES_FILE), StandardCharsets.UTF_8)) {
            String[] item = line.replaceAll("#.*", "").trim().split("\\s+");
            if (item.length < 2 || !(wanted.isEmpty() || wanted.contains(item[0].toUpperCase(Locale.US)))) {
                continue;
            }
            quotes.append(quotes.length() == 0 ? "" : ",").append("\"USD").append(item[0].toUpperCase(Locale.US))
                    .append("\":").append(new BigDecimal(item[1]).toPlainString());
        }
        send(exchange, 200, "{\"success\":true,\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"source\":\"USD\",\"quotes\":{" + quotes + "}}");
    }

    private static void deviceId(HttpExchange exchange) throws IOException {
        String si = fields(exchange).get("si");
        if (si == null || si.isEmpty()) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"si missing\"}");
            return;
        }
        String ei = UUID.nameUUIDFromBytes(("ei:" + si).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        send(exchange, 200, "{\"code\":0,\"data\":{\"ei\":\"" + ei + "\"}}");
    }

    private static void deletion(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        String type = fields.get("type");
        String pkg = fields.getOrDefault("pkg", "");
        String si = fields.getOrDefault("si", "");
        String record = new java.util.Date() + " " + type + " pkg=" + pkg + " si=" + si;
        DELETIONS.add(record);
        System.out.println("data deletion request: " + record);
        String pair = pkg + "\n" + si;
        boolean success;
        if (pkg.isEmpty() || si.isEmpty()) {
            success = false;
        } else if ("delete".equals(type)) {
            DELETION_PAIRS.add(pair);
            success = true;
        } else {
            success = "complete".equals(type) && DELETION_PAIRS.contains(pair);
        }
        send(exchange, 200, "{\"success\":" + success + "}");
    }

    /** The query's fields, then the body's: multipart form parts or a url-encoded form. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        putEncoded(exchange.getRequestURI().getRawQuery(), fields);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                String value = part.substring(head + 4);
                fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else {
            putEncoded(body, fields);
        }
        return fields;
    }

    private static void putEncoded(String text, Map<String, String> fields) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = Arrays.copyOf(pair.split("=", 2), 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv[1] == null ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
