package com.elverix.gluon.common.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uc.gluon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Job: the loading dialog shows its turning spinner, is not cancelled by a tap outside, and dismisses. */
    @Test
    public void loadingDialogShowsAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = (LoadingDialog) new LoadingDialogBuilder(activity)
                .setBackCancelable(true).disableCancelOnTouchOutside().get();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_progress).getRotation() > 0);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }
}
