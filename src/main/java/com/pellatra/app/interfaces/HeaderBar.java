/*
 * The base activity for native screens. It wires the shared title bar (back area, title, and the
 * right-hand caozuo button), shows alert, confirm and loading dialogs, runs the photo capture and
 * pick flow, builds category popups, and checks for and downloads app updates. Subclasses call
 * init() after setContentView, then adjust the bar with leftAreaSetShow, rightAreaSetShow and
 * rightAreaSet. openCamera records the caller tag, file type and target file in fields that a
 * subclass's onActivityResult reads back. updateVersionTask downloads the APK, checks its
 * signature, and only then hands it to the installer.
 */
package com.pellatra.app.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellatra.app.R;
import com.pellatra.app.TabMainActivity;
import com.pellatra.app.utils.NetworkUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.broadcastreceiver.ConnectionChangeReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生页面的公共父类：标题栏、提示框、加载框、拍照/相册选择、分类弹窗与版本更新。
 */
public class HeaderBar extends Activity {
	/** 拍照、相册、裁剪的请求码（120 与 140 为各页面保留） */
	public static final int REQUEST_CAMERA = 110;
	public static final int REQUEST_ALBUM = 130;
	/**
	 * cropImageUri starts its intent with this code, so the result reaches the subclass's
	 * onActivityResult as REQUEST_CROP.
	 */
	public static final int REQUEST_CROP = 150;

	protected LinearLayout titleLayout;
	protected View backLayout;
	protected View back;
	protected TextView title;
	protected TextView caozuo;
	protected WindowManager wm;
	/** 页面自建的分类弹窗及其内容 */
	protected View view;
	protected PopupWindow pop;

	/**
	 * Shared by alert and confirm, and replaced on each call. Their dismiss listeners read the
	 * field, so they close the dialog opened most recently, not necessarily their own.
	 */
	protected AlertDialog dialog;
	/**
	 * Replaced by each showProcess call, while dismiss() only closes the latest one, so pair every
	 * showProcess with exactly one dismiss.
	 */
	protected AlertDialog progress;
	/**
	 * Created only in checkVersion; updateVersionTask shows, updates and dismisses it, and skips
	 * those steps when it is null.
	 */
	protected ProgressDialog vDialog;
	/** 弹出拍照选择框时的定位控件，为空时用点击的控件 */
	protected View windowShowView;

	/** 当前拍照写入的文件 */
	protected File currentFile;
	/** 1 主图 2 普通图 3 证件照 */
	protected int currentFileType;
	private String whereOpenCamera;
	/** 输入框字数上限 */
	protected int num;
	/** 已选分类编码 */
	protected String categorySelectedCode;
	/** 分类弹窗的用途 */
	protected String markCode;

