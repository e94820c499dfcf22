/*
 * Downloads a file in blocks whose size comes from a companion ".chk" file, checking each block's
 * CRC before writing it and recording progress in a ".bk" file so a later call can continue where
 * the last one stopped. download resolves the save path and loads the .chk, fetching "<url>.chk"
 * with CldFileDownloader if there is no local copy, then loads the .bk. It then loops over ranged
 * HTTP requests, filling one block buffer at a time and handing each full block to writeBlock.
 * When the byte count reaches the expected size, verifyFile rereads the whole file against the
 * checksums and removes the helper files. The static downloadingUrls list is shared with
 * BpDownloadTask to stop two tasks fetching one URL together.
 */
package com.belbetra.net;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldSerializer;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 断点下载器
 * 
 */
public class CldFileBpDownloader {

    /**
     * Shared by every instance and by BpDownloadTask, which adds a URL before calling download and
     * removes it afterwards, each time inside a synchronized block on this list; download itself
     * does not read it.
     */
    static List<String> downloadingUrls = new ArrayList<String>();

    /**
     *  监听器
     */
    private DownloadListener listener = null;
    
    /** 中断 */
    private boolean aborted;
    
    /** 失败是否清理下载过程的文件 */
    private boolean cleanupOnFail;

    /** 当前下载文件保存路径 */
    private String currentSavePath;
    
    /** 错误码 */
    private int errorCode;

    /**
     * Progress record kept in the ".bk" file: totalSize must equal the .chk file size and
     * downloadedSize the current length of the target file, otherwise loadBreakInfo discards it
     * and the download starts over.
     */
    public static class BreakInfo {
        /** 下载总大小 */
        public long totalSize;
        /** 已下载大小 */
        public long downloadedSize;
    }

    /**
     * Parsed contents of the ".chk" file: checksums[i] is the CRC expected for the i-th block of
     * blockSize bytes, and the final block may be shorter.
     */
    private class CheckInfo {
        /** 要确认的文件大小 */
        protected long fileSize;
        /** 块大小 */
        protected long blockSize;
        /** 块数量 */
        protected long blockCount;
        /** 每块校验值数组 */
        protected long[] checksums;
    }

    /**
     * Counts connection attempts since the last block that passed its checksum; it lives on the
     * instance, so only a written block resets it, not a new call to download.
     */
    private long retryCount;

    /**
     * Returns true only when the whole file has arrived and verifyFile accepts it. Failures may
     * set errorCode: 1 bad arguments, 2 .chk fetch failed, 3 corrupt .chk, 4 too little storage, 5
     * too many retries, 6 mobile data limit, 7 resource not found, 8 block index past the checksum
     * table, 9 write failure, 10 final check failed, 11 other exception.
     */
    public boolean download(String url, String target, DownloadListener callback) {
        listener = callback;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            if (listener != null) {
                listener.onFail("download parameter error!");
                errorCode = 1;
            }
            return false;
        }

        boolean bSuccess = false;

        String savePath = target;
        String saveFile = target;

        File targetFile = new File(saveFile);
        // A target that is an existing directory or ends in "/" gets the URL's last path segment
        // appended, e.g. url "host/maps/a.dat" with target "/data/x" saves to "/data/x/a.dat";
        // otherwise the target is the file itself and its parent is the directory checked for free
        // space.
        if (targetFile.isDirectory() || target.endsWith("/")) {
            // 是目录，就要文件名称后面加下载文件名称
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (saveFile.endsWith("/")) {
                saveFile += fileName;
            } else {
                saveFile += "/" + fileName;
            }

        } else {
            savePath = targetFile.getParent();
        }

        // The .chk sits next to the save file and also supplies the expected total size used by
        // the storage check below.
        CheckInfo chkInfo = loadCheckInfo(saveFile, url);
        // 保存要确认的文件信息
        if (null == chkInfo) {
            // 获取chk失败
            // 从网上下载失败
            if (listener != null) {
                listener.onFail("get check info fail!");
            }
            return false;
        } else {
            // 检查存路径空间是否足够
            long freeSize = CldPhoneStorage.getInstance().getFreeSize(savePath) - 102400L;
            if (freeSize < chkInfo.fileSize) {
                if (listener != null) {
                    listener.onFail("storage free size is too small!");
                    errorCode = 4;
                }
                return false;
            }
        }

        aborted = false;
        cleanupOnFail = false;

