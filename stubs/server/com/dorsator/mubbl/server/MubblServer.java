/*
 * Stands in for the Mubbl REST server (the app's own server is gone): a small working server, in
 * memory, speaking the app's wire contract (users, events, members, media uploads, comments,
 * searches, activity feeds, settings, push registration). Under the same address, Outside.java
 * stands in for the outside services the app calls (Twitter and Instagram OAuth, Google's and
 * GeoNames' time-zone services).
 * Run it alone with `main(port)`; tests use start(port), requests, the state maps, and stop().
 */
package com.dorsator.mubbl.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * All model state lives in the public maps and list fields below, which are plain collections;
 * handle runs each Mubbl API request under this object's lock, so route and its helpers never
 * overlap with one another.
 */
public class MubblServer {
    /**
     * The port main binds when it is given no argument.
     */
    public static final int PORT = 18765;
    /**
     * One shared Jackson mapper; it parses JSON request bodies into maps and writes every JSON
     * reply.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    /** A request as the server received it: method, path, query and body fields, and the status it answered. */
    public static class Hit {
        /**
         * path is the raw path, so percent-escapes stay encoded.
         */
        public String method, path;
        /**
         * Query fields merged with body fields, as handle builds them.
         */
        public Map<String, Object> params;
        /**
         * Filled in only after routing, just before the reply is sent.
         */
        public int status;

        /**
         * Reads like "GET /events {page=2} -> 200".
         */
        public String toString() { return method + " " + path + " " + params + " -> " + status; }
    }

    /**
     * A user can be reached through several linked accounts; caller accepts any token in tokens,
     * which signIn fills from every account.
     */
    public static class User {
        public String id, name, firstName, lastName, email, modified, primary;
        /**
         * Each account map holds user_id, account_id, service_id, service, username and a Set of
         * tokens; userJson leaves that Set out.
         */
        public final List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
        public final Set<String> tokens = new LinkedHashSet<String>();
        /**
         * The settings route only updates keys already in this map, so these three keys are the
         * full set a user can have.
         */
        public final Map<String, Object> settings = map("send_notifications", true, "event_invitations", true, "event_alerts", true);
        /**
         * A set, so registering the same push id twice keeps one entry.
         */
        public final Set<String> pushIds = new LinkedHashSet<String>();
    }

    /**
     * start and end are kept as sent; time() reads them as UTC "yyyy-MM-dd'T'HH:mm:ss'Z'", and one
     * that does not parse counts as open-ended.
     */
    public static class Event {
        public String id, title, start, end, hashtag, access, locationName, owner;
        public double latitude, longitude;
        /**
         * Join order matters: the first four give member_thumbnail_1 to 4 in eventJson.
         */
        public final List<String> participants = new ArrayList<String>();
        /**
         * Each invite is a map of mubble_id, service_id and service; map equality keeps exact
         * duplicates out.
         */
        public final List<Map<String, Object>> invited = new ArrayList<Map<String, Object>>();
    }

    /**
     * A media item stays hidden from listings, single reads and file downloads until complete is
     * set by finish.
     */
    public static class Media {
        public String id, eventId, userId, type, content, created, fileType, locationId, place;
        /**
         * complete is false while image chunks are still arriving.
         */
        public boolean postFacebook, postTwitter, complete;
        public Double latitude, longitude;
        /**
         * fileSize 0 means the size was not given; chunkSize fixes the chunk index each upload
         * step must carry.
         */
        public int fileSize, chunkSize;
        /**
         * The bytes received so far, in chunk order.
         */
        public final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * Comments are kept oldest first; the comments route reverses them.
         */
        public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    }

    /** An activity: {id, type (created|joined|added|commented), model (event|media), model id, event id, user id, date}. */
    public final List<String[]> activities = new ArrayList<String[]>();
    /**
     * Synchronized because every pool thread appends here, including those serving the outside
     * routes, which run without the server lock.
     */
    public final List<Hit> requests = Collections.synchronizedList(new ArrayList<Hit>());
    /**
     * Keyed by id; insertion order is creation order, which the listings below rely on to put the
     * newest first.
     */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Event> events = new LinkedHashMap<String, Event>();
    public final Map<String, Media> media = new LinkedHashMap<String, Media>();
    /** Tokens the outside stand-ins handed out: token -> {service, service id, user name}. */
    final Map<String, String[]> identities = new LinkedHashMap<String, String[]>();
    /**
     * Handed this server so its routes can reach the shared state.
     */
    final Outside outside = new Outside(this);
    private final HttpServer mHttp;
    private final ExecutorService mThreads = Executors.newCachedThreadPool();
    /**
     * One counter for users, accounts, events, media, comments and activities, so an id is unique
     * across all of them.
     */
    private int mNextId = 1;
    /**
     * Rebuilt from the Host header on each API request and used for every absolute URL in replies.
     */
    private String mBase;

