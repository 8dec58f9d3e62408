package com.dorvifen.mediachat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.twilio.voice.Call;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONObject;

/**
 * The main screen: a WebView showing the service's pages. The page's JavaScript sends commands
 * through {@link JavaScriptBridge}; each one is run by {@link DialogHost} on the UI thread.
 */
public class MainActivity extends AppCompatActivity {

    // The service's web pages, shown in the WebView.
    static final String PAGE_URL = "https://www.company.example";

    public static WebView webView;
    public static Handler uiHandler = new Handler(Looper.getMainLooper());

    // Players and timers shared with the listeners.
    public static MediaPlayer mediaPlayer;
    public static Timer recordingTimer;
    public static TimerTask recordingTimerTask;
    public static Timer refreshTimer;
    public static TimerTask refreshTask;
    public static int pollCount = 0;

    // Page state.
    public static String pageName = "";
    public static String pageData = "";
    public static String currentPlayingId = "";
    public static String lastDownloadUrl = "";
    public static String dialedNumber = "";
    public static String deviceToken = "";
    public static boolean inForeground = false;
    public static boolean needsDashboardRefresh = false;
    public static int mediaCount = 0;

    // Conference state.
    public static Call activeCall;
    public static boolean callActive = false;
    public static String pushChannel = "";
    public static String callerNumber = "";
    public static String calleeNumber = "";

    // Messages and uploads waiting for their attachments.
    public static ArrayList<JSONObject> sentMessages = new ArrayList<>();
    public static ArrayList<JSONObject> pendingMessages = new ArrayList<>();

