/*
 * Shows two linked lists: the left one lists group names and the right one lists the KeyName of
 * each XmlKeyList child of the current group. The right adapter is built over the shared
 * childrenItem list, so the right side changes by clearing and refilling that list and then
 * notifying the adapter. groupId records which group the right list shows, and a right-side click
 * uses it to map the clicked name back to a KeyCode for OnSelectListener. updateShowText selects
 * both sides by name and depends on the adapters that init creates in the constructor.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 两级联动PopWin
 */
public class BasePopupWindowRegionView extends LinearLayout {

	private ListView regionListView;
	private ListView plateListView;
	private BasePopupWindowAdapter regionListViewAdapter;
	private BasePopupWindowAdapter plateListViewAdapter;
	private OnSelectListener mOnSelectListener;
	private ArrayList<String> mGroups = new ArrayList<String>();
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private List<List<XmlKeyList>> mChildren = new ArrayList<List<XmlKeyList>>();
	/**
	 * tRegionPosition and tBlockPosition hold the last positions chosen through init or
	 * updateShowText, and setDefaultSelect scrolls to them.
	 */
	private int tRegionPosition = 0;
	private int tBlockPosition = 0;
	public int groupId = 0;

	public BasePopupWindowRegionView(Context context, ArrayList<String> groups, List<List<XmlKeyList>> children) {
		super(context);
		init(context, groups, children);
	}

	/**
	 * Does nothing if either name is null; group names are compared exactly, while the block name
	 * is trimmed before it is compared.
	 */
	public void updateShowText(String tRegionName, String tBlockName) {
		if (tRegionName == null || tBlockName == null)
			return;
		int itemCount = 0;

		// If tRegionName matches no group, childrenItem keeps the previous group's names and the
		// block search below runs over those.
		for (int i = 0; i < mGroups.size(); i++) {
			if (mGroups.get(i).equals(tRegionName)) {
				regionListViewAdapter.setSelectedPosition(i);
				// 去除重复的条目
				childrenItem.clear();
				// A group without a children entry keeps groupId and tRegionPosition's old children.
				if (i < mChildren.size()) {
					groupId = i;
					itemCount = mChildren.get(i).size();
					for (int j = 0; j < itemCount; j++) {
						childrenItem.add(mChildren.get(i).get(j).KeyName);
					}
				}
				tRegionPosition = i;
				plateListViewAdapter.notifyDataSetChanged();
				break;
			}

		}
		// The first equal child name wins; if none matches, tBlockPosition and the right list's
		// selection stay as they were.
		for (int i = 0; i < childrenItem.size(); i++) {
			if (childrenItem.get(i).equals(tBlockName.trim())) {
				plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}

		}
		setDefaultSelect();
	}

	private void init( Context context, ArrayList<String> groups, List<List<XmlKeyList>> children) {

		mGroups = groups;
		mChildren = children;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.popup_view_region, this, true);

		regionListView = findViewById(R.id.listView);
		plateListView = findViewById(R.id.sublistView);
		setBackgroundResource(R.color.choose_item_press_color);

		regionListViewAdapter = new BasePopupWindowAdapter(context, mGroups, R.drawable.choose_item_selected,
				R.drawable.popup_choose_item_selector);
		regionListViewAdapter.setTextSize(17);
		// tRegionPosition is still 0 here, so the first group starts selected.
		regionListViewAdapter.setSelectedPositionNoNotify(tRegionPosition);
		regionListView.setAdapter(regionListViewAdapter);
		regionListViewAdapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				int itemCount = 0;

				// A click on a group with no children entry changes nothing. Any other click
				// changes only groupId and the right list, and tRegionPosition is left unchanged.
				if (position < mChildren.size()) {
					groupId = position;
					// 去除重复的条目
					childrenItem.clear();
					itemCount = mChildren.get(position).size();
					for (int i = 0; i < itemCount; i++) {
						childrenItem.add(mChildren.get(position).get(i).KeyName);
					}
					plateListViewAdapter.notifyDataSetChanged();
				}
			}
		});

		// Fills childrenItem before the right adapter is created, so the right list starts with
		// the first group's children.
		if (tRegionPosition < mChildren.size()){
			childrenItem.clear();
			int itemCount = mChildren.get(tRegionPosition).size();
			for (int i = 0; i < itemCount; i++) {
				childrenItem.add(mChildren.get(tRegionPosition).get(i).KeyName);
			}
		}

		// The adapter gets childrenItem itself, not a copy, so the clear and add calls elsewhere
		// become visible after notifyDataSetChanged; assigning a new list to the field would break
		// this.
		plateListViewAdapter = new BasePopupWindowAdapter(context, childrenItem, R.drawable.choose_item_check,
				R.drawable.popup_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				// Finds the code by name in the current group: the first child with an equal
				// KeyName supplies it, so children ("A","01") and ("A","02") both report "01". If
				// no child matches, the code stays "".
				String tName = childrenItem.get(position);
				String tCode = "";
				List<XmlKeyList> groupChildren = mChildren.get(groupId);
				for (int i = 0; i < groupChildren.size(); i++) {
					if (tName.equals(groupChildren.get(i).KeyName)) {
						tCode = groupChildren.get(i).KeyCode;
						break;
					}
				}
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(groupId,tCode,tName);
				}
			}
		});

		setDefaultSelect();
	}

	/**
	 * 设置默认值
	 * 
	 */
	public void setDefaultSelect() {

		// Only scrolls the lists to the stored positions; the highlighted rows are set separately
		// through the adapters.
		regionListView.setSelection(tRegionPosition);
		plateListView.setSelection(tBlockPosition);
	}
	
	/**
	 * Receives the group index, the child's KeyCode and its KeyName.
	 */
	public interface OnSelectListener {
		public void getValue(int groupId, String regionCode, String regionName);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}
}
