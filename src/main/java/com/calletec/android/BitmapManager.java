/*
 * Loads remote images into ImageViews using an in-memory cache, a 12-thread download pool and a
 * Handler that applies results. loadBitmap records which key each view now wants. It then shows a
 * cached bitmap at once, or shows the placeholder and queues a job. The job downloads and scales
 * the image on a pool thread, caches it under the same key and posts it to the Handler. The
 * Handler applies it only if the view still wants that key. cache and keySet are both guarded by
 * locking cache, and keySet keeps insertion order so eviction removes the oldest entry.
 */
package com.calletec.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager {
    INSTANCE;
    private static final int HANDLERS = 12;
    /**
     * Keyed by url + width + rescale; height is not part of the key.
     */
    private final Map<String, Bitmap> cache = new HashMap<>();
    /**
     * Weak keys let views be collected without explicit removal; each value is the key the view
     * last requested.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<>());
    private ArrayList<String> keySet = new ArrayList<>();
    private final int max_size = 60;
    /**
     * Fixed pool of 12 threads; queueJob makes a new one if ShutDown has run.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(12);

    public void clearCache() {
        synchronized (this.cache) {
            this.keySet.clear();
            this.cache.clear();
        }
        // Outside the lock, since this map is synchronized on its own.
        this.imageViews.clear();
    }

    public void ShutDown() {
        this.pool.shutdown();
    }

    public Bitmap getBitmapFromCache(String key) {
        synchronized (this.cache) {
            if (this.cache.containsKey(key)) {
                return this.cache.get(key);
            }
        }
        return null;
    }

    public void queueJob(final String url, final ImageView imageView, final int width, final int height, final boolean rescale, final Bitmap placeholder) {
        // The no-argument Handler binds to the calling thread's Looper, so queueJob must run on a
        // thread with a Looper, normally the UI thread, and the bitmap is set there.
        final Handler handler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message message) {
                String currentKey = (String) BitmapManager.this.imageViews.get(imageView);
                Bitmap downloaded = (Bitmap) message.obj;
                // the view may have been rebound to another image meanwhile
                if (currentKey == null || !currentKey.equals(url + width + rescale)) {
                    return;
                }
                if (downloaded != null) {
                    imageView.setImageBitmap(downloaded);
                } else {
                    // A failed download (null) falls back to the placeholder.
                    imageView.setImageBitmap(placeholder);
                }
            }
        };
        if (this.pool.isShutdown()) {
            this.pool = Executors.newFixedThreadPool(12);
        }
        this.pool.submit(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Skips the download when the thread's interrupt flag is set; the handler then
                // gets no message.
                if (Thread.interrupted()) {
                    return;
                }
                Bitmap downloaded = BitmapManager.this.downloadBitmap(url, width, height, rescale);
                Message message = Message.obtain();
                message.obj = downloaded;
                handler.sendMessage(message);
            }
        });
    }

    public void loadBitmap(String url, ImageView imageView, int width, int height, boolean rescale, Bitmap placeholder) {
        try {
            String key = url + width + rescale;
            // Recorded before the lookup, so that when an earlier job for this view finishes, the
            // handler ignores it.
            this.imageViews.put(imageView, key);
            synchronized (this.cache) {
                // Evicts at most one entry per call, the oldest in keySet, e.g. 61 entries drop to
                // 60.
                if (this.cache.size() > 60) {
                    this.cache.remove(this.keySet.get(0));
                    this.keySet.remove(0);
                }
            }
            Bitmap bitmapFromCache = getBitmapFromCache(key);
            if (bitmapFromCache != null) {
                imageView.setImageBitmap(bitmapFromCache);
            } else {
                imageView.setImageBitmap(placeholder);
                queueJob(url, imageView, width, height, rescale, placeholder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError unused) {
            System.gc();
        }
    }

    private Bitmap downloadBitmap(String url, int width, int height, boolean rescale) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // first pass reads only the image bounds
            options.inJustDecodeBounds = true;
            // The URL is fetched twice, once for the bounds and once for the pixels.
            BitmapFactory.decodeStream((InputStream) new URL(url).getContent(), null, options);
            int targetWidth;
            // A zero side is derived from the aspect ratio. With both zero, an 800x600 source
            // becomes 320x240. With width 200 and height 0 it becomes 200x150, and with height 300
            // and width 0 it becomes 400x300.
            if (height == 0 && width == 0) {
                targetWidth = 320;
                height = (options.outHeight * 320) / options.outWidth;
            } else if (height == 0) {
                height = (options.outHeight * width) / options.outWidth;
                targetWidth = width;
            } else if (width == 0) {
                targetWidth = (options.outWidth * height) / options.outHeight;
            } else {
                targetWidth = width;
            }
            options.inSampleSize = getRoughScale(options.outWidth, options.outHeight, targetWidth, height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent(), null, options);
            // Without rescale the bitmap keeps its sampled size rather than the exact target.
            if (bitmap != null && rescale) {
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height, true);
            }
            // Uses the caller's width, never the derived targetWidth, so the key matches the one
            // loadBitmap built.
            String key = url + width + rescale;
            synchronized (this.cache) {
                // The key is added once, which keeps keySet and cache in step for eviction.
                if (!this.keySet.contains(key)) {
                    this.keySet.add(key);
                    this.cache.put(key, bitmap);
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            System.gc();
            return null;
        }
    }

    /**
     * Returns the power of two to use as inSampleSize, halving while the halved side stays above
     * the target. For 1600x1200 to 400x300, the first pass halves to 800x600 and sets scale 2. The
     * loop then stops because 800/2 is not above 400, so the result is 2.
     */
    private int getRoughScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        int scale = 1;
        while (true) {
            if (sourceWidth / 2 <= targetWidth) {
                break;
            }
            sourceWidth /= 2;
            if (sourceHeight / 2 <= targetHeight) {
                break;
            }
            sourceHeight /= 2;
            scale *= 2;
        }
        return scale;
    }

    /**
     * Decodes a packaged drawable, returning null when decoding throws or runs out of memory.
     */
    public static Bitmap decodeResource(Resources resources, int resId) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            return BitmapFactory.decodeResource(resources, resId, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return null;
    }
}
