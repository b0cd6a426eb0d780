/*
 * Test-side replacement of the app's backend: the signed method calls (dispatched on the method
 * name, such as "community.autocomplete") and the Retrofit services (/mobile/2.0/prop/search,
 * /recommend/rent/...), each answered in the shape that the app's code reads. It keeps what users
 * send: accounts and their tokens, favourites, published listings, messages to landlords, feedback.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Data.first;
import static stubserver.Data.num;
import static stubserver.Data.p;

/**
 * Keeps every piece of user-made state in memory for the life of the instance: users keyed by
 * username, tokens, favourites, messages, feedback and logs. Each entry point (call, propSearch,
 * recommendRent, messagesFor, knownToken, tokenUid) is synchronized on this instance, so one
 * request at a time reads or changes these collections through them.
 */
class Api {
    private final Data data;
    /**
     * Keyed by the trimmed username. It is filled from the seed first and grows by signup; a later
     * seed user with the same name replaces an earlier one.
     */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /**
     * Maps each token to a uid. Every signin adds a fresh token and nothing here removes one, so a
     * user can hold several valid tokens at once.
     */
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();
    /** Per user id: "id:type" keys of the favourites, oldest first. */
    private final Map<String, List<String>> favorites = new LinkedHashMap<String, List<String>>();
    /**
     * Kept in send order. A message's id is its position plus one, so ids run 1, 2, 3 and are
     * never reused, since nothing here removes a message.
     */
    private final List<JSONObject> messages = new ArrayList<JSONObject>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<Object> logs = new ArrayList<Object>();
    /**
     * Ids for newly submitted listings start here, and each new listing (not each edit) takes the
     * next one: 900001, then 900002.
     */
    private int nextId = 900001;

    Api(Data data) {
        this.data = data;
        // Assumes the seed has a "users" array of objects that each carry a "username".
        for (Object o : data.seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            users.put(u.getString("username"), u);
        }
    }

    /**
     * Ordered JSONObject (the true flag), so "status" comes first and the other keys follow in
     * argument order. kv alternates key and value, e.g. ok("uid", "2001") gives
     * {"status":"ok","uid":"2001"}. An odd count would index past the array's end.
     */
    static String ok(Object... kv) {
        JSONObject o = new JSONObject(true);
        o.put("status", "ok");
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o.toJSONString();
    }

    /** status "error" with errorMessage, a JSON array string of {msg}. */
    static String error(String... msgs) {
        // errorMessage is a string holding a JSON array, not a nested array: error("a", "b") gives
        // errorMessage "[{\"msg\":\"a\"},{\"msg\":\"b\"}]". Several validation failures are sent
        // together this way.
        JSONArray a = new JSONArray();
        for (String m : msgs) a.add(new JSONObject().fluentPut("msg", m));
        return new JSONObject(true).fluentPut("status", "error").fluentPut("errorMessage", a.toJSONString()).toJSONString();
    }

    /**
     * Dispatch runs in three stages. The first switch answers methods that need no login, then
     * feedback.* and log.upload are handled. Only after that do prop., city. and sms. methods
     * require a valid token. Because of this order, prop.getConfig, prop.getIllegalReason,
     * city.personalOpenCities and sms.sendMsgToLandlord are answered without login, even though
     * they share those prefixes.
     */
    synchronized String call(String method, Map<String, String> p) {
        switch (method) {
            case "community.autocomplete": return autocomplete(p);
            case "community.get": return communityGet(p);
            case "community.search":
            case "community.searchMapByLngLat":
            case "community.searchMapByMetro":
            case "community.searchMapByArea": return communitySearch(method, p);
            case "community.filterRange": return filterRange(p);
            case "region.getNumbers": return regionNumbers(p);
            case "property.searchByLngLat":
            case "property.searchByMetro":
            case "property.searchByArea":
            case "property.searchByComm": return properties(data.search(p), p, 10);
            case "recommend.getProperty": return recommend(p);
            case "location.getCity": return locationCity(p);
            case "auth.signup": return signup(p);
            case "auth.signin": return signin(p);
            case "favorite.add":
            case "favorite.remove":
            case "favorite.getList": return favorite(method, p);
            case "prop.getConfig": return config(p);
            case "city.personalOpenCities": return openCities();
            case "sms.sendMsgToLandlord": return sendMessage(p);
            // Returns the seed object as it stands, with nothing computed.
            case "admin.getMessage": return ok("update", data.seed.getJSONObject("update"));
            case "friend.getFriend": return ok("result", data.seed.getJSONObject("friends"));
            case "banner.get": return banner(p);
            case "prop.getIllegalReason": return illegalReason(p);
            default:
        }
        // Any method name starting with "feedback." is stored as feedback, whatever its suffix.
        if (method.startsWith("feedback.")) return addFeedback(p);
        if (method.equals("log.upload")) {
            // Expects "logs" to be a JSON array string; each of its elements is appended to logs.
            logs.addAll(JSONArray.parseArray(p.get("logs")));
            return ok();
        }
        if (method.startsWith("prop.") || method.startsWith("city.") || method.startsWith("sms.")) {
            String uid = uid(p);
            // Reached when the token is unknown or the userid sent with it belongs to someone
            // else.
            if (uid == null) return error("登录已失效，请重新登录");
            switch (method) {
                case "prop.submit": return submit(uid, p);
                case "prop.getList": return myListings(uid, p);
                case "prop.getFreeList": return freeList(uid);
                case "prop.delete":
                case "prop.offline":
                case "prop.pkgFreeOpen":
                case "city.personalPkgs":
                case "sms.getLandlordMsg": return onOwnListing(method, uid, p);
                default:
            }
        }
        // Unknown names end here. So do unknown prop., city. or sms. methods that came with a
        // valid token.
        return error("未知接口 " + method);
    }

