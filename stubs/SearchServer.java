// Stand-in for the game-box server, which can't be had here: a small HTTP server (JDK only) that
// answers the search screen's calls from the data in games.tsv beside it.
//   GET /search/init                      hint, titles, hot games and the two recommendation lists
//   GET /search?kw=..&type=1..4&page=N    one page of games, gift packs, activities or new servers,
//                                         the zdy games, the tip line and, when nothing matches, the
//                                         recommended games
// Run: java stubs/SearchServer.java [port] [data file]   (defaults 8277 and stubs/games.tsv)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchServer {
    static final int PAGE_SIZE = 5;

    record Game(int id, String name, String genre, int hot) {}

    /** A result row: a game and, by type, its gift pack, activity or new server. */
    record Row(Game game, String field, String value, String opens) {}

    static final List<Game> games = new ArrayList<>();
    static final Map<Integer, Game> byId = new HashMap<>();
    static final List<Row> gifts = new ArrayList<>(), activities = new ArrayList<>(), servers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8277;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/games.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            switch (f[0]) {
                case "game" -> {
                    Game g = new Game(Integer.parseInt(f[1]), f[2], f[3], Integer.parseInt(f[4]));
                    games.add(g);
                    byId.put(g.id(), g);
                }
                case "gift" -> gifts.add(new Row(byId.get(Integer.parseInt(f[1])), "card_name", f[2], null));
                case "activity" -> activities.add(new Row(byId.get(Integer.parseInt(f[1])), "activity_title", f[2], null));
                case "server" -> servers.add(new Row(byId.get(Integer.parseInt(f[1])), "server_name", f[2], f[3]));
                default -> throw new IllegalArgumentException("unknown record: " + line);
            }
        }
        games.sort(Comparator.comparingInt(Game::hot).reversed());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search/init", e -> reply(e, init()));
        server.createContext("/search", e -> {
            Map<String, String> q = query(e.getRequestURI().getRawQuery());
            reply(e, search(q.getOrDefault("kw", ""), Integer.parseInt(q.getOrDefault("type", "1")),
                    Integer.parseInt(q.getOrDefault("page", "1"))));
        });
        server.start();
        System.out.println("stand-in server on port " + port);
    }

    static String init() {
        List<Game> newest = new ArrayList<>(games);
        newest.sort(Comparator.comparingInt(Game::id).reversed());
        List<Game> opening = new ArrayList<>();
        servers.stream().sorted(Comparator.comparing(Row::opens)).forEach(r -> {
            if (!opening.contains(r.game())) opening.add(r.game());
        });
        return "{\"hint\":" + str(games.get(0).name())
                + ",\"title1\":\"热门搜索\",\"hots\":" + gameList(games.subList(0, 6))
                + ",\"title2\":\"新游推荐\",\"guests\":" + gameList(newest.subList(0, 4))
                + ",\"title3\":\"即将开服\",\"games\":" + gameList(opening.subList(0, Math.min(4, opening.size()))) + "}";
    }

    static String search(String kw, int type, int page) {
        List<Row> found = new ArrayList<>();
        if (type == 1) {
            for (Game g : games)
                if (!g.name().equals(kw) && (g.name().contains(kw) || g.genre().contains(kw))) found.add(new Row(g, null, null, null));
        } else {
            List<Row> rows = type == 2 ? gifts : type == 3 ? activities : servers;
            for (Game g : games)
                for (Row r : rows)
                    if (r.game() == g && (g.name().contains(kw) || r.value().contains(kw))) found.add(r);
        }
        List<Game> zdy = games.stream().filter(g -> g.name().equals(kw)).toList();
        int total = found.size() + (type == 1 ? zdy.size() : 0);
        String what = type == 1 ? "款游戏" : type == 2 ? "个礼包" : type == 3 ? "个活动" : "个新服";
        List<Row> pageRows = found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE), Math.min(found.size(), page * PAGE_SIZE));
        StringBuilder list = new StringBuilder("[");
        for (Row r : pageRows) {
            if (list.length() > 1) list.append(',');
            String game = game(r.game());
            list.append(game, 0, game.length() - 1);
            if (r.field() != null) list.append(",\"").append(r.field()).append("\":").append(str(r.value()));
            if (r.opens() != null) list.append(",\"begin_time\":").append(str(r.opens()));
            list.append('}');
        }
        return "{\"list\":" + list + "]"
                + ",\"zdy\":" + gameList(page == 1 ? zdy : List.of())
                + ",\"tips\":" + str(page == 1 && total > 0 ? "为您找到" + total + what + "与「" + kw + "」相关" : "")
                + ",\"recommend\":" + gameList(total == 0 ? games.subList(0, 3) : List.of()) + "}";
    }

    static String gameList(List<Game> list) {
        StringBuilder b = new StringBuilder("[");
        for (Game g : list) b.append(b.length() > 1 ? "," : "").append(game(g));
        return b.append(']').toString();
    }

    static String game(Game g) {
        return "{\"gameid\":" + g.id() + ",\"gamename\":" + str(g.name()) + ",\"genre_name\":" + str(g.genre()) + ",\"hot\":" + g.hot() + "}";
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    static void reply(HttpExchange e, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        e.sendResponseHeaders(200, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
