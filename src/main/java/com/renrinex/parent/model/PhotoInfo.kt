/*
 * Holds one photo's local path and remote URL, and the constructor takes both as non-null values.
 */
package com.renrinex.parent.model

/**
 * 文件名称：PhotoInfo.kt
 * 文件功能：图片信息
 */
class PhotoInfo {
    var imagePath: String? = null
    var imageUrl: String? = null

    constructor(imagePath: String, imageUrl: String) {
        this.imagePath = imagePath
        this.imageUrl = imageUrl
    }
}
