/*
 * Full-screen dialog that connects to a hotspot whose SSID arrives through newInstance, using a
 * password that is either typed or read from a scanned QR code. onCreate reads the SSID argument
 * and casts the host to SenderDeviceActivity, and every connect, toast and dialog call goes
 * through that activity. The password field's watcher enables Connect once the text reaches eight
 * characters, and both the button and the keyboard's send action go through connect() to
 * connectToHotspot. The QR scanner is started on the host activity, so the host has to pass its
 * activity result to handleScanResult. The retry and disconnect message dialogs are kept in fields
 * so that no duplicates stack up, and dismiss() closes them together with this fragment.
 */
package com.evdadex.share.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evdadex.R;
import com.evdadex.share.activity.SenderDeviceActivity;
import com.evdadex.share.interfaces.DialogActionListner;

public class ScanOreoHotSpotFragment extends DialogFragment implements View.OnClickListener, TextWatcher {

    // ================= Views =================
    public Toolbar toolbar;
    public TextView tv_device_info;
    public EditText et_password;
    public Button btn_scan, btn_connect;

    // ================= State =================
    public String ssid;
    /**
     * Starts empty, so the first updateDeviceInfo leaves the field blank; ssid stays null when no
     * arguments were supplied.
     */
    public String password = "";

    public SenderDeviceActivity senderActivity;
    /**
     * A non-null value means that message dialog is showing; their listeners reset these fields to
     * null so that the show methods can open them again.
     */
    public AlertDialog retryDialog, disconnectDialog;

    // ================= Factory =================
    public static ScanOreoHotSpotFragment newInstance(String ssid) {
        ScanOreoHotSpotFragment f = new ScanOreoHotSpotFragment();
        Bundle b = new Bundle();
        // The "param1" key must match the one read in onCreate, or ssid stays null.
        b.putString("param1", ssid);
        f.setArguments(b);
        return f;
    }

    // ================= Lifecycle =================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style, and onStart also stretches the window to MATCH_PARENT in both
        // directions.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        if (getArguments() != null) {
            ssid = getArguments().getString("param1");
        }
        // Throws ClassCastException if the host is any other activity.
        senderActivity = ((SenderDeviceActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_oreo_hot_spot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        initViews(view);
        updateDeviceInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when this fragment is embedded rather than shown as a dialog,
        // and then no resize is done.
        if (dialog != null) {
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void dismiss() {
        // The child message dialogs are closed as well, so none of them stays on screen after this
        // fragment goes away.
        super.dismiss();
        if (retryDialog != null) retryDialog.dismiss();
        if (disconnectDialog != null) disconnectDialog.dismiss();
    }

    // ================= UI =================
    public final void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> dismiss());
    }

    public final void initViews(View view) {
        tv_device_info = view.findViewById(R.id.tv_device_info);
        et_password = view.findViewById(R.id.et_password);
        btn_scan = view.findViewById(R.id.btn_scan);
        btn_connect = view.findViewById(R.id.btn_connect);

        // The watcher is what keeps btn_connect enabled or disabled as the user types.
        et_password.addTextChangedListener(this);
        btn_scan.setOnClickListener(this);
        btn_connect.setOnClickListener(this);

        // The IME send action takes the same path as the Connect button, and returning true
        // consumes it; other actions fall through to the default handling.
        et_password.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                connect();
                return true;
            }
            return false;
        });
    }

    public final void updateDeviceInfo() {
        // Any exception is swallowed, for example a null view when this runs before onViewCreated,
        // so a caller such as connectToHotspot still goes on to connect.
        try {
            tv_device_info.setText(getString(R.string.oreo_scan_msg, ssid));
            toolbar.setTitle("Connect to " + ssid);
            // Setting the text fires afterTextChanged, which re-evaluates whether Connect is
            // enabled.
            et_password.setText(password);
        } catch (Exception ignored) {}
    }

    // ================= Actions =================
    public final void startScan() {
        launchQrScanner();
    }

    public final void connect() {
        // Because of this check, a keyboard send with a password under eight characters does
        // nothing.
        if (btn_connect.isEnabled()) {
            senderActivity.hideKeyboard();
            connectToHotspot(ssid, et_password.getText().toString());
        }
    }

    public final void launchQrScanner() {
        // The scan is built on the host activity, so its result arrives in that activity's
        // onActivityResult rather than here.
        IntentIntegrator integrator = new IntentIntegrator(senderActivity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(getString(R.string.zxing_msg_default_status));
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    public final void connectToHotspot(String ssid, String pass) {
        // The fields are stored first so that updateDeviceInfo shows the SSID and password
        // actually being used.
        this.ssid = ssid;
        this.password = pass;
        updateDeviceInfo();
        senderActivity.connectToReceiver(ssid, pass);
    }

    // ================= QR Result =================
    public void handleScanResult(int requestCode, int resultCode, Intent data) {
        Log.e("ScanOreoHotSpotFragment", "Error in onActivityResult");
        IntentResult result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for a request that did not come from the scanner, and
        // such results are ignored.
        if (result != null) {
            String contents = result.getContents();
            // Null contents means the user backed out of the scanner.
            if (contents == null) {
                senderActivity.showToast("Cancelled");
            } else {
                // QR content is expected as "<ssid>:<password>"
                String[] d = contents.split(":");
                // "HomeNet:secret123" splits into "HomeNet" and "secret123"; "a:b:c" connects with
                // "a" and "b"; "HomeNet" alone gives one part and shows the error toast.
                if (d.length > 1) {
                    connectToHotspot(d[0], d[1]);
                } else {
                    senderActivity.showToast("Error in hotspot");
                }
            }
        }
    }

    // ================= Text Watcher =================
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with 7 characters Connect stays disabled, and with 8 or more it is enabled.
        btn_connect.setEnabled(et_password.length() >= 8);
    }

    // ================= Dialogs =================
    public void showRetryDialog() {
        // Guard so repeated connection failures show only one retry dialog at a time.
        if (retryDialog != null) return;
        retryDialog = senderActivity.showMessageDialog(
                "Unable to connect",
                "Retry", new DialogActionListner() {
                    @Override
                    public void onAccept() {
                        retryDialog = null;
                    }

                    @Override
                    public void onCancel() {
                        retryDialog = null;
                    }
                });
    }

    public void showDisconnectedDialog() {
        if (disconnectDialog != null) return;
        // The retry prompt is closed before the disconnect notice appears.
        if (retryDialog != null) retryDialog.dismiss();
        disconnectDialog = senderActivity.showMessageDialog(
                "Device got disconnected",
                "Ok", new DialogActionListner() {
                    @Override
                    public void onAccept() {
                        disconnectDialog = null;
                        // Either button both clears the field and asks the host activity to close
                        // this scan fragment.
                        senderActivity.dismissScanFragment();
                    }

                    @Override
                    public void onCancel() {
                        disconnectDialog = null;
                        senderActivity.dismissScanFragment();
                    }
                });
    }

    // ================= Click =================
    @Override
    public void onClick(View v) {
        // Dispatch by view id, because both buttons share this listener.
        if (v.getId() == R.id.btn_scan) {
            startScan();
        } else if (v.getId() == R.id.btn_connect) {
            connect();
        }
    }
}
