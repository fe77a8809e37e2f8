/*
 * Contract for launching image selection under a request code, then reading the chosen URIs from
 * the result.
 */
package com.elverix.framework.registry.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

public interface ImagePicker {
    void pickImage(Activity activity, int requestCode);
    List<Uri> parseUris(Intent data);
}
