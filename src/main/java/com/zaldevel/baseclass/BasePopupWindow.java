/*
 * Bottom sheet popup built from any layout that contains a LinearLayout with id layoutCancel and a
 * view with id pop_layout. Without either view, the constructor or the touch handler would fail on
 * a null view. The popup fills the width, wraps its height and takes focus. It closes on the
 * cancel row or on a release above pop_layout, and showMenuBottom anchors it at the bottom centre
 * of the parent's window.
 */
package com.zaldevel.baseclass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;

//基础弹出窗
public class BasePopupWindow extends PopupWindow {	
	public View mMenuView;	
	
	//通过界面ID获取显示弹出窗口对象
	public BasePopupWindow(Activity context, int resource) {
		super(context);		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's root size attributes are ignored; the width
		// and height set below decide the size.
		mMenuView = inflater.inflate(resource, null);		
		// 取消按钮
		LinearLayout layoutCancel = mMenuView
				.findViewById(R.id.layoutCancel);		
		layoutCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});			
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {				
				// event.getY() is relative to mMenuView, and this top is compared with it
				// directly. Example: with pop_layout's top at 600 px, a release at y=400 dismisses
				// the popup, while one at y=700 does not.
				int popLayoutTop = mMenuView.findViewById(R.id.pop_layout).getTop();			
				int y = (int) event.getY();				
				if (event.getAction() == MotionEvent.ACTION_UP) {					
					if (y < popLayoutTop) {						
						dismiss();
					}
				}				
				// Every touch on mMenuView is consumed, including those inside pop_layout that
				// reach this listener.
				return true;
			}
		});		
		
	}

	//弹出显示函数
	public void showMenuBottom(View parent) {
		// 在底部居中显示
		this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
