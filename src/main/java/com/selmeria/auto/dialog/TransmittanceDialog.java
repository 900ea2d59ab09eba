/*
 * Asks for the filter's opacity percentage before calibration. Confirm stores the parsed number in
 * MainActivity.filterOpacity, which CalibrationDialog.showResult reads for its absorption figures,
 * then sends empty message 2 and closes. Exit sets AppState.state to 0, sends message 153 with
 * arg1 0 and closes.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

/**
 * 滤光片校准
 *
 */
public class TransmittanceDialog {
	private AlertDialog dialog;
	private  AlertDialog.Builder builder;//对话框生成器
	private EditText et_transmittance;//滤光片不透光度

	/**
	 * The dialog cannot be closed by back or outside taps, so one of the two buttons has to end
	 * it.
	 */
	public TransmittanceDialog(final Context activity, Handler handler) {
		builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);

		/**
		 * 1.得到contentView
		 */
		View contentView = LayoutInflater.from(activity).inflate(
				R.layout.jianding1, null);
		//标题
		TextView title = contentView.findViewById(R.id.title);
		//輸入濾光片不透光度的提示
		TextView say = contentView.findViewById(R.id.textView1);
		//確定或者退出
		Button button1 = contentView.findViewById(R.id.button1);
		Button button2 =contentView.findViewById(R.id.button2);
		//編輯框對象
		et_transmittance = contentView.findViewById(R.id.butouguangdu);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppState.state=0;
				Message message= handler.obtainMessage();
				message.what=153;
				message.arg1=0;
				handler.sendMessage(message);
				dismiss();
			}
		});
		//確定按鈕
		button1.setText("确定");
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//獲取到EditText對象當中的值
				Log.i("tag","-------wewew");
				// Empty or blank input, or text that is not a decimal number, shows a toast and
				// keeps the dialog open.
				String transmittance = "" + et_transmittance.getText().toString().trim();
				if (transmittance.length() > 0) {//長度大於0
					//把字符串轉化為浮點数
					float transmittanceNumber;
					try {
						// parseFloat also accepts forms such as 1e2 or NaN, and the number is
						// stored without a range check.
						transmittanceNumber = Float.parseFloat(transmittance);
					} catch (NumberFormatException e) {
						Toast.makeText(activity, "请先输入滤光片的不透光度", Toast.LENGTH_LONG).show();
						return;
					}
					MainActivity.filterOpacity = transmittanceNumber;
					Log.i("tag","-------wewew");
					//給handler發消息
					handler.sendEmptyMessage(2);
					dismiss();
				}

				else {

					Toast.makeText(activity , "请先输入滤光片的不透光度",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Only when calibrated are the title, prompt and button labels replaced with string
		// resources. Otherwise the layout texts stay, apart from the confirm label set above.
		if(AppState.calibrated){
			title.setText(activity.getString(R.string.yiqijianding));
			say.setText(activity.getString(R.string.lvguangpianbutouguangdu)+"(%):");
			button1.setText(activity.getString(R.string.queding));
			button2.setText(activity.getString(R.string.tuichu));
		}
		builder.setView(contentView);
	}
	/**
	 * Valid only after show(). Before that, dialog is null.
	 */
	public void dismiss(){
		dialog.dismiss();
	}

	public void show() {
		// Each call builds a new dialog from the builder, and dismiss() closes only the latest
		// one.
		dialog = builder.show();
	}

}
