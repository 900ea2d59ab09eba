package com.selmeria.auto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.Utils.CustomStringRequest;
import com.selmeria.auto.Utils.FrameParser;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.bluetooth.DeviceScanDialog;
import com.selmeria.auto.d.ResultUploader;
import com.selmeria.auto.dialog.BluetoothDeviceDialog;
import com.selmeria.auto.dialog.GuideStepDialog;
import com.selmeria.auto.dialog.IdCardFileDialog;
import com.selmeria.auto.dialog.InspectionCodeDialog;
import com.selmeria.auto.dialog.MaintenanceDialog;
import com.selmeria.auto.dialog.NextDialog;
import com.selmeria.auto.dialog.PlaybackFileDialog;
import com.selmeria.auto.dialog.PrivacyPolicyDialog;
import com.selmeria.auto.dialog.UserInfoDialog;
import com.selmeria.auto.dialog.XianzhiSelectDialog;
import com.selmeria.auto.dialog.ZeroCheckDialog2;
import com.selmeria.auto.e.VehicleUploader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher screen. It holds the state that the dialogs, printers and uploaders share, opens
 * every dialog with its own handler, and joins the meter service's broadcasts to the screen.
 */
public class MainActivity extends Activity {
    // Ticket printing (bluetooth/ReportPrinter)
    public static List<byte[]> printBuffer = new ArrayList<>();
    public static ReportData reportData = new ReportData();
    public static int vehicleType, machineMode, unitSelect, vehicleClass, measureMode, certMode, registerFlag;
    public static int detectResult = -1;
    public static float averageValue = -1;
    public static String plateNumber = "", inspectUnit = "", inspector = "", inspectorSign = "";
    public static long startTime;
    // Meter frame state (Utils/FrameParser, MyAuto600Service)
    public static int Qk, Gk, tl;
    public static boolean ul, zk, hl;
    // Verification, zero calibration and the operation log
    public static float filterOpacity, measuredValue, absoluteError, xk, value, lightValue;
    public static int unitMode, mode, displayUnit, catGroup;
    public static String operation = "";
    // Threshold, test standard and limits
    public static int Fk = 1, rl, Mk, Nk, ql, powerRange, limitType, noRegisterDate;
    public static float Wk, xl = 0.25f, zl = 0.25f;
    public static int deviceType, standardType, detectionState, recordState, dataState;
    public static ReportData currentDetection = new ReportData();
    public static ReportData loadedRecord = new ReportData();
    public static ReportData vehicleData = new ReportData();
    // Meter and printer links
    public static int connectionState, printerState;
    public static boolean printerBusy, printerLinked, useSavedDevice = true;
    public static boolean restrictedMode, selectionLocked, optionsLocked, th, sl;
    public static String selectedDevice = "";
    // Screen
    public static int screenWidth, screenHeight, Vk, colorMode, hideIdCardDetail;
    public static float chartWidth, chartHeight;
    // Operator and place
    public static String userName = "", userDepartment = "", userAddressOrNum = "";
    public static int userSourceMode;
    public static User presetUser = new User();
    public static String operator = "", operatorName = "", remark = "", testPoint = "", address = "";
    public static double gpsX, gpsY;
    public static long timeMillis;

    /** A preset operator profile; userSourceMode 1 fills UserInfoDialog from it. */
    public static class User {
        private String name = "", department = "", addressOrNum = "";

        public String getName() {
            return name;
        }

        public String getDepartment() {
            return department;
        }

        public String getAddressOrNum() {
            return addressOrNum;
        }
    }

    /** Where report() posts the operation log. */
    public static String reportUrl = "http://www.upload-host.example/Project/index.php/Log/post";
    static RequestQueue requestQueue;
    static boolean reporting;

    /**
     * Queues a log entry that LogWriter reports the way LogManager queues unsent ones,
     * {"array": {"data":[entry]}}, and sends the queue.
     */
    public static void report(Map<String, String> entry) {
        Map<String, String> record = new HashMap<>();
        record.put("array", "{\"data\":[" + new JSONObject(entry) + "]}");
        AppState.historyList.add(record);
        sendReports();
    }

    /** Posts the first unsent entry as a form; it leaves the queue only when the server took it. */
    static void sendReports() {
        if (reporting || AppState.historyList.isEmpty()) {
            return;
        }
        reporting = true;
        requestQueue.add(new CustomStringRequest(Request.Method.POST, reportUrl, response -> {
            AppState.historyList.remove(0);
            reporting = false;
            sendReports();
        }, error -> reporting = false, AppState.historyList.get(0)));
    }

