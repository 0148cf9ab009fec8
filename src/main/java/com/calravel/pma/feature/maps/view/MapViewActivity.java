/*
 * Shows one place on a Google map. start packs the coordinates, name and address into the
 * launching Intent; onCreate sets the action bar title and requests the map asynchronously;
 * onMapReady reads the same extras to drop a titled marker and zoom the camera onto it. Location
 * permission is requested once the map is ready: granting it turns on the my-location layer, and a
 * refusal is only logged. onCreate also checks Google Play services, showing either a resolution
 * dialog or a toast when they are not usable.
 */
package com.calravel.pma.feature.maps.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calravel.App;
import com.calravel.R;
import com.calravel.app.BaseActivity;
import com.calravel.commons.android.app.Permissions;

public class MapViewActivity extends BaseActivity implements OnMapReadyCallback {

    private static final String TAG = "MapViewActivity";

    private static final String EXTRA_LATITUDE = "com.calravel.pra.extra.LATITUDE";
    private static final String EXTRA_LONGITUDE = "com.calravel.pra.extra.LONGITUDE";
    private static final String EXTRA_LOCATION_NAME = "com.calravel.pra.extra.LOCATION_NAME";
    private static final String EXTRA_LOCATION_ADDRESS = "com.calravel.pra.extra.LOCATION_ADDRESS";

    /**
     * Latitude and longitude travel as floats, so they keep only float precision, and onMapReady
     * reads them back with getFloatExtra.
     */
    public static void start(Context ctx, float latitude, float longitude, String name, String address) {
        Intent myIntent = new Intent(ctx, MapViewActivity.class);
        myIntent.putExtra(EXTRA_LATITUDE, latitude);
        myIntent.putExtra(EXTRA_LONGITUDE, longitude);
        myIntent.putExtra(EXTRA_LOCATION_NAME, name);
        myIntent.putExtra(EXTRA_LOCATION_ADDRESS, address);
        ctx.startActivity(myIntent);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_map);

        String name = getIntent().getStringExtra(EXTRA_LOCATION_NAME);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(name);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady on this activity, and the Play services check
        // below runs without waiting for it.
        mapFragment.getMapAsync(this);

        // Check Google Play services.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // A resolvable error gets the library's dialog (request code 0); any other result that is
        // not success is shown as a toast with its error text.
        if (googleAPI.isUserResolvableError(result)) {
            Dialog dialog = googleAPI.getErrorDialog(this, result, 0);
            dialog.show();
        } else if (result != ConnectionResult.SUCCESS) {
            App.toast(googleAPI.getErrorString(result));
        }
    }

    /**
     * Manipulates the map once available. This callback is triggered when the map is ready to be
     * used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {

            // The marker and camera setup below does not wait for the permission result; only the
            // my-location layer depends on it.
            Permissions.locations().on(this).subscribe(() -> onPermissionGranted(googleMap),
                    this::onPermissionError);

            UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(true);

            String mAddress = getIntent().getStringExtra(EXTRA_LOCATION_ADDRESS);
            String mName = getIntent().getStringExtra(EXTRA_LOCATION_NAME);

            // A missing extra falls back to 0, so without coordinates the marker sits at latitude
            // 0, longitude 0.
            float mLatitude = getIntent().getFloatExtra(EXTRA_LATITUDE, 0);
            float mLongitude = getIntent().getFloatExtra(EXTRA_LONGITUDE, 0);

            final LatLng newPlace = new LatLng(mLatitude, mLongitude);
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(newPlace)
                    .title(mName)
                    .snippet(mAddress));
            // Opening the info window right away shows the name and address without a tap.
            marker.showInfoWindow();

            // Move the camera to the starting position.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newPlace, 12.0f));
        } else {
            Toast.makeText(this, getString(R.string.map_view_activity_update_google_services),
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void onPermissionGranted(GoogleMap map) {
        map.setMyLocationEnabled(true);
    }

    private int onPermissionError(Throwable e) {
        // Returns the int from Log.i; the message is the permission hint string followed by the
        // error's message.
        return Log.i(TAG, getString(R.string.map_view_activity_ask_permission_for_google_map)
                + e.getMessage());
    }
}
