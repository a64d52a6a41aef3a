/*
 * Declares suspending login with an Int PIN, yielding a Resource of User.
 */
package melsarix.android.core.data.repository

import melsarix.android.core.data.model.Resource
import melsarix.android.core.data.model.User

interface AuthenticationRepository {
    suspend fun login(mobileNumber: String, pin: Int): Resource<User>
}
