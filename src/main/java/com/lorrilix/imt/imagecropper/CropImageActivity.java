/*
 * Decodes the image at the intent's data Uri and crops a centred square when the square extra is
 * set; otherwise it keeps the full image. It then shows the result, and on Done compresses it as a
 * JPEG at quality 90 into the EXTRA_OUTPUT Uri.
 */
package com.lorrilix.imt.imagecropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lorrilix.imt.R;
import com.lorrilix.imt.utils.AppUtils;

import java.io.InputStream;
import java.io.OutputStream;

/** Shows the centred square of the source image and writes it as a JPEG to the output Uri on Done. */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private Bitmap cropped;
    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();
            boolean square = getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false);
            // Centred crop: a 4000x3000 source gives w = h = 3000, x = (4000 - 3000) / 2 = 500 and
            // y = 0.
            int w = square ? Math.min(source.getWidth(), source.getHeight()) : source.getWidth();
            int h = square ? w : source.getHeight();
            cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        } catch (Exception e) {
            AppUtils.showToast(this, getString(R.string.crop_failed));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(cropped);
        findViewById(R.id.btn_crop_done).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_done) {
            try {
                OutputStream os = getContentResolver().openOutputStream(output);
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.close();
                // RESULT_OK is set only after the JPEG is written; Cancel or a write failure
                // finishes with the default RESULT_CANCELED.
                setResult(RESULT_OK);
            } catch (Exception e) {
                AppUtils.showToast(this, getString(R.string.crop_failed));
            }
        }
        finish();
    }
}