    static final String PREFS = "Auto650";
    SharedPrefs sp;
    Handler handler;
    TextView statusView, valueView;
    EditText plateView;
    /** The highest reading of the guided round that is running (while th is set). */
    PeakData roundPeak;
    private final SharedPreferences.OnSharedPreferenceChangeListener consentListener =
            (prefs, key) -> {
                if ("yinsixieyi".equals(key) && !prefs.getBoolean(key, false)) {
                    finish();
                }
            };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("888".equals(intent.getAction())) {
                String status = intent.getStringExtra("888");
                if (status != null) {
                    connectionState = status.startsWith("已连接") ? 1 : status.startsWith("请稍候") ? connectionState : 0;
                    showStatus(status);
                }
                String line = intent.getStringExtra("999");
                if (line != null && line.length() >= 31) {
                    for (PeakData peak : FrameParser.parseFrame(handler, line)) {
                        if (!AppState.peakQueue.offer(peak)) {
                            AppState.peakQueue.poll();
                            AppState.peakQueue.offer(peak);
                        }
                        if (th && (roundPeak == null || peak.getPeak() > roundPeak.getPeak())) {
                            roundPeak = peak;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Vk = screenWidth;
        AppState.catMode = dm.widthPixels;
        AppState.calcMode = dm.heightPixels;
        AppState.scaleRatio = dm.density;
        AppState.zoomLevel = dm.densityDpi;

        handler = new Handler(Looper.getMainLooper(), this::handle);
        sp = new SharedPrefs(this, PREFS);
        loadSettings();
        requestQueue = Volley.newRequestQueue(this);
        reporting = false;

        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.status);
        valueView = findViewById(R.id.celiangzhi);
        plateView = findViewById(R.id.chepai);
        ((FrameLayout) findViewById(R.id.chart)).addView(new Draw_View(this));
        ((FrameLayout) findViewById(R.id.zhuansu)).addView(new Draw_View_ZhuanSu(this, handler));

        findViewById(R.id.lianjie).setOnClickListener(v -> new BluetoothDeviceDialog(this, handler, sp).show());
        findViewById(R.id.duankai).setOnClickListener(v -> {
            sendToService("关闭蓝牙", "关闭蓝牙");
            connectionState = 0;
            showStatus("蓝牙断开");
        });
        findViewById(R.id.ceshi).setOnClickListener(v -> startTest());
        findViewById(R.id.danwei).setOnClickListener(v -> displayUnit = unitSelect = unitMode = mode = 1 - displayUnit);
        findViewById(R.id.dayinji).setOnClickListener(v -> new DeviceScanDialog(this, handler).showDialog());
        findViewById(R.id.wancheng).setOnClickListener(v -> new NextDialog(this, handler, sp).showDialog());
        findViewById(R.id.weihu).setOnClickListener(v -> new MaintenanceDialog(this, handler, sp).show2());
        findViewById(R.id.huifang).setOnClickListener(v -> new PlaybackFileDialog(this, handler).show3());
        findViewById(R.id.caozuoren).setOnClickListener(v -> new UserInfoDialog(this, handler, sp).show());
        findViewById(R.id.xianzhi).setOnClickListener(v -> new XianzhiSelectDialog(this, handler, sp).show());
        findViewById(R.id.chexing).setOnClickListener(v -> startActivity(new Intent(this, SelectActivity.class)));
        findViewById(R.id.bianhao).setOnClickListener(v -> new InspectionCodeDialog(this, handler, sp).show());
        findViewById(R.id.lingeman).setOnClickListener(v -> startActivity(new Intent(this, LingGeManActivity.class)));
        findViewById(R.id.xingshizhengjilu).setOnClickListener(v -> new IdCardFileDialog(this, handler).show4());

        IntentFilter filter = new IntentFilter("888");
        filter.addAction("xianzhi");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        startService(new Intent(this, MyAuto600Service.class));

        getSharedPreferences(PREFS, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(consentListener);
        if (!sp.getBoolean("yinsixieyi")) {
            new PrivacyPolicyDialog(this, handler, sp).show();
        }
    }

    /** Loads the settings that the dialogs store and no other class reads back. */
    void loadSettings() {
        int level = sp.getInt("SensitivtyINT");
        if (level != 100000) {
            Fk = level;
        }
        int standard = sp.getInt("ceshifangshiSet");
        if (standard != 100000) {
            rl = vehicleType = deviceType = standardType = standard;
        }
        int printType = sp.getInt("PrintType");
        if (printType != 100000) {
            AppState.displayMode = printType;
        }
        AppState.pairingInProgress = sp.getBoolean("isAUTO");
        AppState.ready = AppState.vibrate = sp.getBoolean("ZhuanSuYi");
        AppState.connected = sp.getBoolean("isPrintZhuanSu");
        AppState.hasError = sp.getBoolean("print_ZhuCeRiQi");
        AppState.wasInterrupted = sp.getBoolean("print_CaoZuoRen");
        AppState.isFinishing = sp.getBoolean("print_DanWei");
        AppState.isLocked = sp.getBoolean("print_BeiZhu");
        AppState.userId = sp.getString("JCZBH");
        AppState.token = sp.getString("JCQYBH");
        userDepartment = inspectUnit = sp.getString("UserBuMen");
        int num = sp.getInt("NUM");
        if (num != 100000) {
            AppState.unitMode = num;
        }
    }

    void startTest() {
        if (AppState.calibrated) {
            new ZeroCheckDialog2(this, handler).show();
        } else {
            GuideStepDialog.step = 0;
            new GuideStepDialog(this, handler).show();
        }
    }

    void sendToService(String key, String command) {
        Intent intent = new Intent("88");
        intent.setPackage(getPackageName());
        intent.putExtra(key, command);
        sendBroadcast(intent);
    }

    /** Empties the current test: its peaks, the curve and the guide. */
    void clearData() {
        AppState.peaks.clear();
        AppState.peakQueue.clear();
        GuideStepDialog.step = 0;
        AppState.testRunning = th = false;
        roundPeak = null;
    }

    /**
     * Sends the finished test to the results server (three peaks, their average against the
     * limit) and a non-road test to the vehicle platform as well.
     */
    void uploadTest() {
        List<PeakData> peaks = new ArrayList<>(AppState.peaks);
        float sum = 0;
        for (PeakData peak : peaks) {
            sum += peak.getPeak();
        }
        float average = Wk = peaks.isEmpty() ? 0 : sum / peaks.size();
        if (peaks.size() >= 3) {
            new ResultUploader().upload(peaks, System.currentTimeMillis(), average, plateNumber + "_" + AppState.remark, handler);
        }
        if (rl == 7 || rl == 8) {
            new VehicleUploader().upload(peaks, startTime, average, plateNumber, sp);
        }
    }

    void showStatus(String text) {
        statusView.setText(text);
    }

    boolean handle(Message msg) {
        switch (msg.what) {
            case 11:
                sendToService("命令", (String) msg.obj);
                break;
            case 120:
            case 123:
            case 25:
                if ("就绪".equals(msg.obj) || "Ready".equals(msg.obj)) {
                    ul = true;
                }
                showStatus((String) msg.obj);
                break;
            case 404:
                String entry = (String) msg.obj;
                Bluetooth.address = entry.substring(entry.indexOf(":") + 1).trim();
                Bluetooth.equipment = Bluetooth.Equipment.KANE9506;
                sp.putString2("lanya", entry);
                sendToService("启动", "启动");
                break;
            case 778:
                @SuppressWarnings("unchecked")
                Map<String, Float> live = (Map<String, Float>) msg.obj;
                value = live.get("celiangzhi");
                valueView.setText(String.format(Locale.ROOT, "%.2f", value) + (displayUnit == 0 ? "%" : "m-1"));
                break;
            case 40001:
                plateNumber = plateView.getText().toString().trim();
                startTime = System.currentTimeMillis();
                AppState.testRunning = true;
                GuideStepDialog.step = 2;
                new GuideStepDialog(this, handler).show();
                break;
            case 40003:
                if (roundPeak != null) {
                    AppState.peaks.add(roundPeak);
                }
                roundPeak = null;
                th = false;
                break;
            case 40004:
                uploadTest();
                break;
            case 55555:
                showStatus("提交完成");
                break;
            case 55556:
                showStatus("提交失败");
                break;
            case 44444:
                new Thread(() -> new VehicleUploader().registerDevice(this)).start();
                break;
            case 8:
                clearData();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        getSharedPreferences(PREFS, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(consentListener);
        unregisterReceiver(receiver);
        requestQueue.stop();
        sendToService("关闭服务", "关闭服务");
        stopService(new Intent(this, MyAuto600Service.class));
        super.onDestroy();
    }
}
