/*
 * Holds the details of one file attached to a notice: its ID, URL, local path, name, extension,
 * size, hash and whether it may be downloaded.
 */
package com.renrinex.parent.notice.info

class NoticeFileInfo {

    //文件ID
    var fileId: String? = null
    //文件URL
    var fileUrl: String? = null
    //文件路径
    var filePath: String? = null
    //是否可下载
    var isCanDownload: Boolean = false
    //文件名
    var fileName: String? = null
    //文件扩展名
    var fileExt: String? = null
    //文件大小
    var fileSize: Long? = null
    //文件HASH
    var fileHash: String? = null

    /**
     * Every value is required and non-null here, even though each property can later be set to
     * null.
     */
    constructor(fileId: String, fileUrl: String, filePath: String, isCanDownload: Boolean, fileName: String, fileExt: String, fileSize: Long, fileHash: String) {
        this.fileId = fileId
        this.fileUrl = fileUrl
        this.filePath = filePath
        this.isCanDownload = isCanDownload
        this.fileName = fileName
        this.fileExt = fileExt
        this.fileSize = fileSize
        this.fileHash = fileHash
    }
}
