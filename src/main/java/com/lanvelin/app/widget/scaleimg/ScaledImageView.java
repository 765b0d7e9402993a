/*
 * An image view that loads its picture by URL through AsyncImageLoader and tracks two states.
 * imgState enables scaling only after a bitmap is shown. loadingState is forwarded, with download
 * progress, to an OnStateChangedListener. preLoadimg stores the URL and either reuses a held
 * bitmap or starts a load; the loader later calls setBitmap and onLoadOver. A confirmed single tap
 * retries after a failure and otherwise performs a click.
 */
package com.lanvelin.app.widget.scaleimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanvelin.image.AsyncImageLoader;
import com.lanvelin.image.LocalImageCacheManager;
import com.demo.huodongb.R;
import com.demo.huodongb.utils.URLInputStream;
import com.demo.huodongb.utils.Utils;

import java.io.File;

/**
 * 需要对图片能够进行缩放操作的视图，只需要调用这里的preLoadimg(url)来加载图片即可 <br>
 * 图片加载分为三种状态：<br>
 * imgState<br>
 * 0：图片加载前的状态<br>
 * 1：图片加载成功<br>
 * 3：图片加载失败，此时显示一张提示图片<br>
 * loadingState<br>
 * -1：加载出错状态<br>
 * 0: 正在加载状态<br>
 * 1：加载成功状态<br>
 * 图片加载状态与图片的所属的用户行为状态 <br>
 * 根据图片加载的状态可以判断当前图片能进行的用户行为 <br>
 */
public class ScaledImageView extends GestureImageView {
    Bitmap bitmap;
    int imgState = 0;
    /**
     * Starts at 2, which is none of the values set later, so a fresh view is treated as neither
     * failed nor loaded.
     */
    int loadingState = 2;
    String imgUrl = null;
    long totalLength = 0;

    private OnStateChangedListener onStateChangedListener;

    Context mContext;
    ImageView superImageView;
    /** 手势监听 */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only after a failed load does a tap retry; any other tap, including one during
            // loading, counts as a click.
            if (loadingState == -1) {
                reload();
            } else {
                performClick();
            }
            return super.onSingleTapConfirmed(e);
        }

    });

    public ScaledImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Touches reach the gesture detector before the view's own handling; returning true stops
        // them there.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public void preLoadimg(String imgUrl) {
        this.imgUrl = imgUrl;
        // A held, unrecycled bitmap is reused only when the last load succeeded; otherwise a new
        // load starts even though a bitmap exists.
        if (bitmap != null && !bitmap.isRecycled() && loadingState == 1) {
            setBitmap(bitmap);
        } else {
            loadImage(false);
        }
    }

    public void reload() {
        loadImage(false);
    }

    /**
     * 设置图片加载完成后的状态
     * 
     * @param state
     */
    private void setImageState(int state) {
        imgState = state;
        if (imgState == 1) {
            setScaleEnable(true);
        } else {
            setScaleEnable(false);
        }
    }

    /**
     * 图片加载时状态
     * 
     * @param state
     */
    private void setLoadingState(int state) {
        loadingState = state;
        if (onStateChangedListener != null) {
            onStateChangedListener.onstateChanged(state);
        }
    }

    /**
     * 图片加载完成
     * 
     * @param success
     *            是否加载成功
     */
    public void onLoadOver(boolean success) {
        if (success) {// 加载成功
            setLoadingState(1);
        } else {// 加载失败
            // The failure picture is set only if no image has been shown yet, so a failed reload
            // keeps the earlier bitmap.
            if (imgState == 0) {
                setImageState(3);
                setImageResource(R.drawable.ic_pic_load_fail);
            }
            setLoadingState(-1);
        }
    }

    private void loadImage(boolean loadLocalOnly) {
        // With loadLocalOnly false the file check is skipped and a load always starts. With true,
        // a load starts only when the cache file named by Utils.md5(imgUrl) exists.
        if (!loadLocalOnly
                || new File(LocalImageCacheManager.getInstance(getContext()).getRootFile(), Utils.md5(imgUrl)).exists()) {
            AsyncImageLoader.getInstance(getContext()).loadImage(this, imgUrl, new URLInputStream.DownloadSizeCallback() {

                @Override
                public void onLoadSizeChanged(long curSize, long totalSize) {
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onLoadSizeChanged(curSize, totalSize);
                        // totalLength is recorded only while a listener is set.
                        totalLength = totalSize;
                    }
                }

                @Override
                public void onLoadComplete() {
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onLoadComplete();
                    }
                }

            });

            // A memory-cache hit calls setBitmap before getDrawable returns, so a bitmap here
            // means success. Otherwise the result comes later through a Handler, after this 0 is
            // set.
            if (bitmap != null) {
                setLoadingState(1);
            } else {
                setLoadingState(0);
            }
        }
    }

    public void setBitmap(Bitmap bm) {
        bitmap = bm;
        setImageBitmap(bm);
        setImageState(1);
    }

    public void setDrawable(Drawable drawable) {
        try {
            // A drawable that is not a BitmapDrawable makes the cast throw. It is then shown
            // as-is, without keeping a bitmap or enabling scaling.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            this.bitmap = bitmap;
            setBitmap(bitmap);
        } catch (Exception e) {
            setImageDrawable(drawable);
        }
    }

    /** 图片加载状态回调 */
    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public interface OnStateChangedListener {
        void onstateChanged(int loadingState);

        void onLoadSizeChanged(long curSize, long totalSize);

        void onLoadComplete();
    }

    public void onHide() {
    }

    /**
     * Unlike preLoadimg, any held unrecycled bitmap is reused whatever loadingState is.
     */
    public void onShow() {
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        } else {
            loadImage(false);
        }
    }

    public void recycleAll() {
    }
}
