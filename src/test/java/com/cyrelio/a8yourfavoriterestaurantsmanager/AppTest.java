package com.cyrelio.a8yourfavoriterestaurantsmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the screen tests: the app as installed, with its normal permission INTERNET granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void instalar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }
}
