/*
 * Downloads a URL to a local file over plain HTTP, optionally appending to what is already there,
 * with no per-block checksums. A first GET through DefaultHttpClient serves only to learn the
 * length. The bytes then arrive through repeated HttpURLConnection requests whose Range header
 * starts at the count written so far, reconnecting after errors until the length is reached, the
 * retry budget runs out or a mobile data limit aborts. A static per-URL counter shared by all
 * instances limits how often the same URL is fetched from scratch.
 */
package com.belbetra.net;

import android.text.TextUtils;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.utils.CldAlg;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 *  下载器
 *
 */


public class CldFileDownloader {
	
    /** 监听器*/
    private DownloadListener listener = null;

    
    /** 被阻止 */
    private boolean aborted = false;

	/**
	 * Counts connection attempts since the last successful read; it stays on the instance between
	 * calls to download.
	 */
	private long retryCount = 0;
    
    /**
     * 内部类。
     */
    private static class MonitorItem {
        /** 下载次数 */
    	protected long count = 0;
        /** 预计下载大小 */
    	protected long expectedSize = 0;
    };

    /**
     * Keyed by the MD5 of the URL bytes and shared by every instance; each MonitorItem holds how
     * many non-resume starts were counted and the length the server last reported.
     */
    private static HashMap<String, MonitorItem> monitorMap = new HashMap<String, MonitorItem>();
    
