package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlavex.socialization.components.AGSHelper;

/**
 * Shows the Facebook share in its own (portrait) activity. Reads the extras contentTitle,
 * contentText, contentImage and contentUrl; the share callback of FacebookHelper finishes this
 * activity when the result comes back.
 */
public class FacebookPortraitActivity extends Activity {

    /**
     * Empty or "null" values become null, as in AGSShareActivity, because FacebookHelper picks the
     * kind of share by which values are null.
     */
    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        if (value == null || value.length() == 0 || value.equals("null")) {
            return null;
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contentTitle = getIntent().getStringExtra("contentTitle");
        if (contentTitle == null) {
            contentTitle = "";
        }
        AGSHelper.getInstance().getFacebookHelper().requestShare(this, contentTitle,
                getExtra("contentText"), getExtra("contentImage"), getExtra("contentUrl"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGSHelper.getInstance().getFacebookHelper().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