        // 下载总大小
        long downloadSize = 0;
        // 目标文件总大小
        long fileSize = chkInfo.fileSize;

        // A usable .bk resumes from its downloadedSize; without one the target and the .bk are
        // created through CldFile.create and counting starts at zero, so downloadSize and
        // bkInfo.downloadedSize start equal and writeBlock keeps them in step.
        BreakInfo bkInfo = loadBreakInfo(saveFile, chkInfo.fileSize);
        if (null == bkInfo) {
            // 创建文件
            CldFile.create(saveFile, true);
            CldFile.create(saveFile + ".bk", true);
            // 创建BreakInfo节点
            bkInfo = new BreakInfo();
            bkInfo.totalSize = chkInfo.fileSize;
            // 防止自动取消
            if (FlowMonitor.NET_WIFI != CldPhoneNet.getNetworkType()) {
                // Only for a fresh download on a non-WiFi network: if the limit is below the file
                // size plus 62914560 bytes (60 MiB), the file size is added to it, e.g. a 50 MiB
                // limit and a 20 MiB file give 50 < 80 and a new limit of 70 MiB.
                long max = FlowMonitor.getFlowLimit();
                if (max < bkInfo.totalSize + 62914560L) {
                    FlowMonitor.setFlowLimit(max + bkInfo.totalSize);
                }
            }
        } else {
            downloadSize = bkInfo.downloadedSize;
        }

        currentSavePath = saveFile;

        // 开始从网上下载信息
        byte[] dataBuf = null;
        String strUrl = url;
        if (url.startsWith("www") || !url.contains("://")) {
            strUrl = "http://" + url;
            CldLog.i("strUrl: " + strUrl);
        }

