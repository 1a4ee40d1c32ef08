// A working replacement for the app's picture server, not the real one: an HTTP server on
// 127.0.0.1 that serves its data folder (data/ next to this file, read from the project root) by
// request path, whatever host the request names. start() points the JVM's standard proxy setting
// (http.proxyHost and http.proxyPort) at it, so the app's requests come to it as proxy requests
// with absolute URIs; stop() puts the previous setting back. The app asks for everything over
// plain HTTP (no CONNECT), so there is no TLS part. A path is served from its first segment that
// names an entry of the data folder (kkpicture/, large/, bmiddle/), so whatever prefix the app's
// base URL has is passed over. view.php and query.php answer {"status": "ok"} and count their
// calls per url.
package com.zaldavia.pictureserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class PictureServer {
    private static final File DATA = new File("stubs/com/zaldavia/pictureserver/data");
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort"};

    private static ServerSocket serverSocket;
    private static final Map<String, String> savedProxy = new HashMap<>();
    private static final Map<String, Integer> calls = new HashMap<>();
    private static String failingPart;
    private static int failingStatus;

    private PictureServer() {
    }

    public static synchronized void start() throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket = server;
        for (String key : PROXY_KEYS) {
            savedProxy.put(key, System.getProperty(key));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    new Thread(() -> handle(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "picture-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static synchronized void stop() throws IOException {
        serverSocket.close();
        for (String key : PROXY_KEYS) {
            if (savedProxy.get(key) == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, savedProxy.get(key));
            }
        }
        calls.clear();
        failing(null, 0);
    }

    /** Answers status to every request whose served path contains part; a null part ends it. */
    public static synchronized void failing(String part, int status) {
        failingPart = part;
        failingStatus = status;
    }

    /** How many times script (view.php or query.php) was called with this url parameter. */
    public static synchronized int calls(String script, String url) {
        Integer count = calls.get(script + "?" + url);
        return count == null ? 0 : count;
    }

    private static void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            String header;
            do {
                header = readLine(in);
            } while (header != null && !header.isEmpty());
            if (requestLine == null) {
                return;
            }
            URI uri = URI.create(requestLine.split(" ")[1]);
            String path = uri.getPath().substring(1);
            while (path.contains("/") && !new File(DATA, path.substring(0, path.indexOf('/'))).exists()) {
                path = path.substring(path.indexOf('/') + 1);
            }
            respond(s.getOutputStream(), path, uri.getRawQuery());
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void respond(OutputStream out, String path, String query) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        File file = new File(DATA, path);
        synchronized (PictureServer.class) {
            if (failingPart != null && path.contains(failingPart)) {
                status = failingStatus;
            }
        }
        if (status != 200) {
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("view.php") || path.equals("query.php")) {
            count(path, query);
            body = "{\"status\": \"ok\"}".getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".jpg")) {
                type = "image/jpeg";
            }
        } else {
            status = 404;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static synchronized void count(String script, String query) {
        String url = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                url = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        calls.merge(script + "?" + url, 1, Integer::sum);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }
}
