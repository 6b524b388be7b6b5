/*
 * Stand-in for GPUImage 1.x (not served by any registry). GPUImage renders on the GPU, which this
 * host lacks, so this stand-in renders nothing: it only holds what the app configures.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private final List<PointF[]> curves = new ArrayList<PointF[]>();

    /**
     * Reads a Photoshop curve file (.acv): big-endian shorts, a version, the number of curves
     * (composite, red, green, blue), then for each curve its point count and (output, input)
     * pairs in 0..255. The stream is closed.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        DataInputStream in = new DataInputStream(input);
        try {
            in.readShort();
            int count = in.readShort();
            for (int i = 0; i < count; i++) {
                PointF[] points = new PointF[in.readShort()];
                for (int j = 0; j < points.length; j++) {
                    float y = in.readShort() / 255.0f;
                    float x = in.readShort() / 255.0f;
                    points[j] = new PointF(x, y);
                }
                curves.add(points);
            }
            in.close();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
