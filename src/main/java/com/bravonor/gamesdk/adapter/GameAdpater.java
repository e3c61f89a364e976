/*
 * Builds the game center's scrolling page: one row per GameCenterData group, laid out by the
 * group's style code, plus one extra footer row at the end. getItemViewType maps each position to
 * a style code, onCreateViewHolder turns that code into a holder with its own layout, and
 * onBindViewHolder fills the holder, for list styles by attaching a nested DailyAdapter,
 * GridAdapter, RecentAdapter or SpecialGridAdapter over the group's games. Taps in any nested list
 * and on the big-picture card go to openDetail, while the "more" links go to openMore. Both
 * methods share the intent field and start an activity from the stored context.
 */
package com.bravonor.gamesdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gamecenter.base.core.adapter.SpecialGridAdapter;
import gamecenter.base.core.util.ClickUtils;
import gamecenter.base.core.util.SdkConfig;

import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.activity.DetailActivity;
import com.bravonor.gamesdk.activity.MoreActivity;
import com.bravonor.gamesdk.beans.GameCenterData;
import com.bravonor.gamesdk.beans.GameInfo;
import com.bravonor.gamesdk.interfaces.OnItemClickListener;
import com.bravonor.gamesdk.view.gridItemDecoration;
import com.bravonor.gamesdk.view.myGridView;
import com.bravonor.gamesdk.view.spacesItemDecoration;

import e.a.a.c_2;
import e.a.a.i_2;
import e.a.a.n.p.c.u;
import e.a.a.r.e_2;

import java.util.List;

public class GameAdpater extends RecyclerView.Adapter {
    /**
     * Style code reserved for the footer; a group whose own style code is -1 would also get the
     * footer layout.
     */
    public int footerViewType = -1;
    public Context context;
    /**
     * Each group supplies a style code, title, id, showmore flag and game list; a group with an
     * unrecognized code gets an empty row.
     */
    public List<GameCenterData> groups;

    /**
     * Last Intent built by openDetail or openMore; each call overwrites it.
     */
    public Intent intent;

