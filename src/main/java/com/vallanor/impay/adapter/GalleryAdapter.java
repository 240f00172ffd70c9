/*
 * Draws a strip of images loaded from file paths, each rounded at the corners, or a default
 * picture when loading fails. setSelectItem records which position is highlighted and asks for a
 * redraw; getView then sizes that one image 30 pixels larger than the rest, choosing both sizes
 * from the screen density.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.utils.ToolsUtil;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private String[] numberList;	
	/**
	 * Starts at 0, so the first image is drawn enlarged until another position is selected.
	 */
	private int selectItem;

	public GalleryAdapter(Context context, String[] numberList) {
		super();
		this.context = context;
		this.numberList = numberList;
	}
	@Override
	public int getCount() {
		return numberList.length;
	}
	@Override
	public Object getItem(int arg0) {
		return numberList[arg0];
	}
	@Override
	public long getItemId(int arg0) {
		// Ids come from the path's hash, so two equal paths share an id.
		return numberList[arg0].hashCode();
	}
	public void setSelectItem(int selectItem) {
		// Skipping unchanged values avoids redrawing every item when the same selection is
		// repeated.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ImageView iv = new ImageView(context);
		if (numberList.length == 0) {
			iv.setImageResource(R.drawable.user_default_pic);
		} else {
			Bitmap bp = ToolsUtil
					.getBitmapByPath(numberList[position]);

			if (bp == null) {

				iv.setImageResource(R.drawable.user_default_pic);
			}else {
				iv.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			}

			DisplayMetrics metrix = context.getResources().getDisplayMetrics();

			Gallery.LayoutParams param;
			// Example: density 2.0 falls in the range between 1.5 and 3, so the selected image is
			// 160 by 160 and the others are 130 by 130.
			if (selectItem == position) {

				if (metrix.density >= 3) {
					param = new Gallery.LayoutParams(220, 220);
				} else if (1 < metrix.density && metrix.density <= 1.5) {
					param = new Gallery.LayoutParams(110, 110);
				} else if (metrix.density < 3 && metrix.density > 1.5) {
					param = new Gallery.LayoutParams(160, 160);
				} else if (metrix.density <= 1) {
					param = new Gallery.LayoutParams(80, 80);
				} else {
					param = new Gallery.LayoutParams(160, 160);
				}
				
			} else {
				if (metrix.density >= 3) {
					param = new Gallery.LayoutParams(190, 190);
				} else if (1 < metrix.density && metrix.density <= 1.5) {
					param = new Gallery.LayoutParams(80, 80);
				} else if (metrix.density < 3 && metrix.density > 1.5) {
					param = new Gallery.LayoutParams(130, 130);
				} else if (metrix.density <= 1) {
					param = new Gallery.LayoutParams(50, 50);
				} else {
					param = new Gallery.LayoutParams(130, 130);
				}

			}
			iv.setLayoutParams(param);

			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return iv;
	}

}
