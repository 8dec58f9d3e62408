/*
 * Prepares a picked image and attaches it to the web page. Files over 1,024,000 bytes are rotated
 * by their EXIF angle, recompressed as JPEG and saved under a new name. The resulting file is
 * uploaded through MainActivity, a 100 by 100 PNG thumbnail is encoded as Base64, and the page's
 * AddAttachment gets the path, size in KB, name and thumbnail. A file whose name holds whitespace
 * is first copied to a whitespace-free, timestamped name. Any exception or OutOfMemoryError ends
 * the run and is only printed.
 */
package com.dorvifen.mediachat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class ImageCompressTask implements Runnable {
    final ImageConfirmListener confirmListener;

    ImageCompressTask(ImageConfirmListener imageConfirmListener) {
        this.confirmListener = imageConfirmListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        String targetPath;
        try {
            File file = new File(this.confirmListener.file.getPath());
            Log.d("", this.confirmListener.file.length() + "");
            // 1000000 + 24000 is 1,024,000 bytes. A file of that size or less is used as it is,
            // and file keeps pointing at the original.
            if (this.confirmListener.file.length() > 1000000 + 24000) {
                int exifRotation = this.confirmListener.activity.getExifRotation(this.confirmListener.activity, Uri.fromFile(this.confirmListener.file), this.confirmListener.file.getAbsolutePath());
                Bitmap bitmap = BitmapFactory.decodeFile(this.confirmListener.file.getAbsolutePath());
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    // Rotates by the angle getExifRotation returned; an angle of 0 leaves the
                    // orientation unchanged.
                    matrix.postRotate(exifRotation);
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    bitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Quality is 50 out of 100. The JPEG bytes are decoded back into
                    // compressedBitmap, which is the bitmap that gets saved.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    Base64.encodeToString(byteArray, 0);
                    Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    UUID randomUUID = UUID.randomUUID();
                    // Both flags must be true to save under BMP/Attachments on external storage;
                    // otherwise the image goes to the public Downloads directory. Either way the
                    // name is Image_, a random UUID, a fileTimestampFormat timestamp and .jpg.
                    if (this.confirmListener.activity.storageRemovable && this.confirmListener.activity.externalStorageMounted) {
                        File attachmentsDir = new File(Environment.getExternalStorageDirectory() + "/BMP/Attachments/");
                        StringBuilder nameBuilder = new StringBuilder();
                        nameBuilder.append("Image_");
                        nameBuilder.append(randomUUID);
                        nameBuilder.append(MainActivity.fileTimestampFormat.format(new Date()).toString());
                        nameBuilder.append(".jpg");
                        targetPath = new File(attachmentsDir, nameBuilder.toString()).getPath();
                    } else {
                        targetPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Image_" + randomUUID + MainActivity.fileTimestampFormat.format(new Date()).toString() + ".jpg").getPath();
                    }
                    // From here on, file is the new JPEG, so the size, upload and thumbnail all
                    // use it instead of the original.
                    file = new File(targetPath);
                    MainActivity.saveBitmapAsJpeg(compressedBitmap, targetPath);
                }
            }
            // Whole kilobytes, rounded down: 2,500,000 bytes gives 2441.
            long length = file.length() / 1024;
            String str = length + " KB";
            long sizeMb = length / 1024;
            // The upload gets the path from before any whitespace renaming below; the renaming
            // only affects the attached copy.
            this.confirmListener.activity.uploadImageFromGallery(file.getAbsolutePath());
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(file.getPath()), 100, 100);
            ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, thumbnailStream);
            // NO_WRAP keeps line breaks out of the Base64 text, which is placed inside a quoted
            // string in the javascript: URL.
            String base64 = Base64.encodeToString(thumbnailStream.toByteArray(), Base64.NO_WRAP);
            if (file.getName().contains(" ")) {
                // Strip whitespace from the file name and append a timestamp before attaching
                String absolutePath = file.getAbsolutePath();
                int slashIndex = absolutePath.lastIndexOf(47);
                String fileName;
                if (slashIndex > 0) {
                    fileName = absolutePath.substring(slashIndex + 1);
                } else {
                    fileName = "";
                }
                // The directory is the path minus the trailing name, so it keeps its final
                // separator and newPath can be built by plain concatenation.
                String directory = absolutePath.substring(0, absolutePath.length() - fileName.length());
                String compactName = fileName.replaceAll("\\s", "");
                int dotIndex = compactName.lastIndexOf(46);
                String extension;
                if (dotIndex > 0) {
                    extension = compactName.substring(dotIndex + 1);
                } else {
                    extension = "";
                }
                // For example, My Photo.v2.jpg becomes MyPhoto.v2.jpg, with extension jpg and base
                // MyPhoto.v2. The base loses its remaining dots, so the new name is MyPhotov2_
                // plus 14 timestamp digits and .jpg. With no dot after the first character, the
                // extension is empty and the name ends in a bare dot.
                String newName = (dotIndex > 0 ? compactName.substring(0, dotIndex) : compactName).replace(".", "") + "_"
                        + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + extension;
                String newPath = directory + newName;
                // The user's own file stays as it is; the page gets a copy under the new name. If
                // the copy fails, nothing is attached and only the error is printed.
                try (InputStream in = new FileInputStream(absolutePath); OutputStream out = new FileOutputStream(newPath)) {
                    // Copies in 8192-byte chunks until read returns -1; try-with-resources closes
                    // both streams even when a read or write throws.
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                // If the copy exists, the page gets the new path and name, together with the size
                // and thumbnail taken from the original.
                if (new File(newPath).exists()) {
                    MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + escapeJs(newPath) + "',false, '" + length + "','" + escapeJs(newName) + "','" + base64 + "')");
                } else {
                    System.out.println("Error");
                }
            } else {
                MainActivity.webView.loadUrl("javascript:AddAttachment('IMAGE','" + escapeJs(file.getAbsolutePath()) + "',false, '" + length + "','" + escapeJs(file.getName()) + "','" + base64 + "')");
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * The value as the inside of a quoted string in a "javascript:" URL (MainActivity.jsString).
     * Null is returned unchanged.
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return MainActivity.jsString(value);
    }
}
