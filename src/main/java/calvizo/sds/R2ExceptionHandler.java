/*
 * Records an uncaught exception to a report file and, on a later start, turns that file into form
 * parameters for an asynchronous upload. init installs one shared handler as the process default.
 * It keeps the previous default and passes each exception on to it after printReport has written
 * the file. Before installing, init checks for a file left by an earlier crash and hands it to
 * sendReport. sendReport parses the key:value header lines, collects the trace lines after the
 * stackTrace line, starts a SendTask and deletes the file. The deprecated init can instead show a
 * confirm dialog that hands the file to an OnSendListener.
 */
package calvizo.sds;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;

import calvizo.core.util.ConfigUtil;
import calvizo.core.util.DialogUtil;
import calvizo.core.util.IOUtil;
import calvizo.sds.util.ReportUtil;

/**
 * 例外ハンドラ
 * 
 */
public class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Name of the report file inside the app's private files directory, used by the one-argument
	 * and four-argument init.
	 */
	private static final String R2EXCEPTION_TXT_FILE		= "R2EXCEPTION.txt";
	/**
	 * Separates a key from its value on each header line, as in deviceName:x. sendReport skips the
	 * key length plus one to drop it.
	 */
	private static final char PARAM_SEPARATOR				= ':';
	private static final char LINE_SEPARATOR				= '\n';

	/**
	 * Set once by init under the class lock. It is volatile so the unlocked first null check of
	 * the double-checked locking sees a fully built handler.
	 */
	private static volatile R2ExceptionHandler sExceptionHandler;

	Context mContext;
	File mReportFile;

	/**
	 * The handler that was the process default before init. uncaughtException delegates to it so
	 * the platform's normal crash handling still runs after the report is written.
	 */
	Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param reportFile 例外レポートファイル
	 */
	public R2ExceptionHandler(Context context, File reportFile) {
		mContext = context;
		mReportFile = reportFile;
	}

	@Deprecated
	protected PackageInfo getPackageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns null on any lookup failure. sendReport then keeps whatever version lines the file
	 * held.
	 */
	protected static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes key:value lines for device, model, SDK level, epoch millis and the crash type, then a
	 * stackTrace line with the exception class name, then the printed trace. sendReport relies on
	 * this order. Opening the FileOutputStream truncates any earlier report. Failures are only
	 * logged, so the crash still reaches the default handler.
	 */
	protected void printReport(Thread t, Throwable e) {
		PrintWriter writer = null;
		try {
			// Creates missing parent directories, because FileOutputStream fails when they are
			// absent.
			if (!mReportFile.getParentFile().exists()) {
				mReportFile.getParentFile().mkdirs();
			}
			writer = new PrintWriter(new FileOutputStream(mReportFile));
			writer.write("deviceName");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.DEVICE);
			writer.write(LINE_SEPARATOR);
			writer.write("modelName");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.MODEL);
			writer.write(LINE_SEPARATOR);
			writer.write("osVersion");
			writer.write(PARAM_SEPARATOR);
			writer.write(Build.VERSION.SDK);
			writer.write(LINE_SEPARATOR);
			writer.write("date");
			writer.write(PARAM_SEPARATOR);
			writer.write(String.valueOf(System.currentTimeMillis()));
			writer.write(LINE_SEPARATOR);
			writer.write("exceptionType");
			writer.write(PARAM_SEPARATOR);
			writer.write(ReportUtil.SDS_EXCEPTION_TYPE_CRASH);
			writer.write(LINE_SEPARATOR);
			writer.write("stackTrace");
			writer.write(PARAM_SEPARATOR);
			writer.write(e.getClass().getName());
			writer.write(LINE_SEPARATOR);
			// Everything printed from here on comes after the stackTrace line, so sendReport
			// treats it as trace text and makes the first such line errorLocation.
			e.printStackTrace(writer);
			writer.flush();
		} catch (Exception ex) {
			Log.w("r2core", ex);
		} finally {
			IOUtil.closeQuietly(writer);
		}
	}

	/**
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The report is written before delegating, because the default handler may end the
		// process.
		printReport(t, e);
		if (mDefaultExceptionHandler != null) {
			mDefaultExceptionHandler.uncaughtException(t, e);
		}
	}

	/**
	 * 既定の例外ハンドラを設定する
	 * 
	 * @param ueh 既定の例外ハンドラ
	 */
	public void setDefaultExceptionHandler(Thread.UncaughtExceptionHandler ueh) {
		mDefaultExceptionHandler = ueh;
	}

	/**
	 * 初期化する
	 * 
	 * @param context コンテキスト
	 */
	public static void init(Context context) {
		// getFileStreamPath resolves the name inside the app's private files directory.
		File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
		init(context, reportFile);
	}

	/**
	 * 初期化する
	 * 
	 * @param context コンテキスト
	 * @param reportFile 例外レポートファイル
	 */
	public static void init(Context context, File reportFile) {
		// Double-checked locking: only the first successful call installs a handler. Later calls
		// return without sending or replacing anything.
		if (sExceptionHandler == null) {
			synchronized (R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					try {
						ConfigUtil.setDebug(context);
						// A report left by a crash in an earlier run is uploaded and deleted
						// before the new handler is installed.
						if (reportFile != null && reportFile.exists()) {
							sendReport(context, reportFile);
						}
						// The application context is kept, so the long-lived handler does not hold
						// on to the caller's context.
						sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
						// The current default is captured before it is replaced, so the chain to
						// it stays intact.
						sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
						Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
					} catch (Exception e) {
						// Any failure leaves sExceptionHandler null, so a later init call tries
						// again. The error is logged only in debug mode.
						if (ConfigUtil.isDebug()) {
							Log.d("r2core", "Failed to initialize R2ExceptionHanderl.", e);
						}
					}
				}
			}
		}
	}

	/**
	 * 初期化する<br>
	 * 前のJavaスレッドで発生した例外がある場合、直ちにサーバへ例外発生報告を非同期送信する。
	 * 但し、onSendを指定していない場合は送信ダイアログを表示せず、直ちにサーバへ送信する
	 * onSendが指定されていてcontextがActivityの場合、直ちにサーバへ送信するのではなく、送信ダイアログを表示する。
	 * 
	 * @param context コンテキスト
	 * @param titleId タイトル文字列ID
	 * @param messageId 表示メッセージ文字列ID
	 * @param onSend 送信先
	 */
	@Deprecated
	public static void init(final Context context, final int titleId, final int messageId, final OnSendListener onSend) {
		if (sExceptionHandler == null) {
			synchronized (R2ExceptionHandler.class) {
				if (sExceptionHandler == null) {
					ConfigUtil.setDebug(context);
					File reportFile = context.getFileStreamPath(R2EXCEPTION_TXT_FILE);
					if (reportFile != null && reportFile.exists()) {
						// A dialog needs both a listener and an Activity. Otherwise the report is
						// sent at once.
						if (onSend != null && context instanceof Activity) {
							showDialog((Activity) context, titleId, messageId, onSend, reportFile);
						} else {
							sendReport(context, reportFile);
						}
					}
					sExceptionHandler = new R2ExceptionHandler(context.getApplicationContext(), reportFile);
					sExceptionHandler.setDefaultExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
					Thread.setDefaultUncaughtExceptionHandler(sExceptionHandler);
				}
			}
		}
	}

	/**
	 * 確認ダイアログを表示する
	 * 
	 * @param activity
	 * @param titleId
	 * @param messageId
	 * @param sender
	 * @param reportFile
	 */
	private static void showDialog(final Activity activity, int titleId, int messageId,
			final OnSendListener sender, final File reportFile) {
		// Only the positive button has a listener: it passes the file to the OnSendListener and
		// then deletes the file.
		DialogUtil.createConfirmDialog(activity, titleId, messageId,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sender.onSend(activity, reportFile);
					if (!reportFile.delete()) {
						Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
					}
				}
			}, null).show();
	}

	/**
	 * Reads header lines until the stackTrace line, or until an older-format line containing
	 * Exception: or Error:, and maps each known key to a post parameter. Every later line is
	 * appended to the trace, and the first one, trimmed, becomes errorLocation. The file is
	 * deleted in finally whether or not parsing or sending started.
	 */
	public static void sendReport(Context context, File reportFile) {
		BufferedReader br = null;
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			if (pm != null && packageName != null) {
				ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// URL取得
				String url = ai.metaData != null ? ai.metaData.getString(R2SDSConstants.META_SDS_SERVER_URL_KEY) : null;
				// The server URL comes from the manifest meta-data entry under
				// META_SDS_SERVER_URL_KEY, falling back to the default. /report/ is appended in
				// either case.
				if (url == null) {
					url = R2SDSConstants.DEFAULT_SERVER_URL;
				}
				url += "/report/";
				// 送信パラメータ作成
				HashMap<String, String> postParams = new HashMap<String, String>(9);
				postParams.put("appIdText", packageName);
				br = new BufferedReader(new FileReader(reportFile), 8192);
				StringBuilder stackTraceTxt = new StringBuilder(255);
				boolean startFlg = false;
				boolean locationFlg = false;
				while (br.ready()) {
					String line = br.readLine();
					if (!startFlg) {
						if (line.startsWith("versionName")) {
							// Skipping the key length plus one drops the separator:
							// versionName:1.2 gives 1.2.
							postParams.put("versionName", line.substring("versionName".length() + 1));
						} else if (line.startsWith("versionCode")) {
							postParams.put("versionCode", line.substring("versionCode".length() + 1));
						} else if (line.startsWith("deviceName")) {
							postParams.put("deviceName", line.substring("deviceName".length() + 1));
						} else if (line.startsWith("modelName")) {
							postParams.put("modelName", line.substring("modelName".length() + 1));
						} else if (line.startsWith("osVersion")) {
							postParams.put("osVersion", line.substring("osVersion".length() + 1));
						} else if (line.startsWith("date")) {
							postParams.put("date", line.substring("date".length() + 1));
						} else if (line.startsWith("exceptionType")) {
							postParams.put("exceptionType", line.substring("exceptionType".length() + 1));
						} else if (line.startsWith("stackTrace")) {
							// Takes everything after the first colon, which is the exception class
							// name written by printReport. For example,
							// stackTrace:java.lang.IllegalStateException gives
							// java.lang.IllegalStateException.
							postParams.put("errorName", line.substring(line.indexOf(PARAM_SEPARATOR) + 1));
							startFlg = true;
						} else {
							// 昔の書式（上位互換のために残しておく）
							if (line.contains("Exception:") || line.contains("Error:")) {
								// Older format: the error name is the text before the first colon.
								// For example, java.lang.RuntimeException: boom gives
								// java.lang.RuntimeException.
								postParams.put("errorName", line.substring(0, line.indexOf(PARAM_SEPARATOR)));
								startFlg = true;
							}
						}
					} else {
						if (!locationFlg) {
							postParams.put("errorLocation", line.trim());
							locationFlg = true;
						}
						stackTraceTxt.append(line).append(LINE_SEPARATOR);
					}
				}
				// Version values from the installed package overwrite any read from the file, so
				// the upload carries the currently installed version.
				PackageInfo packageInfo = getPackageInfo(context);
				if (packageInfo != null) {
					postParams.put("versionName", packageInfo.versionName);
					postParams.put("versionCode", String.valueOf(packageInfo.versionCode));
				}
				postParams.put("stackTrace", stackTraceTxt.toString());
				@SuppressWarnings({ "unchecked", "rawtypes" })
				AsyncTask<Void, Void, Void> task = new SendTask<Void, Void, Void>(url, postParams);
				// The send runs on a background thread and this method returns at once. The file
				// is deleted below before the upload finishes, since postParams already holds its
				// contents.
				task.execute();
			}
		} catch (Exception e) {
			// IGNORE
		} finally {
			IOUtil.closeQuietly(br);
			// Deletion runs even when parsing throws, so the same report is not processed again on
			// the next start.
			if (!reportFile.delete()) {
				Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
			}
		}
	}

	/**
	 * 端末に保存された例外の詳細を送信する
	 */
	private static class SendTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
		private final String url;
		private final HashMap<String, String> postParams;

		public SendTask(String sendUrl, HashMap<String, String> sendPostParams) {
			super();
			url = sendUrl;
			postParams = sendPostParams;
		}

		@Override
		protected Result doInBackground(Params... params) {
			try {
				// Send errors are swallowed and nothing retries. The report file has already been
				// deleted by then.
				ReportUtil.send(url, postParams);
			} catch (Exception e) {}
			return null;
		}
	}

	/**
	 * 送信先インターフェイス
	 */
	public interface OnSendListener {
		/**
		 * Called from the dialog's positive button with the pending report file. That file is
		 * deleted right after this returns.
		 */
		void onSend(Activity activity, File file);
	}
}
