/*
 * Exposes channel data from TransactionRepository as LiveData that carries Resource states, each
 * request running in viewModelScope and emitting Loading before the repository's result. The
 * channel list lives in a lazily created field shared by every caller, while each stop request
 * gets its own fresh LiveData.
 */
package melsarix.android.core.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import melsarix.android.core.data.model.Channel
import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.repository.TransactionRepository

class ChannelsViewModel(
    private val transactionRepository: TransactionRepository
) :ViewModel() {

    private lateinit var channelsLiveData: MutableLiveData<Resource<List<Channel>>>
    fun getChannels():LiveData<Resource<List<Channel>>> {
        // Channels are loaded once and cached for later observers
        if(!::channelsLiveData.isInitialized){
            channelsLiveData = MutableLiveData()
            // The coroutine is tied to viewModelScope, so it is cancelled when the ViewModel is
            // cleared, and it runs on the main dispatcher, which setting value requires.
            viewModelScope.launch {
                channelsLiveData.value = Resource.Loading()
                channelsLiveData.value = transactionRepository.getChannels()
            }
        }
        return channelsLiveData
    }

    fun stopChannel(channel: Channel):LiveData<Resource<String>>{
        // A new LiveData per call keeps each stop's result with the caller that asked for it; two
        // calls start two independent requests.
        return MutableLiveData<Resource<String>>().also {
            viewModelScope.launch {
                it.value = Resource.Loading()
                it.value = transactionRepository.stopChannel(channel)
            }
        }
    }
}
