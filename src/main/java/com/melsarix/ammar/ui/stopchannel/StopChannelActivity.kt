/*
 * Shows the user's subscribed channels as a vertical list and lets them stop one after confirming
 * in a dialog. On creation it observes the channel list from ChannelsViewModel and switches
 * between the progress bar, an empty-state dialog that closes the screen, the list, or an error
 * dialog. Tapping a card opens a confirmation, and only a confirmed tap calls stopChannel, whose
 * Loading, Success and Failure states drive the progress bar and result dialogs.
 */
package com.melsarix.ammar.ui.stopchannel

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.utils.BaseRecyclerViewAdapter
import com.melsarix.ammar.utils.dialogs.DialogUtils
import kotlinx.android.synthetic.main.activity_stop_channel.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.viewmodels.ChannelsViewModel

class StopChannelActivity : AppCompatActivity() {
    /**
     * Resolved through Koin's viewModel delegate, so the instance is created on first access.
     */
    private val channelsViewModel by viewModel<ChannelsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stop_channel)

        supportActionBar?.title = getString(R.string.stop_channels)

        // Each bound card shows the channel type and the masked card number with every lowercase
        // "x" turned into a bullet, so "xxxx1234" shows as "••••1234". Tapping the card starts the
        // stop flow for that channel.
        val adapter = BaseRecyclerViewAdapter<Channel>(
            layoutRes = R.layout.item_stop_channel,
            bind = { channel ->
                findViewById<TextView>(R.id.tvChannelTypeDescription).text =
                    channel.typeDescription

                findViewById<TextView>(R.id.tvMaskedCardNumber).text =
                    channel.maskedCardNumber.replace("x", "\u2022")

                val itemChannel = findViewById<MaterialCardView>(R.id.itemChannel)
                itemChannel.setOnClickListener {
                    onStopChannel(channel)
                }

            }
        )

        rvStopChannels.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvStopChannels.adapter = adapter

        // Observing with the activity as lifecycle owner means updates arrive only while the
        // activity is active and stop when it is destroyed.
        channelsViewModel
            .getChannels()
            .observe(this, Observer {
                when {
                    // The list is hidden while loading so stale or empty rows are not shown under
                    // the spinner.
                    it is Resource.Loading -> {
                        rvStopChannels.visibility = View.GONE
                        progressBar.visibility = View.VISIBLE
                    }

                    it is Resource.Success -> {
                        // Animates the visibility changes below within rootLayout.
                        TransitionManager.beginDelayedTransition(rootLayout)
                        progressBar.visibility = View.GONE
                        val details = it.data

                        // With no channels there is nothing to stop, so the screen closes when the
                        // empty-state dialog is dismissed.
                        if (details.isEmpty()) {
                            rvStopChannels.visibility = View.GONE
                            DialogUtils.displayEmptyState(
                                activity = this,
                                title = "Information",
                                message = "You are not subscribed to any channels",
                                onDismiss = {
                                    this.finish()
                                }
                            )
                        } else {
                            // The header is made visible only here, when there are rows to show.
                            tvChannelsHeader.visibility = View.VISIBLE
                            rvStopChannels.visibility = View.VISIBLE
                            adapter.setItems(details)
                        }

                    }

                    it is Resource.Failure -> {
                        TransitionManager.beginDelayedTransition(rootLayout)
                        rvStopChannels.visibility = View.GONE
                        DialogUtils.displayError(this, getString(R.string.failed), it.message)
                        progressBar.visibility = View.GONE
                    }
                }
            })
    }

    private fun onStopChannel(channel: Channel) {
        // Built before the dialog and attached only after the user confirms.
        val observer = Observer<Resource<String>> {
            when (it) {
                is Resource.Loading -> {
                    TransitionManager.beginDelayedTransition(rootLayout)
                    progressBar.visibility = View.VISIBLE
                }

                is Resource.Success -> {
                    TransitionManager.beginDelayedTransition(rootLayout)
                    progressBar.visibility = View.GONE

                    // The success message text is the string carried in the resource's data.
                    DialogUtils.displaySuccess(this, getString(R.string.success), it.data)
                }

                is Resource.Failure -> {
                    TransitionManager.beginDelayedTransition(rootLayout)
                    progressBar.visibility = View.GONE
                    DialogUtils.displayError(this, getString(R.string.failed), it.message)
                }
            }

        }

        // The trailing lambda is the action handed to the confirmation dialog, and stopChannel is
        // called only from it.
        DialogUtils.displayConfirmation(
            this, getString(R.string.stop_channel),
            "Are you sure you want to stop ${channel.typeDescription}?",
            getString(R.string.stop)
        ) {
            // Each confirmation calls stopChannel again and attaches the shared observer to the
            // LiveData it returns, scoped to this activity's lifecycle.
            channelsViewModel.stopChannel(channel).observe(this, observer)
        }
    }
}
