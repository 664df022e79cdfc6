/*
 * Declares the Koin module that builds the app's object graph: token storage and networking, API
 * clients, sync components, repositories bound to their interfaces, and one shared PosViewModel.
 * Each `single` is created once, lazily on first request. Its constructor arguments are resolved
 * by type through `get()`, so the order of declarations here does not matter. Only AuthWiring is
 * built when Koin starts, which also forces whatever it depends on to be created at that moment.
 */
package com.tn.rxindexpharmapos.di

import com.tn.rxindexpharmapos.core.event.AppEvents
import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.AuthTokenStore
import com.tn.rxindexpharmapos.core.network.TokenStorage
import com.tn.rxindexpharmapos.core.network.createHttpClient
import com.tn.rxindexpharmapos.core.network.createTokenStorage
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.createRxPosDatabase
import com.tn.rxindexpharmapos.data.remote.AuthApi
import com.tn.rxindexpharmapos.data.remote.DrugDbApi
import com.tn.rxindexpharmapos.data.remote.MeApi
import com.tn.rxindexpharmapos.data.remote.SubscriptionApi
import com.tn.rxindexpharmapos.data.remote.SyncApi
import com.tn.rxindexpharmapos.data.remote.TeamRequestApi
import com.tn.rxindexpharmapos.data.repository.AuthRepository
import com.tn.rxindexpharmapos.data.repository.BillingRepository
import com.tn.rxindexpharmapos.data.repository.CatalogRepository
import com.tn.rxindexpharmapos.data.repository.CustomerRepository
import com.tn.rxindexpharmapos.data.repository.RemoteAuthRepository
import com.tn.rxindexpharmapos.data.repository.RemoteBillingRepository
import com.tn.rxindexpharmapos.data.repository.RemoteTeamRequestRepository
import com.tn.rxindexpharmapos.data.repository.ReturnsRepository
import com.tn.rxindexpharmapos.data.repository.RoomCatalogRepository
import com.tn.rxindexpharmapos.data.repository.RoomCustomerRepository
import com.tn.rxindexpharmapos.data.repository.RoomReturnsRepository
import com.tn.rxindexpharmapos.data.repository.RoomSalesRepository
import com.tn.rxindexpharmapos.data.repository.RoomShopRepository
import com.tn.rxindexpharmapos.data.repository.SalesRepository
import com.tn.rxindexpharmapos.data.repository.ShopRepository
import com.tn.rxindexpharmapos.data.repository.TeamRequestRepository
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Composition root — registers every singleton of the app.
 */
val appModule: Module = module {
    // TokenStorage → AuthTokenStore → ApiGuard, HttpClient
    single<TokenStorage> { createTokenStorage() }
    // Parameters are filled by type. A missing or mistyped definition therefore fails only when
    // this singleton is first requested, not when the module loads.
    single { AuthTokenStore(get()) }
    single { ApiGuard(get()) }
    single { AppEvents() }
    single { createHttpClient(get()) }

    // The database is built once, and every consumer that resolves RxPosDatabase, including
    // PosViewModel, receives this same instance.
    single { createRxPosDatabase() }

    single { AuthApi(get(), get()) }
    single { MeApi(get(), get()) }
    single { DrugDbApi(get(), get()) }
    single { SyncApi(get(), get()) }
    single { SubscriptionApi(get(), get()) }
    single { TeamRequestApi(get(), get()) }

    single { DrugDbSync(get(), get()) }
    single { SyncEngine(get(), get(), get()) }

    // These bindings are registered under the interface type only. Consumers must request
    // AuthRepository, BillingRepository or TeamRequestRepository; asking for the concrete class
    // finds no definition.
    single<AuthRepository> { RemoteAuthRepository(get(), get(), get()) }
    single<BillingRepository> { RemoteBillingRepository(get(), get(), get()) }
    single<TeamRequestRepository> { RemoteTeamRequestRepository(get()) }

    single<CatalogRepository> { RoomCatalogRepository(get(), get()) }
    single<CustomerRepository> { RoomCustomerRepository(get(), get()) }
    single<ShopRepository> { RoomShopRepository(get(), get()) }
    single<SalesRepository> { RoomSalesRepository(get(), get()) }
    single<ReturnsRepository> { RoomReturnsRepository(get(), get()) }

    single {
        // Because this is a `single`, the view model lives as long as the Koin container, and
        // every caller that resolves it shares its state. The explicit type arguments tie each
        // parameter to the interface bindings above, and their order must match the constructor.
        PosViewModel(
            get<CatalogRepository>(),
            get<CustomerRepository>(),
            get<ShopRepository>(),
            get<SalesRepository>(),
            get<ReturnsRepository>(),
            get<AuthRepository>(),
            get<AuthTokenStore>(),
            get<DrugDbSync>(),
            get<SyncEngine>(),
            get<RxPosDatabase>(),
            get<BillingRepository>(),
            get<TeamRequestRepository>(),
        )
    }

    // Created eagerly when Koin starts.
    single<AuthWiring>(createdAtStart = true) { AuthWiring(get(), get()) }
}
