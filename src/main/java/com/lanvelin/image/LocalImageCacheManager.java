/*
 * Manages an on-disk image cache in the app's folder on external storage. It writes Drawables and
 * Bitmaps as PNG files and decodes them back, downsampling large images. A single shared instance
 * holds the cache root, the Context used for Resources, and a worker pool. preSaveImageDrawable
 * queues SaveTask jobs that call saveImageDrawable, which guards each file name with its own lock
 * object from fileLockMap. Saving a name that already exists only refreshes its last-modified
 * time, and deleteExpiredFiles uses that time to remove top-level entries on a separate thread
 * before signalling a Handler.
 */
package com.lanvelin.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述：收集了一些对于image cache的操作封装
 */
public class LocalImageCacheManager {
    /**
     * Files whose length / 1024 is below 500 are decoded at full size by getImageDrawable; larger
     * files are downsampled.
     */
    private static final int MAX_SIZE = 500;// 图片的大小限制，在500kb以内
    /**
     * Target box of 500 wide by 1000 high, used as divisors for the sample ratio in
     * getImageDrawable's large-file path.
     */
    private static final float MAX_WIDTH = 500;
    private static final float MAX_HEIGHT = 1000;
    /**
     * Upper bound passed to the executor; because its task queue is unbounded, the pool never
     * grows past its single core thread, so save tasks run one at a time in submission order.
     */
    private static final int IO_MAX_POOLSIZE = 4;// 图片的IO，读写线程池的最大大小

