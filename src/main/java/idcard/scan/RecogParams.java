/*
 * Carries the arguments of one recognition request, assembled through Builder: flags, mode, card
 * type, the RecogService binder, the RecogView that receives updates, and a scale that defaults to
 * 1.
 */
package idcard.scan;

import kernal.idcard.android.RecogService;

public class RecogParams {
    public int flags;
    public int mode;
    public int cardType;
    public RecogService.recogBinder config;
    public RecogView callback;
    public float scale = 1.f;

    public static class Builder {
        private RecogParams params;

        /**
         * The builder creates its RecogParams up front and changes it in place. build returns that
         * same object every time, and setter calls made after build still change it.
         */
        public Builder() {
            params = new RecogParams();
        }

        public RecogParams build() {
            return params;
        }

        public Builder setFlags(int flags) {
            params.flags = flags;
            return this;
        }

        public Builder setMode(int mode) {
            params.mode = mode;
            return this;
        }

        public Builder setCardType(int cardType) {
            params.cardType = cardType;
            return this;
        }

        public Builder setConfig(RecogService.recogBinder config) {
            params.config = config;
            return this;
        }

        public Builder setCallback(RecogView callback) {
            params.callback = callback;
            return this;
        }

        public Builder setScale(float scale){
            params.scale = scale;
            return this;
        }
    }
}
