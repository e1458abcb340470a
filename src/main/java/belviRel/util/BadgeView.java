/*
 * A small red rounded label that sits on a corner of another view. The constructor styles and
 * hides it, and when given a target calls applyTo. applyTo wraps the target in a new FrameLayout
 * placed where the target was in its parent and adds the badge on top. setBadgePosition then gives
 * it FrameLayout gravity for the chosen corner, and show and hide only toggle visibility.
 */
package belviRel.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标View角上的数字标记：目标View被放入一个FrameLayout，标记叠在它的一角。
 */
public class BadgeView extends TextView {
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		// Padding and corner radius are raw pixels, not density-scaled.
		setPadding(8, 0, 8, 0);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(20);
		background.setColor(Color.RED);
		setBackground(background);
		setVisibility(View.GONE);
		// With a null target the badge is left unattached, and the caller has to add it to a
		// layout.
		if (target != null) {
			applyTo(target);
		}
		// Runs after applyTo, so these FrameLayout params replace the default ones that addView
		// gave the badge.
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	private void applyTo(View target) {
		// The target must already have a ViewGroup parent when the badge is built.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		// The target keeps its width and height inside the container, and the container takes the
		// target's old params and index. E.g. a target that was the parent's third child is
		// replaced by a container in third place.
		container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
		container.addView(this);
		parent.addView(container, index, params);
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		// Any value other than 1, 3 or 4 falls back to the top-right corner.
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
		}
		// FrameLayout params, because applyTo puts the badge inside a FrameLayout.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
