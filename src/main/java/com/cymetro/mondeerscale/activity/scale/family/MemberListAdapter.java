/*
 * Shows family members in a RecyclerView, each row with an avatar loaded from a file or URL and a
 * nickname. Row taps and long presses go to listeners the owner sets after construction. Long
 * presses are passed on only for members who are neither visitors nor the current user.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.model.FamilyMember;
import com.cymetro.mondeerscale.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter{
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    /**
     * The constructor keeps the caller's list reference rather than a copy, so later edits to that
     * list show up once the adapter is notified. A null argument leaves this empty list, and the
     * count becomes 0.
     */
    private List<FamilyMember> members = new ArrayList<>();
    public MemberListAdapter(List<FamilyMember> members) {
        if (members != null )
            this.members = members;
    }
    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds only MemberViewHolder rows.
            bindHolder((MemberViewHolder) holder, position);
    }

    public void bindHolder(MemberViewHolder holder, int position){
        // The adapter position indexes the member list directly, so the list and the adapter's
        // view of it must stay in step.
        FamilyMember member =  members.get(position);
        ImageLoaderUtils.displayFileOrUrl(member.getIcon() ,holder.avatar);
        holder.nickname.setText(member.getNickname());
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    class MemberViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;
        TextView nickname;

        public MemberViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.iv_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while a row is being removed or
                    // rebound, and this check keeps such a tap from reaching the listener with an
                    // invalid index.
                    if(itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        FamilyMember member = members.get(getAdapterPosition());
                        // visitors and the current user cannot be long-clicked
                        if(!member.isVisitor() && !member.isCurrentUser()){
                            longClickListener.onItemLongClick(v, getAdapterPosition());
                        }
                    }
                    // Returning true consumes the long press even when it is filtered out, so a
                    // long press on a visitor or the current user never also fires the click
                    // listener.
                    return true;
                }
            });
        }
    }

    public MemberViewHolder createHolder(ViewGroup viewGroup, int viewType){
        // attachToRoot is false because RecyclerView attaches rows itself. Passing the parent
        // still lets the row's layout params apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_member_list,viewGroup,false);
        return new MemberViewHolder(v);
    }

    public interface  OnItemClickListener{
        void onItemClick(View v,int position);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View v, int position);
    }
}
