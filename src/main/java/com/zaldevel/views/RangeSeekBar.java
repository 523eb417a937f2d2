/*
 * A horizontal slider with two thumbs that picks a whole-number rank range between smallValue and
 * bigValue, drawn as a track between two paddings with a bitmap thumb at each end of the chosen
 * part. The constructor reads the limits and prefix from XML attributes, and init first sizes the
 * track from the screen width. onSizeChanged then resizes the track to the view's width and puts
 * the thumbs back through SetRange, using the stored ranks. Touch events move the thumb centres,
 * and updateRange turns those pixel centres back into ranks and tells the listener. smallRange and
 * bigRange carry the ranks between the touch path and the resize path, so a thumb keeps its rank
 * when the width changes.
 */
package com.zaldevel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

@SuppressLint("DrawAllocation")
public class RangeSeekBar extends View {

	/**
	 * Thumb centres in view pixels. SetRange and onTouchEvent write them, and drawing and touch
	 * hit tests read them.
	 */
	private int lowerCenterX;//左滑块中心坐标x
    private int upperCenterX;//右滑块中心坐标x
    
    private int bmpWidth;//bitmap宽度
    private int bmpHeight;//bitmap高度

    //默认属性值
	private float lineWidth = 5;
	private float textSize = 25;
 	private int inRangeColor = 0xffffc900;//带颜色
	private int outRangeColor = 0xffcccccc;//灰色
	private int textColor = 0xffcccccc;//灰色
    private int textMarginBottom = 10;//文本与滑块之间的间距
    private Bitmap lowerBmp;//左滑块
    private Bitmap upperBmp;//右边滑块
    private boolean isLowerMoving = false;//左滑块是否正在拖动
    private boolean isUpperMoving = false;//右滑块是否正在拖动
    private int paddingLeft = 50;//线条左侧空出的距离（距离容器左边首地址的距离，px）
    private int paddingRight = 50;//线条右侧空出的距离（距离容器右边尽头的距离，px）
    private int paddingTop = 50;//滑块的偏移量
    private int paddingBottom = 10;//字体底侧的距离
    private int lineLength = 400;//线条长度
    /**
     * lineStart stays at paddingLeft. lineEnd is recomputed each time lineLength changes, in init
     * and in onSizeChanged.
     */
    private int lineStart = paddingLeft;//线条起始坐标x
    private int lineEnd = lineLength + paddingLeft;//线条结束坐标x
    /**
     * The constructor overwrites these limits with the attribute values, or 0 and 100 when an
     * attribute is absent.
     */
    private int smallValue = 0;//最小排名
    private int bigValue = 400;//最大排名
    /**
     * The currently selected ranks. They are kept so onSizeChanged can turn them back into thumb
     * positions at the new width.
     */
    private int smallRange = smallValue;//以上
    private int bigRange = bigValue;//以下
    private int lineHeight;//线条所在高度y
    private int textHeight;//文本所在高度y
    private String prefixe = "";//前缀
    
    
    public interface OnRangeChangedListener{
    	void onRangeChanged(int small, int big);
    }
    
    
    
	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
		smallValue = typedArray.getInt(R.styleable.RangeSeekBar_MinRank, 0);
		bigValue = typedArray.getInt(R.styleable.RangeSeekBar_MaxRank, 100);
		prefixe = typedArray.getString(R.styleable.RangeSeekBar_Prefixe);
		// getString returns null when the attribute is missing, and String.format would then print
		// "null" before each label.
		if (TextUtils.isEmpty(prefixe)) {
			prefixe = "";
		}
		// At the start the whole range from smallValue to bigValue is selected.
		smallRange = smallValue;
		bigRange = bigValue;
		typedArray.recycle();
		
