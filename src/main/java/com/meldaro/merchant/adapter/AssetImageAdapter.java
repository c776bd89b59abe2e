/*
 * Feeds a Gallery with one ImageView for each file in an assets folder. The constructor lists the
 * file names once. getView decodes the matching bitmap each time a row is shown, reusing
 * convertView when given. Items are the file names and item ids are their positions. If a file
 * fails to open or decode, the view shows no image instead of throwing.
 */
package com.meldaro.merchant.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public final class AssetImageAdapter extends BaseAdapter {
	private Context context;
	private String[] fileNames;
	private String folder;
	private AssetManager assets;
	
	private int imageWidth;
	private int imageHeight;

	/**
	 * Shows the images in the assets folder; a folder that can't be listed gives no images.
	 */
	public AssetImageAdapter(Context context, String folder, int imageWidth, int imageHeight) {
		this.context = context;
		this.assets = context.getAssets();
		this.folder = folder;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		try {
			// The listing is taken once, so files added later are not seen. It is assumed not to
			// be null, because getCount reads its length.
			this.fileNames = this.assets.list(folder);
		} catch (IOException e) {
			this.fileNames = new String[0];
		}
	}

	public final int getCount() {
		return this.fileNames.length;
	}

	public final Object getItem(int position) {
		return this.fileNames[position];
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		String fileName;
		Bitmap bm;
		InputStream is;

		if (convertView == null) {
			imageView = new ImageView(this.context);
			// The size and scale type are set only on new views; recycled views keep the ones they
			// were created with.
			imageView.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER);
		} else {
			imageView = (ImageView) convertView;
		}

		// position must be from 0 to getCount() - 1, or the array access throws.
		fileName = this.fileNames[position];
		is = null;
		try {
			is = this.assets.open(this.folder + "/" + fileName);
			bm = BitmapFactory.decodeStream(is);
			imageView.setImageBitmap(bm);
		} catch (Exception e) {
			// Clearing the bitmap stops a recycled view from still showing the previous file's
			// image.
			imageView.setImageBitmap(null);
		} finally {
			// Closing in finally frees the stream on both the success and failure paths; errors on
			// close are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}

		return imageView;
	}

}
