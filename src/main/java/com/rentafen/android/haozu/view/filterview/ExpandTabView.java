/*
 * setValue builds one weighted ToggleButton per panel and resets every list and the selection. A
 * button click records the tab and then calls startAnimation, which acts on the checked state the
 * ToggleButton has already flipped. A single lazily built PopupWindow wraps a FrameLayout that
 * holds at most one panel, tracked in shownPanel. Each switch or close hides the old panel before
 * anything else happens.
 */
package com.rentafen.android.haozu.view.filterview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.rentafen.android.haozu.R;

import java.util.ArrayList;

/**
 * A bar of tab buttons, each with a filter panel. Checking a tab opens its panel in a drop-down
 * under the bar; checking it again, or onPressBack(), closes it. Panels that implement
 * FilterViewBaseAction hear show() and hide().
 */
public class ExpandTabView extends LinearLayout {

	public interface OnButtonClickListener {
		void onClick(int selectPosition);
	}

	/** The tab last clicked (the first tab until one is). */
	public ToggleButton selectedButton;

	/**
	 * buttons, titles and panels are parallel lists indexed by tab position.
	 */
	private final ArrayList<ToggleButton> buttons = new ArrayList<ToggleButton>();
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<View> panels = new ArrayList<View>();
	private int selectPosition;
	private FrameLayout popupContent;
	private PopupWindow popupWindow;
	/**
	 * The panel currently inside popupContent, or null when none is attached.
	 */
	private View shownPanel;
	private OnButtonClickListener onButtonClickListener;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		buttons.clear();
		titles.clear();
		panels.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The loop counts panels, not texts. Example: 3 views and 2 texts give the third tab an
		// empty title, and extra texts are ignored.
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton button = (ToggleButton) inflater.inflate(R.layout.toggle_button_one, this, false);
			// Zero width with weight 1 gives every tab the same width.
			addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			buttons.add(button);
			panels.add(viewArray.get(i));
			// Adds a placeholder so that setTitle's titles.set has an index to replace.
			titles.add("");
			setTitle(i < textArray.size() ? textArray.get(i) : "", i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton clicked = (ToggleButton) v;
					// Unchecks the previous tab so only one stays checked. The clicked button has
					// already toggled itself by the time onClick runs.
					if (selectedButton != null && selectedButton != clicked) {
						selectedButton.setChecked(false);
					}
					selectedButton = clicked;
					selectPosition = position;
					// Runs after selectedButton and selectPosition are updated, because
					// startAnimation reads both.
					startAnimation();
					if (onButtonClickListener != null) {
						onButtonClickListener.onClick(position);
					}
				}
			});
		}
		selectPosition = 0;
		// The first tab is preselected; with no panels there is no selection.
		selectedButton = buttons.isEmpty() ? null : buttons.get(0);
	}

	public void setTitle(String text, int position) {
		// Out-of-range positions are ignored without error.
		if (position < 0 || position >= buttons.size()) {
			return;
		}
		titles.set(position, text);
		ToggleButton button = buttons.get(position);
		// The same text for checked and unchecked states keeps the title from changing when the
		// tab toggles.
		button.setTextOn(text);
		button.setTextOff(text);
		button.setText(text);
	}

	public String getTitle(int position) {
		return position >= 0 && position < titles.size() ? titles.get(position) : "";
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	/** Opens the selected tab's panel when its button is checked, else closes the open panel. */
	public void startAnimation() {
		if (selectedButton == null) {
			return;
		}
		// A second click on an open tab leaves it unchecked, which lands here and closes the
		// popup.
		if (!selectedButton.isChecked()) {
			closePopup();
			return;
		}
		// The popup and its container are built once on first open and reused afterwards.
		if (popupWindow == null) {
			popupContent = new FrameLayout(getContext());
			popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		// Removes the previous tab's panel first, so switching tabs replaces the content rather
		// than stacking it.
		hideShownPanel();
		View panel = panels.get(selectPosition);
		// A view may have only one parent, and addView throws if the panel is still attached
		// elsewhere.
		if (panel.getParent() instanceof ViewGroup) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		popupContent.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		shownPanel = panel;
		if (panel instanceof FilterViewBaseAction) {
			((FilterViewBaseAction) panel).show();
		}
		// When switching tabs while the popup is open, only its content changes and it is not
		// shown again.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(this);
		}
	}

	/** Closes an open panel; true when one was open. */
	public boolean onPressBack() {
		if (popupWindow != null && popupWindow.isShowing()) {
			closePopup();
			// Unchecking lets the next click on the same tab check it and reopen the panel.
			if (selectedButton != null) {
				selectedButton.setChecked(false);
			}
			return true;
		}
		return false;
	}

	private void closePopup() {
		hideShownPanel();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void hideShownPanel() {
		if (shownPanel != null) {
			if (shownPanel instanceof FilterViewBaseAction) {
				((FilterViewBaseAction) shownPanel).hide();
			}
			// popupContent is non-null here, because shownPanel is only set after the popup has
			// been built.
			popupContent.removeView(shownPanel);
			shownPanel = null;
		}
	}
}
