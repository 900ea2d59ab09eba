/*
 * Drives the app's printer paths under Robolectric against simulated Printer and Meter devices.
 * scan and connectPrinter open the connect dialog, pick the first listed device and wait for
 * MainActivity.printerLinked. The tests then build tickets from AppState.peaks and the static test
 * settings of MainActivity, and read them back from the text the simulated printer received or
 * through OperatorAndLimitsTest.ticket. These settings are statics that every test shares, so each
 * test sets the ones it reads before use, and some tests restore them afterward.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.Printer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting the BLE receipt printer, printing the current ticket and stored records. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    /**
     * Only the test that connects a meter sets this; stopMeter stops that meter after each test so
     * it cannot outlast the test.
     */
    Meter meter;

    @After
    public void stopMeter() {
        if (meter != null) {
            meter.stop();
        }
    }

    /** Opens 连接打印机 and returns its list once the scan has filled it. */
    static ListView scan(MainActivity app) {
        app.findViewById(R.id.dayinji).performClick();
        // The short idle lets the scan fill the dialog before its list is read. The list is taken
        // from the latest shown dialog, so this must follow the click directly.
        AppRun.idle(50);
        return ShadowDialog.getLatestDialog().findViewById(R.id.list);
    }

    /**
     * Creating the Printer before the scan makes it the device at row 0. A click on that row
     * connects it, and the method then waits up to 5000 ms for printerLinked.
     */
    static Printer connectPrinter(MainActivity app) {
        Printer printer = new Printer("SCOPRN-A12", "66:55:44:33:22:11");
        ListView list = scan(app);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.waitFor(() -> MainActivity.printerLinked, 5000);
        return printer;
    }

    @Test
    public void aScoprnPrinterIsListedAndConnectsAnotherNameIsNot() {
        MainActivity app = AppRun.start();
        // Cleared so that the wait below can pass only on this test's connect.
        MainActivity.printerLinked = false;
        new Printer("SCOPRN-A12", "66:55:44:33:22:11");
        // This device's name lacks the SCOPRN prefix; the count of 1 below shows that the scan
        // leaves it out.
        new Printer("BT-PRINTER", "66:55:44:33:22:12");
        ListView list = scan(app);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("SCOPRN-A12", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.waitFor(() -> MainActivity.printerLinked, 5000);
        // The stored name drops the "SCOPRN-" prefix, so "SCOPRN-A12" becomes "A12".
        assertEquals("A12", AppState.printerName);
        assertEquals("打印机已连接", ((TextView) app.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void aResultAtItsLimitIsJudgedByThatLimitAndTheLastThreeAreAveraged() {
        MainActivity app = AppRun.start();
        Printer printer = OperatorAndLimitsTest.printer(app);
        MainActivity.displayUnit = 1;
        AppState.printType = 1;
        // type, machine mode, vehicle class, the three peaks' value, verdict
        Object[][] tests = {{3, 0, 0, 0.8f, "合格"}, {3, 1, 0, 1.1f, "合格"}, {5, 0, 0, 1.2f, "合格"},
                {5, 1, 0, 1.2f, "合格"}, {10, 0, 0, 0.77f, "不合格"}, {12, 0, 0, 0.7f, "不合格"}};
        // Each row overwrites the three statics and refills AppState.peaks with three equal peaks,
        // so the ticket's verdict rests on that row alone. The verdict is matched as a whole line,
        // newlines included.
        for (Object[] test : tests) {
            MainActivity.testStandard = (int) test[0];
            MainActivity.testPowerRange = (int) test[1];
            MainActivity.testLimitType = (int) test[2];
            AppState.peaks.clear();
            for (int i = 0; i < 3; i++) {
                PeakData peak = new PeakData();
                peak.setPeak((float) test[3]);
                AppState.peaks.add(peak);
            }
            String ticket = OperatorAndLimitsTest.ticket(app, printer);
            assertTrue(ticket, ticket.contains("\n判定结果：" + test[4] + "\n"));
        }

        AppState.calibrated = true;                   // Auto600, peak mode: the last three records' mean
        MainActivity.testMeasureMode = 1;
        MainActivity.displayUnit = 0;
        AppState.peaks.clear();
        // Four peaks of 1, 2, 3 and 4: the last three (2, 3 and 4) average to 3. The printType 1
        // ticket prints this with two decimals and the printType 0 summary with one.
        for (float value : new float[] {1, 2, 3, 4}) {
            PeakData peak = new PeakData();
            peak.setPeak(value);
            AppState.peaks.add(peak);
        }
        String ticket = OperatorAndLimitsTest.ticket(app, printer);
        AppState.printType = 0;                     // the ticket whose summary is MainActivity.averageValue
        String summary = OperatorAndLimitsTest.ticket(app, printer);
        // Restored because later tests read these statics.
        AppState.printType = 1;
        AppState.calibrated = false;
        MainActivity.testMeasureMode = 0;
        assertTrue(ticket, ticket.contains("The Last 3 AVG:\n3.00%\n"));
        assertTrue(summary, summary.contains("The Last 3 AVG:\n3.0%\n"));
    }

    @Test
    public void aMeasuredTestPrintsItsTicket() {
        Bluetooth.equipment = Bluetooth.Equipment.NONE;   // no reconnect at start to a meter of an earlier test,
        MainActivity app = AppRun.start();
        app.findViewById(R.id.duankai).performClick();    // and its socket closed, so the connect below is the only one
        AppRun.idle(200);
        meter = AppRun.connect(app);
        Printer printer = connectPrinter(app);
        MainActivity.displayUnit = 0;
        MainActivity.testStandard = 9;                          // GB3847-2018 limit a: 44%
        AppState.printType = 1;
        AppState.peaks.clear();
        ((EditText) app.findViewById(R.id.chepai)).setText("豫A12345");
        TextView value = app.findViewById(R.id.celiangzhi);
        // The value field shows each reading as the float's text plus "0%", so 40f gives "40.0"
        // and then "40.00%". Setting roundRunning and waiting for roundPeak runs a round on that
        // reading. Message 40003 then goes to the activity's handler before the next reading.
        for (float reading : new float[] {40, 41, 42}) {   // three guided rounds, each keeping its highest reading
            meter.setReading(reading);
            AppRun.waitFor(() -> value.getText().toString().equals(reading + "0%"), 10000);
            MainActivity.roundRunning = true;
            AppRun.waitFor(() -> app.roundPeak != null, 5000);
            app.handler.sendEmptyMessage(40003);
            AppRun.idle(20);
        }
        app.findViewById(R.id.dayin).performClick();
        // Waits until the signature line has arrived before the ticket text is read.
        AppRun.waitFor(() -> printer.text().contains("被检查人签名："), 10000);
        String ticket = printer.text();
        assertTrue(ticket, ticket.startsWith("柴油车排放烟度测量\n"));
        assertTrue(ticket, ticket.contains("车牌号：豫A12345\n"));
        assertTrue(ticket, ticket.contains("    42.0%\n"));
        // The mean of the three round peaks is (40 + 41 + 42) / 3 = 41, printed as 41.00% and
        // judged 合格 against the 44% limit.
        assertTrue(ticket, ticket.contains("平均值：    41.00%\n判定结果：合格\n"));
        assertTrue(ticket, ticket.contains("限值a：44%\n"));
    }

    @Test
    public void withoutALinkedPrinterNothingIsPrinted() {
        MainActivity app = AppRun.start();
        // Cleared so that the first click meets no linked printer.
        MainActivity.printerLinked = false;
        app.findViewById(R.id.dayin).performClick();
        assertEquals("未连接打印机", ShadowToast.getTextOfLatestToast());

        Printer printer = connectPrinter(app);
        printer.switchOff();
        AppRun.waitFor(() -> !MainActivity.printerLinked, 5000);
        // Reset so that the assertion below reads the toast from the second click and not the one
        // left by the first.
        ShadowToast.reset();
        app.findViewById(R.id.dayin).performClick();
        assertEquals("未连接打印机", ShadowToast.getTextOfLatestToast());
        AppRun.idle(50);
        // The switched-off printer received no bytes from the second click.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void twoStoredRecordsPrintTwoTickets() {
        MainActivity app = RecordsTest.start();
        Printer printer = connectPrinter(app);
        MainActivity.testStandard = 9;                          // GB3847-2018 limit a: 44%, judged on three peaks
        MainActivity.displayUnit = 0;
        AppState.printType = 1;
        RecordsTest.storeTest(app, "豫A11111", 35, 35, 35);
        RecordsTest.storeTest(app, "豫A22222", 50, 50, 50);
        Dialog playback = RecordsTest.playback(app);
        ListView list = playback.findViewById(R.id.listView1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle(50);                                              // the list is laid out again
        list.performItemClick(list.getChildAt(1), 1, 1);
        playback.findViewById(R.id.button22).performClick();         // 打印
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();   // 确定
        // Waits first for printerBusy to turn true, so the second wait cannot pass before printing
        // has begun.
        AppRun.waitFor(() -> MainActivity.printerBusy, 1000);
        AppRun.waitFor(() -> !MainActivity.printerBusy, 60000);       // about 10 s a record
        String tickets = printer.text();
        // Searching from index 1 skips the first ticket's header at index 0, so second marks where
        // the second ticket starts. The two substrings then split the two tickets.
        int second = tickets.indexOf("柴油车排放烟度测量", 1);
        assertTrue(tickets, tickets.startsWith("柴油车排放烟度测量\n") && second > 0);
        assertTrue(tickets, tickets.substring(0, second).contains("车牌号：豫A11111\n"));
        assertTrue(tickets, tickets.substring(0, second).contains("平均值：    35.00%\n判定结果：合格\n"));
        assertTrue(tickets, tickets.substring(0, second).contains("限值a：44%\n"));
        assertTrue(tickets, tickets.substring(second).contains("车牌号：豫A22222\n"));
        // 50 is above the 44% limit a, so the verdict is 不合格; 35 is below it, so the first ticket
        // reads 合格.
        assertTrue(tickets, tickets.substring(second).contains("平均值：    50.00%\n判定结果：不合格\n"));
        // The progress text of the last record remains on the status line after printing ends.
        assertEquals("  2/2打印中...", ((TextView) app.findViewById(R.id.status)).getText().toString());
    }
}
