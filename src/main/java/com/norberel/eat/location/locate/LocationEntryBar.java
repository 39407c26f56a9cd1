/*
 * Wires a two-button location bar inside a given root view: one button starts the address
 * selection through StartModules, the other opens the device's settings screen. show and hide
 * switch the root view between VISIBLE and GONE.
 */
package com.norberel.eat.location.locate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;

public final class LocationEntryBar {

    Activity activity;
    private View rootView;

    private TextView autoLocateView;
    private TextView selectView;

    public LocationEntryBar(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;

        autoLocateView = rootView.findViewById(R.id.loc_auto);
        selectView = rootView.findViewById(R.id.loc_select);

        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartModules.startSelectNoIdNolatlng(LocationEntryBar.this.activity, StartModules.REQUESTCODE_NORESULT);
            }
        });

        autoLocateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到系统设置页
                Intent intent = new Intent();
                intent.setAction("android.settings.SETTINGS");
                LocationEntryBar.this.activity.startActivity(intent);
            }
        });
    }

    public final void show() {
        // Only a GONE root is made visible; an INVISIBLE one is left as it is.
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        // Only a VISIBLE root is hidden, and it becomes GONE so it takes no layout space.
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

}
