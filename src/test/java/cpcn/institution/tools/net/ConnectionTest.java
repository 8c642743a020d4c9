/*
 * Starts a plain HTTP server and an HTTPS server on loopback ports that share one handler. The
 * handler records the request body and answers with fixed envelope headers and a padded body. The
 * tests check that HttpConnection, DefaultHttpsConnection and HttpsConnectionByHttpClient post the
 * same form and read back the same fields. The HTTPS server's PKCS12 store is also loaded as
 * SecurityContext's trust store, and the last test counts open file descriptors over repeated
 * sends.
 */
package cpcn.institution.tools.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpcn.institution.tools.util.IoUtil;

import com.sun.management.UnixOperatingSystemMXBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {

    static HttpServer httpServer;
    static HttpsServer httpsServer;
    /**
     * Volatile because the handler writes it on a server thread and the test reads it on its own
     * thread; each request overwrites it, so a check must follow the send it belongs to.
     */
    static volatile String receivedForm;

    /**
     * The message mixes Chinese, a space, '&' and '=' so that percent-encoding, '+' for space, and
     * escaping of the form's own separators are all exercised.
     */
    static final List<NameValuePair> PARAMS = Arrays.asList(
            new NameValuePair("institutionID", "001"), new NameValuePair("message", "中文 a&b=c"));

    @BeforeClass
    public static void startServers() throws Exception {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Reads the whole body before replying, so a client that sends its form gets a
                // response only after the form has been recorded.
                receivedForm = new String(IoUtil.read(exchange.getRequestBody(), 1024), "UTF-8");
                exchange.getResponseHeaders().add("isDgEnv", "YES");
                exchange.getResponseHeaders().add("digitalEnvelope", "envelope");
                exchange.getResponseHeaders().add("signAlgorithm", "SM3withSM2");
                exchange.getResponseHeaders().add("signSN", "SIGNSN");
                exchange.getResponseHeaders().add("encryptSN", "ENCRYPTSN");
                // Leading spaces and a trailing CRLF surround the text, while assertExchange
                // expects "响应报文"; the clients must return the response text without that
                // whitespace.
                byte[] body = "  响应报文 \r\n".getBytes("UTF-8");
                // A positive length gives a fixed-length response rather than a chunked one.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        };
        // Port 0 lets the system pick a free port; the URLs read it back through getAddress.
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", handler);
        httpServer.start();

        // The resource must sit in a directory rather than inside a jar, since it is turned into a
        // file path; the same password opens the store and the key.
        String keyStoreFile = new File(ConnectionTest.class.getResource("/server.p12").toURI()).getPath();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        keyStore.load(in, "123456".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "123456".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        // Only key managers, so the server presents its certificate and asks for none from the
        // client.
        serverContext.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        httpsServer.createContext("/", handler);
        httpsServer.start();

        // The server's own store becomes the client trust store, so the server certificate is
        // trusted directly without a CA chain.
        SecurityContext.initSSLContext(keyStoreFile, "123456");
    }

    @AfterClass
    public static void stopServers() {
        // A delay of zero stops each server at once without waiting for open exchanges.
        httpServer.stop(0);
        httpsServer.stop(0);
    }

    static String httpsUrl() {
        // The path does not matter, since the context at "/" receives every path.
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort() + "/pay";
    }

    /**
     * Sends PARAMS trusting SecurityContext's trust store; the server's certificate names only
     * localhost, so the host name check must be off for 127.0.0.1.
     */
    static ResponseDgtEnvlp sendTrusted(HttpsConnection connection) throws IOException {
        // False makes the connection use the socket factory that SecurityContext built rather than
        // the JVM default.
        connection.setUseDefaultSSLSocketFactory(false);
        connection.setIgnoreHostname(true);
        return connection.send(PARAMS);
    }

    static void assertExchange(ResponseDgtEnvlp response) {
        // Traced: 中文 is the UTF-8 bytes E4 B8 AD E6 96 87, the space becomes '+', '&' becomes %26
        // and '=' becomes %3D.
        assertEquals("institutionID=001&message=%E4%B8%AD%E6%96%87+a%26b%3Dc", receivedForm);
        // Each response header maps to one getter: digitalEnvelope to getDgtlEnvlp, isDgEnv to
        // getIsDgEnv, and so on.
        assertEquals("响应报文", response.getResponsetext());
        assertEquals("YES", response.getIsDgEnv());
        assertEquals("envelope", response.getDgtlEnvlp());
        assertEquals("SM3withSM2", response.getSignAlgorithm());
        assertEquals("SIGNSN", response.getSignSN());
        assertEquals("ENCRYPTSN", response.getEncryptSN());
    }

    @Test
    public void httpConnectionPostsFormAndReadsEnvelopeHeaders() throws Exception {
        // A plain http URL, so none of the SSL switches come into play.
        HttpConnection connection = new HttpConnection("http://127.0.0.1:" + httpServer.getAddress().getPort() + "/pay");
        assertExchange(connection.send(PARAMS));
    }

    @Test
    public void defaultHttpsConnectionTrustsSecurityContext() throws Exception {
        assertExchange(sendTrusted(new DefaultHttpsConnection(httpsUrl())));
    }

    @Test
    public void httpClientConnectionTrustsSecurityContext() throws Exception {
        assertExchange(sendTrusted(new HttpsConnectionByHttpClient(httpsUrl())));

        // each send shuts its client down, so its socket (and the server's end) does not stay open
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // The baseline is taken after one send, so one-time setup such as loading classes and
        // opening trust files is not counted.
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 5; i++) {
            // Each send uses a new connection object, so every iteration builds and shuts down its
            // own client.
            sendTrusted(new HttpsConnectionByHttpClient(httpsUrl()));
        }
        // Both ends live in this JVM, so each left-open connection holds two descriptors: five
        // leaks would add about ten, above the five allowed. The cast works only on Unix-like JVMs
        // and throws ClassCastException elsewhere.
        assertTrue(os.getOpenFileDescriptorCount() - open <= 5);
    }
}