    // ---- search

    private String properties(List<JSONObject> all, Map<String, String> p, int size) {
        // total counts every match, while properties holds only the page chosen by Data.page with
        // the given size. Each entry is rendered by data.property with the request parameters.
        JSONArray props = new JSONArray();
        for (JSONObject l : Data.page(all, p, size)) props.add(data.property(l, p));
        return ok("total", all.size(), "properties", props);
    }

    private String autocomplete(Map<String, String> p) {
        // City and keyword each accept two parameter names, so clients that use either spelling
        // are served.
        String city = first(p, "cityid", "city_id"), kw = first(p, "kw", "keyword");
        int limit = (int) num(first(p, "page_size", "limit"));
        // A missing, zero or negative limit falls back to 10.
        if (limit <= 0) limit = 10;
        JSONArray comms = new JSONArray(), areas = new JSONArray(), metro = new JSONArray();
        // An empty keyword gives three empty arrays.
        if (!kw.isEmpty()) {
            // Counts the city's listings per community, used as each suggested community's "props"
            // value.
            Map<Integer, Integer> counts = Data.countByComm(data.search(params("cityid", city)));
            for (JSONObject c : data.communities.values()) {
                // Communities are capped while collecting, by checking comms.size() < limit; areas
                // and metro are collected in full and cut afterwards by limit(). Matching is a
                // case-sensitive substring test on the name or the address.
                if (comms.size() < limit && c.getString("city").equals(city) && (c.getString("name").contains(kw) || c.getString("address").contains(kw))) {
                    comms.add(new JSONObject(true).fluentPut("id", c.getString("id")).fluentPut("name", c.getString("name"))
                            .fluentPut("address", c.getString("address")).fluentPut("lat", c.getString("lat")).fluentPut("lng", c.getString("lng"))
                            .fluentPut("props", counts.getOrDefault(c.getInteger("id"), 0)).fluentPut("flag", "0"));
                }
            }
            JSONObject file = data.areaFiles.get(city);
            if (file != null) {
                for (Object o : file.getJSONArray("areas")) {
                    JSONObject a = (JSONObject) o;
                    // A matching area gives an entry with no block, so block_id is "" and
                    // block_name is "不限". Blocks are still checked when their area matched, so an
                    // area and its blocks can both appear.
                    if (a.getString("name").contains(kw)) areas.add(place(a, a, null));
                    for (Object ob : a.getJSONArray("blocks")) {
                        JSONObject b = (JSONObject) ob;
                        if (b.getString("name").contains(kw)) areas.add(place(a, b, b));
                    }
                }
            }
            for (JSONObject m : data.metros(city)) {
                for (Object o : m.getJSONArray("metro_stations")) {
                    JSONObject s = (JSONObject) o;
                    // A station matches on its own name or on its line's name, so a keyword that
                    // names a line lists every station of that line.
                    if (s.getString("name").contains(kw) || m.getString("name").contains(kw)) {
                        metro.add(new JSONObject(true).fluentPut("id", s.getString("id")).fluentPut("name", s.getString("name"))
                                .fluentPut("line", m.getString("name")).fluentPut("metro_id", m.getString("id"))
                                .fluentPut("lat", s.getString("lat")).fluentPut("lng", s.getString("lng")));
                    }
                }
            }
        }
        return ok("communities", comms, "area", limit(areas, limit), "metro", limit(metro, limit));
    }

    /**
     * Ids and names come from area and, when present, block; coordinates come from at. A null
     * block stands for the whole area.
     */
    private static JSONObject place(JSONObject area, JSONObject at, JSONObject block) {
        return new JSONObject(true).fluentPut("area_id", area.getString("id")).fluentPut("area_name", area.getString("name"))
                .fluentPut("block_id", block == null ? "" : block.getString("id")).fluentPut("block_name", block == null ? "不限" : block.getString("name"))
                .fluentPut("lat", at.getString("lat")).fluentPut("lng", at.getString("lng"));
    }

