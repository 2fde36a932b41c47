package com.lorvirel.sharefiles.beans

/**
 * Contacts represent contact information of interested user.
 * @contactId represent Contact id.
 * @contactName represent Contact name.
 * @phoneNumber represent Contact phone number.
 */
class Contacts {
    /**
     * Fields start as empty strings and are never null.
     */
    var contactId = ""
    var contactName = ""
    var phoneNumber = ""
}
