/*
 * Stores measurement records as files on external storage and reads them back. The root folder is
 * Auto600 when AppState.calibrated is true and Auto650 otherwise. saveRecord wraps each JSON
 * record with a DATAS string and a CHECK value from Checksum.checksumOf. It appends the wrapped
 * record as one line to localData/<meterSerial>/Data/<timestamp>.txt and sets
 * AppState.pendingDataPath to that file. loadPendingData scans the localData folders for such a
 * file, keeps only the lines whose checksum matches, and appends them to AppState.pendingRows. The
 * delete methods and clearDataPath remove folders or files, and clearDataPath also resets
 * pendingDataPath.
 */
package com.selmeria.auto.Utils;

import android.os.Environment;
import android.util.Log;

import com.selmeria.auto.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案相关的操作和数据存储
 */
public class LocalDataStore {


    /**
     * 删除仪器档案数据
     *
     * @param time 档案目录名
     */
    public void deleteLocalData(String time) {
        // The calibrated flag picks the root folder, so only records under the current root are
        // removed; deleteFolder empties the folder first.
        File sdr = Environment.getExternalStorageDirectory();
        if (AppState.calibrated)
            deleteFolder(sdr.getAbsolutePath() + "/Auto600/localData/" + time);
        else
            deleteFolder(sdr.getAbsolutePath() + "/Auto650/localData/" + time);
    }

