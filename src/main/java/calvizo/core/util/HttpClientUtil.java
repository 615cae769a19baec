/*
 * Fetches a URL over HTTP or HTTPS with a new, single-use client each call, with proxy settings
 * read from system properties. A listener supplies the three variable steps: it builds the
 * request, decides whether the status line is acceptable, and opens the body stream.
 * getContentAsBytes drives those steps in that order, reads the whole body into memory, and always
 * closes the stream and client. getContentAsString is the GET, 200-only case, and decodes the
 * bytes with a named charset. Every failure reaches the caller as R2SystemException.
 */
package calvizo.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import calvizo.core.exception.R2SystemException;

/**
 * HTTP通信を行う。プロキシなどの設定はシステムプロパティに従う
 */
public final class HttpClientUtil {

    private HttpClientUtil() {
    }

    /**
     * 指定されたURLの内容をGETで取得し、文字列として返す
     */
    public static String getContentAsString(String url, String charset) throws R2SystemException {
        // Only 200 counts as success here, so a 204 or a 3xx that the client does not follow ends
        // in an exception.
        byte[] content = getContentAsBytes(url, new OnHttpClientListener() {
            public HttpUriRequest onCreateRequest(String address) {
                return new HttpGet(address);
            }

            public boolean onStatusCheck(StatusLine statusLine) {
                return statusLine.getStatusCode() == HttpStatus.SC_OK;
            }

            public InputStream onCreateResponseStream(HttpResponse response) throws IOException {
                return response.getEntity().getContent();
            }
        });
        try {
            // An unknown charset name raises UnsupportedEncodingException, which is an IOException
            // and so is wrapped like a network failure.
            return new String(content, charset);
        } catch (IOException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * リスナーが作成したリクエストを送信し、レスポンスの内容を返す
     */
    public static byte[] getContentAsBytes(String url, OnHttpClientListener listener) throws R2SystemException {
        // A BasicHttpClientConnectionManager holds one connection, which fits one request per
        // client; https goes through TLS_SOCKET_FACTORY below instead of the library's default.
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", TLS_SOCKET_FACTORY).build()))
                .build();
        InputStream in = null;
        try {
            // The listener builds the request from the URL, so the same plumbing serves any method
            // or headers.
            HttpResponse response = client.execute(listener.onCreateRequest(url));
            if (!listener.onStatusCheck(response.getStatusLine())) {
                throw new R2SystemException(new IOException(url + ": " + response.getStatusLine()));
            }
            in = listener.onCreateResponseStream(response);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read reports end of stream, growing the output buffer as
            // needed.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new R2SystemException(e);
        } finally {
            // Stream first, then client; closeQuietly ignores the null stream left when an error
            // happens before the body is opened.
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(client);
        }
    }

    /**
     * https: the platform's TLS sockets, the host name checked in the handshake. The library's own
     * SSL socket factory needs org.apache.http.conn.ssl classes that the platform's older copies hide.
     */
    private static final LayeredConnectionSocketFactory TLS_SOCKET_FACTORY = new LayeredConnectionSocketFactory() {
        // An unconnected plain socket; connectSocket connects it and only then wraps it in TLS.
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            // Reuses a socket the connection manager created, and otherwise makes one here.
            Socket plain = socket != null ? socket : createSocket(context);
            // Binds to the requested local address only when one is given, before connecting.
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            // A connectTimeout of 0 means no connect timeout for java.net.Socket.
            plain.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on so TLS can match it against
            // the server certificate.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true means closing the TLS socket also closes the plain socket under it.
            SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = tls.getSSLParameters();
            // With the HTTPS endpoint identification algorithm, the handshake fails unless the
            // certificate matches the host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            tls.setSSLParameters(parameters);
            // Handshaking here makes certificate and host-name errors appear at connect time as
            // IOException, not on the first read.
            tls.startHandshake();
            return tls;
        }
    };

    /**
     * リクエストの作成とレスポンスの処理を行う
     */
    public interface OnHttpClientListener {

        HttpUriRequest onCreateRequest(String address);

        boolean onStatusCheck(StatusLine statusLine);

        InputStream onCreateResponseStream(HttpResponse response) throws IOException;
    }
}
