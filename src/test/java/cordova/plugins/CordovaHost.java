/*
 * Test harness that runs a Robolectric activity with the real Cordova web view, a plugin manager
 * and a private thread pool. Plugin entries and preferences come from the project's plugin.xml
 * after install variables are substituted. Calls go in through exec, activityResult and
 * permissionResult, and each one ends with idle, which drains the main looper and the pool so that
 * callbacks and UI work have run by the time it returns. Scripts the engine sends to the page are
 * collected for tests to search.
 */
package cordova.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Xml;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;

import cordova.plugins.stubs.MediaStoreProvider;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/**
 * What a Cordova app's CordovaActivity and cordova.js do, and no more: the plugins of the project's
 * plugin.xml run in the real Cordova engine on a Robolectric activity.
 */
public class CordovaHost {
    public final AppCompatActivity activity;
    public final CordovaInterfaceImpl cordova;
    public final CordovaWebViewImpl webView;
    public final PluginManager pluginManager;

    /**
     * Four fixed threads with an unbounded queue. idle compares this pool's task counts, so it
     * waits only for work submitted here.
     */
    private final ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(
            4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Filled by the web view subclass below and never cleared, so it holds every script since
     * construction.
     */
    private final List<String> mPage = new ArrayList<>();
    /**
     * Callback ids are the feature name plus a counter shared by all features: "ToBidCordova1",
     * then "Screenshot2", and so on.
     */
    private int mCallbackId = 1;

    /** The values `cordova plugin add --variable NAME=VALUE` would give plugin.xml's variables. */
    public static Map<String, String> defaultVariables() {
        Map<String, String> variables = new HashMap<>();
        variables.put("WEIBO_APP_KEY", "wb_1234567890");
        variables.put("redirecturi", "https://api.weibo.com/oauth2/default.html");
        variables.put("tobid_app_id", "tobid-app-1");
        variables.put("wechatappid", "wx0123456789");
        return variables;
    }

    public CordovaHost() throws Exception {
        this(defaultVariables());
    }

    public CordovaHost(Map<String, String> variables) throws Exception {
        // Registers the stub content provider under the "media" authority before any plugin runs.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity, mThreadPool);

        String xml = new String(Files.readAllBytes(Paths.get("plugin.xml")), StandardCharsets.UTF_8);
        // Plain text replacement of every "$NAME" in the file, applied before parsing, in the
        // map's iteration order.
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            xml = xml.replace("$" + variable.getKey(), variable.getValue());
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(parser);
        CordovaPreferences prefs = config.getPreferences();
        prefs.set("ResolveServiceWorkerRequests", false);

        // Records each script and then evaluates it as usual.
        SystemWebView view = new SystemWebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                mPage.add(script);
                super.evaluateJavascript(script, resultCallback);
            }
        };
        webView = new CordovaWebViewImpl(new SystemWebViewEngine(view, prefs));
        activity.setContentView(webView.getView());
        // init creates the plugin manager from the parsed entries. onCordovaInit hands that
        // manager to the interface, so activity results and permission answers can reach plugins.
        webView.init(cordova, config.getPluginEntries(), prefs);
        pluginManager = webView.getPluginManager();
        cordova.onCordovaInit(pluginManager);

        // cordova.js starts the bridge in eval mode; nothing reaches the page before that.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Sends the prompt through the chrome client that the shadow recorded, as cordova.js's
        // prompt would. The prompt's result is discarded.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "https://localhost/index.html",
                "", "gap_init:3", result);
        idle();
    }

    /** cordova.exec(ok, fail, feature, action, args): returns the callback id. */
    public String exec(String feature, String action, String jsonArgs) {
        // With feature "ToBidCordova" and a counter at 3, the id is "ToBidCordova3". The call has
        // been dispatched and drained before the id is returned.
        String callbackId = feature + mCallbackId++;
        pluginManager.exec(feature, action, callbackId, jsonArgs);
        idle();
        return callbackId;
    }

    /** Runs the main looper and waits for Cordova's thread pool until both are quiet. */
    public void idle() {
        Looper main = Looper.getMainLooper();
        // Runs up to 500 rounds, 10 ms apart (about five seconds), before throwing. Each round
        // first runs queued main-looper work.
        for (int i = 0; i < 500; i++) {
            shadowOf(main).idle();
            // Both checks are needed: a pool task may post to the main looper, and main-looper
            // work may submit to the pool.
            if (mThreadPool.getCompletedTaskCount() == mThreadPool.getTaskCount()
                    && shadowOf(main).isIdle()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalStateException("host did not become idle");
    }

    /** Every script that reached the page, e.g. cordova.callbackFromNative(...). */
    public List<String> page() {
        // Returns the live list, so it keeps growing with later calls.
        return mPage;
    }

    public String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** As CordovaActivity.onActivityResult. */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        cordova.onActivityResult(requestCode, resultCode, data);
        idle();
    }

    /** Answers the last permission request as the system and CordovaActivity do. */
    public void permissionResult(boolean granted) throws Exception {
        // Gives the same answer to every permission in the last request. A grant is also recorded
        // in the shadow application, so later permission checks see it; a denial changes nothing
        // there.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }
}
