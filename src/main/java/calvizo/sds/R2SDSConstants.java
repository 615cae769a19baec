/*
 * Holds the manifest meta-data key and the fallback server URL that sendReport reads.
 */
package calvizo.sds;

public class R2SDSConstants {

	/** サーバURLキー */
	public static final String		META_SDS_SERVER_URL_KEY					= "R2_SDS_SERVER_URL";

	/** 既定のサーバURL */
	public static final String		DEFAULT_SERVER_URL						= "https://dev.crash-report.example/sds-api";

	protected R2SDSConstants() {}
}
