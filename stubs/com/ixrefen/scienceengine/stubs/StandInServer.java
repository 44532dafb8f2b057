/*
 * Stand-in for the game's server (AbstractLearningGame.getBaseUrl(): port 8888 on the test host)
 * and, through StandInPusher, for the Pusher service. It is not the real server: it answers the
 * calls the client makes from what it has been sent since it started, kept in memory only.
 *   POST /syncprofile          SyncProfilesTask: stores the install's profiles, gives ids, delivers the
 *                              outboxes, answers the stored copies, the install and the day's tidbit
 *   GET  /referrals            the referrer (if any), then the users referred (UserData)
 *   GET  /pointsleader         the scores of the daily challenge the asking user has (UserData)
 *   POST /contest              single-user contests, kept by id
 *   POST /sendmessage          the body goes out as a "contest" event {"message": body} to the other
 *                              subscribers of channel_id (all but socket_id)
 *   POST /authenticatepresence Pusher auth signed with the secret of PusherConfig(false); the presence
 *                              member's info is the user's UserData
 *   POST /feedback, /inforeport, /diagnostics   Server.sendToServer reports, kept by path
 *   GET  /chooselms.jsp        "Register online": a form; registering ties the e-mail to the user
 *   GET  /reports/dashboard    the teacher dashboard (hash of Crypter checked)
 * Start: StandInServer [httpPort [pusherPort]] (8888 and 8889 by default).
 */
