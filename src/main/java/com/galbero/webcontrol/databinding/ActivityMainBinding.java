package com.galbero.webcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galbero.webcontrol.R;

/**
 * The view binding of layout/activity_main.xml, as Android's view binding compiler writes it.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final View rootView;
    public final TextView info;
    public final Button landscape;
    public final Button portrait;
    public final Button unspecified;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        info = rootView.findViewById(R.id.info);
        landscape = rootView.findViewById(R.id.landscape);
        portrait = rootView.findViewById(R.id.portrait);
        unspecified = rootView.findViewById(R.id.unspecified);
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }
}