    public static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public static SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    ProgressDialog progressDialog;
    MediaRecorder mediaRecorder;
    String recordedAudioPath = "";
    boolean isRecording = false;
    boolean audioActive = false;
    boolean inConference = false;
    boolean composeFullscreen = false;
    AudioManager audioManager;
    SharedPreferences preferences;
    boolean storageRemovable;
    boolean externalStorageMounted;
    AudioManager.OnAudioFocusChangeListener audioFocusListener;
    TransferUtility transferUtility;
    String bucketName = "example-media-bucket";
    String messageSubject = "";
    String currentSubject = "";
    String attachmentPath = "";
    String profileImagePath = "";
    String introVideoPath = "";
    int pendingAttachmentCount = 0;
    String pendingUpload = "";
    HashMap<String, String> uploadParams = new HashMap<>();
    Call.Listener callListener = new CallEventListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Removable, mounted storage keeps new files under BMP/Attachments; otherwise they go to
        // the public Downloads folder.
        storageRemovable = Environment.isExternalStorageRemovable();
        externalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        initCredentials();
        initTransferUtility();

        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.addJavascriptInterface(new JavaScriptBridge(this), "Android");
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityListener(this));
        webView.loadUrl(PAGE_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == 333) {
                // Photo from the camera, written to the file made by createImageFile.
                File file = new File(attachmentPath);
                showConfirmDialog("Image Upload", new ImageAttachmentClickListener(this, file), new NoOpDialogListener2(this));
            } else if (requestCode == 101) {
                // Video from the camera: compressed, then attached or uploaded by page.
                File file = new File(getFilePathFromUri(this, data.getData()));
                showConfirmDialog("Video Upload", new UploadClickListener(this, UUID.randomUUID(), file), new NoOpDialogListener3(this));
            } else if (requestCode == 2) {
                // Image or video from the gallery.
                Uri uri = data.getData();
                String type = getContentResolver().getType(uri);
                File file = new File(getFilePathFromUri(this, uri));
                if (type != null && type.startsWith("video")) {
                    showConfirmDialog("Video Upload", new UploadClickListener(this, UUID.randomUUID(), file), new NoOpDialogClickListener3(this));
                } else {
                    // A new message gets the image through ImageCompressTask (a large one as a
                    // re-encoded copy); an open message uploads it at once.
                    attachmentPath = file.getAbsolutePath();
                    showConfirmDialog("Image Upload", pageName.equalsIgnoreCase("message_new") ? new ImageConfirmListener(this, file) : new ImageAttachDialogClickListener(this, file), new EmptyDialogClickListener(this));
                }
            } else if (requestCode == 4) {
                // PDF from the gallery, uploaded as it is.
                if (checkConnectivity(this, this)) {
                    handleSelectedFile(data.getData());
                } else {
                    webView.loadUrl("javascript:ShowToast('Please check your internet connection');");
                }
            } else if (requestCode == 102) {
                // Profile photo from the camera goes to the crop screen.
                CameraFragment2.capturedPath = profileImagePath;
                startActivity(new Intent(this, CropImageActivity.class));
            } else if (requestCode == 10) {
                // Profile photo from the gallery.
                showConfirmDialog("Profile Picture", new SaveImageClickListener(this, data), new NoOpMainListener(this));
            } else if (requestCode == 105) {
                // Intro video from the camera.
                introVideoPath = getFilePathFromUri(this, data.getData());
                showConfirmDialog("Video Upload", new MainActionListener(this), new NoopMainDialogListener(this));
            } else if (requestCode == 104) {
                // Intro video from the gallery.
                showConfirmDialog("Video Upload", new VideoPickClickListener(this, data), new NoOpDialogListener4(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A confirm dialog in the style of the others: Yes runs the action, Cancel does nothing.
    void showConfirmDialog(String title, android.content.DialogInterface.OnClickListener yes, android.content.DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.UserDialog);
        alertDialog.setTitle(title);
        alertDialog.setMessage("Are you sure you want to add this media?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Yes", yes);
        alertDialog.setNegativeButton("Cancel", cancel);
        alertDialog.show();
    }


    public boolean hasRecordAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasReadStoragePermission() {
        return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasWriteStoragePermission() {
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    // The camera writes the photo here; attachmentPath keeps its path for the upload.
    File createImageFile() throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir, "Image_" + UUID.randomUUID() + fileTimestampFormat.format(new Date()) + ".jpg");
        attachmentPath = image.getAbsolutePath();
        return image;
    }

    // The camera writes the profile photo here; result 102 hands profileImagePath to the crop screen.
    File createProfileImageFile() throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory(), "BMP/Profile");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = new File(storageDir, "Profile_" + fileTimestampFormat.format(new Date()) + ".jpg");
        profileImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * The file's name with a time stamp before its extension, so a resent file gets a new key:
     * "/x/my clip.mp4" gives "my clip_20200102_030405.mp4".
     */
    public static String buildUniqueName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String stamp = fileNameDateFormat.format(new Date());
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            return name.substring(0, dot) + "_" + stamp + name.substring(dot);
        }
        return name + "_" + stamp;
    }

    // JPEG at full quality.
    public static void saveBitmapAsJpeg(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * The file path behind a picked document or media uri, or null when the provider has none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + docId.split(":")[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] split = docId.split(":");
                if ("image".equals(split[0])) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    // Whole seconds as hh:mm:ss, e.g. 3725 gives "01:02:05".
    public static String formatHms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    // Whole seconds as mm:ss, e.g. 95 gives "01:35".
    public static String formatMinutes(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The value as the inside of a quoted JavaScript string in a "javascript:" URL: quotes,
     * backslashes, '%' (the URL is percent-decoded before it runs), markup and control characters
     * go in as \\uXXXX escapes (CompressionCallback.jsStringContent), so the page gets the value
     * unchanged.
     */
    public static String jsString(Object value) {
        return CompressionCallback.jsStringContent(String.valueOf(value));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean checkConnectivity(Context context, Activity activity) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnectedTo(Context context, Activity activity) {
        return isNetworkAvailable(context);
    }

    public boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public boolean checkNetworkAccess(Context context, Activity activity) {
        return isNetworkAvailable(context);
    }

    void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // Manufacturer first, then model.
    List<String> getDeviceInfo() {
        List<String> info = new ArrayList<>();
        info.add(Build.MANUFACTURER);
        info.add(Build.MODEL);
        return info;
    }

    // The date in UTC, as yyyy-MM-dd'T'HH:mm:ss.
    String formatIsoUtc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // A yyyy-MM-dd'T'HH:mm:ss text read as UTC.
    Date parseIsoUtc(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Shows the storage data the page sends in a popup; a tap on it closes it.
    void getStorageDataFromAzure(String data) {
        TextView view = new TextView(this);
        view.setText(data);
        view.setPadding(32, 32, 32, 32);
        view.setBackgroundColor(Color.WHITE);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.setOnClickListener(new PopupDismissListener(this, popupWindow));
        popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
    }

    // The window's flags changed, so the page is laid out again.
    void updateComposeLayout() {
        webView.requestLayout();
    }

    // Uploads a picked file, as UploadMediaTask does.
    void handleSelectedFile(Uri uri) {
        runOnUiThread(new UploadMediaTask(this, uri));
    }

    // A gallery image that was attached: its path is the one the upload reads.
    void uploadImageFromGallery(String path) {
        attachmentPath = path;
    }


    void onUploadStarted() {
        currentSubject = android.text.TextUtils.htmlEncode(messageSubject);
        sendZeroProgress();
    }

    void trackUpload(TransferObserver observer) {
        observer.setTransferListener(new AttachmentUploadListener(this));
    }

    void onUploadProgress(int percent, int id, long bytesCurrent, long bytesTotal) throws org.json.JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("subject", currentSubject);
        jsonObject.put("time", getCurrentTime());
        jsonObject.put("progress", percent);
        list.add(jsonObject);
        webView.loadUrl("javascript:addnumberofprogress('" + jsString(list) + "')");
    }

    void sendZeroProgress() {
        try {
            onUploadProgress(0, 0, 0, 0);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    String getCurrentTime() {
        // Local time in the default locale, for example "3:07 PM".
        return new SimpleDateFormat("h:mm a").format(new Date());
    }

    /** Returns 0, 90, 180 or 270 from the file's EXIF orientation (CropImageActivity.getExifRotation). */
    public int getExifRotation(Context context, Uri fileUri, String filename) {
        return CropImageActivity.getExifRotation(context, fileUri, filename);
    }

    public void initCredentials() {
        com.amazonaws.auth.CognitoCachingCredentialsProvider credentialsProvider = new com.amazonaws.auth.CognitoCachingCredentialsProvider(
                this, "us-west-2:00000000-0000-0000-0000-000000000000", com.amazonaws.regions.Regions.US_WEST_2);
        s3Client = new com.amazonaws.services.s3.AmazonS3Client(credentialsProvider);
        s3Client.setRegion(com.amazonaws.regions.Region.getRegion(com.amazonaws.regions.Regions.US_WEST_2));
    }

    public void initTransferUtility() {
        transferUtility = new TransferUtility(s3Client, this);
    }

    // A call holds voice-call audio focus in communication mode; ending it gives the focus back.
    void setAudioFocus(boolean focus) {
        if (focus) {
            audioFocusListener = new EmptyAudioFocusListener(this);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * The recorded intro video: a large one (over 640x480 and 20,480,000 bytes) is compressed
     * first, a smaller one goes to the page as it is.
     */
    void attachRecordedIntroVideo() throws Exception {
        File videoFile = new File(introVideoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFile.getPath());
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (Integer.parseInt(height) > 480 && Integer.parseInt(width) > 640 && videoFile.length() > 20480000) {
            runOnUiThread(new MainVideoCompressTask(this, UUID.randomUUID(), videoFile));
        } else {
            long length = videoFile.length() / 1024;
            String path = videoFile.getAbsolutePath().replace("\\", "\\\\").replace("'", "\\'");
            String name = videoFile.getName().replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:addIntroAttachment('Video','" + path + "',false, '" + length + "','" + name + "')");
        }
    }

    // Counts the seconds of a voice-note recording into the page, once a second.
    public static void startRecordingTimer() {
        recordingTimer = new Timer();
        recordingTimerTask = new DashboardTimerTask();
        recordingTimer.schedule(recordingTimerTask, 1000, 1000);
    }

    // Sends the playing attachment's position and duration to the page, once a second.
    public static void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new PostingTimerTask();
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    // Shows the recorded voice note's play position in the page, once a second. It uses the
    // recording's timer fields, so the same stop commands end it.
    public static void startPollTimer() {
        recordingTimer = new Timer();
        recordingTimerTask = new RecordingTimerTask();
        recordingTimer.schedule(recordingTimerTask, 0, 1000);
    }

    // Ends the conference call; the call's listener tells the page.

    public static void onConferenceStopped() {
        if (activeCall != null) {
            activeCall.disconnect();
        }
    }


    public class JavaScriptBridge {
        final MainActivity owner;

        JavaScriptBridge(MainActivity owner) {
            this.owner = owner;
        }

        // The page's commands: each runs in DialogHost on the UI thread.
        @JavascriptInterface
        public void performClick(String command) {
            owner.runOnUiThread(new DialogHost(this, command));
        }
    }

    // The download that DialogHost starts; the cancel listeners hold it as a FileDownloadTask.
    public class DownloadTask extends FileDownloadTask {
        DownloadTask(MainActivity owner) {
            super(owner);
        }
    }

    /**
     * Downloads an attachment (params: url, "Audio" or "Image") into BMP/Attachments under the
     * url's last segment without ':' while progressDialog shows the progress, then plays the
     * audio or shows the image.
     */
    public class FileDownloadTask extends AsyncTask<String, Integer, String> {
        final MainActivity owner;
        String url;
        String type;
        File file;

        FileDownloadTask(MainActivity owner) {
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            owner.progressDialog.show();
        }

        // Returns null when the file was written, else what went wrong.
        @Override
        protected String doInBackground(String... params) {
            url = params[0];
            type = params[1];
            File dir = new File(Environment.getExternalStorageDirectory(), "BMP/Attachments");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, url.substring(url.lastIndexOf('/') + 1).replace(":", ""));
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode();
                }
                int total = connection.getContentLength();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] data = new byte[4096];
                    long count = 0;
                    int n;
                    while ((n = input.read(data)) != -1) {
                        if (isCancelled()) {
                            return null;
                        }
                        count += n;
                        if (total > 0) {
                            publishProgress((int) (count * 100 / total));
                        }
                        output.write(data, 0, n);
                    }
                } finally {
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            owner.progressDialog.setIndeterminate(false);
            owner.progressDialog.setMax(100);
            owner.progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            owner.progressDialog.dismiss();
            if (result != null) {
                file.delete();
                Toast.makeText(owner, "Download error: " + result, Toast.LENGTH_LONG).show();
                return;
            }
            if (type.equalsIgnoreCase("Audio")) {
                try {
                    // A paused player is still held here; it is released before it is replaced.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getPath());
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPreparedListener2(this));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Intent i = new Intent(owner, ViewAttachmentActivity.class);
                i.putExtra("Type", type);
                i.putExtra("URL", url);
                owner.startActivity(i);
            }
        }
    }

    com.amazonaws.services.s3.AmazonS3 s3Client;
    CallSoundPlayer callSoundPlayer = new CallSoundPlayer(this);

    // -- end of members --
}
