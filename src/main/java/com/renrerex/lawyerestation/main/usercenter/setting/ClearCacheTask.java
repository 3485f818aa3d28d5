/*
 * Deletes the downloader's cache directory tree on whichever thread runs it. Any exception is
 * printed and swallowed, so the caller never learns that a deletion failed.
 */
package com.renrerex.lawyerestation.main.usercenter.setting;

import com.renrerex.lawyerestation.util.FileDownloader;
import com.renrerex.lawyerestation.util.FileUtils;

class ClearCacheTask implements Runnable {

    final UserSettingActivity activity;

    ClearCacheTask(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        try {
            FileUtils.deleteRecursively(FileDownloader.init(activity).getCachePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
