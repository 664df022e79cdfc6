package com.tn.rxindexpharmapos

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexpharmapos.di.appModule
import org.koin.compose.KoinApplication
import org.koin.dsl.koinConfiguration

@Composable
fun App() {
    // The Koin context wraps the nav host so screens inside it can resolve appModule bindings.
    KoinApplication(koinConfiguration { modules(appModule) }) {
        AppNavHost(navController = rememberNavController())
    }
}
