package kernal.idcard.android;

/** Stand-in for the ID-card OCR SDK's frame type, named as idcard/scan/RecogView uses it. */
public class b_2 {
}
