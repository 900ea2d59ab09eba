package com.clj.fastble.scan;

/** Stand-in for FastBle's scan rule: only the scan time-out is set. */
public class BleScanRuleConfig {
    long timeout = 10000;

    public long getScanTimeOut() {
        return timeout;
    }

    public static class Builder {
        private final BleScanRuleConfig rule = new BleScanRuleConfig();

        public Builder setScanTimeOut(long timeout) {
            rule.timeout = timeout;
            return this;
        }

        public BleScanRuleConfig build() {
            return rule;
        }
    }
}
