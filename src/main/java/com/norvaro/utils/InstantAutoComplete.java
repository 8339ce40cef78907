package com.norvaro.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An AutoCompleteTextView that shows its whole suggestion list as soon as it gets focus or is
 * tapped, with no typed characters needed.
 */
public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

	public InstantAutoComplete(Context context) {
		super(context);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused)
			showAll();
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		showAll();
		return handled;
	}

	/**
	 * Clears the filter and shows every suggestion, when there is an adapter and a window.
	 */
	private void showAll() {
		try {
			if (getAdapter() != null && getWindowToken() != null) {
				performFiltering("", 0);
				showDropDown();
			}
		} catch (Exception e) {
		}
	}
}
