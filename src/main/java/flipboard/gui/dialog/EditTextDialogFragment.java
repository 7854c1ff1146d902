/*
 * Alert dialog fragment whose content is a single edit text, configured from public fields that
 * the caller sets before the dialog is created. onCreateDialog inflates the layout, hands it to
 * the parent as contentView, lets the parent build the dialog, then applies each field to the edit
 * text.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.gui.FLEditText;

import java.util.ArrayList;
import java.util.List;

public class EditTextDialogFragment extends FLAlertDialogFragment {
    public FLEditText editText = null;
    /**
     * For inputType, maxCharacters and maxLines, -1 means leave the edit text's own default.
     */
    public int inputType = -1;
    public int maxCharacters = -1;
    public boolean singleLine = false;
    public CharSequence text = null;
    public CharSequence hint = null;
    public List<METValidator> validators = new ArrayList<>();
    public int maxLines = -1;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        editText = (FLEditText) view.findViewById(R.id.edit_text);

        // Must be set before super.onCreateDialog, which reads contentView when it builds the
        // dialog.
        contentView = view;
        FLAlertDialog dialog = (FLAlertDialog) super.onCreateDialog(savedInstanceState);

        if (inputType != -1) {
            editText.setRawInputType(inputType);
        }
        if (maxCharacters != -1) {
            editText.setMaxCharacters(maxCharacters);
        }

        editText.setSingleLine(singleLine);

        if (hint != null) {
            editText.setHint(hint);
        }

        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the preset text, so typing continues it.
            editText.setSelection(text.length());
        }

        if (!validators.isEmpty()) {
            for (METValidator validator: validators) {
                editText.addValidator(validator);
            }
        }

        if (maxLines != -1) {
            editText.setMaxLines(maxLines);
        }

        return dialog;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed view's edit text; the field stays null until the
        // next onCreateDialog.
        editText = null;
    }
}
