/*
 * Part of the backend stand-in (see Backend): the data host (URLs.phpLiveApiDomain) and the directions service
 * (URLs.googleDirectionUrl). Feeds answer the items changed after the `date` the app sends, each with the
 * status A (added), U (updated) or D (deleted) the parsers apply; next buses are computed from the timetable
 * in routes.json and the time of day; nearby places are filtered by keyword and distance; audio guides are
 * zips protected with the zippassword the configuration serves; images are placeholders drawn on request.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import static standin.backend.Backend.json;
import static standin.backend.Backend.obj;
import static standin.backend.Backend.str;

final class DataHost {

    private static final double EARTH_RADIUS_M = 6371000;
    /** How far from the caller nearbyplaces.php looks. */
    private static final double NEARBY_RADIUS_M = 20000;

    private final Store store;
    private final Catalog catalog;
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    DataHost(Store store, Catalog catalog) {
        this.store = store;
        this.catalog = catalog;
    }

    Backend.Resp handle(Backend.Req r) {
        String path = r.path.substring("/data.tours.example/".length());
        switch (path.toLowerCase(Locale.ROOT)) {
            case "tourattractions.php": return feed(r, "tourattractions.json", "features", true);
            case "allattractions.php": return feed(r, "allattractions.json", "features", true);
            case "allstops.php": return feed(r, "stops.json", "features", false);
            case "allaudioguides.php": return feed(r, "audioguides.json", "audioguide", false);
            case "allroute.php": return feed(r, "routes.json", "routes", false);
            case "walkingroutes.php": return feed(r, "walkingroutes.json", "routes", false);
            case "homepageguide.php": return feed(r, "homeguide.json", "guidelist", false);
            case "pushnotificationlist.php": return notifications(r);
            case "buses.php": return buses(r);
            case "nearbyplaces.php": return nearby(r);
            case "registerdevice.php": return registerDevice(r);
            case "appupgrade.json": return json(catalog.file("AppUpgrade.json"));
            case "appconfiguration.json": return json(catalog.file("AppConfiguration.json"));
            default: break;
        }
        if (path.startsWith("route/")) {
            JsonObject route = catalog.file(path);
            return route == null ? null : json(route);
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            return new Backend.Resp(200, "image/png", made.computeIfAbsent(path, p -> image(p.substring(4, p.length() - 4))));
        } else if (path.startsWith("audio/") && path.endsWith(".zip")) {
            String[] parts = path.split("/");
            byte[] zip = parts.length == 3 ? zip(parts[1].toUpperCase(Locale.ROOT), parts[2].substring(0, parts[2].length() - 4)) : null;
            return zip == null ? null : new Backend.Resp(200, "application/zip", zip);
        } else if (path.startsWith("video/") && isVideo(catalog.base + "data.tours.example/" + path)) {
            return new Backend.Resp(200, "video/mp4", mp4());
        }
        return null;
    }

    // ---------------------------------------------------------------- feeds

    private static LocalDate day(JsonObject item, String key) {
        LocalDateTime t = Backend.parseTime(str(item, key));
        return t == null ? null : t.toLocalDate();
    }

    /**
     * What the app must do with an item, given the date of its last sync (null: it has nothing yet): A for
     * items added since, U for items it has that changed since, D for items it has that were deleted since;
     * null when the app is already up to date with the item.
     */
    static String status(LocalDate since, LocalDate added, LocalDate updated, LocalDate deleted) {
        boolean known = since != null && !added.isAfter(since);
        if (deleted != null) {
            return known && deleted.isAfter(since) ? "D" : null;
        }
        if (!known) {
            return "A";
        }
        return updated != null && updated.isAfter(since) ? "U" : null;
    }

    private Backend.Resp feed(Backend.Req r, String file, String key, boolean flagReview) {
        LocalDateTime sinceTime = Backend.parseTime(r.q("date"));
        LocalDate since = sinceTime == null ? null : sinceTime.toLocalDate();
        String language = Catalog.language(r.q("language"));
        LocalDate latest = LocalDate.of(2015, 1, 1);
        JsonArray items = new JsonArray();
        for (JsonElement e : catalog.list(file, key)) {
            JsonObject item = e.getAsJsonObject();
            LocalDate added = day(item, "_added");
            LocalDate updated = day(item, "_updated");
            LocalDate deleted = day(item, "_deleted");
            for (LocalDate d : new LocalDate[]{added, updated, deleted}) {
                if (d != null && d.isAfter(latest)) {
                    latest = d;
                }
            }
            String status = status(since, added, updated, deleted);
            if (status == null) {
                continue;
            }
            JsonObject out = catalog.publicItem(item, language);
            if (file.equals("tourattractions.json")) {
                addAudioGuide(out);
            }
            out.addProperty("status", status);
            items.add(out);
        }
        JsonObject res = new JsonObject();
        if (flagReview) {
            res.addProperty("flagreview", "1");
        }
        res.addProperty("lastupdateddate", latest.format(Backend.DAY));
        res.add(key, items);
        return json(res);
    }

    /** A tour with an audio trigger group gets its guide: one zip URL per audio language, and its size. */
    private void addAudioGuide(JsonObject tour) {
        String id = str(tour, "id");
        if (Backend.empty(str(tour, "audiotriggergroup"))) {
            tour.addProperty("audiourl", "");
            tour.addProperty("audiosize", "");
            return;
        }
        JsonObject urls = new JsonObject();
        for (String language : catalog.audioLanguages()) {
            urls.addProperty(language, catalog.base + "data.tours.example/audio/" + language + "/" + id + ".zip");
        }
        tour.addProperty("audiourl", urls.toString());
        tour.addProperty("audiosize", ((zip("EN", id).length + 1023) / 1024) + " KB");
    }

    private Backend.Resp notifications(Backend.Req r) {
        LocalDateTime since = Backend.parseTime(r.q("lastupdateddate"));
        if (since == null) {
            since = LocalDateTime.now().minusMonths(3);
        }
        String user = r.q("userid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalog.list("notifications.json", "notifications")) {
            JsonObject n = e.getAsJsonObject();
            LocalDateTime at = store.started.minusMinutes(n.get("_minutesAgo").getAsLong()).withNano(0);
            String forUser = str(n, "_userid");
            if (at.isAfter(since) && (forUser == null || forUser.equals(user))) {
                JsonObject out = catalog.publicItem(n, Catalog.language(r.q("language")));
                out.addProperty("datetime", at.format(Backend.DATETIME));
                list.add(out);
            }
        }
        list.sort((a, b) -> str(b, "datetime").compareTo(str(a, "datetime")));
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return json(obj("lastupdateddate", list.isEmpty() ? since.withNano(0).format(Backend.DATETIME) : str(list.get(0), "datetime"),
                "notifications", array));
    }

    private Backend.Resp registerDevice(Backend.Req r) {
        JsonObject in = r.json();
        String token = str(in, "deviceToken");
        if (Backend.empty(token)) {
            return json(UserApi.error("RD400", "No device token given."));
        }
        JsonObject saved = in.deepCopy();
        saved.addProperty("registered", LocalDateTime.now().format(Backend.DATETIME));
        store.devices.put(token, saved);
        return json(UserApi.success("Device registered."));
    }

    // ---------------------------------------------------------------- buses

    /** The route file's points as [lat, lng] (the files hold [lng, lat]). */
    private List<double[]> line(String file) {
        List<double[]> points = new ArrayList<>();
        for (JsonElement e : catalog.file("route/" + file).getAsJsonArray("coordinates")) {
            JsonArray p = e.getAsJsonArray();
            points.add(new double[]{p.get(1).getAsDouble(), p.get(0).getAsDouble()});
        }
        return points;
    }

    private static double[] along(List<double[]> line) {
        double[] at = new double[line.size()];
        for (int i = 1; i < line.size(); i++) {
            at[i] = at[i - 1] + distance(line.get(i - 1), line.get(i));
        }
        return at;
    }

    /** The point at a distance along the line. */
    private static double[] pointAt(List<double[]> line, double[] at, double metres) {
        for (int i = 1; i < line.size(); i++) {
            if (metres <= at[i]) {
                double f = at[i] == at[i - 1] ? 0 : (metres - at[i - 1]) / (at[i] - at[i - 1]);
                double[] a = line.get(i - 1);
                double[] b = line.get(i);
                return new double[]{a[0] + f * (b[0] - a[0]), a[1] + f * (b[1] - a[1])};
            }
        }
        return line.get(line.size() - 1);
    }

    /**
     * The next two buses of each route serving the stop (its type names the routes, as the map reads it):
     * buses leave the first stop every `_every` minutes from `_first` to `_last` and take `_loop` minutes for
     * the round; a bus on its round now also gets its position. "Now" is the clock's time of day, or the
     * hoho.backendTime setting (HH:mm) that a test may set.
     */
    private Backend.Resp buses(Backend.Req r) {
        JsonObject stop = catalog.stop(r.q("stopid"));
        if (stop == null) {
            return json(obj("message", "Unknown stop."));
        }
        String types = str(stop, "type").toLowerCase(Locale.ROOT);
        JsonArray coordinates = stop.getAsJsonArray("coordinates");
        double[] stopAt = {coordinates.get(0).getAsDouble(), coordinates.get(1).getAsDouble()};
        String setting = System.getProperty("hoho.backendTime");
        int now = (setting == null || setting.isEmpty() ? LocalTime.now() : LocalTime.parse(setting)).toSecondOfDay();
        JsonArray results = new JsonArray();
        String firstBus = null;
        for (JsonElement e : catalog.list("routes.json", "routes")) {
            JsonObject route = e.getAsJsonObject();
            String busType = str(route, "bustype");
            // The filter's own rows (interchange stops, all routes, all stops) run no buses.
            if (!route.has("_loop") || !types.contains(busType.toLowerCase(Locale.ROOT))) {
                continue;
            }
            List<double[]> line = line(str(route, "file"));
            double[] at = along(line);
            int nearest = 0;
            for (int i = 1; i < line.size(); i++) {
                if (distance(line.get(i), stopAt) < distance(line.get(nearest), stopAt)) {
                    nearest = i;
                }
            }
            int loop = route.get("_loop").getAsInt() * 60;
            int every = route.get("_every").getAsInt() * 60;
            int first = LocalTime.parse(str(route, "_first")).toSecondOfDay();
            int last = LocalTime.parse(str(route, "_last")).toSecondOfDay();
            int offset = (int) Math.round(loop / 60.0 * at[nearest] / at[at.length - 1]) * 60;
            int fleet = (loop + every - 1) / every + 1;
            String name = str(route, "name");
            if (firstBus == null || first + offset < LocalTime.parse(firstBus).toSecondOfDay()) {
                firstBus = LocalTime.ofSecondOfDay(first + offset).toString();
            }
            int found = 0;
            for (int k = 0, leaves = first; leaves <= last && found < 2; k++, leaves += every) {
                int arrives = leaves + offset;
                if (arrives < now) {
                    continue;
                }
                found++;
                int minutes = (arrives - now + 59) / 60;
                String vehicle = str(route, "_fleet") + "-" + (k % fleet + 1);
                String time = LocalTime.ofSecondOfDay(arrives % 86400).toString();
                JsonObject bus = obj("id", vehicle, "type", name + ": " + (minutes == 0 ? "due" : minutes + " min") + " (" + time + ")",
                        "time", time, "status", leaves <= now ? "running" : "scheduled", "message", "",
                        "vehicleNumber", vehicle, "label", name, "busType", busType,
                        "displayMsg", name + " bus " + vehicle + " at " + str(stop, "title") + " " + time);
                if (leaves <= now && now <= leaves + loop) {
                    double[] position = pointAt(line, at, at[at.length - 1] * (now - leaves) / loop);
                    bus.addProperty("latitude", String.format(Locale.ROOT, "%.5f", position[0]));
                    bus.addProperty("longitude", String.format(Locale.ROOT, "%.5f", position[1]));
                }
                results.add(bus);
            }
        }
        if (results.size() == 0) {
            return json(obj("message", firstBus == null ? "No bus serves this stop."
                    : "No more buses today. The first bus is due at " + firstBus + "."));
        }
        return json(obj("results", results));
    }

    // ---------------------------------------------------------------- places and directions

    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double[] latLng(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Places whose name or kind holds every word of the keyword, within reach, nearest first. */
    private Backend.Resp nearby(Backend.Req r) {
        double[] here = latLng(r.q("latitude"), r.q("longitude"));
        String keyword = r.q("keyword") == null ? "" : r.q("keyword").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : here == null ? new JsonArray() : catalog.list("places.json", "places")) {
            JsonObject place = e.getAsJsonObject();
            String words = (str(place, "title") + " " + str(place, "tags")).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : keyword.split("\\s+")) {
                matches &= words.contains(word);
            }
            double metres = distance(here, new double[]{place.get("lat").getAsDouble(), place.get("long").getAsDouble()});
            if (matches && metres <= NEARBY_RADIUS_M) {
                JsonObject copy = place.deepCopy();
                copy.addProperty("_metres", metres);
                found.add(copy);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("_metres").getAsDouble(), b.get("_metres").getAsDouble()));
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            results.add(obj("index", String.valueOf(results.size() + 1), "title", str(place, "title"),
                    "lat", str(place, "lat"), "long", str(place, "long")));
        }
        return json(obj("results", results));
    }

    /**
     * One route from origin to destination in the Directions API shape DirectionsJSONParser reads: walking
     * goes along the parallel first and then the meridian, driving the other way round; each leg of the L is
     * a step with an encoded polyline, a distance and a duration (1.3 m/s on foot, 6 m/s by car).
     */
    Backend.Resp directions(Backend.Req r) {
        String[] origin = r.q("origin") == null ? new String[0] : r.q("origin").split(",");
        String[] destination = r.q("destination") == null ? new String[0] : r.q("destination").split(",");
        // Only an origin and destination given as plain "lat,lng" pairs are read here, and any
        // other form, such as an address or a place name, gives INVALID_REQUEST with no routes.
        // The Directions API also accepts addresses and place names.
        double[] from = origin.length == 2 ? latLng(origin[0], origin[1]) : null;
        double[] to = destination.length == 2 ? latLng(destination[0], destination[1]) : null;
        if (from == null || to == null) {
            return json(obj("routes", new JsonArray(), "status", "INVALID_REQUEST"));
        }
        // With no mode, or any mode but driving (bicycling and transit included), this stub plans
        // a walk. The Directions API defaults to driving when no mode is given and plans bicycling
        // and transit as modes of their own.
        boolean driving = "driving".equalsIgnoreCase(r.q("mode"));
        double speed = driving ? 6 : 1.3;
        double[] corner = driving ? new double[]{to[0], from[1]} : new double[]{from[0], to[1]};
        JsonArray steps = new JsonArray();
        List<double[]> all = new ArrayList<>();
        double metres = 0;
        for (double[][] leg : new double[][][]{{from, corner}, {corner, to}}) {
            double length = distance(leg[0], leg[1]);
            if (length < 1 && (leg[1] != to || steps.size() > 0)) {
                continue; // no turn needed (kept only when origin and destination are the same place)
            }
            List<double[]> points = new ArrayList<>();
            int n = Math.max(2, (int) Math.ceil(length / 50) + 1);
            for (int i = 0; i < n; i++) {
                double f = (double) i / (n - 1);
                points.add(new double[]{leg[0][0] + f * (leg[1][0] - leg[0][0]), leg[0][1] + f * (leg[1][1] - leg[0][1])});
            }
            all.addAll(points);
            metres += length;
            String heading = leg[1][0] != leg[0][0] ? (leg[1][0] > leg[0][0] ? "north" : "south")
                    : (leg[1][1] >= leg[0][1] ? "east" : "west");
            steps.add(obj("distance", amount(length, "m"), "duration", amount(length / speed, "s"),
                    "start_location", place(leg[0]), "end_location", place(leg[1]),
                    "html_instructions", (steps.size() == 0 ? "Head " : "Turn and go ") + heading + " for " + Math.round(length) + " m",
                    "travel_mode", driving ? "DRIVING" : "WALKING", "polyline", obj("points", encode(points))));
        }
        JsonObject leg = obj("distance", amount(metres, "m"), "duration", amount(metres / speed, "s"),
                "start_location", place(from), "end_location", place(to),
                "start_address", r.q("origin"), "end_address", r.q("destination"), "steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = obj("summary", driving ? "By car" : "On foot",
                "bounds", obj("northeast", place(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}),
                        "southwest", place(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])})),
                "legs", legs, "overview_polyline", obj("points", encode(all)), "warnings", new JsonArray(),
                "copyrights", "Directions stand-in");
        JsonArray routes = new JsonArray();
        routes.add(route);
        return json(obj("routes", routes, "status", "OK"));
    }

    private static JsonObject amount(double value, String unit) {
        long rounded = Math.round(value);
        String text = unit.equals("m") ? (rounded >= 1000 ? String.format(Locale.ROOT, "%.1f km", rounded / 1000.0) : rounded + " m")
                : Math.max(1, (rounded + 59) / 60) + " mins";
        return obj("text", text, "value", rounded);
    }

    private static JsonObject place(double[] p) {
        return obj("lat", p[0], "lng", p[1]);
    }

    /** Google's encoded polyline format (what DirectionsJSONParser.decodePoly reads). */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- media

    /**
     * The audio guide of a tour in a language: every audio file of its trigger group and its own intro, as
     * small MP3 placeholders, zipped with zip4j and the configured password (DownloadHelper unzips it into
     * files/hoho/<language>/<tourId>, where MediaFileHelper looks for the files by these names).
     */
    private byte[] zip(String language, String tourId) {
        JsonObject tour = catalog.product(tourId);
        String group = str(tour, "audiotriggergroup");
        if (Backend.empty(group) || !catalog.audioLanguages().contains(language)) {
            return null;
        }
        return made.computeIfAbsent("audio/" + language + "/" + tourId, key -> {
            Map<String, String> files = new LinkedHashMap<>();
            if (!Backend.empty(str(tour, "audiofile"))) {
                files.put(str(tour, "audiofile"), Catalog.text(tour.get("audiotext"), language));
            }
            for (JsonElement e : catalog.list("audioguides.json", "audioguide")) {
                JsonObject guide = e.getAsJsonObject();
                if (group.equals(str(guide, "audiotriggergroup")) && !guide.has("_deleted")) {
                    files.put(str(guide, "audiofile"), Catalog.text(guide.get("audiotext"), language));
                }
            }
            try {
                File temp = File.createTempFile("audioguide", ".zip");
                temp.delete();
                ZipFile zip = new ZipFile(temp);
                for (Map.Entry<String, String> file : files.entrySet()) {
                    byte[] mp3 = mp3(file.getValue());
                    CRC32 crc = new CRC32();
                    crc.update(mp3);
                    ZipParameters parameters = new ZipParameters();
                    parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    parameters.setPassword(catalog.zipPassword());
                    parameters.setSourceExternalStream(true);
                    parameters.setFileNameInZip(file.getKey());
                    parameters.setSourceFileCRC((int) crc.getValue());
                    zip.addStream(new ByteArrayInputStream(mp3), parameters);
                }
                byte[] bytes = Files.readAllBytes(temp.toPath());
                temp.delete();
                return bytes;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ZipException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A few silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) and an ID3v1 tag titled with the text. */
    private static byte[] mp3(String title) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int frame = 0; frame < 8; frame++) {
            byte[] bytes = new byte[417];
            bytes[0] = (byte) 0xFF;
            bytes[1] = (byte) 0xFB;
            bytes[2] = (byte) 0x90;
            bytes[3] = (byte) 0x64;
            out.write(bytes, 0, bytes.length);
        }
        byte[] tag = new byte[128];
        System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, tag, 0, 3);
        byte[] text = title.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(text, 0, tag, 3, Math.min(30, text.length));
        tag[127] = (byte) 101;
        out.write(tag, 0, tag.length);
        return out.toByteArray();
    }

    private boolean isVideo(String url) {
        for (JsonElement e : catalog.list("audioguides.json", "audioguide")) {
            if (url.equals(str(e.getAsJsonObject(), "videourl"))) {
                return true;
            }
        }
        return false;
    }

    /** An MP4 placeholder: the file-type box alone. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, 0, 24}, 0, 4);
        byte[] box = "ftypisom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1);
        out.write(box, 0, box.length);
        return out.toByteArray();
    }

    /**
     * A placeholder image named after its file: one solid shape (a round pin for route pins, else a box) in a
     * colour of its own (red and blue for the lines), with the name written on it.
     */
    private static byte[] image(String name) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int w = 160;
        int h = 100;
        if (name.startsWith("pin_")) {
            w = 44;
            h = 44;
        } else if (name.startsWith("bus_")) {
            w = 56;
            h = 40;
        } else if (name.startsWith("key_")) {
            w = 120;
            h = 28;
        } else if (name.startsWith("icon_")) {
            w = 96;
            h = 96;
        }
        float hue = name.contains("red") ? 0f : name.contains("blue") ? 0.6f : (name.hashCode() & 0xff) / 256f;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue, 0.65f, 0.75f));
        if (name.startsWith("pin_")) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        String label = name.replace('_', ' ');
        g.setColor(Color.WHITE);
        int size = h / 3;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        while (size > 6 && g.getFontMetrics().stringWidth(label) > w - 4) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
        }
        g.drawString(label, (w - g.getFontMetrics().stringWidth(label)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 2);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
