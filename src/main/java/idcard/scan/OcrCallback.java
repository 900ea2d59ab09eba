/*
 * Reports scan success or scan failure, each with a listImage array, and authorization failure
 * with only a message.
 */
package idcard.scan;

import kernal.idcard.android.ResultMessage;

public interface OcrCallback {
     void scanOCRIdCardSuccess(ResultMessage resultMsg, String[] listImage);

     void scanOCRIdCardError(String errorInfo, String[] listImage);

     void authOCRIdCardError(String errorInfo);
}
