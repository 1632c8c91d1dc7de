/*
 * Sends the launch to MainActivity when a session is stored, otherwise to AuthActivity.
 */
package com.telrevel.kad.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telrevel.kad.ui.MainActivity
import com.telrevel.kad.utils.SessionManager

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val session = SessionManager(this)
        if (session.isLoggedIn()) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, AuthActivity::class.java))
        }
        // Finishing means pressing back on the next screen does not return to this splash.
        finish()
    }
}
