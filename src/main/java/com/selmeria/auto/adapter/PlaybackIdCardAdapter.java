/*
 * Lists the JSON records in the shared AppState.jsonBuffer as rows of time, plate number and
 * owner. The count and the contents are read from AppState on every call, while the highlighted
 * row is the selectedIndex fixed at construction. Rows are sized once when inflated and cached in
 * an IdCardViewHolder, and their text is rewritten on each bind.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class PlaybackIdCardAdapter extends BaseAdapter{
	private Context context;
	private int selectedIndex;
	
	public PlaybackIdCardAdapter(Context context, int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return AppState.jsonBuffer.size();
	}
	
	@Override
	public Object getItem(int position) {
		return AppState.jsonBuffer.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		IdCardViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.playback_idcard_listitem, null);
			viewHolder = new IdCardViewHolder();
			
			viewHolder.timeText = convertView.findViewById(R.id.textView1);
			viewHolder.plateText = convertView.findViewById(R.id.textView2);
			viewHolder.ownerText = convertView.findViewById(R.id.textView3);
			
			// Same row height rule as the playback list: screenWidth / 10, integer division.
			int h = AppState.screenWidth / 10;
			// All three columns receive the same LayoutParams instance taken from timeText, so
			// they share one height.
			ViewGroup.LayoutParams para1 = viewHolder.timeText.getLayoutParams();
			para1.height = h;
			viewHolder.timeText.setLayoutParams(para1);
			viewHolder.plateText.setLayoutParams(para1);
			viewHolder.ownerText.setLayoutParams(para1);
			viewHolder.timeText.setTextSize(DensityScaler.scaleForDensity(22));
			viewHolder.plateText.setTextSize(DensityScaler.scaleForDensity(22));
			viewHolder.ownerText.setTextSize(DensityScaler.scaleForDensity(22));
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (IdCardViewHolder) convertView.getTag();
		}
		
		// The long read from "time" is passed to format, which treats a Number as milliseconds
		// since the epoch. Only the HH:mm:ss part is shown.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		JSONObject jobj = AppState.jsonBuffer.get(position);
		// An exception, such as a missing key, stops filling at that field. On a reused row, the
		// columns not yet reached keep whatever text they already held.
		try {
			viewHolder.timeText.setText(sdf.format(jobj.getLong("time")));
			viewHolder.plateText.setText(jobj.getString("haopaihaoma"));
			viewHolder.ownerText.setText(jobj.getString("suoyouren"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The background is reset on every bind so that a recycled row drops any earlier gray
		// highlight.
		int color = position == selectedIndex ? Color.GRAY : Color.WHITE;
		convertView.setBackgroundColor(color);
		return convertView;
	}
	
	public final class IdCardViewHolder{
		TextView timeText, plateText, ownerText;
	}
}
