/*
 * Feeds a RecyclerView a flat list of rows built from user groups held in a SectionList, plus an
 * optional loading row at the end. Each group that has users contributes a title row followed by
 * one row per user; empty groups contribute nothing, and with exactly one group no title row is
 * shown. getItemViewType and SectionList.getItem walk the groups the same way to map an adapter
 * position to a row kind and its data. onCreateViewHolder and onBindViewHolder then build and fill
 * the matching holder. Taps on a user's invite button go to the registered
 * AdapterView.OnItemClickListener.
 */
package com.cymetro.mondeerscale.activity.circle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.UserInfo;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;
import com.cymetro.mondeerscale.util.Logger;
import com.cymetro.mondeerscale.util.PointsDrawables;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, since the constructor keeps the reference; the adapter reads counts
     * and rows from it on every call.
     */
    private SectionList sections;
    /**
     * Not a header count in effect: any positive value adds exactly one loading row at the end,
     * whatever its size.
     */
    private int headerCount = 0;
    private AdapterView.OnItemClickListener itemClickListener;

    public UserListAdapter(SectionList sections) {
        this.sections = sections;
    }

    private TitleViewHolder createTitleViewHolder(ViewGroup parent) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_title, parent, false));
    }

    private RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo_loading, parent, false);
        return new LoadingViewHolder(itemView);

    }

    private UserViewHolder createUserViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userinfo, parent, false);
        final UserViewHolder userViewHolder = new UserViewHolder(itemView);
        userViewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, and
                // NO_POSITION is skipped so clicks on a holder no longer in the data are ignored.
                // The listener gets a null parent, the flat adapter position with title rows
                // included, and the button's view id as the id.
                if (itemClickListener != null && userViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(null, v, userViewHolder.getAdapterPosition(), v.getId());
                }
            }
        });

        return userViewHolder;
    }

    private void bindTitleViewHolder(TitleViewHolder holder, String title) {
        // The title is used as a key into SearchFriendResultActivity.searchTypeResIds, and the
        // string resource it maps to is shown, not the title text itself.
        holder.titleView.setText(SearchFriendResultActivity.searchTypeResIds.get(title));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            // Loading rows carry no data, so getItem is only called for user and title holders.
            bindUserViewHolder((UserViewHolder) holder, (UserInfo) sections.getItem(position));
        } else if (holder instanceof TitleViewHolder) {
            bindTitleViewHolder((TitleViewHolder) holder, (String) sections.getItem(position));
        } else if (holder instanceof LoadingViewHolder) {

        } else {
            Logger.printAlways("未知类型");
        }
    }

    private void bindUserViewHolder(UserViewHolder holder, UserInfo userInfo) {
        ImageLoaderUtils.displayImage(userInfo.getIcon(), holder.avatarView);
        // Sets the drawable's level to the sex value, so a level-based drawable in the layout
        // picks its image from it.
        holder.sexView.getDrawable().setLevel(userInfo.getSex());
        holder.rankView.setImageResource(PointsDrawables.getPointsDrawableRes(userInfo.getPoints()));
        holder.nameView.setText(userInfo.getNickname());
        holder.signatureView.setText(userInfo.getSignature());

        Boolean isFamilyMember = (Boolean) userInfo.getExtra("isFamilyMember");
        // The add button stays enabled unless the isFamilyMember extra is exactly true; a missing
        // extra counts as not a member.
        boolean isShowAdd = isFamilyMember == null || !isFamilyMember;

        holder.inviteButton.setText(isShowAdd ? App.getInstance().getString(R.string.wanka_231) : App.getInstance().getString(R.string.added));

        holder.inviteButton.setEnabled(isShowAdd);
    }


    @Override
    public int getItemCount() {
        // Example: groups of 2, 0 and 1 users give 3 + 0 + 2 = 5 rows, and with headerCount above
        // zero this returns 6.
        int total = sections.getTotalCount();
        if (headerCount > 0) {
            total++;
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row is checked first as the last position, so it is never read as a user or
        // title by the group walk.
        if (headerCount > 0 && position == getItemCount() - 1) {
            return 2;//LOADING
        } else {
            List<Section> list = sections.getSections();
            // With one group, every non-loading row is a user because no title is counted.
            // Otherwise, with groups of 2, 0 and 1 users, position 3 is reduced by the first title
            // and its 2 users to 0, skips the empty group and lands on the second title.
            if (list.size() != 1) {
                for (Section section : list) {
                    int count = section.getUserCount();
                    if (count == 0) {
                        continue;
                    }
                    if (position == 0) {
                        return 1;//TITLE
                    }
                    position--;
                    if (position < count) {
                        return 0;//USER
                    } else {
                        position -= count;
                    }
                }
            }
        }

        // Positions past the last group, and every row of a single group, fall back to the user
        // type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type codes are 0 for user, 1 for title and 2 for loading, matching getItemViewType; an
        // unknown type gets a user holder.
        switch (viewType) {
            case 0:
                holder = createUserViewHolder(parent);
                break;
            case 1:
                holder = createTitleViewHolder(parent);
                break;
            case 2:
                holder = createLoadingViewHolder(parent);
                break;
            default:
                holder = createUserViewHolder(parent);
        }
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }


    /**
     * Positive counts add and negative ones subtract, with the total clamped at zero, so 1 plus -2
     * gives 0. No change notification is sent here.
     */
    public void addHeaderCount(int count) {
        headerCount += count;
        if (headerCount < 0) {
            headerCount = 0;
        }
    }


    static class UserViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;//用户头像
        private final ImageView sexView;//性别
        private final ImageView rankView;//等级星星
        private final TextView nameView;//昵称
        private final TextView signatureView;//用户个性签名
        private final Button inviteButton;//邀请/已添加

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_head);
            sexView = (ImageView) itemView.findViewById(R.id.iv_sex);
            rankView = (ImageView) itemView.findViewById(R.id.iv_rank);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            signatureView = (TextView) itemView.findViewById(R.id.tv_signature);
            inviteButton = (Button) itemView.findViewById(R.id.btn_invite);
        }

    }

    /**
     * Holds a row with no bound data; onBindViewHolder leaves it exactly as inflated.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * A titled group of users. getUsers returns the backing list itself, so adding to it changes
     * the counts the adapter reports.
     */
    static class Section {
        String title;
        List<UserInfo> users;

        Section(String title) {
            this.title = title;
            users = new ArrayList<>();
        }

        public int getUserCount() {
            return users.size();
        }

        public String getTitle() {
            return title;
        }

        public List<UserInfo> getUsers() {
            return users;
        }
    }

    static class SectionList {
        List<Section> sections = new ArrayList<>();

        SectionList() {

        }

        SectionList(String... titles) {
            this();
            for (String title : titles) {
                sections.add(new Section(title));
            }
        }

        /**
         * Each non-empty group counts its users plus one title row. Groups of 3 and 0 users give
         * 4; a single group of 3 gives 4 minus the title, which is 3; a single empty group stays
         * at 0.
         */
        public int getTotalCount() {
            //总个数
            int count = 0;
            for (Section section : sections) {
                int userCount = section.getUserCount();
                count += userCount;
                if (userCount != 0) {
                    count++;//将索引算进去
                }
            }
            if (sections.size() == 1 && count > 0) {
                count--;//如果只有一个标题，则不计算title
            }
            return count;
        }

        /**
         * 按标题查找分组
         *
         * @return
         */
        public Section findSection(String title) {
            // Returns the first group whose title equals the argument, or null when none matches;
            // a group with a null title would throw here.
            for (Section section : sections) {
                if (section.getTitle().equals(title)) {
                    return section;
                }
            }
            return null;
        }

        public Object getItem(int position) {
            // With one group, positions index its users directly, so an out-of-range position
            // throws from the list rather than returning null.
            if (sections.size() == 1) {
                return sections.get(0).getUsers().get(position);
            } else {
                // Example: with groups of 2, 0 and 1 users, position 4 is reduced by 1 and 2 in
                // the first group to 1, skips the empty group, then by 1 for the second title to
                // 0, giving that group's only user.
                for (Section section : sections) {
                    int count = section.getUserCount();
                    if (count == 0) {
                        continue;
                    }
                    if (position == 0) {
                        //返回标题
                        return section.getTitle();
                    }
                    position--;
                    if (position < count) {
                        return section.getUsers().get(position);
                    } else {
                        position -= count;
                    }
                }
            }
            // A position past every group's rows returns null.
            return null;
        }

        public List<Section> getSections() {
            return sections;
        }
    }


}
