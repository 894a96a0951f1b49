/*
 * Hosts the enable-Bluetooth screen. onCreate reuses the fragment already in the frame or adds a
 * new one, then builds a Dagger component whose module receives that fragment, and injects the
 * presenter into this activity. The action bar is white, flat and untitled, with an up arrow that
 * acts as back.
 */
package com.renlario.juicebox.wifiSetup.ble.enable_bt

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.renlario.juicebox.JuiceBoxApp
import com.renlario.juicebox.R
import com.renlario.juicebox.util.FragmentTransactions
import javax.inject.Inject

class EnableBluetoothActivity : AppCompatActivity() {

    @Inject
    lateinit var presenter: EnableBtPresenterImpl

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        supportActionBar?.elevation = 0.0f
        supportActionBar?.title = ""
        // The custom back icon is set only on API 18 and above; below that the default up
        // indicator stays.
        if (Build.VERSION.SDK_INT >= 18) {
            supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.back_default))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_activity)

        // After recreation the fragment manager has already restored the fragment, so the lookup
        // finds it and no second copy is added.
        val fragment = supportFragmentManager.findFragmentById(R.id.frame_layout) ?: EnableBtFragment().also {
            FragmentTransactions.addFragment(supportFragmentManager, it, R.id.frame_layout)
        }

        // Runs after the fragment exists because the module takes it; the cast throws if the frame
        // holds any other fragment type.
        DaggerEnableBluetoothComponent.builder()
                .setAppComponent(JuiceBoxApp.getInstance().appComponent)
                .setModule(BluetoothModule(fragment as EnableBtFragment))
                .build()
                .inject(this)
        setupActionBar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
