// Stand-in for the app's API server: in-memory users, transactions and catalogue seeded from seed.json, over com.sun.net.httpserver.
package backend;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {
    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject seed;
    private final JSONArray users;
    private final JSONArray transactions;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
    private int nextTxNumber;

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in failed to start on port " + port, e);
        }
    }

    private BackendServer(int port) throws Exception {
        baseUrl = "http://127.0.0.1:" + port;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", baseUrl));
        }
        users = seed.getJSONArray("users");
        transactions = seed.getJSONArray("transactions");
        nextTxNumber = 100001 + transactions.length();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                try {
                    json(ex, 500, new JSONObject().put("message", e.toString()));
                } catch (Exception ignored) {
                }
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        JSONObject query = form(ex.getRequestURI().getRawQuery());

        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            InputStream in = name.matches("[\\w-]+\\.png") ? BackendServer.class.getResourceAsStream("/backend/images/" + name) : null;
            if (in == null) {
                json(ex, 404, new JSONObject().put("message", "Not found"));
            } else {
                try (in) {
                    send(ex, 200, "image/png", in.readAllBytes());
                }
            }
            return;
        }

        switch (path) {
            case "/api/check-login-number": {
                boolean known = findUser(body(ex).optString("number")) != null;
                json(ex, 200, new JSONObject().put("success", known)
                        .put("message", known ? "Number is registered" : "No account uses this number"));
                return;
            }
            case "/api/check-number": {
                boolean free = findUser(body(ex).optString("number")) == null;
                json(ex, 200, new JSONObject().put("success", free)
                        .put("message", free ? "Number is available" : "This number is already registered"));
                return;
            }
            case "/api/register":
                register(ex, body(ex));
                return;
            case "/api/login": {
                JSONObject p = body(ex);
                JSONObject user = findUser(p.optString("number"));
                if (user == null || !user.getString("pin").equals(p.optString("pin"))) {
                    json(ex, 401, new JSONObject().put("success", false)
                            .put("message", user == null ? "This number is not registered" : "Incorrect PIN"));
                } else {
                    loginAnswer(ex, user, "Login successful");
                }
                return;
            }
        }

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        JSONObject user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        if (user == null) {
            json(ex, 401, new JSONObject().put("message", "Unauthenticated."));
            return;
        }

        switch (path) {
            case "/api/dashboard":
                dashboard(ex, user);
                return;
            case "/api/notifications": {
                JSONArray data = new JSONArray();
                JSONArray all = seed.getJSONArray("notifications");
                for (int i = 0; i < all.length(); i++) {
                    int owner = all.getJSONObject(i).getInt("user_id");
                    if (owner == 0 || owner == user.getInt("id")) data.put(all.getJSONObject(i));
                }
                ok(ex, data);
                return;
            }
            case "/api/currency-list": {
                JSONArray data = new JSONArray();
                JSONObject rates = seed.getJSONObject("rates");
                for (java.util.Iterator<String> it = rates.keys(); it.hasNext(); ) {
                    String base = it.next();
                    data.put(new JSONObject().put("base", base).put("rates", new JSONObject().put("BDT", rates.getDouble(base))));
                }
                ok(ex, data);
                return;
            }
            case "/api/history": {
                JSONArray data = new JSONArray();
                for (int i = transactions.length() - 1; i >= 0; i--) {
                    if (transactions.getJSONObject(i).getInt("user_id") == user.getInt("id")) data.put(transactions.getJSONObject(i));
                }
                ok(ex, data);
                return;
            }
            case "/api/special-offers":
                ok(ex, seed.getJSONArray("offers"));
                return;
            case "/api/packages":
                ok(ex, filter(seed.getJSONArray("packages"), "operator", query.optString("operator", null)));
                return;
            case "/api/drive-purchase":
                drivePurchase(ex, user, body(ex));
                return;
            case "/api/categories":
                ok(ex, seed.getJSONArray("categories"));
                return;
            case "/api/billers":
                ok(ex, filter(seed.getJSONArray("billers"), "categoryKey", query.optString("category", null)));
                return;
            case "/api/pay-bill":
                payBill(ex, user, body(ex));
                return;
            case "/api/banks":
                ok(ex, seed.getJSONArray("banks"));
                return;
        }

        if (path.startsWith("/api/v1/transactions/") && path.endsWith("/receipt")) {
            String id = path.substring("/api/v1/transactions/".length(), path.length() - "/receipt".length());
            JSONObject tx = find(transactions, "id", id);
            if (tx == null || tx.getInt("user_id") != user.getInt("id")) {
                json(ex, 404, new JSONObject().put("success", false).put("message", "Transaction not found"));
            } else {
                send(ex, 200, "application/pdf", receiptPdf(tx));
            }
            return;
        }
        json(ex, 404, new JSONObject().put("message", "Not found"));
    }

    private void register(HttpExchange ex, JSONObject p) throws Exception {
        String phone = p.optString("phone");
        String pin = p.optString("pin");
        String country = p.optString("country").toUpperCase(Locale.ROOT);
        try {
            phone = phones.format(phones.parse(phone, country), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            // An unparseable number stays as sent; the checks below answer for it.
        }
        if (digits(phone).isEmpty()) {
            fieldError(ex, "phone", "The phone field is required.");
        } else if (findUser(phone) != null) {
            fieldError(ex, "phone", "This number is already registered");
        } else if (!pin.matches("\\d{6}")) {
            fieldError(ex, "pin", "The PIN must be exactly 6 digits.");
        } else {
            String currency;
            try {
                currency = Currency.getInstance(new Locale("", country)).getCurrencyCode();
            } catch (Exception e) {
                currency = "USD";
            }
            if (!seed.getJSONObject("rates").has(currency)) currency = "USD";
            int id = users.length() + 1;
            JSONObject user = new JSONObject().put("id", id).put("name", p.optString("name")).put("phone", phone)
                    .put("country", country).put("currency", currency).put("pin", pin).put("balance", 0.0)
                    .put("username", String.valueOf(100000000000L + id)).put("admin_id", 1);
            users.put(user);
            loginAnswer(ex, user, "Registration successful");
        }
    }

    private void loginAnswer(HttpExchange ex, JSONObject user, String message) throws Exception {
        String token = hex(20);
        tokens.put(token, user);
        String packageName = ex.getRequestHeaders().getFirst("code-key");
        if (packageName == null) packageName = "";
        String keyPartB = hex(16);
        byte[] key = MessageDigest.getInstance("SHA-256").digest((packageName + keyPartB).getBytes(StandardCharsets.UTF_8));
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        byte[] sealed = cipher.doFinal(baseUrl.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder b64 = Base64.getEncoder();

        JSONObject config = new JSONObject().put("package_name", packageName).put("key_part_b", keyPartB)
                .put("url_nonce", b64.encodeToString(nonce))
                .put("url_ciphertext", b64.encodeToString(Arrays.copyOf(sealed, sealed.length - 16)))
                .put("url_tag", b64.encodeToString(Arrays.copyOfRange(sealed, sealed.length - 16, sealed.length)));
        JSONObject endpoints = new JSONObject().put("getDashboard", "/api/dashboard")
                .put("getNotifications", "/api/notifications").put("currencyList", "/api/currency-list");
        json(ex, 200, new JSONObject().put("success", true).put("message", message).put("access_token", token)
                .put("config_data", config).put("endpoints", endpoints));
    }

    private void dashboard(HttpExchange ex, JSONObject user) throws Exception {
        JSONObject info = new JSONObject().put("name", user.getString("name")).put("username", user.getString("username"))
                .put("balance", String.format(Locale.US, "%.2f", user.getDouble("balance")))
                .put("admin_id", user.getInt("admin_id")).put("id", user.getInt("id"))
                .put("country", new JSONArray().put(new JSONObject().put("code", user.getString("country"))
                        .put("currency_code", user.getString("currency"))));
        json(ex, 200, new JSONObject().put("success", true).put("info", info)
                .put("promotions", seed.getJSONArray("promotions")));
    }

    private void drivePurchase(HttpExchange ex, JSONObject user, JSONObject p) throws Exception {
        String number = p.optString("number");
        JSONObject pack = find(seed.getJSONArray("packages"), "id", p.optString("package_id"));
        if (!user.getString("pin").equals(p.optString("password"))) {
            errors(ex, "password", new JSONArray().put("Invalid PIN"));
        } else if (!number.matches("01\\d{9}")) {
            errors(ex, "number", new JSONArray().put("Enter a valid 11-digit number starting with 01"));
        } else if (pack == null) {
            errors(ex, "package_id", new JSONArray().put("Package not found"));
        } else {
            double bdt = Double.parseDouble(pack.getString("price")) - Double.parseDouble(pack.getString("discount"));
            double pay = round2(bdt / rate(user));
            if (pay > user.getDouble("balance")) {
                errors(ex, "balance", new JSONArray().put("Insufficient balance"));
                return;
            }
            String operator = pack.getString("operator");
            JSONObject tx = record(user, "drive_offer", "Drive Offer", number,
                    operator.substring(0, 1).toUpperCase(Locale.ROOT) + operator.substring(1), pay, bdt);
            json(ex, 200, new JSONObject().put("success", true).put("message", "Drive offer purchased successfully")
                    .put("data", new JSONObject().put("trx_id", tx.getString("id"))));
        }
    }

    private void payBill(HttpExchange ex, JSONObject user, JSONObject p) throws Exception {
        JSONObject biller = find(seed.getJSONArray("billers"), "key", p.optString("biller_key"));
        if (!user.getString("pin").equals(p.optString("password"))) {
            errors(ex, "password", "Invalid PIN");
            return;
        }
        if (biller == null) {
            errors(ex, "biller_key", "Biller not found");
            return;
        }
        JSONObject dynamic = p.optJSONObject("dynamic");
        if (dynamic == null) dynamic = new JSONObject();
        JSONArray fields = biller.getJSONObject("formSchema").getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            if (dynamic.optString(field.getString("id")).trim().isEmpty()) {
                errors(ex, field.getString("id"), field.getString("label") + " is required");
                return;
            }
        }
        double bdt = p.optDouble("amount", 0);
        if (!(bdt > 0)) {
            errors(ex, "amount", "Enter a valid amount");
            return;
        }
        double pay = round2(bdt / rate(user));
        if (pay > user.getDouble("balance")) {
            errors(ex, "balance", "Insufficient balance");
            return;
        }
        String account = fields.length() > 0 ? dynamic.optString(fields.getJSONObject(0).getString("id")).trim() : "-";
        JSONObject tx = record(user, "pay_bill", "Pay Bill", account, biller.getString("name"), pay, bdt);
        json(ex, 200, new JSONObject().put("success", true).put("message", "Bill paid successfully")
                .put("data", new JSONObject().put("transaction_id", tx.getString("id"))));
    }

    private JSONObject record(JSONObject user, String typeTag, String category, String account, String provider,
                              double pay, double bdt) throws Exception {
        user.put("balance", round2(user.getDouble("balance") - pay));
        JSONObject tx = new JSONObject().put("id", "TX" + nextTxNumber++).put("user_id", user.getInt("id"))
                .put("type_tag", typeTag).put("type", "debit").put("category", category).put("account_number", account)
                .put("provider_name", provider).put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("payment_amount", pay).put("amount", round2(bdt)).put("commission_fee", 0).put("status", "success")
                .put("fee_display_type", "service_fee").put("payment_currency", user.getString("currency"));
        transactions.put(tx);
        return tx;
    }

    private static byte[] receiptPdf(JSONObject tx) throws Exception {
        String[] lines = {
                "Ralvovo TopUp - Transaction Receipt",
                "Transaction ID: " + tx.getString("id"),
                "Type: " + tx.getString("type_tag"),
                "Provider: " + tx.getString("provider_name"),
                "Account: " + tx.getString("account_number"),
                String.format(Locale.US, "Amount: %s %.2f (BDT %.2f)", tx.getString("payment_currency"),
                        tx.getDouble("payment_amount"), tx.getDouble("amount")),
                "Date: " + tx.getString("created_at"),
                "Status: " + tx.getString("status")};
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 20 TL 50 790 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private JSONObject findUser(String number) throws Exception {
        String wanted = digits(number);
        if (wanted.isEmpty()) return null;
        for (int i = 0; i < users.length(); i++) {
            String phone = digits(users.getJSONObject(i).getString("phone"));
            if (phone.endsWith(wanted) || wanted.endsWith(phone)) return users.getJSONObject(i);
        }
        return null;
    }

    private static String digits(String number) {
        return number.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    private double rate(JSONObject user) throws Exception {
        return seed.getJSONObject("rates").getDouble(user.getString("currency"));
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private String hex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private static JSONArray filter(JSONArray list, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (value == null || list.getJSONObject(i).optString(key).equalsIgnoreCase(value)) out.put(list.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject body(HttpExchange ex) throws Exception {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new JSONObject(text) : form(text);
    }

    private static JSONObject form(String raw) throws Exception {
        JSONObject out = new JSONObject();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    private static void ok(HttpExchange ex, JSONArray data) throws Exception {
        json(ex, 200, new JSONObject().put("success", true).put("data", data));
    }

    private static void fieldError(HttpExchange ex, String field, String message) throws Exception {
        json(ex, 422, new JSONObject().put("message", new JSONObject().put(field, new JSONArray().put(message))));
    }

    private static void errors(HttpExchange ex, String field, Object message) throws Exception {
        json(ex, 422, new JSONObject().put("errors", new JSONObject().put(field, message)));
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
