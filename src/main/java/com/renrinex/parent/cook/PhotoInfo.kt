/*
 * Holds an image's path, URL and post string as nullable properties that the constructor fills
 * from non-null arguments.
 */
package com.renrinex.parent.cook

class PhotoInfo constructor(imagePath: String, imageUrl: String, imagePost: String) {
    var imagePath: String? = null
    var imageUrl: String? = null
    var imagePost: String? = null

    init {
        this.imagePath = imagePath
        this.imageUrl = imageUrl
        this.imagePost = imagePost
    }
}
