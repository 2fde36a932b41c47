package com.evdadex.share.models;

import java.io.Serializable;

/**
 * One file of a transfer list. The sender fills it, the list is sent Java-serialized
 * (Utils.serializeFileList / readFileDataList), and both sides keep the progress of the row in it.
 * Some fields are written under one name and read under another: setFileType/getMediaType,
 * setTransferred/isCompleted, setProgressText/getTransferText, setFormattedSize/getSizeText.
 */
public class FileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private String fileName;
    private long fileSize;
    /**
     * Total size of the whole list; only the first entry holds it.
     */
    private long totalSize;
    private String packageName;
    /**
     * A FileUtils.FileType code.
     */
    private int mediaType;
    private boolean completed;
    private String transferText;
    private String sizeText;
    private int progress;
    private boolean canceled;
    private boolean selected;

    public FileData() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setFileType(int fileType) {
        this.mediaType = fileType;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setTransferred(boolean transferred) {
        this.completed = transferred;
    }

    public String getTransferText() {
        return transferText;
    }

    public void setProgressText(String progressText) {
        this.transferText = progressText;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getFormattedSize() {
        return sizeText;
    }

    public void setFormattedSize(String formattedSize) {
        this.sizeText = formattedSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
