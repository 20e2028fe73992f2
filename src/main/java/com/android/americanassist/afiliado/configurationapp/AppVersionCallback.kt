package com.android.americanassist.afiliado.configurationapp

import android.content.Context

import com.android.americanassist.afiliado.configurationapp.model.ResponseApplicationSetting
import com.android.americanassist.afiliado.general.server.ApiRestHelper

/** Forwards the answer of the app-version request (see ConfigurationCallback). */
class AppVersionCallback(
    mCallback: ApiRestHelper.GeneralResponseCallback<ResponseApplicationSetting>,
    mContext: Context
) : ConfigurationCallback<ResponseApplicationSetting>(mCallback, mContext, { it.error }, { it.message })
