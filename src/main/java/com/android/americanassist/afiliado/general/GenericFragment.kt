/*
 * Builds a drawer menu screen that shows the user's photo and capitalized name, hides menu entries
 * that ConfigUtils turns off, and turns taps into fragment switches on the host DrawerActivity.
 * onCreateView inflates the layout, binds the widgets, fills in user data and wires the click
 * handlers, in that order. The host activity is cast to ApiRestHelper.DrawerCallback in onAttach
 * and to DrawerActivity in the click handlers, so this fragment only works inside a
 * DrawerActivity. The notification-audio switch mirrors a boolean preference and asks the callback
 * to stop speech when it is turned off.
 */
package com.android.americanassist.afiliado.general

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.beneficiary.BeneficiaryFragment
import com.android.americanassist.afiliado.dialogs.language.view.LanguageDialogFragment
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.history.ServiceHistoryFragment
import com.android.americanassist.afiliado.payment.internal.ShoppingListFragment
import com.android.americanassist.afiliado.perfil.ProfileFragment
import com.android.americanassist.afiliado.vehicle.VehiclesFragment
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import org.apache.commons.lang3.text.WordUtils

class GenericFragment : Fragment() {

    private lateinit var mProfileConstraintLayout: ConstraintLayout
    private lateinit var mVehiclesConstraintLayout: ConstraintLayout
    private lateinit var mHistoryConstraintLayout: ConstraintLayout
    private lateinit var mBeneficiaryConstraintLayout: ConstraintLayout
    private lateinit var mShoppingConstraintLayout: ConstraintLayout
    private lateinit var mImageProfileCircleImageView: CircleImageView
    private lateinit var mNameProfileTextView: TextView
    private lateinit var mReadNotificationSwitchCompat: SwitchCompat
    private lateinit var mChangeLanguageConstraintLayout: ConstraintLayout
    private lateinit var mLogoutLinearLayout: LinearLayout
    private lateinit var mVersionTextView: TextView
    private lateinit var mCurrentLanguageTextView: TextView
    /**
     * Assigned in onAttach, before onCreateView runs. The switch listener uses it to stop speech
     * and the logout dialog uses it to log out.
     */
    private lateinit var mDrawerCallback: ApiRestHelper.DrawerCallback
    /**
     * Loaded from the "PamData" file in private mode (0). The switch listener writes
     * NOTIFICATIONS_AUDIO to it.
     */
    lateinit var pref: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_generic, container, false)
        initializeWidget(view)
        fillInformation()
        eventClicked()
        // Assigned after fillInformation and eventClicked have run. This order works because pref
        // is only read inside the switch listener, which fires on user interaction after
        // onCreateView returns.
        pref = context!!.getSharedPreferences("PamData", 0)
        return view
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException if the host is any other activity. The result is kept
        // only through the DrawerCallback interface.
        mDrawerCallback = activity as DrawerActivity
    }

    fun onConnection(isConnected: Boolean) {

    }


    /**
     * Este method se encarga de incializar todos los elementos de la vista, asi como ocultar
     * las opciones deshabilitadas y el estado de lectura de notificaciones
     * @param view Vista
     */
    private fun initializeWidget(view: View) {
        mProfileConstraintLayout = view.findViewById(R.id.constraintlayoutProfile)
        mImageProfileCircleImageView = view.findViewById(R.id.circleImageViewProfile)
        mNameProfileTextView = view.findViewById(R.id.textViewProfile)
        mVehiclesConstraintLayout = view.findViewById(R.id.constraintlayoutVehicles)
        mHistoryConstraintLayout = view.findViewById(R.id.constraintlayoutHistory)
        mBeneficiaryConstraintLayout = view.findViewById(R.id.constraintlayoutBeneficiary)
        mShoppingConstraintLayout = view.findViewById(R.id.constraintlayoutShopping)
        mReadNotificationSwitchCompat = view.findViewById(R.id.switchCompatReadNotification)
        mChangeLanguageConstraintLayout = view.findViewById(R.id.constraintLayoutChangeLanguage)
        mLogoutLinearLayout = view.findViewById(R.id.linearLayoutLogout)
        mVersionTextView = view.findViewById(R.id.textViewVersionNumber)
        mCurrentLanguageTextView = view.findViewById(R.id.textViewNewLanguage)

        // A local read of the same "PamData" file is needed because the field pref is not assigned
        // until after this method returns.
        val pref = activity!!.getSharedPreferences("PamData", 0)

        // Each ConfigUtils check hides its entry with GONE, so the remaining entries close up.
        // Nothing here makes an entry visible, so the layout's default visibility stands when a
        // check passes.
        if (!ConfigUtils.displayItemVehicles(context)) {
            mVehiclesConstraintLayout.visibility = View.GONE
        }
        if (!ConfigUtils.displayItemBeneficiaries(context)) {
            mBeneficiaryConstraintLayout.visibility = View.GONE
        }
        if (!ConfigUtils.displayItemProfile(context)) {
            mProfileConstraintLayout.visibility = View.GONE
        }
        if (!ConfigUtils.displayShoppingList(context)) {
            mShoppingConstraintLayout.visibility = View.GONE
        }

        // The initial checked state is set here, before fillInformation attaches its listener.
        // Restoring the saved state therefore neither writes back to preferences nor calls
        // stopSpeech.
        if (pref.getBoolean(DrawerActivity.NOTIFICATIONS_AUDIO, false)) {
            mReadNotificationSwitchCompat.isChecked = true
            mReadNotificationSwitchCompat.text = (getString(R.string.activo))
        } else {
            mReadNotificationSwitchCompat.isChecked = false
            mReadNotificationSwitchCompat.text = (getString(R.string.desactivo))
        }
    }

    /**
     * Este metodo se encarga de colocar el nombre y apellido del usuario, asi como. la
     * imagen de perfil
     */
    private fun fillInformation() {
        // A photo value that is null or empty falls back to the bundled user drawable. A value
        // that fails to load also shows that drawable, through error().
        if (ConfigUtils.displayPhotoUser(activity) != null && ConfigUtils.displayPhotoUser(activity).isNotEmpty()) {
            Picasso.get().load(ConfigUtils.displayPhotoUser(activity)).error(R.drawable.user).into(mImageProfileCircleImageView)
        } else {
            Picasso.get().load(R.drawable.user).into(mImageProfileCircleImageView)
        }
        // String.format writes a null part as the text "null". WordUtils.capitalize then
        // upper-cases the first letter of each space-separated word and leaves the other letters
        // as they are, so "ana perez" becomes "Ana Perez".
        val fullName = String.format("%s %s", ConfigUtils.displayNameUser(activity), ConfigUtils.displayLastNameUser(activity))
        mNameProfileTextView.text = WordUtils.capitalize(fullName)
        // Only user toggles reach this listener, because the initial state was set before it was
        // attached. Turning the switch off also calls stopSpeech, while turning it on only stores
        // the flag and changes the label.
        mReadNotificationSwitchCompat.setOnCheckedChangeListener { buttonView, isChecked ->
            val status: Boolean
            if (isChecked) {
                status = true
                mReadNotificationSwitchCompat.text = (getString(R.string.activo))
            } else {
                status = false
                mReadNotificationSwitchCompat.text = (getString(R.string.desactivo))
                mDrawerCallback.stopSpeech()
            }
            // Setting the value the switch already holds does not fire the listener again, so this
            // line does not recurse.
            mReadNotificationSwitchCompat.isChecked = status
            val editor = pref.edit()
            editor.putBoolean(DrawerActivity.NOTIFICATIONS_AUDIO, status)
            // apply() writes asynchronously, so the listener returns without waiting for the disk
            // write.
            editor.apply()
        }
        mVersionTextView.text = ConfigUtils.validateVersion(false, activity)
        mCurrentLanguageTextView.text = ConfigUtils.getNameOfLanguage(activity, true)
    }


    /**
     * Este metodo contiene todos los eventos de click de los elementos de la vista
     */
    private fun eventClicked() {
        // Each navigation entry follows the same steps: it creates a fresh fragment, stores it
        // both in its own DrawerActivity field and in activity.fragment, then calls setFragment
        // with a view key, an empty string and a localized title. Profile and vehicles pass an
        // empty view key, while history, beneficiaries and shopping pass their DrawerActivity
        // constants.
        mProfileConstraintLayout.setOnClickListener {
            val activity = (activity as DrawerActivity)
            activity.mProfileFragment = ProfileFragment()
            activity.fragment = (activity.mProfileFragment)
            activity.setFragment(activity.mProfileFragment, "", "", getString(R.string.perfil))
        }

        mVehiclesConstraintLayout.setOnClickListener { _: View? ->
            val activity = (activity as DrawerActivity)
            activity.mVehiclesFragment = VehiclesFragment()
            activity.fragment = (activity.mVehiclesFragment)
            activity.setFragment(activity.mVehiclesFragment, "", "", getString(R.string.vehiculos))
        }

        mHistoryConstraintLayout.setOnClickListener { _ ->
            val activity = (activity as DrawerActivity)
            activity.mServiceHistoryFragment = ServiceHistoryFragment()
            activity.fragment = (activity.mServiceHistoryFragment)
            activity.setFragment(activity.mServiceHistoryFragment, DrawerActivity.VIEW_HISTORY, "", getString(R.string.historial_servicios))
        }

        mBeneficiaryConstraintLayout.setOnClickListener { _ ->
            val activity = (activity as DrawerActivity)
            activity.mBeneficiaryFragment = BeneficiaryFragment()
            activity.fragment = (activity.mBeneficiaryFragment)
            activity.setFragment(activity.mBeneficiaryFragment, DrawerActivity.VIEW_BENEFICIARY, "", getString(R.string.beneficiarios_b))
        }

        mShoppingConstraintLayout.setOnClickListener { _ ->
            val activity = (activity as DrawerActivity)
            activity.mShoppingFragment = ShoppingListFragment()
            activity.fragment = (activity.mShoppingFragment)
            activity.setFragment(activity.mShoppingFragment, DrawerActivity.VIEW_SHOPPING, "", getString(R.string.lista_de_compras))
        }

        // Opens the language picker. The current-language label was set from
        // ConfigUtils.getNameOfLanguage in fillInformation and is not updated by this handler.
        mChangeLanguageConstraintLayout.setOnClickListener { view -> showLanguageDialog(this, view) }

        // The isAdded and null checks skip the dialog when the fragment is detached, because the
        // activity!! calls below would throw otherwise.
        mLogoutLinearLayout.setOnClickListener { view: View? ->
            if (isAdded && activity != null) {
                activity!!.runOnUiThread {
                    val dialog = MaterialDialog.Builder(
                        activity!!).customView(R.layout.custom_service_logout, true).build()
                    val customView = dialog.customView
                    // Accept dismisses the dialog before calling logout on the drawer callback,
                    // while cancel only dismisses it. Both views come from custom_service_logout,
                    // and customView!! relies on the custom view passed to the builder.
                    customView!!.findViewById<View>(R.id.CSL_textview_accept).setOnClickListener { _: View? ->
                        dialog.dismiss()
                        mDrawerCallback.logout()
                    }
                    customView.findViewById<View>(R.id.CSL_textview_cancel).setOnClickListener { _: View? -> dialog.dismiss() }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Este metodo muestra cuadro de dialogo, donde se podra seleccionar el idioma
     *
     * @param fragment Fragmento cuya actividad muestra el dialogo
     */
    private fun showLanguageDialog(fragment: GenericFragment, view: View) {
        val dialog = LanguageDialogFragment()
        // The dialog is shown through a new transaction on the host's support fragment manager
        // with an empty tag. fragment.activity!! throws if the fragment is no longer attached.
        dialog.show(fragment.activity!!.supportFragmentManager.beginTransaction(), "")
    }

}
