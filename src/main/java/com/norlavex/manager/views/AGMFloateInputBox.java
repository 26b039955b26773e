/*
 * A custom text entry bar holding an EditText and a confirm button, inflated from a layout
 * resource. It starts at full screen width with a height taken from a dimension resource. On its
 * first measure it places itself flush with the bottom of the screen. Callers configure the editor
 * through the setters and read the result with getText. setMax installs a length filter that trims
 * input and shows a warning toast. Dragging is switched off and every touch is consumed.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.views.EglsFloateLayout;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

/**
 * 自定义输入框
 */
public class AGMFloateInputBox extends EglsFloateLayout {

    private int screenWidth;
    private int screenHeight;
    private int displayWidth;
    private int displayHeight;
    private int offsetY = 0;
    private boolean isFirstMeasure = true;
    private View floateInputBox;
    private EglsKeyBackListenerEditText etFloateInputBoxText;
    private Button btnFloateInputBoxConfirm;

    public AGMFloateInputBox(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout inside this view; the two lookups
        // then search that inflated tree.
        floateInputBox = inflate(context, ResUtil.getLayoutId(context, "egls_agm_floateinput_box_layout"), this);
        etFloateInputBoxText = floateInputBox.findViewById(ResUtil.getId(context, "et_floateinput_box_text"));
        btnFloateInputBoxConfirm = floateInputBox.findViewById(ResUtil.getId(context, "btn_floateinput_box_confirm"));
        screenWidth = AppUtil.getScreenWidth(context);
        screenHeight = AppUtil.getScreenHeight(context);
        displayWidth = screenWidth;
        // This height is only the starting value; onMeasure replaces both display sizes with the
        // measured ones.
        displayHeight = getResources().getDimensionPixelSize(ResUtil.getDimenId(getContext(), "@dimen/egls_support_dp_28"));
        setLayoutParams(new FrameLayout.LayoutParams(displayWidth, displayHeight));
        setEnableMove(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so nothing beneath the bar receives it.
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (isMoving()) {
                    }
                    break;
            }
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed on each measure, this overwrites anything passed to setDisplayWidth or
        // setDisplayHeight.
        displayWidth = getMeasuredWidth();
        displayHeight = getMeasuredHeight();
        if (isFirstMeasure) {
            isFirstMeasure = false;
            // 首次测量后贴靠屏幕底部
            setX(0);
            // For example, a screen height of 1080 and a measured height of 84 give y = 996. This
            // runs only on the first measure, so a later height change does not move the bar.
            setY(screenHeight - displayHeight);
        }
    }

    public String getText() {
        String text = "";
        if (etFloateInputBoxText != null) {
            text = etFloateInputBoxText.getText().toString();
        }
        // Whatever FormatUtil.isEmpty treats as empty is returned as "". A missing editor also
        // yields "".
        if (FormatUtil.isEmpty(text)) {
            text = "";
        }
        return text;
    }

    public void setText(String text) {
        if (etFloateInputBoxText != null) {
            etFloateInputBoxText.setText(text);
        }
    }

    public void setMax(int max) {
        if (etFloateInputBoxText != null) {
            // setFilters replaces all existing filters, so after this call the length limit is the
            // only one. The limit counts UTF-16 chars, not code points.
            etFloateInputBoxText.setFilters(new InputFilter[]{new LengthFilter(max)});
        }
    }

    public void setImeOptions(int imeOptions) {
        if (etFloateInputBoxText != null) {
            etFloateInputBoxText.setImeOptions(imeOptions);
        }
    }

    public void setOnKeyBackListener(EglsKeyBackListenerEditText.OnKeyBackListener onKeyBackListener) {
        if (etFloateInputBoxText != null) {
            etFloateInputBoxText.setOnKeyBackListener(onKeyBackListener);
        }
    }

    /**
     * Codes 0 and 1 both mean plain text, 2 means numbers, 3 a URI, 4 an e-mail address and 5 a
     * hidden password. Any other code keeps the current type, but single-line mode is still forced.
     */
    public void setInputType(int inputType) {
        if (etFloateInputBoxText != null) {
            switch (inputType) {
                case 0:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 1:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 2:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 3:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    break;
                case 4:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 5:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                default:
                    break;
            }
            // Applied after the type is set, so the field stays single-line for every code,
            // including the default case.
            etFloateInputBoxText.setSingleLine(true);
        }
    }

    public EditText getEditText() {
        return etFloateInputBoxText;
    }

    public Button getConfirmButton() {
        return btnFloateInputBoxConfirm;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        params.gravity = Gravity.START | Gravity.TOP;
        return params;
    }

    /**
     * Caps the text length the same way as the platform LengthFilter but toasts a warning when
     * input is cut. The toast reads EglsBase.gameActivity, so that must be set before typing past
     * the limit.
     */
    private class LengthFilter implements InputFilter {
        private int mMax;

        public LengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range dend - dstart is removed. For example,
            // with max 10, dest length 8 and a pure insert, keep = 2. Pasting "abcde" (5 chars)
            // then takes the last branch and inserts only "ab".
            int keep = mMax - (dest.length() - (dend - dstart));
            CharSequence returnSequence = null;

            // The field is already full, so the whole insertion is rejected and an empty result is
            // returned.
            if (keep <= 0) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase
                        .gameActivity, "egls_agm_input_warning_max")));
                returnSequence = "";
            } else if (keep >= end - start) {
                // Returning null tells the framework to accept the source unchanged.
                returnSequence = null; // keep original
            } else {
                // keep becomes an absolute end index into source.
                keep += start;
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(ResUtil.getStringId(EglsBase
                        .gameActivity, "egls_agm_input_warning_max")));
                // Dropping a trailing high surrogate keeps a surrogate pair from being split. If
                // that leaves nothing, "" rejects the insertion.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                returnSequence = source.subSequence(start, keep);
            }
            return returnSequence;
        }
    }

}
