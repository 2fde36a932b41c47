/*
 * Loads contacts on a background thread, either from vCard files in the LocalSharedFiles/Contacts
 * directory or from the Android contacts provider, and delivers them to a listener on the UI
 * thread. loadLocal and localDirMode choose the source, and filterEnabled with query narrows the
 * results by name. Every result passes through contactsByKey, a LinkedHashMap keyed by contact id.
 * A later entry with the same key replaces the earlier value but keeps its first position. The
 * final list is a copy of the map's values.
 */
package com.lorvirel.sharefiles.asyncs

import android.content.Context
import android.os.AsyncTask
import android.provider.ContactsContract
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.utils.Utils

class FetchContactsAsync(
    val context: Context,
    val loadLocal: Boolean,
    val localDirMode: Int,
    val filterEnabled: Boolean,
    val query: String,
    val listener: OnFetchContactsResult
) : AsyncTask<Void?, Void?, List<Contacts>?>() {
    /**
     * Keys are the vCard "ID" extended property for local files and the provider _ID for device
     * contacts.
     */
    val contactsByKey = LinkedHashMap<String, Contacts>()

    interface OnFetchContactsResult {
        fun onContactsFetched(contacts: List<Contacts>?)
    }

    /**
     * Parses each file in the directory as vCards and converts every card into one entry keyed by
     * its ID property.
     */
    private fun loadAllLocalContacts() {
        Utils.getOrCreateDir("LocalSharedFiles", "Contacts")?.let { bRoot ->

            if (bRoot.isDirectory) {
                // list() is null when the directory cannot be read, in which case nothing is
                // loaded.
                bRoot.list()?.let {

                    for (file in bRoot.listFiles()) {
                        file?.let { vcf ->
                            for (card in Utils.parseVCards(vcf)) {
                                contactsByKey.put(card.getExtendedProperty("ID").getValue(), Utils.toContacts(card))
                            }
                        }
                    }
                }
            }
        }

        Utils.getOrCreateDir("LocalSharedFiles", "Contacts")?.let { mRoot ->

            if (mRoot.isDirectory) {
                mRoot.list()?.let {

                    for (file in mRoot.listFiles()) {
                        file?.let { vcf ->
                            for (card in Utils.parseVCards(vcf)) {
                                contactsByKey.put(card.getExtendedProperty("ID").getValue(), Utils.toContacts(card))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadLocalContactsPrimary() {
        Utils.getOrCreateDir("LocalSharedFiles", "Contacts")?.let { bRoot ->

            if (bRoot.isDirectory) {
                bRoot.list()?.let {

                    for (file in bRoot.listFiles()) {
                        file?.let { vcf ->
                            for (card in Utils.parseVCards(vcf)) {
                                contactsByKey.put(card.getExtendedProperty("ID").getValue(), Utils.toContacts(card))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadLocalContactsSecondary() {
        Utils.getOrCreateDir("LocalSharedFiles", "Contacts")?.let { mRoot ->

            if (mRoot.isDirectory) {
                mRoot.list()?.let {

                    for (file in mRoot.listFiles()) {
                        file?.let { vcf ->
                            for (card in Utils.parseVCards(vcf)) {
                                contactsByKey.put(card.getExtendedProperty("ID").getValue(), Utils.toContacts(card))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun fetchContacts(
        context: Context,
        loadLocal: Boolean,
        localDirMode: Int
    ): List<Contacts>? {

        // localDirMode 1, 2 and 3 each pick a loader; any other value loads nothing, leaving the
        // map empty.
        if (loadLocal) {
            if (localDirMode == 1)
                loadAllLocalContacts()
            else if (localDirMode == 2)
                loadLocalContactsSecondary()
            else if (localDirMode == 3)
                loadLocalContactsPrimary()

            // The local filter matches query case-insensitively against contactName and re-keys
            // by contactId.
            if (filterEnabled) {
                // The filter builds a new map and then swaps it in, rather than removing from
                // contactsByKey while iterating its values.
                val filteredContacts: MutableMap<String, Contacts> = LinkedHashMap()
                contactsByKey.values.forEach {
                    // The match ignores case, so "ann" matches "Joanna", and an empty query
                    // matches every contact.
                    if (it.contactName.contains(query, true))
                        filteredContacts.put(it.contactId, it)
                }
                contactsByKey.clear()
                contactsByKey.putAll(filteredContacts)
            }

        } else {

            val cr = context.contentResolver
            // The query is wrapped as a LIKE pattern, so "jo" becomes "%jo%"; rows are sorted by
            // display name, and that order survives into the returned list.
            var cur = if (filterEnabled)
                cr.query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    "${ContactsContract.Data.DISPLAY_NAME} like ?", arrayOf("%$query%"),
                    ContactsContract.Data.DISPLAY_NAME
                )
            else
                cr.query(
                    ContactsContract.Contacts.CONTENT_URI, null,
                    null, null,
                    ContactsContract.Data.DISPLAY_NAME
                )

            // A null cursor counts as zero rows, so nothing is added.
            if ((cur?.count ?: 0) > 0) {
                while (cur != null && cur.moveToNext()) {
                    val contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    val contactName =
                        cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    // Contacts without a phone number are never added.
                    if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                        val pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(contactId),
                            null
                        )!!
                        // Each phone row creates a Contacts object, but all rows share the same
                        // contactId key, so the last number read replaces the earlier ones and
                        // each contact ends up with one number.
                        while (pCur.moveToNext()) {
                            val phoneNo =
                                pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            val contact = Contacts()
                            contact.contactId = contactId

                            if (contactName != null)
                                contact.contactName = contactName

                            contact.phoneNumber = phoneNo

                            contactsByKey.put(contactId, contact)
                        }
                        // The phone cursor is closed once per contact, before the next row of the
                        // outer cursor is read.
                        pCur.close()
                    }
                }
            }
            if (cur != null) {
                cur.close()
            }
        }
        // Returns an empty list, not null, when nothing was found.
        return ArrayList(contactsByKey.values)
    }

    override fun doInBackground(vararg p0: Void?): List<Contacts>? {
        return fetchContacts(context, loadLocal, localDirMode)
    }

    override fun onPostExecute(result: List<Contacts>?) {
        super.onPostExecute(result)
        listener.onContactsFetched(result)
    }
}
