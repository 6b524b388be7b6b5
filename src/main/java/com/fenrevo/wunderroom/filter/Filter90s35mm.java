/*
 * Builds a filter chain made only of tone curves, loaded from the three assets alisa_01_01.acv
 * through alisa_01_03.acv. A missing or unreadable asset surfaces as an unchecked
 * RuntimeException.
 */
package com.fenrevo.wunderroom.filter;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class Filter90s35mm extends ImageFilter {
	private final String FILTER_NAME_FORMAT = "filter/alisa_01_%02d.acv";
	private final int NUM_FILTER = 3;

	@Override
	public List<GPUImageFilter> createFilters(Context context, Bitmap thumbnail) {
		try {
			ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
			createToneCurveFilters(context, FILTER_NAME_FORMAT, NUM_FILTER, filters);
			return filters;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}	
	}
}
