/*
 * Checks the image picker that backs the compose and edit screens. pickImage starts an
 * ACTION_GET_CONTENT request for images with request code 120. It allows several picks only when
 * more than one slot is free. parseUris then turns the result intent into a list of Uris, capped
 * at the number of slots given to pickImage. The tests drive a Robolectric activity and read the
 * started intent back from its shadow.
 */
package com.elverix.framework.mediapick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** The system picture pick the compose and edit screens use: request 120, the free slots kept. */
@RunWith(RobolectricTestRunner.class)
public class DefaultImagePickerTest {

    /**
     * With two free slots, the result below carries three picks. Only a and b come back, in clip
     * order, so parseUris keeps the slot count from the earlier pickImage call.
     */
    @Test
    public void picksSeveralForFreeSlotsAndKeepsNoMoreThanThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultImagePicker picker = new DefaultImagePicker();
        picker.pickImage(activity, 2);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(120, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri a = Uri.parse("content://media/external/images/media/1");
        Uri b = Uri.parse("content://media/external/images/media/2");
        Uri c = Uri.parse("content://media/external/images/media/3");
        // newRawUri makes a the first item; after b and c are added the clip holds three, one more
        // than the free slots.
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        clip.addItem(new ClipData.Item(c));
        Intent picked = new Intent();
        picked.setClipData(clip);
        assertEquals(Arrays.asList(a, b), picker.parseUris(picked));
    }

    /**
     * Reading EXTRA_ALLOW_MULTIPLE with a default of true and getting false shows the extra is set
     * to false, not merely absent.
     */
    @Test
    public void oneFreeSlotPicksOneAndASinglePickComesAsData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultImagePicker picker = new DefaultImagePicker();
        picker.pickImage(activity, 1);
        assertFalse(shadowOf(activity).getNextStartedActivityForResult().intent
                .getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        Uri a = Uri.parse("content://media/external/images/media/1");
        // A single pick arrives through setData rather than ClipData, and a null intent yields an
        // empty list instead of throwing.
        assertEquals(Collections.singletonList(a), picker.parseUris(new Intent().setData(a)));
        assertTrue(picker.parseUris(null).isEmpty());
    }
}
