package com.belbetra.net;

/**
 * 下载回调
 */
public interface DownloadListener {
    /** 下载失败 */
    void onFail(String msg);

    /** 连接或出错重试：isRetry为false表示正在连接，为true表示出错后重试 */
    void onRetry(boolean isRetry, String msg);

    /** 下载进度：已下载、总大小、每秒字节数 */
    void onProgress(long done, long total, long bytesPerSec);

    /** 下载成功：本次下载字节数、用时(毫秒) */
    void onSuccess(long bytes, long elapsedMs);

    /** 下载被中止 */
    void onAborted();
}
