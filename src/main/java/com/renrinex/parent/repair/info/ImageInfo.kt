/*
 * Holds an image's URL and path, both copied in from the constructor arguments.
 */
package com.renrinex.parent.repair.info

class ImageInfo(imageUrl: String, path: String) {
    var imageUrl: String? = null
    var path: String? = null


    init {
        this.imageUrl = imageUrl
        this.path = path
    }


}
