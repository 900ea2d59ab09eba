package kernal.idcard.android;

/**
 * Stand-in for the ID-card OCR SDK's result type (the SDK is not on any registry): the names of the
 * fields read off the card and what was read for each, in the card's order.
 */
public class ResultMessage {
    public String[] fieldName = {};
    public String[] recogResult = {};
}
