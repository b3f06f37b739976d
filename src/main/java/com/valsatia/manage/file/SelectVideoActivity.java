/*
 * Lets the user pick a video from the gallery or record one, copies it into app storage,
 * compresses it with FFmpeg, checks its size and uploads it as a multipart form, reporting results
 * as JSON events through CustomApiBridgeExtension.nativeToTiny. onCreate reads the intent extras
 * and starts a pick or capture intent. onActivityResult copies the returned Uri and calls
 * compressVideo, whose FFmpeg callback calls checkSizeAndUpload. That method hands uploadFile to a
 * background executor. The fields accessToken, appId, pickType and sizeLimit are set once in
 * onCreate and read by the later steps, and pickType also picks the event name in sendResult.
 */
package com.valsatia.manage.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.ui.BaseActivity;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.valsatia.manage.MainApplication;
import com.valsatia.manage.R;
import com.valsatia.manage.mPaaS.customApi.CustomApiBridgeExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SelectVideoActivity extends BaseActivity {

  Context appContext = MainApplication.getAppContext();

  String accessToken = "";
  String appId = "";
  String pickType;
  /**
   * Limit in MB. Null or 0 selects the built-in 2048 MB cap in checkSizeAndUpload.
   */
  Float sizeLimit = null;

  LinearLayout progressBox;
  TextView progressText;

  /**
   * A single thread, so the blocking network call in uploadFile stays off the main thread and
   * queued uploads run one at a time.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  //上传视频
  private void uploadFile(String filePath) {

    // Runs on the executor thread and ends the activity whatever the outcome.
    File videoFile = new File(filePath);

    OkHttpClient client = new OkHttpClient();
    // One form part named "file", carrying the compressed file under its own name.
    RequestBody requestBody = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart("file", videoFile.getName(),
        RequestBody.create(MediaType.parse("multipart/form-data"), videoFile))
      .build();

    // The endpoint comes from the system property upload.url when set, else the default, and the
    // token is sent in the accesstoken header.
    Request request = new Request.Builder()
            .addHeader("accesstoken", accessToken)
            .url(System.getProperty("upload.url", "https://api.upload.example/ygl-z7z8/file/upload"))
      .post(requestBody)
      .build();

    Response response = null;
    boolean replied = false;
    try {
      response = client.newCall(request).execute();
      String responseBody = response.body().string();
      JSONObject bodyJ = JSON.parseObject(responseBody);
      Log.i("file--update-", String.valueOf(bodyJ));

      // replied records whether a result was already sent. A body with "code" is forwarded as is.
      // One with only "status", e.g. {"status":500,"message":"x"}, becomes sendResult(500, "x",
      // "", false).
      boolean hasCode = bodyJ.containsKey("code");
      boolean hasStatus = bodyJ.containsKey("status");
      replied = hasCode || hasStatus;
      Integer errorCode = bodyJ.getInteger("status");

      if(hasCode) {
        String data = bodyJ.getString("data");
        Integer code = bodyJ.getInteger("code");
        String msg = bodyJ.getString("msg");
        Boolean success = bodyJ.getBoolean("success");

        sendResult(code, msg, data, success);

      } else if(hasStatus){
        String message = bodyJ.getString("message");

        sendResult(errorCode, message, "", false);
      }

    } catch (IOException | RuntimeException e) {
      Log.i("file--err--", String.valueOf(e));
      resetProgress();
      e.printStackTrace();

      sendResult(0, "视频上传发生错误", "", false);
      replied = true;
    }
    // This runs even after the catch above. The failure branch below sends a result only when
    // neither the reply nor the catch has sent one.
    resetProgress();
    // Because the catch sets replied, this is reached only for a reply whose body had neither key.
    // It reports failure only when the HTTP status is not 2xx. The IOException is thrown and
    // caught at once, just to print a stack trace.
    if (!replied && (response == null || !response.isSuccessful())) {
      try {
        Log.i("file--update-", "失败");

        sendResult(0, "视频上传失败", "", false);
        throw new IOException("Unexpected code " + response);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Removes the compressed temp file after every upload attempt.
    if (videoFile.exists()) {
      Log.i("file--delete-", "文件存在");

      if (videoFile.delete()) {
        Log.i("file--delete-", "删除成功");

      } else {
        Log.i("file--delete-", "删除失败");

      }
    }

    finish();
  }

  public void compressVideo(String videoPath) {

    // createTempFile adds a random part to the name and creates an empty file. On failure the
    // caller gets a result and the activity closes.
    File outputFile;
    try {
      outputFile = File.createTempFile(
        "compressed_video_" + System.currentTimeMillis(), // 添加唯一标识
        ".mp4", // 指定扩展名
        appContext.getCacheDir() // 保存到 App 专属缓存目录
      );
    } catch (IOException e) {
      e.printStackTrace();

      sendResult(0, "文件路径设置失败", "", false);
      finish();
      return;
    }
    String outputPath = outputFile.getAbsolutePath(); // 现在路径是有效的


    // "-y" is needed because the temp file already exists, so FFmpeg must overwrite it. The scale
    // filter caps the width at 1080 and keeps narrower widths, and -2 keeps the aspect ratio with
    // an even height. For example, 1920x1080 becomes about 1080x608.
    String[] command = {
      "-y",                                       // 允许覆盖临时文件
      "-i", videoPath,                              // 输入文件
      "-c:v", "libx264",                            // 视频编码器
      "-preset", "ultrafast",                            // 编码速度与质量平衡
      "-tune", "fastdecode",                          // 优化快速解码
      "-crf", "32",                                  // 恒定速率因子，数值越大文件越小，画质越低
      "-vf", "scale='if(gte(iw,1080),1080,iw)':'-2'",// 视频宽度与高度
      "-r", "30",                                   // 设置视频帧率
      "-b:v", "1000k",                             // 视频比特率
      "-b:a", "44100",                                   // 音频比特率 数值越大文件越大，音质越好
      "-c:a", "aac",                              // 音频编码器
      "-ac", "2",                                 // 设置音频通道数 单声道：1 立体声：2 环绕立体声（5.1）6
      "-ar", "22050",                               // 设置音频采样率
      outputPath                                 // 输出文件路径
    };

    // The size before compression, shown while FFmpeg runs.
    double sizeMb = getFileSizeMb(videoPath); // 进入时的文件大小

    progressBox.setVisibility(View.VISIBLE);
    progressText.setText(sizeMb + " MB\n视频压缩中...");

    // Returns at once, and the callback below receives the return code when encoding ends.
    FFmpeg.executeAsync(command, new ExecuteCallback() {
      @Override
      public void apply(long executionId, int returnCode) {
        Log.i("file--ffmpeg", executionId + "--" + returnCode);
        Log.i("file--ffmpeg-path", outputPath);

        if (returnCode == 0) { // 成功
          Log.i("file--ffmpeg-res", "成功了");
          checkSizeAndUpload(outputPath);

        } else if (returnCode == 255) { // 取消
          Log.i("file--ffmpeg-res", "取消了");

          sendResult(0,  "视频压缩已被取消", "", false);
          finish();
        } else {
          Log.i("file--ffmpeg-res", "出错了");

          sendResult(0,  "视频压缩出错了~", "", false);
          finish();
        }
      }
    });
  }

  /**
   * Despite the name, the copy goes to getFilesDir(), and a fixed fileName overwrites any earlier
   * copy. Returns the absolute path, or null after a toast on any failure, including a null stream
   * from openInputStream.
   */
  public String copyUriToCache(Context appContext, Uri uri, String fileName) {
    String path = null;

    InputStream inputStream = null;
    FileOutputStream fileOutputStream = null;

    try {

      inputStream = appContext.getContentResolver().openInputStream(uri);

      File file = new File(appContext.getFilesDir(), fileName);
      fileOutputStream = new FileOutputStream(file);
      int read;
      byte[] buffers = new byte[1024];
      // read returns -1 at end of stream, which stops the loop.
      while ((read = inputStream.read(buffers)) > 0) {
        fileOutputStream.write(buffers, 0, read);
      }

      path = file.getAbsolutePath();

    } catch (Exception e) {

      e.printStackTrace();
      Toast.makeText(appContext, "文件处理失败！", Toast.LENGTH_SHORT).show();

    } finally {

      if (inputStream != null) {
          try {
              inputStream.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
      if (fileOutputStream != null) {
          try {
              fileOutputStream.close();
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
    }

    return path;
  }

  public void resetProgress() {
    // Posting to the views lets this run from the executor thread.
    progressBox.post(() -> progressBox.setVisibility(View.GONE));
    progressText.post(() -> progressText.setText("加载中..."));

  }

  /**
   * Converts bytes to MB via two divisions by 1024 and rounds to two decimals. For example,
   * 5,242,880 bytes gives 5120 KB and then 5.00 MB. A missing file gives 0.
   */
  public double getFileSizeMb(String filePath) {
    File videoFile = new File(filePath);

    if (videoFile.exists()) {
      long fileSizeInBytes = videoFile.length(); // 获取文件大小（字节为单位）

      // 将文件大小转换为KB和MB
      double fileSizeInKB = (double) fileSizeInBytes / 1024;
      double fileSizeInMB = fileSizeInKB / 1024;

      // 显示结果
      Log.i("CompressedVideo", "Video File Size: " + fileSizeInBytes + " bytes");
      Log.i("CompressedVideo", "Video File Size: " + String.format("%.2f", fileSizeInKB) + " KB");

      Log.i("file--video-size", "Video File Size: " + String.format("%.2f", fileSizeInMB) + " MB");

      // Locale.US forces a '.' decimal separator so parseDouble can read the formatted text back.
      // The log lines above use the default locale.
      return Double.parseDouble(String.format(Locale.US, "%.2f", fileSizeInMB));

    } else {
      Log.e("file--video-else", "File does not exist: " + filePath);
      return 0;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.i("file--resultCode: ", String.valueOf(resultCode));

    // Request 11 is the gallery pick and 12 is the capture.
    if (requestCode == 11 && resultCode == RESULT_OK) { //从相册选择视频

      // Both request codes copy to the same "video_name" file, so a new selection replaces the old
      // copy.
      Uri uri = data.getData();
      Log.i("file--URLLL", String.valueOf(uri));
      String uriPath = copyUriToCache(appContext, uri, "video_name");
      Log.i("file--URLLL-LL", String.valueOf(uriPath));

      if (uriPath != null) {

        // Logs the input size before compression.
        getFileSizeMb(uriPath);

        compressVideo(uriPath);

        Log.i("file--uri: ", String.valueOf(uri));
        Log.i("file--uriPath: ", uriPath);

    } else {
        sendResult(0,  "文件路径获取失败", "", false);
        finish();
    }

    } else if (requestCode == 12 && resultCode == RESULT_OK) { //拍摄视频

      Uri uri = data.getData();
      String uriPath = copyUriToCache(appContext, uri, "video_name");

      if (uriPath != null) {

        getFileSizeMb(uriPath);

        compressVideo(uriPath);

        Log.i("file--2uri: ", String.valueOf(uri));
        Log.i("file--2uriPath: ", uriPath);

      } else {
          sendResult(0,  "文件路径获取失败", "", false);
          finish();
      }

    } else if (resultCode == RESULT_CANCELED) {
        Log.i("file--resu-: ", "用户取消了");
        sendResult(0,  "已取消", "", false);
        finish();
    } else  {
        Log.i("file--resu-: ", "异常了");
        sendResult(0,  "视频选择异常", "", false);
        finish();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.progress_bar);

    progressBox = findViewById(R.id.progressBarBox);
    progressText = findViewById(R.id.progressText);

    Log.i("customApi--chooseVider", "选择视频进入");

    // Without extras no picker is started and the activity stays on the progress layout.
    Bundle extras = getIntent().getExtras();

    if ((extras != null) ) {

      pickType = extras.getString("type");
      accessToken = extras.getString("accesstoken");
      // Bundle.getFloat returns 0 when the key is absent, which falls back to the 2 GB cap.
      sizeLimit = extras.getFloat("sizeLimit");
      appId = extras.getString("appId");

      Log.i("file--sizeLimit", String.valueOf(sizeLimit));

      // The "type" extra must be present. Only "chooseVideo" and "shootVideo" start a picker.
      if(pickType.equals("chooseVideo")) { //选择视频

        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK);
        pickVideoIntent.setType("video/*");
        startActivityForResult(pickVideoIntent, 11);

      } else if(pickType.equals("shootVideo")) {

        Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Checks that a camera app can handle the capture intent before starting it.
        if (captureVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(captureVideoIntent, 12);
        } else {
            sendResult(0,  "没有可拍摄视频的应用", "", false);
            finish();
        }
      }

    }
  }

  /**
   * Sends {code, info, result, success} to the app given by appId. Any pickType other than
   * "chooseVideo" uses the shoot event name. It is called from both the main thread and the
   * executor thread.
   */
  public void sendResult(int code, String info, String result, Boolean success) {

    JSONObject paramsJ = new JSONObject();
    paramsJ.put("code", code);
    paramsJ.put("info", info);
    paramsJ.put("result", result);
    paramsJ.put("success", success);

    String eventName;
    if(Objects.equals(this.pickType, "chooseVideo")) {
      eventName = "chooseVideoInfoToTiny";
    } else {
      eventName = "shootVideoInfoToTiny";
    }

    CustomApiBridgeExtension.nativeToTiny(appId, eventName, paramsJ);
  }

  /**
   * With a limit of 50 and a compressed size of 62.35, the first branch rejects the video. With no
   * limit, only files over 2048 MB are rejected. Otherwise the size is shown and the upload is
   * queued.
   */
  public void checkSizeAndUpload(String outputPath) {

    double fileSize = getFileSizeMb(outputPath);

    if((sizeLimit != null && sizeLimit != 0) && fileSize > sizeLimit) {

      sendResult(0,  "当前视频超过" + sizeLimit +" MB，无法上传！", "", false);

      progressBox.setVisibility(View.GONE);
      progressText.setText("加载中...");
      finish();

    } else if((sizeLimit == null || sizeLimit == 0) && fileSize > 2048) {

      sendResult(0,  "当前视频超过2GB，无法上传！", "", false);

      progressBox.setVisibility(View.GONE);
      progressText.setText("加载中...");
      finish();

    } else {
      // 上传转码后的视频文件
      progressText.setText(fileSize + " MB\n视频上传中...");

      // Passes the compressed file's path so uploadFile can send it and then delete it.
      executor.execute(() -> uploadFile(outputPath));
    }
  }
}
