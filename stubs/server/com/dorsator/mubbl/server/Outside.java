/*
 * Stands in, under the replacement server's address, for the outside services the app calls:
 * - /twitter: Twitter's OAuth 1.0a endpoints as twitter4j 3.0.3 uses them (oauth/request_token,
 *   oauth/authorize and oauth/authenticate, oauth/access_token); twitter4j.properties points at it.
 *   The authorizing Twitter user is `screen_name` on the authorize page (default "twitter_user").
 * - /instagram: Instagram's oauth/authorize (user `username`, default "instagram_user") and
 *   oauth/access_token.
 * - /timezone: Google's time-zone API in XML (location=lat,lng&timestamp=seconds).
 * - /geonames: GeoNames' timezoneJSON (lat, lng).
 * The zone of a place comes from the timeshape package.
 */
package com.dorsator.mubbl.server;

import com.dorsator.mubbl.server.MubblServer.Reply;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dorsator.mubbl.server.MubblServer.dbl;
import static com.dorsator.mubbl.server.MubblServer.is;
import static com.dorsator.mubbl.server.MubblServer.str;
import static com.dorsator.mubbl.server.MubblServer.text;

/**
 * Stands in for Twitter's and Instagram's OAuth endpoints and for Google's and GeoNames' time-zone
 * lookups, answering from memory and the timeshape package, and it checks no app key, secret or
 * signature that the real services require.
 */
class Outside {
    private static TimeZoneEngine sZones;
    private final MubblServer mServer;
    /** Twitter request token -> {secret, callback, verifier, screen name}. */
    private final Map<String, String[]> mRequestTokens = new LinkedHashMap<String, String[]>();
    /** Instagram code -> user name. */
    private final Map<String, String> mCodes = new LinkedHashMap<String, String>();

    Outside(MubblServer server) {
        mServer = server;
    }

