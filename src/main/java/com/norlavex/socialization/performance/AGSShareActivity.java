/*
 * Shows a share panel for content passed in the launching Intent, with one button per platform and
 * buttons to save the image or close. onCreate reads the extras before building views, because
 * initViews uses the image path for the preview. Platform buttons carry a numeric tag from 1 to 7,
 * and onClick routes any tagged view to doShare, which hands the same four fields to the matching
 * AGSHelper helper; untagged views are the close and save buttons. Activity results and new
 * intents are forwarded to the Tencent and Weibo helpers so their SDK flows can finish on this
 * screen.
 */
package com.norlavex.socialization.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norlavex.ags.R;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.facebook.FacebookPortraitActivity;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.LogUtil;

import java.io.File;

public class AGSShareActivity extends Activity implements View.OnClickListener
{
    private String shareTitle = "";// 分享标题
    private String shareText = "";// 分享内容
    private String shareImageFilePath = "";// 分享图片文件
    private String shareLink = "";// 分享链接
    /**
     * Holds the tag of the last platform button tapped; it is written but the shown code does not
     * read it back.
     */
    private int focusIndex = 0;
    /**
     * Guards the save button so the image is queued for saving once per screen.
     */
    private boolean isSaved = false;

    private ImageView imgOverView = null;// 图片
    private ImageButton ibSave = null;// 保存图片
    private ImageButton ibClose = null;// 关闭按钮

    /**
     * Set to this in getData so the background save task can reach the activity for strings and
     * the gallery call.
     */
    private Activity me;

    // 分享平台按钮
    private ImageButton btnWXShare = null;// 微信
    private ImageButton btnWBShare = null;// 微博
    private ImageButton btnFBShare = null;// 脸书
    private ImageButton btnLNShare = null;// LINE
    private ImageButton btnTWShare = null;// Twitter
    private ImageButton btnNVShare = null;// Naver
    private ImageButton ibQQShare = null;// QQ

