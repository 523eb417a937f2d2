/*
 * Backs a single-choice list. getView binds each row's text, selector background and check icon
 * from selectedPos. A row click stores that position, refreshes all rows, then notifies the
 * listener.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.utils.R;

import java.util.Arrays;
import java.util.List;

/**
 * 弹出选择列表的适配器：每行显示文字，以selector为背景，选中行显示选中图标；点击一行即选中并回调
 */
public class BasePopupWindowAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * 直接引用调用方的列表，调用方原地修改后notifyDataSetChanged即可刷新
	 */
	private List<String> mItems;
	private int checkDrawableRes;
	private int selectorDrawableRes;
	private float textSize;
	/**
	 * -1 matches no row, so nothing shows as selected until a position is set.
	 */
	private int selectedPos = -1;
	private OnItemClickListener mOnItemClickListener;

	public BasePopupWindowAdapter(Context context, String[] items, int checkDrawableRes, int selectorDrawableRes) {
		// Arrays.asList wraps the array without copying, so later writes to the array show up, but
		// the list cannot grow or shrink.
		this(context, Arrays.asList(items), checkDrawableRes, selectorDrawableRes);
	}

	public BasePopupWindowAdapter(Context context, List<String> items, int checkDrawableRes, int selectorDrawableRes) {
		mContext = context;
		mItems = items;
		this.checkDrawableRes = checkDrawableRes;
		this.selectorDrawableRes = selectorDrawableRes;
	}

	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	//文字大小(sp)
	public void setTextSize(float size) {
		textSize = size;
	}

	//设置选中行并刷新
	public void setSelectedPosition(int position) {
		selectedPos = position;
		notifyDataSetChanged();
	}

	//设置选中行，不刷新（尚未绑定到列表时用）
	public void setSelectedPositionNoNotify(int position) {
		selectedPos = position;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_list_item, parent, false);
		}
		TextView tvItem = convertView.findViewById(R.id.tvItem);
		ImageView ivCheck = convertView.findViewById(R.id.ivCheck);

		tvItem.setText(mItems.get(position));
		// A value of 0 or less, the default, keeps the text size from the row layout.
		if (textSize > 0) {
			tvItem.setTextSize(textSize);
		}
		// Reset on every bind because convertView may be a recycled row.
		convertView.setBackgroundResource(selectorDrawableRes);

		boolean selected = position == selectedPos;
		// Sets the view's selected state so the selector can draw the chosen row.
		convertView.setSelected(selected);
		if (selected) {
			ivCheck.setImageResource(checkDrawableRes);
			ivCheck.setVisibility(View.VISIBLE);
		} else {
			// Hidden explicitly, since a recycled row may still show the icon from its earlier
			// position.
			ivCheck.setVisibility(View.GONE);
		}

		// Rebound each time so the captured position is the row's current one, not the one it was
		// first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection and redraw happen first, so the list already shows the new choice when
				// the listener runs.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return convertView;
	}
}
