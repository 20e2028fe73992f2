/*
 * Shows a full-screen dialog where the user picks up to two related entities and types a
 * reference, then hands the choice back through an ApiRestHelper.EntitiesCallback. Before the
 * dialog is shown, the caller supplies a context, the callback and a direction text through two
 * setters. onCreateView then wires the views in initializeWidget. Each entity button opens an
 * EntitiesFragment list, and that list's selection callback writes the chosen id into mEntityOne
 * or mEntityTwo and relabels the button. ConfigUtils labels decide which pickers appear and which
 * are required, and the continue button checks them in order before calling onSuccess.
 */
package com.android.americanassist.afiliado.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.model.Entity
import com.android.americanassist.afiliado.dialogs.reference.EntitiesFragment
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.google.android.material.textfield.TextInputEditText

class ReferenceDialog : DialogFragment() {

    lateinit var mGoEntitiesButton: Button
    lateinit var mGoEntitiesTwoButton: Button
    /**
     * Supplied by initializeDialogFragment and used for every ConfigUtils lookup and toast,
     * instead of the fragment's own context.
     */
    lateinit var mContext: Context

    private lateinit var mContinueButton: Button

    private lateinit var mReferenceTextInputEditText: TextInputEditText

    private lateinit var mDirection:String

    // View
    private lateinit var mDividerOne: View
    private lateinit var mDirectionTextView: TextView


    /**
     * Chosen entity ids, held as strings and starting at "0". Whatever they hold when continue
     * succeeds is passed to onSuccess, even for a picker that is not configured.
     */
    private var mEntityOne = "0"
    private var mEntityTwo = "0"

    private lateinit var mListener: ApiRestHelper.EntitiesCallback


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied in onCreate so the full-screen theme is set before the dialog and its view are
        // built.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Recreated by the system (a rotation, a restored process), the dialog has none of the
        // values the setters gave it and closes.
        if (!::mListener.isInitialized) {
            dismiss()
            return null
        }

        val view = inflater.inflate(R.layout.dialog_reference, container, false)

        initializeWidget(view)

