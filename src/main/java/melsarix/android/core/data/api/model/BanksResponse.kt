/*
 * Subclassing ArrayList gives Gson a concrete type for a JSON array of banks.
 */
package melsarix.android.core.data.api.model

class BanksResponse : ArrayList<BanksResponseItem>()
