/*
 * RecyclerView adapter for a ranked list of worship progress entries. Each row is created with the
 * adapter itself as the click listener for both the row and its add button. onBindViewHolder
 * stores the entry in the views' tags, and onClick reads the tag back to call the
 * BelieverActionListener. Binding draws badges for the top three positions. It then shows an add
 * button, a status label or nothing, by comparing the entry's user with the current user and
 * checking its stage.
 */
package com.elverix.gluon.feature.deity.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.image.ImageLoader;
import com.elverix.gluon.feature.deity.model.WorshipProgress;

import java.util.ArrayList;
import java.util.List;

public final class BelieverAdapter extends RecyclerView.Adapter implements View.OnClickListener {

  /**
   * Filled directly by callers through this package-visible field. Null entries are allowed and
   * show as blank rows.
   */
  List<WorshipProgress> items = new ArrayList<>(0);
  private BelieverActionListener listener;
  private String currentUserId;

  static final class BelieverViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView nameView;
    private TextView countView;
    private TextView rankView;
    private FrameLayout addButton;
    private TextView addedView;

    public BelieverViewHolder(View view) {
      super(view);
      rankView = view.findViewById(R.id.deity_item_range);
      iconView = view.findViewById(R.id.deity_item_icon);
      nameView = view.findViewById(R.id.deity_item_name);
      countView = view.findViewById(R.id.deity_item_num);
      addButton = view.findViewById(R.id.flAdd);
      addedView = view.findViewById(R.id.tvAdded);
    }
  }

  public BelieverAdapter(BelieverActionListener listener, String currentUserId) {
    super();
    this.listener = listener;
    this.currentUserId = currentUserId;
  }

  @Override
  public int getItemCount() {
    return this.items.size();
  }

  @Override
  public void onClick(View v) {
    // The row and the add button share this listener, so the view id tells them apart. Both ignore
    // the click when the listener or the tag is missing.
    switch (v.getId()) {
      case R.id.deity_item_layout:
        {
          if (listener != null && v.getTag() != null) {
            listener.onItemClick((WorshipProgress) v.getTag());
          }
        }
        break;
      case R.id.flAdd:
        {
          if (listener != null && v.getTag() != null) {
            listener.onAddClick((WorshipProgress) v.getTag());
          }
        }
        break;
      default:
        {
        }
        break;
    }
  }

  @Override
  public BelieverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_deity_believer, parent, false);
    BelieverViewHolder holder = new BelieverViewHolder(view);
    holder.itemView.setOnClickListener(this);
    holder.addButton.setOnClickListener(this);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder2, int position) {
    BelieverViewHolder holder = (BelieverViewHolder) holder2;
    WorshipProgress item = items.get(position);

    // The tag is set before the null check so a recycled row never keeps a stale entry. A null tag
    // makes onClick ignore the row.
    holder.itemView.setTag(item);
    if (item == null) {
      // INVISIBLE rather than GONE keeps the blank row's height in the list.
      holder.itemView.setVisibility(View.INVISIBLE);
      return;
    }

    holder.itemView.setVisibility(View.VISIBLE);
    ImageLoader.loadUrl(item.target.uid, holder.iconView);
    holder.nameView.setText(item.target.title);
    holder.countView.setText(
        String.format(
            GluonApplication.instance.getString(R.string.gluon_serve_count), item.count));
    // Positions 0, 1 and 2 get the first, second and third badges. Other positions clear any badge
    // left over from recycling.
    if (position == 0) {
      holder.rankView.setBackgroundResource(R.drawable.bg_deity_range_first);
    } else if (position == 1) {
      holder.rankView.setBackgroundResource(R.drawable.bg_deity_range_second);
    } else if (position == 2) {
      holder.rankView.setBackgroundResource(R.drawable.bg_deity_range_third);
    } else {
      holder.rankView.setBackground(null);
    }

    // The rank is one-based, so position 4 shows "5".
    holder.rankView.setText(position + 1 + "");

    // The user's own entry shows neither control. Stage 3 shows the friends label and stage 1 the
    // request-sent label; any other stage shows the add button.
    if (TextUtils.equals(item.target.userId, currentUserId)) {
      holder.addButton.setVisibility(View.GONE);
      holder.addedView.setVisibility(View.GONE);
    } else if (item.target.stage == 3 || item.target.stage == 1) {
      holder.addButton.setVisibility(View.GONE);
      holder.addedView.setVisibility(View.VISIBLE);
      if (item.target.stage == 3) {
        holder.addedView.setText(GluonApplication.instance.getString(R.string.friends));
      } else {
        holder.addedView.setText(GluonApplication.instance.getString(R.string.request_send));
      }
    } else {
      holder.addButton.setVisibility(View.VISIBLE);
      // Only this branch tags the add button, and it is also the only branch where the button is
      // visible.
      holder.addButton.setTag(item);
      holder.addedView.setVisibility(View.GONE);
    }
  }

  public interface BelieverActionListener {
    void onItemClick(WorshipProgress item);

    void onAddClick(WorshipProgress item);
  }
}
