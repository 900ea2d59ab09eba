/*
 * Builds an .xls sheet from the stored samples that are marked selected. It has a header row of
 * four localized titles, then one row per peak with its time, the sample's plate, the peak and the
 * sample mean, each value with the sample's unit appended. reportDone is cleared while the export
 * runs and set again on both exits. Success is reported by a handler message carrying the file
 * path.
 */
package com.selmeria.auto.Utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.selmeria.auto.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The calibrated (Auto600) build's report helper: the .xls export of the selected stored records,
 * the counterpart of ReportExporter, and a file delete.
 */
public class ReportUtils {
    /** True while no export runs; PlaybackDialog starts one only then. */
    public static boolean reportDone = true;

    /**
     * Writes the selected entries of AppState.samples, one row per peak, to
     * Auto600/Report/dir/name.xls and posts what = 114 with the path. Returns false when storage
     * is not mounted or the file cannot be written.
     */
    public static boolean exportExcelReport(Context context, String dir, String name, Handler handler) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // The flag is cleared only after the mount check, so an unmounted return leaves it true.
        reportDone = false;
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Auto600/Report/" + dir);
        folder.mkdirs();
        File file = new File(folder, name + ".xls");
        // Never overwrites a file. If name.xls exists it tries name(1).xls, then name(2).xls, and
        // so on until a free name is found.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "(" + i + ").xls");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            WritableWorkbook book = Workbook.createWorkbook(file);
            WritableSheet sheet = book.createSheet(name, 0);
            String[] header = {context.getString(R.string.shijian), context.getString(R.string.chepai),
                    context.getString(R.string.shizhi), context.getString(R.string.junzhi)};
            for (int c = 0; c < header.length; c++) {
                sheet.addCell(new Label(c, 0, header[c]));
            }
            int row = 1;
            for (ReportData sample : AppState.samples) {
                if (!sample.isSelected()) {
                    continue;
                }
                for (PeakData peak : sample.getPeaks()) {
                    // peakTime is read as epoch milliseconds and formatted in the device's default
                    // time zone.
                    sheet.addCell(new Label(0, row, sdf.format(new Date(peak.getPeakTime()))));
                    sheet.addCell(new Label(1, row, sample.getPlate()));
                    sheet.addCell(new Label(2, row, peak.getPeak() + sample.getUnit()));
                    // The mean repeats on every peak row of the same sample.
                    sheet.addCell(new Label(3, row, sample.getMeanValue() + sample.getUnit()));
                    row++;
                }
            }
            book.write();
            book.close();
        } catch (Exception e) {
            reportDone = true;
            return false;
        }
        reportDone = true;
        Message msg = handler.obtainMessage(114, file.getAbsolutePath());
        handler.sendMessage(msg);
        return true;
    }

    /** Deletes the file when storage is mounted and the file exists. */
    public static boolean deleteFile(File file) {
        // Returns false when storage is unmounted, when the file is missing or when delete fails.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && file.exists() && file.delete();
    }
}
