/*
 * Lists File objects as icon-plus-name rows, using a folder icon for directories and a file icon
 * otherwise. The highlighted row is fixed at construction: the row whose position equals
 * selectedIndex is drawn gray and every other row white. Changing the highlight therefore takes a
 * new adapter.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	private List<File> files;
	/**
	 * This is the position drawn gray. A value outside 0..size-1, such as -1, highlights no row.
	 */
	private int selectedIndex;
	
	public FileListAdapter(Context context, List<File> files, int selectedIndex) {
		this.context = context;
		this.files = files;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return files.size();
	}
	
	@Override
	public Object getItem(int position) {
		return files.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.savedate_item, null);
		ImageView image = convertView.findViewById(R.id.imageView13);
		ViewGroup.LayoutParams para = image.getLayoutParams();
		// The icon is a square of screenWidth / 8, e.g. 800 gives 100. It is recomputed on every bind,
		// including reused rows.
		para.height = AppState.screenWidth / 8;
		para.width = AppState.screenWidth / 8;
		image.setLayoutParams(para);
		TextView text = convertView.findViewById(R.id.textView13);
		// isDirectory is checked on each bind, and it returns false for a path that no longer
		// exists, so such an entry shows the file icon.
		if (files.get(position).isDirectory()) image.setImageResource(R.drawable.wenjianjia);
		else image.setImageResource(R.drawable.wenjian);
		text.setText(files.get(position).getName());
		// The background is set on every bind so that a reused row does not keep the highlight of
		// the row it showed before.
		int color = position == selectedIndex ? Color.GRAY : Color.WHITE;
		convertView.setBackgroundColor(color);
		return convertView;
	}
}
