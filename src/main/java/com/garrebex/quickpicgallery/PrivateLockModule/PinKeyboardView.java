/*
 * Builds a twelve-key PIN keypad by inflating a layout, looking up each key by id and attaching a
 * click listener to it. Every press first gives optional haptic feedback and then forwards the
 * matching PinButton value to the PinInputView given through setPinEntryView. The keypad stores no
 * digits itself; it only holds a reference to that input view. Each constructor runs initView,
 * which must find the buttons before setupListeners attaches to them.
 */
package com.garrebex.quickpicgallery.PrivateLockModule;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;
import com.garrebex.quickpicgallery.R;

public class PinKeyboardView extends LinearLayout {
	/**
	 * Receiver of key presses; null until setPinEntryView is called, and it can be replaced at any
	 * time.
	 */
	private PinInputView pinInput;
	RelativeLayout button0;
	RelativeLayout button1;
	RelativeLayout button2;
	RelativeLayout button3;
	RelativeLayout button4;
	RelativeLayout button5;
	RelativeLayout button6;
	RelativeLayout button7;
	RelativeLayout button8;
	RelativeLayout button9;
	RelativeLayout buttonDot;
	RelativeLayout buttonDelete;

	public PinKeyboardView(Context context) {
		super(context);
		initView();
	}

	public PinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// FILL_PARENT on both axes makes the inflated keypad take the whole area of this layout.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Inflated without a parent so that it can be added below with the explicit layout params.
		View view = inflate(getContext(), R.layout.security_pin_keyboard, null);

		// Buttons must be looked up first, since setupListeners calls methods on every button
		// field.
		setupButtons(view);
		setupListeners(getContext());

		addView(view, lp);
	}

	/**
	 * Until setPinEntryView is called, presses only vibrate. Any exception from the input view is
	 * printed, so a bad press cannot crash the keyboard.
	 */
	private void forwardPress(PinButton button) {
		try {
			if (pinInput != null) {
				pinInput.onPinButton(button);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The keypad layout must contain all twelve ids, because setupListeners uses each field
	 * directly.
	 */
	private void setupButtons(View view) {
		button0 = (RelativeLayout) view.findViewById(R.id.rel0);
		button1 = (RelativeLayout) view.findViewById(R.id.rel1);
		button2 = (RelativeLayout) view.findViewById(R.id.rel2);
		button3 = (RelativeLayout) view.findViewById(R.id.rel3);
		button4 = (RelativeLayout) view.findViewById(R.id.rel4);
		button5 = (RelativeLayout) view.findViewById(R.id.rel5);
		button6 = (RelativeLayout) view.findViewById(R.id.rel6);
		button7 = (RelativeLayout) view.findViewById(R.id.rel7);
		button8 = (RelativeLayout) view.findViewById(R.id.rel8);
		button9 = (RelativeLayout) view.findViewById(R.id.rel9);
		buttonDelete = (RelativeLayout) view.findViewById(R.id.relDelete);
		buttonDot = (RelativeLayout) view.findViewById(R.id.relDot);
	}

	/**
	 * Every listener keeps the same order: vibration feedback first, then forwardPress with that
	 * key's PinButton value.
	 */
	private void setupListeners(Context context) {
		button0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_0);
			}
		});

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_1);
			}
		});

		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_2);
			}
		});

		button3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_3);
			}
		});

		button4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_4);
			}
		});

		button5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_5);
			}
		});

		button6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_6);
			}
		});

		button7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_7);
			}
		});

		button8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_8);

			}
		});

		button9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_9);
			}
		});
		buttonDot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_DOT);
			}
		});
		buttonDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				vibrateOnKey(view);
				forwardPress(PinButton.PINBUTTON_DELETE);
			}
		});
	}

	/**
	 * Vibrates for 50 ms, and only when the stored "vibrate" preference equals "1" and the device
	 * reports a vibrator.
	 */
	public void vibrateOnKey(View v) {
		if (PrefsUtils.getPref(getContext(), "vibrate").equals("1")) {
			Vibrator vibe = (Vibrator) getContext().getSystemService(
					Context.VIBRATOR_SERVICE);
			// Devices without vibration hardware skip the call and give no feedback.
			if (vibe.hasVibrator())
				vibe.vibrate(50);
		}
	}

	/**
	 * PinView wires its PinInputView in here during its own initView.
	 */
	public void setPinEntryView(PinInputView pinInput) {
		this.pinInput = pinInput;
	}
}
