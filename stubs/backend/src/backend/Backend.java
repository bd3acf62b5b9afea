// Stand-in for the app's server: the HTTP side (routing, form and multipart parsing, uploads served back).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves POST /homeowner/<endpoint> and /workmen/<endpoint> (form-encoded or multipart) with JSON answers,
 * and GET /uploads/attachment|banner|document/<name> with the files uploaded through it.
 */
public class Backend {

    /** The parameters of one call: form fields, and file parts for multipart uploads. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        /** A form field, trimmed; "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    interface Call {
        Object run(Req r) throws Exception;
    }

    private static final Map<String, Call> calls = new HashMap<>();
    private static HttpServer server;

    /** Milliseconds that each answer is held back, for tests of what a screen does meanwhile. */
    public static volatile long delay;

    static void on(String base, String endpoint, Call c) {
        calls.put(base + "/" + endpoint, c);
    }

    static void both(String endpoint, Call c) {
        on("homeowner", endpoint, c);
        on("workmen", endpoint, c);
    }

    /** Starts the server once per JVM on its own daemon threads and returns. */
    public static synchronized void start(int port) {
        if (server != null) return;
        final Exception[] failure = new Exception[1];
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                try {
                    server = create(port);
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) throw new IllegalStateException("backend could not start on port " + port, failure[0]);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        create(port);
        System.out.println("backend listening on http://localhost:" + port + "/");
    }

    /** Returns and clears the push messages queued for a user, oldest first. */
    public static List<Map<String, String>> takePushes(String userId) {
        synchronized (Store.class) {
            List<Map<String, String>> queue = Store.pushes.remove(userId);
            return queue == null ? new ArrayList<Map<String, String>>() : queue;
        }
    }

    private static HttpServer create(int port) throws Exception {
        synchronized (Store.class) {
            if (Store.data == null) {
                Store.seed(System.getProperty("backend.data", "stubs/backend/data.json"));
                Accounts.register();
                Services.register();
                Jobs.register();
                Money.register();
                Talk.register();
            }
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
        s.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(Thread.currentThread().isDaemon());
            return t;
        }));
        s.createContext("/", Backend::handle);
        s.start();
        return s;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = read(ex.getRequestBody());
            Thread.sleep(delay);
            if (path.startsWith("uploads/")) {
                byte[] file;
                synchronized (Store.class) {
                    file = Store.files.get(path.substring("uploads/".length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, type(path), file);
                }
                return;
            }
            Call c = calls.get(path);
            if (c == null) {
                answer(ex, 404, new JSONObject().put("status", "error").put("message", "Unknown endpoint " + path));
                return;
            }
            Req r = new Req();
            form(ex.getRequestURI().getRawQuery(), r);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                multipart(body, contentType, r);
            } else {
                form(new String(body, "UTF-8"), r);
            }
            Object out;
            synchronized (Store.class) {
                out = c.run(r);
            }
            answer(ex, 200, out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                answer(ex, 500, new JSONObject().put("status", "error").put("message", String.valueOf(e)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static void answer(HttpExchange ex, int code, Object out) throws Exception {
        send(ex, code, "application/json; charset=UTF-8", out.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Reads "a=1&b=x%20y"; a name without "=" (what a null value becomes) counts as "". */
    private static void form(String s, Req r) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            r.params.put(name, value);
        }
    }

    /** Splits a multipart/form-data body; parts with a filename go to files, the others to params. */
    private static void multipart(byte[] body, String contentType, Req r) throws Exception {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        // ISO-8859-1 maps each byte to one char, so string offsets are byte offsets.
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? start : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, fileName);
                } else {
                    r.params.put(name, new String(content, "UTF-8"));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    /** {"status": status, "message": message} */
    static JSONObject status(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }
}
