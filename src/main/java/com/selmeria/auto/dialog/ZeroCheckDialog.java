/*
 * Asks the user to confirm a step before the handler carries it out: confirm posts message 150 and
 * closes, while cancel closes without sending anything. The dialog is not cancelable, so one of
 * the two buttons must end it.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

public class ZeroCheckDialog
{
	
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	

	public void show()
	{
		dialog = builder.show();
	}
	
	public ZeroCheckDialog (final Context context, final Handler handler)
	{
	    builder = new AlertDialog.Builder(context);
	    builder.setCancelable(false);
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.zero_dialog, null);
		
		TextView textView1 = view.findViewById(R.id.textView1);
		TextView textView2 = view.findViewById(R.id.textView2);
		
		Button btn_confirm = view.findViewById(R.id.button2);
		Button btn_cancel = view.findViewById(R.id.button1);
	    // The calibrated flag picks string resources for all four texts; otherwise fixed Chinese
	    // text is used.
	    if(AppState.calibrated)
	    {
	    	btn_confirm.setText(context.getString(R.string.queding));
	    	btn_cancel.setText(context.getString(R.string.quxiao));
			textView1.setText(context.getString(R.string.lingdianjiancha));
			textView2.setText(context.getString(R.string.qingjiangtanzhengfangzhizaiqingjiekongqizhongwanchenghoudianjiquren));
	    }
	    else
	    {
	    	btn_confirm.setText("确定");
	    	btn_cancel.setText("退出");
			textView1.setText("零点检查");
			textView2.setText("请将探针放置在清洁空气中，完成后点击确认");
	    }
		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only this button reaches the handler, and the message carries no arguments.
				handler.sendEmptyMessage(150);
				dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{                    
			public void onClick(View v)
			{
				dismiss();
			}
		});

		builder.setView(view);
	}
}
