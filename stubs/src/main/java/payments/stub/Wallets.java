// Stands in for the wallet's payments server: accounts, wallets, records and the rules on them, kept in memory.
package payments.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Wallets {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String[] TYPES = {"", "تعبئة", "سحب", "دفع", "تحويل رصيد", "ارجاع", "امتياز", "خصم", "عمولة"};
    static final String CURRENCY = "دينار عراقي", CURRENCY2 = "د.ع";
    static final int PAGE = 20;

    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Account {
        long id, id2, walletId, balance, exLimitAmount;
        int type, notifications, reports, exLimitType;
        String name, badgeNumber, phone, department, section, unit, username, password, pin, key, walletName, walletNumber, parent;
        boolean active = true;
        transient Account parentAccount;
        transient String fcmToken;

        String login() { return parentAccount == null ? username : "kf-" + username; }
    }

    static final class Voucher { long id, boundId; double amount; int type; String typeString, description, contrary, amount2; }

    static final class Tx {
        long boundId; double amount; int type; long transactionDate;
        String typeString, boundNumber, alkafelBillNumber;
        long customerId; String customerName; long walletId; String amount2, contrary;
        List<Voucher> vouchers = new ArrayList<>();
    }

    static final class Notification { long id; String text; long date; transient long owner; }

    static final class SellCenter { long id; String name, address; }

    static final class Category { long id; String title, image = "", sellerName; int hasDirectCharge; }

    static final class Amount { long id; String title, image = "", region; int hasDirectCharge; long catId, price; }

    static final class Purchase {
        long id, boundId; Category category; Amount amount; long price, transactionDate; int method;
        String methodName, phoneNumber, cardNumber, customerName; long entityId;
    }

    static final class Seed {
        long baseDate; int bulkTransactions, notificationsPerCustomer;
        List<Account> customers; List<Tx> transactions, benefits; List<String> notificationTexts;
        List<SellCenter> sellCenters; List<Category> cardCategories; List<Amount> cardAmounts;
    }

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Tx> transactions = new ArrayList<>(), benefits = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<SellCenter> sellCenters;
    private final List<Category> categories;
    private final List<Amount> amounts;
    private final SecureRandom random = new SecureRandom();
    private long seq = 100000;

    Wallets(Reader seedJson) {
        Seed s = GSON.fromJson(seedJson, Seed.class);
        sellCenters = s.sellCenters;
        categories = s.cardCategories;
        amounts = s.cardAmounts;
        for (Account a : s.customers) {
            if (a.pin != null) a.pin = pinHash(a.pin);
            accounts.put(a.id, a);
        }
        for (Account a : s.customers) {
            if (a.parent != null) a.parentAccount = s.customers.stream().filter(p -> a.parent.equals(p.username)).findFirst().orElseThrow();
        }
        List<Tx> all = new ArrayList<>(s.transactions);
        for (Account a : s.customers) {
            for (int i = 0; a.parentAccount == null && i < s.bulkTransactions; i++) {
                Tx t = new Tx();
                t.customerId = a.id;
                t.type = i % 8 + 1;
                long v = 5000L * (1 + i % 9);
                t.amount = t.type == 1 || t.type == 5 || t.type == 6 || (t.type == 4 && i % 2 == 0) ? v : -v;
                t.transactionDate = s.baseDate - (i + 1) * 86400L - a.id * 600;
                t.contrary = sellCenters.get(i % sellCenters.size()).name;
                if (t.type == 3) t.alkafelBillNumber = "KB-" + (50000 + a.id * 1000 + i);
                all.add(t);
            }
        }
        all.sort(Comparator.comparingLong(t -> t.transactionDate));
        all.forEach(t -> transactions.add(complete(t)));
        s.benefits.sort(Comparator.comparingLong(t -> t.transactionDate));
        s.benefits.forEach(t -> benefits.add(complete(t)));
        for (Account a : s.customers) {
            for (int i = 0; i < s.notificationsPerCustomer; i++) {
                Notification n = new Notification();
                n.id = seq++;
                n.owner = a.id;
                n.text = s.notificationTexts.get(i % s.notificationTexts.size()) + " (" + (i + 1) + ")";
                n.date = s.baseDate - (s.notificationsPerCustomer - i) * 21600L;
                notifications.add(n);
            }
        }
    }

    // ---- session ----

    synchronized JsonObject login(Map<String, String> f) {
        String user = f.getOrDefault("username", "").trim(), password = f.getOrDefault("password", "");
        Account a = accounts.values().stream().filter(x -> x.login().equalsIgnoreCase(user)).findFirst().orElse(null);
        if (a == null || !a.password.equals(password)) throw fail("اسم المستخدم او كلمة المرور غير صحيحة");
        if (!active(a)) throw new Refused(-7, "الحساب معطل, راجع الادارة");
        String token = randomHex(16);
        tokens.put(token, a);
        return session(a, token);
    }

    synchronized JsonObject relogin(Map<String, String> f) {
        return session(auth(f), f.get("token"));
    }

    synchronized JsonObject logout(Map<String, String> f) {
        auth(f);
        tokens.remove(f.get("token"));
        return new JsonObject();
    }

    synchronized JsonObject fcmToken(Map<String, String> f) {
        auth(f).fcmToken = f.get("fcmToken");
        return new JsonObject();
    }

    synchronized JsonObject changePin(Map<String, String> f) {
        Account a = auth(f);
        if (a.parentAccount != null) throw fail("لا تمتلك الصلاحية");
        if (!a.password.equals(f.getOrDefault("password", ""))) throw fail("كلمة المرور غير صحيحة");
        String pin = f.getOrDefault("pin", "");
        if (!pin.matches("\\d{5}")) throw fail("يجب ان يكون طول الرمز 5 ارقام");
        a.pin = pinHash(pin);
        JsonObject o = new JsonObject();
        o.addProperty("pin", a.pin);
        return o;
    }

    synchronized JsonObject changePassword(Map<String, String> f) {
        Account a = auth(f);
        if (!pinOf(a).equals(pinHash(f.getOrDefault("pin", "")))) throw fail("رمز PIN غير صحيح");
        String password = f.getOrDefault("password", "");
        if (password.length() < 8) throw fail("كلمة المرور قصيرة");
        a.password = password;
        String token = f.get("token");
        if (num(f, "logout") == 1) tokens.entrySet().removeIf(e -> e.getValue() == a && !e.getKey().equals(token));
        return new JsonObject();
    }

    synchronized JsonObject deactivate(Map<String, String> f) {
        Account a = auth(f);
        (num(f, "subId") == 0 ? a : subOf(a, num(f, "subId"))).active = false;
        return new JsonObject();
    }

    // ---- lists ----

    synchronized JsonObject notifications(Map<String, String> f) {
        long id = auth(f).id;
        return list(page(notifications.stream().filter(n -> n.owner == id), n -> n.id, f));
    }

    synchronized JsonObject notification(Map<String, String> f) {
        long id = auth(f).id, nid = num(f, "id");
        return item(notifications.stream().filter(n -> n.owner == id && n.id == nid).findFirst()
                .orElseThrow(() -> fail("الاشعار غير موجود")));
    }

    synchronized JsonObject sellCenters(Map<String, String> f) {
        auth(f);
        return list(page(sellCenters.stream(), c -> c.id, f));
    }

    synchronized JsonObject customerTransactions(Map<String, String> f) {
        return list(page(filtered(transactions, auth(f), f), t -> t.boundId, f));
    }

    synchronized JsonObject transaction(Map<String, String> f) {
        long id = auth(f).id, bid = num(f, "id");
        return item(Stream.concat(transactions.stream(), benefits.stream()).filter(t -> t.customerId == id && t.boundId == bid).findFirst()
                .orElseThrow(() -> fail("الحركة غير موجودة")));
    }

    synchronized JsonObject customerBenefits(Map<String, String> f) {
        JsonArray out = new JsonArray();
        for (Tx t : page(filtered(benefits, auth(f), f), t -> t.boundId, f)) {
            JsonObject o = GSON.toJsonTree(t).getAsJsonObject();
            o.remove("alkafelBillNumber");
            out.add(o);
        }
        return list(out);
    }

    // ---- transfers ----

    synchronized JsonObject transfer1(Map<String, String> f) {
        Account a = auth(f), r = receiver(a, f);
        return confirmation("هل تريد تحويل مبلغ " + money(amount(a, f)) + " الى " + r.name + "؟");
    }

    synchronized JsonObject transfer2(Map<String, String> f) {
        Account a = auth(f), r = receiver(a, f);
        long amount = amount(a, f), bound = seq++;
        String description = f.getOrDefault("description", "");
        a.balance -= amount;
        r.balance += amount;
        transactions.add(complete(tx(a, bound, -amount, 4, r.name, description)));
        transactions.add(complete(tx(r, bound, amount, 4, a.name, description)));
        return confirmation("تم تحويل مبلغ " + money(amount) + " الى " + r.name);
    }

    // ---- sub-accounts ----

    synchronized JsonObject subAccounts(Map<String, String> f) {
        Account a = auth(f);
        JsonArray out = new JsonArray();
        page(accounts.values().stream().filter(s -> s.parentAccount == a), s -> s.id, f).forEach(s -> out.add(subJson(s)));
        return list(out);
    }

    synchronized JsonObject subAccount(Map<String, String> f) {
        Account a = auth(f);
        if (a.parentAccount != null) throw fail("لا تمتلك الصلاحية");
        long subId = num(f, "subId");
        Account s = subId == 0 ? null : subOf(a, subId);
        String name = f.getOrDefault("name", "").trim(), username = f.getOrDefault("username", "").trim();
        String password = f.getOrDefault("password", "");
        if (name.isEmpty() || username.isEmpty()) throw fail("يرجى ادخال الاسم واسم المستخدم");
        if (s == null && password.isEmpty()) throw fail("يرجى ادخال كلمة المرور");
        Account old = s;
        if (accounts.values().stream().anyMatch(x -> x != old && x.parentAccount != null && x.username.equalsIgnoreCase(username)))
            throw fail("اسم المستخدم مستخدم مسبقاً");
        if (s == null) {
            s = new Account();
            s.id = s.id2 = seq++;
            s.type = 2;
            s.parentAccount = a;
            s.key = randomKey();
            s.walletId = seq++;
            s.walletNumber = String.format("7199%012d", s.id);
            accounts.put(s.id, s);
        }
        s.name = name;
        s.username = username;
        if (!password.isEmpty()) s.password = password;
        s.phone = f.getOrDefault("phone", "");
        s.walletName = "محفظة " + name;
        s.notifications = (int) num(f, "notifications");
        s.reports = (int) num(f, "reports");
        s.exLimitType = (int) num(f, "exLimitType");
        s.exLimitAmount = num(f, "exLimitAmount");
        return item(subJson(s));
    }

    synchronized JsonObject deleteSub(Map<String, String> f) {
        Account s = subOf(auth(f), num(f, "subId"));
        accounts.remove(s.id);
        tokens.values().removeIf(x -> x == s);
        return new JsonObject();
    }

    synchronized JsonObject suspendSub(Map<String, String> f) {
        subOf(auth(f), num(f, "subId")).active = num(f, "suspend") != 1;
        return new JsonObject();
    }

    // ---- cards ----

    synchronized JsonObject cardCategories(Map<String, String> f) {
        auth(f);
        return list(categories);
    }

    synchronized JsonObject cardAmounts(Map<String, String> f) {
        auth(f);
        long cat = num(f, "catId");
        return list(amounts.stream().filter(m -> m.catId == cat).collect(Collectors.toList()));
    }

    synchronized JsonObject buyCard(Map<String, String> f) {
        JsonObject o = new JsonObject();
        o.addProperty("number", buy(auth(f), f, 2, "").cardNumber);
        return o;
    }

    synchronized JsonObject directCharge(Map<String, String> f) {
        Account a = auth(f);
        String phone = f.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) throw fail("يرجى ادخال رقم الهاتف");
        buy(a, f, 1, phone);
        return new JsonObject();
    }

    synchronized JsonObject cardPurchases(Map<String, String> f) {
        long id = auth(f).id, cat = num(f, "catId"), from = num(f, "fromDate"), to = num(f, "toDate");
        return list(purchases.stream().filter(p -> p.entityId == id && (cat == 0 || p.category.id == cat) && inRange(p.transactionDate, from, to))
                .sorted(Comparator.comparingLong((Purchase p) -> p.boundId).reversed()).collect(Collectors.toList()));
    }

    // ---- for tests ----

    synchronized String lastFcmToken(String login) { return byLogin(login).fcmToken; }

    synchronized long balance(String login) { return byLogin(login).balance; }

    // ---- helpers ----

    private Account byLogin(String login) {
        return accounts.values().stream().filter(a -> a.login().equalsIgnoreCase(login)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no account " + login));
    }

    private Account auth(Map<String, String> f) {
        Account a = tokens.get(f.getOrDefault("token", ""));
        if (a == null) throw new Refused(-4, "انتهت الجلسة, يرجى تسجيل الدخول مجددا");
        if (!active(a)) throw new Refused(-7, "الحساب معطل, راجع الادارة");
        return a;
    }

    private static boolean active(Account a) {
        return a.active && (a.parentAccount == null || a.parentAccount.active);
    }

    private Account subOf(Account a, long subId) {
        Account s = accounts.get(subId);
        if (s == null || s.parentAccount != a) throw fail("الحساب الفرعي غير موجود");
        return s;
    }

    private static String pinOf(Account a) { return a.parentAccount != null ? a.parentAccount.pin : a.pin; }

    private Account receiver(Account a, Map<String, String> f) {
        if (!pinOf(a).equals(pinHash(f.getOrDefault("pin", "")))) throw fail("رمز PIN غير صحيح");
        if (num(f, "walletId") != a.walletId) throw fail("المحفظة غير صحيحة");
        String number = f.getOrDefault("number", "").trim();
        Account r = accounts.values().stream().filter(x -> x.walletNumber.equals(number)).findFirst()
                .orElseThrow(() -> fail("رقم المحفظة غير موجود"));
        if (r == a) throw fail("لا يمكن التحويل الى نفس المحفظة");
        if (!active(r)) throw fail("المحفظة المستلمة غير فعالة");
        return r;
    }

    private static long amount(Account a, Map<String, String> f) {
        long amount;
        try {
            amount = Long.parseLong(f.getOrDefault("amount", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) throw fail("يرجى ادخال مبلغ صحيح");
        if (amount > a.balance) throw fail("الرصيد غير كاف");
        return amount;
    }

    private Purchase buy(Account a, Map<String, String> f, int method, String phone) {
        long catId = num(f, "catId"), amountId = num(f, "amountId");
        Category c = categories.stream().filter(x -> x.id == catId).findFirst().orElseThrow(() -> fail("الفئة غير موجودة"));
        Amount m = amounts.stream().filter(x -> x.id == amountId && x.catId == catId).findFirst().orElseThrow(() -> fail("البطاقة غير موجودة"));
        if (method == 1 && m.hasDirectCharge != 1) throw fail("الشحن المباشر غير متاح لهذه البطاقة");
        if (m.price > a.balance) throw fail("الرصيد غير كاف");
        a.balance -= m.price;
        Purchase p = new Purchase();
        p.id = seq++;
        p.boundId = seq++;
        p.category = c;
        p.amount = m;
        p.price = m.price;
        p.transactionDate = now();
        p.method = method;
        p.methodName = method == 1 ? "شحن مباشر" : "شراء بطاقة";
        p.phoneNumber = phone;
        p.cardNumber = method == 1 ? "" : String.format("%014d", Math.floorMod(random.nextLong(), 100_000_000_000_000L));
        p.customerName = a.name;
        p.entityId = a.id;
        purchases.add(p);
        JsonObject line = new JsonObject();
        line.addProperty("ItemName", c.title + " - " + m.title);
        line.addProperty("ItemQty", 1);
        line.addProperty("NetPrice", format(m.price));
        JsonArray items = new JsonArray();
        items.add(line);
        transactions.add(complete(tx(a, p.boundId, -m.price, 3, c.sellerName, GSON.toJson(items))));
        return p;
    }

    private static Tx tx(Account a, long bound, long amount, int type, String contrary, String description) {
        Tx t = new Tx();
        t.boundId = bound;
        t.customerId = a.id;
        t.amount = amount;
        t.type = type;
        t.transactionDate = now();
        t.contrary = contrary;
        Voucher v = new Voucher();
        v.description = description;
        t.vouchers.add(v);
        return t;
    }

    private Tx complete(Tx t) {
        Account a = accounts.get(t.customerId);
        if (t.boundId == 0) t.boundId = seq++;
        if (t.boundNumber == null) t.boundNumber = String.format("%08d", t.boundId);
        t.typeString = TYPES[t.type];
        t.customerName = a.name;
        t.walletId = a.walletId;
        t.amount2 = money(t.amount);
        if (t.vouchers.isEmpty()) t.vouchers.add(new Voucher());
        for (Voucher v : t.vouchers) {
            v.id = seq++;
            v.boundId = t.boundId;
            if (v.amount == 0) v.amount = t.amount;
            if (v.type == 0) v.type = t.type;
            if (v.contrary == null) v.contrary = t.contrary;
            v.typeString = TYPES[v.type];
            v.amount2 = money(v.amount);
        }
        return t;
    }

    private static Stream<Tx> filtered(List<Tx> list, Account a, Map<String, String> f) {
        long from = num(f, "fromDate"), to = num(f, "toDate"), type = num(f, "type");
        return list.stream().filter(t -> t.customerId == a.id && (type == 0 || t.type == type) && inRange(t.transactionDate, from, to));
    }

    private static boolean inRange(long date, long from, long to) {
        return (from == 0 || date >= from) && (to == 0 || date <= to);
    }

    private static <T> List<T> page(Stream<T> items, ToLongFunction<T> id, Map<String, String> f) {
        long last = num(f, "lastId");
        return items.filter(x -> last <= 0 || id.applyAsLong(x) < last)
                .sorted(Comparator.comparingLong(id).reversed()).limit(PAGE).collect(Collectors.toList());
    }

    private JsonObject session(Account a, String token) {
        JsonObject c = new JsonObject();
        c.addProperty("id", a.id);
        c.addProperty("id2", a.id2);
        c.addProperty("name", a.name);
        c.addProperty("type", a.type);
        c.addProperty("badgeNumber", a.badgeNumber);
        c.addProperty("phone", a.phone);
        c.addProperty("department", a.department);
        c.addProperty("section", a.section);
        c.addProperty("unit", a.unit);
        c.addProperty("token", token);
        c.addProperty("key", a.key);
        c.addProperty("pin", pinOf(a));
        c.addProperty("notifications", a.notifications);
        c.addProperty("reports", a.reports);
        JsonElement parent = JsonNull.INSTANCE;
        if (a.parentAccount != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", a.parentAccount.id);
            p.addProperty("name", a.parentAccount.name);
            p.addProperty("phone", a.parentAccount.phone);
            parent = p;
        }
        c.add("parent", parent);
        JsonObject w = new JsonObject();
        w.addProperty("id", a.walletId);
        w.addProperty("name", a.walletName);
        w.addProperty("number", a.walletNumber);
        w.addProperty("exchangeLimit", a.exLimitAmount);
        w.addProperty("exchangeLimitType", a.exLimitType);
        w.addProperty("owner", a.parentAccount == null ? 1 : 0);
        w.addProperty("currency", CURRENCY);
        w.addProperty("currency2", CURRENCY2);
        w.addProperty("balance", a.balance);
        w.addProperty("balance2", format(a.balance));
        JsonArray topics = new JsonArray();
        topics.add("all");
        topics.add(a.parentAccount == null ? "customers" : "sub_accounts");
        topics.add("c_" + a.id);
        if (a.parentAccount != null) topics.add("p_" + a.parentAccount.id);
        JsonObject o = new JsonObject();
        o.add("customer", c);
        o.add("wallet", w);
        o.add("topics", topics);
        return o;
    }

    private static JsonObject subJson(Account s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("username", s.username);
        o.addProperty("phone", s.phone);
        o.addProperty("active", s.active ? 1 : 0);
        o.addProperty("exChangeLimitAmount", s.exLimitAmount);
        o.addProperty("exChangeLimitType", s.exLimitType);
        o.addProperty("notifications", s.notifications);
        o.addProperty("reports", s.reports);
        return o;
    }

    private static JsonObject confirmation(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("confirmation", text);
        return o;
    }

    private static JsonObject list(Object items) {
        JsonObject o = new JsonObject();
        o.add("itemsList", GSON.toJsonTree(items));
        return o;
    }

    private static JsonObject item(Object item) {
        JsonObject o = new JsonObject();
        o.add("item", GSON.toJsonTree(item));
        return o;
    }

    private static Refused fail(String message) { return new Refused(0, message); }

    private static long num(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.isBlank()) return 0;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw fail("قيمة غير صحيحة: " + key);
        }
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String format(long v) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(v);
    }

    private static String money(double v) { return format(Math.abs(Math.round(v))) + " " + CURRENCY2; }

    static String pinHash(String pin) { return hex("SHA-1", hex("SHA-224", hex("MD5", pin))); }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String randomKey() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 32; i++) s.append(chars.charAt(random.nextInt(chars.length())));
        return s.toString();
    }
}
