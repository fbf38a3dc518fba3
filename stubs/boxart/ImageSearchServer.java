/*
 * Stand-in for the web image-search service that gamelist/ImageSearchThread asks for box art (it
 * can't be reached here). It answers the same request, GET /customsearch/v1?...&q=<words>
 * (key, cx and the other parameters are ignored), from a folder of images: the answer is
 * {"items":[{"link":"http://<host>/<file>"}, ...]} listing every image all of whose file-name words
 * (the name without its extension, case-insensitive) occur among the words of q, the longest name
 * first, or {"items":[]} when none matches. It also serves each image's bytes at its link.
 *
 * Start it with the JDK alone:  java stubs/boxart/ImageSearchServer.java <image folder> <port>
 * (port 0 takes a free one). It prints the address to give the app as -Dimage.search.server=...
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ImageSearchServer {
    private static final String SEARCH_PATH = "/customsearch/v1";

    private final File folder;

    ImageSearchServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/boxart/ImageSearchServer.java <image folder> <port>");
            System.exit(2);
        }
        ImageSearchServer images = new ImageSearchServer(new File(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", images::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(SEARCH_PATH)) {
            answer(exchange, 200, "application/json", search(exchange).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File image = new File(folder, path.substring(1));
        if (path.indexOf('/', 1) < 0 && image.isFile()) {
            answer(exchange, 200, Files.probeContentType(image.toPath()), Files.readAllBytes(image.toPath()));
        } else {
            answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer for the request's q parameter. */
    private String search(HttpExchange exchange) {
        Set<String> queryWords = new HashSet<>(words(parameter(exchange.getRequestURI().getRawQuery(), "q")));
        List<String> found = new ArrayList<>();
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            List<String> nameWords = words(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (new File(folder, name).isFile() && !nameWords.isEmpty() && queryWords.containsAll(nameWords)) {
                found.add(name);
            }
        }
        found.sort((a, b) -> b.length() - a.length());
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int i = 0; i < found.size(); i++) {
            json.append(i > 0 ? "," : "").append("{\"link\":\"").append(link(exchange, found.get(i))).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static String link(HttpExchange exchange, String name) {
        try {
            return new URI("http", exchange.getRequestHeaders().getFirst("Host"), "/" + name, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** The decoded value of one parameter of a raw query string, or "" when it is missing. */
    private static String parameter(String rawQuery, String key) {
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The lower-case words of a text: runs of letters and digits. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
