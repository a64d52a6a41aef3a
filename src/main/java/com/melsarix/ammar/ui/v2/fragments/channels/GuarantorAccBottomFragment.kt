/*
 * Shows a bottom sheet that lists the accounts passed in through the fragment arguments. When one
 * is tapped, it asks GuarantorsViewModel for that account's guarantors and reports the result in a
 * dialog. newInstance stores the list under "data", onCreate reads it back, and onViewCreated
 * builds the adapter before handing it the list. A loading result shows the progress bar, a
 * success opens a success dialog with the returned data, and a failure opens an error dialog.
 */
package com.melsarix.ammar.ui.v2.fragments.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Account
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.GuarantorsViewModel

class GuarantorAccBottomFragment : BottomSheetDialogFragment() {

    /**
     * Supplied by Koin's viewModel delegate and created lazily, the first time onAccountSelected
     * uses it.
     */
    private val guarantorsViewModel: GuarantorsViewModel by viewModel()
    /**
     * Stays unassigned until setupAccountsRecyclerView runs, so any setAccounts call before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var accountsAdapter: BaseRecyclerViewAdapter<Account>
    private var dataList : List<Account>  = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws NullPointerException when the fragment has no arguments or no "data"
        // entry, so the fragment must be created through newInstance.
        this.dataList = arguments?.getParcelableArrayList("data")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_balance_accounts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAccountsRecyclerView()
        // Must come after the setup call so that accountsAdapter is already initialised.
        this.setAccounts(this.dataList)
    }

    private fun setupAccountsRecyclerView() {
        // The binding lambda calls findViewById on its receiver, not on the fragment, and wires
        // each card's click to onAccountSelected with that row's own account.
        accountsAdapter = BaseRecyclerViewAdapter(R.layout.item_account) { itemData ->
            findViewById<TextView>(R.id.tvAccountProductDescription).text = itemData.productDescription
            findViewById<TextView>(R.id.tvAccountNumber).text = itemData.accountNumber
            findViewById<MaterialCardView>(R.id.itemAccount).setOnClickListener {
                onAccountSelected(itemData)
            }
        }

        // Sets a vertical, non-reversed list; requireView is safe to call here because this runs
        // from onViewCreated.
        requireView().findViewById<RecyclerView>(R.id.rvAccounts).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvAccounts).adapter = accountsAdapter
    }

    private fun setAccounts(accountList: List<Account>) {
        accountsAdapter.setItems(accountList)
    }

    private fun onAccountSelected(selectedAcc: Account) {
        // The fragment is the lifecycle owner, so LiveData stops delivering results once the
        // fragment is destroyed.
        guarantorsViewModel.getMyGuarantors(selectedAcc).observe(this) {
            when(it) {
                is Resource.Loading -> requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
                is Resource.Success -> {
                    // The data carried by the success result becomes the dialog body under the
                    // success title.
                    DialogUtils.displaySuccess(requireActivity(), getString(R.string.success), it.data)
                }
                is Resource.Failure -> {
                    showError(it.message)
                }
            }
        }
    }

    /**
     * Shows an error dialog with the failed title and the failure's message as its body.
     */
    private fun showError(message: String, finishOnDismiss: Boolean = false) {
        DialogUtils.displayError(
            requireActivity(),
            title = getString(R.string.failed),
            message
        )
    }

    companion object {
        //
        // This method will initialize Instance of
        // GuarantorAccBottomFragment Class
        // and returns the instance
        //
        fun newInstance(list: List<Account>): BottomSheetDialogFragment {
            // Copies the list because Bundle.putParcelableArrayList accepts only an ArrayList; an
            // empty list gives an empty sheet.
            val arrayList = ArrayList<Account>(list);

            //
            // Create new bundle to add data inside it
            //
            val bundle = Bundle();

            //
            // Pass data to bundle
            //
            bundle.putParcelableArrayList("data", arrayList)

            //
            // Initialize GuarantorAccBottomFragment
            //
            val fragment = GuarantorAccBottomFragment();

            //
            // Update arguments to fragment
            //
            fragment.arguments = bundle

            //
            // Return new instance
            //
            return fragment;
        }
    }
}
