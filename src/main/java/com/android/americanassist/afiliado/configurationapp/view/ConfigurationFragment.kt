/*
 * Hosts a screen where the user types an app code and sends it to a ConfigurationViewModel for
 * validation, or asks that view model to restore views. The fragment holds no logic of its own: it
 * passes the code to the view model, starts any Intent the view model emits and shows each message
 * it emits as a toast. Setup must happen in order: onCreateView creates the preferences and
 * repository, and onActivityCreated then injects them into the view model before registering
 * observers and click listeners.
 */
package com.android.americanassist.afiliado.configurationapp.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.configurationapp.ApplicationConfigurationRepository
import com.android.americanassist.afiliado.configurationapp.viewmodel.ConfigurationViewModel
import com.google.android.material.textfield.TextInputEditText

class ConfigurationFragment : Fragment() {
    var mButtonSendCode: Button? = null
    var mButtonRestoreView: Button? = null
    var mIconBack: ImageView? = null
    var mIconCall: ImageView? = null
    var mTextInputCode: TextInputEditText? = null
    var mTextTitleAppBar: TextView? = null
    var mTextViewInformacionCustomApp: TextView? = null
    private lateinit var viewModel: ConfigurationViewModel
    var pref //"PamData" shared preferences
            : SharedPreferences? = null
    val progress = arrayOfNulls<ProgressDialog>(1)
    private var mAppConfigurationRepository: ApplicationConfigurationRepository? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.configuration_fragment, container, false)
        // This must run in onCreateView, because onActivityCreated later dereferences pref and
        // mAppConfigurationRepository with !!, which throws if they are still null.
        initializeWidgets(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A provider scoped to this fragment returns the same view model across configuration
        // changes, so the setters below inject the context, repository and preferences again each
        // time.
        viewModel = ViewModelProvider(this).get(ConfigurationViewModel::class.java)
        viewModel.setContext(context!!)
        viewModel.setAppConfigurationRepository(mAppConfigurationRepository!!)
        viewModel.setPreferences(pref!!)
        observables()
        validateCode()
        restoreViews()
    }

    fun initializeWidgets(view: View) {
        mTextInputCode =
                view.findViewById(R.id.textInputtextInputLayoutAppCode)
        mButtonSendCode =
                view.findViewById(R.id.buttonSendAppCode)
        mButtonRestoreView =
                view.findViewById(R.id.buttonRestoreAppCode)
        pref = context!!.getSharedPreferences("PamData", Activity.MODE_PRIVATE)
        mAppConfigurationRepository = ApplicationConfigurationRepository(context!!)
    }

    fun observables() {
//Now Fragment.getViewLifecycleOwner returns a LifeCycleOwner that represents Fragment’s View lifecycle. It is created in onCreateView and destroyed when onDestroyView. With this, you won’t have to manage the detach process, the LiveData will take care of this for you.
//add viewLifecycleOwner as Observer’s life cycle according to needs.
        viewModel.startIntentActivity.observe(viewLifecycleOwner) { intent -> startActivity(intent) }
        viewModel.message.observe(viewLifecycleOwner) { text -> Toast.makeText(activity, text, Toast.LENGTH_LONG).show() }
    }

    fun validateCode() {
        mButtonSendCode!!.setOnClickListener { view ->
            viewModel.setCodeCustom(mTextInputCode?.getText().toString())
            // Storing the code before triggering validation means each click sends the text
            // present at click time.
            viewModel.sentValidateCode()
        }
    }

    fun restoreViews(){
        // The click only calls the view model, and this fragment changes no views itself.
        mButtonRestoreView!!.setOnClickListener { view ->
            viewModel.setRestoreViews()
        }
    }

    companion object {
        /**
         * The new fragment gets no arguments bundle.
         */
        fun newInstance(): ConfigurationFragment {
            return ConfigurationFragment()
        }
    }
}
