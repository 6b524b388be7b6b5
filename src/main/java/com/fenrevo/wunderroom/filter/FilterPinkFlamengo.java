/*
 * Builds a GPUImage chain of a slight brightness lift, a small saturation boost, a four-value
 * colour filter, and three tone curves from alisa_02_01.acv to alisa_02_03.acv. Any exception
 * while building, not only IOException, is rethrown as a RuntimeException.
 */
package com.fenrevo.wunderroom.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class FilterPinkFlamengo extends ImageFilter {
	private final String FILTER_NAME_FORMAT = "filter/alisa_02_%02d.acv";
	private final int NUM_FILTER = 3;
	private final float SATURATION = 1.04f;
	private final float BRIGHTNESS = 0.003f;
	/**
	 * Four values passed unchanged to GPUImageColorFilter, a class from this package.
	 */
	private final float[] COLOR_FILTER = {
			0.22f,
			0.12164707f,
			0.16305883f,
			0.22f };

	@Override
	public List<GPUImageFilter> createFilters(Context context, Bitmap thumbnail) {
		try {
			ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
			
			filters.add(new GPUImageBrightnessFilter(BRIGHTNESS));
			filters.add(new GPUImageSaturationFilter(SATURATION));
			filters.add(new GPUImageColorFilter(COLOR_FILTER));
			createToneCurveFilters(context, FILTER_NAME_FORMAT, NUM_FILTER, filters);

			return filters;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
