/*
 * Shows a list popup of text options in which each row's arrow marks whether that option is
 * checked. setOptions refills one list object that the adapter also holds, so both always read the
 * same items. A row click first reports the clicked item to the listener, then marks only that
 * item checked, refreshes the rows and dismisses the popup.
 */
package com.elverix.gluon.common.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.uc.gluon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项弹出框，支持选项列表的动态设置
 *
 */
public final class OptionPopupWindow extends ListPopupWindow {

    /**
     * Read at click time; when it is null a click still updates the checks and dismisses the
     * popup.
     */
    public OnOptionSelectedListener listener;

    private OptionAdapter adapter;

    /**
     * The adapter holds this same list object, so it is only changed in place and never
     * reassigned.
     */
    private List<OptionItem> options = new ArrayList<>();

    private Context context;

    public OptionPopupWindow(Context context) {
        super(context);
        this.context = context;
        adapter = new OptionAdapter(options);
        setAdapter(adapter);
        setOnItemClickListener(this::onItemClick);
    }

    /**
     * The listener runs before the checked flags are rewritten, so it still sees the clicked
     * item's previous checked state.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        OnOptionSelectedListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onOptionSelected(options.get(position));
        }
        for (int i = 0; i < options.size(); i++) {
            options.get(i).checked = i == position;
        }
        adapter.notifyDataSetChanged();
        dismiss();
    }

    /**
     * 设置选项列表
     *
     * @param optionItems 选项列表
     */
    public final void setOptions(List<OptionItem> optionItems) {
        // A null or empty list is ignored and the current options stay shown; e.g. passing an
        // empty list after three options were set still leaves those three.
        if (optionItems != null && !optionItems.isEmpty()) {
            options.clear();
            options.addAll(optionItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * option列表项
     */
    public static final class OptionItem {

        /**
         * 业务码
         */
        public int code;

        /**
         * 选项文本
         */
        public String text;

        /**
         * 是否勾选
         */
        public boolean checked;

        public OptionItem(int code, String text, boolean checked) {
            this.code = code;
            this.text = text;
            this.checked = checked;
        }
    }

    /**
     * Inner, not static, so getView can inflate rows with the popup's context.
     */
    final class OptionAdapter extends BaseAdapter {

        private List<OptionItem> items;

        public OptionAdapter(List<OptionItem> items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0, so the click handler identifies items only by position.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            View view;
            // A row is inflated only when no recycled view is offered; a recycled row already
            // carries its holder in its tag.
            if (convertView == null) {
                view = View.inflate(context, R.layout.layout_popupwindow_item, null);
                holder.label = view.findViewById(R.id.tvItem);
                holder.arrow = view.findViewById(R.id.ivArrow);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.label.setText(items.get(position).text);
            // GONE rather than INVISIBLE, so unchecked rows reserve no space for the arrow.
            holder.arrow.setVisibility(items.get(position).checked ? View.VISIBLE : View.GONE);
            return view;
        }

        final class ViewHolder {
            TextView label;
            View arrow;
        }
    }

    public interface OnOptionSelectedListener {
        public void onOptionSelected(OptionItem option);
    }
}
