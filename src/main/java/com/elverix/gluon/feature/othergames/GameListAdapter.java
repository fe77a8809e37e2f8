/*
 * RecyclerView adapter that shows one row per game with its name, score, icon and background, and
 * reports row taps as the bound game. The presenter fills its games list and must call
 * notifyDataSetChanged after changing it.
 */
package com.elverix.gluon.feature.othergames;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;

import java.util.ArrayList;
import java.util.List;

public final class GameListAdapter extends RecyclerView.Adapter {

    /**
     * The presenter changes this list directly; getItemCount and binding read it by position.
     */
    List<GameItem> games = new ArrayList<>();

    /**
     * Optional; while it is null, row taps are ignored.
     */
    OnItemClickListener itemClickListener;

    GameListAdapter() {
    }

    public interface OnItemClickListener {
        void onItemClick(GameItem game);
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GameViewHolder) {
            GameViewHolder viewHolder = (GameViewHolder) holder;
            GameItem game = games.get(position);
            // Holders are recycled, so the bound game is stored on every bind; a later tap then
            // reports the row currently shown.
            viewHolder.item = game;
            viewHolder.name.setText(game.name);
            // The long score is turned into its decimal text before display.
            viewHolder.highScore.setText(String.valueOf(game.highScore));
            viewHolder.icon.setImageResource(game.iconRes);
            viewHolder.background.setBackgroundResource(game.bgRes);
        }
    }

    final class GameViewHolder extends RecyclerView.ViewHolder {

        GameItem item;

        TextView name;
        TextView highScore;

        ImageView icon;

        View background;

        public GameViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.othergame_item_view, parent, false));
            name = itemView.findViewById(R.id.tvName);
            highScore = itemView.findViewById(R.id.tvHighScore);
            icon = itemView.findViewById(R.id.ivIcon);
            background = itemView.findViewById(R.id.viewBg);
            // Registered once per holder; the handler reads item at click time instead of
            // capturing a game.
            itemView.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(item);
            }
        }

    }

    @Override
    public final int getItemCount() {
        return games.size();
    }

}
