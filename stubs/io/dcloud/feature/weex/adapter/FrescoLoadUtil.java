// Stand-in for the page runtime's image loader (not served): loads a local image file with BitmapFactory and answers on a later turn of the main looper.
package io.dcloud.feature.weex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import io.dcloud.feature.uniapp.utils.bitmap.BitmapLoadCallback;

import java.io.FileNotFoundException;

public class FrescoLoadUtil {
    private static final FrescoLoadUtil INSTANCE = new FrescoLoadUtil();

    public static FrescoLoadUtil getInstance() {
        return INSTANCE;
    }

    public void loadImageBitmap(Context context, String uri, int width, int height, BitmapLoadCallback<Bitmap> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                callback.onFailure(uri, new FileNotFoundException("cannot decode " + uri));
                return;
            }
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            callback.onSuccess(uri, bitmap);
        });
    }
}
