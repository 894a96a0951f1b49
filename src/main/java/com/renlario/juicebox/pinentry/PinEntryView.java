/*
 * Four-digit numeric PIN field. One input field (fakeInput) holds the real text and takes every
 * tap and all keyboard input. A text watcher copies each character into four separate digit boxes.
 * Once the text reaches four characters, the PIN listener is called. Focus changes on that field
 * are passed on as focus changes of this whole view, and the text is saved and restored with the
 * view state.
 */
package com.renlario.juicebox.pinentry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlario.juicebox.R;

public class PinEntryView extends LinearLayout {

    private EditText firstInput;
    private EditText secondInput;
    private EditText thirdInput;
    private EditText fourthInput;
    /**
     * Position in this array matches the character index in fakeInput, so digit i is shown in
     * pinInputs[i].
     */
    private EditText[] pinInputs;
    /**
     * Fixed at 4 in setupViews. afterTextChanged indexes pinInputs up to this value, so it must
     * not exceed the array length.
     */
    private int pinLength;
    private int inputType;

    private EditText fakeInput;
    public interface PinEnteredListener {
        void onPinEntered(String pin);
    }

    private PinEnteredListener pinEnteredListener;

    private OnFocusChangeListener focusListener;

    /**
     * A touch-down anywhere in the view focuses the text field, opens the soft keyboard and
     * consumes the event, so the tap does not reach the digit boxes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fakeInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fakeInput, 0);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The listener is stored here rather than registered on the layout itself. It fires when
     * fakeInput gains or loses focus, with this view as the source.
     */
    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return focusListener;
    }

    /**
     * Returns the live Editable of fakeInput, so edits made through it still pass through the
     * watcher that updates the digit boxes.
     */
    public Editable getText() {
        return fakeInput.getText();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState. Restoring through setText
        // runs the watcher, which refills the boxes and, if four digits were saved, calls the PIN
        // listener again.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        fakeInput.setText(savedState.text);
        fakeInput.setSelection(savedState.text.length());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.text = fakeInput.getText().toString();
        return savedState;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    public void setOnPinEnteredListener(PinEnteredListener listener) {
        this.pinEnteredListener = listener;
    }

    /**
     * Trims the text to pinLength first. For example, 123456 becomes 1234, which fills all four
     * boxes and calls the listener.
     */
    public void setText(CharSequence text) {
        if (text.length() > pinLength) {
            text = text.subSequence(0, pinLength);
        }
        fakeInput.setText(text);
    }

    /**
     * Writing and reading must keep the same order, superclass state first and then text, or
     * restored values would be misread.
     */
    static class SavedState extends BaseSavedState {
        String text;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.text = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(text);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
            {
                return new SavedState[size];
            }
        };
    }

    /**
     * Inflates the children directly into this layout; setupViews has to follow because it looks
     * them up by id.
     */
    private void inflateLayout() {
        LayoutInflater layoutInflater
                = (LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.pin_field_layout, this, true);
        setupViews();

    }

    private void setupViews() {
        pinLength = 4;
        inputType = InputType.TYPE_CLASS_NUMBER;

        firstInput = (EditText) findViewById(R.id.pin_input_1);
        secondInput = (EditText) findViewById(R.id.pin_input_2);
        thirdInput = (EditText) findViewById(R.id.pin_input_3);
        fourthInput = (EditText) findViewById(R.id.pin_input_4);
        pinInputs = new EditText[] {firstInput, secondInput, thirdInput, fourthInput};
        fakeInput = (EditText) findViewById(R.id.fake_input);
        // The length filter stops typed input at four characters.
        fakeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pinLength)});
        fakeInput.setInputType(inputType);
        // Stops the keyboard from opening its full-screen extract editor, which would cover the
        // digit boxes.
        fakeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        fakeInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                // Keeps the cursor at the end so typing appends and backspace removes the last
                // digit.
                int position = fakeInput.getText().length();
                fakeInput.setSelection(position);
                if (focusListener != null) {
                    focusListener.onFocusChange(PinEntryView.this, focused);
                }
            }

        });
        fakeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, the text 12 puts 1 and 2 in the first two boxes and empties the
                // other two. Only an exact length of 4 calls the listener, whether the change came
                // from typing, setText or a restore.
                int textLength = editable.length();
                for (int i = 0; i < pinLength; i++) {
                    if (editable.length() > i) {
                        String digit = String.valueOf(editable.charAt(i));
                        pinInputs[i].setText(digit);
                    } else {
                        pinInputs[i].setText("");
                    }
                }
                if (textLength == pinLength && pinEnteredListener != null) {
                    pinEnteredListener.onPinEntered(editable.toString());
                }
            }
        });
    }

    /**
     * Every constructor inflates and wires the children, so the view works whether it is built in
     * code or from XML.
     */
    public PinEntryView(Context context) {
        super(context);
        inflateLayout();
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        inflateLayout();
    }
}
