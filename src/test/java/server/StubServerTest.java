package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.AfterClass;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the replacement server that the app's sync and audio rest on, asked as the app asks.
 * A plain test: it stops its server after it, so that the Robolectric tests can start theirs.
 */
public class StubServerTest {
    private static StubServer server;

    @BeforeClass
    public static void start() throws Exception {
        try {
            server = StubServer.shared();
        } catch (java.net.BindException e) {
            // The Robolectric tests that ran before already serve the ports with the same data.
        }
    }

    @AfterClass
    public static void stop() {
        if (server != null) server.stop();
    }

    private static HttpURLConnection open(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static byte[] body(String url) throws IOException {
        try (InputStream in = open(url, null).getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static List<String> syncedWords(String catId, String maxDate) throws IOException {
        String form = "cat_id=" + catId + "&maxDate=" + URLEncoder.encode(maxDate, StandardCharsets.UTF_8);
        String json;
        try (InputStream in = open("https://vocab-sync.example/apiil/syncVocsByCat", form).getInputStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> words = new ArrayList<>();
        for (JsonElement word : JsonParser.parseString(json).getAsJsonArray()) {
            assertEquals(catId, word.getAsJsonObject().get("cat_id").getAsString());
            words.add(word.getAsJsonObject().get("en").getAsString());
        }
        return words;
    }

    @Test
    public void vocabularySyncGivesTheCategorysWordsNewerThanMaxDate() throws IOException {
        assertEquals(List.of("curriculum", "tuition", "literacy"), syncedWords("1", "0"));
        assertEquals(List.of("literacy"), syncedWords("1", "2024-02-01 09:30:00"));
        assertEquals(List.of(), syncedWords("2", "2025-01-01 00:00:00"));
    }

    @Test
    public void speechFollowsTheTextAndOnlyKnownFilesAreServed() throws IOException {
        byte[] shortWord = body("http://service.example/audios/get_audios.php?q=go&accent=us");
        byte[] longWord = body("http://service.example/audios/get_audios.php?q=education&accent=us");
        assertArrayEquals("RIFF".getBytes(StandardCharsets.US_ASCII), java.util.Arrays.copyOf(shortWord, 4));
        assertTrue(longWord.length > shortWord.length);
        assertTrue(body("http://api.audio-service.example/audio/ielts/curriculum.mp3").length > 44);
        assertEquals(404, open("http://api.audio-service.example/audio/ielts/unknown.mp3", null).getResponseCode());
    }
}