    /**
     * Maximum heap the VM allows, in whole megabytes; a 256 MB heap gives 256, which is above
     * LIMIT_LOWMEMERY and selects the 1800-pixel limits.
     */
    private final static int MAX_MEMERY_INMB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);

    /**
     * Heaps of 64 MB or less count as low memory and use the 1200-pixel limits.
     */
    private final static int LIMIT_LOWMEMERY = 64;

    private final static float LIMITBITMAP_MAXWIDTH_LOWMEMERY = 1200;

    private final static float LIMITBITMAP_MAXHEIGHT_LOWMEMERY = 1200;

    private final static float LIMITBITMAP_MAXWIDTH_NORMEMERY = 1800;

    private final static float LIMITBITMAP_MAXHEIGHT_NORMEMERY = 1800;

    public static final long CACHE_EXPIREDTIME_0 = 0;// 要删除的缓存的时效时间（0）

    /**
     * 3 * 24 * 3600 * 1000 = 259,200,000 milliseconds, which still fits in an int before widening
     * to long.
     */
    public static final long CACHE_EXPIREDTIME_3DAYS = 3 * 24 * 3600 * 1000;// 要删除的缓存的时效时间（三天）

    /**
     * Message "what" sent to the Handler given to deleteExpiredFiles once its scan finishes.
     */
    public static final int WHAT_CACHECLEARED = -1;

    private static LocalImageCacheManager manager;

    /**
     * Holds one lock object per file name, so saves of different names proceed independently while
     * two saves of the same name run one after the other; entries are added under the instance
     * monitor.
     */
    Map<String, Object> fileLockMap = new HashMap<String, Object>();

    /**
     * Lazily creates the single instance; only the Context from the first call is kept, and later
     * arguments are ignored.
     */
    public static synchronized LocalImageCacheManager getInstance(
            Context context) {
        if (manager == null) {
            manager = new LocalImageCacheManager(context);
        }
        return manager;
    }

    private LocalImageCacheManager(Context context) {
        this.context = context;

        // The cache root is <external storage>/<package name>/imagecache. The .nomedia marker goes
        // in the package-name folder, both are created only when imagecache does not yet exist,
        // and errors creating the marker are ignored.
        File appFileDir = new File(Environment.getExternalStorageDirectory(),
                context.getPackageName());

        imageCacheFileDir = new File(appFileDir, "imagecache");

        if (!imageCacheFileDir.exists()) {
            imageCacheFileDir.mkdirs();

            File nomedia = new File(appFileDir, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }

        // Queue and pool are built once here; the core thread starts on the first task, and the
        // 20-second keep-alive applies only to threads beyond the core one.
        fileIOTaskQueue = new LinkedBlockingQueue<Runnable>();

        fileIOthreadPool = new ThreadPoolExecutor(1, IO_MAX_POOLSIZE, 20,
                TimeUnit.SECONDS, fileIOTaskQueue);
    }

    /**
     * Returns the upload-img-cache folder inside the cache root, creating it with a single mkdir
     * and a .nomedia marker inside it on first use.
     */
    public File getUploadCacheDir() {
        File uploadImageCacheDir = new File(getRootFile(), "upload-img-cache");
        if (!uploadImageCacheDir.exists()) {
            uploadImageCacheDir.mkdir();

            File nomedia = new File(uploadImageCacheDir, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
        return uploadImageCacheDir;
    }

    /**
     * 保存图片的drawable
     */
    private String saveImageDrawable(Drawable drawable, String name) {
        // Creating the per-name lock under the instance monitor ensures that concurrent callers
        // for the same name get the same object before they lock on it.
        synchronized (this) {
            if (!fileLockMap.containsKey(name)) {
                Object obj = new Object();
                fileLockMap.put(name, obj);
            }
        }

        // Holding the name's lock makes the exists check, write and rename one step for that name,
        // so a later task for the same name sees the finished or temp file and returns early.
        synchronized (fileLockMap.get(name)) {
            try {
                File imageFileTemp = null;
                File imageFile = null;
                FileOutputStream fos = null;
                try {
                    imageFileTemp = new File(getRootFile(), name + ".temp");
                    imageFile = new File(getRootFile(), name);
                    // A temp file that is present also counts as saved; an existing final file
                    // gets its last-modified time set to now so deleteExpiredFiles treats it as
                    // recently used.
                    if (imageFile.exists() || imageFileTemp.exists()) {
                        if (imageFile.exists()) {
                            imageFile.setLastModified(System.currentTimeMillis());
                        }
                        return getFileUri(imageFile);
                    }

                    imageFileTemp.createNewFile();

                    // Bytes go to name.temp first and are renamed afterwards, so the final name
                    // appears only once all bytes are written.
                    fos = new FileOutputStream(imageFileTemp);

                    // bitmapOutputStream casts to BitmapDrawable, so any other Drawable type
                    // throws ClassCastException, which the outer catch turns into a null result.
                    byte[] fileData = bitmapOutputStream(drawable);
                    fos.write(fileData);

                    imageFileTemp.renameTo(imageFile);

                    return getFileUri(imageFile);

                } catch (IOException e) {
                    // On an I/O failure both the partial temp file and any final file are removed
                    // before falling through to return the final path's URI.
                    if (imageFileTemp != null && imageFileTemp.exists()) {
                        imageFileTemp.delete();
                    }
                    if (imageFile != null && imageFile.exists()) {
                        imageFile.delete();
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                    }
                }
                return getFileUri(imageFile);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public String getFileUri(File file) {
        String uri = "file://" + file.getAbsolutePath();
        return uri;
    }

    /**
     * 保存图片的bitmap
     */
    public File saveImageBitmap(Bitmap bitmap, String path, String name) {
        File imageFile = null;
        File baseFile = new File(path);

        // Creates the target folder with a .nomedia marker on first use, then writes PNG only when
        // the file is absent; an existing file keeps its contents and only gets a new
        // last-modified time.
        if (!baseFile.exists()) {
            baseFile.mkdirs();

            File nomedia = new File(baseFile, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }

        imageFile = new File(baseFile, name);
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imageFile);
                boolean rs = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                if (rs) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                // The file is deleted here, but the File object is still returned, so callers need
                // exists() to tell success from failure.
                if (imageFile != null && imageFile.exists()) {
                    imageFile.delete();
                }
            }
        } else {
            imageFile.setLastModified(System.currentTimeMillis());
        }
        return imageFile;
    }

    /**
     * 获得文件的二进制数据
     */
    private byte[] bitmapOutputStream(Drawable drawable) {
        // Returns null for a null Drawable; otherwise the bitmap is PNG-encoded into memory, where
        // the quality argument of 100 has no effect on lossless PNG.
        if (drawable == null) {
            return null;
        } else {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bitmap = bd.getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] buffer = outputStream.toByteArray();
            return buffer;
        }
    }

    /**
     * 获取图片的drawable
     */
    public Drawable getImageDrawable(File path, String name) {
        File image = new File(path, name);
        try {
            Bitmap bmp = null;
            // Example: an 800 KB 1500x3000 file gives max(3.0, 3.0) = 3, so inSampleSize is 3; a
            // large 600x800 file gives max(1.2, 0.8) = 1.2, which is raised to the floor of 2.
            if (image.length() / 1024 < MAX_SIZE) {
                bmp = BitmapFactory.decodeFile(image.getAbsolutePath());
            } else {
                float zoomRatio = 0;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass with inJustDecodeBounds reads only the dimensions, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.getAbsolutePath(), options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                zoomRatio = Math.max(imageWidth / MAX_WIDTH, imageHeight
                        / MAX_HEIGHT);
                if (zoomRatio < 2f) {
                    zoomRatio = 2f;
                } else {
                    zoomRatio = (float) Math.ceil(zoomRatio);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = (int) zoomRatio;
                bmp = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
            }
            // A failed decode still yields a BitmapDrawable, wrapping null; null is returned only
            // when an exception is thrown.
            return new BitmapDrawable(context.getResources(), bmp);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获得保存图片的bitmap
     */
    public Bitmap getImageBitmap(String path, String name) {
        // Decodes at full resolution with no downsampling; a null path or name, or any exception
        // such as a missing file, yields null.
        if (path == null || name == null) {
            return null;
        }
        try {
            File file = new File(path, name);

            InputStream isImg = new FileInputStream(file);
            Bitmap img = BitmapFactory.decodeStream(isImg);

            return img;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 从根目录获取图片
     */
    public Bitmap getCommonImageBitmap(String name) {
        try {
            // Same as getImageBitmap, but the name is resolved against the cache root.
            if (imageCacheFileDir == null || name == null) {
                return null;
            }

            File file = new File(imageCacheFileDir, name);

            InputStream isImg = new FileInputStream(file);
            Bitmap img = BitmapFactory.decodeStream(isImg);

            return img;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Receives the decoded Bitmap on the main thread, or null if loading failed.
     */
    public interface OnLoadOverListener {
        public void onLoadOver(Bitmap bitmap);

    }

    public interface OnLoadCancelListener {
        public void onLoadCancel();
    }

    /**
     * 异步从本地加载bitmap
     */
    public AsyncTask<String, Void, Bitmap> asyncLoadLocalBitmap(String name,
                                                                final OnLoadOverListener onLoadOver,
                                                                final OnLoadCancelListener onCancel) {
        // name reaches doInBackground as params[0] and is resolved inside the cache root by
        // getCommonImageBitmap.
        AsyncTask<String, Void, Bitmap> asyncLoadTask = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bmp = null;
                if (params != null && params.length > 0) {
                    String filePath = params[0];
                    bmp = getCommonImageBitmap(filePath);
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // onLoadOver is called without a null check, so callers must pass a listener;
                // AsyncTask does not run onPostExecute after the task is cancelled.
                onLoadOver.onLoadOver(result);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (onCancel != null) {
                    onCancel.onLoadCancel();
                }
            }

        };

        // Runs on AsyncTask's default executor; the returned task lets the caller cancel the load.
        asyncLoadTask.execute(name);

        return asyncLoadTask;
    }

    /**
     * 获取根目录
     */
    public File getRootFile() {
        return imageCacheFileDir;
    }

    /**
     * 获取缩略图的目录
     */
    public File getThumbFile() {
        // Path of the thumb folder inside the cache root; the folder is not created here.
        return new File(getRootFile(), "thumb");
    }

    public void listCachedPic(File dir) {
        // Walks depth-first into each subdirectory of dir.
        File[] files = dir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                listCachedPic(file);
            }
        }
    }

    /**
     * 删除过期的缓存，以最后修改时间为基准值
     */
    public void deleteExpiredFiles(final long expriedtime, final Handler handler) {
        // Only direct children of the cache root are checked, and File.delete removes a directory
        // only when it is empty. With CACHE_EXPIREDTIME_0, every entry last modified before the
        // current millisecond is removed.
        Thread deleteThread = new Thread() {

            @Override
            public void run() {
                File cacheDir = getRootFile();
                File[] fileList = cacheDir.listFiles();
                if (fileList != null) {
                    for (File file : fileList) {
                        if (System.currentTimeMillis() - file.lastModified() > expriedtime) {
                            file.delete();
                        }
                    }
                }
                // The Handler is notified with WHAT_CACHECLEARED after the scan, even when the
                // root listing was null.
                if (handler != null) {
                    handler.sendEmptyMessage(WHAT_CACHECLEARED);
                }
            }
        };
        deleteThread.start();
    }

    /**
     * Work queue for fileIOthreadPool, created in the constructor.
     */
    private BlockingQueue<Runnable> fileIOTaskQueue;

    private ThreadPoolExecutor fileIOthreadPool;

    /**
     * Context from the first getInstance call, used for Resources when wrapping decoded bitmaps.
     */
    Context context;

    public void preSaveImageDrawable(Drawable drawable, String name, Handler.Callback callback) {
        // With no active worker no save is in progress, so the per-name lock map is emptied to
        // keep it from growing before the new task is queued.
        if (fileIOthreadPool.getActiveCount() == 0) {
            fileLockMap.clear();
        }
        fileIOthreadPool.execute(new SaveTask(drawable, name, callback));
    }

    private class SaveTask implements Runnable {

        Drawable drawable;

        String name;

        Handler.Callback callback;

        public SaveTask(Drawable drawable, String name, Handler.Callback callback) {
            super();
            this.drawable = drawable;
            this.name = name;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Skips all work for a null drawable or an empty name.
            if (drawable != null && !TextUtils.isEmpty(name)) {
                saveImageDrawable(drawable, name);
                if(callback!=null){
                }
            }
        }

    }

    public boolean isFileExist(String name, long totalLength) {
        // True only when the cached file is strictly longer than totalLength; a totalLength of 0
        // means the file exists and is non-empty.
        if (imageCacheFileDir == null || name == null) {
            return false;
        }

        File file = new File(imageCacheFileDir, name);
        if (file.exists() && file.length() > totalLength) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFileExist(File imageCacheDir, String name) {

        // Checks presence in any given folder, with no size check.
        File file = new File(imageCacheDir, name);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public Bitmap getScaledBitmapFromFile(File imgfile) {

        Bitmap bitmap = null;
        // Limits depend on aspect ratio and heap size. On normal memory, 3600x2400 has a ratio of
        // 1.5, limits of 1800x1800 and max(2.0, 1.33) = 2. A panorama of 5000x400 has a ratio of
        // 12.5, limits of 3600x900 and max(1.39, 0.44), which rounds up to 2.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgfile.getAbsolutePath(), opts);
        int bgWidth = opts.outWidth;
        int bgHeight = opts.outHeight;
        float bgwidthprohei = (float) bgWidth
                / (float) bgHeight;
        int sampleSize = 1;
        float bgmaxwidth = getLimitBitmapMaxWidth(bgwidthprohei);
        float bgmaxheight = getLimitBitmapMaxHeight(bgwidthprohei);
        float samplesize = Math.max(bgWidth / bgmaxwidth, bgHeight
                / bgmaxheight);
        // Rounding up keeps the decoded size within the limits, and images already inside them get
        // 1.
        sampleSize = (int) Math.ceil(samplesize);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        bitmap = BitmapFactory
                .decodeFile(imgfile.getAbsolutePath(), opts);

        return bitmap;
    }

    /**
     * 根据宽高比获取图片尺寸的最大宽度
     */
    private float getLimitBitmapMaxWidth(float widProhei) {
        float maxwidth = 0;
        // Very tall images (ratio at most 0.1) get half the base width and very wide ones (ratio
        // at least 10) get twice it; a NaN ratio, as from 0x0 bounds, matches no branch and
        // returns 0.
        if (widProhei > 0.1f && widProhei < 10f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxwidth = LIMITBITMAP_MAXWIDTH_NORMEMERY;
            } else {
                maxwidth = LIMITBITMAP_MAXWIDTH_LOWMEMERY;
            }
        } else if (widProhei <= 0.1f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxwidth = LIMITBITMAP_MAXWIDTH_NORMEMERY / 2f;
            } else {
                maxwidth = LIMITBITMAP_MAXWIDTH_LOWMEMERY / 2f;
            }

        } else if (widProhei >= 10f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxwidth = LIMITBITMAP_MAXWIDTH_NORMEMERY * 2f;
            } else {
                maxwidth = LIMITBITMAP_MAXWIDTH_LOWMEMERY * 2f;
            }

        }

        return maxwidth;
    }

    /**
     * 根据宽高比获取图片尺寸的最大高度
     */
    private float getLimitBitmapMaxHeight(float widProhei) {
        float maxHeight = 0;
        // Mirrors the width rule, with twice the base height for tall images and half for wide
        // ones, so the allowed area stays the same.
        if (widProhei > 0.1f && widProhei < 10f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxHeight = LIMITBITMAP_MAXHEIGHT_NORMEMERY;
            } else {
                maxHeight = LIMITBITMAP_MAXHEIGHT_LOWMEMERY;
            }
        } else if (widProhei <= 0.1f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxHeight = LIMITBITMAP_MAXHEIGHT_NORMEMERY * 2f;
            } else {
                maxHeight = LIMITBITMAP_MAXHEIGHT_LOWMEMERY * 2f;
            }

        } else if (widProhei >= 10f) {
            if (MAX_MEMERY_INMB > LIMIT_LOWMEMERY) {
                maxHeight = LIMITBITMAP_MAXHEIGHT_NORMEMERY / 2f;
            } else {
                maxHeight = LIMITBITMAP_MAXHEIGHT_LOWMEMERY / 2f;
            }

        }

        return maxHeight;
    }

    /**
     * Cache root, set once in the constructor and returned by getRootFile.
     */
    private File imageCacheFileDir;
}
