/*
 * Searches vehicle records by two text fields under a 重型/轻型 toggle that changes what each field
 * means. A Timer polls the field lengths and reruns the query. Handler message 1 then rebuilds the
 * list adapter on the UI thread. The fields are prefilled from the last pick in AppState, or from
 * MainActivity's vehicle data when that applies. Pressing b1 with a row selected copies the record
 * into AppState, broadcasts the class, and finishes the activity after a short delay through
 * message 2.
 */
package com.selmeria.auto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.adapter.SelectActivityAdapter;
import com.selmeria.auto.data.VehicleQuery;
import com.selmeria.auto.data.VehicleRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectActivity extends Activity {
	
	private EditText t1;
	private EditText t2;
	private ListView lv;
	private TextView textView1,textView2,textView3;
	private SelectActivityAdapter  adapter;
	private  Button b1,b2 ,b3 ;
	private VehicleQuery db;
	private  String weightClass="重型";
	private List<VehicleRecord> list=new ArrayList<VehicleRecord>();
	private TextView textView11,textView12,textView13;
	/**
	 * These are the field lengths the timer last saw. b2 and b3 reset them to 0 while emptying the
	 * fields, so the next poll sees no change and does not search on empty text.
	 */
	private int lastLength;
	private int lastLength2;
	private Timer timer;
	/**
	 * -1 means no row is selected. The adapter only receives this value when it is built, so
	 * changing the highlight means building a new adapter.
	 */
	private int selectedRow = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectactivity);
		db =new VehicleQuery(this);
		t1=findViewById(R.id.editText);
		t2=findViewById(R.id.editText2);
		lv=findViewById(R.id.listView);
		textView1=findViewById(R.id.textView1);
		textView2=findViewById(R.id.textView2);
		textView3=findViewById(R.id.textView3);
		adapter=new SelectActivityAdapter(SelectActivity.this, list,selectedRow);	
		lv.setAdapter(adapter);
		b1=findViewById(R.id.button1);
		b2=findViewById(R.id.button2);
		b3=findViewById(R.id.QingOrZhong);
		textView11=findViewById(R.id.textView11);
		textView12=findViewById(R.id.textView12);
		textView13=findViewById(R.id.textView13);
		
		b3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t1.setText("");
				t2.setText("");
				lastLength = 0;
				 lastLength2 = 0;
				if (weightClass.equals("重型")) {
					weightClass="轻型";
					b3.setText("轻型");
					textView1.setText("车型型号：");
					textView2.setText("发动机型号：");
					textView3.setText("");
					textView11.setText("车型型号");
					textView12.setText("发动机型号");	
				}else {
					weightClass="重型";
					b3.setText("重型");
					textView1.setText("发动机型号：");
					textView2.setText("最大功率：");
					textView3.setText("");					
					textView11.setText("发动机型号");
					textView12.setText("最大功率");
				}
					textView13.setText("限值");
					list.clear(); 
					handler.sendEmptyMessage(1);
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Tapping the selected row again clears the selection.
				if (position==selectedRow) {
					view.setBackgroundColor(Color.WHITE);
					selectedRow=-1;
				}else {
					view.setBackgroundColor(Color.GRAY);	
					// setAdapter returns the list to the top. The first visible position and its
					// pixel offset are saved here and restored by setSelectionFromTop below.
					int cur = lv.getFirstVisiblePosition();
					View firstRow = lv.getChildAt(0);//第一个条目Item
					int top = firstRow == null ? 0 : firstRow.getTop();
					selectedRow=position;
					adapter=new SelectActivityAdapter(SelectActivity.this, list,selectedRow);	
					lv.setAdapter(adapter);
					
					lv.setSelectionFromTop(cur, top);
				}
			}
		});
		// A negative limitValue means nothing has been picked yet. Otherwise the fields are
		// refilled from the last pick, using the same field mapping that b1 stores.
		if (AppState.limitValue<0) {
			weightClass="重型";
			b3.setText("重型");
			textView1.setText("发动机型号：");
			textView2.setText("最大功率：");
			textView3.setText("");
			textView11.setText("发动机型号");
			textView12.setText("最大功率");
			textView13.setText("限值");
			t1.setText("");
			t2.setText("");
		} else {
			if (AppState.dutyClass.equals("重型")) {
				weightClass="重型";
				b3.setText("重型");
				textView1.setText("发动机型号：");
				textView2.setText("最大功率：");
				textView3.setText("");
				textView11.setText("发动机型号");
				textView12.setText("最大功率");
				textView13.setText("限值");
				t1.setText(AppState.engineModel);
				t2.setText(AppState.maxPower);
			}else {
				weightClass="轻型";
				b3.setText("轻型");
				textView1.setText("车型型号：");
				textView2.setText("发动机型号：");
				textView3.setText("");
				textView11.setText("车型型号");
				textView12.setText("发动机型号");
				textView13.setText("限值");
				t1.setText(AppState.vehicleModel);
				t2.setText(AppState.engineModel);
			}
		}
		
		/**
		 * 用主界面传来的车辆信息预填查询条件
		 */
		if(MainActivity.dataState==1&&MainActivity.vehicleData.getTestMethod()==6) {
			if(MainActivity.vehicleData.getCarType()==1) {
				weightClass="重型";
				b3.setText("重型");
				textView1.setText("发动机型号：");
				textView2.setText("最大功率：");
				textView3.setText("");
				textView11.setText("发动机型号");
				textView12.setText("最大功率");
				textView13.setText("限值");
				if(MainActivity.vehicleData.getExtras().get("fadongjihao").length()>5)
					t1.setText(MainActivity.vehicleData.getExtras().get("fadongjihao").substring(5));
				t2.setText(MainActivity.vehicleData.getExtras().get("zuidagonglv"));
			}else {
				weightClass="轻型";
				b3.setText("轻型");
				textView1.setText("车型型号：");
				textView2.setText("发动机型号：");
				textView3.setText("");
				textView11.setText("车型型号");
				textView12.setText("发动机型号");
				textView13.setText("限值");
				t1.setText(MainActivity.vehicleData.getExtras().get("chexingxinghao"));
				if(MainActivity.vehicleData.getExtras().get("fadongjihao").length()>5)
					t2.setText(MainActivity.vehicleData.getExtras().get("fadongjihao").substring(5));
			}
		}
		
		b1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedRow>=0){
					// The index is checked again because the timer may have swapped in a shorter
					// list since the tap. A limit value that is not a number makes parseFloat
					// throw.
					if (selectedRow<list.size()) {
						AppState.dutyClass=weightClass;
						AppState.maxPower=list.get(selectedRow).getMaxPower();
						AppState.engineModel=list.get(selectedRow).getEngineModel();
						AppState.vehicleModel=list.get(selectedRow).getVehicleModel();
						AppState.limitValue=Float.parseFloat(list.get(selectedRow).getLimitValue());	
					}
					Intent intent=new Intent();
					// The broadcast goes out even when the index check failed, carrying the
					// current class.
					intent.setAction("xianzhi");
					intent.putExtra("xianzhi", weightClass);
					sendBroadcast(intent);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// After a 200 ms pause on a worker thread, message 2 makes the
								// handler finish the activity on its own thread.
								Thread.sleep(200);
								handler.sendEmptyMessage(2);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
		
			}
		});
		
		b2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				t1.setText("");
				t2.setText("");
				lastLength = 0;
				lastLength2 = 0;
				list.clear();
				handler.sendEmptyMessage(1);
			}
		});
		timer=new Timer();
		// Runs on the Timer's thread, first after 500 ms and then every 1000 ms, until onDestroy
		// cancels it.
		TimerTask task=new TimerTask() {

			@Override
			public void run() {
				boolean isChange=false;
				// Changes are detected by length only. Replacing one character with another, for
				// example "ABC" to "ABD", keeps length 3, so no new search runs.
				if (lastLength!=t1.length()) {
					isChange=true;
					lastLength=t1.length();
				}
				if (lastLength2!=t2.length()) {
					isChange=true;
					lastLength2=t2.length();
				}
				if (isChange) {
					String ss1=t1.getText().toString()+"".toLowerCase().trim();
					String ss2=t2.getText().toString()+"".toLowerCase().trim();
					// In both classes the engine-model field goes to the second argument. 重型 sends
					// an empty first argument and max power third; 轻型 sends the vehicle model
					// first and an empty third.
					if (weightClass.equals("重型")) {
						list=db.search("", ss1, ss2,weightClass);
					}else {
						list=db.search(ss1, ss2, "",weightClass);
					}

					Log.i("tag", "--------rerererun: "+list.size());

					handler.sendEmptyMessage(1);
				}
				
			}
		};
		timer.scheduleAtFixedRate(task,500, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Any code other than 2 refreshes the list. A list with exactly one result gets row 0
			// preselected, so b1 can be pressed straight away.
			if(msg.what == 2) {
				SelectActivity.this.finish();
			}else {
				selectedRow=-1;
				if (list.size()==1) {
					selectedRow=0;
				}
				
				adapter=new SelectActivityAdapter(SelectActivity.this, list,selectedRow);	
				lv.setAdapter(adapter);
				textView3.setText("共计："+list.size());
			}	
		};
	};
}
