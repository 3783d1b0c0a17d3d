/*
 * Hosts the crop view: reads the output path, crop flag and source from the intent extras, builds
 * the layout and a CropController, and wires the finish and close buttons. A CropLayoutListener is
 * registered on the container only when the crop extra is "true". Finish hands saving to a
 * SaveCropTask; close returns a cancelled result.
 */
package com.tormedex.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormedex.ak440622831.R;

public class CropImageActivity extends Activity implements View.OnClickListener {

    FrameLayout imageEditContainer;
    CropController cropController = null;

    ImageView finishButton;
    ImageView closeButton;

    String outputPath = ""; // 输出路径
    String sourceFrom = ""; // 来源
    String cropExtra = null;

    private void saveCrop() {
        SaveCropTask task = new SaveCropTask(this);
        task.execute();
    }

    /**
     * Passes the intent extras so the aspect and output size settings reach setupCrop.
     */
    final void showImage(String filePath) {
        imageEditContainer.setVisibility(View.VISIBLE);
        cropController.setupCrop(imageEditContainer, filePath, getIntent()
                .getExtras());
    }

    final String getOutputPath() {
        // With no output path, each call builds a new timestamped name in the temp directory, so
        // callers needing one path must keep the returned value.
        if (outputPath == null || outputPath.length() <= 0) {
            return StoragePaths.getTempDir() + "TEMPTEMP"
                    + System.currentTimeMillis() + ".jpg";
        } else {
            return outputPath;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                saveCrop();
                break;
            case R.id.btn_close:
                setResult(RESULT_CANCELED);
                this.finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outputPath = extras.getString("output");
            cropExtra = extras.getString("crop");
            sourceFrom = extras.getString("from");
        } else {
            finish();
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_cropimage);

        imageEditContainer = (FrameLayout) findViewById(R.id.image_edit);

        cropController = new CropController(this);

        finishButton = (ImageView) findViewById(R.id.btn_finish);
        closeButton = (ImageView) findViewById(R.id.btn_close);

        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A missing or any other crop value leaves the container without a crop setup.
        if (cropExtra != null && "true".equals(cropExtra)) {
            imageEditContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new CropLayoutListener(this));
        }

    }
}
