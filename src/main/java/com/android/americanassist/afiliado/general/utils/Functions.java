/*
 * Shared helpers for capitalizing text, asking for storage and camera permissions, drawing a route
 * from directions JSON onto a map polyline, and checking connectivity. checkPermission calls
 * hasPermissions, then shouldRationalePermissions, then displayPermissionWarning, all over the
 * shared PERMISSIONS array. getPolylineRoute passes the encoded points string through decodePoly.
 */
package com.android.americanassist.afiliado.general.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.americanassist.afiliado.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
	public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

	/**
	 * Lowercases the whole value, then uppercases only the first character, so "hELLO wORLD"
	 * becomes "Hello world". A null or empty value yields an empty string.
	 */
	public static String toUpperLower(String value) {

		if (value == null || value.isEmpty())
			return "";

		value = value.toLowerCase();
		String firstLetter = value.substring(0, 1);
		String letters = value.substring(1);
		firstLetter = firstLetter.toUpperCase();
		return firstLetter + letters;
	}

	/**
	 * Returns true when the activity is null, or when any of the three permissions is missing, in
	 * which case a rationale dialog or the system request is started. Returns false only when all
	 * three are already granted.
	 */
	@SuppressLint("CheckResult")
	public static boolean checkPermission(final Activity pContext) {
		/*Compruebo que tenga permisos*/
		if (checkContext(pContext)) return true;
		if (!hasPermissions(pContext)) {
			/*Si no tiene permisos requiere*/
			/*compruebo si se debe explicar al usuario por que se piden los permisos*/
			if (shouldRationalePermissions(pContext)) {
				displayPermissionWarning(pContext);
			} else {
				ActivityCompat.requestPermissions(pContext, PERMISSIONS, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			}
			return true;
		}

		return false;
	}

	/**
	 * Stops at the first permission for which the system advises showing a rationale, and returns
	 * false if none does.
	 */
	private static boolean shouldRationalePermissions(Activity context){
		boolean shouldShow = false;
		final String[] pPermissions = PERMISSIONS;
		for (String permission : pPermissions) {
			shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
			if(shouldShow) break;
		}

		return shouldShow;
	}

	private static void displayPermissionWarning(final Activity context) {
		if (context == null) return;

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle(R.string.permisos_necesarios_titulo);
		alertDialogBuilder.setMessage(R.string.permiso_necesario_contenido);
		// Accepting the dialog sends the same request code as the direct path in checkPermission,
		// so results from both paths carry the same code. Below API 23 the button does nothing.
		alertDialogBuilder.setPositiveButton(android.R.string.yes,
		                                     (arg0, arg1) -> {
			                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				                                     ActivityCompat.requestPermissions(context, PERMISSIONS, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			                                     }
		                                     });
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	//Compruebo que tambien tenga permisos
	private static boolean hasPermissions(Context pContext) {
		boolean readExternalStorage = ContextCompat.checkSelfPermission(pContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean writeExternalStorage = ContextCompat.checkSelfPermission(pContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean camera = ContextCompat.checkSelfPermission(pContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

		// All three must be granted; a single denial makes checkPermission ask again for the whole
		// set.
		return readExternalStorage && writeExternalStorage && camera;
	}

	private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA};

	/**
	 * Agrega a la polilinea los puntos de la primera ruta del JSON de rutas
	 *
	 * @param routes JSON con el listado de rutas
	 * @param lineOptions polilinea a la que se agregan los puntos
	 * @return la polilinea con la ruta, o null si no hay ruta valida
	 */
	public static PolylineOptions getPolylineRoute(String routes, PolylineOptions lineOptions) {
		try {
			// A null or empty string returns null. An empty array or a missing overview_polyline
			// or points key also returns null, through the caught JSONException.
			if (routes != null && !routes.equals("")) {
				JSONObject jRoute = new JSONArray(routes).getJSONObject(0);
				/*Obtengo la ruta que viene en formato json*/
				String encodedString = jRoute.getJSONObject("overview_polyline").getString("points");
				List<LatLng> path = decodePoly(encodedString);
				for (int z = 0; z < path.size(); z++) {
					LatLng point = path.get(z);
					// Points are appended to the caller's own PolylineOptions, which is also the
					// object returned.
					lineOptions.add(point);
				}
				/*Agrego las caracteristicas de la polilinea*/
				lineOptions.endCap(new RoundCap());
				lineOptions.startCap(new RoundCap());
				return lineOptions;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the Google encoded polyline format. Each coordinate is a delta from the previous
	 * one, stored as 5-bit chunks offset by 63, and a chunk of 0x20 or more means another chunk
	 * follows.
	 */
	private static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit marks a negative delta: result 2 gives 1, and result 3 gives ~1 = -2. So
			// a single '@' (64, chunk 1) decodes to -1.
			int dlat = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			lat += dlat;
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			lng += dlng;
			// Running totals are in units of 1e-5 degrees, so a latitude total of 3850000 becomes
			// 38.5.
			LatLng p = new LatLng((lat / 1E5),
			                      (lng / 1E5));
			poly.add(p);
		}
		return poly;
	}

	public static boolean isDisconnected(final Context pContext) {
		final ConnectivityManager connMgr = (ConnectivityManager)
		pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = (connMgr != null) ? connMgr.getActiveNetworkInfo() : null;
		// Reports disconnected when there is no connectivity service, no active network, or the
		// active network is neither connected nor connecting.
		return !(networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	private static boolean checkContext(Activity pContext){
		return pContext == null;
	}
}
