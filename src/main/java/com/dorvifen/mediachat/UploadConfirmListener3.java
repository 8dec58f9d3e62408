/*
 * Attaches a picked image to the page's message view once the user confirms the dialog. Files over
 * 1,024,000 bytes are decoded, rotated by the EXIF angle the activity reports, re-encoded as JPEG
 * at quality 50 and written to a timestamped file under external storage; smaller files are used
 * as they are. The chosen file's escaped path and name, its size in whole KB and its Base64 text
 * are then passed to the page's AddAttachmentViewMessage script.
 */
package com.dorvifen.mediachat;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

class UploadConfirmListener3
  implements android.content.DialogInterface.OnClickListener
{

  /**
   * Supplies the EXIF rotation, the filename timestamp format and the Base64 reader used in
   * onClick.
   */
  final VideoPlayerActivity activity;
  final File file;

  UploadConfirmListener3(VideoPlayerActivity activity, File file)
  {
  	
    super();
    this.activity = activity;
    this.file = file;
  }

  private static String jsString(String value)
  {
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c == '\'') {
        sb.append("\\'");
      } else if (c == '"') {
        sb.append("\\\"");
      } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '&'
          || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    File imageFile = new File(file.getPath());
    // The threshold is 1024*1000 = 1,024,000 bytes, a little under 1 MiB (1,048,576).
    if(file.length()>1024*1000){
    try {
			int exifOrientation = this.activity.getImageRotation(this.activity,
					Uri.fromFile(file), file.getAbsolutePath());
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			Matrix matrix = new Matrix();
			matrix.postRotate(exifOrientation);
			
			// Scaling to the bitmap's own width and height gives a same-size copy; the next call
			// applies the rotation, which swaps width and height for 90 or 270 degrees.
			Bitmap Original_bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			Original_bitmap = Bitmap.createBitmap(Original_bitmap, 0, 0, Original_bitmap.getWidth(), Original_bitmap.getHeight(), matrix, true);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 50 sets the size; these bytes are what is saved.
			Original_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			byte[] imageByte = stream.toByteArray();
			String encodedImage = Base64.encodeToString(imageByte, 0);

			// The name has no extension, and its timestamp has one-second resolution, so two
			// images in the same second share a path. The BMP/Attachments folder must already
			// exist for the save to succeed; when the save fails, the original file is attached.
			File savedFile = new File(Environment.getExternalStorageDirectory()+ "/BMP/Attachments/Image_"+ activity.timestampFormat
				.format(new Date()).toString());
			FileOutputStream out = new FileOutputStream(savedFile);
			try {
				out.write(imageByte);
			} finally {
				out.close();
			}
			imageFile = savedFile;

		} catch (IOException e) {

			e.printStackTrace();

		}

    }
    // Integer division truncates: a 1,500-byte file reports 1 KB, and anything under 1,024 bytes
    // reports 0.
    long sizeKb = imageFile.length() / 1024L;
    String s = sizeKb + " KB";
    long l1 = sizeKb / 1024L;
     
    MainActivity.webView.loadUrl("javascript:AddAttachmentViewMessage('IMAGE','" + jsString(imageFile.getAbsolutePath()) + "',false, '" + sizeKb + "','" + jsString(imageFile.getName()) + "','" + activity.readFileAsBase64(imageFile.getAbsolutePath()) + "')");
   
  }
}
