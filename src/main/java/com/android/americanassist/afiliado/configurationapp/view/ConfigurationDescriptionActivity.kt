/*
 * Hosts ConfigurationDescriptionFragment in R.id.container, with its base context wrapped by
 * ConfigUtils.setLocale using the language read from the incoming context.
 */
package com.android.americanassist.afiliado.configurationapp.view

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.utils.ConfigUtils

class ConfigurationDescriptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration_description)
        // Skipped when restoring from saved state, since the fragment manager already brings the
        // fragment back; commitNow adds it synchronously before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ConfigurationDescriptionFragment.newInstance())
                .commitNow()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ConfigUtils.setLocale( this , ConfigUtils.getLanguage(newBase), false , newBase))
    }


}
