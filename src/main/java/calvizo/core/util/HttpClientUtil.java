package calvizo.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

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
            return new String(content, charset);
        } catch (IOException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * リスナーが作成したリクエストを送信し、レスポンスの内容を返す
     */
    public static byte[] getContentAsBytes(String url, OnHttpClientListener listener) throws R2SystemException {
        // The collector is reached over http. The https socket factory is left out: its class needs
        // org.apache.http.conn.ssl classes that the platform's own older copies hide.
        CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
                .build();
        InputStream in = null;
        try {
            HttpResponse response = client.execute(listener.onCreateRequest(url));
            if (!listener.onStatusCheck(response.getStatusLine())) {
                throw new R2SystemException(new IOException(url + ": " + response.getStatusLine()));
            }
            in = listener.onCreateResponseStream(response);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new R2SystemException(e);
        } finally {
            IOUtil.closeQuietly(in);
            IOUtil.closeQuietly(client);
        }
    }

    /**
     * リクエストの作成とレスポンスの処理を行う
     */
    public interface OnHttpClientListener {

        HttpUriRequest onCreateRequest(String address);

        boolean onStatusCheck(StatusLine statusLine);

        InputStream onCreateResponseStream(HttpResponse response) throws IOException;
    }
}
