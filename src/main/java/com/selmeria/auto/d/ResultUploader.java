/*
 * Sends one smoke-test result as a one-element JSON array by HTTP POST to uploadUrl on a
 * background thread, and reports the outcome to the caller's Handler. upload builds the record
 * from the three peak readings, the check time, the plate code and the MainActivity test settings,
 * then posts it. If the reply is not 200 with a body containing 提交完成, or anything throws, it
 * starts retryUpload once with the same arguments. retryUpload sends the same request and ends the
 * chain: success sends message 55555 and sets AppState.uploadSucceeded to true, and failure sends
 * 55556 and sets it to false.
 */
package com.selmeria.auto.d;

import android.os.Handler;
import android.util.Log;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-instance state. Each call reads AppState and MainActivity values when its worker
 * thread builds the record, not when upload is called.
 */
public class ResultUploader {

  // 上传服务器地址
  public static String uploadUrl = "http://results.example:7007/upload";

  /**
   * Returns at once and does all network work on a new thread, so it can be called from the UI
   * thread. peakDataList must hold at least three entries, because indices 0 to 2 are read without
   * a check. With fewer, get throws, the catch starts retryUpload, which fails the same way and
   * reports 55556.
   */
  public void upload(
      final List<PeakData> peakDataList,
      final long checkTime,
      final float average,
      final String code,
      final Handler handler) {

    // 创建开启上传线程
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                // Declared outside the try so the finally block can disconnect it whichever path
                // ends the request.
                HttpURLConnection connection = null;
                try {
                  // 创建url资源
                  URL url = new URL(uploadUrl);
                  // 建立http连接
                  connection = (HttpURLConnection) url.openConnection();
                  // POST with output enabled is what lets getOutputStream below carry the JSON
                  // body; caching is off so each result goes out as a fresh request.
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
                  // YQXH is a fixed value; YQBM takes the meter serial from AppState.
                  postData.put("YQXH", "AUTO650");
                  postData.put("YQBM", AppState.meterSerial);
                  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                  /** 车牌号 */
                  String[] cph = code.split("_");
                  // code is split on underscores: "ABC123_2" gives HPHM ABC123 and HPYS 2. With no
                  // underscore the whole code becomes HPHM and HPYS is empty, and any parts after
                  // the second are dropped.
                  postData.put("HPHM", cph[0]);
                  if (cph.length > 1) {
                    postData.put("HPYS", cph[1]);
                  } else {
                    postData.put("HPYS", "");
                  }
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  // JCJSSJ is the caller's checkTime in device local time to the second, not the
                  // moment of sending.
                  String dateStr = sdf.format(new Date(checkTime));
                  postData.put("JCJSSJ", dateStr);
                  Date localdate = new Date();
                  // Slots follow list order: entry 0 fills YDZ_1 and DSZS_1, entry 2 fills YDZ_3
                  // and DSZS_3.
                  postData.put("YDZ_1", peakDataList.get(0).getPeak());
                  postData.put("YDZ_2", peakDataList.get(1).getPeak());
                  postData.put("YDZ_3", peakDataList.get(2).getPeak());
                  postData.put("DSZS_1", peakDataList.get(0).getEngineSpeed());
                  postData.put("DSZS_2", peakDataList.get(1).getEngineSpeed());
                  postData.put("DSZS_3", peakDataList.get(2).getEngineSpeed());
                  // With testMeasureMode 0 the average passed by the caller is sent; any other
                  // mode sends MainActivity.testAverage and ignores the average argument.
                  postData.put("PJZ", MainActivity.testMeasureMode == 0 ? average : MainActivity.testAverage);
                  // 根据类型选择限值
                  float xz = 0;
                  // The limit depends on testStandard, and for standard 7 also on testLimitType
                  // and testPowerRange. For example, standard 7 with limit type 0 and power range
                  // 2 gives 1.61, and an unlisted standard such as 8 with power range 1 gives 0.5.
                  // Power ranges other than 0 and 1 fall to the last branch of each group.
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
                  } else if (MainActivity.testStandard == 9) {
                    xz = 1.32f;
                  } else if (MainActivity.testStandard == 10) {
                    xz = 0.77f;
                  } else if (MainActivity.testStandard == 11) {
                    xz = 1.2f;
                  } else if (MainActivity.testStandard == 12) {
                    xz = 0.7f;
                  } else {
                    if (MainActivity.testPowerRange == 0) {
                      xz = 0.8f;
                    } else {
                      xz = 0.5f;
                    }
                  }
                  Log.i("TAG", "----resrun: " + MainActivity.testPowerRange);
                  // XZ is sent as a string made by float concatenation, for example "1.61".
                  postData.put("XZ", xz + "");
                  // JGPD is "1" only when MainActivity.testAverage is strictly below the limit,
                  // whatever average was passed: 0.75 against 0.8 gives "1", and exactly 0.8 gives
                  // "0".
                  postData.put("JGPD", MainActivity.testAverage < xz ? "1" : "0");
                  // The server receives an array holding this single record, not the bare object.
                  JSONArray ja = new JSONArray();
                  ja.put(postData);
                  final String postDataStr = ja.toString();
                  // 获取输出流
                  BufferedWriter writer =
                      new BufferedWriter(
                          new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                  writer.write(postDataStr);
                  // Closing the writer flushes the buffered JSON into the request body, and that
                  // must happen before getResponseCode completes the request.
                  writer.close();
                  Log.d("kwwl", "--------result1=============" + postDataStr);
                  // 开链接获取返回值
                  int responseCode = connection.getResponseCode();
                  String responseMsg = "";
                  if (responseCode == HttpURLConnection.HTTP_OK) {

                    // 获取返回的数据
                    InputStream is = connection.getInputStream();
                    // The whole reply is read in 1 KB chunks into memory and then decoded with the
                    // platform default charset.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] arr = new byte[1024];
                    int len;
                    while ((len = is.read(arr)) != -1) {
                      bos.write(arr, 0, len);
                    }
                    responseMsg = new String(bos.toByteArray());
                    Log.d("kwwl", "--------result1=============" + responseMsg);
                    // Success depends on the body text, not only the status: a 200 reply without
                    // 提交完成 counts as a failure and is retried.
                    if (responseMsg.contains("提交完成")) {
                      // 55555 is the message the Handler gets on success; the flag is set right
                      // after, from this background thread.
                      handler.sendEmptyMessage(55555);
                      AppState.uploadSucceeded = true;
                    } else {
                      retryUpload(
                          peakDataList, checkTime, average, code, handler); // 重试上传一次
                    }

                  } else {
                    // 连接错误
                    retryUpload(peakDataList, checkTime, average, code, handler); // 重试上传一次
                    Log.d("kwwl", "--------result2=============" + responseCode);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  // Any exception, such as an I/O failure, a JSON error or a short peak list, also
                  // leads to the single retry.
                  retryUpload(peakDataList, checkTime, average, code, handler); // 重试上传一次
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

  /**
   * Sends the same request as upload but never retries. Every outcome is reported to handler and
   * stored in AppState.uploadSucceeded, so this is always the last step after a failed first
   * attempt.
   */
  private void retryUpload(
      final List<PeakData> peakDataList,
      final long checkTime,
      final float average,
      final String code,
      final Handler handler) {
    // 创建开启上传线程
    new Thread(
            new Runnable() {
              @Override
              public void run() {
                HttpURLConnection connection = null;
                try {
                  // 创建url资源
                  URL url = new URL(uploadUrl);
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
                  postData.put("YQXH", "AUTO650");
                  postData.put("YQBM", AppState.meterSerial);
                  SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                  /** 车牌号 */
                  String[] cph = code.split("_");
                  postData.put("HPHM", cph[0]);
                  if (cph.length > 1) {
                    postData.put("HPYS", cph[1]);
                  } else {
                    postData.put("HPYS", "");
                  }
                  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                  String dateStr = sdf.format(new Date(checkTime));
                  postData.put("JCJSSJ", dateStr);
                  Date localdate = new Date();
                  postData.put("YDZ_1", peakDataList.get(0).getPeak());
                  postData.put("YDZ_2", peakDataList.get(1).getPeak());
                  postData.put("YDZ_3", peakDataList.get(2).getPeak());
                  postData.put("DSZS_1", peakDataList.get(0).getEngineSpeed());
                  postData.put("DSZS_2", peakDataList.get(1).getEngineSpeed());
                  postData.put("DSZS_3", peakDataList.get(2).getEngineSpeed());
                  postData.put("PJZ", MainActivity.testMeasureMode == 0 ? average : MainActivity.testAverage);
                  // 根据类型选择限值
                  float xz = 0;
                  // Same limit selection as in upload. A change to one tree has to be repeated in
                  // the other, or the retry would send a different XZ and JGPD for the same test.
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
                  } else if (MainActivity.testStandard == 9) {
                    xz = 1.32f;
                  } else if (MainActivity.testStandard == 10) {
                    xz = 0.77f;
                  } else if (MainActivity.testStandard == 11) {
                    xz = 1.2f;
                  } else if (MainActivity.testStandard == 12) {
                    xz = 0.7f;
                  } else {
                    if (MainActivity.testPowerRange == 0) {
                      xz = 0.8f;
                    } else {
                      xz = 0.5f;
                    }
                  }
                  Log.i("TAG", "----resrun: " + MainActivity.testPowerRange);
                  postData.put("XZ", xz + "");
                  postData.put("JGPD", MainActivity.testAverage < xz ? "1" : "0");
                  JSONArray ja = new JSONArray();
                  ja.put(postData);
                  final String postDataStr = ja.toString();
                  // 获取输出流
                  BufferedWriter writer =
                      new BufferedWriter(
                          new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                  writer.write(postDataStr);
                  writer.close();
                  Log.d("kwwl", "--------result1=============" + postDataStr);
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
                    Log.d("kwwl", "--------result1=============" + responseMsg);
                    // A 200 reply lacking 提交完成 is reported as a failure with 55556, with no
                    // further attempt.
                    if (responseMsg.contains("提交完成")) {
                      handler.sendEmptyMessage(55555);
                      AppState.uploadSucceeded = true;
                    } else {
                      handler.sendEmptyMessage(55556);
                      AppState.uploadSucceeded = false;
                    }

                  } else {
                    // 连接错误
                    handler.sendEmptyMessage(55556);
                    AppState.uploadSucceeded = false;
                    Log.d("kwwl", "--------result2=============" + responseCode);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  // An exception here also ends with 55556 and a false flag, and nothing is
                  // retried.
                  handler.sendEmptyMessage(55556);
                  AppState.uploadSucceeded = false;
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
}
