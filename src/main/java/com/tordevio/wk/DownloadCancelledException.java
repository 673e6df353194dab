package com.tordevio.wk;

import java.io.IOException;

/** Thrown by a download that its inspector asked to cancel. */
class DownloadCancelledException extends IOException {
}
