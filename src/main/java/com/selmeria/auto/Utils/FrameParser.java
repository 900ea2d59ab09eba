/*
 * Parses one fixed-width text frame from the meter and updates measurement state kept in static
 * fields of BacCalculator, CalibrationUtils, AppState and MainActivity. It reports results to the
 * UI through handler messages. The status field picks how the reading is taken and may start or
 * stop a measurement. The reading is then calibrated, may go through peak-drop processing during
 * warm-up, and is appended as a MeasurementRecord. Each current trend sample is rebuilt into a
 * PeakData and sent as a 778 message. Finally the flag field drives MainActivity.meterState and
 * the status text shown.
 */
package com.selmeria.auto.Utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selmeria.auto.MainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FrameParser {
    /**
     * Static, so it persists across frames. It is set on the first "A" frame or when warm-up
     * processing reports a positive phase. It is cleared when a non-A frame arrives while
     * BacCalculator.window holds exactly 10 entries.
     */
    private static boolean isMeasuring = false;
    /**
     * Shared result buffer: it is cleared at the start of each call and is itself returned, so a
     * list held from an earlier call is emptied and refilled by the next one.
     */
    private static List<PeakData> list = new ArrayList<>();

    public static List<PeakData> parseFrame(Handler handler, String packet) {
        list.clear();
        // All fields are cut at fixed offsets before the try block, so a packet shorter than 31
        // characters throws StringIndexOutOfBoundsException to the caller. Characters 8, 12, 15,
        // 18, 23, 24 and 29 are not read.
        String valueText = packet.substring(0, 6);
        String status = packet.substring(6, 8);
        String time = packet.substring(9, 12);
        String flag = packet.substring(13, 15);
        String modeInfo = packet.substring(16, 18);
        String drift = packet.substring(19, 23);
        String voltage = packet.substring(25, 29);
        String lowlight = packet.substring(30, 31);
        float value = 0;
        try {
            // status is two characters, so a one-character code such as "A" only matches after
            // trim. The "k" and "%" codes both send message 11 with the same command text and
            // leave value at 0.
            if (status.trim().equals("k")) {
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.obj = "SHBUA";
                handler.sendMessage(msg);
            } else if (status.trim().equals("A")) {
                // While AppState.finished is set, "A" frames record 0 instead of the parsed
                // reading.
                if(AppState.finished)
                  value=0;
                else
                    value = Float.parseFloat(valueText);
                // Only the first "A" frame of a measurement switches BacCalculator to result mode
                // 3 and marks it active.
                if (!isMeasuring) {
                    BacCalculator.resultMode = 3;
                    BacCalculator.active = true;
                    isMeasuring = true;
                }
            } else if (status.trim().equals("%")) {
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.obj = "SHBUA";
                handler.sendMessage(msg);
            } else {
                // If valueText does not parse as a float, the exception skips everything up to the flag
                // handling below.
                value = Float.parseFloat(valueText);
                // A non-A frame ends the measurement only when the window is exactly full. For
                // example, with 9 entries the measurement stays active.
                if (BacCalculator.window.size() == 10 && isMeasuring) {
                    BacCalculator.resultMode = 4;
                    BacCalculator.active = false;
                    isMeasuring = false;
                }
            }
            // Keeps floatSamples bounded. Once it holds 11 items, each frame drops the oldest
            // before appending, so it stays at 11. The stored value is the uncalibrated one.
            if (CalibrationUtils.floatSamples.size() > 10) {
                CalibrationUtils.floatSamples.remove(0);
                CalibrationUtils.floatSamples.add(value);
            } else {
                CalibrationUtils.floatSamples.add(value);
            }
            // From here value is the calibrated reading, used for the record and the warm-up
            // checks.
            value = CalibrationUtils.applyCalibration(value);
            if (flag.contains("WU") && BacCalculator.isStable) {
                // Message -119 is sent on the first negative calibrated value while triggered is
                // false. Setting triggered blocks repeats.
                if (!(BacCalculator.triggered) && value < 0.0f) {
                    BacCalculator.triggered = true;
                    handler.sendEmptyMessage(-119);
                }
                // The phase is saved before calcPeakDrop so that the step from 0 to 1 can be
                // detected. Only that step sends the ready text as message 120, followed by
                // message 122.
                int tempPhase = BacCalculator.phase;
                value = BacCalculator.calcPeakDrop(value);
                if (BacCalculator.phase > 0) {
                    if (BacCalculator.phase == 1 && tempPhase == 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 120;
                        if (AppState.calibrated) {
                            msg.obj = "Ready";
                        } else {
                            msg.obj = "就绪";
                        }
                        handler.sendMessage(msg);
                        handler.sendEmptyMessage(122);
                    }
                    // Once phase is positive, the frame is treated as an "A" frame with flag "RR".
                    // This changes both the stored record status and the flag branch taken below.
                    isMeasuring = true;
                    flag = "RR";
                    status = "A";
                }
                // Result mode 4 on every warm-up frame makes the updateTrendState call below be
                // skipped.
                BacCalculator.resultMode = 4;
            }
            // The record's status is the trimmed frame status, or "A" when warm-up processing
            // rewrote it. It later decides whether calcPercent is applied to this sample.
            MeasurementRecord rec = new MeasurementRecord();
            rec.setReading(value);
            rec.setStatus(status.trim());
            BacCalculator.addSample(rec);
            // For example, during an "A" measurement in mode 3 the trend state is updated on every
            // frame.
            if (BacCalculator.resultMode != 4) {
                BacCalculator.updateTrendState();
            }
            List<MeasurementRecord> samples = BacCalculator.getTrendSamples();
            PeakData peak;
            // Every trend sample is re-sent on every frame. "A" samples go through calcPercent into
            // the display unit, others keep the meter's % reading, and negatives are clamped to 0.
            for (int i = 0; i < samples.size(); i++) {
                float unit = 0;
                if (!samples.get(i).getStatus().equals("A")) {
                    value = samples.get(i).getReading();
                } else {
                    value = BacCalculator.calcPercent(samples.get(i).getReading());
                    unit = MainActivity.displayUnit;
                }
                // If either field is not a number, the first iteration throws, so no PeakData is
                // added and no 778 message is sent. With no trend samples, these fields are never
                // parsed.
                float driftValue = Float.parseFloat(drift);
                float voltageValue = Float.parseFloat(voltage);
                peak = new PeakData();
                peak.setDrift(driftValue);
                if (value < 0) {
                    value = 0;
                }
                peak.setPeak(value);
                // Each peak gets the current clock time, not the time its sample was taken.
                peak.setPeakTime(new Date().getTime());

                // lowlight is one character, so endsWith("L") is the same test as equals("L"). An
                // "L" gives lowLight false and a map value of -1, and any other character gives
                // true and 1.
                if (!lowlight.endsWith("L")) {
                    peak.setLowLight(true);
                } else {
                    peak.setLowLight(false);
                }
                list.add(peak);
                // Message 778 carries the clamped value, the unit (0 for non-A samples), drift,
                // voltage and the low-light code, all as Float entries.
                Message tempmsg = handler.obtainMessage();
                tempmsg.what = 778;
                HashMap<String, Float> map = new HashMap<>();
                map.put("celiangzhi", value);
                map.put("unit", unit);
                map.put("Driftf", driftValue);
                map.put("voltage", voltageValue);
                if (lowlight.equals("L")) {
                    map.put("LowLight", -1f);
                } else {
                    map.put("LowLight", 1f);
                }
                tempmsg.obj=map;
                handler.sendMessage(tempmsg);
            }
        } catch (Exception ex) {
            // The failure is logged and swallowed. The flag handling still runs, and the list
            // keeps whatever was added before the failure.
            Log.i("tag", "--------ererere" + ex.getMessage());
        }
        // This runs even if the try block failed. It uses flag as possibly rewritten above and
        // value as last assigned.
        if (flag.equals("PD")) {
            // "PD" sets meterState 1 without sending any message.
            MainActivity.meterState = 1;
            MainActivity.tl = 15;
    	} else if (flag.equals("WU")) {
            // The meterState != 2 check limits the warm-up message to entering this state.
            if (MainActivity.meterState != 2) {
                Message msg = handler.obtainMessage();
                msg.what = 120;
                if (AppState.calibrated) {
                    msg.obj = "Warming up，Please Wait";
                } else {
                    msg.obj = "预热中，请稍后...";
                }
                handler.sendMessage(msg);
                MainActivity.meterBusy = 1;
                MainActivity.tl = 15;
            }
            MainActivity.meterState = 2;
            if (!AppState.calibrated && AppState.enableCurve) {
                // Resends happen after 5 minutes since AppState.lastTime, or after 2 minutes when
                // the last value is below 0.01. Each sends "SHBRM" twice, 3 s apart, and clearing
                // enableCurve stops repeats.
                if (System.currentTimeMillis() - AppState.lastTime > 300000) {
                    Message msg = handler.obtainMessage();
                    msg.what = 11;
                    msg.obj = "SHBRM";
                    handler.sendMessage(msg);
                    // The second send runs on a new thread after 3 s. Handler.sendMessage may be
                    // called from any thread, and the message is handled on the handler's own
                    // looper.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                Message msg = handler.obtainMessage();
                                msg.what = 11;
                                msg.obj = "SHBRM";
                                handler.sendMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                    AppState.enableCurve = false;
                } else if (System.currentTimeMillis() - AppState.lastTime > 120000 && value < 0.01) {
                    Message msg = handler.obtainMessage();
                    msg.what = 11;
                    msg.obj = "SHBRM";
                    handler.sendMessage(msg);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                Message msg = handler.obtainMessage();
                                msg.what = 11;
                                msg.obj = "SHBRM";
                                handler.sendMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                    AppState.enableCurve = false;
                }
            }
        } else if (flag.equals("RR")) {
            // Any "RR" frame stops further curve resends.
            AppState.enableCurve = false;
            // Coming from a state below 3, message 12 is sent here and again in the branch below,
            // because that state is also below 4.
            if (MainActivity.meterState < 3) {
                handler.sendEmptyMessage(12);
                MainActivity.meterBusy = 0;
            }
            // Leaving state 5 while zeroCalibrating is still set sends message 6 once and clears
            // the flag.
            if (MainActivity.meterState == 5 && MainActivity.zeroCalibrating) {
                MainActivity.zeroCalibrating = false;
                handler.sendEmptyMessage(6);
                MainActivity.meterBusy = 0;
            }
            Message msg = handler.obtainMessage();
            msg.what = 120;
            // A "%Z" status sends the zero-check text, sets meterState 6 and clears readyShown.
            // The next "RR" frame without "%Z" therefore shows the ready text again.
            if (status.trim().equals("%Z")) {
                if (AppState.calibrated) {
                    msg.obj = "Remove probe from exhaust when zero checking";
                } else {
                    msg.obj = "零点检查中，请拔出探针。";
                }
                MainActivity.meterState = 6;
                handler.sendMessage(msg);
                MainActivity.meterBusy = 1;
                MainActivity.tl = 10;
                MainActivity.readyShown = false;
            } else {
                // Runs once each time state 4 is entered. For example, from state 5 it sends msg2
                // but not message 12, since 5 is not below 4.
                if (MainActivity.meterState != 4) {
                    MainActivity.meterBusy = 0;
                    MainActivity.tl = 5;
                    if (MainActivity.meterState < 4)
                        handler.sendEmptyMessage(12);
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 123;
                    if (AppState.calibrated) {
                        msg2.obj = "Ready";
                        // When calibrated, msg2 goes out as what 25 with the English text, and
                        // message 1501 is sent as well. Otherwise it goes out as what 123 with the
                        // Chinese text.
                        msg2.what = 25;
                        handler.sendEmptyMessage(1501);
                    } else {
                        msg2.obj = "就绪";
                    }
                    handler.sendMessage(msg2);
                }
                // The ready message is repeated on every "RR" frame while MainActivity.readyShown is
                // false.
                if (!MainActivity.readyShown) {
                    if (AppState.calibrated) {
                        msg.obj = "Ready";
                    } else {
                        msg.obj = "就绪";
                    }
                    handler.sendMessage(msg);
                }
                MainActivity.meterState = 4;
            }
        } else if (flag.equals("FZ")) {
            MainActivity.tl = 15;
            // The zero-calibration text is sent only on entering state 5. Clearing readyShown
            // makes the ready text appear again afterwards.
            if (MainActivity.meterState != 5) {
                Message msg = handler.obtainMessage();
                msg.what = 120;
                if (AppState.calibrated)
                    msg.obj = "Remove probe from exhaust when zero calibration";
                else
                    msg.obj = "零点校准中，请拔出探针。";
                handler.sendMessage(msg);
                MainActivity.meterBusy = 1;
                MainActivity.readyShown = false;
            }
            MainActivity.meterState = 5;
        } else {
            // Any other flag leaves meterState unchanged.
            MainActivity.tl = 5;
        }
        // The returned list is the shared static buffer. It holds one PeakData per trend sample
        // processed before any failure.
        return list;
    }
}
