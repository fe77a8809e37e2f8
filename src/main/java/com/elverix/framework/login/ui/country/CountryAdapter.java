/*
 * Binds a list of CountryInfo rows to a RecyclerView, each row showing a Glide-loaded icon, the
 * country name and a "+"-prefixed area code. onCreateViewHolder inflates a row and makes the
 * adapter itself the row's click listener, and onBindViewHolder stores the row position in the
 * root layout's tag. onClick reads that tag back, records it as the selected index, refreshes the
 * list and passes the matching CountryInfo to the OnCountrySelectListener. The list and listener
 * come from the constructor, and the adapter only reads the list.
 */
package com.elverix.framework.login.ui.country;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elverix.framework.R;
import com.elverix.framework.login.ui.country.model.CountryInfo;

import java.util.List;

public final class CountryAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<CountryInfo> countries;
    private int selectedIndex = 0;
    private OnCountrySelectListener listener;
    private Activity activity;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CountryViewHolder holder = (CountryViewHolder) viewHolder;
        CountryInfo country = countries.get(position);
        // Glide is given the application context, so the image request follows the application's
        // lifecycle rather than the activity's.
        Glide.with(activity.getApplication())
                .load(Integer.valueOf(country.iconResId))
                .into(holder.iconView);

        holder.nameView.setText(country.name);
        // An area code of 91, for example, is shown as "+91".
        holder.areaCodeView.setText("+" + country.areaCode);
        // The position is read back in onClick
        holder.itemLayout.setTag(position);
    }

    public CountryAdapter(SelectCountryActivity activity, List<CountryInfo> countries, OnCountrySelectListener listener) {
        this.countries = countries;
        this.selectedIndex = 0;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return countries.size();
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == null) {
            return;
        }
        // The tag is the boxed Integer stored during binding, so the cast unboxes it. A view with
        // no tag leaves through the null check above.
        selectedIndex = (int) view.getTag();
        // Rebinds every visible row, not just the tapped one.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCountrySelected(countries.get(selectedIndex));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_country, parent, false);
        return new CountryViewHolder(v, this);
    }

    public interface OnCountrySelectListener {
        void onCountrySelected(CountryInfo country);
    }

    static final class CountryViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView nameView;
        private TextView areaCodeView;

        public CountryViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            itemLayout = (LinearLayout) itemView;
            // The inflated root must be a LinearLayout, or this cast throws. Only the root carries
            // the listener and the position tag, so a tap anywhere on the row reaches
            // CountryAdapter.onClick.
            itemLayout.setOnClickListener(listener);
            iconView = itemView.findViewById(R.id.item_country_icon);
            nameView = itemView.findViewById(R.id.item_country_name);
            areaCodeView = itemView.findViewById(R.id.item_country_areacode);
        }
    }
}
