/*
 * A vertical picker: dragging moves a pixel offset, and each whole item height crossed moves the
 * current item and notifies listeners. A GestureDetector feeds drags to doScroll. A fling runs
 * through a Scroller that a self-posting Runnable polls, and that Runnable calls justify when the
 * Scroller ends. A release without a fling calls justify directly, so the wheel comes to rest with
 * the current item centred between two lines.
 */
package com.lorbevo.temperature.widget.selector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items that scrolls up and down with the finger (and flings), settling on the
 * item in its middle, which is the current item.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * How far the items are dragged from their resting place, less than one item height.
	 */
	private float scrollOffset;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private GestureDetector detector;
	private Scroller scroller;
	private int lastScrollY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		// Item height is twice the text size. At 20sp and density 1 that is 40px, so five visible
		// items ask for 200px of height.
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch takes over from where the wheel is.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so negating it makes a
				// downward drag positive, matching doScroll's sign.
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0 so the Runnable can turn the Scroller's absolute positions
				// into deltas through lastScrollY. Its range is bounded to 100 item heights either
				// way.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * 100, itemHeight * 100);
				post(fling);
				return true;
			}
		});
	}

	private Runnable fling = new Runnable() {
		@Override
		public void run() {
			// Each frame applies only the change since the last frame, then reposts itself until
			// the Scroller finishes.
			if (scroller.computeScrollOffset()) {
				doScroll(scroller.getCurrY() - lastScrollY);
				lastScrollY = scroller.getCurrY();
				post(this);
			} else {
				justify();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items is ignored.
	 */
	public void setCurrentItem(int index) {
		// Re-setting the current index fires no listener and does not redraw.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves the items by delta pixels (down is positive): each whole item height passed makes the
	 * previous or next item current; the first and last items stop in the middle.
	 */
	private void doScroll(float delta) {
		if (adapter == null) {
			return;
		}
		scrollOffset += delta;
		// Truncation toward zero keeps the remainder within one item height. Example with
		// itemHeight 40: offset 95 and current 5 give steps 2, position 3 and offset 95 - 80 = 15.
		// With current 1 instead, the position clamps to 0 and the offset is 95 - 40 = 55, which
		// the check below then clears.
		int steps = (int) (scrollOffset / itemHeight);
		int position = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
		scrollOffset -= (currentItem - position) * itemHeight;
		setCurrentItem(position);
		// At the first item a downward remainder, and at the last item an upward one, would show
		// empty space, so the remainder is dropped.
		if (position == 0 && scrollOffset > 0 || position == adapter.getItemsCount() - 1 && scrollOffset < 0) {
			scrollOffset = 0;
		}
		invalidate();
	}

	/**
	 * Settles on the item nearest the middle.
	 */
	private void justify() {
		// Adding half an item in the offset's direction pushes a remainder over half an item past
		// a whole step. With height 40, offset 25 becomes 45, one step. Offset 15 becomes 35, no
		// step. The leftover is then cleared.
		doScroll(Math.signum(scrollOffset) * itemHeight / 2f);
		scrollOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flung = detector.onTouchEvent(event);
		// The detector returns true on a release only when onFling handled it. In that case the
		// fling Runnable settles the wheel instead.
		if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished() && !flung) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		// Sized for the longest item in widths of "0", plus two extra character widths. With a
		// longest item of 3 characters, the width is 5 times the digit width.
		int width = (int) (paint.measureText("0") * (length + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		if (adapter == null) {
			return;
		}
		// Shifts the drawing position so the text is vertically centred on its slot instead of
		// sitting on the baseline.
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		// Draws one item beyond the visible count on each side so items sliding in during a drag
		// are already drawn. With 5 visible items, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + scrollOffset + baseline, paint);
			}
		}
	}
}
