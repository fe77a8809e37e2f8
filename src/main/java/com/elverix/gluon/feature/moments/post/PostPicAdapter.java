/*
 * Shows a post's pictures as square cells, either as an editable preview of picked images or as a
 * read-only view of posted ones. Cells are ImageViews created in code, and the adapter's shared
 * click handler opens either the edit screen with the whole list or the preview screen at the
 * tapped picture.
 */
package com.elverix.gluon.feature.moments.post;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.feature.moments.PreviewActivity;

import java.util.ArrayList;

public final class PostPicAdapter extends RecyclerView.Adapter<PostPicAdapter.PostPicViewHolder> implements View.OnClickListener {
    /**
     * Decides both what a tap opens and how each picture is loaded.
     */
    private boolean editable = false;
    private ArrayList<Uri> pictures;

    @Override
    public final int getItemCount() {
        return this.pictures.size();
    }

    public PostPicAdapter(ArrayList<Uri> pictures, boolean editable) {
        this.pictures = pictures;
        this.editable = editable;
    }

    @Override
    public final void onClick(View view) {
        // In edit mode a tap on any cell opens the edit screen with request code 121 and the full
        // list, not a single picture.
        if (this.editable) {
            new IntentBuilder.Builder().setTarget(EditPostPIcActivity.class).setRequestCode(121).putList("KEY_EDIT", this.pictures).start();
            return;
        }
        int position = 0;
        // Falls back to position 0 when the cell has never been bound.
        if (view.getTag(R.id.pic) != null) {
            position = ((Integer) view.getTag(R.id.pic)).intValue();
        }
        new IntentBuilder.Builder().setTarget(PreviewActivity.class)
                .putList("INTENT_PREVIEW", this.pictures)
                .putExtra("INTENT_POSITION", position)
                .start();
    }

    @Override
    public final PostPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int screenWidth = DensityUtil.getScreenWidth();
        int margin = DensityUtil.dpToPx(parent.getContext(), 36.0f);
        // Cells are square and a third of the screen width minus the 36dp margin; a 1080-pixel
        // screen with a 108-pixel margin gives 324-pixel cells.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((screenWidth - margin) / 3, (screenWidth - margin) / 3);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        return new PostPicViewHolder(imageView);
    }

    @Override
    public final void onBindViewHolder(PostPicViewHolder postPicViewHolder, int position) {
        Uri uri = pictures.get(position);
        postPicViewHolder.imageView.setTag(R.id.pic, Integer.valueOf(position));
        // Editable pictures are local Uris; others load from the Uri's string form through the
        // fallback loader.
        if (editable) {
            ImageLoader.loadUri(uri, postPicViewHolder.imageView);
        } else {
            ImageLoader.loadUrlWithFallback(uri.toString(), postPicViewHolder.imageView);
        }
    }

    public static final class PostPicViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        public PostPicViewHolder(View view) {
            super(view);
            this.imageView = (ImageView)view;
        }
    }
}
