/*
 * A callback that reports each client found during a scan and the scan's end.
 */
package com.evdadex.share.util;

import com.evdadex.share.connection.ClientScanResult;

public interface FinishScanListener {
	void onClientFound(final ClientScanResult clientScanResult);
	void onScanFinished();
}
