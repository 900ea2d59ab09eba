/*
 * Builds ESC/POS-style command bytes and GBK-encoded text lines for smoke-opacity and engine-speed
 * inspection reports, and hands each chunk to an Android Handler as a message. printAllCars walks
 * AppState.recordsToPrint, posts a progress message, and calls printReport for each record.
 * printReport sends every line through send and then calls pause, which sleeps and counts the 900
 * ms pauses in the static printedLines. After each report printAllCars sleeps again in proportion
 * to that count, resets it, and finally posts message 10009. Every step sleeps on the calling
 * thread, so a whole print run blocks its caller until all records are sent.
 */
package com.selmeria.auto.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.ReportData;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Every member is static. The only mutable state held here is printedLines, which pause increments
 * and printAllCars reads and resets; the layout choices come from the record and from the static
 * AppState flags.
 */
public class InspectionPrinter {
    // Number of lines sent with a 900 ms pause; printAllCars waits 400 ms per line after each report.
    private static int printedLines = 0;
    /**
     * Turns one report line into printer bytes. Text ending in "m-1" has that text removed and
     * goes to encodeWithUnitSuffix; any other text gets a newline and is encoded as GBK. For
     * example, "0.46m-1" becomes "0.46" and then "0.46m-" plus the unit image. String.replace
     * removes every occurrence of "m-1", not only the trailing one.
     */
    public static byte[] encodeLine(String str) {
        try {
            if (str.endsWith("m-1")) {
                return encodeWithUnitSuffix(str.replace("m-1", ""));
            }
            // The appended newline ends the line on the printer, so callers pass text without one;
            // a string of two spaces therefore prints a blank line.
            return (str + "\n").getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure the caller gets null, and printReport passes that value to
            // send unchanged.
            return null;
        }
    }

