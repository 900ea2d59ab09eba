/*
 * Turns the samples held in AppState.selectedSamples into an .xls workbook on external storage and
 * reports the outcome in three ways: the return value, the static idle flag and, on success, a
 * message to the caller's Handler. The single method first settles on a free file name in the
 * report folder, then fills one sheet with a header row and, for each sample, one row per recorded
 * peak followed by closing rows that carry the mean or maximum and, for test methods 3 to 12, a
 * result block when a result text is present. Per-sample fields such as test method, test mode,
 * car class and car type choose the label text in most columns, and MainActivity.testStandard
 * chooses the car-class column for samples without peaks. All work, disk I/O included, runs on the
 * calling thread. The caller must fill AppState.selectedSamples beforehand, because the method
 * reads that list directly rather than taking it as a parameter.
 */
package com.selmeria.auto.Utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selmeria.auto.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Builds the measurement report spreadsheet from AppState.selectedSamples with the jxl library.
 */
public class ReportExporter {

    /**
     * Cleared on entry to exportReport and set back only after book.close() succeeds. After any
     * other failed or skipped export it stays false until a later export completes. exportReport
     * returns this value as its result, except after a cell that could not be written.
     */
    public static boolean idle = true;

    /**
     * Writes every entry of AppState.selectedSamples into a new .xls file under <external
     * storage>/Auto650/Report/<diaochazhuangtai>. Returns true only when the workbook was written
     * and closed. Returns false when external storage is not mounted, or when a cell cannot be
     * written or an IOException or a close error occurs, and then no message is posted. On success
     * the handler receives what = 114 with the full file path in obj.
     */
    public static boolean exportReport(Context context, String diaochazhuangtai, String name, final Handler mHandler) {
        // fileName starts as the caller's name and changes only to the suffixed candidates that
        // the name search below builds; the sheet itself keeps the unsuffixed name.
        String fileName = name;
        // Time stamps are written as time of day only, in 24-hour form and the device's default
        // time zone, so the date is dropped; a stamp falling at 2:05:09 pm local time is written
        // as 14:05:09. The same formatter serves both peak rows and the no-peak summary row.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");

        // Cleared before the storage check, so if storage is unavailable idle is already false and
        // the method falls straight through to return it.
        idle = false;
        // Only the fully mounted, writable state passes; a read-only mount or a missing card
        // reports a different state string, and the export is then skipped with no file created
        // and no message sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The folder is the external storage root, then Auto650/Report/, then
            // diaochazhuangtai, joined by plain string concatenation, so a value that holds
            // slashes produces nested folders.
            File reportDir = new File(root + "/Auto650/Report/" + diaochazhuangtai);
            if (!reportDir.exists()) {
                // mkdirs also creates any missing parent folders. If the folder still does not
                // exist afterwards, creating the workbook below fails with an IOException and the
                // method returns false.
                reportDir.mkdirs();
            }
            // pick a file name that does not exist yet: name.xls, name(1).xls, ...
            int i = 1;
            // Assigned on every pass of the loop below, so it is never null once the loop exits.
            File file = null;
            boolean nameFound = false;
            // The loop runs once more after a free name is found. nameFound is set on the pass that
            // sees the file missing, and the next pass rebuilds the same File and breaks. Suffixes
            // count up from 1 on the original name, so with a.xls and a(1).xls present the result
            // is a(2).xls.
            while (true) {
                // Each pass tests one candidate inside reportDir. Only existence is checked, so a
                // folder that happens to carry the candidate's name also counts as taken.
                file = new File(reportDir, fileName + ".xls");
                if (nameFound) {

                    break;

                } else {
                    if (file.exists()) {
                        // The suffix is always added to the original name and not to the current
                        // fileName, so the candidates read name(1), name(2) and so on, never
                        // name(1)(2).
                        fileName = name + "(" + i + ")";
                        i++;
                    } else {
                        nameFound = true;
                    }
                }

            }

            try {
                // createWorkbook ties the new workbook to the chosen file. The cells added below
                // are held in the workbook until book.write() stores them.
                WritableWorkbook book = Workbook.createWorkbook(file);
                // One sheet at index 0, named with the unsuffixed name, holds every row of the
                // report.
                WritableSheet sheet = book.createSheet(name, 0);
                // Cleared when a cell cannot be written, so an incomplete report is not announced.
                boolean complete = true;

                // This inner try catches only cell-writing errors. I/O errors from creating,
                // writing or closing the workbook go to the outer catch.
                try {
                    // Row 0 is the header: thirteen labels in columns 0 to 12. Peak rows and
                    // closing rows reuse these columns, but the result block on a closing row puts
                    // other text into them and, for some test methods, into columns 15 and 17,
                    // which have no header.
                    Label label1 = new Label(0, 0, "时间");
                    sheet.addCell(label1);

                    label1 = new Label(1, 0, "车牌");
                    sheet.addCell(label1);

                    label1 = new Label(2, 0, "峰值");
                    sheet.addCell(label1);

                    label1 = new Label(3, 0, "单位");
                    sheet.addCell(label1);

                    label1 = new Label(4, 0, "车种");
                    sheet.addCell(label1);

                    label1 = new Label(5, 0, "车型");
                    sheet.addCell(label1);

                    label1 = new Label(6, 0, "零点");
                    sheet.addCell(label1);

                    label1 = new Label(7, 0, "低光度");
                    sheet.addCell(label1);

                    label1 = new Label(8, 0, "模式");
                    sheet.addCell(label1);

                    label1 = new Label(9, 0, "发动机转速");
                    sheet.addCell(label1);

                    label1 = new Label(10, 0, "操作人");
                    sheet.addCell(label1);

                    label1 = new Label(11, 0, "检测单位");
                    sheet.addCell(label1);

                    label1 = new Label(12, 0, "备注");
                    sheet.addCell(label1);

                    // row is the sheet row written next and starts at 1, below the header. It only grows,
                    // across all samples, so the rows of one sample follow directly after those of
                    // the previous one.
                    int row = 1;
                    // peakIndex and maxPeak are declared outside the sample loop so that the
                    // closing-row code can read them after the peaks have been walked. Both are
                    // reset at the start of each sample's iteration, so no value carries over from
                    // one sample to the next.
                    int peakIndex = 0;
                    float maxPeak = 0;
                    // The list is read from AppState at every step rather than captured once, so
                    // any change made to it during the export would shift the indexes used here.
                    // An empty list writes only the header row; the export still completes,
                    // returns true and posts its message.
                    for (int x = 0; x < AppState.selectedSamples.size(); x++) {
                        Log.i("tag", "----------www" + AppState.selectedSamples.size());

                        maxPeak = 0;
                        peakIndex = 0;

                        // Each pass either writes the row for peak peakIndex and moves on, or,
                        // once every peak is written, writes the closing rows and breaks. A sample
                        // with n peaks therefore makes n passes through the first branch and one
                        // through the second.
                        while (true) {
                            if (AppState.selectedSamples.get(x).getPeaks().size() > peakIndex) {
                                // one row per recorded peak
                                long time = AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeakTime();

                                // getPeakTime is treated as milliseconds since the epoch, the unit
                                // the Date constructor expects.
                                String timeText = sdf.format(new Date(time));
                                Label jcsjl = new Label(0, row, timeText);
                                sheet.addCell(jcsjl);
                                String plate = AppState.selectedSamples.get(x).getPlate();
                                // Plate, unit, operator, detection unit and remark are copied from
                                // the sample onto every one of its peak rows.
                                Label jccpl = new Label(1, row, plate);
                                sheet.addCell(jccpl);

                                if (AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeak() > -1.0F) {
                                    // Concatenating with "" gives the value's default string form
                                    // without rounding, so 1.234 is written as 1.234. Every cell
                                    // in this sheet is a text Label, never a number cell.
                                    String dt = "" + AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeak();
                                    Label peak = new Label(2, row, dt);
                                    sheet.addCell(peak);
                                }
                                // Feeds the "最大值" summary value. Example: peaks 1.234 and 2.567
                                // give maxPeak 2.567, which the summary shows as 2.57.
                                if (maxPeak < AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeak()) {
                                    maxPeak = AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeak();
                                }

                                String unit = AppState.selectedSamples.get(x).getUnit();
                                Label u = new Label(3, row, unit);
                                sheet.addCell(u);
                                // Column 4 mapping: modes 4 and 5 go by car class 0, 1 or 2,
                                // and any other class writes an empty cell. Modes 6 to 12 write two
                                // spaces. Every other mode writes car class 0 as 货车; otherwise modes 0
                                // and 3 become 客车 and the rest 机械.
                                if (AppState.selectedSamples.get(x).getTestMethod() == 4) {
                                    if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                        Label chechangl = new Label(4, row, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getCarClass() == 1) {
                                        Label chechangl = new Label(4, row, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getCarClass() == 2) {
                                        Label chechangl = new Label(4, row, "机械");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, row, "");
                                        sheet.addCell(chechangl);
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 5) {
                                    if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                        Label chechangl = new Label(4, row, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getCarClass() == 1) {
                                        Label chechangl = new Label(4, row, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getCarClass() == 2) {
                                        Label chechangl = new Label(4, row, "机械");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, row, "");
                                        sheet.addCell(chechangl);
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 6
                                        || AppState.selectedSamples.get(x).getTestMethod() == 7
                                        || AppState.selectedSamples.get(x).getTestMethod() == 8
                                        || AppState.selectedSamples.get(x).getTestMethod() == 9
                                        || AppState.selectedSamples.get(x).getTestMethod() == 10
                                        || AppState.selectedSamples.get(x).getTestMethod() == 11
                                        || AppState.selectedSamples.get(x).getTestMethod() == 12) {
                                    Label chechangl = new Label(4, row, "  ");
                                    sheet.addCell(chechangl);
                                } else {
                                    // Trace of this branch: mode 2 with car class 1 fails the
                                    // class test and both mode tests and ends as 机械, while mode 3
                                    // with car class 1 becomes 客车. Negative modes and modes above
                                    // 12 also land in this branch.
                                    if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                        Label chechangl = new Label(4, row, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                        Label chechangl = new Label(4, row, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                        Label chechangl = new Label(4, row, "客车");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, row, "机械");
                                        sheet.addCell(chechangl);
                                    }
                                }
                                Log.i("tag", "----------www1t" + AppState.selectedSamples.get(x).getCarType());
                                // Column 5 stays empty for modes 4 and 5 when car class is 2,
                                // and for modes 9 to 12. In the generic branch it also stays empty
                                // when the car type is not 0, 1 or 2.
                                if (AppState.selectedSamples.get(x).getTestMethod() == 4) {
                                    if (AppState.selectedSamples.get(x).getCarClass() != 2) {
                                        // For modes 4 and 5, any car type other than 0, negative
                                        // values included, takes the second label.
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label cxxxi = new Label(5, row, "自然吸气");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "涡轮增压");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 5) {
                                    if (AppState.selectedSamples.get(x).getCarClass() != 2) {
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label cxxxi = new Label(5, row, "自然吸气");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "涡轮增压");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 6) {
                                    // Mode 6 ignores car class in this column: car type 0 picks
                                    // the first label and any other value the second.
                                    if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                        Label cxxxi = new Label(5, row, "轻型柴油车");
                                        sheet.addCell(cxxxi);
                                    } else {
                                        Label cxxxi = new Label(5, row, "重型柴油车");
                                        sheet.addCell(cxxxi);
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 7) {
                                    if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                        // For mode 7, car class 0 selects class Ⅰ and any other
                                        // class Ⅱ. Car type 0, 1 or any other value
                                        // picks the power band.
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label cxxxi = new Label(5, row, "Ⅰ类：Pmax<19");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.selectedSamples.get(x).getCarType() == 1) {
                                            Label cxxxi = new Label(5, row, "Ⅰ类：19≤Pmax<37");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "Ⅰ类：37≤Pmax≤560");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else {
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label cxxxi = new Label(5, row, "Ⅱ类：Pmax<19");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.selectedSamples.get(x).getCarType() == 1) {
                                            Label cxxxi = new Label(5, row, "Ⅱ类：19≤Pmax<37");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "Ⅱ类：Pmax≥37");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 8) {
                                    // Mode 8 has only two power bands: car type 0 writes the lower
                                    // band and any other value the upper one.
                                    if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                        Label cxxxi = new Label(5, row, "Ⅲ类：Pmax<37");
                                        sheet.addCell(cxxxi);
                                    } else {
                                        Label cxxxi = new Label(5, row, "Ⅲ类：Pmax≥37");
                                        sheet.addCell(cxxxi);
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() != 9
                                        && AppState.selectedSamples.get(x).getTestMethod() != 10
                                        && AppState.selectedSamples.get(x).getTestMethod() != 11
                                        && AppState.selectedSamples.get(x).getTestMethod() != 12) {
                                    // This generic branch receives modes 0 to 3 and any mode below
                                    // 0 or above 12. Examples: mode 1 with car type 0 writes 非A,
                                    // mode 3 with car type 1 writes 重型, and car type 2 writes 非道路
                                    // whatever the mode.
                                    if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                        if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                            Label cxxxi = new Label(5, row, "轻型");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                            Label cxxxi = new Label(5, row, "轻型");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "非A");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else if (AppState.selectedSamples.get(x).getCarType() == 1) {
                                        if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                            Label cxxxi = new Label(5, row, "重型");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                            Label cxxxi = new Label(5, row, "重型");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "非B");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else if (AppState.selectedSamples.get(x).getCarType() == 2) {
                                        Label cxxxi = new Label(5, row, "非道路");
                                        sheet.addCell(cxxxi);
                                    }
                                }

                                // Columns 6 and 7 sit behind the same -1.0 test as the peak value
                                // in column 2, so a peak at or below -1.0 leaves all three of
                                // those cells empty on its row. On peak rows column 6 carries the
                                // peak's drift.
                                if (AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getPeak() > -1.0F) {
                                    String dt = "" + AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getDrift();
                                    Label cxxxi = new Label(6, row, dt);
                                    sheet.addCell(cxxxi);
                                    if (AppState.selectedSamples.get(x).getPeaks().get(peakIndex).isLowLight()) {

                                        Label lowligthl = new Label(7, row, "正常");
                                        sheet.addCell(lowligthl);
                                    } else {
                                        Label lowligthl = new Label(7, row, "异常");
                                        sheet.addCell(lowligthl);
                                    }
                                }
                                // Column 8 is filled only for modes 1 and 7 to 10. For mode 1 with
                                // a non-zero test mode, the label is chosen by car type, not
                                // test mode.
                                if (AppState.selectedSamples.get(x).getTestMethod() == 1) {
                                    if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                        Label mos = new Label(8, row, "启动");
                                        sheet.addCell(mos);
                                    } else {
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label mos = new Label(8, row, "加速");
                                            sheet.addCell(mos);
                                        } else {
                                            Label mos = new Label(8, row, "加载");
                                            sheet.addCell(mos);
                                        }

                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 7) {
                                    if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                        Label mos = new Label(8, row, "自由加速");
                                        sheet.addCell(mos);
                                    } else {
                                        Label mos = new Label(8, row, "自由加载");
                                        sheet.addCell(mos);
                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 8) {
                                    if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                        Label mos = new Label(8, row, "自由加速");
                                        sheet.addCell(mos);
                                    } else {
                                        Label mos = new Label(8, row, "自由加载");
                                        sheet.addCell(mos);

                                    }
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 9) {
                                    Label mos = new Label(8, row, "自由加速");
                                    sheet.addCell(mos);
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 10) {
                                    Label mos = new Label(8, row, "自由加速");
                                    sheet.addCell(mos);
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 11) {
                                    // no mode label for this check mode
                                } else if (AppState.selectedSamples.get(x).getTestMethod() == 12) {
                                    // no mode label for this check mode
                                }
                                if (AppState.selectedSamples.get(x).getPeaks().size() > peakIndex) {
                                    // Engine speed is written only when it exceeds 10; a
                                    // speed of 10 or less leaves the cell empty.
                                    if (AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getEngineSpeed() > 10) {
                                        // The engine speed is written in its default string form,
                                        // without rounding.
                                        String dt = "" + AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getEngineSpeed();
                                        Label cxxxi = new Label(9, row, dt);
                                        sheet.addCell(cxxxi);
                                    }
                                }

                                String operator = AppState.selectedSamples.get(x).getOperator();
                                Label op = new Label(10, row, operator);
                                sheet.addCell(op);

                                String detectionUnit = AppState.selectedSamples.get(x).getDetectionUnit();
                                Label danw = new Label(11, row, detectionUnit);
                                sheet.addCell(danw);

                                String remark = AppState.selectedSamples.get(x).getRemark();
                                Label remarks = new Label(12, row, remark);
                                sheet.addCell(remarks);
                                // The two counters move together: peakIndex selects the sample's
                                // next peak, while row keeps counting across the whole sheet.
                                // Example: a sample starting at row 1 with three peaks fills rows
                                // 1, 2 and 3 and reaches the else branch with peakIndex 3 and row
                                // 4.
                                peakIndex++;
                                row = row + 1;
                            } else {
                                // all peaks written: summary rows of this sample
                                if (AppState.selectedSamples.get(x).getPeaks().size() < 1) {
                                    // With no peaks, the row takes the sample's own time stamp
                                    // instead of a peak time.
                                    long time = AppState.selectedSamples.get(x).getTime();

                                    String timeText = sdf.format(new Date(time));
                                    Label jcsjl = new Label(0, row, timeText);
                                    sheet.addCell(jcsjl);
                                    String plate = AppState.selectedSamples.get(x).getPlate();
                                    Label jccpl = new Label(1, row, plate);
                                    sheet.addCell(jccpl);

                                    Label peak;
                                    // Means below 0.02 are shown as 未检出; anything from 0.02 up is
                                    // written as 小于 followed by the unrounded value. Example:
                                    // 0.015 writes 未检出, while 0.05 writes 小于0.05.
                                    if (AppState.selectedSamples.get(x).getMeanValue() < 0.02) {
                                        peak = new Label(2, row, "未检出");
                                    } else {
                                        String dt = "小于" + AppState.selectedSamples.get(x).getMeanValue();
                                        peak = new Label(2, row, dt);

                                    }
                                    sheet.addCell(peak);

                                    String unit = AppState.selectedSamples.get(x).getUnit();
                                    Label u = new Label(3, row, unit);
                                    sheet.addCell(u);
                                    // Here the car class branch is chosen from MainActivity.testStandard,
                                    // not from the sample's test method as in peak rows, so the two
                                    // kinds of rows for one sample can be labelled differently.
                                    // Only 4, 5 and 6 are singled out; any other value falls to
                                    // the generic branch.
                                    if (MainActivity.testStandard == 4) {
                                        if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                            Label chechangl = new Label(4, row, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getCarClass() == 1) {
                                            Label chechangl = new Label(4, row, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getCarClass() == 2) {
                                            Label chechangl = new Label(4, row, "机械");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, row, "");
                                            sheet.addCell(chechangl);
                                        }
                                    } else if (MainActivity.testStandard == 5) {
                                        if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                            Label chechangl = new Label(4, row, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getCarClass() == 1) {
                                            Label chechangl = new Label(4, row, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getCarClass() == 2) {
                                            Label chechangl = new Label(4, row, "机械");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, row, "");
                                            sheet.addCell(chechangl);
                                        }
                                    } else if (MainActivity.testStandard == 6) {

                                        Label chechangl = new Label(4, row, "  ");
                                        sheet.addCell(chechangl);

                                    } else {
                                        // For testStandard values other than 4, 5 and 6, this
                                        // mapping matches the generic one used on peak rows and is
                                        // still keyed by the sample's car class and test method.
                                        if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                            Label chechangl = new Label(4, row, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                            Label chechangl = new Label(4, row, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                            Label chechangl = new Label(4, row, "客车");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, row, "机械");
                                            sheet.addCell(chechangl);
                                        }
                                    }
                                    Log.i("tag", "----------www1t" + AppState.selectedSamples.get(x).getCarType());
                                    // Unlike peak rows, modes 7 and above are not singled out
                                    // here. They fall to the generic car-type branch and get
                                    // "非A", "非B" or "非道路".
                                    if (AppState.selectedSamples.get(x).getTestMethod() == 4) {
                                        if (AppState.selectedSamples.get(x).getCarClass() != 2) {
                                            if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                Label cxxxi = new Label(5, row, "自然吸气");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, row, "涡轮增压");
                                                sheet.addCell(cxxxi);
                                            }
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 5) {
                                        if (AppState.selectedSamples.get(x).getCarClass() != 2) {
                                            if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                Label cxxxi = new Label(5, row, "自然吸气");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, row, "涡轮增压");
                                                sheet.addCell(cxxxi);
                                            }
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 6) {
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            Label cxxxi = new Label(5, row, "轻型柴油车");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, row, "重型柴油车");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else {
                                        Log.i("TAG", "---Make_Report_xls: " + AppState.selectedSamples.size());
                                        if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                            if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                                Label cxxxi = new Label(5, row, "轻型");
                                                sheet.addCell(cxxxi);
                                            } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                                Label cxxxi = new Label(5, row, "轻型");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, row, "非A");
                                                sheet.addCell(cxxxi);
                                            }
                                        } else if (AppState.selectedSamples.get(x).getCarType() == 1) {
                                            if (AppState.selectedSamples.get(x).getTestMethod() == 0) {
                                                Label cxxxi = new Label(5, row, "重型");
                                                sheet.addCell(cxxxi);
                                            } else if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                                Label cxxxi = new Label(5, row, "重型");
                                                sheet.addCell(cxxxi);

                                            } else {
                                                Label cxxxi = new Label(5, row, "非B");
                                                sheet.addCell(cxxxi);
                                            }
                                        } else if (AppState.selectedSamples.get(x).getCarType() == 2) {
                                            Label cxxxi = new Label(5, row, "非道路");
                                            sheet.addCell(cxxxi);
                                        }
                                    }

                                    Log.i("TAG", "---Make_Report_xls2: " + AppState.selectedSamples.size());
                                    // On this row column 6 holds the sample's zero point, where
                                    // peak rows put each peak's drift. Column 7 uses the sample's
                                    // own low-light flag and, unlike on peak rows, is always
                                    // filled.
                                    String zero = "" + AppState.selectedSamples.get(x).getZeroPoint();
                                    Label zerol = new Label(6, row, zero);
                                    sheet.addCell(zerol);
                                    if (AppState.selectedSamples.get(x).isLowLight()) {
                                        Label lowligthl = new Label(7, row, "正常");
                                        sheet.addCell(lowligthl);
                                    } else {
                                        Label lowligthl = new Label(7, row, "异常");
                                        sheet.addCell(lowligthl);
                                    }
                                    // Only mode 1 fills column 8 on this row. The mode-7-to-10
                                    // wordings used on peak rows are not written for samples
                                    // without peaks.
                                    if (AppState.selectedSamples.get(x).getTestMethod() == 1) {
                                        if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                            Label mos = new Label(8, row, "启动");
                                            sheet.addCell(mos);
                                        } else {
                                            if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                Label mos = new Label(8, row, "加速");
                                                sheet.addCell(mos);
                                            } else {
                                                Label mos = new Label(8, row, "加载");
                                                sheet.addCell(mos);
                                            }

                                        }
                                    }
                                    Log.i("TAG", "---Make_Report_xls3: " + AppState.selectedSamples.get(x).getPeaks().size() + "__" + peakIndex);
                                    if (AppState.selectedSamples.get(x).getPeaks().size() > peakIndex) {
                                        if (AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getEngineSpeed() > 10) {
                                            String dt = "" + AppState.selectedSamples.get(x).getPeaks().get(peakIndex).getEngineSpeed();
                                            Label cxxxi = new Label(9, row, dt);
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                    Log.i("TAG", "---Make_Report_xls31: " + AppState.selectedSamples.size());

                                    String operator = AppState.selectedSamples.get(x).getOperator();
                                    Label op = new Label(10, row, operator);
                                    sheet.addCell(op);

                                    String detectionUnit = AppState.selectedSamples.get(x).getDetectionUnit();
                                    Label danw = new Label(11, row, detectionUnit);
                                    sheet.addCell(danw);

                                    String remark = AppState.selectedSamples.get(x).getRemark();
                                    Label remarks = new Label(12, row, remark);
                                    sheet.addCell(remarks);
                                    // Advancing here places the 平均值 or 最大值 label one row below the
                                    // summary row. Example: a no-peak sample starting at row 4 has
                                    // its summary on row 4 and its label, value and result block
                                    // on row 5.
                                    row = row + 1;

                                    Log.i("TAG", "---Make_Report_xls32: " + AppState.selectedSamples.size());
                                    // Choosing the label: result type 0 always gives 平均值.
                                    // Otherwise test mode 0 decides by value type, where 2 gives
                                    // 最大值 and any other value gives 平均值, and a non-zero test mode
                                    // gives 最大值. Only the label varies; the value written next to
                                    // it depends on the mean alone.
                                    if (AppState.selectedSamples.get(x).getResultType() == 0) {

                                        Log.i("TAG", "---Make_Report_xls33: " + AppState.selectedSamples.size());
                                        Label pjl = new Label(1, row, "平均值：");
                                        sheet.addCell(pjl);
                                    } else {

                                        Log.i("TAG", "---Make_Report_xls34: " + AppState.selectedSamples.size());
                                        if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                            Log.i("TAG", "---Make_Report_xls35: " + AppState.selectedSamples.size());
                                            if (AppState.selectedSamples.get(x).getValueType() == 1) {
                                                Label pjl = new Label(1, row, "平均值：");
                                                sheet.addCell(pjl);
                                            } else if (AppState.selectedSamples.get(x).getValueType() == 2) {
                                                Label pjl = new Label(1, row, "最大值：");
                                                sheet.addCell(pjl);
                                            } else {
                                                Label pjl = new Label(1, row, "平均值：");
                                                sheet.addCell(pjl);
                                            }


                                        } else {
                                            Log.i("TAG", "---Make_Report_xls36: " + AppState.selectedSamples.size());
                                            Label pjl = new Label(1, row, "最大值：");
                                            sheet.addCell(pjl);
                                        }

                                    }
                                    Log.i("TAG", "---Make_Report_xls4: " + AppState.selectedSamples.size());
                                    // Example: a mean of 0.01 writes 未检出 under either label, and a
                                    // mean of 0.3 writes 小于设定的阈值 followed by 0.3.
                                    if (AppState.selectedSamples.get(x).getMeanValue() < 0.02) {
                                        Label pjd = new Label(2, row, "未检出");
                                        sheet.addCell(pjd);

                                    } else {
                                        String dt = "小于设定的阈值" + AppState.selectedSamples.get(x).getMeanValue();
                                        Label pjd = new Label(2, row, dt);
                                        sheet.addCell(pjd);
                                    }
                                } else if (AppState.selectedSamples.get(x).getMeanValue() > -1.0F) {

                                    if (AppState.selectedSamples.get(x).getResultType() == 0) {
                                        Label pjl = new Label(1, row, "平均值：");
                                        sheet.addCell(pjl);
                                        // Result type 0 writes the mean unrounded, while every
                                        // other branch below rounds to two decimals.
                                        String dt = "" + AppState.selectedSamples.get(x).getMeanValue();
                                        Label pjd = new Label(2, row, dt);
                                        sheet.addCell(pjd);

                                    } else {
                                        if (AppState.selectedSamples.get(x).getTestMode() == 0) {
                                            if (AppState.selectedSamples.get(x).getValueType() == 1) {
                                                Label pjl = new Label(1, row, "平均值：");
                                                sheet.addCell(pjl);
                                                // Two-decimal rounding: the value is multiplied by
                                                // 100, rounded to the nearest whole number and
                                                // divided back. Example: 1.236 becomes 123.6, rounds
                                                // to 124 and is written as 1.24; a whole value such
                                                // as 2 is written as 2.0.
                                                String dt = "" + Math.round(AppState.selectedSamples.get(x).getMeanValue() * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, row, dt);
                                                sheet.addCell(pjd);

                                            } else if (AppState.selectedSamples.get(x).getValueType() == 2) {
                                                Label pjl = new Label(1, row, "最大值：");
                                                sheet.addCell(pjl);
                                                // The maximum comes from maxPeak, not from the
                                                // sample, so only peaks above 0 count. A sample
                                                // whose peaks are all zero or negative shows 0.0.
                                                String dt = "" + Math.round(maxPeak * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, row, dt);
                                                sheet.addCell(pjd);

                                            } else {
                                                Label pjl = new Label(1, row, "平均值：");
                                                sheet.addCell(pjl);
                                                String dt = "" + Math.round(AppState.selectedSamples.get(x).getMeanValue() * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, row, dt);
                                                sheet.addCell(pjd);

                                            }
                                        } else {
                                            // With a non-zero test mode, the label is always 最大值
                                            // and the value always comes from maxPeak, whatever
                                            // the value type. Example: peaks 0.8 and 1.264 give
                                            // maxPeak 1.264, which is written as 1.26.
                                            Label pjl = new Label(1, row, "最大值：");
                                            sheet.addCell(pjl);
                                            String dt = "" + Math.round(maxPeak * 100.0F) / 100.0F;
                                            Label pjd = new Label(2, row, dt);
                                            sheet.addCell(pjd);

                                        }
                                    }
                                }
                                // The result block shares the row of the label and value: columns
                                // 1 and 2 hold the mean or maximum, and the block starts at column
                                // 3, so the header labels do not describe these cells. Modes 0 to
                                // 2 and any mode outside 3 to 12 write no block.
                                if (AppState.selectedSamples.get(x).getTestMethod() == 3) {
                                    // A result text of length 0 or 1 skips the block; at least two
                                    // characters are needed.
                                    if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                        Label cxxxi = new Label(3, row, "检测结果：");
                                        sheet.addCell(cxxxi);
                                        String dt = "" + AppState.selectedSamples.get(x).getResult();
                                        Label jcjg = new Label(4, row, dt);
                                        sheet.addCell(jcjg);

                                        Label pdbz = new Label(5, row, "判定标准：");
                                        sheet.addCell(pdbz);
                                        dt = "" + AppState.selectedSamples.get(x).getStandard();
                                        Label pdbzl = new Label(6, row, dt);
                                        sheet.addCell(pdbzl);
                                        // Concatenating a missing extra, a null reference, with ""
                                        // writes the text "null".
                                        dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                        // Mode 3 puts the xianzhi extra in column 9 and the
                                        // zhuceshijian extra in column 11. Modes 4 and 5 use the
                                        // same two columns.
                                        Label xzl = new Label(9, row, dt);
                                        sheet.addCell(xzl);
                                        dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                        Label zcsj = new Label(11, row, dt);
                                        sheet.addCell(zcsj);
                                    }
                                } else {
                                    if (AppState.selectedSamples.get(x).getTestMethod() == 4) {
                                        // Modes 4 and 5 skip the result block when the car
                                        // type is 2. This test uses the car type, while the
                                        // column 5 check for the same modes uses the car class.
                                        if (AppState.selectedSamples.get(x).getCarType() != 2) {
                                            if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                                Label cxxxi = new Label(3, row, "检测结果：");
                                                sheet.addCell(cxxxi);
                                                String dt = "" + AppState.selectedSamples.get(x).getResult();
                                                Label jcjg = new Label(4, row, dt);
                                                sheet.addCell(jcjg);

                                                Label pdbz = new Label(5, row, "判定标准：");
                                                sheet.addCell(pdbz);
                                                dt = "" + AppState.selectedSamples.get(x).getStandard();
                                                Label pdbzl = new Label(6, row, dt);
                                                sheet.addCell(pdbzl);
                                                dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                                Label xzl = new Label(9, row, dt);
                                                sheet.addCell(xzl);
                                                dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                                Label zcsj = new Label(11, row, dt);
                                                sheet.addCell(zcsj);
                                            }
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 5) {
                                        // Mode 5 applies the same car-type gate and the same
                                        // column layout as mode 4.
                                        if (AppState.selectedSamples.get(x).getCarType() != 2) {
                                            if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                                Label cxxxi = new Label(3, row, "检测结果：");
                                                sheet.addCell(cxxxi);
                                                String dt = "" + AppState.selectedSamples.get(x).getResult();
                                                Label jcjg = new Label(4, row, dt);
                                                sheet.addCell(jcjg);

                                                Label pdbz = new Label(5, row, "判定标准：");
                                                sheet.addCell(pdbz);
                                                dt = "" + AppState.selectedSamples.get(x).getStandard();
                                                Label pdbzl = new Label(6, row, dt);
                                                sheet.addCell(pdbzl);
                                                dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                                Label xzl = new Label(9, row, dt);
                                                sheet.addCell(xzl);

                                                dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                                Label zcsj = new Label(11, row, dt);
                                                sheet.addCell(zcsj);

                                            }
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 6) {
                                        // Mode 6 has its own layout: the fadongjihao extra in
                                        // column 9, a prefixed power or model text in column 12,
                                        // then xianzhi in column 15 and zhuceshijian in column 17,
                                        // both outside the headed columns. A missing extra after a
                                        // prefix appears as the prefix followed by null.
                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);

                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("fadongjihao");
                                            Label fdjh = new Label(9, row, dt);
                                            sheet.addCell(fdjh);

                                            // Car type 1 shows the maximum power; any other
                                            // car type shows the vehicle model number.
                                            if (AppState.selectedSamples.get(x).getCarType() == 1) {
                                                dt = "最大功率：" + AppState.selectedSamples.get(x).getExtras().get("zuidagonglv");
                                                Label zdgl = new Label(12, row, dt);
                                                sheet.addCell(zdgl);

                                            } else {
                                                dt = "车型型号：" + AppState.selectedSamples.get(x).getExtras().get("chexingxinghao");
                                                Label cxxh = new Label(12, row, dt);
                                                sheet.addCell(cxxh);

                                            }

                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(15, row, dt);
                                            sheet.addCell(xzl);

                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                            Label zcsj = new Label(17, row, dt);
                                            sheet.addCell(zcsj);
                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 7) {
                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);

                                            // Column 9 repeats the class and power band that
                                            // column 5 of this sample's peak rows shows, chosen in
                                            // the same way from car class and car type.
                                            if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                                if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                    pdbzl = new Label(9, row, "Ⅰ类：Pmax<19");
                                                    sheet.addCell(pdbzl);
                                                } else if (AppState.selectedSamples.get(x).getCarType() == 1) {

                                                    pdbzl = new Label(9, row, "Ⅰ类：19≤Pmax<37");
                                                    sheet.addCell(pdbzl);
                                                } else {
                                                    pdbzl = new Label(9, row, "Ⅰ类：37≤Pmax≤560");
                                                    sheet.addCell(pdbzl);
                                                }

                                            } else {
                                                if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                    pdbzl = new Label(9, row, "Ⅱ类：Pmax<19");
                                                    sheet.addCell(pdbzl);
                                                } else if (AppState.selectedSamples.get(x).getCarType() == 1) {

                                                    pdbzl = new Label(9, row, "Ⅱ类：19≤Pmax<37");
                                                    sheet.addCell(pdbzl);
                                                } else {
                                                    pdbzl = new Label(9, row, "Ⅱ类：Pmax≥37");
                                                    sheet.addCell(pdbzl);
                                                }
                                            }
                                            // Mode 7 moves xianzhi to column 12 and writes the
                                            // registration wording in column 17. It writes no
                                            // zhuceshijian extra.
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);
                                            // noRegisterDate 0 picks the wording by car
                                            // class: class 0 gets the "before" text and any other
                                            // class the "on or after" text. Any non-zero value
                                            // writes "无注册日期".
                                            if (AppState.selectedSamples.get(x).getNoRegisterDate() == 0) {
                                                if (AppState.selectedSamples.get(x).getCarClass() == 0) {
                                                    pdbzl = new Label(17, row, "注册日期：2016年4月1日以前");
                                                    sheet.addCell(pdbzl);

                                                } else {
                                                    pdbzl = new Label(17, row, "注册日期：2016年4月1日及以后");
                                                    sheet.addCell(pdbzl);
                                                }

                                            } else {
                                                pdbzl = new Label(17, row, "无注册日期");
                                                sheet.addCell(pdbzl);
                                            }
                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 8) {

                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);

                                            if (AppState.selectedSamples.get(x).getCarType() == 0) {
                                                pdbzl = new Label(9, row, "Ⅲ类：Pmax<37");
                                                sheet.addCell(pdbzl);
                                            } else {

                                                pdbzl = new Label(9, row, "Ⅲ类：Pmax≥37");
                                                sheet.addCell(pdbzl);

                                            }
                                            // Mode 8 writes the xianzhi extra in column 12 and no
                                            // registration information.
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 9) {

                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);


                                            // Modes 9 and 10 reverse the placement of modes 3 to
                                            // 5: zhuceshijian goes to column 9 and xianzhi to
                                            // column 12.
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                            pdbzl = new Label(9, row, dt);
                                            sheet.addCell(pdbzl);
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 10) {

                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);


                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("zhuceshijian");
                                            pdbzl = new Label(9, row, dt);
                                            sheet.addCell(pdbzl);
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);

                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }
                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 11) {
                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {
                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);

                                            // Modes 11 and 12 write only the xianzhi extra, in
                                            // column 12, after the result and the standard.
                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);

                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }


                                    } else if (AppState.selectedSamples.get(x).getTestMethod() == 12) {
                                        if (AppState.selectedSamples.get(x).getResult().length() > 1) {


                                            Label cxxxi = new Label(3, row, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.selectedSamples.get(x).getResult();
                                            Label jcjg = new Label(4, row, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, row, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.selectedSamples.get(x).getStandard();
                                            Label pdbzl = new Label(6, row, dt);
                                            sheet.addCell(pdbzl);


                                            dt = "" + AppState.selectedSamples.get(x).getExtras().get("xianzhi");
                                            Label xzl = new Label(12, row, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + AppState.selectedSamples.get(x).getExtras().get("fadongjihao"));
                                        }

                                    }
                                }

                                // Moves row past the label or result row so the next sample starts
                                // on a new row. Worked layout from row 1: a sample with two peaks
                                // and a mean above -1.0 uses rows 1 and 2 for peaks and row 3 for
                                // its label, and the next sample starts at row 4. A no-peak sample
                                // starting at row 4 uses rows 4 and 5 and hands on row 6. A sample
                                // with peaks, a mean at or below -1.0 and no result block leaves
                                // its closing row blank.
                                row = row + 1;

                                // Without this break the while loop would repeat the summary row
                                // forever, since peakIndex no longer changes.
                                break;
                            }
                        }
                    }
                } catch (RowsExceededException e) {
                    // In jxl, RowsExceededException is a subclass of WriteException, so it has to
                    // be caught first; listed after its superclass, the catch would not compile.
                    // In both cases the failing cell ends all further writing, and the rows added
                    // so far are still saved below.
                    e.printStackTrace();
                    complete = false;
                } catch (WriteException e) {
                    e.printStackTrace();
                    complete = false;
                }

                // write runs even after a failed cell, so an incomplete report is still saved
                // under the chosen name. If write throws an IOException, close is skipped, idle
                // stays false and the outer catch takes over.
                book.write();
                try {
                    book.close();
                    // idle turns true only here, after close() returns and before the handler
                    // message is posted. After a cell failed, it turns true too, so a later export
                    // can start, but no message is posted and false is returned.
                    idle = true;
                    if (!complete) {
                        return false;
                    }

                    // obtainMessage binds the message to mHandler, and sendMessage queues it, so
                    // the receiver handles it later on the handler's own looper thread and not
                    // inside this call.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 114;
                    // The path is already absolute, because reportDir was built from the absolute
                    // storage root.
                    msg.obj = file.getPath();
                    mHandler.sendMessage(msg);
                } catch (WriteException e) {
                    // A WriteException from close leaves idle false, so the method returns false
                    // and posts nothing.
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // Catches IOExceptions from createWorkbook, write and close. idle is still false
                // in every one of these cases, so the method returns false.
                e.printStackTrace();
            }

        }
        // True only on the success path above. False when storage was not mounted or when any
        // close or I/O step threw.
        return idle;
    }




}
