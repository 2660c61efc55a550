package com.synovia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.synovia.app.di.AppContainer
import com.synovia.app.platform.launch.RootScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The backend origin is a setting; -Dsika.baseUrl points a run (tests, the start command) at
        // another port of this machine.
        val baseUrl = System.getProperty("sika.baseUrl") ?: getString(R.string.base_url)
        val container = AppContainer(applicationContext, baseUrl)
        setContent { MaterialTheme { RootScreen(container) } }
    }
}