        return view
    }

    /**
     * Call this and initializeDirection before the view is created. initializeWidget reads
     * mContext and mDirection, and the continue button uses mListener; without this call the
     * dialog closes as soon as it is shown.
     */
    fun initializeDialogFragment(context: Context, dialogListener: ApiRestHelper.EntitiesCallback) {
        this.mContext = context
        this.mListener = dialogListener
    }

    private fun initializeWidget(view: View) {
        isCancelable = true

        mDirectionTextView = view.findViewById(R.id.text_view_contain)
        mContinueButton = view.findViewById(R.id.button_continue)
        mGoEntitiesButton = view.findViewById(R.id.buttonGoEntities)
        mGoEntitiesTwoButton = view.findViewById(R.id.buttonGoEntitiesTwo)
        mReferenceTextInputEditText = view.findViewById(R.id.textInputEditTextReference)

        mDividerOne = view.findViewById(R.id.divider)

        // A non-null label from ConfigUtils both makes the first picker visible and gives its
        // default text. With null, the button is left as the layout defines it, and mEntityOne is
        // not checked on continue.
        if (ConfigUtils.displayEntityOne(mContext) != null) {
            mGoEntitiesButton.visibility = View.VISIBLE
            mGoEntitiesButton.text = ConfigUtils.displayEntityOne(mContext)
            mGoEntitiesButton.setOnClickListener {
                val mEntitiesFragment = EntitiesFragment()
                // Opened with 1 and 0, whereas the second picker passes 2 and the chosen first id.
                mEntitiesFragment.fillEntities(1, 0)
                mEntitiesFragment.setListener(object : EntitiesFragment.OnListFragmentInteractionListener {
                    override fun onListFragmentInteraction(item: Entity?) {
                        if (item != null) {
                            // Picking a different first entity resets the second one to "0" and
                            // its default label, because the second list was opened for the old
                            // first id. Reselecting the same id keeps the second choice.
                            if (mEntityOne != item.id){
                                mEntityTwo = "0"
                                mGoEntitiesTwoButton.text = ConfigUtils.displayEntityTwo(mContext)
                            }
                            mEntityOne = item.id!!
                            mGoEntitiesButton.text = item.description
                        } else {
                            Toast.makeText(mContext, getString(R.string.ha_ocurrido_un_error_por_favor_vuelve_a_intentar), Toast.LENGTH_SHORT).show()
                        }
                    }
                })
                val ft = activity!!.supportFragmentManager.beginTransaction()
                mEntitiesFragment.show(ft, "FullScreenDialogEntity")
            }
        }

        if (ConfigUtils.displayEntityTwo(mContext) != null) {
            mGoEntitiesTwoButton.visibility = View.VISIBLE
            mDividerOne.visibility = View.VISIBLE
            mGoEntitiesTwoButton.text = ConfigUtils.displayEntityTwo(mContext)
            mGoEntitiesTwoButton.setOnClickListener {
                // The second list opens only once ConfigUtils.validateString accepts mEntityOne.
                // Otherwise a toast asks for the first entity, joining the prompt and the label
                // with no space between them.
                if (ConfigUtils.validateString(mEntityOne)){
                    val mEntitiesFragment = EntitiesFragment()
                    // mEntityOne is parsed with toInt, so it must hold a numeric id at this point.
                    mEntitiesFragment.fillEntities(2, mEntityOne.toInt())
                    mEntitiesFragment.setListener(object : EntitiesFragment.OnListFragmentInteractionListener {
                        override fun onListFragmentInteraction(item: Entity?) {
                            if (item != null) {
                                if (mEntityTwo != item.id){
                                    mEntityTwo = "0"
                                    mGoEntitiesTwoButton.text = ConfigUtils.displayEntityTwo(mContext)
                                }
                                mEntityTwo = item.id!!
                                mGoEntitiesTwoButton.text = item.description
                            } else {
                                Toast.makeText(mContext, getString(R.string.ha_ocurrido_un_error_por_favor_vuelve_a_intentar), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                    val ft = activity!!.supportFragmentManager.beginTransaction()
                    mEntitiesFragment.show(ft, "FullScreenDialogEntity")
                } else {
                    Toast.makeText(mContext, String.format("%s%s", getString(R.string.favor_seleccione_primero), ConfigUtils.displayEntityOne(mContext)), Toast.LENGTH_SHORT).show()
                }
            }
        }

        // Checks run in order and at most one toast appears per tap. A configured first entity
        // must be chosen before the second is checked, so with both missing the message names only
        // the first label.
        mContinueButton.setOnClickListener {
            if (ConfigUtils.displayEntityOne(mContext) != null && !ConfigUtils.validateString(mEntityOne)){
                Toast.makeText(activity, String.format("%s%s%s%s", getString(R.string.por_favor_seleccione)," ", ConfigUtils.displayEntityOne(mContext), " ."), Toast.LENGTH_SHORT).show()
            } else {
                if (ConfigUtils.displayEntityTwo(mContext) != null && !ConfigUtils.validateString(mEntityTwo)){
                    Toast.makeText(activity, String.format("%s%s%s%s", getString(R.string.por_favor_seleccione)," ", ConfigUtils.displayEntityTwo(mContext), " ."), Toast.LENGTH_SHORT).show()
                } else {
                    // The callback runs before dismiss and gets the reference text exactly as
                    // typed, which may be empty.
                    mListener.onSuccess(mEntityOne, mEntityTwo, mReferenceTextInputEditText.text.toString())
                    this.dismiss()

                }
            }
        }

        directionSet()
    }

    /**
     * mDirection is lateinit, so this throws if initializeDirection was not called before the view
     * was created.
     */
    private fun directionSet(){
        mDirectionTextView.text = mDirection
    }

    fun initializeDirection(direction: String) {
        this.mDirection = direction
    }

    companion object {
        const val TAG = "FullScreenDialogReferences"
    }
}
