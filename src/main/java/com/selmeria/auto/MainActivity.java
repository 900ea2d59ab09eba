/*
 * Runs the app's main screen. It starts the meter service and turns that service's "888"
 * broadcasts into status text, connection state and peaks. Every dialog, uploader and printer
 * thread reports back through one main-thread Handler, and handle switches on the message code.
 * Most state sits in public static fields and in AppState, where the dialogs, ReportPrinter and
 * the uploaders read it directly, so applySettings and buildTicket copy the screen's settings into
 * those fields before use. A test's peaks gather in AppState.peaks: message 40004 prints, stores
 * and uploads them, and 8 or 9 clear them. Stored tests are JSON lines that toJson writes and
 * loadRecords reads back for playback; log entries and unsent records go out one post at a time
 * through Volley.
 */
package com.selmeria.auto;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.AppVersionInfo;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.Utils.CardReportHelper;
import com.selmeria.auto.Utils.CustomStringRequest;
import com.selmeria.auto.Utils.FrameParser;
import com.selmeria.auto.Utils.LocalDataStore;
import com.selmeria.auto.Utils.LogManager;
import com.selmeria.auto.Utils.LogWriter;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.ReportItem;
import com.selmeria.auto.Utils.ReportUtils;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.bluetooth.DeviceScanDialog;
import com.selmeria.auto.bluetooth.InspectionPrinter;
import com.selmeria.auto.bluetooth.ReportPrinter;
import com.selmeria.auto.d.ResultUploader;
import com.selmeria.auto.dialog.BluetoothDeviceDialog;
import com.selmeria.auto.dialog.CalibrationDialog;
import com.selmeria.auto.dialog.GuideStepDialog;
import com.selmeria.auto.dialog.IdCardDialog;
import com.selmeria.auto.dialog.IdCardFileDialog;
import com.selmeria.auto.dialog.InspectionCodeDialog;
import com.selmeria.auto.dialog.MaintenanceDialog;
import com.selmeria.auto.dialog.MessageDialog;
import com.selmeria.auto.dialog.NextDialog;
import com.selmeria.auto.dialog.PlaybackDialog;
import com.selmeria.auto.dialog.PlaybackFileDialog;
import com.selmeria.auto.dialog.PlaybackIdCardDialog;
import com.selmeria.auto.dialog.PrivacyPolicyDialog;
import com.selmeria.auto.dialog.ShowBitmapDialog;
import com.selmeria.auto.dialog.UserInfoDialog;
import com.selmeria.auto.dialog.XianzhiSelectDialog;
import com.selmeria.auto.dialog.PreTestCheckDialog;
import com.selmeria.auto.e.VehicleUploader;
import com.selmeria.auto.report.ReportIntentBuilder;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;

import idcard.scan.OcrCallback;
import idcard.scan.RecogConfig;
import kernal.idcard.android.ResultMessage;
import kernal.idcard.android.ScanActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The launcher screen. It holds the state that the dialogs, printers and uploaders share, opens
 * every dialog with its own handler, and joins the meter service's broadcasts to the screen.
 */
public class MainActivity extends Activity {
    // Ticket printing (bluetooth/ReportPrinter)
    public static List<byte[]> printBuffer = new ArrayList<>();
    /**
     * The record ShowBitmapDialog is given; message 115 replaces it with the record picked in
     * playback.
     */
    public static ReportData reportData = new ReportData();
    /**
     * The fields ReportPrinter reads for a ticket; buildTicket and applySettings fill them from
     * the test* settings, so they lag behind a setting until one of those runs.
     */
    public static int vehicleType, machineMode, unitSelect, vehicleClass, measureMode, certMode, registerFlag;
    /**
     * Stays -1 until buildTicket copies thresholdLevel into it.
     */
    public static int detectResult = -1;
    /**
     * The value the ticket prints, rounded to two decimals by buildTicket; -1 until the first
     * ticket is built.
     */
    public static float averageValue = -1;
    public static String plateNumber = "", inspectUnit = "", inspector = "", inspectorSign = "";
    /**
     * Set when message 40001 starts a test, or by buildTicket at print time when there are no
     * peaks; VehicleUploader receives it as the test's start.
     */
    public static long startTime;
    // Meter frame state (Utils/FrameParser, MyAuto600Service)
    public static int meterState, meterBusy, tl;
    /**
     * readyShown becomes true once a status message reads "就绪" or "Ready"; zeroCalibrating is
     * raised by message 151 before the calibration command goes out.
     */
    public static boolean readyShown, zeroCalibrating, serviceRunning;
    // Verification, zero calibration and the operation log
    public static float filterOpacity, measuredValue, absoluteError, calibrationReference, value, lightValue;
    /**
     * The unit button writes the same 0 or 1 into unitMode, mode, unitSelect and displayUnit,
     * where 0 means % and 1 means m-1.
     */
    public static int unitMode, mode, displayUnit, catGroup;
    public static String operation = "";
    // Threshold, test standard and limits
    public static int thresholdLevel = 1, testStandard, testPowerRange, testLimitType, testMeasureMode, powerRange, limitType, noRegisterDate;
    /**
     * testAverage is the plain mean of the peaks that uploadTest last sent.
     */
    public static float testAverage, xl = 0.25f, zl = 0.25f;
    public static int deviceType, standardType, detectionState, recordState, dataState;
    public static ReportData currentDetection = new ReportData();
    /**
     * The record last opened in playback; reports 38999 and 39000 use it whenever the meter is not
     * connected.
     */
    public static ReportData loadedRecord = new ReportData();
    public static ReportData vehicleData = new ReportData();
    // Meter and printer links
    public static int connectionState, printerState;
    /**
     * printerLinked and printerState follow the BLE connect callbacks; printerBusy is true from
     * message 10007 until message 10009.
     */
    public static boolean printerBusy, printerLinked, useSavedDevice = true;
    /**
     * While roundRunning is set, the receiver keeps the round's highest peak in roundPeak, and
     * message 40003 ends the round.
     */
    public static boolean restrictedMode, selectionLocked, optionsLocked, roundRunning, checksConfirmed;
    public static String selectedDevice = "";
    // Screen
    public static int screenWidth, screenHeight, displayWidth, colorMode, hideIdCardDetail;
    public static float chartWidth, chartHeight;
    // Operator and place
    public static String userName = "", userDepartment = "", userAddressOrNum = "";
    public static int userSourceMode;
    public static User presetUser = new User();
    /**
     * Message 15 copies the operator profile into these fields and into inspector, inspectUnit and
     * inspectorSign.
     */
    public static String operator = "", operatorName = "", remark = "", testPoint = "", address = "";
    public static double gpsX, gpsY;
    /**
     * Stamped by storeTest before currentRecord reads it, so the stored record and the file name
     * share one instant.
     */
    public static long timeMillis;