    private static JSONArray limit(JSONArray a, int n) {
        // Copies the sublist into a new array rather than returning a view of a. The original is
        // returned when it already fits within n.
        return a.size() <= n ? a : new JSONArray(new ArrayList<Object>(a.subList(0, n)));
    }

    /**
     * Builds an ordered map from alternating key/value pairs. It is used to run data.search with a
     * narrower filter than the request's own parameters.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private String communityGet(Map<String, String> p) {
        // The id is read through num and cast to int, because communities are keyed by Integer.
        JSONObject c = data.communities.get((int) num(p(p, "id")));
        if (c == null) return error("小区不存在");
        // props is the number of listings whose community is this one.
        int props = data.search(params("comm_id", c.getString("id"))).size();
        return ok("community", data.community(c, props));
    }

    /**
     * community.search finds communities by keyword and/or area and block; the searchMap* methods
     * give the communities holding listings that pass the filters, nearest the point first.
     */
    private String communitySearch(String method, Map<String, String> p) {
        String kw = first(p, "kw", "keyword");
        // The search uses every request parameter, so communities are counted only by listings
        // that pass all filters.
        List<JSONObject> found = data.search(p);
        Map<Integer, Integer> counts = Data.countByComm(found);
        List<JSONObject> comms = new ArrayList<JSONObject>();
        if (method.equals("community.search")) {
            String city = first(p, "cityid", "city_id"), area = p(p, "area_id"), block = p(p, "block_id");
            for (JSONObject c : data.communities.values()) {
                // Each empty filter matches any community. With a keyword, communities match by
                // name or address even when they hold no listing; without one, only communities
                // with at least one matching listing are kept.
                if ((city.isEmpty() || city.equals(c.getString("city"))) && (area.isEmpty() || area.equals(c.getString("area")))
                        && (block.isEmpty() || block.equals(c.getString("block")))
                        && (kw.isEmpty() ? counts.containsKey(c.getInteger("id")) : c.getString("name").contains(kw) || c.getString("address").contains(kw))) {
                    comms.add(c);
                }
            }
        } else {
            // The searchMap* methods list exactly the communities present in counts, in that map's
            // iteration order.
            for (Integer id : counts.keySet()) comms.add(data.communities.get(id));
        }
        final double lat = num(p(p, "lat")), lng = num(p(p, "lng"));
        // Sorted by distance only when both lat and lng are non-zero; otherwise the order above is
        // kept.
        if (lat != 0 && lng != 0) comms.sort(Comparator.comparingDouble(c -> Data.kmTo(c, lat, lng)));
        JSONArray ret = new JSONArray();
        // Pages at 100. A keyword match with no matching listing shows 0 props.
        for (JSONObject c : Data.page(comms, p, 100)) ret.add(data.community(c, counts.getOrDefault(c.getInteger("id"), 0)));
        return ok("total", comms.size(), "communities", ret);
    }

    private String filterRange(Map<String, String> p) {
        // Price ranges are built from the listings of this city and community; the community id
        // may be sent as commid or comm_id.
        List<JSONObject> ls = data.search(params("cityid", p(p, "cityid"), "comm_id", first(p, "commid", "comm_id")));
        JSONArray ret = new JSONArray();
        for (Object o : data.priceRanges(p(p, "cityid"), ls)) {
            JSONObject r = (JSONObject) o;
            // Renames the range keys id, lower and upper to price_id, min_price and max_price.
            ret.add(new JSONObject(true).fluentPut("price_id", r.getString("id")).fluentPut("min_price", r.getString("lower")).fluentPut("max_price", r.getString("upper")));
        }
        return ok("price", ret);
    }

