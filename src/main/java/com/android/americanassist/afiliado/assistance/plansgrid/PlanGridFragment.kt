/*
 * Shows the user's plans in a two-column grid and opens the family screen for the chosen plan.
 * onCreateView builds the view model, the adapter over PlanContent.ITEMS and the progress dialog,
 * starts consultPlans, and then registers observers. LiveData hands its latest value to an
 * observer once it becomes active, so results posted before observers() runs are still delivered.
 * showPlans loads the results into PlanContent and refreshes the grid; when there is exactly one
 * plan it opens that plan's families at once. Choosing a plan stores its id in the "PamData"
 * preferences and asks the host activity to switch to ItemFamilyFragment.
 */
package com.android.americanassist.afiliado.assistance.plansgrid

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.assistance.family.ItemFamilyFragment
import com.android.americanassist.afiliado.assistance.plansgrid.model.Plan
import com.android.americanassist.afiliado.assistance.request.repository.AssistanceRepository
import com.android.americanassist.afiliado.general.DrawerActivity
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.general.utils.Functions

/**
 * A fragment showing the user's plans in a grid.
 */
class PlanGridFragment : Fragment() {

    /**
     * Assigned in initializeComponents; showPlans uses it to refresh the grid.
     */
    lateinit var mAdapter : MyPlanContentRecyclerViewAdapter
    private var mMaterialProgressBar : MaterialDialog? = null
    /**
     * Assigned in initializeComponents, before observers() reads its LiveData.
     */
    lateinit var viewModel : PlanGridViewModel
    /**
     * Assigned in onAttach; goFamilies needs it to swap fragments.
     */
    private lateinit var mDrawerCallback : ApiRestHelper.DrawerCallback

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_plancontent_list, container, false)
        initializeComponents(view)
        observers()

        return view
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Returning to a single-plan grid goes straight to that plan's families again. It also
        // posts a toast built from tienes_el_plan followed by the plan name passed through
        // Functions.toUpperLower.
        if (!hidden && PlanContent.ITEMS.size == 1) {
            goFamilies(PlanContent.ITEMS[0])
            viewModel.mMessage.postValue(String.format("%s%s",getString(R.string.tienes_el_plan), Functions.toUpperLower(PlanContent.ITEMS[0].program)))
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host must be a DrawerActivity, or this cast throws.
        mDrawerCallback = activity as DrawerActivity
    }

    private fun initializeComponents(mView : View) {
        if (activity == null) return

        viewModel = ViewModelProvider(this).get(PlanGridViewModel::class.java)

        mAdapter = MyPlanContentRecyclerViewAdapter(PlanContent.ITEMS, object : OnListFragmentInteractionListener{
                override fun onListFragmentInteraction(item: Plan?) {
                    val prefs = activity!!.getSharedPreferences("PamData",
                        Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString("plan-id", item!!.idProgram)
                    editor.apply()

                    goFamilies(item)
                }

            })

        // Made non-cancelable so the user cannot dismiss it while plans load or the screen
        // switches.
        mMaterialProgressBar = DialogUtils.getProgressBar(activity!!, getString(R.string.cargando))
        mMaterialProgressBar!!.setCancelable(false)

        // The grid is attached only when the inflated root is itself a RecyclerView.
        if (mView is RecyclerView) {
            with(mView) {
                layoutManager = GridLayoutManager(context, 2)
                adapter = mAdapter
            }
        }

        // Connections are set before consultPlans, which runs through them.
        viewModel.setConnections(AssistanceRepository(context), activity!!)
        viewModel.consultPlans()
    }

    private fun goFamilies(item: Plan?) {
        // The dialog is shown and dismissed within this same call, around the switch to the family
        // screen.
        loading(true)
        viewModel.savePlanId(item!!.idProgram)
        val fragment = ItemFamilyFragment()
        val arguments = Bundle()
        arguments.putString("account-id", ConfigUtils.displayAssociateAccount(activity))

        val prefs = activity!!.getSharedPreferences("PamData",
            Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("plan-id", item.idProgram)
        editor.apply()
        arguments.putString("plan-id", item.idProgram)

        // The display program id is written only when ConfigUtils.validateString rejects the
        // stored value, so an existing id is kept.
        if (!ConfigUtils.validateString(ConfigUtils.displayProgramId(activity))) {
            ConfigUtils.setDisplayProgramId(activity, item.idProgram)
        }

        fragment.arguments = arguments

        // An empty program name leaves the previously saved families title in place.
        if (item.program.isNotEmpty()) {
            val prefs = activity!!.getSharedPreferences("PamData",
                Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("title_families", item.program)
            editor.apply()
        }

        // Hands the family fragment and the plan name to the host activity, which performs the
        // switch.
        mDrawerCallback.changeFragment(fragment, "", "", item.program, -1)

        loading(false)
    }

    private fun observers() {
        viewModel.mMessage.observe(viewLifecycleOwner, Observer {
            if (activity != null) Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
        })

        viewModel.load.observe(viewLifecycleOwner, Observer {
            loading(it)
        })

        viewModel.showPlans.observe(viewLifecycleOwner, Observer {
            showPlans(it)
        })
    }

    private fun showPlans(it: List<Plan>?) {
        // The list is loaded before notifyDataSetChanged so the adapter reads the new contents. A
        // null result (a reply without plans) loads an empty grid.
        PlanContent.loadPlan(it ?: emptyList())
        mAdapter.notifyDataSetChanged()
        // The dialog created in initializeComponents is closed once results arrive.
        if(mMaterialProgressBar!!.isShowing) {
            mMaterialProgressBar!!.dismiss()
        }

        // For example, one plan opens that plan's families at once, while two plans stay in the
        // grid; a null result skips this check.
        if (it?.size == 1) {
            goFamilies(it[0])
        }
    }

    private fun loading(it: Boolean) {
        // Safe calls make this a no-op when the dialog was never created.
        if (it) mMaterialProgressBar?.show() else mMaterialProgressBar?.dismiss()
    }

    fun onConnection(isConnected : Boolean) {}

    /**
     * Receives the plan selected in the grid.
     */
    interface OnListFragmentInteractionListener {
        /**
         * The implementation in initializeComponents unwraps item with !!, so it expects a
         * non-null plan.
         */
        fun onListFragmentInteraction(item: Plan?)
    }
}
