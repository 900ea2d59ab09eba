/*
 * Converts readings into a displayed percentage or concentration, using static state shared by
 * every caller. addSample keeps a sliding window of the latest ten MeasurementRecord readings and
 * sets resultMode once the window is full. updateTrendState reads the newest four readings in that
 * window to switch the active flag. calcPercent then uses that flag to choose between an
 * interpolated, piecewise-adjusted curve and a plain logarithmic formula. calcPeakDrop runs a
 * separate phase machine over successive readings, and reset returns most of that machine to its
 * starting values.
 */
package com.selmeria.auto.Utils;

import com.selmeria.auto.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BacCalculator {
    /**
     * calcPeakDrop uses phases 0 to 3; any other value falls to its fallback branch.
     */
    public static       int               phase;
    /**
     * Despite starting at 50, this only ever falls: calcPeakDrop lowers it to any smaller reading,
     * so it holds the lowest reading seen since the last reset.
     */
    public static       float             peakLevel;
    public static       float             baseline;
    public static       float             lastReading;
    public static       int               limit;
    public static       boolean           triggered;
    public static       List<Float>       recentValues   = new ArrayList<Float>();
    public static       boolean           isStable;
    public static       int               trendState;
    /**
     * Oldest reading at index 0; once ten are held, index 9 is always the newest.
     */
    public static       List<MeasurementRecord> window           = new ArrayList<MeasurementRecord>();
    public static       boolean           active;       // 记录当前curve 状态
    public static       int               totalSamples;
    public static       int               resultMode;      // 0: not full, 1: full
    /**
     * getTrendSamples returns this same list instance every time, so a caller's copy changes on
     * the next call.
     */
    private static List<MeasurementRecord> trendWindow    = new ArrayList<MeasurementRecord>();
    private static int               trendStep;

    static {
        // Matches the values reset() restores, except active, trendStep, resultMode and
        // totalSamples, which reset leaves alone.
        phase = 0;
        peakLevel = 50;
        baseline = 0;
        lastReading = 0;
        limit = 50;
        isStable = false;
        active = true;
        trendState = 0;
        totalSamples = 0;
        resultMode = 0;
        triggered = false;
        trendStep = 0;
    }

    /**
     * A negative reading is set to 0 on the caller's record itself before it is stored. Once the
     * window is full, each new sample pushes out the oldest and resultMode stays 1. Before that,
     * resultMode is 0 and turns to 1 exactly when the tenth sample arrives.
     */
    public static void addSample(MeasurementRecord reading) {
        if (reading.getReading() < 0) {
              reading.setReading(0f);
        }
        // remove(0) shifts every element down by one, which keeps the newest reading at index 9.
        if(window.size()==10){
            window.remove(0);
            window.add(reading);
        }else{
            window.add(reading);
            if(window.size()!=10){
                resultMode=0;
            }else{
                resultMode=1;
            }
        }
    }
     /* 分段修正曲线*/
    public static float nonlinearAdjust(float displayDrop){
        // Inputs of 8 or more pass through unchanged. Below 8, the value is mapped by five
        // segments split at 0.6, 1.4, 1.9 and 2.5. The segments give 1.2 at 0.6, 2.4 at 1.4, 3.65
        // then 3.7 at 1.9, and 5.5 at 2.5. Example: 1.0 gives 1.2 + 0.4 * 1.5 = 1.8.
        if(displayDrop<8){
            if(displayDrop<0.6){
                // This first segment is quadratic rather than linear: 0.3 gives 0.3 * (2 - 0.5) =
                // 0.45.
                displayDrop=(float)(displayDrop*(2+(displayDrop-0.6)/0.6));
            }else{
                if(displayDrop<1.4){
                    displayDrop= (float)((1.2+(displayDrop-0.6)*1.5));
                }else{
                    if(displayDrop<1.9){
                        displayDrop= (float)(2.4+(displayDrop-1.4)*2.5);}else{
                        if(displayDrop<2.5){
                            displayDrop= (float)(3.7+(displayDrop-1.9)*3);
                        }else {
                            // With slope 2.5/5.5 this segment reaches 8.0 at input 8, where it
                            // meets the pass-through.
                            displayDrop= (float)(5.5+(displayDrop-2.5)/5.5*2.5);
                        }
                    }
                }
            }
        }
        return displayDrop;
    }
    /**
     * 计算浓度
     *
     * @param percentage the reading value
     */
    public static float calcPercent(float percentage) {
        // state 1 takes this branch and any other value the next one; resetCodes sets state to 0.
        if(AppState.state==1){//测量剩余百分比
            if(MainActivity.displayUnit==0){
                if(percentage>99.99){
                    return  99.99f;
                }else{
                    return percentage;
                }
            }else{
                //计算剩余百分比转BAC浓度
                float remainder=  percentage/100;
                float left=1-remainder;
                // Example: 50 percent gives -ln(0.5) / 0.25 = 2.77. At 100 percent the log is
                // negative infinity, so the result is capped at 15.99. Above 100 percent the log
                // is NaN, which fails the cap test and is returned.
                double result=-(Math.log(left)/(0.2*1.25));//原始值
                // Math.round gives a long, and dividing by 100f leaves a float with two decimals.
                result= Math.round(result*100)/100f;
                if(result>15.99){
                    return  15.99f;
                }else{
                    return (float)result;
                }
            }
        }else{
            // Example: 50 percent gives raw = 0.693 / 0.2 = 3.47, which selects the parameter row.
            // The returned map must hold every key read below, because a missing Float unboxed
            // into linearInterpolate throws NullPointerException.
            double left=1-percentage/100;
            double raw=-(Math.log(left)/0.2);//原始值
            float x=(float)raw;
            Map<String,Float> enhanceRes=CalcParamTable.loadParams(x);

            double displayDrop;
            // active is set by updateTrendState, so the curve used here depends on the recent
            // trend of the sample window.
            if(active){//增强曲线
                if(MainActivity.displayUnit==0){
                    float cat;
                    // catGroup 0 interpolates toward CatAL/CatAH and any other value toward
                    // CatBL/CatBH, both along the CalcKL to CalcKH span at x.
                    if(MainActivity.catGroup==0){//A组常数
                         cat=linearInterpolate(enhanceRes.get("CalcKL"), enhanceRes.get("CalcKH"),
                                            enhanceRes.get("CatAL"), enhanceRes.get("CatAH"), x);
                    }else{
                         cat=linearInterpolate(enhanceRes.get("CalcKL"), enhanceRes.get("CalcKH"),
                                            enhanceRes.get("CatBL"), enhanceRes.get("CatBH"), x);
                    }
                    // Example: an adjusted value of 1.8 gives 1 - e^(-0.774), about 0.539, which
                    // is shown as about 53.9 after scaling.
                    displayDrop=1-Math.exp(nonlinearAdjust(cat)*(-0.43));
                    // Multiplying by 10000, rounding and dividing by 100 turns the fraction into a
                    // percentage with two decimals.
                    double result=displayDrop*10000;
                    result= Math.round(result);
                    result=result/100;
                    if(result>99.99){//最大值99.99
                        return  99.99f;
                    }else{
                        return (float)result;
                    }
                }else{
                    float cat;
                    if(MainActivity.catGroup==0){//A组常数
                        cat=linearInterpolate(enhanceRes.get("CalcKL"), enhanceRes.get("CalcKH"),
                                enhanceRes.get("CatAL"), enhanceRes.get("CatAH"), x);
                    }else{
                        cat=linearInterpolate(enhanceRes.get("CalcKL"), enhanceRes.get("CalcKH"),
                                enhanceRes.get("CatBL"), enhanceRes.get("CatBH"), x);
                    }
                    // Concentration output is the adjusted value itself, rounded to two decimals
                    // and capped at 15.99.
                    double result=nonlinearAdjust(cat);
                    result=(float)result*100;
                    result= Math.round(result);
                    result=result/100;
                    if(result>15.99){
                        return  15.99f;
                    }else{
                        return (float)result;
                    }
                }
            }else{//普通1.25
                if(MainActivity.displayUnit==0){
                    // Example: 50 percent gives 2.77, and 1 - e^(-0.43 * 2.77) = 1 - 0.304, shown
                    // as 69.64.
                    displayDrop=1-Math.exp(-(Math.log(left)/(0.25))*(-0.43));
                    double result=displayDrop*10000;
                    result= Math.round(result);
                    result=result/100;
                    if(result>99.99){//最大值99.99
                        return  99.99f;
                    }else{
                        return (float)result;
                    }
                }else{
                    // Same formula as the state-1 concentration branch, computed here in double
                    // precision.
                    double result=-(Math.log(left)/(0.25));
                    result= Math.round(result*100);
                    result=result/100;
                    if(result>15.99){//最大值15.99
                        return  15.99f;
                    }else{
                        return (float)result;
                    }
                }
            }
        }

    }



    /**
     * Evaluates the straight line through (x1, y1) and (x2, y2) at x, extrapolating outside the
     * pair. Example: (2, 10), (4, 20) and x = 3 give 15. Equal x1 and x2 divide by zero and yield
     * infinity or NaN.
     */
    private static float  linearInterpolate(float x1, float x2, float y1, float y2, float x) {
        return (x - x1) / (x2 - x1) * (y2 - y1) + y1;
    }

    public static List<MeasurementRecord> getTrendSamples() {
        // Holds only window index 7, the third-newest reading, when the window is full, and is
        // empty otherwise.
        trendWindow.clear();
        if(window.size()==10){
        trendWindow.add(window.get(7));
        }
        return trendWindow;
    }

    /**
     * Below ten samples nothing changes. The newest reading must exceed 2, or active is cleared.
     * Two straight rises set trendStep 1 when the jump is large, for example 1, 3, 9: a gap of 8
     * over two steps and 6 over the last. Small rises above 5 set trendStep 2 and clear active.
     * active becomes true again only when a drop of more than 1 follows trendStep 1.
     */
    public static void updateTrendState() {
        if (window.size() < 10) {          //need enough samples
            return ;
        }
        int lastIndex = 9;//数据队列第10个值，相当于当前值

        if (window.get(lastIndex).getReading() > 2) {
            if( (window.get(lastIndex).getReading()-window.get(lastIndex-1).getReading())>0
                    &&( (window.get(lastIndex-1).getReading()-window.get(lastIndex-2).getReading())>0)){
                //连续两个升
                if(window.get(lastIndex).getReading()-window.get(lastIndex-2).getReading()>5
                        &&window.get(lastIndex).getReading()-window.get(lastIndex-1).getReading()>2){
                    trendStep=1;
                }else{//连续小幅上升
                    // Each of the last three steps must be under 0.3; the test on the older step
                    // has no lower bound here.
                    if( (window.get(lastIndex).getReading()-window.get(lastIndex-1).getReading())<0.3
                            &&( (window.get(lastIndex-1).getReading()-window.get(lastIndex-2).getReading())<0.3)
                            &&( (window.get(lastIndex-2).getReading()-window.get(lastIndex-3).getReading())<0.3
                            &&window.get(lastIndex).getReading()>5) ){
                        trendStep=2;
                        active=false;
                    }
                }

            }else{
                // After trendStep 2, a drop of more than 1 resets the trend only once the newest
                // reading is below 5.
                if(window.get(lastIndex-1).getReading()-window.get(lastIndex).getReading()>1){//下降超过1
                    if(trendStep==1){
                        active=true;
                    }else{
                        if(trendStep==2){
                            if(window.get(lastIndex).getReading() <5){
                                active=false;
                                trendStep=0;
                            }
                        }
                    }

                }else{
                    // Flat means every one of the last three steps is within 0.3 in either
                    // direction.
                    if(window.get(lastIndex).getReading()>5){
                        //good               5.58 5.55 5.53 5.53停
                        if( (Math.abs(window.get(lastIndex).getReading()-window.get(lastIndex-1).getReading())<0.3
                                ) &&(Math.abs(window.get(lastIndex-1).getReading()-window.get(lastIndex-2).getReading())<0.3)
                                &&(Math.abs(window.get(lastIndex-2).getReading()-window.get(lastIndex-3).getReading())<0.3)){
                            trendStep=2;
                            active=false;
                        }
                        // Readings above 5 that are neither rising twice nor falling by more than
                        // 1 return here, so active and trendStep keep their earlier values.
                        return;
                    }
                    // A reading of 5 or less that has not fallen by more than 1 ends any trend.
                    active=false;
                    trendStep=0;
                }
            }
        } else {
            active=false;
        }
    }
    /**
     * Calculations use lastReading, the reading from the previous call, not the reading just
     * passed in. The first call after phase 0 returns 0. Phase 1 moves to phase 2 once the
     * previous reading sits more than 5 above peakLevel. Phase 2 moves to phase 3 on the first
     * reading of 90 or less. Example: with baseline 70 and peakLevel 40 the result is 30 * 100 /
     * 60 = 50. A peakLevel of 100 makes the divisor zero.
     */
    public static float calcPeakDrop(float reading) {
        float ret;
        if (phase == 0) {
            phase = 1;
            ret=0;
        } else if (phase == 1) {
            if( reading>90){//直接跳阶段
                ret= peakLevel - limit;
            }else{
                if ((lastReading - peakLevel) > 5) {//开始连续掉
                    phase = 2;
                    baseline = lastReading;
                    ret= (((baseline - peakLevel) *100) / (100 - peakLevel));
                } else {
                    ret= lastReading - limit;
                }
            }
        } else if (phase == 2) {
            if (reading > 90) {//未成功跳出连续掉
                ret= (((baseline - peakLevel) *100) / (100 - peakLevel));
            } else {
                phase = 3;
                if((baseline - lastReading)<3){//跳转值小于3,代表稳定
                    // Keeps the whole part of baseline and takes the fraction from lastReading:
                    // baseline 72.4 and lastReading 70.85 give 72 + 0.85 = 72.85.
                    baseline=(int)baseline+((lastReading*100) % 100) /100;//截取小数
                }else{
                    baseline=lastReading;
                }
                ret= (((baseline - peakLevel) *100) / (100 - peakLevel));
            }
        } else if (phase == 3) {
            ret= (((baseline - peakLevel) *100) / (100 - peakLevel));
        } else {//异常状态
            ret= lastReading - limit;
        }


        // Runs after the result is computed, so a drop of more than 10 only makes the next call
        // return 0 and start over.
        if ((lastReading - reading)>10) {
            phase = 0;
        }
        // peakLevel starts at 50, so it holds a reading only once a reading falls below 50.
        if (peakLevel > reading) {
            peakLevel = reading;
        }
        lastReading = reading;


        return ret;
    }



    /**
     * Leaves window, active, trendStep, resultMode and totalSamples unchanged, so the sample
     * window and trend survive a reset of the peak machine.
     */
    public static void reset() {
        baseline = 0;
        phase = 0;
        lastReading = 0;
        recentValues.clear();
        peakLevel = 50;
        limit = 50;
        isStable = false;
        trendState = 0;
        triggered = false;
    }

}