    public static void main(String[] args) throws IOException {
        // A non-numeric argument throws NumberFormatException before anything is bound.
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /**
     * The constructor already starts serving, so the returned server is live.
     */
    public static MubblServer start(int port) throws IOException {
        return new MubblServer(port);
    }

    private MubblServer(int port) throws IOException {
        // Bound to loopback only; a backlog of 0 leaves the queue length to the system default.
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every path reaches handle, which does its own routing.
        mHttp.createContext("/", ex -> handle(ex));
        // A cached pool, so concurrent requests each get a thread and wait only on the server
        // lock.
        mHttp.setExecutor(mThreads);
        mHttp.start();
    }

    public void stop() {
        // Closes at once without waiting for open exchanges; shutdownNow then interrupts the pool
        // threads.
        mHttp.stop(0);
        mThreads.shutdownNow();
    }

    // HTTP plumbing
    /////////////////////////////////////////////////////////////////

    static class Reply {
        /**
         * location, when set, goes out as a Location header; type as Content-Type.
         */
        int status;
        String type, location;
        byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /**
     * Reads the whole body, merges query and body fields, routes by first path segment, and always
     * records a Hit and answers, turning any exception into a 500.
     */
    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Hit hit = new Hit();
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            // Reads until read reports no more bytes; the body is buffered whole because route,
            // chunk and part need it as one array.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            // String.valueOf turns a missing header into "null", so the contains checks below
            // never see null.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            hit.method = ex.getRequestMethod();
            hit.path = ex.getRequestURI().getRawPath();
            // Query fields go in first, so a body field of the same name replaces them.
            hit.params = form(ex.getRequestURI().getRawQuery());
            // A JSON body must be an object; its values keep their JSON types, which is how the
            // invite route gets a nested map for "user".
            if (type.contains("json") && body.size() > 0) hit.params.putAll(JSON.readValue(body.toByteArray(), Map.class));
            else if (type.contains("urlencoded")) hit.params.putAll(form(body.toString("UTF-8")));
            // Leading slashes are stripped before splitting, so "/events/3" gives ["events","3"]
            // and "/" gives [""]; split drops trailing empty segments.
            String[] s = hit.path.replaceAll("^/+", "").split("/");
            // PATCH is routed as POST, so routes only ever test for POST.
            String m = hit.method.equals("PATCH") ? "POST" : hit.method;
            if (Arrays.asList("twitter", "instagram", "timezone", "geonames").contains(s[0])) {
                reply = outside.route(m, s, hit.params, ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                // The lock makes each API request see and leave the shared maps and mBase whole.
                synchronized (this) {
                    mBase = "http://" + ex.getRequestHeaders().getFirst("Host");
                    reply = route(m, s, hit.params, body.toByteArray(), type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception's text becomes the message of a standard error body.
            reply = error(500, String.valueOf(e));
        }
        hit.status = reply.status;
        // Recorded for every request, including failed ones and outside routes.
        requests.add(hit);
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpServer there is no body; otherwise the fixed length is sent.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** Query or form fields; a repeated name (or name[]) gives a list. */
    static Map<String, Object> form(String query) throws IOException {
        // Example: "a=1&a=2&b[]=x" gives {a:[1,2], b:"x"}; a single name[] stays a plain string,
        // and a null query gives an empty map.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.isEmpty()) continue;
            // A split limit of 2 keeps any "=" inside the value.
            String[] kv = pair.split("=", 2);
            // Every "[]" in the name is removed, so "ids[]" and "ids" collect into one list.
            String key = URLDecoder.decode(kv[0], "UTF-8").replace("[]", "");
            // A name without "=" maps to an empty string, which str then reads as absent.
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
            Object old = params.get(key);
            if (old == null) params.put(key, value);
            else if (old instanceof List) ((List<Object>) old).add(value);
            else params.put(key, new ArrayList<Object>(Arrays.asList(old, value)));
        }
        return params;
    }

    static Reply text(int status, String type, String body) {
        try {
            // Encodes the body as UTF-8; the checked exception can only come from an unknown
            // charset, so it is rethrown unchecked.
            return new Reply(status, type, body.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Reply json(int status, Object data) {
        try {
            // Every successful JSON reply is wrapped as {"data": ...}; null data gives
            // {"data":null}.
            return new Reply(status, "application/json", JSON.writeValueAsBytes(map("data", data)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Reply error(int status, String message) {
        try {
            // The message goes through Jackson so quotes and control characters are escaped inside
            // the JSON string.
            return text(status, "application/json", "{\"data\":null,\"message\":" + JSON.writeValueAsString(message) + "}");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        // Arguments alternate key, value; keys must be Strings, an odd count throws, and a
        // repeated key keeps its last value.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        // A list field counts as its first element; an empty list as absent.
        if (v instanceof List) v = ((List<?>) v).isEmpty() ? null : ((List<?>) v).get(0);
        // An empty value reads as null, so "title=" is treated as if title were not sent.
        return v == null || v.toString().isEmpty() ? null : v.toString();
    }

    static List<String> list(Map<String, Object> p, String key) {
        Object v = p.get(key);
        List<String> out = new ArrayList<String>();
        // Accepts a real list, a comma-separated string, or JSON-like text: "[1, 2]" splits to
        // "[1" and " 2]", which clean to "1" and "2".
        for (Object o : v instanceof List ? (List<?>) v : v == null ? Collections.emptyList() : Arrays.asList(v.toString().split(",")))
            if (!o.toString().replaceAll("[\\[\\]\" ]", "").isEmpty()) out.add(o.toString().replaceAll("[\\[\\]\" ]", ""));
        return out;
    }

    static Double dbl(Map<String, Object> p, String key) {
        String v = str(p, key);
        // Non-numeric text throws NumberFormatException, which handle answers with a 500.
        return v == null ? null : Double.valueOf(v);
    }

    static int num(Map<String, Object> p, String key, int otherwise) {
        String v = str(p, key);
        // Absent or empty gives otherwise; non-numeric text throws.
        return v == null ? otherwise : Integer.parseInt(v);
    }

    static Boolean bool(Map<String, Object> p, String key) {
        String v = str(p, key);
        // Any text other than "true", in any case, gives false, so "yes" turns a setting off.
        return v == null ? null : Boolean.valueOf(v);
    }

    static boolean is(String[] s, String... pattern) {
        // Segment counts must match exactly: ["users","5"] matches ("users","*") but not
        // ("users","*","activity").
        if (s.length != pattern.length) return false;
        for (int i = 0; i < s.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(s[i])) return false;
        return true;
    }

    /**
     * A fresh format per call, since SimpleDateFormat instances are not thread-safe.
     */
    static SimpleDateFormat dateFormat() {
        // The Z is a literal, so offsets are neither written nor read; the UTC zone set below
        // supplies the meaning.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String now() { return dateFormat().format(new Date()); }

    static long time(String date, long otherwise) {
        try {
            // SimpleDateFormat parsing is lenient here: trailing text after a valid date is
            // ignored.
            return date == null ? otherwise : dateFormat().parse(date).getTime();
        } catch (ParseException e) {
            // An unparsable date gives the caller's fallback, the same as a missing one.
            return otherwise;
        }
    }

    static boolean has(String text, String search) {
        // A null search matches everything, even null text; otherwise a case-insensitive substring
        // test, which null text fails.
        return search == null || (text != null && text.toLowerCase(Locale.US).contains(search.toLowerCase(Locale.US)));
    }

    /** One page of a collection: exactly the keys of CollectionResponse. */
    static Map<String, Object> page(List<?> all, Map<String, Object> p, int limit) {
        // Page and limit come from the request and are clamped to at least 1. Example: 45 items,
        // page 3, limit 20 gives from 40, items 40 to 44, total_pages 3; a page past the end gives
        // an empty item list.
        int page = Math.max(1, num(p, "page", 1));
        limit = Math.max(1, num(p, "limit", limit));
        int from = Math.min(all.size(), (page - 1) * limit);
        return map("total_items", all.size(), "items_per_page", limit, "current_page", page,
                "total_pages", (all.size() + limit - 1) / limit, "items", all.subList(from, Math.min(all.size(), from + limit)));
    }

    /**
     * Synchronized because it is also reached from code outside the request lock.
     */
    synchronized String id() { return Integer.toString(mNextId++); }

    // The Mubbl API
    /////////////////////////////////////////////////////////////////

    /** The caller, from the auth fields the app sends (query params, or body fields of POSTs). */
    User caller(Map<String, Object> p) {
        // Both user_id and a token issued to that user must match; anything else gives null, which
        // route answers with 401.
        User user = users.get(str(p, "user_id"));
        return user != null && user.tokens.contains(str(p, "access_token")) ? user : null;
    }

    /**
     * Order matters: public routes are tried first, then every later route requires a signed-in
     * caller, and fixed paths such as users/friends come before the users/{id} branch that would
     * read them as ids.
     */
    private Reply route(String m, String[] s, Map<String, Object> p, byte[] body, String type) throws IOException {
        User me = caller(p);
        boolean get = m.equals("GET"), post = m.equals("POST"), delete = m.equals("DELETE");
        // Works both for a new sign-in and for linking an account to the signed-in caller.
        if (is(s, "users") && post) return signIn(p, me);
        // Pictures are public; an unknown id falls through to the users branch and gets a 404 if
        // the caller is signed in.
        if (is(s, "users", "*", "picture") && users.containsKey(s[1])) return picture(s[1]);
        // Public share pages, served without sign-in.
        if (is(s, "events", "share", "*"))
            return events.containsKey(s[2]) ? text(200, "text/html", "<html><body><h1>" + events.get(s[2]).title + "</h1><p>"
                    + events.get(s[2]).hashtag + "</p></body></html>") : error(404, "No such event.");
        if (is(s, "media", "share", "*"))
            return media.containsKey(s[2]) ? text(200, "text/html", "<html><body><img src=\"" + fileUrl(media.get(s[2])) + "\"/><p>"
                    + media.get(s[2]).content + "</p></body></html>") : error(404, "No such media.");
        // The raw file, with a content type built from fileType, such as "image/jpeg"; incomplete
        // uploads give 404.
        if (is(s, "media", "*", "file"))
            return media.containsKey(s[1]) && media.get(s[1]).complete
                    ? new Reply(200, "image/" + media.get(s[1]).fileType, media.get(s[1]).data.toByteArray()) : error(404, "No such file.");
        // Needs no sign-in: the registration id is removed from every user.
        if (is(s, "notifications", "unregister") && post) {
            for (User user : users.values()) user.pushIds.remove(str(p, "registration_id"));
            return json(200, null);
        }
        // Every route below needs a signed-in caller.
        if (me == null) return error(401, "Sign in first.");

        if (is(s, "notifications", "register") && post) {
            // Adding the same id again changes nothing, as pushIds is a set.
            me.pushIds.add(str(p, "registration_id"));
            return json(200, null);
        }
        // Every user but the caller whose name or email contains the search; a missing search
        // lists them all.
        if (is(s, "users", "friends") && get) {
            List<Object> items = new ArrayList<Object>();
            for (User user : users.values())
                if (user != me && (has(user.name, str(p, "search")) || has(user.email, str(p, "search")))) items.add(userJson(user, me, null));
            return json(200, page(items, p, 20));
        }
        if (is(s, "users", "friends", "activity") && get) return json(200, page(feed(me, null, null), p, 20));
        // Any other path under /users names a user by id.
        if (s[0].equals("users") && s.length > 1) {
            User user = users.get(s[1]);
            if (user == null) return error(404, "No such user.");
            // Profiles and activity are readable by any signed-in user; the routes after the 403
            // check need the caller's own account.
            if (is(s, "users", "*") && get) return json(200, userJson(user, me, null));
            if (is(s, "users", "*", "activity") && get) return json(200, page(feed(me, user.id, null), p, 20));
            if (user != me) return error(403, "Not your account.");
            if (is(s, "users", "*") && post) {
                if (str(p, "first_name") != null) user.firstName = str(p, "first_name");
                if (str(p, "last_name") != null) user.lastName = str(p, "last_name");
                // An explicit name wins; otherwise a changed first or last name rebuilds it, e.g.
                // first_name=Ann with last name "user 4" gives "Ann user 4".
                if (str(p, "name") != null) user.name = str(p, "name");
                else if (str(p, "first_name") != null || str(p, "last_name") != null) user.name = (user.firstName + " " + user.lastName).trim();
                user.modified = now();
                return json(200, userJson(user, me, null));
            }
            if (is(s, "users", "*", "remove") && post) {
                remove(user);
                return json(200, null);
            }
            // Both GET and POST answer with the settings; only a POST changes them, and only for
            // keys already present.
            if (is(s, "users", "*", "settings")) {
                for (String key : user.settings.keySet()) if (post && bool(p, key) != null) user.settings.put(key, bool(p, key));
                return json(200, user.settings);
            }
        }
        if (is(s, "events") && get) return events(me, p);
        if (is(s, "events") && post) {
            // title, start and end must all be non-empty; the rest is optional.
            if (str(p, "title") == null || str(p, "start") == null || str(p, "end") == null)
                return error(400, "An event needs a title, a start and an end.");
            Event event = new Event();
            event.id = id();
            event.owner = me.id;
            // Public unless the request's access field says otherwise, since edit runs after this
            // default.
            event.access = "public";
            edit(event, p);
            // The creator joins at once, so it appears first in participants.
            event.participants.add(me.id);
            events.put(event.id, event);
            activity("created", "event", event.id, event.id, me.id);
            // 201 here, unlike the 200 of every other successful JSON route.
            return json(201, eventJson(event, me));
        }
        // Locations of all visible events, with search matched on the location name.
        if (is(s, "events", "locations") && get) {
            List<Object> items = new ArrayList<Object>();
            for (Event event : events.values())
                if (visible(event, me))
                    for (Map<String, Object> l : locations(event))
                        if (has((String) l.get("location_name"), str(p, "search")))
                            items.add(map("location_id", l.get("location_id"), "location_name", l.get("location_name"), "address", l.get("address"),
                                    "location", map("latitude", l.get("latitude"), "longitude", l.get("longitude"))));
            return json(200, items);
        }
        if (is(s, "events", "bounds") && get) {
            List<Object> items = new ArrayList<Object>();
            for (Event event : events.values())
                if (visible(event, me) && event.latitude <= dbl(p, "north") && event.latitude >= dbl(p, "south")
                        && (dbl(p, "west") <= dbl(p, "east") ? event.longitude >= dbl(p, "west") && event.longitude <= dbl(p, "east")
                        : event.longitude >= dbl(p, "west") || event.longitude <= dbl(p, "east")))
                    items.add(eventJson(event, me));
            return json(200, items);
        }
        // Any other path under /events names an event; a missing and an invisible event give the
        // same 400.
        if (s[0].equals("events") && s.length > 1) {
            Event event = events.get(s[1]);
            if (event == null || !visible(event, me)) return error(400, "This event no longer exists.");
            if (is(s, "events", "*") && get) return json(200, eventJson(event, me));
            if (is(s, "events", "*") && (post || delete)) {
                // Only the owner may edit or delete; deleteEvent also removes its media and
                // activities.
                if (!event.owner.equals(me.id)) return error(403, "Only the event's creator can change it.");
                if (post) edit(event, p);
                else deleteEvent(event);
                return json(200, post ? eventJson(event, me) : null);
            }
            if (is(s, "events", "*", "participants") && post) {
                // Joining twice succeeds without a second "joined" activity.
                if (!event.participants.contains(me.id)) {
                    event.participants.add(me.id);
                    activity("joined", "event", event.id, event.id, me.id);
                }
                return json(200, map("success", true));
            }
            if (is(s, "events", "*", "participants") && delete) {
                // Leaving records no activity and is allowed to the owner as well.
                event.participants.remove(me.id);
                return json(200, null);
            }
            if (is(s, "events", "*", "participants") && get) {
                List<Object> items = new ArrayList<Object>();
                // Participants first, in join order, then invitees who have not joined; the search
                // matches names only.
                for (String userId : event.participants)
                    if (has(users.get(userId).name, str(p, "search"))) items.add(userJson(users.get(userId), me, event));
                for (Map<String, Object> invite : event.invited) {
                    // Invites of people who are not Mubbl users have no matching user and are left
                    // out.
                    User user = users.get(invite.get("mubble_id"));
                    if (user != null && !event.participants.contains(user.id) && has(user.name, str(p, "search"))) items.add(userJson(user, me, event));
                }
                return json(200, page(items, p, 20));
            }
            if (is(s, "events", "*", "participants", "invite") && post) {
                // Needs a JSON body with a "user" object; form fields give no map here and end as
                // a 500.
                Map<String, Object> user = (Map<String, Object>) p.get("user");
                Map<String, Object> invite = map("mubble_id", user.get("mubble_id"), "service_id", user.get("service_id"), "service", user.get("service"));
                // Only participants may invite.
                if (!event.participants.contains(me.id)) return error(403, "Join the event first.");
                if (!event.invited.contains(invite)) event.invited.add(invite);
                return json(200, map("success", true));
            }
            if (is(s, "events", "*", "locations") && get) return json(200, page(locations(event), p, 20));
            if (is(s, "events", "*", "activity") && get) return json(200, page(feed(me, null, event.id), p, 20));
        }
        if (is(s, "media") && post) return upload(p, me);
        // The upload link plus the chunk index, as /media/upload/{id}/{index}; a non-numeric index
        // ends as a 500.
        if (is(s, "media", "upload", "*", "*") && post) return chunk(s[2], Integer.parseInt(s[3]), body, type, me);
        if (is(s, "media", "event", "*") && get) {
            Event event = events.get(s[2]);
            if (event == null || !visible(event, me)) return error(400, "This event no longer exists.");
            List<Object> items = new ArrayList<Object>();
            // Adding at the front lists newest first; pages hold 50 items.
            for (Media item : media.values()) if (item.complete && item.eventId.equals(event.id)) items.add(0, mediaJson(item));
            return json(200, page(items, p, 50));
        }
        if (s[0].equals("media") && s.length > 1) {
            Media item = media.get(s[1]);
            // Incomplete items and items of events the caller cannot see both give 404.
            if (item == null || !item.complete || !visible(events.get(item.eventId), me)) return error(404, "No such media.");
            if (is(s, "media", "*") && get) return json(200, mediaJson(item));
            if (is(s, "media", "*") && delete) {
                // The uploader or the event's owner may delete.
                if (!item.userId.equals(me.id) && !events.get(item.eventId).owner.equals(me.id)) return error(403, "Not your media.");
                deleteMedia(item);
                return json(200, null);
            }
            if (is(s, "media", "*", "comments") && get) {
                List<Object> items = new ArrayList<Object>(item.comments);
                // Newest first, five to a page.
                Collections.reverse(items);
                return json(200, page(items, p, 5));
            }
            if (is(s, "media", "*", "comments") && post) {
                if (str(p, "content") == null) return error(400, "A comment needs a text.");
                // The comment's id comes from the shared counter; the same map is stored and
                // returned.
                Map<String, Object> comment = map("media_id", item.id, "comment_id", id(), "content", str(p, "content"),
                        "creator_name", me.name, "creator_thumbnail", picture(me), "created", now(), "user_id", me.id);
                item.comments.add(comment);
                activity("commented", "media", item.id, item.eventId, me.id);
                return json(200, comment);
            }
        }
        // Anything unmatched, including a known path with the wrong method.
        return error(404, "Not found.");
    }

    /** POST /users: signs in (finds or makes the user of the posted token) or, for a signed-in caller, links the account. */
    private Reply signIn(Map<String, Object> p, User me) {
        // Both service and token must be non-empty.
        String service = str(p, "service"), token = str(p, "token");
        if (service == null || token == null) return error(400, "A token and its service are needed.");
        String[] identity = identities.get(token);
        Map<String, Object> account = null;
        // With an identity the account is found by service and service id; without one, by a token
        // it already holds, or by being the caller's account for that service. Several matches
        // keep the last one.
        for (User user : users.values())
            for (Map<String, Object> a : user.accounts)
                if (a.get("service").equals(service) && (identity != null ? a.get("service_id").equals(identity[1])
                        : ((Set<String>) a.get("tokens")).contains(token) || user == me)) account = a;
        // A service account may belong to only one user.
        if (account != null && me != null && !account.get("user_id").equals(me.id))
            return error(409, "This " + service + " account is already used by another mubbl account.");
        // The account's owner if found, else the signed-in caller, else a new user.
        User user = account != null ? users.get(account.get("user_id")) : me;
        if (user == null) {
            user = new User();
            user.id = id();
            user.primary = service;
            // Without an identity the name is made up: service "twitter" for user 7 gives "Twitter
            // user 7".
            user.firstName = identity != null ? identity[2] : Character.toUpperCase(service.charAt(0)) + service.substring(1);
            user.lastName = identity != null ? "" : "user " + user.id;
            user.name = (user.firstName + " " + user.lastName).trim();
            user.modified = now();
            users.put(user.id, user);
        }
        if (account == null) {
            // Without an identity the service id is "1000" plus the user id, e.g. "10007".
            account = map("user_id", user.id, "account_id", id(), "service_id", identity != null ? identity[1] : "1000" + user.id,
                    "service", service, "username", identity != null ? identity[2] : user.name, "tokens", new LinkedHashSet<String>());
            user.accounts.add(account);
        }
        ((Set<String>) account.get("tokens")).add(token);
        // The token is added to the user too, so it works at once as access_token for caller.
        user.tokens.add(token);
        // The email is only replaced when given.
        if (str(p, "email") != null) user.email = str(p, "email");
        // The reply shows the user as seen by itself.
        return json(200, userJson(user, user, null));
    }

    /**
     * Deletes the user together with their events (and those events' media), their media, comments
     * and activities, and takes them out of other events' participants.
     */
    private void remove(User user) {
        users.remove(user.id);
        // The loops work on copies, since deleteEvent and deleteMedia change the maps being
        // iterated.
        for (Event event : new ArrayList<Event>(events.values())) {
            if (event.owner.equals(user.id)) deleteEvent(event);
            event.participants.remove(user.id);
        }
        for (Media item : new ArrayList<Media>(media.values())) {
            if (user.id.equals(item.userId)) deleteMedia(item);
            for (Map<String, Object> comment : new ArrayList<Map<String, Object>>(item.comments))
                if (comment.get("user_id").equals(user.id)) item.comments.remove(comment);
        }
        // Only activities done by the user go here; activities about the user's events and media
        // went with those.
        for (String[] a : new ArrayList<String[]>(activities)) if (a[5].equals(user.id)) activities.remove(a);
    }

    /**
     * The event's media go too, and every activity filed under the event.
     */
    private void deleteEvent(Event event) {
        events.remove(event.id);
        for (Media item : new ArrayList<Media>(media.values())) if (item.eventId.equals(event.id)) deleteMedia(item);
        for (String[] a : new ArrayList<String[]>(activities)) if (a[4].equals(event.id)) activities.remove(a);
    }

    private void deleteMedia(Media item) {
        media.remove(item.id);
        // Only activities about this media item; its comments leave with the item.
        for (String[] a : new ArrayList<String[]>(activities)) if (a[2].equals("media") && a[3].equals(item.id)) activities.remove(a);
    }

    private void edit(Event event, Map<String, Object> p) {
        // Only fields that are given change; since empty values read as absent, a field cannot be
        // cleared.
        if (str(p, "title") != null) event.title = str(p, "title");
        if (str(p, "start") != null) event.start = str(p, "start");
        if (str(p, "end") != null) event.end = str(p, "end");
        if (dbl(p, "latitude") != null) event.latitude = dbl(p, "latitude");
        if (dbl(p, "longitude") != null) event.longitude = dbl(p, "longitude");
        if (str(p, "hashtag") != null) event.hashtag = str(p, "hashtag");
        if (str(p, "access") != null) event.access = str(p, "access");
        if (str(p, "location_name") != null) event.locationName = str(p, "location_name");
    }

    /**
     * A null event, as for a deleted one, is never visible; the caller must not be null.
     */
    boolean visible(Event event, User me) {
        if (event == null) return false;
        // Only access "private" restricts; any other value is public.
        if (!"private".equals(event.access) || event.owner.equals(me.id) || event.participants.contains(me.id)) return true;
        // Invitees can see a private event before they join.
        for (Map<String, Object> invite : event.invited) if (me.id.equals(invite.get("mubble_id"))) return true;
        return false;
    }

    /**
     * GET /events: search on titles, hashtag, the events of the given users, the events overlapping
     * start..end, the events within distance km (50 when not given: the app sends none) of latitude,longitude (nearest first).
     */
    private Reply events(final User me, Map<String, Object> p) {
        // An event passes the user filter when any listed user is a participant; an empty filter
        // passes all.
        List<String> userFilter = list(p, "user_filter");
        // A missing or unparsable start or end leaves that side of the range open.
        long from = time(str(p, "start"), Long.MIN_VALUE), to = time(str(p, "end"), Long.MAX_VALUE);
        final Double lat = dbl(p, "latitude"), lng = dbl(p, "longitude"), distance = dbl(p, "distance");
        List<Event> found = new ArrayList<Event>();
        for (Event event : events.values()) {
            boolean ofUsers = userFilter.isEmpty();
            for (String userId : userFilter) ofUsers |= event.participants.contains(userId);
            // Events overlapping the range pass: the event starts no later than end and ends no
            // earlier than start.
            if (visible(event, me) && ofUsers && has(event.title, str(p, "search"))
                    && (str(p, "hashtag") == null || str(p, "hashtag").equalsIgnoreCase(event.hashtag))
                    && (lat == null || lng == null || km(event, lat, lng) <= (distance != null ? distance : 50))
                    && time(event.start, Long.MIN_VALUE) <= to && time(event.end, Long.MAX_VALUE) >= from)
                found.add(0, event);
        }
        // A stable sort, so events at equal distance stay newest first from the add(0) above.
        if (lat != null && lng != null) Collections.sort(found, (a, b) -> Double.compare(km(a, lat, lng), km(b, lat, lng)));
        List<Object> items = new ArrayList<Object>();
        for (Event event : found) items.add(eventJson(event, me));
        return json(200, page(items, p, 20));
    }

    static double km(Event event, double lat, double lng) {
        // Haversine distance; 12742 is twice the mean Earth radius of 6371 km. Example: one degree
        // of latitude apart gives about 111.2 km.
        double dLat = Math.toRadians(event.latitude - lat), dLng = Math.toRadians(event.longitude - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(event.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // Media uploads
    /////////////////////////////////////////////////////////////////

    /** POST /media: a note is stored at once; an image gets an upload link for its chunks. */
    private Reply upload(Map<String, Object> p, User me) {
        // The caller must be able to see the event.
        Event event = events.get(str(p, "event_id"));
        if (event == null || !visible(event, me)) return error(400, "This event no longer exists.");
        Media item = new Media();
        item.id = id();
        item.eventId = event.id;
        item.userId = me.id;
        // The type defaults to "image"; any other type is finished right away and needs no chunks.
        item.type = str(p, "type") != null ? str(p, "type") : "image";
        item.content = str(p, "content");
        // A created date is kept only if it parses; otherwise the upload time is used.
        item.created = time(str(p, "created"), -1) != -1 ? str(p, "created") : now();
        item.postFacebook = Boolean.TRUE.equals(bool(p, "post_facebook"));
        item.postTwitter = Boolean.TRUE.equals(bool(p, "post_twitter"));
        item.fileType = str(p, "file_type") != null ? str(p, "file_type") : "jpeg";
        item.fileSize = num(p, "file_size", 0);
        // 262144 bytes (256 KiB) unless the app sends a chunk size.
        item.chunkSize = num(p, "chunk_size", 262144);
        item.latitude = dbl(p, "latitude");
        item.longitude = dbl(p, "longitude");
        item.place = str(p, "place");
        if (item.latitude != null && item.longitude != null)
            item.locationId = event.id + "-" + (item.place != null ? item.place : String.format(Locale.US, "%.3f,%.3f", item.latitude, item.longitude)).replaceAll("\\W", "");
        media.put(item.id, item);
        // Runs after the put, so the finished item is already stored.
        if (!item.type.equals("image")) finish(item);
        return json(200, uploadJson(item));
    }

    /** POST {upload_link}/{chunk}: one multipart part "content"; 202 while more is due, 201 when the file is whole. */
    private Reply chunk(String uploadId, int index, byte[] body, String type, User me) throws IOException {
        // Only the uploader may send chunks.
        Media item = media.get(uploadId);
        if (item == null || !item.userId.equals(me.id)) return error(404, "No such upload.");
        // Only the next expected index is taken: chunks(item) of the bytes so far, 0 at first.
        // Repeated or out-of-order chunks, and chunks after completion, are ignored but still
        // answered.
        if (index == chunks(item) && !item.complete) {
            byte[] part = part(body, type);
            item.data.write(part);
            // Whole when the given size is reached or a part comes in shorter than chunkSize.
            // Example: file_size 600000 and chunk 262144 need chunks 0 and 1 full, then chunk 2 of
            // 75712 bytes finishes it.
            if ((item.fileSize > 0 && item.data.size() >= item.fileSize) || part.length < item.chunkSize) finish(item);
        }
        // 202 while the upload is partial, 201 once complete.
        return json(item.complete ? 201 : 202, uploadJson(item));
    }

    /**
     * Ceiling division: 262144 bytes at chunk size 262144 gives 1, 262145 gives 2, none gives 0.
     */
    static int chunks(Media item) { return (item.data.size() + item.chunkSize - 1) / item.chunkSize; }

    /** The body of the first part of a multipart/form-data request. */
    static byte[] part(byte[] body, String type) throws IOException {
        // ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets. The
        // boundary is taken from the Content-Type header, with optional quotes.
        String text = new String(body, "ISO-8859-1"), boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // The part body starts after the first blank line following the first boundary.
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        // It ends at the CRLF before the next boundary line.
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
    }

    private void finish(Media item) {
        item.complete = true;
        // Images get their real byte count as size; other types get 0.
        item.fileSize = item.type.equals("image") ? item.data.size() : 0;
        activity("added", "media", item.id, item.eventId, item.userId);
    }

    private Map<String, Object> uploadJson(Media item) {
        // At least 1; file_size 600000 with chunk 262144 gives 3.
        int total = Math.max(1, (item.fileSize + item.chunkSize - 1) / item.chunkSize);
        // last_chunk is the number of chunks received, which is also the next index chunk accepts.
        return map("upload_id", Integer.parseInt(item.id), "file_type", item.fileType, "file_size", item.fileSize,
                "status", item.complete ? "complete" : "partial", "upload_link", "/media/upload/" + item.id,
                "upload_status", map("bytes_received", item.data.size(), "chunk_size", item.chunkSize, "last_chunk", chunks(item), "total_chunks", total),
                "facebook_url", fileUrl(item), "twitter_url", fileUrl(item));
    }

    private String fileUrl(Media item) {
        // Null until the upload completes, and always for non-images.
        return item.complete && item.type.equals("image") ? mBase + "/media/" + item.id + "/file" : null;
    }

    /**
     * Groups the event's complete, located media by locationId, counting them in num_media.
     */
    private List<Map<String, Object>> locations(Event event) {
        Map<String, Map<String, Object>> found = new LinkedHashMap<String, Map<String, Object>>();
        for (Media item : media.values()) {
            if (!item.complete || !item.eventId.equals(event.id) || item.locationId == null) continue;
            // A place name serves as both name and address; otherwise the coordinates to five
            // decimals.
            String address = item.place != null ? item.place : String.format(Locale.US, "%.5f, %.5f", item.latitude, item.longitude);
            // The first item of a location supplies its name and coordinates.
            if (!found.containsKey(item.locationId))
                found.put(item.locationId, map("location_id", item.locationId, "event_id", event.id, "location_name", address,
                        "address", address, "latitude", item.latitude, "longitude", item.longitude, "num_media", 0.0));
            // num_media is a Double, so the sum is computed in double arithmetic.
            found.get(item.locationId).put("num_media", (Double) found.get(item.locationId).get("num_media") + 1);
        }
        return new ArrayList<Map<String, Object>>(found.values());
    }

    // Activity feed
    /////////////////////////////////////////////////////////////////

    private void activity(String type, String model, String modelId, String eventId, String userId) {
        // Dated when recorded, not when the thing it reports was done.
        activities.add(new String[] {id(), type, model, modelId, eventId, userId, now()});
    }

    /** Newest first: one user's activity, one event's, or (neither given) everyone else's. */
    private List<Object> feed(User me, String userId, String eventId) {
        // Activities whose event is gone or hidden from the caller are skipped.
        List<Object> items = new ArrayList<Object>();
        for (String[] a : activities) {
            Event event = events.get(a[4]);
            // A user id filters to that user, else an event id to that event; with neither, the
            // caller's own activities are left out.
            if (!visible(event, me) || (userId != null ? !a[5].equals(userId) : eventId != null ? !a[4].equals(eventId) : a[5].equals(me.id)))
                continue;
            Media item = a[2].equals("media") ? media.get(a[3]) : null;
            // Adding at the front turns creation order into newest first.
            items.add(0, map("activity_id", a[0], "event_id", a[4], "user_id", a[5], "activity_type", a[1], "model", a[2],
                    "model_type", item != null ? item.type : null, "model_id", a[3], "activity_date", a[6],
                    "event", eventJson(event, me), "user", userJson(users.get(a[5]), me, null), "media", item != null ? mediaJson(item) : null));
        }
        return items;
    }

    // JSON of the model, as the app's response classes read it
    /////////////////////////////////////////////////////////////////

    private String picture(User user) { return mBase + "/users/" + user.id + "/picture"; }

    /** A user's picture: a square in a colour of its own. */
    private static Reply picture(String userId) throws IOException {
        // A 64-by-64 PNG in one colour.
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // HSBtoRGB uses only the fractional part of the hue, so any hash works, and the same id
        // always gives the same colour.
        int colour = Color.HSBtoRGB(userId.hashCode() * 0.13f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Map<String, Object> userJson(User user, User me, Event event) {
        List<Object> accounts = new ArrayList<Object>();
        for (Map<String, Object> a : user.accounts)
            accounts.add(map("user_id", user.id, "account_id", a.get("account_id"), "service_id", a.get("service_id"),
                    "service", a.get("service"), "primary", a.get("service").equals(user.primary), "username", a.get("username")));
        boolean invited = false;
        // is_invited is only true with an event, and only for invites matching this user's id.
        for (Map<String, Object> invite : event != null ? event.invited : Collections.<Map<String, Object>>emptyList())
            invited |= user.id.equals(invite.get("mubble_id"));
        // is_friend is true for every user other than the caller.
        return map("user_id", user.id, "first_name", user.firstName, "last_name", user.lastName, "name", user.name,
                "email", user.email, "picture", picture(user), "thumbnail", picture(user), "primary_account_type", user.primary,
                "accounts", accounts, "modified", user.modified, "is_invited", invited,
                "is_participant", event != null && event.participants.contains(user.id), "is_friend", me != null && me != user);
    }

    private Map<String, Object> eventJson(Event event, User me) {
        // One timestamp, so active is judged at a single instant.
        long now = System.currentTimeMillis();
        int numMedia = 0;
        String thumbnail = null;
        for (Media item : media.values()) {
            if (!item.complete || !item.eventId.equals(event.id)) continue;
            numMedia++;
            // The last complete image in map order becomes the thumbnail.
            if (fileUrl(item) != null) thumbnail = fileUrl(item);
        }
        List<Object> participants = new ArrayList<Object>();
        for (String userId : event.participants) participants.add(map("user_id", userId, "thumbnail", picture(users.get(userId))));
        Map<String, Object> json = map("event_id", event.id, "title", event.title, "start", event.start, "end", event.end,
                "num_media", numMedia, "num_locations", locations(event).size(), "num_participants", event.participants.size(),
                "thumbnail", thumbnail, "participants", participants, "invited_participants", event.invited,
                "active", time(event.start, now) <= now && now <= time(event.end, now) ? 1 : 0, "hashtag", event.hashtag,
                "user_id", event.owner, "access", event.access, "latitude", event.latitude, "longitude", event.longitude,
                "is_participant", me != null && event.participants.contains(me.id), "location_name", event.locationName);
        // The first four participants give member_thumbnail_1 to 4; missing ones are null.
        for (int i = 1; i <= 4; i++)
            json.put("member_thumbnail_" + i, i <= participants.size() ? ((Map<?, ?>) participants.get(i - 1)).get("thumbnail") : null);
        return json;
    }

    private Map<String, Object> mediaJson(Media item) {
        // The uploader must still exist; remove deletes a user's media along with the user.
        User user = users.get(item.userId);
        // Likes and tweets are always 0, the Facebook and Twitter ids always null, and active
        // always 1.
        return map("media_id", item.id, "event_id", item.eventId, "location_id", item.locationId, "type", item.type,
                "content", item.content, "user_id", item.userId, "creator_name", user.name, "creator_thumbnail", picture(user),
                "service_type", user.primary, "post_facebook", item.postFacebook, "post_twitter", item.postTwitter,
                "facebook_id", null, "twitter_id", null, "facebook_url", fileUrl(item), "twitter_url", fileUrl(item),
                "instagram_url", fileUrl(item), "share", mBase + "/media/share/" + item.id, "file_size", item.fileSize,
                "file_type", item.fileType, "num_comments", item.comments.size(), "num_likes", 0, "num_tweets", 0,
                "created", item.created, "active", 1);
    }
}
