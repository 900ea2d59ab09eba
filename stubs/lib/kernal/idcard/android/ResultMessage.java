package kernal.idcard.android;

/** Stand-in for the ID-card OCR SDK's result type (the SDK is not on any registry). */
public class ResultMessage {
}
