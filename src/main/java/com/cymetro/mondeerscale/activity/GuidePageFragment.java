/*
 * Shows one page of a swipeable intro, picking its foreground image and background by the "page"
 * argument. onCreateView picks the image arrays, inflates the shared page layout, reads the page
 * index and then binds the views. Only the last page, as counted by GuidePageActivity.pageCount,
 * shows the enter button. That button stores false for the launch-show setting, starts
 * ElectronicScaleActivity and finishes the host activity.
 */
package com.cymetro.mondeerscale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymetro.mondeerscale.R;
import com.cymetro.mondeerscale.util.SettingsStore;

public class GuidePageFragment extends Fragment {
    private int pageIndex;
    private Button btn_into_app;
    private ImageView iv;
    //引导页背景
    private RelativeLayout rl_root;

    /**
     * Indexed by pageIndex together with mBgImages, so both arrays need the same length and page
     * order. An index outside the array throws when the page is bound.
     */
    private int[] mImages = {
            R.drawable.guide_page1,
            R.drawable.guide_page2,
            R.drawable.guide_page3,
            R.drawable.guide_page4,
            R.drawable.guide_page5};
    private int[] mBgImages = {
            R.drawable.guide_page_01_bg,
            R.drawable.guide_page_02_bg,
            R.drawable.guide_page_03_bg,
            R.drawable.guide_page_04_bg,
            R.drawable.guide_page_05_bg};

    private void selectGuidePages() {
        if ("mondeer".equals("tcl")) {
            mImages = new int[]{
                    R.drawable.guide_page1,
                    R.drawable.guide_page3,
                    R.drawable.guide_page4,
                    R.drawable.guide_page5};
            mBgImages = new int[]{
                    R.drawable.guide_page_01_bg,
                    R.drawable.guide_page_03_bg,
                    R.drawable.guide_page_04_bg,
                    R.drawable.guide_page_05_bg};
        }
    }

    private void bindPage(View view) {
        btn_into_app = (Button) view.findViewById(R.id.btn_experience_immediately);
        iv = (ImageView) view.findViewById(R.id.iv_guide_page);
        // Uses pageIndex, so onCreateView must set it before this method runs.
        iv.setImageResource(mImages[pageIndex]);
        rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
        rl_root.setBackgroundResource(mBgImages[pageIndex]);
        // The last page is found from GuidePageActivity.pageCount, not from the array length, so
        // that count must match the number of pages shown here.
        if (pageIndex == GuidePageActivity.pageCount - 1) {
            btn_into_app.setVisibility(View.VISIBLE);
            btn_into_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The setting is stored before the next screen starts, so it is already
                    // written when that screen reads it.
                    SettingsStore.getInstance().setLaunchShow(false);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ElectronicScaleActivity.class);
                    startActivity(intent);
                    // Finishing the host activity takes the intro out of the back stack.
                    getActivity().finish();
                    System.gc();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before bindPage, which indexes the arrays chosen here.
        selectGuidePages();
        View view = inflater.inflate(R.layout.common_guide_page_item, null);
        // Bundle.getInt returns 0 when "page" is absent, which shows the first page. Fragments
        // created without arguments fail here because getArguments() is null.
        pageIndex = getArguments().getInt("page");
        bindPage(view);
        return view;
    }
}
