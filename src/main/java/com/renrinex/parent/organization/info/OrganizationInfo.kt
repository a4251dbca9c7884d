/*
 * Describes one node of an organization tree: its ID, name, phone, the ID of its parent node, an
 * integer organizationChecked value and whether the node is shown expanded.
 */
package com.renrinex.parent.organization.info

class OrganizationInfo {

    //组织机构ID
    var organizationId: String? = null
    //组织机构NAME
    var organizationName: String? = null
    //组织机构PHONE
    var organizationPhone: String? = null
    //组织机构ParentID
    var organizationParentId: String? = null
    //组织机构子级别
    var organizationChecked: Int = 1
    //组织机构展开
    var organizationOpen: Boolean = false

    /**
     * The parent ID is the only nullable parameter, and the property defaults, such as
     * organizationChecked 1, are always overwritten here.
     */
    constructor(organizationId: String, organizationName: String, organizationPhone: String, organizationParentId: String?, organizationChecked: Int, organizationOpen: Boolean) {
        this.organizationId = organizationId
        this.organizationName = organizationName
        this.organizationPhone = organizationPhone
        this.organizationParentId = organizationParentId
        this.organizationChecked = organizationChecked
        this.organizationOpen = organizationOpen
    }
}
