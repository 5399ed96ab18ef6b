/*
 * Logs an upload's outcome through EventUploader and makes exactly one callback.onResult call. An
 * answer passes on the ok flag, and an exception passes false.
 */
package com.tornerel.tax.core.upload;

public class UploadResponseHandler {
    public final EventUploader uploader;
    public final EventUploader.UploadCallback callback;

    public UploadResponseHandler(EventUploader uploader, EventUploader.UploadCallback callback) {
        this.uploader = uploader;
        this.callback = callback;
    }

    public void onResponse(boolean ok, int status, String content) {
        EventUploader.log(uploader, "upload answered " + status + " " + content);
        // Status and body are only logged, so the callback sees nothing but ok.
        callback.onResult(ok);
    }

    public void onError(Throwable e) {
        EventUploader.log(uploader, "upload failed " + e);
        callback.onResult(false);
    }
}
