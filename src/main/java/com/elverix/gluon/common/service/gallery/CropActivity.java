/*
 * Lets the user crop an image named by the launching Intent and writes the crop as a JPEG to the
 * Uri given in the MediaStore.EXTRA_OUTPUT extra. onCreate reads the source and output Uris from
 * the Intent, decodes the source downsampled to about the screen width and hands the bitmap to the
 * CropImageView. Tapping done runs cropAndSave on a background AsyncTask behind a spinner the user
 * can't dismiss, then sets RESULT_OK or RESULT_CANCELED and finishes. Tapping cancel finishes
 * without setting a result, which the caller sees as RESULT_CANCELED. The output Uri stored in
 * onCreate is the only state the save step relies on.
 */
package com.elverix.gluon.common.service.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.uc.gluon.R;
import com.elverix.gluon.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends BaseActivity implements View.OnClickListener {


    private TextView cancelView;
    private TextView doneView;
    private CropImageView cropView;
    private int screenWidth;
    private String sourceKey;


    /**
     * Destination for the cropped JPEG, taken from EXTRA_OUTPUT; when the extra is absent it stays
     * null and every save returns false.
     */
    private Uri outputUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width in pixels is the target size for downsampling the source below.
        screenWidth = metrics.widthPixels;
        cancelView = (TextView) findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this);
        doneView = (TextView) findViewById(R.id.tvDone);
        doneView.setOnClickListener(this);
        cropView = (CropImageView) findViewById(R.id.cropImageView);

        Intent data = getIntent();
        if (data != null) {
            sourceKey = data.getStringExtra("key_from");
            Uri sourceUri = data.getData();
            outputUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (null != sourceUri && !sourceUri.equals("")) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(sourceUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass only reads the dimensions into options, so no pixel memory is
                    // allocated and decodeStream returns null.
                    options.inJustDecodeBounds = true;
                    options.inDither = true;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    // The bounds pass consumes the stream, so it is closed here and a fresh stream
                    // is opened for the real decode.
                    inputStream.close();
                    Bitmap originalBitmap = null;
                    // outWidth and outHeight stay -1 when the data can't be decoded; then no
                    // bitmap is set on the crop view.
                    if (options.outWidth != -1 && options.outHeight != -1) {
                        // This is the longer side of the image, so a portrait image is limited by
                        // its height.
                        int orgWidth = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
                        double scale = 1.0;
                        if (orgWidth > screenWidth) {
                            scale = 1.0 * orgWidth / screenWidth;
                        }
                        options = new BitmapFactory.Options();
                        // inSampleSize is rounded down to a power of two. Example: a longer side
                        // of 4000 on a 1080 px screen gives scale 3.70, floor 3, highestOneBit 2,
                        // so the image decodes at 2000; a longer side of 1500 gives scale 1.39 and
                        // sample size 1.
                        int intScale = Integer.highestOneBit((int) Math.floor(scale));
                        // Keeps inSampleSize at least 1.
                        if (intScale == 0) {
                            intScale = 1;
                        }
                        options.inSampleSize = intScale;
                        options.inDither = true;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        inputStream = getContentResolver().openInputStream(sourceUri);
                        originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                    }


                    if (null != originalBitmap) {
                        cropView.setImageBitmap(originalBitmap);
                    }

                } catch (Throwable e) {
                    // Catching Throwable also covers an OutOfMemoryError from a large decode; the
                    // failure is only logged and the crop view stays empty.
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Views are matched by identity against the two TextViews wired up in onCreate.
        if (view == cancelView) {
            finish();
            return;
        }

        if (view == doneView) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.me_profile_avatar_saveing));
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the spinner stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                @Override
                protected final Boolean doInBackground(String[] objects) {
                    // Runs off the main thread; the task parameters are not used.
                    return cropAndSave();
                }

                @Override
                protected final void onPostExecute(Boolean isSucceed) {
                    // If the activity is already finishing, no result is set and finish is not
                    // called again.
                    if (!isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (isSucceed) {

                            setResult(Activity.RESULT_OK);
                        } else {
                            Toast.makeText(CropActivity.this, getString(R.string.me_profile_avatar_saving_fail),
                                    Toast.LENGTH_SHORT).show();
                            setResult(Activity.RESULT_CANCELED);
                        }
                        finish();
                    }
                }

                @Override
                protected final void onPreExecute() {
                    progressDialog.show();
                }
            };
            // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so
            // the thread pool executor is chosen explicitly there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }


    /**
     * Returns true only when an output Uri exists, the crop view returns a bitmap and the bytes
     * are written; every other case, including any exception, returns false. The JPEG is
     * compressed at quality 90 into memory first and then written in one call to the stream the
     * ContentResolver opens for outputUri, which is closed even if the write throws.
     */
    private boolean cropAndSave() {
        try {

            final Bitmap croppedImage = cropView.getCroppedBitmap();
            if (null != outputUri && !outputUri.equals("") && null != croppedImage) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                OutputStream output = getContentResolver().openOutputStream(outputUri);
                try {
                    output.write(bos.toByteArray());
                } finally {
                    output.close();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
