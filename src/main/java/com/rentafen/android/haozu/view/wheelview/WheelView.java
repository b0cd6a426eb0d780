/*
 * Draws a vertical number wheel and turns vertical drags into selection changes. An adapter
 * supplies the item texts and the longest text length. onMeasure sizes the view from TEXT_SIZE and
 * that length, onDraw paints the rows around currentItem shifted by dragOffset, and onTouchEvent
 * adds up drag distance and steps currentItem one row per item height. setAdapter resets the
 * selection to 0, and setCyclic decides whether indexes wrap or stop at the ends. Until an adapter
 * is set nothing is drawn and touches are not taken.
 */
package com.rentafen.android.haozu.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical number wheel: the current item sits in the middle, two neighbours above and below,
 * and the label beside it. Dragging moves the selection one item per item height; a cyclic wheel
 * wraps around at its ends.
 */
public class WheelView extends View {

	/**
	 * Number of rows measured into the height; onDraw paints one extra row above and below (i from
	 * -3 to 3), so rows sliding in during a drag are already drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label;
	/**
	 * Selected index; once the adapter has items, setCurrentItem keeps it within 0..count-1.
	 */
	private int currentItem;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/**
	 * Vertical pixels dragged since the last step. Each full item height moves the selection by
	 * one and is subtracted, and any action other than down or move resets it to 0.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// The selection is reset because the old index may lie past the end of the new adapter's
		// items.
		currentItem = 0;
		// The measured width depends on the adapter's maximum length, so layout is redone.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// The double modulo also maps negative indexes: with count 10, -1 gives (-1 % 10 + 10)
			// % 10 = 9, and 12 gives 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		invalidate();
	}

	/** Selects the item whose text equals itemText; null or no match keeps the selection. */
	public void setCurrentItem(String itemText) {
		if (itemText == null || adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			// Only the argument is trimmed; the item text must equal it exactly, and the first
			// match wins.
			if (itemText.trim().equals(adapter.getItem(i))) {
				setCurrentItem(i);
				return;
			}
		}
	}

	private int getItemHeight() {
		// A row is one and a half text sizes: with TEXT_SIZE 24 a row is 36 px, so the measured
		// height is 5 * 36 = 180 px plus padding.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width reserves one TEXT_SIZE per character of the longest item (at least two), plus the
		// label length and one more for a gap. For example, max length 4 and a two-character label
		// give 24 * (4 + 3) = 168 px plus padding.
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		int labelLength = label == null ? 0 : label.length() + 1;
		int width = TEXT_SIZE * (length + labelLength) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or at-most parent spec override the wanted size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		itemPaint.setTextSize(TEXT_SIZE);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		// Paints i = -3..3 around the selection; on a non-cyclic wheel, rows past either end are
		// skipped instead of wrapped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Only the centre row is black.
			itemPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Adding TEXT_SIZE / 3 lowers the baseline so the glyphs sit near the row's middle;
			// dragOffset shifts every row with the finger.
			float baseline = centerY + i * itemHeight + dragOffset + TEXT_SIZE / 3f;
			canvas.drawText(adapter.getItem(index), centerX, baseline, itemPaint);
		}
		if (label != null) {
			itemPaint.setColor(Color.BLACK);
			itemPaint.setTextAlign(Paint.Align.LEFT);
			itemPaint.setTextSize(TEXT_SIZE * 2 / 3f);
			// Half of the item column width used in onMeasure, so the label starts at the right
			// edge of a centred column that is TEXT_SIZE wide per character.
			float textWidth = TEXT_SIZE * Math.max(adapter.getMaximumLength(), 2) / 2f;
			canvas.drawText(label, centerX + textWidth, centerY + TEXT_SIZE / 3f, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the gesture once the drag starts.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// A downward drag of one full row selects the previous item. A non-cyclic wheel stops
			// stepping at index 0 and leaves the extra offset in dragOffset. With 36 px rows, an
			// 80 px drag steps twice and leaves 8 px.
			while (dragOffset >= itemHeight && (cyclic || currentItem > 0)) {
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// An upward drag of one full row selects the next item; unless the wheel is cyclic,
			// stepping stops at the last index.
			while (dragOffset <= -itemHeight && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		default:
			// Up, cancel and any other action drop the partial drag, so the rows snap back into
			// their slots.
			dragOffset = 0;
			invalidate();
			break;
		}
		// Consumes every event while an adapter is set, so the move events that follow a down
		// event arrive here.
		return true;
	}
}
