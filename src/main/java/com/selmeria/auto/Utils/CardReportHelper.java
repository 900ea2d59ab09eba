/*
 * Writes vehicle-licence records and identity-card data to external storage under the Auto650
 * folder and reads them back. The static export walks the shared AppState.jsonBuffer list, writes
 * one spreadsheet row per record, and reports the saved path through the Handler it is given. For
 * licence images, processLicenseImage calls copyImage to keep a full copy and then compressImage,
 * which re-encodes the source as JPEG and deletes it, so the copy has to come first. Identity-card
 * records are appended as one JSON text per line to a per-day file, and readIdCardRecords parses
 * such a file back line by line. Every method that touches files does nothing when external
 * storage is not mounted.
 */
package com.selmeria.auto.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.json.JSONObject;

/**
 * 证件图片、身份证记录及报表导出助手
 *
 */
public class CardReportHelper {
    private Handler handler;
    /**
     * Size in bytes of the most recent successful copyImage output, cast to int; it keeps its
     * previous value when a copy fails or is skipped, and compressImage only logs it.
     */
    public int lastFileSize = 0;

    /**
     * 构造函数
     *
     * @param handler 消息处理器
     */
    public CardReportHelper(Handler handler) {
        this.handler = handler;
    }

    /**
     * 将缓存的记录导出为 Excel 报表, 成功后通过 handler 发送 0x72 消息(附带文件路径)
     */
    public static boolean exportReport(String typeDirs,String sheetName,Handler handler){
        // Starts as the sheet name and changes only when a file with that name already exists in
        // the target folder.
        String fileName = sheetName;

        // Turns each record's millisecond "time" value into hours, minutes and seconds only; the
        // date part is not written to the sheet.
        SimpleDateFormat timeFormat2 = new SimpleDateFormat("HH:mm:ss");

        // Set to true only after the workbook is closed and the path message is sent; every other
        // path returns false.
        boolean fileOpen = false;

        WritableWorkbook workbook;

        WritableSheet worksheet;

        String sdCardRoot;

        // Without mounted external storage nothing is written and the method returns false without
        // sending a message.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdCardRoot = Environment.getExternalStorageDirectory().toString();

            int i = 1;

            // typeDirs is a subfolder below Auto650/Report and may contain further path segments;
            // mkdirs creates any missing parents.
            File file = new File(sdCardRoot + "/Auto650/Report/" + typeDirs);
            if (!file.exists()) {
                file.mkdirs();
            }

            // 找到一个尚不存在的文件名
            File openfile = new File(file, fileName + ".xls");
            // Tries numbered names until one is free: with report.xls and report(1).xls present,
            // the loop ends at report(2).xls. The sheet inside keeps the unnumbered name.
            while (openfile.exists()) {
                fileName = sheetName + "(" + i + ")";

                openfile = new File(file, fileName + ".xls");

                i++;
            }

            try {
                // Creates the file on disk; an IOException here skips all remaining steps and the
                // method returns false.
                workbook = Workbook.createWorkbook(openfile);

                worksheet = workbook.createSheet(sheetName, 0);

                try {
                    // Row 0 holds 14 column headers at indexes 0 to 13, and data rows start at row
                    // 1, so each column index below must match its header.
                    worksheet.addCell(new Label(0, 0, "时间"));
                    worksheet.addCell(new Label(1, 0, "号牌号码"));
                    worksheet.addCell(new Label(2, 0, "车辆类型"));
                    worksheet.addCell(new Label(3, 0, "所有人"));
                    worksheet.addCell(new Label(4, 0, "住址"));
                    worksheet.addCell(new Label(5, 0, "品牌型号"));
                    worksheet.addCell(new Label(6, 0, "车辆识别代号"));
                    worksheet.addCell(new Label(7, 0, "发动机号码"));
                    worksheet.addCell(new Label(8, 0, "注册日期"));
                    worksheet.addCell(new Label(9, 0, "发证日期"));
                    worksheet.addCell(new Label(10, 0, "使用性质"));
                    worksheet.addCell(new Label(11, 0, "操作人"));
                    worksheet.addCell(new Label(12, 0, "单位"));
                    worksheet.addCell(new Label(13, 0, "备注"));

                    // Reads the shared static list by index, so it should not change while the
                    // export runs; record u lands on row u+1.
                    for (int u = 0; u < AppState.jsonBuffer.size(); u++) {
                        try {
                            JSONObject record = AppState.jsonBuffer.get(u);

                            // Each cell has its own try so that a missing key, which makes getLong
                            // or getString throw, leaves only that cell blank instead of dropping
                            // the whole row.
                            try {
                                worksheet.addCell(new Label(0,u+1, timeFormat2.format(new Date(record.getLong("time")))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(1,u+1,record.getString("haopaihaoma")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(2,u+1,record.getString("cheliangleixing")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(3,u+1,record.getString("suoyouren")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(4,u+1,record.getString("zhuzhi")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(5,u+1,record.getString("pingpaixinghao")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(6,u+1,record.getString("cheliangshibiedaihao")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(7,u+1,record.getString("fadongjihaoma")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(8,u+1,record.getString("zhuceriqi")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(9,u+1,record.getString("fazhengriqi")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(10,u+1,record.getString("shiyongxingzhi")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(11,u+1,record.getString("caozuoren")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(12,u+1,record.getString("UserBuMen")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                worksheet.addCell(new Label(13,u+1,record.getString("beizhu")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (RowsExceededException e) {
                    e.printStackTrace();
                } catch (WriteException e) {
                    e.printStackTrace();
                }

                // Flushes all cells to the file and has to run before close; an IOException here
                // returns false without sending a message.
                workbook.write();

                // A failed close returns false even though the data has already been written.
                try {
                    workbook.close();
                } catch (WriteException e) {
                    e.printStackTrace();
                    return fileOpen;
                }

                // Uses the handler passed as a parameter, since this method is static; the
                // receiver has to check for the code 0x72 to get the path string.
                Message msg = handler.obtainMessage();
                msg.what = 0x72;
                msg.obj = openfile.getPath();
                handler.sendMessage(msg);
                fileOpen = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileOpen;
    }


    /**
     * 处理行驶证图片: 复制原图并保存压缩图
     *
     * @param fileName 保存的文件名前缀
     * @param imagePath 原图路径
     * @param licenseType 证件类型
     * @return 复制后原图的路径, 非行驶证时为空字符串
     */
    public String processLicenseImage(String fileName,String imagePath,String licenseType){
        // Only "行驶证" produces files; the other types return an empty string with no side effects,
        // and a null licenseType throws. The copy has to run before compression because
        // compressImage deletes the source.
        if(licenseType.equals("行驶证")){
            //1 将原图和压缩后的图片均保存到文件中
            String copiedPath = copyImage(imagePath,fileName);
            // The result is stored in a folder named after the licence type as fileName + "_" +
            // licenseType + "_yyyyMMdd_HHmmss.jpg"; its returned path is ignored here.
            compressImage(imagePath,fileName+"_"+licenseType,licenseType);
            return  copiedPath;
        }else if(licenseType.equals("驾驶证")){

        }else if(licenseType.equals("身份证")){

        }

        return  "";
    }



    /**
     * 保存身份证的记录存放到:  /Auto650/license/IdCard/yyyy年MM月/yyyy年MM月dd日.id
     * @param cardJson
     * @return
     */
    public String saveIdCardRecord(String cardJson){
        String sdCardState = Environment.getExternalStorageState();
        String sdCardRoot = Environment.getExternalStorageDirectory().toString();
        SimpleDateFormat dataFormat1    = new SimpleDateFormat("yyyyMMdd_HHmmss");
        SimpleDateFormat dataFormatdd    = new SimpleDateFormat("yyyy年MM月");
        SimpleDateFormat dataFormatxx    = new SimpleDateFormat("yyyy年MM月dd日");
        String fileName1 = dataFormat1.format(new Date());
        String fileName2 = dataFormatdd.format(new Date());
        String fileName3 = dataFormatxx.format(new Date());

        // Records go into a month folder named yyyy年MM月 holding one yyyy年MM月dd日.id file per day,
        // so every record saved on one day shares a file.
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            File file1 = new File(sdCardRoot + "/Auto650/license/IdCard/"+fileName2);
            if (!file1.exists()) {
                file1.mkdirs();
            }
            File file = new File(file1.getAbsolutePath(), fileName3+".id");
            try {
                // Opening in "rw" mode creates the file if needed, and seeking to its length
                // appends. The tab and newline end each record so readIdCardRecords sees it as one
                // line, so cardJson must not contain a newline itself. getBytes uses the platform
                // charset, UTF-8 on Android, which matches the UTF-8 decode when reading.
                RandomAccessFile randomFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                long fileLength = randomFile.length();
                randomFile.seek(fileLength);
                randomFile.write((cardJson+"\t\n").getBytes());
                randomFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns an empty string in every case; a write failure is only printed.
        return "";
    }


    /**
     * 复制单个文件到 /Auto650/license/IdCardBitmap
     *
     * @param oldPath 原文件路径
     * @param fileName 复制后的文件名前缀
     * @return 复制后的文件路径, 失败时为空字符串
     */
    public String copyImage(String oldPath,String fileName) {
        String newPath = "";
        try {
            File fileOne = new File(oldPath);  //保存来源
            // A missing source returns an empty string without touching storage or lastFileSize.
            if(fileOne.exists()){
                String sdCardState = Environment.getExternalStorageState();
                String sdCardRoot = Environment.getExternalStorageDirectory().toString();
                SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMM");
                SimpleDateFormat dataFormatdd    = new SimpleDateFormat("yyyy年MM月dd日");
                SimpleDateFormat dataFormat    = new SimpleDateFormat("_yyyyMMdd_HHmmss");
                String fileDirName = sdf.format(new Date())+"/"+dataFormatdd.format(new Date());

                if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    File file = new File(sdCardRoot + "/Auto650/license/IdCardBitmap");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The timestamp has one-second resolution, so two copies with the same prefix
                    // within one second get the same name and the later one replaces the earlier.
                    File filetwo = new File(file.getAbsolutePath(), fileName+dataFormat.format(new Date())+".jpg");  //保存路径
                    InputStream inStream = new FileInputStream(fileOne); //读入原文件
                    FileOutputStream fos =  new FileOutputStream(filetwo);
                    newPath = filetwo.toString();
                    // Copies 1024 bytes at a time until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];

                    int length;
                    while ( (length = inStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                    fos.close();
                    inStream.close();

                    lastFileSize = (int) filetwo.length();
                }
            }
        }
        catch (Exception e) {

        }
        Log.i("tag", "-------wewewe"+lastFileSize);
        return newPath;
    }

    /**
     * 压缩图片保存到 /Auto650/{folderName}/yyyyMM/yyyy年MM月dd日, 成功后删除原图
     */
    public String compressImage(String oldPath,String fileName,String folderName) {
        String newPath = "";
        try {
            File fileOne = new File(oldPath);  //保存来源
            if(fileOne.exists()){
                String sdCardState = Environment.getExternalStorageState();
                String sdCardRoot = Environment.getExternalStorageDirectory().toString();
                SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMM");
                SimpleDateFormat dataFormatdd    = new SimpleDateFormat("yyyy年MM月dd日");
                SimpleDateFormat dataFormat    = new SimpleDateFormat("_yyyyMMdd_HHmmss");
                String fileDirName = sdf.format(new Date())+"/"+dataFormatdd.format(new Date());

                if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    // folderName becomes a subfolder of Auto650, with a month folder yyyyMM and a
                    // day folder yyyy年MM月dd日 below it.
                    File file = new File(sdCardRoot + "/Auto650/"+folderName+"/" + fileDirName);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File filetwo = new File(file.getAbsolutePath(), fileName+dataFormat.format(new Date())+".jpg");  //保存路径
                    newPath = filetwo.toString();

                    //从路径中读取图片数据，优化压缩图片
                    Bitmap bm = BitmapFactory.decodeFile(oldPath);
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filetwo))) {

                        // JPEG quality 20 on the 0 to 100 scale gives a small file with reduced
                        // detail. The source is deleted only after this encode completes without
                        // throwing.
                        bm.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                        bos.flush();
                        bos.close();

                        //删除原始的图片
                        deleteFile(fileOne);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        newPath = "";
                    }

                }
            }
        }
        catch (Exception e) {

        }
        // Logs the size recorded by the last copyImage call, not the size of the compressed file.
        Log.i("tag", "-------wewewe" + lastFileSize);
        return newPath;
    }

    /**
     * 删除原始图片
     *
     * @param file
     * @return
     */
    public boolean deleteFile(File file) {
        // Returns true only when the file existed on mounted storage and File.delete removed it;
        // it returns false otherwise.
        boolean rFlag = false;
        String sdCardExist = Environment.getExternalStorageState();
        if (sdCardExist.equals(Environment.MEDIA_MOUNTED) && file.exists()) {
            rFlag = file.delete();
        }
        return rFlag;
    }


    /**
     * Takes a full file path rather than a date, and returns an empty list when storage is
     * unmounted or the path is missing or a directory.
     */
    public  List<JSONObject> readIdCardRecords(String fileName){
        List<JSONObject> records = new ArrayList<JSONObject>();

        String sdCardState = Environment.getExternalStorageState();
        if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(fileName);
            Log.i("tag", "-----readIdCardText21: "+fileName);
            if (file.exists()) {
                Log.i("tag", "-----readIdCardText22: "+fileName);
                if (!file.isDirectory()) {
                    Log.i("tag", "-----readIdCardText23: "+fileName);
                    RandomAccessFile randomFile = null;
                    try {
                        randomFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
                        // Reads until readLine returns null at end of file; an I/O error leaves
                        // the loop but keeps the records parsed so far.
                        while(true){
                            String line = randomFile.readLine();
                            if(line!=null){
                                // readLine 按 ISO-8859-1 读取, 这里还原为 UTF-8
                                String text = new String(line.getBytes("iso8859-1"),"utf-8");
                                Log.i("tag", "-----readIdCardText24: "+line.length());
                                // This length counts bytes, not characters, because line is the
                                // byte-per-char form. Blank or near-empty lines of 5 bytes or
                                // fewer are skipped, and a line that does not parse as JSON is
                                // skipped on its own.
                                if(line.length()>5){
                                    try {
                                        records.add(new JSONObject(text));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                break;
                            }
                        }
                        randomFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return records;
    }

}
