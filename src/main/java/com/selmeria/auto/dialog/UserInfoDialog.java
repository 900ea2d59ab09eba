/*
 * Non-cancelable dialog for the operator's name, department and address or number, plus a
 * certificate list and print flags toggled by tapping labels shown black or grey. Its own handler
 * receives picks from SelectItemDialog (codes 1 to 3), keyboard-hide requests (4) and
 * certificate-list reloads (5), while confirming sends code 15 to parentHandler. Confirm stores
 * the three values in MainActivity's static fields and puts any new one first in its history list
 * in SharedPrefs, which SelectItemDialog offers later; in preset mode (userSourceMode 1) confirm
 * only closes. AppState.calibrated hides the certificate section, disables the toggles and swaps
 * in resource labels.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.adapter.CertificateAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserInfoDialog {
	
	private Context context;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ImageButton addButton;
	private TextView nameText,departmentText,addressText;
	private SharedPrefs settings;
	
	EditText userInput,departmentInput,addressOrNumInput;
	
	ListView idListView;
	CertificateAdapter adapter;
	TextView inspectionCertText;
	
	/** 用于关闭输入法 **/
	InputMethodManager inputMethodManager;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this dialog, so
	 * construction must happen on a thread with a looper, normally the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				userInput.setText((String)msg.obj);
				hideKeyboard(10);
				break;
			case 2:
				departmentInput.setText((String)msg.obj);
				hideKeyboard(10);
				break;
			case 3:
				addressOrNumInput.setText((String)msg.obj);
				hideKeyboard(10);
				break;
			case 4:
				hideKeyboard(10);
				break;
			case 5:
				// Rebuilds the adapter from the list now stored under "zhengshu", picking up
				// deletions made by the long-press handler.
				List<String> zhengshu = settings.getStringList("zhengshu");
				adapter = new CertificateAdapter(context, zhengshu);
				idListView.setAdapter(adapter);
				break;
			}
		};
	};
	
	/**
	 * Starts a background thread that, every 100 ms for count rounds, hides the soft keyboard
	 * while the input method is active; a count of 10 covers about one second. It needs
	 * inputMethodManager and userInput to be set first.
	 */
	public void hideKeyboard(final int count) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < count; i++) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								userInput.getApplicationWindowToken(), 0);
					}
				}
			}
		}).start();
	}
	
	public UserInfoDialog(Context context,Handler parentHandler,SharedPrefs sp){
		this.settings = sp;
		this.context = context;
		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.user_dialog, null);
		//校定证书
		idListView = view.findViewById(R.id.JianDingZhengShu);
		inspectionCertText = view.findViewById(R.id.jiandingzhengshu2);
		
		TextView xinMing2 = view.findViewById(R.id.xingming2);
		TextView danWei2 = view.findViewById(R.id.danwei2);
		TextView BeiZhu2 = view.findViewById(R.id.beizhu2);
		
		TextView CaoZuoRen = view.findViewById(R.id.caozuoren);
		
		android.view.ViewGroup.LayoutParams lp = idListView.getLayoutParams();
		// The list height is half of AppState.screenHeight; for example, 800 gives 400.
		lp.height = AppState.screenHeight/2;
		idListView.setLayoutParams(lp);
		
		//加载校定证书
		final List<String> zhengshu = sp.getStringList("zhengshu");
		adapter = new CertificateAdapter(context, zhengshu);
		idListView.setAdapter(adapter);
		
		
		// Toggle colours are applied only when not calibrated; in calibrated mode the layout
		// colour stays and clicks change nothing.
		if(!AppState.calibrated){
			if(AppState.printOperator){
				xinMing2.setTextColor(Color.BLACK);
				//姓名变为黑色
			}else{
				xinMing2.setTextColor(Color.GRAY);
				//姓名变为灰色
			}
		}
		
		//长按删除证书
		if(AppState.autoRetry){
			// Deleting certificates by long press exists only when AppState.autoRetry is set.
			idListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The stored list is read again; a position past its end skips removal but
					// still saves and reloads.
					List<String> current = sp.getStringList("zhengshu");
					if(position < current.size()){
						// tickets print the certificate kept under its instrument number
						try {
							// The entry leaves the list before its JSON is parsed, so on a
							// JSONException it is still deleted from storage but its "yiqihao" key
							// stays in AppState.certificates.
							AppState.certificates.remove(new JSONObject(current.remove(position)).getString("yiqihao"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					sp.putStringList("zhengshu", current);
					// Code 5 goes to this dialog's own handler, which reloads the list view.
					handler.sendEmptyMessage(5);
					return true;
				}
			});
		}
		
		xinMing2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The colour, AppState.printOperator and "print_CaoZuoRen" must flip together to
				// stay in step.
				if(!AppState.calibrated){
					if(AppState.printOperator){
						xinMing2.setTextColor(Color.GRAY);
						//姓名变为灰色
						AppState.printOperator = false;
						sp.putBoolean("print_CaoZuoRen", false);
					}else{
						xinMing2.setTextColor(Color.BLACK);
						//姓名变为黑色
						AppState.printOperator = true;
						sp.putBoolean("print_CaoZuoRen", true);
					}
				}
			}
		});
		
		
		if(!AppState.calibrated){
			if(AppState.printUnit){
				danWei2.setTextColor(Color.BLACK);
				//单位变为黑色
			}else{
				danWei2.setTextColor(Color.GRAY);
				//单位变为灰色
			}
		}
		danWei2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The colour, AppState.printUnit and "print_DanWei" flip together.
				if(!AppState.calibrated){
					if(AppState.printUnit){
						danWei2.setTextColor(Color.GRAY);
						//单位变为灰色
						AppState.printUnit = false;
						sp.putBoolean("print_DanWei", false);
					}else{
						AppState.printUnit = true;
						danWei2.setTextColor(Color.BLACK);
						//单位变为黑色
						sp.putBoolean("print_DanWei", true);
					}
				}
			}
		});
		
		
			// The remark toggle exists only when autoRetry is set. The colour, AppState.printRemark
			// and "print_BeiZhu" flip together.
			if(AppState.autoRetry){
				if(!AppState.calibrated){
					if(AppState.printRemark){
						BeiZhu2.setTextColor(Color.BLACK);
						//备注变为黑色
					}else{
						BeiZhu2.setTextColor(Color.GRAY);
						//备注变为灰色
					}
				}
				BeiZhu2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!AppState.calibrated){
							if(AppState.printRemark){
								BeiZhu2.setTextColor(Color.GRAY);
								//备注变为灰色
								AppState.printRemark = false;
								sp.putBoolean("print_BeiZhu", false);
							}else{
								AppState.printRemark = true;
								BeiZhu2.setTextColor(Color.BLACK);
								sp.putBoolean("print_BeiZhu", true);
								//备注变为黑色
							}
						}
					}
				});
			}
		
		
		addButton = view.findViewById(R.id.tianjia);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add dialog receives this dialog's handler rather than parentHandler.
				new AddCertificateDialog(context, handler, sp).show();
			}
		});

		// Calibrated mode hides the whole certificate section, including the add button.
		if(AppState.calibrated){
			inspectionCertText.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			idListView.setVisibility(View.GONE);
		}
		
		nameText = view.findViewById(R.id.xingming);
		departmentText = view.findViewById(R.id.bumen);
		addressText = view.findViewById(R.id.didian);
		
		/** 选择按钮大小 */
		ViewGroup.LayoutParams pickerParams = departmentText.getLayoutParams();
		// Integer division: for example, screenWidth 1000 gives a height of 66 and a width of 100.
		pickerParams.height = AppState.screenWidth / 15;
		pickerParams.width = AppState.screenWidth / 10;
		
		// All three labels get the same LayoutParams object, so they share one size.
		nameText.setLayoutParams(pickerParams);
		departmentText.setLayoutParams(pickerParams);
		addressText.setLayoutParams(pickerParams);
		
		nameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A picker opens only when its history is non-empty, and it reports back through
				// this dialog's handler with codes 1 to 3.
				if(sp.getStringList("User").size()>0){
					new SelectItemDialog(context,handler,sp,"User").show();
				}
			}
		});
		
		departmentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sp.getStringList("BuMen").size()>0){
					new SelectItemDialog(context,handler,sp,"BuMen").show();
				}
			}
		});
		
		addressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sp.getStringList("UserAddressOrNum").size()>0){
					new SelectItemDialog(context,handler,sp,"UserAddressOrNum").show();
				}
			}
		});
		
		userInput = view.findViewById(R.id.user);
		departmentInput = view.findViewById(R.id.useraddress);
		addressOrNumInput = view.findViewById(R.id.useraddressornum);
		
		// Mode 1 fills the inputs from MainActivity.presetUser, and any other mode from
		// MainActivity.userName, userDepartment and userAddressOrNum; empty strings leave the
		// layout's text in place.
		if(MainActivity.userSourceMode==1){
			if(MainActivity.presetUser.getName().length()>0){
				userInput.setText(MainActivity.presetUser.getName());
			}
			if(MainActivity.presetUser.getDepartment().length()>0){
				departmentInput.setText(MainActivity.presetUser.getDepartment());
			}
			if(MainActivity.presetUser.getAddressOrNum().length()>0){
				addressOrNumInput.setText(MainActivity.presetUser.getAddressOrNum());
			}
		}else{
			if(MainActivity.userName.length()>0){
				userInput.setText(MainActivity.userName);
			}
			if(MainActivity.userDepartment.length()>0){
				departmentInput.setText(MainActivity.userDepartment);
			}
			if(MainActivity.userAddressOrNum.length()>0){
				addressOrNumInput.setText(MainActivity.userAddressOrNum);
			}
		}
		
		// Must be set before the first hideKeyboard call on the next line, whose thread
		// dereferences it.
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		hideKeyboard(10);
		
		Button exitBtn = view.findViewById(R.id.tuichu);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		Button okBtn = view.findViewById(R.id.queding);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In mode 1 nothing is stored and no code 15 is sent; the dialog just closes.
				if(MainActivity.userSourceMode!=1){
					MainActivity.userName = userInput.getText().toString().trim()+"";
					MainActivity.userDepartment = departmentInput.getText().toString().trim()+"";
					MainActivity.userAddressOrNum = addressOrNumInput.getText().toString().trim()+"";
					
					// The department is also kept on its own under "UserBuMen", apart from its
					// history list.
					sp.putString("UserBuMen", MainActivity.userDepartment);
					
					/** User */
					List<String> user = sp.getStringList("User");
					/** BuMen */
					List<String> bumen = sp.getStringList("BuMen");
					/** Address */
					List<String> address = sp.getStringList("UserAddressOrNum");
					
					// A non-empty name that matches no stored entry exactly is put first in a new
					// list: with history [A, B], entering C saves [C, A, B], while entering A or a
					// blank name leaves the history unchanged.
					boolean newUser = MainActivity.userName.trim().length()>0?true:false;
					for(int i=0;i<user.size();i++){
						if(MainActivity.userName.equals(user.get(i))){
							newUser = false;
						}
					}
					if(newUser){
						List<String> list = new ArrayList<String>();
						list.add(MainActivity.userName);
						for(int i=0;i<user.size();i++){
							list.add(user.get(i));
						}
						sp.putStringList("User", list);
					}
					
					// Same rule as for names, applied to the department history.
					boolean newDepartment = MainActivity.userDepartment.trim().length()>0?true:false;
					for(int i=0;i<bumen.size();i++){
						if(MainActivity.userDepartment.equals(bumen.get(i))){
							newDepartment = false;
						}
					}
					if(newDepartment){
						List<String> list = new ArrayList<String>();
						list.add(MainActivity.userDepartment);
						for(int i=0;i<bumen.size();i++){
							list.add(bumen.get(i));
						}
						sp.putStringList("BuMen", list);
					}
					
					// Same rule again, for the address or number history.
					boolean newAddress = MainActivity.userAddressOrNum.trim().length()>0?true:false;
					for(int i=0;i<address.size();i++){
						if(MainActivity.userAddressOrNum.equals(address.get(i))){
							newAddress = false;
						}
					}
					if(newAddress){
						List<String> list = new ArrayList<String>();
						list.add(MainActivity.userAddressOrNum);
						for(int i=0;i<address.size();i++){
							list.add(address.get(i));
						}
						sp.putStringList("UserAddressOrNum", list);
					}
					
					// Code 15 tells the owner of parentHandler that the user values changed. It is sent
					// only when they were saved.
					parentHandler.sendEmptyMessage(15);
					
				}
				
				// Reached in both modes, after any saving.
				close();
				
			}
		});
		
		
		// Calibrated mode replaces these labels with resource strings after all listeners are set;
		// the listeners are unaffected.
		if(AppState.calibrated){
			CaoZuoRen.setText(context.getString(R.string.caozuorenshezhi));
			xinMing2.setText(context.getString(R.string.xingming)+"  ");
			danWei2.setText(context.getString(R.string.danwei));
			BeiZhu2.setText(context.getString(R.string.beizhu));
			
			exitBtn.setText(context.getString(R.string.tuichu));
			okBtn.setText(context.getString(R.string.queding));
		}
		
		builder.setView(view);
	}
	
	public void close(){
		dialog.dismiss();
	}
	
	public void show(){
		// Creates and shows the dialog; close() needs this to have run.
		dialog = builder.show();
	}

}
