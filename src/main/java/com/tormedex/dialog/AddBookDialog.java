/*
 * A two-button alert. The positive button switches the main screen's right fragment to the tab set
 * by setTableHost and calls toggle with 2; the negative button opens UpLoadActivity.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.iss.app.IssActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.ak440622831.R;

/**
 * 书架上的“添加”：去书城（回到上次看的书城标签页）或导入本地书籍
 */
public class AddBookDialog extends AlertDialog {

    /**
     * Stays 0 until setTableHost is called. It is read only when the book-city button is clicked,
     * so it can change after construction.
     */
    private int tableHost;

    public AddBookDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.shelf_add_book));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.book_city), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a live MainActivity instance, the click only dismisses the dialog.
                if (MainActivity.mInstance != null) {
                    MainActivity.mInstance.rightHomeFrag.switchTableHost(tableHost, null);
                    MainActivity.mInstance.toggle(2);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.string_localUpload), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, UpLoadActivity.class));
                IssActivity.showActivity(activity);
            }
        });
    }

    /** 去书城时打开的标签页 */
    public void setTableHost(int tableHost) {
        this.tableHost = tableHost;
    }
}
