/*
 * Adds a report for errors in opening the camera to the scan outcomes of OcrCallback.
 */
package idcard.scan;

public interface OpenCameraCallback extends OcrCallback{
     void openCameraError(String errorInfo);
}