    /** Listing counts of the areas, blocks or communities whose point lies in the box. */
    private String regionNumbers(Map<String, String> p) {
        // type defaults to "area". Any value other than "community" or "block" also takes the area
        // path and answers under "areas".
        String city = p(p, "cityid"), type = p.get("type") == null ? "area" : p.get("type");
        double maxLat = num(p(p, "maxlat")), minLat = num(p(p, "minlat")), maxLng = num(p(p, "maxlng")), minLng = num(p(p, "minlng"));
        int limit = (int) num(p(p, "limit"));
        if (limit <= 0) limit = 100;
        // Works on a copy so the caller's map keeps its values, and lat and lng are not passed on
        // to data.search, leaving the box alone to select by position.
        Map<String, String> filter = new LinkedHashMap<String, String>(p);
        filter.remove("lat");
        filter.remove("lng");
        List<JSONObject> found = data.search(filter);
        JSONArray ret = new JSONArray();
        if (type.equals("community")) {
            for (Map.Entry<Integer, Integer> e : Data.countByComm(found).entrySet()) {
                JSONObject c = data.communities.get(e.getKey());
                // Takes communities in countByComm order until limit of them lie inside the box.
                if (ret.size() < limit && in(c.getDoubleValue("lat"), c.getDoubleValue("lng"), maxLat, minLat, maxLng, minLng)) {
                    ret.add(new JSONObject(true).fluentPut("community_id", c.getString("id")).fluentPut("community_name", c.getString("name"))
                            .fluentPut("lat", c.getDouble("lat")).fluentPut("lng", c.getDouble("lng")).fluentPut("numbers", e.getValue()));
                }
            }
            return ok("communities", ret);
        }
        JSONObject file = data.areaFiles.get(city);
        if (file != null) {
            for (Object o : file.getJSONArray("areas")) {
                JSONObject a = (JSONObject) o;
                // For "block" the loop walks each area's blocks. For areas it wraps the area in a
                // one-element array, so the same loop body serves both.
                for (Object ob : type.equals("block") ? a.getJSONArray("blocks") : new JSONArray().fluentAdd(a)) {
                    JSONObject r = (JSONObject) ob;
                    // Skips a region once limit is reached or when its point, stored as strings
                    // and read through num, lies outside the box.
                    if (ret.size() >= limit || !in(num(r.getString("lat")), num(r.getString("lng")), maxLat, minLat, maxLng, minLng)) continue;
                    int n = 0;
                    // Counts by scanning every found listing for each region, so the cost is
                    // regions times listings.
                    for (JSONObject l : found) {
                        JSONObject c = data.comm(l);
                        if (type.equals("block") ? r.getString("id").equals(c.getString("block")) : r.getString("id").equals(c.getString("area"))) n++;
                    }
                    String key = type.equals("block") ? "block" : "area";
                    ret.add(new JSONObject(true).fluentPut(key + "_id", r.getString("id")).fluentPut(key + "_name", r.getString("name"))
                            .fluentPut("lat", r.getString("lat")).fluentPut("lng", r.getString("lng")).fluentPut("numbers", n));
                }
            }
        }
        return ok(type.equals("block") ? "blocks" : "areas", ret);
    }

    /**
     * Bounds are inclusive, e.g. lat 30.0 with minLat 30.0 is inside. There is no wrap-around, so
     * a box crossing the 180° meridian matches nothing.
     */
    private static boolean in(double lat, double lng, double maxLat, double minLat, double maxLng, double minLng) {
        return lat <= maxLat && lat >= minLat && lng <= maxLng && lng >= minLng;
    }

    /** Listings with photos in the city, nearest the given point first, else promoted first. */
    private String recommend(Map<String, String> p) {
        List<JSONObject> ls = new ArrayList<JSONObject>();
        // Passes lat and lng on as sent (possibly null), with a fixed distance of "10000".
        for (JSONObject l : data.search(params("cityid", first(p, "cityid", "city_id"), "lat", p.get("lat"), "lng", p.get("lng"), "distance", "10000"))) {
            if (!Data.photos(l).isEmpty()) ls.add(l);
        }
        // With no lat, sorts by isauction descending. List.sort is stable, so listings with equal
        // values keep the search order. With a lat, the order from data.search is kept.
        if (num(p(p, "lat")) == 0) ls.sort(Comparator.comparingInt(l -> -l.getIntValue("isauction")));
        return properties(ls, p, 10);
    }

    private String locationCity(Map<String, String> p) {
        double lat = num(p(p, "lat")), lng = num(p(p, "lng"));
        JSONObject best = null;
        // Starts at 200 km, so only a city strictly nearer than that can be chosen; the nearest
        // such city wins.
        double bestKm = 200;
        for (int i = 0; i < data.cities.size(); i++) {
            JSONObject c = data.cities.getJSONObject(i);
            double d = Data.km(lat, lng, Data.cityLat(c), Data.cityLng(c));
            if (d < bestKm) {
                best = c;
                bestKm = d;
            }
        }
        // A point farther than 200 km from every city centre lies in no served city: id "0".
        JSONObject city = new JSONObject(true).fluentPut("id", best == null ? "0" : best.getString("id"))
                .fluentPut("name", best == null ? "" : best.getString("name"));
        return ok("city", city);
    }

    private String banner(Map<String, String> p) {
        // "small" gives 480x120; any other size, or none, gives 720x180.
        boolean small = "small".equals(p.get("size"));
        int w = small ? 480 : 720, h = small ? 120 : 180;
        JSONObject seedBanner = data.seed.getJSONObject("banner");
        JSONObject banner = new JSONObject(true).fluentPut("visible", seedBanner.getInteger("visible"))
                .fluentPut("hiddenHour", seedBanner.getInteger("hiddenHour")).fluentPut("width", w).fluentPut("height", h);
        JSONArray items = new JSONArray();
        for (Object o : seedBanner.getJSONArray("items")) {
            // Clones each item so that replacing its image does not alter the seed's item.
            JSONObject i = (JSONObject) ((JSONObject) o).clone();
            // The URL keeps the literal "{origin}" text. For example, image "a" at the large size
            // gives "{origin}/img/banner/a_720x180.png".
            i.put("image", new JSONObject().fluentPut("url", "{origin}/img/banner/" + i.getString("image") + "_" + w + "x" + h + ".png"));
            items.add(i);
        }
        banner.put("items", items);
        JSONObject welcome = (JSONObject) data.seed.getJSONObject("welcome").clone();
        // Each welcome item runs from one day before this request to 30 days after it, in epoch
        // seconds, so whenever it is fetched it is current.
        long now = System.currentTimeMillis() / 1000;
        JSONArray wItems = new JSONArray();
        for (Object o : welcome.getJSONArray("items")) {
            wItems.add(((JSONObject) ((JSONObject) o).clone()).fluentPut("begin", now - 86400).fluentPut("end", now + 30 * 86400));
        }
        welcome.put("items", wItems);
        return ok("results", new JSONObject(true).fluentPut("banner", banner).fluentPut("welcome", welcome));
    }

