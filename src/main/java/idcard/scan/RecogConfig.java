/*
 * Holds process-wide recognition settings in a single lazily created instance, which callers set
 * up through chained setters. The public fields can also be read and written directly. Every
 * getInstance caller shares the same object, so a change made by one caller is seen by all.
 */
package idcard.scan;

import android.content.Context;

import kernal.idcard.android.RecogService;

public class RecogConfig {

    public boolean showLog = false;

    public boolean saveImage = false;

    public boolean autoCapture = true;

    public boolean enableRecog;

    public int type = 0;

    public boolean useFlash = false;

    public boolean returnImage = false;

    public boolean useCrop = false;

    public OcrCallback callback;

    public boolean autoFocus;

    public int quality;

    public int height;

    public int width;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile RecogConfig instance;

    /**
     * enableRecog starts true. Of the other booleans only autoCapture starts true, and quality,
     * height, width and type start at 0.
     */
    protected RecogConfig() {
        enableRecog = true;
    }

    public static RecogConfig getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RecogConfig.class) {
                if (instance == null) {
                    instance = new RecogConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the static RecogService.nTypeInitIDCard for the whole process, not only for this config.
     * It is 3 for zh-CN and zh-TW and 4 for any other locale, including zh-HK.
     */
    public RecogConfig applyLocaleInitType(Context context){
        if ((context.getResources().getConfiguration().locale.getLanguage()
                .equals("zh") && context.getResources().getConfiguration().locale
                .getCountry().equals("CN"))
                || (context.getResources().getConfiguration().locale.getLanguage()
                .equals("zh") && context.getResources().getConfiguration().locale
                .getCountry().equals("TW"))) {
            RecogService.nTypeInitIDCard = 3;
        } else {
            RecogService.nTypeInitIDCard = 4;
        }
        return this;
    }

    /**
     * The setters store values without validation and return this, so calls chain, as in
     * getInstance().setType(2).setQuality(80).
     */
    public RecogConfig setType(int type) {
        this.type = type;
        return this;
    }

    public RecogConfig setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public RecogConfig setCallback(OcrCallback callback) {
        this.callback = callback;
        return this;
    }

    public RecogConfig setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public RecogConfig setHeight(int height) {
        this.height = height;
        return this;
    }

    public RecogConfig setWidth(int width) {
        this.width = width;
        return this;
    }
}
