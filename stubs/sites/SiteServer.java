// Stand-in for the social sites and the two video APIs the app asks: one small HTTP server that
// answers from the media files of a folder. The site is told by the Host header.
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /media/&lt;file&gt; serves a file of the folder. Any other request names media by the last part
 * of its path (Instagram: /p/&lt;code&gt;/, Twitter's API: the form field id, TikTok's API: the last
 * part of the posted link): a file whose name, with or without its extension, is that part, or a
 * folder of such files. Unknown media: 404.
 */
public class SiteServer {
    private final File folder;
    private final HttpServer server;

    public SiteServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: SiteServer &lt;media folder&gt; &lt;port&gt; */
    public static void main(String[] args) throws IOException {
        SiteServer s = new SiteServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on port " + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").toLowerCase();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File f = new File(folder, path.substring(7));
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    ex.getResponseHeaders().add("Content-Type", contentType(f.getName()));
                    ex.sendResponseHeaders(200, f.length());
                    try (OutputStream out = ex.getResponseBody()) {
                        Files.copy(f.toPath(), out);
                    }
                }
                return;
            }
            // Every media address points back at this server over plain http, whereas the real
            // sites hand out https addresses on their own media hosts.
            String base = "http://" + host + "/media/";
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.contains("json")) {
                    // TikTok's API: {"link": ...}
                    Matcher m = Pattern.compile("\"link\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
                    File[] media = m.find() ? find(lastPart(m.group(1))) : null;
                    send(ex, 200, "application/json", media == null ? "{\"responsecode\":\"404\"}"
                            : "{\"responsecode\":\"200\",\"data\":{\"url\":\"" + url(base, media[0]) + "\"}}");
                } else {
                    // Twitter's video API: form field id.
                    File[] media = find(URLDecoder.decode(body.replaceFirst("^.*?id=", "").split("&")[0], "UTF-8"));
                    if (media == null) {
                        send(ex, 404, "text/plain", "not found");
                        return;
                    }
                    StringBuilder json = new StringBuilder("{\"videos\":[");
                    for (int i = 0; i < media.length; i++) {
                        json.append(i > 0 ? "," : "").append("{\"type\":\"")
                                .append(isVideo(media[i]) ? "video" : "image").append("\",\"url\":\"")
                                .append(url(base, media[i])).append("\"}");
                    }
                    send(ex, 200, "application/json", json.append("]}").toString());
                }
                return;
            }
            File[] media = find(lastPart(path));
            if (media == null) {
                send(ex, 404, "text/plain", "not found");
            } else if (host.contains("instagram")) {
                send(ex, 200, "application/json", instagram(base, media));
            } else {
                send(ex, 200, "text/html", page(host, url(base, media[0])));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private String instagram(String base, File[] media) {
        if (media.length == 1 && media[0].getParentFile().equals(folder)) {
            return "{\"graphql\":{\"shortcode_media\":" + node(base, media[0]) + "}}";
        }
        StringBuilder edges = new StringBuilder();
        for (File f : media) {
            edges.append(edges.length() > 0 ? "," : "").append("{\"node\":").append(node(base, f)).append("}");
        }
        return "{\"graphql\":{\"shortcode_media\":{\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}}}}";
    }

    private String node(String base, File f) {
        // Each node carries only is_video and one address, where Instagram's media JSON has many
        // more fields per item.
        return "{\"is_video\":" + isVideo(f) + ",\"" + (isVideo(f) ? "video_url" : "display_url")
                + "\":\"" + url(base, f) + "\"}";
    }

    /** The page of a post, holding the media address where the site's page keeps it. */
    private String page(String host, String mediaUrl) {
        String head;
        if (host.contains("likee")) {
            head = "<script>window.data = {\"title\":\"post\",\"video_url\":\"" + mediaUrl + "\"};</script>";
        } else if (host.contains("tiktok")) {
            head = "<script id=\"__NEXT_DATA__\" type=\"application/json\">{\"props\":{\"pageProps\":{\"videoData\":"
                    + "{\"itemInfos\":{\"video\":{\"urls\":[\"" + mediaUrl + "\"]}}}}}}</script>";
        } else {
            String property = host.contains("sharechat") ? "og:video:secure_url"
                    : host.contains("roposo") ? "og:video:url" : "og:video";
            head = "<meta property=\"" + property + "\" content=\"" + mediaUrl + "\">";
        }
        // Only this one tag is written, where a real post page carries its full markup and scripts
        // around it.
        return "<html><head>" + head + "</head><body></body></html>";
    }

    /** The media a name stands for: one file, or the files of a folder in name order; null if none. */
    private File[] find(String name) {
        if (name.isEmpty()) {
            return null;
        }
        File dir = new File(folder, name);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles(File::isFile);
            Arrays.sort(files);
            return files.length > 0 ? files : null;
        }
        File[] files = folder.listFiles((d, n) -> n.equals(name) || n.startsWith(name + "."));
        return files != null && files.length > 0 && files[0].isFile() ? new File[]{files[0]} : null;
    }

    private String url(String base, File f) {
        return base + folder.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String lastPart(String path) {
        String[] parts = path.split("\\?")[0].split("/");
        return parts.length == 0 ? "" : parts[parts.length - 1];
    }

    private static boolean isVideo(File f) {
        return contentType(f.getName()).startsWith("video");
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
