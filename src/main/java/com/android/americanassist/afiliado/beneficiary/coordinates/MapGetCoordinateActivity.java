package com.android.americanassist.afiliado.beneficiary.coordinates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.beneficiary.model.BeneficiaryCoordinate;
import com.android.americanassist.afiliado.beneficiary.repository.BeneficiaryRepository;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.general.utils.UserUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map with a marker at the last position each beneficiary of the affiliate sent. The camera
 * goes to the first one. A tap on the map picks that point: it is returned (extras latitud,
 * longitud) to the screen that started this one for a result.
 */
public class MapGetCoordinateActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static final String LATITUDE = "latitud";
    public static final String LONGITUDE = "longitud";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_get_coordinate);
        setTitle(getString(R.string.beneficiarios_b));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapCoordinates);
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigUtils.setLocale(this, ConfigUtils.getLanguage(newBase), false, newBase));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The point tapped goes back to the screen that asked for one.
        googleMap.setOnMapClickListener(latLng -> {
            setResult(RESULT_OK, new Intent().putExtra(LATITUDE, latLng.latitude).putExtra(LONGITUDE, latLng.longitude));
            finish();
        });
        String affiliateId = getSharedPreferences("PamData", Context.MODE_PRIVATE).getString("idafiliado", "");
        new BeneficiaryRepository(this).getCoordinatesBeneficiaries(affiliateId, UserUtils.getTokenAuth(this), coordinates -> {
            if (coordinates == null || coordinates.isEmpty()) return;
            for (BeneficiaryCoordinate coordinate : coordinates) {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(coordinate.latitude, coordinate.longitude))
                        .title(coordinate.name));
            }
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(coordinates.get(0).latitude, coordinates.get(0).longitude), 14));
        });
    }
}
