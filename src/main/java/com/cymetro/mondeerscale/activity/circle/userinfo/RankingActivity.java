/*
 * Shows a points leaderboard as a two-section pinned-header list: section 0 is a single row for
 * the signed-in user and section 1 holds the fetched rankings. initViews seeds the user's row from
 * the app profile, then sends two HessianTask requests named getMyPointRanking and
 * getPointRanking. Their replies arrive in the handler, keyed by the hash code of those names. The
 * first reply updates the user's rank and points and writes the points back to the stored profile,
 * and the second appends one page of entries. RankingAdapter builds every row directly from
 * myRanking, myRank and rankings rather than through getItem.
 */
package com.cymetro.mondeerscale.activity.circle.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.sql.dao.UserInfoDao;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.ViewUtils;
import com.cymetro.mondeerscale.view.pinnedheader.BottomLoadPinnedHeaderListView;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderAdapter;
import com.cymetro.mondeerscale.view.pinnedheader.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends BaseActivity implements BottomLoadPinnedHeaderListView.LoadCallback {

    /**
     * One leaderboard row, built either from a UserInfo or from one JSON entry of a
     * getPointRanking reply.
     */
    class RankingItem {
        String avatarUrl;
        String username;
        int level;
        String nickname;
        int points;

        RankingItem(UserInfo userInfo) {
            this.avatarUrl = userInfo.getIcon();
            this.username = userInfo.getUsername();
            this.level = userInfo.getLevel();
            this.nickname = userInfo.getNickname();
            this.points = userInfo.getPoints();
        }

        RankingItem(JSONObject jsonObject) throws JSONException {
            // icon is optional and becomes an empty string when absent; username, level, nickname
            // and points are required, and a missing one throws JSONException out of the
            // constructor.
            avatarUrl = jsonObject.has("icon") ? jsonObject.getString("icon") : "";
            username = jsonObject.getString("username");
            level = jsonObject.getInt("level");
            nickname = jsonObject.getString("nickname");
            points = jsonObject.getInt("points");
        }

        @Override
        public String toString() {
            return "Ranking{" +
                    "icon='" + avatarUrl + '\'' +
                    ", username='" + username + '\'' +
                    ", level=" + level +
                    ", nickname='" + nickname + '\'' +
                    ", points=" + points +
                    '}';
        }
    }

    private class RankingViewHolder {
        TextView nicknameView;
        TextView remarkView;
        TextView pointsView;
        ImageView rankView;
        ImageView avatarView;

        private RankingViewHolder(View view) {
            nicknameView = (TextView) ViewUtils.findView(view, R.id.tv_nickname);
            remarkView = (TextView) ViewUtils.findView(view, R.id.tv_remark);
            pointsView = (TextView) ViewUtils.findView(view, R.id.tv_points);
            rankView = (ImageView) ViewUtils.findView(view, R.id.iv_ranking);
            avatarView = (ImageView) ViewUtils.findView(view, R.id.iv_head);
            // The holder stores itself as the view's tag, which is how getItemView gets it back
            // for recycled views.
            view.setTag(this);
        }
    }

    private RankingItem myRanking;
    private List<RankingItem> rankings = new ArrayList<>();
    /**
     * Stays -1 until getMyPointRanking answers, and getItemView hides the remark while it is -1.
     */
    private int myRank = -1;
    /**
     * Page number for the next getPointRanking request; loadRankings sends the current value and
     * then increments it, so the first request asks for page 1.
     */
    private int pageNumber = 1;
    private BottomLoadPinnedHeaderListView listView;
    private RankingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        initViews();
    }

    private void initViews() {
        setTitle(getString(R.string.wanka_257));
        myRanking = new RankingItem(App.getInstance().getUserProfile());
        listView = (BottomLoadPinnedHeaderListView) ViewUtils.findActivityView(this, R.id.listview);
        listView.setLoadCallback(this);
        adapter = new RankingAdapter();
        listView.setLoadMode(BottomLoadPinnedHeaderListView.LoadMode.NONE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.SectionClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
                // Only ranking rows open a profile, and taps on section 0, the user's own row, are
                // ignored. The size check skips positions with no loaded entry.
                if (section == 1) {
                    if (rankings.size() > position) {
                        RankingActivity.RankingItem rankingItem = rankings.get(position);
                        // A UserInfo is rebuilt from the row's fields; ranking entries carry no
                        // signature, so it is set to an empty string.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUsername(rankingItem.username);
                        userInfo.setNickname(rankingItem.nickname);
                        userInfo.setSignature("");
                        userInfo.setIcon(rankingItem.avatarUrl);
                        userInfo.setLevel(rankingItem.level);
                        userInfo.setPoints(rankingItem.points);
                        // The signed-in user's own entry in the ranking list does not open a
                        // profile screen.
                        if (!userInfo.getUsername().equals(App.getCurrentUserId())) {
                            Intent intent = new Intent(RankingActivity.this, UserInfoActivity.class);
                            intent.putExtra("userinfo", userInfo);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        loadMyRanking();
        loadRankings();
    }

    private void loadMyRanking() {
        try {
            JSONObject json = new JSONObject();
            // Only the username is sent, and the reply is read for that user's ranking and points.
            json.put("username", App.getCurrentUserId());
            new HessianTask().execute(json.toString(), "getMyPointRanking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadRankings() {
        try {
            JSONObject json = new JSONObject();
            json.put("pageNum", pageNumber++);
            // The handler compares each page's size against this same 10 to tell a full page from
            // the last one.
            json.put("pageRow", 10);
            new HessianTask().execute(json.toString(), "getPointRanking");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message's payload is logged, whichever request it answers.
                Logger.printAlways(msg.obj);
                try {
                    if (msg.what == "getMyPointRanking".hashCode()) {
                        JSONObject resJson = new JSONObject(msg.obj.toString());
                        // the level field of my own entry holds my ranking
                        myRanking.level = resJson.getInt("ranking");
                        myRanking.points = resJson.getInt("points");
                        // myRank mirrors the ranking so getItemView can tell a loaded rank from
                        // the initial -1.
                        myRank = myRanking.level;
                        adapter.notifyDataSetChanged();
                        // The new points go into the in-memory app profile first, and that profile
                        // is then persisted through UserInfoDao.
                        App.getInstance().getUserProfile().setPoints(myRanking.points);
                        UserInfoDao.updateUser(App.getInstance().getUserProfile());
                        Logger.printAlways(myRanking);
                    } else if (msg.what == "getPointRanking".hashCode()) {
                        JSONArray jsonArray = new JSONArray(msg.obj.toString());
                        List<RankingItem> rankingItems = new ArrayList<>();
                        // The whole page is parsed into a local list first, so a JSONException on
                        // any entry drops the page and leaves rankings unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            RankingItem rankingItem = new RankingItem(json);
                            rankingItems.add(rankingItem);
                        }
                        // A page shorter than the requested 10 rows tells the list there is no
                        // more data, while a full page only ends the loading state; 7 entries call
                        // noMoreData and 10 call loadFinished.
                        if (rankingItems.size() < 10) {
                            listView.noMoreData();
                        } else {
                            listView.loadFinished();
                        }
                        // Pages are appended in arrival order, so section 1 positions continue
                        // across pages.
                        rankings.addAll(rankingItems);
                        adapter.notifyDataSetChanged();
                        Logger.printAlways(rankingItems);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Maps a zero-based place to an icon: 0, 1 and 2 get the first, second and third icons, and
     * any other value, negatives included, gets the dark icon.
     */
    private int rankIconRes(int rank) {
        int res = R.drawable.ranking_dark_icon;
        switch (rank) {
            case 0:
                res = R.drawable.ranking_1_icon;
                break;
            case 1:
                res = R.drawable.ranking_2_icon;
                break;
            case 2:
                res = R.drawable.ranking_3_icon;
                break;
        }
        return res;
    }

    class RankingAdapter extends PinnedHeaderAdapter {

        @Override
        public int getSectionCount() {
            // Section 0 is the user's own row and section 1 is the ranking list.
            return 2;
        }

        @Override
        public int getCountForSection(int section) {
            int count = 0;
            switch (section) {
                case 0:
                    // The user's row is present from the start, showing profile values until
                    // getMyPointRanking answers.
                    count = 1;
                    break;
                case 1:
                    count = rankings.size();
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int section, int position) {
            // Items are not exposed through the adapter; getItemView reads the activity's fields
            // directly.
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, null);
                new RankingViewHolder(itemView);
            }
            RankingViewHolder holder = (RankingViewHolder) itemView.getTag();
            if (section == 0) {
                // Once loaded, myRank holds the one-based ranking, so ranking 1 maps to index 0.
                holder.rankView.setImageResource(rankIconRes(myRank - 1));
                // The remark is hidden first and shown again only once a real rank is known, so
                // recycled views do not keep an old remark; before loading, rankIconRes(-2) gives
                // the dark icon.
                holder.remarkView.setVisibility(View.GONE);
                if (myRank != -1) {
                    if (myRank == 1 || myRank == 2 || myRank == 3) {
                        // getString puts the literal "%d" into the resource's own placeholder, and
                        // String.format then fills it with myRank. Ranks 1 to 3 use one message
                        // and any other rank uses the other.
                        holder.remarkView.setText(String.format(getString(R.string.wanka_258, "%d"), myRank));
                    } else {
                        holder.remarkView.setText(String.format(getString(R.string.user_rank, "%d"), myRank));
                    }
                    holder.remarkView.setVisibility(View.VISIBLE);
                }
                ImageLoaderUtils.displayImage(myRanking.avatarUrl, holder.avatarView);
                holder.nicknameView.setText(myRanking.nickname);
                holder.pointsView.setText(myRanking.points + "");
            } else if (section == 1) {
                RankingItem rankingItem = rankings.get(position);
                // Ranking rows take their icon from the list position, so the first three loaded
                // rows get the three top icons.
                holder.rankView.setImageResource(rankIconRes(position));
                holder.remarkView.setVisibility(View.GONE);
                ImageLoaderUtils.displayImage(rankingItem.avatarUrl, holder.avatarView);
                holder.nicknameView.setText(rankingItem.nickname);
                holder.pointsView.setText(rankingItem.points + "");
            }
            return itemView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            View headerView = convertView;
            if (headerView == null) {
                // Headers are inflated without a parent and reused when convertView is given; only
                // their text changes per section.
                headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_ranking_list, null);
            }
            String title = "";
            switch (section) {
                case 0:
                    title = getString(R.string.wanka_96);
                    break;
                case 1:
                    title = getString(R.string.wanka_260);
                    break;
            }
            ((TextView) ViewUtils.findView(headerView, R.id.tv)).setText(title);
            return headerView;
        }
    }
}
