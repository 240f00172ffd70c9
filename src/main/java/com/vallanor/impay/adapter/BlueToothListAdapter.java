/*
 * Adapts maps produced by a Bluetooth scan into list rows, using the shared CommonAdapter row
 * machinery.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.shangshuapay.R;

import java.util.List;
import java.util.Map;

/**
 * The Bluetooth readers found by a scan: each row shows its ICON (a drawable id) and TITLE.
 */
public class BlueToothListAdapter extends CommonAdapter<Map<String, ?>> {
	/**
	 * Map key whose value must be a String.
	 */
	public static final String TITLE = "TITLE";
	/**
	 * Map key whose value must be an Integer drawable id.
	 */
	public static final String ICON = "ICON";

	public BlueToothListAdapter(Context context, List<Map<String, ?>> data) {
		super(context, R.layout.item_bluetooth_device, data);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, ?> device) {
		// A missing ICON entry makes the Integer unboxing throw, so every device map needs both
		// keys.
		View row = holder.getConvertView();
		((ImageView) row.findViewById(R.id.iv_device_icon)).setImageResource((Integer) device.get(ICON));
		((TextView) row.findViewById(R.id.tv_device_title)).setText((String) device.get(TITLE));
	}
}
