/*
 * Lets the user rotate a picture and save a square avatar from it. onCreate decodes the file named
 * by the "path" extra into bitmap, and the rotate buttons replace bitmap with a turned copy. save
 * cuts the centred square from the current bitmap, shrinks it to at most SIZE pixels a side, and
 * writes it as a JPEG into the app's files directory. The path of that JPEG is returned to the
 * caller.
 */
package com.example.lbquitsmoke.image.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.lbquitsmoke.R;

/**
 * 头像裁剪：读入 "path" 的图片，可左右旋转，保存时取中间的正方形缩到 SIZE，
 * 写成新文件并以 "path" 返回（RESULT_OK）；取消返回 RESULT_CANCELED
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
	/**
	 * This is the longest side of the saved avatar. Smaller squares keep their own size and are
	 * never enlarged.
	 */
	private static final int SIZE = 300;
	private ImageView image;
	/**
	 * Holds the picture as currently rotated; both rotation and save read it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		bitmap = decode(getIntent().getStringExtra("path"));
		// A null result covers a missing extra as well as a file that cannot be decoded.
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
	}

	/** 按 1024 像素以内的采样率解码，避免大图占满内存 */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles until the longer side fits within 1024. A 4000 by 3000 picture
		// goes 1, 2, 4 and decodes at about 1000 by 750.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gl_modify_avatar_rotate_left || id == R.id.gl_modify_avatar_rotate_right) {
			Matrix matrix = new Matrix();
			matrix.postRotate(id == R.id.gl_modify_avatar_rotate_left ? -90 : 90);
			// Rotating by 90 degrees swaps width and height; four turns in one direction return
			// the picture to where it started.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			image.setImageBitmap(bitmap);
		} else if (id == R.id.gl_modify_avatar_save) {
			save();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void save() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// This cuts the centre square. For 400 by 300, side is 300 and the cut starts at x 50, y
		// 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		// Squares larger than SIZE are shrunk to SIZE; smaller ones keep their side, so a 200 by
		// 500 picture saves at 200.
		Bitmap cropped = Bitmap.createScaledBitmap(square, Math.min(side, SIZE), Math.min(side, SIZE), true);
		// The timestamp prefix gives each save a new file name.
		File file = new File(getFilesDir(), System.currentTimeMillis() + "headicon.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}
}
