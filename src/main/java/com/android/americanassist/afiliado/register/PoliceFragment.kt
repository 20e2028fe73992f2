package com.android.americanassist.afiliado.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.americanassist.afiliado.R

/**
 * Lists the policies found for the document, from the lists the activity puts in the arguments
 * (one per line of business). The chosen policy goes back to the activity with its line code.
 */
class PoliceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_police_list, container, false)
        // Each policy is kept with the code of the list it came from.
        val accounts = HashMap<String, String>()
        val policies = ArrayList<String>()
        for ((key, account) in listOf("lista_viales" to "RAV", "lista_medica" to "RAM",
                "lista_patrimonial" to "RAD", "lista_banca_seguros" to "RAB")) {
            arguments?.getStringArrayList(key)?.forEach {
                accounts[it] = account
                policies.add(it)
            }
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_police)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = MyPoliceRecyclerViewAdapter(policies, requireContext(), object : OnListFragmentInteractionListener {
            override fun onListFragmentInteraction(item: String) {
                val activity = activity as ValidateDocumentAndPoliceActivity
                // The list closes first, since closing it clears the chosen policy.
                activity.setFragmentCustom()
                activity.onChange(true, accounts[item]!!, item)
            }
        })
        return view
    }

    /**
     * Receives the policy tapped in the list.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: String)
    }
}
