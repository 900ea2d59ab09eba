/*
 * Builds a non-cancelable dialog for choosing a start day and an end day, each set through its own
 * date picker, and reports the range to the caller's handler. Both days are kept as yyyyMMdd
 * integers in time1 and time2. They start at today and are rewritten whenever a picker confirms a
 * date. The constructor only fills the builder, so show() must run before dismiss() or any button
 * that calls it. Labels come from string resources when AppState.calibrated is true and from fixed
 * Chinese text otherwise.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateRangeDialog
{
	private Button startButton, endButton;
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	/**
	 * Start and end day packed as year*10000 + month*100 + day, so a plain integer comparison
	 * orders them by date. For example, month index 11 and day 31 from a picker add 1200 + 31 =
	 * 1231 to year*10000.
	 */
	private int time1 , time2;

	public void show()
	{
		dialog = builder.show();
	}
	
	@SuppressWarnings("deprecation")
	public DateRangeDialog (final Context context, final Handler handler, int flag)
	{
		builder = new AlertDialog.Builder(context);
		
		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.shujuhuifu_shjianduan_dialog, null);

		TextView textView1 = view.findViewById(R.id.textView1);
		TextView textView10 = view.findViewById(R.id.textView10);
		TextView textView2 = view.findViewById(R.id.textView2);
		TextView textView3 = view.findViewById(R.id.textView3);
		
		Button cancelButton = view.findViewById(R.id.button1);
		Button qd = view.findViewById(R.id.button2);
		
		// Only 0x02 replaces the title and field labels; 0x01 and any other flag keep the texts
		// from the layout.
		if(flag == 0x01)
		{
			
		}
		else if(flag == 0x02)
		{
			if(AppState.calibrated)
			{
				textView1.setText(context.getString(R.string.rizhichaxun));
				textView2.setText("  " + context.getString(R.string.qishishijian) + ":");
				textView3.setText("  " + context.getString(R.string.jieshushijian) + "  :");
			}
			else
			{
				textView1.setText("日志查询");
			}
			textView10.setText("");
		}
		
		startButton = view.findViewById(R.id.qishishijian);
		endButton = view.findViewById(R.id.jieshushijian);
		SimpleDateFormat smp = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat smp2 = new SimpleDateFormat("yyyyMMdd");
		
		if(AppState.calibrated)
		{
			smp = new SimpleDateFormat("yyyy-MM-dd");
			smp2 = new SimpleDateFormat("yyyyMMdd");
		}
		else
		{
			smp = new SimpleDateFormat("yyyy年MM月dd日");
			smp2 = new SimpleDateFormat("yyyyMMdd");
		}
		// Both days start at today, so confirming without touching a picker sends the same value
		// as start and end.
		time1 = Integer.parseInt(smp2.format(new Date()));
		time2 = Integer.parseInt(smp2.format(new Date()));
		
		startButton.setText(smp.format(new Date()));
		endButton.setText(smp.format(new Date()));
		Date date = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, the same month base
		// DatePickerDialog expects, so only the year needs adjusting. These values are captured
		// once, so every picker opens at the day of construction rather than at the day last
		// chosen.
		final int year = date.getYear() + 1900;
		final int month = date.getMonth();
		final int day = date.getDate();
		
		startButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// 自动显示当前时间
				DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
				{
					public void onDateSet(DatePicker arg0 , int year, int month, int day)
					{
						// The picker's month is zero-based, hence the + 1 before packing it into
						// the yyyyMMdd value.
						time1 = year * 10000 + (month + 1) * 100 + day;
						if(AppState.calibrated)
						{
							startButton.setText(year + "-" + (month + 1) + "-" + day);
						}
						else
						{
							startButton.setText(year + "年" + (month + 1) + "月" + day + "日");
						}
					}
				}, year, month, day);
				dpd.show();
			}
		});

		endButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// 自动显示当前时间
				DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener()
				{
					public void onDateSet(DatePicker arg0 , int year, int month, int day)
					{
						time2 = year * 10000 + (month + 1) * 100 + day;
						if(AppState.calibrated)
						{
							endButton.setText(year + "-" + (month + 1) + "-" + day);
						}
						else
						{
							endButton.setText(year + "年" + (month + 1) + "月" + day + "日");
						}
					}
				}, year, month, day);
				dpd.show();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		qd.setOnClickListener(new View.OnClickListener()
		{                   
			public void onClick(View v)
			{
				// A start after the end keeps the dialog open with a warning, while equal days
				// pass. Otherwise the dialog closes and message 912 carries the start day in arg1
				// and the end day in arg2.
				if (time1 > time2)
				{
					if(AppState.calibrated)
					{
						Toast.makeText(context, context.getString(R.string.shijianshezhicuowu), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(context, "时间设置错误", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					dismiss();
					Message message = new Message();
					message.what = 912;
					message.arg1 = time1;
					message.arg2 = time2;
					handler.sendMessage(message);
				}
			}
		});
		if(AppState.calibrated)
		{
			cancelButton.setText(context.getString(R.string.quxiao));
			qd.setText(context.getString(R.string.queding));
		}
		
		// Screens with scaleRatio at or below 1 get size 22 for the labels and date buttons and
		// larger ratios get 18. The title and action buttons stay at 25 in both cases.
		if (AppState.scaleRatio <= 1.0f)
		{
			textView1.setTextSize(25);
			textView10.setTextSize(22);
			textView2.setTextSize(22);
			textView3.setTextSize(22);
			startButton.setTextSize(22);
			endButton.setTextSize(22);
			cancelButton.setTextSize(25);
			qd.setTextSize(25);
		}
		else
		{
			textView1.setTextSize(25);
			textView10.setTextSize(18);
			textView2.setTextSize(18);
			textView3.setTextSize(18);
			startButton.setTextSize(18);
			endButton.setTextSize(18);
			cancelButton.setTextSize(25);
			qd.setTextSize(25);
		}

		builder.setView(view);
	}
}
