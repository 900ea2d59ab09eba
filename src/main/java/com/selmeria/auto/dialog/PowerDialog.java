/*
 * Shows a caller-supplied message with one button that closes the dialog; cancelable is left at
 * the builder's default, so the back key can close it as well.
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

public class PowerDialog
{
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public void dismiss()
	{
		dialog.dismiss();
	}

	/**
	 * Each call builds a new dialog from the same builder and replaces the one that dismiss()
	 * closes.
	 */
	public void show()
	{
		dialog = builder.show();
	}
	
	public PowerDialog (final Context context, final Handler handler, String txt)
	{
	    builder = new AlertDialog.Builder(context);
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.diangliang_dialog, null);
		
		TextView textView1 = view.findViewById(R.id.textView1);
		textView1.setText(txt);

		Button btn_confirm = view.findViewById(R.id.button);
		
		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		builder.setView(view);
	}
}
