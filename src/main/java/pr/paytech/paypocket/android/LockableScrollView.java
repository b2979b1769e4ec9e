/*
 * Lets a screen freeze touch scrolling, for example while a child takes drags, by refusing touch
 * events while mScrollable is false.
 */
package pr.paytech.paypocket.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off with setIsScrollable(false).
 */
public class LockableScrollView extends ScrollView {

	private boolean mScrollable = true;

	public LockableScrollView(Context context) {
		super(context);
	}

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsScrollable(boolean pScrollable) {
		this.mScrollable = pScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With scrolling off, both overrides return false without calling super, so the view
		// neither scrolls nor intercepts its children's touches.
		return mScrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrollable && super.onInterceptTouchEvent(ev);
	}
}