    /**
     * 
     * 下载url对应的文件到target对应路径。
     * 控制下载次数是否超过默认值
     * 
     * @param url 下载的URL
     * @param target 保存下载文件路径，也可以是文件路径
     * @param isResume 如果文件已经存在是否接着上次下载
     * @param callback 下载回调
     * @return 下载执行情况，true成功，false失败
     */
    public boolean download(String url, String target, boolean isResume, DownloadListener callback) {
    	// Returns true when the bytes counted equal the server's length. A non-resume call must
    	// first pass the per-URL limit in updateMonitor; a resume call skips that check and
    	// appends to the existing file.
    	listener = callback;

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)) {
            if (null != listener) {
                listener.onFail("download parameter error!");
            }
            return false;
        }

        boolean bSuccess = false;
        
        if (!isResume && !updateMonitor(url, 0, false)) {
        	return false;
        }
        
        aborted = false;          
        try {  
            // This client only issues a GET to learn the content length, with a 3-second connect
            // and 5-second socket timeout; the data comes through HttpURLConnection below.
            HttpClient client = new DefaultHttpClient();  
            client.getParams().setParameter("http.useragent", "CldHttpV1.0");
            HttpParams httpParams = client.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);   
            HttpConnectionParams.setSoTimeout(httpParams, 5000);  
            
            // 设置请求时长
            if (null != listener) {
            	listener.onRetry(false, "connecting to server...");
            }
            
    		String strUrl = url;
    		if (url.startsWith("www") || !url.contains("://")) {
    			strUrl = "http://" + url;
    			CldLog.i("strUrl: " + strUrl);
    		}

            String urlTag = FlowMonitor.tagFor(url);
            CldResponse.ICldNetworkFlow flowListener = CldHttpClient.getFlowListener();
            if (null != flowListener) {
                flowListener.onResponse(256L, 256L, 100L, strUrl);
            }
            
            HttpGet get = new HttpGet(strUrl);            
            HttpResponse response=client.execute(get);
            
            int statusCode=response.getStatusLine().getStatusCode();
            
            // 检查返回数据是否正确
            long fileSize = 0;
            // Only a status below 300 yields a length; any other status, or a length that is not
            // positive, ends the call with onFail and false. Recording the length in the monitor
            // tightens the per-URL limit.
            if (statusCode<300) {
                fileSize = response.getEntity().getContentLength();
                updateMonitor(url, fileSize, true);
            }
            if (fileSize <= 0) {
    			CldLog.e("download error! code: " + statusCode + ", url: " + strUrl);
                if (null != listener) {
                    listener.onFail("download file size error! size: " + fileSize + ", statusCode: " + statusCode);
                }
                return false;
            }
            
            // 下载总大小
            long downloadSize = 0;
            
            long lCurDonwSize = 0;
            long lStartTime = System.currentTimeMillis();
            long lCurStartTime = lStartTime;
            long lDownSize = 0;
            long lEndTime = 0;
            long lRate = 0;
            
            byte buf[] = new byte[4096];
            
            // 取得实际保存文件名称
            String saveFile = target;                                                                        
            File targetFile = new File(saveFile);
            // A missing target is treated as a file path whose parent directories are made before
            // the file is created; an existing directory gets the URL's last segment appended,
            // e.g. url "host/files/b.zip" and target "/data/dl" save to "/data/dl/b.zip".
            if (!targetFile.exists()) {
            	// 目标文件不存在，就建立目录
            	File dir = targetFile.getParentFile();
            	if (dir.exists() || dir.mkdirs()) {
            		// 新建文件
            		targetFile.createNewFile();
            	}

            } else if (targetFile.isDirectory()) {
            	// 是目录，就要文件名称后面加下载文件名称
            	String fileName = url.substring(url.lastIndexOf("/")+1);
            	if (saveFile.endsWith("/")) {
            		saveFile += fileName;
            	} else {
            		saveFile += "/" + fileName;
            	}
    			CldLog.i("save file: " + saveFile);
            	targetFile = new File(saveFile);
            	// 目标文件不存在，就建立目标文件
            	targetFile.createNewFile();
            }
            
            FileOutputStream fileOutputStream;
            // Resume counts from the current file length and appends; otherwise the stream opens
            // without append, which empties an existing file. A resumed file already exactly the
            // server's length skips the loop and counts as success.
            if (isResume) {
            	downloadSize = targetFile.length();
                fileOutputStream = new FileOutputStream(saveFile, true);
            } else {
                fileOutputStream = new FileOutputStream(saveFile);
            }
            URL fileUrl = new URL(strUrl);

            // The same output stream stays open across every reconnection, and each pass issues
            // one ranged request from downloadSize.
            while (downloadSize < fileSize && !aborted) {
                InputStream input = null;
                try {
                    CldLog.d("try to get: " + url);
                    
                    // 重试次数过多则本次下载后结束
                    if (retryCount > 200) {
                        aborted = true;
                    }
                    retryCount++;
                    HttpURLConnection httpConnection = (HttpURLConnection) fileUrl.openConnection();
                    // 设置User-Agent  
                    httpConnection.setRequestProperty("User-Agent", "CldHttpV1.0");
                    // 设置连续访问超时时间  
                    httpConnection.setConnectTimeout(5 * 1000);
                    // 设置读取超时时间  
                    httpConnection.setReadTimeout(5 * 1000);
                    // 设置续传信息
                    
                    String sProperty = "bytes=" + downloadSize + "-";
                    httpConnection.setRequestProperty("RANGE", sProperty);
                    input = httpConnection.getInputStream();
                    // 服务器不支持续传时返回整个文件，从头重写
                    if (downloadSize > 0 && HttpURLConnection.HTTP_PARTIAL != httpConnection.getResponseCode()) {
                        // Truncating through the stream's channel empties the file while keeping
                        // the same stream, so the full response is written from the start.
                        fileOutputStream.getChannel().truncate(0);
                        downloadSize = 0;
                    }
                    while (true) {
                        int nRead = input.read(buf); 
                        // The stop conditions are tested before the bytes are counted, so a chunk
                        // read after the file is complete or after aborted is set is dropped.
                        if (nRead <= 0 || downloadSize >= fileSize || aborted) {
                            break;
                        }
                        // 记录流量
                		int netType = CldPhoneNet.getNetworkType();
                        // On a non-WiFi network an exhausted flow budget, or more than 62914560
                        // bytes (60 MiB) received in this call without WiFi, sets aborted; the
                        // current chunk is still written and the loop stops on the next read.
                        if (FlowMonitor.NET_WIFI != netType && FlowMonitor.isFlowExhausted()) {
                			CldLog.e("Moblie Flow Exhausted!");
                			aborted = true;
                        }
                        if (lCurDonwSize > 62914560L && !CldPhoneNet.isWifiConnected()) {
                        	aborted = true;
                        }
                        // Any successful read restores the full retry budget.
                        retryCount = 0;
                        FlowMonitor.recordFlow(netType, 0, nRead);
                        downloadSize += nRead;
                        lCurDonwSize += nRead;
                        try {
                            CldLog.d("socket read: " + nRead + "," + lCurDonwSize);
                            // A write failure sets aborted instead of retrying.
                            fileOutputStream.write(buf, 0, nRead);
                            
                            if (null != listener) {
                            	// Rate is bytes per second over windows longer than one second,
                            	// e.g. 50000 bytes over 1250 ms report 40000.
                            	lDownSize += nRead;
                                lEndTime = System.currentTimeMillis();
                                // 统计时间大于1秒进度更新
                                if (lEndTime > lStartTime && (lEndTime - lStartTime) > 1000) {
                                    // 1000*下载数据长/下载时长(毫秒)
                                    lRate = (lDownSize * 1000) / (lEndTime - lStartTime);
                                    listener.onProgress(downloadSize, fileSize, lRate);
                                    lDownSize = 0;
                                    lStartTime = lEndTime;
                                    }
                                }

                		} catch (Exception e2) {
                    		CldLog.e("download error! exception: " + e2.getMessage());
                    		aborted = true;
                		}
                    	
                    }
                    
                    input.close();
                    // Each finished connection reports the running totals for the whole call, not
                    // just this connection's bytes.
                    if (null != flowListener) {
                        flowListener.onResponse(0L, lCurDonwSize, System.currentTimeMillis() - lCurStartTime, urlTag);
                    }

                } catch (FileNotFoundException e) {
            		// HttpURLConnection raises FileNotFoundException for a 404, which ends the
            		// download; other exceptions wait 3 seconds and reconnect from the current
            		// byte count.
            		CldLog.e("download error! exception: " + e.getMessage());
            		aborted = true;
                } catch (Exception e1) {
                	// 出错重试，先关闭本次连接
                	if (null != input) {
                		try {
                			input.close();
                		} catch (Exception e2) {
                		}
                	}
                	CldTask.sleep(3000);
                	if (null != listener) {
                		listener.onRetry(true, e1.getMessage());
                	}
                }
                
            	
            }
            // 所有连接结束后再关闭文件，短读后可继续续传
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e2) {
                CldLog.e("download error! exception: " + e2.getMessage());
                aborted = true;
            }
            
            // Success is judged on the byte count alone; onAborted is sent only when the count
            // differs and aborted is set.
            if (null != listener) {
            	if (downloadSize == fileSize) {
            		listener.onSuccess(lCurDonwSize, System.currentTimeMillis() - lCurStartTime);
            	} else if (aborted) {
            		listener.onAborted();
            	}
            }

            if (downloadSize == fileSize) {
            	bSuccess = true;
            }
        } catch (Exception e) {
    		CldLog.e("download error! exception: " + e.getMessage());
    		if (null != listener) {
    			listener.onFail("download error! exception: " + e.getMessage());
    		}
        }
        
        return bSuccess;
    }
    
    /**
     * Returns false once a URL has been tried too often: more than 10 counted starts, or more than
     * 2 once a length is known. With bUpdate false it counts a start, and with true it stores the
     * length without counting. For a URL that reports a length, the first start creates count 1,
     * the next two raise it to 2 and 3, and the fourth is refused; a URL that never yields a
     * length allows eleven starts. Being static synchronized, concurrent callers update the map
     * one at a time.
     */
    private static synchronized boolean updateMonitor(String url, long size, boolean bUpdate) {
        String key = CldAlg.getMd5(url.getBytes());
        MonitorItem item = monitorMap.get(key);
        if (null == item) {
            item = new MonitorItem();
            item.count = 1;
            item.expectedSize = size;
            monitorMap.put(key, item);
            return true;
        } 
        
        if (item.count > 10 || (item.expectedSize>0 &&  item.count> 2)) {
            CldLog.e("file download repeat too much! url: " + url);
            return false;
        }
        
        if (bUpdate) {
        	item.expectedSize = size;
        } else {
        	item.count++;
        }
        monitorMap.put(key, item);
        
        return true;
    }

}
