/*
 * Builds a two-segment toggle: a horizontal LinearLayout holding a left and a right TextView,
 * where the checked state means the left segment is selected. The constructor reads text, images
 * and colors from XML attributes and applies the initial state. After that, setIsChecked and each
 * segment's click listener apply the same styling: they swap the whole button's background between
 * mLeftImage and mRightImage and paint the selected side white. Clicks also notify the matching
 * ILeftClick or IRightClick listener, while setIsChecked notifies neither.
 */
package com.zaldevel.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RadioTabButton extends LinearLayout{
    private boolean mIsChecked;
    private String mLeftText;
    private String mRightText;
    private int mLeftImage;
    private int mRightImage;
    private int mTabTextColor;
    private TextView leftTextView,rightTextView;
    private ILeftClick iLeftClick;
    private IRightClick iRightClick;
    /**
     * Alias of this, used inside the anonymous click listeners, where this would mean the
     * listener.
     */
    private RadioTabButton selfObject = this;

    public interface  ILeftClick{
        public void onLeftClick();
    }

    public interface  IRightClick{
        public void onRightClick();
    }

    public void setOnLeftClick(ILeftClick iLeftClick){
        this.iLeftClick = iLeftClick;
    }

    public void setOnRightClick(IRightClick iRightClick){
        this.iRightClick = iRightClick;
    }

    public boolean getIsChecked(){
        return mIsChecked;
    }

    /**
     * Changes only the state and styling; no listener is called.
     */
    public void setIsChecked(boolean isChecked){
        mIsChecked = isChecked;
        if (mIsChecked){
            selfObject.setBackgroundResource(mLeftImage);
            leftTextView.setTextColor(Color.WHITE);
            rightTextView.setTextColor(mTabTextColor);
        }else {
            selfObject.setBackgroundResource(mRightImage);
            rightTextView.setTextColor(Color.WHITE);
            leftTextView.setTextColor(mTabTextColor);
        }
    }

    /**
     * This is the only constructor, so creating the view from code also needs the two-argument
     * form.
     */
    public RadioTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        this.setFocusable(true);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.RadioTabButton);
        // Defaults: checked is true, text color is black, and the backgrounds are tab_bg_default
        // and tab_bg_focused.
        mIsChecked = typedArray.getBoolean(R.styleable.RadioTabButton_isChecked,true);
        mLeftText = typedArray.getString(R.styleable.RadioTabButton_leftText);
        mRightText = typedArray.getString(R.styleable.RadioTabButton_rightText);
        mTabTextColor = typedArray.getColor(R.styleable.RadioTabButton_tabTextColor, Color.BLACK);
        mLeftImage = typedArray.getResourceId(R.styleable.RadioTabButton_leftImage, R.drawable.tab_bg_default);
        mRightImage = typedArray.getResourceId(R.styleable.RadioTabButton_rightImage, R.drawable.tab_bg_focused);

        typedArray.recycle();

        // Segment padding is 30 dp horizontally and 6 dp vertically, converted with the screen
        // density.
        int left_right = formatDipToPx(context,30);
        int top_bottom = formatDipToPx(context,6);

        // Each segment receives the button's AttributeSet, so TextView attributes on the same XML
        // tag also apply to both segments.
        leftTextView = new TextView(context,attrs);
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setPadding(left_right,top_bottom,left_right,top_bottom);
        leftTextView.setText(mLeftText);

        rightTextView = new TextView(context,attrs);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(left_right,top_bottom,left_right,top_bottom);
        rightTextView.setText(mRightText);

        if (mIsChecked){
            this.setBackgroundResource(mLeftImage);
            leftTextView.setTextColor(Color.WHITE);
            rightTextView.setTextColor(mTabTextColor);
        }else {
            this.setBackgroundResource(mRightImage);
            rightTextView.setTextColor(Color.WHITE);
            leftTextView.setTextColor(mTabTextColor);
        }
        this.addView(leftTextView);
        this.addView(rightTextView);

        leftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs and notifies the listener on every tap, even when the left side is already
                // selected; the right side behaves the same way.
                mIsChecked = true;
                leftTextView.setTextColor(Color.WHITE);
                rightTextView.setTextColor(mTabTextColor);
                selfObject.setBackgroundResource(mLeftImage);
                if (iLeftClick != null){
                    iLeftClick.onLeftClick();
                }
            }
        });
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsChecked = false;
                rightTextView.setTextColor(Color.WHITE);
                leftTextView.setTextColor(mTabTextColor);
                selfObject.setBackgroundResource(mRightImage);
                if (iRightClick != null){
                    iRightClick.onRightClick();
                }

            }
        });
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param context
     * @param dp 需要转换的dp，dip数值
     */
    public static int formatDipToPx(Context context , int dp)
    {
        // The context must be an Activity, because the density is read from its window's default
        // display.
        try
        {
        	DisplayMetrics  dm = new DisplayMetrics();  
            Activity a = (Activity)context;  
            a.getWindowManager().getDefaultDisplay().getMetrics(dm);  
  
            // Rounds up: density 1.5 with 30 dp gives 45, and density 1.33 gives ceil(39.9) = 40.
            return (int) Math.ceil(dm.density * dp);
        }
        catch (Exception e)
        {
            // Any failure, such as a context that is not an Activity, returns 10 px whatever dp
            // was.
            return 10;
        }
    }

}
