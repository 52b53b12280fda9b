/*
 * Stand-in for the course server, which cannot be had here. It serves the one request that
 * WorkManager makes, GET /getMoocLiveDetails?liveId=..., from a lessons file: a JSON object that
 * maps each liveId to its lesson (liveStartTime, liveEndTime as "yyyy-MM-dd HH:mm:ss", videoInfo).
 * It answers {"code":0,"data":{...lesson..., "currentTime": seconds from liveStartTime to now}},
 * or a non-zero code and a msg for an unknown or missing liveId.
 * Start: CourseServer PORT LESSONS_FILE
 */
package courseserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CourseServer {
    private final HttpServer server;
    private final Path lessons;

    /** Listens on localhost; port 0 takes a free one. */
    public CourseServer(int port, Path lessons) throws IOException {
        this.lessons = lessons;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/getMoocLiveDetails", this::details);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void details(HttpExchange exchange) throws IOException {
        String liveId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("liveId=")) {
                liveId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        JsonObject answer = new JsonObject();
        JsonObject all = JsonParser.parseString(Files.readString(lessons)).getAsJsonObject();
        if (liveId == null || !all.has(liveId)) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "课程不存在");
        } else {
            JsonObject lesson = all.getAsJsonObject(liveId);
            try {
                long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(lesson.get("liveStartTime").getAsString()).getTime();
                lesson.addProperty("currentTime", (System.currentTimeMillis() - start) / 1000);
                answer.addProperty("code", 0);
                answer.add("data", lesson);
            } catch (ParseException e) {
                answer.addProperty("code", 2);
                answer.addProperty("msg", "liveStartTime: " + e.getMessage());
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        CourseServer server = new CourseServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Course server stand-in on http://localhost:" + server.getPort() + "/");
    }
}
