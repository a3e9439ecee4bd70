/*
 * Runs the Lua networking plugin against a real HttpServer on a free loopback port, with one
 * context for each server behaviour the tests need. setUp starts the server before launch() and
 * then loads the plugin and a shared `ended` recorder into Lua. Each test issues net.request calls
 * through lua() and waits on the Lua log with awaitLog(marker) before it asserts the accumulated
 * text. The release latch keeps /hold requests open until a test cancels them or stops the
 * activity, and tearDown opens the latch so no handler is left waiting.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaError;
import org.robolectric.RobolectricTestRunner;

/**
 * plugin.tpnnetworking from Lua against a server on 127.0.0.1; ended events are recorded as
 * "ended,isError,status,response".
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkingTest extends GameTestBase {

    private HttpServer server;
    private String base;
    /**
     * Count of 1, so every /hold handler blocks until tearDown counts it down or 10 seconds pass.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and the base URL is built from it afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", exchange -> {
            // Copies the request's X-Name header into X-Greeting, so the test can see that custom
            // request headers were sent.
            exchange.getResponseHeaders().add("X-Greeting", exchange.getRequestHeaders().getFirst("X-Name"));
            respond(exchange, 200, "hi");
        });
        // The reply is the method, a space and the raw body, for example "POST payload", or "PUT "
        // for a PUT with no body.
        server.createContext("/echo", exchange -> respond(exchange, 200,
                exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())));
        server.createContext("/moved", exchange -> {
            // A 307 to /echo, so a client that keeps the method and body on redirect gets "POST
            // again" back.
            exchange.getResponseHeaders().add("Location", "/echo");
            respond(exchange, 307, "");
        });
        server.createContext("/missing", exchange -> respond(exchange, 404, "nope"));
        // 100000 bytes, which both the progress total and the downloaded file size are checked
        // against.
        server.createContext("/file", exchange -> respond(exchange, 200, "x".repeat(100000)));
        server.createContext("/hold", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            respond(exchange, 200, "late");
        });
        // With the default executor, handlers run on the dispatcher thread, so a blocked /hold
        // would stall every other request.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        launch();
        // `ended` ignores every phase except 'ended', so progress events leave the log untouched.
        lua("net = require 'plugin.tpnnetworking'\n"
                + "log = ''\n"
                + "function ended(e) if e.phase == 'ended' then rec('ended', e.isError, e.status, e.response) end end");
    }

    @After
    public void tearDown() {
        // Frees any handler still waiting in /hold before stop(0), which does not wait for open
        // exchanges.
        release.countDown();
        server.stop(0);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes();
        // HttpServer treats 0 as chunked, so an empty body must send -1 to mean no body, as the
        // 307 reply does.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Test
    public void getSendsHeadersAndReturnsTheResponse() throws Exception {
        // url:sub(-6) keeps the last six characters ("/hello"), and requestId == id checks the
        // event against the value net.request returned.
        lua("id = net.request('" + base + "/hello', 'GET', function(e)\n"
                + "  rec(e.name, e.phase, e.requestId == id, e.isError, e.status, e.url:sub(-6), e.responseHeaders['x-greeting'], e.responseType, e.response)\n"
                + "end, {headers = {['X-Name'] = 'lua'}})");
        assertEquals("networkRequest,ended,true,false,200,/hello,lua,text,hi;", awaitLog(";"));
    }

    @Test
    public void postSendsItsBodyAndFollowsA307() throws Exception {
        lua("net.request('" + base + "/echo', 'POST', ended, {body = 'payload'})");
        // Each request is awaited before the next so the log order is fixed, and the second waits
        // for "again" because ";" is already in the log.
        awaitLog(";");
        lua("net.request('" + base + "/moved', 'POST', ended, {body = 'again'})");
        awaitLog("again");
        // No params table, so no body is sent and the echo is "PUT ".
        lua("net.request('" + base + "/echo', 'PUT', ended)");
        assertEquals("ended,false,200,POST payload;ended,false,200,POST again;ended,false,200,PUT ;", awaitLog("PUT"));
    }

    @Test
    public void downloadsToAFileWithProgress() throws Exception {
        File file = File.createTempFile("download", ".txt");
        lua("net.request('" + base + "/file', 'GET', function(e)\n"
                + "  if e.phase == 'progress' then last = e.bytesTransferred .. '/' .. e.bytesEstimated else ended(e) end\n"
                + "end, {progress = 'download', response = {filename = '" + file.getAbsolutePath() + "'}})");
        // The body goes to the file, so the ended event's response is nil.
        assertEquals("ended,false,200,nil;", awaitLog(";"));
        // `last` holds the final progress event, and its estimate of 100000 comes from the
        // Content-Length that respond sends.
        lua("rec(last)");
        assertEquals("ended,false,200,nil;100000/100000;", log());
        assertEquals(100000, Files.size(file.toPath()));
    }

    @Test
    public void errorStatusesRefusedConnectionsAndMissingUrls() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so nothing should be listening when the request
        // connects there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        lua("net.request('" + base + "/missing', 'GET', ended)");
        awaitLog(";");
        lua("net.request('http://127.0.0.1:" + closedPort + "/', 'GET', function(e) rec('refused', e.isError, e.status) end)");
        // A 404 is not an error (isError false, body kept), while a refused connection gives
        // isError true and status -1.
        assertEquals("ended,false,404,nope;refused,true,-1;", awaitLog("refused"));

        try {
            lua("net.request(nil, 'GET', ended)");
            throw new AssertionError("no Lua error");
        } catch (LuaError e) {
            assertTrue(e.getMessage(), e.getMessage().contains("bad argument #1"));
        }
    }

    @Test
    public void cancelAndTheActivityStopEndHeldRequests() throws Exception {
        lua("held = net.request('" + base + "/hold', 'GET', ended)\n"
                + "net.cancel(held)");
        // Only the prefix is checked, because the response of a cancelled request is not asserted.
        assertTrue(awaitLog(";").startsWith("ended,true,-1,"));
        lua("log = ''; net.request('" + base + "/hold', 'GET', ended)");
        // Gives the request time to reach the held handler before the activity stops.
        Thread.sleep(200);
        controller.pause().stop();
        assertTrue(awaitLog(";").startsWith("ended,true,-1,"));
    }
}
