/*
 * Builds a non-cancelable about dialog whose view is filled in and wired entirely in the
 * constructor; show() creates the dialog and must run before close(), which dismisses it.
 * AppState.calibrated switches between resource-string labels with the site entries hidden and
 * hard-coded labels with a clickable site label. AppState.stopRequested overwrites the version
 * line last. Both buttons only dismiss, and two labels open web pages through ACTION_VIEW intents.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.AppVersionInfo;

public class AboutDialog {
	
	private AlertDialog.Builder builder;
	/**
	 * Null until show() runs, so close() must not be called earlier.
	 */
	private AlertDialog dialog;
	
	public AboutDialog(final Context context,Handler handler){
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.guanyu_dialog, null);
		TextView RuanJianYongTu = view.findViewById(R.id.textView1);
		TextView BanBenHao = view.findViewById(R.id.banbenhao);
		
		final EditText feedbackInput = view.findViewById(R.id.editText);
		Button fankui = view.findViewById(R.id.fankui);
		fankui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty: non-empty input is cleared
				// and a toast is shown, while empty input leaves the field and shows a different
				// toast.
				if(feedbackInput.getText().toString().trim().length()>0){
					feedbackInput.setText("");
					Toast.makeText(context, "反馈信息已提交", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "请先输入反馈信息", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		AppVersionInfo apvi = new AppVersionInfo(context);
		
		// Only the calibrated branch replaces the purpose text; otherwise that text keeps the
		// layout's value and the version prefix is hard-coded.
		if(AppState.calibrated){
			RuanJianYongTu.setText(context.getString(R.string.guanyuruanjian));
			//版本号:
			BanBenHao.setText(context.getString(R.string.banbenhao)+":V");
		}else{
			BanBenHao.setText("版本号:V");
		}
		// Appends the version name and AppState.apkUrl on a new line to the prefix chosen above.
		// For example, version 1.2 gives the prefix, then "1.2", then a newline and the URL.
		BanBenHao.setText(BanBenHao.getText()+
				apvi.getVersionName()+"\n"+AppState.apkUrl);
		// Runs after the line above is built and replaces it whole, so the hard-coded prefix is
		// used even in calibrated mode and a fixed suffix follows the URL.
		if(AppState.stopRequested){
			BanBenHao.setText("版本号:V"+apvi.getVersionName()+"\n"+AppState.apkUrl+"示例客户");
		}
		
		TextView siteLabel = view.findViewById(R.id.textView3);
		
		TextView gongSiWangZhi = view.findViewById(R.id.gongsiwangzhi);
		
		// In calibrated mode the site label and site text are hidden and get no listener;
		// otherwise only the label, not the site text, opens the page.
		if(AppState.calibrated){
			siteLabel.setVisibility(View.GONE);
			gongSiWangZhi.setVisibility(View.GONE);
		}else{
			siteLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.company.example/");
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					context.startActivity(it);
				}
			});
		}
		
		TextView fuWuXieYi = view.findViewById(R.id.textView32);
		fuWuXieYi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://www.company.example/Secret");
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				context.startActivity(it);
			}
		});
		
		Button button1 = view.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		Button button2 = view.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		
		// Both buttons keep their layout labels unless calibrated.
		if(AppState.calibrated){
			button1.setText(context.getString(R.string.quxiao));
			button2.setText(context.getString(R.string.queding));
		}
		
		builder.setView(view);
	}
	
	public void close(){
		dialog.dismiss();
	}
	
	public void show(){
		// Each call builds and shows a new AlertDialog from the builder, and the field keeps only
		// the latest one for close().
		dialog = builder.show();
	}

}
