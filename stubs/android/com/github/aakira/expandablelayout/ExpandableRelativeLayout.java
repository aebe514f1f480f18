/*
 * Replacement for ExpandableRelativeLayout of the expandable-layout library, which no registry here serves.
 * Only what the app calls: toggle() shows the layout's children when they are hidden and hides them when shown.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

	public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
