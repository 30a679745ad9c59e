/*
 * Tests the HTTP helpers against a local server started fresh for each test. Each path on the
 * server answers in a fixed way, and /echo reports back what the request carried. Synchronous
 * ExecuteUrl calls are checked by their return values. ExecuteUrlAsync tasks report through this
 * class's own setHtml and setDownloadedData, which add one "body|type|index" string per call to
 * replies, so a test waits for the list to reach a size and then compares its entries.
 */
package net.fenletix.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.storage.StreamReader;
import net.telrovex.applauncher.Device;

/**
 * Robolectric supplies the Android classes the helpers touch, such as Activity, TextView and
 * display metrics, while the network traffic is real.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecuteUrlTest implements HtmlAsync, DownloadAsync {

    /**
     * Filled with (byte) i, so byte 300 holds 44; a download that drops, repeats or reorders any
     * chunk shows up when the whole array is compared.
     */
    static final byte[] FILE = new byte[250000];
    static final String TEXT = "Smørrebrød für 12 € – ça va?";
    /**
     * Has 151 chars but 301 UTF-8 bytes, since each é takes two, so a reader that splits the body
     * by bytes must still join it back into whole characters.
     */
    static final String LONG_TEXT = "x" + "é".repeat(150);
    HttpServer server;
    String base;
    /**
     * Filled only by the two callbacks below; run() waits on its size.
     */
    final List<String> replies = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which base then reads back, so tests never
        // clash over a fixed number.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies "method:body:X-Token:Cookie:Referer"; getFirst returns null for an absent
        // header, and string concatenation turns that into the text "null", which the expected
        // strings rely on.
        server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestMethod() + ":"
                + new String(StreamReader.readBytes(exchange.getRequestBody())) + ":" + exchange.getRequestHeaders().getFirst("X-Token")
                + ":" + exchange.getRequestHeaders().getFirst("Cookie") + ":" + exchange.getRequestHeaders().getFirst("Referer")));
        server.createContext("/fail", exchange -> reply(exchange, 404, "missing"));
        server.createContext("/text", exchange -> reply(exchange, 200, TEXT));
        server.createContext("/long", exchange -> reply(exchange, 200, LONG_TEXT));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "http://elsewhere/");
            // A length of -1 sends no body, so the reply carries only the status and the Location
            // header.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            Device.sleep(500);
            reply(exchange, 200, "late");
        });
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, FILE.length);
            exchange.getResponseBody().write(FILE);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Runs after start() but before any request, and writes the same values each time.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once so the next test's server gets a fresh port.
        server.stop(0);
    }

    static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length must be the UTF-8 byte count, not body.length(), or multi-byte text such as
        // TEXT would be cut short.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void setHtml(String html, String url2Use, String type, int index) {
        // url2Use is not recorded, so tests see only the body, the type and the index.
        replies.add(html + "|" + type + "|" + index);
    }

    @Override
    public void setDownloadedData(byte[] data, String id, String contentType, int responseCode) {
        // For a file download the data is the file name rather than its contents, as the download
        // test shows.
        replies.add(new String(data) + "|" + contentType + "|" + responseCode);
    }

    /**
     * The pairs are form-encoded and joined with '&', so "x y&z" goes out as x+y%26z; flush
     * completes the POST before a read.
     */
    ExecuteUrl post(ExecuteUrl url) throws Exception {
        url.write("a", "1");
        url.write("b", "x y&z");
        url.flush();
        return url;
    }

    @Test
    public void postSendsTheEncodedPairsAndReadsTheReply() throws Exception {
        String expected = "POST:a=1&b=x+y%26z:null:null:null";
        assertEquals(expected, post(new ExecuteUrl(base + "/echo")).readAll());
        // The page join drops the duplicate slash in "/" + "/echo", and the next line adds the
        // missing one between base and "echo".
        assertEquals(expected, post(new ExecuteUrl(base + "/", "/echo")).read(200));
        assertArrayEquals(expected.getBytes(), post(new ExecuteUrl(base, "echo")).read());
        // A 404 gives null from readAll and read alike, not the "missing" body.
        assertNull(post(new ExecuteUrl(base + "/fail")).readAll());
        assertNull(post(new ExecuteUrl(base + "/fail")).read());
    }

    @Test
    public void getSendsTheHeadersAndReadsTheReply() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Token", "t1");
        // The body between the first two colons is empty because a GET sends none.
        String expected = "GET::t1:null:null";
        assertArrayEquals(expected.getBytes(), new ExecuteUrl("127.0.0.1", server.getAddress().getPort(), "/echo", headers).read());
        assertEquals(expected, new ExecuteUrl(base, "/echo", headers).readAll());
        assertEquals(expected, new ExecuteUrl(base, "/echo", headers).read(200));

        assertEquals(TEXT, new ExecuteUrl(base, "/text", headers).readAll());
        ExecuteUrl text = new ExecuteUrl(base, "/text", headers);
        assertEquals(TEXT, text.read(100));
        // The first read consumed the whole body, so a second read on the same object returns an
        // empty string, not null.
        assertEquals("", text.read(100));
        assertEquals(LONG_TEXT, new ExecuteUrl(base, "/long", headers).readAll());
    }

    @Test
    public void httpsRefusesASelfSignedCertificate() throws Exception {
        File store = File.createTempFile("self-signed", ".p12");
        // The temp file is removed so keytool creates the keystore at that path itself instead of
        // finding an empty file there.
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-storepass", "secret", "-keystore", store.getPath()).inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Only a key is set up, so the server presents a certificate that no authority has signed.
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/text", exchange -> reply(exchange, 200, TEXT));
        https.start();
        try {
            ExecuteUrl.acceptSelfSignedCertificates();
            // Even after acceptSelfSignedCertificates has been called, the test expects the read
            // to fail during the TLS handshake.
            assertThrows(SSLHandshakeException.class, () -> new ExecuteUrl("https://127.0.0.1:" + https.getAddress().getPort(), "/text", new HashMap()).readAll());
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void socketPostSendsTheHeaderAndBody() throws Exception {
        // The int third argument selects the socket variant, and readAll then returns the raw
        // response: status line, headers, a blank line, then the body.
        String reply = post(new ExecuteUrl(base, "/echo", server.getAddress().getPort())).readAll();
        assertTrue(reply, reply.startsWith("HTTP/1.1 200"));
        assertTrue(reply, reply.endsWith("\r\n\r\nPOST:a=1&b=x+y%26z:null:null:null"));
    }

    /**
     * The parameter shadows the field, so the wait tests this.replies against the count expected
     * after this task.
     */
    void run(ExecuteUrlAsync task, int replies) {
        task.doIt();
        Device.waitFor(() -> this.replies.size() == replies);
    }

    @Test
    public void asyncFetchesInTheBackgroundAndHandsTheBodyOver() {
        ExecuteUrlAsync get = new ExecuteUrlAsync(base + "/echo", this, HtmlAsync.class, "page", 3);
        get.setCookie("session", "s1");
        get.setReferer("http://start/");
        run(get, 1);
        // The cookie and referer set on the task reach the server as the Cookie and Referer
        // headers, and "page" and 3 come back in the callback.
        assertEquals("GET::null:session=s1:http://start/|page|3", replies.get(0));

        ExecuteUrlAsync post = new ExecuteUrlAsync(base + "/echo", this, DownloadAsync.class, "form", 4);
        // Setting post parameters turns the task into a POST with that string as its body.
        post.setPostParameters("a=1&b=2");
        run(post, 2);
        assertEquals("POST:a=1&b=2:null:null:null|form|4", replies.get(1));

        run(new ExecuteUrlAsync(base + "/moved", this), 3);
        // A 201 reply with a Location header hands over the header's value as the body, with null
        // and -1 in the last two slots.
        assertEquals("http://elsewhere/|null|-1", replies.get(2));
        run(new ExecuteUrlAsync("http://127.0.0.1:1/", this), 4);
        // Nothing listens on port 1, so the connection fails and the callback still runs, with
        // null and -1.
        assertEquals("null|null|-1", replies.get(3));

        ExecuteUrlAsync stopped = new ExecuteUrlAsync(base + "/slow", this);
        stopped.doIt();
        stopped.stop();
        // /slow answers after 500 ms; the 800 ms wait plus settle leaves time for a late callback,
        // and the count must stay at 4 to show stop() suppressed it.
        Device.sleep(800);
        Device.settle();
        assertEquals(4, replies.size());
    }

    @Test
    public void downloadWritesTheFileAndShowsTheProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView progress = new TextView(activity);
        activity.setContentView(progress);
        File file = new File(activity.getCacheDir(), "download.bin");
        ExecuteUrlAsync download = new ExecuteUrlAsync(base + "/file", this, DownloadAsync.class, "file", 1);
        download.setFile("download.bin", new FileOutputStream(file));
        // AUTO_FIND_FILESIZE makes the task use the size the server announces; the "99%" left on
        // the TextView is the last progress text the test expects.
        download.setFileSize(ExecuteUrlAsync.AUTO_FIND_FILESIZE);
        download.setProgressText(progress);
        run(download, 1);
        assertEquals("download.bin|file|1", replies.get(0));
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        assertEquals("99%", progress.getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void pixelsFollowTheDisplaysDensity() {
        // The xhdpi density factor is 2, so 10 dp gives 20 px.
        assertEquals(20, ViewUtils.getPixels(10));
    }
}
