/*
 * Lets the user pick which kind of family member to add. The activity hosts one choice fragment in
 * its container and passes each click it receives on to the visible fragments that listen for
 * clicks. The fragment then checks the family size and opens either the form for an ordinary
 * member or the wanka search screen.
 */
package com.cymetro.mondeerscale.activity.scale.family;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.common.base.BaseActivity;
import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.sql.dao.FamilyStore;
import com.cymetro.mondeerscale.util.FragmentUtil;
import com.cymetro.mondeerscale.util.ToastHelper;

import java.util.List;

public class AddMemberActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Each active fragment that is visible and implements View.OnClickListener gets the same
        // view, so the click reaches the choice fragment without the activity knowing its ids.
        List<Fragment> fragments = FragmentUtil.getActiveFragments(getFragmentManager());
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null&&fragment.isVisible()) {
                    if(fragment instanceof View.OnClickListener){
                        View.OnClickListener listener = (View.OnClickListener) fragment;
                        listener.onClick(v);
                    }
                }
            }
        }
    }

    /**
     * 选择添加普通用户还是玩咖
     */
    public static class AddMemberChoiceFragment extends Fragment implements View.OnClickListener{

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_add_member, container, false);
        }



        @Override
        public void onClick(View v) {
            // The cap counts only stored family members. With 7 stored the choice goes ahead; with
            // 8 the toast is shown and nothing opens.
            if (FamilyStore.getFamilyMembers().size() < 8) {
                switch (v.getId()) {
                    case R.id.member_normal_layout:
                        startActivity(new Intent(getActivity(),
                                ModifyMemberInfoActivity.class)
                                .putExtra("isModify", false));
                        break;
                    case R.id.member_wanka_layout:
                        startActivity(new Intent(getActivity(), AddWankaMemberActivity.class));
                        break;
                }
            }
            else{
                ToastHelper.showSingletonToast(R.string.family_member_over_8_no_can_add);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_top_title);
        setTitle(getResources().getString(R.string.add_member));

        //设置标题背景色
        setTitleBgColor(getResources().getColor(R.color.new_blue2));

        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would put a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container_layout,
                            new AddMemberActivity.AddMemberChoiceFragment(),
                            "NormalOrWanKaFragment")
                    .commit();
        }
    }

}
