/*
 * Hosts ConfigurationFragment in R.id.container and applies the saved language to the base context
 * before the activity is created.
 */
package com.android.americanassist.afiliado.configurationapp.view

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.utils.ConfigUtils

class ConfigurationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.configuration_activity)
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, ConfigurationFragment.newInstance())
                .commitNow()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ConfigUtils.setLocale( this , ConfigUtils.getLanguage(newBase), false , newBase))
    }
}
