/*
 * Sends two kinds of JSON POST to serverUrl, each on its own background thread. registerDevice
 * sends a type A record with the station, area, phone model, brand and IMEI. On a 200 reply it
 * stores the token from data.token in AppState.platformToken and records AppState.startTime.
 * upload sends a type B record for one test, carrying that token, a newly built serial jylsh, the
 * peak values or a below-threshold note, the limit and the pass verdict, and it advances
 * AppState.sequenceNumber and saves it through SharedPrefs. Neither method reports back to its
 * caller; results reach only the log and, for registration, AppState.
 */
package com.selmeria.auto.e;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.SharedPrefs;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Has no fields of its own; shared state lives in AppState and MainActivity and is read when each
 * worker thread runs.
 */
public class VehicleUploader {

  /**
   * Both request types go to this one address; the type field in the body tells them apart.
   */
  public static String serverUrl =
      "http://203.0.113.10:8090/vehicleDetectionServer/vehicle/upload.do";

  /**
   * The IMEI lookup runs on the caller's thread before the worker starts, so the request sees any
   * value it finds. It is tried only when AppState.imei has fewer than two characters. getImei can
   * throw, for example a SecurityException without phone-state permission, and that is swallowed,
   * leaving the old value.
   */
  public void registerDevice(Context context) {
    Log.i("tag", "------result: " + AppState.imei + "__" + AppState.phoneBrand + "__" + AppState.phoneModel);
    if(AppState.imei.length()<2){
      TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        try {
          String imei = telephonyManager.getImei();
          // A null result also keeps the previous AppState.imei.
          if (imei != null) {
            AppState.imei = imei;
          }
        } catch (Exception e) {
          e.getMessage();
        }
      }
    }

    new Thread(
            new Runnable() {
              @Override
              public void run() {
                HttpURLConnection connection = null;
                try {
                  // 创建url资源
                  URL url = new URL(serverUrl);
                  // 建立http连接
                  connection = (HttpURLConnection) url.openConnection();
                  connection.setRequestMethod("POST");
                  // 允许上传数据
                  connection.setDoOutput(true);
                  // 设置接收数据
                  connection.setDoInput(true);
                  connection.setUseCaches(false);
                  // 设置请求内容类型
                  connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                  // 启动连接
                  connection.connect();
                  /** 组合要上传的数据 */
                  // 将要上传的内容放到JSONObject，再转化成字符串传输
                  final JSONObject postData = new JSONObject();
                  // Type A marks registration; jczbh and jcqybh come from AppState.stationCode and
                  // AppState.areaCode.
                  postData.put("type", "A");
                  postData.put("jczbh", AppState.stationCode);
                  postData.put("jcqybh", AppState.areaCode);
                  postData.put("model", AppState.phoneModel);
                  postData.put("brand", AppState.phoneBrand);
                  postData.put("imei", AppState.imei);
                  final String postDataStr = postData.toString();
                  Log.d("kwwl", "--------result33=============" + postDataStr);
                  // 获取输出流
                  BufferedWriter writer =
                      new BufferedWriter(
                          new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                  writer.write(postDataStr);
                  writer.close();
                  // 开链接获取返回值
                  int responseCode = connection.getResponseCode();
                  String responseMsg = "";
                  if (responseCode == HttpURLConnection.HTTP_OK) {
                    // 获取返回的数据
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] arr = new byte[1024];
                    int len;
                    while ((len = is.read(arr)) != -1) {
                      bos.write(arr, 0, len);
                    }
                    responseMsg = new String(bos.toByteArray());
                    // 返回内容含token，日志只记录长度
                    Log.d("kwwl", "--------result1=============" + bos.size());
                    // The reply must be JSON with a data object holding token. If either is
                    // missing, JSONException jumps to the catch and the stored token and startTime
                    // stay unchanged.
                    JSONObject jo = new JSONObject(responseMsg).getJSONObject("data");
                    if (jo.getString("token") != null) {
                      AppState.platformToken = jo.getString("token");
                      // startTime records, in device milliseconds, when this token arrived.
                      AppState.startTime = System.currentTimeMillis();
                    }
                  } else {
                    // 连接错误

                    Log.d("kwwl", "--------result2=============" + responseCode);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  Log.d("kwwl", "--------result3=============" + e.getMessage());
                } finally {
                  if (connection != null) {
                    connection.disconnect();
                  }
                }
              }
            })
        .start();
  }

