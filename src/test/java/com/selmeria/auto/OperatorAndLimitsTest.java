/*
 * Covers the vehicle model look-up through SelectActivity, the operator dialog with its name
 * history and printed unit, adding and deleting inspection certificates, and the non-road limit
 * dialog. The tests check the main status line, the lists kept in app.sp, and the ticket text a
 * connected Printer receives. ticket presses print, adds up the bytes queued in
 * MainActivity.printBuffer and waits until the printer has received exactly that many more, so the
 * text it returns is the whole ticket. A printer link belongs to the app that made it, so
 * printerLinked is cleared before each connect and after each test.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.hosts.Printer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The non-road limit class, the vehicle limit look-up, the operator with its history, certificates. */
@RunWith(RobolectricTestRunner.class)
public class OperatorAndLimitsTest {

    @After
    public void stopApp() {
        AppRun.stop();
        MainActivity.printerLinked = false;            // the printer's link ends with the app that made it
    }

    static String status(MainActivity app) {
        return ((TextView) app.findViewById(R.id.status)).getText().toString();
    }

    /** Connects the printer stand-in anew (a link of an earlier test is gone with its app). */
    static Printer printer(MainActivity app) {
        MainActivity.printerLinked = false;
        return PrinterTest.connectPrinter(app);
    }

    /** Prints the current ticket on the printer stand-in and gives back its text once all of it has arrived. */
    static String ticket(MainActivity app, Printer printer) {
        // Text and byte count already received mark where this print begins, so earlier tickets on
        // the same printer are cut off.
        String before = printer.text();
        int start = printer.received().length;
        app.findViewById(R.id.dayin).performClick();
        int size = 0;
        // The queue is summed right after the click. For example, entries of 10 and 25 bytes mean
        // the wait ends once 35 more bytes have arrived, or after 10 seconds.
        for (byte[] entry : MainActivity.printBuffer) {
            size += entry.length;
        }
        // A final copy, because the lambda below cannot capture the changing size.
        int all = size;
        AppRun.waitFor(() -> printer.received().length == start + all, 10000);
        return printer.text().substring(before.length());
    }

