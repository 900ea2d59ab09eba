/*
 * Runs the calibration steps in one reusable dialog. show() asks for the filter to be inserted.
 * showResult() lists the filter opacity, the measured value, the absolute error and the absorption
 * coefficients worked out from them. showZeroResult() shows the value read after zeroing. Each
 * show method fills the shared views, sets state and builds the dialog on first use. The two
 * button listeners branch on state to send a handler message or update AppState, then dismiss, and
 * the third button opens CalibrationPasswordDialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

/**
 * One dialog is reused for three screens, and state records which one is shown: 0 after show(), 2
 * after showResult, 5 after showZeroResult. It becomes 1 once confirm is pressed on the first
 * screen. The first show method creates the dialog, and later ones show that same dialog again.
 */
public class CalibrationDialog {
	private Context context;
	private AlertDialog dialog;
	private  AlertDialog.Builder builder;
	private int state=0;
	private Button button1;
	private Button button2;
	private Button button3;
	private TextView title;
	private TextView say;
	public CalibrationDialog(final Context context , Handler handler) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);

		View view = LayoutInflater.from(context).inflate(
				R.layout.jianding2, null);

		/**
		 * 确定按钮
		 * 标题
		 * 退出按钮
		 * say
		 */
		 title = view.findViewById(R.id.title);
		 say = view.findViewById(R.id.say);

		ViewGroup.LayoutParams params =say.getLayoutParams();
		// The width is 80 percent of the screen, multiplied before dividing so integer division
		// loses little: a 1080 px screen gives 1080*8/10 = 864 px.
		params.width=MainActivity.screenWidth *8/10;
		say.setLayoutParams(params);
		button1 = view.findViewById(R.id.button1);
		button2 = view.findViewById(R.id.button2);
		button3 = view.findViewById(R.id.button3);
		//打开校准密码对话框
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalibrationPasswordDialog calibrationPasswordDialog = new CalibrationPasswordDialog(context);
				calibrationPasswordDialog.show();
				// After this only the password dialog stays on screen.
				dismiss();

			}
		});

		// Exit depends on state: on the result screen (2) it sends message 5, and on the first
		// screen (0) it resets AppState.state and retryCount to 0. In state 1 or 5 it only
		// dismisses.
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//在儀器校準時，退出
				if (state == 2) {
					Message message= handler.obtainMessage();
					message.what=5;
					handler.sendMessage(message);
				}else if (state == 0) {
					AppState.state=0;

					AppState.retryCount=0;
				}
				dismiss();
			}
		});
		//确定
		button1.setText("确定");
		// Confirm depends on state: state 0 sends message 3 and moves to state 1, state 2 sets
		// retryCount to 2, and state 5 sends message 120 carrying a ready text. Each of these then
		// dismisses.
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//仪器校准
				if (state == 0) {
					handler.sendEmptyMessage(3);
					state = 1;
				}
				else if (state == 2) {
					AppState.retryCount=2;
				}
				else if (state == 5) {
					Message message= handler.obtainMessage();
					message.what=120;
					message.obj=AppState.calibrated ? context.getString(R.string.jiuxu) : "就绪";
					handler.sendMessage(message);
				}
				else {
					// Only state 1 reaches here, and the return skips dismiss, so the dialog stays
					// open with a wait toast.
					Toast.makeText(context , "请稍后，正在处理数据。",
							Toast.LENGTH_LONG).show();
					return;
				}
				dismiss();
			}
		});
		builder.setView(view);
	}
	/**
	 * Throws a NullPointerException if called before any show method, because dialog is created
	 * there.
	 */
	public void dismiss(){
		dialog.dismiss();
	}


	public void show() {
		if(AppState.calibrated){
			title.setText(context.getString(R.string.yiqijianding));
			say.setText(context.getString(R.string.qingjianlvguangpiancharuyiqi));
			button2.setText(context.getString(R.string.tuichu));
			button1.setText(context.getString(R.string.queding));
		}else {
			// The button labels are not set in this branch, so they keep what the constructor, the
			// layout or an earlier showResult call left in them.
			title.setText("仪器检定");
			say.setText("请将滤光片插入仪器");
		}
		//button3隐藏
		button3.setVisibility(View.GONE);
		state = 0;
		button1.setBackgroundColor(Color.GREEN);
		button2.setBackgroundColor(Color.GRAY);
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}
	public void showResult() {

		if(AppState.calibrated){
			title.setText(context.getString(R.string.yiqijianding));
			button2.setText(context.getString(R.string.chongxinjianding));
			button1.setText(context.getString(R.string.queding));
		}else {
			title.setText("仪器检定");
			button2.setText("重新检定");
		}
		//button3显示
		button3.setVisibility(View.VISIBLE);
		button3.setBackgroundColor(Color.GRAY);
		button2.setBackgroundColor(Color.GRAY);
		button1.setBackgroundColor(Color.GREEN);

		state = 2;
		//按43cm标准光程计算光吸收系数K
		double k1=-(Math.log(1 - MainActivity.filterOpacity / 100) / 0.43);
		double k2=-(Math.log(1 - MainActivity.measuredValue / 100) / 0.43);
		// 显示结果
		float K1 = Math.round(k1*100.0)/100.0F;
		float K2=Math.round(k2*100.0)/100.0F;

		if(AppState.calibrated){
			say.setText(context.getString(R.string.lvguangpianbutouguangdu)+"（%）:"+MainActivity.filterOpacity+"\t\n"+context.getString(R.string.lvguangpianshicezhi)
					+"（%）:"+MainActivity.measuredValue+"\t\n"+context.getString(R.string.jueduiwucha)+"（%）:"+(float)Math.round(MainActivity.absoluteError*100)/100+"\t\n"+context.getString(R.string.biaozhenguangchengchangdu43cm)
					+"\t\n"+context.getString(R.string.lvguangpiank)+"（m-1）:"+K1+"\t\n"+context.getString(R.string.lvguangpianshicezhi)+"K（m-1）："+K2);

		}else {
			// The uncalibrated text shows only the measured K2, not the filter's K1.
			say.setText("滤光片吸收比N（%）:"+MainActivity.filterOpacity+"\t\n滤光片吸收比N的示值（%）:"+MainActivity.measuredValue+
					"\t\n绝对误差（%）:"+(float)Math.round(MainActivity.absoluteError*100)/100+"\t\n标准光程长度43cm:"+
					"\t\n光吸收系数K的计算值（m-1）："+K2 );

		}


		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}
	public void showZeroResult() {

			// Both branches set state 5, so confirm sends message 120. Only the calibrated branch
			// relabels the buttons.
			if(AppState.calibrated){
				title.setText(context.getString(R.string.yiqijiaoling));
				button2.setBackgroundColor(Color.GRAY);
				button1.setBackgroundColor(Color.GREEN);
				title.setText(context.getString(R.string.yiqijiaoling));
				button2.setText(context.getString(R.string.tuichu));
				button1.setText(context.getString(R.string.queding));
				state = 5;
				//显示校零后的示值
				if(MainActivity.unitMode!=0){
					say.setText(context.getString(R.string.jiaolingjieshuhoushizhi)+"："+MainActivity.measuredValue+"m-1");
				}else {
					say.setText(context.getString(R.string.jiaolingjieshuhoushizhi)+"："+MainActivity.measuredValue+"%");
				}
			}else {
				title.setText("仪器校零");
				button2.setBackgroundColor(Color.GRAY);
				button1.setBackgroundColor(Color.GREEN);

				state = 5;
				//显示校零后的示值
				if(MainActivity.unitMode!=0){
					say.setText("校零结束后示值："+MainActivity.measuredValue+"m-1");
				}else {
					say.setText("校零结束后示值："+MainActivity.measuredValue+"%");
				}

			}
		//button3隐藏
		button3.setVisibility(View.GONE);
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}
}
