/*
 * Runs its steps in a fixed order. The upload is started first, then the subject is read from
 * pageData. Next the uploading placeholder and a zero progress report are shown. Last,
 * UploadProgressListener is attached with the name, size in KB and random id it later passes to
 * the page.
 */
package com.dorvifen.mediachat;

import android.net.Uri;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.net.URISyntaxException;
import java.util.UUID;

/**
 * Starts one S3 upload of the picked file into "<bucket>/Media" under its file name with a time
 * stamp (MainActivity.buildUniqueName), and shows the uploading placeholder in the page.
 */
class UploadMediaTask implements Runnable
{
    final MainActivity mainActivity;
    final Uri fileUri;
    
    UploadMediaTask(MainActivity mainActivity, Uri fileUri)
    {
        this.mainActivity = mainActivity;
        this.fileUri = fileUri;
    }

    @Override
    public void run()
    {
        try
        {
            final File UploadSourceFile = new File(MainActivity.getFilePathFromUri(mainActivity, fileUri));
            long fileSize = UploadSourceFile.length();
            UUID uploadFileId = UUID.randomUUID();

            // Integer division rounds down: 1,536,000 bytes gives 1500, and anything under 1024
            // bytes gives 0.
            long fileSizeKb = fileSize / 1024;
            String fileName = MainActivity.buildUniqueName(UploadSourceFile.getPath());
            TransferObserver observer = mainActivity.transferUtility.upload(mainActivity.bucketName + "/Media", fileName, UploadSourceFile);
            // pageData must hold at least four parts separated by >>>; part 3 is HTML-encoded
            // before it is stored.
            String[] pageParts = MainActivity.pageData.split(">>>");
            mainActivity.currentSubject = TextUtils.htmlEncode(pageParts[3]);
            MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
            mainActivity.sendZeroProgress();
            observer.setTransferListener(new UploadProgressListener(this, fileName, fileSizeKb, uploadFileId));
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }
}
