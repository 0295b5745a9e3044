package com.huawei.ideashare.util;

import com.huawei.ideashare.R;

/**
 * The text shown for an error code of the log upload service.
 */
public final class ErrorCodeUtils {
    private ErrorCodeUtils() {
    }

    public static int getErrorStringId(int errorCode) {
        switch (errorCode) {
            case 6:
                return R.string.verification_code_error;
            case 7:
                return R.string.verification_code_expired;
            case 8:
                return R.string.log_file_not_found;
            default:
                return R.string.failed_upload_logs;
        }
    }
}
