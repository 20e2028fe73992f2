/*
 * Supplies the six pages of a swipeable usage guide to a ViewPager. Each page's title, text and
 * optional image come from three parallel arrays indexed by page position. instantiateItem
 * inflates a fresh page, binds its child views into the adapter's view fields and then fills them,
 * so those fields always point at the most recently created page. The first and last positions go
 * through displayViewSkip, which restyles the page and turns its text into a link that records the
 * guide as seen and opens the login screen.
 */
package com.android.americanassist.afiliado.usageguide.view.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.general.services.CoordinatesService
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.login.LoginActivity

class ViewGuideAdapter(val context: Context) : PagerAdapter() {

    /**
     * These view fields are shared by every page and rebound on each instantiateItem call, so they
     * are valid only during that call and its displayViewSkip, not for pages built earlier.
     */
    private var containerRelative: RelativeLayout? = null
    private var imageViewGuide: ImageView? = null
    private var titleViewGuide: TextView? = null
    private var textViewGuide: TextView? = null
    private var imageViewLogo: ImageView? = null
    // First and last pages have no guide image; they show the logo instead
    private val mArrayImage = arrayOf<Int?>(null, R.drawable.solicitud_asistencia,
        R.drawable.notificaciones, R.drawable.servicios_activos, R.drawable.menu,
        null)
    /**
     * Its size sets getCount, so the image and text arrays must stay at least as long, or
     * instantiateItem would index past their end.
     */
    private val mArrayTitle = arrayOf(
        context.getString(R.string.bienvenido_mas_servicios),
        context.getString(R.string.pide_asistencia),
        context.getString(R.string.titulo_notificaciones),
        context.getString(R.string.titulo_servicios_activos),
        context.getString(R.string.titulo_perfil_configuraciones),
        context.getString(R.string.finalizado_inica_sesion))

    private val mArrayText = arrayOf(
        context.getString(R.string.breve_guia_funcionamiento),
        context.getString(R.string.contenido_pide_asistencia),
        context.getString(R.string.contenido_notificaciones_tutorial),
        context.getString(R.string.contenido_servicios_activos_tutorial),
        context.getString(R.string.contenido_perfil_tutorial),
        context.getString(R.string.contenido_finalizado_tutorial))
    var layoutInflater: LayoutInflater? = null

    override fun getCount(): Int {
        return mArrayTitle.size
    }

    /**
     * The page object is the inflated root that instantiateItem returns, and the cast assumes that
     * root is a RelativeLayout, as destroyItem also does.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as RelativeLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater?.inflate(R.layout.slider_view_guide, container, false)

        imageViewGuide = view?.findViewById(R.id.image_view_guide)
        titleViewGuide = view?.findViewById(R.id.title_view_guide)
        textViewGuide = view?.findViewById(R.id.text_view_guide)
        containerRelative = view?.findViewById(R.id.container_view_guide)
        imageViewLogo = view?.findViewById(R.id.image_view_logotype)

        // Positions 0 and 5 are the first and last of the six pages; with a different page count
        // these literals would no longer match the ends.
        when (position){
            0 ->{
                displayViewSkip(position)
            }
            5 ->{
                displayViewSkip(position)
            }
            else -> {
                // A null entry leaves the layout's own image in place.
                if (mArrayImage[position] != null) {
                    imageViewGuide?.setImageResource(mArrayImage[position]!!)
                }
                titleViewGuide?.text = mArrayTitle[position]
                textViewGuide?.text = mArrayText[position]
            }
        }

        container.addView(view)
        return view!!
    }

    private fun displayViewSkip(position: Int){
        // Must run after instantiateItem has bound the fields for this page, or it would restyle
        // the previously created page.
        containerRelative?.background = ContextCompat.getDrawable(context, R.drawable.fondo_app)
        imageViewLogo?.visibility = View.VISIBLE
        titleViewGuide?.text = mArrayTitle[position]
        textViewGuide?.text = mArrayText[position]
        titleViewGuide?.setTextColor(context.getColor(R.color.gray_300))
        textViewGuide?.setTextColor(context.getColor(R.color.gray_300))
        // Tapping the text on either end page saves the guide as seen, stops CoordinatesService
        // and starts LoginActivity; this adapter does not finish the hosting screen.
        textViewGuide?.setOnClickListener() {
            ConfigUtils.setStatusViewUsageGuide(context, true)
            val intent = Intent(context, LoginActivity::class.java)
            context.stopService(Intent(context, CoordinatesService::class.java))
            context.startActivity(intent)
        }
    }
}
