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
import android.widget.Toast;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.Utils.FrameParser;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.bluetooth.DeviceScanDialog;
import com.selmeria.auto.bluetooth.InspectionPrinter;
import com.selmeria.auto.bluetooth.ReportPrinter;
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
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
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

    /** Log entries that LogWriter reports, kept until they are sent. */
    public static List<Map<String, String>> reportQueue = new ArrayList<>();

    public static void report(Map<String, String> entry) {
        reportQueue.add(entry);
    }

    static final String PREFS = "Auto650";
    SharedPrefs sp;
    Handler handler;
    TextView statusView, valueView;
    EditText plateView;
    /** The highest reading of the guided round that is running (while th is set). */
    PeakData roundPeak;
    /** The receipt printer picked in DeviceScanDialog. */
    BleDevice printer;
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
        findViewById(R.id.dayin).setOnClickListener(v -> printTicket());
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

    /** Prints the current test's ticket: the fields ReportPrinter reads, then each entry of printBuffer. */
    void printTicket() {
        if (!printerLinked) {
            Toast.makeText(this, "未连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        plateNumber = plateView.getText().toString().trim();
        vehicleType = rl;
        machineMode = Mk;
        vehicleClass = Nk;
        measureMode = ql;
        registerFlag = noRegisterDate;
        detectResult = Fk;
        unitSelect = displayUnit;
        certMode = 0;
        inspector = userName;
        inspectorSign = userAddressOrNum;
        float sum = 0, max = 0;
        for (PeakData peak : AppState.peaks) {
            sum += peak.getPeak();
            max = Math.max(max, peak.getPeak());
        }
        // types 7 and 8 print the value as the maximum unless measured as an average
        float result = (rl == 7 || rl == 8) && ql != 0 ? max : AppState.peaks.isEmpty() ? 0 : sum / AppState.peaks.size();
        averageValue = Math.round(result * 100) / 100f;
        startTime = System.currentTimeMillis();
        printBuffer.clear();
        ReportPrinter.buildReport(this);
        for (byte[] entry : printBuffer) {
            b.b.a.a_2.h().write(printer, entry);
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
            case 8:
                clearData();
                break;
            case 40004:
                printTicket();
                break;
            case 10001:
                printer = (BleDevice) msg.obj;
                b.b.a.a_2.h().connect(this, printer, new BleGattCallback() {
                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, int status) {
                        printerLinked = true;
                        printerBusy = false;
                        printerState = status;
                        showStatus("打印机已连接");
                    }

                    @Override
                    public void onDisConnected(BleDevice bleDevice, int status) {
                        printerLinked = printerBusy = false;
                        printerState = status;
                        showStatus("打印机已断开");
                    }
                });
                break;
            case 10007:
                printerBusy = true;
                new Thread(() -> InspectionPrinter.printAllCars(handler, this)).start();
                break;
            case 10008:
                b.b.a.a_2.h().write(printer, (byte[]) msg.obj);
                break;
            case 10009:
                printerBusy = false;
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
        sendToService("关闭服务", "关闭服务");
        stopService(new Intent(this, MyAuto600Service.class));
        super.onDestroy();
    }
}
