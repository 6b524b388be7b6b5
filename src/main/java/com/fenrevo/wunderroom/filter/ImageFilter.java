/*
 * Base for filter presets. Each subclass returns its GPUImage filter list from createFilters and
 * can append tone-curve filters read from asset files through createToneCurveFilters.
 */
package com.fenrevo.wunderroom.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

public abstract class ImageFilter {
	protected static final String COMMON_TONECURVE = "filter/common.acv";

	public abstract List<GPUImageFilter> createFilters(Context context, Bitmap thumbnail);

	private InputStream openAssets(Context context, String filename) throws IOException {
		AssetManager assets = context.getAssets();
		return assets.open(filename);
	}
	
	/**
	 * Appends num tone-curve filters to filters and returns that same list. Indices are 1-based,
	 * so a nameFormat of filter/x_%02d.acv with num 2 opens filter/x_01.acv and filter/x_02.acv,
	 * while num 0 adds nothing. A missing asset throws IOException from AssetManager.open.
	 */
	protected ArrayList<GPUImageFilter> createToneCurveFilters(Context context, String nameFormat, int num, ArrayList<GPUImageFilter> filters) throws IOException {
		for (int i = 0; i < num; i++) {
			GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
			InputStream input = openAssets(context, String.format(nameFormat, i + 1));
			filter.setFromCurveFileInputStream(input);
			filters.add(filter);
		}

		return filters;
	}
}
