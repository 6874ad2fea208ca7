/*
 * Adapter over seven fixed slide images. It reports an item count of Integer.MAX_VALUE and maps
 * each position back into the image list by remainder, so a scrolling view keeps cycling through
 * the pictures.
 */
package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.solsarel.svagautomobil.R;

public class ImageAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	private Context mContext;

	private Integer[] mImageIds = { R.drawable.alias_slidepic_1,
			R.drawable.alias_slidepic_2, R.drawable.alias_slidepic_3,
			R.drawable.alias_slidepic_4, R.drawable.alias_slidepic_5,
			R.drawable.alias_slidepic_6, R.drawable.alias_slidepic_7

	};

	public ImageAdapter(Context c) {
		mContext = c;
		// Reads the gallery item background from the theme into mGalleryItemBackground, then
		// recycles the TypedArray.
		TypedArray attr = c.obtainStyledAttributes(R.styleable.GalleryTheme);
		mGalleryItemBackground = attr.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
		attr.recycle();
	}

	public int getCount() {
		// Return an arbitrarily high value
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Wrap around the image list
		return position >= mImageIds.length ? position % mImageIds.length
				: position;
	}

	public long getItemId(int position) {
		// Wrap around the image list
		return position >= mImageIds.length ? position % mImageIds.length
				: position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i = new ImageView(mContext);
		// With seven images, position 9 maps to 9 % 7 = 2, the third image.
		position = position >= mImageIds.length ? position % mImageIds.length
				: position;
		i.setImageResource(mImageIds[position]);
		return i;
	}
}
