/*
 * Inflates the auth layout through view binding and, on a fresh start only, places a LoginFragment
 * in auth_container.
 */
package com.telrevel.kad.ui.auth

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.telrevel.kad.R
import com.telrevel.kad.databinding.ActivityAuthBinding

/**
 * Single entry point for auth flow.
 * Hosts LoginFragment.
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // On recreation the fragment manager restores the saved fragment, so replacing it again
        // would drop that fragment's state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.auth_container, LoginFragment())
                .commit()
        }
    }
}
