package com.android.americanassist.afiliado.configurationapp

import android.content.Context

import com.android.americanassist.afiliado.configurationapp.model.CustomAppResponse
import com.android.americanassist.afiliado.general.server.ApiRestHelper

/** Forwards the answer of the custom-app code request: the body when the code is accepted (see ConfigurationCallback). */
class CustomAppCodeCallback(
    mCallback: ApiRestHelper.GeneralResponseCallback<CustomAppResponse>,
    mContext: Context
) : ConfigurationCallback<CustomAppResponse>(mCallback, mContext, { it.error }, { it.message })
