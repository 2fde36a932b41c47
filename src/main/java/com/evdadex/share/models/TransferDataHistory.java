package com.evdadex.share.models;

import java.util.List;
import java.util.Map;

/**
 * One saved transfer session, stored by Prefs as Gson JSON under its date key. fileListMap holds
 * the transfers of that date; getListMap returns the same map.
 */
public class TransferDataHistory {

    private String deviceName;
    private String transferId;
    private String transferDate;
    private Map<String, List<TransferFileData>> fileListMap;

    public TransferDataHistory() {
    }

    public Map<String, List<TransferFileData>> getFileListMap() {
        return fileListMap;
    }

    public Map<String, List<TransferFileData>> getListMap() {
        return fileListMap;
    }

    public void setFileListMap(Map<String, List<TransferFileData>> fileListMap) {
        this.fileListMap = fileListMap;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public void setTransferDate(String transferDate) {
        this.transferDate = transferDate;
    }
}