    static Dialog userDialog(MainActivity app) {
        app.findViewById(R.id.caozuoren).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills in name and unit and confirms, the same path a user takes; the confirmation updates
     * the name history.
     */
    static void enterOperator(MainActivity app, String name, String unit) {
        Dialog user = userDialog(app);
        ((EditText) user.findViewById(R.id.user)).setText(name);
        ((EditText) user.findViewById(R.id.useraddress)).setText(unit);
        user.findViewById(R.id.queding).performClick();
        AppRun.idle(10);
    }

    @Test
    public void aModelFoundByItsEngineReachesTheScreenAndTheTicket() {
        MainActivity app = AppRun.start();
        AppState.limitValue = -1;                       // nothing picked before
        MainActivity.dataState = 0;
        MainActivity.testStandard = 6;                           // GB3847-2005 with the model look-up
        MainActivity.displayUnit = 1;
        AppState.peaks.clear();
        app.findViewById(R.id.chexing).performClick();
        // The intent MainActivity started is replayed into a real SelectActivity, which shows "重型"
        // for this setup.
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("重型", ((TextView) select.findViewById(R.id.QingOrZhong)).getText().toString());
        TextView count = select.findViewById(R.id.textView3);
        ((EditText) select.findViewById(R.id.editText)).setText("yc6");      // engine model
        // The list filters as the user types: "yc6" leaves 2 rows and the power "206" narrows them
        // to 1.
        AppRun.waitFor(() -> count.getText().toString().equals("共计：2"), 5000);
        ((EditText) select.findViewById(R.id.editText2)).setText("206");     // maximum power
        AppRun.waitFor(() -> count.getText().toString().equals("共计：1"), 5000);
        select.findViewById(R.id.button1).performClick();                     // 确定: the one row found
        AppRun.waitFor(select::isFinishing, 5000);
        // Confirming the single row finishes SelectActivity, and the status shows the model and
        // its limit in m-1, since displayUnit is 1.
        assertEquals("重型：YC6L280-50 限值1.2m-1", status(app));

        Printer printer = printer(app);
        String ticket = ticket(app, printer);
        assertTrue(ticket, ticket.contains("车型：重型柴油车\n"));
        // The ticket carries the vehicle class, the engine model, the maximum power and the limit.
        assertTrue(ticket, ticket.contains("发动机型号：YC6L280-50\n最大功率：206\n限值：1.2m-\n"));
    }

    @Test
    public void anOperatorEnteredTwiceStaysOnceAtTheTopOfItsHistory() {
        MainActivity app = AppRun.start();
        MainActivity.userSourceMode = 0;
        MainActivity.userName = MainActivity.userDepartment = MainActivity.userAddressOrNum = "";
        AppState.printUnit = AppState.calibrated = false;
        enterOperator(app, "李四", "一站");
        enterOperator(app, "张三", "二站");
        enterOperator(app, "张三", "二站");
        // Entering 李四, then 张三 twice, leaves one 张三 at the front: ["张三", "李四"]. The last name
        // entered becomes the operator.
        assertEquals(Arrays.asList("张三", "李四"), app.sp.getStringList("User"));
        assertEquals("张三", MainActivity.operator);

        Dialog user = userDialog(app);
        user.findViewById(R.id.danwei2).performClick();                       // 单位 goes on the ticket
        // Tapping danwei2 stores print_DanWei as true, which puts the unit on the ticket.
        assertTrue(app.sp.getBoolean("print_DanWei"));
        user.findViewById(R.id.xingming).performClick();                      // 选择 the name from its history
        ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("张三", names.getAdapter().getItem(0));
        // A long click removes 张三 from the stored history, leaving ["李四"]. A tap on the first row
        // then copies 李四 into the name field.
        names.getOnItemLongClickListener().onItemLongClick(names, names.getChildAt(0), 0, 0);
        assertEquals(List.of("李四"), app.sp.getStringList("User"));
        names.performItemClick(names.getChildAt(0), 0, 0);
        AppRun.idle(10);
        assertEquals("李四", ((EditText) user.findViewById(R.id.user)).getText().toString());
        user.findViewById(R.id.queding).performClick();
        AppRun.idle(10);

        MainActivity.testStandard = 9;
        Printer printer = printer(app);
        // The unit "二站", still in the dialog, is printed as 检测单位 because print_DanWei is on. The
        // confirmation made 李四 the operator.
        assertTrue(ticket(app, printer).contains("检测单位：二站\n"));
        assertEquals("李四", MainActivity.operator);
    }

    @Test
    public void aCertificateNeedsEveryFieldAndValidDatesAndIsPrintedForItsInstrument() {
        MainActivity app = AppRun.start();
        Dialog user = userDialog(app);
        user.findViewById(R.id.tianjia).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        int[] fields = {R.id.yiqihao, R.id.jiandingzhengshubianhao, R.id.jiandingnian, R.id.jiandingyue, R.id.jiandingri,
                R.id.youxiaonian, R.id.youxiaoyue, R.id.youxiaori};
        // The day holds only a space, which counts as empty, so saving is refused with "请输入完整的信息".
        String[] values = {"20240101", "ZS-01", "2024", "3", " ", "2025", "3", "4"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        add.findViewById(R.id.tianjia).performClick();
        assertEquals("请输入完整的信息", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.jiandingri)).setText("5");
        ((EditText) add.findViewById(R.id.youxiaonian)).setText("2015");
        add.findViewById(R.id.tianjia).performClick();
        assertEquals("日期格式错误", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.youxiaonian)).setText("2025");
        add.findViewById(R.id.tianjia).performClick();
        AppRun.idle(10);
        // Once accepted, the dialog closes, one JSON entry with the certificate number is stored
        // under "zhengshu", and the operator dialog lists it.
        assertFalse(add.isShowing());
        List<String> stored = app.sp.getStringList("zhengshu");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0), stored.get(0).contains("\"zhengshubianhao\":\"ZS-01\""));
        ListView certificates = user.findViewById(R.id.JianDingZhengShu);
        assertEquals(1, certificates.getAdapter().getCount());

        AppRun.stop();                                 // a later start prints it for that instrument
        // The in-memory list is emptied, so the certificate on the ticket can only come from
        // storage. It is printed because its serial matches AppState.meterSerial.
        AppState.certificates.clear();
        app = AppRun.start();
        AppState.meterSerial = "20240101";
        MainActivity.testStandard = 9;
        Printer printer = printer(app);
        assertTrue(ticket(app, printer).contains("检定证书：ZS-01\n检定时间：2024年3月5日\n有效期至：2025年3月4日\n"));

        AppState.autoRetry = true;
        certificates = userDialog(app).findViewById(R.id.JianDingZhengShu);
        // A long click deletes the certificate from storage and from the list, and later tickets
        // no longer carry 检定证书.
        certificates.getOnItemLongClickListener().onItemLongClick(certificates, certificates.getChildAt(0), 0, 0);
        AppRun.idle(10);
        assertEquals(0, app.sp.getStringList("zhengshu").size());
        assertEquals(0, certificates.getAdapter().getCount());
        assertFalse(ticket(app, printer).contains("检定证书"));
    }

    @Test
    public void aNonRoadPowerBandIsPickedOnlyWhileThereAreNoPeaks() {
        MainActivity app = AppRun.start();
        MainActivity.detectionState = 0;
        MainActivity.powerRange = MainActivity.limitType = 0;
        AppState.peaks.clear();
        app.findViewById(R.id.xianzhi).performClick();
        Dialog limits = ShadowDialog.getLatestDialog();
        // With no peaks and no detection running, picking the band sets the power range and limit
        // type, and their test copies, to 1, and closes the dialog.
        limits.findViewById(R.id.P2max19to37Layout).performClick();           // Ⅱ类 19≤Pmax<37
        AppRun.idle(10);
        assertFalse(limits.isShowing());
        assertEquals(1, MainActivity.powerRange);
        assertEquals(1, MainActivity.limitType);
        assertEquals(1, MainActivity.testPowerRange);
        assertEquals(1, MainActivity.testLimitType);

        AppState.peaks.add(new PeakData());
        app.findViewById(R.id.xianzhi).performClick();
        limits = ShadowDialog.getLatestDialog();
        // Once a peak exists, wuzhuceriqi is no longer clickable. Tapping another band closes the
        // dialog but leaves both values at 1.
        assertFalse(limits.findViewById(R.id.wuzhuceriqi).isClickable());
        limits.findViewById(R.id.Pmax37to560Layout).performClick();
        AppRun.idle(10);
        assertFalse(limits.isShowing());
        assertEquals(1, MainActivity.powerRange);
        assertEquals(1, MainActivity.limitType);

        AppState.peaks.clear();
        MainActivity.detectionState = 1;                                        // while a detection runs a tap does nothing
        app.findViewById(R.id.xianzhi).performClick();
        limits = ShadowDialog.getLatestDialog();
        limits.findViewById(R.id.Pmax19Layout).performClick();
        // The dialog stays open and the power range is unchanged; detectionState is put back
        // afterwards.
        assertTrue(limits.isShowing());
        assertEquals(1, MainActivity.powerRange);
        MainActivity.detectionState = 0;
    }
}
