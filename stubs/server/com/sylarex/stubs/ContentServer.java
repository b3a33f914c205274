/*
 * Replacement, on this machine, of the two servers that the app talks to and that can't be had
 * here. It is not part of the app: the tests and the start of the README run it.
 * - The content server: GET site/get_updates/{lastAuthor}/{lastQuote} answers the topics and
 *   prayers of stubs/content.json whose ids are past the given ones; GET
 *   global/uploads/authors/{picture} serves the placeholder stubs/picture.png.
 * - The Twitter API's status update: POST statuses/update.json answers with the posted status.
 * startForThisJvm() points the JVM's HTTP proxy settings, through which the app's own host names
 * are reached, and twitter4j's twitter4j.restBaseURL at it.
 */
package com.sylarex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer {

    /** The statuses posted to the Twitter replacement, in order. */
    public final List<String> postedStatuses = new CopyOnWriteArrayList<>();
    /** The paths of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private ContentServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ContentServer startForThisJvm() throws IOException {
        ContentServer contentServer = new ContentServer();
        String port = String.valueOf(contentServer.server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
        return contentServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String[] parts = path.split("/");
        int status = 200;
        byte[] body;
        try {
            if (path.contains("/site/get_updates/")) {
                body = updatesAfter(Integer.parseInt(parts[parts.length - 2]),
                        Integer.parseInt(parts[parts.length - 1])).getBytes(StandardCharsets.UTF_8);
            } else if (path.contains("/global/uploads/authors/")) {
                body = Files.readAllBytes(Paths.get("stubs/picture.png"));
            } else if (path.endsWith("/statuses/update.json")) {
                String text = formValue(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8), "status");
                postedStatuses.add(text);
                body = new JSONObject().put("id", postedStatuses.size()).put("text", text)
                        .toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String updatesAfter(int lastAuthor, int lastQuote) throws Exception {
        JSONObject content = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content.json")),
                StandardCharsets.UTF_8));
        return new JSONObject()
                .put("authors", after(content.getJSONArray("authors"), "_auid", lastAuthor))
                .put("quotes", after(content.getJSONArray("quotes"), "_quid", lastQuote))
                .toString();
    }

    private static JSONArray after(JSONArray rows, String idKey, int lastId) throws Exception {
        JSONArray newer = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt(idKey) > lastId) {
                newer.put(rows.getJSONObject(i));
            }
        }
        return newer;
    }

    private static String formValue(String form, String key) throws Exception {
        for (String pair : form.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }
}
