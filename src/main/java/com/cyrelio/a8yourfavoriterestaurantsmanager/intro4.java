/*
 * Last intro page: its two button handlers open either ActivityPreRegistro or LoginActivity.
 * Neither finishes this page, so back from either screen returns here.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class intro4 extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro4);
    }

    public void NextPreRegistro (View view){
        Intent intent = new Intent(this,ActivityPreRegistro.class);
        startActivity(intent);
    }
    public void NextLogin (View view){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

}
