package com.sylarex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup shown at an anchor view, listing its action items in the order they were added, each
 * with its icon and title. A tap reports the item's position to the listener and closes the popup.
 */
public class QuickAction {

	/** Animations chosen by setAnimStyle, from 1 on. */
	private static final int[] ANIMATIONS = { android.R.style.Animation_Toast,
			android.R.style.Animation_Translucent, android.R.style.Animation_Dialog,
			android.R.style.Animation_InputMethod };

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout track;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		final int pos = track.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setCompoundDrawablePadding(16);
		item.setPadding(24, 16, 24, 16);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(pos);
				}
				window.dismiss();
			}
		});
		track.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(ANIMATIONS[(animStyle - 1) % ANIMATIONS.length]);
	}

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}
}
