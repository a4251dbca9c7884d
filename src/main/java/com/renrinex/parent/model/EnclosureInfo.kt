/*
 * Holds one attachment's local path and remote URL. The constructor requires both, but both fields
 * can later be set to null.
 */
package com.renrinex.parent.model

/**
 * 类描述：附件信息实体类
 */
class EnclosureInfo {
    var imagePath: String? = null
    var imageUrl: String? = null

    constructor(imagePath: String, imageUrl: String) {
        this.imagePath = imagePath
        this.imageUrl = imageUrl
    }
}
