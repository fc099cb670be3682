/*
 * Builds AlertDialogs from either string resources or plain strings, with up to three buttons that
 * share one click listener. The resource variant resolves each id to text and then delegates to
 * createDialog.
 */
package com.cymetro.mondeerscale.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    public static AlertDialog createDialogWithResIds(Activity context, int titleId, int msgId,
                                                     DialogInterface.OnClickListener listener, int... btnLabelIds) {
        // Button ids map by position: 0 positive, 1 negative, 2 neutral.
        String[] labels = new String[btnLabelIds.length];
        for (int i = 0; i < btnLabelIds.length; i++) {
            labels[i] = getStringOrNull(context, btnLabelIds[i]);
        }
        return createDialog(context,
                getStringOrNull(context, titleId),
                getStringOrNull(context, msgId),
                listener, labels);
    }

    private static String getStringOrNull(Context context, int resId) {
        // Ids 0 and -1 mean "none"; they become null, so that title, message or button is left
        // out.
        if (resId == 0 || resId == -1) {
            return null;
        } else {
            return context.getString(resId);
        }
    }

    public static AlertDialog createDialog(Activity context, String title, String msg,
                                           DialogInterface.OnClickListener handler, String... btnLabels) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        if (msg != null) builder.setMessage(msg);
        // Cases fall through on purpose: three labels set neutral, negative and positive. Null
        // labels are skipped, and zero or more than three labels add no buttons.
        switch (btnLabels.length) {
            case 3:
                if (btnLabels[2] != null)
                    builder.setNeutralButton(btnLabels[2], handler);
            case 2:
                if (btnLabels[1] != null)
                    builder.setNegativeButton(btnLabels[1], handler);
            case 1:
                if (btnLabels[0] != null)
                    builder.setPositiveButton(btnLabels[0], handler);

                break;
            default:
                break;
        }
        return builder.create();
    }

}
