/*
 * Shows the user's shared links in a list fetched from the server. activeLinks and expiredLinks
 * hold the server's data, and displayedLinks is the filtered view, sorted by upload time, that is
 * handed to the adapter. Each resume checks for a stored user id, then fetches the links and
 * resets the filter to all links. Choosing an entry in the dropdown rebuilds displayedLinks from
 * the two source lists. Requests and responses travel as Gson JSON passed through MCrypt inside
 * DataRequest and DataResponse wrappers. Deletes go through a confirmation dialog, either for one
 * link by its downCode or for a whole category with the code "all", and on success the local lists
 * are pruned instead of refetched.
 */
package com.lorvirel.sharefiles.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import app.ecrypt.MCrypt
import app.rest.request.DataRequest
import app.rest.response.DataResponse
import app.serviceprovider.Utils

import butterknife.ButterKnife

import com.google.gson.Gson
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.Retrofit.ApiClient
import com.lorvirel.sharefiles.Retrofit.ApiInterface
import com.lorvirel.sharefiles.beans.DeleteLinksRequest
import com.lorvirel.sharefiles.beans.DeleteLinksResponse
import com.lorvirel.sharefiles.beans.MyLinksRequest
import com.lorvirel.sharefiles.beans.MyLinksResponse
import com.lorvirel.sharefiles.beans.SendResponse
import com.lorvirel.sharefiles.customDialogs.CustomDropdownDialog
import com.lorvirel.sharefiles.preference.AppPreference
import com.lorvirel.sharefiles.ui.adapters.MyLinksAdapter
import com.lorvirel.sharefiles.utils.CollectionSortUtils
import com.lorvirel.sharefiles.utils.Utility

import kotlinx.android.synthetic.main.activity_my_links.*

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives item, send and delete taps from MyLinksAdapter through its listener interface, where
 * pos indexes the adapter's current list.
 */
