/*
 * Builds a fixed chain of GPUImage filters in this order: saturation, hue, a levels adjustment,
 * two tone curves from alisa_03_01.acv and alisa_03_02.acv, then a black vignette. Asset read
 * failures are wrapped in a RuntimeException.
 */
package com.fenrevo.wunderroom.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class FilterLoFiB extends ImageFilter {
	private final String FILTER_NAME_FORMAT = "filter/alisa_03_%02d.acv";
	private final int NUM_FILTER = 2;
	private final float HUE = 1.0f;
	private final float SATURATION = 0.9f;
	
	private final float VIGNETTE_START = 0.3f;
	private final float VIGNETTE_END = 0.9f;
	private final float[] VIGNETTE_COLOR = { 0.0f, 0.0f, 0.0f };
	
	
	@Override
	public List<GPUImageFilter> createFilters(Context context, Bitmap thumbnail) {
		try {
			ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
			
			filters.add(new GPUImageSaturationFilter(SATURATION));
			filters.add(new GPUImageHueFilter(HUE));
			
			GPUImageLevelsFilter levelFilter = new GPUImageLevelsFilter();
			// 0x1C is 28, so minR is 28 / 255, about 0.110.
			float minR = 0x1C / 255.0f;
			float minG = 0.006156863f;
			float gammaB = 1.0f;
			levelFilter.setMin(minR, minG, gammaB);
			filters.add(levelFilter);
			
			createToneCurveFilters(context, FILTER_NAME_FORMAT, NUM_FILTER, filters);

			// The vignette is centred at (0.5, 0.5) in normalized coordinates and runs from
			// VIGNETTE_START 0.3 to VIGNETTE_END 0.9.
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), VIGNETTE_COLOR, VIGNETTE_START, VIGNETTE_END));
			
			return filters;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
