/*
 * Builds an OK/Cancel alert for an activity but does not show it, so the caller decides when to
 * call show.
 */
package calvizo.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * OK・キャンセルの確認ダイアログを作成する
     */
    public static AlertDialog createConfirmDialog(Activity activity, int titleId, int messageId,
            DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        // A null listener leaves that button only dismissing the dialog, and the two buttons use
        // the platform's own localized OK and Cancel labels.
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .create();
    }
}