    private String config(Map<String, String> p) {
        JSONObject f = data.filterFiles.get(p(p, "cityid"));
        // Cities without a filter file are treated as not opened.
        if (f == null) return error("该城市未开通");
        JSONObject o = new JSONObject(true).fluentPut("status", "ok");
        // Copies the file's top-level keys after "status"; a "status" key inside the file would
        // replace it.
        o.putAll(f);
        return o.toJSONString();
    }

    private String openCities() {
        JSONArray ret = new JSONArray();
        for (int i = 0; i < data.cities.size(); i++) {
            JSONObject c = data.cities.getJSONObject(i);
            ret.add(new JSONObject(true).fluentPut("cityid", c.getString("id")).fluentPut("cityname", c.getString("name")));
        }
        return ok("cities", ret);
    }

    // ---- Retrofit services

    /** GET /mobile/2.0/prop/search: {status, results: "<json string>"}. */
    synchronized String propSearch(Map<String, String> p) {
        // results is serialized to a string inside the response, so clients parse the JSON twice.
        List<JSONObject> all = data.search(p);
        JSONObject results = results(all, p, 10);
        String comm = first(p, "comm_id", "commid");
        if (!comm.isEmpty()) {
            String city = first(p, "city_id", "cityid");
            // community_price is added only when a community id is given; it is built from every
            // listing of that city and community, not only from those that passed the other
            // filters.
            results.put("community_price", data.priceRanges(city, data.search(params("city_id", city, "comm_id", comm))));
        }
        return ok("results", results.toJSONString());
    }

    private JSONObject results(List<JSONObject> all, Map<String, String> p, int size) {
        JSONArray props = new JSONArray();
        for (JSONObject l : Data.page(all, p, size)) props.add(data.property(l, p));
        // A listing counts toward today's total when its epoch-second "time" falls within the last
        // 86400 seconds.
        long dayAgo = System.currentTimeMillis() / 1000 - 86400;
        int today = 0;
        for (JSONObject l : all) if (l.getLongValue("time") > dayAgo) today++;
        // ad is a one-element array whose object carries only that day's count.
        return new JSONObject(true).fluentPut("total", all.size()).fluentPut("properties", props)
                .fluentPut("ad", new JSONArray().fluentAdd(new JSONObject().fluentPut("total", today)));
    }

    /**
     * GET /recommend/rent/...: "list/history" lists the city's newest listings (ad[0].total counts
     * those of the last day); "view/look" and "view/like" list the listings closest in price to the
     * given listing ("prop_id", "propid" or "id") in its area, else the city's newest.
     */
    synchronized String recommendRent(String path, Map<String, String> p) {
        JSONObject base = data.listings.get(first(p, "prop_id", "propid", "id"));
        String city = base != null ? base.getString("city") : first(p, "city_id", "cityid");
        List<JSONObject> ls = data.search(params("city_id", city));
        // "/history" uses the base listing only to choose the city. Any other path replaces the
        // list with same-area neighbours, which may be empty.
        if (base != null && !path.endsWith("/history")) {
            final int price = base.getIntValue("price");
            String area = data.comm(base).getString("area");
            List<JSONObject> near = new ArrayList<JSONObject>();
            // The base itself is excluded by identity. Area means the area of the listing's
            // community.
            for (JSONObject l : ls) if (l != base && area.equals(data.comm(l).getString("area"))) near.add(l);
            // Orders by distance from the base price. For base 3000, listings at 2800, 3500 and
            // 3100 sort as 3100 (100), 2800 (200), 3500 (500).
            near.sort(Comparator.comparingInt(l -> Math.abs(l.getIntValue("price") - price)));
            ls = near;
        }
        return ok("results", results(ls, p, 10));
    }

    // ---- accounts

