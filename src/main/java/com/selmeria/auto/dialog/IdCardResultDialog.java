/*
 * Shows one recognition result from a JSON object: the image named by its Path field and the
 * ShiBieResult text with one comma-separated item per line, closed by a single button.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.R;

import org.json.JSONObject;

public class IdCardResultDialog
{
	Context context;
	private ImageView imageView;
	
	private TextView resultView;
	private String resultText = "";
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	Button qd;

	public void show()
	{
		dialog = builder.show();
	}

	public IdCardResultDialog (Context context, JSONObject object)
	{
		this.context = context;
		builder = new AlertDialog.Builder(context);
		
		builder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.showidcard_playback_dialog, null);
		
		TextView title = view.findViewById(R.id.title);
		title.setText("行驶证识别结果");

		imageView = view.findViewById(R.id.imageView);
		String imagePath = "";
		String ShiBieResult = "";
		// If reading Path throws, ShiBieResult is not read either; a field that isn't read stays
		// empty and falls through to the checks below.
		try
		{
			imagePath += object.getString("Path");
			ShiBieResult += object.getString("ShiBieResult");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// The image is decoded only when the path has more than five characters; otherwise no
		// bitmap is set.
		if (imagePath.length() > 5)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
			imageView.setImageBitmap(bitmap);
		}
		
		resultView = view.findViewById(R.id.editText);
		// A result of two characters or fewer shows the fixed error text instead. A longer one is
		// shown with each comma turned into a line break.
		if (ShiBieResult.length() > 2)
		{
			resultText = ShiBieResult.replace(",", "\n");
			resultView.setText(resultText);
		}
		else
		{
			resultView.setText("数据错误");
		}
		resultView.clearFocus();
		resultView.setTextColor(Color.BLACK);

		qd = view.findViewById(R.id.queding);
		qd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				dismiss();
			}
		});
		
		builder.setView(view);
	}
}
