/*
 * Shows a floating text input over the game's root layout, with a transparent full-size ImageView
 * behind it, and hands the typed or original text back to native code. One lazily created instance
 * is used, and init() builds the views and must run before open(). open() attaches the views and
 * raises the keyboard, and reset() reacts to the visible screen size to place the box above the
 * keyboard and track visibility. close() and finish() detach the views: close() sends the text
 * given to open(), finish() sends the edited text.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.ViewUtil;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

public class AGMFloateInput {

    private static AGMFloateInput instance = null;
    private FrameLayout mContainer;
    private AGMFloateInputBox mAGMFloateInputBox;
    private ImageView ivBackground;
    /**
     * True from the reset() call that sees a visible area shorter than the root until the one that
     * sees it restored; it means the keyboard is up, not that the views are attached.
     */
    private boolean isVisibility = false;
    /**
     * Text passed to open(); close() sends it back, so a dismissed edit leaves the value
     * unchanged.
     */
    private String originalText = "";

    private AGMFloateInput() {

    }

    public static AGMFloateInput getInstance() {
        if (instance == null)
            instance = new AGMFloateInput();
        return instance;
    }

    public void init(final Activity activity) {
        ivBackground = new ImageView(activity);
        ivBackground.setBackgroundColor(Color.TRANSPARENT);
        mAGMFloateInputBox = new AGMFloateInputBox(activity);
        mAGMFloateInputBox.setOffsetY(activity.getResources().getDimensionPixelSize(
                ResUtil.getDimenId(activity, "egls_support_dp_52")));
        mAGMFloateInputBox.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        mAGMFloateInputBox.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(activity);
            }
        });
        mAGMFloateInputBox.getEditText().setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        finish(activity);
                        // Returning false leaves the action unconsumed, so the editor's default
                        // handling still runs after finish().
                        return false;
                    }
                });
        mAGMFloateInputBox.setOnKeyBackListener(new EglsKeyBackListenerEditText.OnKeyBackListener() {
            @Override
            public void onKeyBack(KeyEvent event) {
                AGMTester.printDebug("OnKeyBackListener -> onKeyBack():event.action = " + event.getAction());
                AGMTester.printDebug("OnKeyBackListener -> onKeyBack():event.keyCode = " + event.getKeyCode());
                // Back closes the box, discarding the edits, only when getDisplayWidth() is above
                // 0.
                if (mAGMFloateInputBox.getDisplayWidth() > 0)
                    close(activity);
            }
        });
    }

    public void open(final Activity activity, String text, int inputType, int max) {
        FrameLayout container = ViewUtil.getRoot(activity);
        // With no root, or before init(), only the container is remembered and nothing is shown.
        if (container == null || mAGMFloateInputBox == null) {
            mContainer = container;
            return;
        }
        // Opening again on the same root does nothing and keeps the text the user has typed.
        if (mAGMFloateInputBox.getParent() == container)
            return;

        // Views still attached to a root from another activity are moved off it before reuse,
        // since a view can have only one parent.
        if (mContainer != null && mAGMFloateInputBox.getParent() == mContainer) {
            mContainer.removeView(mAGMFloateInputBox);
            mContainer.removeView(ivBackground);
        }
        mContainer = container;
        // While the keyboard is still reported up, the views are not added again.
        if (isVisibility)
            return;

        originalText = text;
        mAGMFloateInputBox.setInputType(inputType);
        // A max of 0 or less leaves the previous limit in place.
        if (max > 0)
            mAGMFloateInputBox.setMax(max);
        mAGMFloateInputBox.setText(originalText);

        container.addView(ivBackground, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(mAGMFloateInputBox);

        // Focus and the keyboard are requested 300 ms later, once the newly added box is in the
        // layout, and the cursor goes to the end of the text.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    mAGMFloateInputBox.getEditText().requestFocus();
                    imm.showSoftInput(mAGMFloateInputBox.getEditText(), 0);
                    mAGMFloateInputBox.getEditText().setSelection(mAGMFloateInputBox.getText().length());
                }
            }
        }, 300);
    }

    public void reset(int rootScreenWidth, int rootScreenHeight, int displayScreenWidth, int displayScreenHeight) {
        // A visible height below the root height means the keyboard covers the bottom: with root
        // height 1920, visible height 1200 and box height 150, the box spans the visible width at
        // y 1050.
        if (displayScreenHeight < rootScreenHeight) {
            if (!isVisibility) {
                mAGMFloateInputBox.setLayoutParams(new FrameLayout.LayoutParams(
                        displayScreenWidth, mAGMFloateInputBox.getDisplayHeight()));
                mAGMFloateInputBox.setX(0);
                mAGMFloateInputBox.setY(displayScreenHeight - mAGMFloateInputBox.getDisplayHeight());

                isVisibility = true;
            }
        } else {
            if (isVisibility) {
                // Keyboard hidden with the box still shown: close() reports the original text. A
                // box that finish() already took away keeps the edited text it sent.
                if (mAGMFloateInputBox.getParent() != null)
                    AGMFloateInput.getInstance().close(EglsBase.gameActivity);
                isVisibility = false;
            }

        }
    }

    public void close(final Activity activity) {
        FrameLayout container = ViewUtil.getRoot(activity);
        AGMTester.printDebug("AGMFloateInput -> close():mAGMFloateInputBox.getDisplayWidth = " + mAGMFloateInputBox.getDisplayWidth());
        // Sends originalText, not the box content, so closing this way discards the edits.
        if ((isVisibility || mAGMFloateInputBox.getDisplayWidth() > 0) && mAGMFloateInputBox != null && container != null) {
            AGMNativeHelper.nativeSetInputString(originalText);

            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText().getWindowToken(), 0);
            container.removeView(mAGMFloateInputBox);
            container.removeView(ivBackground);
        }

        // Clears the remembered root only when it is the one just handled, which leaves a newer
        // activity's root alone.
        if (mContainer == container)
            mContainer = null;
    }

    public void finish(final Activity activity) {
        FrameLayout container = ViewUtil.getRoot(activity);
        AGMTester.printDebug("AGMFloateInput -> finish():mAGMFloateInputBox.getDisplayWidth = " + mAGMFloateInputBox.getDisplayWidth());
        if ((isVisibility || mAGMFloateInputBox.getDisplayWidth() > 0) && mAGMFloateInputBox != null && container != null) {
            // Sends the box's current text; this is how typed input reaches native code.
            AGMNativeHelper.nativeSetInputString(mAGMFloateInputBox.getText());

            InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText().getWindowToken(), 0);
            container.removeView(mAGMFloateInputBox);
            container.removeView(ivBackground);
        }

        if (mContainer == container)
            mContainer = null;
    }

    public boolean isVisibility() {
        return isVisibility;
    }

    public AGMFloateInputBox getInputBox() {
        return mAGMFloateInputBox;
    }
}
