// Stand-in for the page runtime (not served): result of an image load.
package io.dcloud.feature.uniapp.utils.bitmap;

public interface BitmapLoadCallback<T> {
    void onSuccess(String imageUrl, T t);

    void onFailure(String imageUrl, Throwable throwable);
}
