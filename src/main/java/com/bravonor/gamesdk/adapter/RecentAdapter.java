/*
 * Binds the horizontal strip inside a style-2 row: each item shows a game's name and an image
 * loaded from its icon URL, and a tap reports the item's index to an OnItemClickListener that
 * GameAdpater maps back into the group's list. Unlike GridAdapter it shows every game in the list,
 * and unlike DailyAdapter it has no second line of text.
 */
package com.bravonor.gamesdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RecentAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Held as given and read directly by getItemCount, so it must not be null.
     */
    public List<GameInfo> games;

    public OnItemClickListener listener;

    /**
     * Must be set before the first tap, because the click handler calls it directly.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RecentAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {
        // No cap: every game in the list becomes an item.
        return games.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates RecentGameViewHolder, so this check holds for every
        // holder this adapter receives.
        if (holder instanceof RecentGameViewHolder) {
            RecentGameViewHolder viewHolder = (RecentGameViewHolder) holder;
            viewHolder.name.setText(games.get(position).getName());
            // 14 dp in pixels, truncated, so a density of 2.0 gives 28 and 2.75 gives 38.
            final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            i_2<Drawable> drawableRequestBuilder = c_2.e(context).a(games.get(position).getIcon());
            // Same icon source and small loading and failure drawables as DailyAdapter, passed to
            // a and c in the reverse order.
            drawableRequestBuilder.a(e_2.b(new u(px)).a(R.drawable.load_fail_small).c(R.drawable.loading_small));
            drawableRequestBuilder.a(viewHolder.icon);

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, which GameAdpater uses as an
                    // index into the same games list.
                    listener.onItemClick(position);
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every item uses this one layout whatever the viewType, inflated without a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_game_detail, null);
        return new RecentGameViewHolder(view);
    }

    /**
     * Holds the icon, the name and the LinearLayout that receives the tap.
     */
    public class RecentGameViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public LinearLayout container;

        public RecentGameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.recent_game_detail_icon);
            name = (TextView) itemView.findViewById(R.id.recent_game_detail_name);
            container = (LinearLayout) itemView.findViewById(R.id.ll_recent_game_detail);
        }
    }

}
