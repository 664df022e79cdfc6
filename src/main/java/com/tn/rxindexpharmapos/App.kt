/*
 * Starts Koin with appModule around the whole composition, then hosts a one-route navigation graph
 * whose "pos" destination shows PosApp in PharmaPosTheme. Koin is started first so the view model
 * can be resolved inside the graph.
 */
package com.tn.rxindexpharmapos

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.tn.rxindexpharmapos.ui.pos.PosApp
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.PharmaPosTheme
import org.koin.compose.koinInject
import com.tn.rxindexpharmapos.di.appModule
import org.koin.compose.KoinApplication
import org.koin.dsl.koinConfiguration

@Composable
fun App() {
    // AppNavHost sits inside this block so koinInject below resolves from appModule.
    KoinApplication(koinConfiguration { modules(appModule) }) {
        AppNavHost(navController = rememberNavController())
    }
}

/** The one screen of the window: the POS in its theme, on the view model Koin gives. */
@Composable
fun AppNavHost(navController: NavHostController) {
    // The start destination must name a declared route; "pos" is the only one.
    NavHost(navController, startDestination = "pos") {
        composable("pos") {
            PharmaPosTheme {
                val vm = koinInject<PosViewModel>()
                PosApp(vm)
            }
        }
    }
}
