/*
 * Composite PIN screen: inflates a layout holding a PinInputView and a PinKeyboardView, links the
 * keypad to the input, and offers methods that pick authenticate or setup mode with its listener,
 * clear the entry or show a message.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrebex.quickpicgallery.R;

public class PinView extends LinearLayout {
	private PinInputView pinEntryView;
	private PinKeyboardView keyboardView;

	public PinView(Context context) {
		super(context);
		initView();
	}

	public PinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		View view = inflate(getContext(), R.layout.security_pin_view, null);

		pinEntryView = (PinInputView) view.findViewById(R.id.pinEntryView);
		keyboardView = (PinKeyboardView) view
				.findViewById(R.id.pinKeyboardView);

		// Without this link the keypad would only vibrate, and no key press would reach the input
		// view.
		keyboardView.setPinEntryView(pinEntryView);
		
		addView(view, lp);
	}

	public void reset() {
		pinEntryView.clearPin();
	}

	public void setMessage(String msg) {
		pinEntryView.setMsg(msg);
	}

	/**
	 * The mode is switched before the listener is attached; both calls go straight to the input
	 * view.
	 */
	public void setModeAuthenticate(PinAuthenticationListener listener) {
		pinEntryView.enterAuthenticateMode();
		pinEntryView.setupAuthenticationListener(listener);
	}

	public void setModeSetup(PinSetupListener listener) {
		pinEntryView.enterSetupMode();
		pinEntryView.setSetupListener(listener);
	}
}