    public GameAdpater(Context context, List<GameCenterData> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getItemCount() {

        // One more than the number of groups so that the footer takes the final position; with no
        // groups the page is just the footer.
        return groups.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Turns the zero-based position into a count to compare with getItemCount: with 3 groups,
        // position 3 gives 4, which equals the count of 4, so that row is the footer.
        int item = position + 1;
        if (item == getItemCount()) {
            return footerViewType;
        }
        // Every other position takes its group's style code, which onCreateViewHolder switches on.
        return groups.get(position).getStyleCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The holder types are checked in turn by separate if blocks; each holder matches at most
        // one, and FooterViewHolder and EmptyViewHolder match none, so they stay blank.
        if (holder instanceof DailyViewHolder) {
            DailyViewHolder dailyViewHolder = (DailyViewHolder) holder;
            dailyViewHolder.title.setText(groups.get(position).getTitle());
            // A new horizontal LinearLayoutManager and a new DailyAdapter are created on every
            // bind, replacing whatever the recycled holder showed before.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Holders are recycled and RecyclerView keeps every decoration it is given, so adding
            // one on each bind would stack the spacing; the count check adds it once per holder.
            if (dailyViewHolder.recyclerView.getItemDecorationCount()==0)
                dailyViewHolder.recyclerView.addItemDecoration(new spacesItemDecoration(context, 13));
            dailyViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
            final List<GameInfo> games = groups.get(position).getGameList();
            final int groupId = groups.get(position).getId();
            DailyAdapter dailyAdapter = new DailyAdapter(context, games);
            dailyViewHolder.recyclerView.setAdapter(dailyAdapter);
            // The inner position indexes this group's game list, not the page, and groupId goes to
            // the detail screen as the module id.
            dailyAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetail(games.get(position), groupId);
                }
            });
        }
        if (holder instanceof RecycleViewHolder) {
            RecycleViewHolder recycleViewHolder = (RecycleViewHolder) holder;
            recycleViewHolder.title.setText(groups.get(position).getTitle());
            // Three columns; since GridAdapter shows at most nine games, this grid is at most
            // three rows deep.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            if (recycleViewHolder.recyclerView.getItemDecorationCount()==0)
                recycleViewHolder.recyclerView.addItemDecoration(new gridItemDecoration(context, 4));
            recycleViewHolder.recyclerView.setLayoutManager(gridLayoutManager);
            final List<GameInfo> games = groups.get(position).getGameList();
            final int groupId = groups.get(position).getId();
            GridAdapter gridAdapter = new GridAdapter(context, games);
            recycleViewHolder.recyclerView.setAdapter(gridAdapter);
            gridAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetail(games.get(position), groupId);
                }
            });
        }
        if (holder instanceof RecentViewHolder) {
            RecentViewHolder recentViewHolder = (RecentViewHolder) holder;
            recentViewHolder.title.setText(groups.get(position).getTitle());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            if (recentViewHolder.recyclerView.getItemDecorationCount()==0)
                recentViewHolder.recyclerView.addItemDecoration(new spacesItemDecoration(context, 13));
            recentViewHolder.recyclerView.setLayoutManager(linearLayoutManager);
            final List<GameInfo> games = groups.get(position).getGameList();
            final int groupId = groups.get(position).getId();
            RecentAdapter recentAdapter = new RecentAdapter(context, games);
            recentViewHolder.recyclerView.setAdapter(recentAdapter);
            recentAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openDetail(games.get(position), groupId);
                }
            });
            // The recent-style row shows its "more" link every time, unlike the special-grid row
            // below, which consults getShowmore.
            recentViewHolder.moreView.setVisibility(View.VISIBLE);
            recentViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开查看更多个的activity
                    openMore(groups.get(position).getTitle(), groupId);
                }
            });
        }

        if (holder instanceof SpecialGridViewHolder) {
            SpecialGridViewHolder specialGridViewHolder = (SpecialGridViewHolder) holder;
            specialGridViewHolder.title.setText(groups.get(position).getTitle());
            final List<GameInfo> games = groups.get(position).getGameList();
            final int groupId = groups.get(position).getId();
            // This style fills a myGridView through an AdapterView listener instead of a nested
            // RecyclerView, so no layout manager or decoration is set.
            SpecialGridAdapter specialAdapter = new SpecialGridAdapter(context, games);
            specialGridViewHolder.gridView.setAdapter(specialAdapter);
            specialGridViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openDetail(games.get(position), groupId);
                }
            });
            // Only a showmore value of 1 shows the link; any other value hides it with GONE, which
            // also frees its space. The click listener below is attached in both cases.
            if (groups.get(position).getShowmore() == 1) {
                specialGridViewHolder.moreView.setVisibility(View.VISIBLE);
            } else {
                specialGridViewHolder.moreView.setVisibility(View.GONE);
            }
            specialGridViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开查看更多个的activity
                    openMore(groups.get(position).getTitle(), groupId);
                }
            });
        }

        if (holder instanceof BigPicViewHolder) {
            BigPicViewHolder bigPicViewHolder = (BigPicViewHolder) holder;
            // The big-picture style shows only the first game of its group, so the list needs at
            // least one entry; name, description and subtitle all come from that game.
            bigPicViewHolder.nameView.setText(groups.get(position).getGameList().get(0).getName());
            bigPicViewHolder.descView.setText(groups.get(position).getGameList().get(0).getGameDesc());
            bigPicViewHolder.playNumView.setText(groups.get(position).getGameList().get(0).getSubtitle());

            // 14 dp in pixels, used only by the large picture's request below.
            final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            // The icon request passes an instance of e.a.a.n.p.c.i_2 together with the round
            // loading and failure drawables.
            i_2<Drawable> drawableRequestBuilder = c_2.e(context).a(groups.get(position).getGameList().get(0).getIcon());
            drawableRequestBuilder.a(e_2.b(new e.a.a.n.p.c.i_2()).c(R.drawable.loading_round).a(R.drawable.load_fail_round));
            drawableRequestBuilder.a(bigPicViewHolder.iconView);

            // The large picture loads from getPic rather than getIcon and takes the px value with
            // the big loading and failure drawables.
            i_2<Drawable> bigPicRequestBuilder = c_2.e(context).a(groups.get(position).getGameList().get(0).getPic());
            bigPicRequestBuilder.a(e_2.b(new u(px)).c(R.drawable.loading_big).a(R.drawable.load_fail_big));
            bigPicRequestBuilder.a(bigPicViewHolder.picView);
            bigPicViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first game is looked up again from groups at tap time, not taken from a
                    // value captured during bind.
                    GameInfo gameInfo = groups.get(position).getGameList().get(0);
                    openDetail(gameInfo, groups.get(position).getId());
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Codes 0 to 4 each pick a layout and holder, -1 is the footer, and any other code falls
        // through to an empty layout that onBindViewHolder never fills.
        switch (viewType) {
            case -1:
                View footerView = LayoutInflater.from(context).inflate(R.layout.item_footer, null);
                return new FooterViewHolder(footerView);
            case 0:
                View dailyView = LayoutInflater.from(context).inflate(R.layout.item_recycle_daily_type, null);
                return new DailyViewHolder(dailyView);
            case 1:
                View recyclerView = LayoutInflater.from(context).inflate(R.layout.item_recycle_type, null);
                return new RecycleViewHolder(recyclerView);
            case 2:
                View recentView = LayoutInflater.from(context).inflate(R.layout.item_recent_type, null);
                return new RecentViewHolder(recentView);
            case 3:
                View specialGridView = LayoutInflater.from(context).inflate(R.layout.item_specialgrid_type, null);
                return new SpecialGridViewHolder(specialGridView);
            case 4:
                View bigPicView = LayoutInflater.from(context).inflate(R.layout.item_bigpic_type, null);
                return new BigPicViewHolder(bigPicView);

            default:
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_empty, null));
        }

    }

    public void openDetail(GameInfo gameInfo, int groupId) {
        // Returns without opening anything when ClickUtils.isFastClick() reports true; every
        // nested list's taps pass through this same check.
        if (ClickUtils.isFastClick()) {
            return;
        }

        intent = new Intent(context, DetailActivity.class);
        // putExtra with a GameInfo compiles only if GameInfo is Serializable or Parcelable;
        // DetailActivity receives it under gameInfo, along with the shared SdkConfig.templateId
        // and this group's id as moduleId.
        intent.putExtra("gameInfo", gameInfo);
        intent.putExtra("templateId", SdkConfig.templateId);
        intent.putExtra("moduleId",groupId);
        context.startActivity(intent);
    }

    public void openMore(String title, int groupId) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // MoreActivity receives the group's title and id under module_title and module_id, keys
        // spelled differently from the moduleId key that openDetail uses.
        intent = new Intent(context, MoreActivity.class);
        intent.putExtra("module_title", title);
        intent.putExtra("module_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Holder for style 0: a title and a nested RecyclerView that is bound as a horizontal daily
     * strip.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;

        public DailyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_game_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycleview_game_grid);
        }
    }

    /**
     * Holder for style 1; it looks up the same view ids as DailyViewHolder but is bound as a
     * three-column grid.
     */
    public class RecycleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;

        public RecycleViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_game_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycleview_game_grid);
        }
    }

    /**
     * Holder for style 2, with its own list id and a "more" link.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;
        public TextView moreView;

        public RecentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_game_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycleview_game_recent);
            moreView = (TextView) itemView.findViewById(R.id.tv_all_game);
        }
    }

    /**
     * Holder for style 3; its grid is a myGridView found under the recycleview_game_special id.
     */
    public class SpecialGridViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public myGridView gridView;
        public TextView moreView;

        public SpecialGridViewHolder(@NonNull View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_game_title);
            gridView = (myGridView) itemView.findViewById(R.id.recycleview_game_special);
            moreView = (TextView) itemView.findViewById(R.id.tv_all_game);
        }
    }

    /**
     * Holder for style 4, the single large card; container is the tap target for the whole card.
     */
    public class BigPicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picView;
        public ImageView iconView;
        public TextView nameView;
        public TextView descView;
        public TextView playNumView;
        public RelativeLayout container;

        public BigPicViewHolder(@NonNull View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_big_pic);
            iconView = (ImageView) itemView.findViewById(R.id.iv_big_game_icon);
            nameView = (TextView) itemView.findViewById(R.id.iv_big_game_name);
            descView = (TextView) itemView.findViewById(R.id.iv_big_game_desc);
            playNumView = (TextView) itemView.findViewById(R.id.tv_big_name_play_num);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_big_game);
        }
    }

    /**
     * Holder for the trailing row; nothing is bound into it.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for unrecognized style codes; nothing is bound into it.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
