// Stand-in for the native core (test class path only): the core is a proprietary native library that
// talks to the product's servers, so it is not rebuilt. This is its one in-memory store, seeded from
// stubs/host/core-data.json; the shadows in CoreShadows.java do each native call's work on it.
package host;

import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.Marketplace;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CoreStore {
    private static JSONObject seed;

    static InitializationData initializationData;
    static DeviceData deviceData;
    static Customer customer;
    static String marketplaceId;
    static final Map<String, Object> settings = new HashMap<>();
    static final List<JSONObject> accounts = new ArrayList<>();

    private CoreStore() {}

    /** Back to the seed: nobody logged in, no settings. Robolectric calls it after each test. */
    public static synchronized void reset() {
        initializationData = null;
        deviceData = null;
        customer = null;
        marketplaceId = null;
        settings.clear();
        accounts.clear();
        JSONArray list = seed().optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) accounts.add(list.optJSONObject(i));
    }

    static synchronized JSONObject seed() {
        if (seed == null) {
            try {
                seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/host/core-data.json")), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubs/host/core-data.json: " + e.getMessage(), e);
            }
        }
        return seed;
    }

    static ArrayList<Marketplace> marketplaces() {
        ArrayList<Marketplace> out = new ArrayList<>();
        JSONArray list = seed().optJSONArray("marketplaces");
        for (int i = 0; list != null && i < list.length(); i++) out.add(record(Marketplace.class, list.optJSONObject(i)));
        return out;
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

    static JSONObject account(String username) {
        for (JSONObject a : accounts) {
            if (a.optJSONObject("customer").optString("email").equalsIgnoreCase(username)) return a;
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

    /** Builds a djinni record from JSON: constructor arguments in field order, each read by its field name less the m. */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> type, JSONObject json) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getName().startsWith("m")) fields.add(f);
        }
        Object[] args = new Object[fields.size()];
        for (int i = 0; i < args.length; i++) {
            Field f = fields.get(i);
            String key = Character.toLowerCase(f.getName().charAt(1)) + f.getName().substring(2);
            args[i] = value(f.getType(), f.getGenericType(), json.opt(key));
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

    private static Object value(Class<?> type, Type generic, Object v) {
        if (type == boolean.class) return v instanceof Boolean ? v : false;
        if (type == int.class) return v instanceof Number ? ((Number) v).intValue() : 0;
        if (type == long.class) return v instanceof Number ? ((Number) v).longValue() : 0L;
        if (type == float.class) return v instanceof Number ? ((Number) v).floatValue() : 0f;
        if (type == double.class) return v instanceof Number ? ((Number) v).doubleValue() : 0d;
        if (type == String.class) return v instanceof String ? v : "";
        if (type == java.util.Date.class) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) v);
            } catch (Exception e) {
                return new java.util.Date(0);
            }
        }
        if (type == ArrayList.class) {
            ArrayList<Object> out = new ArrayList<>();
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray a = v instanceof JSONArray ? (JSONArray) v : new JSONArray();
            for (int i = 0; i < a.length(); i++) out.add(value((Class<?>) element, element, a.opt(i)));
            return out;
        }
        if (type == Long.class) return v instanceof Number ? ((Number) v).longValue() : null;
        if (type.isEnum() || type.isInterface()) return null;
        return record(type, v instanceof JSONObject ? (JSONObject) v : new JSONObject());
    }
}
