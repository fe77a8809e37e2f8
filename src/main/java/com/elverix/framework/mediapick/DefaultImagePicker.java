package com.elverix.framework.mediapick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.elverix.framework.registry.picker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker the app registers: it opens the system's picture pick for result 120, several
 * pictures at once when more than one slot is free, and hands back the picked Uris.
 */
public class DefaultImagePicker implements ImagePicker {

    public static final int REQUEST_CODE = 120;

    /**
     * Free slots of the last pick; parseUris keeps no more Uris than this.
     */
    private int maxCount = Integer.MAX_VALUE;

    @Override
    public void pickImage(Activity activity, int maxCount) {
        this.maxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The picked Uris: the clip data of a multiple pick, else the data Uri; empty without data.
     */
    @Override
    public List<Uri> parseUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount() && uris.size() < maxCount; i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
