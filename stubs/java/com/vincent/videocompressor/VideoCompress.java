// Stand-in for the VideoCompressor library (com.vincent.videocompressor), which no registry serves.
// Transcoding can't run here: compress copies the input to the output path and reports start,
// progress and success, or failure when the input is missing, on the main thread.
package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static AsyncTask<Void, Float, Boolean> compress(String srcPath, String destPath, CompressListener listener) {
        CompressTask task = new CompressTask(srcPath, destPath, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    private static class CompressTask extends AsyncTask<Void, Float, Boolean> {
        private final String srcPath;
        private final String destPath;
        private final CompressListener listener;

        CompressTask(String srcPath, String destPath, CompressListener listener) {
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            listener.onStart();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            File src = new File(srcPath);
            if (!src.isFile()) {
                return false;
            }
            File dest = new File(destPath);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            long total = src.length();
            long done = 0;
            // The bytes are copied unchanged, so the output is exactly as large as the input,
            // whereas the library re-encodes the video.
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress(total == 0 ? 100f : done * 100f / total);
                }
            } catch (IOException e) {
                dest.delete();
                return false;
            }
            if (total == 0) {
                publishProgress(100f);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            listener.onProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (ok) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }
}
