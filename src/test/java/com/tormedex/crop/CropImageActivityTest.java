package com.tormedex.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tormedex.ak440622831.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    @Test
    public void finishSavesTheFramedImageToTheOutputAndReturnsOk() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File from = new File(dir, "from.jpg");
        File output = new File(dir, "head/head_image.jpg");
        output.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(from);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("crop", "true").putExtra("from", from.getPath()).putExtra("output", output.getPath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the frame is set up after layout", activity.cropController.sourceBitmap != null);

        activity.findViewById(R.id.btn_finish).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(output.length() > 0);
        assertEquals(200, BitmapFactory.decodeFile(output.getPath()).getWidth());
    }
}