		init();
	}

	private void init() {
		try {
			// Screen width minus 100, which is paddingLeft + paddingRight, until onSizeChanged
			// gives the view's own width.
			lineLength = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - 100;
			lineEnd = lineLength + paddingLeft;
			lowerBmp = BitmapFactory.decodeResource(getResources(), R.drawable.rangeseek_button);
	        upperBmp = BitmapFactory.decodeResource(getResources(), R.drawable.rangeseek_button);
	        bmpWidth = upperBmp.getWidth();//滑块图标的宽度和高度
	        bmpHeight = upperBmp.getHeight();
	        lowerCenterX = lineStart;
	        upperCenterX = lineEnd;
	        // In the constructor the view has not been laid out, so getHeight() is 0 here. onDraw
	        // recomputes both heights from the real height.
	        lineHeight = getHeight() - paddingBottom - lowerBmp.getHeight() / 2;//线条所在的高度
	        textHeight = lineHeight + lowerBmp.getHeight() / 2 + 10;
		} catch (Exception e) {
		}
	}

	
	/**
	 * 测量宽度
	 * @param widthMeasureSpec
	 * @return
	 */
	private int measureWidth(int widthMeasureSpec) {
        int measuredWidth = 0;
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Unless the size is exact, the view asks for both paddings plus two thumb widths. For
        // example, a 40px thumb gives 50 + 50 + 80 = 180, and AT_MOST caps this at the parent's
        // limit.
        if (modeWidth != MeasureSpec.EXACTLY) {
        	measuredWidth = paddingLeft + paddingRight + bmpWidth * 2;
            if (modeWidth == MeasureSpec.AT_MOST)
            	measuredWidth = Math.min(measuredWidth, sizeWidth);
        } else {
        	measuredWidth = sizeWidth;
        }
        return measuredWidth;
    }
	
	
	/**
	 * 测量高度
	 * @param heightMeasureSpec
	 * @return
	 */
    private int measureHeight(int heightMeasureSpec) {
        int measuredHeight = 0;
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (modeHeight == MeasureSpec.EXACTLY) {
        	measuredHeight = sizeHeight;
        } else {
        	// The height asked for is one thumb plus paddingTop, and AT_MOST caps it the same way.
        	measuredHeight = bmpHeight + paddingTop;
            if (modeHeight == MeasureSpec.AT_MOST)
            	measuredHeight = Math.min(measuredHeight, sizeHeight);
        }
        return measuredHeight;
    }

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The track spans the view's own width between both paddings; the thumbs keep their ranks.
		lineLength = w - paddingLeft - paddingRight;
		lineEnd = lineLength + paddingLeft;
		// Turns the stored ranks into pixel positions on the resized track.
		SetRange(smallRange, bigRange);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			bmpWidth = upperBmp.getWidth();//滑块图标的宽度和高度
	        bmpHeight = upperBmp.getHeight();
	        // The track's centre line sits paddingBottom plus half a thumb above the bottom edge.
	        // The labels sit half a thumb plus textMarginBottom above that line.
	        lineHeight = getHeight() - paddingBottom - lowerBmp.getHeight() / 2;//线条所在的高度
	        textHeight = lineHeight - bmpHeight / 2 - textMarginBottom;
	        
	        Paint paint = new Paint();
	        paint.setAntiAlias(true);//消除锯齿 
	        paint.setStrokeWidth( lineWidth);//线条宽度
	        paint.setColor(inRangeColor);//设置默认线条颜色
	        // The coloured segment between the thumbs is drawn first, then the grey parts outside
	        // them.
	        canvas.drawLine(lowerCenterX, lineHeight, upperCenterX, lineHeight, paint);//绘制滑块之间的线条
	        paint.setColor(outRangeColor);//设置默认线条颜色
	        canvas.drawLine(lineStart, lineHeight, lowerCenterX, lineHeight, paint);//绘制线条
	        canvas.drawLine(upperCenterX, lineHeight, lineEnd, lineHeight, paint);
	        
	        Paint bmpPaint = new Paint();//bitmap的画笔
	        canvas.drawBitmap(lowerBmp, lowerCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, bmpPaint);//绘制图标
	        canvas.drawBitmap(lowerBmp, upperCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, bmpPaint);//绘制图标 
	        
	        Paint textPaint = new Paint();
	        textPaint.setColor(textColor);
	        textPaint.setTextSize(textSize);
	        textPaint.setAntiAlias(true);//消除锯齿 
	        textPaint.setStrokeWidth(lineWidth);
	        // The labels show the fixed limits, not the current selection. They sit near each end
	        // of the track, the right one at lineLength - bmpWidth/2 + 20.
	        canvas.drawText(String.format("%s%d", prefixe, smallValue), bmpWidth / 2 + 10, textHeight, textPaint);
	        canvas.drawText(String.format("%s%d以上", prefixe, bigValue), lineLength - bmpWidth / 2 + 20, textHeight, textPaint);
		} catch (Exception e) {
		}
	}
	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float x = event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press farther than half a thumb's height above or below the track is refused.
				// Returning false on ACTION_DOWN means the view gets no more events from that
				// gesture.
				if(Math.abs(event.getY() - lineHeight) > bmpHeight / 2)
					return false;
				// A press within half a thumb's width of a centre starts dragging that thumb.
				if (Math.abs(x - lowerCenterX) < bmpWidth / 2)
					isLowerMoving = true;
				if (Math.abs(x - upperCenterX) < bmpWidth / 2)
					isUpperMoving = true;
				
				//左右滑块都不移动到这个位置
		        if (x >= lineStart && x <= lowerCenterX - bmpWidth / 2) {
		        	lowerCenterX = (int) x;
		        	updateRange();
		        	postInvalidate();
		        }
		        if (x <= lineEnd && x >= upperCenterX + bmpWidth / 2) {
		        	upperCenterX = (int) x;
		        	updateRange();
		        	postInvalidate();
		        }
				break;
				
			// Lifting or cancelling the gesture ends any drag.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isLowerMoving = false;
				isUpperMoving = false;
				break;
				
			case MotionEvent.ACTION_MOVE:
				// While dragging, the centres always stay more than one thumb width apart, so the
				// thumbs cannot cross. The lower thumb stays at or past lineStart, and the upper
				// thumb stays before lineEnd.
				if (isLowerMoving && x >= lineStart && x < upperCenterX - bmpWidth) {
					lowerCenterX = (int) x;
					updateRange();
					postInvalidate();
				}
				if (isUpperMoving && x > lowerCenterX + bmpWidth && x < lineEnd) {
					upperCenterX = (int) x;
					updateRange();
					postInvalidate();
				}
				break;
				
			default:
				break;
		}
		
		return true;//表示处理触屏事件
	}
	
	
	/**
	 * 根据锚点位置计算出范围
	 * @param pixX
	 */
	private float computRange(float pixX){
		// A straight-line map from pixel to rank. With lineStart 50, lineLength 980 and range
		// 0..100, pixel 540 gives (540 - 50) * 100 / 980 + 0 = 50.
		return (pixX - lineStart) * (bigValue - smallValue) / (float) lineLength + smallValue;
	}
	
	
	private OnRangeChangedListener onRangeChangedListener;
	/**
	 * 更新高低值
	 */
	private void updateRange(){		
		// The cast truncates, so a rank only changes once a thumb fully crosses into the next
		// rank's pixels.
		smallRange = (int) computRange(lowerCenterX);
		bigRange = (int) computRange(upperCenterX);
		// Only touch moves reach the listener. SetRange updates the ranks without notifying it.
		if(onRangeChangedListener != null){
			onRangeChangedListener.onRangeChanged(smallRange, bigRange);
		}
	}
	
	
	public void SetRange(int minRank, int bigRank){				
		// Integer arithmetic, so the pixel is truncated. With lineLength 980 and range 0..100, rank
		// 50 gives 980 * 50 / 100 + 50 = 540. bigValue must differ from smallValue, or this throws
		// ArithmeticException.
		float lowerPixX = lineLength * (minRank - smallValue) / (bigValue - smallValue) + lineStart;
		float upperPixX = lineLength * (bigRank - smallValue) / (bigValue - smallValue) + lineStart;        
        lowerCenterX = (int) lowerPixX;//左滑块中心坐标x
        upperCenterX = (int) upperPixX;//右滑块中心坐标x
        // The ranks are read back from the truncated pixels, so they match what a touch at that
        // spot would report.
        smallRange = (int) computRange(lowerCenterX);
		bigRange = (int) computRange(upperCenterX);
		postInvalidate();
	}
	
	
	/**
	 * 设置高低值变化监听
	 * @param listener
	 */
	public void setOnRangeChangedListener(OnRangeChangedListener listener){
		// A new listener replaces the old one, and null stops notifications.
		onRangeChangedListener = listener;
	}
		
}
