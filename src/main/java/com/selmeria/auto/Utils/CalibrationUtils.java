/*
 * Keeps up to three calibration points and maps raw readings through them. loadCalibration reads
 * one JSON line from the host's file under external storage into calibrationJson and copies its
 * numbers into calibrationValues. saveCalibrationPoint puts a new raw/device pair into one of
 * three slots by its raw value and rewrites the whole file. applyCalibration reads only
 * calibrationValues. Both maps are shared static state, so whatever was last loaded or saved
 * decides how every later reading is converted.
 */
package com.selmeria.auto.Utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalibrationUtils {

    public static List<Float> floatSamples=new ArrayList<>();

    /**
     * Mirrors the host's file. saveCalibrationPoint writes this whole object as the file's single
     * line, so every point it holds is written, not just the newest one.
     */
    public static JSONObject calibrationJson=new JSONObject();

    /**
     * Point values use the same keys as the file. applyCalibration treats a point as present when
     * its JiaoZhunYuan key is present, and an empty map means readings pass through unchanged.
     */
    public static HashMap<String,Double> calibrationValues=new HashMap<>();

    /**
     * Replaces the shared values with the host's stored points. If external storage is not
     * mounted, nothing changes and the previous values stay in force.
     */
    public static void loadCalibration(String hostName){
        boolean isNull=true;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {       //判断sd卡是否存在
            File sdCardDir = Environment.getExternalStorageDirectory(); //获取SDCard目录
            File saveFile = new File(sdCardDir.getAbsolutePath(), "/Auto650/System/Calibration/" + hostName + ".txt");
            RandomAccessFile file = null;
            try {
                // Mode rw creates the file when it is missing, so a first load for a new host
                // leaves an empty file. readLine then returns null and the maps are reset below.
                // If the Calibration folder does not exist, the open fails and the same reset
                // happens.
                file = new RandomAccessFile(saveFile,"rw");
                // Only the first line is read, which matches the single line saveCalibrationPoint
                // writes.
                String json=file.readLine();
                Log.i("TAG", "----tttInitJiaoZhun: "+json);
                if(json!=null){

                    calibrationJson=new JSONObject(json);
                    // The points of a host loaded earlier go, so only this file's points stay.
                    calibrationValues=new HashMap<>();

                    //存档系数
                    try {
                        // Each key sits in its own try, so a missing or non-numeric key is skipped
                        // without losing the others, and any key found clears isNull. Example: a
                        // file with only JiaoZhunYuan2 and JiaoZhunZhi2 gives a two-entry map, and
                        // applyCalibration then takes its point-2 branch.
                        calibrationValues.put("JiaoZhunYuan1", calibrationJson.getDouble("JiaoZhunYuan1"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                    try {
                        calibrationValues.put("JiaoZhunZhi1", calibrationJson.getDouble("JiaoZhunZhi1"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                    try {
                        calibrationValues.put("JiaoZhunYuan2", calibrationJson.getDouble("JiaoZhunYuan2"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                    try {
                        calibrationValues.put("JiaoZhunZhi2", calibrationJson.getDouble("JiaoZhunZhi2"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                    try {
                        calibrationValues.put("JiaoZhunYuan3", calibrationJson.getDouble("JiaoZhunYuan3"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                    try {
                        calibrationValues.put("JiaoZhunZhi3", calibrationJson.getDouble("JiaoZhunZhi3"));
                        isNull=false;
                    }catch (Exception e){
                        e.getMessage();
                    }
                }
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }catch (JSONException e) {
                e.printStackTrace();
            }finally {
                if (file != null){
                    try {
                        file.close();
                    } catch (Exception e) {
                        Log.i("tag","------读取数据流关闭错误");
                    }
                }
            }
            // Reached for an empty, unreadable or unparsable file, or one with none of the six
            // keys. Both maps start empty, so applyCalibration returns raw values unchanged.
            if(isNull){
                calibrationJson=new JSONObject();
                calibrationValues=new HashMap<>();
            }
        }

    }

    /**
     * Converts a raw reading by piecewise-linear interpolation through the stored points, on a
     * scale where 100 maps to 100. Below the lowest point the value is scaled along a line through
     * 0, between two points it interpolates, and above the highest point it follows a line to
     * (100, 100). The arithmetic runs in double and is cast back to float.
     */
    public static float applyCalibration(float rawValue) {
        // With no points the input is returned as is.
        if(calibrationValues.size()>0){
            Log.i("TAG", "------JiaoZhun889: ");
            if(calibrationValues.get("JiaoZhunYuan1")!=null){
                // Worked example with points (20,22), (50,48), (80,83): raw 10 gives 10 * 22 / 20
                // = 11.
                if(rawValue<calibrationValues.get("JiaoZhunYuan1")){
                    rawValue = (float) (rawValue* calibrationValues.get("JiaoZhunZhi1")/ calibrationValues.get("JiaoZhunYuan1"));
                }else{
                    Log.i("TAG", "------JiaoZhun888: ");
                    // When point 2 is missing, control goes to the point-1/point-3 branch further
                    // down.
                    if(calibrationValues.get("JiaoZhunYuan2")!=null){
                        if(rawValue<calibrationValues.get("JiaoZhunYuan2")){
                            // With the same points, raw 35 gives 22 + 15 * 26 / 30 = 35.
                            rawValue = (float) (calibrationValues.get("JiaoZhunZhi1")+(rawValue- calibrationValues.get("JiaoZhunYuan1"))*(calibrationValues.get("JiaoZhunZhi2")- calibrationValues.get("JiaoZhunZhi1"))/(calibrationValues.get("JiaoZhunYuan2")- calibrationValues.get("JiaoZhunYuan1")));
                        }else{
                            if(calibrationValues.get("JiaoZhunYuan3")!=null){
                                if(rawValue<calibrationValues.get("JiaoZhunYuan3")){
                                    // Raw 65 gives 48 + 15 * 35 / 30 = 65.5.
                                    rawValue = (float) (calibrationValues.get("JiaoZhunZhi2")+
                                            (rawValue- calibrationValues.get("JiaoZhunYuan2"))*
                                                    (calibrationValues.get("JiaoZhunZhi3")- calibrationValues.get("JiaoZhunZhi2"))/
                                                    (calibrationValues.get("JiaoZhunYuan3")- calibrationValues.get("JiaoZhunYuan2")));
                                }else{
                                    // Raw 90 gives 83 + 10 * 17 / 20 = 91.5, and raw 100 gives
                                    // exactly 100.
                                    rawValue = (float) (calibrationValues.get("JiaoZhunZhi3")+
                                            (rawValue- calibrationValues.get("JiaoZhunYuan3"))*
                                                    (100- calibrationValues.get("JiaoZhunZhi3"))/
                                                    (100-calibrationValues.get("JiaoZhunYuan3")));
                                }
                            }else{
                                //只有2个点
                                rawValue = (float) (calibrationValues.get("JiaoZhunZhi2")+
                                        (rawValue- calibrationValues.get("JiaoZhunYuan2"))*
                                                (100-calibrationValues.get("JiaoZhunZhi2"))/
                                                (100-calibrationValues.get("JiaoZhunYuan2")));
                            }
                        }
                    }else{
                        // Points 1 and 3 are present without point 2, so a single segment joins
                        // them.
                        Log.i("TAG", "------JiaoZhun881: ");
                        if(calibrationValues.get("JiaoZhunYuan3")!=null){
                            if(rawValue<calibrationValues.get("JiaoZhunYuan3")){
                                // Example with (20,22) and (80,83): raw 50 gives 22 + 30 * 61 / 60
                                // = 52.5.
                                rawValue = (float) (calibrationValues.get("JiaoZhunZhi1")+
                                        (rawValue- calibrationValues.get("JiaoZhunYuan1"))*
                                                (calibrationValues.get("JiaoZhunZhi3")- calibrationValues.get("JiaoZhunZhi1"))/
                                                (calibrationValues.get("JiaoZhunYuan3")- calibrationValues.get("JiaoZhunYuan1")));
                            }else{
                                rawValue = (float) (calibrationValues.get("JiaoZhunZhi3")+
                                        (rawValue- calibrationValues.get("JiaoZhunYuan3"))*
                                                (100- calibrationValues.get("JiaoZhunZhi3"))/
                                                (100-calibrationValues.get("JiaoZhunYuan3")));
                            }
                        }else{
                            Log.i("TAG", "------JiaoZhun882: ");
                            // Point 1 alone: with (20,22), raw 60 gives 22 + 40 * 78 / 80 = 61.
                            rawValue = (float) (calibrationValues.get("JiaoZhunZhi1")+
                                    (rawValue- calibrationValues.get("JiaoZhunYuan1"))*
                                            (100- calibrationValues.get("JiaoZhunZhi1"))/
                                            (100-calibrationValues.get("JiaoZhunYuan1")));
                        }
                    }
                }
            }else if(calibrationValues.get("JiaoZhunYuan2")!=null){
                // With no point 1, point 2 is the lowest, and the segment scaled through zero ends
                // there.
                if(rawValue<calibrationValues.get("JiaoZhunYuan2")){
                    rawValue = (float) (rawValue* calibrationValues.get("JiaoZhunZhi2")/ calibrationValues.get("JiaoZhunYuan2"));
                }else{
                    if(calibrationValues.get("JiaoZhunYuan3")!=null){
                        if(rawValue<calibrationValues.get("JiaoZhunYuan3")){
                            rawValue = (float) (calibrationValues.get("JiaoZhunZhi2")+
                                    (rawValue- calibrationValues.get("JiaoZhunYuan2"))*
                                            (calibrationValues.get("JiaoZhunZhi3")- calibrationValues.get("JiaoZhunZhi2"))/
                                            (calibrationValues.get("JiaoZhunYuan3")- calibrationValues.get("JiaoZhunYuan2")));
                        }else{
                            rawValue = (float) (calibrationValues.get("JiaoZhunZhi3")+
                                    (rawValue- calibrationValues.get("JiaoZhunYuan3"))*
                                            (100- calibrationValues.get("JiaoZhunZhi3"))/
                                            (100-calibrationValues.get("JiaoZhunYuan3")));
                        }
                    }else{
                        //只有2个点
                        rawValue = (float) (calibrationValues.get("JiaoZhunZhi2")+
                                (rawValue- calibrationValues.get("JiaoZhunYuan2"))*
                                        (100- calibrationValues.get("JiaoZhunZhi2"))/
                                        (100-calibrationValues.get("JiaoZhunYuan2")));
                    }

                }
            }else{
                // Reached only when neither JiaoZhunYuan1 nor JiaoZhunYuan2 is present, so point 3
                // is the sole point. Example with (80,83): raw 40 gives 41.5 and raw 90 gives
                // 91.5.
                if(rawValue<calibrationValues.get("JiaoZhunYuan3")){
                    rawValue = (float) (rawValue* calibrationValues.get("JiaoZhunZhi3")/ calibrationValues.get("JiaoZhunYuan3"));
                }else{

                    rawValue = (float) (calibrationValues.get("JiaoZhunZhi3")+
                            (rawValue- calibrationValues.get("JiaoZhunYuan3"))*
                                    (100- calibrationValues.get("JiaoZhunZhi3"))/
                                    (100-calibrationValues.get("JiaoZhunYuan3")));

                }
            }
        }
        return rawValue;
    }

    /**
     * Stores one calibration pair in memory and on disk for the host. The slot is chosen by
     * rawValue alone, so saving twice in one band replaces that band's pair.
     */
    public static void saveCalibrationPoint(double rawValue,double deviceValue,String hostName){
        //添加档位
        try {
            // Bands: below 40 is point 1, above 60 is point 3, and 40 to 60 inclusive is point 2.
            // For example, 40 and 60 both land in point 2, while 39.9 lands in point 1.
            if(rawValue<40){
                //第一个
                calibrationJson.put("JiaoZhunYuan1",rawValue);
                calibrationJson.put("JiaoZhunZhi1",deviceValue);

                //存档系数
                calibrationValues.put("JiaoZhunYuan1",rawValue);
                calibrationValues.put("JiaoZhunZhi1",deviceValue);
            }else if(rawValue>60){
                //第三个
                calibrationJson.put("JiaoZhunYuan3",rawValue);
                calibrationJson.put("JiaoZhunZhi3",deviceValue);

                //存档系数
                calibrationValues.put("JiaoZhunYuan3",rawValue);
                calibrationValues.put("JiaoZhunZhi3",deviceValue);
            }else{
                //第二个
                calibrationJson.put("JiaoZhunYuan2",rawValue);
                calibrationJson.put("JiaoZhunZhi2",deviceValue);

                //存档系数
                calibrationValues.put("JiaoZhunYuan2",rawValue);
                calibrationValues.put("JiaoZhunZhi2",deviceValue);
            }
            // Memory is updated even when storage is not mounted, so the point applies for this
            // session but is not saved.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断sd卡是否存在
                //存文件
                File sdCardDir = Environment.getExternalStorageDirectory();        //获取SDCard目录

                //新建文件夹
                File customFile = new File(sdCardDir.getAbsolutePath() + "/Auto650/System/Calibration");

                //判断文件夹是否存在,如果不存在就新建一个
                if (customFile.exists()) {  //如果为true，先删除文件夹再创建
                    // File.delete removes a folder only when it is empty, so an existing folder
                    // holding host files stays, and mkdirs then has nothing to create.
                    customFile.delete();
                }
                customFile.mkdirs(); //创建文件夹

                // Same path that loadCalibration reads.
                File saveFile = new File(sdCardDir.getAbsolutePath() + "/Auto650/System/Calibration/" + hostName+".txt");
                RandomAccessFile file = null;
                try {
                    file = new RandomAccessFile(saveFile.getAbsolutePath(), "rw");
                    // The whole object, with all points so far, becomes one line with no newline.
                    // The length is cut to 0 before writing, so a shorter JSON leaves no tail of
                    // the old one.
                    byte[] b = calibrationJson.toString().getBytes();  //录入数据
                    //清空旧内容,避免残留数据
                    file.setLength(0);
                    file.write(b);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }catch (Exception e){
            // A NaN or infinite value makes JSONObject.put throw. The exception is swallowed here
            // and the file is not rewritten.
            e.getMessage();
        }
    }
}
