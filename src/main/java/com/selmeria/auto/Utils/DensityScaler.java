package com.selmeria.auto.Utils;

public class DensityScaler {
    /**
     * Scales n by screenWidth / scaleRatio / 600, with an extra factor by density band: 1.1 or 1.25 up
     * to 2, 1.2 up to 3, 1.25 up to 4. The int cast truncates the result.
     */
    public static int scaleForDensity(int n) {
        if (AppState.scaleRatio <= 1) {
            // no extra factor at density <= 1
        } else if (AppState.scaleRatio <= 2) {
            if (AppState.screenHeight > 1600) {
                return (int) (n * 1.1 * (AppState.screenWidth / AppState.scaleRatio / 600));
            } else if (AppState.densityDpi < 320) {
                return (int) (n * 1.25 * (AppState.screenWidth / AppState.scaleRatio / 600));
            } else {
                // This case falls through to the plain factor below.
                n = n * 1;
            }
        } else if (AppState.scaleRatio <= 3) {
            return (int) (n * 1.2 * (AppState.screenWidth / AppState.scaleRatio / 600));
        } else if (AppState.scaleRatio <= 4) {
            return (int) (n * 1.25 * (AppState.screenWidth / AppState.scaleRatio / 600));
        }
        return (int) (n * (AppState.screenWidth / AppState.scaleRatio / 600));
    }
}
