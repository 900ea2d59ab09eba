/*
 * Turns a list of JSON strings into five-column log rows. Each entry is parsed with org.json at
 * bind time and fills the time, name, measured value, lvguangpian and shortened yiqihao columns.
 * The text size follows AppState.scaleRatio. The name text and the empty-list message depend on
 * the shared AppState.calibrated flag, so each row reflects that flag's value at the moment it is
 * bound.
 */
package com.selmeria.auto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalibrationLogAdapter extends BaseAdapter{
	private Context context;
	private List<String> logs;
	
	public CalibrationLogAdapter(Context context, List<String> logs) {
		this.context = context;
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.sdasd, null);
		}
		
		TextView item1 = convertView.findViewById(R.id.textView1);
		TextView item2 = convertView.findViewById(R.id.textView2);
		TextView item3 = convertView.findViewById(R.id.textView3);
		TextView item4 = convertView.findViewById(R.id.textView4);
		TextView item5 = convertView.findViewById(R.id.textView5);
		
		if(logs.get(position) != null){	
			JSONObject obj;
			try {
				obj = new JSONObject(logs.get(position));
				Log.i("tag", "----------na"+obj.toString());
				item1.setText(obj.getString("time"));
				// When calibrated, a name equal to 校零 maps to the jiaoling string resource and any
				// other name to the jianding string resource. When not calibrated, the raw name is
				// shown.
				item2.setText(AppState.calibrated ? obj.getString("name").equals("校零") ? context.getString(R.string.jiaoling):
					context.getString(R.string.jianding) : obj.getString("name"));
				item3.setText(obj.getString("zhijieceliangzhi"));
				String yiqihao = obj.getString("yiqihao").trim();
				// Only values longer than 5 characters are shown, cut to their last 4, e.g.
				// "1234567" gives "4567". Shorter values leave item5 blank.
				if(yiqihao.length() > 5){
					yiqihao = yiqihao.substring(yiqihao.length() - 4);
					item5.setText(yiqihao);
				}else{
					item5.setText("");
				}
				// A 校零 entry shows dashes in this column instead of its lvguangpian value.
				item4.setText( obj.getString("name").equals("校零")? "----" : obj.getString("lvguangpian"));
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			Log.i("tag", "----------qqqq");
		}else{
			if(!AppState.calibrated)
				item1.setText("没有标定日志");
		}
		float fontSize;
		// A scaleRatio of 1 or less gives size 22 and anything larger gives 12. For example, 1.0
		// gives 22 and 1.5 gives 12.
		if(AppState.scaleRatio <= 1)
			fontSize = 22;
		else
			fontSize = 12;
		item1.setTextSize(fontSize);
		item2.setTextSize(fontSize);
		item3.setTextSize(fontSize);
		item4.setTextSize(fontSize);
		item5.setTextSize(fontSize);	
		return convertView;
	}

	
}
