/*
 * A single shared loader that finds a URL's Drawable in three tiers. It first checks a
 * soft-referenced memory cache synchronously, then reads the disk cache on a four-thread pool,
 * then downloads on a bounded pool. Results reach callers through a Handler on the calling thread,
 * as the drawable, progress and completion messages. Downloads of one URL are shared: later
 * requests attach handlers to a LoadImageThread recorded in threadRecord. The loadImage overloads
 * adapt this to ImageView, ScaledImageView and WebView targets and save delivered images to disk.
 */
package com.lanvelin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lanvelin.app.widget.scaleimg.ScaledImageView;
import com.demo.huodongb.utils.URLInputStream;
import com.demo.huodongb.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 因为图片需要多处调用，所以在使用该类的时候要求只有一个实例 <br>
 * 将本地寻找图片放入线程池中
 */
public class AsyncImageLoader {
    /** 获取线程池时使用，采用单立模式 */
    private static AsyncImageLoader asyncLoader;

    /** 存储下载的drawable也即图片 */
    private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache;
    /** 下载图片时的队列 */
    private BlockingQueue<Runnable> queue;
    /** 下载图片的线程池 */
    private ThreadPoolExecutor threadPool;
    /** 本地寻找图片的线程池 */
    private ExecutorService localLoadThreadPool;

    /** 最大的缓存任务数 */
    private static final int MAXNUMCACHETASK = 40;
    /** 最大的下载线程数量 */
    private static final int MAXIMUMPOOLSIZE = 2;
    /** 本地加载线程池的下载线程池的最大数量 */
    private static final int MAXLOCALLOADTHREADSIZE = 4;

    private Context mContext;
    /**
     * Queued or running downloads, looked up by URL so duplicate requests share one download. The
     * rejection handler and each finished thread remove their entries.
     */
    private ConcurrentLinkedQueue<LoadImageThread> threadRecord;

    private final LocalImageCacheManager localCacheManager;

