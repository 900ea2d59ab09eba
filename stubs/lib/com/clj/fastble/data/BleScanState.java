package com.clj.fastble.data;

/** Stand-in for FastBle's scan state (FastBle is not on any registry). */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
