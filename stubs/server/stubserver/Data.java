/*
 * Test-side replacement of the app's backend: the data it serves. The cities, their filter options,
 * areas, blocks and metro lines come from the app's own src/main/assets files; communities, listings,
 * the banner and the rest come from stubs/server/seed.json. Listings that users publish join the
 * seed's listings. Searches filter, sort and count this data.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an in-memory store once, in the constructor: the city list, each city's area and filter
 * files, and the seed's communities and listings. Each seed listing gets its community's city and
 * a "time" set "days" days before now, which later drives the newest-first order. search reads its
 * parameters through p, first and num, which treat absent, blank, "null" and "0" alike as no
 * condition. It keeps online listings that match city, community, area and block, lie within a
 * radius of the chosen metro stations (1.5 km unless "distance" is given), or, with no place
 * filter, within 3 km of the lat/lng point, and pass price, room, rent type, source and fitment
 * checks. A "roomnum" of 5 or more matches every listing with at least 5 rooms. The results are
 * sorted by distance when there is a point, else newest first, and page cuts one page from them;
 * property and community reshape records, turning option ids into names from the filter files and
 * adding a named metro station within 2 km.
 */
class Data {
    final JSONArray cities;
    final Map<String, JSONObject> areaFiles = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> filterFiles = new LinkedHashMap<String, JSONObject>();
    final JSONObject seed;
    final Map<Integer, JSONObject> communities = new LinkedHashMap<Integer, JSONObject>();
    /** Listings by id: the seed's, then those users publish (which also carry "owner" and "data"). */
    final Map<String, JSONObject> listings = new LinkedHashMap<String, JSONObject>();

    Data() throws IOException {
        cities = read("src/main/assets/city_list.json").getJSONArray("cities");
        for (int i = 0; i < cities.size(); i++) {
            String id = cities.getJSONObject(i).getString("id");
            areaFiles.put(id, read("src/main/assets/area_" + id + ".json"));
            filterFiles.put(id, read("src/main/assets/filter_" + id + ".json"));
        }
        seed = read("stubs/server/seed.json");
        for (Object o : seed.getJSONArray("communities")) {
            JSONObject c = (JSONObject) o;
            communities.put(c.getInteger("id"), c);
        }
        for (Object o : seed.getJSONArray("listings")) {
            JSONObject l = (JSONObject) o;
            l.put("city", communities.get(l.getInteger("comm")).getString("city"));
            l.put("time", System.currentTimeMillis() / 1000 - l.getIntValue("days") * 86400L);
            listings.put(l.getString("id"), l);
        }
    }

    private static JSONObject read(String path) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    // ---- places

