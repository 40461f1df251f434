// Stand-in for the identification (sign-in) server used by the library's tests.
// In-memory HTTP/JSON server: OAuth authorize, face-check jobs (photo compared with the
// person's first photo), token polling (pending for the first N polls) and auth codes.
// Start: java stubs/server/IdentificationServer.java [port (default 8080, 0 = any)] [N (default 1)]
// Prints "IdentificationServer listening on <port>" once listening; runs until killed.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

class IdentificationServer {
    // A face-check job; its result is fixed on upload and given out once polling is over.
    static class Job {
        String oauthId;
        String resultNote;
        int resultCode;
        int polls;
        double comparison;
    }

    static final Set<String> oauthIds = new HashSet<>();
    static final Map<String, Job> jobs = new HashMap<>();
    static final Map<String, String> tokenOauthIds = new HashMap<>();
    // Thumbnail of each person's first photo, by "pinfl|birth_date" or "#pass_data|birth_date".
    static final Map<String, int[]> firstPhotos = new HashMap<>();
    static int pendingPolls;

    public static void main(String[] args) throws Exception {
        pendingPolls = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", http -> {
            try {
                handle(http);
            } catch (RuntimeException e) {
                sendError(http, 400, "bad request");
            }
        });
        server.start();
        System.out.println("IdentificationServer listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    // Synchronized: requests are served one at a time.
    static synchronized void handle(HttpExchange http) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = http.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                String key = URLDecoder.decode(keyValue[0], UTF_8);
                query.put(key, keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
        }
        switch (http.getRequestMethod() + " " + http.getRequestURI().getPath()) {
            case "GET /oauth2/authorize" -> authorize(http, query.get("client_id"));
            case "POST /jobs" -> createJob(http);
            case "POST /jobs/token" -> pollToken(http);
            case "GET /oauth2/code" -> issueCode(http, query.get("oauth2_id"));
            default -> sendError(http, 404, "not found");
        }
    }

    static void authorize(HttpExchange http, String clientId) throws IOException {
        if (clientId == null || clientId.isBlank()) {
            sendError(http, 400, "client_id is required");
            return;
        }
        String oauthId = uuid();
        oauthIds.add(oauthId);
        send(http, 307, "", "/oauth2/callback?oauth2_id=" + oauthId);
    }

    static void createJob(HttpExchange http) throws IOException {
        Map<?, ?> request = readJsonObject(http);
        if (request == null) {
            sendError(http, 400, "invalid JSON");
            return;
        }
        String pinfl = nonBlank(request, "pinfl");
        String passData = nonBlank(request, "pass_data");
        String birthDate = nonBlank(request, "birth_date");
        String oauthId = nonBlank(request, "oauth2_id");
        Object camera = request.get("photo_from_camera");
        String photo = camera instanceof Map<?, ?> photos ? nonBlank(photos, "front") : null;
        // The first problem found is reported.
        String error = birthDate == null ? "birth_date is required"
                : pinfl == null && passData == null ? "pinfl or pass_data is required"
                : oauthId == null ? "oauth2_id is required"
                : !oauthIds.contains(oauthId) ? "oauth2_id is unknown"
                : !(request.get("device") instanceof Map) ? "device is required"
                : !(request.get("is_resident") instanceof Boolean) ? "is_resident is required"
                : photo == null ? "photo_from_camera.front is required"
                : null;
        if (error != null) {
            sendError(http, 400, error);
            return;
        }
        Job job = new Job();
        job.oauthId = oauthId;
        int[] thumbnail = thumbnail(photo);
        if (thumbnail == null) {
            job.resultNote = "The photo could not be read";
            job.resultCode = 4;
        } else {
            String person = (pinfl != null ? pinfl : "#" + passData) + "|" + birthDate;
            int[] first = firstPhotos.putIfAbsent(person, thumbnail);
            // Similarity to the person's first photo: 1.0 = same, 0.0 = inverted.
            double difference = 0;
            for (int i = 0; first != null && i < 256; i++) {
                difference += Math.abs(first[i] - thumbnail[i]);
            }
            job.comparison = Math.round((1 - difference / 256 / 255) * 100) / 100.0;
            double threshold = request.get("threshold") instanceof Double value ? value : 0;
            if (job.comparison < threshold) {
                job.resultNote = "The face does not match";
                job.resultCode = 5;
            }
        }
        String jobId = uuid();
        jobs.put(jobId, job);
        send(http, 200, "{\"job_id\":\"" + jobId + "\"}", null);
    }

    static void pollToken(HttpExchange http) throws IOException {
        Map<?, ?> request = readJsonObject(http);
        Job job = request == null ? null : jobs.get(request.get("job_id"));
        if (request == null) {
            sendError(http, 400, "invalid JSON");
        } else if (job == null) {
            sendError(http, 404, "job_id is unknown");
        } else if (++job.polls <= pendingPolls) {
            send(http, 202, "{}", null);
        } else if (job.resultNote != null) {
            send(http, 200, "{\"result_note\":\"" + job.resultNote
                    + "\",\"result_code\":" + job.resultCode + "}", null);
        } else {
            String token = uuid();
            tokenOauthIds.put(token, job.oauthId);
            send(http, 200, "{\"access_token\":\"" + token
                    + "\",\"token_type\":\"Bearer\",\"comparison\":" + job.comparison + "}", null);
        }
    }

    static void issueCode(HttpExchange http, String oauthId) throws IOException {
        String authorization = http.getRequestHeaders().getFirst("Authorization");
        if (oauthId != null && authorization != null && authorization.startsWith("Bearer ")
                && oauthId.equals(tokenOauthIds.get(authorization.substring(7).trim()))) {
            send(http, 307, "", "/oauth2/callback?code=" + uuid());
        } else {
            sendError(http, 401, "invalid token");
        }
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    static String nonBlank(Map<?, ?> map, String key) {
        return map.get(key) instanceof String text && !text.isBlank() ? text : null;
    }

    static void sendError(HttpExchange http, int status, String message) throws IOException {
        send(http, status, "{\"error\":\"" + message + "\"}", null);
    }

    static void send(HttpExchange http, int status, String body, String location) throws IOException {
        http.getResponseHeaders().set("Content-Type", "application/json");
        if (location != null) http.getResponseHeaders().set("Location", location);
        byte[] bytes = body.getBytes(UTF_8);
        // Length -1: no body at all.
        http.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) http.getResponseBody().write(bytes);
        http.close();
    }

    // 16x16 grayscale thumbnail of a base64 image (data URLs too), or null if unreadable.
    static int[] thumbnail(String base64) {
        try {
            if (base64.startsWith("data:")) base64 = base64.substring(base64.indexOf(',') + 1);
            byte[] bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) return null;
            int width = image.getWidth();
            int height = image.getHeight();
            int[] cells = new int[256];
            for (int cell = 0; cell < 256; cell++) {
                // Each cell averages at least one pixel, even in images under 16x16.
                int left = cell % 16 * width / 16;
                int top = cell / 16 * height / 16;
                int right = Math.max(left + 1, (cell % 16 + 1) * width / 16);
                int bottom = Math.max(top + 1, (cell / 16 + 1) * height / 16);
                long sum = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int rgb = image.getRGB(x, y);
                        sum += ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000;
                    }
                }
                cells[cell] = (int) (sum / ((right - left) * (bottom - top)));
            }
            return cells;
        } catch (Exception e) {
            return null;
        }
    }

    // Tiny JSON reader: objects become maps, arrays lists, numbers doubles; bad input throws.
    static String json;
    static int pos;

    // The request body if it is a JSON object, else null.
    static Map<?, ?> readJsonObject(HttpExchange http) throws IOException {
        json = new String(http.getRequestBody().readAllBytes(), UTF_8);
        pos = 0;
        try {
            Object value = readValue();
            skipSpaces();
            return pos == json.length() && value instanceof Map<?, ?> object ? object : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void skipSpaces() {
        while (pos < json.length() && json.charAt(pos) <= ' ') pos++;
    }

    static void expect(char expected) {
        if (json.charAt(pos++) != expected) throw new RuntimeException();
    }

    static Object readValue() {
        skipSpaces();
        char first = json.charAt(pos);
        if (first == '{' || first == '[') return readContainer(first == '{');
        if (first == '"') return readString();
        for (String literal : new String[] {"true", "false", "null"}) {
            if (json.startsWith(literal, pos)) {
                pos += literal.length();
                return literal.equals("null") ? null : literal.equals("true");
            }
        }
        int start = pos;
        while (pos < json.length() && "+-.eE0123456789".indexOf(json.charAt(pos)) >= 0) pos++;
        return Double.parseDouble(json.substring(start, pos));
    }

    static Object readContainer(boolean isObject) {
        char end = isObject ? '}' : ']';
        Map<String, Object> object = new HashMap<>();
        List<Object> array = new ArrayList<>();
        pos++;
        skipSpaces();
        if (json.charAt(pos) == end) {
            pos++;
            return isObject ? object : array;
        }
        char separator;
        do {
            if (isObject) {
                skipSpaces();
                String key = readString();
                skipSpaces();
                expect(':');
                object.put(key, readValue());
            } else {
                array.add(readValue());
            }
            skipSpaces();
            separator = json.charAt(pos++);
        } while (separator == ',');
        if (separator != end) throw new RuntimeException();
        return isObject ? object : array;
    }

    static String readString() {
        expect('"');
        StringBuilder result = new StringBuilder();
        for (char c = json.charAt(pos++); c != '"'; c = json.charAt(pos++)) {
            if (c == '\\') {
                c = json.charAt(pos++);
                int index = "bfnrt".indexOf(c);
                if (c == 'u') {
                    c = (char) Integer.parseInt(json.substring(pos, pos + 4), 16);
                    pos += 4;
                } else if (index >= 0) {
                    c = "\b\f\n\r\t".charAt(index);
                }
            }
            result.append(c);
        }
        return result.toString();
    }
}
