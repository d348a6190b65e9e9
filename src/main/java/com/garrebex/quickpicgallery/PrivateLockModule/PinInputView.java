package com.garrebex.quickpicgallery.PrivateLockModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

/**
 * Shows a message and four PinImageView dots for the digits entered so far. The PIN has four digits
 * and is kept under the "pinLock" preference: setup mode stores it, authenticate mode compares with it.
 */
public class PinInputView extends LinearLayout {
    private static final int PIN_LENGTH = 4;

    private final StringBuilder pin = new StringBuilder();
    private final PinImageView[] dots = new PinImageView[PIN_LENGTH];
    private TextView msgText;
    private boolean setupMode;
    private PinAuthenticationListener authenticationListener;
    private PinSetupListener setupListener;

    public PinInputView(Context context) {
        super(context);
        initView();
    }

    public PinInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        msgText = new TextView(getContext());
        msgText.setGravity(Gravity.CENTER_HORIZONTAL);
        msgText.setTextSize(18);
        msgText.setTextColor(0xFF212121);
        addView(msgText);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        int margin = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new PinImageView(getContext());
            dots[i].setImageResource(R.drawable.pin_dot);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, 0);
            row.addView(dots[i], lp);
        }
        addView(row);
    }

    /**
     * Digits append until four are entered, delete removes the last one and the dot key is ignored.
     * The fourth digit completes the PIN.
     */
    public void onPinButton(PinButton button) {
        if (button == PinButton.PINBUTTON_DELETE) {
            if (pin.length() > 0) {
                pin.deleteCharAt(pin.length() - 1);
            }
        } else if (button != PinButton.PINBUTTON_DOT && pin.length() < PIN_LENGTH) {
            pin.append(button.ordinal());
        }
        showDots();
        if (pin.length() == PIN_LENGTH) {
            onPinComplete(pin.toString());
        }
    }

    private void onPinComplete(String entered) {
        if (setupMode) {
            PrefsUtils.putPref(getContext(), "pinLock", entered);
            if (setupListener != null) {
                setupListener.onPinEntered(entered);
            }
        } else if (entered.equals(PrefsUtils.getPref(getContext(), "pinLock"))) {
            if (authenticationListener != null) {
                authenticationListener.onAuthenticationSucceeded();
            }
        } else {
            for (PinImageView dot : dots) {
                dot.shake();
            }
            clearPin();
            if (authenticationListener != null) {
                authenticationListener.onAuthenticationFailed();
            }
        }
    }

    private void showDots() {
        for (int i = 0; i < PIN_LENGTH; i++) {
            boolean filled = i < pin.length();
            if (dots[i].isSelected() != filled) {
                dots[i].setSelected(filled);
            }
        }
    }

    public void clearPin() {
        pin.setLength(0);
        showDots();
    }

    public void setMsg(String msg) {
        msgText.setText(msg);
    }

    public void enterAuthenticateMode() {
        setupMode = false;
        setMsg("Enter your PIN");
        clearPin();
    }

    public void setupAuthenticationListener(PinAuthenticationListener listener) {
        authenticationListener = listener;
    }

    public void enterSetupMode() {
        setupMode = true;
        setMsg("Enter a new PIN");
        clearPin();
    }

    public void setSetupListener(PinSetupListener listener) {
        setupListener = listener;
    }
}
