// Stands in for the wallet's payments server: an HTTP front end answering the app's form posts with JSON.
package payments.stub;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class PaymentsServer {
    private final Wallets wallets;
    private HttpServer http;

    /** Loads the seed data from payments/seed.json on the classpath. */
    public PaymentsServer() {
        InputStream in = Objects.requireNonNull(PaymentsServer.class.getResourceAsStream("/payments/seed.json"), "payments/seed.json");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            wallets = new Wallets(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on port (0 = any free one) and returns the base URL, ending in "/mobile/". */
    public synchronized String start(int port) {
        if (http != null) throw new IllegalStateException("already started");
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile/";
    }

    /** Stops listening; the state is kept for a later start. */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The fcm token last sent by the account that logs in as username (sub-accounts: "kf-" + name). */
    public String lastFcmToken(String username) { return wallets.lastFcmToken(username); }

    public long balance(String username) { return wallets.balance(username); }

    private Function<Map<String, String>, JsonObject> route(String op) {
        switch (op.toLowerCase(Locale.ROOT)) {
            case "login": return wallets::login;
            case "relogin": return wallets::relogin;
            case "logout": return wallets::logout;
            case "fcmtoken": return wallets::fcmToken;
            case "changepin": return wallets::changePin;
            case "changepassword": return wallets::changePassword;
            case "deactivate": return wallets::deactivate;
            case "notifications": return wallets::notifications;
            case "notification": return wallets::notification;
            case "sellcenters": return wallets::sellCenters;
            case "customertransactions": return wallets::customerTransactions;
            case "transaction": return wallets::transaction;
            case "customerbenefits": return wallets::customerBenefits;
            case "transfer1": return wallets::transfer1;
            case "transfer2": return wallets::transfer2;
            case "subaccounts": return wallets::subAccounts;
            case "subaccount": return wallets::subAccount;
            case "deletesub": return wallets::deleteSub;
            case "suspendsub": return wallets::suspendSub;
            case "cardcategories": return wallets::cardCategories;
            case "cardamounts": return wallets::cardAmounts;
            case "buycard": return wallets::buyCard;
            case "directcharge": return wallets::directCharge;
            case "cardpurchases": return wallets::cardPurchases;
            default: return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), form);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        Function<Map<String, String>, JsonObject> call = route(path.substring(path.lastIndexOf('/') + 1));
        int status = 200;
        JsonObject out = new JsonObject(), state = new JsonObject();
        out.add("state", state);
        try {
            if (call == null) throw new Wallets.Refused(0, "not found: " + path);
            JsonObject body = call.apply(form);
            state.addProperty("code", 1);
            state.add("message", JsonNull.INSTANCE);
            body.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        } catch (Wallets.Refused e) {
            if (call == null) status = 404;
            state.addProperty("code", e.code);
            state.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            state.addProperty("code", 0);
            state.addProperty("message", String.valueOf(e));
        }
        byte[] bytes = Wallets.GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) {
        System.out.println(new PaymentsServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
