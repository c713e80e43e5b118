/*
 * Stores one URL in private preferences. init must run before getNewUrl or setNewUrl, which
 * otherwise fail on the uninitialised preferences field.
 */
package norvinex.casinoroomonline

import android.content.Context
import android.content.SharedPreferences

object Repository {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("casinoroomonline", Context.MODE_PRIVATE)
    }

    fun getNewUrl(): String? = preferences.getString("new_url", null)

    fun setNewUrl(value: String?) {
        preferences.edit().putString("new_url", value).apply()
    }
}
