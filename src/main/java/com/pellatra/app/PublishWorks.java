/*
 * Lets the user compose an artwork post by choosing a category, entering a title and description,
 * and attaching images through the camera flow. The add tile stays in the grid only while fewer
 * than six images are attached. Picked images are downscaled in place and kept in
 * publishImageList, which drives both the thumbnail grid and the image browser. Tapping the
 * header's right area checks the input and then starts a PublishUtils upload. httpCallBack posts
 * the "publishUploadPic" result together with the form fields as a "publish" request, finishes on
 * its success, and treats any other tag as the category list to show in a popup.
 */
package com.pellatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellatra.app.bean.JsonResponse;
import com.pellatra.app.browse.ImagePagerActivity;
import com.pellatra.app.interfaces.HeaderBar;
import com.pellatra.app.utils.BitmapUtils;
import com.pellatra.app.utils.HttpRequestCallBack;
import com.pellatra.app.utils.JsonUtils;
import com.pellatra.app.utils.PublishUtils;
import com.pellatra.app.utils.StringUtils;
import com.pellatra.app.utils.ToastUtils;
import com.pellatra.app.utils.WebUtils;
import com.pellatra.app.view.ArtWorkImageView;
import com.pellatra.app.view.PellaTraEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishWorks extends HeaderBar implements HttpRequestCallBack {
    protected static final String TAG = "PublishWorks";
    /**
     * Bare file name, with no directory, of the image chosen as the main picture. It stays empty
     * until the browser returns setMainPic, and it is passed to PublishUtils when publishing.
     */
    private String mainPicName = "";
    private EditText etText;
    private PellaTraEditText et_title;
    private PopupWindow pop;
    private JSONArray categories;
    private TextView publishTitle;
    /**
     * Attached files in the order they were added. Each index is both a grid position and an index
     * into the URL array handed to the image browser.
     */
    private List<File> publishImageList = new ArrayList<File>();
    private RelativeLayout layout_publish_imgs;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish);
        init();
        leftAreaSetShow("true");
        rightAreaSetShow("true");
        rightAreaSet(1, R.string.complete);
        publishTitle = findViewById(R.id.title);
        etText = findViewById(R.id.et_text);
        et_title = findViewById(R.id.et_title);
        et_title.publishSkill();
        publishTitle.setText("全部");
        view = LayoutInflater.from(PublishWorks.this).inflate(R.layout.view_works_type, null);
        // Full-screen popup holding the category list. It is shown from httpCallBack once the
        // categories arrive.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        num = 400;
        textChangedListener(etText, 30);
        markCode = "publishTypeShow";
        titleSelect();
        layout_publish_imgs = findViewById(R.id.layout_publish_imgs);

        caozuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                publishOnClick();

            }
        });

        // Resets the attached images so that the first drawing of the grid contains only the add
        // tile.
        deletePublishImageFile();
        publishImageList.clear();
        loadArtWorksImages();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Checks, in this order, that a category is chosen, that the title is non-blank and at most
     * 100 characters, that the description is non-blank and that at least one image is attached.
     * It alerts on the first check that fails. A category code that is blank or reads "null" in
     * any letter case counts as unselected.
     */
    public void publishOnClick() {
        String title = et_title.getText().toString();
        String des = etText.getText().toString();
        if (!StringUtils.isBlank(categorySelectedCode) && !"null".equals(categorySelectedCode.toLowerCase(Locale.CHINA))) {

            if (StringUtils.isBlank(title)) {
                alert("请先输入作品标题");
            } else if (title.length() > 100) {
                alert("作品标题在100字以内");
            } else if (StringUtils.isBlank(des)) {
                alert("请先输入作品简介");
            } else if (publishImageList.size() == 0) {
                alert("请至少上传一张作品图");
            } else {
                isHaveMainPic();
                // Starts the upload with the current list and main picture name, which is empty if
                // none was set, and then shows progress. A failed publish response dismisses the
                // progress in httpCallBack.
                PublishUtils utils = new PublishUtils(this, mainPicName);
                utils.execute(publishImageList);
                showProcess();
            }
        } else {
            alert("请先选择分类");
        }
    }

    @Override
    public void httpCallBack(String result, String whichRequest) {
        try {
            if ("publish".equals(whichRequest)) {
                JsonResponse<String> response = (JsonResponse<String>) JsonUtils.stringToJson(result, null);
                if (response.isSuccess()) {
                    ToastUtils.show(this, "作品发布成功 ");
                    // On success, the local image files and the list are cleared before RESULT_OK
                    // is returned to the caller.
                    deletePublishImageFile();
                    publishImageList.clear();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(this, "作品发布失败 ," + response.getErrorMessage());
                    dismiss();
                }

            } else if ("publishUploadPic".equals(whichRequest)) {
                String title = et_title.getText().toString();
                String des = etText.getText().toString();
                WebUtils webUtils = new WebUtils(this, "publish");
                // Title and description are URL-encoded as UTF-8 so that spaces, '&' and '=' in
                // user text stay inside their fields. The upload result and the category code are
                // appended exactly as received.
                String body = "title=" + formEncode(title) + "&des=" + formEncode(des) + "&worksPic="
                        + result + "&materialTypeParent="
                        + categorySelectedCode;
                webUtils.execute(
                        "http://app.artshop.example/artworks/doPublish.htm", "POST",
                        body
                );
            } else {
                // Expects a JSON object with a "list" array. A missing key throws JSONException,
                // which the catch below handles.
                categories = new JSONObject(result).getJSONArray("list");
                popShow(view, categories, true, -110, null, null);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and request 120 is ignored. Request 140 comes back
        // from the image browser with an optType of delete or setMainPic. Every other code is
        // treated as an image result for currentFile.
        if (resultCode == RESULT_OK && requestCode != 120) {
            if (requestCode == 140) {
                String type = data.getStringExtra("optType");
                if ("delete".equals(type)) {
                    String deleteFileName = data.getStringExtra("deleteFileName");
                    // File.equals compares abstract paths, so only an entry with exactly this path
                    // is removed. If nothing matches, the list is left as it was.
                    publishImageList.remove(new File(deleteFileName));
                    loadArtWorksImages();
                }

                if ("setMainPic".equals(type)) {
                    String mainFileName = data.getStringExtra("mainFileName");
                    mainPicName = mainFileName.substring(mainFileName.lastIndexOf("/") + 1);
                    loadArtWorksImages();

                }

            } else {
                Log.d("InfoActivity", " requestCode=" + requestCode + " , resultCode=" + resultCode + " , data=" + data + ", whereOpenCamera="
                        + whereOpenCamera());
                // If nothing was written directly to currentFile, the image is copied there from
                // the returned URI.
                if (!currentFile.exists()) {
                    BitmapUtils.copyFileByUri(data, getApplicationContext(),
                            currentFile);

                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only decode reads the size without allocating pixels. A dimension of
                // -1 means the file could not be decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(
                        currentFile.getAbsolutePath(), options); // 只读取图片尺寸
                int height = options.outHeight;
                int width = options.outWidth;
                if (height != -1 && width != -1) {
                    // RGB_565 uses two bytes per pixel and has no alpha, which halves memory
                    // compared with ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    int scale = 1500;
                    if (height > scale || width > scale) {
                        // The sample size is the larger of dimension/1500+1 for the two sides. For
                        // example, 4000 wide by 2000 tall gives w=3 and h=2, so inSampleSize is 3,
                        // which the decoder may round down to a power of two.
                        int h = height / scale + 1;
                        int w = width / scale + 1;
                        if (h > w) {
                            options.inSampleSize = h;
                        } else {
                            options.inSampleSize = w;
                        }
                        Log.d("pellatra-android", "图片宽*高=" + width + "*" + height
                                + "," + options.inSampleSize);
                        options.inJustDecodeBounds = false;
                        Bitmap bmp = BitmapFactory.decodeFile(
                                currentFile.getAbsolutePath(), options);
                        FileOutputStream out;
                        try {
                            // Overwrites the original file with the downscaled JPEG at quality
                            // 100, so later thumbnails and the upload use the smaller image.
                            // Images no larger than 1500 on either side keep their original file.
                            out = new FileOutputStream(currentFile,
                                    false);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();

                            Log.i("pellatra-android", "压缩图片,并保存到本地");

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The file is attached only if it exists after the copy and the optional
                    // compression.
                    if (currentFile.exists()) {
                        publishImageList.add(currentFile);
                        loadArtWorksImages();
                    }

                } else {
                    ToastUtils.show(this, "不能打开该图片,图片可能损坏");
                }

            }
        }
    }

    /**
     * UTF-8 is a required charset on every Java platform, so the checked exception is rethrown
     * unchecked.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the browser at the tapped image with its option buttons enabled. A delete or
     * main-picture choice made there comes back as request 140. Nothing opens when no images are
     * attached.
     */
    public void startBrowseActivity(int index) {
        String[] imageUrls = getAllUrls();
        if (imageUrls.length != 0) {
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("image_index", index);
            intent.putExtra("showOptionBtn", "1");
            startActivityForResult(intent, 140);
        }

    }

    public String[] getAllUrls() {
        String[] urls = new String[publishImageList.size()];
        for (int i = 0; i < publishImageList.size(); i++) {
            urls[i] = "file:///" + publishImageList.get(i).getAbsolutePath();
        }
        return urls;
    }

    /**
     * Rebuilds the grid from scratch. It adds one tile per attached file, plus a trailing add tile
     * while fewer than six are attached, and lays them out three per row. Tile size comes from the
     * screen: a 1080x1920 display gives (1080-200)/3=293 by (1920-600)/4=330 pixels.
     */
    public void loadArtWorksImages() {
        layout_publish_imgs.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        final int imgWidth = (width - 200) / 3;
        final int imgHeight = (height - 600) / 4;
        List<String> fileNames = new ArrayList<String>();
        for (File file : publishImageList) {
            fileNames.add(file.getName());
        }

        if (fileNames.size() < 6) {
            fileNames.add("btn");
        }
        try {
            for (int i = 0; i < fileNames.size() && i <= 6; i++) {
                final int position = i;
                // Tiles use variant 1 when they hold the main picture, or when they are the first
                // tile and no main picture matches. All other tiles use variant 2.
                ArtWorkImageView img = new ArtWorkImageView(this, imgWidth, imgHeight, 2);
                if (!fileNames.get(i).equals("btn")) {
                    if (!isHaveMainPic() && position == 0) {
                        img = new ArtWorkImageView(this, imgWidth, imgHeight, 1);
                    }
                    if (mainPicName.equals(publishImageList.get(i).getName())) {
                        img = new ArtWorkImageView(this, imgWidth, imgHeight, 1);

                    }
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            startBrowseActivity(position);
                        }
                    });
                } else {
                    // A final copy of the tile so the click listener can hand it to openCamera.
                    final ArtWorkImageView imgView = img;
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            openCamera(imgView,"publish");

                        }
                    });
                }


                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        imgWidth, imgHeight);
                // The column is i%3: left, centred or right.
                if (i % 3 == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (i % 3 == 1) {
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else if (i % 3 == 2) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                if (i < 3) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    // Later rows anchor below child i%3, the first-row tile in the same column.
                    lp.addRule(RelativeLayout.BELOW,
                            layout_publish_imgs.getChildAt(i % 3).getId());
                }

                lp.leftMargin = 15;
                lp.topMargin = 15;
                img.setLayoutParams(lp);
                // Ids start at 1 because a RelativeLayout rule anchor of 0 means no anchor.
                img.setId(i + 1);

                if (fileNames.get(i).equals("btn")) {
                    img.setImageResource(R.drawable.addworks);
                } else {
                    img.setBackgroundResource(R.drawable.artworks_bg);
                    Uri uri = Uri.fromFile(publishImageList.get(i));
                    // If any thumbnail fails to open or decode, the exception stops the loop, so
                    // the remaining tiles are not added.
                    Bitmap image = BitmapUtils.compressBitmap(
                            getContentResolver().openInputStream(uri), 200);
                    img.setImageBitmap(image);

                }

                layout_publish_imgs.addView(img);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when mainPicName is non-blank and the full path of some attached file contains
     * it as a substring.
     */
    public boolean isHaveMainPic() {
        boolean isHaveMainPic = false;
        for (int i = 0; i < publishImageList.size(); i++) {
            if (publishImageList.get(i).getAbsolutePath().contains(mainPicName) && StringUtils.isNotBlank(mainPicName)) {
                isHaveMainPic = true;
                break;
            }
        }

        return isHaveMainPic;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress indicator still showing so that it is not left attached to the
        // destroyed activity's window.
        if (progress != null) {
            dismiss();
        }

    }

}
