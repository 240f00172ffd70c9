/*
 * Hosts a Cordova web view that opens the bundled ticket page from the app's assets, and supplies
 * the CordovaInterface plugins need. It gives plugins this activity and a shared thread pool,
 * remembers which plugin started another activity so the result can be routed back to it, and
 * passes errors on to the page.
 */
package com.vallanor.impay.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.activity.Console;
import com.vallanor.impay.base.DroidBaseActivity;
import com.vallanor.impay.ui.shangshuapay.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class TrainQueryActivity extends DroidBaseActivity implements CordovaInterface
{
    private boolean keepRunning;
    private CordovaPlugin activityResultCallback;
    private boolean activityResultKeepRunning;
    private CordovaWebView cordovaWebView;
    /**
     * A cached pool creates threads as plugin work needs them and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visit_tinyshop_activity);
        // onDestroy and onError rely on this view, so both assume onCreate got this far.
        cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
        // The "#ticket" fragment tells the page which view to show on load.
        cordovaWebView.loadUrl("file:///android_asset/web/www/90003/www/index.html#ticket");
        org.apache.cordova.Config.init(this);
        // 允许JavaScript执行
        cordovaWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes a Console object to page scripts under the name "console".
        cordovaWebView.addJavascriptInterface(new Console(), "console");
    }
    
    @Override
    public Activity getActivity()
    {
        return this;
    }
    
    @Override
    public void onDestroy()
    {
        // The web view is torn down before the base class finishes destroying the activity.
        cordovaWebView.handleDestroy();
        super.onDestroy();
    }
    
    @Override
    public ExecutorService getThreadPool()
    {
        return threadPool;
    }
    
    @Override
    public Object onMessage(String id, Object data)
    {
        // Returns null for every message; no message is handled here.
        return null;
    }
    
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin)
    {
        // Replaces any earlier plugin, so only the latest one gets activity results.
        this.activityResultCallback = plugin;
    }
    
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode)
    {
        super.startActivityForResult(intent, requestCode);
        this.activityResultCallback = command;
        // Saves the current keepRunning value, then clears it whenever a plugin is waiting for a
        // result.
        this.activityResultKeepRunning = this.keepRunning;
        if (command != null)
        {
            this.keepRunning = false;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = this.activityResultCallback;
        // Results from activities started with no plugin callback are not forwarded.
        if (callback != null)
        {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    protected void handleResult(IpayXMLData xmlData)
    {
        
    }
    
    @Override
    public void onError(IpayXMLData xmlData, String errorCode, String errorMsg)
    {
        super.onError(xmlData, errorCode, errorMsg);
        // Sends the error to the web view with the error code as the message id and the text as
        // its data.
        cordovaWebView.postMessage(errorCode, errorMsg);
    }
}
