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
 * Builds the measurement report spreadsheet from AppState.rawSamples with the jxl library.
 */
public class ReportExporter {

    /**
     * Cleared on entry to exportReport and set back only after book.close() succeeds. After any
     * other failed or skipped export it stays false until a later export completes. exportReport
     * returns this value as its result, except after a cell that could not be written.
     */
    public static boolean idle = true;

    /**
     * Writes every entry of AppState.rawSamples into a new .xls file under <external
     * storage>/Auto650/Report/<diaochazhuangtai>. Returns true only when the workbook was written
     * and closed. Returns false when external storage is not mounted, or when a cell cannot be
     * written or an IOException or a close error occurs, and then no message is posted. On success
     * the handler receives what = 114 with the full file path in obj.
     */
    public static boolean exportReport(Context context, String diaochazhuangtai, String name, final Handler mHandler) {
        String namenew = name;
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");

        // Set before the storage check, so an unmounted card leaves idle false and makes the
        // method return false.
        idle = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            File new_dir = new File(root + "/Auto650/Report/" + diaochazhuangtai);
            if (!new_dir.exists()) {
                // The result of mkdirs() is not checked. If the directory still does not exist,
                // the workbook cannot be opened there and the IOException path applies.
                new_dir.mkdirs();
            }
            // pick a file name that does not exist yet: name.xls, name(1).xls, ...
            int i = 1;
            File file = null;
            boolean bre = false;
            // The loop runs once more after a free name is found. bre is set on the pass that sees
            // the file missing, and the next pass rebuilds the same File and breaks. Suffixes
            // count up from 1 on the original name, so with a.xls and a(1).xls present the result
            // is a(2).xls.
            while (true) {
                file = new File(new_dir, namenew + ".xls");
                if (bre) {

                    break;

                } else {
                    if (file.exists()) {
                        namenew = name + "(" + i + ")";
                        i++;
                    } else {
                        bre = true;
                    }
                }

            }

            try {
                WritableWorkbook book = Workbook.createWorkbook(file);
                // The sheet takes the caller's name, not the suffixed file name, so a(2).xls still
                // holds a sheet named a.
                WritableSheet sheet = book.createSheet(name, 0);
                // Cleared when a cell cannot be written, so an incomplete report is not announced.
                boolean complete = true;

                // Row 0 is the header. Its column indices 0 to 12 are the layout that peak rows
                // follow. Summary rows reuse these columns for other content, and some check modes
                // write past column 12, where no header exists.
                try {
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

                    // sp is the next sheet row and starts at 1, below the header. It only grows,
                    // across all samples, so the rows of one sample follow directly after those of
                    // the previous one.
                    int sp = 1;
                    int spnum = 0;
                    // Running maximum of the current sample's peaks, reset for each sample.
                    // Starting at 0 means no negative peak can become the maximum.
                    float spfirst = 0;
                    // An empty sample list yields a file with only the header row, and still
                    // counts as success. The list is read by index on every access, so its
                    // contents must stay put while the export runs.
                    for (int x = 0; x < AppState.rawSamples.size(); x++) {
                        Log.i("tag", "----------www" + AppState.rawSamples.size());

                        spfirst = 0;
                        spnum = 0;

                        // While peaks remain, each pass writes one peak row. The pass after the
                        // last peak writes the summary and breaks, so every sample ends with
                        // exactly one summary row, even when it has peaks.
                        while (true) {
                            if (AppState.rawSamples.get(x).getRecords().size() > spnum) {
                                // one row per recorded peak
                                long i1 = ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeakTime();

                                // Only the time of day is written, in the device's default time
                                // zone, so this column does not tell apart samples from different
                                // days.
                                String rec = sdf.format(new Date(i1));
                                Label jcsjl = new Label(0, sp, rec);
                                sheet.addCell(jcsjl);
                                String str = AppState.rawSamples.get(x).getRemark();
                                Label jccpl = new Label(1, sp, str);
                                sheet.addCell(jccpl);

                                // A peak of -1 or less is treated as having no value. The peak
                                // cell stays empty, and further down so do the drift and low-light
                                // cells.
                                if (((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeak() > -1.0F) {
                                    // The float is written as text without rounding, so 1.5 shows
                                    // as "1.5" and whole numbers show as "2.0".
                                    String dt = "" + ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeak();
                                    Label peak = new Label(2, sp, dt);
                                    sheet.addCell(peak);
                                }
                                // Feeds the "最大值" summary value. Example: peaks 1.234 and 2.567
                                // give spfirst 2.567, which the summary shows as 2.57.
                                if (spfirst < ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeak()) {
                                    spfirst = ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeak();
                                }

                                String unity = AppState.rawSamples.get(x).getUnit();
                                Label u = new Label(3, sp, unity);
                                sheet.addCell(u);
                                // Column 4 mapping: modes 4 and 5 go by vehicle kind 0, 1 or 2,
                                // and any other kind writes an empty cell. Modes 6 to 12 write two
                                // spaces. Every other mode writes kind 0 as 货车; otherwise modes 0
                                // and 3 become 客车 and the rest 机械.
                                if (AppState.rawSamples.get(x).getKind() == 4) {
                                    if (AppState.rawSamples.get(x).getHeight() == 0) {
                                        Label chechangl = new Label(4, sp, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getHeight() == 1) {
                                        Label chechangl = new Label(4, sp, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getHeight() == 2) {
                                        Label chechangl = new Label(4, sp, "机械");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, sp, "");
                                        sheet.addCell(chechangl);
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 5) {
                                    if (AppState.rawSamples.get(x).getHeight() == 0) {
                                        Label chechangl = new Label(4, sp, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getHeight() == 1) {
                                        Label chechangl = new Label(4, sp, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getHeight() == 2) {
                                        Label chechangl = new Label(4, sp, "机械");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, sp, "");
                                        sheet.addCell(chechangl);
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 6
                                        || AppState.rawSamples.get(x).getKind() == 7
                                        || AppState.rawSamples.get(x).getKind() == 8
                                        || AppState.rawSamples.get(x).getKind() == 9
                                        || AppState.rawSamples.get(x).getKind() == 10
                                        || AppState.rawSamples.get(x).getKind() == 11
                                        || AppState.rawSamples.get(x).getKind() == 12) {
                                    Label chechangl = new Label(4, sp, "  ");
                                    sheet.addCell(chechangl);
                                } else {
                                    if (AppState.rawSamples.get(x).getHeight() == 0) {
                                        Label chechangl = new Label(4, sp, "货车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getKind() == 0) {
                                        Label chechangl = new Label(4, sp, "客车");
                                        sheet.addCell(chechangl);
                                    } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                        Label chechangl = new Label(4, sp, "客车");
                                        sheet.addCell(chechangl);
                                    } else {
                                        Label chechangl = new Label(4, sp, "机械");
                                        sheet.addCell(chechangl);
                                    }
                                }
                                Log.i("tag", "----------www1t" + AppState.rawSamples.get(x).getWidth());
                                // Column 5 stays empty for modes 4 and 5 when vehicle kind is 2,
                                // and for modes 9 to 12. In the generic branch it also stays empty
                                // when the vehicle model is not 0, 1 or 2.
                                if (AppState.rawSamples.get(x).getKind() == 4) {
                                    if (AppState.rawSamples.get(x).getHeight() != 2) {
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label cxxxi = new Label(5, sp, "自然吸气");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "涡轮增压");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 5) {
                                    if (AppState.rawSamples.get(x).getHeight() != 2) {
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label cxxxi = new Label(5, sp, "自然吸气");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "涡轮增压");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 6) {
                                    if (AppState.rawSamples.get(x).getWidth() == 0) {
                                        Label cxxxi = new Label(5, sp, "轻型柴油车");
                                        sheet.addCell(cxxxi);
                                    } else {
                                        Label cxxxi = new Label(5, sp, "重型柴油车");
                                        sheet.addCell(cxxxi);
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 7) {
                                    if (AppState.rawSamples.get(x).getHeight() == 0) {
                                        // For mode 7, vehicle kind 0 selects class Ⅰ and any other
                                        // kind class Ⅱ. Vehicle model 0, 1 or any other value
                                        // picks the power band.
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label cxxxi = new Label(5, sp, "Ⅰ类：Pmax<19");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.rawSamples.get(x).getWidth() == 1) {
                                            Label cxxxi = new Label(5, sp, "Ⅰ类：19≤Pmax<37");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "Ⅰ类：37≤Pmax≤560");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else {
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label cxxxi = new Label(5, sp, "Ⅱ类：Pmax<19");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.rawSamples.get(x).getWidth() == 1) {
                                            Label cxxxi = new Label(5, sp, "Ⅱ类：19≤Pmax<37");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "Ⅱ类：Pmax≥37");
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 8) {
                                    if (AppState.rawSamples.get(x).getWidth() == 0) {
                                        Label cxxxi = new Label(5, sp, "Ⅲ类：Pmax<37");
                                        sheet.addCell(cxxxi);
                                    } else {
                                        Label cxxxi = new Label(5, sp, "Ⅲ类：Pmax≥37");
                                        sheet.addCell(cxxxi);
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() != 9
                                        && AppState.rawSamples.get(x).getKind() != 10
                                        && AppState.rawSamples.get(x).getKind() != 11
                                        && AppState.rawSamples.get(x).getKind() != 12) {
                                    // Generic branch for modes 0 to 3 and any mode above 12. Only
                                    // modes 0 and 3 get the 轻型 and 重型 wording; other modes get
                                    // "非A" or "非B".
                                    if (AppState.rawSamples.get(x).getWidth() == 0) {
                                        if (AppState.rawSamples.get(x).getKind() == 0) {
                                            Label cxxxi = new Label(5, sp, "轻型");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                            Label cxxxi = new Label(5, sp, "轻型");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "非A");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else if (AppState.rawSamples.get(x).getWidth() == 1) {
                                        if (AppState.rawSamples.get(x).getKind() == 0) {
                                            Label cxxxi = new Label(5, sp, "重型");
                                            sheet.addCell(cxxxi);
                                        } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                            Label cxxxi = new Label(5, sp, "重型");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "非B");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else if (AppState.rawSamples.get(x).getWidth() == 2) {
                                        Label cxxxi = new Label(5, sp, "非道路");
                                        sheet.addCell(cxxxi);
                                    }
                                }

                                // In peak rows, column 6 (headed 零点) carries the peak's drift
                                // value. The no-peak summary row fills the same column from
                                // getZeroPoint().
                                if (((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getPeak() > -1.0F) {
                                    String dt = "" + ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getDrift();
                                    Label cxxxi = new Label(6, sp, dt);
                                    sheet.addCell(cxxxi);
                                    // isLowLight() true is reported as "正常" and false as "异常".
                                    if (((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).isLowLight()) {

                                        Label lowligthl = new Label(7, sp, "正常");
                                        sheet.addCell(lowligthl);
                                    } else {
                                        Label lowligthl = new Label(7, sp, "异常");
                                        sheet.addCell(lowligthl);
                                    }
                                }
                                // Column 8 is filled only for modes 1 and 7 to 10. For mode 1 with
                                // a non-zero test mode, the label is chosen by vehicle model, not
                                // test mode.
                                if (AppState.rawSamples.get(x).getKind() == 1) {
                                    if (AppState.rawSamples.get(x).getStep() == 0) {
                                        Label mos = new Label(8, sp, "启动");
                                        sheet.addCell(mos);
                                    } else {
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label mos = new Label(8, sp, "加速");
                                            sheet.addCell(mos);
                                        } else {
                                            Label mos = new Label(8, sp, "加载");
                                            sheet.addCell(mos);
                                        }

                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 7) {
                                    if (AppState.rawSamples.get(x).getStep() == 0) {
                                        Label mos = new Label(8, sp, "自由加速");
                                        sheet.addCell(mos);
                                    } else {
                                        Label mos = new Label(8, sp, "自由加载");
                                        sheet.addCell(mos);
                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 8) {
                                    if (AppState.rawSamples.get(x).getStep() == 0) {
                                        Label mos = new Label(8, sp, "自由加速");
                                        sheet.addCell(mos);
                                    } else {
                                        Label mos = new Label(8, sp, "自由加载");
                                        sheet.addCell(mos);

                                    }
                                } else if (AppState.rawSamples.get(x).getKind() == 9) {
                                    Label mos = new Label(8, sp, "自由加速");
                                    sheet.addCell(mos);
                                } else if (AppState.rawSamples.get(x).getKind() == 10) {
                                    Label mos = new Label(8, sp, "自由加速");
                                    sheet.addCell(mos);
                                } else if (AppState.rawSamples.get(x).getKind() == 11) {
                                    // no mode label for this check mode
                                } else if (AppState.rawSamples.get(x).getKind() == 12) {
                                    // no mode label for this check mode
                                }
                                if (AppState.rawSamples.get(x).getRecords().size() > spnum) {
                                    // Engine speed is written only when the level exceeds 10; a
                                    // level of 10 or less leaves the cell empty.
                                    if (((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getLevel() > 10) {
                                        String dt = "" + ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getLevel();
                                        Label cxxxi = new Label(9, sp, dt);
                                        sheet.addCell(cxxxi);
                                    }
                                }

                                String operator = AppState.rawSamples.get(x).getTitle();
                                Label op = new Label(10, sp, operator);
                                sheet.addCell(op);

                                String DETECTION_UNIT = AppState.rawSamples.get(x).getDetail();
                                Label danw = new Label(11, sp, DETECTION_UNIT);
                                sheet.addCell(danw);

                                String remark = AppState.rawSamples.get(x).getTag();
                                Label remarks = new Label(12, sp, remark);
                                sheet.addCell(remarks);
                                spnum++;
                                sp = sp + 1;
                            } else {
                                // all peaks written: summary rows of this sample
                                if (AppState.rawSamples.get(x).getRecords().size() < 1) {
                                    long i1 = AppState.rawSamples.get(x).getTime();

                                    String rec = sdf.format(new Date(i1));
                                    Label jcsjl = new Label(0, sp, rec);
                                    sheet.addCell(jcsjl);
                                    String str = AppState.rawSamples.get(x).getRemark();
                                    Label jccpl = new Label(1, sp, str);
                                    sheet.addCell(jccpl);

                                    Label peak;
                                    // Averages below 0.02 print "未检出". Otherwise the average
                                    // follows the "小于" prefix, e.g. 0.05 becomes "小于0.05".
                                    if (AppState.rawSamples.get(x).getRatio() < 0.02) {
                                        peak = new Label(2, sp, "未检出");
                                    } else {
                                        String dt = "小于" + AppState.rawSamples.get(x).getRatio();
                                        peak = new Label(2, sp, dt);

                                    }
                                    sheet.addCell(peak);

                                    String unity = AppState.rawSamples.get(x).getUnit();
                                    Label u = new Label(3, sp, unity);
                                    sheet.addCell(u);
                                    // Here the vehicle kind branch is chosen from MainActivity.testStandard,
                                    // not from the sample's check mode as in peak rows, so the two
                                    // kinds of rows for one sample can be labelled differently.
                                    // Only 4, 5 and 6 are singled out; any other value falls to
                                    // the generic branch.
                                    if (MainActivity.testStandard == 4) {
                                        if (AppState.rawSamples.get(x).getHeight() == 0) {
                                            Label chechangl = new Label(4, sp, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getHeight() == 1) {
                                            Label chechangl = new Label(4, sp, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getHeight() == 2) {
                                            Label chechangl = new Label(4, sp, "机械");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, sp, "");
                                            sheet.addCell(chechangl);
                                        }
                                    } else if (MainActivity.testStandard == 5) {
                                        if (AppState.rawSamples.get(x).getHeight() == 0) {
                                            Label chechangl = new Label(4, sp, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getHeight() == 1) {
                                            Label chechangl = new Label(4, sp, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getHeight() == 2) {
                                            Label chechangl = new Label(4, sp, "机械");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, sp, "");
                                            sheet.addCell(chechangl);
                                        }
                                    } else if (MainActivity.testStandard == 6) {

                                        Label chechangl = new Label(4, sp, "  ");
                                        sheet.addCell(chechangl);

                                    } else {
                                        if (AppState.rawSamples.get(x).getHeight() == 0) {
                                            Label chechangl = new Label(4, sp, "货车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getKind() == 0) {
                                            Label chechangl = new Label(4, sp, "客车");
                                            sheet.addCell(chechangl);
                                        } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                            Label chechangl = new Label(4, sp, "客车");
                                            sheet.addCell(chechangl);
                                        } else {
                                            Label chechangl = new Label(4, sp, "机械");
                                            sheet.addCell(chechangl);
                                        }
                                    }
                                    Log.i("tag", "----------www1t" + AppState.rawSamples.get(x).getWidth());
                                    // Unlike peak rows, modes 7 and above are not singled out
                                    // here. They fall to the generic vehicle-model branch and get
                                    // "非A", "非B" or "非道路".
                                    if (AppState.rawSamples.get(x).getKind() == 4) {
                                        if (AppState.rawSamples.get(x).getHeight() != 2) {
                                            if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                Label cxxxi = new Label(5, sp, "自然吸气");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, sp, "涡轮增压");
                                                sheet.addCell(cxxxi);
                                            }
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 5) {
                                        if (AppState.rawSamples.get(x).getHeight() != 2) {
                                            if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                Label cxxxi = new Label(5, sp, "自然吸气");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, sp, "涡轮增压");
                                                sheet.addCell(cxxxi);
                                            }
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 6) {
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            Label cxxxi = new Label(5, sp, "轻型柴油车");
                                            sheet.addCell(cxxxi);
                                        } else {
                                            Label cxxxi = new Label(5, sp, "重型柴油车");
                                            sheet.addCell(cxxxi);
                                        }
                                    } else {
                                        Log.i("TAG", "---Make_Report_xls: " + AppState.rawSamples.size());
                                        if (AppState.rawSamples.get(x).getWidth() == 0) {
                                            if (AppState.rawSamples.get(x).getKind() == 0) {
                                                Label cxxxi = new Label(5, sp, "轻型");
                                                sheet.addCell(cxxxi);
                                            } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                                Label cxxxi = new Label(5, sp, "轻型");
                                                sheet.addCell(cxxxi);
                                            } else {
                                                Label cxxxi = new Label(5, sp, "非A");
                                                sheet.addCell(cxxxi);
                                            }
                                        } else if (AppState.rawSamples.get(x).getWidth() == 1) {
                                            if (AppState.rawSamples.get(x).getKind() == 0) {
                                                Label cxxxi = new Label(5, sp, "重型");
                                                sheet.addCell(cxxxi);
                                            } else if (AppState.rawSamples.get(x).getKind() == 3) {
                                                Label cxxxi = new Label(5, sp, "重型");
                                                sheet.addCell(cxxxi);

                                            } else {
                                                Label cxxxi = new Label(5, sp, "非B");
                                                sheet.addCell(cxxxi);
                                            }
                                        } else if (AppState.rawSamples.get(x).getWidth() == 2) {
                                            Label cxxxi = new Label(5, sp, "非道路");
                                            sheet.addCell(cxxxi);
                                        }
                                    }

                                    Log.i("TAG", "---Make_Report_xls2: " + AppState.rawSamples.size());
                                    String zero = "" + AppState.rawSamples.get(x).getAmount();
                                    Label zerol = new Label(6, sp, zero);
                                    sheet.addCell(zerol);
                                    if (AppState.rawSamples.get(x).isEnabled()) {
                                        Label lowligthl = new Label(7, sp, "正常");
                                        sheet.addCell(lowligthl);
                                    } else {
                                        Label lowligthl = new Label(7, sp, "异常");
                                        sheet.addCell(lowligthl);
                                    }
                                    // In the no-peak row only mode 1 gets a mode label; modes 7 to
                                    // 10 leave column 8 empty here, unlike in peak rows.
                                    if (AppState.rawSamples.get(x).getKind() == 1) {
                                        if (AppState.rawSamples.get(x).getStep() == 0) {
                                            Label mos = new Label(8, sp, "启动");
                                            sheet.addCell(mos);
                                        } else {
                                            if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                Label mos = new Label(8, sp, "加速");
                                                sheet.addCell(mos);
                                            } else {
                                                Label mos = new Label(8, sp, "加载");
                                                sheet.addCell(mos);
                                            }

                                        }
                                    }
                                    Log.i("TAG", "---Make_Report_xls3: " + AppState.rawSamples.get(x).getRecords().size() + "__" + spnum);
                                    if (AppState.rawSamples.get(x).getRecords().size() > spnum) {
                                        if (((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getLevel() > 10) {
                                            String dt = "" + ((PeakData) AppState.rawSamples.get(x).getRecords().get(spnum)).getLevel();
                                            Label cxxxi = new Label(9, sp, dt);
                                            sheet.addCell(cxxxi);
                                        }
                                    }
                                    Log.i("TAG", "---Make_Report_xls31: " + AppState.rawSamples.size());

                                    String operator = AppState.rawSamples.get(x).getTitle();
                                    Label op = new Label(10, sp, operator);
                                    sheet.addCell(op);

                                    String DETECTION_UNIT = AppState.rawSamples.get(x).getDetail();
                                    Label danw = new Label(11, sp, DETECTION_UNIT);
                                    sheet.addCell(danw);

                                    String remark = AppState.rawSamples.get(x).getTag();
                                    Label remarks = new Label(12, sp, remark);
                                    sheet.addCell(remarks);
                                    // The data row is complete. The label and value that follow go
                                    // on the next row, the same row that receives the result
                                    // details below.
                                    sp = sp + 1;

                                    Log.i("TAG", "---Make_Report_xls32: " + AppState.rawSamples.size());
                                    // resultType 0 always labels the value as an average.
                                    // Otherwise test mode 0 uses valueType (2 means maximum,
                                    // anything else average), and any other test mode labels it a
                                    // maximum. Only the label is chosen here; the value below is
                                    // the threshold text in every case.
                                    if (AppState.rawSamples.get(x).getOffset() == 0) {

                                        Log.i("TAG", "---Make_Report_xls33: " + AppState.rawSamples.size());
                                        Label pjl = new Label(1, sp, "平均值：");
                                        sheet.addCell(pjl);
                                    } else {

                                        Log.i("TAG", "---Make_Report_xls34: " + AppState.rawSamples.size());
                                        if (AppState.rawSamples.get(x).getStep() == 0) {
                                            Log.i("TAG", "---Make_Report_xls35: " + AppState.rawSamples.size());
                                            if (AppState.rawSamples.get(x).getLevel() == 1) {
                                                Label pjl = new Label(1, sp, "平均值：");
                                                sheet.addCell(pjl);
                                            } else if (AppState.rawSamples.get(x).getLevel() == 2) {
                                                Label pjl = new Label(1, sp, "最大值：");
                                                sheet.addCell(pjl);
                                            } else {
                                                Label pjl = new Label(1, sp, "平均值：");
                                                sheet.addCell(pjl);
                                            }


                                        } else {
                                            Log.i("TAG", "---Make_Report_xls36: " + AppState.rawSamples.size());
                                            Label pjl = new Label(1, sp, "最大值：");
                                            sheet.addCell(pjl);
                                        }

                                    }
                                    Log.i("TAG", "---Make_Report_xls4: " + AppState.rawSamples.size());
                                    if (AppState.rawSamples.get(x).getRatio() < 0.02) {
                                        Label pjd = new Label(2, sp, "未检出");
                                        sheet.addCell(pjd);

                                    } else {
                                        // Example: an average of 0.05 gives "小于设定的阈值0.05". No
                                        // rounding is applied here.
                                        String dt = "小于设定的阈值" + AppState.rawSamples.get(x).getRatio();
                                        Label pjd = new Label(2, sp, dt);
                                        sheet.addCell(pjd);
                                    }
                                } else if (AppState.rawSamples.get(x).getRatio() > -1.0F) {

                                    if (AppState.rawSamples.get(x).getOffset() == 0) {
                                        Label pjl = new Label(1, sp, "平均值：");
                                        sheet.addCell(pjl);
                                        // resultType 0 writes the raw float average, without
                                        // rounding.
                                        String dt = "" + AppState.rawSamples.get(x).getRatio();
                                        Label pjd = new Label(2, sp, dt);
                                        sheet.addCell(pjd);

                                    } else {
                                        if (AppState.rawSamples.get(x).getStep() == 0) {
                                            if (AppState.rawSamples.get(x).getLevel() == 1) {
                                                Label pjl = new Label(1, sp, "平均值：");
                                                sheet.addCell(pjl);
                                                // Rounds to two decimals: 0.456 × 100 = 45.6,
                                                // Math.round gives 46, and 46 / 100.0F prints as
                                                // 0.46. Math.round returns an int here, so dividing
                                                // by a float literal is what keeps the fraction.
                                                String dt = "" + Math.round(AppState.rawSamples.get(x).getRatio() * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, sp, dt);
                                                sheet.addCell(pjd);

                                            } else if (AppState.rawSamples.get(x).getLevel() == 2) {
                                                Label pjl = new Label(1, sp, "最大值：");
                                                sheet.addCell(pjl);
                                                // The maximum comes from spfirst, not from the
                                                // sample, so only peaks above 0 count. A sample
                                                // whose peaks are all zero or negative shows 0.0.
                                                String dt = "" + Math.round(spfirst * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, sp, dt);
                                                sheet.addCell(pjd);

                                            } else {
                                                Label pjl = new Label(1, sp, "平均值：");
                                                sheet.addCell(pjl);
                                                String dt = "" + Math.round(AppState.rawSamples.get(x).getRatio() * 100.0F) / 100.0F;
                                                Label pjd = new Label(2, sp, dt);
                                                sheet.addCell(pjd);

                                            }
                                        } else {
                                            Label pjl = new Label(1, sp, "最大值：");
                                            sheet.addCell(pjl);
                                            String dt = "" + Math.round(spfirst * 100.0F) / 100.0F;
                                            Label pjd = new Label(2, sp, dt);
                                            sheet.addCell(pjd);

                                        }
                                    }
                                }
                                // The result block goes on the same row as the summary label, in
                                // columns 3 to 6 and then mode-specific columns. It is written
                                // only when getResult() has more than one character; an empty or
                                // one-character result leaves the row without it.
                                if (AppState.rawSamples.get(x).getKind() == 3) {
                                    if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                        Label cxxxi = new Label(3, sp, "检测结果：");
                                        sheet.addCell(cxxxi);
                                        String dt = "" + AppState.rawSamples.get(x).getSummary();
                                        Label jcjg = new Label(4, sp, dt);
                                        sheet.addCell(jcjg);

                                        Label pdbz = new Label(5, sp, "判定标准：");
                                        sheet.addCell(pdbz);
                                        dt = "" + AppState.rawSamples.get(x).getNote();
                                        Label pdbzl = new Label(6, sp, dt);
                                        sheet.addCell(pdbzl);
                                        // Extras values are cast to String, so a value of another
                                        // type throws ClassCastException here. Concatenating a
                                        // null reference with "" writes the text "null".
                                        dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                        Label xzl = new Label(9, sp, dt);
                                        sheet.addCell(xzl);
                                        dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                        Label zcsj = new Label(11, sp, dt);
                                        sheet.addCell(zcsj);
                                    }
                                } else {
                                    if (AppState.rawSamples.get(x).getKind() == 4) {
                                        // Modes 4 and 5 skip the result block when the vehicle
                                        // model is 2. This test uses the vehicle model, while the
                                        // column 5 check for the same modes uses the vehicle kind.
                                        if (AppState.rawSamples.get(x).getWidth() != 2) {
                                            if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                                Label cxxxi = new Label(3, sp, "检测结果：");
                                                sheet.addCell(cxxxi);
                                                String dt = "" + AppState.rawSamples.get(x).getSummary();
                                                Label jcjg = new Label(4, sp, dt);
                                                sheet.addCell(jcjg);

                                                Label pdbz = new Label(5, sp, "判定标准：");
                                                sheet.addCell(pdbz);
                                                dt = "" + AppState.rawSamples.get(x).getNote();
                                                Label pdbzl = new Label(6, sp, dt);
                                                sheet.addCell(pdbzl);
                                                dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                                Label xzl = new Label(9, sp, dt);
                                                sheet.addCell(xzl);
                                                dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                                Label zcsj = new Label(11, sp, dt);
                                                sheet.addCell(zcsj);
                                            }
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 5) {
                                        if (AppState.rawSamples.get(x).getWidth() != 2) {
                                            if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                                Label cxxxi = new Label(3, sp, "检测结果：");
                                                sheet.addCell(cxxxi);
                                                String dt = "" + AppState.rawSamples.get(x).getSummary();
                                                Label jcjg = new Label(4, sp, dt);
                                                sheet.addCell(jcjg);

                                                Label pdbz = new Label(5, sp, "判定标准：");
                                                sheet.addCell(pdbz);
                                                dt = "" + AppState.rawSamples.get(x).getNote();
                                                Label pdbzl = new Label(6, sp, dt);
                                                sheet.addCell(pdbzl);
                                                dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                                Label xzl = new Label(9, sp, dt);
                                                sheet.addCell(xzl);

                                                dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                                Label zcsj = new Label(11, sp, dt);
                                                sheet.addCell(zcsj);

                                            }
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 6) {
                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);

                                            // Mode 6 places its extras further right than other
                                            // modes: engine number in column 9, power or model
                                            // text in 12, limit in 15 and registration in 17.
                                            // Columns 15 and 17 lie beyond the headed columns.
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao"));
                                            Label fdjh = new Label(9, sp, dt);
                                            sheet.addCell(fdjh);

                                            // Vehicle model 1 shows the maximum power; any other
                                            // model shows the vehicle model number.
                                            if (AppState.rawSamples.get(x).getWidth() == 1) {
                                                dt = "最大功率：" + ((String) AppState.rawSamples.get(x).getExtras().get("zuidagonglv"));
                                                Label zdgl = new Label(12, sp, dt);
                                                sheet.addCell(zdgl);

                                            } else {
                                                dt = "车型型号：" + ((String) AppState.rawSamples.get(x).getExtras().get("chexingxinghao"));
                                                Label cxxh = new Label(12, sp, dt);
                                                sheet.addCell(cxxh);

                                            }

                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(15, sp, dt);
                                            sheet.addCell(xzl);

                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                            Label zcsj = new Label(17, sp, dt);
                                            sheet.addCell(zcsj);
                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 7) {
                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);

                                            if (AppState.rawSamples.get(x).getHeight() == 0) {
                                                if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                    pdbzl = new Label(9, sp, "Ⅰ类：Pmax<19");
                                                    sheet.addCell(pdbzl);
                                                } else if (AppState.rawSamples.get(x).getWidth() == 1) {

                                                    pdbzl = new Label(9, sp, "Ⅰ类：19≤Pmax<37");
                                                    sheet.addCell(pdbzl);
                                                } else {
                                                    pdbzl = new Label(9, sp, "Ⅰ类：37≤Pmax≤560");
                                                    sheet.addCell(pdbzl);
                                                }

                                            } else {
                                                if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                    pdbzl = new Label(9, sp, "Ⅱ类：Pmax<19");
                                                    sheet.addCell(pdbzl);
                                                } else if (AppState.rawSamples.get(x).getWidth() == 1) {

                                                    pdbzl = new Label(9, sp, "Ⅱ类：19≤Pmax<37");
                                                    sheet.addCell(pdbzl);
                                                } else {
                                                    pdbzl = new Label(9, sp, "Ⅱ类：Pmax≥37");
                                                    sheet.addCell(pdbzl);
                                                }
                                            }
                                            // Modes 7, 8, 11 and 12 put the limit in column 12,
                                            // the remark column. Modes 3 to 5 use column 9 for it,
                                            // and mode 6 uses column 15.
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);
                                            // Register date type 0 picks the wording by vehicle
                                            // kind: kind 0 gets the "before" text and any other
                                            // kind the "on or after" text. Any non-zero type
                                            // writes "无注册日期".
                                            if (AppState.rawSamples.get(x).getTotal() == 0) {
                                                if (AppState.rawSamples.get(x).getHeight() == 0) {
                                                    pdbzl = new Label(17, sp, "注册日期：2016年4月1日以前");
                                                    sheet.addCell(pdbzl);

                                                } else {
                                                    pdbzl = new Label(17, sp, "注册日期：2016年4月1日及以后");
                                                    sheet.addCell(pdbzl);
                                                }

                                            } else {
                                                pdbzl = new Label(17, sp, "无注册日期");
                                                sheet.addCell(pdbzl);
                                            }
                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 8) {

                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);

                                            if (AppState.rawSamples.get(x).getWidth() == 0) {
                                                pdbzl = new Label(9, sp, "Ⅲ类：Pmax<37");
                                                sheet.addCell(pdbzl);
                                            } else {

                                                pdbzl = new Label(9, sp, "Ⅲ类：Pmax≥37");
                                                sheet.addCell(pdbzl);

                                            }
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 9) {

                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);


                                            // Modes 9 and 10 put the registration text in column 9
                                            // and the limit in column 12. Modes 3 to 5 use column
                                            // 11 for registration and column 9 for the limit.
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                            pdbzl = new Label(9, sp, dt);
                                            sheet.addCell(pdbzl);
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 10) {

                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);


                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("zhuceshijian"));
                                            pdbzl = new Label(9, sp, dt);
                                            sheet.addCell(pdbzl);
                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);

                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }
                                    } else if (AppState.rawSamples.get(x).getKind() == 11) {
                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {
                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);
                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);

                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);

                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }


                                    } else if (AppState.rawSamples.get(x).getKind() == 12) {
                                        if (AppState.rawSamples.get(x).getSummary().length() > 1) {


                                            Label cxxxi = new Label(3, sp, "检测结果：");
                                            sheet.addCell(cxxxi);
                                            String dt = "" + AppState.rawSamples.get(x).getSummary();
                                            Label jcjg = new Label(4, sp, dt);
                                            sheet.addCell(jcjg);

                                            Label pdbz = new Label(5, sp, "判定标准：");
                                            sheet.addCell(pdbz);

                                            dt = "" + AppState.rawSamples.get(x).getNote();
                                            Label pdbzl = new Label(6, sp, dt);
                                            sheet.addCell(pdbzl);


                                            dt = "" + ((String) AppState.rawSamples.get(x).getExtras().get("xianzhi"));
                                            Label xzl = new Label(12, sp, dt);
                                            sheet.addCell(xzl);
                                            Log.i("ddd", "------Make_Report_xls444442: " + ((String) AppState.rawSamples.get(x).getExtras().get("fadongjihao")));
                                        }

                                    }
                                }

                                // Advances past the summary row even when nothing was written to
                                // it, so a sample can leave a blank row.
                                sp = sp + 1;

                                // Without this break the while loop would repeat the summary row
                                // forever, since spnum no longer changes.
                                break;
                            }
                        }
                    }
                } catch (RowsExceededException e) {
                    e.printStackTrace();
                    complete = false;
                } catch (WriteException e) {
                    e.printStackTrace();
                    complete = false;
                }

                // An IOException from write() jumps to the outer catch. close() is skipped, idle
                // stays false and no message is sent.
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

                    // The handler runs the message on its own looper thread. obj is the path of
                    // the file actually chosen, including any (n) suffix.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 114;
                    msg.obj = file.getPath();
                    mHandler.sendMessage(msg);
                } catch (WriteException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // True only on the success path above. False when storage was not mounted or when any
        // close or I/O step threw.
        return idle;
    }




}
