package com.belsavan.download

/**
 * Callback of download state.
 *
 */
interface DownloadCallback {

  fun onStart(downloadId: Int, totalBytes: Long) {}

  fun onRetry(downloadId: Int) {}

  fun onProgress(downloadId: Int, bytesWritten: Long, totalBytes: Long) {}

  fun onSuccess(downloadId: Int, filepath: String) {}

  fun onFailure(downloadId: Int, statusCode: Int, errMsg: String?) {}

  companion object {

    /**
     * A dummy Download Callback with all methods overriden from {@link DownloadCallback}.
     */
    internal val EMPTY_CALLBACK: DownloadCallback = object : DownloadCallback {}

  }

}
