/*
 * Receives each camera frame with its format and orientation, success and error results with file
 * names, and requests to stop or re-add the preview callback.
 */
package idcard.scan;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.android.Frame;

public interface RecogView {
    void UpdateFrame(Frame frame, int format, int orientation);

    void recogSucessUpdateUi(ResultMessage result, String[] strFileName);

    void recogErrorUpdateUi(ResultMessage result, String[] strFileName);

    void stopPreview();

    void addPreviewCallBack();
}
