// Stand-in for the app's backend server, which can't be had: one account as that server keeps it,
// its JSON form, and the daily_alerts count worked out against the listings file.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Fields are public so tests can read and change them (e.g. move the expiry date into the past). */
public final class Account {

    /** Search and notification flags, by the names the app posts and reads. */
    public static final List<String> FILTER_FLAGS = List.of("receive_emails", "receive_push_alerts",
            "wants_apartment", "wants_room", "wants_cottage", "wants_mixed", "wants_zone_1", "wants_zone_2",
            "wants_zone_3", "wants_zone_4", "wants_short_term", "wants_only_with_photos",
            "wants_only_with_rent_info");
    /** Profile flags, by the names the app posts and reads. */
    public static final List<String> PROFILE_FLAGS = List.of("is_visible", "is_non_smoker",
            "has_permanent_employment", "has_no_pets", "has_references");
    public static final List<String> NUMBERS = List.of("max_rent", "min_rent", "min_size", "min_rooms");

    public final String secret;
    public final String profileKey;
    public final String mixpanelUserId;
    public String code;
    public String initialReferringDomain = "";
    public String email = "", firstName = "", phoneNumber = "", city = "", applicationText = "";
    public String registrationId = "", mixpanelDistinctId = "";
    public LocalDate subscriptionExpires;
    /** Set flags, from FILTER_FLAGS and PROFILE_FLAGS. */
    public final Set<String> flags = new LinkedHashSet<>();
    /** null = unset. */
    public Integer maxRent, minRent, minSize, minRooms;
    public String descriptionText = "";

    Account(String secret, String code, String profileKey, String mixpanelUserId) {
        this.secret = secret;
        this.code = code;
        this.profileKey = profileKey;
        this.mixpanelUserId = mixpanelUserId;
    }

    public boolean has(String flag) {
        return flags.contains(flag);
    }

    public void setFlag(String flag, boolean on) {
        if (on) flags.add(flag); else flags.remove(flag);
    }

    public boolean isSubscriptionExpired() {
        return subscriptionExpires == null || LocalDate.now().isAfter(subscriptionExpires);
    }

    public Integer number(String key) {
        switch (key) {
            case "max_rent": return maxRent;
            case "min_rent": return minRent;
            case "min_size": return minSize;
            case "min_rooms": return minRooms;
            default: throw new IllegalArgumentException(key);
        }
    }

    public void setNumber(String key, Integer value) {
        switch (key) {
            case "max_rent": maxRent = value; break;
            case "min_rent": minRent = value; break;
            case "min_size": minSize = value; break;
            case "min_rooms": minRooms = value; break;
            default: throw new IllegalArgumentException(key);
        }
    }

    static String flag(boolean b) {
        return b ? "True" : "False";
    }

    /** Every key the app's signup/login parser reads; all values strings. */
    Map<String, String> json() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("secret_key", secret);
        m.put("mixpanel_user_id", mixpanelUserId);
        m.put("initial_referring_domain", initialReferringDomain);
        m.put("subscription_expires_date", String.valueOf(subscriptionExpires));
        m.put("is_subscription_expired", flag(isSubscriptionExpired()));
        m.put("first_name", firstName);
        m.put("email", email);
        m.put("phone_number", phoneNumber);
        m.put("city", city);
        m.put("application_text", applicationText);
        m.put("max_rent", maxRent == null ? "" : maxRent.toString());
        for (String k : List.of("min_rent", "min_size", "min_rooms")) {
            Integer v = number(k);
            m.put(k, v == null ? "-1" : v.toString());
        }
        for (String f : FILTER_FLAGS) m.put(f, flag(has(f)));
        m.put("daily_alerts", String.valueOf(dailyAlerts()));
        return m;
    }

    Map<String, String> profileJson(String profileUrl) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("profile_url", profileUrl);
        m.put("profile_key", profileKey);
        m.put("description_text", descriptionText);
        for (String f : PROFILE_FLAGS) m.put(f, flag(has(f)));
        return m;
    }

    /** How many listings match the stored filters. */
    public int dailyAlerts() {
        int n = 0;
        for (Listing l : LISTINGS) if (matches(l)) n++;
        return n;
    }

    private boolean matches(Listing l) {
        if (!city.isBlank() && !city.trim().equalsIgnoreCase(l.city)) return false;
        if (l.rent == null) {
            if (has("wants_only_with_rent_info")) return false;
        } else {
            if (maxRent != null && l.rent > maxRent) return false;
            if (minRent != null && l.rent < minRent) return false;
        }
        if (minSize != null && l.size < minSize) return false;
        if (minRooms != null && l.rooms < minRooms) return false;
        boolean anyType = has("wants_apartment") || has("wants_room") || has("wants_cottage") || has("wants_mixed");
        if (anyType && !has("wants_" + l.type)) return false;
        boolean anyZone = has("wants_zone_1") || has("wants_zone_2") || has("wants_zone_3") || has("wants_zone_4");
        if (anyZone && !has("wants_zone_" + l.zone)) return false;
        if (l.shortTerm && !has("wants_short_term")) return false;
        return l.photos || !has("wants_only_with_photos");
    }

    static final class Listing {
        final String city, type;
        final Integer rent;
        final int size, rooms, zone;
        final boolean shortTerm, photos;

        Listing(String[] c) {
            city = c[1].trim();
            type = c[2].trim();
            rent = c[3].isBlank() ? null : Integer.valueOf(c[3].trim());
            size = Integer.parseInt(c[4].trim());
            rooms = Integer.parseInt(c[5].trim());
            zone = Integer.parseInt(c[6].trim());
            shortTerm = c[7].trim().equals("yes");
            photos = c[8].trim().equals("yes");
        }
    }

    static final List<Listing> LISTINGS = load();

    private static List<Listing> load() {
        List<Listing> out = new ArrayList<>();
        try (InputStream in = Account.class.getResourceAsStream("listings.csv")) {
            if (in == null) throw new IllegalStateException("backend/listings.csv not on the classpath");
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            boolean header = true;
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                if (header) { header = false; continue; }
                out.add(new Listing(line.split(",", -1)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Collections.unmodifiableList(out);
    }
}