class MyLinksActivity : BaseActivity(), MyLinksAdapter.MyLinksItemClickListener {
    lateinit var adapter: MyLinksAdapter
    /**
     * The list the adapter shows. It is cleared and rebuilt from activeLinks and expiredLinks on
     * every fetch, filter change or delete, then replaced by the sorted result, so
     * adapter.linkList is reassigned each time.
     */
    lateinit var displayedLinks: ArrayList<MyLinksResponse.LinkModel>
    /**
     * Links the server returned as current. Membership here decides whether a tap opens details,
     * allows sharing, or deletes with type active.
     */
    lateinit var activeLinks: ArrayList<MyLinksResponse.LinkModel>
    /**
     * Links from the server's removedLinks, each flagged linkRemoved = true when loaded.
     */
    lateinit var expiredLinks: ArrayList<MyLinksResponse.LinkModel>
    /**
     * Index of the link whose delete is pending. onDeleteClick sets it, and the success callback
     * in deleteLinks reads it to find the entry to remove.
     */
    var position = 0
    /**
     * Dropdown index: 0 is all, 1 is active, 2 is expired, in the same order as the array in
     * setupSpinner.
     */
    var selectedFilter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_links)
        ButterKnife.bind(this)
        //Banner ad
        findViewById<LinearLayout>(R.id.adsbanner).addView(getBannerAdView())
        //Toolbar Title
        setToolbarTitle(getString(R.string.my_links))

        // The lists must exist before the adapter is built around displayedLinks. They stay empty
        // until onResume fetches.
        displayedLinks = ArrayList()
        activeLinks = ArrayList()
        expiredLinks = ArrayList()
        rv_mylinks.setLayoutManager(LinearLayoutManager(this))
        adapter = MyLinksAdapter(this, displayedLinks, this)
        rv_mylinks.setAdapter(adapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (id == android.R.id.home) {
            finish()
        } else if (id == R.id.clear_all_active_links) {
            // Clear-all sends the single code "all" with type active or removed. Both
            // showDeleteConfirmation and deleteLinks branch on that first code and on the type.
            val delete_codes = ArrayList<String>()
            delete_codes.add("all")
            showDeleteConfirmation(this, delete_codes, "active")
        } else if (id == R.id.clear_all_expired_links) {
            val deleted_codes = ArrayList<String>()
            deleted_codes.add("all")
            showDeleteConfirmation(this, deleted_codes, "removed")
        } else return super.onOptionsItemSelected(item)
        // Handled items return true; any other item falls through to the superclass.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.menu_mylinks, menu)
        return true
    }

    /**
     * Runs on every resume, so the filter always resets to all links (index 0) after returning to
     * this screen. That matches the full list fetchMyLinks builds.
     */
    private fun setupSpinner() {
        val spinnerList = arrayOf(
            getString(R.string.all_links),
            getString(R.string.active_links),
            getString(R.string.expired_links))

        txt_spinner!!.setText(spinnerList[0])
        selectedFilter = 0
        // txt_filter_type holds the current filter's label, and refreshFilteredList compares
        // against it, so it must change together with selectedFilter.
        txt_filter_type.setText(spinnerList[0])
        txt_spinner.setOnClickListener {
            val cdd = CustomDropdownDialog()
            // The dialog gets selectedFilter so it can mark the current choice. Picking an entry
            // updates the label, stores the index and rebuilds the list.
            cdd.show(this, spinnerList, selectedFilter, object : CustomDropdownDialog.OnDropdownItemClick {
                override fun onItemClick(position: Int) {
                    txt_spinner!!.setText(spinnerList[position])
                    selectedFilter = position
                    applyFilter(selectedFilter)
                }
            })
        }
    }

    /**
     * Rebuilds displayedLinks for the chosen index. For example, with 3 active and 2 expired
     * links, index 0 shows 5, index 1 shows 3 and index 2 shows 2, and txt_total_count shows the
     * same number. An index outside 0..2 leaves the list cleared, and only updateEmptyState runs.
     */
    private fun applyFilter(selectedFilter: Int) {
        displayedLinks.clear()
        when (selectedFilter) {
            0 -> { //"ALL"
                txt_filter_type.setText(resources.getString(R.string.all_links))
                displayedLinks.addAll(activeLinks)
                displayedLinks.addAll(expiredLinks)
                // The sorted result replaces displayedLinks, and the next line points the adapter
                // at that same list.
                displayedLinks = CollectionSortUtils.sortOnUploadTime(displayedLinks)
                adapter.linkList = displayedLinks
                txt_total_count.text = displayedLinks.size.toString()
            }
            1 -> { //ACTIVE
                txt_filter_type.setText(resources.getString(R.string.active_links))
                displayedLinks.addAll(activeLinks)
                displayedLinks = CollectionSortUtils.sortOnUploadTime(displayedLinks)
                adapter.linkList = displayedLinks
                txt_total_count.text = displayedLinks.size.toString()
            }
            2 -> { //EXPIRED
                txt_filter_type.setText(resources.getString(R.string.expired_links))
                displayedLinks.addAll(expiredLinks)
                displayedLinks = CollectionSortUtils.sortOnUploadTime(displayedLinks)
                adapter.linkList = displayedLinks
                txt_total_count.text = displayedLinks.size.toString()
            }
        }
        updateEmptyState()
    }

    /**
     * Appends to displayedLinks according to the label in txt_filter_type rather than
     * selectedFilter. It does not clear first, so callers must clear displayedLinks beforehand or
     * entries appear twice. It neither sorts nor updates the adapter; deleteLinks does both
     * afterwards.
     */
    private fun refreshFilteredList() {
        val filterType = txt_filter_type.text
        // The label must match exactly the string resource that applyFilter or setupSpinner set; a
        // label that matches none adds nothing and the count becomes 0.
        if (filterType == resources.getString(R.string.all_links)) { //"ALL LINKS"
            displayedLinks.addAll(activeLinks)
            displayedLinks.addAll(expiredLinks)

        } else if (filterType == resources.getString(R.string.active_links)) { //"ACTIVE LINKS"
            displayedLinks.addAll(activeLinks)

        } else if (filterType == resources.getString(R.string.expired_links)) { //"EXPIRED LINKS"
            displayedLinks.addAll(expiredLinks)

        }
        txt_total_count.text = displayedLinks.size.toString()
    }

    /**
     * Runs on every return to the screen, so links are refetched each time, not only on first
     * creation.
     */
    override fun onResume() {
        super.onResume()
        val preference = AppPreference.getInstance(this)

        // With no stored user id, the positive button opens LoginActivity. Either button dismisses
        // the dialog and finishes this activity.
        if (TextUtils.isEmpty(preference.userId)) {
            showLoginRequiredDialog(DialogInterface.OnClickListener { dialog, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.putExtra("from_file_preview", true)
                    startActivity(intent)
                }
                dialog.dismiss()
                finish()
            })

        } else {
            fetchMyLinks()
            setupSpinner()
        }
    }

    /**
     * Decides visibility from displayedLinks alone, so call it only after displayedLinks has been
     * rebuilt.
     */
    private fun updateEmptyState() {
        if (displayedLinks.size > 0) {
            rv_mylinks.setVisibility(View.VISIBLE)
            tv_no_found!!.setVisibility(View.GONE)
        } else {
            rv_mylinks.setVisibility(View.GONE)
            tv_no_found!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Closes the screen, the same as the toolbar home item.
     */
    fun onBackClicked() {
        finish()
    }

    /**
     * Only links found in activeLinks open ShareDetailsActivity. The link is wrapped as a
     * one-element SendResponse list and serialized to JSON under "response", with from_my_links
     * set to true. Expired links only show a toast.
     */
    override fun onItemClick(pos: Int) {
        if (activeLinks.contains(adapter.linkList[pos])) {
            val link = adapter.linkList[pos]

            val sendResponse = SendResponse()
            sendResponse.downCode = link.downCode
            sendResponse.expireTime = link.expiryDate
            sendResponse.imgUrl = link.links

            val sharedResponseList = ArrayList<SendResponse>()
            sharedResponseList.add(sendResponse)

            val gson = Gson()
            val rspJsonStr = gson.toJson(sharedResponseList)

            val intent = Intent(this, ShareDetailsActivity::class.java)
            intent.putExtra("response", rspJsonStr)
            intent.putExtra("from_my_links", true)
            startActivity(intent)
            showAd(this)

        } else {
            Toast.makeText(this, getString(R.string.link_details_not_available), Toast.LENGTH_SHORT)
                         .show()
        }
    }

    /**
     * Builds plain-text share content from the link, its expiry formatted by Utility.formatHms and
     * its download code, then opens the system chooser. expiryDate must be non-null and numeric,
     * or the !! or toLong throws. Links not in activeLinks cannot be shared.
     */
    override fun onSendClick(pos: Int) {
        if (activeLinks.contains(adapter.linkList[pos])) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                 getString(R.string.click_link_to_download) + "\n\n" +
                                         displayedLinks.get(
                                                 pos).links + "\n\n" + getString(
                                         R.string.expires_in) + " " +
                                         Utility.formatHms(
                                                 adapter.linkList.get(pos)
                                                           .expiryDate!!
                                                           .toLong()
                                         ) + "\n\n" + getString(R.string.code_text) + " " +
                                         adapter.linkList.get(pos).downCode)
            startActivity(Intent.createChooser(shareIntent, "Share via"))

        } else {
            Toast.makeText(this,
                           getString(R.string.cant_share_expired_link),
                           Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses type active if the tapped link is in activeLinks and removed otherwise, and sends that
     * link's downCode, which must be non-null, as the only code. The index is kept in position for
     * deleteLinks' callback.
     */
    override fun onDeleteClick(pos: Int) {
        var type = "removed"
        if (activeLinks.contains(displayedLinks.get(pos))) {
            type = "active"
        }

        val deleted_codes = ArrayList<String>()
        deleted_codes.add(displayedLinks.get(pos).downCode!!)

        position = pos
        showDeleteConfirmation(this, deleted_codes, type)
    }

    /**
     * Without a network, the dialog's button finishes the activity. Otherwise the request is
     * serialized with Gson, passed through MCrypt's encrypt and then bytesToHex, and placed in
     * DataRequest.data. The callback reverses these steps on the response.
     */
    private fun fetchMyLinks() {
        if (!Utils.isNetworkAvailable(this)) {
            showNoInternetDialog(DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                finish()
            })

        } else {
            showProgressDialog()
            val preference = AppPreference.getInstance(this)

            val request =
                MyLinksRequest(this, preference.userId)
            val gson = Gson()
            val rawRequestString = gson.toJson(request)
            Log.e("myLinksRequest", rawRequestString)
            val encodedRequestString =
                MCrypt.bytesToHex(MCrypt().encrypt(rawRequestString))

            val body = DataRequest()
            body.data = encodedRequestString

            val service = ApiClient.getClient().create(ApiInterface::class.java)
            // Callbacks run after the request completes, so the lists stay as they were, and
            // filter 0 stays set, until the response arrives.
            service.getMyLinks(body).enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
                    dismissProgressDialog()
                    Log.e("retrofit", t!!.message ?: t.toString())
                    Toast.makeText(this@MyLinksActivity,
                                   t.message,
                                   Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {
                    Log.e("retrofit", response!!.message())
                    if (response.body() != null) {
                        val gson = Gson()
                        // The outer JSON parses as a DataResponse. Its data field is decrypted
                        // with MCrypt and parsed again as MyLinksResponse.
                        val resp = gson.fromJson(
                            response.body()!!.string(),
                            DataResponse::class.java
                        )
                        val decodedResponseString: String =
                            String(MCrypt().decrypt(resp.data))
                        Log.e("myLinksResponse", decodedResponseString)

                        val myLinksResponse = gson.fromJson(
                            decodedResponseString,
                            MyLinksResponse::class.java
                        )
                        // A success value of exactly "0" is treated as success; any other value
                        // shows the server's message instead. success must be non-null or the !!
                        // throws.
                        if (myLinksResponse.success!! == "0") {
                            displayedLinks.clear()
                            activeLinks.clear()
                            expiredLinks.clear()

                            if (myLinksResponse.links != null) {
                                // activeLinks is replaced by the response's list object rather
                                // than filled from it, so later removals change that list. If
                                // links is null, activeLinks stays as the cleared list.
                                activeLinks = myLinksResponse.links!!
                            }

                            if (myLinksResponse.removedLinks != null) {
                                for (link in myLinksResponse.removedLinks!!) {
                                    link.linkRemoved = true
                                    expiredLinks.add(link)
                                }
                            }

                            // The rebuilt list holds all links sorted by upload time, which
                            // matches filter 0, the one setupSpinner selects on the same resume.
                            displayedLinks.addAll(activeLinks)
                            displayedLinks.addAll(expiredLinks)
                            displayedLinks =
                                CollectionSortUtils.sortOnUploadTime(displayedLinks)
                            adapter.linkList = displayedLinks
                            txt_total_count.text = displayedLinks.size.toString()
                            updateEmptyState()
                            dismissProgressDialog()
                        } else {
                            dismissProgressDialog()
                            Toast.makeText(this@MyLinksActivity,
                                           myLinksResponse.message,
                                           Toast.LENGTH_SHORT).show()
                        }

                    } else if (response.errorBody() != null) {
                        dismissProgressDialog()
                        Log.e("retrofit", response.message())
                        Toast.makeText(this@MyLinksActivity,
                                       response.message(),
                                       Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    /**
     * Sends the codes and type in the same encrypted, hex-encoded envelope as fetchMyLinks. On
     * success it edits activeLinks or expiredLinks and rebuilds the view rather than fetching
     * again.
     */
    private fun deleteLinks(delete_codes: ArrayList<String>, type: String) {
        showProgressDialog()
        val preference = AppPreference.getInstance(this)

        val request =
            DeleteLinksRequest(this, preference.userId, delete_codes, type)
        val gson = Gson()
        val rawRequestString = gson.toJson(request)
        Log.e("delete_links_request", rawRequestString)
        val encodedRequestString =
            MCrypt.bytesToHex(MCrypt().encrypt(rawRequestString))

        val body = DataRequest()
        body.data = encodedRequestString

        val service = ApiClient.getClient().create(ApiInterface::class.java)
        service.removeFiles(body).enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
                dismissProgressDialog()
                Log.e("retrofit", t!!.message ?: t.toString())
                Toast.makeText(this@MyLinksActivity,
                               t.message,
                               Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {
                Log.e("retrofit", response!!.message())
                if (response.body() != null) {
                    val gson = Gson()
                    val resp = gson.fromJson(
                        response.body()!!.string(),
                        DataResponse::class.java
                    )
                    val decodedResponseString: String =
                        String(MCrypt().decrypt(resp.data))
                    val deleteLinksResponse = gson.fromJson(
                        decodedResponseString,
                        DeleteLinksResponse::class.java
                    )
                    // The progress dialog closes before the success check, so both outcomes below
                    // only need to show a toast.
                    dismissProgressDialog()
                    // Here success is any value that starts with "0", which is looser than the
                    // exact match in fetchMyLinks.
                    if (deleteLinksResponse.success!!.startsWith("0")) {
                        // For clear-all, the whole source list for the type is emptied. For
                        // example, clearing expired links with 3 active and 2 expired under the
                        // all filter leaves 3 shown.
                        if (delete_codes[0] == "all") {
                            if (type == "active") {
                                activeLinks.clear()
                            } else if (type == "removed") {
                                expiredLinks.clear()
                            }
                            displayedLinks.clear() //to prevent data duplication
                            // Rebuilding from txt_filter_type keeps the current filter after the
                            // delete instead of resetting it to all links.
                            refreshFilteredList()
                            txt_total_count.text = displayedLinks.size.toString()
                            displayedLinks = CollectionSortUtils.sortOnUploadTime(displayedLinks)
                            adapter.linkList = displayedLinks
                        } else {
                            // A single delete looks the link up by the stored position, so
                            // displayedLinks must keep the order it had when delete was tapped.
                            // The type picks which source list the object is removed from.
                            if (type == "active") {
                                activeLinks.remove(displayedLinks.get(position))
                            } else if (type == "removed") {
                                expiredLinks.remove(displayedLinks.get(position))
                            }
                            displayedLinks.clear() //to prevent data duplication
                            refreshFilteredList()
                            txt_total_count.text = displayedLinks.size.toString()
                            displayedLinks = CollectionSortUtils.sortOnUploadTime(displayedLinks)
                            adapter.linkList = displayedLinks
                        }
                        updateEmptyState()
                        Toast.makeText(this@MyLinksActivity,
                                       deleteLinksResponse.message,
                                       Toast.LENGTH_SHORT).show()

                    } else {
                        Toast.makeText(
                            this@MyLinksActivity,
                            deleteLinksResponse.message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                } else if (response.errorBody() != null) {
                    dismissProgressDialog()
                    Log.e("retrofit", response.message())
                    Toast.makeText(this@MyLinksActivity,
                                   response.message(),
                                   Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Builds a full-width, centered dialog with no title. Its message depends on the first code
     * and the type, and the warning is hidden only when clearing all expired links. Delete calls
     * deleteLinks with the same codes and type and then closes the dialog; cancel only closes it.
     */
    private fun showDeleteConfirmation(context: Context, deleted_codes: ArrayList<String>, type: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = inflater.inflate(R.layout.dialog_delete_confirmation, null, false)
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog.setContentView(convertView)

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                  ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.transparent)
        dialog.window!!.setGravity(Gravity.CENTER)

        val txt_delete = dialog.findViewById<TextView>(R.id.txt_delete)
        val delete_warning = dialog.findViewById<TextView>(R.id.delete_warning)
        // deleted_codes must hold at least one entry, since only its first element is checked. Any
        // code other than "all" gets the single-link message.
        if (deleted_codes[0] == "all" && type == "active") {
            txt_delete.setText(context.getResources()
                                      .getString(R.string.delete_active_link))

        } else if (deleted_codes[0] == "all" && type == "removed") {
            txt_delete.setText(context.getResources()
                                      .getString(R.string.delete_expired_link))
            delete_warning.setVisibility(View.GONE)

        } else {
            txt_delete.setText(context.getResources().getString(R.string.delete_this_link))
        }

        val btn_delete = dialog.findViewById<TextView>(R.id.btn_delete)
        val btn_cancel = dialog.findViewById<TextView>(R.id.btn_cancel)
        btn_delete.setOnClickListener(View.OnClickListener {
            // The request starts before the dialog closes, and its progress dialog appears while
            // this one is being dismissed.
            deleteLinks(deleted_codes, type)
            dialog.dismiss()
        })
        btn_cancel.setOnClickListener(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }
}
