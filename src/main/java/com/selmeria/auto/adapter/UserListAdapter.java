/*
 * Shows a list of strings with one text row per entry, using the position as the row id.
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

public class UserListAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	
	public UserListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is and only its text is replaced below, so any other
		// state it carries stays unchanged.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_item, null);
		}
		TextView text = convertView.findViewById(R.id.textView);
		text.setText(items.get(position));
		return convertView;
	}
}
