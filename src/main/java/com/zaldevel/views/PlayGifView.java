/*
 * Plays an animated GIF as a View by decoding it into an android.graphics.Movie and drawing one
 * frame per draw pass. The movie can come from a raw resource named in XML or in code, a file
 * path, a byte array, or a URL. A URL is downloaded on a shared thread pool and handed back to the
 * main thread through the handler. onMeasure scales the movie to the available width, onLayout
 * centers it, and onDraw advances the frame time from the uptime clock and asks for the next draw
 * while not paused. Visibility callbacks set mVisible, which gates that redraw loop.
 */
package com.zaldevel.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayGifView extends View {  
	
	/**
	 * Raw resource id from the gif attribute or setResourcePath; -1 means none was given.
	 */
	private int mMovieResourceId;  
    private Movie mMovie;  
  
    /**
     * Uptime at which playback counts as time zero; 0 means unset, and updateAnimationTime fills
     * it on the first running frame, while setPaused(false) shifts it so playback resumes where it
     * stopped.
     */
    private long mMovieStart;  
    /**
     * Position within the movie, in milliseconds, that drawMovieFrame shows.
     */
    private int mCurrentAnimationTime = 0; 
    private float mLeft;  
    private float mTop;  
    /**
     * Factor from movie pixels to view pixels, set by onMeasure.
     */
    private float mScale;  
    private int mMeasuredMovieWidth;  
    private int mMeasuredMovieHeight;  
    
    /**
     * Loop length used when the movie reports a duration of 0, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private static final int DEFAULT_MOVIE_DURATION = 1000; 
    
    /**
     * When false, invalidateView stops requesting frames, which ends the redraw loop until a
     * visibility callback sets it back to true.
     */
    private boolean mVisible = true;  
    
    private volatile boolean mPaused = false;  
    
    /**
     * One cached pool shared by every instance, used only for URL downloads.
     */
    private static ExecutorService pools = Executors.newCachedThreadPool();
    
    
    /**
     * Runs on the main looper, so bytes downloaded on the pool thread are decoded and laid out on
     * the UI thread. Message 1 carries a byte[]; a null payload, which readBytes returns on a read
     * error, is dropped.
     */
    private final Handler handler = new Handler(getContext().getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if(msg.obj==null)
					return;
				setResource((byte[])msg.obj);
			}
		}
	};
  
	
    public PlayGifView(Context context) {  
        this(context, null);  
    }  
    
    public PlayGifView(Context context, AttributeSet attrs) {  
        // Falls back to the gifViewStyle theme attribute for default styling.
        this(context, attrs, R.attr.gifViewStyle);  
    }  
    
    public PlayGifView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        setViewAttributes(context, attrs, defStyle);  
    }  
    
    
    
    @SuppressLint("NewApi") 
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  
            // Draw the GIF in a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
        }  
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.PlayGifView, defStyle, 0);
        mMovieResourceId = array.getResourceId(R.styleable.PlayGifView_gif,-1);  
        // A paused view shows the frame at mCurrentAnimationTime, which is 0 until changed.
        mPaused = array.getBoolean(R.styleable.PlayGifView_paused, false);  
        array.recycle();  
  
        if (mMovieResourceId != -1) {  
            mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));  
        }  
    }
    
    public void setResourcePath(int resourceId) {
    	this.mMovieResourceId = resourceId;
    	mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));  
    	// requestLayout makes onMeasure run again with the new movie's size; the other setters
    	// below do the same.
    	requestLayout(); 
	}
    
    public void setResourcePath(String path) {
    	mMovie = Movie.decodeFile(path);
    	requestLayout();
	}
    
    /**
     * Downloads on a pool thread; only an HTTP 200 reply posts the bytes, and any other status or
     * exception leaves the current movie unchanged.
     */
    public void setResourceURL(final String url) {
		pools.execute(new Runnable() {
			public void run() {
				try {
					URL uri = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
					conn.setConnectTimeout(10000);// 设置超时时间
					conn.setReadTimeout(10000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();// 获得图片的数据流
						byte[] data=readBytes(is);
						 // Decoding is left to the handler on the main thread, since setResource
						 // triggers layout.
						 final Message msg = handler.obtainMessage(1, data);
					        msg.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
    public void setResource(byte[] data) {
    	mMovie= Movie.decodeByteArray(data, 0, data.length);
    	requestLayout(); 
	}
  
    public void setMovie(Movie movie) {  
        this.mMovie = movie;  
        requestLayout();  
    }  
  
    public Movie getMovie() {  
        return mMovie;  
    }  
    
    /**
     * While playing, the next onDraw recomputes the time from mMovieStart and replaces this value,
     * so it shows mainly while paused or as the resume point for setPaused(false).
     */
    public void setMovieTime(int time) {  
        mCurrentAnimationTime = time;  
        invalidate();  
    }  
  
    public void setPaused(boolean paused) {  
        this.mPaused = paused;  
        if (!paused) {  
            // Back-dates the start so the clock continues from the held frame: paused at 400 ms
            // and resumed at uptime 10000 gives a start of 9600, so the next frame is at 400.
            mMovieStart = SystemClock.uptimeMillis() - mCurrentAnimationTime;  
        }  
        invalidate();  
    }  
  
    public boolean isPaused() {  
        return this.mPaused;  
    }  
    
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        if (mMovie != null) {  
            int movieWidth = mMovie.width();  
            int movieHeight = mMovie.height();  
            // Scale the movie to the available width; with no limit it keeps its own width.
            int maximumWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? movieWidth : MeasureSpec.getSize(widthMeasureSpec);  
            // Example: a 200x100 movie with 400 px available gives scale 0.5, mScale 2 and a
            // measured size of 400x200; heightMeasureSpec is ignored.
            float scale = (float) movieWidth / (float) maximumWidth;  
            mScale = 1f / scale;  
            mMeasuredMovieWidth = maximumWidth;  
            mMeasuredMovieHeight = (int) (movieHeight * mScale);  
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);  
        } else {  
            /* 
             * No movie set, just set minimum available size. 
             */  
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());  
        }  
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
        super.onLayout(changed, l, t, r, b);  
        // Centers the scaled movie when the view is larger than the measured size.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2f;  
        mTop = (getHeight() - mMeasuredMovieHeight) / 2f;  
        mVisible = getVisibility() == VISIBLE;  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        if (mMovie != null) {  
            // Drawing and then requesting the next frame keeps the animation running without a
            // timer; when paused, only the held frame is drawn once per invalidate.
            if (!mPaused) {  
                updateAnimationTime();  
                drawMovieFrame(canvas);  
                invalidateView();  
            } else {  
                drawMovieFrame(canvas);  
            }  
        }  
    }  
  
    @SuppressLint("NewApi") 
    private void invalidateView() {  
        if (mVisible) {  
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {  
                // Schedules the redraw for the next display frame on API 16 and later.
                postInvalidateOnAnimation();  
            } else {  
                invalidate();  
            }  
        }  
    }  
    private void updateAnimationTime() {  
        long now = SystemClock.uptimeMillis();  
        if (mMovieStart == 0) {  
            mMovieStart = now;  
        }  
        int dur = mMovie.duration();  
        if (dur == 0) {  
            dur = DEFAULT_MOVIE_DURATION;  
        }  
        // Wraps elapsed time into the loop: start 5000, now 7300 and duration 1000 give 300.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);  
    }  
  
    /** 
     * Only used internally to apply the required transformations (scale, 
     * translate) to the Canvas used to render the GIF 
     */  
    private void drawMovieFrame(Canvas canvas) {  
        mMovie.setTime(mCurrentAnimationTime);  
        canvas.save(Canvas.MATRIX_SAVE_FLAG);  
        canvas.scale(mScale, mScale);  
        // Offsets are divided by mScale because the canvas is already scaled; drawing at mLeft/2
        // under scale 2 lands at mLeft on screen.
        mMovie.draw(canvas, mLeft / mScale, mTop / mScale);  
        canvas.restore();  
    }  
    
    private static final byte[] readBytes(InputStream inStream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			// Copies in 1 KB chunks until read returns -1 at end of stream, or returns 0.
			while ((len = inStream.read(buffer)) > 0) {
				output.write(buffer, 0, len);
			}
			return output.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a read error; the handler drops this null.
		return null;

	}

   
    @SuppressLint("NewApi") 
	@Override  
    public void onScreenStateChanged(int screenState) {  
        super.onScreenStateChanged(screenState);  
        // Each visibility callback sets mVisible and calls invalidateView, so becoming visible
        // again restarts the frame loop.
        mVisible = screenState == SCREEN_STATE_ON;  
        invalidateView();  
    }  
  
    @SuppressLint("NewApi") 
	@Override  
    protected void onVisibilityChanged(View changedView, int visibility) {  
        super.onVisibilityChanged(changedView, visibility);  
        mVisible = visibility == VISIBLE;  
        invalidateView();  
    }  
  
    @Override  
    protected void onWindowVisibilityChanged(int visibility) {  
        super.onWindowVisibilityChanged(visibility);  
        mVisible = visibility == VISIBLE;  
        invalidateView();  
    }  
}