    synchronized Reply route(String m, String[] s, Map<String, Object> p, String authorization) throws UnsupportedEncodingException {
        Matcher oauth = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(String.valueOf(authorization));
        while (oauth.find()) p.put(oauth.group(1), URLDecoder.decode(oauth.group(2), "UTF-8"));
        // Unlike Twitter, which rejects a request_token call without a valid consumer key and
        // oauth_signature, this hands out a token for any POST.
        if (is(s, "twitter", "oauth", "request_token") && m.equals("POST")) {
            String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
            mRequestTokens.put(token, new String[] {secret, str(p, "oauth_callback"), null, null});
            return text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }
        String[] request = mRequestTokens.get(str(p, "oauth_token"));
        // Twitter shows a sign-in and consent page here; this stub redirects at once, signing in
        // whatever screen_name is given.
        if ((is(s, "twitter", "oauth", "authorize") || is(s, "twitter", "oauth", "authenticate")) && request != null) {
            request[2] = UUID.randomUUID().toString();
            request[3] = str(p, "screen_name") != null ? str(p, "screen_name") : "twitter_user";
            Reply reply = text(302, "text/plain", "");
            reply.location = request[1] + "?oauth_token=" + str(p, "oauth_token") + "&oauth_verifier=" + request[2];
            return reply;
        }
        // Any non-null oauth_verifier passes here, while Twitter accepts only the verifier issued
        // for that request token.
        if (is(s, "twitter", "oauth", "access_token") && m.equals("POST") && request != null && str(p, "oauth_verifier") != null) {
            mRequestTokens.remove(str(p, "oauth_token"));
            String name = request[3] != null ? request[3] : "twitter_user", id = Integer.toString(Math.abs(name.hashCode()));
            String token = id + "-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
            identify(token, "twitter", id, name);
            return text(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + id + "&screen_name=" + name);
        }
        if (s[0].equals("twitter")) return text(401, "text/plain", "Invalid or expired token");

        if (is(s, "instagram", "oauth", "authorize")) {
            String code = UUID.randomUUID().toString().replace("-", "");
            mCodes.put(code, str(p, "username") != null ? str(p, "username") : "instagram_user");
            Reply reply = text(302, "text/plain", "");
            reply.location = str(p, "redirect_uri") + "?code=" + code;
            return reply;
        }
        if (is(s, "instagram", "oauth", "access_token") && m.equals("POST") && str(p, "code") != null) {
            // An unknown code still succeeds as instagram_user, and client_secret is not checked,
            // whereas Instagram rejects both.
            String name = mCodes.containsKey(str(p, "code")) ? mCodes.remove(str(p, "code")) : "instagram_user";
            String id = Integer.toString(Math.abs(name.hashCode())), token = id + "." + UUID.randomUUID().toString().replace("-", "");
            identify(token, "instagram", id, name);
            return text(200, "application/json", "{\"access_token\":\"" + token + "\",\"user\":{\"id\":\"" + id + "\",\"username\":\"" + name + "\"}}");
        }
        if (s[0].equals("instagram"))
            return text(400, "application/json", "{\"error_type\":\"OAuthException\",\"code\":400,\"error_message\":\"No matching code found.\"}");

        if (s[0].equals("timezone")) {
            String[] location = String.valueOf(str(p, "location")).split(",");
            ZoneId zone = location.length == 2 ? zone(Double.parseDouble(location[0]), Double.parseDouble(location[1])) : null;
            if (zone == null)
                return text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse>\n <status>"
                        + (location.length == 2 ? "ZERO_RESULTS" : "INVALID_REQUEST") + "</status>\n</TimeZoneResponse>\n");
            Instant at = Instant.ofEpochSecond(str(p, "timestamp") != null ? Long.parseLong(str(p, "timestamp")) : Instant.now().getEpochSecond());
            int raw = zone.getRules().getStandardOffset(at).getTotalSeconds(), total = zone.getRules().getOffset(at).getTotalSeconds();
            java.util.TimeZone named = java.util.TimeZone.getTimeZone(zone);
            return text(200, "application/xml", String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TimeZoneResponse>\n"
                    + " <status>OK</status>\n <raw_offset>%.7f</raw_offset>\n <dst_offset>%.7f</dst_offset>\n"
                    + " <time_zone_id>%s</time_zone_id>\n <time_zone_name>%s</time_zone_name>\n</TimeZoneResponse>\n",
                    (double) raw, (double) (total - raw), zone.getId(), named.getDisplayName(total != raw, java.util.TimeZone.LONG, Locale.US)));
        }
        // GeoNames refuses timezoneJSON calls without a username parameter; this stub needs only
        // lat and lng.
        if (s[0].equals("geonames") && dbl(p, "lat") != null && dbl(p, "lng") != null) {
            ZoneId zone = zone(dbl(p, "lat"), dbl(p, "lng"));
            if (zone == null)
                return text(200, "application/json", "{\"status\":{\"message\":\"no timezone information found for lat/lng\",\"value\":15}}");
            Instant now = Instant.now();
            int year = LocalDateTime.now(zone).getYear();
            return text(200, "application/json", "{" + String.format(Locale.US,
                    "\"lat\":%s,\"lng\":%s,\"timezoneId\":\"%s\",\"rawOffset\":%s,\"gmtOffset\":%s,\"dstOffset\":%s,\"time\":\"%s\"",
                    dbl(p, "lat"), dbl(p, "lng"), zone.getId(), hours(zone.getRules().getStandardOffset(now).getTotalSeconds()),
                    hours(zone.getRules().getOffset(LocalDateTime.of(year, 1, 1, 0, 0)).getTotalSeconds()),
                    hours(zone.getRules().getOffset(LocalDateTime.of(year, 7, 1, 0, 0)).getTotalSeconds()),
                    LocalDateTime.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))) + "}");
        }
        return text(400, "application/json", "{\"status\":{\"message\":\"invalid lat/lng\",\"value\":14}}");
    }

    private static String hours(int seconds) {
        return Double.toString(seconds / 3600.0);
    }

    private void identify(String token, String service, String id, String name) {
        synchronized (mServer) {
            mServer.identities.put(token, new String[] {service, id, name});
        }
    }

    private static synchronized ZoneId zone(double latitude, double longitude) {
        if (sZones == null) sZones = TimeZoneEngine.initialize();
        return sZones.query(latitude, longitude).orElse(null);
    }
}
