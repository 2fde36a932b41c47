/*
 * Sorts lists in place by a numeric mode code and returns the same list object. Five private mode
 * codes are exposed through getter functions and matching properties, and callers pass one of
 * these to sortMediaData or sortContacts. sortOnUploadTime orders link models by upload date,
 * while media can be ordered by date, title or size. A null element or field met during comparison
 * throws through the !! operators.
 */
package com.lorvirel.sharefiles.utils

import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.beans.MediaData
import com.lorvirel.sharefiles.beans.MyLinksResponse
import java.util.Collections

class CollectionSortUtils{
    companion object {

        /**
         * Mode codes that callers' Int values are compared against; the values 1 to 5 are
         * distinct, so each mode matches one branch.
         */
        private var SORT_DATE_DESC = 1;
        private var SORT_DATE_ASC = 2;
        private var SORT_NAME_ASC = 3;
        private var SORT_NAME_DESC = 4;
        private var SORT_SIZE = 5;

        fun getSortNameAsc(): Int {
            return SORT_NAME_ASC
        }

        fun getSortNameDesc(): Int {
            return SORT_NAME_DESC
        }

        fun getSortDateAsc(): Int {
            return SORT_DATE_ASC
        }

        fun getSortDateDesc(): Int {
            return SORT_DATE_DESC
        }

        fun getSortSize(): Int {
            return SORT_SIZE
        }

        val sortDateDescMode get() = getSortDateDesc()
        val sortDateAscMode get() = getSortDateAsc()
        val sortNameAscMode get() = getSortNameAsc()
        val sortNameDescMode get() = getSortNameDesc()
        val sortSizeMode get() = getSortSize()


        // Newest upload first
        fun sortOnUploadTime(localArrayList: ArrayList<MyLinksResponse.LinkModel>): ArrayList<MyLinksResponse.LinkModel> {
            // Sorts the passed list itself, so the returned reference is the same object;
            // comparing file2 to file1 reverses the natural date order.
            Collections.sort(localArrayList,
                    Comparator<MyLinksResponse.LinkModel> { file1, file2 -> file2!!.uploadDate!!.compareTo(file1!!.uploadDate!!) })
            return localArrayList
        }

        /**
         * Reuses dateAdded and dateAdded2 as the comparison keys for both the date and size modes,
         * and swapping which element feeds the first key flips the order. For example, mode 1 with
         * dates 5 and 9 compares 9 to 5, so the later item sorts first.
         */
        fun sortMediaData(i: Int, list: List<MediaData>): List<MediaData> {
            Collections.sort(list) { mediaData, mediaData2 ->
                val dateAdded: Long
                val dateAdded2: Long
                if (i == getSortDateDesc()) {
                    dateAdded = mediaData2!!.dateAdded
                    dateAdded2 = mediaData!!.dateAdded
                } else if (i == getSortDateAsc()) {
                    dateAdded = mediaData!!.dateAdded
                    dateAdded2 = mediaData2!!.dateAdded
                } else if (i == getSortNameAsc()) {
                    return@sort mediaData!!.mediaTitle!!.compareTo(mediaData2!!.mediaTitle!!)
                } else if (i == getSortNameDesc()) {
                    return@sort mediaData2!!.mediaTitle!!.compareTo(mediaData!!.mediaTitle!!)
                } else if (i == getSortSize()) {
                    dateAdded = mediaData!!.mediaSize
                    dateAdded2 = mediaData2!!.mediaSize
                } else {
                    dateAdded = mediaData2!!.dateAdded
                    dateAdded2 = mediaData!!.dateAdded
                }
                dateAdded.compareTo(dateAdded2)
            }
            return list
        }

        fun sortContacts(i: Int, list: List<Contacts>): List<Contacts> {
            // Both name modes compare contactName, ignoring case. Any other mode sorts
            // ascending.
            if (i == getSortNameAsc()) {
                Collections.sort(list) { contacts, contacts2 -> contacts!!.contactName.lowercase().compareTo(contacts2!!.contactName.lowercase()) }
            } else if (i == getSortNameDesc()) {
                Collections.sort(list) { contacts, contacts2 -> contacts2!!.contactName.lowercase().compareTo(contacts!!.contactName.lowercase()) }
            } else {
                Collections.sort(list) { contacts, contacts2 -> contacts!!.contactName.lowercase().compareTo(contacts2!!.contactName.lowercase()) }
            }
            return list
        }


    }
}
