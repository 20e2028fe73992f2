/*
 * Hosts VehiclesFragment in registration mode and records in the "PamData" preferences that the
 * add-vehicle step is finished when the user leaves it. onCreate passes the launching intent's
 * country and id_afiliado extras to the fragment. The finalize menu item and the back press both
 * set FINALIZE_PROCESS_ADD_VEHICLE before closing, and an active user leaving through finalize is
 * sent on to DrawerActivity by skipVehicle.
 */
package com.android.americanassist.afiliado.vehicle

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.utils.ConfigUtils

class VehiclesActivity : AppCompatActivity() {
    var pref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicles)
        ConfigUtils.personalizedActionBar(this, getSharedPreferences("PamData", Context.MODE_PRIVATE))
        title = getString(R.string.vehiculos)
        val vehiclesFragment = VehiclesFragment()

        val bundle = Bundle()
        // The registration flag tells the fragment it runs inside this flow; an extra missing from
        // the intent is stored as null.
        bundle.putBoolean(REGISTRATION_VEHICLES, true)
        bundle.putString("country", intent.getStringExtra("country"))
        bundle.putString("id_afiliado", intent.getStringExtra("id_afiliado"))

        vehiclesFragment.arguments = bundle
        pref = getSharedPreferences("PamData", Context.MODE_PRIVATE)


        supportFragmentManager
            .beginTransaction()
            .add(com.addiuva.afiliado.R.id.content, vehiclesFragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.vehicles_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // pref is assigned in onCreate, which runs before the options menu can deliver a
        // selection.
        val editor = pref!!.edit()
        when (item.itemId) {

            android.R.id.home -> finish()
            R.id.finalize -> {

                // Both branches mark the add-vehicle process as finalized before closing. Only an
                // active user ("Si") is then sent on to DrawerActivity, skipping this step there.
                if (pref!!.getString("user_active", "") == "Si") {
                    editor.putBoolean(FINALIZE_PROCESS_ADD_VEHICLE, true)
                    editor.apply()
                    skipVehicle()
                }else{
                    editor.putBoolean(FINALIZE_PROCESS_ADD_VEHICLE, true)
                    editor.apply()
                    finish()
                }


            }

        }
        // Returning the superclass result lets it handle home and finalize too, after finish has
        // already been requested.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        val sharedPref = getSharedPreferences("PamData", Context.MODE_PRIVATE)
        val editor = sharedPref.edit();
        editor.putBoolean(FINALIZE_PROCESS_ADD_VEHICLE, true)
        editor.apply()
        finish()
        super.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context with the language from ConfigUtils before the activity loads
        // resources, so strings such as the title set in onCreate use that language.
        super.attachBaseContext(
            ConfigUtils.setLocale(
                this, ConfigUtils.getLanguage(newBase),
                false, newBase
            )
        )
    }

    private fun skipVehicle() {
        finish()
        // Sets the add-vehicle display value to 0 and the skip-vehicle value to 1 through
        // ConfigUtils before DrawerActivity is opened.
        ConfigUtils.setDisplayAddVehicle(applicationContext, 0)
        ConfigUtils.setDisplaySkipVehicle(applicationContext, 1)
        val intent = Intent(applicationContext, DrawerActivity::class.java)
        startActivity(intent)
    }

    companion object{
        const val FINALIZE_PROCESS_ADD_VEHICLE = "finalize_process_add_vehicle"
        const val REGISTRATION_VEHICLES = "registration_vehicles"
    }
}
