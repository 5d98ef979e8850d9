// Stand-in for the game's servers (not served here): the feedback post, the generation report,
// the word definitions and the games feed, answered on this machine over loopback. The app's URLs
// stay as they are: the JVM's -Djdk.net.hosts.file=stubs/server/hosts points their host names at
// this machine, and -Djavax.net.ssl.trustStore names the trust store that holds this server's own
// certificate, which the JDK's keytool makes on the first start.
package com.melteno.wordjigsaw.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class GameServer {

    /** The host names the app calls: feedback, generation report, definitions (twice), games. */
    static final String[] HOSTS = {"wordjigsaw.example", "feedback.example", "definitions.example",
            "games.example", "wordgame.example"};
    /** The fields FeedbackActivity and ModeActivity put in the JSON they post. */
    static final String[] FEEDBACK_FIELDS = {"name", "email", "message", "state", "database"};
    static final String ICONS = "/mobile_games/icons/";
    /** The games feed: id, mode, status, name, description, package name, icon colour. */
    static final String[][] GAMES = {
            {"wordsearch", "android", "new", "Поиск слов", "Найдите слова в таблице букв", "com.example.wordsearch", "2E7D32"},
            {"anagrams", "android", "beta", "Анаграммы", "Составьте слово из перемешанных букв", "com.example.anagrams", "1565C0"},
            {"scanword", "android", "", "Сканворд", "Классический сканворд", "com.example.scanword", "C62828"},
    };
    private static final Pattern NAME = Pattern.compile("<word\\s+name=\"([^\"]*)\"");
    private static final String ALIAS = "stand-in";

    private static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    private static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final List<String> lookups = new CopyOnWriteArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;

    private GameServer() {
    }

    /** Runs the stand-in as its own process until it is killed. */
    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.err.println("stand-in server: listening on " + http.getAddress().getAddress() + ":80 and :443");
    }

    /**
     * Starts the server once (ports 80 and 443); later calls do nothing while it runs. Its state
     * lives in this class, so all its users in one JVM must share one class loader (under
     * Robolectric: test classes with the same sandbox settings).
     */
    public static synchronized void ensureStarted() throws IOException {
        if (http != null) return;
        // Bind to the address the setting gives the host names; without the setting, to loopback.
        InetAddress address = System.getProperty("jdk.net.hosts.file") == null
                ? InetAddress.getLoopbackAddress() : InetAddress.getByName(HOSTS[0]);
        HttpsConfigurator tls = new HttpsConfigurator(sslContext());
        HttpServer plain = null;
        HttpsServer secure;
        try {
            plain = HttpServer.create(new InetSocketAddress(address, 80), 0);
            secure = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        } catch (BindException e) {
            if (plain != null) plain.stop(0);
            throw new BindException("stand-in server: " + address + " port 80 or 443 is taken (by another"
                    + " process, or by this class in another class loader): " + e.getMessage());
        }
        secure.setHttpsConfigurator(tls);
        for (HttpServer server : new HttpServer[]{plain, secure}) {
            server.createContext("/mobile_games/wordjigsaw/post_feedback.php", GameServer::post);
            server.createContext("/get_definition.php", GameServer::definitions);
            server.createContext("/mobile_games/games.xml", GameServer::games);
            server.createContext(ICONS, GameServer::icon);
            server.start();
        }
        http = plain;
        https = secure;
    }

    /** Stops the server, so that calls fail as with a server that is down. */
    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    /** The feedback the server accepted (answered "0"), oldest first. */
    public static List<JSONObject> feedback() {
        return List.copyOf(feedback);
    }

    /** The bodies posted to the generation-report host, oldest first, as they came. */
    public static List<String> reports() {
        return List.copyOf(reports);
    }

    /** The words asked for definitions, oldest first, as decoded. */
    public static List<String> lookups() {
        return List.copyOf(lookups);
    }

    // Both hosts take the same post: the player's from wordjigsaw.example, the game's own
    // generation report from feedback.example. "0" means the post is a JSON object with the fields.
    private static void post(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "text/plain", "1".getBytes(UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        JSONObject fields = feedbackFields(body);
        if (host(exchange).equals(HOSTS[1])) {
            reports.add(body);
            System.err.println("stand-in server: stored a generation report, " + body.length() + " chars");
        } else if (fields != null) {
            feedback.add(fields);
            System.err.println("stand-in server: stored feedback from " + fields.optString("name"));
        }
        reply(exchange, 200, "text/plain; charset=utf-8", (fields != null ? "0" : "1").getBytes(UTF_8));
    }

    private static JSONObject feedbackFields(String body) {
        try {
            JSONObject object = new JSONObject(body);
            for (String field : FEEDBACK_FIELDS) {
                if (!(object.opt(field) instanceof String)) return null;
            }
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    // The <word> lines of definitions.xml whose name is the asked word; none for a word not there.
    private static void definitions(HttpExchange exchange) throws IOException {
        String word = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("word=")) word = URLDecoder.decode(pair.substring(5), UTF_8);
        }
        lookups.add(word);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions>\n");
        for (String line : Files.readAllLines(dataDir().resolve("definitions.xml"), UTF_8)) {
            Matcher name = NAME.matcher(line.trim());
            if (name.lookingAt() && normal(name.group(1)).equals(normal(word))) {
                xml.append(line.trim()).append('\n');
            }
        }
        xml.append("</definitions>\n");
        reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(UTF_8));
    }

    private static String normal(String word) {
        return word.trim().toLowerCase(new Locale("ru")).replace('ё', 'е');
    }

    // Each icon attribute is a URL prefix to which the app appends "192.png".
    private static void games(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<games>\n");
        for (String[] game : GAMES) {
            xml.append("<game id=\"").append(game[0]).append("\" mode=\"").append(game[1])
                    .append("\" status=\"").append(game[2]).append("\" name=\"").append(game[3])
                    .append("\" description=\"").append(game[4])
                    .append("\" icon=\"https://").append(HOSTS[3]).append(ICONS).append(game[0])
                    .append("_\" package_name=\"").append(game[5]).append("\"/>\n");
        }
        xml.append("</games>\n");
        reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(UTF_8));
    }

    // A placeholder icon: one solid circle in the game's colour.
    private static void icon(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(ICONS.length());
        for (String[] game : GAMES) {
            if (file.equals(game[0] + "_192.png")) {
                BufferedImage image = new BufferedImage(192, 192, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(game[6], 16)));
                g.fillOval(8, 8, 176, 176);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        reply(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The folder of the data files: the one that holds the hosts file, else stubs/server. */
    static Path dataDir() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        return hosts == null ? Paths.get("stubs", "server") : Paths.get(hosts).toAbsolutePath().getParent();
    }

    // The server's key sits beside the trust store that javax.net.ssl.trustStore names (without
    // it, in target/stub-server). keytool makes both when the trust store is missing; a lock keeps
    // two processes from making them at once.
    private static SSLContext sslContext() throws IOException {
        Path trust = Paths.get(System.getProperty("javax.net.ssl.trustStore",
                "target/stub-server/truststore.p12")).toAbsolutePath();
        Path keys = trust.resolveSibling("server-keys.p12");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        Files.createDirectories(trust.getParent());
        try (FileChannel lockFile = FileChannel.open(trust.resolveSibling("keytool.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
             FileLock lock = lockFile.lock()) {
            if (!Files.exists(trust) || !Files.exists(keys)) {
                Files.deleteIfExists(keys);
                Files.deleteIfExists(trust);
                Path cert = trust.resolveSibling("server.pem");
                StringBuilder names = new StringBuilder("SAN=dns:localhost");
                for (String host : HOSTS) names.append(",dns:").append(host);
                keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", names.toString(),
                        "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", password);
                keytool("-exportcert", "-rfc", "-alias", ALIAS, "-file", cert.toString(),
                        "-keystore", keys.toString(), "-storepass", password);
                keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", cert.toString(),
                        "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", password);
            }
        }
        try (InputStream in = Files.newInputStream(keys)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in server: cannot load " + keys, e);
        }
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        try {
            if (process.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
