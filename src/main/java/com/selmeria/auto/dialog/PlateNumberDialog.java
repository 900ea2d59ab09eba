/*
 * Asks for a plate number and passes it to other code through AppState.plateFilter, then signals
 * the handler with message 111. Both buttons send that same message. Confirm sends it with the
 * trimmed text and cancel with the filter set to an empty string, so the receiver can tell them
 * apart only by the filter value. Empty input leaves the dialog open with a warning.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

public class PlateNumberDialog
{
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	private EditText ed_plate;

	public void show()
	{
		dialog = builder.show();
	}
	
	public PlateNumberDialog (final Context context, final Handler handler)
	{
	    builder = new AlertDialog.Builder(context);
	    builder.setCancelable(false);
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.car_numberset_dialog, null);
		
		TextView textView1 = view.findViewById(R.id.textView1);
		TextView textView2 = view.findViewById(R.id.textView2);
		TextView textView3 = view.findViewById(R.id.textView3);
		
		// Only the calibrated case replaces the labels; otherwise they stay as the layout defines
		// them.
		if(AppState.calibrated)
		{
			textView1.setText(context.getString(R.string.chepaichaxun));
			textView2.setText("Plate number:");
			textView3.setText(context.getString(R.string.keyishurubuwanzhengdechepaixitongjiangjingxingmohuchaxun));
		}
		
		ed_plate = view.findViewById(R.id.editText1);
		ed_plate.setTextColor(Color.BLACK);
		
		Button btn_confirm = view.findViewById(R.id.button2);
		Button btn_cancel = view.findViewById(R.id.button1);
	    if(AppState.calibrated)
	    {
	    	btn_confirm.setText(context.getString(R.string.queding));
	    	btn_cancel.setText(context.getString(R.string.quxiao));
	    }
	    else
	    {
	    	btn_confirm.setText("确定");
	    	btn_cancel.setText("取消");
	    }

		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String plate = "";
				// Surrounding spaces are trimmed, so input made only of spaces counts as empty and
				// is refused.
				plate += ed_plate.getText().toString().trim();
				
				if (plate.length() > 0)
				{
					// The value goes through AppState.plateFilter, not the message. It must be stored
					// before the send.
					AppState.plateFilter = plate;
                    handler.sendEmptyMessage(111);
                    dismiss();
				}
				else
				{
					if(AppState.calibrated)
					{
						Toast.makeText(context, context.getString(R.string.weishuru), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(context, "未输入车牌", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener()
		{                    
			public void onClick(View v)
			{
				// Cancelling clears any earlier filter before notifying the handler instead of
				// keeping the last one.
				AppState.plateFilter = "";
	            handler.sendEmptyMessage(111);
				dismiss();
			}
		});

		builder.setView(view);
	}
}
