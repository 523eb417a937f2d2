/*
 * A clickable compound view that stacks an image over centred text in a vertical LinearLayout.
 * When inflated from XML, both are filled from the ImageTextButton styleable attributes.
 */
package com.zaldevel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Image above text, built in code. The image, left padding and text come from the
 * ImageTextButton styleable; setShowImage swaps the image.
 */
public class ImageTextButton extends LinearLayout {
    private ImageView mImageView;
    private TextView mTextView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable and focusable, so the whole view takes click listeners, pressed state and
        // focus as one button.
        this.setClickable(true);
        this.setFocusable(true);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton);
        // A value of 0 means no ImageSrc attribute; the image then stays empty until setShowImage
        // is called.
        int imageSrc = typedArray.getResourceId(R.styleable.ImageTextButton_ImageSrc, 0);
        // PaddingLeft shifts only the image, not the text, and defaults to 0 px.
        int paddingLeft = typedArray.getDimensionPixelSize(R.styleable.ImageTextButton_PaddingLeft, 0);
        // getString gives null when ShowText is missing, which leaves the text empty.
        String showText = typedArray.getString(R.styleable.ImageTextButton_ShowText);
        // Recycle only after every value is read; the array must not be used afterwards.
        typedArray.recycle();

        mImageView = new ImageView(context);
        if (imageSrc != 0) {
            mImageView.setImageResource(imageSrc);
        }
        mImageView.setPadding(paddingLeft, 0, 0, 0);

        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(showText);

        this.addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    //更换图片
    public void setShowImage(int resId) {
        mImageView.setImageResource(resId);
    }
}
