package kernal.idcard.android;

/** Stand-in for the ID-card OCR SDK's recognition service: the members idcard/scan sets and passes. */
public class RecogService {
    public static int nTypeInitIDCard;

    public static class recogBinder {
    }
}
