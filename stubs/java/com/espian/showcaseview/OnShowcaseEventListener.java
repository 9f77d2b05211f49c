// Stand-in for the ShowcaseView library's event listener.
package com.espian.showcaseview;

public interface OnShowcaseEventListener {
	void onShowcaseViewHide(ShowcaseView showcaseView);

	void onShowcaseViewDidHide(ShowcaseView showcaseView);

	void onShowcaseViewShow(ShowcaseView showcaseView);
}
