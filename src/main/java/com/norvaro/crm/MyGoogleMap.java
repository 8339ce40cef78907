/*
 * Lets the user pick a point on a map and hands its coordinates back to the calling activity. The
 * map loads asynchronously. When it is ready, a draggable marker is placed at coordinates read
 * through LocationData, and each map tap replaces that marker. After each drag or tap, the address
 * text is refreshed from the marker's position. The back image and the done layout both call
 * pickedLocation, which reads the shared marker field to build the result before closing.
 */
package com.norvaro.crm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyGoogleMap extends AppCompatActivity implements OnMapReadyCallback{
	GoogleMap googleMap;
	TextView txtLocation;
	LinearLayout layDone;
	public static int requestCode=754;
	Marker marker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_google_map);
		ImageView imgLeft=(ImageView)findViewById(R.id.imgLeft);
		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickedLocation();
			}
		});
		txtTitle.setText("Pick Location");
		txtLocation=(TextView)findViewById(R.id.txtLocation);
		layDone=(LinearLayout)findViewById(R.id.layDone);
		
		// getMapAsync calls onMapReady later, so marker stays null until then; pressing done
		// before that closes with no result set.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	    mapFragment.getMapAsync(this);
		txtLocation.setText("Drag Marker To Pick Location");
		
		layDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pickedLocation();
			}
		});
	}
	
	/**
	 * Without a marker, setResult is skipped and the caller receives Android's default
	 * RESULT_CANCELED with no extras.
	 */
	public void pickedLocation(){
		if(marker!=null){
			Intent intent=new Intent();
			intent.putExtra("LAT", marker.getPosition().latitude);
			intent.putExtra("LONG", marker.getPosition().longitude);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.googleMap=googleMap;
		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker draggedMarker) {
				Log.d("System out", "onMarkerDragStart..."+draggedMarker.getPosition().latitude+"..."+draggedMarker.getPosition().longitude);
			}
			
			@Override
			public void onMarkerDragEnd(Marker draggedMarker) {
				Log.d("System out", "onMarkerDragEnd..."+draggedMarker.getPosition().latitude+"..."+draggedMarker.getPosition().longitude);
				// Only re-centres on the dropped position, keeping the current zoom, unlike the
				// tap and initial placements.
				googleMap.animateCamera(CameraUpdateFactory.newLatLng(draggedMarker.getPosition()));
				setAddress();
			}
			
			@Override
			public void onMarkerDrag(Marker draggedMarker) {
				Log.i("System out", "onMarkerDrag...");
			}
		});
		
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Removing the old marker keeps exactly one marker, so pickedLocation and
				// setAddress read the most recent pick.
				if(marker!=null){
					marker.remove();
				}
				marker = googleMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title("Drag Me")
						.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
						.draggable(true));
				// Zoom 12 is used both here and for the initial placement.
				CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12.0f);
				googleMap.animateCamera(mUpdate);
				setAddress();
			}
		});
		
		// Initial position comes from values stored under the "Latitude" and "Longitude" keys.
		double Lat=LocationData.getD(getApplicationContext(), "Latitude");
		double Lng=LocationData.getD(getApplicationContext(), "Longitude");
		LatLng latLng=new LatLng(Lat, Lng);
		marker = googleMap.addMarker(new MarkerOptions()
		.position(latLng)
		.title("Drag Me")
		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE))
		.draggable(true));
		CameraUpdate mUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12.0f);
		googleMap.animateCamera(mUpdate);
		setAddress();
	}
	
	/**
	 * Dereferences marker, so it relies on being called only after a marker has been assigned, as
	 * in every caller here.
	 */
	public void setAddress(){
		String address=LocationData.getAddress(getApplicationContext(), marker.getPosition().latitude, marker.getPosition().longitude);
		txtLocation.setText(address);
	}
}
