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
import com.selmeria.auto.data.VehicleRecord;

import java.util.List;

/**
 * Three columns from VehicleRecord items. selectedIndex is fixed at construction.
 */
public class SelectActivityAdapter extends BaseAdapter{
	private Context context;
	private List<VehicleRecord> items;
	private int selectedIndex;
	
	public SelectActivityAdapter(Context context, List<VehicleRecord> items, int selectedIndex) {
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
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
		SelectViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectactivityadapter_item, null);
			viewHolder = new SelectViewHolder();
			viewHolder.nameText = convertView.findViewById(R.id.textView1);
			viewHolder.valueText = convertView.findViewById(R.id.textView2);
			viewHolder.countText = convertView.findViewById(R.id.textView3);
			viewHolder.nameText.setTextSize(DensityScaler.scaleForDensity(22));
			viewHolder.valueText.setTextSize(DensityScaler.scaleForDensity(22));
			viewHolder.countText.setTextSize(DensityScaler.scaleForDensity(22));
			ViewGroup.LayoutParams params1 = viewHolder.nameText.getLayoutParams();
			// Widths split screenWidth in 9:6:3 parts of screenWidth / 18. The division happens first, so
			// the remainder is dropped: 800 gives 44 per part, so 396, 264 and 132.
			params1.width = 9 * (AppState.screenWidth / 18);
			viewHolder.nameText.setLayoutParams(params1);
			ViewGroup.LayoutParams params2 = viewHolder.valueText.getLayoutParams();
			params2.width = 6 * (AppState.screenWidth / 18);
			viewHolder.valueText.setLayoutParams(params2);
			ViewGroup.LayoutParams params3 = viewHolder.countText.getLayoutParams();
			params3.width = 3 * (AppState.screenWidth / 18);
			viewHolder.countText.setLayoutParams(params3);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (SelectViewHolder) convertView.getTag();
		}
		// getType must not be null, or equals throws. Records of this type show engine model and
		// maximum power; all others show vehicle model and engine model.
		if (items.get(position).getType().equals("重型")) {
            viewHolder.nameText.setText(items.get(position).getEngineModel());
            // trim throws if the maximum power is null; the same applies to the engine model in the
            // other branch.
            viewHolder.valueText.setText(items.get(position).getMaxPower().trim());
		} else {
            viewHolder.nameText.setText(items.get(position).getVehicleModel());
            viewHolder.valueText.setText(items.get(position).getEngineModel().trim());
		}
		viewHolder.countText.setText(items.get(position).getLimitValue());
		// Highlight is reset on every bind for reused rows.
		int color = position == selectedIndex ? Color.GRAY : Color.WHITE;
		convertView.setBackgroundColor(color);
		return convertView;
	}
	
	public final class SelectViewHolder{
		TextView nameText, valueText, countText;
	}
}