    private String signup(Map<String, String> p) {
        // The username is trimmed; the password and email are kept as sent.
        String name = p.get("username") == null ? "" : p.get("username").trim(), pass = p.get("password"), email = p.get("email");
        List<String> errors = new ArrayList<String>();
        // Every check runs and all failures return together, e.g. a one-letter name and a
        // five-character password give two messages.
        if (name.length() < 2) errors.add("用户名至少2个字符");
        if (pass == null || pass.length() < 6) errors.add("密码至少6位");
        // An email is optional; a non-empty one must have a single @ and a dot after it.
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("邮箱格式不正确");
        if (users.containsKey(name)) errors.add("用户名已存在");
        if (!errors.isEmpty()) return error(errors.toArray(new String[0]));
        // The uid is 2000 plus the user count before insertion, so with three seeded users the
        // first signup gets "2003".
        JSONObject u = new JSONObject(true).fluentPut("uid", String.valueOf(2000 + users.size())).fluentPut("username", name)
                .fluentPut("password", pass).fluentPut("email", email);
        users.put(name, u);
        return ok("uid", u.getString("uid"));
    }

    private String signin(Map<String, String> p) {
        JSONObject u = users.get(p.get("username") == null ? "" : p.get("username").trim());
        // The password must match exactly. Unknown names and wrong passwords give the same
        // message.
        if (u == null || !u.getString("password").equals(p.get("password"))) return error("用户名或密码错误");
        // A random UUID with its dashes removed, giving 32 hexadecimal characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.getString("uid"));
        return ok("token", token, "uid", u.getString("uid"), "username", u.getString("username"));
    }

    /** The user id of a token this server gave, or null; a "userid" sent with it must match. */
    String uid(Map<String, String> p) {
        String uid = tokens.get(p.get("token"));
        String userid = p(p, "userid");
        // A missing or empty userid is accepted; a non-empty one must equal the token's uid.
        return uid == null || (!userid.isEmpty() && !userid.equals(uid)) ? null : uid;
    }

    private String favorite(String method, Map<String, String> p) {
        String uid = uid(p);
        if (uid == null) return error("登录已失效，请重新登录");
        // The user's list is created on first use, including by getList.
        List<String> list = favorites.computeIfAbsent(uid, k -> new ArrayList<String>());
        if (method.equals("favorite.getList")) {
            // Reverses a copy so the newest comes first while the stored list keeps oldest-first
            // order.
            List<String> newest = new ArrayList<String>(list);
            java.util.Collections.reverse(newest);
            JSONArray props = new JSONArray();
            for (String key : Data.page(newest, p, 50)) {
                // Splits only at the first colon into id and type.
                String[] idType = key.split(":", 2);
                JSONObject l = data.listings.get(idType[0]);
                // An online listing is rendered in full with null parameters. Anything else
                // becomes a stub with online "0", so a removed favourite still shows.
                props.add(l != null && Data.online(l) ? data.property(l, null)
                        : new JSONObject(true).fluentPut("id", idType[0]).fluentPut("type", (int) num(idType[1])).fluentPut("online", "0"));
            }
            // total counts all favourites, not just the page.
            return ok("total", list.size(), "properties", props);
        }
        // id and type are parallel comma-separated lists, e.g. id "11,12" with type "1,1". A
        // missing id becomes "", and splitting "" gives one empty element.
        String[] ids = (p.get("id") == null ? "" : p.get("id")).split(","), types = (p.get("type") == null ? "" : p.get("type")).split(",");
        // Rejects an empty first id or lists of different lengths.
        if (ids[0].isEmpty() || ids.length != types.length) return error("参数错误");
        for (int i = 0; i < ids.length; i++) {
            String key = ids[i].trim() + ":" + types[i].trim();
            // Removing first keeps keys unique, and a repeated add moves the key to the end as
            // newest. favorite.remove stops after this removal.
            list.remove(key);
            if (method.equals("favorite.add")) list.add(key);
        }
        return ok("total", list.size());
    }

    // ---- messages and feedback

    private String sendMessage(Map<String, String> p) {
        // Needs no login; the listing only has to exist and pass Data.online.
        JSONObject l = data.listings.get(p.get("propid"));
        List<String> errors = new ArrayList<String>();
        if (l == null || !Data.online(l)) errors.add("房源不存在或已下架");
        if (p(p, "content").isEmpty()) errors.add("请输入短信内容");
        // The phone must be 11 digits starting with 1.
        if (p.get("phone") == null || !p.get("phone").matches("1\\d{10}")) errors.add("请输入正确的手机号码");
        if (!errors.isEmpty()) return error(errors.toArray(new String[0]));
        // Stores both a local-time display string and epoch seconds; messagesFor filters on the
        // seconds.
        JSONObject m = new JSONObject(true).fluentPut("id", String.valueOf(messages.size() + 1)).fluentPut("propid", p.get("propid"))
                .fluentPut("phone", p.get("phone")).fluentPut("content", p.get("content"))
                .fluentPut("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .fluentPut("timestamp", System.currentTimeMillis() / 1000);
        messages.add(m);
        return ok("id", m.getString("id"));
    }

    /** Messages to the user's listings after the given epoch second, newest first (push pull). */
    synchronized List<JSONObject> messagesFor(String uid, long after) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        for (JSONObject m : messages) {
            JSONObject l = data.listings.get(m.getString("propid"));
            // after is exclusive. Inserting at index 0 reverses send order, so the result runs
            // newest first.
            if (l != null && uid.equals(l.getString("owner")) && m.getLongValue("timestamp") > after) ret.add(0, m);
        }
        return ret;
    }

