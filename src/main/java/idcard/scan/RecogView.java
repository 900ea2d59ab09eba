package idcard.scan;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.android.b_2;

/**
 * Callbacks for frame updates, recognition results and preview control.
 */
public interface RecogView {
    void UpdateFrame(b_2 frame, int format, int orientation);

    void recogSucessUpdateUi(ResultMessage result, String[] strFileName);

    void recogErrorUpdateUi(ResultMessage result, String[] strFileName);

    void stopPreview();

    void addPreviewCallBack();
}
