/*
 * Binds a horizontal strip of games: each row shows a game's name, its date text and an image
 * loaded from the game's icon URL, and a tap reports the row's index to an OnItemClickListener.
 * GameAdpater creates one of these for each daily-style group, passing that group's game list and
 * a listener that maps the index back into the same list. The listener has to be set before the
 * first tap, because the click handler calls it directly.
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

public class DailyAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, to start each image request and to read display metrics for the pixel
     * conversion.
     */
    public Context context;
    /**
     * Held as given; getItemCount reads its size directly, so this list must not be null.
     */
    public List<GameInfo> games;

    public OnItemClickListener listener;

    /**
     * Replaces any earlier listener, and whichever one is set at tap time is the one called.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DailyAdapter(Context context, List<GameInfo> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates DailyGameViewHolder, so this check holds for every
        // holder this adapter receives.
        if (holder instanceof DailyGameViewHolder) {
            DailyGameViewHolder viewHolder = (DailyGameViewHolder) holder;
            viewHolder.name.setText(games.get(position).getName());
            // The second text view shows the game's date text.
            viewHolder.num.setText(games.get(position).getGameDate());
            // Converts 14 dp to pixels for the current screen and truncates, so a density of 3.0
            // gives 42 and 1.5 gives 21; the value is recomputed on every bind.
            final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            // The request chain starts from the icon URL, takes the px value and the small loading
            // and failure drawables, and ends on the row's ImageView.
            i_2<Drawable> drawableRequestBuilder = c_2.e(context).a(games.get(position).getIcon());
            drawableRequestBuilder.a(e_2.b(new u(px)).c(R.drawable.loading_small).a(R.drawable.load_fail_small));
            drawableRequestBuilder.a(viewHolder.icon);

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound, which GameAdpater
                    // uses as an index into the same games list.
                    listener.onItemClick(position);
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses this one layout whatever the viewType, inflated without a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_game_detail, null);
        return new DailyGameViewHolder(view);
    }

    public class DailyGameViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView num;
        public LinearLayout layout;

        public DailyGameViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.daily_game_detail_icon);
            name = (TextView) itemView.findViewById(R.id.daily_game_detail_name);
            num = (TextView) itemView.findViewById(R.id.daily_game_detail_num);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_daily_game_detail);
        }
    }

}
