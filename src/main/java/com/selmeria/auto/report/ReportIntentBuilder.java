/*
 * Turns one ReportData into an explicit VIEW intent whose extras carry report fields as strings,
 * with an int LEIXING of 0 for the calibration report and 1 for the inspection report. Both
 * builders use the plate, time and meter serial, find a calibration date in the certificate list
 * stored under zhengshu, and take the rpm meter name from AppState. Each then averages the record
 * peaks to two decimals and compares the result with a limit chosen by test method to set JIEGUO
 * to o or x.
 */
package com.selmeria.auto.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds explicit VIEW intents for com.selmeria.ctrt.MainActivity. Both builders index records 0,
 * 1 and 2 directly, so a ReportData with fewer than three records throws
 * IndexOutOfBoundsException.
 */
public class ReportIntentBuilder {
    /**
     * Calibration variant: the limit depends on test method 7 or 8 together with car class and car
     * type, and the peaks are sent as plain numbers.
     */
    public static Intent buildCalibrationReportIntent(ReportData reportdata, Context context, SharedPrefs sp) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The file name is the plate with the timestamp appended and no separator, so plate "A1"
        // gives "A1" followed by yyyyMMdd_HHmmss.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
        bundle.putString("WORDname", reportdata.getPlate()+simpleDateFormat.format(reportdata.getTime()));

        simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // This date is formatted yyyy-MM-dd, while the inspection builder sends its date in a
        // different format under another key.
        bundle.putString("JIANYANRI", simpleDateFormat.format(reportdata.getTime()));

        bundle.putString("HAOPAIHAOMA", reportdata.getPlate());
        bundle.putString("CHUCHANGBIANHAO", reportdata.getMeterSerial());

