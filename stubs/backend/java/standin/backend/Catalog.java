/*
 * Part of the backend stand-in (see Backend): the catalogue, read from the seed files in stubs/backend/data.
 * URLs in the files are written relative ("/data.tours.example/...", "/web.tours.example/...") and made absolute from the server's base
 * URL; members whose name starts with "_" are the stand-in's own bookkeeping and never leave the server.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

final class Catalog {

    /** Members the app reads as JSON text keyed by language (LaunchTourHelper, AudioEntity). */
    private static final List<String> JSON_TEXT = Arrays.asList("audiotext", "audiourl");
    /** Members the app reads as JSON text keyed by currency (AttractionActivity). */
    private static final List<String> PRICES = Arrays.asList("price", "discountedprice");
    private static final Pattern LANGUAGE_KEY = Pattern.compile("[A-Z]{2}");

    final String base;
    private final Path dir;
    private final Map<String, JsonObject> files = new ConcurrentHashMap<>();

    Catalog(Path dir, String base) {
        this.dir = dir;
        this.base = base;
    }

    /** A data file, parsed, with its relative URLs made absolute; null when there is no such file. */
    JsonObject file(String name) {
        if (name.contains("..")) {
            return null;
        }
        return files.computeIfAbsent(name, n -> {
            Path path = dir.resolve(n);
            if (!Files.isRegularFile(path)) {
                return null;
            }
            try {
                return resolve(JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)))
                        .getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    JsonArray list(String file, String key) {
        return file(file).getAsJsonArray(key);
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> member : e.getAsJsonObject().entrySet()) {
                member.setValue(resolve(member.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolve(array.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("/data.tours.example/") || s.startsWith("/web.tours.example/")) {
                return new JsonPrimitive(base + s.substring(1));
            }
        }
        return e;
    }

    private JsonObject find(String file, String key, String idKey, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list(file, key)) {
            if (id.equalsIgnoreCase(Backend.str(e.getAsJsonObject(), idKey))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A product that can be booked (tourattractions). */
    JsonObject product(String id) {
        return find("tourattractions.json", "features", "id", id);
    }

    /** A place on the map (allattractions). */
    JsonObject place(String id) {
        return find("allattractions.json", "features", "id", id);
    }

    JsonObject stop(String id) {
        return find("stops.json", "features", "id", id);
    }

    JsonObject config(String type) {
        return find("AppConfiguration.json", "data", "type", type);
    }

    /** The password the app unzips audio guides with: the zippassword entry it is served. */
    String zipPassword() {
        return Backend.str(config("zippassword"), "message");
    }

    List<String> audioLanguages() {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : config("audio-language").getAsJsonArray("language")) {
            codes.add(Backend.str(e.getAsJsonObject(), "code"));
        }
        return codes;
    }

    JsonObject staticContent() {
        return file("staticcontent.json");
    }

    boolean passwordAllowed(String password) {
        return password != null && Pattern.compile(Backend.str(staticContent(), "passwordpolicy")).matcher(password).matches();
    }

    /** The currency if the stand-in has a rate for it, else GBP (the app's default). */
    String currency(String code) {
        return code != null && staticContent().getAsJsonObject("_rates").has(code.toUpperCase(Locale.ROOT))
                ? code.toUpperCase(Locale.ROOT) : "GBP";
    }

    /** A GBP amount in the given currency, two decimals. */
    String money(double gbp, String currency) {
        double rate = staticContent().getAsJsonObject("_rates").get(currency(currency)).getAsDouble();
        return String.format(Locale.ROOT, "%.2f", gbp * rate);
    }

    /** A GBP price as the app reads it: JSON text keyed by currency, e.g. {"GBP":"32.00","USD":"40.64"}. */
    private String prices(double gbp) {
        JsonObject o = new JsonObject();
        for (String code : staticContent().getAsJsonObject("_rates").keySet()) {
            o.addProperty(code, money(gbp, code));
        }
        return o.toString();
    }

    /** The language the app asked for, or EN (CommonParamsUtil sends EN, FR, IT or ES). */
    static String language(String code) {
        return code == null ? "EN" : code.toUpperCase(Locale.ROOT);
    }

    /** A text that may be given per language in the data: the asked language, else English. */
    static String text(JsonElement e, String language) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (isPerLanguage(e)) {
            JsonObject o = e.getAsJsonObject();
            return (o.has(language) ? o.get(language) : o.get("EN")).getAsString();
        }
        return e.getAsString();
    }

    private static boolean isPerLanguage(JsonElement e) {
        if (!e.isJsonObject() || e.getAsJsonObject().size() == 0) {
            return false;
        }
        for (String key : e.getAsJsonObject().keySet()) {
            if (!LANGUAGE_KEY.matcher(key).matches()) {
                return false;
            }
        }
        return true;
    }

    /** The title of a product or place in the asked language. */
    String title(String id, String language) {
        JsonObject item = product(id) != null ? product(id) : place(id);
        return item == null ? id : text(item.get("title"), language);
    }

    /**
     * A data item as the app reads it: bookkeeping left out, texts in the asked language, prices as JSON
     * text keyed by currency, audio texts and URLs as JSON text keyed by language.
     */
    JsonObject publicItem(JsonObject item, String language) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> member : item.entrySet()) {
            String key = member.getKey();
            JsonElement value = member.getValue();
            if (key.startsWith("_")) {
                continue;
            }
            if (PRICES.contains(key) && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                out.addProperty(key, prices(value.getAsDouble()));
            } else if (JSON_TEXT.contains(key) && value.isJsonObject()) {
                out.addProperty(key, value.toString());
            } else if (isPerLanguage(value)) {
                out.addProperty(key, text(value, language));
            } else {
                out.add(key, value.deepCopy());
            }
        }
        return out;
    }
}
