/*
 * Lists the strings stored under one SharedPrefs key chosen by type: "User" and "BuMen" use their
 * own keys, and any other type uses "UserAddressOrNum". A tap sends the picked string to the
 * handler with what code 1, 2 or 3 matching that key, then dismisses. A long press removes the
 * entry and saves the shorter list under the same key. Unlike the other dialogs here, it is
 * cancelable.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.adapter.UserListAdapter;

import java.util.List;

public class SelectItemDialog {

	//这个人  这个单位   这个地址
	Context context;
	private AlertDialog.Builder builder;
	private ListView listView;
	private AlertDialog dialog;
	
	List<String> items;
	UserListAdapter adapter;
	SharedPrefs settings;
	
	String hint = "";
	String right = "";
	String center = "";
	
	public SelectItemDialog(final Context context,final Handler handler,final SharedPrefs sp,final String type){
		builder = new AlertDialog.Builder(context);
		
		this.context = context;
		this.settings = sp;
		
		View view = LayoutInflater.from(context).inflate(R.layout.user_select_dialog, null);
		
		TextView title = view.findViewById(R.id.title);
		TextView changAnKeShanChu = view.findViewById(R.id.changankeshanchu);
		
		if(AppState.calibrated){
			title.setText("Select");
			changAnKeShanChu.setText(context.getString(R.string.changankeshanchu));
		}
		
		listView = view.findViewById(R.id.listview);
		
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		// For example, screenHeight 800 and screenWidth 1000 give a size of 400 by 800.
		lp.height = AppState.screenHeight/2;
		lp.width = AppState.screenWidth*8 / 10;
		listView.setLayoutParams(lp);
		
		String saveType = "UserAddressOrNum";
		
		if(type.equals("User")){
			saveType = "User";
		}else if(type.equals("BuMen")){
			saveType = "BuMen";
		}
		
		// items is both what the adapter is built from and what taps and long presses index by
		// position.
		items = sp.getStringList(saveType);
		adapter = new UserListAdapter(context,items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Message msg = Message.obtain();
				// The code must match the key used at construction; UserInfoDialog's handler
				// routes 1 to the name, 2 to the department and 3 to the address input.
				msg.what = type.equals("User")?1:(type.equals("BuMen")?2:3);
				msg.obj = items.get(position);
				handler.sendMessage(msg);
				
				close();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Removal is by the long-pressed position, and the list is then written back under
				// the same key the type selected.
				items.remove(position);
				
				if(type.equals("User")){
					sp.putStringList("User", items);
				}else if(type.equals("BuMen")){
					sp.putStringList("BuMen", items);
				}else{
					sp.putStringList("UserAddressOrNum", items);
				}
				
				adapter.notifyDataSetChanged();
				
				// Returning true consumes the long press so no item click follows it.
				return true;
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
