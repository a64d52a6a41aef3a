/*
 * Shows the user's channels in a bottom sheet, loaded from ChannelsViewModel, and lets the user
 * stop one after confirming. setUp attaches a BaseRecyclerViewAdapter to the list, then observes
 * getChannels. Each result switches between three panels (progress, empty message, list) through
 * displayProgressUi, displayEmpty and displayChannels. Tapping a row calls onStopChannel, which
 * calls stopChannel only after the user confirms and reports the outcome with the progress bar and
 * a dialog. Every view lookup force-unwraps view, so these methods must run between onViewCreated
 * and the view's destruction.
 */
package com.melsarix.ammar.ui.v2.fragments.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.androidx.viewmodel.ext.android.getViewModel
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.ChannelsViewModel

class ChannelsFragment : BottomSheetDialogFragment() {

    /**
     * Lazy, so the Koin lookup happens on first use inside setUp, once the fragment is attached.
     */
    private val channelsViewModel by lazy { getViewModel<ChannelsViewModel>() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUp is called here rather than in onCreateView because view is still null until
        // onCreateView has returned.
        setUp()
    }

    private fun setUp() {
        // Binds each channel row; the lambda's receiver is the item view
        val channelAdapter = BaseRecyclerViewAdapter<Channel>(
            R.layout.item_stop_channel
        ) { item ->

            findViewById<TextView>(R.id.tvChannelTypeDescription).text =
                item.typeDescription

            // For example, "xxxx1234" is shown as "••••1234"; only lowercase x is replaced.
            findViewById<TextView>(R.id.tvMaskedCardNumber).text =
                item.maskedCardNumber.replace("x", "\u2022")

            // The listener captures this row's item, so rebinding a recycled row replaces it with
            // the current channel.
            findViewById<MaterialCardView>(R.id.itemChannel).setOnClickListener {
                onStopChannel(item)
            }

        }

        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.adapter = channelAdapter

        // Loading shows only the progress panel; Success and Failure animate their changes and
        // then pick the panel to show.
        channelsViewModel.getChannels().observe(this) { resource ->
            when {
                resource is Resource.Loading -> {
                    displayProgressUi()
                }
                resource is Resource.Success -> {
                    // Starts an animated transition over rootLayout for the visibility changes
                    // made later in this branch.
                    TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(R.id.rootLayout)!!)

                    val data = resource.data

                    // An empty list still counts as success, but it shows the empty panel with a
                    // fixed message instead of an empty list.
                    if (data.isEmpty()) {
                        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.visibility = View.GONE
                        displayEmpty("You are not subscribed to any channels")
                    } else {
                        // The list is made visible first and then filled with the new data.
                        displayChannels()
                        channelAdapter.setItems(data)
                    }
                }
                resource is Resource.Failure -> {
                    TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(R.id.rootLayout)!!)
                    // A failure reuses the empty panel to show the resource's message.
                    displayEmpty(resource.message)
                }
            }
        }

    }

    private fun onStopChannel(channel: Channel) {
        // Built on each tap and used for that one stop request; it uses the separate progressBar,
        // not the list's progress panel, so the list stays visible.
        val observer = Observer<Resource<String>> { resource ->
            when {
                resource is Resource.Loading -> {
                    TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(R.id.rootLayout)!!)
                    view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.VISIBLE
                }

                resource is Resource.Success -> {
                    TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(R.id.rootLayout)!!)
                    view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                    // Shows the String data returned by stopChannel; the channel list is not
                    // reloaded here.
                    DialogUtils.displaySuccess(
                        requireActivity(),
                        getString(R.string.success),
                        resource.data
                    )
                }

                resource is Resource.Failure -> {
                    TransitionManager.beginDelayedTransition(view?.findViewById<ViewGroup>(R.id.rootLayout)!!)
                    view?.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                    DialogUtils.displayError(
                        requireActivity(),
                        getString(R.string.failed),
                        resource.message
                    )
                }
            }
        }

        DialogUtils.displayConfirmation(
            requireActivity() as AppCompatActivity,
            getString(R.string.stop_channel),
            "Are you sure you want to stop ${channel.typeDescription}?",
            getString(R.string.stop)
        ) {
            // Called only from the confirm callback, so cancelling the dialog makes no stop
            // request.
            channelsViewModel.stopChannel(channel).observe(this, observer)
        }
    }

    /**
     * This helper and the two below each set all three panel visibilities, so exactly one of
     * progress, empty and list is visible.
     */
    private fun displayProgressUi() {
        view?.findViewById<View>(R.id.layout_acc_channels_progress)!!.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.layout_acc_channels_empty)!!.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.visibility = View.GONE
    }

    private fun displayEmpty(message: String) {
        view?.findViewById<View>(R.id.layout_acc_channels_progress)!!.visibility = View.GONE
        view?.findViewById<View>(R.id.layout_acc_channels_empty)!!.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.visibility = View.GONE
        // The message passed in is shown in the empty panel's text view.
        view?.findViewById<TextView>(R.id.tv_transactions_empty_message)!!.text = message
    }

    private fun displayChannels() {
        view?.findViewById<View>(R.id.layout_acc_channels_progress)!!.visibility = View.GONE
        view?.findViewById<View>(R.id.layout_acc_channels_empty)!!.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.rvStopChannels)!!.visibility = View.VISIBLE
    }

}
