/*
 * Backs a language-picker dialog that offers English and Spanish and tracks the chosen language.
 * The confirm action is enabled only when the choice differs from the current app language.
 * Confirming sends the acronym through the user repository. On success the locale is applied, app
 * configuration is requested again with ids from the "PamData" preferences, and observers are told
 * to show a message and close. initialize must run first, because the repositories, context and
 * ids that later calls read are set there.
 */
package com.android.americanassist.afiliado.dialogs.language.viewmodel

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.android.americanassist.afiliado.R
import com.android.americanassist.afiliado.dialogs.language.model.LanguageCustom
import com.android.americanassist.afiliado.general.model.ApiRestResponse
import com.android.americanassist.afiliado.general.model.AppConfigurationResponse
import com.android.americanassist.afiliado.general.repository.AppRepository
import com.android.americanassist.afiliado.general.server.ApiRestHelper
import com.android.americanassist.afiliado.general.utils.ConfigUtils
import com.android.americanassist.afiliado.user.repository.UserRepository

class LanguageViewModel : ViewModel() {

    /**
     * Read by selectedLanguage to get the current app language, and passed on when the locale is
     * applied.
     */
    private var mContext: Context? = null
    private lateinit var mUserRepository: UserRepository
    private lateinit var mAppRepository: AppRepository
    lateinit var country: String
    lateinit var affiliateId: String
    lateinit var beneficiaryId: String
    lateinit var accountId: String
    /**
     * Holds the pending choice; an empty instance, with no acronym, means there is nothing to
     * change.
     */
    var mLang: LanguageCustom = LanguageCustom()

    /*PUBLIC*/
    val list = MutableLiveData<ArrayList<LanguageCustom>>()
    val buttonAvailability: MutableLiveData<Float> = MutableLiveData()
    val viewClose: MutableLiveData<Boolean> = MutableLiveData()
    val message: MutableLiveData<String?> = MutableLiveData()


    /**
     * Method that initializes the necessary variables
     */
    fun initialize(activity: Activity, context: Context) {
        // Starts at 0.5; selectedLanguage raises it to 1.0 only for a language other than the
        // current one.
        buttonAvailability.postValue(0.5f)
        mUserRepository = UserRepository(activity)
        mAppRepository = AppRepository(activity)
        mContext = context
        setListLanguage(activity)
        val pamData = activity.getSharedPreferences("PamData", Context.MODE_PRIVATE)
        // A missing key returns the empty-string default, so these fields are never null after
        // this call.
        country = pamData.getString("country", "")!!
        affiliateId = pamData.getString("idafiliado", "")!!
        beneficiaryId = pamData.getString("idBeneficiary", "")!!
        accountId = pamData.getString("idcuenta", "")!!
    }


    fun selectedLanguage(language: LanguageCustom){
        // Choosing the language already in use resets the pending choice, so changeLanguage
        // reports no changes instead of sending a request.
        if (language.acronym!= ConfigUtils.getLanguage(mContext)){
            mLang = language
            buttonAvailability.postValue(1.0f)
        }else {
            mLang = LanguageCustom()
            buttonAvailability.postValue(0.5f)
        }
    }

    fun changeLanguage(activity: Activity){
        val language = mLang.acronym
        // A null or empty acronym, as after selecting the current language, posts the no-changes
        // message instead.
        if (!language.isNullOrEmpty()){
            sendNewLanguage(activity, language)
        }else
            message.postValue(activity.getString(R.string.no_existe_cambios))
    }

    /**
     * Method that load datalist in observer
     */
    private fun setListLanguage(activity: Activity) {
        val languageList = arrayListOf<LanguageCustom>()
        val en = LanguageCustom()
        en.id = 1
        en.language = activity.getString(R.string.ingl_s)
        en.acronym = "en"
        val es = LanguageCustom()
        es.id = 2
        es.language = activity.getString(R.string.espa_ol)
        es.acronym = "es"
        languageList.add(en)
        languageList.add(es)
        LanguageCustom.LanguageCustomObject.load(languageList)
        // Uses value rather than postValue, so observers get the list at once; this needs the main
        // thread.
        list.value = languageList
    }

    /**
     * Method that sends the new configuration
     */
    private fun sendNewLanguage(activity: Activity, lang: String) {
        mUserRepository.setUserConfigurationRepository(lang, object : ApiRestHelper.GeneralResponseCallback<ApiRestResponse> {
            override fun onSuccess(t: ApiRestResponse) {
                // Applies mLang, which equals lang here because the request was sent with its
                // acronym.
                ConfigUtils.setLocale(activity, mLang.acronym, false, mContext)
                refreshAppConfiguration()
                message.postValue(activity.getString(R.string.cambios_almacenados))
                viewClose.postValue(true)
            }

            override fun onFailure(message: String) {
                // The parameter shadows the message LiveData, so the qualified name is needed to
                // post the server text.
                this@LanguageViewModel.message.postValue(message)
            }

            override fun onFailure() {
                message.postValue(activity.getString(R.string.no_existe_cambios))
            }

        })
    }

    /**
     * Method that refreshes configuration from app
     */
    internal fun refreshAppConfiguration() {
        // Uses the ids read in initialize; empty strings are passed when the preferences held
        // none.
        mAppRepository.getConfigurationApp(country, affiliateId, beneficiaryId, accountId, object : ApiRestHelper.AppConfigurationCallback {
            override fun onSuccess(response: AppConfigurationResponse?) {
            }

            override fun onFailure(message: String) {
            }
        })
    }
}
