// Stand-in for the ShowcaseView library: a translucent overlay over the activity that rings a
// target view, shows a title and text, a next button and an end button, and plays a gesture marker.
package com.espian.showcaseview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.ViewTarget;

public class ShowcaseView extends FrameLayout {
	public Button mNextButton;
	private final Button endButton;
	private final TextView titleView, textView;
	private final View marker;
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float minRadius;
	private View target;
	private float fromX, fromY, fraction = 1;

	ShowcaseView(Context context) {
		super(context);
		setClickable(true);
		float d = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * d);
		minRadius = 40 * d;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(4 * d);
		ring.setColor(Color.WHITE);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setTextSize(24);
		titleView.setTextColor(Color.WHITE);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		texts.addView(titleView);
		texts.addView(textView);
		addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		mNextButton = new Button(context);
		addView(mNextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));
		endButton = new Button(context);
		addView(endButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));

		marker = new View(context);
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.WHITE);
		marker.setBackground(dot);
		marker.setVisibility(INVISIBLE);
		addView(marker, new LayoutParams(2 * pad, 2 * pad));
	}

	public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity) {
		ShowcaseView sv = new ShowcaseView(activity);
		sv.target = target.getView();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(sv,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return sv;
	}

	public void setText(String title, String text) {
		titleView.setText(title);
		textView.setText(text);
	}

	public void setButtonText(String text) {
		endButton.setText(text);
	}

	public void setButtonEnabled(boolean enabled) {
		endButton.setEnabled(enabled);
	}

	public void overrideButtonClick(OnClickListener listener) {
		endButton.setOnClickListener(listener);
	}

	/** Moves the ring to the new target, sliding it there from the old one when animate is set. */
	public void setShowcase(ViewTarget newTarget, boolean animate) {
		float[] old = center();
		target = newTarget.getView();
		fromX = old[0];
		fromY = old[1];
		fraction = 1;
		if (animate) {
			ValueAnimator slide = ValueAnimator.ofFloat(0, 1);
			slide.addUpdateListener(a -> {
				fraction = (Float) a.getAnimatedValue();
				invalidate();
			});
			slide.start();
		}
		invalidate();
	}

	/** Moves the marker from the target's centre plus the start offset to the centre plus the end offset. */
	public void animateGesture(float startX, float startY, float endX, float endY) {
		float[] c = center();
		float x = c[0] - marker.getLayoutParams().width / 2f, y = c[1] - marker.getLayoutParams().height / 2f;
		marker.animate().cancel();
		marker.setTranslationX(x + startX);
		marker.setTranslationY(y + startY);
		marker.setVisibility(VISIBLE);
		marker.animate().translationX(x + endX).translationY(y + endY).setDuration(1000)
				.withEndAction(() -> marker.setVisibility(INVISIBLE));
	}

	/** The target's centre in this view's coordinates, and the ring radius that encloses it. */
	private float[] center() {
		int[] t = new int[2], s = new int[2];
		target.getLocationInWindow(t);
		getLocationInWindow(s);
		return new float[] { t[0] - s[0] + target.getWidth() / 2f, t[1] - s[1] + target.getHeight() / 2f,
				Math.max(minRadius, Math.max(target.getWidth(), target.getHeight()) / 2f + 8) };
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(0xB0000000);
		float[] c = center();
		canvas.drawCircle(fromX + (c[0] - fromX) * fraction, fromY + (c[1] - fromY) * fraction, c[2], ring);
		super.dispatchDraw(canvas);
	}
}
