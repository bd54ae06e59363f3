/*
 * Checks that the Retrofit ApiService interface calls its declared paths on a local HTTP server,
 * with a map sent as query parameters and a Referer header sent on only some methods. setUp starts
 * a JDK HttpServer on a free loopback port. Its single handler stores the URI and Referer of each
 * request in fields and answers with a fixed JSON body. The test makes each call synchronously and
 * then reads those fields, and tearDown stops the server so every test gets a fresh one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import retrofit2.Retrofit;

public class ApiServiceTest {
    private HttpServer server;
    private ApiService api;
    private String lastRequest;
    private String lastReferer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below so that the base URL
        // points at it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Both fields are overwritten on every request, so each assertion sees only the latest
            // call; getFirst gives null when no Referer header was sent.
            lastRequest = exchange.getRequestURI().toString();
            lastReferer = exchange.getRequestHeaders().getFirst("Referer");
            byte[] body = "{\"ok\":true}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // No converter factory is added, so the bodies come back as raw ResponseBody, which
        // Retrofit handles without one.
        api = new Retrofit.Builder().baseUrl(base).build().create(ApiService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void callsTheirPathsWithTheQueryAndTheRefererWhereDeclared() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("q", "song");
        assertEquals("{\"ok\":true}", api.fetchApi(params).execute().body().string());
        assertEquals("/api.php?q=song", lastRequest);
        assertEquals("com.jalletia.musikblackpinkmp3", lastReferer);

        // Each body is read or closed so that the response is finished before the next call.
        api.searchApi(params).execute().body().close();
        assertEquals("/api_search.php?q=song", lastRequest);
        assertEquals("com.jalletia.musikblackpinkmp3", lastReferer);

        api.getTracks(params).execute().body().close();
        assertEquals("/tracks?q=song", lastRequest);
        assertNull(lastReferer);

        // fetchPage and fetchRawPage take the same path, "page.html", and differ only in whether
        // the Referer header is sent.
        api.fetchPage("page.html").execute().body().close();
        assertEquals("com.jalletia.musikblackpinkmp3", lastReferer);
        api.fetchRawPage("page.html").execute().body().close();
        assertEquals("/page.html", lastRequest);
        assertNull(lastReferer);
    }
}
