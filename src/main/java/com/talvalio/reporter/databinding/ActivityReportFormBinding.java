package com.talvalio.reporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talvalio.reporter.R;

/** View binding of res/layout/activity_report_form.xml, as the ViewBinding generator writes it. */
public final class ActivityReportFormBinding implements ViewBinding {
    private final ScrollView rootView;
    public final ImageButton btnBack;
    public final Button btnSubmit;
    public final Chip chipBanjir;
    public final Chip chipKebakaran;
    public final Chip chipLongsor;
    public final TextInputEditText description;
    public final MaterialAutoCompleteTextView etPhoneNumber;
    public final ImageView ivPhotoPreview;
    public final Button photoButton;
    public final TextInputLayout tilPhoneNumber;
    public final TextView tvCoordinates;
    public final TextView tvLocationInfo;

    private ActivityReportFormBinding(ScrollView rootView, ImageButton btnBack, Button btnSubmit, Chip chipBanjir,
            Chip chipKebakaran, Chip chipLongsor, TextInputEditText description, MaterialAutoCompleteTextView etPhoneNumber,
            ImageView ivPhotoPreview, Button photoButton, TextInputLayout tilPhoneNumber, TextView tvCoordinates,
            TextView tvLocationInfo) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnSubmit = btnSubmit;
        this.chipBanjir = chipBanjir;
        this.chipKebakaran = chipKebakaran;
        this.chipLongsor = chipLongsor;
        this.description = description;
        this.etPhoneNumber = etPhoneNumber;
        this.ivPhotoPreview = ivPhotoPreview;
        this.photoButton = photoButton;
        this.tilPhoneNumber = tilPhoneNumber;
        this.tvCoordinates = tvCoordinates;
        this.tvLocationInfo = tvLocationInfo;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityReportFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityReportFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_report_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityReportFormBinding bind(View rootView) {
        int id = R.id.btn_back;
        missingId: {
            ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) break missingId;
            id = R.id.btn_submit;
            Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) break missingId;
            id = R.id.chip_banjir;
            Chip chipBanjir = ViewBindings.findChildViewById(rootView, id);
            if (chipBanjir == null) break missingId;
            id = R.id.chip_kebakaran;
            Chip chipKebakaran = ViewBindings.findChildViewById(rootView, id);
            if (chipKebakaran == null) break missingId;
            id = R.id.chip_longsor;
            Chip chipLongsor = ViewBindings.findChildViewById(rootView, id);
            if (chipLongsor == null) break missingId;
            id = R.id.description;
            TextInputEditText description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) break missingId;
            id = R.id.et_phone_number;
            MaterialAutoCompleteTextView etPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (etPhoneNumber == null) break missingId;
            id = R.id.iv_photo_preview;
            ImageView ivPhotoPreview = ViewBindings.findChildViewById(rootView, id);
            if (ivPhotoPreview == null) break missingId;
            id = R.id.photo_button;
            Button photoButton = ViewBindings.findChildViewById(rootView, id);
            if (photoButton == null) break missingId;
            id = R.id.til_phone_number;
            TextInputLayout tilPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (tilPhoneNumber == null) break missingId;
            id = R.id.tv_coordinates;
            TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
            if (tvCoordinates == null) break missingId;
            id = R.id.tv_location_info;
            TextView tvLocationInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvLocationInfo == null) break missingId;
            return new ActivityReportFormBinding((ScrollView) rootView, btnBack, btnSubmit, chipBanjir, chipKebakaran,
                    chipLongsor, description, etPhoneNumber, ivPhotoPreview, photoButton, tilPhoneNumber, tvCoordinates,
                    tvLocationInfo);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
