/*
 * Stores a true flag for each player's location agreement, under lbsAgreement. plus the ID, in the
 * preference file that TermsOfServiceGlobal names.
 */
package com.zalvovan.uiview.tos

import android.content.Context

import com.zalvovan.uiview.tos.tos.TermsOfServiceGlobal

/**
 * Keeps the terms' agreements on the device, in the terms contents' preference store.
 */
object TosDataManager {

    @JvmStatic
    fun setLocalLBSAgreement(context: Context, playerID: String?) {
        context.getSharedPreferences(TermsOfServiceGlobal.preferenceConfig.name, Context.MODE_PRIVATE).edit()
                .putBoolean("lbsAgreement.$playerID", true).apply()
    }
}