    private AsyncImageLoader(Context context) {
        mContext = context;
        imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
        // Holds at most 40 waiting tasks. With one core thread busy, a second thread starts only
        // when the queue is full; with both busy and 40 waiting, a new task displaces the oldest.
        queue = new LinkedBlockingQueue<Runnable>(MAXNUMCACHETASK);
        // 20:表示非corePoolSize线程的超时时间
        threadPool = new ThreadPoolExecutor(1, MAXIMUMPOOLSIZE, 20, TimeUnit.SECONDS, queue);
        // 当线程池中全部线程都在工作的时候并且
        // 请求队列已满时，新增任务的处理方式：丢弃队列中最旧的任务
        threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                // 被丢弃的任务不会再执行，同时删除它的记录，以免之后同一url的请求挂到它上面而永远等不到图片
                if (!e.isShutdown()) {
                    // The polled item is a queued LoadImageThread, since downloads are submitted
                    // only as those, so removing it by identity drops its record before r is
                    // retried.
                    threadRecord.remove(e.getQueue().poll());
                    e.execute(r);
                }
            }
        });
        threadRecord = new ConcurrentLinkedQueue<AsyncImageLoader.LoadImageThread>();
        localLoadThreadPool = Executors.newFixedThreadPool(MAXLOCALLOADTHREADSIZE);
        localCacheManager = LocalImageCacheManager.getInstance(context);
    }

    /**
     * 获取AsyncImageLoader的一个实例，单例模式 每次获取的实例都是同一个实例
     * 
     * @param context
     * @return
     */
    public static AsyncImageLoader getInstance(Context context) {
        // The Context from the first call is stored and used for every later load, whatever
        // context later callers pass.
        if (asyncLoader == null) {
            asyncLoader = new AsyncImageLoader(context);
        }
        return asyncLoader;
    }

    /**
     * 根据传入的Url从网络中获取drawwable
     * 
     * @param url
     * @return
     */
    private Drawable loadImageFormUrl(String url) {
        // Blank URLs and any exception, including content that is not an InputStream, yield null.
        if (url != null && !url.trim().equals("")) {
            try {
                URL murl = new URL(url);
                Object obj = murl.getContent();
                if (obj != null) {
                    InputStream in = (InputStream) obj;
                    Drawable drawable = Drawable.createFromStream(in, "src");
                    return drawable;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 从HttpUrl中获取Drawable
     * 
     * @param url
     * @return
     */
    private Drawable loadImageForHttpUrl(String url, URLInputStream.DownloadSizeCallback callback) {
        // Connects with 20 s connect and 60 s read timeouts and decodes the body through
        // URLInputStream, which reports progress to the callback. Blank URLs and any exception
        // give null.
        if (url != null && !url.trim().equals("")) {
            HttpURLConnection urlConnection = null;
            try {
                URL murl = new URL(url);
                urlConnection = (HttpURLConnection) murl.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(60000);
                urlConnection.connect();
                // -1 means the response was not valid HTTP, so the same URL is fetched again with
                // Apache HttpClient.
                if (urlConnection.getResponseCode() == -1) {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(url);
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (httpResponse != null && httpResponse.getEntity() != null) {
                        HttpEntity httpEntity = httpResponse.getEntity();
                        long length = httpEntity.getContentLength();
                        InputStream is = httpEntity.getContent();
                        // The long length is narrowed to int; an unknown length stays -1.
                        URLInputStream uis = new URLInputStream(is, (int) length, callback);
                        // decodeStream returns null for undecodable data, leaving a drawable with
                        // no bitmap; getDrawable's cache check evicts such entries.
                        Bitmap bitmap = BitmapFactory.decodeStream(uis);
                        Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                        return drawable;
                    }
                } else {
                    int length = urlConnection.getContentLength();
                    InputStream is = urlConnection.getInputStream();
                    URLInputStream uis = new URLInputStream(is, length, callback);
                    Bitmap bitmap = BitmapFactory.decodeStream(uis);
                    Drawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                    return drawable;
                }
            } catch (Exception e) {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Downloads at once if needed, with no progress callback.
     */
    public Drawable getDrawable(final String imageurl, final ImageCallback callback) {
        return getDrawable(imageurl, callback, true, null);
    }

    /**
     * 获取drawable的顺序：首先判断缓存中是否有该url对应的drawable，其次判断存储位置是否存在 该url的图片，最后从网络中下载
     * 
     * @param imageurl
     * @param callback
     * @param loadImmediately
     *            本地不存在图片且没有正在进行的下载任务时，是否立即从网络端下载
     * @param downloadSizeCallback
     *            下载进度回调，可为null
     * @return
     */
    public Drawable getDrawable(final String imageurl, final ImageCallback callback, boolean loadImmediately,
            final URLInputStream.DownloadSizeCallback downloadSizeCallback) {

        if (imageurl == null || imageurl.equals("")) {
            return null;
        }

        final String url = imageurl;
        /** 从内存中获取该url对应的drawable */
        if (imageCache.containsKey(url)) {
            // A hit returns synchronously only while the soft reference still holds a
            // BitmapDrawable with a live bitmap. Otherwise the entry is evicted and loading
            // continues below.
            SoftReference<Drawable> drawableSoftReference = imageCache.get(url);
            Drawable drawable = drawableSoftReference.get();
            if (drawable != null && ((BitmapDrawable) drawable).getBitmap() != null
                    && !((BitmapDrawable) drawable).getBitmap().isRecycled()) {
                return drawable;
            } else {
                // 意味着图片已经被销毁掉了
                imageCache.remove(url);
            }
        }

        /** 从线程池中加载url对应的图片，这里的线程池中加载包括从本地存储上加载和网络端下载 */
        final Handler handler = new Handler() {
            // The Handler is bound to the calling thread's Looper, so getDrawable must run on a
            // Looper thread and callbacks arrive there. what 0 carries the drawable, possibly
            // null, and callback is used unchecked. what 1 carries progress and 2 signals
            // completion.
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    callback.imageLoadOver((Drawable) msg.obj, url);
                }
                if (downloadSizeCallback != null) {
                    if (msg.what == 1) {
                        // Progress travels as "cur_total"; for example "2048_10240" becomes 2048
                        // and 10240.
                        String[] sizeInfo = ((String) msg.obj).split("_");
                        downloadSizeCallback.onLoadSizeChanged(Long.valueOf(sizeInfo[0]), Long.valueOf(sizeInfo[1]));
                    } else if (msg.what == 2) {
                        downloadSizeCallback.onLoadComplete();
                    }
                }
            }
        };

        /** 判断本地是否存在该url对应的drawable */
        if (localCacheManager.isFileExist(localCacheManager.getRootFile(), getPicNameFromUrl(url))) {
            LocalDrawableLoader localLoader = new LocalDrawableLoader(handler, url, localCacheManager.getRootFile());
            localLoader.execute(localLoadThreadPool);
            // 此时的drawable获取已经转为到了本地的线程池中，有该线程池进行操作了
        } else {
            // A download already recorded for this URL gets this handler instead of a second
            // request. With loadImmediately false and nothing in flight, nothing starts.
            LoadImageThread loadThread = getRecordedThread(url);
            if (loadThread != null) {
                loadThread.addHandler(handler);
            } else if (loadImmediately) {
                // 这样当有很多DramSpeed item需要加载时可以节约网络资源，
                // 不要浪费太大的网络数据流量，有些item没有滑动显示但是由于并发的问题容易加载了，
                // 本质可以理解为避免不必要的图片加载,只在LoadingThread类外面使用，类内部不行。
                loadThread = new LoadImageThread(url);
                loadThread.addHandler(handler);
                // Recording before execute lets a request that arrives meanwhile join this
                // download.
                recordThread(loadThread);
                threadPool.execute(loadThread);
            }

            // 此时从网络端加载图片已经转为到了线程池中，有该线程池进行操作了
        }
        // null here means any result will come later through callback.
        return null;
    }

    /**
     * 保存图片drawable
     * 
     * @param drawable
     * @param url
     */
    public String saveImageDrawable(Drawable drawable, String url) {
        // Hands the drawable to LocalImageCacheManager under the URL's digest name.
        localCacheManager.preSaveImageDrawable(drawable, getPicNameFromUrl(url), null);
        return "";
    }

    private String getPicNameFromUrl(String imageurl) {
        return Utils.md5(imageurl);
    }

    /**
     * Caps the record at 42 entries, 40 queued plus 2 running, dropping the oldest. A dropped
     * download still runs, but later requests for its URL start a new one.
     */
    private void recordThread(LoadImageThread loadThread) {
        threadRecord.add(loadThread);
        if (threadRecord.size() > MAXNUMCACHETASK + MAXIMUMPOOLSIZE) {
            threadRecord.poll();
        }
    }

    private LoadImageThread getRecordedThread(String imageurl) {
        for (LoadImageThread thread : threadRecord) {
            // Thread names are the URLs set by the URL constructor, so this linear scan matches by
            // URL.
            if (thread.getName().equals(imageurl)) {
                // 之所以不能及时的取消掉loadImageThread，是因为有可能在其他地方使用着该线程。不能因为单纯的能控制而去执行操作
                // 这个只适合那ListView中的Item中出现同时多个View加载一个图片，而引起多次类似的网络请求
                return thread;
            }
        }
        return null;
    }

    private void removeLoadimgThread(LoadImageThread loadImageThread) {
        threadRecord.remove(loadImageThread);
    }

    /**
     * 从线程中记载imageurl速度更快
     * 
     * @param imageView
     * @param url
     */
    public void loadImage(final ImageView imageView, final String url) {
        loadImage(imageView, url, true);
    }

    /**
     * The view is tagged with the URL so the callback can find it with findViewWithTag. If the
     * view was re-tagged for another URL meanwhile, the late image is not shown.
     */
    public void loadImage(final ImageView imageView, final String url, boolean loadImmediately) {
        if (url == null || url.equals("")) {
            return;
        }
        imageView.setTag(url);
        Drawable drawable = getDrawable(url, new ImageCallback() {
            @Override
            public void imageLoadOver(Drawable drawable, String imageUrl) {
                ImageView v = (ImageView) imageView.findViewWithTag(imageUrl);
                if (v != null && drawable != null) {
                    v.setImageDrawable(drawable);
                    // Every delivered image, including a synchronous hit below, is also saved to
                    // disk.
                    saveImageDrawable(drawable, url);
                }
            }
        }, loadImmediately, null);
        if (drawable != null) {
            saveImageDrawable(drawable, url);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * A blank URL reports failure at once. Unlike the ImageView overload, a null drawable for a
     * still-tagged view also reports failure. Drawables are cast to BitmapDrawable.
     */
    public void loadImage(final ScaledImageView imageView, final String url,
            final URLInputStream.DownloadSizeCallback callback) {
        if (url == null || url.equals("")) {
            imageView.onLoadOver(false);
            return;
        }
        imageView.setTag(url);
        Drawable drawable = getDrawable(url, new ImageCallback() {
            @Override
            public void imageLoadOver(Drawable drawable, String imageUrl) {
                ScaledImageView v = (ScaledImageView) imageView.findViewWithTag(imageUrl);
                if (v != null && drawable != null) {
                    v.setBitmap(((BitmapDrawable) drawable).getBitmap());
                    v.onLoadOver(true);
                    saveImageDrawable(drawable, url);
                } else if (v != null) {
                    v.onLoadOver(false);
                }
            }
        }, true, callback);
        if (drawable != null) {
            // On a memory hit, the bitmap and success are set before returning, so
            // ScaledImageView.loadImage finds a bitmap.
            imageView.setBitmap(((BitmapDrawable) drawable).getBitmap());
            imageView.onLoadOver(true);
            saveImageDrawable(drawable, url);
        }
    }

    /**
     * 从线程中记载imageurl速度更快
     * 
     * @param webView
     * @param imgTagId
     * @param url
     */
    public void loadImage(final WebView webView, final String imgTagId, final String url) {
        // Calls the page's setLocalImgSrc with the tag id and the string saveImageDrawable
        // returns.
        if (url == null || url.equals("")) {
            return;
        }
        Drawable drawable = getDrawable(url, new ImageCallback() {
            @Override
            public void imageLoadOver(Drawable drawable, String imageUrl) {
                if (drawable != null) {
                    String path = saveImageDrawable(drawable, url);
                    String jspath = "javascript:setLocalImgSrc('" + imgTagId + "','" + path + "')";
                    webView.loadUrl(jspath);
                }
            }
        }, true, null);
        if (drawable != null) {
            String path = saveImageDrawable(drawable, url);
            String jspath = "javascript:setLocalImgSrc('" + imgTagId + "','" + path + "')";
            webView.loadUrl(jspath);
        }
    }

    public interface ImageCallback {
        public void imageLoadOver(Drawable drawable, String imageUrl);
    }

    class ImagePath {
        String path;
    }

    /**
     * Runs as a task on threadPool, and its name serves as the URL key for getRecordedThread.
     * handlerList is copy-on-write, so getDrawable can add handlers while run iterates them.
     */
    class LoadImageThread extends Thread {
        public String murl;
        public List<Handler> handlerList;

        public LoadImageThread() {
            super();
        }

        public LoadImageThread(String url) {
            murl = url;
            setName(url);
            handlerList = new CopyOnWriteArrayList<Handler>();
        }

        public void addHandler(Handler handler) {
            handlerList.add(handler);
        }

        /**
         * Progress goes to every handler registered so far. After the download, a non-null
         * drawable is cached if absent. Every handler then gets what 0, even with a null drawable,
         * so waiting views learn of failure. The record entry is removed last.
         */
        @Override
        public void run() {
            Drawable drawable = loadImageForHttpUrl(murl, new URLInputStream.DownloadSizeCallback() {
                @Override
                public void onLoadSizeChanged(long curSize, long totalSize) {
                    for (Handler handler : handlerList) {
                        Message msg = handler.obtainMessage(1, curSize + "_" + totalSize);
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onLoadComplete() {
                    for (Handler handler : handlerList) {
                        Message msg = handler.obtainMessage(2);
                        handler.sendMessage(msg);
                    }
                }
            });

            // 如果因为某些因素被外部终止了当前LoadImage线程，则没有必要保存对应的drawable，
            // 同理Handler线程也没有必须要执行了
            if (!isInterrupted()) {
                if (drawable != null && !imageCache.containsKey(murl)) {
                    imageCache.put(murl, new SoftReference<Drawable>(drawable));
                }
                for (Handler handler : handlerList) {
                    Message msg = handler.obtainMessage(0, drawable);
                    handler.sendMessage(msg);
                }
            }
            removeLoadimgThread(this);
        }
    }

    /**
     * 从本地寻找图片，并且尽可能多的开启线程去执行
     */
    private class LocalDrawableLoader implements Runnable {
        Handler handler;
        String url;
        File dir;

        public LocalDrawableLoader(Handler handler, String url, File dir) {
            this.handler = handler;
            this.url = url;
            this.dir = dir;
        }

        @Override
        public void run() {
            Drawable drawable = null;
            if (imageCache.containsKey(url)) {
                drawable = imageCache.get(url).get();
                if (drawable == null) {
                    imageCache.remove(url);
                }
            }
            if (drawable == null) {
                drawable = localCacheManager.getImageDrawable(dir, getPicNameFromUrl(url));
            }
            if (drawable != null) {
                if (!imageCache.containsKey(url)) {
                    imageCache.put(url, new SoftReference<Drawable>(drawable));
                }
                // 应该拆分为两个阶段，这样子有利于应对Listview中item多次请求同一个图片，
                // 避免了Listview中因为部分item没有刷新，引起本地磁盘每次重复加载。
                Message msg = handler.obtainMessage(0, drawable);
                handler.sendMessage(msg);
            }

        }

        /**
         * getDrawable passes localLoadThreadPool, a fixed pool of four threads.
         */
        public void execute(ExecutorService executor) {
            executor.execute(this);
        }

    }

}
