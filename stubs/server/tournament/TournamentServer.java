// Stand-in for the tournament server (not to be had here): see the class comment below and the README.
package tournament;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Stand-in for the tournament server, which can't be had here. It listens on 127.0.0.1 at a port
 * picked at start and answers the app's requests (type=... as a GET query or POST form) from
 * data.json and its own state: who follows which match and athlete, per userID. Dates and times
 * are set from the moment it starts: "day" counts days from then and "minutes" moves the time of
 * day, so today's matches stay today's. A match's score is counted from its games. It also serves
 * a plain picture, in a colour of its own, for each picture name its data holds.
 */
public class TournamentServer {

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> athletes = new LinkedHashMap<>();
    private final Map<String, JsonObject> matches = new LinkedHashMap<>();
    private final Map<String, Set<String>> followedMatches = new HashMap<>();
    private final Map<String, Set<String>> followedAthletes = new HashMap<>();
    /** Half an hour ahead, as the app looks for live matches up to half an hour ahead. */
    private final LocalDateTime base = LocalDateTime.now().plusMinutes(30);

    private TournamentServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                TournamentServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("athletes")) {
            athletes.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("matches")) {
            matches.put(e.getAsJsonObject().get("ID").getAsString(), e.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", this::api);
        server.createContext("/pictures/", this::picture);
        server.start();
    }

    public static TournamentServer start() throws IOException {
        return new TournamentServer();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored match itself: a change to it (games, RaceStatus, first) is what later answers show. */
    public JsonObject match(String id) {
        return matches.get(id);
    }

    /** The stored data itself: a change to its news or ranks is what later answers show. */
    public JsonObject data() {
        return data;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
        q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String user = q.getOrDefault("userID", "");
        JsonElement answer;
        switch (q.getOrDefault("type", "")) {
            case "racenewsphone":
                JsonArray news = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("news")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.addProperty("imagePath", address() + "pictures/news/" + n.remove("picture").getAsString());
                    news.add(n);
                }
                answer = news;
                break;
            case "raceFirst":
                answer = schedules(featured(), user);
                break;
            case "raceScore":
                answer = schedules("1".equals(q.get("IsFirstRace")) ? featured()
                        : select(m -> List.of(q.getOrDefault("IDS", "").split(",")).contains(id(m))), user);
                break;
            case "race":
                answer = byDate(select(m -> m.get("RaceType").getAsString().equals(q.get("raceType"))), user);
                break;
            case "RaceChina":
                answer = byDate(select(m -> players(m).stream().anyMatch(a -> a.get("assoc").getAsString().equals("CHN"))), user);
                break;
            case "raceCollect":
                answer = q.containsKey("tag") ? follow(followedMatches, user, q.get("raceID"), matches, q.get("tag"))
                        : byDate(select(m -> followed(followedMatches, user).contains(id(m))), user);
                break;
            case "RaceBasicInfo":
                answer = schedules(select(m -> id(m).equals(q.get("ID"))), user);
                break;
            case "ContestantFirst":
                answer = athletes(a -> a.get("rank").getAsInt() <= 3, user);
                break;
            case "Contestant":
                answer = athletes(a -> a.get("gender").getAsString().equals(q.get("gender")), user);
                break;
            case "ContestantBasicInfo":
                answer = athletes(a -> a.get("id").getAsString().equals(q.get("ID")), user);
                break;
            case "ContestantCollect":
                answer = q.containsKey("tag") ? follow(followedAthletes, user, q.get("ContestantID"), athletes, q.get("tag"))
                        : athletes(a -> followed(followedAthletes, user).contains(a.get("id").getAsString()), user);
                break;
            case "ContestantRelateRace":
                answer = byDate(select(m -> players(m).contains(athletes.get(q.get("ID")))), user);
                break;
            case "RaceRank":
                answer = ranks();
                break;
            default:
                send(exchange, 400, "text/plain", ("unknown type: " + q.get("type")).getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        boolean known = athletes.values().stream().anyMatch(a -> name.equals(a.get("id").getAsString() + ".png"))
                || data.getAsJsonArray("news").toString().contains("\"" + name + "\"");
        if (!known) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String id(JsonObject match) {
        return match.get("ID").getAsString();
    }

    private List<JsonObject> select(java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : matches.values()) {
            if (filter.test(m)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject m) -> m.get("day").getAsInt()).thenComparing(this::time));
        return list;
    }

    private List<JsonObject> featured() {
        return select(m -> m.has("first") && m.get("first").getAsBoolean());
    }

    private List<JsonObject> players(JsonObject match) {
        List<JsonObject> list = new ArrayList<>();
        for (String side : new String[]{"A", "B"}) {
            for (JsonElement id : match.getAsJsonArray(side)) {
                list.add(athletes.get(id.getAsString()));
            }
        }
        return list;
    }

    private static Set<String> followed(Map<String, Set<String>> follows, String user) {
        return follows.computeIfAbsent(user, u -> new HashSet<>());
    }

    /** Records a follow or its cancelling; an unknown ID or tag changes nothing and answers 0. */
    private static JsonObject follow(Map<String, Set<String>> follows, String user, String id,
                                     Map<String, JsonObject> known, String tag) {
        JsonObject result = new JsonObject();
        boolean done = known.containsKey(id) && (tag.equals("add") || tag.equals("cancel"));
        if (done && tag.equals("add")) {
            followed(follows, user).add(id);
        } else if (done) {
            followed(follows, user).remove(id);
        }
        result.addProperty("result", done ? 1 : 0);
        return result;
    }

    private String date(int day, String pattern) {
        return base.toLocalDate().plusDays(day).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** The time of day moved by "minutes", kept within its day. */
    private String time(JsonObject match) {
        int minute = base.getHour() * 60 + base.getMinute() + match.get("minutes").getAsInt();
        minute = Math.max(0, Math.min(23 * 60 + 59, minute));
        return String.format("%02d:%02d", minute / 60, minute % 60);
    }

    /** A game counts once a side has 11 or more and leads by two. */
    private static String score(JsonArray games) {
        int a = 0, b = 0;
        for (JsonElement game : games) {
            String[] points = game.getAsString().split("-");
            int x = Integer.parseInt(points[0]), y = Integer.parseInt(points[1]);
            if (Math.max(x, y) >= 11 && Math.abs(x - y) >= 2) {
                if (x > y) a++; else b++;
            }
        }
        return a + ":" + b;
    }

    private JsonArray schedules(List<JsonObject> list, String user) {
        JsonArray array = new JsonArray();
        for (JsonObject m : list) {
            JsonObject s = new JsonObject();
            for (String key : new String[]{"ID", "RaceType", "Round", "TableNum", "RaceStatus"}) {
                s.add(key, m.get(key));
            }
            s.addProperty("RaceDate", date(m.get("day").getAsInt(), "yyyy-MM-dd"));
            s.addProperty("RaceTime", time(m));
            for (String side : new String[]{"A", "B"}) {
                JsonArray ids = m.getAsJsonArray(side);
                for (int i = 0; i < 2; i++) {
                    JsonObject a = i < ids.size() ? athletes.get(ids.get(i).getAsString()) : null;
                    String p = "Player" + side + (i + 1);
                    s.addProperty(p + "ID", a == null ? "" : a.get("id").getAsString());
                    s.addProperty(p + "Name", a == null ? "" : a.get("name").getAsString());
                    s.addProperty(p + "Assoc", a == null ? "" : a.get("assoc").getAsString());
                    s.addProperty(p + "PictureName", a == null ? "" : a.get("id").getAsString() + ".png");
                }
            }
            JsonArray games = m.getAsJsonArray("games");
            s.addProperty("PlayerScore", score(games));
            for (int i = 0; i < 7; i++) {
                s.addProperty("race" + (i + 1), i < games.size() ? games.get(i).getAsString() : "");
            }
            s.addProperty("isCollect", followed(followedMatches, user).contains(id(m)) ? 1 : 0);
            array.add(s);
        }
        return array;
    }

    /** One array of matches per date, the dates in order. */
    private JsonObject byDate(List<JsonObject> list, String user) {
        Map<String, JsonArray> days = new TreeMap<>();
        for (JsonElement s : schedules(list, user)) {
            days.computeIfAbsent(s.getAsJsonObject().get("RaceDate").getAsString(), d -> new JsonArray()).add(s);
        }
        JsonObject object = new JsonObject();
        days.forEach(object::add);
        return object;
    }

    private JsonArray athletes(java.util.function.Predicate<JsonObject> filter, String user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : athletes.values()) {
            if (filter.test(a)) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject a) -> a.get("rank").getAsInt())
                .thenComparing(a -> a.get("gender").getAsString()));
        JsonArray array = new JsonArray();
        for (JsonObject a : list) {
            JsonObject athlete = a.deepCopy();
            JsonArray names = associationNames(a);
            athlete.add("assocChinese", names.get(0));
            athlete.add("assocEnglish", names.get(1));
            athlete.addProperty("pictureName", a.get("id").getAsString() + ".png");
            athlete.addProperty("isCollect", followed(followedAthletes, user).contains(a.get("id").getAsString()) ? 1 : 0);
            array.add(athlete);
        }
        return array;
    }

    /** The athlete's association in Chinese and in English. */
    private JsonArray associationNames(JsonObject athlete) {
        return data.getAsJsonObject("associations").getAsJsonArray(athlete.get("assoc").getAsString());
    }

    /** Each place lists its winners: the player's name and association, and a doubles partner's. */
    private JsonArray ranks() {
        JsonArray array = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ranks")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject rank = new JsonObject();
            rank.add("RaceType", r.get("RaceType"));
            rank.addProperty("RaceDate", date(r.get("day").getAsInt(), "yyyy/M/d"));
            for (String place : new String[]{"one", "two", "three"}) {
                JsonArray winners = new JsonArray();
                for (JsonElement pair : r.getAsJsonArray(place)) {
                    JsonObject winner = new JsonObject();
                    for (int i = 0; i < pair.getAsJsonArray().size(); i++) {
                        JsonObject a = athletes.get(pair.getAsJsonArray().get(i).getAsString());
                        String assoc = associationNames(a).get(0).getAsString();
                        winner.addProperty(i == 0 ? "name" : "name_D", a.get("name").getAsString());
                        winner.addProperty(i == 0 ? "Assoc" : "Assoc_D", assoc);
                    }
                    winners.add(winner);
                }
                rank.add(place, winners);
            }
            array.add(rank);
        }
        return array;
    }
}
