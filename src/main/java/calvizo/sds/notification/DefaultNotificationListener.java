/*
 * Turns version and notification lists into dialogs. onNotify routes a non-empty version list to
 * onVersionNotified, which picks one entry by code priority and calls the matching handler. Code 9
 * shows a non-cancellable dialog that kills the process. Code 2 opens the store page, then kills
 * the process. Code 1 shows a cancellable dialog: OK opens the store and closes the app, while
 * Cancel stores the version so it is not offered again. The notification-list hook does nothing
 * unless a subclass overrides it.
 */
package calvizo.sds.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Process;

import java.util.List;

import calvizo.sds.util.NotificationUtil.AppNotificationInfo;
import calvizo.sds.util.NotificationUtil.AppVersionInfo;
import calvizo.sds.util.NotificationUtil.OnNotificationListener;

/**
 * お知らせを通知するクラスです。<br>
 * デフォルトの実装では次の機能を提供します。
 * <ul>
 * <li>マーケットを起動する</li>
 * <li>{@link Activity#finish}を呼び出す</li>
 * <li>{@link Process#killProcess}を呼び出す</li>
 * </ul>
 * ※お知らせがない場合は何もしない。
 */
public class DefaultNotificationListener implements OnNotificationListener {

	/** 名称基底 */
	protected static final String				PREFS_NAME							= "sds";
	/**
	 * Preference key for the version the user declined with Cancel. It is compared with the
	 * offered version before a normal upgrade dialog is shown.
	 */
	protected static final String				PREFS_NOTIFIED_VERSION				= "notified";

	/** 表示するテキスト */
	protected static final String				DIALOG_TITLE						= "お知らせ";
	protected static final String				OK_BUTTON_TEXT						= "OK";
	protected static final String				CANCEL_BUTTON_TEXT					= "キャンセル";

	/** Context */
	protected Context							mContext;

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	public DefaultNotificationListener(Context context) {
		// Used to build dialogs, read preferences and start the store view. If it is an Activity,
		// a normal upgrade's OK finishes it instead of killing the process.
		mContext = context;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * calvizo.sds.util.NotificationUtil.OnNotificationListener#onNotify(java.util.List,
	 * java.util.List)
	 */
	@Override
	public void onNotify(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList) {
		// バージョン情報あり
		if (!versionInfoList.isEmpty()) {
			// Both lists are read without null checks, so callers must pass empty lists rather
			// than null.
			onVersionNotified(versionInfoList);
		}
		// 通知情報あり
		if (!notificationInfoList.isEmpty()) {
			onNotificationNotified(notificationInfoList);
		}
	}

	/**
	 * バージョン情報を通知する
	 * 
	 * @param versionInfoList 通知バージョン情報リスト
	 */
	protected void onVersionNotified(List<AppVersionInfo> versionInfoList) {

		// Only one dialog is shown: code 9 beats 2, and 2 beats 1. For codes 2 and 1, the first
		// matching entry is kept. For example, codes [1, 2, 1] pick the 2 entry, and [2, 9] pick
		// the 9 entry.
		AppVersionInfo stopServiceAppVersionInfo = null;
		AppVersionInfo forceUpgradeAppVersionInfo = null;
		AppVersionInfo normalUpgradeAppVersionInfo = null;

		for (AppVersionInfo versionInfo : versionInfoList) {

			String versionUpCd = versionInfo.versionUpCd;

			// サービス停止してからの起動の場合は最優先
			if ("9".equals(versionUpCd)) {
				stopServiceAppVersionInfo = versionInfo;
				// Nothing outranks code 9, so the rest of the list is not examined.
				break;
			}

			// 強制アップグレードの場合は次
			if ("2".equals(versionUpCd)) {
				if (forceUpgradeAppVersionInfo == null) {
					forceUpgradeAppVersionInfo = versionInfo;
				}
				continue;
			}

			// 通常のアップグレードの場合は優先順位が低い
			if ("1".equals(versionUpCd)
				&& normalUpgradeAppVersionInfo == null) {
				normalUpgradeAppVersionInfo = versionInfo;
			}
		}

		// Entries with any other code are ignored. If none matched, no dialog appears.
		if (stopServiceAppVersionInfo != null
			|| forceUpgradeAppVersionInfo != null
			|| normalUpgradeAppVersionInfo != null) {

			if (stopServiceAppVersionInfo != null) {
				onStopServiceNotified(versionInfoList, stopServiceAppVersionInfo);
			} else {

				if (forceUpgradeAppVersionInfo != null) {
					onForceUpgradeNotified(versionInfoList, forceUpgradeAppVersionInfo);
				} else {
					onUpgradeNotified(versionInfoList, normalUpgradeAppVersionInfo);
				}
			}
		}
	}

