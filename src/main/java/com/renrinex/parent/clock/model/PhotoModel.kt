/*
 * Holds an image's path, URL and post strings; the properties are nullable, though the constructor
 * takes non-null values.
 */
package com.renrinex.parent.clock.model

class PhotoModel(imagePath: String, imageUrl: String, imagePost: String) {
    var imagePath: String? = null
    var imageUrl: String? = null
    var imagePost: String? = null

    init {
        this.imagePath = imagePath
        this.imageUrl = imageUrl
        this.imagePost = imagePost
    }
}