    /** A preset operator profile; userSourceMode 1 fills UserInfoDialog from it. */
    public static class User {
        /**
         * They start empty, so the getters return "" rather than null.
         */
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

    /** Where report() posts the operation log, and where the unsent test records go. */
    public static String reportUrl = "http://www.upload-host.example/Project/index.php/Log/post",
            dataUrl = "http://www.upload-host.example/Project/index.php/Data/post";
    /**
     * Created in onCreate and stopped in onDestroy. It is static because the static send methods
     * post through it.
     */
    static RequestQueue requestQueue;
    /** The queues that have a post on its way. */
    static final Set<List<?>> sending = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Queues a log entry that LogWriter reports the way LogManager queues unsent ones,
     * {"array": {"data":[entry]}}, and sends the queue.
     */
    public static void report(Map<String, String> entry) {
        // JSONObject serializes the map, so an entry {"a":"1"} is stored as the string
        // {"data":[{"a":"1"}]} under "array"; send posts this map as the form.
        Map<String, String> record = new HashMap<>();
        record.put("array", "{\"data\":[" + new JSONObject(entry) + "]}");
        // The entry joins the end of the log queue. If a post from this queue is already running,
        // sendReports returns at once, and that chain reaches the new entry later.
        AppState.historyList.add(record);
        sendReports();
    }

    /** Sends the log queue; once all of it is out, its files go. */
    static void sendReports() {
        // The log files are deleted only after the last queued entry has been accepted and the
        // queue is empty, never after a failure.
        send(AppState.historyList, reportUrl, () -> {
            LogManager.deleteCurrentLog();
            new LogWriter().clearCurrentFile();
        });
    }

    /** Posts the first unsent entry as a form; it leaves the queue only when the server took it. */
    static void send(List<Map<String, String>> queue, String url, Runnable allSent) {
        // sending compares queues by identity, so each queue has at most one post running. A
        // second call while one is running returns without sending; the running chain picks up the
        // new entry.
        if (queue.isEmpty() || !sending.add(queue)) {
            return;
        }
        // Success removes the head entry, which is the one posted, since new entries only append.
        // It clears the busy mark before calling send again. An error only clears the mark: the
        // entry stays at the head until a later send, such as the next report.
        requestQueue.add(new CustomStringRequest(Request.Method.POST, url, response -> {
            queue.remove(0);
            sending.remove(queue);
            if (queue.isEmpty()) {
                allSent.run();
            }
            // The recursive send only queues the next request and returns, so a long queue does
            // not deepen the stack; each entry waits for the one before it.
            send(queue, url, allSent);
        }, error -> sending.remove(queue), queue.get(0)));
    }