    JSONObject city(String id) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.getJSONObject(i).getString("id").equals(id)) return cities.getJSONObject(i);
        }
        return null;
    }

    static double cityLat(JSONObject city) {
        return Double.parseDouble(city.getJSONObject("gmap_info").getJSONArray("center").getString(1));
    }

    static double cityLng(JSONObject city) {
        return Double.parseDouble(city.getJSONObject("gmap_info").getJSONArray("center").getString(0));
    }

    JSONObject area(String cityId, String areaId) {
        JSONObject f = areaFiles.get(cityId);
        if (f == null) return null;
        for (Object o : f.getJSONArray("areas")) {
            if (((JSONObject) o).getString("id").equals(areaId)) return (JSONObject) o;
        }
        return null;
    }

    JSONObject block(String cityId, String areaId, String blockId) {
        JSONObject a = area(cityId, areaId);
        if (a == null) return null;
        for (Object o : a.getJSONArray("blocks")) {
            if (((JSONObject) o).getString("id").equals(blockId)) return (JSONObject) o;
        }
        return null;
    }

    /** The metro lines of a city. */
    List<JSONObject> metros(String cityId) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        JSONObject f = areaFiles.get(cityId);
        if (f != null) for (Object o : f.getJSONArray("metros")) ret.add((JSONObject) o);
        return ret;
    }

    /** Distance in km between two points in degrees. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double kmTo(JSONObject c, double lat, double lng) {
        return km(c.getDoubleValue("lat"), c.getDoubleValue("lng"), lat, lng);
    }

    static double kmTo(JSONObject c, JSONObject station) {
        return kmTo(c, Double.parseDouble(station.getString("lat")), Double.parseDouble(station.getString("lng")));
    }

    // ---- listings

    JSONObject comm(JSONObject listing) {
        return communities.get(listing.getInteger("comm"));
    }

    /** A listing shows in searches when it comes from the seed or is published and not offline. */
    static boolean online(JSONObject l) {
        String s = l.getString("show_status");
        return s == null || "1".equals(s) || "2".equals(s);
    }

    /**
     * The listings that pass the search parameters, sorted by distance from the given point when
     * there is one, else newest first. "0", "" and "null" mean no condition.
     */
    List<JSONObject> search(Map<String, String> p) {
        String city = first(p, "cityid", "city_id");
        String comm = first(p, "comm_id", "commid");
        String areaId = p(p, "area_id"), blockId = p(p, "block_id");
        String station = p(p, "metro_station_id"), line = p(p, "metro_id");
        final double lat = num(p(p, "lat")), lng = num(p(p, "lng"));
        final boolean hasPoint = lat != 0 && lng != 0;
        double distance = num(p(p, "distance"));
        int min = (int) num(p(p, "min_price")), max = (int) num(p(p, "max_price"));
        int rooms = (int) num(p(p, "roomnum"));
        String renttype = p(p, "renttype"), from = p(p, "from"), fitment = p(p, "fitment");

        if ("0".equals(p.get("cityid")) || "0".equals(p.get("city_id"))) return new ArrayList<JSONObject>(); // a city not served
        List<JSONObject> stations = new ArrayList<JSONObject>();
        if (!station.isEmpty() || !line.isEmpty()) {
            for (JSONObject m : metros(city)) {
                for (Object o : m.getJSONArray("metro_stations")) {
                    JSONObject s = (JSONObject) o;
                    if (station.isEmpty() ? line.equals(m.getString("id")) || line.equals(m.getString("name"))
                            : station.equals(s.getString("id"))) stations.add(s);
                }
            }
        }
        boolean byPlace = !comm.isEmpty() || !areaId.isEmpty() || !blockId.isEmpty() || !station.isEmpty() || !line.isEmpty();

        List<JSONObject> ret = new ArrayList<JSONObject>();
        for (JSONObject l : listings.values()) {
            JSONObject c = comm(l);
            if (!online(l)) continue;
            if (!city.isEmpty() && !city.equals(l.getString("city"))) continue;
            if (!comm.isEmpty() && !comm.equals(c.getString("id"))) continue;
            if (!areaId.isEmpty() && !areaId.equals(c.getString("area"))) continue;
            if (!blockId.isEmpty() && !blockId.equals(c.getString("block"))) continue;
            if (!station.isEmpty() || !line.isEmpty()) {
                boolean near = false;
                for (JSONObject s : stations) near |= kmTo(c, s) <= (distance > 0 ? distance : 1.5);
                if (!near) continue;
            }
            if (!byPlace && hasPoint && kmTo(c, lat, lng) > (distance > 0 ? distance : 3)) continue;
            int price = l.getIntValue("price");
            if (min > 0 && price < min) continue;
            if (max > 0 && price > max) continue;
            int r = l.getJSONArray("room").getIntValue(0);
            if (rooms > 0 && (rooms >= 5 ? r < 5 : r != rooms)) continue;
            if (!renttype.isEmpty() && !renttype.equals(l.getString("renttype"))) continue;
            if (!from.isEmpty() && !from.equals(l.getString("from"))) continue;
            if (!fitment.isEmpty() && !fitment.equals(l.getString("fitment"))) continue;
            ret.add(l);
        }
        if (hasPoint) {
            ret.sort(Comparator.comparingDouble(l -> kmTo(comm(l), lat, lng)));
        } else {
            ret.sort(Comparator.comparingLong((JSONObject l) -> -l.getLongValue("time")).thenComparing(l -> l.getString("id")));
        }
        return ret;
    }

    /** One page of a list: offset/limit when an offset is given, else page/page_size. */
    static <T> List<T> page(List<T> all, Map<String, String> p, int defaultSize) {
        int size = (int) num(first(p, "limit", "page_size"));
        if (size <= 0) size = defaultSize;
        int from;
        if (!p(p, "offset").isEmpty()) {
            from = (int) num(p(p, "offset"));
        } else {
            from = (Math.max(1, (int) num(p(p, "page"))) - 1) * size;
        }
        if (from >= all.size()) return new ArrayList<T>();
        return new ArrayList<T>(all.subList(Math.max(0, from), Math.min(all.size(), from + size)));
    }

    /** The name of a filter option of a city ("fitment", "toward", "renttype", "housetype", "deployment"). */
    String option(String city, String kind, String id) {
        JSONArray list = filterFiles.containsKey(city) ? filterFiles.get(city).getJSONArray(kind) : null;
        if (list != null) {
            for (Object o : list) if (((JSONObject) o).getString("id").equals(id)) return ((JSONObject) o).getString("name");
        }
        return "";
    }

    /** A listing in the shape the app's Property and its list adapters read. */
    JSONObject property(JSONObject l, Map<String, String> p) {
        JSONObject c = comm(l);
        String city = l.getString("city");
        JSONArray room = l.getJSONArray("room");
        JSONObject o = new JSONObject(true);
        o.put("id", l.getString("id"));
        o.put("type", l.getIntValue("from"));
        o.put("from", l.getString("from"));
        o.put("title", l.getString("title"));
        o.put("price", l.getString("price"));
        o.put("roomnum", room.getInteger(0));
        o.put("hallnum", room.getInteger(1));
        o.put("toiletnum", room.getInteger(2));
        o.put("area_num", l.getString("area_num"));
        o.put("floor", l.getString("floor"));
        o.put("totalfloor", l.getString("totalfloor"));
        o.put("fitment", option(city, "fitment", l.getString("fitment")));
        o.put("fitment_id", l.getString("fitment"));
        o.put("toward", option(city, "toward", l.getString("toward")));
        o.put("renttype", option(city, "renttype", l.getString("renttype")));
        o.put("renttype_id", l.getString("renttype"));
        o.put("housetype", option(city, "housetype", l.getString("housetype")));
        List<String> deploy = new ArrayList<String>();
        for (Object d : l.getJSONArray("deploy")) deploy.add(option(city, "deployment", (String) d));
        o.put("deployment", deploy);
        List<String> photos = photos(l);
        o.put("photo", photos.isEmpty() ? "" : photos.get(0));
        o.put("photos", photos);
        JSONArray images = new JSONArray();
        for (String u : photos) images.add(new JSONObject().fluentPut("url", u));
        o.put("images", images);
        JSONObject inProp = new JSONObject(true);
        inProp.put("id", c.getString("id"));
        inProp.put("name", c.getString("name"));
        inProp.put("address", c.getString("address"));
        inProp.put("lat", c.getDouble("lat"));
        inProp.put("lng", c.getDouble("lng"));
        o.put("community", inProp);
        o.put("address", c.getString("address"));
        o.put("city", new JSONObject(true).fluentPut("id", city).fluentPut("name", city(city).getString("name")));
        JSONObject a = area(city, c.getString("area")), b = block(city, c.getString("area"), c.getString("block"));
        o.put("area", new JSONObject(true).fluentPut("id", Integer.parseInt(a.getString("id"))).fluentPut("name", a.getString("name")));
        o.put("block", new JSONObject(true).fluentPut("id", Integer.parseInt(b.getString("id"))).fluentPut("name", b.getString("name")));
        o.put("landlord", new JSONObject(true).fluentPut("name", l.getString("contact")).fluentPut("mobile", l.getString("mobile")));
        o.put("contact", l.getString("contact"));
        o.put("mobile", l.getString("mobile"));
        o.put("description", l.containsKey("description") ? l.getString("description")
                : l.getString("title") + "，" + a.getString("name") + b.getString("name") + "，" + c.getString("name") + "。");
        o.put("isauction", l.getIntValue("isauction"));
        o.put("online", "1");
        o.put("post_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(l.getLongValue("time") * 1000)));
        JSONObject near = nearestStation(c, city, p == null ? "" : p(p, "metro_station_id"));
        if (near != null) o.put("metro_distance", near);
        if (p != null && num(p(p, "lat")) != 0 && num(p(p, "lng")) != 0) {
            o.put("distance", String.valueOf(Math.round(1000 * kmTo(c, num(p(p, "lat")), num(p(p, "lng"))))));
        }
        return o;
    }

    /** {name, distance in metres} of the given station, or of the nearest station within 2 km. */
    private JSONObject nearestStation(JSONObject c, String city, String stationId) {
        JSONObject best = null;
        double bestKm = 2;
        for (JSONObject m : metros(city)) {
            for (Object o : m.getJSONArray("metro_stations")) {
                JSONObject s = (JSONObject) o;
                double d = kmTo(c, s);
                if (stationId.equals(s.getString("id"))) return station(s, d);
                if (d <= bestKm) {
                    best = s;
                    bestKm = d;
                }
            }
        }
        return best == null ? null : station(best, bestKm);
    }

    private static JSONObject station(JSONObject s, double km) {
        return new JSONObject(true).fluentPut("name", s.getString("name")).fluentPut("distance", String.valueOf(Math.round(km * 1000)));
    }

    static List<String> photos(JSONObject l) {
        List<String> ret = new ArrayList<String>();
        if (l.containsKey("photo_urls")) {
            for (Object u : l.getJSONArray("photo_urls")) ret.add((String) u);
        } else {
            for (int i = 1; i <= l.getIntValue("photos"); i++) ret.add("{origin}/img/prop/" + l.getString("id") + "_" + i + "_600x450.jpg");
        }
        return ret;
    }

    /** A community in the shape of the app's Community (searchInMap's parser and community.get). */
    JSONObject community(JSONObject c, int props) {
        String city = c.getString("city");
        JSONObject o = new JSONObject(true);
        o.put("id", c.getInteger("id"));
        o.put("name", c.getString("name"));
        o.put("address", c.getString("address"));
        o.put("city", new JSONObject(true).fluentPut("id", city).fluentPut("name", city(city).getString("name")));
        JSONObject a = area(city, c.getString("area")), b = block(city, c.getString("area"), c.getString("block"));
        o.put("area", a == null ? "" : new JSONObject(true).fluentPut("id", Integer.parseInt(a.getString("id"))).fluentPut("name", a.getString("name")));
        o.put("block", b == null ? "" : new JSONObject(true).fluentPut("id", Integer.parseInt(b.getString("id"))).fluentPut("name", b.getString("name")));
        o.put("housetype", c.getString("housetype"));
        o.put("lat", c.getDouble("lat"));
        o.put("lng", c.getDouble("lng"));
        List<String> photos = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) photos.add("{origin}/img/comm/" + c.getString("id") + "_" + i + "_600x450.jpg");
        o.put("photo", photos.get(0));
        o.put("photos", photos);
        o.put("props", props);
        for (String k : new String[] {"completion", "parking", "intro", "facilities", "sideother", "commtraffic"}) o.put(k, c.getString(k));
        return o;
    }

    /** Listing counts per community id among the given listings. */
    static Map<Integer, Integer> countByComm(List<JSONObject> ls) {
        Map<Integer, Integer> ret = new LinkedHashMap<Integer, Integer>();
        for (JSONObject l : ls) ret.merge(l.getInteger("comm"), 1, Integer::sum);
        return ret;
    }

    /** The city's price ranges that hold at least one of the given listings, as {id, lower, upper}. */
    JSONArray priceRanges(String city, List<JSONObject> ls) {
        JSONArray ret = new JSONArray();
        JSONObject f = filterFiles.get(city);
        if (f == null) return ret;
        for (Object o : f.getJSONArray("price")) {
            JSONObject r = (JSONObject) o;
            int lower = r.getIntValue("lower"), upper = r.getIntValue("upper");
            for (JSONObject l : ls) {
                int price = l.getIntValue("price");
                if (price >= lower && (upper <= 0 || price <= upper)) {
                    ret.add(r);
                    break;
                }
            }
        }
        return ret;
    }

    // ---- parameters

    /** A parameter, "" when absent, empty, "null" or "0". */
    static String p(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() || "null".equals(v) || "0".equals(v.trim()) ? "" : v.trim();
    }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (!p(p, k).isEmpty()) return p(p, k);
        return "";
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
