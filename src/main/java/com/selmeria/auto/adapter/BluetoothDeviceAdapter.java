/*
 * Backs a list of device strings with one row per entry. Each row shows only the text before the
 * first colon of its string, and the row id is simply the position.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {
	private Context context;
	private List<String> devices;
	
	public BluetoothDeviceAdapter(Context context, List<String> devices) {
		this.context = context;
		this.devices = devices;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}
	
	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the recycled convertView passed in is never
		// reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.blutooth_dialog_item, null);
		TextView text = convertView.findViewById(R.id.textView1);
		// indexOf gives -1 when the string has no colon, and substring(0, -1) then throws. For
		// example, "Phone:AA" shows "Phone".
		text.setText(devices.get(position).substring(0, devices.get(position).indexOf(":")));
		return convertView;
	}
}