    /**
     * The consent listener is registered on the preferences with this name, so it sees the
     * yinsixieyi key that sp stores there.
     */
    static final String PREFS = "Auto650";
    SharedPrefs sp;
    Handler handler;
    /**
     * statusView shows the service's and the dialogs' notices; valueView shows the live reading
     * with its unit.
     */
    TextView statusView, valueView;
    /**
     * The plate as typed. It is read, trimmed, when a test starts, when a ticket is built and when
     * a record is made.
     */
    EditText plateView;
    /** The command texts the meter takes for a zero check and a zero calibration. */
    static final String ZERO_CHECK = "SHBZC", ZERO_CALIBRATION = "SHBZJ";
    /** A verification averages this many live readings of the filter. */
    static final int VERIFY_FRAMES = 5;
    /**
     * The count of live readings still to add to verifySum. Message 3 sets it to VERIFY_FRAMES,
     * each 778 takes one off, and reaching 0 calls finishVerification.
     */
    int verifying;
    float verifySum;
    /**
     * Kept so that message 9013 can dismiss the dialog that 9011 opened last.
     */
    MessageDialog messageDialog;
    final ReportUtils reportUtils = new ReportUtils();
    /** The highest reading of the guided round that is running (while roundRunning is set). */
    PeakData roundPeak;
    /** The test on the screen is in the store already (40004 stored it, or 回放 opened it), until it is cleared. */
    boolean stored;
    /** The receipt printer picked in DeviceScanDialog. */
    static BleDevice printer;
    /** Keeps, browses and exports the vehicle-licence records. */
    CardReportHelper cardReportHelper;
    /** The licence scan's result: its picture and text go to IdCardDialog, where it reads them. */
    final OcrCallback licenceReader = new OcrCallback() {
        @Override
        public void scanOCRIdCardSuccess(ResultMessage result, String[] images) {
            // fieldName and recogResult are paired by index, so the text becomes the header and
            // then one "name:value" line per field.
            StringBuilder text = new StringBuilder("行驶证");
            for (int i = 0; i < result.fieldName.length; i++) {
                text.append("\n").append(result.fieldName[i]).append(":").append(result.recogResult[i]);
            }
            // Only the first image path is kept; message 1101 deletes that file before scanning
            // again.
            AppState.licenceImagePath = images[0];
            AppState.licenceText = text.toString();
            new IdCardDialog(MainActivity.this, handler).show();
        }

        @Override
        public void scanOCRIdCardError(String errorInfo, String[] images) {
            // Scan and licence errors only reach the status line; IdCardDialog does not open.
            showStatus(errorInfo);
        }

        @Override
        public void authOCRIdCardError(String errorInfo) {
            showStatus(errorInfo);
        }
    };
    /** The permission request for the phone's location. */
    static final int LOCATE = 50001;
    /** Names the place the phone is at. */
    Geocoder geocoder;
    /** The phone's location: gpsX its longitude, gpsY its latitude, address the geocoder's name for it. */
    final LocationListener locationListener = location -> {
        gpsX = location.getLongitude();
        gpsY = location.getLatitude();
        // The geocoder lookup blocks on I/O, so it runs on its own thread and writes address from
        // there when it finishes.
        new Thread(() -> {
            try {
                // getFromLocation takes latitude first, hence gpsY before gpsX; it asks for one
                // result.
                List<Address> found = geocoder.getFromLocation(gpsY, gpsX, 1);
                // An empty result keeps the address from the last fix.
                if (!found.isEmpty()) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    };
    private final SharedPreferences.OnSharedPreferenceChangeListener consentListener =
            (prefs, key) -> {
                // Only the yinsixieyi key matters. Storing false (declining the policy) closes the
                // screen, and storing true starts location updates.
                if ("yinsixieyi".equals(key) && !prefs.getBoolean(key, false)) {
                    finish();
                } else if ("yinsixieyi".equals(key)) {
                    locate();
                }
            };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One "888" broadcast can carry a status text under "888" and a meter line under
            // "999"; each part is handled only when present.
            if ("888".equals(intent.getAction())) {
                String status = intent.getStringExtra("888");
                if (status != null) {
                    // A status starting "已连接" sets 1, one starting "请稍候" keeps the current state,
                    // and any other sets 0. For example, "请稍候…" while connected leaves it at 1.
                    connectionState = status.startsWith("已连接") ? 1 : status.startsWith("请稍候") ? connectionState : 0;
                    showStatus(status);
                }
                String line = intent.getStringExtra("999");
                // Lines shorter than 31 characters are not parsed at all.
                if (line != null && line.length() >= 31) {
                    for (PeakData peak : FrameParser.parseFrame(handler, line)) {
                        // When the bounded queue refuses a peak, its oldest entry is dropped and
                        // the offer repeated, so the curve keeps the newest peaks.
                        if (!AppState.peakQueue.offer(peak)) {
                            AppState.peakQueue.poll();
                            AppState.peakQueue.offer(peak);
                        }
                        // Only a strictly higher peak replaces roundPeak, so among equal peaks the
                        // first one stays.
                        if (roundRunning && (roundPeak == null || peak.getPeak() > roundPeak.getPeak())) {
                            roundPeak = peak;
                        }
                    }
                }
            } else if ("xianzhi".equals(intent.getAction())) {
                // the model picked in SelectActivity: type 6 prints the light (0) or heavy (1) model lines
                powerRange = "重型".equals(intent.getStringExtra("xianzhi")) ? 1 : 0;
                // applySettings copies the new powerRange into testPowerRange and machineMode
                // before the status names the model.
                applySettings();
                showStatus(AppState.dutyClass + "：" + (powerRange == 1 ? AppState.engineModel : AppState.vehicleModel)
                        + " 限值" + AppState.limitValue + "m-1");
            }
        }
    };

    /**
     * Order matters here. The handler and sp exist before anything that posts or reads settings,
     * the views exist before the listeners, and the receiver is registered before the service
     * starts, so none of the service's first broadcasts are missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        displayWidth = screenWidth;
        AppState.screenWidth = dm.widthPixels;
        AppState.screenHeight = dm.heightPixels;
        AppState.scaleRatio = dm.density;
        AppState.densityDpi = dm.densityDpi;
        // the phone that the vehicle platform registers
        AppState.phoneModel = Build.MODEL;
        AppState.phoneBrand = Build.BRAND;

        // The camera intents (LingGeManActivity, the licence scan) hand over file:// URIs, which
        // Android refuses from targetSdk 24 on unless the VM policy allows them.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // A main-looper handler, so worker threads, BLE callbacks and dialogs all land their
        // messages on the UI thread, where handle may touch views.
        handler = new Handler(Looper.getMainLooper(), this::handle);
        cardReportHelper = new CardReportHelper(handler);
        sp = new SharedPrefs(this, PREFS);
        loadSettings();
        // sending is static and outlives an earlier instance whose queue onDestroy stopped
        // mid-post; without clearing it, send would see that queue as busy for good.
        requestQueue = Volley.newRequestQueue(this);
        sending.clear();

        setContentView(R.layout.activity_main);
        statusView = findViewById(R.id.status);
        valueView = findViewById(R.id.celiangzhi);
        plateView = findViewById(R.id.chepai);
        ((FrameLayout) findViewById(R.id.chart)).addView(new Draw_View(this));
        ((FrameLayout) findViewById(R.id.zhuansu)).addView(new Draw_View_ZhuanSu(this, handler));

        findViewById(R.id.lianjie).setOnClickListener(v -> new BluetoothDeviceDialog(this, handler, sp).show());
        findViewById(R.id.duankai).setOnClickListener(v -> {
            // The state drops to 0 at once, without waiting for the service's next status.
            sendToService("关闭蓝牙", "关闭蓝牙");
            connectionState = 0;
            showStatus("蓝牙断开");
        });
        findViewById(R.id.ceshi).setOnClickListener(v -> startTest());
        // 1 - displayUnit flips between 0 and 1. From 0 (%) the tap gives 1 (m-1), and the next
        // tap gives 0 again.
        findViewById(R.id.danwei).setOnClickListener(v -> displayUnit = unitSelect = unitMode = mode = 1 - displayUnit);
        findViewById(R.id.dayinji).setOnClickListener(v -> new DeviceScanDialog(this, handler).showDialog());
        findViewById(R.id.dayin).setOnClickListener(v -> printTicket());
        findViewById(R.id.wancheng).setOnClickListener(v -> new NextDialog(this, handler, sp).showDialog());
        findViewById(R.id.weihu).setOnClickListener(v -> new MaintenanceDialog(this, handler, sp).show());
        findViewById(R.id.huifang).setOnClickListener(v -> new PlaybackFileDialog(this, handler).show());
        findViewById(R.id.zhaopian).setOnClickListener(v -> new ShowBitmapDialog(this, handler, reportData).show());
        findViewById(R.id.caozuoren).setOnClickListener(v -> new UserInfoDialog(this, handler, sp).show());
        findViewById(R.id.xianzhi).setOnClickListener(v -> new XianzhiSelectDialog(this, handler, sp).show());
        findViewById(R.id.chexing).setOnClickListener(v -> startActivity(new Intent(this, SelectActivity.class)));
        findViewById(R.id.bianhao).setOnClickListener(v -> new InspectionCodeDialog(this, handler, sp).show());
        findViewById(R.id.lingeman).setOnClickListener(v -> startActivity(new Intent(this, LingGeManActivity.class)));
        findViewById(R.id.xingshizheng).setOnClickListener(v -> scanLicence());
        findViewById(R.id.xingshizhengjilu).setOnClickListener(v -> new IdCardFileDialog(this, handler).show());

        // The receiver takes only the service's "888" notices and the "xianzhi" model pick.
        IntentFilter filter = new IntentFilter("888");
        filter.addAction("xianzhi");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // the service's notices and the picked limit come from within the app alone
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        startService(new Intent(this, MyAuto600Service.class));
        // the log entries and the test records that an earlier session could not send
        new LogManager().loadLogRecords();
        // The log entries loaded just before are sent before any new ones are queued.
        sendReports();
        new LocalDataStore().loadPendingData();
        // The unsent test records form their own queue. The stored data path is cleared only when
        // every row has been accepted.
        send(AppState.pendingRows, dataUrl, () -> new LocalDataStore().clearDataPath());
        // The version check does network I/O, so it runs off the main thread.
        new Thread(this::checkUpdate).start();
        // Created before locate can run, so the first location fix has a geocoder to use.
        geocoder = new Geocoder(this);

        // Registered before the policy dialog opens, so accepting or declining it reaches
        // consentListener.
        getSharedPreferences(PREFS, MODE_PRIVATE).registerOnSharedPreferenceChangeListener(consentListener);
        // A missing key reads as false here, so the policy dialog shows until it is accepted.
        if (!sp.getBoolean("yinsixieyi")) {
            new PrivacyPolicyDialog(this, handler, sp).show();
        } else {
            locate();
        }
    }

    /** Follows the phone's location once the user allows it, as agreed in the privacy policy. */
    void locate() {
        // Without the permission it only asks. onRequestPermissionsResult calls locate again on a
        // grant, and the check then passes.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATE);
        } else {
            // GPS updates come at most every 60 seconds and only after 10 metres of movement.
            getSystemService(LocationManager.class).requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
        }
    }

