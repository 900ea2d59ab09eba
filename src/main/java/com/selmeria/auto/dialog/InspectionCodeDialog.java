/*
 * Non-cancelable dialog that preloads AppState.stationCode and AppState.areaCode into two inputs.
 * Confirming with both filled stores them in AppState and SharedPrefs, notifies the handler and
 * dismisses, while exit dismisses without saving. show() must run before either button can close
 * it.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * Edits the two codes held in AppState.stationCode and AppState.areaCode, which are saved as
 * "JCZBH" and "JCQYBH".
 */
public class InspectionCodeDialog {
	
	private AlertDialog.Builder builder;
	/**
	 * Set by show(); close() needs it.
	 */
	private AlertDialog dialog;
	
	private EditText stationCodeInput,areaCodeInput;
	
	public InspectionCodeDialog(Context context,Handler handler,SharedPrefs settings){
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.henananjie_dialog, null);
		
		stationCodeInput = view.findViewById(R.id.jiancezhanbianhao);
		areaCodeInput = view.findViewById(R.id.jiancequyubianhao);
		
		stationCodeInput.setText(AppState.stationCode);
		areaCodeInput.setText(AppState.areaCode);
		
		Button ok = view.findViewById(R.id.queding);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String stationCode = ""+stationCodeInput.getText().toString();
				String areaCode = ""+areaCodeInput.getText().toString();
				// Both values must be non-blank after trimming, but they are stored untrimmed, so
				// the input " 12 " is saved with its spaces.
				if(areaCode.trim().length()>0 && stationCode.trim().length()>0){
					AppState.stationCode = stationCode;
					AppState.areaCode = areaCode;
					settings.putString("JCZBH", AppState.stationCode);
					settings.putString("JCQYBH", AppState.areaCode);
					// Code 44444 tells the owner of handler that the codes changed. It is sent only
					// after both are saved.
					handler.sendEmptyMessage(44444);
					close();
				}else{
					// If either value is blank, nothing is saved and the dialog stays open.
					Toast.makeText(context, "请先输入相应数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button exit = view.findViewById(R.id.tuichu);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edits are dropped and AppState keeps its previous codes.
				close();
			}
		});
		
		builder.setView(view);
	}
	
	public void close(){
		dialog.dismiss();
	}
	
	public void show(){
		dialog = builder.show();
	}

}