    synchronized boolean knownToken(String token) {
        return tokens.containsKey(token);
    }

    synchronized String tokenUid(String token) {
        return tokens.get(token);
    }

    private String addFeedback(Map<String, String> p) {
        // The content may arrive under any of three parameter names.
        String content = first(p, "content", "text", "feedback");
        if (content.isEmpty()) return error("请输入反馈内容");
        feedback.add(new JSONObject(true).fluentPut("content", content).fluentPut("phone", p.get("phone")).fluentPut("email", p.get("email")));
        return ok();
    }

    // ---- listings that users publish

    private String submit(String uid, Map<String, String> p) {
        JSONObject d;
        try {
            // Treats a parse failure or a null result the same, as bad listing data.
            d = JSON.parseObject(p.get("data"));
        } catch (Exception e) {
            d = null;
        }
        if (d == null) return error("房源数据错误");
        String propid = p(p, "propid");
        // With a propid the call edits that listing, which must belong to the caller; without one
        // it creates a new listing.
        JSONObject old = propid.isEmpty() ? null : data.listings.get(propid);
        if (!propid.isEmpty() && (old == null || !uid.equals(old.getString("owner")))) return error("房源不存在");
        String city = d.getString("cityid");
        // String.valueOf accepts commid as a JSON number or a string alike.
        JSONObject comm = data.communities.get((int) num(String.valueOf(d.get("commid"))));
        List<String> errors = new ArrayList<String>();
        if (data.city(city) == null) errors.add("请选择城市");
        if (comm == null || !comm.getString("city").equals(city)) errors.add("请选择小区");
        if (num(String.valueOf(d.get("pricenum"))) <= 0) errors.add("请填写租金");
        if (num(String.valueOf(d.get("roomnum"))) <= 0) errors.add("请填写户型");
        if (d.getString("title") == null || d.getString("title").trim().isEmpty()) errors.add("请填写标题");
        if (!errors.isEmpty()) return error(errors.toArray(new String[0]));

        // An edit changes the stored listing object in place.
        JSONObject l = old != null ? old : new JSONObject(true);
        if (old == null) {
            propid = String.valueOf(nextId++);
            boolean firstInCity = true;
            // Stays true only if the user has no listing in this city yet, so only a user's first
            // listing per city gets allow_free "1".
            for (JSONObject o : data.listings.values()) firstInCity &= !(uid.equals(o.getString("owner")) && city.equals(o.getString("city")));
            l.put("id", propid);
            l.put("owner", uid);
            l.put("allow_free", firstInCity ? "1" : "0");
            l.put("products", new JSONArray());
            l.put("time", System.currentTimeMillis() / 1000);
        }
        // These fields are rewritten on every submit. id, owner, allow_free, products and time are
        // set only at creation.
        l.put("city", city);
        l.put("comm", comm.getInteger("id"));
        l.put("from", "2");
        l.put("title", d.getString("title"));
        l.put("description", d.getString("descrip"));
        l.put("price", (int) num(String.valueOf(d.get("pricenum"))));
        // room holds [rooms, halls, 0].
        l.put("room", new JSONArray().fluentAdd((int) num(String.valueOf(d.get("roomnum")))).fluentAdd((int) num(String.valueOf(d.get("hallnum")))).fluentAdd(0));
        l.put("area_num", d.getString("square"));
        l.put("floor", d.getString("floor"));
        l.put("totalfloor", d.getString("totalfloor"));
        for (String k : new String[] {"fitment", "toward", "renttype", "housetype"}) l.put(k, d.getString(k));
        l.put("deploy", d.getJSONArray("deploy") == null ? new JSONArray() : d.getJSONArray("deploy"));
        l.put("contact", d.getString("surname"));
        // The mobile number is published only when mobilepub is 1; otherwise it is blank.
        l.put("mobile", d.getIntValue("mobilepub") == 1 ? d.getString("mobile") : "");
        List<String> urls = new ArrayList<String>();
        JSONArray images = d.getJSONArray("images");
        if (images != null) {
            for (Object o : images) {
                JSONObject i = (JSONObject) o;
                String url = i.getString("url");
                // A URL starting with http is kept as it is; otherwise a dfs_image becomes an
                // "{origin}" path; an image with neither is dropped.
                if (url != null && url.startsWith("http")) urls.add(url);
                else if (i.getString("dfs_image") != null) urls.add("{origin}/img/dfs/" + i.getString("dfs_image") + ".jpg");
            }
        }
        l.put("photo_urls", urls);
        // Listings whose title or description holds a banned word are flagged (show_status "5").
        String text = d.getString("title") + " " + d.getString("descrip");
        boolean banned = false;
        for (Object w : data.seed.getJSONArray("banned_words")) banned |= text.contains((String) w);
        // A banned word gives "5". Otherwise a new or previously flagged listing becomes "1", and
        // any other existing status (such as "2" or "3") is kept.
        if (banned) l.put("show_status", "5");
        else if (old == null || "5".equals(old.getString("show_status"))) l.put("show_status", "1");
        // Fills in id and names on the submitted data, which is stored as "data" and later cloned
        // by publishData.
        d.put("propid", propid);
        d.put("cityname", data.city(city).getString("name"));
        d.put("commName", comm.getString("name"));
        l.put("data", d);
        data.listings.put(propid, l);
        return ok("propid", propid);
    }

