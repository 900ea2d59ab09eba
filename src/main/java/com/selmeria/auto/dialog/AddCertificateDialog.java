/*
 * Collects an instrument number, a certificate number, a check date and a valid-until date, and
 * saves them as one certificate per instrument. The add button checks that every field is filled
 * in and that each date part is a number in range. It then stores the entry in
 * AppState.certificates, keyed by instrument number, and also as a JSON string in the SharedPrefs
 * list "zhengshu", replacing any older entry for that instrument. Finally it sends message 5 to
 * the handler and closes the dialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 仪器号、证书编码、鉴定正确日期、有效期的对话框
 *
 */
public class AddCertificateDialog {
    private AlertDialog.Builder builder;
    /**
     * Stays null until show() runs.
     */
    private AlertDialog dialog;
    Context context;
    SharedPrefs prefs;

    /**
     * Builds the form only. The dialog itself is created in show(), and dismiss relies on that
     * dialog.
     */
    public AddCertificateDialog(final Context context, final Handler handler, final SharedPrefs sharedPrefs) {
        this.context = context;
        this.prefs = sharedPrefs;
        builder = new AlertDialog.Builder(context);
        // Back key and outside taps cannot close the dialog, so only the add and exit buttons
        // dismiss it.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.tianjiazhengshu_dialog, null);
        TextView title = view.findViewById(R.id.title);

        final EditText yiqihao = view.findViewById(R.id.yiqihao);
        final EditText zhengshubianhao = view
                .findViewById(R.id.jiandingzhengshubianhao);
        final EditText checkYearInput = view.findViewById(R.id.jiandingnian);
        final EditText checkMonthInput = view.findViewById(R.id.jiandingyue);
        final EditText checkDayInput = view.findViewById(R.id.jiandingri);
        final EditText validYearInput = view.findViewById(R.id.youxiaonian);
        final EditText validMonthInput = view.findViewById(R.id.youxiaoyue);
        final EditText validDayInput = view.findViewById(R.id.youxiaori);
        Button addButton = view.findViewById(R.id.tianjia);
        Button tuichu = view.findViewById(R.id.tuichu);
        addButton.setText("添加");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is trimmed, so a field holding only spaces has length 0 and fails the
                // completeness check below.
                String instrumentNo = "" + yiqihao.getText().toString().trim();
                String certificateNo = "" + zhengshubianhao.getText().toString().trim();
                String checkYear = "" + checkYearInput.getText().toString().trim();
                String checkMonth = "" + checkMonthInput.getText().toString().trim();
                String checkDay = "" + checkDayInput.getText().toString().trim();
                String validYear = "" + validYearInput.getText().toString().trim();
                String validMonth = "" + validMonthInput.getText().toString().trim();
                String validDay = "" + validDayInput.getText().toString().trim();
                if (instrumentNo.length() > 0 && certificateNo.length() > 0 && checkYear.length() > 0 && checkMonth.length() > 0 && checkDay.length() > 0
                        && validYear.length() > 0 && validMonth.length() > 0 && validDay.length() > 0) {
                    try {
                        // A non-numeric part such as "3a" throws NumberFormatException, which the
                        // outer catch turns into the same date-error toast.
                        int checkYearNum = Integer.parseInt(checkYear);
                        int checkMonthNum = Integer.parseInt(checkMonth);
                        int checkDayNum = Integer.parseInt(checkDay);
                        int validYearNum = Integer.parseInt(validYear);
                        int validMonthNum = Integer.parseInt(validMonth);
                        int validDayNum = Integer.parseInt(validDay);
                        // Allowed ranges are years 2016 to 2049, months 1 to 12 and days 1 to 31,
                        // each checked on its own. For example, year 2015 or month 13 fails here.
                        if (checkYearNum > 2015 && checkYearNum < 2050 && validYearNum > 2015 && validYearNum < 2050 && checkMonthNum > 0 && checkMonthNum < 13 && validMonthNum > 0 && validMonthNum < 13
                                && checkDayNum > 0 && checkDayNum < 32 && validDayNum > 0 && validDayNum < 32) {
                        } else {
                            Toast.makeText(context, "日期格式错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 同一个仪器只能保持一张
                        List<String> list = sharedPrefs.getStringList("zhengshu");
                        // The map and the JSON object carry the same eight keys: "nian", "yue" and
                        // "ri" hold the check date, and "nian2", "yue2" and "ri2" hold the
                        // valid-until date. Values are the trimmed strings, not the parsed ints,
                        // so "07" stays "07".
                        Map<String, String> map = new HashMap<>();
                        map.put("yiqihao", instrumentNo);
                        map.put("zhengshubianhao", certificateNo);
                        map.put("nian", checkYear);
                        map.put("yue", checkMonth);
                        map.put("ri", checkDay);
                        map.put("nian2", validYear);
                        map.put("yue2", validMonth);
                        map.put("ri2", validDay);
                        // put replaces any in-memory entry already held for this instrument
                        // number.
                        AppState.certificates.put(instrumentNo, map);
                        JSONObject ob = new JSONObject();
                        ob.put("yiqihao", instrumentNo);
                        ob.put("zhengshubianhao", certificateNo);
                        ob.put("nian", checkYear);
                        ob.put("yue", checkMonth);
                        ob.put("ri", checkDay);
                        ob.put("nian2", validYear);
                        ob.put("yue2", validMonth);
                        ob.put("ri2", validDay);
                        // Removes stored entries whose "yiqihao" matches this instrument so the
                        // new entry replaces them. A stored string that fails to parse is logged
                        // and left in the list.
                        for (int i2 = 0; i2 < list.size(); i2++) {

                            try {
                                JSONObject ob2 = new JSONObject(list.get(i2));
                                if (ob2.getString("yiqihao").equals(instrumentNo)) {
                                    list.remove(i2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The new entry is appended, so an updated certificate moves to the end of
                        // the stored list.
                        list.add(ob.toString());
                        sharedPrefs.putStringList("zhengshu", list);
                        // Sent only after both the in-memory map and the preferences are updated.
                        handler.sendEmptyMessage(5);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "日期格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when any of the eight fields is empty; nothing is stored.
                    Toast.makeText(context, "请输入完整的信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tuichu.setText("退出");
        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving anything.
                dismiss();
            }
        });
        builder.setView(view);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Each call builds and shows a new dialog from the same builder and keeps only the latest
        // one for dismiss().
        dialog = builder.show();
    }
}
