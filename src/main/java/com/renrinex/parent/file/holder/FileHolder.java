/*
 * Holds the fields describing one file entry as a mutable bean: an int type plus id, name, logo,
 * update time, size and URL kept as strings, each read and written through a plain getter and
 * setter.
 */
package com.renrinex.parent.file.holder;

public class FileHolder {

    /**
     * Starts at -1, and each string field starts empty rather than null, so a new holder's getters
     * return non-null values until a setter stores null.
     */
    private int FileType = -1;
    private String FileId = "";
    private String FileName = "";
    private String FileLogo = "";
    private String FileUpdateTime = "";
    private String FileSize = "";
    private String FileUrl = "";

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public int getFileType() {
        return FileType;
    }

    public void setFileType(int fileType) {
        FileType = fileType;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileLogo() {
        return FileLogo;
    }

    public void setFileLogo(String fileLogo) {
        FileLogo = fileLogo;
    }

    public String getFileUpdateTime() {
        return FileUpdateTime;
    }

    public void setFileUpdateTime(String fileUpdateTime) {
        FileUpdateTime = fileUpdateTime;
    }

    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getFileUrl() {
        return FileUrl;
    }

    public void setFileUrl(String fileUrl) {
        FileUrl = fileUrl;
    }

}
