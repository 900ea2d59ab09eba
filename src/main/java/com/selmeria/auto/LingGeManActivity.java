/*
 * Records a vehicle's exhaust check: the user photographs the exhaust, picks one of six darkness
 * levels (index 0–5) and enters the plate number and address. On confirm, the screen is saved as a
 * JPEG under external storage and a JSON record is queued for upload. A background UploadThread
 * posts the queued records one at a time through Volley. Plate recognition results arrive as a
 * broadcast, are stored in AppState and shown in a RecognitionDialog through the shared handler. A
 * polling thread fills the address field from MainActivity.address. The threads share photoPath,
 * selectedIndex, running, uploading and pendingUploads.
 */
package com.selmeria.auto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.ReportUtils;
import com.selmeria.auto.Utils.CustomStringRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LingGeManActivity extends Activity {
	static final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.VIBRATE,Manifest.permission.INTERNET};

	/**
	 * The view that saveImage renders into the saved JPEG, so the stored picture is whatever this
	 * view shows, not the camera file itself.
	 */
	private LinearLayout captureView;
	private EditText plateNumberInput;
	private EditText addressInput;
	private ImageView cameraButton;
	private ImageView pictureView;
	private ImageView deleteButton;
	private TextView nextButton;
	private TextView confirmButton;

	/**
	 * One option per darkness level, matching selectedIndex 0 to 5; refreshColorSelection
	 * highlights the chosen one.
	 */
	private LinearLayout colorOption0;
	private LinearLayout colorOption1;
	private LinearLayout colorOption2;
	private LinearLayout colorOption3;
	private LinearLayout colorOption4;
	private LinearLayout colorOption5;

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		Log.i("tag","-----onActivityResult: "+requestCode +"_"+resultCode+ "_"+thumbnailRequestCode+"_"+cameraRequestCode);
		FileInputStream fileinputstream = null;
		if (requestCode == thumbnailRequestCode) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");

			pictureView.setImageBitmap(bitmap);//显示本地图片。

		}
		else if (requestCode == cameraRequestCode) {
			Log.i("tag","-----onActivityResult: ");
			if (resultCode != RESULT_OK) {
				// no picture was taken: there is no photo to show or to save
				deleteCaptureFile();
				pictureView.setImageResource(R.drawable.appback);
				return;
			}
			try {
				Log.e("sdPath2",photoPath);
				// The camera was given photoPath as EXTRA_OUTPUT, so the picture is in that file
				// rather than in the returned intent.
				fileinputstream = new FileInputStream(photoPath);
				Bitmap bitmap = BitmapFactory.decodeStream(fileinputstream);
				//显示拍摄的照片
				pictureView.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream is closed in finally, whether or not decoding succeeded.
				try {
					if (fileinputstream != null) {
						fileinputstream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * These codes tell the two kinds of result apart in onActivityResult; the camera button only
	 * ever uses cameraRequestCode.
	 */
	private static int cameraRequestCode = 2;
	private static int thumbnailRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lingeman_activity);

		captureView = findViewById(R.id.view);
		plateNumberInput=findViewById(R.id.CAR_Number2);
		addressInput=findViewById(R.id.Address2);
		cameraButton=findViewById(R.id.camera);
		pictureView=findViewById(R.id.picture);
		deleteButton=findViewById(R.id.CAR_Number3);

		nextButton=findViewById(R.id.next);
		// Resets the form for the next vehicle: it clears the plate, the level and the photo and
		// restores the placeholder image, but keeps the address so the same location carries over.
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				plateNumberInput.setText("");
				selectedIndex = -1;
				refreshColorSelection();
				deleteCaptureFile();
				pictureView.setImageResource(R.drawable.appback);
			}
		});
		confirmButton=findViewById(R.id.queding);

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Checks run in a fixed order (photo, then darkness level, then plate), and the
				// first missing item sets the message. A record is queued only when all three
				// pass. The photo counts as present when photoPath is longer than 5 characters,
				// and deleteCaptureFile resets it to "".
				String errMessage = "";
				if ( photoPath.length() > 5 ) {
					if ( selectedIndex != -1 ) {
						if ( plateNumberInput.getText().toString().trim().length() > 0 ) {
							Toast.makeText(LingGeManActivity.this, "正在上传数据", Toast.LENGTH_SHORT).show();
							Map<String, String> maps = new HashMap<String, String>();

							Date date = new Date();
							// Must run while photoPath is still set, because saveImage refuses to
							// save without it. An empty name means nothing was written, so no
							// record is queued.
							String picName = saveImage(plateNumberInput.getText().toString(), date);
							if ( picName.length() == 0 ) {
								Toast.makeText(LingGeManActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
								return;
							}
							deleteCaptureFile();
							JSONObject jsonObject = new JSONObject();
							JSONArray jsonArray = new JSONArray();
							JSONObject data = new JSONObject();

							try {
								// The same Date is used for the record time and for the picture
								// name, so the two match.
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
								data.put("time", df.format(date));
								data.put("carnum", plateNumberInput.getText().toString().trim());
								// Operator, remark and GPS come from MainActivity's static fields
								// as they stand at the moment of confirming.
								data.put("caozuoren",MainActivity.operator);
								data.put("beizhu",MainActivity.remark);
								data.put("color",plateColor);
								data.put("picname",picName);
								data.put("lingeman",selectedIndex);
								data.put("address",addressInput.getText().toString().trim());
								data.put("gpsx",MainActivity.gpsX);
								data.put("gpsy",MainActivity.gpsY);
								jsonArray.put(data);
								jsonObject.put("data", jsonArray);

								// The server receives a single form field "array" holding
								// {"data":[record]}. The record is only queued here, and
								// UploadThread sends it later.
								maps.put("array", jsonObject.toString());
								pendingUploads.add(maps);

								// Returning here skips the toast at the end, which would otherwise
								// show an empty errMessage.
								return;
							} catch ( Exception e) {
								e.printStackTrace();
								return;
							}
						} else {
							errMessage = "请识别车牌或输入车牌";
						}
					} else {
						errMessage = "请选择林格曼黑度";
					}
				} else {
					errMessage = "没有尾气照片";
				}

				Toast.makeText(LingGeManActivity.this, errMessage, Toast.LENGTH_SHORT).show();
			}
		});

		colorOption0 = findViewById(R.id.lingeman0);
		colorOption1 = findViewById(R.id.lingeman1);
		colorOption2 = findViewById(R.id.lingeman2);
		colorOption3 = findViewById(R.id.lingeman3);
		colorOption4 = findViewById(R.id.lingeman4);
		colorOption5 = findViewById(R.id.lingeman5);

		// Each option sets its own index and repaints all six, so only one is highlighted at a
		// time.
		colorOption0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 0;
				refreshColorSelection();
			}
		});
		colorOption1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 1;
				refreshColorSelection();
			}
		});
		colorOption2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 2;
				refreshColorSelection();
			}
		});
		colorOption3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 3;
				refreshColorSelection();
			}
		});
		colorOption4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 4;
				refreshColorSelection();
			}
		});
		colorOption5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedIndex = 5;
				refreshColorSelection();
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The recognition photo path comes from the last broadcast; the file is removed
				// only when a path longer than 5 characters is recorded.
				if (AppState.platePhotoPath.length() > 5){
					ReportUtils.deleteFile(new File(AppState.platePhotoPath));
				}

				onPlateCleared();
			}
			
		});
		cameraButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 使用系统当前日期加以调整作为照片的名称
				String SDState = Environment.getExternalStorageState();
				File  sdpath = Environment.getExternalStorageDirectory();

				if(SDState.equals(Environment.MEDIA_MOUNTED))
				{
					File  filePath = new File(sdpath.getAbsolutePath() + "/Camera");
					if(!filePath.exists()){
						filePath.mkdirs();
					}

					SimpleDateFormat timeStampFormat = new SimpleDateFormat(
							"yyyyMMdd_HHmmss");
					String filename = timeStampFormat.format(new Date());
					// The name is the pattern yyyyMMdd_HHmmss plus ".png", so two shots taken
					// within the same second get the same path.
					photoPath =  filePath.getPath() + "/"+filename+".png";

					Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(photoPath)));
					startActivityForResult(i, cameraRequestCode);
				}

			}
		});
		
		// Only the action "111" is received; PlateResultReceiver then filters on the "999" extra.
		IntentFilter filter = new IntentFilter();
		filter.addAction("111");
		// the plate result comes from within the app; below API 33 the app's own signature
		// permission keeps other apps' broadcasts out
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(resultReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		 inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

		 running = true;
		 
		 // For the first 1.5 s (15 × 100 ms) the thread keeps hiding the soft keyboard. It then
		 // fills the address once, retries every second for 20 s while the field is empty, and
		 // afterwards checks every 20 s until running is false. The view is updated through
		 // handler message 100 on the main thread.
		 new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i=0;i<15;++i){
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(plateNumberInput.getApplicationWindowToken(), 0);
					}
				}
				
				// An address of 5 characters or fewer is treated as not yet known.
				if(MainActivity.address.length()>5){
					handler.sendEmptyMessage(100);
				}
				for(int i=0;i<20;++i){
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}				 
					if(addressInput.getText().toString().trim().length()<1 &&MainActivity.address.length()>5){
						handler.sendEmptyMessage(100);
					}
				}
				
				while(running){
					try {
						Thread.sleep(20000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(addressInput.getText().toString().trim().length()<1 &&MainActivity.address.length()>5){
						handler.sendEmptyMessage(100);
					}
				}
			}
		}).start();

		requestQueue = Volley.newRequestQueue(this);
		// uploadThread starts out null on each new activity, so every onCreate starts its own
		// sender.
		if ( uploadThread == null ) {
			uploadThread = new UploadThread();
			uploadThread.start();
		}
	}

	/**
	 * Returns the saved file's name, or "" when there is no photo, storage is not mounted or
	 * writing fails. The file goes to Auto650/林格曼烟度图片/yyyyMM/yyyy年MM月dd日/, named
	 * plate_level_yyyyMMdd_HHmmss.jpg; for example, plate "A123" at level 3 gives "A123_3_"
	 * followed by the date and time and ".jpg".
	 */
	public String saveImage( String plateNumber, Date timestamp ) {

		if ( photoPath.length() > 5 ) {
			String SDState = Environment.getExternalStorageState();
			if ( SDState.equals(Environment.MEDIA_MOUNTED) ) {
				SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMM");
				SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日");
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("_yyyyMMdd_HHmmss");
				String dateString = folderFormat.format(timestamp) + "/" + dayFormat.format(timestamp);
				File sdPath = Environment.getExternalStorageDirectory();
				File filePath = new File(sdPath.getAbsolutePath() + "/Auto650/" + "林格曼烟度图片" + "/" + dateString);
				if ( !filePath.exists() ) filePath.mkdirs();

				File newFile = new File( filePath,
						plateNumber + "_" + selectedIndex + timeStampFormat.format(timestamp) + ".jpg" );

				// The crop is the full screen width and 6/7 of the screen height; for a 1080×1920
				// screen that is 1920*6/7 = 1645 rows after integer division.
				int width = MainActivity.screenWidth;
				int height = MainActivity.screenHeight * 6 / 7;
				captureView.setDrawingCacheEnabled(true);
				captureView.buildDrawingCache();
				Bitmap bitmap = Bitmap.createBitmap(captureView.getDrawingCache(),0,0,width,height);
				captureView.destroyDrawingCache();
				captureView.setDrawingCacheEnabled(false);

				try {
					FileOutputStream fos = new FileOutputStream(newFile);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
					// After a successful write, the camera's own file is deleted and photoPath is
					// reset to "".
					deleteCaptureFile();
					return newFile.getName();
				} catch ( IOException ioe ) {
					ioe.printStackTrace();
				}
			}
		}

		return "";
	}

	/**
	 * An empty string means no photo has been taken. Checks treat any path of 5 characters or
	 * fewer the same way.
	 */
	private String photoPath = "";
	/**
	 * Set only when handler message 1002 applies a recognition result; it is sent as "color".
	 */
	private String plateColor = "";

	private PlateResultReceiver resultReceiver=new PlateResultReceiver();
	 @Override
	protected void onDestroy() {
		 super.onDestroy();  
		 this.unregisterReceiver(resultReceiver);	  
		 running = false;
	}
	 
	 /**
	  * For the "车牌识别" value of extra "999", it copies the plate geometry, photo path, number and
	  * colour into AppState. It then posts 1000 so the dialog opens on the main thread, and
	  * broadcasts action "99" with extra "close".
	  */
	 class PlateResultReceiver extends BroadcastReceiver
		{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("tag","-----返回数2据"+intent.getStringExtra("999")+intent.getAction());
				if(intent.getAction().equals("111"))
				{

					Log.i("tag","-----返回3数据"+intent.getStringExtra("999"));
					if(intent.getStringExtra("999").equals("车牌识别")){
						Log.i("tag","-----返回5数据"+intent.getStringExtra("999"));
						AppState.plateHeight = intent.getIntExtra("height", 0);
						AppState.plateWidth = intent.getIntExtra("width", 0);
						AppState.platePhotoPath= intent.getStringExtra("path");
						AppState.plateLeft=intent.getIntExtra("left", 0);
						AppState.plateTop= intent.getIntExtra("top", 0);
						AppState.plateNumber= intent.getStringExtra("number");
						AppState.plateColor = intent.getStringExtra("color");

						handler.sendEmptyMessage(1000);

						Intent reply = new Intent();
					    reply.setAction("99");
					    reply.putExtra("99", "close");
					    sendBroadcast( reply );
					}

				}
			}    
		}

	/**
	 * Message codes: 1000 shows the RecognitionDialog, passing this handler so the dialog can post
	 * back. 1001 discards the recognition photo, and 1002 copies the recognised plate and colour
	 * into the form. 100 fills in the address, and 10 reports a finished upload with the count
	 * still queued.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ( msg.what == 1000 ) {
				new RecognitionDialog(LingGeManActivity.this, handler ).show();
			} else if ( msg.what == 1001 ) {
				if (AppState.platePhotoPath.length() > 5) {
					ReportUtils.deleteFile( new File(AppState.platePhotoPath) );
				}
				onPlateCleared();
			}else if ( msg.what == 1002 ) {
				plateNumberInput.setText(AppState.plateNumber);
				plateColor = AppState.plateColor;
			}
			else if(msg.what==100){
				addressInput.setText(MainActivity.address);				
			}
			else if(msg.what==10){
				Toast.makeText(LingGeManActivity.this, "数据已上传。未上传数据"+pendingUploads.size()+"个", Toast.LENGTH_SHORT).show();
			}
		}
	};

	InputMethodManager inputMethodManager;
	
	public void onPlateCleared() {}

	/**
	 * Volatile because it is written on the main thread and read by the polling thread and
	 * UploadThread.
	 */
	private volatile boolean running = false;
	/**
	 * -1 means no level is chosen. Otherwise the value 0–5 is sent as "lingeman" and placed in the
	 * picture name.
	 */
	private int selectedIndex = -1;
	public void refreshColorSelection() {
		// All six are reset to opaque black and the chosen one is painted red. For -1 or any value
		// outside 0–5, every option stays black.
		int clear = Color.argb(0xFF, 0x00, 0x00, 0x00);
		colorOption0.setBackgroundColor(clear);
		colorOption1.setBackgroundColor(clear);
		colorOption2.setBackgroundColor(clear);
		colorOption3.setBackgroundColor(clear);
		colorOption4.setBackgroundColor(clear);
		colorOption5.setBackgroundColor(clear);
		LinearLayout selectedContentView = null;
		switch ( selectedIndex ) {
		case 0: selectedContentView = colorOption0; break;
		case 1: selectedContentView = colorOption1; break;
		case 2: selectedContentView = colorOption2; break;
		case 3: selectedContentView = colorOption3; break;
		case 4: selectedContentView = colorOption4; break;
		case 5: selectedContentView = colorOption5; break;
		}

		if ( selectedContentView != null ) {
			selectedContentView.setBackgroundColor( Color.argb(0xFF, 0xFD, 0x08, 0x08) );
		}
	}
	
	/**
	 * Deletes the capture file only when storage is mounted and the file exists, but always clears
	 * photoPath. As a result, confirm reports a missing photo until a new one is taken.
	 */
	public void deleteCaptureFile() {
		if ( photoPath.length() > 5 ) {
			String SDState = Environment.getExternalStorageState();
			if ( SDState.equals(Environment.MEDIA_MOUNTED) ) {
				File file = new File( photoPath );
				if ( file.exists() ) {
					file.delete();
				}
			}
		}
		photoPath = "";
	}
	private RequestQueue requestQueue;
	private UploadThread uploadThread;
	/**
	 * True while a request is in flight; either listener sets it back to false.
	 */
	private volatile boolean uploading = false;
	/**
	 * Synchronized because confirm adds records on the main thread, this thread reads them, and
	 * the Volley listener removes them.
	 */
	private List<Map> pendingUploads = Collections.synchronizedList(new ArrayList<Map>());
	class UploadThread extends Thread {

		/**
		 * Every 2 s, if no request is outstanding, the head of the queue is posted. On success the
		 * head is removed and a toast shows the remaining count. On error it stays in place and is
		 * retried on a later cycle, so records go out strictly in order, one at a time.
		 */
		public void run() {
			// the queued records are still sent after the screen is closed
			while( running || pendingUploads.size() > 0 ) {
				try {
					Thread.sleep(2000);
					if ( !uploading && pendingUploads.size() > 0 ) {
						// The head is only read, not removed, so a failed send leaves it queued.
						Map<String,String> data = pendingUploads.get( 0 );

						CustomStringRequest sr = new CustomStringRequest( Request.Method.POST,
								"http://www.upload-host.example/Project/index.php/Lingeman/post",
								new Response.Listener<String>() {
									@Override
									public void onResponse( String s ) {
										pendingUploads.remove(0);
										uploading = false;
										Log.i("tag", "-------wwwResponse:true " + s);
										handler.sendEmptyMessage(10);
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse( VolleyError error ) {
										uploading = false;
										Log.i("tag", "-------wwwResponse:false   " + error);
									}
								}, data
						);

						// block further sends until this request reports back
						uploading = true;
						requestQueue.add( sr );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}
		}
	}
}
