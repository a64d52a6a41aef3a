package com.melsarix.ammar.di

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import melsarix.android.core.viewmodels.AuthenticationViewModel
import melsarix.android.core.viewmodels.BalanceEnquiryViewModel
import melsarix.android.core.viewmodels.BuyAirtimeViewModel
import melsarix.android.core.viewmodels.ChannelsViewModel
import melsarix.android.core.viewmodels.CustomerViewModel
import melsarix.android.core.viewmodels.GuarantorsViewModel
import melsarix.android.core.viewmodels.HomeFragmentViewModel
import melsarix.android.core.viewmodels.LoanViewModel
import melsarix.android.core.viewmodels.MiniStatementViewModel
import melsarix.android.core.viewmodels.PayMerchantsViewModel
import melsarix.android.core.viewmodels.PayUtilityViewModel
import melsarix.android.core.viewmodels.SendToBankVM
import melsarix.android.core.viewmodels.WithdrawMpesaViewModel

// Registers every view model as a Koin factory definition flagged as a view model.
internal object ModulesViewModelModuleClosure : (Module) -> Unit {

    override fun invoke(module: Module) {
        val qualifier: Qualifier? = null

        val definition = BeanDefinition<BuyAirtimeViewModel>(qualifier, qualifier, BuyAirtimeViewModel::class)
        definition.definition = ModulesViewModelModuleClosure1x1
        definition.kind = Kind.Factory
        module.declareDefinition(definition, Options(override = false))
        definition.setIsViewModel()

        val definition1 = BeanDefinition<WithdrawMpesaViewModel>(qualifier, qualifier, WithdrawMpesaViewModel::class)
        definition1.definition = ModulesViewModelModuleClosure1x2
        definition1.kind = Kind.Factory
        module.declareDefinition(definition1, Options(override = false))
        definition1.setIsViewModel()

        val definition2 = BeanDefinition<PayMerchantsViewModel>(qualifier, qualifier, PayMerchantsViewModel::class)
        definition2.definition = ModulesViewModelModuleClosure1x3
        definition2.kind = Kind.Factory
        module.declareDefinition(definition2, Options(override = false))
        definition2.setIsViewModel()

        val definition3 = BeanDefinition<LoanViewModel>(qualifier, qualifier, LoanViewModel::class)
        definition3.definition = ModulesViewModelModuleClosure1x4
        definition3.kind = Kind.Factory
        module.declareDefinition(definition3, Options(override = false))
        definition3.setIsViewModel()

        val definition4 = BeanDefinition<ChannelsViewModel>(qualifier, qualifier, ChannelsViewModel::class)
        definition4.definition = ModulesViewModelModuleClosure1x5
        definition4.kind = Kind.Factory
        module.declareDefinition(definition4, Options(override = false))
        definition4.setIsViewModel()

        val definition5 = BeanDefinition<AuthenticationViewModel>(qualifier, qualifier, AuthenticationViewModel::class)
        definition5.definition = ModulesViewModelModuleClosure1x6
        definition5.kind = Kind.Factory
        module.declareDefinition(definition5, Options(override = false))
        definition5.setIsViewModel()

        val definition6 = BeanDefinition<BalanceEnquiryViewModel>(qualifier, qualifier, BalanceEnquiryViewModel::class)
        definition6.definition = BalanceEnquiryViewModelDefinition
        definition6.kind = Kind.Factory
        module.declareDefinition(definition6, Options(override = false))
        definition6.setIsViewModel()

        val definition7 = BeanDefinition<CustomerViewModel>(qualifier, qualifier, CustomerViewModel::class)
        definition7.definition = CustomerViewModelDefinition
        definition7.kind = Kind.Factory
        module.declareDefinition(definition7, Options(override = false))
        definition7.setIsViewModel()

        val definition8 = BeanDefinition<MiniStatementViewModel>(qualifier, qualifier, MiniStatementViewModel::class)
        definition8.definition = MiniStatementViewModelDefinition
        definition8.kind = Kind.Factory
        module.declareDefinition(definition8, Options(override = false))
        definition8.setIsViewModel()

        val definition9 = BeanDefinition<GuarantorsViewModel>(qualifier, qualifier, GuarantorsViewModel::class)
        definition9.definition = ModulesViewModelModuleClosure1x10
        definition9.kind = Kind.Factory
        module.declareDefinition(definition9, Options(override = false))
        definition9.setIsViewModel()

        val definition10 = BeanDefinition<PayUtilityViewModel>(qualifier, qualifier, PayUtilityViewModel::class)
        definition10.definition = ModulesViewModelModuleClosure1x11
        definition10.kind = Kind.Factory
        module.declareDefinition(definition10, Options(override = false))
        definition10.setIsViewModel()

        val definition11 = BeanDefinition<HomeFragmentViewModel>(qualifier, qualifier, HomeFragmentViewModel::class)
        definition11.definition = ModulesViewModelModuleClosure1x12
        definition11.kind = Kind.Factory
        module.declareDefinition(definition11, Options(override = false))
        definition11.setIsViewModel()

        val definition12 = BeanDefinition<SendToBankVM>(qualifier, qualifier, SendToBankVM::class)
        definition12.definition = ModulesViewModelModuleClosure1x13
        definition12.kind = Kind.Factory
        module.declareDefinition(definition12, Options(override = false))
        definition12.setIsViewModel()
    }
}
