package br.com.cylavo.promoter.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map that shows the tracked fixes as markers. Must be called on the main thread; a marker added
 * before the map is ready is placed once it is.
 */
public class MapaClienteFragment extends SupportMapFragment {

	/**
	 * With centralizar the camera moves to the new marker.
	 */
	public void adicionarPonto(final MarkerOptions marcador, final boolean centralizar) {
		getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap mapa) {
				mapa.addMarker(marcador);
				if (centralizar) {
					mapa.animateCamera(CameraUpdateFactory.newLatLng(marcador.getPosition()));
				}
			}
		});
	}
}