package com.ixrefen.scienceengine.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ixrefen.scienceengine.app.utils.Crypter;
import com.ixrefen.scienceengine.app.utils.ReferralUtil;
import com.ixrefen.scienceengine.core.channel.PusherConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    /** The tidbits the server publishes, one a day in turn: title, description, url, image. */
    private static final String[][] TIDBITS = {
        {"Lightning", "A lightning bolt carries a current of about 30,000 amperes for a few millionths of a second.",
            "https://en.wikipedia.org/wiki/Lightning", "images/concepts1.jpg"},
        {"Magnetic Earth", "A compass needle points north because the Earth itself is a huge magnet.",
            "https://en.wikipedia.org/wiki/Earth%27s_magnetic_field", "images/realworld1.jpg"},
    };
    private static final String[] EXPERIMENTS = {"referrals", "followme"};

    private final PusherConfig pusherConfig = new PusherConfig(false);
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final StandInPusher pusher;
    // What the server was sent
    private final Map<String, JsonObject> profiles = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> installs = new HashMap<String, JsonObject>();
    private final Map<String, JsonArray> mailboxes = new HashMap<String, JsonArray>();
    private final Map<String, String> referrers = new HashMap<String, String>();
    private final Map<String, String> registeredEmails = new HashMap<String, String>();
    private final Map<String, JsonObject> challengeScores = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> contests = new LinkedHashMap<String, String>();
    private final Map<String, List<String>> reports = new HashMap<String, List<String>>();
    private long lastId;
    private String latestVersion = "";

    public StandInServer(int httpPort, int pusherPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    respond(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 400, "text/plain", String.valueOf(e));
                }
            }
        });
        pusher = new StandInPusher(pusherPort, pusherConfig.KEY, pusherConfig.SECRET);
    }

    public void start() {
        pusher.start();
        http.start();
    }

    /** Stops answering. Java-WebSocket 1.4.1 keeps the Pusher port bound until the JVM exits. */
    public void stop() throws InterruptedException {
        http.stop(0);
        executor.shutdown();
        pusher.stop(1000);
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        int pusherPort = args.length > 1 ? Integer.parseInt(args[1]) : 8889;
        new StandInServer(httpPort, pusherPort).start();
        System.out.println("Stand-in server on http://localhost:" + httpPort
                + ", its Pusher on ws://localhost:" + pusherPort);
    }

    private void respond(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String body = body(exchange);
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        if (userAgent != null && userAgent.contains("ScienceGame")) {
            noteVersion(userAgent.substring(userAgent.lastIndexOf("ScienceGame") + "ScienceGame".length()));
        }
        if (path.equals("/syncprofile")) {
            send(exchange, 200, "application/json", sync(parse(body).getAsJsonObject()).toString());
        } else if (path.equals("/referrals")) {
            send(exchange, 200, "application/json", referrals(query.get("userid")).toString());
        } else if (path.equals("/pointsleader")) {
            send(exchange, 200, "application/json", pointsLeaders(query.get("userid")).toString());
        } else if (path.equals("/contest")) {
            synchronized (this) {
                contests.put(parse(body).getAsJsonObject().get("id").getAsString(), body);
            }
            send(exchange, 200, "text/plain", "OK");
        } else if (path.equals("/sendmessage")) {
            JsonObject data = new JsonObject();
            data.addProperty("message", body);
            pusher.trigger(exchange.getRequestHeaders().getFirst("channel_id"), pusherConfig.CONTEST,
                    data.toString(), exchange.getRequestHeaders().getFirst("socket_id"));
            send(exchange, 200, "text/plain", "OK");
        } else if (path.equals("/authenticatepresence")) {
            Map<String, String> form = params(body);
            form.putAll(query);
            send(exchange, 200, "application/json", authenticate(form).toString());
        } else if (path.equals("/feedback") || path.equals("/inforeport") || path.equals("/diagnostics")) {
            Map<String, String> form = params(body);
            synchronized (this) {
                List<String> list = reports.get(path);
                if (list == null) reports.put(path, list = new ArrayList<String>());
                list.add(form.get("userid") + " (" + form.get("installid") + "): " + form.get("message"));
            }
            send(exchange, 200, "text/plain", "OK");
        } else if (path.equals("/chooselms.jsp")) {
            send(exchange, 200, "text/html", register(query));
        } else if (path.equals("/reports/dashboard")) {
            String page = dashboard(query);
            send(exchange, page != null ? 200 : 403, "text/html", page != null ? page : "Not authorised");
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    /**
     * Keeps the posted profiles (a posted profile replaces the stored one, save the server's
     * fields; one posted with id 0 for a user the server knows by an id is a new install of that
     * user, and the stored one stays), delivers their outboxes and answers the stored copies with
     * the messages delivered to each, the install and the day's tidbit.
     */
    private synchronized JsonObject sync(JsonObject request) {
        JsonObject installProfile = request.getAsJsonObject("installProfile");
        String installId = string(installProfile, "installationId");
        List<String> userIds = new ArrayList<String>();
        for (JsonElement element : request.getAsJsonArray("profiles")) {
            JsonObject posted = element.getAsJsonObject();
            String userId = profileUserId(posted);
            userIds.add(userId);
            JsonObject stored = profiles.get(userId);
            if (stored == null || number(posted, "id") != 0 || number(stored, "id") == 0) {
                if (stored != null) {
                    if (number(posted, "id") == 0) posted.add("id", stored.get("id"));
                    if (bool(stored, "registered")) posted.addProperty("registered", true);
                    if (stored.has("lms") && !string(stored.getAsJsonObject("lms"), "type").isEmpty()) {
                        posted.add("lms", stored.get("lms"));
                    }
                    if (!posted.has("userPixmap") || posted.get("userPixmap").isJsonNull()) {
                        posted.add("userPixmap", stored.get("userPixmap"));
                    }
                }
                stored = posted;
                profiles.put(userId, stored);
            }
            if (number(stored, "id") == 0) stored.addProperty("id", ++lastId);
            if (posted.has("social") && posted.getAsJsonObject("social").has("outbox")) {
                for (JsonElement message : posted.getAsJsonObject("social").getAsJsonArray("outbox")) {
                    deliver(userId, message.getAsJsonObject());
                }
            }
            noteReferrer(userId, stored);
            noteChallengeScores(userId, stored);
        }
        JsonObject answer = new JsonObject();
        JsonArray profilesAnswered = new JsonArray();
        for (String userId : userIds) {
            JsonObject copy = parse(profiles.get(userId).toString()).getAsJsonObject();
            JsonArray referrals = new JsonArray();
            for (String referee : refereesOf(userId)) referrals.add(new JsonPrimitive(referee));
            copy.add("referrals", referrals);
            JsonObject social = new JsonObject();
            JsonArray inbox = mailboxes.remove(userId);
            social.add("inbox", inbox != null ? inbox : new JsonArray());
            social.add("outbox", new JsonArray());
            copy.add("social", social);
            profilesAnswered.add(copy);
        }
        JsonObject install = install(installId);
        install.addProperty("lastUpdated", System.currentTimeMillis());
        answer.add("installProfile", install);
        answer.add("profiles", profilesAnswered);
        answer.add("tidbit", tidbit());
        return answer;
    }

    /** The server's record of an install: registered, registeredUserId and its users. */
    private JsonObject install(String installId) {
        JsonObject install = installs.get(installId);
        if (install == null) {
            install = new JsonObject();
            install.addProperty("installationId", installId);
            install.addProperty("registered", false);
            install.addProperty("promoExpiryMs", 0);
            install.add("userIds", new JsonArray());
            installs.put(installId, install);
        }
        return install;
    }

    /** Puts a message into the addressee's mailbox, as from the sender, with an id new to its inbox. */
    private void deliver(String fromUserId, JsonObject message) {
        String toUserId = string(message, "userId");
        JsonArray mailbox = mailboxes.get(toUserId);
        if (mailbox == null) mailboxes.put(toUserId, mailbox = new JsonArray());
        long messageId = 0;
        JsonObject addressee = profiles.get(toUserId);
        if (addressee != null && addressee.has("social") && addressee.getAsJsonObject("social").has("inbox")) {
            for (JsonElement old : addressee.getAsJsonObject("social").getAsJsonArray("inbox")) {
                messageId = Math.max(messageId, number(old.getAsJsonObject(), "messageId"));
            }
        }
        for (JsonElement pending : mailbox) {
            messageId = Math.max(messageId, number(pending.getAsJsonObject(), "messageId"));
        }
        JsonObject delivered = parse(message.toString()).getAsJsonObject();
        delivered.addProperty("userId", fromUserId);
        delivered.addProperty("messageId", messageId + 1);
        mailbox.add(delivered);
    }

    /** The user whose numeric id the user's referral gift code holds, found while the code is current. */
    private void noteReferrer(String userId, JsonObject profile) {
        String code = string(profile, "referralGiftCode");
        if (code.isEmpty() || referrers.containsKey(userId)) return;
        long referrerId = ReferralUtil.getReferrerIdFromBonusCode(code, System.currentTimeMillis());
        for (Map.Entry<String, JsonObject> entry : profiles.entrySet()) {
            if (referrerId > 0 && number(entry.getValue(), "id") == referrerId && !entry.getKey().equals(userId)) {
                referrers.put(userId, entry.getKey());
            }
        }
    }

    private List<String> refereesOf(String userId) {
        List<String> referees = new ArrayList<String>();
        for (Map.Entry<String, String> entry : referrers.entrySet()) {
            if (entry.getValue().equals(userId)) referees.add(entry.getKey());
        }
        return referees;
    }

    /** Remembers each challenge score and when the server first saw that score. */
    private void noteChallengeScores(String userId, JsonObject profile) {
        if (!profile.has("challengeScores")) return;
        for (Map.Entry<String, JsonElement> entry : profile.getAsJsonObject("challengeScores").entrySet()) {
            String key = userId + ":" + entry.getKey();
            JsonObject known = challengeScores.get(key);
            float score = entry.getValue().getAsFloat();
            if (known == null || known.get("score").getAsFloat() != score) {
                JsonObject record = new JsonObject();
                record.addProperty("userId", userId);
                record.addProperty("tidbitId", entry.getKey());
                record.addProperty("score", score);
                record.addProperty("createdTimeInSeconds", System.currentTimeMillis() / 1000);
                challengeScores.put(key, record);
            }
        }
    }

    /** Pusher's auth answer for a private- or presence- channel (the presence member is the user). */
    private synchronized JsonObject authenticate(Map<String, String> form) {
        String channelName = form.get("channel_name");
        String toSign = form.get("socket_id") + ":" + channelName;
        JsonObject answer = new JsonObject();
        if (channelName.startsWith("presence-")) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", form.get("userid"));
            member.add("user_info", userData(form.get("userid")));
            String channelData = member.toString();
            toSign += ":" + channelData;
            answer.addProperty("channel_data", channelData);
        }
        answer.addProperty("auth", pusher.sign(toSign));
        return answer;
    }

    /** The user who referred this one (if any) first, then the users this one referred. */
    private synchronized JsonArray referrals(String userId) {
        JsonArray users = new JsonArray();
        if (referrers.containsKey(userId)) users.add(userData(referrers.get(userId)));
        for (String referee : refereesOf(userId)) users.add(userData(referee));
        return users;
    }

    /** The scores of the daily challenge that the asking user has (the day's one if none). */
    private synchronized JsonArray pointsLeaders(String userId) {
        JsonObject profile = profiles.get(userId);
        String tidbitId = profile != null && number(profile, "tidbitId") > 0
                ? String.valueOf(number(profile, "tidbitId")) : tidbit().get("id").getAsString();
        JsonArray users = new JsonArray();
        for (JsonObject record : challengeScores.values()) {
            if (record.get("tidbitId").getAsString().equals(tidbitId)) {
                JsonObject user = userData(record.get("userId").getAsString());
                user.add("score", record.get("score"));
                user.add("createdTimeInSeconds", record.get("createdTimeInSeconds"));
                users.add(user);
            }
        }
        return users;
    }

    /** A UserData (the client's field names) of a user, from its stored profile. */
    private JsonObject userData(String userId) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", userId);
        JsonObject profile = profiles.get(userId);
        if (profile != null) {
            user.addProperty("name", string(profile, "name"));
            user.addProperty("avatarid", number(profile, "avatarId"));
            if (profile.has("dateFirstLaunch")) user.add("dateFirstLaunch", profile.get("dateFirstLaunch"));
        }
        return user;
    }

    /** The day's tidbit: its id is the day's number, its texts the next of TIDBITS in turn. */
    private JsonObject tidbit() {
        long day = System.currentTimeMillis() / (24 * 60 * 60 * 1000L);
        String[] texts = TIDBITS[(int) (day % TIDBITS.length)];
        JsonObject tidbit = new JsonObject();
        tidbit.addProperty("id", day);
        tidbit.addProperty("type", "Text");
        tidbit.addProperty("title", texts[0]);
        tidbit.addProperty("description", texts[1]);
        tidbit.addProperty("url", texts[2]);
        tidbit.addProperty("image", texts[3]);
        tidbit.addProperty("latestVersion", latestVersion);
        JsonArray experiments = new JsonArray();
        for (String experiment : EXPERIMENTS) experiments.add(new JsonPrimitive(experiment));
        tidbit.add("experiments", experiments);
        return tidbit;
    }

    /** The latest version of the game is the highest one a client has shown. */
    private synchronized void noteVersion(String version) {
        if (version.compareTo(latestVersion) > 0) latestVersion = version;
    }

    /**
     * "Register online": without an e-mail, a form; with one, registers it. An e-mail already
     * registered belongs to its user, whose profile this install then gets; a new one goes to the
     * user who opened the page.
     */
    private synchronized String register(Map<String, String> query) {
        String userId = query.get("userid"), installId = query.get("installid");
        String email = query.get("email");
        if (email == null || email.trim().isEmpty()) {
            String given = query.get("useremail") != null ? query.get("useremail") : "";
            return page("Register online", "<form action='/chooselms.jsp'>"
                    + "<input type='hidden' name='userid' value='" + html(userId) + "'>"
                    + "<input type='hidden' name='installid' value='" + html(installId) + "'>"
                    + "<p>E-mail <input name='email' value='" + html(given) + "'></p>"
                    + "<p>Course code <input name='course'></p>"
                    + "<p>Role <select name='role'><option>Student</option><option>Teacher</option>"
                    + "<option>Parent</option><option>Other</option></select></p>"
                    + "<p><input type='submit' value='Register'></p></form>");
        }
        email = email.trim();
        String owner = registeredEmails.get(email);
        if (owner == null) {
            owner = userId;
            registeredEmails.put(email, owner);
        }
        JsonObject profile = profiles.get(owner);
        if (profile == null) {
            profile = new JsonObject();
            profile.addProperty("installationId", installId);
            profiles.put(owner, profile);
        }
        JsonObject lms = new JsonObject();
        lms.addProperty("type", "web");
        lms.addProperty("name", email);
        lms.addProperty("studentId", email);
        lms.addProperty("courseId", query.get("course") != null ? query.get("course") : "");
        lms.addProperty("role", query.get("role") != null ? query.get("role") : "Student");
        profile.add("lms", lms);
        profile.addProperty("registered", true);
        JsonObject install = install(installId);
        install.addProperty("registered", true);
        install.addProperty("registeredUserId", email);
        JsonArray installUserIds = install.getAsJsonArray("userIds");
        if (!installUserIds.toString().contains(new JsonPrimitive(owner).toString())) {
            installUserIds.add(new JsonPrimitive(owner));
        }
        return page("Registered", "<p>" + html(email) + " is registered as " + html(string(lms, "role"))
                + ". Go back to the game: it learns of it at its next sync.</p>");
    }

    /**
     * The teacher dashboard: the user's own profile and those of its course, if the link's hash
     * (Crypter.saltedSha1Hash of id, id, time[, product]) is right.
     */
    private synchronized String dashboard(Map<String, String> query) {
        String id = query.get("authuserid"), t = query.get("t"), h = query.get("h");
        if (id == null || h == null || !(h.equals(Crypter.saltedSha1Hash(id, id, t))
                || h.equals(Crypter.saltedSha1Hash(id, id, t, "Phys Studio")))) {
            return null;
        }
        JsonObject own = profiles.get(id);
        String course = own != null && own.has("lms") ? string(own.getAsJsonObject("lms"), "courseId") : "";
        StringBuilder rows = new StringBuilder("<table border='1'><tr><th>Name</th><th>Points</th>"
                + "<th>Contests won</th><th>Daily challenges</th><th>Launches</th></tr>");
        for (Map.Entry<String, JsonObject> entry : profiles.entrySet()) {
            JsonObject profile = entry.getValue();
            String theirCourse = profile.has("lms") ? string(profile.getAsJsonObject("lms"), "courseId") : "";
            if (!entry.getKey().equals(id) && (course.isEmpty() || !course.equals(theirCourse))) continue;
            JsonObject metrics = profile.has("metrics") ? profile.getAsJsonObject("metrics") : new JsonObject();
            rows.append("<tr><td>").append(html(string(profile, "name"))).append("</td><td>")
                .append(number(metrics, "Points")).append("</td><td>")
                .append(number(metrics, "ContestsWon")).append("</td><td>")
                .append(number(metrics, "DailyChallenges")).append("</td><td>")
                .append(number(profile, "launchCount")).append("</td></tr>");
        }
        return page("Dashboard", rows.append("</table>").toString());
    }

    private static String page(String title, String content) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
    }

    /** A profile's user id: its userId, or its installation id while that is "". */
    private static String profileUserId(JsonObject profile) {
        String userId = string(profile, "userId");
        return userId.isEmpty() ? string(profile, "installationId") : userId;
    }

    // libGDX Json leaves out fields that have their default value
    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static long number(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsLong() : 0;
    }

    private static boolean bool(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsBoolean();
    }

    private static JsonElement parse(String json) {
        return new JsonParser().parse(json);
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes "a=1&b=2" (a query or a form body). */
    private static Map<String, String> params(String text) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