        String urlTag = FlowMonitor.tagFor(url);
        CldResponse.ICldNetworkFlow flowListener = CldHttpClient.getFlowListener();
        if (null != flowListener) {
            flowListener.onResponse(256L, 0L, 100L, strUrl);
        }
        try {

            URL fileUrl = new URL(strUrl);
            // pos counts the bytes of the current block already in dataBuf; it survives a dropped
            // connection, so the next Range request starts at pos + downloadSize and the partial
            // block is completed rather than fetched again.
            int pos = 0;
            // The buffer holds exactly one block, which loadCheckInfo has bounded by
            // Integer.MAX_VALUE and, for a non-empty file, by the file size.
            int blockBytes = (int) chkInfo.blockSize;
            dataBuf = new byte[blockBytes];

            long lDownSize = 0;
            long lCurDonwSize = 0;
            long lStartTime = System.currentTimeMillis();
            long lCurStartTime = lStartTime;
            long lEndTime = 0;
            long lRate = 0;
            // Each pass opens one ranged connection; the loop ends when every byte is verified and
            // written, or when aborted is set by the retry limit, a data limit, a missing
            // resource, or a write or index failure. A zero-size file skips the loop and goes
            // straight to verifyFile.
            while (downloadSize < fileSize && !aborted) {
                InputStream input = null;
                try {
                    CldLog.d("try to get: " + url + ", bytes offset: " + (pos + downloadSize));
                    // More than 200 attempts without a verified block stop the download with
                    // errorCode 5 before another connection is opened.
                    if (retryCount > 200) {
                        aborted = true;
                        errorCode = 5;
                        CldLog.e("retry over 200 !!!");
                        break;
                    }
                    retryCount++;

                    HttpURLConnection httpConnection = (HttpURLConnection) fileUrl.openConnection();  
                    // 设置User-Agent  
                    httpConnection.setRequestProperty("User-Agent", "CldHttpV1.0");
                    httpConnection.setConnectTimeout(5000);
                    httpConnection.setReadTimeout(3000);
                    
                    // The range starts at the first byte not yet held, counting written blocks
                    // plus the partial block in dataBuf, e.g. downloadSize 131072 and pos 1000
                    // request "bytes=132072-".
                    String sProperty = "bytes=" + (pos + downloadSize) + "-";
                    httpConnection.setRequestProperty("RANGE", sProperty);
                    input = httpConnection.getInputStream();
                    // 设置请求时长
                    if (null != flowListener) {
                        flowListener.onResponse(256L, 0L, 100L, urlTag);
                    }

                    while (true) {
                        // Reading only into the free tail of the buffer means a read never crosses
                        // a block boundary, so a full buffer is exactly one checksummed block.
                        int nRead = input.read(dataBuf, pos, blockBytes - pos);
                        if (nRead > 0 && downloadSize < fileSize && !aborted) {
                            // 记录流量
                            int netType = CldPhoneNet.getNetworkType();
                            // Mobile data is checked on every read: an exhausted flow budget, or
                            // more than 314572800 bytes (300 MiB) received in this call while WiFi
                            // is not connected, sets aborted with errorCode 6. The bytes of this
                            // read are still buffered and may be written, and both loops end on
                            // the following read.
                            if (FlowMonitor.NET_WIFI != netType && FlowMonitor.isFlowExhausted()) {
                                CldLog.e("Moblie Flow Exhausted!");
                                aborted = true;
                                errorCode = 6;
                            }
                            if (lCurDonwSize > 314572800L && !CldPhoneNet.isWifiConnected()) {
                                aborted = true;
                                errorCode = 6;
                            }
                            FlowMonitor.recordFlow(netType, 0, nRead);
                            lCurDonwSize += nRead;

                            CldLog.d("socket read: " + nRead + "," + lCurDonwSize);

                            if (null != listener) {
                                lDownSize += nRead;
                                // The rate is averaged over windows longer than one second, e.g.
                                // 300000 bytes over 1500 ms gives 300000 * 1000 / 1500 = 200000
                                // bytes per second; the reported progress counts only verified
                                // blocks, not the partial block in dataBuf.
                                lEndTime = System.currentTimeMillis();
                                // 统计时间大于1秒进度更新
                                if ((lEndTime - lStartTime) > 1000) {
                                    // 1000*下载数据长/下载时长(毫秒)
                                    lRate = lDownSize * 1000 / (lEndTime - lStartTime);
                                    listener.onProgress(downloadSize, fileSize, lRate);
                                    lDownSize = 0;
                                    lStartTime = lEndTime;
                                }
                            }

                            pos += nRead;
                            // A block is checked when the buffer is full or when these bytes reach
                            // the file end, which covers a shorter last block: with fileSize
                            // 150000 and blockBytes 65536, the third block is checked when pos
                            // reaches 18928.
                            boolean toDone = ((pos + downloadSize) == fileSize);
                            if (pos >= blockBytes || toDone) {
                                // 没有读完整，也要进行验证
                                if (writeBlock(dataBuf, pos, chkInfo, bkInfo, saveFile)) {
                                    // A block that passes advances the verified count, empties the
                                    // buffer and restores the full retry budget.
                                    downloadSize += pos;
                                    pos = 0;
                                    retryCount = 0;
                                    CldTask.sleep(20);
                                } else {
                                    // 校验或写入失败，重新连接下载
                                    pos = 0;
                                    input.close();
                                    break;
                                }

                            }
                        } else {
                            // End of stream, a finished file or an abort closes this connection;
                            // if bytes are still missing and nothing aborted, the outer loop
                            // reconnects.
                            input.close();
                            break;
                        }
                    }

                } catch (FileNotFoundException e) {
                    // HttpURLConnection raises FileNotFoundException from getInputStream for a
                    // 404, which is treated as final with errorCode 7 rather than retried.
                    CldLog.e("download error! exception: " + e.getMessage());
                    aborted = true;
                    errorCode = 7;
                } catch (Exception e) {
                    // 出错继续重试，先关闭本次连接
                    if (null != input) {
                        try {
                            input.close();
                        } catch (Exception e2) {
                        }
                    }
                    CldTask.sleep(3000);
                    if (null != listener) {
                        listener.onRetry(true, e.getMessage());
                    }
                }
            }

            // Reports to the flow listener the bytes received in this call and the milliseconds
            // elapsed since the loop started.
            if (null != flowListener) {
                flowListener.onResponse(0L, lCurDonwSize, System.currentTimeMillis() - lCurStartTime, urlTag);
            }

            // Only a complete byte count triggers the whole-file check, which reuses dataBuf as
            // its read buffer.
            if (downloadSize == fileSize) {
                bSuccess = verifyFile(saveFile, chkInfo, dataBuf);
                if (!bSuccess) {
                    // 如果校验不成功，就不显示完成
                    if (null != listener) {
                        listener.onFail("download error! last check error!");
                    }
                }
            }

            // A failed final check has already sent onFail, so only an abort adds onAborted here;
            // success also sends a closing full-progress update.
            if (null != listener) {
                if (bSuccess) {
                    listener.onProgress(fileSize, fileSize, 0);
                    listener.onSuccess(lCurDonwSize, System.currentTimeMillis() - lCurStartTime);
                } else if (aborted) {
                    listener.onAborted();
                }
            }
        } catch (Exception e) {
            CldLog.e("download error! exception: " + e.getMessage());
            if (null != listener) {
                listener.onFail("download error! exception: " + e.getMessage());
                errorCode = 11;
            }
        }

