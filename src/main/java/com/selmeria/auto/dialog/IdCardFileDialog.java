/*
 * Shows a browser over the Auto650/license/IdCard folder on external storage and sends the path of
 * a chosen file to the caller's handler. The list, the selected position and currentPath are
 * shared by the item-click, confirm and back listeners. currentPath is non-empty only while a row
 * is selected, and confirm acts only then. Confirming a folder opens it and reveals the back
 * control, while confirming a file closes the dialog and posts message 900. The back control
 * reloads the root folder and hides itself again.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.adapter.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdCardFileDialog
{
	private Handler handler;
	/**
	 * Rebuilt on every selection or navigation, because the selected index is passed to its
	 * constructor rather than changed later.
	 */
	private FileListAdapter adapter;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	/**
	 * Call only after show(); dialog stays null until then.
	 */
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	private List<File> fileList = new ArrayList<File>();
	private String currentPath = "";
	/**
	 * Position of the highlighted row, -1 when none; the highlight comes from rebuilding the
	 * adapter with this value.
	 */
	private int selectedIndex = -1;

	public void show()
	{
		dialog = builder.show();
	}
	
	public IdCardFileDialog (final Context context, final Handler handler)
	{
		this.handler = handler;
		
	    builder = new AlertDialog.Builder(context);
	    LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.savedate_view, null);
		
		final TextView textView = view.findViewById(R.id.textView12);
		ViewGroup.LayoutParams textParams = textView.getLayoutParams();
		// The header row is a tenth of the screen width high and the list six tenths of the screen
		// height, both read from global screen sizes.
		textParams.height = AppState.screenWidth/10;
		textView.setLayoutParams(textParams);
		
		final ListView listView = view.findViewById(R.id.listView12);
		ViewGroup.LayoutParams listParams = listView.getLayoutParams();
		listParams.height = 6*MainActivity.screenHeight/10;
		listView.setLayoutParams(listParams);
	        
		Button button12 = view.findViewById(R.id.button12);
		final LinearLayout layout = view.findViewById(R.id.Layout);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		layoutParams.height = MainActivity.screenWidth/10;
		layoutParams.width = MainActivity.screenWidth/10;
		layout.setLayoutParams(layoutParams);
		// The back control is hidden at the root and shown only after a folder is opened.
		layout.setVisibility(View.GONE);
		
	    Button btn_confirm = view.findViewById(R.id.button2);
	    Button btn_cancel  = view.findViewById(R.id.button1); 
	    btn_confirm.setText("确定");
	    btn_confirm.setOnClickListener(new View.OnClickListener()
		{                   
			public void onClick(View v)
			{
				if (currentPath != "")
				{
					if (!fileList.get(selectedIndex).isDirectory())
					{
						 dismiss();
							Message mes = Message.obtain();
							mes.what = 900;
							Map<String, Object> map = new HashMap<String, Object>();
							// The chosen file's path travels in a map under a single key, so the
							// handler must read that key.
							map.put("路径", fileList.get(selectedIndex).getPath());
							mes.obj = map;
						handler.sendMessage(mes);
					}
					else
					{
						File file = fileList.get(selectedIndex);
						Log.i("tag", "-----------EEE"+file.getName());
						File[] files = file.listFiles();
						List<File> fileList2 = new ArrayList<File>();
		
						fileList.clear();
						// All entries, files and folders, are listed, in the reverse of the order
						// listFiles returned. A folder that can't be read lists nothing.
						if (files != null)
						{
							Collections.addAll(fileList2, files);
						}
						for (int i = fileList2.size();i>0;i--)
						{
							fileList.add(fileList2.get(i-1));
						}
						Log.i("tag", "-----------EEE2"+fileList.size());
						selectedIndex = -1;
		            	adapter = null;
		               	adapter = new FileListAdapter(context, fileList, selectedIndex);
		               	listView.setAdapter(adapter);
		               	
						currentPath = file.getPath();
						layout.setVisibility(View.VISIBLE);
						textView.setText("/Auto650/license/IdCard/" + file.getName());
						// currentPath is cleared again, so confirm shows the no-selection toast
						// until a row in the opened folder is tapped.
						currentPath = "";
					}
				}
				else
				{
					 Toast.makeText(context, "未选中文件", Toast.LENGTH_LONG).show();
				}
			}
		});
	    
	    btn_cancel.setText("取消");
	    btn_cancel.setOnClickListener(new View.OnClickListener()
		{                    
			public void onClick(View v)
			{
				dismiss();
			}
		});

		String path = Environment.getExternalStorageDirectory().getPath();
		List<String> list = new ArrayList<String>();

		File storageDir = Environment.getExternalStorageDirectory();
		File file = new File(storageDir.getAbsolutePath()+"/Auto650/license/IdCard");
		// The root folder is created on first use, so the listing below finds it even when it is
		// empty.
		if (!file.exists())
		{
			file.mkdirs();
		}
		textView.setText("/Auto650/license/IdCard");
		File[] files = file.listFiles();
        List<File> fileList2 = new ArrayList<File>();
        // At the root only subfolders are listed, added in the reverse of the order listFiles
        // returned. listFiles gives null for an unreadable folder, which leaves the list empty.
        if (files != null)
        {
            for (File file2:files)
    		{
    			if (file2.isDirectory())
    			{
    				fileList2.add(file2);
    			}
    		}
        }	
        for (int i = fileList2.size();i>0;i--)
        {
        	fileList.add(fileList2.get(i-1));
        }
		adapter = new FileListAdapter(context, fileList, selectedIndex);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Tapping the selected row again clears the selection, and tapping any other row
				// selects it. The first visible row and its offset are saved before setAdapter and
				// restored after it, since replacing the adapter would otherwise move the list
				// back to the top.
				if (position == selectedIndex)
				{
					view.setBackgroundColor(Color.WHITE);
					selectedIndex = -1;
					currentPath = "";
				}
				else
				{
					view.setBackgroundColor(Color.GRAY);
					int index = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					int top = (v == null) ? 0 : v.getTop();
					selectedIndex = position;
	            	adapter = new FileListAdapter(context, fileList, selectedIndex);
	            	listView.setAdapter(adapter);
					listView.setSelectionFromTop(index ,top);
					// Only the name is stored here, as a mark that a row is selected; confirm
					// reads the File from fileList at selectedIndex.
					currentPath = fileList.get(position).getName();
					Log.i("tag", "------ddd" + fileList.size() + "--"+position);
				}
			}
		});
		
		button12.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String path = Environment.getExternalStorageDirectory().getPath()+ "/Auto650/license/IdCard";
				// Unlike the constructor, the back action lists every root entry, files included,
				// in listFiles order without reversing it.
				fileList.clear();
				File file = new File(path);
				File[] files = file.listFiles();
				if (files != null)
				{
					Collections.addAll(fileList, files);
				}
				selectedIndex = -1;
            	adapter = null;
            	adapter = new FileListAdapter(context, fileList, selectedIndex);
            	listView.setAdapter(adapter);
            	
                String parentPath = file.getParent();
                textView.setText("/Auto650/license/IdCard");
                layout.setVisibility(View.GONE);
                currentPath = "";
			}
		});
		builder.setView(view);
	}
}
