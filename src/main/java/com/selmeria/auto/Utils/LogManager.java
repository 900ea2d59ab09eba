/*
 * Finds a unit's local log on external storage, turns its lines into history rows, and deletes
 * logs and unit data folders. loadLogRecords sets AppState.unitName and AppState.pendingLogPath
 * and appends to AppState.historyList. deleteCurrentLog then works on that path, and
 * loadLogRecords calls it itself when the log holds nothing usable. clearDirectory and
 * deleteRecursively call each other to empty and remove a folder tree, and deleteLocalData applies
 * them to a unit's folder under localData.
 */
package com.selmeria.auto.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

    /**
     * A path of 5 characters or fewer counts as no current log. pendingLogPath is cleared only when
     * the file is already gone.
     */
    public static void deleteCurrentLog(){
        // When storage is not mounted, nothing happens. After a successful delete the path stays
        // set, so a second call finds no file and clears it.
        if (AppState.pendingLogPath.length() > 5) {
            File file = new File(AppState.pendingLogPath);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {    //判断sd卡是否存在
                if (file.exists()) {
                    file.delete();
                } else {
                    AppState.pendingLogPath = "";
                }
            }
        }
    }

    /**
     * Deletes every file and subfolder inside filePath but keeps the folder itself. Returns false
     * for a missing path or a plain file, and true only when at least one subfolder was met. A
     * folder holding only files still returns false after those files are deleted.
     */
    public boolean clearDirectory(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        if (!file.exists()) { // 判断是否待删除目录是否存在
            return flag;
        }

        if (!file.isDirectory()) { // 判断是否是目录
            return flag;
        }

        String[] tempLists = file.list();
        File temp = null;
        for (String tempList : tempLists) {
            // Joins parent and child with exactly one separator.
            if (filePath.endsWith(File.separator)) {
                temp = new File(filePath + tempList);
            } else {
                temp = new File(filePath + File.separator + tempList);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            // A subfolder is emptied first, then deleteRecursively clears it again (now empty) and
            // removes it. The recursion depth follows the folder depth.
            if (temp.isDirectory()) {
                clearDirectory(filePath + "/" + tempList);//递归删除文件夹中的所有文件夹
                deleteRecursively(filePath + "/" + tempList);//递归删除文件夹自身
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Removes the unit's whole folder, log included. A missing folder changes nothing, since
     * clearDirectory returns false and the delete just fails.
     */
    public void deleteLocalData(String hostName) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        deleteRecursively(sdCardDir.getAbsolutePath() + "/Auto650/localData/" + hostName);
    }
    /**
     * 递归删除文件夹下面的所有文件
     *
     * @param path
     */
    public void deleteRecursively(String path) {
        File file = new File(path);
        try {
            // Emptying first is required because File.delete removes only empty folders. For a
            // plain file, clearDirectory does nothing and delete removes the file itself.
            Boolean removedSubdirs = clearDirectory(path);
            boolean deleted = file.delete();
            Log.i("tag", "----wewewe0" + removedSubdirs + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes sure the folders exist, picks the first unit folder that holds a log file, and sets
     * AppState.unitName and AppState.pendingLogPath. It then appends one history entry per valid
     * line; historyList is not cleared here. A log that yields no lines is deleted; one that could
     * not be read stays.
     */
    public void loadLogRecords(){
        Log.i("tag","wwwwww31");
        List<String> lines=new ArrayList<>();
        boolean readFailed=false;
        //新建文件夹
        File sdCardDir = Environment.getExternalStorageDirectory();
        File customFile = new File(sdCardDir.getAbsolutePath() + "/Auto650");
        Log.i("tag", "------sd"+customFile.toString());
        //判断文件夹是否存在,如果不存在就新建一个
        if (!customFile.exists()) {
            customFile.mkdirs();
        }
        File dataFile = new File(sdCardDir.getAbsolutePath() + "/Auto650/localData");
        Log.i("tag", "------sd"+dataFile.toString());
        //判断文件夹是否存在,如果不存在就新建一个
        if (!dataFile.exists()) {
            dataFile.mkdirs();
        }
        // Cleared first so that finding no log leaves an empty path, which the length check below
        // treats as no log.
        AppState.pendingLogPath="";
        File[] files = dataFile.listFiles();
        if(files!=null){
            boolean found=false;
            // listFiles gives no order, so which unit is picked when several hold logs depends on
            // the file system.
            for(File hostDir:files){
                Log.i("tag","wwwwww312");
                if(hostDir.isDirectory()){
                    // Set for every folder visited, so if none holds a log, it ends as the last
                    // folder visited.
                    AppState.unitName=hostDir.getName();
                    customFile = new File(hostDir.getPath() + "/log");
                    Log.i("tag", "------sd"+customFile.toString());
                    if (!customFile.exists()) {
                        // A newly made log folder is empty and yields no file.
                        customFile.mkdir();
                    }

                    File[] logFiles = customFile.listFiles();
                    if (logFiles == null) {
                        // a plain file named log, or a folder that cannot be listed, holds no log
                        continue;
                    }
                    // There is no break here, so with several files the last one listed becomes
                    // pendingLogPath.
                    for(File logFile:logFiles){
                        if(!logFile.isDirectory()){
                            AppState.pendingLogPath=logFile.getPath();
                            Log.i("tag", "------sd"+logFile.toString());
                            found=true;
                        }
                    }
                }
                if(found){
                    Log.i("tag","wwwwww313");
                    break;
                }
            }
        }
        Log.i("tag","wwwwww32"+AppState.pendingLogPath.length());
        // The same more-than-5-character rule that deleteCurrentLog uses decides whether a log was
        // found.
        if (AppState.pendingLogPath.length() > 5) {
            File file = new File(AppState.pendingLogPath);
            //判断是否存在该文件
            if (file.exists()) {
                RandomAccessFile rfile = null;
                try {
                    // Mode rw opens without truncating, and the file is only read.
                    rfile = new RandomAccessFile(AppState.pendingLogPath,"rw");
                } catch (FileNotFoundException e){
                    e.printStackTrace();
                    readFailed=true;
                }
                if (rfile != null) {
                    //读取出错时停止读取，已读的行保留
                    while (true) {
                        // The loop runs once. It ends at end of file or at the first IOException,
                        // and lines read before an error are kept, with readFailed set so the log
                        // is not deleted.
                        try {
                            String line = null;
                            while((line = rfile.readLine()) != null) {
                                // readLine turns each byte into one char, so encoding back as
                                // ISO-8859-1 restores the bytes, and decoding as UTF-8 restores
                                // multi-byte text such as 检定.
                                line = new String(line.getBytes("iso8859-1"),"utf-8");

                                JSONObject jsonObject = null;
                                String DATAS = null;
                                int CHECK = 0;
                                try {
                                    jsonObject = new JSONObject(line);

                                    DATAS = jsonObject.getString("DATAS");
                                    CHECK = jsonObject.getInt("CHECK");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A line that is not a wrapper object, or not JSON at all, is kept
                                // as is and sorted out later. A wrapper is kept as its DATAS text
                                // only when CHECK matches Checksum.compute. If CHECK is missing it
                                // stays 0, so such a line passes only when the checksum is 0.
                                if (DATAS == null) {
                                    lines.add(line);
                                } else {
                                    if (CHECK == Checksum.compute(DATAS)) {
                                        lines.add(DATAS);
                                    }
                                }
                            }
                            break;
                        } catch(IOException e){
                            e.printStackTrace();
                            readFailed=true;
                            break;
                        }
                    }
                    try {
                        rfile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A path to a file that no longer exists is dropped.
                AppState.pendingLogPath ="";
            }

            Log.i("tag","wwwwww33"+AppState.pendingLogPath);
            if(lines.size()>0){
                for(int i=0;i<lines.size();i++){
                    try {
                        // A line that is not JSON, that lacks yiqihao, time, name or
                        // zhijieceliangzhi, or a 检定 line whose values are not numbers, is
                        // skipped by the outer catch.
                        JSONObject record=new JSONObject(lines.get(i));
                        Map<String,String> entry=new HashMap<>();

                        entry.put("type", record.getString("yiqihao"));
                        //将字符串转换成日期类型
                        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmm");
                        try {
                            // The time must be in yyyyMMddHHmm form in the device time zone and is
                            // stored as whole epoch seconds. On a parse failure the entry gets no
                            // time, and the row is still added without a time key.
                            Date parsedTime = sf.parse(record.getString("time"));
                            entry.put("time",parsedTime.getTime()/1000+"");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        entry.put("caozuo", record.getString("name"));
                        entry.put("xianshi", record.getString("zhijieceliangzhi"));
                        // Only 检定 records carry a filter value, and wucha is the measured value
                        // minus it.
                        if (entry.get("caozuo").equals("检定")) {
                            entry.put("lvguang", record.getString("lvguangpian"));
                            float measuredValue = Float.parseFloat(record.getString("zhijieceliangzhi").replace("%", ""));
                            float filterValue = Float.parseFloat(record.getString("lvguangpian").replace("%", ""));
                            DecimalFormat df = new DecimalFormat("0.00");
                            // Example: zhijieceliangzhi 52.3% and lvguangpian 50% give 2.30%.
                            entry.put("wucha", df.format((measuredValue - filterValue)) + "%");
                        } else {
                            entry.put("lvguang", "---");
                            entry.put("wucha", "");
                        }

                        try {
                            // Each record becomes its own row: a map whose array key holds
                            // {"data":[record]} as a string, so there is one history row per kept
                            // log line.
                            Map<String, String> row = new HashMap<>();
                            JSONObject newObject = new JSONObject();
                            newObject.put("type", entry.get("type"));
                            newObject.put("time", entry.get("time"));
                            newObject.put("caozuo", entry.get("caozuo"));
                            newObject.put("xianshi", entry.get("xianshi"));
                            newObject.put("lvguang", entry.get("lvguang"));
                            newObject.put("wucha", entry.get("wucha"));

                            JSONArray arrayData = new JSONArray();
                            arrayData.put(newObject);

                            JSONObject object = new JSONObject();
                            object.put("data", arrayData);
                            row.put("array", object.toString());
                            AppState.historyList.add(row);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }else if(!readFailed){
                // A log with no usable lines is deleted; one that could not be read stays.
                deleteCurrentLog();
            }
            Log.i("tag","wwwwww34"+AppState.pendingLogPath);
        }

    }
}
