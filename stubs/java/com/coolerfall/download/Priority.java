/* Stand-in for coolerfall's download manager (see DownloadManager): a request's priority. */
package com.coolerfall.download;

public enum Priority {
    HIGH
}
