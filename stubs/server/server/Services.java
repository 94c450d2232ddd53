// Stand-in server for the app's remote services (test support, not app code): what each address answers.
package server;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URLEncoder;
import java.nio.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import javax.imageio.ImageIO;

/** Routes a request path to its answer, built from the JSON files in data/. */
final class Services {
    record Reply(int code, String type, byte[] body) {
        static Reply of(int code, String type, String s) { return new Reply(code, type + "; charset=utf-8", s.getBytes(UTF_8)); }
        static Reply json(int code, Object o) { return of(code, "application/json", Json.write(o)); }
        static Reply text(int code, String s) { return of(code, "text/plain", s); }
    }

    /** Net votes per word id, on top of the word's "liked" in vocab.json. */
    static final Map<Long, Integer> VOTES = new ConcurrentHashMap<>();
    /** Saved user words by api_token, lang and word. */
    static final Map<String, Map<String, Object>> SAVED = Collections.synchronizedMap(new LinkedHashMap<>());

    /** A JSON object with its keys in the given order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static final String[][] ROUTES = {
        {"/apiil/syncVocsByCat", "sync"}, {"/index.php/apiil", "api"}, {"/apiv1/api/ielts/cats", "cats"},
        {"/api/ielts/article/[^/]+", "article"}, {"/promote(/v1)?", "promote"}, {"/images/promo/[^/]+\\.png", "image"},
        {"/apiv1/api/looked-up", "lookup"}, {"/api/looked-up/saveUserWord", "save"},
        {"/en/[^/]+/.+", "glosbe"}, {"(/audios)?/get_audios1?\\.php", "speech"}, {"/audio/ielts/[^/]+", "file"},
    };

    static String route(String path) {
        for (String[] r : ROUTES) if (path.matches(r[0])) return r[1];
        return null;
    }

    static Reply answer(String route, String method, String path, Map<String, String> p) throws IOException {
        String last = path.substring(path.lastIndexOf('/') + 1);
        switch (route) {
            case "sync": return sync(p);
            case "api": return api(p);
            case "cats": return Reply.json(200, list("vocab.json", "categories"));
            case "article":
                for (Map<String, Object> a : list("articles.json", "articles")) {
                    if (String.valueOf(a.get("id")).equals(last)) return Reply.json(200, a);
                }
                return Reply.json(404, obj("error", "no article " + last));
            case "promote": return promote(p.getOrDefault("package", ""));
            case "image":
                for (Map<String, Object> a : list("promote.json", "apps")) if (path.equals(a.get("image"))) return png(last);
                return Reply.text(404, "no image " + last);
            case "lookup": return p.containsKey("html") ? parsePage(p.get("html")) : lookup(p.get("word"), p.getOrDefault("lang", "en"));
            case "save": return method.equals("POST") ? save(p) : Reply.text(405, "POST only");
            case "glosbe": return glosbePage(path.split("/", 4)[2], path.split("/", 4)[3]);
            case "speech":
                String q = p.getOrDefault("q", "").strip();
                if (q.isEmpty()) return Reply.text(400, "q is required");
                return new Reply(200, "audio/wav", wav(q + p.getOrDefault("accent", ""), q.length()));
            default:
                if (!audioFiles().contains(last)) return Reply.text(404, "no audio file " + last);
                return new Reply(200, "audio/wav", wav(last, last.length()));
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T load(String file, String key) {
        try {
            return (T) ((Map<String, Object>) Json.parse(Files.readString(StubServer.data().resolve(file)))).get(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<Map<String, Object>> list(String file, String key) { return load(file, key); }

    static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }

    /** Words of cat_id updated after maxDate (dates compare as text; "0" or none means all). */
    private static Reply sync(Map<String, String> p) {
        String cat = p.getOrDefault("cat_id", "").strip(), max = p.getOrDefault("maxDate", "");
        if (cat.isEmpty()) return Reply.json(400, obj("error", "cat_id is required"));
        Map<String, Object> titles = new LinkedHashMap<>();
        for (Map<String, Object> c : list("vocab.json", "categories")) titles.put(str(c, "cat_id"), c.get("title"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : list("vocab.json", "words")) {
            if (!str(w, "cat_id").equals(cat) || str(w, "updated").compareTo(max) <= 0) continue;
            Map<String, Object> o = new LinkedHashMap<>(w);
            o.put("liked", liked((Long) w.get("id")));
            o.put("title", titles.get(cat));
            out.add(o);
        }
        return Reply.json(200, out);
    }

    /** type=syncArticles (articles updated after maxDate) or type=_like (a vote for word id). */
    private static Reply api(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (type.equals("syncArticles")) {
            String max = p.getOrDefault("maxDate", "");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : list("articles.json", "articles")) if (str(a, "updated").compareTo(max) > 0) out.add(a);
            return Reply.json(200, out);
        }
        if (!type.equals("_like")) return Reply.json(400, obj("error", "unknown type " + type));
        long id = Long.parseLong(p.getOrDefault("id", "0").strip());
        if (word(id) == null) return Reply.json(404, obj("error", "no word " + id));
        int delta = Integer.parseInt(p.getOrDefault("like", "1").strip()) > 0 ? 1 : -1;
        synchronized (VOTES) {
            VOTES.merge(id, delta, Integer::sum);
            if (liked(id) == 0) VOTES.put(id, -base(id)); // no count below zero
        }
        return Reply.json(200, obj("id", id, "liked", liked(id)));
    }

