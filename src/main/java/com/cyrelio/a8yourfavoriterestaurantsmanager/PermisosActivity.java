/*
 * Requests four runtime permissions one at a time: internet, fine location, camera and external
 * storage write. Each callback in onRequestPermissionsResult picks its step by request code, shows
 * a long toast if that permission was refused, and then requests the next one. concederpermisos
 * starts the chain and also opens ActivityPreRegistro, so the chain's toasts and dialogs run while
 * that screen is already shown.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class PermisosActivity extends AppCompatActivity {
    /**
     * Request codes 1 to 4 select the switch case in onRequestPermissionsResult, so they must stay
     * distinct.
     */
    private final int MY_PERMISSIONS_REQUEST_INTERNET = 1;
    private final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 3;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permisos);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The action bar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Asks for the first permission, then opens ActivityPreRegistro straight away without waiting
     * for any answer. Only one request can be pending, so each answer asks for the next permission.
     */
    public void concederpermisos (View view){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.INTERNET},
                MY_PERMISSIONS_REQUEST_INTERNET);

        Intent intent = new Intent(this, ActivityPreRegistro.class);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        // A request code not in 1 to 4 matches no case and is ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_INTERNET: {
                // An empty grantResults array, which Android returns when the request is
                // interrupted, counts as refused. Either way the chain moves on to location.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getApplicationContext(), getString(R.string.permisosact_intdenegado),
                            Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                break;
            }case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getApplicationContext(), getString(R.string.permisosact_geolocdenegado),
                            Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
                break;
            }case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getApplicationContext(), getString(R.string.permisosact_camdenegado),
                            Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                break;
            }case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // This is the last step: nothing further is requested, so the chain ends here
                // whatever the answer.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(getApplicationContext(), getString(R.string.permisosact_galdenegado),
                            Toast.LENGTH_LONG).show();
            }
        }
    }
}
