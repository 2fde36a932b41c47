package com.evdadex.share.models;

import java.util.List;

/**
 * One transfer of a TransferDataHistory, stored as Gson JSON. Utils writes it under one set of
 * names and the history screen reads it under another, over the same fields:
 * fileNameList = filePathList ("path:size" entries), totalSize = fileSize (bytes x 100),
 * transferDate = dateTime ("dd-MM-yyyy hh:mm:ss").
 */
public class TransferFileData {

    private List<String> fileNameList;
    private long totalSize;
    private String transferDate;
    private String fromDeviceName;
    private String toDeviceName;
    private String transferId;
    private int fileCount;
    /**
     * 1 = sent, 2 = received.
     */
    private int status;
    private String deviceName;

    public TransferFileData() {
    }

    public void setFileNameList(List<String> fileNameList) {
        this.fileNameList = fileNameList;
    }

    public List<String> getFilePathList() {
        return fileNameList;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFileSize() {
        return totalSize;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }

    public String getDateTime() {
        return transferDate;
    }

    public String getFromDeviceName() {
        return fromDeviceName;
    }

    public void setFromDeviceName(String fromDeviceName) {
        this.fromDeviceName = fromDeviceName;
    }

    public void setToDeviceName(String toDeviceName) {
        this.toDeviceName = toDeviceName;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
