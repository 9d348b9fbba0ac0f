package com.taltelin.hohoapp.purchase;

/*
* Status of download task for a particular tour
*/

public enum DownloadStatus {
    /**
     * Used as the not-downloaded state after a cancel or a failure.
     */
    IDEAL,
    DOWNLOADING,
    COMPLETED,
    ERROR,
    CANCELED
}
