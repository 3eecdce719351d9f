/*
 * Draws an id and a password onto a copy of the youke drawable, saves the result as a PNG in a
 * wwgame folder on external storage, and hands that file to the gallery. createBitmap gives
 * drawNewBitmap a detached ImageView, drawNewBitmap composites the text and passes the bitmap to
 * saveMyBitmap, and saveMyBitmap writes the file and then calls savePictrue. saveMyBitmap records
 * the file's name and path in two static fields, and savePictrue reads them to insert the image,
 * broadcast a scan and delete the file, so two saves must not interleave.
 */
package com.example.qiangwanh5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.wowan.yzxy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreateBitMap {
	/**
	 * Written by saveMyBitmap just before savePictrue reads it; for id "abc" it holds "abc.png".
	 */
	private static String fileName;
	private static String filePath;

	public static void createBitmap(Context context, String id, String pwd) {
		// The view is never added to a layout; it only receives the finished bitmap.
		ImageView image = new ImageView(context);
		drawNewBitmap(context, image, id, pwd);
	}

	private static void drawNewBitmap(Context context, ImageView imageView,
			String id, String pwd) {
		Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.youke);

		// 根据原图的宽度和高度创建一个bitmap对象，该bitmap对象为原图bitmap的拷贝
		int width = photo.getWidth();
		int hight = photo.getHeight();

		// A new ARGB_8888 bitmap is needed because a Canvas can only draw into a mutable bitmap,
		// and a decoded resource is immutable by default.
		Bitmap icon = Bitmap.createBitmap(width, hight, Config.ARGB_8888);

		Canvas canvas = new Canvas(icon);

		Paint photoPaint = new Paint(); // 建立画笔
		photoPaint.setDither(true); // 获取高质量画笔
		photoPaint.setFilterBitmap(true);

		Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());// 得到需要画的图像范围
		// Source and destination are the same size, so the photo is copied 1:1 without scaling.
		Rect dst = new Rect(0, 0, width, hight);// 把图片画满整个新图

		canvas.drawBitmap(photo, src, dst, photoPaint);// 画图

		Paint textPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// 新建画笔准备写字
		textPaint.setTextSize(70.0f); // 设置字号
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		textPaint.setTextAlign(Align.LEFT);
		textPaint.setColor(Color.GRAY);
		canvas.drawText(" ", 90.0f, hight / 2 + 40, textPaint);
		canvas.drawText(" ", 90.0f, hight / 2 + 110, textPaint);

		textPaint.setTextAlign(Align.CENTER);// 设置文字居中
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(Color.BLUE);
		// Integer division sets the id's centre and baseline; for a 720×800 image it is centred at
		// x=360 with its baseline at 440.
		canvas.drawText(id, width / 2, hight / 2 + 40, textPaint);

		textPaint.setColor(Color.RED);
		// The password goes 70 px below the id. With CENTER alignment the trailing spaces count
		// toward the measured width, so the visible characters sit left of centre.
		canvas.drawText(pwd + "          ", width / 2, hight / 2 + 110,
				textPaint);

		canvas.save(Canvas.ALL_SAVE_FLAG);// 保存

		canvas.restore();

		// The id also becomes the file name, so saving the same id again replaces the earlier
		// file.
		imageView.setImageBitmap(icon);
		// 存储新合成的图片
		saveMyBitmap(context, icon, id);

	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param bitmap
	 * @param bitName
	 *            文件名（不含扩展名）
	 */
	public static void saveMyBitmap(Context context, Bitmap bitmap,
			String bitName) {
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		File tempFile = new File(sdPath + File.separator + "wwgame");
		if (!tempFile.exists()) {
			// If the folder cannot be created, the FileOutputStream below throws
			// FileNotFoundException and the failure toast is shown.
			tempFile.mkdirs();
		}
		// Both fields are set before writing so that savePictrue sees this file and not one from
		// an earlier call.
		fileName = bitName + ".png";
		filePath = sdPath + File.separator + "wwgame" + File.separator
				+ fileName;
		File f = new File(sdPath + File.separator + "wwgame" + File.separator
				+ bitName + ".png");
		// Creating the file here is optional; the stream below creates the file or truncates an
		// existing one.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// Reached only after the stream has been written and closed without an exception.
			savePictrue(context);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "未能截取到图片信息", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "未能截取到图片信息", Toast.LENGTH_SHORT).show();
		}
	}

	private static void savePictrue(Context context) {
		try {
			// insertImage decodes the file and stores a new gallery entry; it returns that entry's
			// URI, or null when the insert fails.
			String saveImg = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), filePath, fileName, null);
			if (saveImg != null) {
				Toast toast = Toast.makeText(context, "截图成功请到图库查看",
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context, "未能截取到图片信息",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, "未能截取到图片信息", Toast.LENGTH_SHORT).show();
		}

		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(filePath))));

		// Runs after the insert attempt, whether or not it succeeded; on success only the
		// MediaStore copy remains.
		deleteFile(filePath);
	}

	/**
	 * Returns true only when the path names an existing regular file and the delete succeeds; it
	 * returns false for directories and missing paths.
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

}