	/**
	 * Registered in updateVersionTask.onPreExecute and unregistered in whichever of onCancelled or
	 * onPostExecute runs.
	 */
	private ConnectionChangeReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wm = getWindowManager();
	}

	/**
	 * 初始化标题栏，返回区默认关闭页面
	 */
	public void init() {
		// Any of these views may be null when a layout lacks them, which is why the methods below
		// check for null.
		titleLayout = findViewById(R.id.titleLayout);
		backLayout = findViewById(R.id.backLayout);
		// 页面显示 back 即显示返回区：title.xml 的 backLayout 默认不可见（标签页不显示）
		back = backLayout;
		title = findViewById(R.id.title);
		caozuo = findViewById(R.id.caozuo);
		if (backLayout != null) {
			// By default the back area just finishes the activity.
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/** "true" 显示左侧返回区，否则隐藏 */
	public void leftAreaSetShow(String leftTitle) {
		if (backLayout != null) {
			// INVISIBLE keeps the back area's space, so the title does not shift; the right area
			// below uses GONE.
			backLayout.setVisibility("true".equals(leftTitle) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** "true" 显示右侧操作区，否则隐藏 */
	public void rightAreaSetShow(String content) {
		if (caozuo != null) {
			caozuo.setVisibility("true".equals(content) ? View.VISIBLE : View.GONE);
		}
	}

	/** type 1 为文字按钮，0 清空 */
	public void rightAreaSet(int type, int resId) {
		rightAreaSet(type, getString(resId));
	}

	public void rightAreaSet(int type, String text) {
		if (caozuo == null) {
			return;
		}
		// Type 1 also makes caozuo visible, overriding an earlier rightAreaSetShow("false"). Any
		// other type only clears the text and leaves visibility as it was.
		if (type == 1) {
			caozuo.setText(text);
			caozuo.setVisibility(View.VISIBLE);
		} else {
			caozuo.setText("");
		}
	}

	/** 单按钮提示框 */
	public void alert(String message) {
		// show() comes first because AlertDialog installs its own content when it is shown;
		// setting the window content afterwards replaces that with the custom layout.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.layout_alert);
		((TextView) dialog.getWindow().findViewById(R.id.alertMsg)).setText(message);
		dialog.getWindow().findViewById(R.id.alertBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 确认框：确定执行传入的监听，取消只关闭 */
	public void confirm(String message, View.OnClickListener onClickListener) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.layout_confirm);
		((TextView) dialog.getWindow().findViewById(R.id.alertMsg)).setText(message);
		// The caller's listener does not close the dialog by itself; it must dismiss the dialog if
		// it should go away.
		dialog.getWindow().findViewById(R.id.okBtn).setOnClickListener(onClickListener);
		dialog.getWindow().findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 显示加载框 */
	public void showProcess() {
		// Not cancelable, so the back key cannot close it; only dismiss() does.
		progress = new AlertDialog.Builder(this).setCancelable(false).create();
		progress.show();
		progress.getWindow().setContentView(R.layout.dialog_loading);
	}

	/** 关闭加载框 */
	public void dismiss() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/** 页面切换动画 */
	public void translate() {
		overridePendingTransition(R.anim.translatein, R.anim.translateout);
	}

	/** 重新加载当前页面的数据 */
	public void refresh() {
		// Runs the subclass's onCreate again on the same instance with a null bundle, which
		// repeats setContentView and every view lookup.
		onCreate(null);
	}

	public String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers get "" when the package info is missing.
			return "";
		}
	}

	public String getLocalVersion() {
		return getVersionName();
	}

	/** dp 转像素 */
	public float getRawSize(float size) {
		// For example, 10dp at a density of 2.0 gives 20.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				getResources().getDisplayMetrics());
	}

	/** 限制输入框的字数 */
	public void textChangedListener(final EditText editText, final int max) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With max 5, pasting 8 characters keeps the first 5 and toasts once. The delete
				// triggers afterTextChanged again, but length 5 is no longer over the limit, so it
				// does not loop.
				if (s.length() > max) {
					s.delete(max, s.length());
					ToastUtils.show(HeaderBar.this, "最多输入" + max + "字");
				}
			}
		});
	}

	// ---------------------------------------------------------------- 拍照

	/** 图片临时目录 */
	private File imageDir() {
		// The directory is created on every call, and mkdirs' result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), "pellatra/publish");
		dir.mkdirs();
		return dir;
	}

	/** 头像文件 */
	public File getHeadImageFilePath() {
		return new File(imageDir(), "head.jpg");
	}

	public Uri getHeadImgUri() {
		return Uri.fromFile(getHeadImageFilePath());
	}

	/** 打开拍照时传入的标记 */
	public String whereOpenCamera() {
		return whereOpenCamera;
	}

	/** 删除发布用的临时图片 */
	public void deletePublishImageFile() {
		// Deletes every file in the folder, head.jpg included, since both live in imageDir().
		// listFiles returns null when the folder cannot be listed.
		File[] files = imageDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	/**
	 * 弹出拍照/相册/取消选择框；which 记下是谁打开的，决定 currentFileType
	 */
	public void openCamera(View v, String which) {
		whereOpenCamera = which;
		// For example, "publish_main" gives 1, "publish" gives 2 and "publish_IDCARD1" gives 3;
		// any other tag, such as "userHead", gives 0.
		if ("publish_main".equals(which)) {
			currentFileType = 1;
		} else if ("publish".equals(which)) {
			currentFileType = 2;
		} else if ("publish_IDCARD1".equals(which)) {
			currentFileType = 3;
		} else {
			currentFileType = 0;
		}
		// A "userHead" prefix reuses the fixed head.jpg, deleting the old copy first. Every other
		// caller gets a new name of the form publish_<millis>_<0..9999>.jpg.
		if (which != null && which.startsWith("userHead")) {
			currentFile = getHeadImageFilePath();
			currentFile.delete();
		} else {
			currentFile = new File(imageDir(), "publish_" + System.currentTimeMillis() + "_"
					+ (int) (Math.random() * 10000) + ".jpg");
		}
		View view = LayoutInflater.from(this).inflate(R.layout.activity_selectphoto, null);
		// A focusable, full-screen popup. The transparent background drawable is what lets
		// setOutsideTouchable dismiss it on touches outside.
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		view.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write to currentFile, so the result is read from
				// that file rather than from the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentFile));
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		view.findViewById(R.id.selectPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// The album result arrives as a content URI in the returned intent's data.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// The popup is anchored to windowShowView when a subclass has set it; otherwise it uses
		// the window's decor view.
		View anchor = windowShowView != null ? windowShowView : getWindow().getDecorView();
		popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	/** 裁剪图片 */
	public void cropImageUri(Uri uri, Uri outUri, int outputX, int outputY) {
		// The aspect ratio equals the output size, so 300×300 gives a square crop. With
		// return-data false, the image goes to outUri instead of into the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, REQUEST_CROP);
	}

	// ---------------------------------------------------------------- 分类

	/** 标题点击弹出作品分类 */
	public void titleSelect() {
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reply comes back through WebUtils under the tag "titleSelect".
				WebUtils web = new WebUtils(HeaderBar.this, "titleSelect");
				web.execute("http://app.gallery.example/getArtCategory.htm", "GET");
			}
		});
	}

	/**
	 * 分类弹窗。isTitle 为 true 时选中项写入标题和 categorySelectedCode；
	 * 否则点中分类条上对应的条目（textViews 与列表同序）。
	 */
	public void popShow(View anchor, JSONArray list, final boolean isTitle, int y,
			final List<TextView> textViews, String code) {
		View content = LayoutInflater.from(this).inflate(R.layout.view_works_type, null);
		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		LinearLayout rows = content.findViewById(R.id.view_type_layout);
		for (int i = 0; i < list.length(); i++) {
			try {
				// A malformed entry is logged and skipped. index is still i, so later rows keep
				// pointing at the same positions in textViews.
				final JSONObject o = list.getJSONObject(i);
				final int index = i;
				TextView row = new TextView(this);
				row.setText(o.getString("name"));
				row.setPadding(40, 25, 40, 25);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						try {
							if (isTitle) {
								title.setText(o.getString("name"));
								categorySelectedCode = o.getString("code");
							} else if (textViews != null && index < textViews.size()) {
								textViews.get(index).performClick();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				rows.addView(row);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The content fills the screen, so tapping outside the rows lands here and closes the
		// popup.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		// A negative y is clamped, so -20 shows the popup at the top.
		popup.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, Math.max(0, y));
	}

	// ---------------------------------------------------------------- 版本更新

	/** 查询服务器版本，结果回到页面的 httpCallBack("checkUpdate") */
	public void checkUpdate(View v) {
		// The reply comes back under the tag "checkUpdate".
		WebUtils webUtils = new WebUtils(this, "checkUpdate");
		webUtils.execute("http://app.gallery.example/getAppVersion.htm?os=android", "GET");
	}

	/** 查询服务器版本，结果回到页面的 httpCallBack("isNeedCheckVesion") */
	public void checkVersion() {
		checkVersion(this);
	}

	/** 查询服务器版本，结果回到 answer（实现 HttpRequestCallBack）的 httpCallBack("isNeedCheckVesion") */
	protected void checkVersion(Context answer) {
		// The reply goes to answer, not necessarily this activity. The progress dialog is only
		// built here; updateVersionTask shows it later.
		WebUtils webUtils = new WebUtils(answer, "isNeedCheckVesion");
		webUtils.execute("http://app.gallery.example/getAppVersion.htm?os=android", "GET");
		vDialog = new ProgressDialog(this);
		vDialog.setTitle("升级中..");
		vDialog.setCancelable(false);
		vDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/** 下载安装包，带进度框；签名不符的包删除，不安装 */
	public class updateVersionTask extends AsyncTask<String, Integer, File> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myReceiver = new ConnectionChangeReceiver();
			// Registered on the UI thread before the download starts; the matching unregister
			// happens in onCancelled or onPostExecute.
			registerReceiver(myReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
			if (vDialog != null) {
				vDialog.show();
			}
		}

		@Override
		protected File doInBackground(String... params) {
			// Always the same path, so each download overwrites the previous APK.
			File dir = new File(Environment.getExternalStorageDirectory(), "pellatra");
			dir.mkdirs();
			File file = new File(dir, "pellatra.apk");
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// A non-200 reply returns null, so onPostExecute only closes the dialog.
				if (conn.getResponseCode() != 200) {
					return null;
				}
				// getContentLength is -1 when the length is unknown, in which case no progress is
				// published.
				long length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] data = new byte[1024];
				long total = 0;
				int len;
				while ((len = is.read(data)) != -1) {
					fos.write(data, 0, len);
					total += len;
					if (length > 0) {
						// The multiplication is done in long. For example, 512000 of 2048000 bytes
						// gives 25.
						publishProgress((int) (total * 100 / length));
					}
					// Checked after each 1 KB chunk; cancelling leaves the partial file on disk.
					if (isCancelled()) {
						fos.close();
						return null;
					}
				}
				fos.close();
				is.close();
				return file;
			} catch (Exception e) {
				// Any failure is logged and treated like a non-200 reply.
				Log.e("HeaderBar", "download failed", e);
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Connectivity is checked on every progress update, and losing it cancels the task, so
			// onCancelled runs instead of onPostExecute.
			if (!NetworkUtils.isNetwork(HeaderBar.this)) {
				cancel(true);
			} else if (vDialog != null) {
				vDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onCancelled() {
			if (vDialog != null) {
				vDialog.dismiss();
			}
			// AsyncTask runs exactly one of onCancelled or onPostExecute, so the receiver is
			// unregistered once.
			unregisterReceiver(myReceiver);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			if (vDialog != null) {
				vDialog.dismiss();
			}
			unregisterReceiver(myReceiver);
			if (apkFile == null) {
				return;
			}
			// The signature is checked before installing; a mismatched package is deleted and
			// never reaches the installer.
			if (!TabMainActivity.isSignedAsThisApp(HeaderBar.this, apkFile)) {
				apkFile.delete();
				ToastUtils.show(HeaderBar.this, "安装包校验失败");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}
}
