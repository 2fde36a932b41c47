/*
 * Runs the sending side of a file share: it collects files from launch extras or from share
 * intents, resolves them to real files, and builds a FileData list on a background task. It then
 * starts a SenderService to find receivers, shown on a radar and a ripple text view. Picking a
 * connected receiver sends a serialized transfer list. After that, each FILE_TRANSFER_COMPLETE
 * message from the service triggers the send of the next file, while progress messages drive the
 * list and totals. Finished files are recorded as "path:size" strings and saved as history when
 * the activity is destroyed. The shared state is mainly fileList, transferLayout visibility (which
 * marks "transfer in progress") and the transferComplete and transferListPending flags.
 */
package com.evdadex.share.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fcm.GCMUtils;

import com.evdadex.R;
import com.evdadex.share.adapter.FileTransferRecyclerAdapter;
import com.evdadex.share.connection.ClientScanResult;
import com.evdadex.share.fragments.ScanOreoHotSpotFragment;
import com.evdadex.share.interfaces.DetailsItemClickListner;
import com.evdadex.share.interfaces.DialogActionListner;
import com.evdadex.share.interfaces.OnLocationListener;
import com.evdadex.share.interfaces.ServiceCallbacks;
import com.evdadex.share.models.FileData;
import com.evdadex.share.services.SenderService;
import com.evdadex.share.util.AppConstant;
import com.evdadex.share.util.AppPreference;
import com.evdadex.share.util.FileUtils;
import com.evdadex.share.util.OreoDeviceStatus;
import com.evdadex.share.util.Utils;
import com.evdadex.share.views.RadarScanView;
import com.evdadex.share.views.RandomTextView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the UI and the ServiceCallbacks target for SenderService. Every service event
 * arrives through the overridden callbacks and handleMessage.
 */
