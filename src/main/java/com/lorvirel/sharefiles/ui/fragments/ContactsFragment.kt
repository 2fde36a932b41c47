/*
 * Shows the device's contacts in a sortable, selectable list, with a prompt in place of the list
 * when contact access is not granted. The adapter is built in onAttach over the data list, before
 * onCreateView binds it to the RecyclerView and registers this fragment as its listener, so every
 * later adapter call depends on that order. onViewCreated calls updateViewState, which checks
 * READ_CONTACTS and then either runs FetchContactsAsync, whose callback fills the adapter and the
 * total label, or shows a message and an allow button. Row taps either open the contact in the
 * system contacts app or toggle its selection through MainActivity.
 */
package com.lorvirel.sharefiles.ui.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.asyncs.FetchContactsAsync
import com.lorvirel.sharefiles.beans.Contacts
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog
import com.lorvirel.sharefiles.ui.activities.MainActivity
import com.lorvirel.sharefiles.ui.adapters.ContactsRecyclerAdapter
import com.lorvirel.sharefiles.ui.adapters.SpaceItemDecoration
import com.lorvirel.sharefiles.utils.CollectionSortUtils

/**
 * Acts as the adapter's checkbox listener and as the click listener for the allow button,
 * registering itself for both in onCreateView.
 */
class ContactsFragment : Fragment(), ContactsRecyclerAdapter.OnCheckBoxItemListener, View.OnClickListener {
    /**
     * Stays null until onAttach runs, and each later use dereferences it with !!, so those calls
     * fail if made before the fragment is attached.
     */
    private var mAdapter: ContactsRecyclerAdapter? = null
    /**
     * Handed to the adapter when it is built in onAttach; nothing in this class adds to it
     * directly.
     */
    val data = ArrayList<Contacts>()
    /**
     * Index of the chosen sort option in setSpinner's array: 0 sorts names ascending, 1
     * descending; it starts at 0 and is passed to the dialog as the current choice.
     */
    private var sortMode = 0

    private lateinit var recyclerView: RecyclerView
    private lateinit var txt_nodata: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var tv_totalFiles: TextView
    private lateinit var txt_spinner: TextView
    private lateinit var btn_allow: Button


