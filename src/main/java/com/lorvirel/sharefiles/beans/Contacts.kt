package com.lorvirel.sharefiles.beans

/**
 * Contacts represent contact information of interested user.
 * @contactName represent Contact name.
 * @contactNumber represent Contact number.
 * @contactEmail represent Contact Email (Can be empty).
 */
class Contacts {
    /**
     * Fields start as empty strings and are never null.
     */
    var contactName = ""
    var contactNumber = ""
    var contactEmail = ""
}
