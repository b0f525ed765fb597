/*
 * Builds the intent for CropImageActivity. The source Uri goes in as data, and the output Uri and
 * square flag go in as extras. start launches it for result under REQUEST_CROP.
 */
package com.lorrilix.imt.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Builder that opens CropImageActivity for a square crop of source into output (request 6709). */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    /**
     * Package-private key read by CropImageActivity; when it is absent, the whole image is kept.
     */
    static final String EXTRA_SQUARE = "square";

    private final Intent cropIntent = new Intent();

    public Crop(Uri source) {
        cropIntent.setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }
}
