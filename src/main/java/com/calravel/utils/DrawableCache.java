/*
 * Fetches bitmaps by URL through three layers: a weak in-memory map, a private file on disk, then
 * the network. fetchDrawble answers a memory hit at once on the calling thread; otherwise
 * DownloadImageTask reads the disk file or downloads, then hands the bitmap, or null on failure,
 * to the handler in onPostExecute. Only network downloads are written to disk and put in the
 * memory map; a disk hit is returned without being added to the map. The class monitor guards
 * access to the shared map.
 */
package com.calravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.Closeables;
import com.calravel.App;
import com.calravel.common.ktx.javax.crypto.EncryptionUtils;
import com.calravel.commons.connection.http.Httpx;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public class DrawableCache {

	public static final String TAG = "DrawableCache";

	public interface DrawableHandler {
		public void handle(Bitmap result);
	}

    /**
     * Created lazily on the first fetchDrawble call, which has to come before any task runs, since
     * the task writes to it. Weak keys let entries go once their URL strings are no longer
     * strongly referenced.
     */
    private static WeakHashMap<String, Bitmap> bitmapCacheMap;

	private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private DrawableHandler handler;

		public DownloadImageTask(DrawableHandler handler) {
			this.handler = handler;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			InputStream is = null;
            String url = urls[0];

			try {
                // The disk copy is tried before the network, so a URL saved once is not downloaded
                // again.
                bitmap = loadBitmapFromDisk(url);

                if (bitmap == null) {
                    is = Httpx.getInputStream(url);
                    bitmap = BitmapFactory.decodeStream(is);

                    // A stream that does not decode gives null, and then nothing is saved or
                    // cached.
                    if (bitmap != null) {
                        saveBitmapToDisk(bitmap, url);
                        synchronized (DrawableCache.class) {
                            bitmapCacheMap.put(url, bitmap);
                        }
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, String.format("Failed to download %s", url), e);
			} finally {
				Closeables.closeQuietly(is);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (handler != null) {
				handler.handle(result);
			}
		}
	}

	public static void fetchDrawble(String url, DrawableHandler handler) {
        if (bitmapCacheMap == null) {
            bitmapCacheMap = new WeakHashMap<String, Bitmap>();
        }

		boolean hit;
		Bitmap cached;
		synchronized (DrawableCache.class) {
			// The check and the read share one lock so that the pair matches for this call.
			hit = bitmapCacheMap.containsKey(url);
			cached = hit ? bitmapCacheMap.get(url) : null;
		}
		if (hit) {
			if (handler != null) {
				handler.handle(cached);
			}
		} else {
			// The thread pool executor lets several downloads run in parallel, not one after
			// another.
			new DownloadImageTask(handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

    private static Bitmap loadBitmapFromDisk(String url) {
        Bitmap bitmap = null;
        InputStream is = null;

        // The file name is EncryptionUtils.md5 of the URL, the same name saveBitmapToDisk writes,
        // so that any URL maps to a valid file name.
        try {
            is = App.ctx().openFileInput(EncryptionUtils.md5(url));
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Can't load image from disk");
            e.printStackTrace();
        }

        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is);

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private static void saveBitmapToDisk(Bitmap bitmap, String url) {
        FileOutputStream out = null;

        try {
            out = App.ctx().openFileOutput(EncryptionUtils.md5(url), Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Can't save image to disk");
            e.printStackTrace();
        }


        try {
            // The true flag swallows any IOException from close, and a null stream is accepted.
            Closeables.close(out, true);
        } catch (IOException e) {
            // never happens!
        }
    }
}
