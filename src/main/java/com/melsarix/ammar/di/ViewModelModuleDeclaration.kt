/*
 * Acts as a function on a Koin Module and registers thirteen view model types by hand. Each one
 * takes the same four steps: create a BeanDefinition keyed by its class, assign the object that
 * builds it, mark it as a factory, and declare it without override. It is then flagged as a view
 * model. A new view model needs all of these steps, in this order.
 */
package com.melsarix.ammar.di

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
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
internal object ViewModelModuleDeclaration : (Module) -> Unit {

    /**
     * Each definition is keyed only by its class; the two null arguments leave it without a
     * qualifier or scope name, so Koin finds these types by type alone and the order of the blocks
     * does not matter.
     */
    override fun invoke(module: Module) {
        // First of the four steps that repeat for every view model below.
        val buyAirtimeDefinition = BeanDefinition<BuyAirtimeViewModel>(null, null, BuyAirtimeViewModel::class)
        // Assigns the object Koin calls to build an instance whenever this type is resolved.
        buyAirtimeDefinition.definition = BuyAirtimeViewModelDefinition
        // Factory kind makes Koin build a new instance on each request; the Koin view model
        // extensions then keep that instance in the caller's ViewModelStore.
        buyAirtimeDefinition.kind = Kind.Factory
        // With override false, Koin rejects a second definition for the same type instead of
        // replacing the first.
        module.declareDefinition(buyAirtimeDefinition, Options(override = false))
        // Sets the view model flag on the same definition object that was just declared, so the
        // registered entry carries it. Without this flag the type stays a plain factory.
        buyAirtimeDefinition.setIsViewModel()

        // Same four steps; the class passed to BeanDefinition and the type parameter must name the
        // same view model, or resolution by type will not find it.
        val withdrawMpesaDefinition = BeanDefinition<WithdrawMpesaViewModel>(null, null, WithdrawMpesaViewModel::class)
        withdrawMpesaDefinition.definition = WithdrawMpesaViewModelDefinition
        withdrawMpesaDefinition.kind = Kind.Factory
        module.declareDefinition(withdrawMpesaDefinition, Options(override = false))
        withdrawMpesaDefinition.setIsViewModel()

        val payMerchantsDefinition = BeanDefinition<PayMerchantsViewModel>(null, null, PayMerchantsViewModel::class)
        payMerchantsDefinition.definition = PayMerchantsViewModelDefinition
        payMerchantsDefinition.kind = Kind.Factory
        module.declareDefinition(payMerchantsDefinition, Options(override = false))
        payMerchantsDefinition.setIsViewModel()

        // Like the others, a screen that asks for LoanViewModel gets its own instance per
        // ViewModelStore owner, so two screens do not share its state.
        val loanDefinition = BeanDefinition<LoanViewModel>(null, null, LoanViewModel::class)
        loanDefinition.definition = LoanViewModelDefinition
        loanDefinition.kind = Kind.Factory
        module.declareDefinition(loanDefinition, Options(override = false))
        loanDefinition.setIsViewModel()

        val channelsDefinition = BeanDefinition<ChannelsViewModel>(null, null, ChannelsViewModel::class)
        channelsDefinition.definition = ChannelsViewModelDefinition
        channelsDefinition.kind = Kind.Factory
        module.declareDefinition(channelsDefinition, Options(override = false))
        channelsDefinition.setIsViewModel()

        // Same pattern for AuthenticationViewModel; any copy-paste change here must keep
        // setIsViewModel after declareDefinition.
        val authenticationDefinition = BeanDefinition<AuthenticationViewModel>(null, null, AuthenticationViewModel::class)
        authenticationDefinition.definition = AuthenticationViewModelDefinition
        authenticationDefinition.kind = Kind.Factory
        module.declareDefinition(authenticationDefinition, Options(override = false))
        authenticationDefinition.setIsViewModel()

        val balanceEnquiryDefinition = BeanDefinition<BalanceEnquiryViewModel>(null, null, BalanceEnquiryViewModel::class)
        balanceEnquiryDefinition.definition = BalanceEnquiryViewModelDefinition
        balanceEnquiryDefinition.kind = Kind.Factory
        module.declareDefinition(balanceEnquiryDefinition, Options(override = false))
        balanceEnquiryDefinition.setIsViewModel()

        // Same pattern for CustomerViewModel, resolved by its class like every entry here.
        val customerDefinition = BeanDefinition<CustomerViewModel>(null, null, CustomerViewModel::class)
        customerDefinition.definition = CustomerViewModelDefinition
        customerDefinition.kind = Kind.Factory
        module.declareDefinition(customerDefinition, Options(override = false))
        customerDefinition.setIsViewModel()

        val miniStatementDefinition = BeanDefinition<MiniStatementViewModel>(null, null, MiniStatementViewModel::class)
        miniStatementDefinition.definition = MiniStatementViewModelDefinition
        miniStatementDefinition.kind = Kind.Factory
        module.declareDefinition(miniStatementDefinition, Options(override = false))
        miniStatementDefinition.setIsViewModel()

        val guarantorsDefinition = BeanDefinition<GuarantorsViewModel>(null, null, GuarantorsViewModel::class)
        guarantorsDefinition.definition = GuarantorsViewModelDefinition
        guarantorsDefinition.kind = Kind.Factory
        module.declareDefinition(guarantorsDefinition, Options(override = false))
        guarantorsDefinition.setIsViewModel()

        val payUtilityDefinition = BeanDefinition<PayUtilityViewModel>(null, null, PayUtilityViewModel::class)
        payUtilityDefinition.definition = PayUtilityViewModelDefinition
        payUtilityDefinition.kind = Kind.Factory
        module.declareDefinition(payUtilityDefinition, Options(override = false))
        payUtilityDefinition.setIsViewModel()

        // Same pattern; HomeFragmentViewModel is registered exactly like the activity-level view
        // models.
        val homeFragmentDefinition = BeanDefinition<HomeFragmentViewModel>(null, null, HomeFragmentViewModel::class)
        homeFragmentDefinition.definition = HomeFragmentViewModelDefinition
        homeFragmentDefinition.kind = Kind.Factory
        module.declareDefinition(homeFragmentDefinition, Options(override = false))
        homeFragmentDefinition.setIsViewModel()

        // Last of the thirteen entries; the shorter class name changes nothing about how the entry
        // is registered or resolved.
        val sendToBankDefinition = BeanDefinition<SendToBankVM>(null, null, SendToBankVM::class)
        sendToBankDefinition.definition = SendToBankVMDefinition
        sendToBankDefinition.kind = Kind.Factory
        module.declareDefinition(sendToBankDefinition, Options(override = false))
        sendToBankDefinition.setIsViewModel()
    }
}