    /**
     * 删除目录下的所有内容
     *
     * @param path 目录路径
     * @return boolean 是否删除了子目录
     */
    public boolean deleteDirectoryContents(String path){
        // Recursively empties a folder but keeps the folder itself. The result is true only if at
        // least one subdirectory was found and removed; deleting plain files alone returns false.
        File dir = new File(path);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if(!dir.exists() || !dir.isDirectory()) {
            return false;
        }
        boolean flag = false;
        // 删除文件夹下的所有文件(包括子目录)
        String[] files = dir.list();
        for (String file : files) {
            // 删除子文件
            File f;
            // This avoids a doubled separator: "/a/b/" + "x" and "/a/b" + "/" + "x" both give
            // "/a/b/x".
            if (path.endsWith(File.separator)) {
                f = new File(path + file);
            } else {
                f = new File(path + File.separator + file);
            }

            if(f.isFile()) {
                f.delete();
            }

            // The subdirectory is emptied and then passed to deleteFolder, which empties it again
            // and removes it. File.delete only removes directories that are already empty.
            if (f.isDirectory()) {
                deleteDirectoryContents(path + "/" + file);
                deleteFolder(path + "/" + file);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除文件夹
     *
     * @param path 档案路径
     */
    public void deleteFolder(String path) {
        // Any exception is printed and swallowed, and the result of delete is ignored, so a caller
        // cannot tell whether the folder is gone.
        try {
            deleteDirectoryContents(path);
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除文件
     *
     * @param path 文件所在路径
     */
    public void deleteFile(String path) {
        // Nothing happens when external storage is not mounted or the file does not exist.
        File file = new File(path);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 清空文件档案的路径
     */
    public void clearDataPath() {
        // Same rule as for the log path: five characters or fewer means no file, and after a
        // delete pendingDataPath is kept.
        if (AppState.pendingDataPath.length() > 5) {
            File file = new File(AppState.pendingDataPath);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (file.exists()) {
                    file.delete();
                } else {
                    // The file is already gone, so the path is reset; later length checks then
                    // treat it as holding no file.
                    AppState.pendingDataPath = "";
                }
            }
        }
    }

    /**
     * 从文件系统中读取检测数据
     */
    public void loadPendingData() {
        // Loads the verified records of one pending data file into AppState.pendingRows.
        List<String> dataLines = new ArrayList<>();
        // The root folder and its localData folder are created if missing, so listing localData
        // below also works on a first run.
        File sdr = Environment.getExternalStorageDirectory();
        File file;
        if (AppState.calibrated)
            file = new File(sdr.getAbsolutePath() + "/Auto600");
        else
            file = new File(sdr.getAbsolutePath() + "/Auto650");
        Log.i("tag", "------sd" + file.toString());
        if (!file.exists()) {
            file.mkdirs();
        }

        if (AppState.calibrated)
            file = new File(sdr.getAbsolutePath() + "/Auto600/localData");
        else
            file = new File(sdr.getAbsolutePath() + "/Auto650/localData");

        Log.i("tag", "------sd" + file.toString());
        if (!file.exists()) {
            file.mkdirs();
        }


        // This is set once a plain file is found inside a folder's Data subfolder; the outer loop
        // then stops after that folder.
        boolean exists = false;

        // Reset so a scan that finds no file leaves pendingDataPath empty and skips the load below.
        AppState.pendingDataPath = "";
        File[] fileArr = file.listFiles();
        if (fileArr != null) {
            for (File item : fileArr) {
                if (item.isDirectory()) {
                    // This is written for every folder visited. After the loop it holds the name
                    // of the folder whose file was chosen, or the last folder visited if no file
                    // was found.
                    AppState.levelText = item.getName();
                    // A missing Data subfolder is created, so every folder scanned ends up with
                    // one, even if it stays empty.
                    File innerFile = new File(item.getPath() + "/Data");
                    if (!innerFile.exists()) {
                        innerFile.mkdir();
                    }
                    if (innerFile.listFiles() == null) {
                        // a plain file named Data, or a folder that cannot be listed, holds no record
                        continue;
                    }
                    // The inner loop does not stop at the first file, so the last plain file in
                    // listing order wins. File.listFiles gives no fixed order, so which file is
                    // picked when there are several is not defined.
                    for (File innerItem : innerFile.listFiles()) {
                        if (!innerItem.isDirectory()) {
                            AppState.pendingDataPath = innerItem.getPath();
                            exists = true;
                        }
                    }
                }

                if (exists) {
                    break;
                }
            }
        }

        // An empty path means no file was found, so the whole load is skipped.
        if (AppState.pendingDataPath.length() > 5) {
            if (new File(AppState.pendingDataPath).exists()) {
                //读取并校验数据
                try (RandomAccessFile randomFile = new RandomAccessFile(AppState.pendingDataPath, "rw")) {
                    String line = "";
                    while ((line = randomFile.readLine()) != null) {
                        // RandomAccessFile.readLine turns each byte into one char. Re-encoding the
                        // line as ISO-8859-1 recovers the original bytes, which are then decoded
                        // as UTF-8.
                        String json = new String(line.getBytes("iso8859-1"), "utf-8");
                        JSONObject j = new JSONObject(json);
                        // A line whose CHECK does not equal the checksum of its DATAS string is
                        // skipped. A line that is not JSON, or lacks either key, throws; the catch
                        // below then ends reading, and later lines are not loaded.
                        if (j.getInt("CHECK") == Checksum.checksumOf(j.getString("DATAS"))) {
                            dataLines.add(j.getString("DATAS"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The file vanished between the scan and the read, so the path is cleared and the
                // clearDataPath call below has nothing to act on.
                AppState.pendingDataPath = "";
            }

            if (dataLines.size() > 0) {

                // Entries are appended under key "array"; pendingRows is not cleared here, so a
                // second call adds them again.
                for (int i = 0; i < dataLines.size(); i++) {
                    JSONObject j = null;
                    try {
                        // Each DATAS string is parsed and serialized again, so a record that is
                        // not a JSON object is dropped here with only a printed stack trace.
                        j = new JSONObject(dataLines.get(i));
                        Map<String, String> map = new HashMap<String, String>();
                        JSONArray jsArr = new JSONArray();
                        map.put("array", j.toString());
                        AppState.pendingRows.add(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A file that exists but has no valid record is deleted through clearDataPath.
                clearDataPath();
            }
        }
    }

    /**
     * 保存数据记录
     *
     * @param json 记录
     */
    public void saveRecord(JSONObject json) {
        // The same root and localData folders as in loadPendingData are created first, so mkdirs
        // for the device's Data folder below has a parent path.
        File file;
        File sdr = Environment.getExternalStorageDirectory();
        if (AppState.calibrated)
            file = new File(sdr.getAbsolutePath() + "/Auto600");
        else
            file = new File(sdr.getAbsolutePath() + "/Auto650");

        if (!file.exists()) {
            file.mkdirs();
        }

        if (AppState.calibrated)
            file = new File(sdr.getAbsolutePath() + "/Auto600/localData");
        else
            file = new File(sdr.getAbsolutePath() + "/Auto650/localData");

        if (!file.exists()) {
            file.mkdirs();
        }


        // The file name comes from MainActivity.timeMillis at second precision, so every record
        // saved while timeMillis stays the same goes into one file. The name contains a space and
        // colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        File file2;
        if (AppState.calibrated)
            file2 = new File(sdr.getAbsolutePath() + "/Auto600/localData/" + AppState.meterSerial + "/Data/");
        else
            file2 = new File(sdr.getAbsolutePath() + "/Auto650/localData/" + AppState.meterSerial + "/Data/");

        if (!file2.exists()) {
            file2.mkdirs();
        }

        String fileName = file2.getAbsolutePath() + "/" + (sdf.format(new Date(MainActivity.timeMillis)) + ".txt");
        RandomAccessFile randomFile = null;
        try {
            // If the file cannot be opened, nothing is written and pendingDataPath keeps its old
            // value.
            randomFile = new RandomAccessFile(fileName, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Seeking to the current length makes the write below append to any lines already in
            // the file.
            randomFile.seek(randomFile.length());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        try {
            JSONObject j = new JSONObject();
            String jsonStr = json.toString();
            try {
                j.put("DATAS", jsonStr);
                int checksum = Checksum.checksumOf(jsonStr);
                j.put("CHECK", checksum);
                // The line ends with a tab and a newline. readLine splits lines at the newline, so
                // loadPendingData reads one record per line.
                String line = j.toString() + "\t\n";
                // getBytes uses the platform default charset, which is UTF-8 on Android; this
                // matches the UTF-8 decoding in loadPendingData.
                randomFile.write(line.getBytes());
                randomFile.close();
                // pendingDataPath points at the file that was just written, and it is set only
                // after the write and close succeed.
                AppState.pendingDataPath = file2.getAbsolutePath() + "/" + (sdf.format(new Date(MainActivity.timeMillis)) + ".txt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
