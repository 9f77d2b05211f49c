// Stand-in for the ShowcaseView library's view target: the view to showcase.
package com.espian.showcaseview.targets;

import android.view.View;

public class ViewTarget {
	private final View view;

	public ViewTarget(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
