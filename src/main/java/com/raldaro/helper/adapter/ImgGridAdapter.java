/*
 * Backs a photo grid of the selected image paths followed by one "add" cell, capped at nine cells.
 * Cells below imagePaths.size() load their image through the shared ImageLoader. The trailing cell
 * shows the add picture, which is also the fallback for empty or failed loads.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 照片墙：已选图片加一个“添加”格子，最多9张
 */
public class ImgGridAdapter extends BaseAdapter {

	private static final int MAX = 9;
	private Context mContext;
	private List<String> imagePaths;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public ImgGridAdapter(Context context, List<String> imagePaths) {
		this.mContext = context;
		this.imagePaths = imagePaths;
		mImageLoader = MyApplication.getImageLoaderInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.bg_addpic)
				.showImageOnFail(R.drawable.bg_addpic)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// With 3 paths the grid has 4 cells (3 images plus add). From 9 paths on it stays at 9, so
		// the add cell disappears.
		return imagePaths.size() < MAX ? imagePaths.size() + 1 : MAX;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no backing path and returns null.
		return position < imagePaths.size() ? imagePaths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		if (position < imagePaths.size()) {
			String path = imagePaths.get(position);
			if (!path.startsWith("http") && !path.startsWith("file://") && !path.startsWith("drawable://")) {
				path = "file://" + path;
			}
			mImageLoader.displayImage(path, image, options);
		} else {
			image.setImageResource(R.drawable.bg_addpic);
		}
		return convertView;
	}
}
