package com.android.americanassist.afiliado.vehicle.registervehicleused.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewSwitcher

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.utils.DialogUtils
import com.android.americanassist.afiliado.vehicle.connection.repository.VehicleRepository
import com.android.americanassist.afiliado.vehicle.registervehicleused.model.TypeVehicle
import com.android.americanassist.afiliado.vehicle.registervehicleused.viewmodel.TypeVehicleViewModel

/**
 * A full screen dialog representing a list of vehicle types.
 * The selected item is delivered to the listener given in [setListener].
 */
class TypeVehicleFragment : DialogFragment() {
    lateinit var mListRecyclerView: RecyclerView
    lateinit var mEmptyViewSwitcher: ViewSwitcher
    private var mListener: OnListFragmentInteractionListener? = null
    lateinit var itemTypeVehicle: ArrayList<TypeVehicle>
    private lateinit var mTypeVehicleAdapter: TypeVehicleAdapter
    private var typeVehicleViewModel: TypeVehicleViewModel? = null
    private var mVehicleRepository: VehicleRepository? = null
    private var mMaterialProgressBar: MaterialDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The full-screen style has to be set here in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreen)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initializeWidget must run before observables, because the observer uses itemTypeVehicle
        // and mTypeVehicleAdapter; reading either lateinit early throws.
        val rootView: View = inflater.inflate(R.layout.fragment_type_vehicle, container, false)
        // Se inicializan los componentes del Widget.
        initializeWidget(rootView)
        // Se crean los observadores necesarios.
        observables()
        // Se retorna la vista a la cual se hizo el llamando.
        return rootView
    }

    /**
     * Metodo encargado de inicializar todos los componentes que
     * el widget suministra en la vista.
     *
     * @param rootView Vista sobre la cual se crea el widget.
     */
    fun initializeWidget(rootView: View?) {
        // This needs the fragment to be attached, otherwise context!! throws.
        mMaterialProgressBar =
            DialogUtils.getProgressBar(context!!, getString((R.string.cargando)))
        mVehicleRepository = VehicleRepository(requireContext())
        typeVehicleViewModel =
            ViewModelProvider(this).get(TypeVehicleViewModel::class.java)
        // The repository is handed to the view model before getDataTypeVehicle asks it for data.
        typeVehicleViewModel?.setVehicleRepository(mVehicleRepository!!)

        // The adapter below is built on this same list, so refilling it in the observer changes
        // what the list displays.
        itemTypeVehicle = ArrayList()
        typeVehicleViewModel?.getDataTypeVehicle()

        mTypeVehicleAdapter =
            TypeVehicleAdapter(itemTypeVehicle,
                object : OnListFragmentInteractionListener {
                    override fun onListFragmentInteraction(item: TypeVehicle) {
                        // The selection is forwarded only when setListener was called; the dialog
                        // is dismissed either way.
                        if (mListener != null) {
                            mListener!!.onListFragmentInteraction(item)
                        }
                        dismiss()
                    }
                })

        // Se llama a los item de la vista los cuale son objeto del widget.
        mListRecyclerView = rootView!!.findViewById(R.id.list_type_vehicle)
        mEmptyViewSwitcher = rootView.findViewById(R.id.view_switcher_type_vehicle)
        mListRecyclerView.layoutManager = LinearLayoutManager(mListRecyclerView.context)
        mListRecyclerView.adapter = mTypeVehicleAdapter

    }

    /**
     * Metodo encargado de controlar los observadores sobre sus
     * respectivas variables.
     */
    fun observables() {
        // Observable para los tipo de vehiculos.
        typeVehicleViewModel?.showDataTypeVehicle?.observe(
            viewLifecycleOwner,
            Observer { list_type_vehicle: List<TypeVehicle> ->
                itemTypeVehicle.clear()
                // The list is cleared before adding, so a repeated delivery replaces rows instead
                // of duplicating them.
                itemTypeVehicle.addAll(list_type_vehicle)
                mTypeVehicleAdapter.notifyDataSetChanged()
            })
    }

    /**
     * Se notifica al Activity quien es el fragmento listener.
     *
     * @param listener
     */
    fun setListener(listener: OnListFragmentInteractionListener) {
        // Set this before the user picks an item; without a listener, a selection only closes the
        // dialog.
        this.mListener = listener
    }

    /**
     * Receives the vehicle type selected in the list.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: TypeVehicle)
    }


    companion object {
        const val TAG = "FullScreenDialogEntity"
    }
}
