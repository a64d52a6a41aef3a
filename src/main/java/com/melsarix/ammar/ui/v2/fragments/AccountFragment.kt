/*
 * Shows the signed-in user's account screen, with name, formatted phone and id number, and a
 * profile image read from ObjectStorage. It also sets up cards that open the profile, PIN change,
 * guarantors, mini statement and channel screens. The fragment is itself the click listener for
 * the four cards, and onClick tells them apart by view identity. A PIN change goes through
 * CustomerViewModel, and the observed result drives a progress bar. On success it starts
 * AuthenticateActivity and finishes the host activity, and on failure it shows an error dialog.
 */
package com.melsarix.ammar.ui.v2.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.transition.TransitionManager
import com.google.android.material.card.MaterialCardView
import com.melsarix.ammar.R
import com.melsarix.ammar.ui.authenticate.AuthenticateActivity
import com.melsarix.ammar.ui.guarantors.GuarantorsActivity
import com.melsarix.ammar.ui.miniStatement.MiniStatementActivity
import com.melsarix.ammar.ui.profile.ChangePinDialog
import com.melsarix.ammar.ui.profile.ProfileActivity
import com.melsarix.ammar.ui.v2.fragments.channels.ChannelsFragment
import com.melsarix.ammar.utils.dialogs.DialogUtils
import org.koin.android.ext.android.getKoin
import melsarix.android.core.data.local.ObjectStorage
import melsarix.android.core.data.model.Resource
import melsarix.android.core.utils.CircleImageView
import melsarix.android.core.utils.PhoneNumberUtils
import melsarix.android.core.utils.disableInteraction
import melsarix.android.core.utils.enableInteraction
import melsarix.android.core.viewmodels.CustomerViewModel

class AccountFragment : Fragment(), View.OnClickListener {

    /**
     * Both dependencies come from the Koin root scope and are resolved only on first use, which
     * happens in setUpData or changePin.
     */
    private val objectStorage: ObjectStorage by lazy { getKoin().rootScope.get() }
    private val customerViewModel: CustomerViewModel by lazy { getKoin().rootScope.get() }

    companion object {
        fun newInstance(): Fragment {
            return AccountFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,): View? {
        return inflater.inflate(R.layout.fragment_main_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUpData relies on requireView(), which throws until onCreateView has returned a view,
        // so it is called here.
        setUpData()
    }

    private fun setUpData() {
        // user data
        val user = objectStorage.user
        // With no stored user, the three text views keep whatever their layout defines.
        if (user != null) {
            requireView().findViewById<TextView>(R.id.tv_home_acc_name).text = user.fullName
            requireView().findViewById<TextView>(R.id.tv_home_acc_phone).text = PhoneNumberUtils.beautify(user.mobileNumber)
            requireView().findViewById<TextView>(R.id.tv_home_acc_id).text = user.idNumber
        }

        // image
        if (objectStorage.userProfileImage != "") {
            // The stored string is parsed as a URI and handed to the image view, which loads it.
            val uri: Uri = Uri.parse(objectStorage.userProfileImage)
            requireView().findViewById<CircleImageView>(R.id.circleImageView_home_acc).setImageURI(uri)
        }

        // open profile
        requireView().findViewById<ImageButton>(R.id.imageButton_home_acc).setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ProfileActivity::class.java))
        }
        requireView().findViewById<MaterialCardView>(R.id.cv_home_change_pin).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.cv_home_guarantors).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.cv_home_mini_statements).setOnClickListener(this)
        // These cards route to onClick. The next statement reattaches the callback to a
        // ChangePinDialog that the activity's fragment manager restored under tag "change_pin",
        // since the lambda set in onClick is not restored with the dialog.
        requireView().findViewById<MaterialCardView>(R.id.cv_home_stop_channels).setOnClickListener(this)
        (requireActivity().supportFragmentManager.findFragmentByTag("change_pin") as? ChangePinDialog)?.onChange =
            { oldPin, newPin -> changePin(oldPin, newPin) }
    }

    override fun onClick(v: View?) {
        // Matches by reference against views looked up in this fragment's layout. If the view is
        // gone, the lookup yields null, so no branch runs.
        if (v === view?.findViewById<View>(R.id.cv_home_change_pin)) {
            val dialog = ChangePinDialog()
            dialog.onChange = { oldPin, newPin -> changePin(oldPin, newPin) }
            // The tag "change_pin" must match the one setUpData searches for, or a restored dialog
            // would stay without a callback.
            dialog.show(requireActivity().supportFragmentManager, "change_pin")
        } else if (v === view?.findViewById<View>(R.id.cv_home_guarantors)) {
            GuarantorsActivity.open(requireActivity())
        } else if (v === view?.findViewById<View>(R.id.cv_home_mini_statements)) {
            MiniStatementActivity.open(requireActivity())
        } else if (v === view?.findViewById<View>(R.id.cv_home_stop_channels)) {
            // The channels fragment is shown through childFragmentManager, so it belongs to this
            // fragment rather than to the activity.
            ChannelsFragment().show(childFragmentManager, "channels")
        }
    }

    private fun changePin(oldPin: String, newPin: String) {
        // Each call starts a new observation of the returned result, handling Loading, Success and
        // Failure. Any other resource type changes nothing.
        customerViewModel.changePin(oldPin, newPin).observe(this) { resource ->
            if (resource is Resource.Loading) {
                // Interaction stays disabled while the request runs. Both Success and Failure
                // re-enable it before hiding the progress bar.
                disableInteraction()
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootLayout))
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            } else if (resource is Resource.Success) {
                enableInteraction()
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootLayout))
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                Toast.makeText(requireActivity(), getString(R.string.pin_change_success), Toast.LENGTH_SHORT).show()
                // Resets the stored user encryption key before starting AuthenticateActivity and
                // finishing the host activity, so that screen is left on top.
                objectStorage.userEncryptionKey = ""
                startActivity(Intent(context, AuthenticateActivity::class.java))
                requireActivity().finish()
            } else if (resource is Resource.Failure) {
                enableInteraction()
                TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.rootLayout))
                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                // The failure's message is shown under the "failed" title, and the user stays on
                // this screen.
                DialogUtils.displayError(requireActivity(), getString(R.string.failed), resource.message)
            }
        }
    }
}
