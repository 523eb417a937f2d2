/*
 * Inflates a one-list popup layout into this RelativeLayout and fills it with the display strings
 * in items, with the row whose parallel entry in itemsValue equals selectValue shown as checked.
 * Row clicks go from the BasePopupWindowAdapter listener to the registered OnSelectListener, which
 * gets the value and display text at the clicked index, so items and itemsValue must line up index
 * by index.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldevel.utils.R;

public class BasePopupWindowMenuView extends RelativeLayout {

	private ListView mListView;
	private BasePopupWindowAdapter adapter;
	private OnSelectListener mOnSelectListener;
	private String[] mItems;
	private String[] mItemsValue;
	private String mSelectValue;

	public BasePopupWindowMenuView(Context context, String[] items, String[] itemsValue, String selectValue) {
		super(context);
		init(context, items, itemsValue, selectValue);
	}

	private void init(Context context, String[] items, String[] itemsValue, String selectValue) {

		mItems = items;
		mItemsValue = itemsValue;
		mSelectValue = selectValue;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_view_list, this, true);
		mListView = findViewById(R.id.listView);

		adapter = new BasePopupWindowAdapter(context, mItems, R.drawable.choose_item_check,
				R.drawable.popup_choose_item_selector);
		adapter.setTextSize(14);
		if (mSelectValue != null) {
			// A null selectValue leaves no row checked; otherwise the first equal value wins, e.g.
			// values {"a","b","b"} with "b" checks position 1.
			for (int i = 0; i < mItemsValue.length; i++) {
				if (mItemsValue[i].equals(mSelectValue)) {
					adapter.setSelectedPositionNoNotify(i);
					break;
				}
			}
		}
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				// Clicks made before a listener is set are ignored, and later setOnSelectListener
				// calls replace the earlier listener.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(mItemsValue[position], mItems[position]);
				}
			}
		});

	}

	public interface OnSelectListener {
		public void getValue(String value, String showText);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}
}
