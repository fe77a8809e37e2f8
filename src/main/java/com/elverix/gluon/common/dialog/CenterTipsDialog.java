/*
 * Shows a centered tips dialog with a title, a message, and either one option button or a
 * left/right pair, chosen by mode when show() runs. Button options (text, color, data and
 * listener) are stored in fields and bound to the buttons only inside show(), so they must be set
 * before showing. One shared click listener maps each button to its option. By default it starts
 * an animated dismiss and calls the option's listener afterwards. cancelReason records how the
 * dialog went away: show() resets it, a back press sets BACK, a button sets OPT, and a tap on the
 * root area or any other cancel sets ROOT.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.SlideUpDialog;

public final class CenterTipsDialog extends SlideUpDialog {

    /**
     * The title and message views are package-visible so the builders can set their text directly.
     * That text takes effect at once, unlike the button options, which wait for show().
     */
    TextView titleView;
    TextView tipsView;
    private Button optButton;
    private Button leftButton;
    private Button rightButton;
    private ImageView closeButton;
    private View buttonLayout;
    /**
     * Each option belongs to one button. A null option leaves the button with its layout text, and
     * a click on it only dismisses (when clicks are deferred) without calling anything.
     */
    private ButtonOption closeOption;
    ButtonOption optOption;
    ButtonOption leftOption;
    ButtonOption rightOption;

    /**
     * The caller's cancel listener is kept here because setOnCancelListener is overridden, so the
     * wrapper installed in the constructor stays in place.
     */
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * Holds one of the CancelReason values and is reset to DEFAULT (-1) on each show().
     */
    private int cancelReason;

    /**
     * When true, a button click dismisses the dialog and runs the option listener afterwards. When
     * false, the listener runs at once and the dialog stays open.
     */
    private boolean deferClicks = true;

    /**
     * Takes ButtonMode.ONE or TWO. Any other value makes show() leave button visibility as the
     * layout defines it.
     */
    int mode = CenterTipsDialog.ButtonMode.TWO;

    private boolean clickPending;

    public CenterTipsDialog(Context context) {
        super(context);
        // The dialog can be cancelled by the back key and by touching outside, and both routes
        // reach the cancel wrapper below.
        setContentView(R.layout.dialog_center_tips);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        buttonLayout = findViewById(R.id.layout_btn);
        optButton = (Button) findViewById(R.id.btn_opt);
        leftButton = (Button) findViewById(R.id.btn_left);
        rightButton = (Button) findViewById(R.id.btn_right);
        titleView = (TextView) findViewById(R.id.tvTitle);
        tipsView = (TextView) findViewById(R.id.tv_tips);
        closeButton = (ImageView) findViewById(R.id.img_close);
        // The close icon starts hidden. When it is visible, its clicks go through the same
        // listener and use closeOption.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        optButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        // A tap on the root area dismisses with ROOT. dismiss() does not go through cancel, so the
        // cancel listener is not called on this route.
        findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                cancelReason = CancelReason.ROOT;
                CenterTipsDialog.this.dismiss();
            }
        });
        // An empty listener makes the content area consume its taps, so a tap inside the dialog
        // body does not reach the root listener and dismiss the dialog.
        findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });
        // Installed through super because this class's setOnCancelListener only stores the
        // listener. The caller's listener runs first and sees the reason as it was, e.g. BACK
        // after a back press or -1 after a touch outside. Afterwards any reason other than BACK
        // becomes ROOT.
        super.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                if (cancelReason != CancelReason.BACK) {
                    cancelReason = CancelReason.ROOT;
                }
            }
        });
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Set before super so that the cancel Dialog.onBackPressed triggers on a cancelable dialog
        // sees BACK and keeps it.
        cancelReason = CancelReason.BACK;
        super.onBackPressed();
    }

    // With deferred clicks the option's listener runs only once the dialog has been dismissed.
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The four branches share one pattern. The option is read into a final local at click
            // time, so the callback uses the option that was set when the button was clicked. It
            // then runs either after dismissAnimated or immediately, and is skipped when the
            // option or its listener is null.
            if (v == optButton) {
                final ButtonOption option = optOption;
                if (deferClicks) {
                    clickPending = true;
                    // Marks the dismissal as caused by a button before the dismiss starts.
                    cancelReason = CancelReason.OPT;
                    dismissAnimated(new Runnable() {
                        @Override
                        public void run() {
                            if (option != null && option.listener != null) {
                                option.listener.onClick(CenterTipsDialog.this, option.data);
                            }
                        }
                    });
                } else if (option != null && option.listener != null) {
                    option.listener.onClick(CenterTipsDialog.this, option.data);
                }
            } else if (v == leftButton) {
                final ButtonOption option = leftOption;
                if (deferClicks) {
                    clickPending = true;
                    cancelReason = CancelReason.OPT;
                    dismissAnimated(new Runnable() {
                        @Override
                        public void run() {
                            if (option != null && option.listener != null) {
                                option.listener.onClick(CenterTipsDialog.this, option.data);
                            }
                        }
                    });
                } else if (option != null && option.listener != null) {
                    option.listener.onClick(CenterTipsDialog.this, option.data);
                }


            } else if (v == rightButton) {
                final ButtonOption option = rightOption;
                if (deferClicks) {
                    clickPending = true;
                    cancelReason = CancelReason.OPT;
                    dismissAnimated(new Runnable() {
                        @Override
                        public void run() {
                            if (option != null && option.listener != null) {
                                option.listener.onClick(CenterTipsDialog.this, option.data);
                            }
                        }
                    });
                } else if (option != null && option.listener != null) {
                    option.listener.onClick(CenterTipsDialog.this, option.data);
                }
            } else if (v == closeButton) {
                final ButtonOption option = closeOption;
                if (deferClicks) {
                    clickPending = true;
                    cancelReason = CancelReason.OPT;
                    dismissAnimated(new Runnable() {
                        @Override
                        public void run() {
                            if (option != null && option.listener != null) {
                                option.listener.onClick(CenterTipsDialog.this, option.data);
                            }
                        }
                    });
                } else if (option != null && option.listener != null) {
                    option.listener.onClick(CenterTipsDialog.this, option.data);
                }
            }
        }
    };

    @Override
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        // Removing the decor padding lets the MATCH_PARENT width span the full window, while the
        // height wraps the content and gravity centers it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    @Override
    public void show() {
        // Binding happens after super.show(), so options set at any time before show() are
        // applied. clickPending and cancelReason are then reset for this showing.
        super.show();
        switch (mode) {
            case ButtonMode.ONE:
                optButton.setVisibility(View.VISIBLE);
                // One-button mode shows only optButton and hides the left/right row; TWO does the
                // reverse.
                buttonLayout.setVisibility(View.GONE);
                bindOption(optButton, optOption);
                break;
            case ButtonMode.TWO:
                optButton.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                bindOption(leftButton, leftOption);
                bindOption(rightButton, rightOption);
                break;
            default:
                break;
        }
        clickPending = false;
        cancelReason = -1;
    }

    /**
     * Copies an option onto a button. Explicit text wins; otherwise textRes is looked up. A failed
     * lookup (for example textRes 0) is printed, and the button receives the unresolved null or
     * empty text. A textColor of -1 keeps the button's current color.
     */
    private void bindOption(Button view, ButtonOption option) {
        if (option != null) {
            String text = option.text;
            if (TextUtils.isEmpty(option.text)) {
                try {
                    text = getContext().getResources()
                            .getString(option.textRes);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            view.setText(text);
            if (option.textColor != -1) {
                view.setTextColor(option.textColor);
            }
        }
    }

    /**
     * Values of cancelReason. DEFAULT matches the -1 that show() writes.
     */
    public static final class CancelReason {

        public static final int DEFAULT = -1;
        public static final int BACK = 1;
        public static final int OPT = 2;
        public static final int ROOT = 3;

    }

    public interface OnButtonClickListener {
        void onClick(CenterTipsDialog dialog, Object data);
    }

    /**
     * Holds what one button shows and reports: text, or textRes when text is empty. data is handed
     * back to the listener unchanged on click.
     */
    public static final class ButtonOption {
        public String text;
        public int textRes;
        /** -1 keeps the button's default text color. */
        public int textColor = -1;

        public Object data;
        public OnButtonClickListener listener;
    }

    public static final class ButtonMode {
        /**  一个按钮 */
        public static final int ONE = 1;
        /**  两个按钮 */
        public static final int TWO = 2;
    }

}
