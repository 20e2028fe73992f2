/*
 * Shows the custom app configuration stored in the PamData shared preferences: the code, the
 * primary and accent colors as text and swatches, and a logo fetched from the custom app server.
 * onCreateView inflates the layout, and initializeWidgets opens the preferences. onActivityCreated
 * then hands those preferences and the context to the ViewModel, publishes them through
 * displayDataCustom, and registers the observers and the restore button. Pressing restore
 * delegates to the ViewModel, and each Intent it posts to restartIntentActivity is started as a
 * new activity.
 */
package com.android.americanassist.afiliado.configurationapp.view

import com.android.americanassist.afiliado.general.utils.ConfigUtils
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.configurationapp.viewmodel.ConfigurationDescriptionViewModel
import com.squareup.picasso.Picasso

class ConfigurationDescriptionFragment : Fragment() {

    private lateinit var viewModel: ConfigurationDescriptionViewModel

    private var mImageViewMain: ImageView? = null

    private var mTextViewCodeCustom: TextView? = null

    private var mTextViewColorPrimary: TextView? = null

    private var mTextViewColorAccent : TextView? = null

    private var mtextViewInformationCustomAppDescription: TextView? = null

    private var mButtonConfirmRestore: Button? = null

    var pref: SharedPreferences? = null

    var mTextTitleAppBar: TextView? = null

    var mIconCall :ImageView? = null

    var mIconBack:ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_configuration_description, container, false)
        initializeWidgets(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(ConfigurationDescriptionViewModel::class.java)
        // pref must already be set by initializeWidgets during onCreateView, which runs before
        // onActivityCreated; otherwise the !! throws.
        viewModel.setPreferences(pref!!)
        viewModel.setContext(context!!)
        // Posting the preferences to displayDataCustom is what fills the screen once observables
        // attaches the observer, because LiveData delivers its current value to a newly active
        // observer.
        viewModel.displayDataCustom.value = pref
        observables()
        confirmRestore()
    }

    /**
     * Method to initialize widgets
     */
    fun initializeWidgets(view: View) {
        mTextViewCodeCustom = view.findViewById(com.addiuva.afiliado.R.id.textCodeConfiguration)
        mTextViewColorPrimary = view.findViewById(com.addiuva.afiliado.R.id.textColorHexPrimary)
        mTextViewColorAccent = view.findViewById(com.addiuva.afiliado.R.id.textColorHexSecondary)
        mImageViewMain = view.findViewById(R.id.imageViewConfiguration)
        mButtonConfirmRestore = view.findViewById(com.addiuva.afiliado.R.id.buttonConfirmRestore)
        // This preferences file is later passed to the ViewModel through setPreferences;
        // MODE_PRIVATE keeps it to this app.
        pref = context!!.getSharedPreferences("PamData", Context.MODE_PRIVATE)
    }

    /**
     * Method to managed observables value from viewModel
     */
    fun observables(){
        viewModel.displayDataCustom.observe(viewLifecycleOwner, Observer { it ->
            requireView().findViewById<TextView>(R.id.textCodeConfiguration).text = it.getString("code_custom","")
            requireView().findViewById<TextView>(R.id.textColorHexPrimary).text = it.getString("primary_color", "")
            requireView().findViewById<TextView>(R.id.textColorHexSecondary).text = it.getString("accent_color", "")
            // Color.parseColor needs a value such as #RRGGBB; an empty or malformed stored color
            // makes it throw IllegalArgumentException.
            requireView().findViewById<View>(R.id.viewPrimary).setBackgroundColor(Color.parseColor(it.getString("primary_color","")))
            requireView().findViewById<View>(R.id.viewSecondary).setBackgroundColor(Color.parseColor(it.getString("accent_color","")))

            // The logo URL is the custom_app base URL with the stored logo_main path appended.
            Picasso.get()
                .load(ConfigUtils.getUrlSetting("custom_app", "https://custom-app-api.example/") + it.getString("logo_main", ""))
                .into(mImageViewMain)

        })

        // Each Intent the ViewModel emits is launched directly.
        viewModel.restartIntentActivity.observe(viewLifecycleOwner , Observer {it ->
            startActivity(it)
        })
    }

    /**
     * Method to set event on restore configuration app
     */
    fun confirmRestore(){
        // The click only delegates to the ViewModel; the resulting restart arrives through
        // restartIntentActivity.
        requireView().findViewById<Button>(R.id.buttonConfirmRestore).setOnClickListener {
            viewModel.confirmRestore()
        }
    }

    companion object {
        fun newInstance() = ConfigurationDescriptionFragment()
    }
}
