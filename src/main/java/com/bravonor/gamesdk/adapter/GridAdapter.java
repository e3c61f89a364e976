/*
 * Binds the grid inside a style-1 row: each cell shows a game's name, its subtitle and an image
 * loaded from the game's picture URL, and a tap reports the cell's index to an
 * OnItemClickListener. GameAdpater lays these cells out three across and maps the index back into
 * the group's list, so at most nine games appear, as three rows of three.
 */
package com.bravonor.gamesdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.beans.GameInfo;
import com.bravonor.gamesdk.interfaces.OnItemClickListener;

import e.a.a.c_2;
import e.a.a.i_2;
import e.a.a.n.p.c.u;
import e.a.a.r.e_2;

import java.util.List;

public class GridAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * May be null, which getItemCount turns into an empty grid.
     */
    public List<GameInfo> games;

    public OnItemClickListener listener;

    /**
     * Must be set before any cell is tapped, because the click handler calls it directly.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public GridAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 cells; otherwise the size is capped at 9, so 12 games give 9 cells
        // and 5 games give 5, and games past the ninth are never bound.
        return games == null ? 0 : games.size() >= 9 ? 9 : games.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // onCreateViewHolder only creates GridGameViewHolder, so this check holds for every holder
        // this adapter receives.
        if (holder instanceof GridGameViewHolder) {
            GridGameViewHolder viewHolder = (GridGameViewHolder) holder;
            viewHolder.name.setText(games.get(position).getName());
            // The second text view shows the subtitle.
            viewHolder.num.setText(games.get(position).getSubtitle());
            // 8 dp in pixels, less than the 14 dp the other adapters use; a density of 2.625 gives
            // 21 and 1.5 gives 12 after truncation.
            final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            // Loads from getPic, not getIcon, with the long loading and failure drawables.
            i_2<Drawable> drawableRequestBuilder = c_2.e(context).a(games.get(position).getPic());
            drawableRequestBuilder.a(e_2.b(new u(px)).c(R.drawable.loading_long).a(R.drawable.load_fail_long));
            drawableRequestBuilder.a(viewHolder.icon);

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the bound position, which is below getItemCount and so always a
                    // valid index into games.
                    listener.onItemClick(position);
                }
            });


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell uses this one layout, inflated without a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_game_detail, null);
        return new GridGameViewHolder(view);
    }

    public class GridGameViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView num;
        public RelativeLayout container;

        public GridGameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.grid_game_detail_icon);
            name = (TextView) itemView.findViewById(R.id.grid_game_detail_name);
            num = (TextView) itemView.findViewById(R.id.grid_game_detail_num);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_grid_game);
        }
    }
}
