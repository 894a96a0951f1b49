package com.renlario.juicebox.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlario.juicebox.R;
import com.renlario.juicebox.model.RegistrationForm;

/**
 * One row for a server-defined field: a title, an input and an info icon.
 */
public class SignUpFieldView extends LinearLayout {

    private TextView headerView;
    private EditText fieldInput;
    private ImageView infoView;

    public SignUpFieldView(Context context, RegistrationForm.FormField field) {
        super(context);
        // Must run before the text is set, because the views are null until inflated.
        inflateViews(context);
        headerView.setText(field.getTitle());
        // The placeholder goes in as a hint, not real text. It therefore does not pass requireNotBlank
        // and is never saved as the answer if the user leaves the input empty.
        if (field.getPlaceholder() != null)
            fieldInput.setHint(field.getPlaceholder());
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children directly to this LinearLayout.
        inflater.inflate(R.layout.rewards_signup_step2_field_item, this);
        fieldInput = (EditText) findViewById(R.id.field_input);
        headerView = (TextView) findViewById(R.id.field_header);
        infoView = (ImageView) findViewById(R.id.info_image);
    }

    public EditText getFieldInput() {
        return fieldInput;
    }

    public ImageView getInfoView() {
        return infoView;
    }
}
