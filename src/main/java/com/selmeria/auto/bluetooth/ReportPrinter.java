/*
 * Builds a printed test report as a sequence of byte arrays appended to MainActivity.printBuffer,
 * and chooses which measurement records the report covers. buildReport reads the shared test state
 * in AppState and MainActivity, or the remote MainActivity.reportData when certMode is not 0. It
 * adds printer command arrays from buildCharSpacing, buildAlignment, buildCharSize and
 * buildFontMode ahead of the text lines they style. Each text line goes through encodeLine, which
 * encodes it in GBK and sends lines ending in m-1 through encodeLineWithTrailer. selectPeaks keeps
 * up to three of the largest records for summaries and verdicts, and getFilteredRecords returns
 * the list a given printType and calibration state would use.
 */
package com.selmeria.auto.bluetooth;

import android.content.Context;
import android.util.Log;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ReportPrinter {
    /**
     * Private and static, so it is one value for the whole class, not one per call, and
     * selectPeaks is the only method that reads or writes it. Each call resets it to 0 before the
     * loop, so a value left by an earlier call never carries into the next one. Once two or more
     * records are kept, it always lies in 0 to 2.
     */
    private static int smallestSlot = 0;

    // Keeps up to three records of allPeaks in peaks; smallestSlot tells which kept record a larger value replaces next
    public static void selectPeaks(List<PeakData> peaks, List<PeakData> allPeaks) {
        // smallestSlot holds the index of the smallest value among the kept records: 0 for first, 1
        // for second, 2 for third. A later record replaces one only when its getPeak() is strictly
        // greater than that smallest value. The smallest is then dropped, the survivors close up
        // in their original order, and the new record goes last. The result is the three largest
        // values in input order, not sorted by size. Example with values 5, 1, 4, 3, 6: after
        // three records the set is (5, 1, 4) with smallestSlot 1. The 3 drops the 1, giving (5, 4, 3)
        // with smallestSlot 2. The 6 drops the 3, giving (5, 4, 6) with smallestSlot 1.
        smallestSlot = 0;
        // The kept records sit in the order they appeared in allPeaks. A later slot is filled only
        // after every earlier one, so a non-null third implies non-null first and second, and a
        // non-null second implies a non-null first.
        PeakData first = null;
        PeakData second = null;
        PeakData third = null;
        // This is a single pass that reads allPeaks by index and never changes it. From the fourth
        // record on, a record enters only by beating the current smallest kept value, and each
        // step does at most three comparisons.
        for (int i = 0; i < allPeaks.size(); i++) {
            // The first record is kept with no comparison. smallestSlot keeps its reset value 0
            // until the second record arrives.
            if (first == null) {
                first = allPeaks.get(i);
                continue;
            }

            if (second == null) {
                second = allPeaks.get(i);
                // Equal values go to the else branch and set smallestSlot 1. When two kept values tie
                // for smallest, the later one counts as the smallest and is dropped first. For 2,
                // 2, 2, 3 the kept set ends as (2, 2, 3).
                if (first.getPeak() < second.getPeak()) {
                    smallestSlot = 0;
                } else {
                    smallestSlot = 1;
                }
                continue;
            }

            // Filling the third slot compares the new record only with the current smallest, which
            // the second-record step has already found, and the smaller of the two becomes the
            // smallest of three. Example 5, 7, 2: after 5 and 7 the slot is 0 because 5 < 7. Then
            // 5 < 2 is false, so the slot becomes 2, the 2.
            if (third == null) {
                third = allPeaks.get(i);
                if (smallestSlot == 0) {
                    if (first.getPeak() < third.getPeak()) {
                        smallestSlot = 0;
                    } else {
                        smallestSlot = 2;
                    }
                } else {
                    if (second.getPeak() < third.getPeak()) {
                        smallestSlot = 1;
                    } else {
                        smallestSlot = 2;
                    }
                }
            } else {
                // Slot 0 case: first is the smallest and is dropped once a record beats it. The
                // new smallest is the smaller of second and third compared with the new record,
                // but the slot numbers already describe positions after the shift below: second
                // becomes 0, third becomes 1 and the new record becomes 2. Example: kept (2, 5, 4)
                // and new 6. Because 5 < 4 is false, the code compares 4 with 6. 4 < 6 gives slot
                // 1, and the result is (5, 4, 6).
                if (smallestSlot == 0) {
                    // The test is strict less-than, so a record equal to the current smallest kept
                    // value is skipped and the earlier record stays.
                    if (first.getPeak() < allPeaks.get(i).getPeak()) {
                        PeakData peakTemp = allPeaks.get(i);

                        if (second.getPeak() < third.getPeak()) {
                            if (second.getPeak() < peakTemp.getPeak()) {
                                smallestSlot = 0;
                            } else {
                                smallestSlot = 2;
                            }
                        } else {
                            if (third.getPeak() < peakTemp.getPeak()) {
                                smallestSlot = 1;
                            } else {
                                smallestSlot = 2;
                            }
                        }
                        // The shift comes after the comparisons because those read second and
                        // third under their old names. Moving these assignments above them would
                        // compare the wrong records.
                        first = second;
                        second = third;
                        third = peakTemp;
                    }
                } else if (smallestSlot == 1) {
                    if (second.getPeak() < allPeaks.get(i).getPeak()) {
                        PeakData peakTemp = allPeaks.get(i);
                        if (first.getPeak() < third.getPeak()) {

                            if (first.getPeak() < peakTemp.getPeak()) {
                                smallestSlot = 0;
                            } else {
                                smallestSlot = 2;
                            }
                        } else {
                            if (third.getPeak() < peakTemp.getPeak()) {
                                smallestSlot = 1;
                            } else {
                                smallestSlot = 2;
                            }
                        }
                        second = third;
                        third = peakTemp;
                    }
                } else {
                    if (third.getPeak() < allPeaks.get(i).getPeak()) {
                        third = allPeaks.get(i);
                        if (first.getPeak() < second.getPeak()) {
                            if (first.getPeak() < third.getPeak()) {
                                smallestSlot = 0;
                            } else {
                                smallestSlot = 2;
                            }
                        } else {
                            if (second.getPeak() < third.getPeak()) {
                                smallestSlot = 1;
                            } else {
                                smallestSlot = 2;
                            }
                        }
                    }
                }
            }

        }
        // The output list is cleared first, so anything it held before is lost. first is added
        // with no null check, so the result holds min(n, 3) records for n of 1 or more and exactly
        // one element, a null, for n of 0.
        peaks.clear();
        peaks.add(first);
        if (second != null) {
            peaks.add(second);
            if (third != null) {
                peaks.add(third);
            }
        }
    }

    /**
     * Chooses the records to show. printType 0 returns AppState.peaks itself, not a copy, so
     * changes the caller makes reach the shared list. Any other printType builds the top-three
     * selection, but a calibrated state still returns the full AppState.peaks; the selection is
     * returned only when not calibrated.
     */
    public static List<PeakData> getFilteredRecords() {
        // With printType 0 there is no top-three selection here or in buildReport's listing. Every
        // record is used as stored.
        if (AppState.printType == 0) {

            return AppState.peaks;
        } else {
            // selectPeaks clears and fills this fresh list and leaves AppState.peaks untouched.
            // The list holds at most three records, in their input order.
            List<PeakData> peaks = new ArrayList<>();
            selectPeaks(peaks, AppState.peaks);

            if (AppState.calibrated) {
                return AppState.peaks;
            } else {
                return peaks;
            }
        }
    }

    // Encodes a line in GBK followed by a line feed; a line ending with m-1 goes through encodeLineWithTrailer
    public static byte[] encodeLine(String line) {
        try {
            // endsWith tests only the last three characters, but replace removes every "m-1" in
            // the line before encodeLineWithTrailer puts "m-" back. Example: "1、10:15:30
            // 0.35m-1" becomes the text "1、10:15:30    0.35" followed by "m-" and the command
            // bytes. The threshold, value and limit lines in m-1 all take this path.
            if (line.endsWith("m-1")) {
                return encodeLineWithTrailer(line.replace("m-1", ""));
            } else {
                // Every other line, such as percent, r/min, label and blank lines, gets "\n" as
                // its terminator before GBK encoding, so each array prints as one line.
                return (line + "\n").getBytes("gbk");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is reached only after UnsupportedEncodingException, and the method then returns
        // null.
        return null;
    }

    // Encodes the text plus "m-" in GBK, then appends an ESC * bit-image sequence and a line feed
    public static byte[] encodeLineWithTrailer(String textPart) {
        try {
            // The text part is re-suffixed with "m-" and encoded in GBK. The ten bytes written
            // after it are raw command bytes, not text, so GBK never touches them.
            byte[] gbkBytes = (textPart + "m-").getBytes("gbk");
            // The array size is the GBK length plus nine command bytes and one line feed. Example:
            // "0.35" becomes "0.35m-", which is 6 bytes, so the result is 16 bytes.
            byte[] result = new byte[gbkBytes.length + 10];

            // This copies the encoded text into the start of result. The command bytes then go at
            // offsets length to length + 8, and their values never depend on textPart.
            for (int i = 0; i < gbkBytes.length; i++) {
                result[i] = gbkBytes[i];
            }

            result[gbkBytes.length + 0] = 0x1B;
            result[gbkBytes.length + 1] = 0x2A;
            result[gbkBytes.length + 2] = 0x20;
            result[gbkBytes.length + 3] = 0x02;
            result[gbkBytes.length + 4] = 0x00;
            result[gbkBytes.length + 5] = 0x04;
            result[gbkBytes.length + 6] = 0x00;
            result[gbkBytes.length + 7] = 0x0F;
            result[gbkBytes.length + 8] = (byte) 0xF0;
            result[gbkBytes.length + 9] = 0x0A; // newline

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the 3-byte ESC ! command. A flag parameter sets its bit only when it is exactly 1, so
     * 2 or -1 leaves that bit clear. The five bits do not overlap, so adding them gives the same
     * result as OR-ing them. Example: (1, 1, 0, 0, 0) gives 0x01 + 0x08 = 0x09, the value
     * buildReport uses throughout. All five set gives 0xB9, because (byte) 0x80 adds -128 and the
     * compound assignment narrows the result back to a byte.
     */
    public static byte[] buildFontMode(int fontSize, int bold, int doubleHeight, int doubleWidth, int underline) {
        byte[] fontData = new byte[3];
        fontData[0] = 0x1B;
        fontData[1] = 0x21;
        byte fontMode = 0;
        if (fontSize == 1) {
            fontMode += ((byte) 0x01);
        }
        if (bold == 1) {
            fontMode += ((byte) 0x08);
        }
        if (doubleHeight == 1) {
            fontMode += ((byte) 0x10);
        }
        if (doubleWidth == 1) {
            fontMode += ((byte) 0x20);
        }
        if (underline == 1) {
            fontMode += ((byte) 0x80);
        }
        fontData[2] = fontMode;
        return fontData;
    }

    /**
     * Builds ESC SP n, the character spacing command. The (byte) cast keeps only the low 8 bits: 2
     * stays 2, 256 becomes 0 and 300 becomes 44. buildReport passes 0 for the title and 2 for the
     * body.
     */
    public static byte[] buildCharSpacing(int spacing) {
        byte[] data = new byte[3];
        data[0] = 0x1B;
        data[1] = 0x20;
        data[2] = (byte) spacing;
        return data;
    }

    /**
     * Builds ESC a n, the justification command; in ESC/POS 0 is left, 1 is centered and 2 is
     * right. The value is narrowed to a byte as in buildCharSpacing. buildReport centers the title
     * and uses 0 for everything after it.
     */
    public static byte[] buildAlignment(int align) {
        byte[] data = new byte[3];
        data[0] = 0x1B;
        data[1] = 0x61;
        data[2] = (byte) align;
        return data;
    }

    /**
     * Appends the whole report to MainActivity.printBuffer and returns the records it covered.
     * Nothing here clears printBuffer, so what it already held stays ahead of this report. Command
     * arrays go before the text they style because the printer applies a mode to the bytes that
     * follow. The local branch (certMode 0) returns newPeaks for a non-calibrated report whose
     * printType is not 0, and AppState.peaks otherwise. The remote branch always returns
     * AppState.peaks. No MainActivity or AppState field is reassigned here.
     */
    public static List<PeakData> buildReport(Context context) {
        // These title settings are spacing 0, centered alignment, GS ! 0 for normal width and
        // height, and font bits 0x09. The body below sends new spacing, alignment and font
        // commands but no new size command, so the normal size set here lasts for the whole
        // report.
        MainActivity.printBuffer.add(buildCharSpacing(0));
        MainActivity.printBuffer.add(buildAlignment(1));
        MainActivity.printBuffer.add(buildCharSize(0, 0));

        MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));

        // A calibrated state prints the English title, and both categoryA branches use the same
        // text. Otherwise averageValue > -1 selects the smoke title and any lower value the
        // engine-speed title. The same averageValue > -1 test gates the instrument lines, the
        // certificate, the mode line and the value format below.
        if (AppState.calibrated) {
            if (AppState.categoryA) {
                MainActivity.printBuffer.add(encodeLine("Diesel vehicle emission smoke Test"));
            } else {
                MainActivity.printBuffer.add(encodeLine("Diesel vehicle emission smoke Test"));
            }
        } else {
            if (MainActivity.averageValue > -1) {
                // Vehicle types 7 and 8 get the non-road machinery title, and every other type
                // gets the diesel vehicle title.
                if (MainActivity.vehicleType == 7 || MainActivity.vehicleType == 8) {
                    MainActivity.printBuffer.add(encodeLine("非道路柴油移动机械烟度测量"));
                } else {
                    MainActivity.printBuffer.add(encodeLine("柴油车排放烟度测量"));
                }

            } else {
                MainActivity.printBuffer.add(encodeLine("发动机转速测量"));
            }
        }


        // The body uses spacing 2, left alignment (0) and the same 0x09 font bits as the title.
        // The body font does not switch to 0x01 until after the timestamp.
        MainActivity.printBuffer.add(buildCharSpacing(2));
        MainActivity.printBuffer.add(buildAlignment(0));
        MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));
        // The model text depends on calibration, but the serial always comes from
        // AppState.meterSerial. When averageValue is -1 or below, the engine-speed instrument
        // model is printed, with AppState.rpmMeterName as its number.
        if (MainActivity.averageValue > -1) {
            if (AppState.calibrated) {
                MainActivity.printBuffer.add(encodeLine("Instr :Auto600 "));
                MainActivity.printBuffer.add(encodeLine("Instr SN :" + AppState.meterSerial));
            } else {
                MainActivity.printBuffer.add(encodeLine("仪器型号：Auto650 "));
                MainActivity.printBuffer.add(encodeLine("仪器编号：" + AppState.meterSerial));
            }

        } else {
            MainActivity.printBuffer.add(encodeLine("仪器型号：CTRPM19 "));
            MainActivity.printBuffer.add(encodeLine("仪器编号：" + AppState.rpmMeterName));
        }

        // All certificate lines share one try. The first failing lookup ends the block, lines
        // already added stay in printBuffer, and the report carries on. In the JSON branch
        // getString throws for a missing key, and a "zhengshu" value that is not a JSON object fails
        // to parse, so either case drops that line and every certificate line after it.
        try {
            // Reports whose averageValue is -1 or below print no certificate lines at all.
            if (MainActivity.averageValue > -1) {
                if (MainActivity.certMode == 0) {
                    // certMode 0 reads the certificate from AppState.certificates, keyed by
                    // AppState.meterSerial, the same value printed as the serial just above. Any
                    // other certMode reads a JSON string from reportData.
                    if (AppState.certificates.get(AppState.meterSerial) != null) {

                        // Each field comes from a new
                        // AppState.certificates.get(AppState.meterSerial) lookup. The null check
                        // above covers only that outer lookup, not the inner field reads. Each
                        // date line joins the year, month and day fields with the Chinese units
                        // for year, month and day.
                        MainActivity.printBuffer.add(encodeLine("检定证书：" + AppState.certificates.get(AppState.meterSerial).get("zhengshubianhao")));
                        MainActivity.printBuffer.add(encodeLine("检定时间：" + AppState.certificates.get(AppState.meterSerial).get("nian") + "年" + AppState.certificates.get(AppState.meterSerial).get("yue") + "月" + AppState.certificates.get(AppState.meterSerial).get("ri") + "日"));
                        MainActivity.printBuffer.add(encodeLine("有效期至：" + AppState.certificates.get(AppState.meterSerial).get("nian2") + "年" + AppState.certificates.get(AppState.meterSerial).get("yue2") + "月" + AppState.certificates.get(AppState.meterSerial).get("ri2") + "日"));

                    }

                } else {
                    JSONObject json = null;
                    // The remote certificate is parsed again from the "zhengshu" extra. Its keys
                    // match those of the local map, so both sources print the same three lines in
                    // the same order.
                    if (MainActivity.reportData.getExtras().get("zhengshu") != null) {
                        json = new JSONObject(MainActivity.reportData.getExtras().get("zhengshu"));
                        MainActivity.printBuffer.add(encodeLine("检定证书：" + json.getString("zhengshubianhao")));
                        MainActivity.printBuffer.add(encodeLine("检定时间：" + json.getString("nian") + "年" + json.getString("yue") + "月" + json.getString("ri") + "日"));
                        MainActivity.printBuffer.add(encodeLine("有效期至：" + json.getString("nian2") + "年" + json.getString("yue2") + "月" + json.getString("ri2") + "日"));
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // certMode controls more than the certificate source. With 0, the rest of the report is
        // built from MainActivity and AppState fields and verdicts are computed here. Any other
        // value takes the remote branch, which uses reportData.
        if (MainActivity.certMode == 0) {//本地的
            // A calibrated report takes its name label from a string resource chosen by categoryA
            // and follows it with ":" and plateNumber.
            if (AppState.calibrated) {
                if (AppState.categoryA) {
                    MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jixieleixing) + ":" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine(context.getString(R.string.chepaihao) + ":" + MainActivity.plateNumber));
                }
            } else {
                // Label rule: machineMode 2 switches types 0, 4 and 5 to the machine-name label.
                // Types 7 and 8 always get the machine-type label, and types 3, 6 and 9 to 12
                // always get the plate label. Types 1, 2 and every unlisted value fall through to
                // the machine-name label. plateNumber is the printed value in every case.
                if (MainActivity.vehicleType == 0) {
                    if (MainActivity.machineMode == 2) {
                        MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                    }
                } else if (MainActivity.vehicleType == 3) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 4) {
                    if (MainActivity.machineMode == 2) {
                        MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                    }
                } else if (MainActivity.vehicleType == 5) {
                    if (MainActivity.machineMode == 2) {
                        MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                    }
                } else if (MainActivity.vehicleType == 6) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 7) {
                    MainActivity.printBuffer.add(encodeLine("机械类型：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 8) {
                    MainActivity.printBuffer.add(encodeLine("机械类型：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 9) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 10) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 11) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else if (MainActivity.vehicleType == 12) {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                }
                // Model line: types 9 to 12 print none, and types 3 to 8 have their own tables.
                // All other types reach the final branch. There, machineMode 0 or 1 prints a line
                // only for types 0, 1 and 2, and any other machineMode prints 非道路机械 for every
                // type. Example: type 13 with machineMode 1 prints nothing, and with machineMode 2
                // it prints 非道路机械.
                if (MainActivity.vehicleType == 3) {
                    // Type 3: machineMode 0 picks light and any other value picks heavy.
                    // vehicleClass 0 picks truck and any other value picks bus. The same two
                    // values choose the type 3 limit in the verdict and in the standards block.
                    if (MainActivity.machineMode == 0) {
                        if (MainActivity.vehicleClass == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：轻型货车"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：轻型客车"));
                        }
                    } else {
                        if (MainActivity.vehicleClass == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：重型货车"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：重型客车"));
                        }
                    }
                } else if (MainActivity.vehicleType == 4) {
                    // Types 4 and 5 use identical tables. vehicleClass 0 is truck, 1 is bus and
                    // any other value is machinery. For trucks and buses, machineMode 0 prints
                    // naturally aspirated and any other value prints turbocharged.
                    if (MainActivity.vehicleClass == 0) {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：货车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：货车涡轮增压"));
                        }
                    } else if (MainActivity.vehicleClass == 1) {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：客车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：客车涡轮增压"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：机械"));
                    }
                } else if (MainActivity.vehicleType == 5) {
                    if (MainActivity.vehicleClass == 0) {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：货车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：货车涡轮增压"));
                        }
                    } else if (MainActivity.vehicleClass == 1) {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：客车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：客车涡轮增压"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：机械"));
                    }
                } else if (MainActivity.vehicleType == 6) {
                    // Type 6: machineMode 0 prints light diesel and any other value prints heavy
                    // diesel.
                    if (MainActivity.machineMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("车型：轻型柴油车"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：重型柴油车"));
                    }
                } else if (MainActivity.vehicleType == 7) {
                    // Type 7: vehicleClass 0 is class Ⅰ and any other value is class Ⅱ.
                    // machineMode 0, 1 or anything else picks the power band. The top band reads
                    // 37≤Pmax≤560 for class Ⅰ but Pmax≥37 for class Ⅱ. The same two values pick
                    // the limit in the verdict and standards block.
                    if (MainActivity.vehicleClass == 0) {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：Pmax<19"));
                        } else if (MainActivity.machineMode == 1) {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：19≤Pmax<37"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：37≤Pmax≤560"));
                        }

                    } else {
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：Pmax<19"));
                        } else if (MainActivity.machineMode == 1) {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：19≤Pmax<37"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：Pmax≥37"));
                        }

                    }
                } else if (MainActivity.vehicleType == 8) {
                    // Type 8 is always class Ⅲ. machineMode 0 picks the lower power band and any
                    // other value the higher one.
                    if (MainActivity.machineMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("Ⅲ类：Pmax<37"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("Ⅲ类：Pmax≥37"));
                    }
                } else if (MainActivity.vehicleType != 9 && MainActivity.vehicleType != 10 && MainActivity.vehicleType != 11 && MainActivity.vehicleType != 12) {
                    if (MainActivity.machineMode == 0) {
                        if (MainActivity.vehicleType == 0) {
                            if (MainActivity.vehicleClass == 0) {
                                MainActivity.printBuffer.add(encodeLine("车型：轻型货车"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("车型：轻型客车"));
                            }
                        } else if (MainActivity.vehicleType == 1) {
                            MainActivity.printBuffer.add(encodeLine("类型：非A"));
                        } else if (MainActivity.vehicleType == 2) {
                            MainActivity.printBuffer.add(encodeLine("类型：非道路"));
                        }

                    } else if (MainActivity.machineMode == 1) {
                        if (MainActivity.vehicleType == 0) {
                            if (MainActivity.vehicleClass == 0) {
                                MainActivity.printBuffer.add(encodeLine("车型：重型货车"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("车型：重型客车"));
                            }
                        } else if (MainActivity.vehicleType == 1) {
                            MainActivity.printBuffer.add(encodeLine("类型：非B"));
                        } else if (MainActivity.vehicleType == 2) {
                            MainActivity.printBuffer.add(encodeLine("类型：非道路"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("非道路机械"));
                    }
                }

            }

            // categoryA picks the category line here, the same flag that chose the name-label
            // resource above.
            if (AppState.calibrated) {
                // A calibrated report labels its mode from measureMode: 0 is Average and any other
                // value is Peak. The mode line is printed even when averageValue is -1 or below.
                if (MainActivity.measureMode == 0) {
                    MainActivity.printBuffer.add(encodeLine("Mode:Average"));
                } else {
                    MainActivity.printBuffer.add(encodeLine("Mode:Peak"));
                }
                if (AppState.categoryA) {
                    MainActivity.printBuffer.add(encodeLine("Categoy:A"));
                } else {
                    MainActivity.printBuffer.add(encodeLine("Categoy:B"));
                }
            } else if (MainActivity.averageValue > -1) {
                // Non-calibrated mode lines appear only for types 1, 2, 7 and 8. Type 1 uses
                // measureMode and then machineMode: measureMode 1 with machineMode 0 prints the
                // acceleration mode. Type 2 always prints the loading mode, whatever the mode
                // fields hold.
                if (MainActivity.vehicleType == 1) {
                    if (MainActivity.measureMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：启动"));
                    } else if (MainActivity.machineMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：加速"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("模式：加载"));
                    }
                } else if (MainActivity.vehicleType == 2) {
                    MainActivity.printBuffer.add(encodeLine("模式：加载"));
                } else if (MainActivity.vehicleType == 7) {
                    if (MainActivity.measureMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加速"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加载"));
                    }
                } else if (MainActivity.vehicleType == 8) {
                    if (MainActivity.measureMode == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加速"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加载"));
                    }
                }
            }

            // Left alignment is sent again before the timestamp and the record lines.
            MainActivity.printBuffer.add(buildAlignment(0));
            SimpleDateFormat sdf;
            // Calibrated reports format the date as yyyy-MM-dd, two spaces, then HH:mm. Others use
            // Chinese units for year, month, day, hour and minute. No zone or locale is set, so
            // both use the device defaults.
            if (AppState.calibrated) {
                sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            } else {
                sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
            }
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            // "0.00" always shows two decimals. DecimalFormat rounds HALF_EVEN by default, so
            // 0.125 prints as 0.12 and 0.375 prints as 0.38. The decimal separator follows the
            // default locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            boolean hasRecords = false;
            // The header time is the first record's time when records exist, otherwise
            // MainActivity.startTime. hasRecords stays false for an empty AppState.peaks, which skips
            // every value, summary and verdict line below.
            if (AppState.peaks.size() > 0) {
                hasRecords = true;
                // getPeakTime() is passed to Date(long), so it is read as milliseconds since the
                // epoch. Only record 0 sets the header time.
                MainActivity.printBuffer.add(encodeLine(sdf.format(new Date(AppState.peaks.get(0).getPeakTime()))));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
            } else {
                MainActivity.printBuffer.add(encodeLine(sdf.format(new Date(MainActivity.startTime))));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (AppState.calibrated) {
                    // In both switches, -1 prints the not-detected text and 0 to 5 print a
                    // threshold that ends in m-1, so those lines go through encodeLineWithTrailer.
                    // Any other detectResult prints no line. A calibrated report gets no verdict
                    // here.
                    switch (MainActivity.detectResult) {
                        case -1:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuweijianchu)));
                            break;
                        case 0:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.05m-1"));
                            break;
                        case 1:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.1m-1"));
                            break;
                        case 2:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.2m-1"));
                            break;
                        case 3:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.3m-1"));
                            break;
                        case 4:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.5m-1"));
                            break;
                        case 5:
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + "0.8m-1"));
                            break;
                    }
                } else {
                    switch (MainActivity.detectResult) {
                        case -1:
                            MainActivity.printBuffer.add(encodeLine("未检出"));
                            break;
                        case 0:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.05m-1"));
                            break;
                        case 1:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.1m-1"));
                            break;
                        case 2:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.2m-1"));
                            break;
                        case 3:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.3m-1"));
                            break;
                        case 4:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.5m-1"));
                            break;
                        case 5:
                            MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值0.8m-1"));
                            break;
                    }
                    // This pass verdict is printed for every non-calibrated report with no
                    // records, including one whose detectResult the switch does not list.
                    MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                }
            }

            // newPeaks stays empty unless the non-calibrated selection branch fills it. It is
            // returned only for non-calibrated reports whose printType is not 0.
            List<PeakData> newPeaks = new ArrayList<>();
            if (hasRecords) {
                // printType 0 lists every record in AppState.peaks with no selection. m-1 values
                // get two decimals from decimalFormat, while percent values are concatenated
                // unformatted. An engine-speed line follows a record only when its engine speed is above
                // 10 and AppState.printEngineSpeed is set. With averageValue at -1 or below, each line
                // shows the engine speed in r/min instead.
                if (AppState.printType == 0) {
                    for (int i = 0; i < AppState.peaks.size(); i++) {
                        PeakData data = AppState.peaks.get(i);
                        if (MainActivity.averageValue > -1) {
                            if (MainActivity.unitSelect == 1) {
                                if (AppState.calibrated) {
                                    // Calibrated record lines put "." after the index and two
                                    // spaces before the value. Non-calibrated lines use "、" and
                                    // four spaces. Numbering starts at 1.
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + decimalFormat.format(data.getPeak()) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + decimalFormat.format(data.getPeak()) + "m-1"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }

                            } else {
                                if (AppState.calibrated) {
                                    // A percent value is printed in its own string form with no
                                    // two-decimal padding, so 12.5 prints as "12.5%" while an m-1
                                    // value of 0.5 prints as "0.50m-1".
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getPeak() + "%"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + data.getPeak() + "%"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }
                            }
                        } else {
                            // When averageValue is -1 or below, the line shows only the record's
                            // engine speed, three spaces after the time, and printEngineSpeed is
                            // not checked.
                            MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "   " + data.getEngineSpeed() + "r/min"));
                        }
                    }
                    // Bold (0x09) is switched back on for the summary lines.
                    MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));

                    // A calibrated report in printType 0 takes its summary from
                    // MainActivity.averageValue, adds its own footer and returns here, so no later
                    // footer is added. measureMode 0 labels the value as an average; any other
                    // value prints it under the last-three label.
                    if (AppState.calibrated) {
                        if (MainActivity.measureMode == 0) {
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("Average:    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("Average:    " + MainActivity.averageValue + "%"));
                            }
                        } else {
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                MainActivity.printBuffer.add(encodeLine(decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                MainActivity.printBuffer.add(encodeLine(MainActivity.averageValue + "%"));
                            }
                        }

                        // This calibrated footer switches to the plain 0x01 font and labels the
                        // inspection unit with a string resource. The early return skips the
                        // non-calibrated footer and its two closing blank lines, so this footer
                        // adds its own blank lines.
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        MainActivity.printBuffer.add(encodeLine("Signature of checker:"));
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jiancedanwei) + ":" + MainActivity.inspectUnit));
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(encodeLine("  "));
                        return AppState.peaks;
                    }

                    // In printType 0 the non-calibrated summary is always
                    // MainActivity.averageValue, and only the label changes: types 7 and 8 with a
                    // measureMode other than 0 get the maximum label. No verdict line is printed
                    // in this mode; verdicts come only from the selection branch.
                    if (MainActivity.averageValue > -1) {
                        if (MainActivity.vehicleType != 7 && MainActivity.vehicleType != 8) {
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + MainActivity.averageValue + "%"));
                            }
                        } else if (MainActivity.measureMode == 0) {
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + MainActivity.averageValue + "%"));
                            }
                        } else {
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("最大值：    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("最大值：    " + MainActivity.averageValue + "%"));
                            }
                        }
                    }
                } else {
                    // average and max start at 0 for each report. The calibrated branch lists
                    // every record, and the non-calibrated branch lists only the selection.
                    float average = 0;
                    float max = 0;

                    if (AppState.calibrated) {

                        // The calibrated listing ignores averageValue and printEngineSpeed. Every
                        // record gets a value line, and no engine-speed line is printed.
                        for (int i = 0; i < AppState.peaks.size(); i++) {
                            PeakData data = AppState.peaks.get(i);
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + decimalFormat.format(data.getPeak()) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getPeak() + "%"));
                            }
                        }
                        MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));
                        average = 0;
                        // measureMode 0 averages every record. With no records the sum stays 0 and
                        // the division is skipped. Otherwise the last three records are averaged,
                        // or all of them when there are fewer: [1, 2, 3, 4, 5] gives (3 + 4 + 5) /
                        // 3 = 4, and [1, 2] gives 1.5.
                        if (MainActivity.measureMode == 0) {
                            for (int i = 0; i < AppState.peaks.size(); i++) {
                                average += AppState.peaks.get(i).getPeak();
                            }
                            if (AppState.peaks.size() > 0) {
                                average = average / AppState.peaks.size();
                            }
                        } else {
                            for (int i = Math.max(AppState.peaks.size() - 3, 0); i < AppState.peaks.size(); i++) {
                                average += AppState.peaks.get(i).getPeak();
                            }
                            if (AppState.peaks.size() > 0) {
                                average = average / Math.min(AppState.peaks.size(), 3);
                            }
                        }
                        max = 0;
                        // Rounds to two decimals with Math.round, which rounds half up. Example:
                        // 4.006 gives 400.6, which rounds to 401 and becomes 4.01. The divisor is
                        // (float) 100 because Math.round(float) returns an int, and dividing that
                        // int by the integer 100 would drop the decimals.
                        average = Math.round(average * 100) / (float) 100;
                    } else {
                        // When not calibrated, only the records chosen by selectPeaks (at most
                        // three, in input order) are listed, averaged and scanned for the maximum.
                        // Example: values 1.2, 0.9 and 1.5 give an average of 1.2 and a max of
                        // 1.5. hasRecords guarantees AppState.peaks is not empty here, so newPeaks
                        // never holds the single null that selectPeaks adds for empty input.
                        selectPeaks(newPeaks, AppState.peaks);
                        for (int i = 0; i < newPeaks.size(); i++) {
                            PeakData data = newPeaks.get(i);
                            // When averageValue is -1 or below, the selected records print their
                            // engine speed with two spaces after the time, instead of the three
                            // used in printType 0.
                            if (MainActivity.averageValue > -1) {
                                if (MainActivity.unitSelect == 1) {
                                    if (AppState.calibrated) {
                                        MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + decimalFormat.format(data.getPeak()) + "m-1"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + decimalFormat.format(data.getPeak()) + "m-1"));
                                    }
                                    if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                        MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                    }

                                } else {
                                    if (AppState.calibrated) {
                                        MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getPeak() + "%"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + data.getPeak() + "%"));
                                    }

                                    if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                        MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                    }
                                }
                            } else {
                                MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getEngineSpeed() + "r/min"));
                            }
                        }
                        MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));

                        // max starts from 0, so a selection whose values are all 0 or below
                        // reports a maximum of 0. It is rounded like the average. Example: 1.506
                        // gives 150.6, which rounds to 151 and becomes 1.51.
                        max = 0;
                        for (int i = 0; i < newPeaks.size(); i++) {

                            average += newPeaks.get(i).getPeak();
                            if (max < newPeaks.get(i).getPeak()) {
                                max = newPeaks.get(i).getPeak();
                            }
                        }
                        max = Math.round(max * 100) / (float) 100;
                        if (newPeaks.size() > 0) {
                            average = average / newPeaks.size();
                        }
                        average = Math.round(average * 100) / (float) 100;
                    }
                    DecimalFormat summaryFormat = new DecimalFormat("0.00");
                    // When averageValue is -1 or below, no summary or verdict is printed.
                    // Otherwise the summary uses the average computed above, not
                    // MainActivity.averageValue as printType 0 does.
                    if (MainActivity.averageValue > -1) {
                        if (AppState.calibrated) {
                            if (MainActivity.measureMode == 0) {
                                if (MainActivity.unitSelect == 1) {
                                    // Both units go through summaryFormat here, so a percent
                                    // average also gets two decimals, unlike the raw percent value
                                    // in the calibrated printType 0 summary.
                                    MainActivity.printBuffer.add(encodeLine("Average:" + summaryFormat.format(average) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("Average:" + summaryFormat.format(average) + "%"));
                                }
                            } else {
                                if (MainActivity.unitSelect == 1) {
                                    MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                    MainActivity.printBuffer.add(encodeLine(summaryFormat.format(average) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                    MainActivity.printBuffer.add(encodeLine(summaryFormat.format(average) + "%"));
                                }
                            }

                            // This is the same calibrated footer as in printType 0, followed by an
                            // early return of AppState.peaks.
                            MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                            MainActivity.printBuffer.add(encodeLine("Signature of checker:"));
                            MainActivity.printBuffer.add(encodeLine("  "));
                            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jiancedanwei) + ":" + MainActivity.inspectUnit));
                            MainActivity.printBuffer.add(encodeLine("  "));
                            MainActivity.printBuffer.add(encodeLine("  "));
                            return AppState.peaks;
                        }

                        // For types 7 and 8, wherever the maximum is printed, average is
                        // overwritten with max, so the verdict below judges the maximum. With
                        // measureMode 0 and a printType other than 1 or 2 no summary line
                        // appears, but the verdict still uses the average.
                        if (MainActivity.vehicleType == 7 || MainActivity.vehicleType == 8) {
                            if (MainActivity.measureMode == 0) {
                                if (AppState.printType == 1) {
                                    if (MainActivity.unitSelect == 1) {
                                        MainActivity.printBuffer.add(encodeLine("平均值：    " + summaryFormat.format(average) + "m-1"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("平均值：    " + summaryFormat.format(average) + "%"));
                                    }
                                } else if (AppState.printType == 2) {
                                    if (MainActivity.unitSelect == 1) {
                                        MainActivity.printBuffer.add(encodeLine("最大值：    " + summaryFormat.format(max) + "m-1"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("最大值：    " + summaryFormat.format(max) + "%"));
                                    }
                                    average = max;
                                }
                            } else {
                                if (MainActivity.unitSelect == 1) {
                                    MainActivity.printBuffer.add(encodeLine("最大值：    " + summaryFormat.format(max) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("最大值：    " + summaryFormat.format(max) + "%"));
                                }
                                average = max;
                            }
                        } else {
                            // Every type other than 7 and 8 uses the average label with the
                            // selection's rounded average.
                            if (MainActivity.unitSelect == 1) {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + summaryFormat.format(average) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + summaryFormat.format(average) + "%"));
                            }
                        }


                        // Types 3 to 8 are judged only when unitSelect is 1, so their percent
                        // reports get no verdict. Their tests use strict greater-than, so a value
                        // equal to the limit passes. Example for type 3 with machineMode 0: an
                        // average of 0.80 passes and 0.81 fails. Each limit here also appears as
                        // printed text in the standards block, so changing one means changing the
                        // other.
                        if (MainActivity.vehicleType == 3) {
                            if (MainActivity.unitSelect == 1) {
                                if (MainActivity.machineMode == 0) {
                                    if (average > 0.8f) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                } else {
                                    // For heavy type 3, vehicleClass 0 uses limit 1.1 and 1 uses
                                    // limit 1. Any other vehicleClass prints no verdict.
                                    if (MainActivity.vehicleClass == 0) {
                                        if (average > 1.1f) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    } else if (MainActivity.vehicleClass == 1) {
                                        if (average > 1) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    }
                                }
                            }
                        } else if (MainActivity.vehicleType == 4) {
                            // Type 4 uses limit 2.5 for machineMode 0 and 3 for any other value.
                            // vehicleClass 2, which prints the machinery model line, gets no
                            // verdict.
                            if (MainActivity.unitSelect == 1) {
                                if (MainActivity.vehicleClass != 2) {
                                    if (MainActivity.machineMode == 0) {
                                        if (average > 2.5) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    } else {
                                        if (average > 3) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    }
                                }

                            }
                        } else if (MainActivity.vehicleType == 5) {
                            // Type 5 uses limit 1.2 in both machineMode branches.
                            if (MainActivity.unitSelect == 1) {
                                if (MainActivity.vehicleClass != 2) {
                                    if (MainActivity.machineMode == 0) {
                                        if (average > 1.2f) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    } else {
                                        if (average > 1.2f) {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                        } else {
                                            MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                        }
                                    }
                                }

                            }
                        } else if (MainActivity.vehicleType == 6) {
                            // The type 6 limit is read from AppState.limitValue at run time. The
                            // standards block further down prints the same field as the limit, so
                            // the printed limit and the judged one always match.
                            if (MainActivity.unitSelect == 1) {
                                if (average > AppState.limitValue) {
                                    MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                }
                            }
                        } else if (MainActivity.vehicleType == 7) {
                            // Type 7 limits are 3, 2 and 1.61 for class Ⅰ and 2, 1 and 0.8 for
                            // class Ⅱ, the same table the standards block prints. The count test
                            // reads AppState.peaks, not the selection, so four records with
                            // measureMode 0 give no verdict even though the summary printed.
                            // Example: vehicleClass 0, machineMode 1 and a maximum of 1.90 pass
                            // against limit 2.
                            if (MainActivity.unitSelect == 1) {
                                float limit = 0;
                                if (MainActivity.vehicleClass == 0) {
                                    if (MainActivity.machineMode == 0) {
                                        limit = 3;
                                    } else if (MainActivity.machineMode == 1) {
                                        limit = 2;
                                    } else {
                                        limit = 1.61f;
                                    }
                                } else {
                                    if (MainActivity.machineMode == 0) {
                                        limit = 2;
                                    } else if (MainActivity.machineMode == 1) {
                                        limit = 1;
                                    } else {
                                        limit = 0.8f;
                                    }
                                }
                                if (AppState.peaks.size() == 3 || MainActivity.measureMode == 1) {
                                    if (average > limit) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }
                            }
                        } else if (MainActivity.vehicleType == 8) {
                            // Type 8 uses limit 0.8 for machineMode 0 and 0.5 for any other value,
                            // behind the same count-or-mode test as type 7.
                            if (MainActivity.unitSelect == 1) {
                                float limit = 0;
                                if (MainActivity.machineMode == 0) {
                                    limit = 0.8f;
                                } else {
                                    limit = 0.5f;
                                }
                                if (AppState.peaks.size() == 3 || MainActivity.measureMode == 1) {
                                    if (average > limit) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }
                            }
                        } else if (MainActivity.vehicleType == 9) {
                            // Types 9 to 12 need exactly three records in AppState.peaks. They are
                            // judged in both units: unitSelect 0 is percent and any other value is
                            // m-1. These tests use greater-or-equal, so a value equal to the limit
                            // fails, unlike types 3 to 8. Example for type 9 in percent: 43.99
                            // passes and 44.00 fails.
                            if (AppState.peaks.size() == 3) {
                                if (MainActivity.unitSelect == 0) {

                                    if (average >= 44) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                } else {

                                    if (average >= 1.32) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }

                            }

                        } else if (MainActivity.vehicleType == 10) {
                            // Type 10 limits are 28.6 percent and 0.77 m-1. Type 11 below uses 40
                            // and 1.2, and type 12 uses 26 and 0.7.
                            if (AppState.peaks.size() == 3) {
                                if (MainActivity.unitSelect == 0) {

                                    if (average >= 28.6) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                } else {

                                    if (average >= 0.77f) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }

                            }

                        } else if (MainActivity.vehicleType == 11) {
                            if (AppState.peaks.size() == 3) {
                                if (MainActivity.unitSelect == 0) {

                                    if (average >= 40) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                } else {

                                    if (average >= 1.2) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }

                            }

                        } else if (MainActivity.vehicleType == 12) {
                            if (AppState.peaks.size() == 3) {
                                if (MainActivity.unitSelect == 0) {

                                    if (average >= 26) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                } else {

                                    if (average >= 0.7f) {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：不合格"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // Every non-calibrated local report reaches this footer, including printType 0 reports
            // and reports with no records. printUnit controls the unit line. With autoRetry set,
            // printOperator prints the real inspector and printRemark prints a non-empty
            // inspectorSign. Without autoRetry, only an empty inspector label can appear.
            if (!AppState.calibrated) {
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (AppState.printUnit) {
                    MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.inspectUnit));
                }
                if (AppState.autoRetry) {
                    if (AppState.printOperator) {
                        MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.inspector));
                    }
                    if (AppState.printRemark && MainActivity.inspectorSign.length() > 0) {
                        MainActivity.printBuffer.add(encodeLine(MainActivity.inspectorSign));
                    }
                } else {
                    if (AppState.printOperator) {
                        MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                    }
                }


                // The standards block appears for types 3 to 8 only when unitSelect is 1, and for
                // types 9 to 12 in either unit but only with exactly three records. Types 7 and 8
                // use the same count-or-mode test as their verdict. Every block that prints ends
                // with the signature label, and types 0, 1 and 2 get no block at all.
                if (MainActivity.vehicleType == 3 && MainActivity.unitSelect == 1) {

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    // averageValue gates only the standard text. The signature label below is
                    // printed either way.
                    if (MainActivity.averageValue > -1) {
                        MainActivity.printBuffer.add(encodeLine("北京地标《DB11/045-2014》"));
                        MainActivity.printBuffer.add(encodeLine("注册时间：2000年7月15日起"));
                        if (MainActivity.machineMode == 0) {
                            // The limit text follows the same machineMode and vehicleClass choice
                            // as the type 3 verdict. A vehicleClass other than 0 or 1 prints no
                            // limit line.
                            if (MainActivity.vehicleClass == 0) {
                                MainActivity.printBuffer.add(encodeLine("轻型货车限值：0.8m-1"));
                            } else if (MainActivity.vehicleClass == 1) {
                                MainActivity.printBuffer.add(encodeLine("轻型客车限值：0.8m-1"));
                            }
                        } else {
                            if (MainActivity.vehicleClass == 0) {
                                MainActivity.printBuffer.add(encodeLine("重型货车限值：1.1m-1"));
                            } else if (MainActivity.vehicleClass == 1) {
                                MainActivity.printBuffer.add(encodeLine("重型客车限值：1.0m-1"));
                            }
                        }

                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                } else if (MainActivity.vehicleType == 4 && MainActivity.unitSelect == 1) {
                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (MainActivity.averageValue > -1) {
                        // vehicleClass 2 prints no standard lines for type 4, but the signature
                        // label still follows.
                        if (MainActivity.vehicleClass != 2) {
                            MainActivity.printBuffer.add(encodeLine("国标《GB/3847-2005》"));
                            MainActivity.printBuffer.add(encodeLine("注册时间：2001年10月1日起"));
                            if (MainActivity.machineMode == 0) {
                                MainActivity.printBuffer.add(encodeLine("自然吸气限值：2.5m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("涡轮增压限值：3.0m-1"));
                            }
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                } else if (MainActivity.vehicleType == 5 && MainActivity.unitSelect == 1) {
                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    // Type 5 prints the same 1.2 limit for every machineMode. vehicleClass 2 skips
                    // the standard text.
                    if (MainActivity.averageValue > -1 && MainActivity.vehicleClass != 2) {
                        MainActivity.printBuffer.add(encodeLine("河北地标《DB13/1801-2013》"));
                        MainActivity.printBuffer.add(encodeLine("注册时间：2013年7月1日起"));
                        if (MainActivity.machineMode == 0) {
                            MainActivity.printBuffer.add(encodeLine("限值：1.2m-1"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("限值：1.2m-1"));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                } else if (MainActivity.vehicleType == 6 && MainActivity.unitSelect == 1) {
                    Log.i("TAG", "------------print1");
                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (MainActivity.averageValue > -1) {
                        MainActivity.printBuffer.add(encodeLine("国标《GB3847-2005》"));
                        MainActivity.printBuffer.add(encodeLine("注册时间：2005年7月1日起"));
                        if (MainActivity.machineMode == 0) {
                            // machineMode 0 prints the vehicle model and engine model, and any
                            // other value prints the engine model and maximum power. All three
                            // values come from AppState as stored.
                            MainActivity.printBuffer.add(encodeLine("车型型号：" + AppState.vehicleModel));
                            MainActivity.printBuffer.add(encodeLine("发动机型号：" + AppState.engineModel));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("发动机型号：" + AppState.engineModel));
                            MainActivity.printBuffer.add(encodeLine("最大功率：" + AppState.maxPower));
                        }
                        // The limit shown is AppState.limitValue, the value the type 6 verdict
                        // compared against.
                        MainActivity.printBuffer.add(encodeLine("限值：" + AppState.limitValue + "m-1"));
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                } else if (MainActivity.vehicleType == 7 && MainActivity.unitSelect == 1) {

                    // This uses the same gate as the type 7 verdict, so the standards block and
                    // the verdict appear together or not at all.
                    if (AppState.peaks.size() == 3 || MainActivity.measureMode == 1) {
                        Log.i("TAG", "------------print1");
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {
                            MainActivity.printBuffer.add(encodeLine("国标《GB/36886-2018》"));
                            // The registration line appears only when AppState.printRegisterDate is set.
                            // registerFlag 0 picks the before-or-after wording by vehicleClass;
                            // any other value prints the no-registration line.
                            if (AppState.printRegisterDate) {
                                if (MainActivity.registerFlag == 0) {
                                    if (MainActivity.vehicleClass == 0) {
                                        MainActivity.printBuffer.add(encodeLine("注册时间：2016年4月1日以前"));
                                    } else {
                                        MainActivity.printBuffer.add(encodeLine("注册时间：2016年4月1日及以后"));
                                    }
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("无注册时间"));
                                }
                            }
                        }
                        if (MainActivity.averageValue > -1) {
                            // limit is a float, so it prints in float form: 3 becomes "3.0m-1" and
                            // 1.61 becomes "1.61m-1". Either line ends in m-1 and goes through
                            // encodeLineWithTrailer.
                            float limit;
                            if (MainActivity.vehicleClass == 0) {

                                MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅰ类"));
                                if (MainActivity.machineMode == 0) {
                                    limit = 3;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<19"));
                                } else if (MainActivity.machineMode == 1) {
                                    limit = 2;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "19≤Pmax<37"));
                                } else {
                                    limit = 1.61f;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "37≤Pmax≤560"));
                                }
                            } else {
                                MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅱ类"));
                                if (MainActivity.machineMode == 0) {
                                    limit = 2;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<19"));
                                } else if (MainActivity.machineMode == 1) {
                                    limit = 1;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "19≤Pmax<37"));
                                } else {
                                    limit = 0.8f;
                                    MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax≥37"));
                                }
                            }
                            MainActivity.printBuffer.add(encodeLine("限值：" + limit + "m-1"));
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                } else if (MainActivity.vehicleType == 8 && MainActivity.unitSelect == 1) {
                    // Type 8 uses the same gate as its verdict. Its limit prints as "0.8m-1" or
                    // "0.5m-1".
                    if (AppState.peaks.size() == 3 || MainActivity.measureMode == 1) {
                        Log.i("TAG", "------------print1");
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {
                            MainActivity.printBuffer.add(encodeLine("国标《GB/36886-2018》"));
                            MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅲ类（低排区）"));
                            float limit;
                            if (MainActivity.machineMode == 0) {
                                limit = 0.8f;
                                MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<37"));
                            } else {
                                limit = 0.5f;
                                MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax≥37"));
                            }
                            MainActivity.printBuffer.add(encodeLine("限值：" + limit + "m-1"));
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                } else if (MainActivity.vehicleType == 9) {
                    // 44 is an int and prints as "44%", which is encoded as a plain line. 1.32f
                    // prints as "1.32m-1" and goes through the trailer path.
                    if (AppState.peaks.size() == 3) {
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {
                            MainActivity.printBuffer.add(encodeLine("国标《GB/3847-2018》"));
                            MainActivity.printBuffer.add(encodeLine("自由加速法监督抽测"));
                            if (MainActivity.unitSelect == 0) {

                                MainActivity.printBuffer.add(encodeLine("限值a：" + 44 + "%"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("限值a：" + 1.32f + "m-1"));
                            }
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                } else if (MainActivity.vehicleType == 10) {
                    // Types 10 to 12 print their limits as fixed strings. These are not tied to
                    // the verdict constants, so a changed limit must be edited in both places.
                    if (AppState.peaks.size() == 3) {
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {

                            MainActivity.printBuffer.add(encodeLine("国标《GB/3847-2018》"));
                            MainActivity.printBuffer.add(encodeLine("自由加速法监督抽测"));
                            if (MainActivity.unitSelect == 0) {

                                MainActivity.printBuffer.add(encodeLine("限值b：" + "28.6%"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("限值b：" + "0.77m-1"));
                            }
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                } else if (MainActivity.vehicleType == 11) {
                    if (AppState.peaks.size() == 3) {
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {

                            MainActivity.printBuffer.add(encodeLine("国标《GB/3847-2018》"));
                            if (MainActivity.unitSelect == 0) {

                                MainActivity.printBuffer.add(encodeLine("限值a：" + "40%"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("限值a：" + "1.2m-1"));
                            }
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                } else if (MainActivity.vehicleType == 12) {
                    if (AppState.peaks.size() == 3) {
                        MainActivity.printBuffer.add(encodeLine("  "));
                        MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                        if (MainActivity.averageValue > -1) {
                            MainActivity.printBuffer.add(encodeLine("国标《GB/3847-2018》"));
                            if (MainActivity.unitSelect == 0) {

                                MainActivity.printBuffer.add(encodeLine("限值b：" + "26%"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("限值b：" + "0.7m-1"));
                            }
                        }
                        MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                    }


                }

                // Two blank lines close the local report. printType 0 returns the full
                // AppState.peaks. Otherwise newPeaks is returned, which holds the listed selection
                // when records exist and is empty when there are none. For no records,
                // getFilteredRecords would instead give a list with a single null.
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(encodeLine("  "));
                if (AppState.printType == 0) {
                    return AppState.peaks;
                }
                if (AppState.calibrated) {
                    return AppState.peaks;
                }
                return newPeaks;
            }
            // Only calibrated reports reach this footer: those with no records, and those in a
            // printType other than 0 whose averageValue is -1 or below. Every other calibrated
            // case has already returned after its own footer.
            MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
            MainActivity.printBuffer.add(encodeLine("Signature of checker:"));
            MainActivity.printBuffer.add(encodeLine("  "));
            MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jiancedanwei) + ":" + MainActivity.inspectUnit));
            MainActivity.printBuffer.add(encodeLine("  "));
            MainActivity.printBuffer.add(encodeLine("  "));
        } else {//远程
            // In the remote branch, names, model, mode and limit text come from
            // MainActivity.reportData. The verdict is the text reportData.getResult()
            // supplies, not a comparison against limits. reportData.getMeanValue() > -1 plays the
            // part that averageValue > -1 plays locally. The branch ends with two blank lines and
            // returns AppState.peaks.
            if (AppState.calibrated) {
                // The calibrated remote label takes categoryA from reportData.isCategoryA()
                // instead of AppState.categoryA.
                if (MainActivity.reportData.isCategoryA()) {
                    MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jixieleixing) + ":" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine(context.getString(R.string.chepaihao) + ":" + MainActivity.plateNumber));
                }
            } else if (MainActivity.reportData.getTestMethod() == 0) {
                if (MainActivity.reportData.getCarType() == 2) {
                    MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                }
            } else if (MainActivity.reportData.getTestMethod() == 3) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 4) {
                if (MainActivity.machineMode == 2) {
                    MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                }
            } else if (MainActivity.reportData.getTestMethod() == 5) {
                if (MainActivity.machineMode == 2) {
                    MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
                } else {
                    MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
                }
            } else if (MainActivity.reportData.getTestMethod() == 6) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 7) {
                MainActivity.printBuffer.add(encodeLine("机械类型：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 8) {
                MainActivity.printBuffer.add(encodeLine("机械类型：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 9) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 10) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 11) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else if (MainActivity.reportData.getTestMethod() == 12) {
                MainActivity.printBuffer.add(encodeLine("车牌号：" + MainActivity.plateNumber));
            } else {
                MainActivity.printBuffer.add(encodeLine("机械名：" + MainActivity.plateNumber));
            }

            // Model lines mirror the local tables, with getCarType() in place of machineMode and
            // getCarClass() in place of vehicleClass. Example: testMethod 3 with carType 1 and
            // carClass 0 prints the heavy truck line.
            if (!AppState.calibrated) {
                if (MainActivity.reportData.getTestMethod() == 3) {
                    if (MainActivity.reportData.getCarType() == 0) {
                        if (MainActivity.reportData.getCarClass() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：轻型货车"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：轻型客车"));
                        }
                    } else {
                        if (MainActivity.reportData.getCarClass() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：重型货车"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：重型客车"));
                        }
                    }
                } else if (MainActivity.reportData.getTestMethod() == 4) {
                    if (MainActivity.reportData.getCarClass() == 0) {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：货车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：货车涡轮增压"));
                        }
                    } else if (MainActivity.reportData.getCarClass() == 1) {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：客车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：客车涡轮增压"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：机械"));
                    }
                } else if (MainActivity.reportData.getTestMethod() == 5) {
                    if (MainActivity.reportData.getCarClass() == 0) {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：货车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：货车涡轮增压"));
                        }
                    } else if (MainActivity.reportData.getCarClass() == 1) {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("车型：客车自然吸气"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("车型：客车涡轮增压"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：机械"));
                    }
                } else if (MainActivity.reportData.getTestMethod() == 6) {
                    if (MainActivity.reportData.getCarType() == 0) {
                        MainActivity.printBuffer.add(encodeLine("车型：轻型柴油车"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("车型：重型柴油车"));
                    }
                } else if (MainActivity.reportData.getTestMethod() == 7) {
                    if (MainActivity.reportData.getCarClass() == 0) {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：Pmax<19"));
                        } else if (MainActivity.reportData.getCarType() == 1) {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：19≤Pmax<37"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("Ⅰ类：37≤Pmax≤560"));
                        }

                    } else {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：Pmax<19"));
                        } else if (MainActivity.reportData.getCarType() == 1) {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：19≤Pmax<37"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("Ⅱ类：Pmax≥37"));
                        }

                    }
                } else if (MainActivity.reportData.getTestMethod() == 8) {
                    if (MainActivity.reportData.getCarType() == 0) {
                        MainActivity.printBuffer.add(encodeLine("Ⅲ类：Pmax<37"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("Ⅲ类：Pmax≥37"));
                    }
                } else if (MainActivity.reportData.getTestMethod() != 9 && MainActivity.reportData.getTestMethod() != 10 && MainActivity.reportData.getTestMethod() != 11 && MainActivity.reportData.getTestMethod() != 12) {
                    // In this final branch, carType 0 or 1 prints a line only for testMethods 0, 1
                    // and 2. Any other carType prints 非道路机械.
                    if (MainActivity.reportData.getCarType() == 0) {
                        if (MainActivity.reportData.getTestMethod() == 0) {
                            if (MainActivity.reportData.getCarClass() == 0) {
                                MainActivity.printBuffer.add(encodeLine("车型：轻型货车"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("车型：轻型客车"));
                            }
                        } else if (MainActivity.reportData.getTestMethod() == 1) {
                            MainActivity.printBuffer.add(encodeLine("类型：非A"));
                        } else if (MainActivity.reportData.getTestMethod() == 2) {
                            MainActivity.printBuffer.add(encodeLine("类型：非道路"));
                        }
                    } else if (MainActivity.reportData.getCarType() == 1) {
                        if (MainActivity.reportData.getTestMethod() == 0) {
                            if (MainActivity.reportData.getCarClass() == 0) {
                                MainActivity.printBuffer.add(encodeLine("车型：重型货车"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("车型：重型客车"));
                            }
                        } else if (MainActivity.reportData.getTestMethod() == 1) {
                            MainActivity.printBuffer.add(encodeLine("类型：非B"));
                        } else if (MainActivity.reportData.getTestMethod() == 2) {
                            MainActivity.printBuffer.add(encodeLine("类型：非道路"));
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine("非道路机械"));
                    }
                }
            }

            // Calibrated remote reports take mode from getTestMode() and category from
            // isCategoryA(), with the same labels as the local branch.
            if (AppState.calibrated) {
                if (MainActivity.reportData.getTestMode() == 0) {
                    MainActivity.printBuffer.add(encodeLine("Mode:Average"));
                } else {
                    MainActivity.printBuffer.add(encodeLine("Mode:Peak"));
                }
                if (MainActivity.reportData.isCategoryA()) {
                    MainActivity.printBuffer.add(encodeLine("Categoy:A"));
                } else {
                    MainActivity.printBuffer.add(encodeLine("Categoy:B"));
                }

            } else if (MainActivity.reportData.getMeanValue() > -1) {
                // For testMethod 1, getTestMode() 0 prints the start mode. Otherwise getCarType()
                // 0 prints acceleration and any other value prints loading. Methods other than 1,
                // 2, 7 and 8 print no mode line.
                if (MainActivity.reportData.getTestMethod() == 1) {
                    if (MainActivity.reportData.getTestMode() == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：启动"));
                    } else {
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("模式：加速"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("模式：加载"));
                        }
                    }
                } else if (MainActivity.reportData.getTestMethod() == 2) {
                    MainActivity.printBuffer.add(encodeLine("模式：加载"));
                } else if (MainActivity.reportData.getTestMethod() == 7) {
                    if (MainActivity.reportData.getTestMode() == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加速"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加载"));
                    }
                } else if (MainActivity.reportData.getTestMethod() == 8) {
                    if (MainActivity.reportData.getTestMode() == 0) {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加速"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("模式：自由加载"));
                    }
                } else if (MainActivity.reportData.getTestMethod() != 9 && MainActivity.reportData.getTestMethod() != 10 && MainActivity.reportData.getTestMethod() != 11) {
                    MainActivity.reportData.getTestMethod();
                }
            }

            // The date formats, time format and two-decimal format are the same as in the local
            // branch.
            MainActivity.printBuffer.add(buildAlignment(0));
            SimpleDateFormat sdf;
            if (AppState.calibrated) {
                sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
            } else {
                sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
            }
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            boolean hasRecords = false;
            // The header time is the first record's time, or reportData.getTime() read as epoch
            // milliseconds when there are no records.
            if (AppState.peaks.size() > 0) {
                MainActivity.printBuffer.add(encodeLine(sdf.format(new Date(AppState.peaks.get(0).getPeakTime()))));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                hasRecords = true;
            } else {
                MainActivity.printBuffer.add(encodeLine(sdf.format(new Date(MainActivity.reportData.getTime()))));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                // A mean value below 0.02 prints the not-detected text. Otherwise the raw mean
                // value is joined with "m-1", so the line takes the trailer path no matter what
                // getUnit() holds. Non-calibrated reports then always add the pass verdict.
                if (MainActivity.reportData.getMeanValue() < 0.02) {

                    if (AppState.calibrated) {
                        MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuweijianchu)));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("未检出"));
                    }
                } else {

                    if (AppState.calibrated) {
                        MainActivity.printBuffer.add(encodeLine(context.getString(R.string.shujuxiaoyushedingdeyuzhi) + MainActivity.reportData.getMeanValue() + "m-1"));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("数据小于设定的阈值" + MainActivity.reportData.getMeanValue() + "m-1"));
                    }
                }
                if (!AppState.calibrated) {
                    MainActivity.printBuffer.add(encodeLine("判定结果：合格"));
                }
            }

            if (hasRecords) {
                // The remote branch lists every record in AppState.peaks. printType and
                // selectPeaks play no part here. max is taken over all records, starting from 0,
                // even for engine-speed lines.
                float max = 0;
                for (int i = 0; i < AppState.peaks.size(); i++) {
                    PeakData data = AppState.peaks.get(i);
                    // The unit comes from whether reportData.getUnit() contains "m-1", and
                    // anything else prints as percent. If the mean value is -1 or below, the line
                    // shows engine speed and printEngineSpeed is ignored.
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        // Both resultType branches produce the same lines. The unit shown depends
                        // only on whether reportData.getUnit() contains "m-1".
                        if (MainActivity.reportData.getResultType() == 0) {
                            if (MainActivity.reportData.getUnit().contains("m-1")) {
                                if (AppState.calibrated) {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + decimalFormat.format(data.getPeak()) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + decimalFormat.format(data.getPeak()) + "m-1"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }
                            } else {
                                if (AppState.calibrated) {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getPeak() + "%"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + data.getPeak() + "%"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }
                            }
                        } else {
                            if (MainActivity.reportData.getUnit().contains("m-1")) {
                                if (AppState.calibrated) {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + decimalFormat.format(data.getPeak()) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + decimalFormat.format(data.getPeak()) + "m-1"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }
                            } else {
                                if (AppState.calibrated) {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "." + timeFormat.format(new Date(data.getPeakTime())) + "  " + data.getPeak() + "%"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + data.getPeak() + "%"));
                                }
                                if (data.getEngineSpeed() > 10 && AppState.printEngineSpeed) {
                                    MainActivity.printBuffer.add(encodeLine("发动机转速：" + data.getEngineSpeed() + "r/min"));
                                }
                            }
                        }
                    } else {
                        MainActivity.printBuffer.add(encodeLine((i + 1) + "、" + timeFormat.format(new Date(data.getPeakTime())) + "    " + data.getEngineSpeed() + "r/min"));
                    }
                    if (max < data.getPeak()) {
                        max = data.getPeak();
                    }
                }
                MainActivity.printBuffer.add(buildFontMode(1, 1, 0, 0, 0));

                // Here averages come from MainActivity.averageValue and maxima from the loop
                // above. With resultType 0 the average label is always used. Otherwise getTestMode 0
                // picks average or maximum by getValueType 1 or 2, printing nothing for other
                // display modes, and any other mode prints the maximum.
                if (MainActivity.reportData.getMeanValue() > -1) {
                    // The calibrated label is chosen by MainActivity.measureMode, not
                    // getTestMode(), and the value is MainActivity.averageValue. Both units use
                    // two decimals, unlike local calibrated percent lines.
                    if (AppState.calibrated) {
                        if (MainActivity.measureMode == 0) {
                            if (MainActivity.reportData.getUnit().contains("m-1")) {
                                MainActivity.printBuffer.add(encodeLine("Average:    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("Average:    " + decimalFormat.format(MainActivity.averageValue) + "%"));
                            }
                        } else {
                            if (MainActivity.reportData.getUnit().contains("m-1")) {
                                MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                MainActivity.printBuffer.add(encodeLine(decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("The Last 3 AVG:"));
                                MainActivity.printBuffer.add(encodeLine(decimalFormat.format(MainActivity.averageValue) + "%"));
                            }
                        }
                    } else {
                        if (MainActivity.reportData.getResultType() == 0) {
                            if (MainActivity.reportData.getUnit().contains("m-1")) {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "%"));
                            }
                        } else if (MainActivity.reportData.getTestMode() == 0) {
                            if (MainActivity.reportData.getValueType() == 1) {
                                if (MainActivity.reportData.getUnit().contains("m-1")) {
                                    MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("平均值：    " + decimalFormat.format(MainActivity.averageValue) + "%"));
                                }
                            } else if (MainActivity.reportData.getValueType() == 2) {
                                if (MainActivity.reportData.getUnit().contains("m-1")) {
                                    MainActivity.printBuffer.add(encodeLine("最大值：    " + decimalFormat.format(max) + "m-1"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("最大值：    " + decimalFormat.format(max) + "%"));
                                }
                            }
                        } else if (MainActivity.reportData.getUnit().contains("m-1")) {
                            MainActivity.printBuffer.add(encodeLine("最大值：    " + decimalFormat.format(max) + "m-1"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("最大值：    " + decimalFormat.format(max) + "%"));
                        }
                    }
                }
            }

            // The calibrated remote footer has no verdict and no colon after the signature label,
            // and it takes the unit from reportData.getDetectionUnit(). The two blank lines at the
            // end of the branch follow it.
            if (AppState.calibrated) {
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                MainActivity.printBuffer.add(encodeLine("Signature of checker"));
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(encodeLine(context.getString(R.string.jiancedanwei) + ":" + MainActivity.reportData.getDetectionUnit()));
            } else if (MainActivity.reportData.getTestMethod() == 3 && MainActivity.reportData.getUnit().contains("m-1")) {
                if (MainActivity.reportData.getMeanValue() > -1 && AppState.peaks.size() > 0) {
                    if (MainActivity.reportData.getResult().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                }
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (MainActivity.reportData.getMeanValue() > -1) {
                    MainActivity.printBuffer.add(encodeLine("北京地标《DB11/045-2014》"));
                    MainActivity.printBuffer.add(encodeLine("注册时间：2000年7月15日起"));
                    // As in the local type 3 block, getCarType() 0 picks the light limits and any
                    // other value picks the heavy ones. getCarClass() picks truck or bus, and any
                    // other class prints no limit.
                    if (MainActivity.reportData.getCarType() == 0) {
                        if (MainActivity.reportData.getCarClass() == 0) {
                            MainActivity.printBuffer.add(encodeLine("轻型货车限值：0.8m-1"));

                        } else if (MainActivity.reportData.getCarClass() == 1) {
                            MainActivity.printBuffer.add(encodeLine("轻型客车限值：0.8m-1"));
                        }
                    } else {
                        if (MainActivity.reportData.getCarClass() == 0) {
                            MainActivity.printBuffer.add(encodeLine("重型货车限值：1.1m-1"));
                        } else if (MainActivity.reportData.getCarClass() == 1) {
                            MainActivity.printBuffer.add(encodeLine("重型客车限值：1.0m-1"));
                        }
                    }
                }
                MainActivity.printBuffer.add(encodeLine("被检查人签名："));
            } else if (MainActivity.reportData.getTestMethod() == 4 && MainActivity.reportData.getUnit().contains("m-1")) {
                if (MainActivity.reportData.getMeanValue() > -1 && AppState.peaks.size() > 0) {
                    if (MainActivity.reportData.getResult().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                }
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (MainActivity.reportData.getMeanValue() > -1) {
                    // The remark prints only when it is longer than one character, so "A" is
                    // skipped. The registration and limit extras are printed as they are when
                    // present, converted to String by the "" + prefix. An extra ending in m-1 goes
                    // through the trailer path.
                    if (MainActivity.reportData.getRemark().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                    if (MainActivity.reportData.getExtras().get("zhuceshijian") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("zhuceshijian")));
                    }
                    if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                    }
                }
                MainActivity.printBuffer.add(encodeLine("被检查人签名："));
            } else if (MainActivity.reportData.getTestMethod() == 5 && MainActivity.reportData.getUnit().contains("m-1")) {
                if (MainActivity.reportData.getMeanValue() > -1 && AppState.peaks.size() > 0) {
                    if (MainActivity.reportData.getResult().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                }
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (MainActivity.reportData.getMeanValue() > -1) {
                    if (MainActivity.reportData.getRemark().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                    if (MainActivity.reportData.getExtras().get("zhuceshijian") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("zhuceshijian")));
                    }
                    if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                    }
                }
                MainActivity.printBuffer.add(encodeLine("被检查人签名："));
            } else if (MainActivity.reportData.getTestMethod() == 6 && MainActivity.reportData.getUnit().contains("m-1")) {
                if (MainActivity.reportData.getMeanValue() > -1 && AppState.peaks.size() > 0) {
                    if (MainActivity.reportData.getResult().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                }
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (MainActivity.reportData.getMeanValue() > -1) {

                    if (MainActivity.reportData.getRemark().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                    if (MainActivity.reportData.getExtras().get("zhuceshijian") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("zhuceshijian")));
                    }
                    // getCarType() 0 prints the vehicle model and engine entries, and any other
                    // value prints the engine and maximum power entries. This matches the local
                    // choice by machineMode.
                    if (MainActivity.reportData.getCarType() == 0) {

                        if (MainActivity.reportData.getExtras().get("chexingxinghao") != null) {
                            MainActivity.printBuffer.add(encodeLine("车型型号：" + MainActivity.reportData.getExtras().get("chexingxinghao")));
                        }
                        if (MainActivity.reportData.getExtras().get("fadongjihao") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("fadongjihao")));
                        }
                    } else {
                        if (MainActivity.reportData.getExtras().get("fadongjihao") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("fadongjihao")));
                        }
                        if (MainActivity.reportData.getExtras().get("zuidagonglv") != null) {
                            MainActivity.printBuffer.add(encodeLine("最大功率：" + MainActivity.reportData.getExtras().get("zuidagonglv")));
                        }
                    }

                    if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                    }
                }
                MainActivity.printBuffer.add(encodeLine("被检查人签名："));
            } else if (MainActivity.reportData.getTestMethod() == 7 && MainActivity.reportData.getUnit().contains("m-1")) {

                // Types 7 and 8 count records in reportData.getPeaks(), not AppState.peaks, and
                // need exactly three or getTestMode 1.
                if (MainActivity.reportData.getPeaks().size() == 3 || MainActivity.reportData.getTestMode() == 1) {
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getResult().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                    }
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    // Types 7 to 10 and 12 follow the same printUnit, autoRetry, printOperator and
                    // printRemark rules as the local footer. The operator and label come from
                    // reportData.
                    if (AppState.printUnit) {
                        MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                    }
                    if (AppState.autoRetry) {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.reportData.getOperator()));
                        }
                        if (AppState.printRemark && MainActivity.reportData.getLabel().length() > 0) {
                            MainActivity.printBuffer.add(encodeLine(MainActivity.reportData.getLabel()));
                        }
                    } else {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                        }
                    }

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (MainActivity.reportData.getMeanValue() > -1) {

                        if (MainActivity.reportData.getRemark().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                        if (AppState.printRegisterDate) {
                            // The registration line mirrors the local one, with
                            // getNoRegisterDate() in place of registerFlag and getCarClass() in
                            // place of vehicleClass.
                            if (MainActivity.reportData.getNoRegisterDate() == 0) {
                                if (MainActivity.reportData.getCarClass() == 0) {
                                    MainActivity.printBuffer.add(encodeLine("注册日期：2016年4月1日以前"));
                                } else {
                                    MainActivity.printBuffer.add(encodeLine("注册日期：2016年4月1日及以后"));
                                }
                            } else {
                                MainActivity.printBuffer.add(encodeLine("无注册日期"));
                            }
                        }
                        // Class and power band come from getCarClass() and getCarType(), but the
                        // limit comes only from the xianzhi extra. Nothing here recomputes a
                        // limit.
                        if (MainActivity.reportData.getCarClass() == 0) {
                            MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅰ类"));
                            if (MainActivity.reportData.getCarType() == 0) {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<19"));
                            } else if (MainActivity.reportData.getCarType() == 1) {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "19≤Pmax<37"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "37≤Pmax≤560"));
                            }
                        } else {
                            MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅱ类"));
                            if (MainActivity.reportData.getCarType() == 0) {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<19"));
                            } else if (MainActivity.reportData.getCarType() == 1) {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "19≤Pmax<37"));
                            } else {
                                MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax≥37"));
                            }

                        }


                        if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                }


            } else if (MainActivity.reportData.getTestMethod() == 8 && MainActivity.reportData.getUnit().contains("m-1")) {
                if (MainActivity.reportData.getPeaks().size() == 3 || MainActivity.reportData.getTestMode() == 1) {
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getResult().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                    }
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (AppState.printUnit) {
                        MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                    }
                    if (AppState.autoRetry) {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.reportData.getOperator()));
                        }
                        if (AppState.printRemark && MainActivity.reportData.getLabel().length() > 0) {
                            MainActivity.printBuffer.add(encodeLine(MainActivity.reportData.getLabel()));
                        }
                    } else {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                        }
                    }

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));

                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getRemark().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                        MainActivity.printBuffer.add(encodeLine("类别： " + "Ⅲ类（低排区）"));
                        if (MainActivity.reportData.getCarType() == 0) {
                            MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax<37"));
                        } else {
                            MainActivity.printBuffer.add(encodeLine("功率：" + "Pmax≥37"));
                        }

                        if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                }


            } else if (MainActivity.reportData.getTestMethod() == 9) {
                // Types 9 and 10 need exactly three records in reportData.getPeaks() and accept
                // any unit. They print the registration extra and the limit extra.
                if (MainActivity.reportData.getPeaks().size() == 3) {
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getResult().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                    }
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (AppState.printUnit) {
                        MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                    }
                    if (AppState.autoRetry) {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.reportData.getOperator()));
                        }
                        if (AppState.printRemark && MainActivity.reportData.getLabel().length() > 0) {
                            MainActivity.printBuffer.add(encodeLine(MainActivity.reportData.getLabel()));
                        }
                    } else {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                        }
                    }

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));

                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getRemark().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                        if (MainActivity.reportData.getExtras().get("zhuceshijian") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("zhuceshijian")));
                        }
                        if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                }


            } else if (MainActivity.reportData.getTestMethod() == 10) {
                if (MainActivity.reportData.getPeaks().size() == 3) {
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getResult().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                    }
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    if (AppState.printUnit) {
                        MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                    }
                    if (AppState.autoRetry) {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.reportData.getOperator()));
                        }
                        if (AppState.printRemark && MainActivity.reportData.getLabel().length() > 0) {
                            MainActivity.printBuffer.add(encodeLine(MainActivity.reportData.getLabel()));
                        }
                    } else {
                        if (AppState.printOperator) {
                            MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                        }
                    }

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));

                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getRemark().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                        if (MainActivity.reportData.getExtras().get("zhuceshijian") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("zhuceshijian")));
                        }
                        if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                }


            } else if (MainActivity.reportData.getTestMethod() == 11) {
                if (MainActivity.reportData.getPeaks().size() == 3) {
                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getResult().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                    }
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                    // Type 11 prints the unit line when AppState.printUnit is set and an empty
                    // inspector label otherwise, with no autoRetry handling.
                    if (AppState.printUnit) {
                        MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                    } else {
                        MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                    }

                    MainActivity.printBuffer.add(encodeLine("  "));
                    MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));

                    if (MainActivity.reportData.getMeanValue() > -1) {
                        if (MainActivity.reportData.getRemark().length() > 1)
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                        if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                            MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                        }
                    }
                    MainActivity.printBuffer.add(encodeLine("被检查人签名："));
                }


            } else if (MainActivity.reportData.getTestMethod() == 12 && MainActivity.reportData.getPeaks().size() == 3) {
                if (MainActivity.reportData.getMeanValue() > -1) {
                    if (MainActivity.reportData.getResult().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("判定结果：" + MainActivity.reportData.getResult()));
                }
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));
                if (AppState.printUnit) {
                    MainActivity.printBuffer.add(encodeLine("检测单位：" + MainActivity.reportData.getDetectionUnit()));
                }

                if (AppState.autoRetry) {
                    if (AppState.printOperator) {
                        MainActivity.printBuffer.add(encodeLine("检测员：" + MainActivity.reportData.getOperator()));
                    }
                    if (AppState.printRemark && MainActivity.reportData.getLabel().length() > 0) {
                        MainActivity.printBuffer.add(encodeLine(MainActivity.reportData.getLabel()));
                    }
                } else {
                    if (AppState.printOperator) {
                        MainActivity.printBuffer.add(encodeLine("检测员：" + ""));
                    }
                }

                MainActivity.printBuffer.add(encodeLine("  "));
                MainActivity.printBuffer.add(buildFontMode(1, 0, 0, 0, 0));

                if (MainActivity.reportData.getMeanValue() > -1) {
                    if (MainActivity.reportData.getRemark().length() > 1)
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getRemark()));
                    if (MainActivity.reportData.getExtras().get("xianzhi") != null) {
                        MainActivity.printBuffer.add(encodeLine("" + MainActivity.reportData.getExtras().get("xianzhi")));
                    }
                }
                MainActivity.printBuffer.add(encodeLine("被检查人签名："));
            }
            // Two blank lines close every remote report, calibrated or not.
            MainActivity.printBuffer.add(encodeLine("  "));
            MainActivity.printBuffer.add(encodeLine("  "));

        }
        // This is reached by every remote report and by calibrated local reports that fell through
        // to the shared footer.
        return AppState.peaks;
    }

    /**
     * 设置字体大小
     */
    public static byte[] buildCharSize(int widthSize, int heightSize) {
        // Builds GS ! n with the width multiplier in the high nibble and the height in the low
        // nibble. Each value counts only within 0 to 7, and anything else adds 0. Examples: (1, 1)
        // gives 0x11, (7, 0) gives 0x70 and (8, 2) gives 0x02. buildReport calls it only with (0,
        // 0).
        byte[] data = new byte[3];
        data[0] = 0x1D;
        data[1] = 0x21;
        byte size = 0;
        if (widthSize >= 0 && widthSize <= 7) {
            size += widthSize << 4;
        }
        if (heightSize >= 0 && heightSize <= 7) {
            size += heightSize;
        }
        data[2] = size;
        return data;
    }
}
