/*
 * Shows each stored certificate string as one list row: the string is parsed as JSON, and its
 * yiqihao and zhengshubianhao fields are written into a gray row with white text. getCount,
 * getItem and getItemId all index the list given to the constructor.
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
import com.selmeria.auto.Utils.DensityScaler;

import java.util.List;

import org.json.JSONObject;

public class CertificateAdapter extends BaseAdapter {

	private Context context;
	private List<String> certificates;

	public CertificateAdapter(Context context, List<String> certificates) {
		this.context = context;
		this.certificates = certificates;
	}

	@Override
	public int getCount() {
		return certificates.size();
	}

	@Override
	public Object getItem(int position) {
		return certificates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.user_item, null);
		
		TextView text = convertView.findViewById(R.id.textView);
		try {
			// If a string is not JSON or lacks either key, the exception is printed and the
			// styling calls after the parse are skipped, so a recycled row keeps its earlier text.
			JSONObject root=new JSONObject(certificates.get(position));
			text.setText("    仪器号："+root.getString("yiqihao") + "    检定证书编号："+ root.getString("zhengshubianhao"));
			text.setBackgroundColor(Color.GRAY);
			text.setTextSize(DensityScaler.scaleForDensity(14));
			text.setTextColor(Color.WHITE);
			text.setPadding(5, 5, 5, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
