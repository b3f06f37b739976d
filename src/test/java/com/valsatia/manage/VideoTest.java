/*
 * End-to-end Robolectric tests of the chooseVideo and shootVideo JS APIs. A bridge call makes
 * MainActivity start SelectVideoActivity. The test answers that activity's gallery or camera
 * request with a real clip, and the outcome reaches the mini-app as a sendToRender log line.
 * Before each test, a local UploadServer stores uploads in a temporary folder, the upload.url
 * system property points at it, and ffmpeg renders a test clip, so ffmpeg must be on the path.
 * Within a test, open must come before answerWith, because answerWith reads the request the
 * selector started during its setup.
 */
package com.valsatia.manage;

import static com.valsatia.manage.LogWait.waitForLog;
import static com.valsatia.manage.LogWait.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.mpaas.mriver.integration.app.MRApp;
import com.sun.net.httpserver.HttpServer;
import com.valsatia.manage.file.SelectVideoActivity;
import com.valsatia.manage.mPaaS.customApi.CustomApiBridgeExtension;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;

import upload.UploadServer;
import util.ActivityHolder;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private File uploads;
    private File video;
    private MainActivity mainActivity;
    /**
     * Built once per test instance. Its id appears in every sendToRender line awaited below.
     */
    private final MRApp app = new MRApp("2021000000000002", "1.0.0");
    private JSONObject answer;

    @Before
    public void start() throws Exception {
        uploads = folder.newFolder("uploads");
        // Port 0 lets the system pick a free port. The real port is read back from the server's
        // address to build the URL.
        server = UploadServer.start(0, uploads);
        // Set before any video activity runs, so uploads go to this server. The 502 test repoints
        // it at its own server.
        System.setProperty("upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/ygl-z7z8/file/upload");
        video = new File(folder.getRoot(), "clip.mp4");
        // Expects ffmpeg to exit with 0 after writing a one-second, 320x240, 10 fps lavfi test
        // pattern to clip.mp4.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                video.getPath()).inheritIO().start().waitFor());
        // Built last, so it becomes ActivityHolder's current activity and records the selector
        // intent the bridge starts.
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // stop(0) closes at once. In the 502 test the field already holds the replacement server,
        // so that one is closed here.
        server.stop(0);
    }

    // Calls the JS API as the container does and starts the activity that MainActivity asked for.
    private SelectVideoActivity open(String api, String accessToken, float sizeLimit) {
        CustomApiBridgeExtension bridge = new CustomApiBridgeExtension();
        if (api.equals("chooseVideo")) {
            bridge.chooseVideo("1", app, app.getActivePage(), null, null, null, accessToken, sizeLimit, response -> answer = response);
        } else {
            bridge.shootVideo("1", app, app.getActivePage(), null, null, null, accessToken, sizeLimit, response -> answer = response);
        }
        // The JS answer only confirms the start. getNextStartedActivity then takes the intent
        // MainActivity started, and that intent launches the selector.
        assertTrue(answer.getBoolean("success"));
        Intent selector = shadowOf(mainActivity).getNextStartedActivity();
        return Robolectric.buildActivity(SelectVideoActivity.class, selector).setup().get();
    }

    // Answers the gallery or the camera, then waits for what reaches the mini-app's page.
    private JSONObject answerWith(SelectVideoActivity selector, int resultCode, String event) throws InterruptedException {
        // The selector asked for the gallery or camera during setup. The reply carries the clip's
        // file URI as data, even for a cancelled result.
        Intent request = shadowOf(selector).getNextStartedActivityForResult().intent;
        shadowOf(selector).receiveResult(request, resultCode, new Intent().setData(Uri.fromFile(video)));
        // Waits for the event, then for the selector to finish, so the test does not end while the
        // selector is still working.
        String log = waitForLog("MriverEngine", "sendToRender 2021000000000002 " + event);
        waitUntil(selector::isFinishing);
        // The payload follows the first '{' of a line such as "sendToRender 2021000000000002
        // chooseVideoInfoToTiny {...}".
        return JSONObject.parseObject(log.substring(log.indexOf('{')));
    }

    @Test
    public void chooseVideoCompressesUploadsAndAnswers() throws Exception {
        // A 50 MB limit, well above the clip's size.
        SelectVideoActivity selector = open("chooseVideo", "token-1", 50f);
        assertEquals(Intent.ACTION_PICK, shadowOf(selector).peekNextStartedActivityForResult().intent.getAction());
        JSONObject result = answerWith(selector, Activity.RESULT_OK, "chooseVideoInfoToTiny");
        assertEquals(200, (int) result.getInteger("code"));
        assertTrue(result.getBoolean("success"));
        // result names the stored file inside uploads, which must be non-empty. No
        // compressed_video_ file may remain in the selector's cache afterwards.
        assertTrue(new File(uploads, result.getString("result")).length() > 0);
        File[] compressed = selector.getCacheDir().listFiles((dir, name) -> name.startsWith("compressed_video_"));
        assertEquals(0, compressed.length);
    }

    @Test
    public void shootVideoUsesTheCameraAppAndAnswers() throws Exception {
        // With no current activity, the API still answers success. The holder is restored before
        // the real run below.
        ActivityHolder.getInstance().setCurrentActivity(null);
        new CustomApiBridgeExtension().shootVideo("1", app, app.getActivePage(), null, null, null, "token-1", 0f, response -> answer = response);
        assertTrue(answer.getBoolean("success"));
        ActivityHolder.getInstance().setCurrentActivity(mainActivity);

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.VideoCapture";
        // Registering a resolver for ACTION_VIDEO_CAPTURE gives Robolectric a camera app to start.
        // A size limit of 0 here still ends in an upload.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        SelectVideoActivity selector = open("shootVideo", "token-1", 0f);
        JSONObject result = answerWith(selector, Activity.RESULT_OK, "shootVideoInfoToTiny");
        assertTrue(result.getBoolean("success"));
        assertTrue(new File(uploads, result.getString("result")).exists());
    }

    @Test
    public void cancellingAnswersCancelled() throws Exception {
        // A data intent is attached, yet a cancelled result must still be reported as cancelled,
        // with success false.
        JSONObject result = answerWith(open("chooseVideo", "token-1", 50f), Activity.RESULT_CANCELED, "chooseVideoInfoToTiny");
        assertEquals("已取消", result.getString("info"));
        assertFalse(result.getBoolean("success"));
    }

    @Test
    public void aVideoOverTheSizeLimitIsNotUploaded() throws Exception {
        // With a 0.001 MB limit, the message repeats the limit as given and nothing reaches
        // uploads.
        JSONObject result = answerWith(open("chooseVideo", "token-1", 0.001f), Activity.RESULT_OK, "chooseVideoInfoToTiny");
        assertEquals("当前视频超过0.001 MB，无法上传！", result.getString("info"));
        assertEquals(0, uploads.list().length);
    }

    @Test
    public void aRefusedUploadAnswersTheServersStatus() throws Exception {
        // With an empty access token, the server's 401 is expected to pass through as code, with
        // nothing stored.
        JSONObject result = answerWith(open("chooseVideo", "", 50f), Activity.RESULT_OK, "chooseVideoInfoToTiny");
        assertEquals(401, (int) result.getInteger("code"));
        assertFalse(result.getBoolean("success"));
        assertEquals(0, uploads.list().length);
    }

    @Test
    public void aReplyThatIsNotJsonAnswersAnError() throws Exception {
        // Swaps in a server that answers every path with an HTML 502 page. It drains the upload
        // before replying, so the client finishes sending. The reply is not JSON, so the generic
        // error info is expected.
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] page = "<html>502 Bad Gateway</html>".getBytes();
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // Repointed before open, so the selector uploads to the replacement server.
        System.setProperty("upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        JSONObject result = answerWith(open("chooseVideo", "token-1", 50f), Activity.RESULT_OK, "chooseVideoInfoToTiny");
        assertEquals("视频上传发生错误", result.getString("info"));
        assertFalse(result.getBoolean("success"));
    }
}