  /**
   * Returns at once and runs the request on a new thread. It does not fetch a token itself, so it
   * sends whatever AppState.platformToken holds at that moment; registerDevice fills that value on
   * a successful reply. prefs is used only to save the next sequence number.
   */
  public void upload(
      final List<PeakData> peakDataList,
      final long checkTime,
      final float average,
      final String code,
      SharedPrefs prefs) {

    // 创建开启上传线程
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                HttpURLConnection connection = null;
                try {
                  // 创建url资源
                  URL url = new URL(serverUrl);
                  // 建立http连接
                  connection = (HttpURLConnection) url.openConnection();
                  connection.setRequestMethod("POST");
                  // 允许上传数据
                  connection.setDoOutput(true);
                  // 设置接收数据
                  connection.setDoInput(true);
                  connection.setUseCaches(false);
                  // 设置请求内容类型
                  connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                  // 启动连接
                  connection.connect();
                  /** 组合要上传的数据 */
                  // 将要上传的内容放到JSONObject，再转化成字符串传输
                  final JSONObject postData = new JSONObject();
                  // Type B marks a test result; the identity fields repeat the ones sent at
                  // registration.
                  postData.put("type", "B");
                  postData.put("jczbh", AppState.stationCode);
                  postData.put("jcqybh", AppState.areaCode);
                  postData.put("model", AppState.phoneModel);
                  postData.put("brand", AppState.phoneBrand);
                  postData.put("imei", AppState.imei);
                  postData.put("token", AppState.platformToken);
                  postData.put("category", "nonRoad");
                  postData.put("jylsh", "77777701190820002");
                  Date localdate = new Date();
                  SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
                  String dateStr = dateFormat.format(localdate);
                  // 流水号：编号 + 日期 + 三位序号
                  String jylsh = "";
                  // jylsh is areaCode + stationCode + the yyMMdd date + a three-digit sequence,
                  // where sequence 7 gives 007, 42 gives 042 and 123 gives 123. The padding keeps
                  // the suffix three digits for any value from 1 to 999.
                  if (AppState.sequenceNumber < 10) {
                    jylsh = AppState.areaCode + AppState.stationCode + dateStr + "00" + AppState.sequenceNumber;
                  } else if (AppState.sequenceNumber < 100) {
                    jylsh = AppState.areaCode + AppState.stationCode + dateStr + "0" + AppState.sequenceNumber;
                  } else {
                    jylsh = AppState.areaCode + AppState.stationCode + dateStr + AppState.sequenceNumber;
                  }
                  // The counter advances and is saved under NUM before the request is sent, so a
                  // failed upload still uses up its number. After 999 it wraps to 1, never to 0.
                  AppState.sequenceNumber++;
                  if (AppState.sequenceNumber == 1000) AppState.sequenceNumber = 1;
                  prefs.putInt("NUM", AppState.sequenceNumber);
                  // This replaces the fixed jylsh put earlier, because JSONObject.put overwrites
                  // an existing key.
                  postData.put("jylsh", jylsh);
                  postData.put("jxxh", "");
                  postData.put("hphm", "");

                  // code goes out whole as vin, without the underscore split that ResultUploader
                  // applies.
                  postData.put("vin", code);
                  postData.put("sccmc", "");
                  postData.put("fdjh", "");
                  postData.put("fdjxh", "");
                  postData.put("jxsyr", "");
                  postData.put("syrdz", "");
                  postData.put("syrdh", "");
                  postData.put("ccrq", "");
                  postData.put("pfjd", "");
                  // jcff comes from testMeasureMode: 0 gives 自由加速, and any other value gives 自由加载.
                  postData.put("jcff", MainActivity.testMeasureMode == 0 ? "自由加速" : "自由加载");

                  postData.put("jcdz", "");
                  postData.put("jcsbmc", "不透光烟度计");
                  postData.put("jcsbxh", "AUTO650");
                  postData.put("jcsbbh", AppState.meterSerial);
                  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                  // jcrq and jcjssj use localdate, taken when this thread built the record, while
                  // jckssj uses the caller's checkTime.
                  postData.put("jcrq", df.format(localdate));
                  postData.put("jzjycs", "");
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  postData.put("jckssj", sdf.format(new Date(checkTime)));
                  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  postData.put("jcjssj", sdf.format(localdate));
                  // With exactly three peaks, k1 to k3 carry them as strings and pjz follows the
                  // same mode rule as ResultUploader. Any other list size sends no k fields; pjz
                  // becomes the average followed by a note chosen by MainActivity.thresholdLevel,
                  // so level 1 with average 0.03 gives 0.03数据小于设定的阈值0.1.
                  if (peakDataList.size() == 3) {
                    postData.put("k1", "" + peakDataList.get(0).getPeak());
                    postData.put("k2", "" + peakDataList.get(1).getPeak());
                    postData.put("k3", "" + peakDataList.get(2).getPeak());
                    postData.put("pjz", MainActivity.testMeasureMode == 0 ? "" + average : "" + MainActivity.testAverage);
                  } else {
                    String jg = "";
                    // A thresholdLevel outside -1 to 5 matches no case, so pjz is left out of the
                    // record.
                    switch (MainActivity.thresholdLevel) {
                      case -1:
                        jg = average + "未检出";
                        postData.put("pjz", jg);
                        break;
                      case 0:
                        jg = average + "数据小于设定的阈值0.05";
                        postData.put("pjz", jg);
                        break;
                      case 1:
                        jg = average + "数据小于设定的阈值0.1";
                        postData.put("pjz", jg);
                        break;
                      case 2:
                        jg = average + "数据小于设定的阈值0.2";
                        postData.put("pjz", jg);
                        break;
                      case 3:
                        jg = average + "数据小于设定的阈值0.3";
                        postData.put("pjz", jg);
                        break;
                      case 4:
                        jg = average + "数据小于设定的阈值0.5";
                        postData.put("pjz", jg);
                        break;
                      case 5:
                        jg = average + "数据小于设定的阈值0.8";
                        postData.put("pjz", jg);
                        break;
                    }
                  }
                  // 根据类型选择限值
                  float xz = 0;
                  // Only standard 7 has its own branch here. Every other standard, including 9 to
                  // 12 that ResultUploader treats separately, uses 0.8 for power range 0 and 0.5
                  // otherwise, so the same test can get a different limit here than in
                  // ResultUploader.
                  if (MainActivity.testStandard == 7) {
                    if (MainActivity.testLimitType == 0) {
                      if (MainActivity.testPowerRange == 0) {
                        xz = 3;
                      } else if (MainActivity.testPowerRange == 1) {
                        xz = 2;
                      } else {
                        xz = 1.61f;
                      }
                    } else {
                      if (MainActivity.testPowerRange == 0) {
                        xz = 2;
                      } else if (MainActivity.testPowerRange == 1) {
                        xz = 1;
                      } else {
                        xz = 0.8f;
                      }
                    }
                  } else {
                    if (MainActivity.testPowerRange == 0) {
                      xz = 0.8f;
                    } else {
                      xz = 0.5f;
                    }
                  }

                  Log.i("TAG", "----resrun: " + MainActivity.testPowerRange);
                  postData.put("xz", xz + "");
                  // The verdict compares MainActivity.testAverage, not the average argument, and
                  // requires it to be strictly below xz; pd and jczzjg always carry the same word.
                  if (MainActivity.testAverage < xz) { // 合格
                    postData.put("pd", "合格");
                    postData.put("jczzjg", "合格");
                  } else { // 不合格
                    postData.put("pd", "不合格");
                    postData.put("jczzjg", "不合格");
                  }
                  postData.put("jcdwdz", "");
                  postData.put("jcdwmc", "");
                  postData.put("jcdwdh", "");

                  final String postDataStr = postData.toString();
                  // 获取输出流
                  BufferedWriter writer =
                      new BufferedWriter(
                          new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                  writer.write(postDataStr);
                  // Closing the writer flushes the body before the response is requested.
                  writer.close();
                  // 日志中不输出token
                  postData.remove("token");
                  // The token has already gone out in the request by this point; removing it
                  // changes only the logged copy.
                  Log.d("kwwl", "--------result1=============" + postData.toString());
                  // 开链接获取返回值
                  int responseCode = connection.getResponseCode();
                  String responseMsg = "";
                  if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 获取返回的数据
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] arr = new byte[1024];
                    int len;
                    while ((len = is.read(arr)) != -1) {
                      bos.write(arr, 0, len);
                    }
                    // The reply is read and logged, but its content is not checked and nothing is
                    // retried or reported, so a rejected result shows only in the log.
                    responseMsg = new String(bos.toByteArray());
                    Log.d("kwwl", "--------result1=============" + responseMsg);

                  } else {
                    // 连接错误

                    Log.d("kwwl", "--------result2=============" + responseCode);
                  }
                } catch (Exception e) {
                  // Failures reach only the log. If the exception came after the counter was
                  // saved, that sequence number is still used up.
                  e.printStackTrace();
                  Log.d("kwwl", "--------result3=============" + e.getMessage());
                } finally {
                  // Releases the connection on every path, including after an exception.
                  if (connection != null) {
                    connection.disconnect();
                  }
                }
              }
            })
        .start();
  }
}
