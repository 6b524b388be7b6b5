/*
 * Stand-in for GPUImage 1.x (not served by any registry). GPUImage renders on the GPU, which this
 * host lacks, so this stand-in renders nothing: it only holds what the app configures.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private final float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }
}
