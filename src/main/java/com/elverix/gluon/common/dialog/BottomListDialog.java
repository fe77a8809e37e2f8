/*
 * A full-width dialog pinned to the bottom that lists Item rows and runs an item's Action when its
 * row is tapped. Items are added to ItemAdapter, usually through BottomListBuilder, and show
 * refreshes the adapter so rows added before showing are drawn. Each row view carries its Item as
 * a tag, and the click listener reads it back and passes it to the dialog's callback. That
 * callback either dismisses with an animation and then runs the action, or runs the action at once
 * when dismissFirst is false.
 */
package com.elverix.gluon.common.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.BaseListAdapter;
import com.elverix.gluon.base.SlideUpDialog;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.widgets.Callback;

public final class BottomListDialog extends SlideUpDialog {
    ItemAdapter adapter;
    /**
     * Defaults to true, so actions run only after the dismiss animation unless this is cleared.
     */
    boolean dismissFirst = true;
    private RecyclerView list;
    TextView titleView;

    public BottomListDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_item);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.titleView = (TextView) findViewById(R.id.tvDialogTitle);
        this.list = (RecyclerView) findViewById(R.id.rv_list);
        // Orientation 1 is vertical, and the list is not reversed.
        this.list.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        this.adapter = new ItemAdapter();
        this.list.setAdapter(this.adapter);
        this.adapter.listener = new Callback<Item>() {
            @Override
            public final void accept(Item item) {
                if (dismissFirst) {
                    // Run the action after the dismiss animation; BaseAction items do nothing.
                    dismissAnimated(new Runnable() {
                        @Override
                        public final void run() {
                            if (!(item == null || item.action == null)) {
                                if (item.action instanceof BaseAction) {
                                    return;
                                }
                                item.action.perform();
                            }
                        }
                    });
                } else if (!(item == null || item.action == null)) {
                    item.action.perform();
                }
            }
        };
    }

    @Override // com.elverix.gluon.base.ActivityBoundDialog
    public final void onInitWindow(Context context, Window window) {
        super.onInitWindow(context, window);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window is full width, as tall as the
        // list, and pinned to the bottom.
        attributes.width = -1;
        attributes.height = -2;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    @Override
    public final void show() {
        super.show();
        this.adapter.notifyDataSetChanged();
    }

    public interface Action {
        void perform();
    }

    /**
     * Its instances are skipped after an animated dismiss but are still performed when
     * dismissFirst is false.
     */
    public static abstract class BaseAction implements Action {
    }

    /**
     * icon takes precedence over iconRes and title over titleRes; the resource ids are only looked
     * up when the direct value is null or empty.
     */
    public static final class Item {
        public Action action;
        public Drawable icon;
        public int iconRes;
        public String title;
        public int textColor = -13882324;
        public int titleRes;
    }

    static final class ItemAdapter extends BaseListAdapter<Item, ItemAdapter.ItemHolder> {
        Callback<Item> listener;

        static final class ItemHolder extends RecyclerView.ViewHolder {
            Item item;
            TextView titleView;

            public ItemHolder(View view) {
                super(view);
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }

        private ItemAdapter() {
        }

        @Override
        public final void onBindViewHolder(ItemHolder itemHolder, int i) {
            itemHolder.item = getItem(i);
            if (itemHolder.item != null) {
                Drawable drawable = itemHolder.item.icon;
                if (drawable == null) {
                    try {
                        // A failed lookup, such as iconRes left at 0, is printed and leaves the
                        // row without an icon.
                        drawable = itemHolder.itemView.getResources().getDrawable(itemHolder.item.iconRes);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                if (drawable != null) {
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to a 24 dp square first; otherwise the icon would draw with empty bounds.
                    drawable.setBounds(0, 0, (int) DensityUtil.dpToPx(24.0f), (int) DensityUtil.dpToPx(24.0f));
                }
                itemHolder.titleView.setCompoundDrawables(drawable, null, null, null);
                String str = itemHolder.item.title;
                if (TextUtils.isEmpty(str)) {
                    try {
                        str = itemHolder.itemView.getResources().getString(itemHolder.item.titleRes);
                    } catch (Throwable th2) {
                        th2.printStackTrace();
                    }
                }
                itemHolder.titleView.setText(str);
                itemHolder.titleView.setTextColor(itemHolder.item.textColor);
            }
            // The Item is stored as the view's tag for the click listener, and the position is
            // stored under the view's id as a keyed tag.
            itemHolder.itemView.setTag(itemHolder.item);
            itemHolder.itemView.setTag(itemHolder.itemView.getId(), Integer.valueOf(i));
        }

        @Override
        public final ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ItemHolder itemHolder = new ItemHolder(View.inflate(viewGroup.getContext(), R.layout.dialog_bottom_item_item, null));
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Taps that arrive before the dialog sets listener are ignored.
                    if (listener != null) {
                        Item tag = (Item) view.getTag();
                        ((Integer) view.getTag(view.getId())).intValue();
                        listener.accept(tag);
                    }
                }
            });
            return itemHolder;
        }
    }
}
