/*
 * Shows a full-screen dialog where the user picks an app language from a list and confirms it with
 * a button. onAttach stores the host activity as the drawer callback. onCreateView builds the
 * views and an adapter over the shared LanguageCustomObject list, registers the LiveData observers
 * and then initializes the view model. Row taps go to selectedLanguage and the button goes to
 * changeLanguage. The view model answers through LiveData with list refreshes, toast messages, the
 * button's alpha and a close signal; the close signal moves the drawer to the plans grid and
 * recreates the activity.
 */
package com.android.americanassist.afiliado.dialogs.language.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.plansgrid.PlanGridFragment
import com.android.americanassist.afiliado.dialogs.language.model.LanguageCustom
import com.android.americanassist.afiliado.dialogs.language.viewmodel.LanguageViewModel
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper

/**
 * Full-screen dialog that lists the available languages and lets the user
 * switch the app language. Must be attached to a [DrawerActivity].
 */
class LanguageDialogFragment : DialogFragment() {
    private lateinit var mLanguageRecyclerViewAdapter: LanguageRecyclerViewAdapter
    private lateinit var mViewModel: LanguageViewModel
    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set before any observer can
     * use it. The cast throws ClassCastException if the host is not a DrawerActivity.
     */
    private lateinit var mDrawerCallback: ApiRestHelper.DrawerCallback
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mChangeLanguageButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has effect only before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_dialoglanguage, container, false)
        initializeComponents(root)
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mDrawerCallback = activity as DrawerActivity
    }

    private fun initializeComponents(root: View) {
        setActionBarCustom(root)
        // This view model is scoped to this fragment, so it is kept across configuration changes
        // of the fragment.
        mViewModel = ViewModelProvider(this).get(LanguageViewModel::class.java)
        // The adapter gets the shared list itself, not a copy. Entries loaded into it later appear
        // once notifyDataSetChanged runs.
        mLanguageRecyclerViewAdapter = LanguageRecyclerViewAdapter(
                LanguageCustom.LanguageCustomObject.mutableList,
                object : OnListInteractionListener {
                    override fun onListFragmentInteraction(item: LanguageCustom) {
                        mViewModel.selectedLanguage(item)
                    }
                })
        mRecyclerView = root.findViewById(R.id.list)
        mChangeLanguageButton = root.findViewById(R.id.buttonChangeLanguage)
        mChangeLanguageButton.setOnClickListener { mViewModel.changeLanguage(activity!!) }
        mRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mLanguageRecyclerViewAdapter
        }
        // Observers are attached before initialize, so whatever initialize publishes reaches the
        // view.
        observers()
        mViewModel.initialize(activity!!, context!!)
    }

    private fun observers() {
        // Every observer uses the activity as its lifecycle owner, so each one stays registered
        // for as long as the activity lives, not just while this dialog's view exists.
        mViewModel.list.observe(activity!!, {
            // An empty list causes no redraw, so any rows already shown stay on screen.
            if (it.isNotEmpty())
                mLanguageRecyclerViewAdapter.notifyDataSetChanged()
        })
        mViewModel.message.observe(activity!!, {
            Toast.makeText(activity!!, it, Toast.LENGTH_SHORT).show()
        })
        mViewModel.buttonAvailability.observe(activity!!, {
            // The button's state is shown only through its alpha; its click listener stays set.
            mChangeLanguageButton.alpha = it
        })
        mViewModel.viewClose.observe(activity!!, {
            // First the dialog is closed, then the drawer switches to the plans grid with its
            // title, and finally the activity is recreated so its views are rebuilt.
            dismiss()
            mDrawerCallback.changeFragment(
                    PlanGridFragment(), DrawerActivity.VIEW_PLANS, "", getString(R.string.planes), 0)
            activity!!.recreate()
        })
    }

    private fun setActionBarCustom(root: View) {
        // These flags are set on the host activity's window, not on this dialog's window, and they
        // stay set after the dialog closes.
        activity!!.window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The call icon, connection text and status bar frame of the shared toolbar layout are
        // hidden here.
        root.findViewById<ImageView>(R.id.imageViewCall).visibility = View.GONE
        root.findViewById<TextView>(R.id.textViewStateConnectWireless).visibility = View.GONE
        root.findViewById<TextView>(R.id.textViewTitleView).text = getString(R.string.cambio_idioma)
        root.findViewById<FrameLayout>(R.id.statusBar).visibility = View.GONE
        root.findViewById<ImageView>(R.id.imageViewIcon).setOnClickListener {
            // The back icon removes this fragment with a transaction instead of calling dismiss.
            activity!!.supportFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    /**
     * Notified when a language is picked in the list.
     */
    interface OnListInteractionListener {
        fun onListFragmentInteraction(item: LanguageCustom)
    }
}
