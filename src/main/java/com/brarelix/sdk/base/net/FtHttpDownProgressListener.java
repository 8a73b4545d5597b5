package com.brarelix.sdk.base.net;

/**
 * Hears a file download: the length (-1 when the server gives none), the bytes so far, and the
 * end of a complete download.
 */
public interface FtHttpDownProgressListener {

	void onTotalLengthGet(int length);

	void onDownProgressChanged(int progress);

	void onDownFinished();
}
