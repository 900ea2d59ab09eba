/*
 * Shows stored measurement samples in a dialog where the user filters, selects, exports, prints or
 * replays them. Filter values live in AppState static fields, and the sub-dialogs opened from the
 * filter rows get this dialog's own handler. On message 111, the handler redraws the filter labels
 * and calls refreshList. refreshList filters AppState.loadedSamples on a worker thread and posts
 * message 112, which replaces AppState.samples and rebuilds the list adapter. AppState.calibrated
 * picks between two modes: one highlighted row held in selectedPosition with InspectionAdapter, or
 * a selected flag on each sample with PlaybackAdapter. show() must run before any button calls
 * dismissDialog, because only show() sets the dialog field.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.ReportExporter;
import com.selmeria.auto.Utils.ReportUtils;
import com.selmeria.auto.adapter.InspectionAdapter;
import com.selmeria.auto.adapter.PlaybackAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackDialog {
    private Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private ListView listView;
    private TextView timeView;
    private TextView carNumberView;
    private TextView meanValueView;
    private CheckBox carTypeBox;
    private InspectionAdapter selectedAdapter;
    private PlaybackAdapter recordAdapter;
    /**
     * Index of the highlighted row, or -1 for none. In calibrated mode, row clicks set it and it
     * is passed to InspectionAdapter. In uncalibrated mode, the open button overwrites it with the
     * index of the last selected sample.
     */
    private int selectedPosition=-1;
    /**
     * This dialog's own record of the select-all toggle. Single row clicks never change it, so the
     * next tap on the car-type row always flips from this value, not from the samples' actual
     * flags.
     */
    private Boolean allChecked = false;
    private Handler callback;
    private ReportUtils reportUtils;
    /**
     * Maps each ASCII letter to its other case so matchesPlate can compare letters without regard
     * to case. Any other character has no entry.
     */
    private Map<String, String> letterMap = new HashMap<>();
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs this dialog. The refreshList worker posts message 112 here so that all view
     * changes happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // minMinutes 0 together with maxMinutes 1440 is the untouched full-day range, so it
                // is shown as not set rather than as times.
                if(AppState.minMinutes==0&&AppState.maxMinutes==24*60){
                    // The same pattern repeats for each label: uncalibrated mode writes literal
                    // Chinese text, and calibrated mode reads string resources.
                    if(!AppState.calibrated){//未校准
                        timeView.setText("未设置");
                    }else{
                        timeView.setText(context.getString(R.string.weishezhi));
                    }
                }else {
                    // minMinutes and maxMinutes are minutes of the day. Minutes below 10 get a
                    // leading "0", but hours are never padded. For example, 485 and 1439 show as
                    // "8:05" and "23:59".
                    if(AppState.minMinutes%60>9){
                        if(AppState.maxMinutes%60>9){
                            if(AppState.calibrated){
                                // Calibrated mode writes "h:mm--", a line break, then "h:mm".
                                // Uncalibrated mode writes the same numbers with Chinese hour and
                                // minute words. The four branches differ only in which minute part
                                // gets a leading "0".
                                timeView.setText(AppState.minMinutes/60 + ":" + AppState.minMinutes%60 + "--\t\n" + AppState.maxMinutes/60 + ":" + AppState.maxMinutes%60 + "");
                            }else{
                                timeView.setText("从" + AppState.minMinutes/60 + "点" + AppState.minMinutes%60 + "分\t\n到" + AppState.maxMinutes/60 + "点" + AppState.maxMinutes%60 + "分");
                            }
                        }else{
                            if(AppState.calibrated){
                                timeView.setText(AppState.minMinutes/60 + ":" + AppState.minMinutes%60 + "--\t\n" + AppState.maxMinutes/60 + ":" + "0" + AppState.maxMinutes%60 + "");
                            }else{
                                timeView.setText("从" + AppState.minMinutes/60 + "点" + AppState.minMinutes%60 + "分\t\n到" + AppState.maxMinutes/60 + "点" + "0" + AppState.maxMinutes%60 + "分");
                            }
                        }
                    }else {
                        if (AppState.maxMinutes % 60 > 9) {
                            if(AppState.calibrated){
                                timeView.setText(AppState.minMinutes/60 + ":" + "0" + AppState.minMinutes%60 + "--\t\n" + AppState.maxMinutes/60 + ":" + AppState.maxMinutes%60 + "");
                            }else{
                                timeView.setText("从" + AppState.minMinutes/60 + "点" + "0" + AppState.minMinutes%60 + "分\t\n到" + AppState.maxMinutes/60 + "点" + AppState.maxMinutes%60 + "分");
                            }
                        } else {
                            if(AppState.calibrated){
                                timeView.setText(AppState.minMinutes/60 + ":" + "0" + AppState.minMinutes%60 + "--\t\n" + AppState.maxMinutes/60 + ":" + "0" + AppState.maxMinutes%60 + "");
                            }else{
                                timeView.setText("从" + AppState.minMinutes/60 + "点" + "0" + AppState.minMinutes%60 + "分\t\n到" + AppState.maxMinutes/60 + "点" + "0" + AppState.maxMinutes%60 + "分");
                            }
                        }
                    }
                }

                // An empty plateFilter means no plate filter, and matchesPlate then keeps every
                // sample.
                if(AppState.plateFilter.length()==0){//车牌
                    if(!AppState.calibrated){//未校准
                        carNumberView.setText("未设置");
                    }else{
                        carNumberView.setText(context.getString(R.string.weishezhi));
                    }
                }else {
                    carNumberView.setText(AppState.plateFilter);
                }
                // minValue 0 with maxValue 100 is the untouched range, so it is shown as not set.
                if(AppState.minValue==0 && AppState.maxValue==100){//车比值
                    if(!AppState.calibrated){//未校准
                        meanValueView.setText("未设置");
                    }else{
                        meanValueView.setText(context.getString(R.string.weishezhi));
                    }


                }else {
                    if(AppState.calibrated){
                        meanValueView.setText(AppState.minValue + "--" + AppState.maxValue + "");
                    }else{
                        meanValueView.setText("从" + AppState.minValue + "\t\n到" + AppState.maxValue + "");
                    }

                }
                // The label text depends on both carTypeFilter and carClassFilter. In calibrated
                // mode it is blanked just below, because the checkbox is hidden there.
                if (AppState.carTypeFilter == 0) {//车型
                    // When carTypeFilter is 0, any carClassFilter above 2 falls through to the
                    // last label. For types 1 and 2, any value other than 0 and 1 gets the third
                    // label. A carTypeFilter above 3 leaves the label text unchanged.
                    if (AppState.carClassFilter == 0) {
                        carTypeBox.setText("全选");
                    } else if (AppState.carClassFilter == 1) {
                        carTypeBox.setText("货车");
                    } else if (AppState.carClassFilter == 2) {
                        carTypeBox.setText("客车");
                    }else{
                        carTypeBox.setText("非道路");
                    }
                } else if (AppState.carTypeFilter == 1) {
                    if (AppState.carClassFilter == 0) {
                        carTypeBox.setText("轻型");
                    } else if (AppState.carClassFilter == 1) {
                        carTypeBox.setText("轻货");
                    } else {
                        carTypeBox.setText("轻客");
                    }
                } else if (AppState.carTypeFilter == 2) {
                    if (AppState.carClassFilter == 0) {
                        carTypeBox.setText("重型");
                    } else if (AppState.carClassFilter == 1) {
                        carTypeBox.setText("重货");
                    } else {
                        carTypeBox.setText("重客");
                    }
                } else if (AppState.carTypeFilter == 3) {
                    carTypeBox.setText("非道路");
                }
                if(AppState.calibrated){//校准
                    carTypeBox.setText("");
                }
                // Labels are updated first, then the list is filtered again with the same AppState
                // values on a worker thread.
                refreshList();
            } else if (msg.what == 112) {
                // obj is the list built in refreshList. The shared list is cleared and refilled,
                // so AppState.samples keeps the same list object.
                AppState.samples.clear();
                AppState.samples.addAll((List<ReportData>) msg.obj);
                // A new adapter is set instead of notifying the old one. The calibrated index is
                // reset because it pointed into the previous contents of the list.
                if(AppState.calibrated){
                    selectedPosition = -1;
                    selectedAdapter = new InspectionAdapter(context, -1);
                    listView.setAdapter(selectedAdapter);
                }else{
                    recordAdapter = new PlaybackAdapter(context);
                    listView.setAdapter(recordAdapter);
                }
            }else if(msg.what ==113){
                // When no sample passed the filters, message 113 does nothing, so no report
                // starts.
                if (AppState.samples.size() > 0) {
                    SimpleDateFormat sdf = null;
                    SimpleDateFormat sdf2 = null;
                    if(AppState.calibrated){//校准
                        // The first pattern gives a day and the second a month. The month text
                        // becomes dirName, and the day text follows a prefix that depends on the
                        // mode to form the file name.
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        sdf2 = new SimpleDateFormat("yyyy-MM");
                    }else{//未校准
                        sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        sdf2 = new SimpleDateFormat("yyyy年MM月");
                    }
                    // Only the first sample in the filtered list names the report, whichever
                    // samples are selected.
                    String dateText = sdf.format(new Date(AppState.samples.get(0).getTime()));
                    String monthText = sdf2.format(new Date(AppState.samples.get(0).getTime()));
                    Log.i("tag", "-----handleMessage: ss"+dateText+AppState.samples.get(0).getTime());
                    if(AppState.calibrated){//校准
                        generateReport(monthText, reportUtils,"Auto600_" + dateText);
                    }else{//未校准
                        generateReport(monthText, reportUtils,"Auto650_" + dateText);
                    }
                    Log.i("tag", "-------handleMessage: ss");
                }
            }
        }
    };

    /**
     * Inflates the layout, wires every row and button, and stores the view in the builder. Nothing
     * is visible until show() is called.
     */
    public PlaybackDialog(final Context context, Handler callback, ReportUtils reportUtils) {
        this.context = context;
        this.reportUtils = reportUtils;
        this.callback = callback;
        builder = new AlertDialog.Builder(context);
        // The back key and outside taps cannot close the dialog. Only the exit, generate, print
        // and open paths call dismissDialog.
        builder.setCancelable(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.playback_dialog, null);
        // The letter map must be filled before the first refreshList, which runs only after
        // message 111.
        initLetterMap();
        //时间
        LinearLayout timeLayout = view.findViewById(R.id.time);
        timeView = view.findViewById(R.id.time2);
        TextView timeText = view.findViewById(R.id.time3);
        //车型
        LinearLayout carTypeLayout = view.findViewById(R.id.CarType);
        carTypeBox = view.findViewById(R.id.CarType2);
        carTypeBox.setClickable(false);
        TextView carTypeText = view.findViewById(R.id.CarType3);
        //车牌
        LinearLayout carNumberLayout = view.findViewById(R.id.Car_Number);
        carNumberView = view.findViewById(R.id.Car_Number2);
        TextView carNumberText = view.findViewById(R.id.Car_Number3);
        //Mean_Value
        LinearLayout meanValueLayout = view.findViewById(R.id.MeanValue);
        meanValueView = view.findViewById(R.id.MeanValue2);
        TextView meanValueText = view.findViewById(R.id.MeanValue3);
        ////校准

        if(AppState.calibrated){//校准
            timeText.setText(context.getString(R.string.shijian));
            carTypeText.setText("Cat.");
            carNumberText.setText(context.getString(R.string.chepai));
            meanValueText.setText(context.getString(R.string.junzhi));
            timeView.setText(context.getString(R.string.weishezhi));
            carTypeBox.setVisibility(View.GONE);
            carNumberView.setText(context.getString(R.string.weishezhi));
            meanValueView.setText(context.getString(R.string.weishezhi));
        }
        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each filter sub-dialog receives this dialog's handler, not the outer callback.
                TimeRangeDialog d = new TimeRangeDialog(context, handler);
                d.show();
            }
        });
        carNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlateNumberDialog d = new PlateNumberDialog(context, handler);
                d.show();
            }
        });
        meanValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeanValueSetDialog d = new MeanValueSetDialog(context, handler);
                d.show();
            }
        });
        carTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all exists only in uncalibrated mode. It sets every sample in the
                // filtered AppState.samples to the new state, and leaves AppState.loadedSamples
                // alone.
                if(!AppState.calibrated){
                    if (allChecked) {
                        carTypeBox.setChecked(false);
                        allChecked = false;
                    } else {
                        carTypeBox.setChecked(true);
                        allChecked = true;
                    }
                    for (int i = 0; i < AppState.samples.size(); i++) {
                        AppState.samples.get(i).setSelected(allChecked);
                    }
                    // A new adapter scrolls the list back to the top, so the first visible
                    // position and its top offset are saved first and restored afterwards. For
                    // example, position 12 with top -30 returns to that same spot.
                    int position = listView.getFirstVisiblePosition();
                    View v1 = listView.getChildAt(0);
                    int top = (v1 == null) ? 0 : v1.getTop();
                    recordAdapter = new PlaybackAdapter(context);
                    listView.setAdapter(recordAdapter);
                    listView.setSelectionFromTop(position, top);
                }

            }
        });
        listView = view.findViewById(R.id.listView1);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // The list takes 60% of MainActivity.screenHeight. For example, a height of 1280 gives
        // 768.
        layoutParams.height = MainActivity.screenHeight * 6 / 10;
        listView.setLayoutParams(layoutParams);
        if(AppState.calibrated){
            selectedAdapter = new InspectionAdapter(context, -1);
            listView.setAdapter(selectedAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Tapping the highlighted row again only repaints that view white and clears
                    // the index. Choosing a different row rebuilds the adapter with the new index
                    // so the old highlight disappears, keeping the scroll position.
                    if (i == selectedPosition) {
                        view.setBackgroundColor(Color.WHITE);
                        selectedPosition = -1;
                    } else {
                        view.setBackgroundColor(Color.GRAY);
                        int position = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        selectedPosition = i;
                        selectedAdapter = new InspectionAdapter(context, selectedPosition);
                        listView.setAdapter(selectedAdapter);
                        listView.setSelectionFromTop(position, top);

                    }
                }
            });
        }else{
            recordAdapter = new PlaybackAdapter(context);
            listView.setAdapter(recordAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Each tap flips the sample's own flag. Deselecting only repaints the tapped
                    // view, while selecting also rebuilds the adapter and restores the scroll
                    // position.
                    if (AppState.samples.get(i).isSelected()) {
                        view.setBackgroundColor(Color.WHITE);
                        AppState.samples.get(i).setSelected(false);
                    } else {
                        view.setBackgroundColor(Color.GRAY);
                        AppState.samples.get(i).setSelected(true);
                        int position = listView.getFirstVisiblePosition();
                        View v = listView.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();
                        recordAdapter = new PlaybackAdapter(context);
                        listView.setAdapter(recordAdapter);
                        listView.setSelectionFromTop(position, top);

                    }

                }
            });
        }

        Button exit = view.findViewById(R.id.button1);
        Button generate = view.findViewById(R.id.button2);
        Button open = view.findViewById(R.id.button23);
        Button print = view.findViewById(R.id.button22);
        // All four buttons get the same density-scaled text size of 30.
        exit.setTextSize(DensityScaler.scaleForDensity(30));
        generate.setTextSize(DensityScaler.scaleForDensity(30));
        print.setTextSize(DensityScaler.scaleForDensity(30));
        open.setTextSize(DensityScaler.scaleForDensity(30));
        if(AppState.calibrated){
            exit.setText(context.getString(R.string.tuichu));
            generate.setText(context.getString(R.string.shengchengbaobiao));
            open.setText(context.getString(R.string.dakai));
            print.setVisibility(View.GONE);
        }
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every path that closes the dialog clears AppState.measuring while autoMode is
                // on. The generate, print and open paths repeat this step.
                if (AppState.autoMode) {
                    AppState.measuring = false;
                }
                dismissDialog();
            }
        });
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uncalibrated mode needs at least one selected sample and stops with a toast when
                // none is selected. Calibrated mode skips this check.
                int selectedCount = 0;
                if(AppState.calibrated){
                    if (AppState.autoMode) {
                        AppState.measuring = false;
                    }
                }else{
                    for (int i = 0; i < AppState.samples.size(); i++) {
                        if (AppState.samples.get(i).isSelected()) {
                            selectedCount++;
                        }
                    }
                    if (selectedCount == 0) {
                        Toast.makeText(context, "未选中数据", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (AppState.autoMode) {
                            AppState.measuring = false;
                        }
                    }
                }
                // The handler processes message 113 after this click returns, so the dialog is
                // dismissed first. The export reads only AppState data, not this dialog's views.
                handler.sendEmptyMessage(113);
                dismissDialog();
            }
        });
        if(AppState.calibrated){
            print.setVisibility(View.GONE);
        }else{
            print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both lists are rebuilt from scratch on every tap, so they hold exactly the
                    // samples selected at that moment, in list order.
                    AppState.selectedSamples.clear();
                    AppState.recordsToPrint.clear();
                    for (int i = 0; i < AppState.samples.size(); i++) {
                        ReportData sample = AppState.samples.get(i);
                        if (sample.isSelected()) {
                            AppState.selectedSamples.add(sample);
                            AppState.recordsToPrint.add(sample);
                        }
                    }
                    boolean printerConnected = false;
                    // The printer counts as ready only when it is not busy, is linked, and
                    // printerState is 0.
                    if (!MainActivity.printerBusy && MainActivity.printerLinked) {
                        if (MainActivity.printerState == 0) {
                            printerConnected = true;
                        }
                    }
                    if (AppState.selectedSamples.size() > 0) {
                        if (printerConnected) {
                            // This only asks the user to confirm. Code 10007 and the callback
                            // handler go to the confirmation dialog, and this dialog closes right
                            // after it is shown.
                            MyAlertDialog d = new MyAlertDialog(context, "数据打印", "点击“确认”将开始打印", callback);
                            d.setCancelText("返回");
                            d.setConfirmMessage("确定", 10007);
                            d.showDialog();
                            if (AppState.autoMode) {
                                AppState.measuring = false;
                            }
                            dismissDialog();
                        } else {
                            Toast.makeText(context, "未连接打印机", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "未选中数据", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The open button is hidden while connectionState is 1 or a test is running. Its listener
        // below still checks connectionState itself.
        if (MainActivity.connectionState == 1) {
            open.setVisibility(View.GONE);
        }
        if (AppState.testRunning) {
            open.setVisibility(View.GONE);
        }
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                // Playback is allowed only while connectionState is 0. Any other value shows the
                // "connected" toast.
                if (MainActivity.connectionState == 0) {
                    if(!AppState.calibrated){
                        // Uncalibrated mode counts the selected samples. More than one is
                        // rejected. With none, selectedPosition stays -1 and the code falls
                        // through to the "no data selected" toast. Calibrated mode uses the row
                        // index set by the item click listener.
                        int selectedCount = 0;
                        selectedPosition = -1;
                        for (int i = 0; i < AppState.samples.size(); i++) {
                            if (AppState.samples.get(i).isSelected()) {
                                selectedPosition = i;
                                selectedCount++;
                            }
                        }
                        if(selectedCount!=1){
                            if(selectedCount>1){
                                Toast.makeText(context,"请选中一个数据",Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }

                    if (selectedPosition != -1) {
                        // Message 115 goes to the outer callback, with arg1 holding the index into
                        // AppState.samples of the sample to replay.
                        Message m = callback.obtainMessage();
                        m.what = 115;
                        m.arg1 = selectedPosition;
                        callback.sendMessage(m);
                        if (AppState.autoMode) {
                            AppState.measuring = false;
                        }
                        dismissDialog();
                        return;
                    } else {
                        if(!AppState.calibrated){//未校准
                            msg = "未选中数据";
                        }else{
                            msg = context.getString(R.string.weixuanzhongshuju);
                        }

                    }
                } else {
                    if(!AppState.calibrated){//未校准
                        msg = "仪器连接中不能回放";
                    }else{
                        msg = context.getString(R.string.yiqilianjiezhongbunenghuifanng);
                    }

                }
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

            }
        });
        builder.setView(view);
    }

    /**
     * Sets the dialog field, which dismissDialog uses. Calling dismissDialog before this would use
     * a null dialog.
     */
    public void show() {
        dialog = builder.show();
    }

    /**
     * Filters AppState.loadedSamples on a worker thread. A sample is kept only if it passes all
     * five filters in turn. When done, message 112 carries the kept samples, and on the handler's
     * thread they replace AppState.samples, the calibrated mode's selected row is cleared and the
     * adapter is rebuilt.
     */
    public void refreshList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // keep is reset for each sample. Each filter runs only while keep is still true,
                // so once one check fails the later checks are skipped.
                boolean keep = false;
                Log.i("tag", "-----wewewe" + AppState.loadedSamples.size() + "--" + AppState.samples.size());
                List<ReportData> kept = new ArrayList<ReportData>();
                for (int i = 0; i < AppState.loadedSamples.size(); i++) {
                    ReportData sample = AppState.loadedSamples.get(i);
                    keep = false;
                    if (matchesCarType(sample)) {
                        keep = true;
                    }
                    if (keep) {
                        if (matchesCarClass(sample)) {
                            keep = true;
                        } else {
                            keep = false;
                        }
                    }
                    if (keep) {
                        if (matchesMeanValue(sample)) {
                            keep = true;
                        } else {
                            keep = false;
                        }
                    }
                    if (keep) {
                        if (matchesTime(sample)) {
                            keep = true;
                        } else {
                            keep = false;
                        }
                    }
                    if (keep) {
                        if (matchesPlate(sample)) {
                            keep = true;
                        } else {
                            keep = false;
                        }
                    }

                    if (keep) {
                        kept.add(sample);
                    }
                }
                // The kept list is handed over as the message object. The list on screen changes
                // only when the handler applies message 112.
                handler.obtainMessage(112, kept).sendToTarget();
            }
        }).start();

    }

    /**
     * carTypeFilter 0 means no car-type filter. Otherwise it matches samples whose car type is one
     * less. For example, carTypeFilter 2 keeps samples with getCarType() == 1.
     */
    public boolean matchesCarType(ReportData sample) {
        boolean matches = false;
        if (AppState.carTypeFilter == 0) {
            matches = true;
        } else {
            int w = sample.getCarType();
            if (AppState.carTypeFilter == w + 1) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Same one-based scheme as matchesCarType, applied to carClassFilter against getCarClass(). A
     * value of 0 disables the filter.
     */
    public boolean matchesCarClass(ReportData sample) {
        boolean matches = false;
        if (AppState.carClassFilter == 0) {
            matches = true;
        } else {
            int h = sample.getCarClass();
            if (AppState.carClassFilter == h + 1) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * A sample matches when every character of plateFilter occurs somewhere in its plate.
     * Characters are checked one at a time, so order and adjacency are not enforced: "AB1" matches
     * a plate of "b1xa". An empty plateFilter matches every sample.
     */
    public boolean matchesPlate(ReportData sample) {
        boolean matches = true;
        for (int i = 0; i < AppState.plateFilter.length(); i++) {
            String str = AppState.plateFilter.substring(i, i + 1);
            // Characters with no map entry, such as digits or Chinese characters, must occur
            // exactly. Letters may occur in either case. For example, filter "a1" against plate
            // "XA1" passes because "A" and "1" are both found.
            if (letterMap.get(str) == null) {
                if (!sample.getPlate().contains(str)){
                    // The loop does not stop early. Once false, the result stays false for the
                    // remaining characters.
                    matches = false;
                }
            } else {
                if (sample.getPlate().contains(str) || sample.getPlate().contains(letterMap.get(str))) {

                } else {
                    matches = false;
                }
            }
        }
        return matches;
    }

    /**
     * Both ends of the range are inclusive. With the untouched range of 0 to 100, a mean value of
     * exactly 100 still passes.
     */
    public boolean matchesMeanValue(ReportData sample) {
        boolean matches = false;
        if (sample.getMeanValue() >= AppState.minValue && sample.getMeanValue() <= AppState.maxValue) {
            matches = true;
        }
        return matches;
    }

    /**
     * Compares only the time of day, in minutes since midnight in the device's default time zone,
     * and ignores the date. Both ends are inclusive. For example, a sample at 8:05 gives 485 and
     * is kept for the range 485 to 1439.
     */
    public boolean matchesTime(ReportData sample) {
        boolean matches = false;
        Date d = new Date(sample.getTime());
        if (d.getHours() * 60 + d.getMinutes() >= AppState.minMinutes && d.getHours() * 60 + d.getMinutes() <= AppState.maxMinutes) {
            matches = true;
        }
        return matches;
    }

    /**
     * Requires show() to have run first, since dialog is assigned only there.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Returns without starting anything if the exporter for the current mode is still busy. In
     * uncalibrated mode, AppState.selectedSamples is refilled with only the selected samples just
     * before export.
     */
    public void generateReport(final String dirName, final ReportUtils reportUtils, final String fileName) {
        // Returns quietly, starting no thread, while the exporter for the current mode is busy.
        // Calibrated mode checks ReportUtils.reportDone and uncalibrated mode checks
        // ReportExporter.idle. Otherwise the export runs on a new thread and is given the outer
        // callback.
        Thread t = null;
        if(AppState.calibrated){
            if (!ReportUtils.reportDone) {
                return;
            }else{
                t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReportUtils.exportExcelReport(context, dirName, fileName, callback);
                    }
                });
            }
        }else{
            if (!ReportExporter.idle) {
                return;
            }else{
                t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is collected on the worker thread itself, just before
                        // ReportExporter.exportReport is called.
                        AppState.selectedSamples.clear();
                        for (int i = 0; i < AppState.samples.size(); i++) {
                            ReportData sample = AppState.samples.get(i);
                            if (sample.isSelected()) {
                                AppState.selectedSamples.add(sample);
                            }
                        }
                        ReportExporter.exportReport(context, dirName, fileName, callback);
                    }
                });
            }
        }
        t.start();
    }

    /**
     * Adds 52 entries, pairing each of the 26 ASCII letters with its other case in both
     * directions. It is called from the constructor, and calling it again only overwrites the same
     * keys.
     */
    public void initLetterMap() {
        letterMap.put("A", "a");
        letterMap.put("B", "b");
        letterMap.put("C", "c");
        letterMap.put("D", "d");
        letterMap.put("E", "e");
        letterMap.put("F", "f");
        letterMap.put("G", "g");
        letterMap.put("H", "h");
        letterMap.put("I", "i");
        letterMap.put("J", "j");
        letterMap.put("K", "k");
        letterMap.put("L", "l");
        letterMap.put("M", "m");
        letterMap.put("N", "n");
        letterMap.put("O", "o");
        letterMap.put("P", "p");
        letterMap.put("Q", "q");
        letterMap.put("R", "r");
        letterMap.put("S", "s");
        letterMap.put("T", "t");
        letterMap.put("U", "u");
        letterMap.put("V", "v");
        letterMap.put("W", "w");
        letterMap.put("X", "x");
        letterMap.put("Y", "y");
        letterMap.put("Z", "z");
        letterMap.put("a", "A");
        letterMap.put("b", "B");
        letterMap.put("c", "C");
        letterMap.put("d", "D");
        letterMap.put("e", "E");
        letterMap.put("f", "F");
        letterMap.put("g", "G");
        letterMap.put("h", "H");
        letterMap.put("i", "I");
        letterMap.put("j", "J");
        letterMap.put("k", "K");
        letterMap.put("l", "L");
        letterMap.put("m", "M");
        letterMap.put("n", "N");
        letterMap.put("o", "O");
        letterMap.put("p", "P");
        letterMap.put("q", "Q");
        letterMap.put("r", "R");
        letterMap.put("s", "S");
        letterMap.put("t", "T");
        letterMap.put("u", "U");
        letterMap.put("v", "V");
        letterMap.put("w", "W");
        letterMap.put("x", "X");
        letterMap.put("y", "Y");
        letterMap.put("z", "Z");


    }

}
