/*
 * Shows the recognition result for a photographed card: the stored image, plus an editable text
 * box filled from AppState with one field per line. Confirm parses the edited text as label:value
 * lines, writes the plate and the comma-joined result back into AppState, and sends message 1102
 * whose obj is a JSON string. Retake sends the empty message 1101. Both buttons then dismiss, so
 * show() must run first, because only show() assigns dialog. A background thread keeps hiding the
 * soft keyboard for about the first second.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdCardDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    Button confirmButton;
    private EditText editText;
    private ImageView imageView;
    /**
     * Stays empty when licenceText is shown instead, so the log line below then prints only its
     * prefix.
     */
    private String recognizedText = "";
    private com.selmeria.auto.Utils.CardReportHelper cardReportHelper;
    Button retakeButton;
    InputMethodManager inputMethodManager;
    Context context;
    Handler handler;

    public IdCardDialog(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        builder = new AlertDialog.Builder(context);
        // Back and outside taps can't close it, so confirm and retake are the only ways out.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.showidcardbitmap_dialog, null);
        cardReportHelper = new com.selmeria.auto.Utils.CardReportHelper(handler);
        ((TextView) view.findViewById(R.id.title)).setText("行驶证识别结果");
        imageView = view.findViewById(R.id.imageView);
        // AppState.licenceImagePath is used as an image path, and only when it is longer than 5
        // characters.
        if (AppState.licenceImagePath.length() > 5) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(AppState.licenceImagePath));
        }
        editText = view.findViewById(R.id.editText);
        // licenceText wins when longer than 2 characters. Otherwise licenceResult is shown with each
        // comma turned into a line break. Confirm reverses this back into licenceResult.
        if (AppState.licenceText.length() > 2) {
            editText.setText(AppState.licenceText);
        } else {
            recognizedText = AppState.licenceResult.replace(",", "\n");
            editText.setText(recognizedText);
        }

        Log.i("TAG", "-----ShowIdCardBitmap_Dialog: " + recognizedText);
        editText.clearFocus();
        editText.setTextColor(Color.BLACK);
        confirmButton = view.findViewById(R.id.queding);
        retakeButton = view.findViewById(R.id.chongpai);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first, so it stays empty whenever the plate check below fails.
                AppState.licencePlate = "";
                String editTextStr = editText.getText().toString();
                String[] split = editTextStr.split("\n");
                JSONObject params = new JSONObject();
                // At least two lines are needed, and the plate comes only from the second line.
                // For example, "号牌号码:A12345" gives the label "号牌号码" and the value "A12345".
                if (split.length > 1) {
                    String[] plateParts = split[1].split(":");
                    // Only the ASCII colon splits. The trimmed value must be longer than 2
                    // characters and the label must contain "牌". The stored plate keeps the
                    // untrimmed value, leading spaces included.
                    if (plateParts.length > 1 && plateParts[1].trim().length() > 2 && plateParts[0].contains("牌")) {
                        AppState.licencePlate = plateParts[1];
                        // Undoes the constructor's comma-to-line-break step, so a later opening
                        // that falls back to licenceResult shows these same lines again.
                        AppState.licenceResult = editTextStr.replace("\n", ",");
                        Log.i("TAG", "----UUUUUUonClick: " + AppState.licencePlate);
                        Map<String, String> map = new HashMap<>();
                        // Each line with a colon becomes an entry. The key is the trimmed label
                        // and the value is the text between the first and second colon. A repeated
                        // label overwrites the earlier one.
                        for (int i = 0; i < split.length; i++) {
                            String[] split1 = split[i].split(":");
                            if (split1.length > 1) {
                                map.put(split1[0].trim(), split1[1].toString());
                            }
                        }
                        // An exception here skips the rest of this block only; each optional field
                        // below has its own try.
                        try {
                            params.put("time", System.currentTimeMillis() + "");
                            params.put("beizhu", MainActivity.remark);
                            params.put("gpsy", MainActivity.gpsY + "");
                            params.put("gpsx", MainActivity.gpsX + "");
                            params.put("ceshidian", MainActivity.testPoint);
                            params.put("caozuoren", MainActivity.operatorName);
                            params.put("UserBuMen", MainActivity.userDepartment);
                            if (map.get("号牌号码") != null) {
                                params.put("haopaihaoma", map.get("号牌号码"));
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }

                        // Each optional field is copied only if its label appeared in the text,
                        // under the JSON key shown.
                        if (map.get("车辆类型") != null) {
                            try {
                                params.put("cheliangleixing", map.get("车辆类型"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("所有人") != null) {
                            try {
                                params.put("suoyouren", map.get("所有人"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        if (map.get("住址") != null) {
                            try {
                                params.put("zhuzhi", map.get("住址"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("品牌型号") != null) {
                            try {
                                params.put("pingpaixinghao", map.get("品牌型号"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("车辆识别代号") != null) {
                            try {
                                params.put("cheliangshibiedaihao", map.get("车辆识别代号"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        if (map.get("发动机号码") != null) {
                            try {
                                params.put("fadongjihaoma", map.get("发动机号码"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("注册日期") != null) {
                            try {
                                params.put("zhuceriqi", map.get("注册日期"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("发证日期") != null) {
                            try {
                                params.put("fazhengriqi", map.get("发证日期"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        if (map.get("使用性质") != null) {
                            try {
                                params.put("shiyongxingzhi", map.get("使用性质"));
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }

                        try {
                            // The whole edited text also travels, comma-joined, under
                            // ShiBieResult.
                            params.put("ShiBieResult", AppState.licenceResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The message is sent even when the plate check failed; params is then empty and
                // obj is the string "{}".
                Message message = handler.obtainMessage();
                message.what = 1102;
                message.obj = params.toString();
                handler.sendMessage(message);
                dismiss();
            }
        });
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Carries no payload and leaves the card data in AppState unchanged.
                handler.sendEmptyMessage(1101);
                dismiss();
            }
        });

        inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Ten checks 100 ms apart, about one second in all, hide the keyboard each time the input
        // method reports active.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (inputMethodManager.isActive()) {                            // 判断软键盘是否活动，如果活动则关闭
                        inputMethodManager.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
                    }
                }
            }
        }).start();
        // The view is attached only to the builder; nothing appears until show().
        builder.setView(view);
    }

    /**
     * dialog is null until show() has run, so this must come after it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Each call builds and displays a new AlertDialog and replaces the stored reference.
        dialog = builder.show();
    }
}
