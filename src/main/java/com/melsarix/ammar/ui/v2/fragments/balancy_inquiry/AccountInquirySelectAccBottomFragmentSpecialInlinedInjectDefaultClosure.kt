package com.melsarix.ammar.ui.v2.fragments.balancy_inquiry

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import melsarix.android.core.data.local.ObjectStorage

class AccountInquirySelectAccBottomFragmentSpecialInlinedInjectDefaultClosure(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<ObjectStorage> {

    override fun invoke(): ObjectStorage {
        return callbacks.getKoin().rootScope
            .get(ObjectStorage::class, qualifier, parameters)
    }
}