        if (cleanupOnFail && !bSuccess) {
            // 下载失败，清理文件
            CldFile.delete(saveFile);
            CldFile.delete(saveFile + ".bk");
            CldFile.delete(saveFile + ".chk");
            currentSavePath = null;
        }

        return bSuccess;
    }

    // 写数据块
    private boolean writeBlock(byte[] dataBuf, int length, CheckInfo chkInfo, BreakInfo bkInfo, String saveFile) {
        // The block index comes from the verified byte count, e.g. downloadedSize 131072 with
        // blockSize 65536 selects checksums[2]; an index at or past blockCount aborts with
        // errorCode 8.
        long checksum = CldAlg.getCrcValue(dataBuf, length);
        // 计算当前块序号
        int chkIdx = (int) (bkInfo.downloadedSize / chkInfo.blockSize);
        // 保存块
        if (chkIdx >= chkInfo.blockCount) {
            CldLog.e(String.format("checksum index error! %d/%d", chkIdx, chkInfo.blockCount));
            aborted = true;
            errorCode = 8;
            return false;
        }
        // A matching CRC writes the block and then the .bk record; a failed write aborts with
        // errorCode 9, while a CRC mismatch only waits a second and returns false so the caller
        // fetches the block again.
        if (checksum == chkInfo.checksums[chkIdx]) {
            CldLog.d("try to wirte bytes: " + length);
            // 校验成功写文件
            if (CldFile.write(saveFile, dataBuf, length)) {
                // 增加已下内容
                bkInfo.downloadedSize += length;
                // 断点文件
                byte[] bkinf = new byte[8];
                // The 8-byte record holds totalSize at offset 0 and the new downloadedSize at
                // offset 4, the layout loadBreakInfo reads back; it is written only after the data
                // write succeeds.
                CldSerializer.uintToBytes(bkInfo.totalSize, bkinf, 0);
                CldSerializer.uintToBytes(bkInfo.downloadedSize, bkinf, 4);
                CldFile.write(saveFile + ".bk", bkinf, 8, false);
                return true;
            } else {
                aborted = true;
                errorCode = 9;
                CldLog.e("write file fail: " + saveFile);
                if (null != listener) {
                    listener.onFail("write file fail!");
                }
            }
        } else {
            String errMsg = "checksum error!!! at " + bkInfo.downloadedSize + "/" + bkInfo.totalSize;
            CldLog.e(errMsg);
            // 等待1秒钟重新下载
            CldTask.sleep(1000);
            if (null != listener) {
                listener.onRetry(true, errMsg);
            }
        }
        return false;
    }

    /**
     * Requires the exact expected size, then rereads the file block by block and compares each CRC
     * with the table. Only on success are the .bk and .chk deleted, so a later download of the
     * same file fetches a fresh .chk; a mismatch or exception returns false and keeps both files.
     */
    private boolean verifyFile(String fileName, CheckInfo chkInfo, byte[] dataBuf) {
        try {
            int chkIdx = 0;

            File file = new File(fileName);
            // 检查总文件大小
            if (chkInfo.fileSize != file.length()) {
                CldLog.e("file size error: " + file.length() + "/" + chkInfo.fileSize);
                return false;
            }

            int blockSize = (int) chkInfo.blockSize;

            // 检查文件校验和
            FileInputStream fin = new FileInputStream(file);
            while (true) {
                int rsize = fin.read(dataBuf, 0, blockSize);
                if (rsize <= 0) {
                    break;
                }
                // 计算校验和
                long checksum = CldAlg.getCrcValue(dataBuf, rsize);
                // More blocks in the file than checksums fails with errorCode 8, and a block with
                // the wrong CRC fails with errorCode 10.
                if (chkIdx >= chkInfo.blockCount) {
                    CldLog.e(String.format("checksum index error! %d/%d", chkIdx, chkInfo.blockCount));
                    aborted = true;
                    errorCode = 8;
                    fin.close();
                    return false;
                }
                if (checksum != chkInfo.checksums[chkIdx]) {
                    CldLog.e("file check error: " + (blockSize * chkIdx) + "/" + chkInfo.fileSize);
                    fin.close();
                    errorCode = 10;
                    return false;
                }

                chkIdx++;
            }

            fin.close();
        } catch (Exception e) {
            CldLog.e("file check error: " + e.getMessage());
            return false;
        }

        // 删除无用phy文件
        CldFile.delete(fileName + ".bk");
        CldFile.delete(fileName + ".chk");
        return true;
    }

    private CheckInfo loadCheckInfo(String fileName, String fileUrl) {
        // 检查是否存在校验文件
        String chkFile = fileName + ".chk";
        if (!CldFile.isExist(chkFile)) {
            // 如果没下校验文件就从网上下载
            String url = fileUrl + ".chk";
            CldFileDownloader dld = new CldFileDownloader();
            if (!dld.download(url, chkFile, false, null)) {
                CldLog.e("download chk file fail! : " + url);
                errorCode = 2;
                return null;
            }
        }

        CheckInfo chkInfo = null;

        // 检查校验文件
        int chkSize = (int) CldFile.getSize(chkFile);
        // 头部(64) + 文件大小/块大小/块数量(12) + 校验值(4)
        if (chkSize < 80) {
            return null;
        }

        byte[] chkBuffer = new byte[chkSize];
        CldFile.read(chkFile, chkBuffer, chkSize);

        // 校验文件校验信息
        long dstCrc = CldAlg.getCrcValue(chkBuffer, 0, chkSize - 4);
        // The trailing 4 bytes must equal the CRC of everything before them, otherwise the file is
        // rejected with errorCode 3.
        long srcCrc = CldSerializer.bytesToUint(chkBuffer, chkSize - 4);
        if (dstCrc != srcCrc) {
            errorCode = 3;
            return null;
        }

        // 读取验证块数
        chkInfo = new CheckInfo();

        // The three fields sit at offsets 64, 68 and 72; pos ends at 76, where the checksum table
        // starts.
        int pos = 64;
        chkInfo.fileSize = CldSerializer.bytesToUint(chkBuffer, pos);
        pos += 4;

        chkInfo.blockSize = CldSerializer.bytesToUint(chkBuffer, pos);
        pos += 4;

        // The block count must fit between offset 76 and the trailing CRC, e.g. a 96-byte file
        // allows at most (96 - 4 - 76) / 4 = 4 checksums.
        chkInfo.blockCount = CldSerializer.bytesToUint(chkBuffer, pos);
        pos += 4;

        // 检查块信息是否与校验文件内容一致
        if (chkInfo.blockSize <= 0 || chkInfo.blockSize > Integer.MAX_VALUE
                || chkInfo.blockCount < 0 || chkInfo.blockCount > (chkSize - 4 - pos) / 4) {
            CldLog.e("chk file block info error!");
            errorCode = 3;
            return null;
        }
        // A block larger than a non-empty file is shrunk to the file size, so a single-block file
        // gets a buffer no bigger than the file.
        if (chkInfo.fileSize > 0 && chkInfo.blockSize > chkInfo.fileSize) {
            chkInfo.blockSize = chkInfo.fileSize;
        }

        // 读取校验和
        chkInfo.checksums = new long[(int) chkInfo.blockCount];
        // Checksums are read in block order, 4 bytes each, as long values comparable with
        // CldAlg.getCrcValue.
        for (int i = 0; i < chkInfo.blockCount; i++) {
            chkInfo.checksums[i] = CldSerializer.bytesToUint(chkBuffer, pos);
            pos += 4;
        }

        return chkInfo;
    }

    private BreakInfo loadBreakInfo(String fileName, long dstSize) {
        // 检查临时文件
        String bkFile = fileName + ".bk";
        long bkSize = CldFile.getSize(bkFile);
        if (8 != bkSize) {
            return null;
        }
        byte[] bkInfo = new byte[8];
        CldFile.read(bkFile, bkInfo, 8);

        BreakInfo bkEntry = new BreakInfo();
        bkEntry.totalSize = CldSerializer.bytesToUint(bkInfo, 0);
        bkEntry.downloadedSize = CldSerializer.bytesToUint(bkInfo, 4);

        if (bkEntry.totalSize != dstSize) {
            CldLog.e("bk file size and chk file size mismatch!");
            return null;
        }

        if (CldFile.getSize(fileName) != bkEntry.downloadedSize) {
            CldLog.e("target file size and chk downloaded size mismatch!");
            return null;
        }

        return bkEntry;
    }
}
