/*
 * Hosts the BLE Wi-Fi setup screen: it finds or adds the setup fragment in frame_layout, then
 * builds a Dagger component whose module is given that fragment and injects the presenter. The
 * fragment must be resolved before injection because the module is constructed with it. The action
 * bar is restyled as a plain white, untitled bar whose up arrow acts like back.
 */
package com.renlario.juicebox.wifiSetup.ble

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.renlario.juicebox.JuiceBoxApp
import com.renlario.juicebox.R
import com.renlario.juicebox.util.FragmentTransactions.addFragment
import javax.inject.Inject

class BleWiFiSetupActivity : AppCompatActivity() {

    @Inject
    lateinit var presenter: BleWifiSetupPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_activity)

        // Reuses the fragment the manager restores after recreation instead of adding a second
        // one; the password screen may be restored above it in frame_layout.
        val wifiFragment: BleWifiSetupFragment = (supportFragmentManager.fragments
                .firstOrNull { it is BleWifiSetupFragment } as BleWifiSetupFragment?) // fragment exists
                ?: BleWifiSetupFragment().also { // create if doesn't exist
                    addFragment(supportFragmentManager, it, R.id.frame_layout)
                }

        // This runs after the fragment lookup, so after recreation the restored fragment, not a
        // second new one, is wired to the freshly injected presenter.
        DaggerBleWiFiSetupComponent.builder()
                .setAppComponent(JuiceBoxApp.getInstance().appComponent)
                .setModule(BleWiFiSetupModule(wifiFragment))
                .build()
                .inject(this)

        applyActionBarStyle()
    }

    private fun applyActionBarStyle() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            elevation = 0f
            title = ""
            // Below API 18 the custom back_default arrow is not set and the default up indicator
            // stays.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_default))
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow is handled exactly like the system back key, so both leave the screen the
        // same way.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * No extras are put on the intent, so the screen gets all its setup state from the
         * injected presenter.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BleWiFiSetupActivity::class.java))
        }
    }
}
