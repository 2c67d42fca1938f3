// Stand-in for the native core (test class path only): the core is a proprietary native library that
// talks to the product's servers, so it is not rebuilt. This is its one in-memory store, seeded from
// stubs/host/core-data.json; the shadows (CoreShadows, CustomerShadows, CatalogShadows, LibraryShadows,
// NewsShadows) do each native call's work on it. Media URLs in the seed point at the host's media server.
package host;

import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.HttpResponse;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.Marketplace;
import com.brisatia.domain.Product;
import com.brisatia.domain.Response;
import com.brisatia.domain.ResponseError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CoreStore {
    private static JSONObject seed;

    static InitializationData initializationData;
    static DeviceData deviceData;
    static Customer customer;
    static String marketplaceId;
    static final Map<String, Object> settings = new HashMap<>();
    /** The core's tables: the seed's arrays (marketplaces, accounts, products, chapters, ...) and what the app writes. */
    static final Map<String, List<JSONObject>> tables = new HashMap<>();
    private static long nextId;

    static {
        reset();
    }

    private CoreStore() {}

    /** Back to the seed: nobody logged in, no settings, tables as seeded. Robolectric calls it after each test. */
    public static synchronized void reset() {
        initializationData = null;
        deviceData = null;
        customer = null;
        marketplaceId = null;
        settings.clear();
        tables.clear();
        nextId = 100000;
        for (Iterator<String> keys = seed().keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray rows = seed().optJSONArray(key);
            for (int i = 0; rows != null && i < rows.length(); i++) table(key).add(copy(rows.optJSONObject(i)));
        }
    }

    static synchronized JSONObject seed() {
        if (seed == null) {
            try {
                String text = new String(Files.readAllBytes(Paths.get("stubs/host/core-data.json")), StandardCharsets.UTF_8);
                seed = new JSONObject(text.replace("{media}", "http://127.0.0.1:" + System.getProperty("host.media.port", "0")));
            } catch (Exception e) {
                throw new IllegalStateException("stubs/host/core-data.json: " + e.getMessage(), e);
            }
        }
        return seed;
    }

    static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static synchronized long nextId() {
        return ++nextId;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a != null && b != null && a.toString().equals(b.toString());
    }

    /** The rows of a table whose field holds the value. */
    static synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) if (same(row.opt(field), value)) out.add(row);
        return out;
    }

    /** The first row of a table whose field holds the value, or null. */
    public static JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static synchronized void removeWhere(String table, String field, Object value) {
        table(table).removeIf(row -> same(row.opt(field), value));
    }

    /** Sets fields of a row (org.json's put throws a checked exception); returns the row. */
    static JSONObject put(JSONObject row, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return row;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> ArrayList<T> records(Class<T> type, Collection<JSONObject> rows) {
        ArrayList<T> out = new ArrayList<>();
        for (JSONObject row : rows) out.add(record(type, row));
        return out;
    }

    static ArrayList<Marketplace> marketplaces() {
        return records(Marketplace.class, table("marketplaces"));
    }

    /** The records stored under key in the seed's object (empty when there are none). */
    static <T> ArrayList<T> list(Class<T> type, JSONObject from, String key) {
        ArrayList<T> out = new ArrayList<>();
        JSONArray a = from == null ? null : from.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) out.add(record(type, a.optJSONObject(i)));
        return out;
    }

    /** The chosen marketplace, else the first of the seed. */
    static Marketplace marketplace() {
        ArrayList<Marketplace> all = marketplaces();
        for (Marketplace m : all) if (m.getMarketplaceId().equals(marketplaceId)) return m;
        return all.isEmpty() ? null : all.get(0);
    }

    /** The stored account whose customer has this e-mail, or whose phone is this number. */
    static JSONObject account(String username) {
        String digits = username.replaceAll("[^0-9]", "");
        for (JSONObject a : table("accounts")) {
            String email = a.optJSONObject("customer").optString("email");
            if (!email.isEmpty() && email.equalsIgnoreCase(username.trim())) return a;
            String phone = a.optString("phone").replaceAll("[^0-9]", "");
            if (!phone.isEmpty() && !digits.isEmpty() && (phone.endsWith(digits) || digits.endsWith(phone))) return a;
        }
        return null;
    }

    /** Logs in when the stored account's password matches; returns the customer, or null. */
    public static Customer login(String username, String password) {
        JSONObject account = account(username);
        if (account == null || !account.optString("password").equals(password)) return null;
        customer = record(Customer.class, account.optJSONObject("customer"));
        return customer;
    }

    /** The logged-in customer; with nobody logged in, an empty record (the core's records are never null). */
    static Customer customerOrEmpty() {
        return customer != null ? customer : record(Customer.class, new JSONObject());
    }

    /** The catalogue's product with this catalog id (or product id), or null. */
    static JSONObject productRow(long id) {
        JSONObject row = find("products", "catalogId", id);
        return row != null ? row : find("products", "id", id);
    }

    static Product product(long id) {
        JSONObject row = productRow(id);
        return row == null ? null : record(Product.class, row);
    }

    static Response ok() {
        return new Response(true, "", false, null, new HttpResponse("", 200));
    }

    /** A refusal as the server words it: success false and the message code the app maps to a text. */
    static Response fail(String message) {
        return new Response(false, message, false, null, new HttpResponse("", 200));
    }

    /** The server's error answer, with the HTTP response the app reads. */
    static Response error(String code, String message, int httpCode) {
        return new Response(false, code, true, new ResponseError(code, message), new HttpResponse("", httpCode));
    }

    /** A djinni record as JSON, each field under its name less the m: the reverse of record(). */
    static JSONObject json(Object record) {
        JSONObject out = new JSONObject();
        for (Field f : fields(record.getClass())) {
            try {
                f.setAccessible(true);
                out.put(key(f), toJson(f.get(record)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static Object toJson(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof String || v instanceof Number || v instanceof Boolean) return v;
        if (v instanceof Date) return ((Date) v).getTime();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object o : (Collection<?>) v) a.put(toJson(o));
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(o, String.valueOf(e.getKey()), toJson(e.getValue()));
            return o;
        }
        return json(v);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("m")) fields.add(f);
        }
        return fields;
    }

    private static String key(Field f) {
        return Character.toLowerCase(f.getName().charAt(1)) + f.getName().substring(2);
    }

    /** Builds a djinni record from JSON: constructor arguments in field order, each read by its field name less the m. */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> type, JSONObject json) {
        List<Field> fields = fields(type);
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < args.length; i++) {
            Field f = fields.get(i);
            args[i] = value(f.getType(), f.getGenericType(), json.opt(key(f)));
        }
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (c.getParameterCount() != args.length) continue;
            try {
                c.setAccessible(true);
                return (T) c.newInstance(args);
            } catch (Exception e) {
                throw new IllegalStateException("cannot build " + type.getSimpleName() + ": " + e, e);
            }
        }
        throw new IllegalStateException("no record constructor for " + type.getSimpleName());
    }

    static Date date(Object v) {
        if (v instanceof Number) return new Date(((Number) v).longValue());
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse((String) v);
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return new Date(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, Type generic, Object v) {
        if (v == JSONObject.NULL) v = null;
        if (type == boolean.class || type == Boolean.class) return v instanceof Boolean ? v : false;
        if (type == int.class || type == Integer.class) return v instanceof Number ? ((Number) v).intValue() : 0;
        if (type == long.class) return v instanceof Number ? ((Number) v).longValue() : 0L;
        if (type == float.class || type == Float.class) return v instanceof Number ? ((Number) v).floatValue() : 0f;
        if (type == double.class || type == Double.class) return v instanceof Number ? ((Number) v).doubleValue() : 0d;
        if (type == String.class) return v == null ? "" : v.toString();
        if (type == Date.class) return date(v);
        if (type == Long.class) return v instanceof Number ? ((Number) v).longValue() : null;
        if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            String name = v == null ? "" : v.toString().replaceAll("([a-z])([A-Z])", "$1_$2").replace('-', '_');
            for (Object c : constants) if (((Enum) c).name().equalsIgnoreCase(name)) return c;
            return constants[0];
        }
        if (type == ArrayList.class) {
            ArrayList<Object> out = new ArrayList<>();
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
            for (int i = 0; i < a.length(); i++) out.add(value((Class<?>) element, element, a.opt(i)));
            return out;
        }
        if (type == HashMap.class) {
            HashMap<String, String> out = new HashMap<>();
            JSONObject o = v instanceof JSONObject ? (JSONObject) v : new JSONObject();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                out.put(k, o.optString(k));
            }
            return out;
        }
        if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) return null;
        // a record named by its id in the seed (a product by its catalog id)
        if (type == Product.class && v instanceof Number) {
            JSONObject row = productRow(((Number) v).longValue());
            return record(type, row == null ? new JSONObject() : row);
        }
        return record(type, v instanceof JSONObject ? (JSONObject) v : new JSONObject());
    }
}
