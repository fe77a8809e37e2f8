/*
 * A compound view with a title, a horizontal list of share icons and a cancel button. ShareAdapter
 * binds ShareItems and tags each item view with its ShareItem, so one click listener can tell
 * which target was tapped. The item listener is copied into each holder when the holder is
 * created. For this reason setOnItemClickLisenter has to be called before the list creates its
 * rows.
 */
package com.elverix.gluon.feature.deity.view.dialog;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;

import java.util.ArrayList;
import java.util.List;

public class ShareLayout extends LinearLayout {

    private RecyclerView iconList;
    private LinearLayoutManager layoutManager;
    private ShareAdapter adapter;
    private TextView titleView;
    private TextView cancelButton;

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_share_layout, this);
        iconList = (RecyclerView) findViewById(R.id.share_icon_layout);
        layoutManager = new LinearLayoutManager(getContext());
        // 0 is HORIZONTAL, which makes the icons scroll side by side.
        layoutManager.setOrientation(0);
        iconList.setLayoutManager(layoutManager);
        adapter = new ShareAdapter();
        iconList.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.share_title);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
    }

    public final void loadDefaultShareData() {
        new ShareOptions();
        setShareData(ShareOptions.defaultItems());
    }

    public void setShareTitle(String text) {
        titleView.setText(text);
    }

    public void setCancelBtnLisenter(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnItemClickLisenter(View.OnClickListener listener) {
        // The listener is only stored here; onCreateViewHolder attaches it, so rows created before
        // this call keep the old listener.
        adapter.onItemClickListener = listener;
    }

    /**
     * The given list is used as it is, and every row is bound again.
     */
    public void setShareData(List<ShareItem> items) {
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    public static final class ShareOptions {
        /**
         * The first three entries are real app packages for a direct share; "save" and "more" are
         * markers that DeityShareDialog handles itself.
         */
        public static List<ShareItem> defaultItems() {
            List<ShareItem> items =
                    new ArrayList<>();
            items.add(new ShareItem("Whatsapp", "com.whatsapp", R.drawable.icon_whatsapp));
            items.add(new ShareItem("instagram", "com.instagram.android", R.drawable.icon_instagram));
            items.add(new ShareItem("Facebook", "com.facebook.katana", R.drawable.icon_facebook));
            items.add(new ShareItem("save", "save", R.drawable.ic_share_download));
            items.add(new ShareItem("more", "more", R.drawable.ic_share_more));
            return items;
        }
    }

    public static final class ShareItem {
        String name;
        /**
         * Holds the target app's package, or one of the "save" and "more" markers.
         */
        public String packageName;
        int iconRes;
        private Uri iconUri =
                null;

        public ShareItem(String name, String packageName, int iconRes) {
            this.name = name;
            this.packageName = packageName;
            this.iconRes = iconRes;
        }
    }

    static final class ShareViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    static final class ShareAdapter extends RecyclerView.Adapter {
        List<ShareItem> items =
                new ArrayList<>(0);
        View.OnClickListener onItemClickListener;

        private ShareAdapter() {
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShareViewHolder shareHolder = (ShareViewHolder) holder;
            ShareItem shareItem = items.get(position);
            // The click listener reads this tag to get the tapped ShareItem.
            shareHolder.itemView.setTag(shareItem);
            shareHolder.title.setText(shareItem.name);
            shareHolder.icon.setImageResource(shareItem.iconRes);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied.
            ShareViewHolder viewHolder = new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_share_layout, null));
            viewHolder.itemView.setOnClickListener(onItemClickListener);
            return viewHolder;
        }
    }
}
