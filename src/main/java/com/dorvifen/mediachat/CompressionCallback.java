/*
 * Receives compression events for a video and drives the activity's progress dialog that
 * CompressVideoTask prepared. On success the compressed file is routed by the current page. On
 * message_new it is added to the page as an attachment, and on view_message it is uploaded to S3
 * and shown in the outbox. Every string placed into the JavaScript calls goes through
 * jsStringContent.
 */
package com.dorvifen.mediachat;

import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.io.File;
import java.util.UUID;

class CompressionCallback implements com.vincent.videocompressor.VideoCompress.CompressListener {
    final CompressVideoTask owner;
    /**
     * The path of the compressed output file, as chosen by CompressVideoTask.
     */
    final String path;

    CompressionCallback(CompressVideoTask owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void onStart() {

        owner.owner.activity.progressDialog.show();

        //Stating Compression

        Log.d("Compression Started", "Compression Started");
    }

    @Override
    public void onProgress(float percent) {

        //Progress
        Log.d("Percent Completed", String.valueOf(percent)+"%");
        // Switches to a determinate 0–100 bar, and the cast truncates the percent, so 42.7 shows
        // as 42.
        owner.owner.activity.progressDialog.setIndeterminate(false);
        owner.owner.activity.progressDialog.setMax(100);
        owner.owner.activity.progressDialog.setProgress((int)percent);//progress is setting here...
    }

    @Override
    public void onFail() {
        Log.d("Failed","Failed to compress the video");
        owner.owner.activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        //Stop Progress Dialog
        owner.owner.activity.progressDialog.dismiss();

        Log.d("Compression Completed", "Compression successful"+path);
        File file = new File(path);
        if (MainActivity.pageName.equalsIgnoreCase("message_new")) {
            // Integer division floors the size, so a 1,500,000-byte file gives 1464 KB.
            long fileLength = file.length() / 1024;// returns size in kb
            String size = fileLength + " KB";

            long fileLengthMB = fileLength / 1024;

            // AddAttachment receives the kind VIDEO, the escaped absolute path, false, the size in
            // KB and the escaped file name.
            MainActivity.webView.loadUrl("javascript:AddAttachment('VIDEO','"
                    + jsStringContent(file.getAbsolutePath()) + "',false, '" + fileLength
                    + "','" + jsStringContent(file.getName()) + "')");
        } else if (MainActivity.pageName.equalsIgnoreCase("view_message")) {
            try {
                // The upload only starts when the connectivity check passes, and otherwise the
                // page shows a toast.
                if(MainActivity.isConnectedTo(owner.owner.activity,owner.owner.activity)) {
                    File uploadFile = new File(path);
                    long fileLength = uploadFile.length();
                    final UUID uuid = UUID.randomUUID();
                    fileLength = fileLength / 1024; // returns size in kb

                    // Starts the transfer under the bucket's Media prefix, keyed by the file name.
                    // Its listener is attached only after the page has been updated.
                    final TransferObserver observer = owner.owner.activity.transferUtility.upload(owner.owner.activity.bucketName + "/Media",
                            uploadFile.getName(), uploadFile);

                    // pageData is a '>>>'-separated record, and indices 1, 2, 3, 5, 6, 7 and 8 are
                    // read. With fewer than nine fields the access throws, and the catch below
                    // only prints the error.
                    String data[] = MainActivity.pageData.split(">>>");
                    // The HTML-encoded subject is also stored on the activity as currentSubject.
                    owner.owner.activity.currentSubject =  TextUtils.htmlEncode(data[3]);
                    String subject= TextUtils.htmlEncode(data[3]);
                    String messageText = TextUtils.htmlEncode(data[5]);

                    // Fields and the path are placed inside single-quoted JavaScript strings,
                    // escaped by jsStringContent (the subject and message text after HTML encoding).
                    MainActivity.webView.loadUrl("javascript:AddUploadingMediaToOutbox('2', '"+fileLength+"', '"+jsStringContent(uploadFile.getAbsolutePath())+"', '"+jsStringContent(data[1])+"', '"+jsStringContent(data[2])+"', '"+jsStringContent(subject)+"','"+jsStringContent(messageText)+"','"+jsStringContent(data[7])+"','"+jsStringContent(data[6])+"','"+jsStringContent(data[8])+"','"+uuid+"')");
                    MainActivity.webView.loadUrl("javascript:showUploadingAttachment()");
                    MainActivity.webView.loadUrl("javascript:(function(){$('#megContent_to_reply').val('');})()");
                    MainActivity.webView.loadUrl("javascript:resizethetextarea()");

                    owner.owner.activity.sendZeroProgress();

                    // The listener gets this callback, the file, its size in KB and the same uuid
                    // that was passed to AddUploadingMediaToOutbox.
                    observer.setTransferListener(new SimpleMediaUploadListener(this, uploadFile, fileLength, uuid));
                }
                else{
                    MainActivity.webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    static String jsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
                    || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
