/*
 * Holds one album's id, title, size and cover, and presents it to a picker by showing only its
 * title.
 */
package com.renrinex.parent.czone.photo

import com.contrarywind.interfaces.IPickerViewData

class CzonePhotoInfo : IPickerViewData {
    var photoId: String
    var photoTitle: String
    var photoSize: String
    //相册封面
    var photoCover: String

    constructor(photoId: String, photoTitle: String, photoSize: String,photoCover: String) {
        this.photoId = photoId
        this.photoTitle = photoTitle
        this.photoSize = photoSize
        this.photoCover=photoCover
    }

    /**
     * The picker lists each album by this title text.
     */
    override fun getPickerViewText(): String {
        return photoTitle
    }
}
