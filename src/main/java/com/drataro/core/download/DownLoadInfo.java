/*
 * One DownloadManager record as DownloadApkManager.search reads it: id, local file uri, bytes so
 * far and in total, and the DownloadManager STATUS_ value. A record that was not found keeps the
 * MIN_VALUE markers for id and status, which no real record has.
 */
package com.drataro.core.download;

public class DownLoadInfo {
    private long id = Long.MIN_VALUE;
    private String fileUri;
    private long bytesDownloaded;
    private long bytesTotal;
    private int status = Integer.MIN_VALUE;

    public void setId(long id) {
        this.id = id;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String details() {
        return "id:" + id + " , status:" + status + " , bytes:" + bytesDownloaded + "/" + bytesTotal + " , fileUri:" + fileUri;
    }
}