public class SenderDeviceActivity extends BaseActivity implements ServiceCallbacks,
        OnLocationListener
{

    private static final String TAG = "SenderDeviceActivity";

    /**
     * Receiver name and host, set when the transfer list is sent and later passed to the history
     * save.
     */
    public String deviceName;
    public String deviceAddress;
    /**
     * The latest FILE_PROGRESS_TOTAL seen, stored with the history record.
     */
    public long transferTotal;

    /**
     * Null until the first file completes. A null list means there is nothing to save.
     */
    public List<String> transferRecords;
    public ImageView iv_back;
    /**
     * Set when the Wi-Fi settings screen is opened. onResume then restarts discovery once, and the
     * Wi-Fi dialog's dismiss listener skips finishing.
     */
    public boolean resumeScan = false;
    public SenderService senderService;
    public AlertDialog wifiDialog;
    public TextView tv_total_size, tv_transfered_size, tv_time, tv_profile_name;
    public boolean vibrateEnabled = true;
    public CountDownTimer scanTimer;
    public RadarScanView radarView;
    public Vibrator vibrator;
    public RandomTextView randomTextView;
    /**
     * The same list instance is handed to the transfer adapter. It must only be changed on the UI
     * thread.
     */
    public ArrayList<FileData> fileList = new ArrayList<>();
    public boolean transferComplete = false;
    /**
     * Once true, the two-minute scan timer is allowed to run.
     */
    public boolean transferListPending = false;
    /**
     * Zero means no progress message has arrived yet. It is set on the first progress message that
     * carries a position.
     */
    public long transferStartTime = 0;
    public RelativeLayout transferLayout;
    public FileTransferRecyclerAdapter transferAdapter;
    public ProgressBar progressBar2;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public TextView cancel_transfer;
    public boolean webShare = false;

    public TextView textView;
    public ImageView centerImage;
    public ScanOreoHotSpotFragment scanFragment;
    /**
     * Files passed in the launch intent. This may be null when none were given.
     */
    public ArrayList<File> files;

    @Override
    public boolean isTransferShowing()
    {
        // Reports "transfer running" to the service: the transfer panel replaces the radar once
        // the first progress message arrives.
        return transferLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onUserInfoLoaded()
    {
        // An empty name from the service keeps the label's current text. The avatar is applied
        // regardless.
        if (!TextUtils.isEmpty(senderService.getUserName()))
            tv_profile_name.setText(senderService.getUserName());

        centerImage.setImageBitmap(senderService.getAvatar());
    }

    /**
     * Safe to call repeatedly. Clearing the field lets startScanTimer create a fresh timer later.
     */
    public final void cancelScanTimer()
    {
        if (scanTimer != null)
        {
            scanTimer.cancel();
        }
        scanTimer = null;
    }

    public final void initViews()
    {
        textView = findViewById(R.id.tv_text);
        cancel_transfer = findViewById(R.id.cancel_transfer);
        centerImage = findViewById(R.id.centerImage);
        tv_profile_name = findViewById(R.id.tv_profile_name);
        tv_time = findViewById(R.id.tv_time);
        radarView = findViewById(R.id.radar_view);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar2 = findViewById(R.id.progressBar2);
        tv_transfered_size = findViewById(R.id.tv_transfered_size);
        tv_total_size = findViewById(R.id.tv_total_size);
        transferLayout = findViewById(R.id.ll_transfer_layout);
        randomTextView = findViewById(R.id.random_textview);
        randomTextView.setMode(1);
        randomTextView.setOnRippleViewClickListener(new RandomTextView.OnRippleViewClickListener()
        {
            @Override
            public void onRippleViewClick(ClientScanResult clientScanResult)
            {
                handleDeviceClick(clientScanResult);
            }
        });

        cancel_transfer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmCancelTransfer();
            }
        });

        // Gives the profile a default name from the device name when none is stored. That name is
        // later sent with the transfer list.
        if (AppPreference.getInstance(this).getUserName() == null ||
                AppPreference.getInstance(this).getUserName().equals(""))
        {
            AppPreference.getInstance(this).setUserName(new GCMUtils().getDeviceName());
        }
    }

    public final void showCanceledDialog()
    {
        // Shows the notice only while an unfinished transfer is on screen. Otherwise the cancel
        // message is ignored. Both buttons close the activity.
        if (transferLayout != null &&
                transferLayout.getVisibility() == View.VISIBLE &&
                !transferComplete)
        {
            showAlertDialog(R.string.canceled_sender_msg, android.R.string.ok,
                    new DialogActionListner()
                    {
                        @Override
                        public void onAccept()
                        {
                            closeActivity();
                        }

                        @Override
                        public void onCancel()
                        {
                            closeActivity();
                        }
                    });
        }
    }

    @Override
    public void onLocationSettingsDeclined()
    {
        closeActivity();
    }

    public final void startScanTimer()
    {
        // Does nothing after a finished transfer whose panel is showing or absent, so a completed
        // share never turns into "device not found".
        if (transferComplete && (transferLayout == null || transferLayout.getVisibility()
                == View.VISIBLE))
        {
            return;
        }
        // Ticks every 30 s for 120 s, but onTick is empty, so only the two-minute timeout matters.
        // If no receiver has shown up by then, scanning stops and the not-found dialog appears,
        // unless a transfer panel is already showing.
        if (transferListPending && scanTimer == null)
        {
            scanTimer = new CountDownTimer(120000, 30000)
            {
                public void onTick(long millisUntilFinished)
                {
                }

                public void onFinish()
                {
                    stopScanning();
                    if (transferLayout != null &&
                            transferLayout.getVisibility() != View.VISIBLE)
                    {
                        showDeviceNotFound();
                    }
                }
            };
            scanTimer.start();
        }
    }

    public void openReceivedFile(int position)
    {
        FileData data = fileList.get(position);
        // Paths containing "data/" that split into at least three colon-separated fields are taken
        // as the colon-joined form built in prepareFiles, where field 2 is the real path.
        if (data.getFilePath().contains("data/") && data.getFilePath().split(":").length > 2)
        {
            String[] filePath = data.getFilePath().split(":");
            FileUtils.openFile(SenderDeviceActivity.this,new File(filePath[2]));
        }
        else
        {
            FileUtils.previewFile(SenderDeviceActivity.this, data.getFilePath());
        }
    }

    /**
     * Passes the number of items in the transfer list under the "file_size" key, tagged as coming
     * from the sender.
     */
    public final void startSharePrompt(int fileSize)
    {
        Intent intent = new Intent(this, ReceiveSharePrompt.class);
        intent.putExtra("file_size", fileSize).putExtra("from_where", "from_sender");
        startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();

        if (bundle == null)
        {
            return;
        }
        String type = bundle.getString("TYPE");

        if (type == null)
        {
            return;
        }
        // The bundle is dispatched on its "TYPE" key. A null bundle or type is ignored. Progress
        // shows the layout first so transferAdapter exists before notifyItemChanged.
        if (type.equals("FILE_TRANSFER_PROGRESS"))
        {
            showTransferLayout();
            updateTransferProgress(bundle);
        }
        else if (type.equals("FILE_TRANSFER_COMPLETE"))
        {
            onFileTransferComplete(bundle);
        }
        else if (type.equals("FILE_TRANSFER_CANCELED"))
        {
            showCanceledDialog();
        }
        else if (type.equals("DEVICE_LOW_MEMORY"))
        {
            showAlertDialog(R.string.low_memory_sender, android.R.string.ok,
                    new DialogActionListner()
                    {
                        @Override
                        public void onAccept()
                        {
                            closeActivity();
                        }

                        @Override
                        public void onCancel()
                        {
                            closeActivity();
                        }
                    });
        }
        else if (type.equals("ERROR"))
        {
            // Scanning and the service are stopped before the error text is shown. Either button
            // then closes the activity.
            stopScanning();
            showMessageDialog(bundle.getString("message"), getString(android.R
                            .string.ok), new DialogActionListner()
                    {
                        @Override
                        public void onAccept()
                        {
                            closeActivity();
                        }

                        @Override
                        public void onCancel()
                        {
                            closeActivity();
                        }
                    }
            );

        }

    }

    /**
     * Drives the file-by-file chain: each completion sends the next file. For example, with 3
     * files, completing position 0 sends position 1, and completing position 2 finds 3 < 3 false
     * and finishes. A message without POSITION gives -1, which skips the bookkeeping and sends
     * file 0.
     */
    public final void onFileTransferComplete(Bundle bundle)
    {
        int position = bundle.getInt("POSITION", -1);

        Log.d(TAG, "Hello SenderDeviceActivity.onFileTransferComplete " + position);

        if (position > -1)
        {
            FileData data = fileList.get(position);
            data.setTransferred(true);
            transferAdapter.notifyItemChanged(position);
            int index = position;

            // Scrolls one row ahead so the file about to be sent is visible, but stays on the last
            // row at the end of the list.
            if (position + 1 < fileList.size())
            {
                index++;
            }
            recyclerView.smoothScrollToPosition(index);

            addTransferRecord(data.getFilePath() + ":" + data.getFileSize());
        }
        if (position + 1 < fileList.size())
        {
            // If the link has dropped, only a toast is shown and the chain stops here: no later
            // file is sent.
            if (senderService.isConnected())
            {
                position++;

                FileData nextFileData = fileList.get(position);
                File file = new File(nextFileData.getFilePath());
                Bundle responseBundle = new Bundle();
                responseBundle.putString("TYPE", "FILE_TRANSFER");
                responseBundle.putInt("POSITION", position);
                responseBundle.putSerializable("FILE_PATH", file);
                senderService.sendData(responseBundle);

            }
            else
            {
                showToast(getResources().getString(R.string.device_disconnected));
            }
        }
        else
        {
            // Marks the share finished, switches the adapter to its completed state and opens the
            // share prompt. Scanning is stopped for good.
            transferComplete = true;
            if (transferAdapter != null)
            {
                transferAdapter.setComplete(true);
                transferAdapter.notifyDataSetChanged();
                startSharePrompt(transferAdapter.getItemCount());
            }
            stopScanning();
        }
        tv_time.setText(Utils.formatDuration(System.currentTimeMillis() -
                transferStartTime));
    }

    public final void updateTransferProgress(Bundle bundle)
    {
        int position = bundle.getInt("POSITION");
        Log.e(TAG, "Hello Error in onUpdateTransferList " + position);

        long progress = bundle.getLong("FILE_PROGRESS");
        long progressTotal = bundle.getLong("FILE_PROGRESS_TOTAL");
        String progressTotalText = bundle.getString("FILE_PROGRESS_TOTAL_TXT");
        String progressText = bundle.getString("FILE_PROGRESS_TXT");
        transferTotal = progressTotal;
        // Progress is ignored until the background task has filled fileList. The overall bar
        // divides by the total stored on the first entry only.
        if (fileList.size() > 0)
        {
            // A zero total or file size yields 100 instead of dividing by zero.
            int total = (fileList.get(0).getTotalSize() == 0) ? 100 :
                    (int) (progressTotal / fileList.get(0).getTotalSize());
            progressBar2.setProgress(total);
            tv_transfered_size.setText(progressTotalText);

            if (position >= 0)
            {
                if (transferStartTime == 0)
                {
                    transferStartTime = System.currentTimeMillis();
                }
                FileData fileData = fileList.get(position);
                int percent = (fileData.getFileSize() == 0) ? 100 :
                        (int) (progress / fileData.getFileSize());
                // The formatted size is cached on the item, so it is computed only once per file.
                if (fileData.getFormattedSize() == null)
                {
                    fileData.setFormattedSize(FileUtils.formatSize(fileData.getFileSize()));
                }

                fileData.setProgressText(progressText + " / " + fileData.getFormattedSize());
                fileData.setProgress(percent);

                transferAdapter.setComplete(false);
                transferAdapter.notifyItemChanged(position);
                tv_time.setText(Utils.formatDuration(System.currentTimeMillis() -
                        transferStartTime));
            }
        }
    }


    public final void showScanFragment(String deviceName)
    {
        // Shows the hotspot scan dialog for the given device. Its result comes back through
        // onActivityResult, and status changes reach it through updateScanFragment.
        scanFragment = ScanOreoHotSpotFragment.newInstance(deviceName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        scanFragment.show(fragmentManager, ScanOreoHotSpotFragment.class.getName());
    }

    public final void confirmCancelTransfer()
    {
        // Asks for confirmation only while an unfinished transfer is showing and the link is up.
        // In every other case back or cancel just closes the activity.
        if (transferLayout != null &&
                transferLayout.getVisibility() == View.VISIBLE &&
                !transferComplete &&
                senderService.isConnected())
        {
            showConfirmDialog(R.string.cancel_transfer, R.string.yes, android.R
                    .string.no, new DialogActionListner()
            {
                @Override
                public void onAccept()
                {
                    // The receiver is told the sender cancelled before the activity closes.
                    // Choosing "no" leaves the transfer running.
                    Bundle bundle = new Bundle();
                    bundle.putString("TYPE", "FILE_TRANSFER_CANCELED");
                    bundle.putBoolean("SENDER_CANCEL", true);
                    senderService.sendData(bundle);
                    closeActivity();
                }

                @Override
                public void onCancel()
                {

                }
            });
        }
        else
        {
            closeActivity();
        }
    }

    public final void addTransferRecord(String data)
    {
        if (transferRecords == null)
        {
            transferRecords = new ArrayList<>();
        }
        transferRecords.add(data);
    }

    /**
     * Hides the keyboard, arms the scan timeout when a list is pending, and redraws the receiver
     * view.
     */
    public void showScanResult()
    {
        hideKeyboard();
        startScanTimer();
        if (randomTextView != null)
        {
            randomTextView.show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        onSetContentView();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_back = findViewById(R.id.tv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // The extra under AppConstant.fileFolder replaces the empty list, so files becomes null if
        // that extra is absent.
        files = new ArrayList<>();
        if (getIntent() != null)
        {
            files = (ArrayList<File>) getIntent().getSerializableExtra(AppConstant
                    .fileFolder);
        }
        if (getIntent() != null)
        {
            webShare = getIntent().getBooleanExtra("webshare", false);
        }

        // Runs before initViews, so intent handling can already start the background list task and
        // show dialogs. startDiscovery must come after initViews because startSenderService reads
        // transferLayout and radarView.
        handleIncomingIntent();
        initViews();
        startDiscovery();
    }

    public final void handleIncomingIntent()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        String scheme = intent.getScheme();

        // Share intents with a MIME type go through URI resolution. Otherwise the "files_list"
        // extra is used as a fallback when no folder extra was given. Only an empty list (not a
        // null one) shows the missing-file dialog here.
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            handleSendSingle(intent);
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
        {
            handleSendMultiple(intent);
        }
        else if (files == null)
        {
            files = (ArrayList<File>) getIntent().getSerializableExtra("files_list");
        }
        if (files != null && files.size() == 0)
        {
            showFileMissing();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "Error in onActivityResult");
        if (scanFragment != null)
        {
            // Forwards results, such as those of system screens the hotspot scan opens, to the
            // scan dialog while it exists.
            scanFragment.handleScanResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        Log.e(TAG, "Hello Error in onBackPressed");
        // Back goes through the same confirmation as the cancel button, so a running transfer is
        // never dropped silently.
        confirmCancelTransfer();
    }

    public void onSetContentView()
    {
        vibrateEnabled = true;
        setContentView(R.layout.activity_search_device);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The radar is restarted only while still searching. It stays off once the transfer panel
        // has replaced it.
        if (transferLayout.getVisibility() != View.VISIBLE)
        {
            radarView.start();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        radarView.stopScan();
    }

    public final void startDiscovery()
    {
        // On API 23 and up the service is not started here. This activity is registered as the
        // location listener, and onLocationSettingsReady starts the service. Below that the
        // service starts at once. Web shares never start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            setLocationListener(this);
        }
        else
        {
            if (!webShare)
            {
                startSenderService();
            }
        }
    }

    @Override
    public void onMessageReceived(final String message)
    {
        // Service messages may arrive off the UI thread, so the text update is posted there.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (textView != null)
                    textView.setText(message);
            }
        });

    }

    public final void startSenderService()
    {
        // Does nothing during a transfer, so a retry cannot restart discovery mid-share.
        if (transferLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }

        transferComplete = false;
        // One SenderService is kept for the activity's lifetime. Later calls restart the same
        // instance.
        if (senderService == null)
        {
            senderService = new SenderService(this, this);
        }
        senderService.start();

        radarView.start();
    }

    public void dismissScanFragment()
    {
        // A failing dismiss is only printed. The field is cleared either way, so no stale dialog
        // is reused.
        try
        {
            if (scanFragment != null)
            {
                scanFragment.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        scanFragment = null;
    }

    @Override
    public void closeActivity()
    {
        super.closeActivity();
    }

    public final void showFileMissing()
    {
        // The retry button has an empty handler and only dismisses the dialog. The other button
        // closes the activity.
        showAlertDialog(R.string.file_not_exist, R.string.retry, new
                DialogActionListner()
                {
                    @Override
                    public void onAccept()
                    {
                    }

                    @Override
                    public void onCancel()
                    {
                        closeActivity();
                    }
                });
    }


    public final void stopScanning()
    {
        // The steps run in order inside one try block: an exception from any step skips the
        // remaining ones and is only printed.
        try
        {
            dismissProgressDialog();
            radarView.stopScan();
            if (senderService != null)
            {
                senderService.stop();
            }
            dismissScanFragment();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void showWifiError()
    {
        radarView.stopScan();
        // The stored dialog stops a second one from stacking. Dismissing it clears the field and,
        // unless Wi-Fi settings were opened, finishes the activity.
        if (wifiDialog != null)
        {
            return;
        }
        wifiDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.wifi_enable_error_title))
                .setMessage(getResources().getString(R.string.wifi_enable_error_msg))
                .setPositiveButton(R.string.wifi_enable, new
                        DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                try
                                {
                                    // The settings panel is tried first, with full Wi-Fi settings
                                    // as a fallback. resumeScan is set before each launch, so
                                    // returning to the activity restarts discovery. It is cleared
                                    // only when both launches fail, which then makes dismissal
                                    // finish the activity.
                                    resumeScan = true;
                                    startActivity(new Intent(Settings.Panel.ACTION_WIFI));
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    try
                                    {
                                        resumeScan = true;
                                        startActivity(new Intent(Settings
                                                .ACTION_WIFI_SETTINGS));
                                    }
                                    catch (Exception e2)
                                    {
                                        e2.printStackTrace();
                                        resumeScan = false;
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.action_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        wifiDialog = null;
                        if (!resumeScan)
                        {
                            finish();
                        }
                    }
                })
                .create();
        // The dialog can only be closed by a button, so every path goes through the dismiss
        // listener.
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setCancelable(false);
        wifiDialog.show();
    }

    public final void showDeviceNotFound()
    {
        // Retry restarts the whole discovery path, including the location check on newer
        // platforms.
        showAlertDialog(R.string.receiver_device_not_found, R.string.retry, new
                DialogActionListner()
                {
                    @Override
                    public void onAccept()
                    {
                        startDiscovery();
                    }

                    @Override
                    public void onCancel()
                    {
                        closeActivity();
                    }
                });
    }

    public final void showTransferLayout()
    {
        // Reported as connected on every call, even when the panel is already visible. This also
        // dismisses the progress dialog and the scan dialog.
        onDeviceStatusChanged(OreoDeviceStatus.CONNECTED);
        if (transferLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }
        radarView.stopScan();
        transferLayout.setVisibility(View.VISIBLE);
        // Swaps the radar for the transfer panel once. Later progress messages return early above
        // and do not rebuild the adapter.
        findViewById(R.id.rl_radar).setVisibility(View.GONE);
        // The adapter shares fileList, so changes made by the progress handlers show after
        // notifyItemChanged.
        transferAdapter = new FileTransferRecyclerAdapter(
                SenderDeviceActivity.this,
                fileList,
                true,
                new DetailsItemClickListner()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        Log.d(TAG, "Hello onItemClick position>> " + position);
                        openReceivedFile(position);
                    }
                }
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(transferAdapter);

        if (fileList.size() > 0)
        {
            // The overall total is stored on the first entry by prepareFiles.
            tv_total_size.setText(FileUtils.formatSize(fileList.get(0).getTotalSize())
                    + "\n" + "Total");
        }
    }

    public final void vibrate(long milliseconds)
    {
        // vibrator must already be set, which updateReceiverView does before calling this. API 26
        // and up use a one-shot effect at the default strength.
        if (vibrateEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect
                        .DEFAULT_AMPLITUDE));
            }
            else
            {
                vibrator.vibrate(milliseconds);
            }
        }
    }


    @Override
    public void onLocationSettingsReady()
    {
        // Web shares keep the activity on screen but never start the sender service.
        if (!webShare)
        {
            startSenderService();
        }
    }

    @Override
    public void onWifiDisabled()
    {
        // The dialog must be built on the UI thread, while the callback may arrive elsewhere.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showWifiError();
            }
        });
    }

    @Override
    public void onClientRemoved(ClientScanResult clienScanResult)
    {
        // Redisplays the scan result, marks a list as pending (which arms the timeout), and
        // handles the reported device as if it had been tapped.
        showScanResult();
        transferListPending = true;
        handleDeviceClick(clienScanResult);
    }

    public final File resolveFileUri(final Context context, final Uri uri)
    {
        if ("file".equals(uri.getScheme()))
        {
            if (uri.getPath() == null)
            {
                return null;
            }
            File file = new File(uri.getPath());
            // Any path inside this app's own data directory is rejected, so a share intent cannot
            // make the app send its private files.
            return isInsideAppData(context, file) ? null : file;
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                null, null);
        if (cursor == null)
        {
            return null;
        }
        if (cursor.moveToNext())
        {
            try
            {
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                path = cursor.getString(columnIndex);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        cursor.close();
        if (!TextUtils.isEmpty(path))
        {
            File file = new File(path);
            return isInsideAppData(context, file) ? null : file;
        }
        return null;
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved before the prefix test.
     * For example, with dataDir /data/user/0/pkg, /data/user/0/pkg/files/a is inside, but
     * /data/user/0/pkg2/a is not, because the test requires "pkg" followed by a separator. An
     * IOException counts as inside, so the file is rejected.
     */
    private static boolean isInsideAppData(Context context, File file)
    {
        try
        {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        }
        catch (IOException e)
        {
            return true;
        }
    }

    public void handleSendSingle(Intent intent)
    {

        Uri intentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        System.out.println("SenderDeviceActivity.handleSingleFile" + intentUri);

        // A share without EXTRA_STREAM, or one whose URI cannot be resolved to an existing file,
        // shows the missing-file dialog.
        if (intentUri == null)
        {
            showFileMissing();
            return;
        }

        File file = resolveFileUri(this, intentUri);

        if (file != null && file.exists())
        {
            ArrayList<File> uris = new ArrayList<>();
            uris.add(file);
            createTransferList(uris);
        }
        else
        {
            showFileMissing();
        }
    }

    /**
     * Handles a share intent carrying multiple file URIs.
     */
    public void handleSendMultiple(Intent intent)
    {
        // URIs that do not resolve, or that point to absent files, are skipped one by one. If all
        // of them are dropped, createTransferList shows the missing-file dialog for the empty
        // list.
        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent
                .EXTRA_STREAM);
        if (uriList == null || uriList.size() == 0)
        {
            showFileMissing();
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        for (Uri uri : uriList)
        {
            File file = resolveFileUri(this, uri);

            if (file != null && file.exists())
            {
                files.add(file);
            }
        }
        createTransferList(files);
    }

    @Override
    public void onClientAdded(ClientScanResult clienScanResult)
    {
        updateReceiverView(clienScanResult);
    }

    /**
     * Builds the FileData list off the UI thread. The weak reference lets a closed activity be
     * collected while the task runs. In that case doInBackground returns false and onPostExecute
     * skips the dialog.
     */
    private static class TransferListAsyncTask extends AsyncTask<String,
            Void, Boolean>
    {
        public final WeakReference<SenderDeviceActivity> activityRef;
        public final ArrayList<File> files;

        private TransferListAsyncTask(WeakReference<SenderDeviceActivity> activityRef,
                                      ArrayList<File> files)
        {
            this.activityRef = activityRef;
            this.files = files;
        }

        @Override
        public Boolean doInBackground(String... strings)
        {
            SenderDeviceActivity activity = activityRef.get();
            // prepareFiles only posts the list to the UI thread. fileList is filled after this
            // returns, not during it.
            return activity != null && activity.prepareFiles(files);
        }

        @Override
        public void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            System.out.println("TransferListAsyncTask.onPostExecute" + result);
            SenderDeviceActivity activity = activityRef.get();
            if (!result && activity != null)
            {
                activity.showFileMissing();
            }
        }

    }

    public void connectToReceiver(final String deviceName, final String deviceAddress)
    {
        // Cancelling the progress dialog asks for confirmation. "Yes" dismisses it and resets the
        // service's connection state, while the other choice leaves the attempt running.
        showCancellableProgressDialog(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                showAlertDialog(R.string.oreo_conection_msg, R.string.yes,
                        new DialogActionListner()
                {
                    @Override
                    public void onAccept()
                    {
                        dismissProgressDialog();
                        senderService.resetConnectionState();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }
        });
        // The connection state is reset before each new hotspot attempt.
        senderService.resetConnectionState();
        senderService.connectToHotSpot(deviceName, deviceAddress);
    }

    public final boolean prepareFiles(ArrayList<File> files)
    {
        // Sums the lengths of the files kept in prepared, which joins fileList on the UI thread.
        long total = 0;
        final ArrayList<FileData> prepared = new ArrayList<>();

        for (File file : files)
        {
            Log.d(TAG, "Hello doInBackgroundTransferList exists = " + file
                    .exists() + "  " + file.getAbsolutePath());

            FileData fileData = new FileData();
            fileData.setFilePath(file.getAbsolutePath());
            // "app:" entries use the colon form app:name:path:package. For
            // "app:Notes:/data/app/n/base.apk:org.example.notes", the name is "Notes", the size
            // comes from the path in field 2, and the package is in field 3. filePath keeps the
            // full composite, which openReceivedFile splits again.
            if (file.toString().startsWith("app:"))
            {
                String[] filePath = file.toString().split(":");
                fileData.setFileName(filePath[1]);
                file = new File(filePath[2]);
                fileData.setPackageName(filePath[3]);
                System.out.println("SenderDeviceActivity.doInBackgroundTransferList001");
            }
            else
            {
                fileData.setFileName(file.getName());
                System.out.println("SenderDeviceActivity.doInBackgroundTransferList002");
            }

            // Entries whose underlying file is missing are dropped without notice. The method
            // returns false only when none are left.
            if (file.exists())
            {
                fileData.setSelected(false);
                fileData.setFileSize(file.length());
                fileData.setProgress(0);
                fileData.setTransferred(false);
                fileData.setProgressText(null);
                fileData.setFileType(FileUtils.getMediaType(file));

                prepared.add(fileData);
                total += fileData.getFileSize();
                System.out.println("SenderDeviceActivity.doInBackgroundTransferList002" + prepared + fileData.getFileSize());
            }
        }
        if (prepared.size() == 0)
        {
            return false;
        }
        // Only the first entry carries the sum. Progress and the total label read it from there.
        prepared.get(0).setTotalSize(total);
        // When called on the UI thread, from handleDeviceClick, this runs at once, so fileList is
        // filled before the caller serializes it. From the background task, it runs later.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                fileList.addAll(prepared);
            }
        });
        return true;
    }

    @Override
    public void onDeviceStatusChanged(OreoDeviceStatus status)
    {
        // Any status change ends the progress dialog and is passed on to the scan dialog.
        dismissProgressDialog();
        updateScanFragment(status);
    }

    public final void handleDeviceClick(ClientScanResult device)
    {
        Log.e(TAG, "Hello Error in onClickDevice ");
        dismissProgressDialog();
        // Taps are ignored once a transfer is running.
        if (transferLayout.getVisibility() == View.VISIBLE)
        {
            return;
        }
        // A reachable result means the hotspot must still be joined, so the scan dialog handles it
        // instead of sending anything.
        if (device.isReachable())
        {
            showScanFragment(device.getDevice());
            return;
        }

        Log.e(TAG, "Hello Error in onClickDevice getIpAddr = " + device.getIp());

        if (device.getIp() != null)
        {
            Log.e(TAG, "Hello Error in onClickDevice isConnected = " + senderService
                    .isConnected());

            if (senderService.isConnected())
            {

                // The list of picked files is built here, before it is sent, if no share intent
                // built it already.
                if (fileList.isEmpty() && files != null && !prepareFiles(files))
                {
                    showFileMissing();
                    return;
                }
                // Sends the whole list as a file. If serialization yields null, the tap is dropped
                // without a message.
                File transferListFile = Utils.serializeFileList(fileList,
                        "transferList.txt");
                if (transferListFile == null)
                {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "LIST_TRANSFER");
                // The profile name shown on screen is sent with the list so the receiver can label
                // the sender.
                bundle.putString("name", tv_profile_name.getText().toString());
                bundle.putSerializable("FILE_PATH", transferListFile);
                senderService.sendData(bundle);
                // Stored for the history record written in saveTransferList.
                deviceName = device.getDevice();
                deviceAddress = device.getHostName();
                showToast("Sharing Started");
            }
            else
            {
                showToast(getResources().getString(R.string.device_disconnected));
            }
        }
    }


    public void createTransferList(ArrayList<File> files)
    {
        // Set before the empty check, so even an empty selection allows the scan timeout to run.
        transferListPending = true;
        if (files == null || files.size() == 0)
        {
            showFileMissing();
            return;
        }

        System.out.println("SenderDeviceActivity.createTransferList" + files);

        // Runs on the shared thread pool rather than the default serial executor, so other tasks
        // cannot delay it.
        new TransferListAsyncTask(new WeakReference<>(this), files)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    //Handle DeviceStatus related changes
    public final void updateScanFragment(OreoDeviceStatus status)
    {
        Log.d(TAG, "Hello dismissScanOreoFragment " + status);
        if (scanFragment != null)
        {
            // Only connected, disconnected and unable-to-connect are handled. Other statuses, or a
            // missing scan dialog, change nothing.
            switch (status)
            {
                case CONNECTED:
                    dismissScanFragment();
                    break;
                case DISCONNECTED:
                    scanFragment.showDisconnectedDialog();
                    break;
                case UNABLE_TO_CONNECT:
                    scanFragment.showRetryDialog();
                    break;
            }
        }
    }

    public final void updateReceiverView(ClientScanResult clientScanResult)
    {
        // A found receiver is added to the view with a 100 ms vibration, and the timeout is
        // cancelled. A null result clears the view and re-arms the timeout.
        if (clientScanResult != null)
        {
            Log.d(TAG, "Test updateReceiverView clienScanResult: " + clientScanResult.getHostName());
            randomTextView.addScanResult(clientScanResult);
            randomTextView.show();
            if (vibrator == null)
            {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }

            vibrate(100);
            cancelScanTimer();
        }
        else
        {
            randomTextView.clear();
            randomTextView.show();
            startScanTimer();
        }
    }

    public final void saveTransferList(Context context)
    {

        // Writes one history entry for the receiver and then clears the records, so a second call
        // saves nothing.
        if (transferRecords == null)
            return;
        Utils.saveTransferHistory(context, true, deviceName, deviceAddress, transferTotal, transferRecords);
        transferRecords = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Hello Error in onDestroy");
        // The service is stopped before the history save. The save runs even when no service was
        // ever created.
        if (senderService != null) {
            senderService.stop();
        }
        saveTransferList(this);
    }

    // Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_retry, menu);
        // The retry item is forced visible on every menu creation, even if it was hidden during an
        // earlier transfer.
        menu.findItem(R.id.retry_scan).setVisible(true);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SenderDeviceActivity.this.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.retry_scan) {
            // Retry during a transfer only shows a toast and hides the item. Otherwise the scan is
            // fully stopped before discovery starts again.
            if (transferLayout.getVisibility() == View.VISIBLE) {
                showToast("Sharing is In-Progress");
                item.setVisible(false);
            } else {
                stopScanning();
                startDiscovery();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before restarting, so discovery restarts only on the first resume after the
        // Wi-Fi settings screen.
        if (resumeScan) {
            resumeScan = false;
            startDiscovery();
        }
    }
}
