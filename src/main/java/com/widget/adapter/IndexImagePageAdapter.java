/*
 * Banner adapter that reports a practically endless page count and maps each page to a banner by
 * modulo. It creates a fresh ImageView for each page and removes it when the pager destroys that
 * page. The list is kept as given, not copied, and must not be empty when a page is created, since
 * the modulo would then divide by zero.
 */
package com.widget.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolix.cache.ImageLoader;

/**
 * Endless banner: page n shows picture n % size, so BannerView can keep moving to the next page.
 */
public class IndexImagePageAdapter extends PagerAdapter {
	private Context context;
	private List<AdsImage> datas;
	private ImageLoader imageLoader;

	public IndexImagePageAdapter(Context context, List<AdsImage> datas) {
		this.context = context;
		this.datas = datas;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages make the banner effectively endless.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so comparing identity is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// With 3 banners, position 7 shows banner 1.
		imageLoader.DisplayImage(datas.get(position % datas.size()).getImageUrl(), view, false);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view keeps pages far from the current one out of the container.
		container.removeView((View) object);
	}
}
