/*
 * Fixed low-storage notice built entirely in the constructor from string resources. The positive
 * button has no listener, so pressing it only closes the dialog.
 */
package com.tormedex.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tormedex.ak440622831.R;

/**
 * 存储空间不足的提示
 */
public class LackStorageDialog extends AlertDialog {

    public LackStorageDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.shelf_lack_storage));
        setButton(BUTTON_POSITIVE, context.getString(R.string.shelf_ok), (DialogInterface.OnClickListener) null);
    }
}
