/*
 * Wraps one view so its screen top can be read and its layout size or top padding changed, and
 * adds a static helper that measures one view's screen offset from another.
 */
package com.cymetro.mondeerscale.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewLayoutHelper {

	View view;
	public ViewLayoutHelper(View view){
		this.view = view;
	}
	/**
	 * view2 相对于 view1 在屏幕上的偏移
	 * @return {x 偏移, y 偏移}
	 */
	public static int[] getRelativeOffset(View view1, View view2){
		int[] location = new int[2];
		int[] location2 = new int[2];
		view1.getLocationOnScreen(location);
		view2.getLocationOnScreen(location2);
		// For example, view1 at (10, 100) and view2 at (40, 250) give {30, 150}.
		return new int[]{location2[0] - location[0], location2[1] - location[1]};
	}
	public int getScreenTop(){
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}
	
	public void setHeight(int newHeight){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Edits the existing layout params in place, so the view must already have params;
		// requestLayout then applies the new size.
		params.height = newHeight ;
		view.requestLayout();
	}
	public void setWidth(int newWidth){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = newWidth ;
		view.requestLayout();
	}
	public void setPaddingTop(int topPn) {
		view.setPadding(view.getPaddingLeft(), topPn, view.getPaddingRight(), view.getPaddingBottom());
	}
}
