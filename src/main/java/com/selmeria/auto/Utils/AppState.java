/*
 * Holds process-wide mutable state as public static fields that any code in the process reads and
 * writes directly. The fields cover a Bluetooth device and its address, display and print
 * switches, measurement results, vehicle and plate data, and lists of samples, peaks, rows and
 * tokens. The fields have no locking of their own beyond what Vector and LinkedBlockingQueue give,
 * so callers on different threads must order their own writes. Two methods share state: resetCodes
 * empties the peak and token buffers, sets state to 0 and rebuilds codeSequences, and
 * isCodeMatched then tests codeInput against the keys those sequences produce.
 */
package com.selmeria.auto.Utils;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class AppState {
	public static BluetoothDevice device;
	public static String address;
	public static boolean debugMode;
	public static boolean categoryA = true;
	public static boolean demoMode;
	public static int retryCount;
	public static float threshold = 20.0f;
	public static boolean printEngineSpeed;
	public static boolean uploadSucceeded = true;
	public static boolean testRunning;
	public static LabelHolder listener;
	public static String filePath = "";
	public static boolean uploaded;
	public static int pageIndex;
	public static boolean inTest;
	public static boolean vibrate = true;
	public static String hex = "";
	/**
	 * Vector synchronizes each of its methods on its own, but a check followed by an action on
	 * this list is still two separate steps.
	 */
	public static Vector<SampleHolder> pendingCommands = new Vector<>();
	public static boolean measuring = false;
	public static ArrayList<ReportData> recordsToPrint = new ArrayList<>();
	public static boolean calibrated = false;
	public static String imei = "";
	public static String phoneBrand = "";
	public static String phoneModel = "";
	public static String platformToken = "";
	public static String dataHex = "";
	public static String rpmMeterName = "";
	/**
	 * startTime and lastTime are boxed Long values, so comparing two of them with == tests
	 * identity rather than value.
	 */
	public static Long startTime = 0L;
	public static int engineSpeed = 0;
	public static boolean finished = false;
	public static boolean printUnit = false;
	public static boolean enabled = true;
	public static boolean printOperator = false;
	public static boolean printRemark = false;
	public static boolean autoRetry = true;
	public static String tempText = "";
	public static Map<String, Map<String, String>> certificates = new HashMap<>();
	public static List<String> logLines = new ArrayList<>();
	public static boolean first = true;
	public static Long lastTime = 0L;
	public static float limitValue = -1.0f;
	public static String unitName = "";
	public static String levelText = "";
	public static String pendingLogPath = "";
	public static String pendingDataPath = "";
	/**
	 * Starting screenWidth, screenHeight and densityDpi at 1 means an integer division by them
	 * before real values arrive yields a number instead of an ArithmeticException.
	 */
	public static int screenWidth = 1;
	public static String resultText = "";
	public static String resultCode = "";
	public static String resultUnit = "";
	public static String plateFilter = "";
	public static String stationCode = "";
	public static String areaCode = "";
	public static String maxPower = "";
	public static String dutyClass = "";
	public static List<Map<String, String>> tempRows = new ArrayList<>();
	public static List<Map<String, String>> pendingRows = new ArrayList<>();
	public static boolean hasRecord = false;
	public static String licencePlate = "";
	public static String licenceText = "";
	/**
	 * updateAvailable is a boxed Boolean, so reading it as a plain boolean throws
	 * NullPointerException if it is ever set to null.
	 */
	public static Boolean updateAvailable = false;
	/**
	 * apkUrl and versionUrl share one host and path prefix, so moving the service means changing
	 * both together.
	 */
	public static String apkUrl = "http://www.vendor.example/Project/admin.php/Apk/getApk";
	/** Answers the version code of the package at apkUrl, as text. */
	public static String versionUrl = "http://www.vendor.example/Project/admin.php/Apk/getVersion";
	public static int minMinutes = 0;
	public static int state = 0;
	public static int sequenceNumber = 0;
	public static List<Map<String, String>> savedRows = new ArrayList<>();
	public static List<Map<String, String>> loadedRows = new ArrayList<>();
	public static List<Map<String, String>> extraRows = new ArrayList<>();
	public static List<Map<String, String>> historyList = new ArrayList<>();
	public static boolean rpmMeterEnabled = false;
	public static boolean printRegisterDate = false;
	public static boolean saved = false;
	public static boolean stopRequested = false;
	public static List<ReportItem> trendPoints = new ArrayList<>();
	public static String licenceImagePath = "";
	public static String licenceResult = "";
	public static String engineModel = "";
	/**
	 * The recognized plate's rectangle in its photo; each of the four is -1 until a recognition
	 * sets it.
	 */
	public static int plateLeft = -1;
	public static int plateHeight = -1;
	public static int plateTop = -1;
	public static int plateWidth = -1;
	public static String plateColor = "";
	public static String vehicleModel = "";
	public static String platePhotoPath = "";
	public static String plateNumber = "";
	public static boolean autoMode = false;
	public static float scaleRatio = 1.0f;
	public static int densityDpi = 1;
	public static float offsetX = 1.0f;
	public static float offsetY = 1.0f;
	public static int printType = 1;
	public static int screenHeight = 1;
	public static String meterSerial = "";
	public static String printerName = "";
	public static int carTypeFilter = 0;
	public static int maxMinutes = 1440;
	public static int carClassFilter = 0;
	public static int rangeStart = 0;
	public static int rangeEnd = 0;
	public static float minValue = 0f;
	public static float maxValue = 100f;
	public static String lastToken = "";
	//存储峰数据
	public static Queue<PeakData> peakQueue = new LinkedBlockingQueue<>(500);
	public static List<String> eventLog = new ArrayList<>();
	public static Long lastPeakTime = 0L;
	/**
	 * Unlike peakQueue, this list has no bound and only shrinks when resetCodes clears it.
	 */
	public static List<PeakData> peaks = new ArrayList<PeakData>();
	public static List<ReportData> samples = new ArrayList<>();
	public static List<ReportData> selectedSamples = new ArrayList<>();
	public static List<JSONObject> jsonBuffer = new ArrayList<>();
	public static List<ReportData> loadedSamples = new ArrayList<>();
	public static List<String> tokens = new ArrayList<>();
	public static String extraText = "";
	public static boolean enableCurve = false;
	private static boolean active = true;
	/**
	 * Each entry of a code sequence indexes this twelve-slot table, so indices must stay within 0
	 * to 11, or isCodeMatched throws ArrayIndexOutOfBoundsException; every slot holds a single
	 * digit.
	 */
	private static int[]keyTable=new int[]{1,9,8,6,0,9,1,2,4,7,3,5};
	/**
	 * Stays empty until resetCodes fills it, and while it is empty isCodeMatched returns false.
	 */
	public static List<int[]>codeSequences=new ArrayList<>();
	public static String codeInput="";

	/**
	 * Turns each index sequence into a digit string by looking up every index in keyTable, then
	 * returns true at the first key that appears anywhere inside codeInput. Both strings must be
	 * longer than five characters, so a three-entry sequence would give a three-digit key that can
	 * never match. The sequences loaded by resetCodes have eight or nine entries, giving eight- or
	 * nine-digit keys.
	 */
	public static boolean isCodeMatched(){
		for(int i=0;i<codeSequences.size();i++){
			String key="";
			for(int k=0;k<codeSequences.get(i).length;k++){
				// Appending an int to a String adds its decimal text, one digit per index here.
				key+=keyTable[codeSequences.get(i)[k]];
			}
			if(codeInput.length()>5&&key.length()>5&&codeInput.contains(key)){
				return true;
			}
		}
		return false;
	}


	/**
	 * Must run before isCodeMatched can succeed. Besides loading the eleven fixed sequences, it
	 * clears tokens, peaks and eventLog and zeroes lastPeakTime and state, so calling it also
	 * changes the branch BacCalculator.calcPercent takes.
	 */
	public static void resetCodes() {
		tokens.clear();
		peaks.clear();
		eventLog.clear();
		lastPeakTime = 0L;
		state = 0;
		// Clearing first keeps the list at eleven entries however often this method is called.
		codeSequences.clear();
		codeSequences.add(new int[]{11,4,8,7,4,10,2,10});
		codeSequences.add(new int[]{11,4,8,7,4,10,2,8});
		codeSequences.add(new int[]{11,4,8,7,4,10,2,11});
		codeSequences.add(new int[]{11,4,8,7,4,10,2,3});
		codeSequences.add(new int[]{11,4,8,7,4,10,2,9});
		codeSequences.add(new int[]{11,4,8,7,4,10,2,1});
		codeSequences.add(new int[]{0,11,7,1,0,2,4,2});
		codeSequences.add(new int[]{0,11,10,9,0,1,4,11});
		codeSequences.add(new int[]{7,1,10,3,0,1,0,9,2});
		codeSequences.add(new int[]{0,11,4,11,7,4,10,7});
		codeSequences.add(new int[]{11,7,2,7,4,10,3,2});

	}

}
