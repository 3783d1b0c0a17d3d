/*
 * Offers gallery or camera for a new avatar. setListener wires both buttons to onClick, which
 * builds the matching intent and request code, closes the dialog, then starts the activity for a
 * result.
 */
package com.tormedex.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.iss.app.BaseDialog;
import com.tormedex.ak440622831.R;

import java.io.File;

/**
 * 换头像：从相册选（请求 160）或拍照（请求 161，照片存到外部存储根目录的 temp_head_image.jpg），
 * 经 parent 页面发出，没有 parent 时经界面发出
 */
public class AvatarChooseDialog extends BaseDialog implements View.OnClickListener {

    private FragmentActivity activity;
    private Fragment parent;

    public AvatarChooseDialog(FragmentActivity activity, Fragment parent) {
        super(activity, R.style.dalogtheme);
        this.activity = activity;
        this.parent = parent;
        setContentView(R.layout.dialog_avatar_choose);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_avatar_gallery).setOnClickListener(this);
        findViewById(R.id.button_avatar_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int requestCode;
        if (v.getId() == R.id.button_avatar_gallery) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            requestCode = 160;
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT, the camera writes its image to this file rather than returning it
            // in the result, so the handler for 161 finds the photo here.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
            requestCode = 161;
        }
        dismiss();
        // Starting through the fragment delivers the result to that fragment's onActivityResult;
        // otherwise the activity receives it.
        if (parent != null) {
            parent.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
