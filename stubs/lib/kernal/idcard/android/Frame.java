package kernal.idcard.android;

/** Stand-in for the ID-card OCR SDK's frame type, which idcard/scan/RecogView names. */
public class Frame {
}