    // Appends "m-" followed by a small ESC * bit image and a line feed.
    public static byte[] encodeWithUnitSuffix(String str) {
        // The result is the GBK text plus a fixed ten-byte tail. It takes the place of the newline
        // that encodeLine would otherwise add, so the tail's last byte is what ends the line.
        try {
            byte[] textBytes = (str + "m-").getBytes("gbk");
            // The buffer is exactly ten bytes longer than the text, matching the ten fixed writes
            // below at offsets textBytes.length to textBytes.length + 9. For "0.5m-" the text
            // fills indexes 0 to 4 and the tail fills 5 to 14. The extra length and the writes
            // must change together.
            byte[] line = new byte[(textBytes.length + 10)];
            int i = 0;
            // Copies the text bytes to the front of the buffer in order; i ends equal to
            // textBytes.length, the offset where the tail starts.
            for (byte b : textBytes) {
                line[i] = b;
                i++;
            }
            line[textBytes.length + 0] = (byte) 27;
            line[textBytes.length + 1] = (byte) 42;
            line[textBytes.length + 2] = (byte) 32;
            line[textBytes.length + 3] = (byte) 2;
            line[textBytes.length + 4] = (byte) 0;
            line[textBytes.length + 5] = (byte) 4;
            line[textBytes.length + 6] = (byte) 0;
            line[textBytes.length + 7] = (byte) 15;
            line[textBytes.length + 8] = (byte) -16;
            line[textBytes.length + 9] = (byte) 10;
            return line;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the try block throws, so callers get null instead of a partial buffer.
        return null;
    }

    /**
     * Prints one record in a fixed order: centred title, left-aligned instrument and certificate
     * lines, subject line, class and mode lines, then a timestamp. With peaks it goes on to one
     * line per peak, a summary and a footer chosen by test method; without peaks it prints a
     * threshold line. Each send is followed by a pause so the queued messages are spaced out in
     * time; only the 900 ms pauses add to printedLines.
     */
    private static void printReport(Handler handler, ReportData reportData, Context context) {
        //字符右间距
        send(handler, charSpacing(0));
        // The 30 ms pauses after format commands are not counted in printedLines, so they add
        // nothing to printAllCars' wait.
        pause(30);
        //对齐方向
        send(handler, align(1));
        pause(30);
        //字符大小
        send(handler, charSize(0, 0));
        pause(30);
        //打印模式
        send(handler, printMode(1, 1, 0, 0, 0));
        pause(30);

        // Throughout this method, a mean value above -1 marks a smoke-opacity report. A mean value of -1 or
        // lower marks an engine-speed-only report, which uses the CTRPM19 model line, the code as
        // the instrument number, and no certificate, class or mode lines.
        if(reportData.getMeanValue() > -1){
            // Only opacity reports reach this check. Test methods 7 and 8 get the non-road diesel
            // machinery title; every other method gets the diesel vehicle title.
            if(reportData.getTestMethod() == 7 || reportData.getTestMethod() == 8){
                send(handler, encodeLine("非道路柴油移动机械烟度测量"));
            }else{
                send(handler, encodeLine("柴油车排放烟度测量"));
            }
        }else{
            send(handler, encodeLine("发动机转速测量"));
        }
        // Counts as one printed line in printedLines, like every other pause(900) in this method.
        pause(900);

        //字符右间距
        send(handler, charSpacing(2));
        pause(30);
        //对齐方向
        send(handler, align(0));
        pause(30);
        //打印模式
        send(handler, printMode(1, 1, 0, 0, 0));
        pause(30);

        if(reportData.getMeanValue() > -1){
            send(handler, encodeLine("仪器型号：Auto650 "));
        }else{
            send(handler, encodeLine("仪器型号：CTRPM19 "));
        }
        pause(900);

        // Compares against the float -1.0F; for a float mean value this is the same test as the
        // int -1 used elsewhere.
        if(reportData.getMeanValue() > -1.0F){
            send(handler, encodeLine("仪器编号：" + reportData.getMeterSerial()));
        }else{
            send(handler, encodeLine("仪器编号：" + reportData.getCode()));
        }
        pause(900);

        if(reportData.getMeanValue() > -1){
            // The certificate lines print only for opacity reports whose extras hold a "zhengshu"
            // entry. That entry is parsed as a JSON object.
            if(reportData.getExtras().get("zhengshu") != null){
                // JSONObject.getString throws when a key is missing, and the catch below only logs
                // it. Lines already sent stay printed and the rest are skipped: if "yue2" is
                // missing, the certificate number and check date print but the expiry line and its
                // pause do not.
                try {
                    JSONObject zhengshuObj = new JSONObject(reportData.getExtras().get("zhengshu"));
                    send(handler, encodeLine("检定证书：" + zhengshuObj.getString("zhengshubianhao")));
                    pause(900);
                    send(handler, encodeLine("检定时间：" + zhengshuObj.getString("nian") + "年" + zhengshuObj.getString("yue") + "月" + zhengshuObj.getString("ri") + "日"));
                    pause(900);
                    send(handler, encodeLine("有效期至：" + zhengshuObj.getString("nian2") + "年" + zhengshuObj.getString("yue2") + "月" + zhengshuObj.getString("ri2") + "日"));
                    pause(900);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Methods 7 and 8 label the plate field as the machinery type; methods 9 to 12 label it as
        // the plate number. Any other method prints nothing here.
        if(reportData.getTestMethod() == 7){
            send(handler, encodeLine("机械类型：" + reportData.getPlate()));
        }else if(reportData.getTestMethod() == 8){
            send(handler, encodeLine("机械类型：" + reportData.getPlate()));
        }else if(reportData.getTestMethod() == 9){
            send(handler, encodeLine("车牌号：" + reportData.getPlate()));
        }else if(reportData.getTestMethod() == 10){
            send(handler, encodeLine("车牌号：" + reportData.getPlate()));
        }else if(reportData.getTestMethod() == 11){
            send(handler, encodeLine("车牌号：" + reportData.getPlate()));
        }else if(reportData.getTestMethod() == 12){
            send(handler, encodeLine("车牌号：" + reportData.getPlate()));
        }
        // This pause runs even when the test method is outside 7 to 12 and no line was sent. That adds
        // one counted line anyway.
        pause(900);

        // Class and mode lines appear only for opacity reports of methods 7 and 8. The empty
        // branches for 9 to 12 print nothing and take no pause.
        if(reportData.getMeanValue() > -1){
            if(reportData.getTestMethod() == 7){
                // Car class 0 means class Ⅰ and anything else means class Ⅱ. Car type 0 and 1 select the
                // two lower power bands; any other car type selects the top band, whose wording
                // differs between the classes.
                if(reportData.getCarClass() == 0){
                    if(reportData.getCarType() == 0){
                        send(handler, encodeLine("Ⅰ类：Pmax<19"));
                    }else if(reportData.getCarType() == 1){
                        send(handler, encodeLine("Ⅰ类：19≤Pmax<37"));
                    }else{
                        send(handler, encodeLine("Ⅰ类：37≤Pmax≤560"));
                    }
                }else{
                    if(reportData.getCarType() == 0){
                        send(handler, encodeLine("Ⅱ类：Pmax<19"));
                    }else if(reportData.getCarType() == 1){
                        send(handler, encodeLine("Ⅱ类：19≤Pmax<37"));
                    }else{
                        send(handler, encodeLine("Ⅱ类：Pmax≥37"));
                    }
                }
                pause(900);
            }else if(reportData.getTestMethod() == 8){
                // Method 8 ignores the car class and always prints class Ⅲ. Car type 0 selects
                // Pmax<37 and any other value selects Pmax≥37.
                if(reportData.getCarType() == 0){
                    send(handler, encodeLine("Ⅲ类：Pmax<37"));
                }else{
                    send(handler, encodeLine("Ⅲ类：Pmax≥37"));
                }
                pause(900);
            }else if(reportData.getTestMethod() == 9){
            }else if(reportData.getTestMethod() == 10){
            }else if(reportData.getTestMethod() == 11){
            }else if(reportData.getTestMethod() == 12){
            }

            if(reportData.getTestMethod() == 7){
                // Test mode 0 prints the free-acceleration wording; every other mode prints the
                // other wording.
                if(reportData.getTestMode() == 0){
                    send(handler, encodeLine("模式：自由加速"));
                }else{
                    send(handler, encodeLine("模式：自由加载"));
                }
                pause(900);
            }else if(reportData.getTestMethod() == 8){
                if(reportData.getTestMode() == 0){
                    send(handler, encodeLine("模式：自由加速"));
                }else{
                    send(handler, encodeLine("模式：自由加载"));
                }
                pause(900);
            }else if(reportData.getTestMethod() == 9){
            }else if(reportData.getTestMethod() == 10){
            }else if(reportData.getTestMethod() == 11){
            }else if(reportData.getTestMethod() == 12){
            }
        }

        // Re-sends left alignment before the timestamp, with no pause after it.
        send(handler, align(0));

        // By default the timestamp uses Chinese date units, and AppState.calibrated switches it to
        // a dashed numeric format. SimpleDateFormat formats in the device's default time zone.
        SimpleDateFormat sdfLong = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
        if(AppState.calibrated){
            sdfLong = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        }
        SimpleDateFormat sdfShort = new SimpleDateFormat("HH:mm:ss");
        DecimalFormat df = new DecimalFormat("0.00");
        boolean hasRecords = false;
        // When peaks exist, the heading time is the first peak's time and hasRecords enables the
        // per-peak section and footer. Otherwise the report's own time is used and only the
        // threshold and verdict lines follow.
        if(reportData.getPeaks().size() > 0){
            send(handler, encodeLine(sdfLong.format(new Date(reportData.getPeaks().get(0).getPeakTime().longValue()))));
            pause(900);

            // Mode 1 drops bold for the detail lines; it is restored for the summary.
            send(handler, printMode(1, 0, 0, 0, 0));
            pause(30);

            hasRecords = true;
        }else{
            send(handler, encodeLine(sdfLong.format(new Date(reportData.getTime().longValue()))));
            pause(900);

            send(handler, printMode(1, 0, 0, 0, 0));
            pause(30);

            // A mean value below 0.02 prints "未检出". Otherwise the threshold text ends in "m-1", so
            // encodeLine takes the unit-image path. For example, a mean value of 0.5 prints
            // "数据小于设定的阈值0.5m-" followed by the image.
            if(reportData.getMeanValue() < 0.02){
                send(handler, encodeLine("未检出"));
            }else{
                send(handler, encodeLine("数据小于设定的阈值" + reportData.getMeanValue() + "m-1"));
            }
            pause(900);

            // Only when not calibrated does the no-peak path print a pass verdict ("合格"). With
            // calibrated set, this path prints just the time and threshold.
            if(!AppState.calibrated){
                send(handler, encodeLine("判定结果：合格"));
                pause(900);
            }

            // With hasRecords false the rest of the method is skipped, so the no-peak path ends
            // with the two closing blank lines.
            hasRecords = false;
        }

        int count;
        PeakData pd;
        if(hasRecords){
            // i is the 1-based line number shown before each reading. count = i + 1 and then i =
            // count, so the third peak is printed as "3、" (or "3." when calibrated).
            int i = 0;
            float avg = 0.0f;
            float maxPeak = 0.0f;
            // Reads the peak list size on each pass and fetches each PeakData by index; the same
            // list is read again for the average and the footer checks.
            for (int i2 = 0; i2 < reportData.getPeaks().size(); i2++) {
                pd = reportData.getPeaks().get(i2);

                // The two resultType branches differ only in how engine-speed-only lines are worded.
                // The opacity lines are identical in both.
                if(reportData.getResultType() == 0){
                    // Engine-speed-only reports print the speed per peak. No pause follows, so
                    // these lines add nothing to printedLines and are sent back to back.
                    if(!(reportData.getMeanValue() > -1)){
                        count = i + 1;
                        send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "发动机转速：" + pd.getEngineSpeed() + "r/min"));
                        i = count;
                    }else if(reportData.getUnit().contains("m-1")){
                        count = i + 1;
                        // Calibrated output separates the number with "." and two spaces;
                        // otherwise it uses "、" and four spaces.
                        if (AppState.calibrated) {
                            send(handler, encodeLine(count + "." + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "  " + df.format(pd.getPeak()) + "m-1"));
                        }else {
                            send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "    " + df.format(pd.getPeak()) + "m-1"));
                        }
                        i = count;
                        pause(900);
                        // The engine speed under each reading is printed only when the engine speed
                        // exceeds 10 and AppState.printEngineSpeed is set.
                        if(pd.getEngineSpeed() > 10 && AppState.printEngineSpeed){
                            send(handler, encodeLine("发动机转速：" + pd.getEngineSpeed() + "r/min"));
                            pause(900);
                        }
                    }else{
                        // Other units print the raw float with "%" and no rounding. For example, a
                        // peak of 12.5 prints as "12.5%".
                        count = i + 1;
                        if (AppState.calibrated) {
                            send(handler, encodeLine(count + "." + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "  " + pd.getPeak() + "%"));
                        }else {
                            send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "    " + pd.getPeak() + "%"));
                        }
                        i = count;
                        pause(900);
                        if(pd.getEngineSpeed() > 10 && AppState.printEngineSpeed){
                            send(handler, encodeLine("发动机转速：" + pd.getEngineSpeed() + "r/min"));
                            pause(900);
                        }
                    }
                }else{
                    if(!(reportData.getMeanValue() > -1)){
                        count = i + 1;
                        send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "   " + pd.getEngineSpeed() + "r/min"));
                        i = count;
                    }else if(reportData.getUnit().contains("m-1")){
                        count = i + 1;
                        if (AppState.calibrated) {
                            send(handler, encodeLine(count + "." + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "  " + df.format(pd.getPeak()) + "m-1"));
                        }else {
                            send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "    " + df.format(pd.getPeak()) + "m-1"));
                        }
                        i = count;
                        pause(900);
                        if(pd.getEngineSpeed() > 10 && AppState.printEngineSpeed){
                            send(handler, encodeLine("发动机转速：" + pd.getEngineSpeed() + "r/min"));
                            pause(900);
                        }
                    }else{
                        count = i + 1;
                        if (AppState.calibrated) {
                            send(handler, encodeLine(count + "." + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "  " + pd.getPeak() + "%"));
                        }else {
                            send(handler, encodeLine(count + "、" + sdfShort.format(new Date(pd.getPeakTime().longValue())) + "    " + pd.getPeak() + "%"));
                        }
                        i = count;
                        pause(900);
                        if(pd.getEngineSpeed() > 10 && AppState.printEngineSpeed){
                            send(handler, encodeLine("发动机转速：" + pd.getEngineSpeed() + "r/min"));
                            pause(900);
                        }
                    }
                }

                // maxPeak tracks the largest peak but starts at 0. If every peak is negative, 0
                // is printed as the maximum.
                if(maxPeak < pd.getPeak()){
                    maxPeak = pd.getPeak();
                }
                // avg holds the running sum here and becomes the mean only after the loop.
                avg += pd.getPeak();
            }

            // Back to mode 9, the bold small font, for the summary line.
            send(handler, printMode(1, 1, 0, 0, 0));
            pause(30);

            // Rounds the mean to two decimals. Peaks of 1.0, 1.1 and 1.3 sum to 3.4; 3.4 / 3 is
            // about 1.1333, times 100 is 113.33, Math.round gives 113, and 113 / 100 gives 1.13.
            // hasRecords guarantees at least one peak, so the division is by a non-zero count.
            avg = Math.round((avg / reportData.getPeaks().size()) * 100.0f) / 100.0f;

            if (reportData.getMeanValue() > -1) {
                // resultType 0 always prints the average. Otherwise, test mode 0 with valueType 1 prints the
                // average and test mode 0 with valueType 2 prints the maximum; any other valueType prints
                // nothing but still takes the 900 ms pause. A non-zero test mode always prints the
                // maximum.
                if(reportData.getResultType() == 0){
                    if (reportData.getUnit().contains("m-1")) {
                        // df adds two fixed decimals, so 1.1 prints as "1.10"; the "m-1" ending
                        // again triggers the unit image.
                        send(handler, encodeLine("平均值：    " + df.format(avg) + "m-1"));
                    } else {
                        send(handler, encodeLine("平均值：    " + df.format(avg) + "%"));
                    }
                }else{
                    if(reportData.getTestMode() == 0) {
                        if (reportData.getValueType() == 1) {
                            if (reportData.getUnit().contains("m-1")) {
                                send(handler, encodeLine("平均值：    " + df.format(avg) + "m-1"));
                            } else {
                                send(handler, encodeLine("平均值：    " + df.format(avg) + "%"));
                            }
                        } else if(reportData.getValueType() == 2){
                            if (reportData.getUnit().contains("m-1")) {
                                send(handler, encodeLine("最大值：    " + df.format(maxPeak) + "m-1"));
                            } else {
                                send(handler, encodeLine("最大值：    " + df.format(maxPeak) + "%"));
                            }
                        }
                    }else{
                        if (reportData.getUnit().contains("m-1")) {
                            send(handler, encodeLine("最大值：    " + df.format(maxPeak) + "m-1"));
                        } else {
                            send(handler, encodeLine("最大值：    " + df.format(maxPeak) + "%"));
                        }
                    }
                }
                pause(900);
            }

            // The closing block for test methods 7 and 8 needs a unit containing "m-1". It prints only
            // when there are exactly three records or when the test mode is 1. Test methods 9 to 11 need exactly
            // three records, so a fourth record suppresses the footer entirely.
            if(reportData.getTestMethod() == 7 && reportData.getUnit().contains("m-1")){
                if(reportData.getPeaks().size() == 3 || reportData.getTestMode() == 1) {
                    if (reportData.getMeanValue() > -1) {
                        // The verdict prints only when the result is longer than one character, so
                        // an empty or one-character result is skipped.
                        if(reportData.getResult().length() > 1){
                            send(handler, encodeLine("判定结果：" + reportData.getResult()));
                            pause(900);
                        }
                    }

                    // Mode 1, no bold, for the footer. Unlike in the other footers, no 30 ms pause
                    // follows this command.
                    send(handler, printMode(1, 0, 0, 0, 0));

                    // Each footer line below is gated by its own AppState flag and costs one
                    // counted line when printed.
                    if (AppState.printUnit) {
                        send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                        pause(900);
                    }

                    // With autoRetry, the inspector line carries the operator, and the label
                    // is added when printRemark is set and it is non-empty. Without it, the line is left blank after
                    // the colon.
                    if (AppState.autoRetry){
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员：" + reportData.getOperator()));
                            pause(900);
                        }
                        if (AppState.printRemark && reportData.getLabel().length() > 0) {
                            send(handler, encodeLine(reportData.getLabel()));
                            pause(900);
                        }
                    }else{
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员："));
                            pause(900);
                        }
                    }

                    // The blank line uses a 300 ms pause, which is not counted. The mode command
                    // after it resets the format for the remark block.
                    send(handler, encodeLine("  "));
                    pause(300);
                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (reportData.getMeanValue() > -1) {
                        // Like the verdict, the remark needs more than one character to print.
                        if (reportData.getRemark().length() > 1) {
                            send(handler, encodeLine("" + reportData.getRemark()));
                            pause(900);
                        }

                        // printRegisterDate gates the registration-date line. A noRegisterDate of 0 picks the
                        // wording by car class; any other value prints "无注册日期".
                        if (AppState.printRegisterDate) {
                            if (reportData.getNoRegisterDate() == 0) {
                                if (reportData.getCarClass() == 0) {
                                    send(handler, encodeLine("注册日期：2016年4月1日以前"));
                                } else {
                                    send(handler, encodeLine("注册日期：2016年4月1日及以后"));
                                }
                            } else {
                                send(handler, encodeLine("无注册日期"));
                            }
                            pause(900);
                        }
                        // Car class 0 prints class Ⅰ and any other value class Ⅱ. The power band
                        // follows the same car-type rule as the header lines: 0 and 1 select the
                        // two lower bands and any other value the class-specific top band.
                        if (reportData.getCarClass() == 0) {
                            send(handler, encodeLine("类别： Ⅰ类"));
                            pause(900);
                            if (reportData.getCarType() == 0) {
                                send(handler, encodeLine("功率：Pmax<19"));
                            } else if (reportData.getCarType() == 1) {
                                send(handler, encodeLine("功率：19≤Pmax<37"));
                            } else {
                                send(handler, encodeLine("功率：37≤Pmax≤560"));
                            }
                        } else {
                            send(handler, encodeLine("类别： Ⅱ类"));
                            pause(900);
                            if (reportData.getCarType() == 0) {
                                send(handler, encodeLine("功率：Pmax<19"));
                            } else if (reportData.getCarType() == 1) {
                                send(handler, encodeLine("功率：19≤Pmax<37"));
                            } else {
                                send(handler, encodeLine("功率：Pmax≥37"));
                            }
                        }
                        // This single pause covers whichever power line was sent.
                        pause(900);
                        // The "xianzhi" extra is printed as stored; "" + forces it into a string.
                        if (reportData.getExtras().get("xianzhi") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("被检查人签名："));
                    pause(900);
                }
            } else if (reportData.getTestMethod() == 8 && reportData.getUnit().contains("m-1")) {
                // Method 8 follows the method 7 footer but has no registration-date line, and it
                // always prints class Ⅲ with a two-band power line based on car type.
                if(reportData.getPeaks().size() == 3 || reportData.getTestMode() == 1) {
                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getResult().length() > 1){
                            send(handler, encodeLine("判定结果：" + reportData.getResult()));
                            pause(900);
                        }
                    }

                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (AppState.printUnit) {
                        send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                        pause(900);
                    }

                    if (AppState.autoRetry){
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员：" + reportData.getOperator()));
                            pause(900);
                        }
                        if (AppState.printRemark && reportData.getLabel().length() > 0) {
                            send(handler, encodeLine(reportData.getLabel()));
                            pause(900);
                        }
                    }else{
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员："));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("  "));
                    pause(300);
                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getRemark().length() > 1){
                            send(handler, encodeLine("" + reportData.getRemark()));
                            pause(900);
                        }
                        send(handler, encodeLine("类别： Ⅲ类（低排区）"));
                        pause(900);
                        if (reportData.getCarType() == 0) {
                            send(handler, encodeLine("功率：Pmax<37"));
                        } else {
                            send(handler, encodeLine("功率：Pmax≥37"));
                        }
                        pause(900);
                        if (reportData.getExtras().get("xianzhi") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("被检查人签名："));
                    pause(900);
                }
            } else if (reportData.getTestMethod() == 9) {
                // Methods 9 and 10 ignore the test mode and the unit: the footer needs exactly
                // three peaks. They print the "zhuceshijian" extra before "xianzhi" and have no
                // class or power lines.
                if(reportData.getPeaks().size() == 3) {
                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getResult().length() > 1){
                            send(handler, encodeLine("判定结果：" + reportData.getResult()));
                            pause(900);
                        }
                    }

                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (AppState.printUnit) {
                        send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                        pause(900);
                    }

                    if (AppState.autoRetry){
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员：" + reportData.getOperator()));
                            pause(900);
                        }
                        if (AppState.printRemark && reportData.getLabel().length() > 0) {
                            send(handler, encodeLine(reportData.getLabel()));
                            pause(900);
                        }
                    }else{
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员："));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("  "));
                    pause(300);
                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getRemark().length() > 1) {
                            send(handler, encodeLine("" + reportData.getRemark()));
                            pause(900);
                        }
                        if (reportData.getExtras().get("zhuceshijian") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("zhuceshijian")));
                            pause(900);
                        }
                        if (reportData.getExtras().get("xianzhi") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("被检查人签名："));
                    pause(900);
                }
            } else if (reportData.getTestMethod() == 10) {
                // Same layout as method 9, line for line.
                if(reportData.getPeaks().size() == 3) {
                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getResult().length() > 1){
                            send(handler, encodeLine("判定结果：" + reportData.getResult()));
                            pause(900);
                        }
                    }

                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (AppState.printUnit) {
                        send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                        pause(900);
                    }

                    if (AppState.autoRetry){
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员：" + reportData.getOperator()));
                            pause(900);
                        }
                        if (AppState.printRemark && reportData.getLabel().length() > 0) {
                            send(handler, encodeLine(reportData.getLabel()));
                            pause(900);
                        }
                    }else{
                        if (AppState.printOperator) {
                            send(handler, encodeLine("检测员："));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("  "));
                    pause(300);
                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getRemark().length() > 1) {
                            send(handler, encodeLine("" + reportData.getRemark()));
                            pause(900);
                        }
                        if (reportData.getExtras().get("zhuceshijian") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("zhuceshijian")));
                            pause(900);
                        }
                        if (reportData.getExtras().get("xianzhi") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("被检查人签名："));
                    pause(900);
                }
            } else if (reportData.getTestMethod() == 11) {
                // Like method 9, this needs exactly three peaks, but it has no "zhuceshijian" line
                // and uses the combined unit/inspector line below.
                if(reportData.getPeaks().size() == 3) {
                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getResult().length() > 1){
                            send(handler, encodeLine("判定结果：" + reportData.getResult()));
                            pause(900);
                        }
                    }

                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    // Test method 11 prints either the testing unit or an empty inspector line, never
                    // both, and it never prints the label. The pause after it always runs.
                    if (AppState.printUnit) {
                        send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                    }else{
                        send(handler, encodeLine("检测员："));
                    }
                    pause(900);

                    send(handler, encodeLine("  "));
                    pause(300);
                    send(handler, printMode(1, 0, 0, 0, 0));
                    pause(30);

                    if (reportData.getMeanValue() > -1) {
                        if(reportData.getRemark().length() > 1) {
                            send(handler, encodeLine("" + reportData.getRemark()));
                            pause(900);
                        }
                        if (reportData.getExtras().get("xianzhi") != null) {
                            send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                            pause(900);
                        }
                    }

                    send(handler, encodeLine("被检查人签名："));
                    pause(900);
                }
            } else if (reportData.getTestMethod() == 12 && reportData.getPeaks().size() == 3) {
                if (reportData.getMeanValue() > -1) {
                    if(reportData.getResult().length() > 1){
                        send(handler, encodeLine("判定结果：" + reportData.getResult()));
                        pause(900);
                    }
                }

                send(handler, printMode(1, 0, 0, 0, 0));
                pause(30);

                if (AppState.printUnit) {
                    send(handler, encodeLine("检测单位：" + reportData.getDetectionUnit()));
                    pause(900);
                }

                if (AppState.autoRetry){
                    if (AppState.printOperator) {
                        send(handler, encodeLine("检测员：" + reportData.getOperator()));
                        pause(900);
                    }
                    if (AppState.printRemark && reportData.getLabel().length() > 0) {
                        send(handler, encodeLine(reportData.getLabel()));
                        pause(900);
                    }
                }else{
                    if (AppState.printOperator) {
                        send(handler, encodeLine("检测员："));
                        pause(900);
                    }
                }

                send(handler, encodeLine("  "));
                pause(300);
                send(handler, printMode(1, 0, 0, 0, 0));
                pause(30);

                if (reportData.getMeanValue() > -1) {
                    if(reportData.getRemark().length() > 1) {
                        send(handler, encodeLine("" + reportData.getRemark()));
                        pause(900);
                    }
                    if (reportData.getExtras().get("xianzhi") != null) {
                        send(handler, encodeLine("" + reportData.getExtras().get("xianzhi")));
                        pause(900);
                    }
                }

                send(handler, encodeLine("被检查人签名："));
                pause(900);
            }
        }
        // Every report, including the no-peak path, ends with two blank lines, each followed by an
        // uncounted 300 ms pause.
        send(handler, encodeLine("  "));
        pause(300);
        send(handler, encodeLine("  "));
        pause(300);
    }

    /**
     * Wraps one byte chunk in a message with code 10008 and queues it on the handler. sendMessage
     * returns at once, so the pauses in printReport are what space the chunks out in time.
     */
    private static void send(Handler handler, byte[] data) {
        Message msg = handler.obtainMessage();
        msg.what = 10008;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Prints every record in AppState.recordsToPrint in list order. For each one it posts a
     * progress message (code 120, text like "  2/5打印中..."), runs printReport, then sleeps
     * printedLines × 400 ms. A report with 15 counted lines adds 6000 ms. An empty list sends only
     * the final 10009 message.
     */
    public static void printAllCars(Handler handler, Context context) {
        Log.i("TAG","-----PrintCars1: " + AppState.recordsToPrint.size());
        int i = 0;
        // The size is read again on every pass, so the loop and the progress total reflect any
        // change to the list while printing.
        while (i < AppState.recordsToPrint.size()) {
            Message msg = handler.obtainMessage();
            msg.what = 120;
            int number = i + 1;
            msg.obj = "  " + number + "/" + AppState.recordsToPrint.size() + "打印中...";
            handler.sendMessage(msg);
            printReport(handler, AppState.recordsToPrint.get(i), context);
            try {
                // The wait scales with the lines just counted by pause; it runs after printReport
                // has already slept through every one of its own pauses.
                Thread.sleep(printedLines * 400);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("TAG","-----PrintCars3: " + printedLines);
            // Resetting after each record makes the next wait count only that record's lines.
            printedLines = 0;
            // number is i + 1, so this advances to the next record.
            i = number;
        }
        handler.sendEmptyMessage(10009);
    }

    // ESC ! n: font, emphasized, double height, double width and underline bits.
    public static byte[] printMode(int font, int bold, int doubleHeight, int doubleWidth, int underline) {
        byte mode = (byte) 0;
        byte[] command = new byte[3];
        command[0] = (byte) 27;
        command[1] = (byte) 33;
        if (font == 1) {
            mode = (byte) 1;
        }
        if (bold == 1) {
            mode = (byte) (mode + 8);
        }
        if (doubleHeight == 1) {
            mode = (byte) (mode + 16);
        }
        if (doubleWidth == 1) {
            mode = (byte) (mode + 32);
        }
        if (underline == 1) {
            mode = (byte) (mode + 128);
        }
        command[2] = mode;
        return command;
    }

    /**
     * Builds ESC SP n, the right-side character spacing. The int is narrowed to a byte, so 256
     * becomes 0; printReport passes 0 for the title and 2 for the body.
     */
    public static byte[] charSpacing(int spacing) {
        byte[] command = new byte[3];
        command[0] = (byte) 27;
        command[1] = (byte) 32;
        command[2] = (byte) spacing;
        return command;
    }

    /**
     * Builds ESC a n. The int is narrowed to a byte without a range check; printReport passes 1
     * for the title and 0 for the body and timestamp.
     */
    public static byte[] align(int alignment) {
        byte[] command = new byte[3];
        command[0] = (byte) 27;
        command[1] = (byte) 97;
        command[2] = (byte) alignment;
        return command;
    }

    /**
     * Sleeps for the given time, and counts a printed line only when the value is exactly 900, so
     * 30 and 300 ms pauses never add to printAllCars' wait.
     */
    private static void pause(int millis) {
        if (millis == 900) {
            printedLines++;
        }
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GS ! n: width factor in the high nibble, height factor in the low nibble.
    public static byte[] charSize(int width, int height) {
        // Packs the width factor into the high nibble and the height factor into the low one.
        // Values outside 0 to 7 are ignored and leave that nibble at 0. charSize(1, 1) gives 0x11
        // (17), charSize(7, 0) gives 0x70 (112), and charSize(0, 0) gives 0, normal size.
        byte size = (byte) 0;
        if (width >= 0 && width <= 7) {
            size = (byte) (size | (width << 4));
        }
        if (height >= 0 && height <= 7) {
            size = (byte) (size | height);
        }
        return new byte[]{(byte) 29, (byte) 33, size};
    }

}