    /**
     * Forwarded so a QQ share started from this screen receives its result here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        AGSHelper.getInstance().getTencentHelper().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The type is the button tag set in initViews; a value with no case, or an untagged view, does
     * nothing.
     */
    private void doShare(int type)
    {
        switch (type)
        {
        case 1:
            // 微信分享
            AlertDialog alert = new AlertDialog.Builder(AGSShareActivity.this).create();
            alert.show();
            Window window = alert.getWindow();
            // The content view is set after show(), so the dialog's window exists when
            // findViewById runs.
            window.setContentView(R.layout.egls_ags_wechat_mode_layout);
            View btnWXPYQ = window.findViewById(R.id.btn_egls_wx_pyq);
            btnWXPYQ.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AGSHelper.getInstance().getWeChatHelper()
                            .requestShare(AGSShareActivity.this, shareTitle, shareText, shareImageFilePath, shareLink, true);
                    alert.dismiss();
                }
            });
            View btnWXTXL = window.findViewById(R.id.btn_egls_wx_txl);
            btnWXTXL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AGSHelper.getInstance().getWeChatHelper()
                            .requestShare(AGSShareActivity.this, shareTitle, shareText, shareImageFilePath, shareLink, false);
                    alert.dismiss();
                }
            });
            break;
        case 2:
            AGSHelper.getInstance().getWeiBoHelper().requestShare(this, shareTitle, shareText, shareImageFilePath, shareLink);
            break;
        case 3:
            // Facebook is shared through its own activity, which receives the fields as extras
            // under these keys.
            Intent intent = new Intent(this, FacebookPortraitActivity.class);
            intent.putExtra("contentTitle", shareTitle);
            intent.putExtra("contentText", shareText);
            intent.putExtra("contentImage", shareImageFilePath);
            intent.putExtra("contentUrl", shareLink);
            startActivity(intent);
            break;
        case 4:
            AGSHelper.getInstance().getLINEHelper().requestShare(this, shareTitle, shareText, shareImageFilePath, shareLink);
            break;
        case 5:
            AGSHelper.getInstance().getTwitterHelper().requestShare(this, shareTitle, shareText, shareImageFilePath, shareLink);
            break;
        case 6:
            AGSHelper.getInstance().getNaverHelper().requestShare(this, shareTitle, shareText, shareImageFilePath, shareLink);
            break;
        case 7:
            // QQ分享
            AGSHelper.getInstance().getTencentHelper().requestShare(this, shareTitle, shareText, shareImageFilePath, shareLink);
            break;
        default:
            break;
        }

    }

    /**
     * Title falls back to an empty string, but text, image path and link become null when missing,
     * empty or the literal text "null". Helpers such as NaverHelper.requestShare choose the share
     * kind by testing these for null, so an extra of "null" counts as absent.
     */
    private void getData()
    {
        me = this;
        isSaved = false;
        shareTitle = this.getIntent().getStringExtra("title");
        if (shareTitle == null)
        {
            shareTitle = "";
        }
        shareText = this.getIntent().getStringExtra("content");
        if (shareText == null || shareText.length() == 0 || shareText.equals("null"))
        {
            shareText = null;
        }
        shareImageFilePath = this.getIntent().getStringExtra("fileAddress");
        if (shareImageFilePath == null || shareImageFilePath.length() == 0 || shareImageFilePath.equals("null"))
        {
            shareImageFilePath = null;
        }
        shareLink = this.getIntent().getStringExtra("contentUrl");
        if (shareLink == null || shareLink.length() == 0 || shareLink.equals("null"))
        {
            shareLink = null;
        }
    }

    /**
     * WeChat and LINE buttons depend only on their open flag; the other platforms also require
     * their helper to report ready, so an unconfigured SDK hides its button.
     */
    private void initViews()
    {
        ibClose = findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);
        ibSave = findViewById(R.id.ibSave);
        ibSave.setOnClickListener(this);

        btnWXShare = findViewById(R.id.ibWXShare);
        btnWXShare.setTag(1);
        btnWXShare.setOnClickListener(this);

        if (AGSHelper.getInstance().isOpenWechatShare())
        {
            btnWXShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnWXShare.setVisibility(View.GONE);
        }

        btnWBShare = findViewById(R.id.ibWBShare);
        btnWBShare.setTag(2);
        btnWBShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenWeiboShare() && AGSHelper.getInstance().getWeiBoHelper().isReady())
        {
            btnWBShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnWBShare.setVisibility(View.GONE);
        }

        btnFBShare = findViewById(R.id.ibFBShare);
        btnFBShare.setTag(3);
        btnFBShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenFacebookShare() && AGSHelper.getInstance().getFacebookHelper().isReady())
        {
            btnFBShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnFBShare.setVisibility(View.GONE);
        }

        btnLNShare = findViewById(R.id.ibLNShare);
        btnLNShare.setTag(4);
        btnLNShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenLINEShare())
        {
            btnLNShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnLNShare.setVisibility(View.GONE);
        }

        btnTWShare = findViewById(R.id.ibTWShare);
        btnTWShare.setTag(5);
        btnTWShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenTwitterShare() && AGSHelper.getInstance().getTwitterHelper().isReady())
        {
            btnTWShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnTWShare.setVisibility(View.GONE);
        }

        btnNVShare = findViewById(R.id.ibNVShare);
        btnNVShare.setTag(6);
        btnNVShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenNaverCafeShare() && AGSHelper.getInstance().getNaverHelper().isReady())
        {
            btnNVShare.setVisibility(View.VISIBLE);
        }
        else
        {
            btnNVShare.setVisibility(View.GONE);
        }

        ibQQShare = findViewById(R.id.ibQQShare);
        ibQQShare.setTag(7);
        ibQQShare.setOnClickListener(this);
        if (AGSHelper.getInstance().isOpenQQShare() && AGSHelper.getInstance().getTencentHelper().isReady())
        {
            ibQQShare.setVisibility(View.VISIBLE);
        }
        else
        {
            ibQQShare.setVisibility(View.GONE);
        }

        this.imgOverView = findViewById(R.id.imgOverView);
        // The preview is filled only when the path names an existing regular file; otherwise the
        // view keeps whatever the layout gives it.
        if (!FormatUtil.isEmpty(shareImageFilePath))
        {
            File imageFile = new File(shareImageFilePath);
            if (imageFile.exists() && imageFile.isFile())
            {
                Bitmap bitmap = BitmapFactory.decodeFile(shareImageFilePath);
                // setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    this.imgOverView.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
                else
                {
                    this.imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
                this.imgOverView.setVisibility(View.VISIBLE);
                this.imgOverView.setImageBitmap(bitmap);
                this.imgOverView.invalidate();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Tags are set as Integer values, so toString gives "1" to "7" and parseInt recovers the
        // platform number.
        if (view.getTag() != null && view.getTag().toString().length() > 0)
        {
            this.focusIndex = Integer.parseInt(view.getTag().toString());
            doShare(this.focusIndex);
        }
        else
        {
            if (view.equals(ibClose))
            {
                finish();
            }
            else if (view.equals(ibSave))
            {
                // isSaved is set before the task runs, so a second tap shows the done message
                // instead of queuing another save.
                if (isSaved)
                {
                    LogUtil.toast(me, me.getString(R.string.egls_ags_share_save_image_done));
                }
                else
                {
                    isSaved = true;
                    // The save runs on AGSHelper's executor, off the UI thread, and ImageUtil
                    // receives both messages to show for the outcome.
                    AGSHelper.getInstance().getFixedExecutorService().execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final String successMessage = me.getString(R.string.egls_ags_share_save_image_success);
                            final String failMessage = me.getString(R.string.egls_ags_share_save_image_fail);
                            ImageUtil.saveGallery(me, shareImageFilePath, successMessage, failMessage);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getData must run before initViews, which reads shareImageFilePath to build the preview.
        getData();
        setContentView(R.layout.egls_ags_share_layout);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Forwarded so a Weibo share started here can finish when its response arrives as a new
        // intent.
        AGSHelper.getInstance().getWeiBoHelper().onNewIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Passing 0 for both animations removes the transition when this screen goes to the
        // background.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
