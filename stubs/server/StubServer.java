// Stand-in for the three servers the app names in code (the mask-stock CSV, the pharmacy location file
// and the news RSS search), which this machine can't reach. Serves the sample data files beside it:
//   GET /resource/mask/maskdata.csv                 maskdata.csv
//   GET /download                                   pharmacy_lbs.txt
//   GET /news/rss/explore/section/q/{query}/...     RSS 2.0 of the news.tsv items whose title holds any
//                                                   '+'-separated word of the query, newest first
// Run: java stubs/server/StubServer.java PORT [DATA_DIR]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StubServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/resource/mask/maskdata.csv", ex -> send(ex, "text/csv", Files.readString(dir.resolve("maskdata.csv"))));
        server.createContext("/download", ex -> send(ex, "text/plain", Files.readString(dir.resolve("pharmacy_lbs.txt"))));
        server.createContext("/news/rss/explore/section/q/", ex -> {
            String path = ex.getRequestURI().getRawPath();
            String query = path.substring("/news/rss/explore/section/q/".length()).split("/")[0];
            send(ex, "application/rss+xml", rss(dir.resolve("news.tsv"), URLDecoder.decode(query.replace("+", "%2B"), "UTF-8")));
        });
        server.createContext("/", ex -> send(ex, 404, "text/plain", "not found"));
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + port);
    }

    static String rss(Path file, String query) throws IOException {
        String[] words = query.toLowerCase(Locale.ROOT).split("\\+");
        List<String[]> items = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            String[] item = line.split("\t");
            if (item.length < 3) continue;
            for (String word : words) {
                if (!word.isEmpty() && item[1].toLowerCase(Locale.ROOT).contains(word)) {
                    items.add(item);
                    break;
                }
            }
        }
        items.sort((a, b) -> b[0].compareTo(a[0]));
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(escape(query)).append("</title>\n");
        for (String[] item : items) {
            try {
                sb.append("<item><title>").append(escape(item[1])).append("</title><link>").append(escape(item[2]))
                        .append("</link><pubDate>").append(out.format(in.parse(item[0]))).append("</pubDate></item>\n");
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
        }
        return sb.append("</channel></rss>\n").toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange ex, String type, String body) throws IOException {
        send(ex, 200, type, body);
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
