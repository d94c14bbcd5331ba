/*
 * Third intro page: it shows its layout, and its button handler opens intro3 without finishing, so
 * back returns here.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class intro2 extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro2);
    }
    public void NextIntro (View view){
        Intent intent = new Intent(this, intro3.class);
        startActivity(intent);
    }
}
