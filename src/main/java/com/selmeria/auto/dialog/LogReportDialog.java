/*
 * Shows stored calibration log entries in a list dialog and lets the user narrow them to a date
 * range. It can also export the shown entries to an .xls sheet on external storage. The
 * constructor reads every entry once through LogWriter and copies them in reverse into
 * filteredLogs, and both the adapter and the export read that list. The query button opens
 * DateRangeDialog with filterHandler, whose two messages filter on a worker thread and put the
 * result in on the handler's thread. The export button reaches generateReport through
 * ExportClickListener and ExportRunnable. show must run before dismiss, since only show creates
 * the dialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;
import com.selmeria.auto.Utils.LogWriter;
import com.selmeria.auto.adapter.CalibrationLogAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportDialog {

	/**
	 * Null until show assigns it.
	 */
	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Every entry read at construction, each a JSON string; filtering reads it and never changes
	 * it.
	 */
	private List<String> logs;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> filteredLogs = new ArrayList<String>();
	private Context context;
	/**
	 * Receives the export progress and result messages that generateReport sends.
	 */
	private Handler handler;
	private CalibrationLogAdapter adapter;
	private ProgressDialog progressDialog;
	
	/**
	 * Bounds from the last 912 message; both stay 0 until a query arrives.
	 */
	private int startDate = 0;
	private int endDate = 0;
	/**
	 * Message 912 carries the inclusive start and end dates in arg1 and arg2 as yyyyMMdd-style
	 * integers and starts filtering on a worker thread. Message 913 comes back from that thread
	 * with the kept entries and puts them in the list on this handler's thread.
	 */
	private Handler filterHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 912:{
				progressDialog.show();
				startDate = msg.arg1;
				endDate = msg.arg2;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						JSONObject json;
						// The adapter holds filteredLogs and the list view reads it, so the kept
						// entries are collected here and only put in it once 913 arrives.
						List<String> kept = new ArrayList<String>();
						int logDate = 0;
						// Walking from the end keeps the kept entries in the same reversed order
						// as the list built in the constructor.
						for(int i = logs.size(); i > 0; i--){
							try {
								json = new JSONObject(logs.get(i-1));
								String str = json.getString("time");
								// The first eight characters of time are compared as one integer,
								// so the bounds must use the same digit layout.
								String dateString = str.substring(0, 8);
								logDate = Integer.parseInt(dateString);
								// Both bounds are inclusive, so a one-day range has startDate
								// equal to endDate.
								if (logDate >= startDate && logDate <= endDate) {
									kept.add(logs.get(i-1));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// The list travels in msg.obj so that filteredLogs is only changed on the
						// handler's thread.
						filterHandler.obtainMessage(913, kept).sendToTarget();
						
					}
				}).start();
				break;
			}
			
			case 913:{
				filteredLogs.clear();
				filteredLogs.addAll((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
				// Closes the progress dialog that the 912 case opened.
				progressDialog.dismiss();
				break;
			}
			
			}
		}
	};
	
	public LogReportDialog(Context mContext, Handler handler) {
		
		this.context = mContext;
		this.handler = handler;
		
		LogWriter writer = new LogWriter();
		logs = writer.readLogs();
		Log.i("tag", "--------WWWW"+logs.size());
		// Copying from last to first gives filteredLogs the reverse of the order in logs.
		for(int i = logs.size(); i > 0; i--){
			filteredLogs.add(logs.get(i-1));
		}
		
		dialogBuilder = new AlertDialog.Builder(context);
		// The back key does not close the dialog; the exit button's dismiss does.
		dialogBuilder.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.biaodingrizhi_dialog, null);
		TextView title = view.findViewById(R.id.title);
		ViewGroup.LayoutParams params=title.getLayoutParams();   //取标题当前的布局参数  
		// Title width is 80% of MainActivity.displayWidth, e.g. 1000 gives 800.
		params.width=MainActivity.displayWidth*8/10;  
		
		title.setLayoutParams(params);
		
		// Created once and reused: 912 shows it and 913 dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在查询");
		progressDialog.setMessage("请稍后......");
		progressDialog.setIcon(R.drawable.ic_launcher);
		
		ListView logList = view.findViewById(R.id.listView12);
		TextView dateL = view.findViewById(R.id.textView11);
		TextView itemL = view.findViewById(R.id.textView12);
		TextView valueL = view.findViewById(R.id.textView13);
		TextView modeL = view.findViewById(R.id.textView14);
		TextView serialL = view.findViewById(R.id.textView15);
		
		// Header text is size 25 at a scale ratio up to 1 and size 15 above it.
		if (AppState.scaleRatio<= 1) {
			dateL.setTextSize(25);
			itemL.setTextSize(25);
			valueL.setTextSize(25);
			modeL.setTextSize(25);
			serialL.setTextSize(25);
		}else {
			dateL.setTextSize(15);
			itemL.setTextSize(15);
			valueL.setTextSize(15);
			modeL.setTextSize(15);
			serialL.setTextSize(15);
		}
		
		// The adapter gets filteredLogs itself, which is why the filter changes that list in
		// place.
		adapter = new CalibrationLogAdapter(context, filteredLogs);
		logList.setAdapter(adapter);
		
		Button exit = view.findViewById(R.id.button1);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		Button export = view.findViewById(R.id.button2);
		export.setOnClickListener(new ExportClickListener(this, context));
		
		Button query = view.findViewById(R.id.button3);
		query.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// filterHandler is passed so the chosen range can come back as the 912 message
				// handled above.
				new DateRangeDialog(context, filterHandler, 2).show();
			}
		});
		
		// Only when calibrated are the button and header texts taken from string resources;
		// otherwise the layout's own texts stay.
		if (AppState.calibrated) {
			exit.setText(context.getString(R.string.tuichu));
			export.setText(context.getString(R.string.shengchengbaobiao));
			query.setText(context.getString(R.string.chaxun));
			dateL.setText(context.getString(R.string.riqi));
			itemL.setText(context.getString(R.string.xiangmu));
			valueL.setText(context.getString(R.string.shizhi));
			modeL.setText(context.getString(R.string.lvguangpian));
			serialL.setText(context.getString(R.string.yiqihao));
			
			exit.setTextSize(DensityScaler.scaleForDensity(25));
			export.setTextSize(DensityScaler.scaleForDensity(25));
			query.setTextSize(DensityScaler.scaleForDensity(25));
		}
		
		// The dialog itself is built from this builder only when show is called.
		dialogBuilder.setView(view);
	}
	
	/**
	 * Runs on a worker thread started by the export button, so it reaches the UI only through
	 * handler messages: 9011 before the work, then 9013 and 114 (with the file path) after
	 * success, or 9013 and 120 (with the failure text) when storage is not mounted or the file
	 * cannot be written. It exports filteredLogs, so the current filter applies.
	 */
	public void generateReport(Context context){
		
		// The 9011 message carries the waiting text in obj.
		Message noticeMsg = new Message();
		noticeMsg.what = 9011;
		noticeMsg.obj = "请稍后正在生成报表";
		handler.sendMessage(noticeMsg);
		
		//获取外部储存的状态
		final String state = Environment.getExternalStorageState();

		//获取外部存储设备的路径
		File SDCardRoot = Environment.getExternalStorageDirectory();
		
		
		
		//获取外部存储设备是否可用
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			
			//注意要在配置文档中添加对sd卡读写的权限
			//在SDcard根目录下建立文件夹
			File foldr;
			// The calibrated flag selects the Auto600 folder, and otherwise Auto650 is used;
			// reports go in its Log subfolder.
			if (AppState.calibrated) {
				foldr = new File(SDCardRoot.getAbsolutePath() + "/Auto600");
			}else{
				foldr = new File(SDCardRoot.getAbsolutePath() + "/Auto650");
			}
			//验证是否已经添加过
			if (!foldr.exists()) {
				//添加
				foldr.mkdirs();
			}
			
			File logFoldr;
			if (AppState.calibrated) {
				logFoldr = new File(SDCardRoot.getAbsolutePath() + "/Auto600/Log");
			}else{
				logFoldr = new File(SDCardRoot.getAbsolutePath() + "/Auto650/Log");
			}
			//验证是否已经添加过
			if (!logFoldr.exists()) {
				//添加
				logFoldr.mkdirs();
			}
			
			//指定日期格式
			SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat format3;
			// Calibrated file names use yyyy_MM_dd; otherwise a year-month-day pattern with
			// Chinese separators is used.
			if (AppState.calibrated) {
				format3 = new SimpleDateFormat("yyyy_MM_dd");
			}else{
				format3 = new SimpleDateFormat("yyyy年MM月dd日");
			}

			// One timestamp is reused, so every candidate name has the same date part.
			long now=System.currentTimeMillis();

			String time=format3.format(now);
			// If base.xls exists, the loop tries base(1).xls, then base(2).xls and so on; with
			// base and base(1) already taken, it settles on base(2).xls.
			int i=1;
			File f = new File(logFoldr, time + ".xls");
	
			while(f.exists()){
				time=format3.format(now) + "(" + i + ")";
				i++;
				//生成文件的名称
				 f = new File(logFoldr, time + ".xls");
			}
			
			// Set before the write, so it holds the chosen name even when writing fails.
			AppState.lastToken = time + ".xls";
			
			try{
				//创建Excel工作表
				WritableWorkbook book = Workbook.createWorkbook(f);
				//生成名为log的工作表
				WritableSheet sheet = book.createSheet("log", 0);
				
				// Row 0 holds five header cells, taken from resources when calibrated and from
				// fixed text otherwise, in the same column order as the data rows.
				Label label;
				
				if (AppState.calibrated) {
					label = new Label(0, 0, context.getString(R.string.shijian));
					sheet.addCell(label);
					
					label = new Label(1,0,context.getString(R.string.xiangmu));
					sheet.addCell(label);
					label = new Label(2,0,context.getString(R.string.shizhi));
					sheet.addCell(label);
					label = new Label(3,0,context.getString(R.string.yiqihao));
					sheet.addCell(label);
					label = new Label(4,0,context.getString(R.string.lvguangpian));
					sheet.addCell(label);
				}else{
					label = new Label(0, 0, "时间");
					sheet.addCell(label);
					
					label = new Label(1,0,"项目");
					sheet.addCell(label);
					label = new Label(2,0,"示值");
					sheet.addCell(label);
					label = new Label(3,0,"仪器号");
					sheet.addCell(label);
					label = new Label(4,0,"滤光片");
					sheet.addCell(label);
				}
				
				// Entry i2 goes to row 1+i2, below the header. An entry that is not JSON leaves
				// its row empty.
				for(int i2 = 0; i2 < filteredLogs.size(); i2++){
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(filteredLogs.get(i2));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jsonObject != null) {
						
						try {
							String str = jsonObject.getString("time");
							// Twelve or more characters become groups of four, two, two, two and
							// two joined by dashes, so 123456789012 gives 1234-56-78-90-12. A
							// shorter time leaves the cell empty, and a missing time writes ---.
							if (str.length() >= 12) {
								label = new Label(0, 1+i2,str.substring(0, 4)+"-"+str.substring(4, 6)+"-"+str.substring(6, 8)+"-"+str.substring(8, 10)+"-"+str.substring(10, 12));
								sheet.addCell(label);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							label = new Label(0, 1+i2,"---");
							sheet.addCell(label);
						}
						try {
							// When calibrated, the name 校零 maps to the jiaoling string and any
							// other name maps to jianding. Otherwise the raw name is written.
							if (AppState.calibrated) {
								String str = jsonObject.getString("name");
								if(str.equals("校零")){
									label = new Label(1, 1+i2,context.getString(R.string.jiaoling));
									sheet.addCell(label);
								}else{
									label = new Label(1, 1+i2,context.getString(R.string.jianding));
									sheet.addCell(label);
								}
							}else{
								label = new Label(1, 1+i2,jsonObject.getString("name"));
								sheet.addCell(label);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							label = new Label(1, 1+i2,"---");
							sheet.addCell(label);
						}
						try {
							// Columns 2 to 4 copy zhijieceliangzhi, yiqihao and lvguangpian, and
							// each falls back to --- when its field is missing.
							label = new Label(2, 1+i2,jsonObject.getString("zhijieceliangzhi"));
							sheet.addCell(label);
						} catch (JSONException e) {
							e.printStackTrace();
							label = new Label(2, 1+i2,"---");
							sheet.addCell(label);
						}
						try {
							label = new Label(3, 1+i2,jsonObject.getString("yiqihao"));
							sheet.addCell(label);
						} catch (JSONException e) {
							e.printStackTrace();
							label = new Label(3, 1+i2,"---");
							sheet.addCell(label);
						}
						
						try {
							label = new Label(4, 1+i2,jsonObject.getString("lvguangpian"));
							sheet.addCell(label);
						} catch (JSONException e) {
							e.printStackTrace();
							label = new Label(4, 1+i2,"---");
							sheet.addCell(label);
						}
						
						
					}
				}
				
				// The workbook is written before it is closed. Any exception in this block sends
				// 9013 and 120 instead of 9013 and 114.
				book.write();
				book.close();
				
				// 9013 is sent first, then 114 with the file path in obj.
				handler.sendEmptyMessage(9013);
				
				Message msg2 = new Message();
				msg2.what = 114;
				msg2.obj = f.getPath();
				
				handler.sendMessage(msg2);
				
			}catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(9013);
				// The failure text depends on the calibrated flag.
				handler.obtainMessage(120, AppState.calibrated ? "Report failed" : "报表生成失败").sendToTarget();
			}
		}else{
			// Unmounted storage gives the same 9013 and 120 pair as a write failure, and no folder
			// or file is created.
			handler.sendEmptyMessage(9013);
			handler.obtainMessage(120, AppState.calibrated ? "Report failed" : "报表生成失败").sendToTarget();
		}
		
	}
	
	public void dismiss(){
		// Throws if show has not run, because dialog is assigned only there.
		dialog.dismiss();
	}
	public void show() {
		// Each call builds and shows a new dialog from the same builder and replaces the stored
		// reference.
		dialog = dialogBuilder.show();
	}

}