        String calibDate;
        List<String> zhengshu = sp.getStringList("zhengshu");
        float limit;
        // Always set limit and limitText together. limit is compared with the average, and
        // limitText is the text sent as XIAN.
        String limitText="2.00";
        limit=2f;
        if(zhengshu.size()>0){
            calibDate = "";
            // Each certificate is JSON with yiqihao, nian, yue and ri, and it matches when the
            // meter serial is a substring of yiqihao. The loop does not stop at a match, so the
            // last matching entry sets the date. An entry that fails to parse is printed and
            // skipped, and with no match the date stays empty.
            for (int i = 0; i < zhengshu.size(); i++) {
                try {
                    JSONObject root = new JSONObject(zhengshu.get(i));
                    if(root.getString("yiqihao").contains(reportdata.getMeterSerial())){
                        calibDate=root.getString("nian")+"-"+root.getString("yue")+"-"+root.getString("ri");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            calibDate="";
        }

        bundle.putString("JIAOZHUNRIQI", calibDate);

        // An rpm meter name of two characters or fewer is sent as an empty string.
        if(AppState.rpmMeterName.length()>2)
            bundle.putString("ZHUANSUYIBIANHAO", AppState.rpmMeterName);
        else
            bundle.putString("ZHUANSUYIBIANHAO", "");

        // Test method 7 branches on car class (0 or anything else), then on car type (0, 1 or anything else).
        // Test method 8 branches on car type 0 or anything else.
        if (reportdata.getTestMethod() == 7) {
            // Example: test method 7, car class 1 and car type 1 give a limit of 1 and XIAN
            // "1.00".
            if(reportdata.getCarClass()==0){
                if(reportdata.getCarType()==0){
                    limit=3f;limitText="3.00";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅰ类:Pmax<19");
                }else if(reportdata.getCarType()==1){
                    limit=2f;limitText="2.00";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅰ类:19≤Pmax<37");
                }else{
                    limit=1.61f;limitText="1.61";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅰ类:37≤Pmax<560");
                }
            }else{
                if(reportdata.getCarType()==0){
                    limit=2f;limitText="2.00";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅱ类:Pmax<19");
                }else if(reportdata.getCarType()==1){
                    limit=1f;limitText="1.00";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅱ类:19≤Pmax<37");
                }else{
                    limit=0.8f;limitText="0.80";
                    bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅱ类:Pmax≥37");
                }
            }
        } else if (reportdata.getTestMethod() == 8) {
            if(reportdata.getCarType()==0){
                limit=0.8f;limitText="0.80";
                bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅲ类:Pmax<37");
            }else{
                limit=0.5f;limitText="0.50";
                bundle.putString("ZHIXINGXIANZHILEIBIE", "Ⅲ类:Pmax≥37");
            }
        } else {
            // For other test methods the limit is 0, so any non-negative average gives "x".
            limit=0;limitText="";
            bundle.putString("ZHIXINGXIANZHILEIBIE", "");
        }

        // This sums the engine speeds of all records but always divides by 3. Speeds 2000, 2010 and 2030
        // give 2013. A result of 100 or less is sent blank.
        int sZhuansu=0;
        for(int i=0;i<reportdata.getPeaks().size();i++){
            sZhuansu+=reportdata.getPeaks().get(i).getEngineSpeed();
        }
        sZhuansu=Math.round(sZhuansu/3f);
        if (sZhuansu > 100) {
            bundle.putString("SHIJIZHUANSU", "" + sZhuansu);
        } else {
            bundle.putString("SHIJIZHUANSU", "");
        }

        // Peaks are sent as the float's own text, so 0.5 is sent as "0.5".
        bundle.putString("ZHI1",""+reportdata.getPeaks().get(0).getPeak());
        bundle.putString("ZHI2",""+reportdata.getPeaks().get(1).getPeak());
        bundle.putString("ZHI3",""+reportdata.getPeaks().get(2).getPeak());

        float xJun;
        float mean=0;
        for(int i=0;i<reportdata.getPeaks().size();i++){
            mean+=reportdata.getPeaks().get(i).getPeak();
        }
        // Scaling by 100 before rounding keeps two decimals. Peaks 0.5, 0.6 and 0.7 sum to 1.8,
        // times 100 and divided by 3 give 60, which rounds to 60, and dividing by 100 gives 0.6.
        mean=mean*100f/3f;
        mean=Math.round(mean);
        mean=mean/100f;

        xJun=mean;

        // JUN uses float text, so 0.6 is sent as "0.6", while XIAN uses the fixed two-decimal
        // text.
        bundle.putString("JUN", ""+xJun);

        bundle.putString("XIAN", "" + limitText);

        // The comparison is strict: an average of 2.0 against a limit of 2 gives "x".
        if(xJun<limit)
            bundle.putString("JIEGUO", "o");
        else
            bundle.putString("JIEGUO", "x");

        simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
        // The range runs from the peak time of the first record to that of the third, joined by a
        // full-width tilde.
        bundle.putString("JIANYANQIZHISHIJIAN",simpleDateFormat.format(reportdata.getPeaks().get(0).getPeakTime())+"～"+simpleDateFormat.format(reportdata.getPeaks().get(2).getPeakTime()));

        // Only the first photo's path is sent; with no photos, Path is empty.
        if(reportdata.getPhotos().size()>0)
            bundle.putString("Path", reportdata.getPhotos().get(0).getPath());
        else
            bundle.putString("Path", "");

        intent.setAction("android.intent.action.VIEW");
        // setClassName names the target package and activity, so the intent is explicit.
        intent.setClassName("com.selmeria.ctrt", "com.selmeria.ctrt.MainActivity");
        intent.putExtras(bundle);
        // LEIXING is put after putExtras and is sent as an int, unlike the string extras in the
        // bundle.
        intent.putExtra("LEIXING", 0);

        return intent;

    }

    /**
     * Inspection variant: the limit depends only on test methods 9 and 10, the plate may carry a
     * colour after an underscore, and small values are sent as the not-detected text.
     */
    public static Intent buildInspectionReportIntent(ReportData reportdata, Context context, SharedPrefs sp) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
        bundle.putString("WORDname",reportdata.getPlate()+simpleDateFormat.format(reportdata.getTime()));

        simpleDateFormat=new SimpleDateFormat("yyyy年MM月dd日");
        bundle.putString("JIANCERIQI", simpleDateFormat.format(reportdata.getTime()));

        // Both branches of the plate split below overwrite this value.
        bundle.putString("CHEPAIHAOMA", reportdata.getPlate());

        // Plate "A123_X_Y" sends "A123" as CHEPAIHAOMA and "X" plus six spaces as CHEPAIYANSE,
        // and parts after the second are dropped. Without an underscore, CHEPAIYANSE is nine
        // spaces.
        String chepaihaoma = reportdata.getPlate();
        String [] parts;
        parts=chepaihaoma.split("_");

        if(parts.length>1) {
            bundle.putString("CHEPAIHAOMA", parts[0]);
            bundle.putString("CHEPAIYANSE", parts[1]+"      ");
        } else {
            bundle.putString("CHEPAIYANSE", "         ");
            bundle.putString("CHEPAIHAOMA", reportdata.getPlate());
        }


        bundle.putString("CHUCHANGBIANHAO",reportdata.getMeterSerial());

        String calibDate;
        List<String> zhengshu = sp.getStringList("zhengshu");
        if(zhengshu.size()>0){
            calibDate = "";
            for (int i = 0; i < zhengshu.size(); i++) {
                try {
                    JSONObject root = new JSONObject(zhengshu.get(i));
                    // This is the same certificate lookup as in the calibration builder: a
                    // substring match where the last match wins.
                    if(root.getString("yiqihao").contains(reportdata.getMeterSerial())){
                        calibDate=root.getString("nian")+"-"+root.getString("yue")+"-"+root.getString("ri");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            calibDate="";
        }
        bundle.putString("JIAOZHUNRIQI", calibDate);

        if(AppState.rpmMeterName.length()>2)
            bundle.putString("ZHUANSUYIBIANHAO", AppState.rpmMeterName);
        else
            bundle.putString("ZHUANSUYIBIANHAO", "");

        float limit;
        String limitText="";
        limit = 0;
        // Test methods other than 9 and 10 leave the limit at 0 and XIAN empty.
        if (reportdata.getTestMethod() == 9) {
            limit=1.32f;limitText="1.32";
        } else if (reportdata.getTestMethod() == 10) {
            limit=0.7f;limitText="0.70";
        }


        String sZhuansu="";
        for(int i=0;i<reportdata.getPeaks().size();i++){
            // Records are numbered from 1 and each entry ends with three spaces, so speeds 2000
            // and 2010 give "1、2000   2、2010   ".
            sZhuansu+=(i+1)+"、"+reportdata.getPeaks().get(i).getEngineSpeed()+"   ";
        }
        bundle.putString("ZHUANSU", sZhuansu);

        // A peak below 0.005 is sent as the not-detected text instead of its number; the same
        // check applies to each of the three peaks.
        if(reportdata.getPeaks().get(0).getPeak()<0.005){
            bundle.putString("ZHI1","未检出");
        } else {
            bundle.putString("ZHI1", "" + reportdata.getPeaks().get(0).getPeak());
        }

        if(reportdata.getPeaks().get(1).getPeak()<0.005){
            bundle.putString("ZHI2","未检出");
        } else {
            bundle.putString("ZHI2", "" + reportdata.getPeaks().get(1).getPeak());
        }

        if(reportdata.getPeaks().get(2).getPeak()<0.005){
            bundle.putString("ZHI3","未检出");
        } else {
            bundle.putString("ZHI3", "" + reportdata.getPeaks().get(2).getPeak());
        }

        float xJun;
        float mean = 0;
        for (int i = 0; i < reportdata.getPeaks().size();  i++) {
            mean += reportdata.getPeaks().get(i).getPeak();
        }
        mean = mean * 100f / 3f;
        mean = Math.round(mean);
        mean = mean / 100f;

        xJun= mean;

        // xJun is already rounded to two decimals, so this holds only for 0.0 or below. For
        // example, peaks summing to 0.01 give 0.333 after scaling, which rounds to 0.
        if (xJun < 0.005)
            bundle.putString("JUN", "未检出");
        else
            bundle.putString("JUN", "" + xJun);

        bundle.putString("XIAN", "" + limitText);
        Log.i("TAG", "------Start2: "+limitText);
        // For test methods other than 9 and 10 the limit is 0, so any non-negative average gives
        // "x".
        if (xJun < limit) {
            bundle.putString("JIEGUO", "o");
        } else {
            bundle.putString("JIEGUO", "x");
        }

        simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
        bundle.putString("JIANYANQIZHISHIJIAN", simpleDateFormat.format(reportdata.getPeaks().get(0).getPeakTime()) + "～" + simpleDateFormat.format(reportdata.getPeaks().get(2).getPeakTime()));

        if(reportdata.getPhotos().size()>0)
            bundle.putString("Path", reportdata.getPhotos().get(0).getPath());
        else
            bundle.putString("Path", "");


        intent.setAction("android.intent.action.VIEW");
        intent.setClassName("com.selmeria.ctrt", "com.selmeria.ctrt.MainActivity");
        intent.putExtras(bundle);
        intent.putExtra("LEIXING", 1);

        return intent;
    }
}
