/*
 * Shows a swipeable row of guide pages, one GuidePageFragment per index, with dot indicators
 * beneath them. initViews takes the first pageCount children of the dot layout as indicators and
 * gives the pager an adapter that builds one fragment per position. onPageSelected marks the
 * current dot and hides the whole dot row on the last page.
 */
package com.cymetro.mondeerscale.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cymetro.mondeerscale.R;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private GuidePagerAdapter adapter;
	/**
	 * Public and static, and shared by the adapter, the dot list and onPageSelected; the dot
	 * layout needs at least this many ImageView children.
	 */
	public static int pageCount = 5;
	ViewPager viewPager;
	private List<ImageView> dotViews;
	private LinearLayout dotLayout;

	private void initViews() {
		if ("mondeer".equals("tcl")) {
			pageCount = 4;
		}

		dotLayout = (LinearLayout) findViewById(R.id.ll_guide_page_dot);
		viewPager = (ViewPager) findViewById(R.id.vp_guide_page);
		viewPager.setOnPageChangeListener(this);
		// Dots are taken by position, so child i of the dot layout stands for page i.
		for (int i = 0; i < pageCount; i++) {
			dotViews.add((ImageView) dotLayout.getChildAt(i));
		}
		adapter = new GuidePagerAdapter(getSupportFragmentManager(), pageCount);
		viewPager.setAdapter(adapter);

	}

	/**
	 * getItem builds a new GuidePageFragment for each position and puts the index in the "page"
	 * argument; getCount returns the page count.
	 */
	public static class GuidePagerAdapter extends FragmentPagerAdapter {

		private int pageCount;

		public GuidePagerAdapter(FragmentManager fm, int pageCount) {
			super(fm);
			this.pageCount = pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new GuidePageFragment();
			Bundle args = new Bundle();
			args.putInt("page", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_guide_page);

		dotViews = new ArrayList<ImageView>();

		initViews();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Exactly one dot gets the current drawable: at position 2 of 5, dot 2 is current and dots
		// 0, 1, 3 and 4 show the normal icon.
		for (int i = 0; i < pageCount; i++) {// 改变点击后的位图。

			if (i == position) {
				dotViews.get(i)
						.setImageResource(R.drawable.page_current_app);
			} else {
				dotViews.get(i).setImageResource(R.drawable.page_icon_app);
			}
		}
		// With 5 pages, selecting position 4 hides the dots, and going back to 3 shows them again.
		if (position == pageCount - 1) {
			dotLayout.setVisibility(View.GONE);
		} else {
			dotLayout.setVisibility(View.VISIBLE);
		}
	}
}
