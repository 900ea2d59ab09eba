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
    private AlertDialog dialog;
    Context context;
    SharedPrefs prefs;

    /**
     * Builds the form only. The dialog itself is created in show(), and dismiss relies on that
     * dialog.
     */
    public AddCertificateDialog(final Context context, final Handler h, final SharedPrefs sharedPrefs) {
        this.context = context;
        this.prefs = sharedPrefs;
        builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so the only ways out are a successful add or the exit
        // button.
        builder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.tianjiazhengshu_dialog, null);
        TextView tv5 = view.findViewById(R.id.title);

        final EditText yiqihao = view.findViewById(R.id.yiqihao);
        final EditText zhengshubianhao = view
                .findViewById(R.id.jiandingzhengshubianhao);
        final EditText chonghaonian = view.findViewById(R.id.jiandingnian);
        final EditText chonghaoyue = view.findViewById(R.id.jiandingyue);
        final EditText chonghaori = view.findViewById(R.id.jiandingri);
        final EditText chonghaonian2 = view.findViewById(R.id.youxiaonian);
        final EditText chonghaoyue2 = view.findViewById(R.id.youxiaoyue);
        final EditText chonghaori2 = view.findViewById(R.id.youxiaori);
        Button chongwu = view.findViewById(R.id.tianjia);
        Button tuichu = view.findViewById(R.id.tuichu);
        chongwu.setText("添加");
        chongwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed before the empty check, so a whitespace-only field counts as
                // missing and shows the incomplete-input toast.
                String d1 = "" + yiqihao.getText().toString().trim();
                String d2 = "" + zhengshubianhao.getText().toString().trim();
                String d3 = "" + chonghaonian.getText().toString().trim();
                String d3a = "" + chonghaoyue.getText().toString().trim();
                String d3b = "" + chonghaori.getText().toString().trim();
                String d4 = "" + chonghaonian2.getText().toString().trim();
                String d4a = "" + chonghaoyue2.getText().toString().trim();
                String d4b = "" + chonghaori2.getText().toString().trim();
                if (d1.length() > 0 && d2.length() > 0 && d3.length() > 0 && d3a.length() > 0 && d3b.length() > 0
                        && d4.length() > 0 && d4a.length() > 0 && d4b.length() > 0) {
                    try {
                        // Non-numeric text throws here. The outer catch reports it with the same
                        // date-format toast as an out-of-range value.
                        int d3i = Integer.parseInt(d3);
                        int d3ai = Integer.parseInt(d3a);
                        int d3bi = Integer.parseInt(d3b);
                        int d4i = Integer.parseInt(d4);
                        int d4ai = Integer.parseInt(d4a);
                        int d4bi = Integer.parseInt(d4b);
                        // Accepted ranges are years 2016 to 2049, months 1 to 12 and days 1 to 31
                        // (all bounds exclusive as written). Each date is checked on its own, not
                        // against the other.
                        if (d3i > 2015 && d3i < 2050 && d4i > 2015 && d4i < 2050 && d3ai > 0 && d3ai < 13 && d4ai > 0 && d4ai < 13
                                && d3bi > 0 && d3bi < 32 && d4bi > 0 && d4bi < 32) {
                        } else {
                            Toast.makeText(context, "日期格式错误", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // 同一个仪器只能保持一张
                        List<String> list = sharedPrefs.getStringList("zhengshu");
                        // The trimmed strings are stored, not the parsed numbers. An entry of "05"
                        // passes the check as 5 but is saved as "05".
                        Map<String, String> map = new HashMap<>();
                        map.put("yiqihao", d1);
                        map.put("zhengshubianhao", d2);
                        map.put("nian", d3);
                        map.put("yue", d3a);
                        map.put("ri", d3b);
                        map.put("nian2", d4);
                        map.put("yue2", d4a);
                        map.put("ri2", d4b);
                        // Entries are keyed by instrument number, so adding the same instrument
                        // again replaces its in-memory entry.
                        AppState.settingsMap.put(d1, map);
                        JSONObject ob = new JSONObject();
                        ob.put("yiqihao", d1);
                        ob.put("zhengshubianhao", d2);
                        ob.put("nian", d3);
                        ob.put("yue", d3a);
                        ob.put("ri", d3b);
                        ob.put("nian2", d4);
                        ob.put("yue2", d4a);
                        ob.put("ri2", d4b);
                        // Stored entries are JSON strings. Entries with this instrument number are
                        // removed before the new one is appended. An entry that fails to parse or
                        // lacks the key is logged and left in the list.
                        for (int i2 = 0; i2 < list.size(); i2++) {

                            try {
                                JSONObject ob2 = new JSONObject(list.get(i2));
                                if (ob2.getString("yiqihao").equals(d1)) {
                                    list.remove(i2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The new entry goes at the end, so re-adding an instrument moves it to
                        // the last position.
                        list.add(ob.toString());
                        sharedPrefs.putStringList("zhengshu", list);
                        // Message 5 is sent only after the list has been written, and then the
                        // dialog closes. On any exception the dialog stays open.
                        h.sendEmptyMessage(5);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "日期格式错误", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请输入完整的信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tuichu.setText("退出");
        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(view);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // This creates the dialog that dismiss closes, so it must run before dismiss.
        dialog = builder.show();
    }
}
