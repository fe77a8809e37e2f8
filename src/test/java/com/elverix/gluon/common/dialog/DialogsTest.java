/*
 * Drives three dialog kinds on a bare Robolectric activity through their views and listeners.
 * WarnDialog is built by DialogBuilder with a bounded count editor and a pay button. LoadingDialog
 * comes from DialogFactory's loading builder, and CenterTipsDialog from TwoButtonDialogBuilder.
 * Listeners append to local lists so the tests can check both order and count. The main looper is
 * advanced where a result depends on time passing.
 */
package com.elverix.gluon.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.uc.gluon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Job: the buy dialog's count editor (1..99) reports each value, clamps, and its button pays. */
    @Test
    public void warnDialogCountEditorReportsValuesAndButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        DialogBuilder builder = new DialogBuilder(activity);
        builder.message = "Wheat";
        builder.buttonText = "Pay 10";
        builder.countMin = 1;
        builder.countMax = 99;
        builder.countValue = 1;
        // Each editor event appends one entry to events, so the last entry shows the editor's most
        // recent reaction.
        builder.rightListener = new WarnDialog.WarnDialogListener() {
            @Override public void onValueChanged(WarnDialog d, int value) { events.add("value " + value); }
            @Override public void onOverflow(WarnDialog d) { events.add("overflow"); }
            @Override public void onEmptyInput(WarnDialog d) { events.add("empty"); }
        };
        final List<WarnDialog> paid = new ArrayList<>();
        // clickListener is what the bottom button calls; it receives the dialog itself.
        builder.clickListener = paid::add;
        WarnDialog dialog = builder.build();
        dialog.show();
        assertTrue(dialog.isShowing());
        // Setting the count fields shows the edit bar, and the editor starts at countValue, here
        // 1.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.edit_bar_layout).getVisibility());
        assertEquals("1", dialog.seedEdit.getText().toString());

        // The add button takes the count from 1 to 2 and reports it as "value 2".
        dialog.findViewById(R.id.edit_add).performClick();
        assertEquals("value 2", events.get(events.size() - 1));
        // Typing 150, above countMax 99, rewrites the text to 99 and reports an overflow. contains
        // is used because the rewrite may add later entries after "overflow".
        dialog.seedEdit.setText("150");
        assertEquals("99", dialog.seedEdit.getText().toString());
        assertTrue(events.contains("overflow"));
        // Clearing the field reports empty input and disables the pay button; typing 5 afterwards
        // enables it again.
        dialog.seedEdit.setText("");
        assertEquals("empty", events.get(events.size() - 1));
        assertFalse(dialog.findViewById(R.id.bottom_btn_layout).isEnabled());

        dialog.seedEdit.setText("5");
        assertTrue(dialog.findViewById(R.id.bottom_btn_layout).isEnabled());
        // One click yields exactly one call, carrying the same dialog instance.
        dialog.findViewById(R.id.bottom_btn_layout).performClick();
        assertEquals(1, paid.size());
        assertSame(dialog, paid.get(0));
    }

    /** Job: the loading dialog shows its spinner, is not cancelled by a tap outside, and dismisses. */
    @Test
    public void loadingDialogShowsAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Back may cancel this dialog but a tap outside may not; get returns the built dialog,
        // cast to LoadingDialog.
        LoadingDialog dialog = (LoadingDialog) DialogFactory.newLoadingBuilder(activity)
                .setBackCancelable(true).disableCancelOnTouchOutside().get();
        dialog.show();
        // The spinner's rotation is read only after the clock has moved 500 ms, and it is expected
        // to be above zero by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.iv_progress).getRotation() > 0);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    /** Job: a two-button dialog reports the tapped button, with its data, once it has closed. */
    @Test
    public void twoButtonDialogReportsTappedButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        CenterTipsDialog.ButtonOption left = new CenterTipsDialog.ButtonOption();
        left.text = "No";
        left.listener = (d, data) -> taps.add("left");
        CenterTipsDialog.ButtonOption right = new CenterTipsDialog.ButtonOption();
        right.text = "Yes";
        right.data = "quit";
        right.listener = (d, data) -> taps.add("right " + data);
        // The right option's data, "quit", is what its listener receives along with the dialog.
        CenterTipsDialog dialog = (CenterTipsDialog) new TwoButtonDialogBuilder(activity)
                .setMessageText("Quit the game?").setLeftOption(left).setRightOption(right).get();
        dialog.show();
        assertEquals("Yes", ((android.widget.Button) dialog.findViewById(R.id.btn_right)).getText().toString());
        // With only left and right options set, the optional button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_opt).getVisibility());

        // The tap reports nothing at once. Only after the clock moves a second is the listener
        // called with its data, and the dialog is closed by then.
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(taps.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[right quit]", taps.toString());
        assertFalse(dialog.isShowing());
    }
}