    /**
     * Acts only on a granted LOCATE request; a denial or an empty result leaves location off.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        }
    }

    /** Sets AppState.updateAvailable when the update server has a newer version than this one; any error leaves it. */
    void checkUpdate() {
        try {
            // The reply's first line must hold a whole version code. A missing line or a
            // non-number throws a RuntimeException, which the catch swallows like an I/O error.
            HttpURLConnection conn = (HttpURLConnection) new URL(AppState.versionUrl).openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                // For example, a reply of "12" against an installed version code of 11 sets
                // updateAvailable to true; "11" sets it to false.
                AppState.updateAvailable = Integer.parseInt(in.readLine().trim()) > new AppVersionInfo(this).getVersionCode();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Loads the settings that the dialogs store and no other class reads back. */
    void loadSettings() {
        // 100000 is taken to mean no stored value, so the field keeps its default.
        int level = sp.getInt("SensitivtyINT");
        if (level != 100000) {
            thresholdLevel = level;
        }
        int standard = sp.getInt("ceshifangshiSet");
        if (standard != 100000) {
            // One stored standard fills all four fields that select the test type.
            testStandard = vehicleType = deviceType = standardType = standard;
        }
        int printType = sp.getInt("PrintType");
        if (printType != 100000) {
            AppState.printType = printType;
        }
        AppState.autoMode = sp.getBoolean("isAUTO");
        // One stored switch sets both the RPM meter and the vibrate flag.
        AppState.rpmMeterEnabled = AppState.vibrate = sp.getBoolean("ZhuanSuYi");
        AppState.printEngineSpeed = sp.getBoolean("isPrintZhuanSu");
        AppState.printRegisterDate = sp.getBoolean("print_ZhuCeRiQi");
        AppState.printOperator = sp.getBoolean("print_CaoZuoRen");
        AppState.printUnit = sp.getBoolean("print_DanWei");
        AppState.printRemark = sp.getBoolean("print_BeiZhu");
        AppState.stationCode = sp.getString("JCZBH");
        AppState.areaCode = sp.getString("JCQYBH");
        userDepartment = inspectUnit = sp.getString("UserBuMen");
        int num = sp.getInt("NUM");
        if (num != 100000) {
            AppState.sequenceNumber = num;
        }
        // the certificates AddCertificateDialog stored, keyed by instrument number as ReportPrinter reads them
        for (String entry : sp.getStringList("zhengshu")) {
            try {
                JSONObject json = new JSONObject(entry);
                Map<String, String> certificate = new HashMap<>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    certificate.put(key, json.getString(key));
                }
                AppState.certificates.put(json.getString("yiqihao"), certificate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A calibrated unit goes straight to the pre-test check; any other unit starts the guide from
     * step 0.
     */
    void startTest() {
        if (AppState.calibrated) {
            new PreTestCheckDialog(this, handler).show();
        } else {
            GuideStepDialog.step = 0;
            new GuideStepDialog(this, handler).show();
        }
    }

    /** Scans a vehicle licence with the OCR SDK (type 6, 行驶证); licenceReader takes the result. */
    void scanLicence() {
        // The callback is set before ScanActivity starts, so the result reaches licenceReader.
        RecogConfig.getInstance().setType(6).setCallback(licenceReader);
        startActivity(new Intent(this, ScanActivity.class));
    }

    /**
     * Broadcasts an "88" intent limited to this app's package, with the command under the given
     * key, for the service to act on.
     */
    void sendToService(String key, String command) {
        Intent intent = new Intent("88");
        intent.setPackage(getPackageName());
        intent.putExtra(key, command);
        sendBroadcast(intent);
    }

    /** The mean of the verification readings against the filter's nominal opacity, logged as 检定. */
    void finishVerification() {
        // For example, five readings summing to 5.12 give 1.024, times 100 is 102.4, which rounds
        // to 102, so the mean is 1.02.
        measuredValue = Math.round(verifySum / VERIFY_FRAMES * 100) / 100f;
        // Signed: positive when the meter reads above the filter's nominal value.
        absoluteError = measuredValue - filterOpacity;
        calibrationReference = lightValue = filterOpacity;
        value = measuredValue;
        operation = "检定";
        // operation and the values are set before the log is written and the result dialog opens;
        // case 6 keeps the same order for 校零.
        new LogWriter().writeLog();
        new CalibrationDialog(this, handler).showResult();
    }

    /** Downloads the new version from AppState.apkUrl and hands it to the installer. */
    void downloadUpdate() {
        // Saved under Auto650 on external storage; mkdirs creates the folder on the first
        // download.
        File apk = new File(Environment.getExternalStorageDirectory(), "Auto650/Auto650.apk");
        apk.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(AppState.apkUrl).openConnection();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            handler.post(() -> startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")));
        } catch (IOException e) {
            // The failure is posted because a TextView may only change on the main thread.
            handler.post(() -> showStatus("下载失败"));
        }
    }

    /** Takes the settings the dialogs changed into the fields the printers and uploaders read. */
    void applySettings() {
        // Chained assignments: one setting fills every field that names the same thing.
        vehicleType = deviceType = standardType = testStandard;
        testPowerRange = machineMode = powerRange;
        testLimitType = vehicleClass = limitType;
        registerFlag = noRegisterDate;
    }

    /**
     * The test on the screen as a record: its standard, plate, peaks and mean, and the verdict,
     * standard, limit and registration lines that its ticket prints.
     */
    ReportData currentRecord() {
        ReportData rec = new ReportData();
        rec.setMeterSerial(AppState.meterSerial);
        rec.setTime(timeMillis);
        rec.setTestMethod(testStandard);
        rec.setCarType(powerRange);
        rec.setCarClass(limitType);
        rec.setTestMode(testMeasureMode);
        rec.setPlate(plateView.getText().toString().trim());
        // A copy, so clearing AppState.peaks later leaves the record's peaks intact.
        rec.setPeaks(new ArrayList<>(AppState.peaks));
        float sum = 0;
        for (PeakData peak : AppState.peaks) {
            sum += peak.getPeak();
        }
        // For example, peaks 1.00, 1.20 and 1.35 sum to 3.55 with a mean of 1.1833; times 100 that
        // rounds to 118, giving 1.18. No peaks gives 0.
        rec.setMeanValue(AppState.peaks.isEmpty() ? 0 : Math.round(sum / AppState.peaks.size() * 100) / 100f);
        rec.setUnit(displayUnit == 0 ? "%" : "m-1");
        rec.setOperator(userName);
        rec.setDetectionUnit(userDepartment);
        rec.setRemark(userAddressOrNum);
        // A plate photo is attached only when that file exists, as the record's single item.
        File photo = new File(AppState.platePhotoPath);
        if (photo.isFile()) {
            ReportItem item = new ReportItem();
            item.setPath(photo.getPath());
            item.setSize((int) photo.length());
            rec.setPhotos(new ArrayList<>(List.of(item)));
            rec.setPhotoCount(1);
        }
        // The ticket is built only to read its verdict, standard, limit and registration lines
        // back. This also rewrites printBuffer and the ticket fields.
        buildTicket();
        for (byte[] entry : printBuffer) {
            // a printed line: its GBK text up to the line feed, or up to the command after "m-"
            String line = new String(entry, Charset.forName("GBK")).split("[\\x00-\\x1f]", 2)[0];
            // A limit line cut just after "m-" gets its "1" back, so it ends in "m-1".
            line = line.endsWith("m-") ? line + "1" : line;
            // substring(5) drops the five characters of "判定结果：", leaving only the verdict.
            if (line.startsWith("判定结果：")) {
                rec.setResult(line.substring(5));
            } else if (line.contains("《")) {
                rec.setStandard(line);
            } else if (line.contains("限值")) {
                rec.getExtras().put("xianzhi", line);
            } else if (line.contains("注册时间")) {
                rec.getExtras().put("zhuceshijian", line);
            }
        }
        if (testStandard == 6) {
            // the model look-up's engine line as printed, and bare power and model values
            rec.getExtras().put("fadongjihao", "发动机型号：" + AppState.engineModel);
            rec.getExtras().put("zuidagonglv", AppState.maxPower);
            rec.getExtras().put("chexingxinghao", AppState.vehicleModel);
        }
        return rec;
    }

    /**
     * Stores the test as one JSON line of Auto650/System/yyyyMM/yyyyMMdd.txt, where playback finds
     * it, and keeps the unsent copy through LocalDataStore.
     */
    void storeTest() {
        // A test without peaks is never stored, and a test is stored once, until clearData resets
        // stored.
        if (AppState.peaks.isEmpty() || stored) {
            return;
        }
        stored = true;
        timeMillis = System.currentTimeMillis();
        JSONObject json = toJson(currentRecord());
        Date now = new Date(timeMillis);
        // One folder per month and one file per day, named yyyyMM and yyyyMMdd; the top folder is
        // Auto600 on a calibrated unit and Auto650 otherwise.
        File dir = new File(Environment.getExternalStorageDirectory(), (AppState.calibrated ? "Auto600" : "Auto650")
                + "/System/" + new SimpleDateFormat("yyyyMM", Locale.ROOT).format(now));
        dir.mkdirs();
        // Opened to append, so each test adds one line and the day's earlier tests stay;
        // loadRecords depends on this one-record-per-line shape.
        try (FileWriter out = new FileWriter(new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(now) + ".txt"), true)) {
            out.write(json + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The unsent copy is kept even when the file write failed.
        new LocalDataStore().saveRecord(json);
    }

    /**
     * The JSON keys do not follow the fields: "name" holds the meter serial, "remark" the plate,
     * "ratio" the mean and so on. loadRecords must read back exactly these keys.
     */
    static JSONObject toJson(ReportData rec) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", rec.getMeterSerial()).put("time", rec.getTime()).put("kind", rec.getTestMethod())
                    .put("width", rec.getCarType()).put("height", rec.getCarClass()).put("step", rec.getTestMode())
                    .put("remark", rec.getPlate()).put("ratio", rec.getMeanValue()).put("unit", rec.getUnit())
                    .put("title", rec.getOperator()).put("detail", rec.getDetectionUnit()).put("tag", rec.getRemark())
                    .put("summary", rec.getResult()).put("note", rec.getStandard()).put("extras", new JSONObject(rec.getExtras()));
            JSONArray items = new JSONArray();
            for (ReportItem item : rec.getPhotos()) {
                items.put(new JSONObject().put("path", item.getPath()).put("size", item.getSize()));
            }
            json.put("items", items);
            JSONArray peaks = new JSONArray();
            for (PeakData peak : rec.getPeaks()) {
                peaks.put(new JSONObject().put("peak", peak.getPeak()).put("time", peak.getPeakTime())
                        .put("drift", peak.getDrift()).put("level", peak.getEngineSpeed()).put("lowLight", peak.isLowLight()));
            }
            json.put("peaks", peaks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** Reads back the records of one stored file, one per line. */
    static List<ReportData> loadRecords(File file) {
        // A line that fails to parse ends the reading: the records before it are returned and the
        // lines after it are not read.
        List<ReportData> records = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            // Every key that toJson writes must be present, since each get throws when a key is
            // missing.
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject json = new JSONObject(line);
                ReportData rec = new ReportData();
                rec.setMeterSerial(json.getString("name"));
                rec.setTime(json.getLong("time"));
                rec.setTestMethod(json.getInt("kind"));
                rec.setCarType(json.getInt("width"));
                rec.setCarClass(json.getInt("height"));
                rec.setTestMode(json.getInt("step"));
                rec.setPlate(json.getString("remark"));
                rec.setMeanValue((float) json.getDouble("ratio"));
                rec.setUnit(json.getString("unit"));
                rec.setOperator(json.getString("title"));
                rec.setDetectionUnit(json.getString("detail"));
                rec.setRemark(json.getString("tag"));
                rec.setResult(json.getString("summary"));
                rec.setStandard(json.getString("note"));
                JSONObject extras = json.getJSONObject("extras");
                for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    rec.getExtras().put(key, extras.getString(key));
                }
                List<PeakData> peaks = new ArrayList<>();
                JSONArray array = json.getJSONArray("peaks");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    PeakData peak = new PeakData();
                    // Numbers come back as doubles and are narrowed to float, as the setters take
                    // them.
                    peak.setPeak((float) p.getDouble("peak"));
                    peak.setPeakTime(p.getLong("time"));
                    peak.setDrift((float) p.getDouble("drift"));
                    peak.setEngineSpeed(p.getInt("level"));
                    peak.setLowLight(p.getBoolean("lowLight"));
                    peaks.add(peak);
                }
                rec.setPeaks(peaks);
                List<ReportItem> items = new ArrayList<>();
                array = json.getJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    ReportItem item = new ReportItem();
                    item.setPath(array.getJSONObject(i).getString("path"));
                    item.setSize(array.getJSONObject(i).getInt("size"));
                    items.add(item);
                }
                rec.setPhotos(items);
                // The photo count follows the items read, not a stored number.
                rec.setPhotoCount(items.size());
                records.add(rec);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /** Empties the current test: its peaks, the curve and the guide. */
    void clearData() {
        // Clears the peaks and the curve's queue; step 0 makes the next test open the guide from
        // its start.
        AppState.peaks.clear();
        AppState.peakQueue.clear();
        GuideStepDialog.step = 0;
        // Resetting stored lets the next test be stored.
        AppState.testRunning = roundRunning = stored = false;
        certMode = 0;
        roundPeak = null;
    }

    /** Prints the current test's ticket on the linked printer. */
    void printTicket() {
        // Without a linked printer only a toast shows, and nothing is built.
        if (!printerLinked) {
            Toast.makeText(this, "未连接打印机", Toast.LENGTH_SHORT).show();
            return;
        }
        // Rebuilt on every print, so the ticket matches the test as it stands.
        buildTicket();
        for (byte[] entry : printBuffer) {
            // Each entry goes out as its own BLE write, in buffer order.
            BleManager.getInstance().write(printer, entry);
        }
    }

    /** Builds the current test's ticket into printBuffer from the fields ReportPrinter reads. */
    void buildTicket() {
        // Copies the screen's settings into the fields ReportPrinter reads.
        plateNumber = plateView.getText().toString().trim();
        vehicleType = testStandard;
        machineMode = testPowerRange;
        vehicleClass = testLimitType;
        measureMode = testMeasureMode;
        registerFlag = noRegisterDate;
        detectResult = thresholdLevel;
        unitSelect = displayUnit;
        inspector = userName;
        inspectorSign = userAddressOrNum;
        // max starts at 0, so with no peaks both the maximum and the mean come out 0.
        float sum = 0, max = 0;
        for (PeakData peak : AppState.peaks) {
            sum += peak.getPeak();
            max = Math.max(max, peak.getPeak());
        }
        // types 7 and 8 print the value as the maximum unless measured as an average
        float result = (testStandard == 7 || testStandard == 8) && testMeasureMode != 0 ? max : AppState.peaks.isEmpty() ? 0 : sum / AppState.peaks.size();
        if (AppState.calibrated && testMeasureMode != 0 && !AppState.peaks.isEmpty()) {
            // the Auto600's peak mode prints the mean of the last three records ("The Last 3 AVG")
            int from = Math.max(AppState.peaks.size() - 3, 0);
            result = 0;
            for (PeakData peak : AppState.peaks.subList(from, AppState.peaks.size())) {
                result += peak.getPeak();
            }
            result /= AppState.peaks.size() - from;
        }
        // Rounded to two decimals the same way as the record's mean.
        averageValue = Math.round(result * 100) / 100f;
        if (AppState.peaks.isEmpty()) {
            // no test to keep the start of: the ticket's header shows the time it is printed
            startTime = System.currentTimeMillis();
        }
        // Emptied first, so the buffer holds only what buildReport adds for this ticket.
        printBuffer.clear();
        ReportPrinter.buildReport(this);
    }

    /**
     * Sends the finished test to the results server (three peaks, their average against the
     * limit) and a non-road test to the vehicle platform as well.
     */
    void uploadTest() {
        // A fixed copy, so both uploads see the same peaks even if the list changes afterwards.
        List<PeakData> peaks = new ArrayList<>(AppState.peaks);
        float sum = 0;
        for (PeakData peak : peaks) {
            sum += peak.getPeak();
        }
        float average = testAverage = peaks.isEmpty() ? 0 : sum / peaks.size();
        // The results server gets the test only with at least three peaks.
        if (peaks.size() >= 3) {
            new ResultUploader().upload(peaks, System.currentTimeMillis(), average, plateNumber + "_" + AppState.plateColor, handler);
        }
        // Types 7 and 8 also go to the vehicle platform, whatever the number of peaks.
        if (testStandard == 7 || testStandard == 8) {
            new VehicleUploader().upload(peaks, startTime, average, plateNumber, sp);
        }
    }

    void showStatus(String text) {
        statusView.setText(text);
    }

    /**
     * Handles every message posted to the handler and always returns true; unknown codes are
     * ignored.
     */
    boolean handle(Message msg) {
        switch (msg.what) {
            case 11:
                // Passes a dialog's command text to the service unchanged.
                sendToService("命令", (String) msg.obj);
                break;
            case 120:
            case 123:
            case 25:
                // Compared with equals before the cast, so only the exact ready texts set
                // readyShown.
                if ("就绪".equals(msg.obj) || "Ready".equals(msg.obj)) {
                    readyShown = true;
                }
                showStatus((String) msg.obj);
                break;
            case 404:
                String entry = (String) msg.obj;
                // The address is whatever follows the first colon, trimmed. An entry with no colon
                // keeps the whole text, since indexOf gives -1 and substring(0) is the entire
                // string.
                Bluetooth.address = entry.substring(entry.indexOf(":") + 1).trim();
                Bluetooth.equipment = Bluetooth.Equipment.KANE9506;
                sp.putString("lanya", entry);
                // The chosen device is stored under lanya before the service is told to start on
                // it.
                sendToService("启动", "启动");
                break;
            case 778:
                @SuppressWarnings("unchecked")
                Map<String, Float> live = (Map<String, Float>) msg.obj;
                value = live.get("celiangzhi");
                // A unit of 0 shows %, anything else m-1, with two decimals.
                valueView.setText(String.format(Locale.ROOT, "%.2f", value) + (live.get("unit") == 0 ? "%" : "m-1"));
                if (verifying > 0) {
                    verifySum += value;
                    // The reading that brings the count to 0 finishes the verification.
                    if (--verifying == 0) {
                        finishVerification();
                    }
                }
                break;
            case 40001:
                // Starting a test takes the plate and start time and opens the guide at step 2.
                plateNumber = plateView.getText().toString().trim();
                startTime = System.currentTimeMillis();
                AppState.testRunning = true;
                GuideStepDialog.step = 2;
                new GuideStepDialog(this, handler).show();
                break;
            case 40003:
                // Ends the round and keeps its highest peak, if the round saw one.
                if (roundPeak != null) {
                    AppState.peaks.add(roundPeak);
                }
                roundPeak = null;
                roundRunning = false;
                break;
            case 55555:
                AppState.uploaded = true;
                // the server has the test: its unsent copy goes
                new LocalDataStore().clearDataPath();
                showStatus("提交完成");
                break;
            case 55556:
                showStatus("提交失败");
                break;
            case 44444:
                // Device registration does network I/O, so it runs on its own thread.
                new Thread(() -> new VehicleUploader().registerDevice(this)).start();
                break;
            case 8:
                // 8 discards the test; 9 stores it first when arg1 is 1, then discards it.
                clearData();
                break;
            case 9:
                if (msg.arg1 == 1) {
                    storeTest();
                }
                clearData();
                break;
            case 150:
                sendToService("命令", ZERO_CHECK);
                break;
            case 151:
                // The flag is raised before the command goes out.
                zeroCalibrating = true;
                sendToService("命令", ZERO_CALIBRATION);
                break;
            case 6:
                // The latest live reading becomes the zero result.
                measuredValue = value;
                operation = "校零";
                new LogWriter().writeLog();
                new CalibrationDialog(this, handler).showZeroResult();
                break;
            case 153:
                AppState.state = msg.arg1;
                break;
            case 2:
            case 5:
                new CalibrationDialog(this, handler).show();
                break;
            case 3:
                // Starts a verification: the next VERIFY_FRAMES live readings are summed and
                // averaged.
                verifying = VERIFY_FRAMES;
                verifySum = 0;
                break;
            case 1:
                // The download blocks on network and file I/O, so it runs off the main thread.
                new Thread(this::downloadUpdate).start();
                break;
            case 2000:
                startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                break;
            case 50000:
                // Asks for storage access; onRequestPermissionsResult acts only on LOCATE, so
                // nothing follows this request's result.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50000);
                break;
            case 39000:
            case 38999:
                // While the meter is connected, the test on screen is reported; otherwise the
                // record last played back is.
                ReportData rec = connectionState == 1 ? currentRecord() : loadedRecord;
                // 39000 builds the calibration report and 38999 the inspection report.
                startActivity(msg.what == 39000 ? ReportIntentBuilder.buildCalibrationReportIntent(rec, this, sp)
                        : ReportIntentBuilder.buildInspectionReportIntent(rec, this, sp));
                break;
            case 14:
            case 654:
                applySettings();
                break;
            case 15:
                // Copies the operator profile into the fields that the tickets and logs read.
                inspector = operator = operatorName = userName;
                inspectUnit = userDepartment;
                inspectorSign = remark = userAddressOrNum;
                break;
            case 9011:
                // Kept in messageDialog so that message 9013 can close it.
                messageDialog = new MessageDialog(this, handler, (String) msg.obj);
                messageDialog.show();
                break;
            case 9013:
                messageDialog.dismiss();
                break;
            case 114:
                showStatus("报表已生成：" + msg.obj);
                break;
            case 800:
                @SuppressWarnings("unchecked")
                Map<String, String> file = (Map<String, String>) msg.obj;
                // Both lists receive the records of the picked file; a file that fails to parse
                // gives only the records before the failing line.
                AppState.loadedSamples.clear();
                // The picked file comes as a map with its folder under 路径 and its name under 文件名.
                AppState.loadedSamples.addAll(loadRecords(new File(file.get("路径"), file.get("文件名"))));
                AppState.samples.clear();
                AppState.samples.addAll(AppState.loadedSamples);
                new PlaybackDialog(this, handler, reportUtils).show();
                break;
            case 115:
                // arg1 indexes AppState.samples; the chosen record becomes both the shown and the
                // loaded record.
                reportData = loadedRecord = AppState.samples.get(msg.arg1);
                recordState = 1;
                // stored stays true, so a later 40004 prints and uploads the record without
                // storing it again.
                stored = true;
                certMode = 1;                          // 打印 prints the record as stored
                // The record's peaks replace the current ones, so tickets and uploads use them.
                AppState.peaks.clear();
                AppState.peaks.addAll(reportData.getPeaks());
                plateView.setText(reportData.getPlate());
                // For example, a mean of 1.18 with unit "m-1" shows "1.18m-1".
                valueView.setText(reportData.getMeanValue() + reportData.getUnit());
                break;
            case 40004:
                // Print, store, upload, in that order. printTicket stops early without a printer,
                // yet the test is still stored and uploaded.
                printTicket();
                storeTest();
                uploadTest();
                break;
            case 10001:
                // Kept so that later writes (message 10008 and printTicket) go to this device.
                printer = (BleDevice) msg.obj;
                BleManager.getInstance().connect(this, printer, new BleGattCallback() {
                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, int status) {
                        // A successful connection links the printer and clears any busy flag.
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
                // Printing all records runs on its own thread; message 10009 clears printerBusy
                // when it ends.
                new Thread(() -> InspectionPrinter.printAllCars(handler, this)).start();
                break;
            case 10008:
                // Writes one chunk that the print-all thread posted.
                BleManager.getInstance().write(printer, (byte[]) msg.obj);
                break;
            case 10009:
                printerBusy = false;
                break;
            case 1101:
                // The old picture is deleted before scanning again.
                new File(AppState.licenceImagePath).delete();
                scanLicence();
                break;
            case 1102:
                try {
                    JSONObject card = new JSONObject((String) msg.obj);
                    // "{}" when the licence's second line is no plate number: nothing to keep
                    if (card.length() > 0) {
                        card.put("Path", cardReportHelper.processLicenseImage(AppState.licencePlate, AppState.licenceImagePath, "行驶证"));
                        cardReportHelper.saveIdCardRecord(card.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 900:
                // Opens the licence records of the folder named under 路径.
                new PlaybackIdCardDialog(this, handler, cardReportHelper, (String) ((Map<?, ?>) msg.obj).get("路径")).showDialog();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations, stops the request queue and tells the service to close
        // before stopping it.
        getSharedPreferences(PREFS, MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(consentListener);
        unregisterReceiver(receiver);
        getSystemService(LocationManager.class).removeUpdates(locationListener);
        requestQueue.stop();
        sendToService("关闭服务", "关闭服务");
        stopService(new Intent(this, MyAuto600Service.class));
        super.onDestroy();
    }
}
