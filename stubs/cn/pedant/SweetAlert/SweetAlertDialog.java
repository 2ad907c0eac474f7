// Stand-in for the SweetAlertDialog library: the served versions lack six members this app calls
// (setInputEditText, showInputEditText, setInputEditTextFilter, getEditTextContent,
// showComputerStrength, getComputerStrength). Written from this app's calls only.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

/**
 * A dialog with a title, a text, an optional text field, an optional choice of the computer
 * strength 1..4 and confirm and cancel buttons. Its views are built in code.
 */
public class SweetAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private TextView titleView;
    private TextView contentView;
    private EditText editText;
    private RadioGroup strengthGroup;
    private Button confirmButton;
    private Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        layout.addView(titleView);

        contentView = new TextView(context);
        contentView.setVisibility(View.GONE);
        layout.addView(contentView);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setVisibility(View.GONE);
        layout.addView(editText);

        strengthGroup = new RadioGroup(context);
        for (int i = 1; i <= 4; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            button.setText(String.valueOf(i));
            strengthGroup.addView(button);
        }
        strengthGroup.setVisibility(View.GONE);
        layout.addView(strengthGroup);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(cancelListener);
            }
        });
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(confirmListener);
            }
        });
        buttons.addView(confirmButton);
        layout.addView(buttons);

        setContentView(layout);
    }

    private void click(OnSweetClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        cancelButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the text field holding text.
     */
    public SweetAlertDialog setInputEditText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog showInputEditText(boolean show) {
        editText.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setInputEditTextFilter(InputFilter[] filters) {
        editText.setFilters(filters);
        return this;
    }

    public Editable getEditTextContent() {
        return editText.getText();
    }

    /**
     * Shows the strengths 1..4, starting on the stored one (COMPUTER_STRENGTH, default 2).
     */
    public SweetAlertDialog showComputerStrength(boolean show) {
        strengthGroup.check(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("COMPUTER_STRENGTH", 2));
        strengthGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public int getComputerStrength() {
        return strengthGroup.getCheckedRadioButtonId();
    }

    /**
     * Dismisses at once, while the library plays its dismiss animation before closing.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
