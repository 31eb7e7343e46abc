package com.oblato.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.diggreader.R;

public class MainActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        setContentView(R.layout.modal_progress_bar);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(true);

        // The init task is started, and DrawerActivity opens at once without waiting for it.
        // NO_ANIMATION together with the zero transition makes the switch instant.
        new MainInitTask(this).executeCompat(new Void[0]);
        Intent intent = new Intent(this, DrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
