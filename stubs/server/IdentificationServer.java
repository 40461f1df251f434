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
  static class J { String o, note; int polls, code; double cmp; Map<?, ?> req; }
  static Set<String> oauth = new HashSet<>();
  static Map<String, J> jobs = new HashMap<>();
  static Map<String, String> tokens = new HashMap<>();
  static Map<String, int[]> refs = new HashMap<>();
  static int n; static String s; static int p;

  public static void main(String[] a) throws Exception {
    n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
    HttpServer h = HttpServer.create(new InetSocketAddress(a.length > 0 ? Integer.parseInt(a[0]) : 8080), 0);
    h.createContext("/", x -> { try { handle(x); } catch (RuntimeException e) { err(x, 400, "bad request"); } });
    h.start();
    System.out.println("IdentificationServer listening on " + h.getAddress().getPort());
    System.out.flush();
  }

  static synchronized void handle(HttpExchange x) throws IOException {
    Map<String, String> q = new HashMap<>();
    String rq = x.getRequestURI().getRawQuery();
    if (rq != null) for (String kv : rq.split("&")) { String[] e = kv.split("=", 2); q.put(URLDecoder.decode(e[0], UTF_8), e.length > 1 ? URLDecoder.decode(e[1], UTF_8) : ""); }
    switch (x.getRequestMethod() + " " + x.getRequestURI().getPath()) {
      case "GET /oauth2/authorize" -> {
        String c = q.get("client_id");
        if (c == null || c.isBlank()) err(x, 400, "client_id is required");
        else { String id = uuid(); oauth.add(id); send(x, 307, "", "/oauth2/callback?oauth2_id=" + id); }
      }
      case "POST /jobs" -> {
        Map<?, ?> b = body(x);
        if (b == null) { err(x, 400, "invalid JSON"); return; }
        String pin = str(b, "pinfl"), pas = str(b, "pass_data"), bd = str(b, "birth_date"), o = str(b, "oauth2_id");
        String ph = b.get("photo_from_camera") instanceof Map<?, ?> f ? str(f, "front") : null;
        String e = bd == null ? "birth_date" : pin == null && pas == null ? "pinfl or pass_data"
          : o == null ? "oauth2_id" : !oauth.contains(o) ? "oauth2_id is unknown"
          : !(b.get("device") instanceof Map) ? "device" : !(b.get("is_resident") instanceof Boolean) ? "is_resident"
          : ph == null ? "photo_from_camera.front" : null;
        if (e != null) { err(x, 400, e.endsWith("unknown") ? e : e + " is required"); return; }
        J j = new J(); j.o = o; j.req = b;
        int[] t = thumb(ph);
        if (t == null) { j.note = "The photo could not be read"; j.code = 4; }
        else {
          int[] r = refs.putIfAbsent((pin != null ? pin : "#" + pas) + "|" + bd, t);
          double d = 0;
          if (r != null) for (int i = 0; i < 256; i++) d += Math.abs(r[i] - t[i]);
          j.cmp = Math.round((1 - d / 256 / 255) * 100) / 100.0;
          if (j.cmp < (b.get("threshold") instanceof Double th ? th : 0)) { j.note = "The face does not match"; j.code = 5; }
        }
        String id = uuid(); jobs.put(id, j);
        send(x, 200, "{\"job_id\":\"" + id + "\"}", null);
      }
      case "POST /jobs/token" -> {
        Map<?, ?> b = body(x);
        if (b == null) { err(x, 400, "invalid JSON"); return; }
        J j = jobs.get(b.get("job_id"));
        if (j == null) err(x, 404, "job_id is unknown");
        else if (++j.polls <= n) send(x, 202, "{}", null);
        else if (j.note != null) send(x, 200, "{\"result_note\":\"" + j.note + "\",\"result_code\":" + j.code + "}", null);
        else { String t = uuid(); tokens.put(t, j.o); send(x, 200, "{\"access_token\":\"" + t + "\",\"token_type\":\"Bearer\",\"comparison\":" + j.cmp + "}", null); }
      }
      case "GET /oauth2/code" -> {
        String a = x.getRequestHeaders().getFirst("Authorization"), o = q.get("oauth2_id");
        if (o != null && a != null && a.startsWith("Bearer ") && o.equals(tokens.get(a.substring(7).trim())))
          send(x, 307, "", "/oauth2/callback?code=" + uuid());
        else err(x, 401, "invalid token");
      }
      default -> err(x, 404, "not found");
    }
  }

  static String uuid() { return UUID.randomUUID().toString(); }

  static String str(Map<?, ?> m, String k) { return m.get(k) instanceof String t && !t.isBlank() ? t : null; }

  static void err(HttpExchange x, int c, String m) throws IOException { send(x, c, "{\"error\":\"" + m + "\"}", null); }

  static void send(HttpExchange x, int c, String body, String loc) throws IOException {
    x.getResponseHeaders().set("Content-Type", "application/json");
    if (loc != null) x.getResponseHeaders().set("Location", loc);
    byte[] b = body.getBytes(UTF_8);
    x.sendResponseHeaders(c, b.length == 0 ? -1 : b.length);
    if (b.length > 0) x.getResponseBody().write(b);
    x.close();
  }

  // 16x16 grayscale thumbnail of a (data URL) base64 image, or null if unreadable.
  static int[] thumb(String d) {
    try {
      if (d.startsWith("data:")) d = d.substring(d.indexOf(',') + 1);
      BufferedImage i = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(d.replaceAll("\\s", ""))));
      if (i == null) return null;
      int w = i.getWidth(), h = i.getHeight(); int[] t = new int[256];
      for (int c = 0; c < 256; c++) {
        int x0 = c % 16 * w / 16, y0 = c / 16 * h / 16, x1 = Math.max(x0 + 1, (c % 16 + 1) * w / 16), y1 = Math.max(y0 + 1, (c / 16 + 1) * h / 16);
        long sum = 0;
        for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) { int r = i.getRGB(x, y); sum += ((r >> 16 & 255) * 299 + (r >> 8 & 255) * 587 + (r & 255) * 114) / 1000; }
        t[c] = (int) (sum / ((x1 - x0) * (y1 - y0)));
      }
      return t;
    } catch (Exception e) { return null; }
  }

  // Tiny JSON reader: returns the body if it is a JSON object, else null.
  static Map<?, ?> body(HttpExchange x) throws IOException {
    s = new String(x.getRequestBody().readAllBytes(), UTF_8); p = 0;
    try { Object o = v(); w(); return p == s.length() && o instanceof Map<?, ?> m ? m : null; } catch (RuntimeException e) { return null; }
  }

  static void w() { while (p < s.length() && s.charAt(p) <= ' ') p++; }

  static Object v() {
    w(); char c = s.charAt(p);
    if (c == '{' || c == '[') {
      boolean o = c == '{'; char end = o ? '}' : ']'; p++;
      Map<String, Object> m = new HashMap<>(); List<Object> l = new ArrayList<>();
      w(); if (s.charAt(p) == end) { p++; return o ? m : l; }
      for (;;) {
        if (o) { w(); String k = str(); w(); if (s.charAt(p++) != ':') throw new RuntimeException(); m.put(k, v()); } else l.add(v());
        w(); c = s.charAt(p++);
        if (c == end) return o ? m : l;
        if (c != ',') throw new RuntimeException();
      }
    }
    if (c == '"') return str();
    for (String k : new String[] {"true", "false", "null"})
      if (s.startsWith(k, p)) { p += k.length(); return k.charAt(0) == 'n' ? null : k.charAt(0) == 't'; }
    int b = p;
    while (p < s.length() && "+-.eE0123456789".indexOf(s.charAt(p)) >= 0) p++;
    return Double.parseDouble(s.substring(b, p));
  }

  static String str() {
    if (s.charAt(p++) != '"') throw new RuntimeException();
    StringBuilder b = new StringBuilder();
    for (char c; (c = s.charAt(p++)) != '"'; b.append(c))
      if (c == '\\') { c = s.charAt(p++); int i = "bfnrt".indexOf(c); c = c == 'u' ? (char) Integer.parseInt(s.substring(p, p += 4), 16) : i >= 0 ? "\b\f\n\r\t".charAt(i) : c; }
    return b.toString();
  }
}
