/*
 * Stand-in for GPUImage 1.x (not served by any registry). GPUImage renders on the GPU, which this
 * host lacks, so this stand-in renders nothing: it only holds what the app configures.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {

    public interface ResponseListener<T> {
        void response(T item);
    }

    /**
     * Answers each filter with a copy of the source bitmap.
     */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters, ResponseListener<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) {
            listener.response(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        }
    }
}
