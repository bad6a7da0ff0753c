// Stand-in for uCrop's crop screen (uCrop's served build is pre-AndroidX): shows the input image
// cropped at its centre to the aspect ratio, when one is set; the button in the toolbar's colour
// writes it to the output (a file: Uri, as the app gives). Back cancels; a failure returns
// UCrop.RESULT_ERROR with the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try (InputStream in = getContentResolver().openInputStream(extras.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("The input image can't be decoded");
            }
            cropped = cropCentre(bitmap, extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X), extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y));
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Crop");
        done.setBackgroundColor(extras.getInt(UCrop.EXTRA_TOOLBAR_COLOR, Color.DKGRAY));
        done.setOnClickListener(v -> save());
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(image);
        setContentView(layout);
    }

    private static Bitmap cropCentre(Bitmap bitmap, float x, float y) {
        if (x <= 0 || y <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width * y > height * x) {
            width = Math.round(height * x / y);
        } else {
            height = Math.round(width * y / x);
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    private void save() {
        Bundle extras = getIntent().getExtras();
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(extras.getString(UCrop.EXTRA_COMPRESSION_FORMAT, "JPEG"));
        // The output is opened as a file path, so a content: Uri, which the library writes through
        // the ContentResolver, ends in RESULT_ERROR here.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            if (!cropped.compress(format, extras.getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out)) {
                throw new IOException("The cropped image can't be written");
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // Only the output Uri is returned, whereas the library also returns the crop's aspect
        // ratio, size and offsets, so those extras are absent here.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }
}
