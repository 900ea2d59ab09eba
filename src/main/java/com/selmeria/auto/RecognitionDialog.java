/*
 * Shows a modal dialog with the plate photo and the recognised plate number and colour, all read
 * from AppState. If a crop rectangle is present, the photo is cropped to it; otherwise a
 * downsampled photo is shown and the number and colour rows are hidden. Both buttons post a
 * message code to the caller's Handler and then close the dialog. show() must run before any
 * button tap, because dismiss() acts on the dialog that show() creates.
 */
package com.selmeria.auto;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;

/**
 * 车牌识别界面
 */
public class RecognitionDialog {

	private AlertDialog.Builder builder;
	/**
	 * Null until show() runs; dismiss() relies on it being set.
	 */
	private AlertDialog dialog;
	public RecognitionDialog(final Context context,final Handler myHandler) {

		builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);// 设置点XX不关闭dialog,相当于模式窗口.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.car_number_recognition_dialog, null);
		
		TextView titleView = view.findViewById(R.id.title);
		ViewGroup.LayoutParams lp = titleView.getLayoutParams();
		// Width is eight tenths of screenWidth, for example 1080 gives 864. Multiplying first matters:
		// 8 / 10 alone is 0 in integer maths.
		lp.width = (AppState.screenWidth * 8 / 10);
		titleView.setLayoutParams(lp);

		ImageView imageView1 = view.findViewById(R.id.imageView1);
		TextView chePaiNumber = view.findViewById(R.id.chePaiNumber);
		TextView chePaiColor = view.findViewById(R.id.chePaiColor);
		TextView queding = view.findViewById(R.id.queding);
		TextView chongpai = view.findViewById(R.id.chongpai);

		Log.i("tag", "-----返回数据" + AppState.plateLeft + "--" + AppState.plateTop + "---" + AppState.plateWidth + "--" + AppState.plateHeight);
		String path = AppState.platePhotoPath;
		if (path != null && !path.equals("")) {
			try {
				Bitmap bitmap;
				// The crop is used only when both left and top are non-zero, so a plate at left 0
				// but top 120 still falls back to the scaled photo.
				if (AppState.plateLeft != 0 && AppState.plateTop != 0) {
					Bitmap photo = BitmapFactory.decodeFile(AppState.platePhotoPath);
					// A rectangle that reaches outside the photo throws; the catch below leaves
					// the image empty but still fills in the texts.
					bitmap = Bitmap.createBitmap(photo, AppState.plateLeft, AppState.plateTop, AppState.plateWidth,
							AppState.plateHeight);
				} else {
					bitmap = decodeScaledBitmap(AppState.platePhotoPath, 400, 400);
					//如果没有返回坐标，则不显示车牌号颜色，仅显示压缩的照片
					chePaiNumber.setVisibility(View.GONE);
					chePaiColor.setVisibility(View.GONE);
				}
				if (bitmap != null) {
					imageView1.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			chePaiNumber.setText("车牌号：" + AppState.plateNumber);
			chePaiColor.setText("车牌颜色：" + AppState.plateColor);
		}

		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends 1002, then closes; the caller's Handler decides what that code means.
				myHandler.sendEmptyMessage(1002);
				dismiss();
			}
		});

		chongpai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends 1001 for the other button, then closes.
				myHandler.sendEmptyMessage(1001);
				dismiss();
			}
		});
		
		builder.setView(view);
	}

	public void dismiss() {
		dialog.dismiss();
	}
	
	public void show() {
		dialog = builder.show();
	}
	
	
	public static int calculateSampleSize(int bitmapW, int bitmapH, int picViewW, int picViewH) {
		// Matches against the side that overflows most, by aspect ratio. For a 4000x3000 photo and
		// 400x400 view, 1.33 > 1.0, so 4000 / 400 = 10. A photo smaller than the view gives 0,
		// which BitmapFactory treats as 1.
		if ((float) bitmapW / bitmapH > (float) picViewW / picViewH) {
			return bitmapW / picViewW;
		} else {
			return bitmapH / picViewH;
		}
	}

	public static Bitmap decodeScaledBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight. The second pass
		// decodes pixels at the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		return BitmapFactory.decodeFile(filePath, options);
	}

}