    private List<JSONObject> own(String uid) {
        List<JSONObject> ret = new ArrayList<JSONObject>();
        // Linear scan over all listings.
        for (JSONObject l : data.listings.values()) if (uid.equals(l.getString("owner"))) ret.add(l);
        return ret;
    }

    /** The user's listing as PublishData, with its state. */
    private static JSONObject publishData(JSONObject l) {
        // Clones so that adding the status fields does not change the stored data.
        JSONObject d = (JSONObject) l.getJSONObject("data").clone();
        d.put("show_status", l.getString("show_status"));
        d.put("allow_free", l.getString("allow_free"));
        return d;
    }

    private String myListings(String uid, Map<String, String> p) {
        String city = p(p, "cityid");
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject l : own(uid)) if (city.isEmpty() || city.equals(l.getString("city"))) mine.add(l);
        // Sorts by show_status as a string, so "1" comes before "2", "3" and "5", then by newest
        // time first.
        mine.sort(Comparator.comparing((JSONObject l) -> l.getString("show_status")).thenComparingLong(l -> -l.getLongValue("time")));
        JSONArray rows = new JSONArray();
        for (JSONObject l : Data.page(mine, p, 10)) {
            // Each row pairs the listing's PublishData under "property" with its products list
            // under "prodcut".
            rows.add(new JSONObject(true).fluentPut("property", publishData(l)).fluentPut("prodcut", l.getJSONArray("products")));
        }
        return ok("total_rows", mine.size(), "data", rows);
    }

    private String freeList(String uid) {
        JSONArray ret = new JSONArray();
        for (JSONObject l : own(uid)) {
            // Lists the listings that may still use the free promotion and are in status "1".
            if ("1".equals(l.getString("allow_free")) && "1".equals(l.getString("show_status"))) {
                ret.add(new JSONObject(true).fluentPut("id", l.getString("id")).fluentPut("title", l.getString("title")));
            }
        }
        return ok("properties", ret);
    }

    private String onOwnListing(String method, String uid, Map<String, String> p) {
        JSONObject l = data.listings.get(p.get("propid"));
        if (l == null || !uid.equals(l.getString("owner"))) return error("房源不存在");
        switch (method) {
            case "prop.delete":
                // Removes the listing by its id.
                data.listings.remove(l.getString("id"));
                return ok();
            case "prop.offline":
                // Status "3" takes the listing offline.
                l.put("show_status", "3");
                return ok();
            case "prop.pkgFreeOpen":
                // The one free promotion: a published or expired listing allowed it is promoted for 7 days.
                if (!"1".equals(l.getString("allow_free")) || !("1".equals(l.getString("show_status")) || "3".equals(l.getString("show_status")))) {
                    return error("没有可用的免费推广");
                }
                l.put("show_status", "2");
                // Clearing allow_free means a listing can take the free promotion once.
                l.put("allow_free", "0");
                l.getJSONArray("products").add(new JSONObject(true).fluentPut("clicknum", 0).fluentPut("totalnum", 100)
                        .fluentPut("endtime", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 86400)));
                return ok();
            case "city.personalPkgs":
                // Flagged listings (status "5") cannot be promoted.
                if ("5".equals(l.getString("show_status"))) return error("违规房源不能推广");
                return ok("packages", data.seed.getJSONArray("packages"));
            default: // sms.getLandlordMsg
                List<JSONObject> ms = new ArrayList<JSONObject>();
                // messagesFor with 0 returns all of the user's messages, newest first; it runs on
                // the lock this thread already holds. Only those for this listing are kept.
                for (JSONObject m : messagesFor(uid, 0)) if (l.getString("id").equals(m.getString("propid"))) ms.add(m);
                // total counts all of the listing's messages; messages holds one page of 10.
                return ok("total", ms.size(), "messages", Data.page(ms, p, 10));
        }
    }

    private String illegalReason(Map<String, String> p) {
        JSONObject l = data.listings.get(first(p, "id", "propid"));
        // Needs no login. Only flagged listings have a reason, and the reason id is always "1".
        if (l == null || !"5".equals(l.getString("show_status"))) return error("该房源没有违规记录");
        return ok("reason_id", "1");
    }
}
