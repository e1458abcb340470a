// Stand-in for the OA SOAP server (used by the tests and the start command): an HTTP server on 127.0.0.1
// that reads the ASMX SOAP 1.1 requests of Move_GetDate / Move_Update / Move_Mail, asks the Store, and
// writes the <MethodResult> answer. Info values in Base64 get Base64 answers; plain ones get plain answers.
package soapserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SoapServer {
    static final String DEFAULT_SEED = "stubs/soapserver/seed.json";
    /** The keystore that the build makes for https (pom.xml, antrun): its certificate names the hosts that the app calls. */
    static final String DEFAULT_KEYSTORE = "target/standin.p12";
    private static final Pattern METHOD = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.]+)[^>]*?(/?)>");
    private static final Pattern CHILD = Pattern.compile(
            "<(?:[\\w.-]+:)?([\\w.]+)\\b([^>]*?)(?:/>|>([^<]*)</(?:[\\w.-]+:)?\\1\\s*>)");
    private static final Pattern B64 = Pattern.compile("[A-Za-z0-9+/]*={0,2}");
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private final Store store;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, String> proxySet = new LinkedHashMap<>();
    private HttpsServer secure;
    private ServerSocket tunnel;

    private SoapServer(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "soapserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a fresh stand-in (fresh store from the seed) on a free port and points the JVM's HTTP(S) proxy at it. */
    public static SoapServer startForApp() throws IOException {
        SoapServer s = start(System.getProperty("soapserver.seed", DEFAULT_SEED), 0);
        String port = String.valueOf(s.getPort());
        File keystore = new File(System.getProperty("soapserver.keystore", DEFAULT_KEYSTORE));
        String httpsPort = keystore.isFile() ? String.valueOf(s.serveHttps(keystore)) : port;
        for (String key : PROXY_KEYS) {
            String value = key.endsWith("Host") ? "127.0.0.1" : key.startsWith("https") ? httpsPort : port;
            System.setProperty(key, value);
            s.proxySet.put(key, value);
        }
        return s;
    }

    public static SoapServer start(String seedPath, int port) throws IOException {
        return new SoapServer(Store.load(seedPath), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (secure != null) {
            secure.stop(0);
            try {
                tunnel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        pool.shutdownNow();
        proxySet.forEach((key, value) -> {
            if (value.equals(System.getProperty(key))) {
                System.clearProperty(key);
            }
        });
        proxySet.clear();
    }

    /**
     * Serves https as a device that trusts the server's certificate would see it: the same handler behind
     * TLS, reached through a CONNECT tunnel (the https proxy). Returns the tunnel's port.
     */
    private int serveHttps(File keystore) throws IOException {
        char[] password = "changeit".toCharArray();
        SSLContext ssl;
        try (InputStream in = new FileInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(ks, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(ks);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        secure.setExecutor(pool);
        secure.createContext("/", this::handle);
        secure.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    pool.execute(() -> connect(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return tunnel.getLocalPort();
    }

    /** One CONNECT: reads the request head, answers 200 and pipes bytes both ways to the https server. */
    private void connect(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int lineEnds = 0, b; lineEnds < 4 && (b = in.read()) >= 0; ) {
                lineEnds = b == '\r' || b == '\n' ? lineEnds + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Future<Void> back = pool.submit(() -> pipe(target, client));
            pipe(client, target);
            back.get();
        } catch (Exception e) {
            // the tunnel ends when either side closes it
        }
    }

    private static Void pipe(Socket from, Socket to) throws IOException {
        from.getInputStream().transferTo(to.getOutputStream());
        to.shutdownOutput();
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SoapServer s = start(System.getProperty("soapserver.seed", DEFAULT_SEED), port);
        System.out.println("OA SOAP stand-in on http://127.0.0.1:" + s.getPort() + "/WebServer/Service/DBHelperOra.asmx");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("GET".equals(verb) && path != null && path.equals(store.apkPath())) {
                send(ex, 200, "application/vnd.android.package-archive", store.apk());
            } else if (!"POST".equals(verb) || path == null || !path.toLowerCase().endsWith(".asmx")) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "text/xml; charset=utf-8", answer(body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/xml; charset=utf-8", fault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The whole SOAP answer to one request envelope. */
    String answer(String xml) {
        Matcher m = METHOD.matcher(xml);
        if (!m.find()) {
            throw new IllegalArgumentException("no SOAP body element");
        }
        String method = m.group(1);
        if (!method.startsWith("Move_")) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        Map<String, String> props = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (m.group(2).isEmpty()) {
            Matcher close = Pattern.compile("</(?:[\\w.-]+:)?" + Pattern.quote(method) + "\\s*>").matcher(xml);
            Matcher c = CHILD.matcher(xml.substring(m.end(), close.find(m.end()) ? close.start() : xml.length()));
            while (c.find()) {
                props.put(c.group(1), c.group(2).contains("null=\"true\"") || c.group(3) == null ? null : unescape(c.group(3)));
            }
        }
        Map<String, String> info = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        boolean b64 = readInfo(props.get("Info"), info);
        String text = "";
        if (props.get("Code") != null) {
            text = render(store.answer(method, props.get("Code").trim(), info, props.get("yhnm")), b64);
        }
        String result = method + "Result";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\">"
                + (text.isEmpty() ? "<" + result + " />" : "<" + result + ">" + escape(text) + "</" + result + ">")
                + "</" + method + "Response></soap:Body></soap:Envelope>";
    }

    /** Fills info with the first object of Info's "root" (values decoded) and tells whether they were Base64. */
    static boolean readInfo(String json, Map<String, String> info) {
        if (json == null || json.isBlank()) {
            return false;
        }
        try {
            JSONObject o = new JSONObject(json);
            JSONArray root = o.optJSONArray("root");
            if (root != null) {
                o = root.length() > 0 ? root.optJSONObject(0) : null;
            }
            for (Iterator<String> keys = o == null ? null : o.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                info.put(key, o.isNull(key) ? "" : String.valueOf(o.get(key)));
            }
        } catch (JSONException e) {
            return false;
        }
        for (String value : info.values()) {
            if (decode(value) == null) {
                return false;
            }
        }
        info.replaceAll((key, value) -> decode(value));
        return true;
    }

    /** The UTF-8 text a Base64 value stands for, or null when the value is not Base64 of UTF-8 text. */
    static String decode(String value) {
        if (value.length() % 4 != 0 || !B64.matcher(value).matches()) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(value);
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
        } catch (IllegalArgumentException | CharacterCodingException e) {
            return null;
        }
    }

    static String encode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /** Store answers: a String goes out as is; rows (or {"T1": rows}) become JSON, "" when there are none. */
    @SuppressWarnings("unchecked")
    static String render(Object answer, boolean b64) {
        if (answer instanceof String) {
            return (String) answer;
        }
        Map<String, List<Map<String, String>>> lists = answer instanceof List
                ? Map.of("root", (List<Map<String, String>>) answer) : (Map<String, List<Map<String, String>>>) answer;
        JSONObject out = new JSONObject();
        int rows = 0;
        try {
            for (Map.Entry<String, List<Map<String, String>>> list : lists.entrySet()) {
                JSONArray array = new JSONArray();
                for (Map<String, String> row : list.getValue()) {
                    JSONObject o = new JSONObject();
                    for (Map.Entry<String, String> e : row.entrySet()) {
                        String v = e.getValue() == null ? "" : e.getValue();
                        o.put(e.getKey(), b64 ? encode(v) : v);
                    }
                    array.put(o);
                    rows++;
                }
                out.put(list.getKey(), array);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows == 0 ? "" : out.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }
}
