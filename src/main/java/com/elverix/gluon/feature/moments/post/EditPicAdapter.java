/*
 * Shows the pictures chosen for a post in a RecyclerView and removes one when its delete button is
 * tapped. Each bind stores the item position on the delete button, and the adapter's shared click
 * handler uses that tag to remove the item from the list it was given.
 */
package com.elverix.gluon.feature.moments.post;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.common.image.ImageLoader;

import java.util.ArrayList;

public final class EditPicAdapter extends RecyclerView.Adapter<EditPicAdapter.EditPicViewHolder> implements View.OnClickListener {
    /**
     * The caller's list, held by reference, so deletions here change that list too.
     */
    private ArrayList<Uri> pictures;

    @Override
    public final int getItemCount() {
        return this.pictures.size();
    }

    public EditPicAdapter(ArrayList<Uri> pictures) {
        this.pictures = pictures;
    }

    @Override
    public final void onClick(View view) {
        // Removes by the position stored at the last bind; refreshing every row afterwards re-tags
        // the rows, so later taps map to the shifted positions.
        this.pictures.remove(((Integer) view.getTag()).intValue());
        // notify the adapter's observers that the data changed
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // Derived from the Uri's hash, so equal Uris share an id.
        return (long) ((Uri) this.pictures.get(position)).hashCode();
    }

    @Override
    public final EditPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_post_pic, parent, false);
        EditPicViewHolder picViewHolder = new EditPicViewHolder(view);
        // One listener serves every row; the row is told apart by the tag set in onBindViewHolder.
        picViewHolder.deleteBtn.setOnClickListener(this);
        return picViewHolder;
    }

    @Override
    public final void onBindViewHolder(EditPicViewHolder picViewHolder, int position) {
        Uri uri = this.pictures.get(position);
        // Records the position that onClick removes.
        picViewHolder.deleteBtn.setTag(Integer.valueOf(position));
        ImageLoader.loadUri(uri, picViewHolder.picView);
    }

    public static final class EditPicViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteBtn;
        private ImageView picView;

        public EditPicViewHolder(View view) {
            super(view);
            this.picView = (ImageView) view.findViewById(R.id.pic);
            this.deleteBtn = (ImageView) view.findViewById(R.id.delete_btn);
        }
    }
}