	/**
	 * 通常のアップグレードを通知する
	 * 
	 * @param versionInfoList 通知バージョン情報リスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onUpgradeNotified(List<AppVersionInfo> versionInfoList, AppVersionInfo appVersionInfo) {

		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing entry reads as the given default.
		final String notifiedVersion = prefs.getString(PREFS_NOTIFIED_VERSION, "");
		final String version = appVersionInfo.version;

		// 一度表示しているバージョンの場合は表示しない
		if (!notifiedVersion.equals(version)) {

			// The dialog is shown only when the offered version differs from the stored one. A
			// declined version stays suppressed until a different version is offered.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(DIALOG_TITLE);
			builder.setMessage(appVersionInfo.message);
			builder.setPositiveButton(OK_BUTTON_TEXT,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showGooglePlay();
						// An Activity context is finished. For any other context the process is
						// killed instead.
						if (mContext instanceof Activity) {
							((Activity) mContext).finish();
						} else {
							killApp();
						}
					}
				});
			builder.setNegativeButton(CANCEL_BUTTON_TEXT,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 通知済みバージョンを登録する
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(PREFS_NOTIFIED_VERSION, version);
						// commit writes synchronously. The stored version suppresses this dialog
						// on later checks for the same version.
						editor.commit();
					}
				});
			builder.show();
		}
	}

	/**
	 * 強制アップグレードを通知する
	 * 
	 * @param versionInfoList 通知バージョン情報リスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onForceUpgradeNotified(List<AppVersionInfo> versionInfoList, AppVersionInfo appVersionInfo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(DIALOG_TITLE);
		builder.setMessage(appVersionInfo.message);
		// Non-cancellable, so back cannot dismiss it. The only way out is OK, which opens the
		// store page and then kills the process.
		builder.setCancelable(false);
		builder.setPositiveButton(OK_BUTTON_TEXT,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showGooglePlay();
					killApp();
				}
			});
		builder.show();
	}

	/**
	 * サービス停止してからの起動を通知する
	 * 
	 * @param versionInfoList 通知バージョン情報リスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onStopServiceNotified(List<AppVersionInfo> versionInfoList, AppVersionInfo appVersionInfo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(DIALOG_TITLE);
		builder.setMessage(appVersionInfo.message);
		// Unlike the upgrade dialogs, OK here opens no store page and only kills the process.
		builder.setCancelable(false);
		builder.setPositiveButton(OK_BUTTON_TEXT,
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					killApp();
				}
			});
		builder.show();
	}

	/**
	 * お知らせを通知する
	 * 
	 * @param notificationInfoList 通知情報リスト
	 */
	protected void onNotificationNotified(List<AppNotificationInfo> notificationInfoList) {
	}

	/**
	 * プロセスをkillする
	 */
	protected void killApp() {
		// Kills the app's own process at once, ending every thread in it.
		Process.killProcess(Process.myPid());
	}

	/**
	 * GooglePlayを表示する
	 */
	protected void showGooglePlay() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the Play store details page for this app's own package name through an ACTION_VIEW
		// intent.
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
		mContext.startActivity(intent);
	}
}
