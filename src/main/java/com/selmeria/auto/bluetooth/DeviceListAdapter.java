/*
 * Shows a list of BleDevice entries in an Android list view, one row per device, with the device's
 * getName() text in each row.
 */
package com.selmeria.auto.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.clj.fastble.data.BleDevice;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {



private List<BleDevice> items;
private Context context;
public DeviceListAdapter(Context context, List<BleDevice> items) {
this.context = context;
// Keeps the caller's list itself, so later changes to it appear after notifyDataSetChanged().
this.items = items;
}

@Override
public int getCount() {
return items.size();
}

@Override
public Object getItem(int i) {

return items.get(i);
}

@Override
public long getItemId(int i) {

// The position doubles as the row id.
return i;
}

@Override
public View getView(int i, View view, ViewGroup viewGroup) {
// A new row is inflated on every call and the recycled view is ignored.
view = LayoutInflater.from(context).inflate(R.layout.blutooth_dialog_item,null);
TextView textView = view.findViewById(R.id.textView1);
textView.setText(items.get(i).getName());
return view;
}
}
