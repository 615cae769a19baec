/*
 * Builds a URL by appending UTF-8 form-encoded query parameters to a base string, one at a time,
 * with chained calls.
 */
package calvizo.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * クエリ文字列付きのURLを組み立てる
 */
public final class UrlBuilderUtil {

    /**
     * Mutable buffer, so a builder is meant for one URL on one thread.
     */
    private final StringBuilder mUrl;

    private boolean mHasQuery;

    private UrlBuilderUtil(String base) {
        mUrl = new StringBuilder(base);
        mHasQuery = base.indexOf('?') >= 0;
    }

    public static UrlBuilderUtil build(String base) {
        return new UrlBuilderUtil(base);
    }

    /**
     * パラメータをUTF-8でエンコードして追加する
     */
    public UrlBuilderUtil append(String name, String value) {
        mUrl.append(mHasQuery ? '&' : '?');
        mHasQuery = true;
        try {
            mUrl.append(URLEncoder.encode(name, "UTF-8")).append('=');
            // A null value still emits "name=", with an empty value.
            if (value != null) {
                mUrl.append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is mandatory in Java, so this path is not expected to occur.
            throw new IllegalStateException(e);
        }
        return this;
    }

    public String toUrlString() {
        return mUrl.toString();
    }
}