    static int liked(long id) { return Math.max(0, base(id) + VOTES.getOrDefault(id, 0)); }

    private static int base(long id) {
        Map<String, Object> w = word(id);
        return w == null ? 0 : ((Long) w.get("liked")).intValue();
    }

    private static Map<String, Object> word(long id) {
        for (Map<String, Object> w : list("vocab.json", "words")) if (w.get("id").equals(id)) return w;
        return null;
    }

    /** Promoted apps other than the asking package; each item carries adrate and key_startapp. */
    private static Reply promote(String pkg) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : list("promote.json", "apps")) if (!pkg.equals(a.get("package"))) out.add(a);
        return Reply.json(200, out);
    }

    private static Reply save(Map<String, String> p) {
        String token = p.getOrDefault("api_token", "").strip(), word = p.getOrDefault("word", "").strip();
        if (token.isEmpty()) return Reply.json(401, obj("result", "error", "message", "api_token is required"));
        if (word.isEmpty()) return Reply.json(400, obj("result", "error", "message", "word is required"));
        Map<String, Object> w = obj("api_token", token, "word", word, "lang", p.getOrDefault("lang", ""),
                "favorite", Boolean.parseBoolean(p.get("favorite")), "note", p.getOrDefault("note", ""));
        String key = token + "\n" + w.get("lang") + "\n" + word;
        synchronized (SAVED) {
            SAVED.remove(key);
            SAVED.put(key, w);
        }
        return Reply.json(200, obj("result", "ok", "word", w));
    }

    /** The dictionary entry stored under exactly this word, with senses and examples for lang. */
    @SuppressWarnings("unchecked")
    private static Reply lookup(String word, String lang) {
        if (word == null || word.isBlank()) return Reply.json(400, obj("result", "error", "message", "word is required"));
        word = word.strip();
        Map<String, Object> e = Services.<Map<String, Map<String, Object>>>load("dictionary.json", "words").get(word);
        if (e == null) return Reply.json(200, result(word, List.of(), List.of()));
        List<Object> tuc = new ArrayList<>(), examples = new ArrayList<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) e.getOrDefault("senses", List.of())) {
            tuc.add(sense(lang.equals("en") ? null : (String) s.get(lang), lang, List.of(str(s, "en"))));
        }
        for (Map<String, Object> x : (List<Map<String, Object>>) e.getOrDefault("examples", List.of())) {
            examples.add(obj("first", str(x, "en"), "second", str(x, lang)));
        }
        Map<String, Object> r = result(word, tuc, examples);
        for (String acc : new String[] {"us", "uk"}) {
            if (e.containsKey(acc)) r.putAll(obj("en_" + acc + "_pro", e.get(acc), "en_" + acc + "_audio", speechUrl(word, acc)));
        }
        return Reply.json(200, r);
    }

    /** result is "ok" when there are senses or examples, otherwise "not_found" with empty lists. */
    private static Map<String, Object> result(String word, List<Object> tuc, List<Object> examples) {
        return obj("result", tuc.isEmpty() && examples.isEmpty() ? "not_found" : "ok", "word", word, "tuc", tuc, "examples", examples,
                "en_us_pro", "", "en_us_audio", "", "en_uk_pro", "", "en_uk_audio", "");
    }

    /** One tuc item: {"phrase":{"text","language"}, "meanings":[{"text","language":"en"}]}, phrase only when translated. */
    private static Map<String, Object> sense(String phrase, String lang, List<String> meanings) {
        List<Object> ms = new ArrayList<>();
        for (String m : meanings) ms.add(obj("text", m, "language", "en"));
        return phrase == null || phrase.isEmpty() ? obj("meanings", ms) : obj("phrase", obj("text", phrase, "language", lang), "meanings", ms);
    }

    private static String speechUrl(String word, String accent) {
        return "http://service.example/audios/get_audios.php?q=" + URLEncoder.encode(word, UTF_8) + "&accent=" + accent;
    }

    /** The glosbe-style page for word: what the vocabulary list knows about it, or a page with no results. */
    @SuppressWarnings("unchecked")
    private static Reply glosbePage(String lang, String word) {
        Map<String, Object> w = null;
        for (Map<String, Object> v : list("vocab.json", "words")) if (word.equals(v.get("en"))) w = v;
        StringBuilder b = new StringBuilder(w == null ? "<p class=\"no-results\">No translations found.</p>\n" : "");
        if (w != null) {
            String pron = str(w, "pronuciation").replace("/", "");
            if (!pron.isEmpty()) {
                b.append(String.format("<span class=\"pron\" data-accent=\"uk\" data-audio=\"%s\">%s</span>%n", esc(speechUrl(word, "uk")), esc(pron)));
            }
            b.append(String.format("<ul class=\"senses\"><li class=\"sense\"><span class=\"meaning\" lang=\"en\">(%s) %s</span></li></ul>%n"
                    + "<ul class=\"examples\">", esc(str(w, "type")), esc(str(w, "mean"))));
            for (Map<String, Object> s : (List<Map<String, Object>>) w.get("sentences_values")) {
                b.append("<li class=\"example\"><span class=\"first\">" + esc(str(s, "sentence")) + "</span><span class=\"second\"></span></li>");
            }
            b.append("</ul>\n");
        }
        return Reply.of(200, "text/html", String.format("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%s (en-%s) - dictionary</title>"
                + "</head><body>%n<h1 class=\"word\">%s</h1>%n%s</body></html>%n", esc(word), esc(lang), esc(word), b));
    }

    private static final Pattern SENSE = Pattern.compile("<li class=\"sense\">(.*?)</li>", Pattern.DOTALL),
            SPAN = Pattern.compile("<span class=\"(phrase|meaning)\" lang=\"([^\"]*)\">(.*?)</span>", Pattern.DOTALL),
            EXAMPLE = Pattern.compile("<li class=\"example\"><span class=\"first\">(.*?)</span><span class=\"second\">(.*?)</span></li>", Pattern.DOTALL),
            PRON = Pattern.compile("<span class=\"pron\" data-accent=\"(us|uk)\" data-audio=\"([^\"]*)\">(.*?)</span>", Pattern.DOTALL),
            WORD = Pattern.compile("<h1 class=\"word\">(.*?)</h1>", Pattern.DOTALL);

    /** The page fallback: html= is a base64 page (as GET /en/<lang>/<word> serves it); answers like lookup. */
    private static Reply parsePage(String base64) {
        String html = new String(Base64.getMimeDecoder().decode(base64), UTF_8);
        Matcher m = WORD.matcher(html);
        String word = m.find() ? unesc(m.group(1)) : "";
        List<Object> tuc = new ArrayList<>(), examples = new ArrayList<>();
        for (m = SENSE.matcher(html); m.find(); ) {
            String phrase = null, lang = null;
            List<String> meanings = new ArrayList<>();
            for (Matcher s = SPAN.matcher(m.group(1)); s.find(); ) {
                if (s.group(1).equals("meaning")) meanings.add(unesc(s.group(3)));
                else if (phrase == null) { phrase = unesc(s.group(3)); lang = s.group(2); }
            }
            tuc.add(sense(phrase, lang, meanings));
        }
        for (m = EXAMPLE.matcher(html); m.find(); ) examples.add(obj("first", unesc(m.group(1)), "second", unesc(m.group(2))));
        Map<String, Object> r = result(word, tuc, examples);
        for (m = PRON.matcher(html); m.find(); ) {
            r.putAll(obj("en_" + m.group(1) + "_pro", unesc(m.group(3)), "en_" + m.group(1) + "_audio", unesc(m.group(2))));
        }
        return Reply.json(200, r);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }

    /** Audio files the server holds: the words' "audio" names and the last part of the articles' audio URLs. */
    private static List<String> audioFiles() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> w : list("vocab.json", "words")) out.add(str(w, "audio"));
        for (Map<String, Object> a : list("articles.json", "articles")) out.add(str(a, "audio").replaceFirst(".*/", ""));
        out.removeIf(String::isEmpty);
        return out;
    }

    /** A mono 8 kHz 8-bit WAV tone: pitch from seed, 200 ms plus 80 ms per character (at most 4 s). */
    static byte[] wav(String seed, int chars) {
        int rate = 8000, n = rate * Math.min(4000, 200 + 80 * chars) / 1000;
        double freq = 220 + Math.floorMod(seed.hashCode(), 440);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1, Math.min(i, n - i) / 400.0);
            b.put((byte) (128 + 90 * fade * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return b.array();
    }

    /** A 48x48 PNG: a disc whose colour comes from the name. */
    private static Reply png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xff000000 | (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                int dx = x - 24, dy = y - 24;
                img.setRGB(x, y, dx * dx + dy * dy < 22 * 22 ? colour : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