    /**
     * The order of the two strings must match the sortMode values tested in onItemClick below.
     */
    fun setSpinner() {
        val ss = arrayOf(
            getString(R.string.ascending),
            getString(R.string.descending),
        )

        txt_spinner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = CustomDropdownDialog()
                dialog.show(
                    activity!!,
                    ss,
                    sortMode,
                    object : CustomDropdownDialog.OnDropdownItemClick {
                        override fun onItemClick(pos: Int) {
                            // Example: picking the second entry gives pos 1, so the label shows
                            // the descending text, sortMode becomes 1 and the list is re-sorted by
                            // name descending.
                            txt_spinner.setText(ss[pos])
                            sortMode = pos
                            if (sortMode == 0) {
                                // Sorts the adapter's current list rather than the data field,
                                // then pushes the result back through updateList; both casts
                                // assume the lists are ArrayList instances.
                                val list = CollectionSortUtils.sortContacts(CollectionSortUtils.sortNameAscMode, getContacts() as ArrayList<Contacts>)
                                mAdapter!!.updateList(list as ArrayList<Contacts>)
                            } else if (sortMode == 1) {
                                val list = CollectionSortUtils.sortContacts(CollectionSortUtils.sortNameDescMode, getContacts() as ArrayList<Contacts>)
                                mAdapter!!.updateList(list as ArrayList<Contacts>)
                            }
                        }
                    })
            }
        })
    }


    /**
     * Does nothing until onAttach has built the adapter.
     */
    fun refreshAdapter() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created here so it already exists when onCreateView attaches it to the RecyclerView and
        // sets its listeners.
        mAdapter = ContactsRecyclerAdapter(activity!!, data)
    }

    /**
     * Returns whatever list the adapter currently holds; calling it before onAttach throws.
     */
    fun getContacts(): List<Contacts> {
        return mAdapter!!.list
    }

    /**
     * The allow button is the only view handled here; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.btn_allow) {
            (activity as MainActivity).requestContactsPermission()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view: View = inflater.inflate(R.layout.tabcontactsfragment, container, false)
        txt_nodata = view.findViewById<TextView>(R.id.txt_nodata)
        progressBar = view.findViewById(R.id.progressBar)
        recyclerView = view.findViewById(R.id.recycler_view)
        tv_totalFiles = view.findViewById(com.evdadex.R.id.tv_totalFiles)
        txt_spinner = view.findViewById(R.id.tv_spinner)
        btn_allow = view.findViewById(R.id.btn_allow)
        btn_allow.setOnClickListener(this)

        // on below line we are creating our linear layout manager
        val manager = LinearLayoutManager(
            activity!!.applicationContext
        )

        // on below line we are setting the linear layout manager to recycler view.
        recyclerView.setLayoutManager(manager)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.addItemDecoration(SpaceItemDecoration(MainActivity.allFilterMode))
        recyclerView.setAdapter(mAdapter)
        // Routes checkbox ticks to onItemChecked below.
        mAdapter!!.setOnCheckBoxItemListener(this)
        mAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val contacts = mAdapter!!.getItem(position)
                // A tap on the layout_open view opens the contact; a tap on any other view of the
                // row toggles its selection instead.
                if (view!!.id == R.id.layout_open) {
                    // open the contact's page in the system contacts app
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The contact's page URI is ContactsContract.Contacts.CONTENT_URI with the
                    // contact id appended as the last path segment.
                    val uri = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI,
                        contacts.contactId
                    )

                    // on below line we are
                    // setting data as uri.
                    intent.setData(uri)
                    // on below line we are
                    // starting activity as intent
                    context!!.startActivity(intent)
                } else {
                    toggleContact(contacts, view, position)
                }
            }
        })


        // Must run after txt_spinner has been bound above, because that field is lateinit.
        setSpinner()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes false so that a missing permission shows the allow button rather than the
        // no-contacts message.
        updateViewState(false)

    }

    /**
     * Resets to a loading state first, then branches on READ_CONTACTS: granted starts the fetch,
     * otherwise the list, sort label and total are hidden and a message is shown.
     */
    fun updateViewState(fromNotify: Boolean) {

        progressBar.setVisibility(View.VISIBLE)
        txt_nodata.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)
        txt_spinner.setVisibility(View.VISIBLE)
        tv_totalFiles.setVisibility(View.VISIBLE)
        btn_allow.setVisibility(View.GONE)


        val status =
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_CONTACTS)


        if (status == PackageManager.PERMISSION_GRANTED) {
            fetchContacts(fromNotify)
        } else {
            progressBar.setVisibility(View.GONE)
            txt_nodata.setVisibility(View.VISIBLE)
            recyclerView.setVisibility(View.GONE)
            txt_spinner.setVisibility(View.GONE)
            tv_totalFiles.setVisibility(View.GONE)
            // With fromNotify true the message says no contacts were found and the allow button
            // stays hidden; with false it explains the missing permission and offers the button.
            if (fromNotify) {
                btn_allow.setVisibility(View.GONE)
                txt_nodata.setText(getString(R.string.no_contacts_found))

            } else {
                txt_nodata.setText(getString(R.string.no_contact_permission))
                btn_allow.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Passes MainActivity's static fromReceivedFiles and filterType to FetchContactsAsync; the
     * result comes back through onContactsFetched.
     */
    private fun fetchContacts(status: Boolean) {
        val fetchContacts =
            FetchContactsAsync(
                activity!!,
                MainActivity.fromReceivedFiles,
                MainActivity.filterType,
                false,
                "",
                object : FetchContactsAsync.OnFetchContactsResult {
                    override fun onContactsFetched(allContacts: List<Contacts>?) {
                        // Hidden before the activity check, so the loading indicator stops even
                        // when the result is discarded.
                        progressBar.setVisibility(View.GONE)

                        // Results are dropped when the fragment has no activity or the activity is
                        // already destroyed.
                        if (activity != null && !activity!!.isDestroyed) {
                            if (allContacts != null && !allContacts.isEmpty()) {
                                // Example: three contacts fill the adapter and the total label is
                                // formatted with the count 3; the cast assumes the fetched list is
                                // an ArrayList.
                                mAdapter!!.updateList(allContacts as ArrayList<Contacts>)
                                progressBar.setVisibility(View.GONE)
                                tv_totalFiles.setText(
                                    String.format(
                                        getString(R.string.total_contacts),
                                        allContacts.size
                                    )
                                )
                            } else {
                                // A null or empty result shows the no-contacts message and hides
                                // the list controls and the allow button.
                                txt_nodata.setVisibility(View.VISIBLE)
                                recyclerView.setVisibility(View.GONE)
                                txt_spinner.setVisibility(View.GONE)
                                tv_totalFiles.setVisibility(View.GONE)
                                btn_allow.setVisibility(View.GONE)
                                txt_nodata.setText(getString(R.string.no_contacts_found))
                            }


                        }
                    }
                })
        // Starts the fetch; the views stay in the loading state set by updateViewState until the
        // callback runs.
        fetchContacts.execute()
    }

    override fun onItemChecked(
        buttonView: CompoundButton?,
        isChecked: Boolean,
        position: Int,
        view: View?,
    ) {
        // Looks the row up by its adapter position and hands the view passed by the adapter on to
        // toggleContact.
        val contacts = mAdapter!!.getItem(position)
        // The animation starts from the ticked row's icon, which the adapter passes as view.
        toggleContact(contacts, view!!, position)
    }

    /**
     * Nothing is toggled or refreshed when the host activity is not a MainActivity.
     */
    private fun toggleContact(contacts: Contacts, view: View, position: Int) {
        Log.e("selected_position", "" + position)
        val activity = activity
        if (activity is MainActivity) {
            val selectedItem = activity.toggleContactSelection(contacts)
            // The animation runs only when toggleContactSelection returns true.
            // notifyItemChanged below runs either way.
            if (selectedItem) {
                activity.animate(view)
            }
            // Redraws just this row so its checked state matches the selection held by
            // MainActivity.
            mAdapter!!.notifyItemChanged(position)
        }
    }

    /**
     * Only defers to the superclass; the view fields are left bound.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
