/*
 * Shows the view_edit layout as a dialog with no title bar. onStart runs after onCreateView, when
 * bodyLayout has already been found, and it makes the edit body visible each time the fragment
 * starts.
 */
package com.zc.molihealth.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

public class EditNameDialogFragment extends DialogFragment {
    private LinearLayout bodyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be dropped before the dialog's content is attached, so this
        // comes before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.view_edit, container);
        bodyLayout = view.findViewById(R.id.editTextBodyLl);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the body is visible again after the fragment returns to the
        // foreground.
        bodyLayout.setVisibility(View.VISIBLE);
    }
}
