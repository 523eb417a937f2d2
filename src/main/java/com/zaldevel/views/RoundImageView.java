/*
 * An ImageView whose drawable is painted through a BitmapShader as a circle or a rounded
 * rectangle, chosen by the type attribute, with circle as the default. onMeasure forces a square
 * for the circle type. onDraw turns the drawable into a bitmap, scales it to cover the view,
 * centred and cropped, and fills the shape with that shader. ImageView's own drawing is not
 * called, so its scale type and image matrix do not affect the result.
 */
package com.zaldevel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that draws its picture clipped to a circle (type circle) or to a rectangle with
 * rounded corners of borderRadius (type round), through a BitmapShader.
 */
public class RoundImageView extends ImageView {
    /**
     * These are the values of the type attribute. Any value other than TYPE_ROUND takes the circle
     * branch in onDraw, but only TYPE_CIRCLE gets the square measure.
     */
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    private int mType;
    private int mBorderRadius;

    private Paint mBitmapPaint = new Paint();
    private Matrix mMatrix = new Matrix();
    private RectF mRoundRect = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapPaint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Default corner radius 10dp
        mBorderRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getResources().getDisplayMetrics()));
        mType = typedArray.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A circle is drawn in a square of the smaller side
        if (mType == TYPE_CIRCLE) {
            // A 300x200 measure becomes 200x200, so the circle fills the view.
            int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new shader, and for drawables that are not BitmapDrawable a new bitmap, is made on
        // every draw.
        Bitmap bmp = drawableToBitmap(getDrawable());
        if (bmp == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Scale so the bitmap covers the whole view
        float scale = Math.max(getWidth() * 1.0f / bmp.getWidth(), getHeight() * 1.0f / bmp.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - bmp.getWidth() * scale) / 2f,
                (getHeight() - bmp.getHeight() * scale) / 2f);
        shader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(shader);

        if (mType == TYPE_ROUND) {
            mRoundRect.set(0, 0, getWidth(), getHeight());
            // Both corner radii use mBorderRadius in pixels, from borderRadius or the 10 dp
            // default.
            canvas.drawRoundRect(mRoundRect, mBorderRadius, mBorderRadius, mBitmapPaint);
        } else {
            // The shorter side sets the radius, so the circle fits even when the view is not
            // square.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBitmapPaint);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size, such as a ColorDrawable, takes the view's size
        // instead. If that is still 0, returning null makes onDraw skip drawing.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
