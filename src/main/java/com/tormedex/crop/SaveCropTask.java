/*
 * Saves the crop off the main thread through cropController, then, back on the main thread,
 * returns the output path when saving succeeded.
 */
package com.tormedex.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 保存裁剪结果：写出图片后以 RESULT_OK 带回输出路径并关闭；写不出时留在裁剪界面
 */
class SaveCropTask extends AsyncTask<Void, Void, Boolean> {

    private CropImageActivity activity;
    private String output;

    SaveCropTask(CropImageActivity activity) {
        this.activity = activity;
        // The output path is read once at construction, so the path written and the path returned
        // are the same.
        this.output = activity.getOutputPath();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return activity.cropController.saveCroppedImage(output);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("output", output));
            activity.finish();
        }
    }
}
