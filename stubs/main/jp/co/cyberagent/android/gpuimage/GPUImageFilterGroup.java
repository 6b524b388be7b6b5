/*
 * Stand-in for GPUImage 1.x (not served by any registry). GPUImage renders on the GPU, which this
 * host lacks, so this stand-in renders nothing: it only holds what the app configures.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        // Unlike GPUImage, null stays null.
        this.filters = filters;
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
