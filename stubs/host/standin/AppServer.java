/*
 * Stand-in for the app's server and website, which can't be reached here: one small HTTPS server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1:443, where stubs/hosts points the code's host
 * names, with the key in stubs/server.p12 that the JVM also trusts. A GET of any page answers 200
 * (the launch check and the web app's pages). The purchase endpoint checks the form as
 * MyketPayment sends it and answers {"status":"success"} for a valid one, {"status":"failed"}
 * otherwise. The hashed field names are protocol names, used as they stand.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    public static final String PURCHASE_PATH = "/api/v1/d2906971e32aba6f159bcd4220174c0a/index.php/";
    private static final String FIELD_AUTH_KEY = "50ccac1353e454d5b9a5553019de71dd";
    private static final String FIELD_RECHECK = "f0f60cdf6a8ffbdf04078140a6d036b4";
    private static final String FIELD_PURCHASE_DATA = "fd91aa30aba4e9403344609c367a7379";
    private static final Map<String, String> FIXED_FIELDS = Map.of(
            "542358aa9e6d3f1f1e819a4afa5984cd", "676caf417b287234335f015e80b6c009",
            "7e1e6cb01c2157ef829c9d999cdeefa5", "f44a5bdbe0a1cd455f032576fd3ee521");

    /** Every purchase form received, in order. */
    public static final List<Map<String, String>> purchaseForms = new CopyOnWriteArrayList<>();

    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AppServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        if ("POST".equals(exchange.getRequestMethod()) && PURCHASE_PATH.equals(path)) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            purchaseForms.add(form);
            body = "{\"status\":\"" + (isValidPurchaseForm(form) ? "success" : "failed") + "\"}";
        } else if ("GET".equals(exchange.getRequestMethod())) {
            body = "<html><body>" + path + "</body></html>";
        } else {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String query) {
        Map<String, String> form = new HashMap<>();
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Flag "0" sends one purchase's JSON, flag "1" a JSON array of {"item": purchase JSON}.
     */
    static boolean isValidPurchaseForm(Map<String, String> form) {
        for (Map.Entry<String, String> field : FIXED_FIELDS.entrySet()) {
            if (!field.getValue().equals(form.get(field.getKey()))) {
                return false;
            }
        }
        String data = form.get(FIELD_PURCHASE_DATA);
        if (form.getOrDefault(FIELD_AUTH_KEY, "").isEmpty() || data == null) {
            return false;
        }
        try {
            if ("0".equals(form.get(FIELD_RECHECK))) {
                return isPurchase(data);
            }
            if ("1".equals(form.get(FIELD_RECHECK))) {
                JSONArray items = new JSONArray(data);
                for (int i = 0; i < items.length(); i++) {
                    if (!isPurchase(items.getJSONObject(i).getString("item"))) {
                        return false;
                    }
                }
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    private static boolean isPurchase(String json) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        return !purchase.getString("productId").isEmpty() && !purchase.getString("purchaseToken").isEmpty();
    }
}
