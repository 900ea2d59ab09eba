/*
 * Records operator actions in three log files on external storage. The root folder is Auto600 when
 * AppState.calibrated is true and Auto650 otherwise. writeLog builds one entry from
 * MainActivity.operation, value, lightValue and mode and from AppState.meterSerial, and passes a
 * report map to MainActivity.report. It then appends the same checksummed JSON line to
 * System/<root>Log.txt and to a daily file under localData/<meterSerial>/log, recording that
 * file's path in AppState.filePath. It also appends a tab-separated GB2312 row to Log/<root>.txt.
 * readLogs reads the System log back, and clearCurrentFile deletes the file named by
 * AppState.filePath.
 */
package com.selmeria.auto.Utils;

import android.os.Environment;
import android.util.Log;

import com.selmeria.auto.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogWriter {
    /**
     * Returns the system operation log, one entry per line, or an empty list if the log file
     * cannot be opened. A read error ends the list at the lines read so far.
     */
    public List<String> readLogs()
    {
        List<String> logArr = new ArrayList<>();
        File sdDir = null;
        File file = null;
        sdDir = Environment.getExternalStorageDirectory();
        // The root and System folders are created if missing. Opening the log in "rw" mode then
        // creates an empty file, so a first call returns an empty list instead of failing.
        if (AppState.calibrated)
            file = new File(sdDir.getAbsolutePath() + "/Auto600");
        else
            file = new File(sdDir.getAbsolutePath() + "/Auto650");
        Log.i("tag","------sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }

        if (AppState.calibrated)
            file = new File(sdDir.getAbsolutePath() + "/Auto600/System");
        else
            file = new File(sdDir.getAbsolutePath() + "/Auto650/System");

        Log.i("tag","------sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }


        RandomAccessFile readFile = null;
        try {
            if (AppState.calibrated)
                readFile = new RandomAccessFile(file.getAbsolutePath() + "/Auto600Log.txt","rw");
            else
                readFile = new RandomAccessFile(file.getAbsolutePath() + "/Auto650Log.txt","rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return logArr;
        }

        // 读取出错后停止读取
        while (true) {
            // On IOException the lines already collected are returned, and the file is closed
            // either way.
            try {
                String line = "";
                while ((line = readFile.readLine()) != null) {
                    // readLine gives one char per byte. Re-encoding as ISO-8859-1 and decoding as
                    // UTF-8 restores text that was written as UTF-8.
                    String json =  new String(line.getBytes("iso8859-1"), "utf-8");
                    String datas = null;
                    int check = 0;
                    // If the line is not JSON, or has no DATAS key, datas stays null. If CHECK is
                    // missing, check stays 0.
                    try {
                        JSONObject j = new JSONObject(json);
                        datas = j.getString("DATAS");
                        check = j.getInt("CHECK");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Lines that are not in the wrapped DATAS/CHECK form are kept as they stand.
                    if(datas == null){
                        logArr.add(json);
                    } else {
                        // A wrapped line is kept only if its CHECK matches Checksum.checksum of
                        // DATAS; otherwise it is dropped without notice.
                        if (check == Checksum.checksum(datas)) {
                            logArr.add(datas);
                        }
                    }
                }
                return logArr;
            } catch (IOException e) {
                e.printStackTrace();
                return logArr;
            } finally {
                try {
                    readFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清空日志文件的路径
     */
    public void clearCurrentFile() {
        // Paths of five characters or fewer count as no file. A delete keeps filePath, and only a
        // file that is already missing clears it. filePath is set by writeLog.
        if (AppState.filePath.length() > 5) {
            File file = new File(AppState.filePath);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (file.exists()) {
                    file.delete();
                } else {
                    AppState.filePath = "";
                }
            }
        }
    }

    /**
     * Reads the current operation and measurement from MainActivity's static fields and the serial
     * from AppState. The report is sent before any file is written, and each of the three file
     * writes fails on its own without stopping the others.
     */
    public void writeLog(){
        File sdDir = null;
        File file = null;
        sdDir = Environment.getExternalStorageDirectory();
        // The root, Log and System folders are made ready before any file in them is opened.
        if (AppState.calibrated) {
            file = new File(sdDir.getAbsolutePath() + "/Auto600");
        }else {
            file = new File(sdDir.getAbsolutePath() + "/Auto650");
        }
        Log.i("tag","------1sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }

        if (AppState.calibrated) {
            file = new File(sdDir.getAbsolutePath() + "/Auto600/Log");
        }else {
            file = new File(sdDir.getAbsolutePath() + "/Auto650/Log");
        }
        Log.i("tag","------2sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }

        if (AppState.calibrated) {
            file = new File(sdDir.getAbsolutePath() + "/Auto600/System");
        }else {
            file = new File(sdDir.getAbsolutePath() + "/Auto650/System");
        }
        Log.i("tag","------3sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }


        //日志相关
        Date nowDate = new Date();
        // Minute precision is used for the time text shared by the JSON entry and the table row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        String timeText = sdf.format(nowDate);

        //上报
        Map<String,String> report = new HashMap<>();
        report.put("type", AppState.meterSerial);
        // Seconds since the epoch, truncated by integer division: 12345678 ms gives "12345".
        report.put("time","" + (nowDate.getTime()/1000));
        report.put("caozuo", MainActivity.operation);

        JSONObject j = new JSONObject();

        JSONObject j2 = new JSONObject();
        try {
            j.put("time", timeText);
            j.put("name", MainActivity.operation);
            j.put("yiqihao", AppState.meterSerial);
            // A zeroing entry has no filter value, so "----" is stored. The unit follows
            // MainActivity.mode: 0 gives "%", and any other mode gives "m-1".
            if (MainActivity.operation.equals("校零")) {
                j.put("lvguangpian", "----");
                if (MainActivity.mode == 0) {
                    j.put("zhijieceliangzhi", MainActivity.value + "%");
                    report.put("xianshi", MainActivity.value + "%");
                } else {
                    j.put("zhijieceliangzhi", MainActivity.value + "m-1");
                    report.put("xianshi", MainActivity.value + "m-1");
                }
            } else {
                // The file value is rounded to two decimals, while the report keeps the raw value.
                // For example, 3.456 becomes round(345.6) = 346, then 3.46, so "3.46%".
                j.put("zhijieceliangzhi", (Math.round(MainActivity.value * 100)) / 100F + "%");
                j.put("lvguangpian", MainActivity.lightValue + "%");
                report.put("xianshi", MainActivity.value + "%");
                report.put("lvguang", MainActivity.lightValue + "%");
                DecimalFormat df = new DecimalFormat("0.00");
                // The error is the measured value minus the filter value, with two decimals: 5.5
                // and 5.0 give "0.50%".
                report.put("wucha", df.format(MainActivity.value - MainActivity.lightValue) + "%");
            }

            String json = j.toString();
            j2.put("DATAS", json);
            // The checksum covers the exact JSON text stored under DATAS, which is what readLogs
            // recomputes it from.
            int checksum = Checksum.checksum(json);
            j2.put("CHECK", checksum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MainActivity.report(report);

        String checkedJson = j2.toString();
        RandomAccessFile systemLogFile = null;
        // The same wrapped line goes to both the System log and the daily log; the trailing
        // newline keeps one entry per line for readLogs.
        String line = checkedJson + "\t\n";


        try {
            if (AppState.calibrated) {
                // If opening fails, systemLogFile stays null and this log is skipped, but the
                // other two files are still written.
                systemLogFile = new RandomAccessFile(sdDir.getAbsolutePath() + "/Auto600/System/Auto600Log.txt", "rw");
            } else {
                systemLogFile = new RandomAccessFile(sdDir.getAbsolutePath() + "/Auto650/System/Auto650Log.txt", "rw");
            }
        } catch(IOException e) {
            e.printStackTrace();
            Log.i("tag","--------3写入错误");
        }


        //写入系统操作日志
        if (systemLogFile != null ) {
            try {
                // Seeking to the end makes the write append.
                systemLogFile.seek(systemLogFile.length());
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("tag","------21uuu" + ex.getMessage());
            }
            try {
                systemLogFile.write(line.getBytes());
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                Log.i("tag","------22uuu" + ex.getMessage());
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("tag","------23uuu" + ex.getMessage());
            }
            try {
                systemLogFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The daily log sits beside the device's Data folder under localData/<meterSerial>, and
        // the folder is created on first use.
        File logFolder = null;
        if (AppState.calibrated)
            logFolder = new File(sdDir.getAbsolutePath() + "/Auto600/localData/" + AppState.meterSerial + "/log");
        else
            logFolder = new File(sdDir.getAbsolutePath() + "/Auto650/localData/" + AppState.meterSerial + "/log");

        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }



        RandomAccessFile randomFile = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            // One file per AppState.meterSerial folder and day (yyyyMMdd), so all entries of a day
            // append to the same file.
            if (AppState.calibrated)
                randomFile = new RandomAccessFile(sdDir.getAbsolutePath() + "/Auto600/localData/" + AppState.meterSerial + "/log/" + formatter.format(nowDate) + ".txt", "rw");
            else
                randomFile = new RandomAccessFile(sdDir.getAbsolutePath() + "/Auto650/localData/" + AppState.meterSerial + "/log/" + formatter.format(nowDate) + ".txt", "rw");
        } catch(IOException e) {
            e.printStackTrace();
            Log.i("tag","--------3写入错误");
        }


        //写入当天的档案日志
        if (randomFile != null ) {
            try {
                randomFile.seek(randomFile.length());
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("tag","------21uuu" + ex.getMessage());
            }
            try {
                randomFile.write(line.getBytes());
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                Log.i("tag","------22uuu" + ex.getMessage());
            } catch (IOException ex) {
                ex.printStackTrace();
                Log.i("tag","------23uuu" + ex.getMessage());
            }
            try {
                randomFile.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // filePath changes only when the daily file could be opened, so a failure here leaves
            // the previous path in place.
            if (AppState.calibrated)
                AppState.filePath = sdDir.getAbsolutePath() + "/Auto600/localData/" + AppState.meterSerial + "/log/" + formatter.format(nowDate) + ".txt";
            else
                AppState.filePath = sdDir.getAbsolutePath() + "/Auto650/localData/" + AppState.meterSerial + "/log/" + formatter.format(nowDate) + ".txt";
        }

        // The Log folder holds a plain-text table that is separate from the JSON logs.
        if (AppState.calibrated) {
            file = new File(sdDir.getAbsolutePath() + "/Auto600/Log/");
        }else {
            file = new File(sdDir.getAbsolutePath() + "/Auto650/Log/");
        }
        //日志开始
        Log.i("tag","------sd" + file.toString());
        if(!file.exists()){
            file.mkdirs();
        }

        RandomAccessFile randomFileLog = null;
        try {
            if (AppState.calibrated) {
                randomFileLog = new RandomAccessFile(file.getAbsolutePath() + "/Auto600.txt", "rw");
            } else {
                randomFileLog = new RandomAccessFile(file.getAbsolutePath() + "/Auto650.txt", "rw");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The header is written only while the file holds fewer than 8 bytes, so in practice
            // only for a new file. The header's GB2312 bytes are longer than 8, so it is not
            // repeated.
            if (randomFileLog != null && randomFileLog.length() < 8) {
                String table = "时间\t项目\t示值\t仪器号\t滤光片\t\n";
                randomFileLog.write(table.getBytes("gb2312"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String logs = "";
        // The table row uses the raw value, not the rounded one, and "----" as the filter for a
        // zeroing entry.
        if (MainActivity.operation.equals("校零")) {
            logs = timeText + "\t" + MainActivity.operation + "\t" + MainActivity.value + "\t" + AppState.meterSerial + "\t" + "----" + "\t\n";
        } else {
            logs = timeText + "\t" + MainActivity.operation + "\t" + MainActivity.value + "\t" + AppState.meterSerial + "\t" + MainActivity.lightValue + "\t\n";
        }

        // A table that could not be opened gets no row.
        if (randomFileLog == null) {
            return;
        }
        try {
            // Seeking to the end appends the row after the header. The table is encoded as GB2312,
            // unlike the JSON logs.
            randomFileLog.seek(randomFileLog.length());
            randomFileLog.write(logs.getBytes("gb2312"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                randomFileLog.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
