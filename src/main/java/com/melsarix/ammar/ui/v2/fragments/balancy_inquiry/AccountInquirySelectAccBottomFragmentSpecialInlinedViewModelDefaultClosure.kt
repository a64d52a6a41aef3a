package com.melsarix.ammar.ui.v2.fragments.balancy_inquiry

import androidx.lifecycle.LifecycleOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel

class AccountInquirySelectAccBottomFragmentSpecialInlinedViewModelDefaultClosure(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<BalanceEnquiryViewModel> {

    override fun invoke(): BalanceEnquiryViewModel {
        return owner.getViewModel(BalanceEnquiryViewModel::class, qualifier, parameters)
    }
}
