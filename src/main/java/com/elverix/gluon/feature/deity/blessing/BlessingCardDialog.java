/*
 * Dimmed dialog that shows one blessing as a two-sided card, with the share face (flShareView) and
 * the card face (flCardView) flipping into each other through a two-stage rotationY animation. The
 * constructor inflates dialog_blessing, fills in the message, the deity id text and the card
 * image, and wires the clicks. Tapping the root dismisses the dialog, tapping either face or
 * tvCard plays a flip sound and flips the card, and tvShare opens a CardShareDialog. showingBack
 * records which face the next flip starts from, and flipping blocks new flips while one is
 * running.
 */
package com.elverix.gluon.feature.deity.blessing;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.ActivityTracker;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.dialog.FrameDialog;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.service.farmgame.item.FarmItem;
import com.elverix.gluon.feature.deity.blessing.card.CardShareDialog;
import com.elverix.gluon.feature.game.SoundPlayer;
import com.elverix.gluon.feature.game.guide.GuideStore;

public final class BlessingCardDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Starts false, so the first flip hides flShareView and reveals flCardView, and each later
     * flip alternates the direction.
     */
    private boolean showingBack;
    /**
     * True from the start of the first half of a flip until the second half ends; while it is set,
     * flipCards ignores calls.
     */
    private boolean flipping;

    private BlessingData blessing;
    private FarmItem deityInfo;
    private FrameLayout shareView;
    private FrameLayout cardView;
    private ImageView cardImage;

    private TextView contentText;
    private TextView deityNameText;
    private TextView cardButton;
    private TextView shareButton;

    private RelativeLayout layoutRoot;

    public BlessingCardDialog(Context context, BlessingData item, FarmItem deityInfo) {
        super(context);
        this.deityInfo = deityInfo;
        this.blessing = item;
        setContent(getLayoutInflater().inflate(R.layout.dialog_blessing, null));

        // A dim of 0.9 darkens the screen behind the dialog almost completely.
        setDimAmount(0.9f);
        layoutRoot = findViewById(R.id.layout_root);
        layoutRoot.setOnClickListener(this);
        shareView = findViewById(R.id.flShareView);
        shareView.setOnClickListener(this);
        cardView = findViewById(R.id.flCardView);
        cardView.setOnClickListener(this);

        cardImage = findViewById(R.id.ivCard);
        cardButton = findViewById(R.id.tvCard);
        shareButton = findViewById(R.id.tvShare);
        contentText = findViewById(R.id.tvContent);
        deityNameText = findViewById(R.id.tvDeityName);

        cardButton.setOnClickListener(this);

        contentText.setText(blessing.content.message);
        deityNameText.setText(this.deityInfo.id);
        shareButton.setOnClickListener(this::openShare);

        // Needs blessing.deity to be non-null; its name field is used as the image URL.
        ImageLoader.loadUrlNoPlaceholder(blessing.deity.name, cardImage);
        // 删除引导
        findViewById(R.id.guide_hand).setVisibility(View.GONE);
    }

    private void openShare(View v) {
        // Uses the Activity from ActivityTracker instead of this dialog's context, and passes in
        // the share face view together with the deity id.
        CardShareDialog cardShareDialog = new CardShareDialog(ActivityTracker.instance.getCurrentActivity(), shareView, deityInfo.id);
        cardShareDialog.show();
        // When the guide is active, opening share also hides the guide hand and guide figure.
        if (GuideStore.guideFlag) {
            findViewById(R.id.guide_hand).setVisibility(View.GONE);
            findViewById(R.id.guide_man_layout).setVisibility(View.GONE);
        }
    }

    private void flipCards(final View front, final View back) {

        if (flipping) {
            return;
        }

        // Toggled before the animation runs, so the state already names the face that will be
        // showing once this flip finishes.
        showingBack = !showingBack;

        // Each half lasts 150 ms: the front turns from 0° to 90°, edge-on and so invisible, and
        // then the back turns from -90° to 0°, about 300 ms in all.
        final ObjectAnimator hide = ObjectAnimator.ofFloat(front, "rotationY", 0f, 90f);
        final ObjectAnimator show = ObjectAnimator.ofFloat(back, "rotationY", -90f, 0f);
        hide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The back starts its rotation at -90°, edge-on, so making it visible here does
                // not show it face-on before it turns in.
                front.setVisibility(View.GONE);
                show.setDuration(150).start();
                back.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        show.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the guard only after the second half ends stops a tap in mid-flip from
                // starting an overlapping animation.
                flipping = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hide.setDuration(150).start();
        // The end callbacks run later on animation frames, so setting the guard right after
        // start() still comes before they fire.
        flipping = true;
    }

    @Override
    public void onClick(View v) {
        // The root layout fills the dialog, so a tap outside the card faces closes it.
        if (v.getId() == R.id.layout_root) {
            dismiss();
        } else if (v.getId() == R.id.flShareView || v.getId() == R.id.flCardView || v.getId() == R.id.tvCard) {
            if (GuideStore.guideFlag) {
                findViewById(R.id.guide_hand).setVisibility(View.GONE);
                findViewById(R.id.guide_man_layout).setVisibility(View.GONE);
            }
            // A new SoundPlayer is built on every flip tap from the dialog's activity; the
            // card-flip player is taken from it, or created for it if absent.
            SoundPlayer soundPlayer = new SoundPlayer(activity);
            AudioPlayer cardFlipPlayer;
            // the card flip sound player is created lazily
            if (soundPlayer.cardFlipPlayer != null) {
                cardFlipPlayer = soundPlayer.cardFlipPlayer;
            } else {
                soundPlayer.cardFlipPlayer = new AudioPlayer(soundPlayer.activity, R.raw.card_flip, false);
                cardFlipPlayer = soundPlayer.cardFlipPlayer;
            }
            cardFlipPlayer.start();
            // showingBack picks the direction: while it is false the share face goes out and the
            // card face comes in, and while it is true the reverse happens.
            if (!showingBack) {
                flipCards(shareView, cardView);
            } else {
                flipCards(cardView, shareView);
            }
        }
    }
}
