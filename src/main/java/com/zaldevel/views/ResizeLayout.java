package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	public interface OnResizeListener {
		void OnResize(int l, int t, int r, int b, boolean bottomRaised);
	}

	private OnResizeListener mListener;
	// 首次布局时的底部坐标
	private int firstBottom = 0;

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mListener != null) {
			// The first layout after a listener is set records the bottom edge. Later layouts
			// report true when the bottom is above that first value.
			if (firstBottom == 0) {
				firstBottom = b;
			} else {
				if (firstBottom > b) {
					mListener.OnResize(l, t, r, b, true);
				} else {
					mListener.OnResize(l, t, r, b, false);
				}
			}

		}
	}
}
