/*
 * Shows a full screen dialog listing entities of the type set by fillEntities, fetched through a
 * ReferencePresenter as soon as the view is built. Results go into the shared DummyContent list
 * that backs the adapter, and the full result is also kept on the adapter as mFullList. Typing in
 * the search view filters through the adapter, and emptyListEntities swaps between the list and
 * the empty view. Tapping an entity forwards it to the listener set with setListener and dismisses
 * the dialog. fillEntities and setListener therefore have to be called before the dialog is shown.
 */
package com.android.americanassist.afiliado.dialogs.reference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.model.Entity
import com.android.americanassist.afiliado.dialogs.reference.dummy.DummyContent
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.DialogUtils

import java.util.ArrayList

/**
 * A full screen dialog ([DialogFragment]) with a searchable list of entities to be selected.
 * The selected [Entity] is reported to the [OnListFragmentInteractionListener] set with [setListener].
 */
class EntitiesFragment : DialogFragment(), ReferenceContract.View {

    /*PRIVATE*/
    private var mEntityType: Int = 0
    /**
     * Sent with mEntityType to getListEntities; both stay 0 unless fillEntities runs before the
     * view is created.
     */
    private var mEntityOne: Int = 0
    /**
     * Cleared in onDetach, so a selection made after detaching reaches no one.
     */
    private var mListener: OnListFragmentInteractionListener? = null
    private lateinit var mPresenter: ReferenceContract.Presenter
    private lateinit var mMyEntityItemRecyclerViewAdapter: MyEntityItemRecyclerViewAdapter
    /**
     * Created in initializeWidget before the presenter, so isLoading can show or dismiss it from
     * the first request on.
     */
    private var mMaterialProgressBar: MaterialDialog? = null

    /*PUBLIC*/
    lateinit var mSearchView: SearchView
    lateinit var mListRecyclerView: RecyclerView
    lateinit var mEmptyViewSwitcher: ViewSwitcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_entityitem_list, container, false)
        initializeWidget(view)
        return view
    }

    /**
     * Method that initialize widget
     */
    private fun initializeWidget(view: View?) {
        mMaterialProgressBar = DialogUtils.getProgressBar(context!!, getString(R.string.cargando))

        // The adapter is backed by the shared DummyContent.ITEMS list, which the methods below
        // reload and then notify.
        mMyEntityItemRecyclerViewAdapter = MyEntityItemRecyclerViewAdapter(DummyContent.ITEMS, object : OnListFragmentInteractionListener {
            override fun onListFragmentInteraction(item: Entity?) {
                mListener?.onListFragmentInteraction(item)
                // With no listener set, the dialog still closes without reporting the item.
                dismiss()
            }
        })

        //Initializing Views
        val recyclerView: RecyclerView = view!!.findViewById(R.id.list)
        mSearchView = view.findViewById(R.id.searchViewListEntities)
        mEmptyViewSwitcher = view.findViewById(R.id.view_switcher)
        // Same view id as recyclerView above; emptyListEntities hides and shows this field.
        mListRecyclerView = view.findViewById(R.id.list)

        // Set the adapter
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = mMyEntityItemRecyclerViewAdapter
        }
        mPresenter = ReferencePresenter(context!!, this)
        // Reassigns the presenter just created, so mPresenter is unchanged.
        setPresenter(mPresenter)
        mPresenter.getListEntities(mEntityType, mEntityOne)
        initializeSearch()
    }

    /**
     * Method that Initialize Search View
     */
    private fun initializeSearch() {
        // Expands the search field at once instead of showing only its icon.
        mSearchView.isIconified = false
        mSearchView.imeOptions = EditorInfo.IME_ACTION_DONE
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the search view; filtering already
                // happens on each change.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Each change filters the adapter: matches are shown, and no match switches to the
                // empty view. A null text would throw here.
                mMyEntityItemRecyclerViewAdapter.filter(newText!!, object : ApiRestHelper.ShowEntitiesCallback {
                    override fun show(entities: ArrayList<Entity>) = this@EntitiesFragment.emptyListEntities(true, entities)
                    override fun empty() = this@EntitiesFragment.emptyListEntities(false, null)
                })
                return false
            }
        })
    }



    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun isLoading(isLoading: Boolean) {
        if (isLoading) {
            // Relies on initializeWidget having created the progress dialog; a call before
            // onCreateView would throw.
            mMaterialProgressBar!!.show()
        } else {
            mMaterialProgressBar!!.dismiss()
        }
    }

    override fun displayError(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Method that display the list of entities
     */
    override fun displayListEntities(entitiesList: List<Entity>) {
        // An empty result empties the shared list, which may still hold the entities of an
        // earlier dialog, and shows the empty view.
        if (entitiesList.isNotEmpty()) {
            mMyEntityItemRecyclerViewAdapter.mFullList = entitiesList
            DummyContent.loadEntity(entitiesList)
            mMyEntityItemRecyclerViewAdapter.notifyDataSetChanged()
        } else {
            DummyContent.loadEntity(entitiesList)
            mMyEntityItemRecyclerViewAdapter.notifyDataSetChanged()
            emptyListEntities(false, null)
        }
    }

    override fun setPresenter(presenter: ReferenceContract.Presenter?) {
        // A null presenter throws here.
        mPresenter = presenter!!
    }

    fun fillEntities(entityType: Int, entityOne: Int) {
        mEntityType = entityType
        mEntityOne = entityOne
    }

    fun setListener(listener: OnListFragmentInteractionListener) {
        mListener = listener
    }

    /**
     * Interface notified when an entity of the list is selected.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Entity?)
    }

    fun emptyListEntities(show: Boolean, list: ArrayList<Entity>?) {
        if (show) {
            // Child 0 of the switcher is shown alongside the list, and child 1 replaces it when
            // nothing matches.
            mEmptyViewSwitcher.displayedChild = 0
            mListRecyclerView.visibility = RecyclerView.VISIBLE
            // The shared list now holds only the matches passed in.
            DummyContent.loadEntity(list!!)
            mMyEntityItemRecyclerViewAdapter.notifyDataSetChanged()
        } else {
            mListRecyclerView.visibility = RecyclerView.GONE
            mEmptyViewSwitcher.displayedChild = 1
        }
    }

    companion object {
        const val TAG = "FullScreenDialogEntity"
    }
}
